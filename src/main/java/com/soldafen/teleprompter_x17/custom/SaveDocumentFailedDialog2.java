package com.soldafen.teleprompter_x17.custom;

import com.soldafen.teleprompter_x17.R;

/**
 * Notice that a document could not be saved; the caller dismisses it a moment later.
 */
public class SaveDocumentFailedDialog2 extends SaveDocumentSucDialog {

    @Override
    protected int getLayoutId() {
        return R.layout.layout_save_document_failed2;
    }
}
