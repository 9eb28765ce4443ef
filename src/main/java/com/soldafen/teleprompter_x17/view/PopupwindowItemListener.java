package com.soldafen.teleprompter_x17.view;

/**
 * Items of the tablet's "more" popup (CustomUtils.popupWindowShow).
 */
public interface PopupwindowItemListener {
    void itemUploadCloud();

    void itemRemoveTo();

    void itemRenameFolder();

    void itemDelete();
}
