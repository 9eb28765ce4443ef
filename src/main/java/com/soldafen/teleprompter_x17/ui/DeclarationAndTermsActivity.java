/*
 * Shows the declaration and terms screen with agree and disagree buttons, and lets the agreement
 * text view be filled by CustomUtils.showAgreementAndPrivacy. Disagreeing closes the screen.
 * Agreeing opens LoginAndRegisterActivity and then closes this screen. The lifecycle and focus
 * overrides only log.
 */
package com.soldafen.teleprompter_x17.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.soldafen.teleprompter_x17.R;
import com.soldafen.teleprompter_x17.utils.CustomUtils;

public class DeclarationAndTermsActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "DeclarationAndTermsActi";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_declaration_and_terms);
        Log.e(TAG, "onCreate: --------------" );
        TextView tvReadAndAgree = findViewById(R.id.tv_read_and_agree);
        findViewById(R.id.btn_disagree).setOnClickListener(this);
        findViewById(R.id.btn_agree).setOnClickListener(this);
        CustomUtils.showAgreementAndPrivacy(this,tvReadAndAgree);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.e(TAG, "onStart: ------------" );
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e(TAG, "onResume: -----------" );
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Log.e(TAG, "onWindowFocusChanged: hasFocus---------->"+hasFocus );
    }
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_disagree) {
            // Disagree only finishes, so the user goes back to whatever was under this screen.
            finish();
        } else if (id == R.id.btn_agree) {
            Intent intent = new Intent(this, LoginAndRegisterActivity.class);
            startActivity(intent);
            // Finishing after the login screen starts drops this screen from the back stack, so
            // Back from login does not show the terms again.
            finish();
        }
    }
}
