/*
 * Shows the account and security screen. onCreate titles the header, hides its right-hand text
 * while keeping its space, and fills the email field from the shared User instance. In onClick,
 * back finishes the screen. The change-password row opens IdentificationPaperActivity with the
 * boolean extra "intent_from_change_password" set to true, and the cancel-account row opens
 * CancelAccountWarnActivity.
 */
package com.soldafen.teleprompter_x17.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.soldafen.teleprompter_x17.R;
import com.soldafen.teleprompter_x17.custom.User;

/**
 * 账号与安全界面
 *
 */
public class AccountAndSecurityActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_and_security);

        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText(getResources().getString(R.string.account_and_security));
        TextView textView = findViewById(R.id.tv_right);
        textView.setVisibility(View.INVISIBLE);

        TextView tv_email = findViewById(R.id.tv_email);
        // The email is read only once, at creation, so a change to User while this screen is open
        // is not shown until it is created again.
        tv_email.setText(User.getInstance().getEmail());

        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.rl_change_password).setOnClickListener(this);
        findViewById(R.id.rl_cancel_account).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.iv_back) {
            finish();
        } else if (viewId == R.id.rl_change_password) {
            Intent intent = new Intent(this, IdentificationPaperActivity.class);
            // Marks the launch as coming from the change-password row; only this one boolean extra
            // is sent.
            intent.putExtra("intent_from_change_password", true);
            startActivity(intent);
        } else if (viewId == R.id.rl_cancel_account) {
            Intent intent = new Intent(this, CancelAccountWarnActivity.class);
            startActivity(intent);
        }
    }
}
