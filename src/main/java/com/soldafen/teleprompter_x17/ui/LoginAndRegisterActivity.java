/*
 * Login screen, plus the signIn and signOut helpers that other screens call. Login checks the
 * email format and a non-empty password, showing the first problem in an inline prompt row, then
 * posts the credentials. The reply code decides the outcome: 200 signs in with profile fields from
 * "Data", 201 offers registration, 404 shows the invalid-credentials prompt, and anything else
 * shows a toast. signIn and signOut both start a cleared task, so back never returns to earlier
 * screens.
 */
package com.soldafen.teleprompter_x17.ui;

import android.app.Activity;
import android.content.Intent;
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
import com.soldafen.teleprompter_x17.application.MyApplication;
import com.soldafen.teleprompter_x17.custom.EmailNotRegisterDialog;
import com.soldafen.teleprompter_x17.custom.LoadingDialog;
import com.soldafen.teleprompter_x17.custom.User;
import com.soldafen.teleprompter_x17.utils.CustomUtils;
import com.soldafen.teleprompter_x17.utils.OKHttpUtils;
import com.soldafen.teleprompter_x17.utils.SharedPreferencesUtils;

import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 登录页：邮箱和密码登录，或去注册（注册页含游客模式）、找回密码。
 */
public class LoginAndRegisterActivity extends BaseActivity implements View.OnClickListener {

    private EditText etEmail, etPassword;
    private ImageView ivEye;
    private LinearLayout llPromptMessage;
    private TextView tvPromptMessage;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_and_register);
        etEmail = findViewById(R.id.et_email);
        etPassword = findViewById(R.id.et_password);
        ivEye = findViewById(R.id.iv_eye);
        llPromptMessage = findViewById(R.id.ll_prompt_message);
        tvPromptMessage = findViewById(R.id.tv_prompt_message);
        ((TextView) findViewById(R.id.tv_title)).setText(getResources().getString(R.string.login));
        TextView tvRight = findViewById(R.id.tv_right);
        tvRight.setText(getResources().getString(R.string.register));
        tvRight.setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.tv_forget_password).setOnClickListener(this);
        ivEye.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.tv_right) {
            startActivity(new Intent(this, RegisterActivity.class));
        } else if (id == R.id.tv_forget_password) {
            startActivity(new Intent(this, AuthenticationActivity.class));
        } else if (id == R.id.iv_eye) {
            // The eye toggles its selected state. Selected shows the password as plain text;
            // unselected masks it again.
            ivEye.setSelected(!ivEye.isSelected());
            etPassword.setTransformationMethod(ivEye.isSelected() ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
        } else if (id == R.id.btn_login) {
            String email = etEmail.getText().toString().trim();
            // The password is trimmed, so leading and trailing spaces are never sent.
            String password = etPassword.getText().toString().trim();
            if (!CustomUtils.isEmailAddress(email)) {
                showPrompt(R.string.enter_valid_email);
            } else if (password.isEmpty()) {
                showPrompt(R.string.please_enter_password);
            } else {
                // Hides any earlier prompt before the request is sent.
                llPromptMessage.setVisibility(View.INVISIBLE);
                login(email, password);
            }
        }
    }

    private void showPrompt(int message) {
        tvPromptMessage.setText(getResources().getString(message));
        llPromptMessage.setVisibility(View.VISIBLE);
    }

    private void login(String email, String password) {
        // Created once and reused across login attempts.
        if (loadingDialog == null) loadingDialog = new LoadingDialog();
        loadingDialog.show(getSupportFragmentManager(), "loadingDialog");
        Map<String, String> map = new HashMap<>();
        map.put("emailName", email);
        map.put("Password", password);
        OKHttpUtils.build()
                .postOkHttp("http://api.example:8020/Login/UserLogin", map)
                .setCallback(new OKHttpUtils.OkHttpCallback() {
                    @Override
                    public void onError(Exception e) {
                        loadingDialog.dismiss();
                        Toast.makeText(LoginAndRegisterActivity.this, getResources().getString(R.string.check_network_please), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String result) {
                        loadingDialog.dismiss();
                        switch (OKHttpUtils.getRespondCode(result)) {
                            case 200:
                                // If "Data" is missing or cannot be parsed, the empty object
                                // stays, and every optString below returns null.
                                JSONObject data = new JSONObject();
                                try {
                                    data = new JSONObject(result).getJSONObject("Data");
                                } catch (Exception ignored) {
                                }
                                // A missing key gives null because of the null default. signIn
                                // also turns empty strings into null, so a profile field is either
                                // a real value or null.
                                signIn(LoginAndRegisterActivity.this, email, password, data.optString("nickName", null),
                                        data.optString("Birthday", null), data.optString("Gender", null));
                                break;
                            case 201:
                                //邮箱未注册
                                EmailNotRegisterDialog dialog = new EmailNotRegisterDialog();
                                dialog.setOnClickCallback(type -> {
                                    // Only type 0 opens registration; any other type just closes
                                    // the dialog.
                                    if (type == 0) {
                                        startActivity(new Intent(LoginAndRegisterActivity.this, RegisterActivity.class));
                                    }
                                });
                                dialog.show(getSupportFragmentManager(), "emailnotregisterdialog");
                                break;
                            case 404:
                                showPrompt(R.string.invalid_username_or_password);
                                break;
                            default:
                                Toast.makeText(LoginAndRegisterActivity.this, getResources().getString(R.string.service_error_tip_operation_unknow), Toast.LENGTH_SHORT).show();
                                break;
                        }
                    }
                });
    }

    /**
     * Fills and saves the user, with a folder of documents of its own, and opens the main screen
     * of this device on a new task.
     */
    static void signIn(Activity activity, String email, String password, String nickName, String birthday, String gender) {
        User user = User.getInstance();
        user.setEmail(email);
        user.setPwd(password);
        // Empty strings are stored as null, so later code only needs to test for null.
        user.setNickName(nickName == null || nickName.isEmpty() ? null : nickName);
        user.setBirthday(birthday == null || birthday.isEmpty() ? null : birthday);
        user.setGender(gender == null || gender.isEmpty() ? null : gender);
        File basePath = activity.getExternalFilesDir("user_" + email);
        basePath.mkdirs();
        user.setBasePath(basePath.getAbsolutePath());
        // signOut writes null under the same preference name and key, so the two must stay the
        // same.
        SharedPreferencesUtils.setUser("teleprompter_x17", "message_user", user);
        // Tablets open the tab-based main screen; other devices open MainActivity.
        Intent intent = new Intent(activity, MyApplication.getInstance().isPad() ? MainTabActivity.class : MainActivity.class);
        // NEW_TASK with CLEAR_TASK removes every activity of the task, so the login and
        // registration screens are gone afterwards.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }

    /**
     * Forgets the signed-in user and shows the login screen on a new task.
     */
    public static void signOut(Activity activity) {
        // Both the in-memory user and its saved copy are cleared, so the next launch starts signed
        // out.
        User.getInstance().logout();
        SharedPreferencesUtils.setUser("teleprompter_x17", "message_user", null);
        Intent intent = new Intent(activity, LoginAndRegisterActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }
}
