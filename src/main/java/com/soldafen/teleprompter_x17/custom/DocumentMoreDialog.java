/*
 * Bottom-anchored action menu for one document, offering upload to cloud, move to folder, delete
 * and cancel. Each action button dismisses the dialog and passes a fixed code to the listener: 0
 * for upload, 1 for move and 2 for delete; cancel only dismisses. Which rows appear is decided
 * when the view is built. The upload row is hidden when the user has no email, and in cloud mode
 * both the upload and move rows are hidden, leaving delete and cancel. setCloud therefore has to
 * be called before the view is created.
 */
package com.soldafen.teleprompter_x17.custom;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.soldafen.teleprompter_x17.R;

public class DocumentMoreDialog extends DialogFragment implements View.OnClickListener {

    private OnListItemClickListener onListItemClickListener;
    private boolean isCloud = false;

    public void setCloud(boolean cloud) {
        isCloud = cloud;
    }

    public void setOnListItemClickListener(OnListItemClickListener onListItemClickListener) {
        this.onListItemClickListener = onListItemClickListener;
    }

    /**
     * The attributes are applied in onStart, once the dialog window exists, to pin it to the
     * bottom of the screen at full width.
     */
    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.BOTTOM;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return inflater.inflate(R.layout.layout_document_more, container);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        TextView tvUploadCloud = view.findViewById(R.id.tv_upload_cloud);
        TextView tvRemoveTo = view.findViewById(R.id.tv_remove_to);
        TextView tvDelete = view.findViewById(R.id.tv_delete);
        TextView tvCancel = view.findViewById(R.id.tv_cancel);
        View viewLine = view.findViewById(R.id.view_line);
        View viewLine2 = view.findViewById(R.id.view_line2);

        // The email is checked each time the view is built, so a change in login state shows up
        // the next time the dialog opens.
        if (User.getInstance().getEmail() == null) {
            tvUploadCloud.setVisibility(View.GONE);
            viewLine.setVisibility(View.GONE);
        } else {
            tvUploadCloud.setVisibility(View.VISIBLE);
            viewLine.setVisibility(View.VISIBLE);
        }

        // This runs after the email check so that cloud mode overrides it and hides upload even
        // for a user with an email.
        if (isCloud) {
            tvUploadCloud.setVisibility(View.GONE);
            viewLine.setVisibility(View.GONE);

            tvRemoveTo.setVisibility(View.GONE);
            viewLine2.setVisibility(View.GONE);
        }

        // Hidden rows still get the listener, but views set to GONE receive no taps.
        tvUploadCloud.setOnClickListener(this);
        tvRemoveTo.setOnClickListener(this);
        tvDelete.setOnClickListener(this);
        tvCancel.setOnClickListener(this);

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_upload_cloud) {  //上传到云端
            dismiss();
            if (onListItemClickListener != null) {
                onListItemClickListener.onItemListener(0);
            }
        } else if (id == R.id.tv_remove_to) { //移动到
            dismiss();
            if (onListItemClickListener != null) {
                onListItemClickListener.onItemListener(1);
            }
        } else if (id == R.id.tv_delete) {    //删除
            dismiss();
            if (onListItemClickListener != null) {
                onListItemClickListener.onItemListener(2);
            }
        } else if (id == R.id.tv_cancel) {    //取消
            dismiss();
        }
    }

    public interface OnListItemClickListener {
        void onItemListener(int position);
    }
}
