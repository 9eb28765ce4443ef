/*
 * Shows how much of a fixed quota of 10 the signed-in user has used, with text labels and a
 * ScaleView gauge, and offers login instead when no user email exists. The used size is cached on
 * the hosting PersonalCenterTabActivity as memSize, and onViewCreated draws from that cache.
 * getCloudSize runs only from the retry button: it asks CustomUtils for a fresh size and writes it
 * back to the activity. setNetworkViewStatus switches between the normal and no-network looks. A
 * Handler message briefly shows a spinner after an offline retry, and onDestroy clears it.
 */
package com.soldafen.teleprompter_x17.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.NetworkUtils;
import com.soldafen.teleprompter_x17.R;
import com.soldafen.teleprompter_x17.custom.LoadingDialog;
import com.soldafen.teleprompter_x17.custom.LoginFirstDialog;
import com.soldafen.teleprompter_x17.custom.User;
import com.soldafen.teleprompter_x17.ui.LoginAndRegisterActivity;
import com.soldafen.teleprompter_x17.ui.PersonalCenterTabActivity;
import com.soldafen.teleprompter_x17.utils.CustomUtils;
import com.soldafen.teleprompter_x17.view.ScaleView;

import java.math.BigDecimal;

/**
 * 云文件夹服务
 */
public class CloudFolderServiceFragment extends Fragment{
    private static final String TAG = "CloudFolderServiceFragm";
    private PersonalCenterTabActivity activity;
    private TextView tvHasUsedCapacity, tvSurplusCapacity;
    private ImageView ivHasUsed, ivNoNetwork;
    private ProgressBar progressBar;
    private ScaleView scaleView;
    private RelativeLayout rlNoNetwork, rlScaleview, rlBottomRegister;
    private LinearLayout llCapacity;
    private Button btnRetry, btnRegister;
    private LoadingDialog loadingDialog;
    private TextView tvCapacity, tvNoneUse;


    /**
     * Message 101 is sent 100 ms after an offline retry and swaps the spinner back to the
     * no-network icon and retry button. Pending messages are removed in onDestroy so this cannot
     * touch views after the fragment is gone.
     */
    Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == 101) {
                ivNoNetwork.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                btnRetry.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Fills the labels and gauge from the activity's cached size. Remaining is 10 minus used. The
     * gauge fraction is used divided by 10, rounded half-up to two decimals: 2.5 gives 7.5
     * remaining and 0.25, and 3.336 gives 0.33. It reads the bound views, so it must run after
     * onViewCreated.
     */
    public void setData() {
        //设置已使用空间
        String formatStringUsed = String.format(getResources().getString(R.string.had_used_capacity), activity.getMemSize());
        tvHasUsedCapacity.setText(formatStringUsed);
        //设置未使用空间
        String formatStringNoUsed = String.format(getResources().getString(R.string.surplus_capacity), 10 - activity.getMemSize());
        tvSurplusCapacity.setText(formatStringNoUsed);
        //设置进度
        BigDecimal usedDecimal = new BigDecimal(String.valueOf(activity.getMemSize())).divide(new BigDecimal(String.valueOf(10f)),2,BigDecimal.ROUND_HALF_UP);//已用空间百分比
        scaleView.setScales(usedDecimal.floatValue());
    }

    /**
     * Requests the size from CustomUtils, then registers the callback that receives it. The
     * callback dismisses the loading dialog if one exists and stores the size on the activity, so
     * later setData calls reuse it. It then repeats setData's calculation with the new value.
     */
    private void getCloudSize() {
        CustomUtils.getCloudDocumentsSize(getActivity());
        CustomUtils.setCloudDocumentSizeCallback(new CustomUtils.CloudDocumentSizeCallback() {
            @Override
            public void cloudSizeCallback(double size) {
                if (!isAdded()) {   // 已离开本页面
                    return;
                }
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                activity.setMemSize(size);
                //设置已使用空间
                String formatStringUsed = String.format(getResources().getString(R.string.had_used_capacity), size);
                tvHasUsedCapacity.setText(formatStringUsed);
                //设置未使用空间
                String formatStringNoUsed = String.format(getResources().getString(R.string.surplus_capacity), 10 - size);
                tvSurplusCapacity.setText(formatStringNoUsed);
                //设置进度
                BigDecimal usedDecimal = new BigDecimal(String.valueOf(size)).divide(new BigDecimal(String.valueOf(10f)),2,BigDecimal.ROUND_HALF_UP);//已用空间百分比
                scaleView.setScales(usedDecimal.floatValue());
            }

            @Override
            public void cloudSizeException() {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cloud_folder_service, container,false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The host is cast directly, so this fragment only works inside PersonalCenterTabActivity;
        // any other host throws ClassCastException here.
        activity = (PersonalCenterTabActivity) getActivity();

        tvHasUsedCapacity = view.findViewById(R.id.tv_had_used_capacity);
        ivNoNetwork = view.findViewById(R.id.iv_no_network);
        progressBar = view.findViewById(R.id.progressbar);
        rlNoNetwork = view.findViewById(R.id.rl_no_network);
        btnRetry = view.findViewById(R.id.btn_retry);
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry re-reads connectivity. When online, it restores the normal look and
                // fetches the size. When offline, it shows the spinner until message 101 arrives
                // 100 ms later and restores the retry state, so the tap still gives visible
                // feedback.
                boolean isNet = NetworkUtils.isConnected();
                setNetworkViewStatus(isNet);
                if (isNet) {
                    getCloudSize();
                } else {
                    ivNoNetwork.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    btnRetry.setVisibility(View.GONE);
                    handler.sendEmptyMessageDelayed(101,100);
                }
            }
        });
        ivHasUsed = view.findViewById(R.id.iv_iv_had_used);
        tvCapacity = view.findViewById(R.id.tv_capacity);
        tvSurplusCapacity = view.findViewById(R.id.tv_surplus_capacity);
        scaleView = view.findViewById(R.id.scaleview);
        rlScaleview = view.findViewById(R.id.rl_scaleview);
        llCapacity = view.findViewById(R.id.ll_capacity);
        tvNoneUse = view.findViewById(R.id.tv_none_used);
        rlBottomRegister = view.findViewById(R.id.rl_bottom_register);
        btnRegister = view.findViewById(R.id.btn_register);
        btnRegister.setOnClickListener(v->{
            // Confirming the dialog opens LoginAndRegisterActivity with NEW_TASK and CLEAR_TASK,
            // which discards the existing back stack, and also finishes the host activity.
            LoginFirstDialog dialog = new LoginFirstDialog(getActivity());
            dialog.show(requireActivity().getSupportFragmentManager(), "loginfirstdialog");
            dialog.setOnToLogin(()->{
                //注册
                Intent intent = new Intent(getActivity(), LoginAndRegisterActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                activity.finish();
            });
        });

        if(User.getInstance().getEmail() != null){//登录

            tvNoneUse.setVisibility(View.GONE);
            tvCapacity.setVisibility(View.VISIBLE);
            rlScaleview.setVisibility(View.VISIBLE);
            llCapacity.setVisibility(View.VISIBLE);
            rlBottomRegister.setVisibility(View.GONE);


            Log.e(TAG, "onViewCreated: activity.memSize-->"+activity.memSize );

            // A memSize of -1 is treated as having no cached size yet. The screen shows 0 used, 10
            // remaining and an empty gauge instead of computing 10 - (-1) = 11.
            if (activity.memSize == -1) {
                //设置已使用空间
                String formatStringUsed = String.format(getResources().getString(R.string.had_used_capacity), 0f);
                tvHasUsedCapacity.setText(formatStringUsed);
                //设置未使用空间
                String formatStringNoUsed = String.format(getResources().getString(R.string.surplus_capacity), 10f);
                tvSurplusCapacity.setText(formatStringNoUsed);
                //设置进度
                scaleView.setScales(0);
            }else {
                setData();
            }


            //判断是否有网络
            boolean isNet = NetworkUtils.isConnected();
            // This runs after the values are drawn, so when offline it overwrites them with the
            // no-data text and resets the gauge to 0.
            setNetworkViewStatus(isNet);

        }else{//未注册或未登录

            tvNoneUse.setVisibility(View.VISIBLE);
            tvCapacity.setVisibility(View.GONE);
            rlScaleview.setVisibility(View.GONE);
            llCapacity.setVisibility(View.GONE);
            rlBottomRegister.setVisibility(View.VISIBLE);

        }

        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Offline hides the capacity title, greys the marker, marks both labels selected, replaces
     * their text with no_data and zeroes the gauge. Online reverses the visibility, image and
     * selected state but leaves the label text as it is; on retry, getCloudSize redraws the
     * values.
     */
    private void setNetworkViewStatus(boolean isNet) {
        if (isNet) {
            //设置没网View不可见
            tvCapacity.setVisibility(View.VISIBLE);
            ivHasUsed.setImageResource(R.drawable.shape_diamonds_blue);
            tvSurplusCapacity.setSelected(false);
            tvHasUsedCapacity.setSelected(false);
            ivNoNetwork.setVisibility(View.GONE);
            rlNoNetwork.setVisibility(View.GONE);
        } else {
            //设置没网View可见
            tvCapacity.setVisibility(View.GONE);
            ivHasUsed.setImageResource(R.drawable.shape_diamonds_gray);
            tvHasUsedCapacity.setSelected(true);
            tvSurplusCapacity.setSelected(true);
            tvHasUsedCapacity.setText(getResources().getString(R.string.no_data));
            tvSurplusCapacity.setText(getResources().getString(R.string.no_data));
            scaleView.setScales(0);
            ivNoNetwork.setVisibility(View.VISIBLE);
            rlNoNetwork.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
