/*
 * Shows the version and logout rows of the personal center on tablets. Update state (hasUpdate,
 * versionCode) is read from the host activity, so the fragment only works inside
 * PersonalCenterTabActivity. Tapping the version row shows a newest-version toast or an update
 * dialog. Tapping logout asks for confirmation, then signs out and closes the host.
 */
package com.soldafen.teleprompter_x17.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.soldafen.teleprompter_x17.BuildConfig;
import com.soldafen.teleprompter_x17.R;
import com.soldafen.teleprompter_x17.custom.AppUpdateDialog;
import com.soldafen.teleprompter_x17.custom.LogoutDialog;
import com.soldafen.teleprompter_x17.custom.User;
import com.soldafen.teleprompter_x17.ui.LoginAndRegisterActivity;
import com.soldafen.teleprompter_x17.ui.PersonalCenterTabActivity;
import com.soldafen.teleprompter_x17.utils.CustomUtils;

/**
 * 设置（平板）：版本更新和退出登录；更新信息取自宿主页面。
 */
public class SettingFragment extends Fragment implements View.OnClickListener {

    private PersonalCenterTabActivity host;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The cast throws a ClassCastException if the fragment is placed in any other activity.
        host = (PersonalCenterTabActivity) requireActivity();
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        // The new-version row appears only when the host reports an update. It shows the host's
        // versionCode, while the current row shows this build's version name.
        view.findViewById(R.id.rl_new_version).setVisibility(host.hasUpdate ? View.VISIBLE : View.GONE);
        ((TextView) view.findViewById(R.id.tv_new_version)).setText("v " + host.versionCode);
        ((TextView) view.findViewById(R.id.tv_version)).setText("v " + BuildConfig.VERSION_NAME);
        // A null email means nobody is signed in, so there is nothing to log out of.
        view.findViewById(R.id.rl_logout).setVisibility(User.getInstance().getEmail() == null ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.rl_version).setOnClickListener(this);
        view.findViewById(R.id.rl_logout).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_version) {
            if (!host.hasUpdate) {
                Toast.makeText(host, getResources().getString(R.string.newest_version), Toast.LENGTH_SHORT).show();
            } else {
                AppUpdateDialog appUpdateDialog = new AppUpdateDialog();
                appUpdateDialog.setOnConfrimListener(() -> {
                    // Which launcher the confirm button uses depends on
                    // CustomUtils.getLanguageImage(): 0 calls launchApp, and any other value calls
                    // the other launcher.
                    if (CustomUtils.getLanguageImage() == 0) {
                        CustomUtils.launchApp(host);
                    } else {
                        CustomUtils.launchAppToGooglePlay(host);
                    }
                });
                appUpdateDialog.show(getParentFragmentManager(), "appupdatedialog");
            }
        } else if (v.getId() == R.id.rl_logout) {
            LogoutDialog logoutDialog = new LogoutDialog();
            logoutDialog.setOnToLogout(() -> {
                // signOut opens the login screen on a cleared task; finishing the host also closes
                // the personal center.
                LoginAndRegisterActivity.signOut(host);
                host.finish();
            });
            logoutDialog.show(getParentFragmentManager(), "LogoutDialog");
        }
    }
}
