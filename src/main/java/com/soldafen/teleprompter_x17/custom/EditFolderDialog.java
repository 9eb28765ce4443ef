/*
 * Shows a three-choice sheet for a folder and reports the tapped choice through one of two
 * optional callbacks. onCreateView routes all three buttons to onClick, which closes the dialog
 * and then calls either the rename or the delete listener; cancel only closes it. The listeners
 * are plain fields, so they must be set before a tap, and an instance the system recreates starts
 * without them.
 */
package com.soldafen.teleprompter_x17.custom;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.soldafen.teleprompter_x17.R;

/**
 * The "more" menu of a folder: rename or delete it.
 */
public class EditFolderDialog extends DialogFragment implements View.OnClickListener {

    private OnRenameClickListener onRenameClickListener;
    private OnDeleteClickListener onDeleteClickListener;

    public interface OnRenameClickListener {
        void onRename();
    }

    public interface OnDeleteClickListener {
        void onDelete();
    }

    public void setOnRenameClickListener(OnRenameClickListener onRenameClickListener) {
        this.onRenameClickListener = onRenameClickListener;
    }

    public void setOnDeleteClickListener(OnDeleteClickListener onDeleteClickListener) {
        this.onDeleteClickListener = onDeleteClickListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = inflater.inflate(R.layout.layout_edit_folder, container);
        view.findViewById(R.id.tv_rename_folder).setOnClickListener(this);
        view.findViewById(R.id.tv_delete_folder).setOnClickListener(this);
        view.findViewById(R.id.tv_cancel).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Dismissing before the callback lets the listener open a follow-up dialog, such as a
        // rename box, without this sheet still on top. A tap whose listener is null only closes
        // the sheet.
        dismiss();
        if (v.getId() == R.id.tv_rename_folder && onRenameClickListener != null) {
            onRenameClickListener.onRename();
        } else if (v.getId() == R.id.tv_delete_folder && onDeleteClickListener != null) {
            onDeleteClickListener.onDelete();
        }
    }
}
