/*
 * Asks the user, after a failed save, whether to give up or carry on, and passes the answer to one
 * of two separately registered listeners. The view comes from the layout in onCreateView,
 * onViewCreated routes both buttons to onClick, and onClick closes the dialog before calling the
 * listener that matches the button. Either listener may be left unset, in which case the button
 * only closes the dialog.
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

public class SaveDocumentFailedDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Both listeners live only in this instance, so a copy rebuilt by the system has neither, and
     * its buttons then only dismiss.
     */
    private OnGiveUpSaveListener onGiveUpSaveListener;
    private onContinueListener onContinueListener;


    /**
     * No-arg constructor, the form the fragment framework needs when it rebuilds the dialog.
     */
    public SaveDocumentFailedDialog() {

    }

    public void setOnGiveUpSaveListener(OnGiveUpSaveListener onGiveUpSaveListener) {
        this.onGiveUpSaveListener = onGiveUpSaveListener;
    }

    public void setOnContinueListener(SaveDocumentFailedDialog.onContinueListener onContinueListener) {
        this.onContinueListener = onContinueListener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); //start-去掉Dialog四个角的阴影
        View view = inflater.inflate(R.layout.layout_save_document_failed, container);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        TextView tvGiveUpSave = view.findViewById(R.id.tv_give_up_save);

        TextView tvContinue = view.findViewById(R.id.tv_continue);

        tvGiveUpSave.setOnClickListener(this);

        tvContinue.setOnClickListener(this);
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * 控件点击事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {

        // Each branch dismisses before notifying, so a listener that opens another dialog is not
        // stacked on top of this one; any other id is ignored and the dialog stays open.
        int id = v.getId();
        if (id == R.id.tv_give_up_save) {
            dismiss();
            if (onGiveUpSaveListener != null) {
                onGiveUpSaveListener.onGiveUpSave();
            }
        } else if (id == R.id.tv_continue) {
            dismiss();
            if (onContinueListener != null) {
                onContinueListener.onContinue();
            }
        }
    }

    /**
     * 接口： 点击放弃保存
     */
    public interface OnGiveUpSaveListener {
        /**
         * Called after the dialog is already dismissed, when the user picks give-up.
         */
        void onGiveUpSave();
    }

    /**
     * 接口： 点击继续
     */
    public interface onContinueListener {
        /**
         * Called after dismissal when the user picks continue; lower-case type name kept as
         * declared.
         */
        void onContinue();
    }

}
