package com.soldafen.teleprompter_x17.custom;

import com.soldafen.teleprompter_x17.R;

/**
 * Asks before logging out; confirming logs out through the listener.
 */
public class LogoutDialog extends OpenBluetoothPermissionDialog {

    public interface OnToLogout {
        void toLogout();
    }

    public void setOnToLogout(OnToLogout listener) {
        setOnLocalPermissionApply(listener::toLogout);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_logout;
    }
}
