/*
 * Password form for a new account, and the base class of the reset screen. Subclasses override
 * getLayoutId, getTitleId and submit. onCreate calls the first two, so a subclass layout must
 * contain the same view ids. Complete checks the trimmed first password with
 * CustomUtils.isMatchPassword, then compares it with the second. The first failing rule is shown
 * inline, and submit is called only when both pass. The base submit registers the account and, on
 * a 200 reply, signs in with no profile fields.
 */
package com.soldafen.teleprompter_x17.ui;

import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soldafen.teleprompter_x17.R;
import com.soldafen.teleprompter_x17.utils.CustomUtils;
import com.soldafen.teleprompter_x17.utils.OKHttpUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 设置密码：新账号的密码输入两次，创建账号后登录。
 */
public class PasswordSettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Taken from the intent_email extra in onCreate and sent in every request, including those of
     * subclasses.
     */
    protected String email;
    private EditText etPassword1, etPassword2;
    private LinearLayout llPromptMessage;
    private TextView tvPromptMessage;

    /**
     * Read by onCreate before any view lookup.
     */
    protected int getLayoutId() {
        return R.layout.activity_password_setting;
    }

    protected int getTitleId() {
        return R.string.password_setting;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        email = getIntent().getStringExtra("intent_email");
        etPassword1 = findViewById(R.id.et_password_1);
        etPassword2 = findViewById(R.id.et_password_2);
        llPromptMessage = findViewById(R.id.ll_prompt_message);
        tvPromptMessage = findViewById(R.id.tv_prompt_message);
        ((TextView) findViewById(R.id.tv_title)).setText(getResources().getString(getTitleId()));
        findViewById(R.id.tv_right).setVisibility(View.INVISIBLE);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.iv_eye_1).setOnClickListener(this);
        findViewById(R.id.iv_eye_2).setOnClickListener(this);
        findViewById(R.id.btn_complete).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.iv_eye_1 || id == R.id.iv_eye_2) {
            // Each eye toggles only its own field. Selected shows plain text; unselected masks it.
            v.setSelected(!v.isSelected());
            EditText field = id == R.id.iv_eye_1 ? etPassword1 : etPassword2;
            field.setTransformationMethod(v.isSelected() ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
        } else if (id == R.id.btn_complete) {
            String password = etPassword1.getText().toString().trim();
            // The format rule is checked on the first field only. The second field only has to
            // match it after trimming, so "abc123 " and "abc123" count as equal.
            if (!CustomUtils.isMatchPassword(password)) {
                showPrompt(R.string.password_formate_prompt);
            } else if (!password.equals(etPassword2.getText().toString().trim())) {
                showPrompt(R.string.password_twice_inconformity);
            } else {
                llPromptMessage.setVisibility(View.INVISIBLE);
                submit(password);
            }
        }
    }

    private void showPrompt(int message) {
        tvPromptMessage.setText(getResources().getString(message));
        llPromptMessage.setVisibility(View.VISIBLE);
    }

    protected void toast(int message) {
        Toast.makeText(this, getResources().getString(message), Toast.LENGTH_SHORT).show();
    }

    /**
     * Creates the account with this password, then signs in.
     */
    protected void submit(String password) {
        Map<String, String> map = new HashMap<>();
        map.put("emailName", email);
        map.put("Password", password);
        // Registers the account with the email and the checked password.
        OKHttpUtils.build().postOkHttp("http://api.example:8020/Login/Register", map).setCallback(new OKHttpUtils.OkHttpCallback() {
            @Override
            public void onError(Exception e) {
                toast(R.string.check_network_please);
            }

            @Override
            public void onResponse(String result) {
                switch (OKHttpUtils.getRespondCode(result)) {
                    // A 200 reply signs in at once with null nickname, birthday and gender. 408
                    // means the email is already registered, and any other code shows the
                    // registration-failed toast.
                    case 200:
                        LoginAndRegisterActivity.signIn(PasswordSettingActivity.this, email, password, null, null, null);
                        break;
                    case 408:
                        toast(R.string.email_had_registered);
                        break;
                    default:
                        toast(R.string.register_fail);
                        break;
                }
            }
        });
    }
}
