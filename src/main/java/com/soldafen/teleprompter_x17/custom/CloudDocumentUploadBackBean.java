/*
 * Plain holder pairing a document's folder name with its file name. Both are set at construction
 * and can be replaced through setters, with no checks on either value.
 */
package com.soldafen.teleprompter_x17.custom;

public class CloudDocumentUploadBackBean {

    private String docFolderName;
    private String docFileName;

    public CloudDocumentUploadBackBean(String docFolderName, String docFileName) {
        this.docFolderName = docFolderName;
        this.docFileName = docFileName;
    }

    public String getDocFolderName() {
        return docFolderName;
    }

    public void setDocFolderName(String docFolderName) {
        this.docFolderName = docFolderName;
    }

    public String getDocFileName() {
        return docFileName;
    }

    public void setDocFileName(String docFileName) {
        this.docFileName = docFileName;
    }
}
