/*
 * Holds an account email and a list of document IDs, each ID wrapped in a RequestDocInfo. toString
 * prints both the email and every wrapped ID.
 */
package com.soldafen.teleprompter_x17.custom;

import java.util.List;

public class CloudDocumentDeleteDownloadBean {

    private String emailName;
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

    public List<RequestDocInfo> getRequestDocInfo() {
        return RequestDocInfo;
    }

    @Override
    public String toString() {
        return "UploadCloudDocumentBean{" +
                "emailName='" + emailName + '\'' +
                ", RequestDocInfo=" + RequestDocInfo +
                '}';
    }

    /**
     * Holds one document ID that is set at construction. No getter or setter exists for it, so
     * only toString exposes it.
     */
    public static class RequestDocInfo {

        private String docID;
        public RequestDocInfo(String docID) {
            this.docID = docID;
        }
        @Override
        public String toString() {
            return "RequestDocInfo{" +
                    "docID='" + docID + '\'' +
                    '}';
        }
    }
}
