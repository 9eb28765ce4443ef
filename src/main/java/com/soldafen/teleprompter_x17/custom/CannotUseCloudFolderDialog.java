/*
 * Shows a fixed notice from its own layout over a transparent window; this override sets no click
 * handlers on the layout's views.
 */
package com.soldafen.teleprompter_x17.custom;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soldafen.teleprompter_x17.R;

/**
 * Tells a guest that the cloud folder needs an account.
 */
public class CannotUseCloudFolderDialog extends ImportLargeFileDialog {

    public CannotUseCloudFolderDialog() {
    }

    /**
     * The context argument is ignored, so both constructors produce the same dialog.
     */
    public CannotUseCloudFolderDialog(Context context) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Clearing the window background lets the layout's own shape form the dialog's visible
        // outline.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return inflater.inflate(R.layout.layout_cannot_use_cloud_folder, container);
    }
}
