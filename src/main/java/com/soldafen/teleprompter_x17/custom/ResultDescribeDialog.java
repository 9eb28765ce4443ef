/*
 * Shows a single icon and message in a transparent-backed dialog, with both values taken from
 * fields set before display and read once when the view is built.
 */
package com.soldafen.teleprompter_x17.custom;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.soldafen.teleprompter_x17.R;

/**
 * Shows one icon and one message; values come from the constructor, so a system-recreated instance
 * closes itself.
 */
public class ResultDescribeDialog extends DialogFragment {
    /**
     * A drawable resource id passed straight to setImageResource; left at 0 by the no-arg
     * constructor.
     */
    private int imgResource;
    private String strDescribe;
    private ImageView ivIcon;
    private TextView tvDescribe;

    /**
     * Used when the system rebuilds the dialog; what the constructor below was given is gone, so
     * onCreateView closes it again.
     */
    public ResultDescribeDialog() {
    }

    /**
     * Fills the fields that onViewCreated will read; this is the constructor callers should use to
     * show the dialog.
     */
    public ResultDescribeDialog(int imgResource, String strDescribe) {
        this.imgResource = imgResource;
        this.strDescribe = strDescribe;
    }

    public int getImgResource() {
        return imgResource;
    }

    /**
     * Only takes effect if called before the view is created, since the icon is set once in
     * onViewCreated and is not refreshed afterwards.
     */
    public void setImgResource(int imgResource) {
        this.imgResource = imgResource;
    }

    public String getStrDescribe() {
        return strDescribe;
    }

    /**
     * Same timing rule as setImgResource: a later call leaves the shown text unchanged.
     */
    public void setStrDescribe(String strDescribe) {
        this.strDescribe = strDescribe;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A non-null bundle means the system rebuilt the fragment, so the fields are empty;
        // returning null means no view exists, onViewCreated is not reached and nothing is filled
        // in.
        if (savedInstanceState != null) {
            dismiss();
            return null;
        }
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); //start-去掉Dialog四个角的阴影
        View view = inflater.inflate(R.layout.layout_submitted, container);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        ivIcon = view.findViewById(R.id.iv_icon);

        tvDescribe = view.findViewById(R.id.tv_describe);

        ivIcon.setImageResource(imgResource);

        tvDescribe.setText(strDescribe);

        super.onViewCreated(view, savedInstanceState);
    }
}
