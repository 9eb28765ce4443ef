/*
 * Offers to open the system Wi-Fi settings and reports that choice through an optional callback.
 * Both buttons go to onClick, which always dismisses first. Only the settings button reaches the
 * listener, and the listener does the actual navigation.
 */
package com.soldafen.teleprompter_x17.custom;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.soldafen.teleprompter_x17.R;

/**
 * Importing over WLAN needs Wi-Fi: offers the system's Wi-Fi settings.
 */
public class NoWifiDialog extends DialogFragment implements View.OnClickListener {

    private OnToSetting onToSetting;

    public interface OnToSetting {
        void toSetting();
    }

    public void setOnToSetting(OnToSetting onToSetting) {
        this.onToSetting = onToSetting;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = inflater.inflate(R.layout.layout_no_wifi, container);
        view.findViewById(R.id.tv_cancel).setOnClickListener(this);
        view.findViewById(R.id.tv_to_setting).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Dismissing first means the dialog is already gone when the settings screen opens. If no
        // listener is set, the settings button only closes the dialog.
        dismiss();
        if (v.getId() == R.id.tv_to_setting && onToSetting != null) {
            onToSetting.toSetting();
        }
    }
}
