/*
 * Standalone profile editor. It fills the nickname, birthday and gender from User and snapshots
 * what it shows. Back navigation compares the current values with that snapshot; if anything
 * differs, it posts all three with the email and finishes after any reply or error. A 200 reply
 * also copies the values into User and saves it to shared preferences. The birthday is changed
 * through a date picker, and gender through the radio group listener.
 */
package com.soldafen.teleprompter_x17.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.soldafen.teleprompter_x17.R;
import com.soldafen.teleprompter_x17.custom.DatePickerDialog;
import com.soldafen.teleprompter_x17.custom.LoadingDialog;
import com.soldafen.teleprompter_x17.custom.User;
import com.soldafen.teleprompter_x17.utils.CustomUtils;
import com.soldafen.teleprompter_x17.utils.OKHttpUtils;
import com.soldafen.teleprompter_x17.utils.SharedPreferencesUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 个人中心-个人资料
 */
public class PersonalDataActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

    private static final String TAG = "PersonalDataActivity";
    private TextView tvTitle;
    private TextView tvRight;
    private EditText etUserName;
    private TextView tvBirthday;
    private RadioButton rbtnMan;
    private RadioButton rbtnWoman;
    private RadioButton rbtnOther;
    private RadioButton rbtnSecrecy;
    private RadioGroup radiogroup;
    /**
     * One of "man", "woman", "other" or "secure". It is sent as Gender and compared with
     * openedGender on back.
     */
    private String strGender;
    private String openedNickName, openedBirthday, openedGender; // 打开时显示的资料
    /**
     * 0 man, 1 woman, 2 other, 3 secrecy, always set together with strGender.
     */
    private int checkPosition;
    private LoadingDialog loadingDialog;

    private void initView() {
        tvTitle = findViewById(R.id.tv_title);
        tvRight = findViewById(R.id.tv_right);
        etUserName = findViewById(R.id.et_user_name);
        tvBirthday = findViewById(R.id.tv_birthday);
        rbtnMan = findViewById(R.id.rbtn_man);
        rbtnWoman = findViewById(R.id.rbtn_woman);
        rbtnOther = findViewById(R.id.rbtn_other);
        rbtnSecrecy = findViewById(R.id.rbtn_secrecy);
        radiogroup = findViewById(R.id.radiogroup);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.rl_birthday).setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_data);
        initView();
        tvTitle.setText(getResources().getString(R.string.personal_data));
        // A null or empty birthday shows CustomUtils.getDate(). The snapshot is taken after this,
        // so that date counts as unchanged unless the user picks another.
        if (User.getInstance().getBirthday() == null || User.getInstance().getBirthday().length() <= 0) {
            tvBirthday.setText(CustomUtils.getDate());
        } else {
            tvBirthday.setText(User.getInstance().getBirthday());
        }

        tvRight.setVisibility(View.INVISIBLE);
        if (User.getInstance().getNickName() != null) {
            etUserName.setText(User.getInstance().getNickName());
        } else {
            // Nickname shown when User has none; it is also snapshotted and counts as unchanged.
            etUserName.setText("Example.Ltd");
        }
        // A null or unrecognised gender shows secrecy and uses "secure".
        if (User.getInstance().getGender() == null) {
            checkPosition = 3;
            rbtnSecrecy.setChecked(true);
            strGender = "secure";
        } else if (User.getInstance().getGender().equals("man")) {
            checkPosition = 0;
            rbtnMan.setChecked(true);
            strGender = "man";
        } else if (User.getInstance().getGender().equals("woman")) {
            checkPosition = 1;
            rbtnWoman.setChecked(true);
            strGender = "woman";
        } else if (User.getInstance().getGender().equals("other")) {
            checkPosition = 2;
            rbtnOther.setChecked(true);
            strGender = "other";
        } else {
            checkPosition = 3;
            rbtnSecrecy.setChecked(true);
            strGender = "secure";
        }
        // What the screen opened with, placeholders included, counts as unchanged.
        openedNickName = etUserName.getText().toString().trim();
        openedBirthday = tvBirthday.getText().toString().trim();
        openedGender = strGender;
        // The listener is attached after the initial check, so setting the starting button does
        // not pass through onCheckedChanged.
        radiogroup.setOnCheckedChangeListener(this);
    }

    @Override
    public void onBackPressed() {
        //判断是否有更改，如果有更改给服务器发送
        if (etUserName.getText().toString().trim().equals(openedNickName) &&
                tvBirthday.getText().toString().trim().equals(openedBirthday) &&
                strGender.equals(openedGender)) {
            finish();
        } else {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog();
            }
            // The dialog stays up until the request callback dismisses it.
            loadingDialog.show(getSupportFragmentManager(), "loadingdialog");
            changePersonalData();
        }
    }

    /**
     * 给服务器传递修改的性别和昵称和生日
     */
    private void changePersonalData() {
        Map<String, String> params = new HashMap<>();
        // Final copies let the 200 branch save exactly what was sent. strGender, however, is read
        // again when the reply arrives.
        final String nickName = etUserName.getText().toString().trim();
        final String birthday = tvBirthday.getText().toString().trim();
        params.put("emailName", User.getInstance().getEmail());
        params.put("nickName", nickName);
        params.put("Birthday", birthday);
        params.put("Gender", strGender);

        OKHttpUtils.build().postOkHttp("http://api.teleprompter.example:8020/Login/ChangeUserInfo", params).setCallback(new OKHttpUtils.OkHttpCallback() {
            @Override
            public void onError(Exception e) {
                // On error the activity closes without updating User, and the edits are lost.
                loadingDialog.dismiss();
                Toast.makeText(PersonalDataActivity.this, getResources().getString(R.string.check_network_please), Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onResponse(String json) {
                loadingDialog.dismiss();
                Log.e(TAG, "onResponse: 更改个人信息的返回json-->" + json);
                int code = OKHttpUtils.getRespondCode(json);

                switch (code) {
                    case 200:
                        // User is only updated on a 200 reply; every other code leaves it as
                        // before.
                        User.getInstance().setNickName(nickName);
                        User.getInstance().setBirthday(birthday);
                        User.getInstance().setGender(strGender);
                        SharedPreferencesUtils.setUser("teleprompter_x17", "message_user", User.getInstance());
                        break;
                    case 404:
                        Toast.makeText(PersonalDataActivity.this, getResources().getString(R.string.personal_data_change_failed), Toast.LENGTH_SHORT).show();
                        break;
                    case 405:
                        Toast.makeText(PersonalDataActivity.this, getResources().getString(R.string.username_not_exist), Toast.LENGTH_SHORT).show();
                        break;
                    case 406:
                        Toast.makeText(PersonalDataActivity.this, getResources().getString(R.string.program_error), Toast.LENGTH_SHORT).show();
                        break;
                    case -1:
                        Toast.makeText(PersonalDataActivity.this, getResources().getString(R.string.service_error_tip_operation_unknow), Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        Toast.makeText(PersonalDataActivity.this, json, Toast.LENGTH_SHORT).show();
                        break;
                }

                // The activity closes after every reply, whatever the code.
                finish();

            }
        });

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {//返回按钮
                onBackPressed();
        } else if (id == R.id.rl_birthday) {
                // The picker opens on the date currently shown. Its result replaces the text that
                // onBackPressed compares and changePersonalData sends.
                DatePickerDialog mDatePickerDialog = new DatePickerDialog(tvBirthday.getText().toString().trim());
                mDatePickerDialog.setOnResultListener(new DatePickerDialog.OnResultListener() {
                    @Override
                    public void onResult(String result) {
                        Log.e(TAG, "onResult: result->" + result);
                        tvBirthday.setText(result);
                    }
                });
                mDatePickerDialog.show(getSupportFragmentManager(), "DatePickerDialog");
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any id not listed leaves both the gender and the position unchanged.
        if (checkedId == R.id.rbtn_man) {
            checkPosition = 0;
            strGender = "man";
        } else if (checkedId == R.id.rbtn_woman) {
            checkPosition = 1;
            strGender = "woman";
        } else if (checkedId == R.id.rbtn_other) {
            checkPosition = 2;
            strGender = "other";
        } else if (checkedId == R.id.rbtn_secrecy) {
            checkPosition = 3;
            strGender = "secure";
        }

    }
}
