/*
 * Shows the personal centre on phones: the user's name and photo, a dot when a newer app version
 * exists, and entries that open the other service pages. onCreate wires the clicks and starts a
 * version request whose callback sets hasUpdate and versionCode, and onClick hands those two
 * values to the settings page. onResume refreshes the name and photo from the shared User each
 * time the page comes back, so changes made on the pages it opens show on return.
 */
package com.soldafen.teleprompter_x17.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.soldafen.teleprompter_x17.BuildConfig;
import com.soldafen.teleprompter_x17.R;
import com.soldafen.teleprompter_x17.custom.LoginFirstDialog;
import com.soldafen.teleprompter_x17.custom.User;
import com.soldafen.teleprompter_x17.utils.CustomUtils;

import java.io.File;

/**
 * 个人中心（手机）：用户信息和各项服务的入口。
 */
public class PersonalCenterActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvUserName;
    private ImageView ivUserPhoto;
    /**
     * Both fields start as "no update" and the app's own version, and keep these values if the
     * version request fails or hasn't answered when settings is opened.
     */
    private boolean hasUpdate = false;
    private String versionCode = BuildConfig.VERSION_NAME;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_center);
        ((TextView) findViewById(R.id.tv_title)).setText(getResources().getString(R.string.person_center));
        findViewById(R.id.tv_right).setVisibility(View.INVISIBLE);
        tvUserName = findViewById(R.id.tv_user_name);
        ivUserPhoto = findViewById(R.id.iv_user_photo);
        // Each listed view routes to onClick, which tells them apart by id, so a view added here
        // also needs a branch there.
        for (int id : new int[]{R.id.iv_back, R.id.rl_user_info, R.id.ll_cloud, R.id.ll_safe_account, R.id.ll_remote_control,
                R.id.ll_feedback, R.id.ll_about_us, R.id.rl_setup}) {
            findViewById(id).setOnClickListener(this);
        }
        // versionCodeException does nothing, so on a failed request the dot stays as laid out and
        // the defaults stay in place.
        CustomUtils.setVersionCodeCallback(new CustomUtils.VersionCodeCallback() {
            @Override
            public void versionCallback(String version) {
                versionCode = version;
                // The dot is shown only when the served version is strictly newer; an equal
                // version hides it.
                hasUpdate = isNewer(version, BuildConfig.VERSION_NAME);
                findViewById(R.id.iv_dot).setVisibility(hasUpdate ? View.VISIBLE : View.GONE);
            }

            @Override
            public void versionCodeException(Exception e) {
            }
        });
        CustomUtils.getVersionCode(this, "http://api.teleprompter.example/bluetoothlight/pc/v1/account/version/update?osType=ANDROID&appSource=4");
    }

    /**
     * True when the served x.y.z version is after the app's.
     */
    private static boolean isNewer(String served, String app) {
        // Parts are compared as integers and the first differing part decides, so "1.10.0" against
        // "1.9.0" gives 10 - 9 > 0, true, where text comparison would say false; "1.2.9" against
        // "1.2.9" finds no difference and gives false.
        String[] s = served.split("\\."), a = app.split("\\.");
        for (int i = 0; i < 3; i++) {
            int diff = Integer.parseInt(s[i]) - Integer.parseInt(a[i]);
            if (diff != 0) {
                return diff > 0;
            }
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        User user = User.getInstance();
        // A null email means no one is logged in, so the name reads as visitor and the photo is
        // left untouched.
        if (user.getEmail() == null) {
            tvUserName.setText(getResources().getString(R.string.visitor_user));
        } else {
            tvUserName.setText(user.getNickName() != null ? user.getNickName() : user.getEmail());
            // The photo is looked up in a folder named by the email inside the external cache;
            // when no file is there the view keeps its current image.
            File photo = new File(getExternalCacheDir(), user.getEmail() + "/user_photo.jpg");
            if (photo.exists()) {
                // Glide's memory and disk caches are skipped so a new photo saved at the same path
                // shows instead of the old one.
                Glide.with(ivUserPhoto).load(Uri.fromFile(photo)).apply(new RequestOptions().transform(new CircleCrop())
                        .skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)).into(ivUserPhoto);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.rl_user_info) {
            // The same null-email test as in onResume decides whether the user must log in first.
            if (User.getInstance().getEmail() == null) {
                LoginFirstDialog loginFirstDialog = new LoginFirstDialog(this);
                loginFirstDialog.setOnToLogin(() -> {
                    Intent intent = new Intent(this, LoginAndRegisterActivity.class);
                    // NEW_TASK with CLEAR_TASK removes every activity of the task, leaving the
                    // login screen as the only one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                });
                loginFirstDialog.show(getSupportFragmentManager(), "LoginFirstDialog");
            } else {
                startActivity(new Intent(this, PersonalDataActivity.class));
            }
        } else if (id == R.id.ll_cloud) {
            startActivity(new Intent(this, CloudFolderServiceActivity.class));
        } else if (id == R.id.ll_safe_account) {
            startActivity(new Intent(this, AccountAndSecurityActivity.class));
        } else if (id == R.id.ll_remote_control) {
            startActivity(new Intent(this, RemoteManagerActivity.class));
        } else if (id == R.id.ll_feedback) {
            startActivity(new Intent(this, ReportAndSuggestionActivity.class));
        } else if (id == R.id.ll_about_us) {
            startActivity(new Intent(this, AboutUsActivity.class));
        } else if (id == R.id.rl_setup) {
            Intent intent = new Intent(this, SettingActivity.class);
            // Settings receives whatever the version callback last set, or the defaults if it
            // hasn't run.
            intent.putExtra("HAS_UPDATE", hasUpdate);
            intent.putExtra("VERSION_CODE", versionCode);
            startActivity(intent);
        }
    }
}
