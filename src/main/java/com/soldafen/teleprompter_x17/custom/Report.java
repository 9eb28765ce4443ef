/*
 * Value holder pairing a file path with a flag telling whether that file is a photo; both fields
 * can be replaced after construction.
 */
package com.soldafen.teleprompter_x17.custom;

public class Report {
    private String filePath;
    private boolean isPhoto;
    public Report(String filePath, boolean isPhoto) {
        this.filePath = filePath;
        this.isPhoto = isPhoto;
    }


    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public boolean isPhoto() {
        return isPhoto;
    }

    public void setPhoto(boolean photo) {
        isPhoto = photo;
    }

    /**
     * Debug text only, such as Report{filePath='a.jpg', isPhoto=true}.
     */
    @Override
    public String toString() {
        return "Report{" +
                "filePath='" + filePath + '\'' +
                ", isPhoto=" + isPhoto +
                '}';
    }
}
