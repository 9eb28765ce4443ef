package com.soldafen.teleprompter_x17.custom;

import com.soldafen.teleprompter_x17.R;

/**
 * Asks before the remote control is removed; confirming removes it through the listener.
 */
public class RemoveRemoteManagerDialog extends OpenBluetoothPermissionDialog {

    public interface OnRemoveCallback {
        void onRemove();
    }

    public void setOnRemoveCallback(OnRemoveCallback listener) {
        setOnLocalPermissionApply(listener::onRemove);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_remove_remote_manager;
    }
}
