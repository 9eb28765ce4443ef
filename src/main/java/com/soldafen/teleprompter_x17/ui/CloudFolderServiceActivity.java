/*
 * Shows how much cloud storage the user has used, or a sign-up prompt when the User singleton
 * holds no email. For a signed-in user, onCreate shows placeholders of 0 used and 10 remaining,
 * then posts message 102 after 300 ms. The handler for 102 shows a loading dialog and calls
 * getCloudSize, whose callback replaces the placeholders and dismisses the dialog.
 * setNetworkViewStatus switches the capacity area between its normal look and its no-network look.
 * The retry button either fetches again or runs a one-second loading phase that ends in message
 * 101. onDestroy clears all pending messages.
 */
package com.soldafen.teleprompter_x17.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.NetworkUtils;
import com.soldafen.teleprompter_x17.R;
import com.soldafen.teleprompter_x17.custom.LoadingDialog;
import com.soldafen.teleprompter_x17.custom.LoginFirstDialog;
import com.soldafen.teleprompter_x17.custom.User;
import com.soldafen.teleprompter_x17.utils.CustomUtils;
import com.soldafen.teleprompter_x17.view.ScaleView;

import java.math.BigDecimal;

public class CloudFolderServiceActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvTitle;
    private TextView tvRight;
    private ScaleView scaleview;
    private TextView tvHadUsedCapacity;
    private TextView tvSurplusCapacity;
    private LinearLayout llTopUsed;
    private RelativeLayout rlBottomRegister;
    private LinearLayout llNoneUse;
    private ImageView ivNoNetwork;
    private ProgressBar progressBar;
    private RelativeLayout rlNoNetwork;
    private Button btnRetry;
    private ImageView ivHadUsed;

    /**
     * Created on the first 102 message and reused after that. getCloudSize's callback dismisses it
     * only when it is non-null, so a fetch started from the retry button shows no dialog of its
     * own.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_folder_service);
        initView();
        tvTitle.setText(getResources().getString(R.string.cloud_folder_server));
        tvRight.setVisibility(View.INVISIBLE);

        // A null email is the only test for being signed out; in that state no fetch is scheduled
        // and the network views are never set.
        if(User.getInstance().getEmail() == null) {
            //未登录，显示未登录界面
            llTopUsed.setVisibility(View.GONE);
            llNoneUse.setVisibility(View.VISIBLE);
            rlBottomRegister.setVisibility(View.VISIBLE);
        }else {
            //显示已登录界面
            llTopUsed.setVisibility(View.VISIBLE);
            llNoneUse.setVisibility(View.GONE);
            rlBottomRegister.setVisibility(View.GONE);

            //设置默认值
            String format = String.format(getResources().getString(R.string.had_used_capacity), 0.00f);
            tvHadUsedCapacity.setText(format);
            format = String.format(getResources().getString(R.string.surplus_capacity), 10.00f);
            tvSurplusCapacity.setText(format);
            scaleview.setScales(0);

            //获取网盘存储大小
            handler.sendEmptyMessageDelayed(102, 300);

            boolean isConnected = NetworkUtils.isConnected();
            setNetworkViewStatus(isConnected);

        }
    }

    /**
     * The online branch leaves the capacity text as it is, so going from offline to online needs a
     * fetch to replace the no-data text. The offline branch also resets the scale to 0.
     */
    private void setNetworkViewStatus(boolean isConnected) {
        if(isConnected) {
            ivNoNetwork.setVisibility(View.GONE);
            ivHadUsed.setImageResource(R.drawable.shape_diamonds_blue);
            rlNoNetwork.setVisibility(View.GONE);

            tvHadUsedCapacity.setSelected(false);
            tvSurplusCapacity.setSelected(false);
        }else {
            ivNoNetwork.setVisibility(View.VISIBLE);
            ivHadUsed.setImageResource(R.drawable.shape_diamonds_gray);
            rlNoNetwork.setVisibility(View.VISIBLE);

            tvHadUsedCapacity.setSelected(true);
            tvSurplusCapacity.setSelected(true);
            tvHadUsedCapacity.setText(getResources().getString(R.string.no_data));
            tvSurplusCapacity.setText(getResources().getString(R.string.no_data));
            scaleview.setScales(0);
        }
    }

    private void initView() {
        tvTitle = findViewById(R.id.tv_title);
        tvRight = findViewById(R.id.tv_right);
        scaleview = findViewById(R.id.scaleview);
        tvHadUsedCapacity = findViewById(R.id.tv_had_used_capacity);
        tvSurplusCapacity = findViewById(R.id.tv_surplus_capacity);

        llTopUsed = findViewById(R.id.ll_top_used);
        rlBottomRegister = findViewById(R.id.rl_bottom_register);
        llNoneUse = findViewById(R.id.ll_none_use);
        ivNoNetwork = findViewById(R.id.iv_no_network);
        progressBar = findViewById(R.id.progressbar);
        rlNoNetwork = findViewById(R.id.rl_no_network);
        btnRetry = findViewById(R.id.btn_retry);
        ivHadUsed = findViewById(R.id.iv_had_used);

        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.btn_register).setOnClickListener(this);
        btnRetry.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.iv_back) {
            finish();
        }else if (v.getId() == R.id.btn_register) {
            LoginFirstDialog loginFirstDialog = new LoginFirstDialog(this);
            loginFirstDialog.show(getSupportFragmentManager(), "loginfirstdialog");
            loginFirstDialog.setOnToLogin(() -> {
                Intent intent = new Intent(this, LoginAndRegisterActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            });
        }else if (v.getId() == R.id.btn_retry) {
            // setNetworkViewStatus runs before the fetch so that, when online, the no-network
            // overlay is hidden first.
            boolean isConnected = NetworkUtils.isConnected();
            setNetworkViewStatus(isConnected);

            if(isConnected) {
                //有网络，加载网盘存储大小
                getCloudSize();
            }else {
                //无网络，显示加载中，延迟1秒显示无网络
                ivNoNetwork.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                btnRetry.setVisibility(View.GONE);
                handler.sendEmptyMessageDelayed(101, 1000);
            }
        }
    }

    /**
     * s is taken as the used amount out of a fixed total of 10, so remaining = 10 - s, e.g. s =
     * 2.5 gives 7.5.
     */
    private void getCloudSize() {
        CustomUtils.getCloudDocumentsSize(this);
        CustomUtils.setCloudDocumentSizeCallback(new CustomUtils.CloudDocumentSizeCallback() {
            @Override
            public void cloudSizeCallback(double s) {
                if(loadingDialog != null) {
                    loadingDialog.dismiss();
                }

                //已用容量
                String format = String.format(getResources().getString(R.string.had_used_capacity), s);
                tvHadUsedCapacity.setText(format);

                //剩余容量
                format = String.format(getResources().getString(R.string.surplus_capacity), 10 - s);
                tvSurplusCapacity.setText(format);

                //设置进度条
                BigDecimal had_used_capacity = new BigDecimal(String.valueOf(s));
                BigDecimal all_capacity = new BigDecimal(String.valueOf(10.00f));
                BigDecimal divide = had_used_capacity.divide(all_capacity,2, BigDecimal.ROUND_HALF_UP);
                scaleview.setScales(divide.floatValue());
            }

            @Override
            public void cloudSizeException() {
                // The size is unknown: the dialog goes and the no-network look offers a retry.
                if(loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                setNetworkViewStatus(false);
            }
        });
    }

    /**
     * Built during construction, so it uses the main looper and may touch views. Message 101 ends
     * the retry loading phase and message 102 is the delayed first fetch.
     */
    Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if(msg.what == 101) {
                ivNoNetwork.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                btnRetry.setVisibility(View.VISIBLE);
            }else if (msg.what == 102) {
                if(NetworkUtils.isConnected() && User.getInstance().getEmail() != null) {
                    if(loadingDialog == null) {
                        loadingDialog = new LoadingDialog();
                    }
                    loadingDialog.show(getSupportFragmentManager(), "loadingdialog");
                    getCloudSize();
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Drops pending 101 and 102 messages so they cannot touch views or show a dialog after the
        // activity is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
