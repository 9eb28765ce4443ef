/*
 * Warning shown before an account is closed. Next opens the identity check with the
 * change-password flag set to false, so that screen runs the account-closing path. This screen
 * then finishes so back does not return to it.
 */
package com.soldafen.teleprompter_x17.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.soldafen.teleprompter_x17.R;

/**
 * 注销账号前的提示；继续则验证身份。
 */
public class CancelAccountWarnActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancel_account_warn);
        ((TextView) findViewById(R.id.tv_title)).setText(getResources().getString(R.string.cancel_account_title));
        findViewById(R.id.tv_right).setVisibility(View.INVISIBLE);
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        findViewById(R.id.btn_next).setOnClickListener(v -> {
            Intent intent = new Intent(this, IdentificationPaperActivity.class);
            // false selects the account-closing path rather than the password-change path.
            intent.putExtra("intent_from_change_password", false);
            startActivity(intent);
            finish();
        });
    }
}
