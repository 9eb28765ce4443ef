package com.soldafen.teleprompter_x17.custom;

import com.soldafen.teleprompter_x17.R;

/**
 * The remote is paired with the system: it is unpaired in the system Bluetooth settings, which confirming opens through the listener.
 */
public class RemoveRemoteManagerBondedDialog extends OpenBluetoothPermissionDialog {

    public interface OnGoSetting {
        void goSetting();
    }

    public void setOnGoSetting(OnGoSetting listener) {
        setOnLocalPermissionApply(listener::goSetting);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_remove_remote_manager_bonded;
    }
}
