package com.soldafen.teleprompter_x17.custom;

import com.soldafen.teleprompter_x17.R;

/**
 * Bluetooth is off; confirming opens its settings through the listener.
 */
public class OpenDescribeBleDialog extends OpenDescribeGpsDialog {

    @Override
    protected int getLayoutId() {
        return R.layout.layout_open_describe_ble;
    }
}
