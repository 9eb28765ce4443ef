/*
 * Shows a static help page for users who get no verification code, setting the shared title bar to
 * its own title, hiding the right-hand button and closing the page on the back arrow.
 */
package com.soldafen.teleprompter_x17.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.soldafen.teleprompter_x17.R;

/**
 * 收不到验证码的帮助页。
 */
public class UnreceiveVerificationCodeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unreceive_verification_code);
        ((TextView) findViewById(R.id.tv_title)).setText(getResources().getString(R.string.unreceive_verification_code_title));
        findViewById(R.id.tv_right).setVisibility(View.INVISIBLE);
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
    }
}
