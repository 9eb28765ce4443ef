/*
 * Drives the email registration screen, which also offers a guest mode. Tapping the get-code label
 * calls validationEmail(false), which posts only the email; a 201 reply starts a 60-second
 * countdown and calls getVerifyCode to request the code. Tapping register runs local checks on the
 * email, the 6-character code and the agreement tick, then calls validationEmail(true); a 200
 * reply opens password setting. The countdown runs on the handler: runnable sends TIMER_COUNT
 * every second. timeNum is shared state that holds the seconds left and is 60 whenever no
 * countdown is running.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.FileUtils;
import com.soldafen.teleprompter_x17.R;
import com.soldafen.teleprompter_x17.application.MyApplication;
import com.soldafen.teleprompter_x17.custom.ResultDescribeDialog;
import com.soldafen.teleprompter_x17.custom.User;
import com.soldafen.teleprompter_x17.utils.CustomUtils;
import com.soldafen.teleprompter_x17.utils.OKHttpUtils;
import com.soldafen.teleprompter_x17.utils.SharedPreferencesUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * A single onClick serves every clickable view bound in initView and branches on the view id.
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener{
    private static final String TAG = "RegisterActivity";
    private TextView tvTitle,tvRight,tvGetVerificationCode,tvPromptMessage2;
    private EditText etEmail,etVerificationCode;
    private TextView tvUserAgreement;
    private Button btnRegister;
    private LinearLayout llPromptMessage1,llPromptMessage2;
    private ImageView ivSelect;
    /**
     * Seconds left on the resend countdown. The value 60 means idle, and the 201 branch of
     * validationEmail checks for it so that a second countdown is not started.
     */
    private int timeNum=60;
    private static final int TIMER_COUNT = 101;
    private static final int DIALOG_DISMISS = 102;
    private static final int TIMER_CANCEL = 103;
    /**
     * Shown when sending the code fails, and closed one second later by a DIALOG_DISMISS message.
     */
    private ResultDescribeDialog verificodeSentDialog;
    /**
     * Bound to the looper of the thread that builds the activity, so the messages below update
     * views on that thread.
     */
    private Handler handler = new Handler(Looper.myLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case TIMER_COUNT:
                    // Example: the first message after the countdown starts turns 60 into 59 and
                    // the label reads "59s". The sixtieth message brings it to 0, which takes the
                    // else branch.
                    timeNum--;
                    if (timeNum>0){
                        tvGetVerificationCode.setText(timeNum+"s");
                    }else {
                        // Resetting to 60 marks the countdown idle again. Removing every callback
                        // and message also drops the pending runnable, which ends the one-second
                        // loop.
                        timeNum=60;
                        tvGetVerificationCode.setText(getResources().getString(R.string.get_verification_code));
                        handler.removeCallbacksAndMessages(null);
                    }
                    break;
                case DIALOG_DISMISS:
                    if (verificodeSentDialog!=null){
                        verificodeSentDialog.dismiss();
                    }
                    break;
                case TIMER_CANCEL:
                    // Sent after a failed code request. Removing the runnable stops further ticks,
                    // and resetting timeNum lets the user ask for a code again at once.
                    timeNum=60;
                    tvGetVerificationCode.setText(getResources().getString(R.string.get_verification_code));
                    handler.removeCallbacks(runnable);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_register);

        // Must run before the setText calls below, because initView is what assigns these fields.
        initView();
        tvTitle.setText(getResources().getString(R.string.register));
        tvRight.setText(getResources().getString(R.string.guest_mode));//游客模式

        //同意用户协议和隐私协议
        CustomUtils.showAgreementAndPrivacy(this,tvUserAgreement);

        // 注册邮箱框文本变化监听器
        etEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Any edit to the email hides its format error until the next check.
                llPromptMessage1.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The selected state of the get-code label serves as its enabled flag. onClick
                // ignores taps while it is unselected.
                if (CustomUtils.isEmailAddress(s.toString())){
                    tvGetVerificationCode.setSelected(true);
                }else {
                    tvGetVerificationCode.setSelected(false);
                }
            }
        });
        // 验证码框文本变化监听器
        etVerificationCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                //检查输入的邮箱是否正确
                if (etEmail.getText().toString().length()>0 && !CustomUtils.isEmailAddress(etEmail.getText().toString())){
                    llPromptMessage1.setVisibility(View.VISIBLE);
                }else {
                    llPromptMessage1.setVisibility(View.INVISIBLE);
                }
                // 验证码为空提示
                llPromptMessage2.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Binds views to fields and routes all taps to onClick.
     */
    private void initView() {
        tvTitle=findViewById(R.id.tv_title);
        tvRight=findViewById(R.id.tv_right);
        etEmail=findViewById(R.id.et_email);
        llPromptMessage1=findViewById(R.id.ll_prompt_message_1);
        etVerificationCode=findViewById(R.id.et_verification_code);
        tvPromptMessage2=findViewById(R.id.tv_prompt_message_2);
        llPromptMessage2=findViewById(R.id.ll_prompt_message_2);
        ivSelect=findViewById(R.id.iv_select);
        tvUserAgreement=findViewById(R.id.tv_user_agreement);
        btnRegister=findViewById(R.id.btn_register);
        tvGetVerificationCode=findViewById(R.id.tv_get_verification_code);
        findViewById(R.id.iv_back).setOnClickListener(this);
        tvGetVerificationCode.setOnClickListener(this);
        findViewById(R.id.tv_unreceive_verification_code).setOnClickListener(this);
        btnRegister.setOnClickListener(this);
        ivSelect.setOnClickListener(this);
        tvRight.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.tv_get_verification_code) {
            // The label is unselected whenever the last email edit did not give a valid address.
            // In that case the tap only shows the format error and sends no request.
            if (!tvGetVerificationCode.isSelected()) {
                if (!CustomUtils.isEmailAddress(etEmail.getText().toString())) {
                    llPromptMessage1.setVisibility(View.VISIBLE);
                }
                return;
            }
            // false sends only the email. The countdown starts only if the server answers 201.
            validationEmail(false);

        } else if (id == R.id.tv_unreceive_verification_code) {
            //收不到验证码？
            startActivity(new Intent(this, UnreceiveVerificationCodeActivity.class));

        } else if (id == R.id.btn_register) {
            //检查输入的邮箱和验证码
            if (!CustomUtils.isEmailAddress(etEmail.getText().toString())) {
                //邮箱格式错误
                llPromptMessage1.setVisibility(View.VISIBLE);
            } else {
                llPromptMessage1.setVisibility(View.INVISIBLE);
                // An empty code and a code of the wrong length get different messages; the empty
                // case is tested first.
                if (etVerificationCode.getText().toString().length() == 0) {
                 //验证码为空
                    tvPromptMessage2.setText(getResources().getString(R.string.please_enter_verification_code));
                    llPromptMessage2.setVisibility(View.VISIBLE);
                    return;
                }
                // Example: "12345" has length 5, so it shows the incorrect-code message and stops
                // before the agreement check.
                if (etVerificationCode.getText().toString().length() <= 0 || etVerificationCode.getText().toString().length()!=6) {
                    //验证码长度不正确
                    tvPromptMessage2.setText(getResources().getString(R.string.enter_incorrect_verification_code));
                    llPromptMessage2.setVisibility(View.VISIBLE);
                    return;
                }
                llPromptMessage2.setVisibility(View.INVISIBLE);

                // The agreement is checked last, and its warning reuses the same prompt row as the
                // code errors.
                if (!ivSelect.isSelected()) {
                    //请同意用户协议和隐私协议
                    tvPromptMessage2.setText(getResources().getString(R.string.read_and_agree_));
                    llPromptMessage2.setVisibility(View.VISIBLE);
                }else {
                    llPromptMessage2.setVisibility(View.INVISIBLE);
                    //都检查完后去网络验证邮箱和验证码
                    validationEmail(true);
                }
            }
        } else if (id == R.id.iv_select) {
            // Toggles the tick and copies its state to the register button. The register branch
            // reads ivSelect itself, so the button's selected state only changes its look.
            if (ivSelect.isSelected()) {
                ivSelect.setSelected(false);
                btnRegister.setSelected(false);
            } else {
                ivSelect.setSelected(true);
                btnRegister.setSelected(true);
                // Once the tick is set and the code has exactly 6 characters, a leftover prompt is
                // cleared.
                if (etVerificationCode.getText().toString().length() > 0 && etVerificationCode.getText().toString().length() == 6) {
                    llPromptMessage2.setVisibility(View.INVISIBLE);
                }
            }
        } else if (id == R.id.tv_right) {
            //游客模式
            File filesDir = getExternalFilesDir("guest_mode");
            FileUtils.createOrExistsDir(filesDir);
            User.getInstance().setBasePath(filesDir.getAbsolutePath());
            // A null email together with the guest base path is what gets saved as the stored
            // user.
            User.getInstance().setEmail(null);
            SharedPreferencesUtils.setUser("teleprompter_x17", "message_user", User.getInstance());
            Intent intent = new Intent();
            // Tablets get the tabbed main screen; every other device gets MainActivity.
            if (!MyApplication.getInstance().isPad()) {
                intent.setClass(this, MainActivity.class);
            } else {
                intent.setClass(this, MainTabActivity.class);
            }
            // Clearing the task removes this screen from the back stack, so Back cannot return to
            // registration.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    /*
     *邮箱验证
     */
    private void validationEmail(boolean isRegister){
        // Form fields for the request. The email is trimmed, so padding spaces do not reach the
        // server.
        Map<String,String> map = new HashMap<>();
        map.put("emailName",etEmail.getText().toString().trim());
        // Only the register path adds the code and vtype. The vtype value is the same one
        // getVerifyCode sends.
        if (isRegister) {//确认注册操作需要再上传验证码和vtype类型
            map.put("VerificationCode", etVerificationCode.getText().toString().trim());
            map.put("vtype", "4");
        }
        OKHttpUtils.build()
                .postOkHttp("http://api.example:8020/Login/MailVerification",map)
                .setCallback(new OKHttpUtils.OkHttpCallback() {
                    @Override
                    public void onError(Exception e) {
                        Toast.makeText(RegisterActivity.this,getResources().getString(R.string.check_network_please),Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String result) {
                        // A reply can arrive after the screen is gone. Returning early keeps it
                        // from touching views or starting activities.
                        if (isDestroyed()){
                            return;
                        }
                        Log.e(TAG, "onResponse: result -> "+result );
                        switch (OKHttpUtils.getRespondCode(result)){
                            // On success the trimmed email is passed on to password setting, and
                            // this screen stays in the back stack.
                            case 200:
                                //注册成功，设置密码
                                Intent intent = new Intent(RegisterActivity.this,PasswordSettingActivity.class);
                                intent.putExtra("intent_email",etEmail.getText().toString().trim());
                                startActivity(intent);
                                break;
                            case 201:
                                //邮箱验证通过，开始倒计时并获取验证码
                                if (timeNum==60){
                                    // post runs the runnable as soon as possible, so the label
                                    // changes to "59s" without waiting a second.
                                    handler.post(runnable);
                                    getVerifyCode();
                                }
                                break;
                            case 404:
                                //验证码错误
                                Log.e(TAG, "onResponse: 验证码错误---");
                                tvPromptMessage2.setText(getResources().getString(R.string.enter_incorrect_verification_code));
                                llPromptMessage2.setVisibility(View.VISIBLE);
                                break;
                            case 405:
                                Toast.makeText(RegisterActivity.this,getResources().getString(R.string.verification_code_expired),Toast.LENGTH_SHORT).show();
                                break;
                            // A 406 reply gives the user no feedback.
                            case 406:
                                break;
                            case 407:
                                Toast.makeText(RegisterActivity.this,getResources().getString(R.string.program_error),Toast.LENGTH_SHORT).show();
                                break;
                            case 408:
                                //邮箱已注册
                                Toast.makeText(RegisterActivity.this,getResources().getString(R.string.email_had_registered),Toast.LENGTH_SHORT).show();
                                break;
                            case -1:
                                Toast.makeText(RegisterActivity.this,getResources().getString(R.string.service_error_tip_operation_unknow),Toast.LENGTH_SHORT).show();
                                break;
                            default:
                                // Any code not handled above shows the raw response text.
                                Toast.makeText(RegisterActivity.this,result,Toast.LENGTH_SHORT).show();
                                break;
                        }
                    }
                });
    }

    /*
     *获取验证码
     */
    private void getVerifyCode(){
        // Asks the server to send the code to the same trimmed email, using the same vtype as
        // registration.
        Map<String,String> map = new HashMap<>();
        map.put("emailName",etEmail.getText().toString().trim());
        map.put("vtype","4");
        OKHttpUtils.build()
                .postOkHttp("http://api.example:8020/Login/GetVerificationCode",map)
                .setCallback(new OKHttpUtils.OkHttpCallback() {
                    @Override
                    public void onError(Exception e) {
                        Toast.makeText(RegisterActivity.this,getResources().getString(R.string.check_network_please),Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String result) {
                        Log.e(TAG, "onResponse: 获取验证码-->"+result );
                        switch (OKHttpUtils.getRespondCode(result)){
                            // The countdown started by validationEmail keeps running.
                            case 200:
                                break;
                            case -1:
                                Toast.makeText(RegisterActivity.this,getResources().getString(R.string.service_error_tip_operation_unknow),Toast.LENGTH_SHORT).show();
                                break;
                            default:
                                // No dialog once the screen has been left.
                                if (getSupportFragmentManager().isStateSaved()) {
                                    break;
                                }
                                verificodeSentDialog = new ResultDescribeDialog(R.mipmap.icon_wrong,getResources().getString(R.string.code_send_fail));
                                verificodeSentDialog.show(getSupportFragmentManager(),"verificaodeSentDialo");
                                // Clearing first removes queued ticks and the runnable.
                                // TIMER_CANCEL and DIALOG_DISMISS are sent afterwards, so they
                                // survive that clearing.
                                handler.removeCallbacksAndMessages(null);
                                handler.sendEmptyMessage(TIMER_CANCEL);
                                handler.sendEmptyMessageDelayed(DIALOG_DISMISS,1000);
                                break;
                        }
                    }
                });
    }


    /**
     * Each run sends one TIMER_COUNT and schedules itself 1000 ms later. The loop ends only when
     * the handler removes it, which happens at zero, on cancel or in onDestroy.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            handler.sendEmptyMessage(TIMER_COUNT);
            handler.postDelayed(this,1000);
        }
    };


    @Override
    protected void onDestroy() {
        // Dropping pending ticks and the dialog-dismiss message stops them from reaching views
        // after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
