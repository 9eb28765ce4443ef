/*
 * Last step of closing an account. It shows a deadline text that the caller passes in the intent.
 * On confirm it posts the signed-in email to the account-closing endpoint. A 200 reply shows
 * success and signs out to the login screen. Other replies and network errors only show a toast
 * and leave the screen open.
 */
package com.soldafen.teleprompter_x17.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.soldafen.teleprompter_x17.R;
import com.soldafen.teleprompter_x17.custom.User;
import com.soldafen.teleprompter_x17.utils.OKHttpUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 确认注销：显示可恢复的期限，确认后注销账号并退出登录。
 */
public class CancelAccountConfirmActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancel_account_confirm);
        ((TextView) findViewById(R.id.tv_title)).setText(getResources().getString(R.string.close_account));
        // The right title action is not used here; INVISIBLE hides it but keeps its space in the
        // layout.
        findViewById(R.id.tv_right).setVisibility(View.INVISIBLE);
        ((TextView) findViewById(R.id.tv_dead_line)).setText(getIntent().getStringExtra("intent_cancel_account_time"));
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        findViewById(R.id.btn_confir_cancel_account).setOnClickListener(v -> confirm());
    }

    private void confirm() {
        Map<String, String> map = new HashMap<>();
        map.put("emailName", User.getInstance().getEmail());
        OKHttpUtils.build().postOkHttp("http://api.teleprompter.example:8020/Login/ConfirmLogout", map).setCallback(new OKHttpUtils.OkHttpCallback() {
            @Override
            public void onError(Exception e) {
                Toast.makeText(CancelAccountConfirmActivity.this, getResources().getString(R.string.check_network_please), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String result) {
                if (OKHttpUtils.getRespondCode(result) == 200) {
                    Toast.makeText(CancelAccountConfirmActivity.this, getResources().getString(R.string.account_cancel_suc), Toast.LENGTH_SHORT).show();
                    // signOut clears the task, so this screen closes along with any earlier ones.
                    LoginAndRegisterActivity.signOut(CancelAccountConfirmActivity.this);
                } else {
                    Toast.makeText(CancelAccountConfirmActivity.this, getResources().getString(R.string.account_cancel_failed), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
