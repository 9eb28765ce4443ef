/*
 * Hosts the personal-center screen. A menu fragment picks a position, and setContentChange swaps
 * the matching content fragment into the frame layout. Shortly after creation, the handler fetches
 * the cloud storage size and checks the server version; a newer server version shows a dot on the
 * menu. Profile edits reach this activity through the three public setters. They are uploaded when
 * the user leaves position 6 or backs out, and a 200 reply updates User and shared preferences.
 * Backing out finishes at once when offline or when nothing changed; otherwise it finishes only
 * after the upload replies or fails.
 */
package com.soldafen.teleprompter_x17.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.NetworkUtils;
import com.soldafen.teleprompter_x17.BuildConfig;
import com.soldafen.teleprompter_x17.R;
import com.soldafen.teleprompter_x17.custom.LoadingDialog;
import com.soldafen.teleprompter_x17.custom.User;
import com.soldafen.teleprompter_x17.fragment.AboutUsFragment;
import com.soldafen.teleprompter_x17.fragment.AccountAndSecurityFragment;
import com.soldafen.teleprompter_x17.fragment.CloudFolderServiceFragment;
import com.soldafen.teleprompter_x17.fragment.PersonCenterMenuFragment;
import com.soldafen.teleprompter_x17.fragment.PersonalDataFragment;
import com.soldafen.teleprompter_x17.fragment.RemoteManagerFragment;
import com.soldafen.teleprompter_x17.fragment.ReportAndSuggestionFragment;
import com.soldafen.teleprompter_x17.fragment.SettingFragment;
import com.soldafen.teleprompter_x17.utils.CustomUtils;
import com.soldafen.teleprompter_x17.utils.OKHttpUtils;
import com.soldafen.teleprompter_x17.utils.SharedPreferencesUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 个人中心Activity
 */
public class PersonalCenterTabActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "PersonalCenterTabActivi";
    private PersonCenterMenuFragment personCenterMenuFragment;
    private TextView tvTitle;
    private TextView tvRight;
    private FrameLayout framelayout;
    /**
     * Content fragment currently shown. setContentChange replaces it on each switch, and the
     * cloud-size callback casts it to refresh the cloud page.
     */
    private Fragment fragment = null;
    /**
     * Stays -1 until cloudSizeCallback stores a result, so readers of this field or getMemSize can
     * tell that no size has arrived yet.
     */
    public double memSize = -1;    //获取到的云文件大小
    /**
     * Position of the page on screen. setContentChange reads it to detect leaving page 6, and the
     * cloud-size callback reads it to decide whether to refresh.
     */
    private int curPos = 0;    //记录当前页面fragment的position

    /**
     * Null means the field was never set. checkPersonalAndSendData compares these three values
     * against the matching User fields.
     */
    private String strEditUserName;       //编辑的名称
    private String strEditBirthday;       //编辑的生日
    private String strEditGener;          //编辑的性别
    /**
     * Created lazily and shared by the cloud-size fetch and the profile upload; each callback
     * dismisses it.
     */
    private LoadingDialog loadingDialog;

    /**
     * Sent from the version callback when the server version is newer.
     */
    private static final int MESSAGE_HAS_UPDATE = 1001;

    public String getStrEditUserName() {
        return strEditUserName;
    }

    public void setStrEditUserName(String strEditUserName) {
        this.strEditUserName = strEditUserName;
    }

    public String getStrEditBirthday() {
        return strEditBirthday;
    }

    public void setStrEditBirthday(String strEditBirthday) {
        this.strEditBirthday = strEditBirthday;
    }

    public String getStrEditGener() {
        return strEditGener;
    }

    public void setStrEditGener(String strEditGener) {
        this.strEditGener = strEditGener;
    }

    //获取云文件的大小
    public double getMemSize() {
        return memSize;
    }

    public void setMemSize(double memSize) {
        this.memSize = memSize;
    }

    /**
     * Created during construction on the main thread, so messages are handled on the main looper.
     * onCreate posts 102 and 103 with a delay, and the version callback posts MESSAGE_HAS_UPDATE.
     */
    Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 102://获取云文件大小
                    // When offline the message is dropped and not reposted, so the cloud size
                    // stays -1 for this activity's lifetime.
                    if (!NetworkUtils.isConnected()) {
                        return;
                    }
                    // The fetch runs only when User has an email. The dialog stays up until
                    // cloudSizeCallback or cloudSizeException dismisses it.
                    if (User.getInstance().getEmail() != null) {
                        if (loadingDialog == null) {
                            loadingDialog = new LoadingDialog();
                        }
                        loadingDialog.show(getSupportFragmentManager(), "loadingDialog");
                        getCloudSize();
                    }

                    break;
                case 103://检查服务器版本
                    if (!NetworkUtils.isConnected()) {
                        return;
                    }
                    getServiceVersion();
                    break;
                case MESSAGE_HAS_UPDATE:
                    // Sets the flag even when the menu fragment is absent; only the dot needs the
                    // fragment.
                    hasUpdate = true;
                    if (personCenterMenuFragment != null)
                        personCenterMenuFragment.setDisplayDot();
                    break;
            }
        }


    };
    /**
     * Holds the last server version string; the version callback overwrites the default.
     */
    public String versionCode = "1.0.0";
    /**
     * onCreate replaces this default with BuildConfig.VERSION_NAME before the version check runs.
     */
    private String appCode = "1.0.0";
    public boolean hasUpdate = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_center_tab);
        tvTitle = findViewById(R.id.tv_title);
        tvRight = findViewById(R.id.tv_right);
        framelayout = findViewById(R.id.framelayout);
        findViewById(R.id.iv_back).setOnClickListener(this);
        tvTitle.setText(getResources().getString(R.string.person_center));
        tvRight.setVisibility(View.INVISIBLE);
        // The menu fragment comes from the layout and is used on the next lines without a null
        // check, so the layout must declare it.
        personCenterMenuFragment = (PersonCenterMenuFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_center_item);
        int intentPositon = getIntent().getIntExtra("intent_position", 0);
        // curPos is still 0 here, so no profile upload is triggered. A missing extra opens page 0,
        // the cloud folder page.
        setContentChange(intentPositon);
        personCenterMenuFragment.setMenuPostion(intentPositon);
        appCode = BuildConfig.VERSION_NAME;
        // The 200 ms and 500 ms delays make the cloud-size request start before the version check.
        handler.sendEmptyMessageDelayed(102, 200);
        handler.sendEmptyMessageDelayed(103, 500);
    }

    /**
     * Starts the request and then registers the callback. The callback stores the server version
     * and compares it part by part against the app's version name.
     */
    private void getServiceVersion() {
        String urlVersionCode = "http://api.teleprompter.example/bluetoothlight/pc/v1/account/version/update?osType=ANDROID&appSource=4";
        CustomUtils.getVersionCode(this, urlVersionCode);
        CustomUtils.setVersionCodeCallback(new CustomUtils.VersionCodeCallback() {
            @Override
            public void versionCallback(String version) {
                versionCode = version;
                // The comparison runs only when the app version has exactly three dot-separated
                // parts. The server version must also have at least three numeric parts, because
                // parseInt reads indexes 0 to 2.
                if (appCode.split("\\.").length == 3) {
                    String[] versioncodes = versionCode.split("\\.");
                    String[] appcode = appCode.split("\\.");
                    int versioncodeCode1 = Integer.parseInt(versioncodes[0]);
                    int versioncodeCode2 = Integer.parseInt(versioncodes[1]);
                    int versioncodeCode3 = Integer.parseInt(versioncodes[2]);
                    int applicationCode1 = Integer.parseInt(appcode[0]);
                    int applicationCode2 = Integer.parseInt(appcode[1]);
                    int applicationCode3 = Integer.parseInt(appcode[2]);
                    // Parts are compared as numbers, not text. For example, server 1.10.0 beats
                    // app 1.9.0 (10 > 9), and server 1.2.10 beats app 1.2.9. Equal versions send
                    // nothing.
                    if (versioncodeCode1 > applicationCode1
                            || (versioncodeCode1 == applicationCode1 && versioncodeCode2 > applicationCode2)
                            || (versioncodeCode1 == applicationCode1 && versioncodeCode2 == applicationCode2
                            && versioncodeCode3 > applicationCode3)) {//服务器版本>当前版本
                        // The flag goes through the handler, so hasUpdate and the dot are set in
                        // handleMessage.
                        handler.sendEmptyMessage(MESSAGE_HAS_UPDATE);
                    }
                }

            }

            // Errors are ignored; no dot appears and hasUpdate stays false.
            @Override
            public void versionCodeException(Exception e) {

            }
        });
    }

    /**
     * Positions 0 to 6 map to pages. Each switch builds a new fragment instance, so page state is
     * not kept between switches.
     */
    public void setContentChange(int pos) {
        // This runs before curPos changes, so it sees the page being left. Passing true keeps the
        // activity open after the upload, and reselecting 6 while on 6 also triggers the check.
        if (curPos == 6) {//离开个人资料页时提交修改
            checkPersonalAndSendData(true);
        }
        curPos = pos;
        switch (pos) {
            case 0://云文件夹服务
                Log.e(TAG, "setContentChange: 云文件夹服务");
                fragment = new CloudFolderServiceFragment();
                break;
            case 1://账号安全
                fragment = new AccountAndSecurityFragment();
                break;
            case 2://遥控管理
                fragment = new RemoteManagerFragment();
                break;
            case 3://报告与建议
                fragment = new ReportAndSuggestionFragment();
                break;
            case 4://关于我们
                fragment = new AboutUsFragment();
                break;
            case 5://设置
                fragment = new SettingFragment();
                break;
            case 6://个人资料
                fragment = new PersonalDataFragment();
                break;
        }
        // commit() is asynchronous, so the new fragment is not attached yet when this method
        // returns.
        getSupportFragmentManager().beginTransaction().replace(R.id.framelayout, fragment).commit();
    }

    @Override
    public void onClick(View v) {
        // The back icon goes through onBackPressed, so the same offline and upload rules apply.
        if (v.getId() == R.id.iv_back) {//返回按钮
                onBackPressed();
        }
    }

    /**
     * 判断页面资料是否改变
     */
    private void checkPersonalAndSendData(boolean isFrame) {
        // When all three are null, nothing was edited and no request is made.
        if (strEditUserName != null || strEditBirthday != null || strEditGener != null) {
            // Any null field, or any field that differs from User, counts as a change. For
            // example, nickname "Ann" equal to User's but birthday null still uploads; the null
            // birthday is then filled from User in changePersonalData.
            if (strEditUserName == null || !strEditUserName.equals(User.getInstance().getNickName()) || strEditBirthday == null || !strEditBirthday.equals(User.getInstance().getBirthday()) || strEditGener == null || !strEditGener.equals(User.getInstance().getGender())) {
                //把性别和生日和昵称发送到服务器
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog();
                }
                loadingDialog.show(getSupportFragmentManager(), "loadingdialog");
                changePersonalData(isFrame);
            } else {
                Log.e(TAG, "checkPersonalAndSendData: ***************isFragmentSwitch=" + isFrame);
                // False means the call came from back navigation, so the activity closes when
                // there is nothing to send.
                if (!isFrame) {
                    finish();
                }
            }
        } else {
            Log.e(TAG, "checkPersonalAndSendData: ***************isFragmentSwitch=" + isFrame);
            if (!isFrame) {
                finish();
            }
        }

    }

    @Override
    public void onBackPressed() {
        // When offline, pending edits are not sent; the activity shows a toast and closes.
        if (!NetworkUtils.isConnected()) {//无网络时直接退出
            Toast.makeText(this, getResources().getString(R.string.check_network_please), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        checkPersonalAndSendData(false);
    }

    /**
     * 获取云文档大小
     */
    private void getCloudSize() {
        CustomUtils.getCloudDocumentsSize(this);
        CustomUtils.setCloudDocumentSizeCallback(new CustomUtils.CloudDocumentSizeCallback() {
            @Override
            public void cloudSizeCallback(double cloudSize) {
                // Both callbacks dismiss the dialog. The visible page is refreshed only when it is
                // still the cloud folder page; otherwise the value waits in memSize.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                memSize = cloudSize;
                if (curPos == 0 && fragment instanceof CloudFolderServiceFragment)
                    ((CloudFolderServiceFragment) fragment).setData();
            }

            @Override
            public void cloudSizeException() {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
        });
    }


    /**
     * 给服务器传递修改的性别和昵称和生日
     */
    private void changePersonalData(final boolean isFragmentSwitch) {
        // Null edits fall back to User's current values, so the request always carries all four
        // keys.
        Map<String, String> map = new HashMap<>();
        map.put("emailName", User.getInstance().getEmail());
        map.put("nickName", strEditUserName == null ? User.getInstance().getNickName() : strEditUserName);
        map.put("Birthday", strEditBirthday == null ? User.getInstance().getBirthday() : strEditBirthday);
        map.put("Gender", strEditGener == null ? User.getInstance().getGender() : strEditGener);
        Log.e(TAG, "changePersonalData: email->" + User.getInstance().getEmail() + ",nickName->" + strEditUserName + ",Birthday->" + strEditBirthday + ",Gender->" + strEditGener);
        OKHttpUtils.build().postOkHttp("http://api.teleprompter.example:8020/Login/ChangeUserInfo", map).setCallback(new OKHttpUtils.OkHttpCallback() {
            @Override
            public void onError(Exception e) {
                // On error the edit fields are kept, so a later exit from page 6 compares them
                // again and retries the upload.
                loadingDialog.dismiss();
                Toast.makeText(PersonalCenterTabActivity.this, getResources().getString(R.string.check_network_please), Toast.LENGTH_SHORT).show();
                if (!isFragmentSwitch) {
                    finish();
                }
            }

            @Override
            public void onResponse(String json) {
                Log.e(TAG, "onResponse: result-->" + json);
                loadingDialog.dismiss();
                // The switch branches on the code that getRespondCode extracts from the reply.
                int code = OKHttpUtils.getRespondCode(json);

                switch (code) {
                    case 200://人员信息更新成功
                        // Only edited fields are copied into User before it is saved to shared
                        // preferences. Later checks then see them as unchanged, and the menu
                        // fragment shows the new nickname.
                        if (strEditUserName != null) {
                            User.getInstance().setNickName(strEditUserName);
                        }
                        if (strEditBirthday != null) {
                            User.getInstance().setBirthday(strEditBirthday);
                        }
                        if (strEditGener != null) {
                            User.getInstance().setGender(strEditGener);
                        }
                        SharedPreferencesUtils.setUser("teleprompter_x17", "message_user", User.getInstance());
                        personCenterMenuFragment.updateUserNickName();
                        break;
                    case 404://人员更改失败
                        Toast.makeText(PersonalCenterTabActivity.this, getResources().getString(R.string.personal_data_change_failed), Toast.LENGTH_SHORT).show();
                        break;
                    case 405://用户名不存在
                        Toast.makeText(PersonalCenterTabActivity.this, getResources().getString(R.string.username_not_exist), Toast.LENGTH_SHORT).show();
                        break;
                    case 406://程序错误
                        Toast.makeText(PersonalCenterTabActivity.this, getResources().getString(R.string.program_error), Toast.LENGTH_SHORT).show();
                        break;
                    case -1:
                        Toast.makeText(PersonalCenterTabActivity.this, getResources().getString(R.string.service_error_tip_operation_unknow), Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        // Unlisted codes show the raw reply text.
                        Toast.makeText(PersonalCenterTabActivity.this, json, Toast.LENGTH_SHORT).show();
                        break;
                }

                // After any reply the activity closes on the back path and stays open on a page
                // switch.
                if (!isFragmentSwitch) {
                    finish();
                }

            }
        });
    }

    @Override
    protected void onDestroy() {
        // Drops pending 102, 103 and 1001 messages so they do not run after destruction.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
