/*
 * Pairs a directory file with a document count and a selection flag, and sorts folders newest
 * first by the last-modified time read through FileUtils.
 */
package com.soldafen.teleprompter_x17.custom;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.FileUtils;

import java.io.File;
import java.io.Serializable;

public class Folder implements Serializable, Comparable<Folder> {

    private File file;
    private int documentsNum;
    private boolean isSelect;   // 是否被选中

    public Folder() {
        this.isSelect = false;
    }

    public Folder(File file, int documentsNum, boolean isSelect) {
        this.file = file;
        this.documentsNum = documentsNum;
        this.isSelect = isSelect;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public int getDocumentsNum() {
        return documentsNum;
    }

    public void setDocumentsNum(int documentsNum) {
        this.documentsNum = documentsNum;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    @NonNull
    @Override
    public String toString() {
        return "Folder{" +
                "file=" + file +
                ", documentsNum=" + documentsNum +
                ", isSelect=" + isSelect +
                '}';
    }

    // 按最后修改时间倒序排列
    @Override
    public int compareTo(Folder folder) {
        // The arguments are swapped so that newer folders sort first: if this folder was modified
        // at 100 and the other at 200, Long.compare(200, 100) returns 1 and this folder goes after
        // the other. Both files must be set, since getAbsolutePath is called on each.
        return Long.compare(FileUtils.getFileLastModified(folder.getFile().getAbsolutePath()), FileUtils.getFileLastModified(getFile().getAbsolutePath()));
    }

}
