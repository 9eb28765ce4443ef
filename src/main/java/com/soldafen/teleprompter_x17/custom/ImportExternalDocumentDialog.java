/*
 * Runs a non-cancellable import dialog through three screens tracked in status: an instruction
 * page showing an address, a waiting spinner, and a list of documents. onViewCreated binds the
 * views and builds the adapter. The caller moves between screens with setStatus and setDocuments,
 * which toggle visibility and set the next button's text and selected state. onClick moves from 0
 * to 1 on its own and, at 2, closes and reports 1. Cancel closes and reports 0. Tapping the
 * underlined address hands it to CopyTextLibrary when a context was supplied.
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
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soldafen.teleprompter_x17.R;
import com.soldafen.teleprompter_x17.adapter.DialogImportDucumentAdapter;
import com.soldafen.teleprompter_x17.utils.CopyTextLibrary;

import java.util.ArrayList;
import java.util.List;

public class ImportExternalDocumentDialog extends DialogFragment implements View.OnClickListener {

    private TextView tvNext;                    // 下一步，确定按钮
    private TextView tvUrl;                     // 链接
    private ScrollView scrollView;              // 布局容器
    private RecyclerView recyclerView;          // 显示刷新界面
    private ProgressBar progressBar;            // 圆圈等待显示样式
    private DialogImportDucumentAdapter adapter;

    /**
     * The two-argument constructor replaces this value; the formatted import_document_content2
     * text must contain it verbatim for the link span to be placed.
     */
    private String strUrl = "255.255.255.255";
    /**
     * Starts empty; setDocuments swaps in the caller's list.
     */
    private List<Document> documents = new ArrayList<>();
    /**
     * onClick reads this to decide what the next button does. setStatus stores values outside 0 to
     * 2 but changes no views for them.
     */
    private int status = 0; // 0 -- 第一步显示； 1 -- 搜索等待界面；2 -- 完成组装全部显示

    private Context mContext;

    /**
     * 设置资料
     */
    public void setDocuments(List<Document> documents) {
        // This touches views bound in onViewCreated, so call it only after the view exists. It
        // shows the same screen as setStatus(2) but leaves status unchanged, so the next button
        // confirms only once status is 2.
        this.documents = documents;
        adapter.setDocuments(documents); // 重新设置内容
        scrollView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        tvNext.setText(getResources().getString(R.string.confirm_import));
        tvNext.setSelected(false);
    }

    /**
     * 设置状态
     */
    public void setStatus(int status) {
        // The same view-binding precondition as setDocuments applies. Only screen 1 marks the next
        // button selected, and only screen 0 labels it next_step.
        this.status = status;
        switch (status) {
            case 0: {
                scrollView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                tvNext.setText(getResources().getString(R.string.next_step));
                tvNext.setSelected(false);
                break;
            }
            case 1: {
                scrollView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                tvNext.setText(getResources().getString(R.string.confirm_import));
                tvNext.setSelected(true);
                break;
            }
            case 2: {
                scrollView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                tvNext.setText(getResources().getString(R.string.confirm_import));
                tvNext.setSelected(false);
                break;
            }
        }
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
     * The framework uses this constructor when it recreates the dialog. The address then keeps the
     * field default and mContext stays null, so tapping the address does nothing.
     */
    public ImportExternalDocumentDialog() {
    }

    /**
     * 构造
     *
     * @param context 上下文
     * @param url     显示的地址
     */
    public ImportExternalDocumentDialog(Context context, String url) {
        this.mContext = context;
        this.strUrl = url;
    }

    /**
     * 生命周期
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 去边框--设置背景色
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = inflater.inflate(R.layout.layout_import_external_document, container);
        // With the back-key listener below, neither outside taps nor back presses can close this
        // dialog.
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        //去除返回按键
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            // Consumes both the press and the release of the back key; other keys are left
            // unhandled.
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
        tvNext = view.findViewById(R.id.tv_next);                     // 下一步按钮

        // 添加监听
        tvCancel.setOnClickListener(this);
        tvNext.setOnClickListener(this);
        // Starts unselected to match the screen 0 state.
        tvNext.setSelected(false);

        tvUrl = view.findViewById(R.id.tv_url);
        String nextUrl = getString(R.string.import_document_content2, strUrl);
        tvUrl.setText(nextUrl);
        managerTextContent(tvUrl);

        progressBar = view.findViewById(R.id.progressbar);
        scrollView = view.findViewById(R.id.scrollview);
        recyclerView = view.findViewById(R.id.recycleview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter is built on the current documents field; setDocuments later passes it a new
        // list.
        adapter = new DialogImportDucumentAdapter(documents);
        recyclerView.setAdapter(adapter);

        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * 添加超链接
     */
    private void managerTextContent(TextView textView) {
        String strContent = textView.getText().toString();
        int start = strContent.indexOf(strUrl);
        SpannableString spannableString = new SpannableString(strContent);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_theme, null)), start, start + strUrl.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // A dialog built without a context, for example by the no-argument constructor,
                // ignores the tap. Otherwise the address string goes to a new CopyTextLibrary and
                // init() is run.
                if (mContext != null) {
                    CopyTextLibrary copyTextLibrary = new CopyTextLibrary(mContext, strUrl);
                    copyTextLibrary.init();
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
        // On the next button, going from 0 to 1 hides the instruction page and shows the spinner,
        // but it does not change the button text or show the list. Reaching 2 depends on the
        // caller invoking setStatus(2). A tap while status is 1 matches neither branch and does
        // nothing.
        int id = v.getId();
        if (id == R.id.tv_cancel) {
            // 关闭界面
            dismiss();
            // 回调
            if (onDialogClickListener != null) {
                onDialogClickListener.dialogClick(0);
            }
        } else if (id == R.id.tv_next) {
            // 判断状态
            if (status == 0) {
                status = 1;
                scrollView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                tvNext.setSelected(true);
            }else if (status == 2) {
                dismiss();
                if (onDialogClickListener != null) {
                    onDialogClickListener.dialogClick(1);
                }
            }
        }
    }



    /**
     * 点击监听
     */
    public interface OnDialogClickListener {
        void dialogClick(int type);
    }
}
