package com.soldafen.teleprompter_x17.custom;

import com.soldafen.teleprompter_x17.R;

/**
 * The location service is off; confirming opens its settings through the listener.
 */
public class OpenDescribeGpsDialog extends OpenBluetoothPermissionDialog {

    public interface GoSettingListener {
        void goSetting();
    }

    public void setGoSettingListener(GoSettingListener listener) {
        setOnLocalPermissionApply(listener::goSetting);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_open_describe_gps;
    }
}
