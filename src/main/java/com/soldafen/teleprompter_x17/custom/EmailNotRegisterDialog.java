/*
 * Shows a borderless prompt with two text buttons and reports which one was tapped through a
 * caller-supplied callback. onCreateView clears the window background and inflates the layout.
 * onViewCreated routes both buttons to this class's onClick, which closes the dialog and then
 * passes 0 for tv_create_account or 1 for tv_resume_load.
 */
package com.soldafen.teleprompter_x17.custom;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.soldafen.teleprompter_x17.R;

/**
 * 邮箱未注册提示弹窗
 * */
public class EmailNotRegisterDialog extends DialogFragment implements View.OnClickListener {

    /**
     * The callback is held only in this field, so an instance the framework recreates has none
     * until the setter is called again; taps then just close the dialog.
     */
    private OnClickCallback onClickCallback;    // 回调函数

    /**
     * 设置监听
     * */
    public void setOnClickCallback(OnClickCallback onClickCallback) {
        this.onClickCallback = onClickCallback;
    }

    /**
     * 生命周期函数上线
    * */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 设置背景没框
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // 加载布局
        View view = inflater.inflate(R.layout.layout_email_not_register, container);
        return view;
    }

    /**
     * 视图创建会后回调
     * */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // 根据ID查找对应的控件
        TextView tvCreateAccount = view.findViewById(R.id.tv_create_account);
        TextView tvResumeLoad = view.findViewById(R.id.tv_resume_load);
        // 组件添加监听
        tvCreateAccount.setOnClickListener(this);
        tvResumeLoad.setOnClickListener(this);

        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * 注册点击监听
     * */
    @Override
    public void onClick(View v) {
        // Each branch closes first, so the callback runs with the dialog already dismissed. Any
        // view id other than the two buttons is ignored.
        int id = v.getId();
        if (id == R.id.tv_create_account) {
            dismiss();
            if (onClickCallback != null) {
                onClickCallback.callback(0);
            }
        } else if (id == R.id.tv_resume_load) {
            dismiss();
            if (onClickCallback!=null) {
                onClickCallback.callback(1);
            }
        }
    }

    /**
     * 回调
     * */
    public interface OnClickCallback {
        void callback(int type);
    }
}
