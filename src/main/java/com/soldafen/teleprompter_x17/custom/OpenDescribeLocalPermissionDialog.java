package com.soldafen.teleprompter_x17.custom;

import com.soldafen.teleprompter_x17.R;

/**
 * Explains why the location permission is needed (Bluetooth scanning before Android 12);
 * confirming asks for it through the listener.
 */
public class OpenDescribeLocalPermissionDialog extends OpenBluetoothPermissionDialog {

    @Override
    protected int getLayoutId() {
        return R.layout.layout_open_describe_local_permission;
    }
}
