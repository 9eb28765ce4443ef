/*
 * A cancel/confirm base class: subclasses change only the layout through getLayoutId and wrap
 * their own listener types around the single confirm callback. Every layout returned must contain
 * views with the ids tv_cancel and tv_confirm, because onCreateView looks up both and sets a click
 * handler on each. onClick closes the dialog and runs the callback only for confirm.
 */
package com.soldafen.teleprompter_x17.custom;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.soldafen.teleprompter_x17.R;

/**
 * Explains why the Bluetooth permissions are needed; confirming asks for them through the
 * listener.
 */
public class OpenBluetoothPermissionDialog extends DialogFragment implements View.OnClickListener {

    private OnLocalPermissionApply onLocalPermissionApply;

    public interface OnLocalPermissionApply {
        void apply();
    }

    public void setOnLocalPermissionApply(OnLocalPermissionApply onLocalPermissionApply) {
        this.onLocalPermissionApply = onLocalPermissionApply;
    }

    /**
     * Subclasses override this to swap the layout; the default is the Bluetooth permission
     * explanation.
     */
    protected int getLayoutId() {
        return R.layout.layout_open_describe_bluetooth_permission;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = inflater.inflate(getLayoutId(), container);
        view.findViewById(R.id.tv_cancel).setOnClickListener(this);
        view.findViewById(R.id.tv_confirm).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (v.getId() == R.id.tv_confirm && onLocalPermissionApply != null) {
            onLocalPermissionApply.apply();
        }
    }
}
