package com.soldafen.teleprompter_x17.custom;

import java.io.Serializable;

/**
 * A document kept in the cloud, as the list of the user's cloud documents gives it; sorted newest
 * first.
 */
public class CloudDocumentBrief implements Serializable, Comparable<CloudDocumentBrief> {

    private final String title;
    private final String caption;
    private final String strDate;      // yyyy-MM-dd HH:mm:ss
    private final String recordID;
    private final int fileSize;
    private final String docFileUrl;
    private boolean isSelect;
    private int downloadStatus = 0;    // 0 idle, 1 downloading, -1 failed

    public CloudDocumentBrief(String title, String caption, String strDate, String recordID, int fileSize, String docFileUrl) {
        this.title = title;
        this.caption = caption;
        this.strDate = strDate;
        this.recordID = recordID;
        this.fileSize = fileSize;
        this.docFileUrl = docFileUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return caption;
    }

    public String getStrDate() {
        return strDate;
    }

    public String getRecordID() {
        return recordID;
    }

    public String getDocFileUrl() {
        return docFileUrl;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    /**
     * Newest first; the same date falls back to the record id, so the order is consistent.
     */
    @Override
    public int compareTo(CloudDocumentBrief o) {
        int result = o.strDate.compareTo(strDate);
        return result != 0 ? result : recordID.compareTo(o.recordID);
    }
}
