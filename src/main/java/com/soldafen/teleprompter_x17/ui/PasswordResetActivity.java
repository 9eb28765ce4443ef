/*
 * Reuses the password form and checks of PasswordSettingActivity and overrides only the layout,
 * title and submit. submit posts the email, the verification code passed in under
 * intent_verification_code, and the new password. A 200 reply shows a dialog whose only button
 * signs out to the login screen. Any other reply or a network error shows a toast.
 */
package com.soldafen.teleprompter_x17.ui;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.soldafen.teleprompter_x17.R;
import com.soldafen.teleprompter_x17.utils.OKHttpUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 重置密码：忘记密码或修改密码时，用已验证的验证码设置新密码，然后重新登录。
 */
public class PasswordResetActivity extends PasswordSettingActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_password_reset;
    }

    @Override
    protected int getTitleId() {
        return R.string.password_reset;
    }

    @Override
    protected void submit(String password) {
        Map<String, String> map = new HashMap<>();
        map.put("emailName", email);
        map.put("VerificationCode", getIntent().getStringExtra("intent_verification_code"));
        map.put("Password", password);
        OKHttpUtils.build().postOkHttp("http://api.prompter-app.example:8020/Login/ResetPassword", map).setCallback(new OKHttpUtils.OkHttpCallback() {
            @Override
            public void onError(Exception e) {
                toast(R.string.check_network_please);
            }

            @Override
            public void onResponse(String result) {
                if (OKHttpUtils.getRespondCode(result) == 200) {
                    // 重置成功，提示后回到登录页
                    Dialog dialog = new Dialog(PasswordResetActivity.this);
                    dialog.setContentView(R.layout.layout_password_reset_suc);
                    // A transparent window background lets only the layout's own drawing show.
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    // Back and outside taps cannot close the dialog, so leaving it goes through
                    // the sign-out button.
                    dialog.setCancelable(false);
                    dialog.findViewById(R.id.tv_go_login).setOnClickListener(v -> {
                        dialog.dismiss();
                        // signOut runs on the forgot-password path as well. It clears any stored
                        // user and restarts at login, so the new password has to be entered there.
                        LoginAndRegisterActivity.signOut(PasswordResetActivity.this);
                    });
                    dialog.show();
                } else {
                    toast(R.string.pwd_reset_fail);
                }
            }
        });
    }
}
