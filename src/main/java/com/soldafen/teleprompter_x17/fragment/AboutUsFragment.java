/*
 * Each of the three rows on this page opens the in-app web page activity, with a URL chosen by the
 * row tapped. onClick picks the website, or else the Chinese or English version of the agreement
 * or policy page according to CharUtils.isZh. The URL is passed to the activity as the "URL"
 * extra.
 */
package com.soldafen.teleprompter_x17.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.soldafen.teleprompter_x17.R;
import com.soldafen.teleprompter_x17.ui.WebActivity;
import com.soldafen.teleprompter_x17.utils.CharUtils;

/**
 * 关于我们（平板）：网站、用户协议和隐私政策。
 */
public class AboutUsFragment extends Fragment implements View.OnClickListener {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about_us, container, false);
        view.findViewById(R.id.rl_web).setOnClickListener(this);
        view.findViewById(R.id.rl_user_agreement).setOnClickListener(this);
        view.findViewById(R.id.rl_privacy_policy).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // This is evaluated on every tap, including the website row, which has only one version.
        boolean zh = CharUtils.isZh(requireContext());
        String url;
        if (viewId == R.id.rl_web) {
            url = "https://www.prompter-brand.example";
        } else if (viewId == R.id.rl_user_agreement) {
            url = zh ? "http://api.prompter-app.example:8020/Teleprompter/agreement_cn.html"
                    : "http://api.prompter-app.example:8020/Teleprompter/User_Agreement.html";
        } else {
            url = zh ? "http://api.prompter-app.example:8020/Teleprompter/Teleprompter_cn.html"
                    : "http://api.prompter-app.example:8020/Teleprompter/Teleprompter_Privacy_Policy.html";
        }
        startActivity(new Intent(getActivity(), WebActivity.class).putExtra("URL", url));
    }
}
