/*
 * Shows the settings screen: the installed version, an optional newer version, and a logout row.
 * The caller passes HAS_UPDATE and VERSION_CODE in the intent. These decide whether the
 * new-version row shows and what tapping the version row does. Logging out clears both the
 * in-memory and the stored user, then restarts at the login screen in a fresh task.
 */
package com.soldafen.teleprompter_x17.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soldafen.teleprompter_x17.BuildConfig;
import com.soldafen.teleprompter_x17.R;
import com.soldafen.teleprompter_x17.custom.AppUpdateDialog;
import com.soldafen.teleprompter_x17.custom.LogoutDialog;
import com.soldafen.teleprompter_x17.custom.User;
import com.soldafen.teleprompter_x17.utils.CustomUtils;
import com.soldafen.teleprompter_x17.utils.SharedPreferencesUtils;

/**
 * 设置界面，SharedPreferences存儲用戶對象
 *
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "SettingActivity";
    private TextView tvTitle;
    private TextView tvRight;
    private ImageView ivNewVersion;
    private TextView tvVersion;

    private RelativeLayout rlLogout;
    private RelativeLayout rlNewVersion;
    //是否更新
    private boolean hasUpdate = false;
    //当前版本号，或最新版本号
    private String versionCode = "1.0.0";
    private TextView tvNewVersion;

    /**
     * Must run after setContentView, since it looks views up in the inflated layout; the back
     * icon, the whole version row and the logout row all go to onClick.
     */
    private void initView() {
        tvTitle = findViewById(R.id.tv_title);
        tvRight = findViewById(R.id.tv_right);
        ivNewVersion = findViewById(R.id.iv_new_version);
        tvVersion = findViewById(R.id.tv_version);
        rlLogout = findViewById(R.id.rl_logout);
        rlNewVersion = findViewById(R.id.rl_new_version);
        tvNewVersion = findViewById(R.id.tv_new_version);

        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.rl_version).setOnClickListener(this);
        rlLogout.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        Intent intent = getIntent();
        hasUpdate = intent.getBooleanExtra("HAS_UPDATE",false);
        // Replaces the "1.0.0" default with the extra, which is null when the caller sent none;
        // the value is only displayed when HAS_UPDATE is true.
        versionCode = intent.getStringExtra("VERSION_CODE");
        initView();

        if(hasUpdate){
            rlNewVersion.setVisibility(View.VISIBLE);
            tvNewVersion.setText("v "+versionCode);
        }else{
            rlNewVersion.setVisibility(View.GONE);
        }
        tvTitle.setText(getResources().getString(R.string.setting));
        tvRight.setVisibility(View.INVISIBLE);
        // The installed version comes from BuildConfig, separate from versionCode, which holds the
        // newer version passed in.
        tvVersion.setText("v " + BuildConfig.VERSION_NAME);
        // Logout is offered only when the User singleton has an email.
        if(User.getInstance().getEmail() == null){
            rlLogout.setVisibility(View.GONE);
        }else{
            rlLogout.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
                finish();
        } else if (id == R.id.rl_version) {//更新版本
                if(!hasUpdate){
                    Toast.makeText(this, getResources().getString(R.string.newest_version), Toast.LENGTH_SHORT).show();
                }else{
                    AppUpdateDialog appUpdateDialog = new AppUpdateDialog();
                    appUpdateDialog.setOnConfrimListener(new AppUpdateDialog.OnConfrimListener() {
                        @Override
                        public void onConfirm() {
                            // A return value of 0 from getLanguageImage picks launchApp; any other
                            // value goes to launchAppToGooglePlay.
                            if(CustomUtils.getLanguageImage() == 0){
                                CustomUtils.launchApp(SettingActivity.this);
                            }else {
                                CustomUtils.launchAppToGooglePlay(SettingActivity.this);
                            }
                        }
                    });
                    appUpdateDialog.show(getSupportFragmentManager(),"appupdatedialog");
                }
        } else if (id == R.id.rl_logout) {//登出
                LogoutDialog logoutDialog = new LogoutDialog();
                logoutDialog.setOnToLogout(new LogoutDialog.OnToLogout() {
                    @Override
                    public void toLogout() {
                        //退出登录。
                        User.getInstance().logout();
                        // Storing null under teleprompter_x17/message_user is the value
                        // StartActivity checks, so later cold starts also go to login.
                        SharedPreferencesUtils.setUser("teleprompter_x17","message_user",null);
                        Intent intent = new Intent(SettingActivity.this, LoginAndRegisterActivity.class);
                        // NEW_TASK with CLEAR_TASK removes every activity in the task, so back
                        // can't return to screens opened before logout.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    }
                });
                logoutDialog.show(getSupportFragmentManager(),"LogoutDialog");
        }
    }
}
