/*
 * A blocking wait indicator that the user cannot close with back or an outside touch, so the
 * caller must always dismiss it. Both show and dismiss catch exceptions and log them. A call made
 * after the host has saved its state, or after it is gone, therefore logs an error instead of
 * throwing.
 */
package com.soldafen.teleprompter_x17.custom;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.soldafen.teleprompter_x17.R;

/**
 * 加载等待框
 */
public class LoadingDialog extends DialogFragment {

    private static final String TAG = "LoadingDialog";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        return inflater.inflate(R.layout.layout_loading, container);
    }

    /**
     * Showing again on the same instance replaces the earlier show.
     */
    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        try {
            // Removing this fragment first keeps a second show on the same instance from adding it
            // twice. The removal commits while allowing state loss, so it does not throw after the
            // host has saved its state.
            manager.beginTransaction().remove(this).commitAllowingStateLoss();
            super.show(manager, tag);
        } catch (Exception e) {
            Log.e(TAG, "show: " + e);
        }
    }

    /**
     * Safe when not showing.
     */
    @Override
    public void dismiss() {
        try {
            // dismissAllowingStateLoss avoids the exception that a plain dismiss raises after
            // onSaveInstanceState.
            super.dismissAllowingStateLoss();
        } catch (Exception e) {
            Log.e(TAG, "dismiss: " + e);
        }
    }
}
