/*
 * Shows a non-cancellable waiting dialog whose message rotates through four strings once per
 * DELAY_TIME. show resets the counter and schedules runnable on a main-looper Handler. runnable
 * reschedules itself on each tick and sets the text from the counter modulo 4. dismiss clears the
 * Handler before closing, and that is what ends the loop.
 */
package com.soldafen.teleprompter_x17.custom;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.soldafen.teleprompter_x17.R;
import com.soldafen.teleprompter_x17.application.MyApplication;

/**
 * 加载等待框
 */
public class LoadingDocumentDialog extends DialogFragment {

    private static final String TAG = "LoadingDocumentDialog";
    private static final int DELAY_TIME = 1000;           // ms

    private TextView tvLoading;                           // 显示内容
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Each show resets this to 4, so the first tick (4 % 4 = 0) shows script_import_and_wait_0.
     * Then 5, 6 and 7 show _1, _2 and _3, and 8 wraps back to _0.
     */
    private int showMessageNum = 4;                       // 分页面显示
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            Log.e(TAG, "run: " + "--->" + showMessageNum);
            // The next tick is posted before the text changes, so the cycle repeats every
            // DELAY_TIME until dismiss removes it.
            handler.postDelayed(this, DELAY_TIME);
            int num = showMessageNum % 4;
            if (num == 1) {
                // The strings come from the application's resources rather than the fragment's.
                tvLoading.setText(MyApplication.getInstance().getResources().getString(R.string.script_import_and_wait_1));
            } else if (num == 2) {
                tvLoading.setText(MyApplication.getInstance().getResources().getString(R.string.script_import_and_wait_2));
            } else if (num == 3) {
                tvLoading.setText(MyApplication.getInstance().getResources().getString(R.string.script_import_and_wait_3));
            } else{
                tvLoading.setText(MyApplication.getInstance().getResources().getString(R.string.script_import_and_wait_0));
            }
            showMessageNum++;
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 去掉边框
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        View view = inflater.inflate(R.layout.layout_loading_document,container);
        Log.e(TAG, "onCreateView: " + "-----------");
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // tvLoading is bound here; the first tick reads it DELAY_TIME after show.
        Log.e(TAG, "onViewCreated: " + "------------");
        // 初始化组件
        tvLoading = view.findViewById(R.id.tv_loading);

    }

    /**
     * 显示
     */
    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        try {
            Log.e(TAG, "show: loadingdialog" + "----show--");
            showMessageNum = 4;
            // 执行循环刷新理解显示；先停掉上一次 show 起的循环
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, DELAY_TIME);
            // Queues removal of this fragment from the manager before super.show adds it again.
            // Exceptions from these steps are caught and logged, but the tick already posted above
            // stays scheduled.
            manager.beginTransaction().remove(this).commitAllowingStateLoss();
            super.show(manager, tag);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "show: 异常--》" + e.toString());
        }
    }

    /**
     * 销毁
     */
    @Override
    public void dismiss() {
        if (handler != null) {
            // A null token removes every callback and message on this Handler, not just runnable.
            handler.removeCallbacksAndMessages(null);
        }
        try {
            Log.e(TAG, "dismiss: ----------");
            // The state-loss variant lets dismiss run even after the host has saved its state.
            super.dismissAllowingStateLoss();
        } catch (Exception e) {
            Log.e(TAG, "dismiss: 异常--》" + e.toString());
        }
    }
}
