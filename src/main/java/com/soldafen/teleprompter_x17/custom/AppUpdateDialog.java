package com.soldafen.teleprompter_x17.custom;

import com.soldafen.teleprompter_x17.R;

/**
 * A newer version is served; confirming opens the app store through the listener.
 */
public class AppUpdateDialog extends OpenBluetoothPermissionDialog {

    public interface OnConfrimListener {
        void onConfirm();
    }

    public void setOnConfrimListener(OnConfrimListener listener) {
        setOnLocalPermissionApply(listener::onConfirm);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_app_update;
    }
}
