/*
 * Shows the about-us screen and opens web pages from it. onCreate sets the header title, removes
 * the right-hand header text and sends clicks from the back icon and four rows to onClick. onClick
 * closes the screen on back and does nothing for the about row. The web, user agreement and
 * privacy policy rows each start WebActivity with the page address in a "URL" extra. The two
 * document rows choose a Chinese or an English page through CharUtils.isZh.
 */
package com.soldafen.teleprompter_x17.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.soldafen.teleprompter_x17.R;
import com.soldafen.teleprompter_x17.utils.CharUtils;

/**
 * 关于我们界面
 *
 */
public class AboutUsActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);

        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText(getResources().getString(R.string.about_us));
        TextView tv_right = findViewById(R.id.tv_right);
        // GONE takes the right-hand text out of the layout entirely, so it keeps no empty space in
        // the header.
        tv_right.setVisibility(View.GONE);

        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.rl_about_x17).setOnClickListener(this);
        findViewById(R.id.rl_web).setOnClickListener(this);
        findViewById(R.id.rl_user_agreement).setOnClickListener(this);
        findViewById(R.id.rl_privacy_policy).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Compared against each id registered in onCreate; any other id matches no branch and
        // nothing happens.
        int viewId = v.getId();
        if (viewId == R.id.iv_back) {
            finish();
        } else if (viewId == R.id.rl_about_x17) {
            // 无操作
        } else if (viewId == R.id.rl_web) {
            Intent intent = new Intent(this, WebActivity.class);
            Bundle bundle = new Bundle();
            // The address travels under the key "URL", which is the name a receiver has to use to
            // read it back from the extras.
            bundle.putString("URL", "https://www.prompter-brand.example");
            intent.putExtras(bundle);
            startActivity(intent);
        } else if (viewId == R.id.rl_user_agreement) {
            // When CharUtils.isZh reports true for this context the Chinese page is opened,
            // otherwise the English one; the privacy policy row below uses the same choice.
            String url = CharUtils.isZh(this) ? "http://api.prompter-app.example:8020/Teleprompter/agreement_cn.html"
                    : "http://api.prompter-app.example:8020/Teleprompter/User_Agreement.html";
            Intent intent = new Intent(this, WebActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("URL", url);
            intent.putExtras(bundle);
            startActivity(intent);
        } else if (viewId == R.id.rl_privacy_policy) {
            String url = CharUtils.isZh(this) ? "http://api.prompter-app.example:8020/Teleprompter/Teleprompter_cn.html"
                    : "http://api.prompter-app.example:8020/Teleprompter/Teleprompter_Privacy_Policy.html";
            Intent intent = new Intent(this, WebActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("URL", url);
            intent.putExtras(bundle);
            startActivity(intent);
        }

    }
}
