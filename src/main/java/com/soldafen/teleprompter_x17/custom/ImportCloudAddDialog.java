/*
 * Shows a non-cancellable dialog whose message embeds a url as underlined, clickable text, and
 * reports the user's choice as that url plus a type code. onCreateView clears the background and
 * blocks outside taps and the back key. onViewCreated formats the message with strUrl and turns
 * that substring into a span through managerTextContent. Both onClick and the span's own click
 * close the dialog before calling the listener. Cancel reports 0, while the go-to button and the
 * link both report 1.
 */
package com.soldafen.teleprompter_x17.custom;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.soldafen.teleprompter_x17.R;

public class ImportCloudAddDialog extends DialogFragment implements View.OnClickListener {

    private TextView tvNext;                    // 下一步，确定按钮
    private TextView tvUrl;                     // 链接
    private ScrollView scrollView;              // 布局容器
    /**
     * The no-argument constructor, which the framework also uses when it recreates the dialog,
     * keeps this default; the two-argument constructor replaces it.
     */
    private String strUrl = "https://help.vendor.example/teleprompter/";
    private Context mContext;


    public ImportCloudAddDialog() {}

    /**
     * The url must appear verbatim in the formatted cloud_add_content_1 text, because
     * managerTextContent finds its position with indexOf.
     */
    public ImportCloudAddDialog(Context context,String url) {
        this.mContext = context;
        this.strUrl = url;
    }



    /**
     * 回调方式数据
     */
    private OnDialogClickListener onDialogClickListener;

    /**
     * 设置回调函数
     */
    public void setOnDialogClickListener(OnDialogClickListener onDialogClickListener) {
        this.onDialogClickListener = onDialogClickListener;
    }

    /**
     * 生命周期
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 去边框--设置背景色
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = inflater.inflate(R.layout.layout_import_cloud_add, container);
        // Together with the key listener below, these settings leave the buttons and the link as
        // the only ways a user can close the dialog.
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        //去除返回按键
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            // Returning true for the back key consumes both its press and its release, so the
            // dialog stays open. Every other key returns false and goes on to default handling.
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // true为处理事件，false为非退出事件
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        return view;
    }

    /**
     * 界面创建后
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // 初始化组件
        TextView tvCancel = view.findViewById(R.id.tv_cancel);           // 取消按钮
        tvNext = view.findViewById(R.id.tv_go_to);                     // 网络链接

        // 添加监听
        tvCancel.setOnClickListener(this);
        tvNext.setOnClickListener(this);

        tvUrl = view.findViewById(R.id.tv_url);
        String nextUrl = getString(R.string.cloud_add_content_1,strUrl);
        tvUrl.setText(nextUrl);
        managerTextContent(tvUrl);

        scrollView = view.findViewById(R.id.scrollview);

        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * 添加超链接
     */
    private void managerTextContent(TextView textView) {
        String strContent = textView.getText().toString();
        // The span runs from this index to the index plus the url length; a url starting at the
        // fifteenth character gives start 14. If the url were not in the text, start would be -1
        // and setSpan would throw for that range.
        int start = strContent.indexOf(strUrl);
        SpannableString spannableString = new SpannableString(strContent);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_theme,null)), start, start + strUrl.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A tap on the link gives the same result as the go-to button: the dialog closes, then
        // type 1 is reported with the url.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                dismiss();
                if (onDialogClickListener != null) {
                    onDialogClickListener.dialogClick(strUrl, 1);
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(true);
            }
        }, start, start + strUrl.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 设置高亮颜色为透明色
        textView.setHighlightColor(Color.TRANSPARENT);
        // 设置可点击的TextView,不添加这个超链接是不起作用，即不可点击
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(spannableString);
    }

    /**
     * 点击监听
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_cancel) {
            // 关闭界面
            dismiss();
            // 回调
            if (onDialogClickListener != null) {
                onDialogClickListener.dialogClick(strUrl, 0);
            }
        } else if (id == R.id.tv_go_to) {
            // 关闭界面
            dismiss();
            // 回调
            if (onDialogClickListener != null) {
                onDialogClickListener.dialogClick(strUrl, 1);
            }
        }
    }



    /**
     * 点击监听
     */
    public interface OnDialogClickListener {
        void dialogClick(String url,int type);
    }
}
