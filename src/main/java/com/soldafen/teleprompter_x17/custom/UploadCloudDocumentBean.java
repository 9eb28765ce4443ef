/*
 * Request body for uploading documents to the cloud: an email name plus a list of per-file
 * entries, each holding the folder, file name, size, caption and content as text. Callers build
 * the entries with the nested constructor, put the list in with setRequestDocInfo and read it back
 * through the getters.
 */
package com.soldafen.teleprompter_x17.custom;

import java.util.List;

public class UploadCloudDocumentBean {
    private String emailName;
    /**
     * Field shares its name with the nested type; Java keeps types and variables apart, so
     * List<RequestDocInfo> still names the class.
     */
    private List<RequestDocInfo> RequestDocInfo;

    public void setEmailName(String emailName) {
        this.emailName = emailName;
    }


    public String getEmailName() {
        return emailName;
    }

    public void setRequestDocInfo(List<RequestDocInfo> RequestDocInfo) {
        this.RequestDocInfo = RequestDocInfo;
    }

    /**
     * Returns the stored list itself, so edits made through it change this bean.
     */
    public List<RequestDocInfo> getRequestDocInfo() {
        return RequestDocInfo;
    }

    /**
     * Prints every entry through its own toString, which includes the full file content, so output
     * grows with the documents.
     */
    @Override
    public String toString() {
        return "UploadCloudDocumentBean{" +
                "emailName='" + emailName + '\'' +
                ", RequestDocInfo=" + RequestDocInfo +
                '}';
    }

    /**
     * One uploaded file; the name given to a folder entry is kept apart from the file name.
     */
    public static class RequestDocInfo {
        private String folderName;
        private String fileName;
        /**
         * Set independently of fileContent; nothing here checks that the two agree.
         */
        private long fileSize;
        private String caption;
        private String fileContent;

        /**
         * Argument order is folder, file name, size, caption, content; the three neighbouring
         * strings are easy to swap by mistake.
         */
        public RequestDocInfo(String folderName, String fileName, long fileSize, String caption, String fileContent) {
            this.folderName = folderName;
            this.fileName = fileName;
            this.fileSize = fileSize;
            this.caption = caption;
            this.fileContent = fileContent;
        }

        public void setFolderName(String folderName) {
            this.folderName = folderName;
        }

        public String getFolderName() {
            return folderName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public String getFileName() {
            return fileName;
        }

        public void setFileSize(long fileSize) {
            this.fileSize = fileSize;
        }

        public long getFileSize() {
            return fileSize;
        }

        public void setCaption(String caption) {
            this.caption = caption;
        }

        public String getCaption() {
            return caption;
        }

        public void setFileContent(String fileContent) {
            this.fileContent = fileContent;
        }

        public String getFileContent() {
            return fileContent;
        }

        @Override
        public String toString() {
            return "RequestDocInfo{" +
                    "folderName='" + folderName + '\'' +
                    ", fileName='" + fileName + '\'' +
                    ", fileSize=" + fileSize +
                    ", caption='" + caption + '\'' +
                    ", fileContent='" + fileContent + '\'' +
                    '}';
        }
    }
}
