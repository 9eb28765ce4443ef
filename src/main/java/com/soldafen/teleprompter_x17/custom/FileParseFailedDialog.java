package com.soldafen.teleprompter_x17.custom;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soldafen.teleprompter_x17.R;

/**
 * Tells that a picked file could not be read; may be shown again on the same instance.
 */
public class FileParseFailedDialog extends ImportLargeFileDialog {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return inflater.inflate(R.layout.layout_file_parse_failed, container);
    }
}
