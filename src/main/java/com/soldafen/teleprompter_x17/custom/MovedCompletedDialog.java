/*
 * Shows a fixed notice that a move finished, from its own layout over a transparent window; this
 * override sets no click handlers.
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
 * Tells that the documents were moved.
 */
public class MovedCompletedDialog extends ImportLargeFileDialog {

    /**
     * The context argument is not used.
     */
    public MovedCompletedDialog(Context context) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return inflater.inflate(R.layout.layout_moved_completed, container);
    }
}
