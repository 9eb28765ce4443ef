/*
 * Lets the user request an email verification code for their own address and submit it, then
 * either opens the password-reset screen or the account-cancellation confirmation screen. The
 * boolean extra read in onCreate picks the title, the code type sent with the request and which
 * submit method the Next button calls. Tapping the get-code text starts a countdown on the handler
 * and posts the request at the same time; a 404 reply shows a failure dialog and cancels the
 * countdown. The Next button only submits once the text watcher has marked it selected, which
 * happens for exactly six non-blank-padded characters. All timer state lives in timeNum and the
 * handler, which onDestroy clears.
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
import com.soldafen.teleprompter_x17.custom.User;
import com.soldafen.teleprompter_x17.utils.OKHttpUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IdentificationPaperActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "IdentificationPaperActi";

    TextView tvTitle;
    TextView tvRight;
    TextView tvEmail;
    TextView tvGetVerificationCode;
    TextView tvPromptMessage;
    LinearLayout llPromptMessage;
    EditText etVerificationCode;
    Button btnNext;

    /**
     * Seconds left on the resend countdown; the value 60 doubles as the idle marker, since onClick
     * only starts a new countdown and request when it equals 60, and every path that ends a
     * countdown resets it to 60.
     */
    private int timeNum = 60;

    private static final int TIMER_COUNT = 101;
    private static final int DIALOG_DISMISS = 102;
    private static final int TIMER_CANCEL = 103;
    // 是否是来自“修改密码”
    private boolean isFromChangePassword = false;

    /**
     * Bound to the looper of the thread that creates the activity, so timerRunnable and these
     * messages run there and can update views.
     */
    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TIMER_COUNT:
                    // Each tick lowers the count first, so the first tick shows 59s; after 59
                    // ticks the value reaches 0 and the else branch ends the countdown.
                    timeNum--;
                    if (timeNum > 0) {
                        tvGetVerificationCode.setText(timeNum + "s");
                    } else {
                        timeNum = 60;
                        tvGetVerificationCode.setText(getResources().getString(R.string.get_verification_code));
                        // Passing null removes every pending callback and message, which stops the
                        // self-reposting timerRunnable and also drops any DIALOG_DISMISS still
                        // queued.
                        handler.removeCallbacksAndMessages(null);
                    }
                    break;
                case DIALOG_DISMISS:
                    if (verificodeSentDialog != null)
                        verificodeSentDialog.dismiss();
                    break;
                case TIMER_CANCEL:
                    timeNum = 60;
                    tvGetVerificationCode.setText(getResources().getString(R.string.get_verification_code));
                    // Unlike the end-of-countdown path, only timerRunnable is removed here, so a
                    // DIALOG_DISMISS sent just before still fires and closes the failure dialog.
                    handler.removeCallbacks(timerRunnable);
                    break;
            }
        }
    };

    /**
     * Sends a tick and then reschedules itself one second later, so the countdown keeps running
     * until the handler removes it.
     */
    Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            handler.sendEmptyMessage(TIMER_COUNT);
            handler.postDelayed(this, 1000);
        }
    };

    private void initView() {
        tvTitle = findViewById(R.id.tv_title);
        tvRight = findViewById(R.id.tv_right);
        tvEmail = findViewById(R.id.tv_email);
        etVerificationCode = findViewById(R.id.et_verification_code);
        tvGetVerificationCode = findViewById(R.id.tv_get_verification_code);
        tvPromptMessage = findViewById(R.id.tv_prompt_message);
        llPromptMessage = findViewById(R.id.ll_prompt_message);
        btnNext = findViewById(R.id.btn_next);

        findViewById(R.id.iv_back).setOnClickListener(this);
        tvGetVerificationCode.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        findViewById(R.id.tv_unreceive_verification_code).setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_identification_paper);
        initView();
        // Missing extra defaults to true, so a caller that sets nothing gets the change-password
        // flow with its title, code type 2 and mail-verification submit.
        isFromChangePassword = getIntent().getBooleanExtra("intent_from_change_password", true);
        if (isFromChangePassword) {
            tvTitle.setText(getResources().getString(R.string.authentication));
        } else {
            tvTitle.setText(getResources().getString(R.string.close_account));
        }
        tvRight.setVisibility(View.INVISIBLE);
        tvEmail.setText(User.getInstance().getEmail());
        // 监听输入的验证码的长度
        etVerificationCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit hides the error prompt; afterTextChanged runs after this and shows it
                // again when the trimmed text is longer than six characters.
                llPromptMessage.setVisibility(View.INVISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The selected state is the gate read in onClick, so only a trimmed length of
                // exactly 6 allows submitting; for example 5 characters leaves it unselected and 7
                // also shows the prompt.
                if (s.toString().trim().length() == 6) {
                    btnNext.setSelected(true);
                } else if (s.toString().trim().length() > 6) {
                    btnNext.setSelected(false);
                    llPromptMessage.setVisibility(View.VISIBLE);
                } else {
                    btnNext.setSelected(false);
                }
            }
        });
    }

    /**
     * Created only when the code request returns 404 and dismissed through the DIALOG_DISMISS
     * message, hence the null check there.
     */
    private ResultDescribeDialog verificodeSentDialog;

    @Override
    public void onClick(View v) {
        int viewID = v.getId();
        if (viewID == R.id.iv_back) {
            finish();
        } else if (viewID == R.id.tv_get_verification_code) {
            // Ignores taps while a countdown is running, so a second request cannot be sent until
            // the timer resets timeNum to 60.
            if (timeNum == 60) {
                handler.post(timerRunnable);
                // 获取验证码
                getVerifyCode();
            }
        } else if (viewID == R.id.btn_next) {
            // An unselected button means the code is not six characters long, so the prompt is
            // shown instead of sending anything.
            if (btnNext.isSelected()) {
                if (isFromChangePassword) {
                    // 验证邮箱和验证码（修改密码）
                    checkEmailAndVerificationCode();
                } else {
                    // 确认账号注消
                    cancelAccountVerfication();
                }
            } else {
                llPromptMessage.setVisibility(View.VISIBLE);
            }
        } else if (viewID == R.id.tv_unreceive_verification_code) {
            // 收不到验证码？
            startActivity(new Intent(this, UnreceiveVerificationCodeActivity.class));
        }
    }

    private LoadingDialog loadingDialog;

    /**
     * 确认账号注消
     */
    private void cancelAccountVerfication() {
        loadingDialog = new LoadingDialog();
        // The dialog stays up until one of the two callbacks dismisses it, covering both network
        // failure and any server reply.
        loadingDialog.show(getSupportFragmentManager(), "loadingdialog");
        Map<String, String> params = new HashMap<>();
        params.put("emailName", User.getInstance().getEmail());
        params.put("VerificationCode", etVerificationCode.getText().toString().trim());
        OKHttpUtils.build().postOkHttp("http://api.teleprompter.example:8020/Login/LogoutVerification", params)
                .setCallback(new OKHttpUtils.OkHttpCallback() {
                    @Override
                    public void onError(Exception e) {
                        loadingDialog.dismiss();
                        Toast.makeText(IdentificationPaperActivity.this, getResources().getString(R.string.check_network_please), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String result) {
                        loadingDialog.dismiss();
                        Log.e(TAG, "onResponse: result--->" + result);
                        // A return of -1 is treated as an unreadable reply and gets the generic
                        // unknown-error toast; any other code goes through the switch.
                        int code = OKHttpUtils.getRespondCode(result);
                        if(code != -1) {
                            switch (code) {
                                case 200:
                                    try {
                                        JSONObject object = new JSONObject(result);
                                        // On 200 the Data field is read as a string and forwarded
                                        // to the confirmation screen; if it is missing, the
                                        // JSONException is printed and no screen opens.
                                        String time = object.getString("Data");
                                        Intent intent = new Intent(IdentificationPaperActivity.this, CancelAccountConfirmActivity.class);
                                        intent.putExtra("intent_cancel_account_time", time);
                                        startActivity(intent);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                case 404:
                                    // 404 is taken as a wrong code, shown with the same inline
                                    // prompt the text watcher uses.
                                    llPromptMessage.setVisibility(View.VISIBLE);
                                    break;
                                default:
                                    // Codes not handled above show the raw reply text as a toast.
                                    Toast.makeText(IdentificationPaperActivity.this,result,Toast.LENGTH_SHORT).show();
                                    break;
                            }
                        } else {
                            Toast.makeText(IdentificationPaperActivity.this, getResources().getString(R.string.service_error_tip_operation_unknow), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * 验证邮箱和验证码接口
     */
    private void checkEmailAndVerificationCode() {
        Map<String, String> params = new HashMap<>();
        params.put("emailName", User.getInstance().getEmail());
        params.put("VerificationCode", etVerificationCode.getText().toString().trim());
        // Uses type 2, the same value getVerifyCode sends in the change-password flow, so the code
        // is checked against the kind it was issued for.
        params.put("vtype", "2");
        OKHttpUtils.build().postOkHttp("http://api.teleprompter.example:8020/Login/MailVerification", params)
                .setCallback(new OKHttpUtils.OkHttpCallback() {
                    @Override
                    public void onError(Exception e) {
                        Toast.makeText(IdentificationPaperActivity.this, getResources().getString(R.string.check_network_please), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String result) {
                        Log.e(TAG, "onResponse: result -> " + result);
                        int code = OKHttpUtils.getRespondCode(result);
                        if(code != -1) {
                            switch (code) {
                                case 200:
                                    Intent intent = new Intent(IdentificationPaperActivity.this, PasswordResetActivity.class);
                                    intent.putExtra("intent_forget_password", false);
                                    // The reset screen gets the code and the displayed email, and
                                    // this screen finishes so Back from the reset screen does not
                                    // return here.
                                    intent.putExtra("intent_verification_code", etVerificationCode.getText().toString().trim());
                                    intent.putExtra("intent_email", tvEmail.getText().toString());
                                    startActivity(intent);
                                    finish();
                                    break;
                                // 201, 406 and 408 are accepted silently with no visible change,
                                // while codes not listed fall through to the raw-result toast.
                                case 201:
                                    break;
                                case 404:
                                    llPromptMessage.setVisibility(View.VISIBLE);
                                    break;
                                case 405:
                                    // 405 is reported as an expired code rather than a wrong one,
                                    // so it gets a toast instead of the inline prompt.
                                    Toast.makeText(IdentificationPaperActivity.this, getResources().getString(R.string.verification_code_expired), Toast.LENGTH_SHORT).show();
                                    break;
                                case 407:
                                    Toast.makeText(IdentificationPaperActivity.this, getResources().getString(R.string.program_error), Toast.LENGTH_SHORT).show();
                                    break;
                                case 406:
                                case 408:
                                    break;
                                default:
                                    Toast.makeText(IdentificationPaperActivity.this,result,Toast.LENGTH_SHORT).show();
                                    break;
                            }
                        } else {
                            Toast.makeText(IdentificationPaperActivity.this, getResources().getString(R.string.service_error_tip_operation_unknow), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * 获取验证码
     */
    private void getVerifyCode() {
        Map<String, String> params = new HashMap<>();
        params.put("emailName", User.getInstance().getEmail());
        // Type 2 is requested for the change-password flow and type 3 for account cancellation,
        // matching the flag that also chooses the submit method.
        if (isFromChangePassword) {
            params.put("vtype", "2");
        } else {
            params.put("vtype", "3");
        }

        OKHttpUtils.build().postOkHttp("http://api.teleprompter.example:8020/Login/GetVerificationCode", params)
                .setCallback(new OKHttpUtils.OkHttpCallback() {
                    @Override
                    public void onError(Exception e) {
                        Toast.makeText(IdentificationPaperActivity.this, getResources().getString(R.string.check_network_please), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String result) {
                        int code = OKHttpUtils.getRespondCode(result);
                        if(code != -1) {
                            switch (code) {
                                case 200:
                                    // Success needs no action because the countdown was already
                                    // started when the tap was handled.
                                    break;
                                case 404:
                                    verificodeSentDialog = new ResultDescribeDialog(R.mipmap.icon_wrong, getResources().getString(R.string.code_send_fail));
                                    verificodeSentDialog.show(getSupportFragmentManager(), "verificaodeSentDialo");
                                    // The failure dialog is closed one second later, and the
                                    // countdown is cancelled at once so the user can ask for a new
                                    // code right away.
                                    handler.sendEmptyMessageDelayed(DIALOG_DISMISS, 1000);
                                    handler.sendEmptyMessage(TIMER_CANCEL);
                                    break;
                                default:
                                    Toast.makeText(IdentificationPaperActivity.this,result,Toast.LENGTH_SHORT).show();
                                    break;
                            }
                        } else {
                            // Network errors and unreadable replies leave the countdown running,
                            // so the user waits until it ends before requesting again.
                            Toast.makeText(IdentificationPaperActivity.this, getResources().getString(R.string.service_error_tip_operation_unknow), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Clears the self-reposting timer and any queued dismiss message so they do not touch
        // views after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
