/*
 * Serializable list item for one document file, holding its path, a selection flag that the
 * multi-select dialogs read, and a load status number. Its natural order compares file
 * modification times with the newest first, so sorting a list of documents puts the most recently
 * changed file at the top.
 */
package com.soldafen.teleprompter_x17.custom;

import com.blankj.utilcode.util.FileUtils;

import java.io.Serializable;

public class Document implements Serializable, Comparable<Document> {
    private String filePath;
    private boolean isSelect;
    /**
     * Starts at 0; this class only stores and returns it.
     */
    private int loadStatus = 0;

    public Document(String filePath, boolean isSelect) {
        this.filePath = filePath;
        this.isSelect = isSelect;
    }

    public int getLoadStatus() {
        return loadStatus;
    }

    public void setLoadStatus(int loadStatus) {
        this.loadStatus = loadStatus;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public String toString() {
        return "Document{" +
                "filePath='" + filePath + '\'' +
                ", isSelect=" + isSelect +
                ", loadStatus=" + loadStatus +
                '}';
    }

    @Override
    public int compareTo(Document o) {
        int result;
        long tempValue = 0;
        try {
            // For example, if o was modified at 2000 ms and this at 1000 ms, tempValue is 1000,
            // the result is 1, and this sorts after o.
            tempValue = FileUtils.getFileLastModified(o.getFilePath()) - FileUtils.getFileLastModified(this.getFilePath());
            if (tempValue != 0) {
                // newer files first; only the sign matters
                result = tempValue > 0 ? 1 : -1;
            } else {
                result = 0;
            }
        } catch (Exception e) {
            // If an exception occurs while reading the times, this document compares as smaller
            // and sorts before the other one.
            result = -1;
        }

        return result;
    }
}
