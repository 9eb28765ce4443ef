/*
 * Shows a non-cancellable notice with one confirm button, which closes the dialog and then runs
 * the optional OnToConfirm callback. show and dismiss are overridden to catch and log exceptions.
 * dismiss goes through dismissAllowingStateLoss so it can run after the host's state is saved.
 */
package com.soldafen.teleprompter_x17.custom;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.soldafen.teleprompter_x17.R;

public class ImportLargeFileDialog extends DialogFragment implements View.OnClickListener {


    private static final String TAG = "ImportLargeFileDialog";

    // 回调函数
    private OnToConfirm onToConfirm;

    public void setOnToConfirm(OnToConfirm onToConfirm) {
        this.onToConfirm = onToConfirm;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //去边框
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // 设置取消处理
        getDialog().setCancelable(false);
        // With the dialog set not cancelable, neither back nor outside taps close it, which leaves
        // the confirm button as the way out.
        getDialog().setCanceledOnTouchOutside(false);
        // 加载布局
        View view = inflater.inflate(R.layout.layout_import_large_file,container);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // 绑定事件句柄
        TextView tvToConfirm = view.findViewById(R.id.tv_to_confirm);
        tvToConfirm.setOnClickListener(this);

        super.onViewCreated(view, savedInstanceState);
    }


    /**
     * 监听点击
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_to_confirm) {
            // This calls the overridden dismiss, so any failure while closing is logged and the
            // callback below still runs.
            dismiss();
            if (onToConfirm != null) {
                onToConfirm.toConfirm();
            }
        }
    }

    /**
     * 显示
     */
    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        try {
            Log.e(TAG, "show: loadingdialog" + "----show--");
            // Queues removal of this fragment from the manager before super.show adds it;
            // commitAllowingStateLoss does not throw when the host's state is already saved.
            // Exceptions from either step are caught and logged instead of reaching the caller.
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
        try {
            // Exceptions are logged here rather than rethrown.
            super.dismissAllowingStateLoss();
        } catch (Exception e) {
            Log.e(TAG, "dismiss: 异常--》" + e.toString());
        }
    }



    /**
     * 回调函数
     */
    public interface OnToConfirm {
        void toConfirm();
    }
}
