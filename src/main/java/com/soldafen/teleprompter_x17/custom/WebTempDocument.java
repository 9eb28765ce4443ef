/*
 * Pairs a local temporary File with the name it should carry at its destination.
 */
package com.soldafen.teleprompter_x17.custom;

import java.io.File;

public class WebTempDocument {
    private File file;
    /**
     * Target name, kept apart from the name of the temporary file.
     */
    private String destName;

    public WebTempDocument(File file, String destName) {
        this.file = file;
        this.destName = destName;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public String getDestName() {
        return destName;
    }

    public void setDestName(String destName) {
        this.destName = destName;
    }
}
