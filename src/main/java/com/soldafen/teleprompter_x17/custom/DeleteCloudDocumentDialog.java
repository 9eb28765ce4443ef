/*
 * Confirmation dialog for deleting cloud documents that does no deleting itself: it only reports
 * the user's choice to the listener that matches its mode. The position constructor switches it to
 * single mode and stores the row, while the no-argument constructor leaves it in multi mode.
 * Pressing delete dismisses the dialog and then calls either the single-delete listener with the
 * stored position or the multi-delete listener with no arguments; cancel only dismisses. Listeners
 * must be set before the user taps, and with no listener set the delete button only closes the
 * dialog.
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

public class DeleteCloudDocumentDialog extends DialogFragment implements View.OnClickListener {
    private OnSingleDeleteDocumentListener onSingleDeleteDocumentListener;
    private OnMultiDeleteDocumentListener onMultiDeleteDocumentListener;

    /**
     * Stays -1 unless the single-delete constructor was used; it is read only in single mode.
     */
    private int deletePosition = -1;    //删除选中的哪一条记录

    private static final String TAG = "DeleteDocumentDialog";

    /**
     * Decides which listener onClick calls; only the position constructor sets it, and nothing
     * here changes it later.
     */
    private boolean isSingleDelete = false;

    public void setOnSingleDeleteDocumentListener(OnSingleDeleteDocumentListener onSingleDeleteDocumentListener) {
        this.onSingleDeleteDocumentListener = onSingleDeleteDocumentListener;
    }
    public void setOnMultiChoiceClickListener(OnMultiDeleteDocumentListener onMultiDeleteDocumentListener) {
        this.onMultiDeleteDocumentListener = onMultiDeleteDocumentListener;
    }

    public DeleteCloudDocumentDialog() {
    }

    /**
     * 单条文档删除
     */
    public DeleteCloudDocumentDialog(int position) {
        deletePosition = position;
        isSingleDelete = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A transparent window background means only the inflated layout is drawn, not the default
        // dialog frame.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return inflater.inflate(R.layout.layout_delete_select_documents, container);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        TextView tvDeleteDocument = view.findViewById(R.id.tv_delete_document);
        TextView tvCancel = view.findViewById(R.id.tv_cancel);

        tvDeleteDocument.setOnClickListener(this);
        tvCancel.setOnClickListener(this);

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_cancel) {
            dismiss();
        } else if (id == R.id.tv_delete_document) {
            // In both modes the dialog is dismissed before the listener runs.
            dismiss();
            if (isSingleDelete) {
                if (onSingleDeleteDocumentListener!= null) {
                    onSingleDeleteDocumentListener.onSingleDelete(deletePosition);
                }
            } else {
                if (onMultiDeleteDocumentListener!= null) {
                    onMultiDeleteDocumentListener.onMultiDelete();
                }
            }
        }
    }

    public interface OnSingleDeleteDocumentListener {
        void onSingleDelete(int position);
    }

    public interface OnMultiDeleteDocumentListener {
        void onMultiDelete();
    }
}
