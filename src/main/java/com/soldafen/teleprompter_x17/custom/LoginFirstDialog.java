package com.soldafen.teleprompter_x17.custom;

import android.content.Context;

import com.soldafen.teleprompter_x17.R;

/**
 * A guest is asked to log in first; confirming goes to the login through the listener.
 */
public class LoginFirstDialog extends OpenBluetoothPermissionDialog {

    public interface OnToLogin {
        void onLogin();
    }

    public LoginFirstDialog() {
    }

    public LoginFirstDialog(Context context) {
    }

    public void setOnToLogin(OnToLogin listener) {
        setOnLocalPermissionApply(listener::onLogin);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_login_first;
    }
}
