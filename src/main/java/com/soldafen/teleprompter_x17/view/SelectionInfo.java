/*
 * A serializable plain data holder for a text selection: a type code, start and end positions, and
 * the selected text, all as public fields.
 */
package com.soldafen.teleprompter_x17.view;

import java.io.Serializable;

public class SelectionInfo implements Serializable {
    public int mType;
    public int mStart;
    public int mEnd;
    public String mSelectionContent;

    public SelectionInfo() {
    }

    public SelectionInfo(int mType, int mStart, int mEnd, String mSelectionContent) {
        this.mType = mType;
        this.mStart = mStart;
        this.mEnd = mEnd;
        this.mSelectionContent = mSelectionContent;
    }

    @Override
    public String toString() {
        // The selected text is shown without quotes, so an empty string and null can look alike in
        // the output.
        return "SelectionInfo{" +
                "mType=" + mType +
                ", mStart=" + mStart +
                ", mEnd=" + mEnd +
                ", mSelectionContent=" + mSelectionContent +
                '}';
    }
}
