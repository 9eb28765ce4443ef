/*
 * Shows a fixed no-network notice from its own layout over a transparent window; this override
 * sets no click handlers.
 */
package com.soldafen.teleprompter_x17.custom;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soldafen.teleprompter_x17.R;

/**
 * Tells that there is no network for the cloud.
 */
public class UnnetworkDialog extends ImportLargeFileDialog {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return inflater.inflate(R.layout.layout_unnetwork, container);
    }
}
