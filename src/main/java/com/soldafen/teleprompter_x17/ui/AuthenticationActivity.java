/*
 * Runs the email check for a forgotten password. Two TextWatchers keep button states in step with
 * the fields. A "get code" click posts the email alone to the mail-verification endpoint; if the
 * server answers 408, a 60-second countdown starts and getVerifyCode asks for a code. A "next"
 * click posts the email, the six-character code and vtype "2" to the same endpoint, and a 200
 * answer opens PasswordResetActivity with the code and email. The countdown shares timeNum, the
 * runnable and the main-thread handler; onDestroy clears the handler's queue.
 */
package com.soldafen.teleprompter_x17.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soldafen.teleprompter_x17.R;
import com.soldafen.teleprompter_x17.custom.LoadingDialog;
import com.soldafen.teleprompter_x17.custom.ResultDescribeDialog;
import com.soldafen.teleprompter_x17.utils.CustomUtils;
import com.soldafen.teleprompter_x17.utils.OKHttpUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Email认证界面
 *
 */
public class AuthenticationActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvTitle;
    private TextView tvRight;
    private EditText etEmail;
    /**
     * The first prompt pair shows email errors and the "2" pair shows verification-code errors;
     * each LinearLayout is toggled between VISIBLE and INVISIBLE.
     */
    private TextView tvPromptMessage;
    private LinearLayout llPromptMessage;
    private EditText etVerificationCode;
    private TextView tvGetVerificationCode;
    private TextView tvPromptMessage2;
    private LinearLayout llPromptMessage2;
    private Button btnNext;
    /**
     * A new dialog is made for every request, and the request callbacks dismiss whichever one is
     * current.
     */
    private LoadingDialog loadingDialog;

    /**
     * Created only when sending the code fails with 404, then closed by a delayed DIALOG_DISMISS.
     */
    private ResultDescribeDialog verificodeSentDialog;

    /**
     * Seconds left on the resend countdown; 60 means no countdown is running, and the 408 branch
     * checks this so a second countdown is not started.
     */
    private int timeNum =60;
    /**
     * Built while the activity is constructed on the main thread, so every message runs on the UI
     * thread and may touch views.
     */
    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TIMER_COUNT:
                    // The first tick moves 60 to 59 and shows "59s"; on the sixtieth tick timeNum
                    // reaches 0 and the else branch restores the label, resets to 60 and clears
                    // the queue, which ends the runnable's reposting.
                    timeNum--;
                    if (timeNum > 0) {
                        tvGetVerificationCode.setText(timeNum + "s");
                        // Turning off clickability keeps clicks on the label from reaching onClick
                        // while the countdown runs.
                        tvGetVerificationCode.setClickable(false);
                    } else {
                        timeNum = 60;
                        tvGetVerificationCode.setText(getResources().getString(R.string.get_verification_code));
                        tvGetVerificationCode.setClickable(true);
                        handler.removeCallbacksAndMessages(null);
                    }
                    break;

                case DIALOG_DISMISS:
                    if (verificodeSentDialog != null) {
                        verificodeSentDialog.dismiss();
                    }
                    break;

                case TIMER_CANCEL:
                    timeNum = 60;
                    tvGetVerificationCode.setText(getResources().getString(R.string.get_verification_code));
                    tvGetVerificationCode.setClickable(true);
                    // Only the runnable is removed here, so a DIALOG_DISMISS already queued by the
                    // send-failure path still runs.
                    handler.removeCallbacks(runnable);
                    break;
            }
        }
    };

    /**
     * Message codes for the handler: one countdown tick, closing the send-failure dialog, and
     * stopping the countdown early.
     */
    private static final int TIMER_COUNT = 101;
    private static final int DIALOG_DISMISS = 102;
    private static final int TIMER_CANCEL = 103;
    private static final String TAG = "AuthenticationActivity";

    /**
     * Each run sends one tick and reposts itself 1000 ms later; it stops only when the handler
     * removes it.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            handler.sendEmptyMessage(TIMER_COUNT);
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * Has to be called after setContentView, because findViewById needs the inflated layout.
     */
    private void initView() {
        tvTitle = findViewById(R.id.tv_title);
        tvRight = findViewById(R.id.tv_right);
        etEmail = findViewById(R.id.et_email);
        tvPromptMessage = findViewById(R.id.tv_prompt_message);
        llPromptMessage = findViewById(R.id.ll_prompt_message);
        etVerificationCode = findViewById(R.id.et_verification_code);
        tvGetVerificationCode = findViewById(R.id.tv_get_verification_code);
        tvPromptMessage2 = findViewById(R.id.tv_prompt_message_2);
        llPromptMessage2 = findViewById(R.id.ll_prompt_message_2);
        btnNext = findViewById(R.id.btn_next);

        findViewById(R.id.iv_back).setOnClickListener(this);
        tvGetVerificationCode.setOnClickListener(this);
        findViewById(R.id.tv_unreceive_verification_code).setOnClickListener(this);
        btnNext.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authentication);
        initView();
        tvTitle.setText(getResources().getString(R.string.authentication));
        tvRight.setVisibility(View.INVISIBLE);


        // Here "selected" means the email is not yet valid, and it starts selected because the
        // field is empty; onClick reads this flag to decide whether to ask for a code.
        tvGetVerificationCode.setSelected(true);
        etEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Any edit to the email hides the email error until the next check shows it again.
                llPromptMessage.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // With a valid trimmed email the get-code control is unselected, and Next is
                // selected only when the trimmed code is exactly 6 characters long.
                if(CustomUtils.isEmailAddress(s.toString().trim())){
                    tvGetVerificationCode.setSelected(false);
                    if(etVerificationCode.getText().toString().trim().length()==6){
                        btnNext.setSelected(true);
                    } else{
                        btnNext.setSelected(false);
                    }
                }else{
                    tvGetVerificationCode.setSelected(true);
                }
            }
        });


        etVerificationCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // When the user edits the code, the email is checked untrimmed; an empty email
                // shows no error.
                if (etEmail.getText().toString().length()>0 && !CustomUtils.isEmailAddress(etEmail.getText().toString())){
                    tvPromptMessage.setText(getResources().getString(R.string.enter_valid_email));
                    llPromptMessage.setVisibility(View.VISIBLE);
                }else {
                    llPromptMessage.setVisibility(View.INVISIBLE);
                }

                // Any edit to the code hides the code error.
                llPromptMessage2.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Repeats the email watcher's logic so the button states stay right whichever
                // field changed last.
                if(CustomUtils.isEmailAddress(etEmail.getText().toString().trim())){
                    tvGetVerificationCode.setSelected(false);
                    if(etVerificationCode.getText().toString().trim().length()==6){
                        btnNext.setSelected(true);
                    } else{
                        btnNext.setSelected(false);
                    }
                }else{
                    tvGetVerificationCode.setSelected(true);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.iv_back) { // 返回按钮
            finish();
        } else if (viewId == R.id.tv_get_verification_code) { // 获取验证码按钮
            // Selected means the email failed the format check, so no request is sent.
            if(tvGetVerificationCode.isSelected()){
                //emai格式不正确
                tvPromptMessage.setText(getResources().getString(R.string.enter_valid_email));
                llPromptMessage.setVisibility(View.VISIBLE);
            }else{
                //验证通过，获取验证码
                loadingDialog = new LoadingDialog();
                loadingDialog.show(getSupportFragmentManager(), "loadingDialog");
                // false asks the server only whether the email exists; the code is requested
                // later, in the 408 branch.
                verifyEmailAndCode(false);
            }
        } else if (viewId == R.id.tv_unreceive_verification_code) { // 未收到验证码？
            Intent intent = new Intent(this, UnreceiveVerificationCodeActivity.class);
            startActivity(intent);
        } else if (viewId == R.id.btn_next) { // 下一步按钮
            // The email is checked again here instead of relying on btnNext's selected look, so
            // Next works whatever the button looks like.
            if (!CustomUtils.isEmailAddress(etEmail.getText().toString())) {
                //emai格式不正确
                tvPromptMessage.setText(getResources().getString(R.string.enter_valid_email));
                llPromptMessage.setVisibility(View.VISIBLE);
                return;
            } else {
                //隐藏不合法提示文字
                llPromptMessage.setVisibility(View.INVISIBLE);
            }

            // Only exactly six untrimmed characters pass; for example "12345" or "1234567" shows
            // the code error and sends nothing.
            if (etVerificationCode.getText().toString().length() > 0 && etVerificationCode.getText().toString().length() == 6 ) {
                llPromptMessage2.setVisibility(View.INVISIBLE);
                //校验邮箱和验证码，通过后跳转到新密码设置界面
                loadingDialog = new LoadingDialog();
                loadingDialog.show(getSupportFragmentManager(), "loadingDialog");
                verifyEmailAndCode(true);
            } else {
                //验证码格式不正确
                tvPromptMessage2.setText(getResources().getString(R.string.enter_incorrect_verification_code));
                llPromptMessage2.setVisibility(View.VISIBLE);
                return;
            }
        }
    }

    /**
     * 校验邮箱和验证码接口
     */
    private void verifyEmailAndCode(boolean isCode) {
        // Email-only mode sends just emailName; code mode adds VerificationCode and vtype "2".
        Map<String, String> map = new HashMap<>();
        map.put("emailName", etEmail.getText().toString().trim()); // 用户邮箱
        if (isCode) {
            map.put("VerificationCode", etVerificationCode.getText().toString().trim()); // 验证码
            map.put("vtype", "2"); // 2 忘记密码
        }

        OKHttpUtils.build()
                .postOkHttp("http://api.prompter-app.example:8020/Login/MailVerification", map)
                .setCallback(new OKHttpUtils.OkHttpCallback() {
                    @Override
                    public void onError(Exception e) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        Toast.makeText(AuthenticationActivity.this,
                                getResources().getString(R.string.check_network_please),
                                Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        Log.e(TAG, "onResponse: result -> " + response);
                        // A value of -1 is handled as a response that could not be read, and shows
                        // the generic error.
                        int respondCode = OKHttpUtils.getRespondCode(response);
                        if (respondCode == -1) {
                            Toast.makeText(AuthenticationActivity.this,
                                    getResources().getString(R.string.service_error_tip_operation_unknow),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            switch (respondCode) {
                                // In email-only mode a 200 does nothing; only code mode moves on
                                // to the password reset screen, passing the flag, the code and the
                                // email.
                                case 200://验证通过
                                    if(isCode){
                                        Intent intent = new Intent(AuthenticationActivity.this, PasswordResetActivity.class);
                                        intent.putExtra("intent_forget_password",true);
                                        intent.putExtra("intent_verification_code",etVerificationCode.getText().toString().trim());
                                        intent.putExtra("intent_email",etEmail.getText().toString().trim());
                                        startActivity(intent);
                                    }
                                    break;
                                case 201://没有注册
                                    tvPromptMessage.setText(getResources().getString(R.string.email_noregister));
                                    llPromptMessage.setVisibility(View.VISIBLE);
                                    break;
                                case 404://验证码错误
                                    llPromptMessage2.setVisibility(View.VISIBLE);
                                    break;
                                case 405://验证码已过期
                                    Toast.makeText(AuthenticationActivity.this,
                                            getResources().getString(R.string.verification_code_expired),
                                            Toast.LENGTH_SHORT).show();
                                    break;
                                case 406:
                                    break;
                                case 407://服务器异常错误
                                    Toast.makeText(AuthenticationActivity.this,
                                            getResources().getString(R.string.program_error),
                                            Toast.LENGTH_SHORT).show();
                                    break;
                                // For a forgotten password a registered email is what is wanted,
                                // so in email-only mode 408 starts the countdown and requests a
                                // code; in code mode it is shown as an error toast.
                                case 408://邮箱已注册
                                    if (!isCode) {
                                        //验证通过，发送验证码
                                        if(timeNum==60){
                                            // post runs the first tick at once, so the label shows
                                            // "59s" straight away, before the code request
                                            // returns.
                                            handler.post(runnable);
                                            getVerifyCode();
                                        }

                                    } else {
                                        Toast.makeText(AuthenticationActivity.this,
                                                getResources().getString(R.string.email_had_registered),
                                                Toast.LENGTH_SHORT).show();
                                    }
                                    break;
                                default:
                                    // Any other code shows the raw response text.
                                    Toast.makeText(AuthenticationActivity.this,
                                            response,
                                            Toast.LENGTH_SHORT).show();
                                    break;
                            }
                        }
                    }
                });
    }

    /**
     * 获取邮箱验证码接口
     */
    private void getVerifyCode() {
        // Asks the server to send a code to the email, with vtype "2"; on 200 nothing more is
        // needed because the countdown is already running.
        Map<String, String> map = new HashMap<>();
        map.put("emailName", etEmail.getText().toString().trim()); // 用户邮箱
        map.put("vtype", "2"); // 2 忘记密码

        OKHttpUtils.build()
                .postOkHttp("http://api.prompter-app.example:8020/Login/GetVerificationCode", map)
                .setCallback(new OKHttpUtils.OkHttpCallback() {
                    @Override
                    public void onResponse(String response) {
                        int respondCode = OKHttpUtils.getRespondCode(response);
                        if (respondCode == -1) {
                            Toast.makeText(AuthenticationActivity.this,
                                    getResources().getString(R.string.service_error_tip_operation_unknow),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            switch (respondCode) {
                                case 200:
                                    break;
                                case 404:
                                    // On a send failure, the error dialog closes after 1000 ms and
                                    // the countdown is cancelled at once, so the user can ask
                                    // again.
                                    verificodeSentDialog = new ResultDescribeDialog(R.mipmap.icon_wrong,
                                            getResources().getString(R.string.code_send_fail));
                                    verificodeSentDialog.show(getSupportFragmentManager(), "verificaodeSentDialo");
                                    handler.sendEmptyMessageDelayed(DIALOG_DISMISS, 1000);
                                    handler.sendEmptyMessage(TIMER_CANCEL);
                                    break;
                                default:
                                    Toast.makeText(AuthenticationActivity.this,
                                            response,
                                            Toast.LENGTH_SHORT).show();
                                    break;
                            }
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        // A network error here shows a toast, and the countdown started before the
                        // request keeps running.
                        Toast.makeText(AuthenticationActivity.this,
                                getResources().getString(R.string.check_network_please),
                                Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the runnable and every pending message, so no tick or dismiss reaches this
        // activity's views after it is destroyed.
        handler.removeCallbacksAndMessages(null);
    }
}
