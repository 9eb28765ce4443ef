/*
 * Asks whether to keep edits and reports the answer as a boolean through OnSaveEdit. The view is
 * inflated from the layout in onCreateView, onViewCreated routes both buttons to onClick, and
 * onClick closes the dialog before making the callback.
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

public class WhetherSaveDialog extends DialogFragment implements View.OnClickListener {
    private static final String TAG = "WhetherSaveDialog";

    /**
     * Not kept across recreation, so a system-rebuilt dialog closes on click without reporting.
     */
    private OnSaveEdit onSaveEdit;

    public interface OnSaveEdit{
        /**
         * true when the user chose save, false when they chose not to save.
         */
        void saveEdit(boolean isSave);
    }

    public void setOnSaveEdit(WhetherSaveDialog.OnSaveEdit onSaveEdit) {
        this.onSaveEdit = onSaveEdit;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); //start-去掉Dialog四个角的阴影
        View view = inflater.inflate(R.layout.layout_whether_save_edit, container);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        TextView tvSave = view.findViewById(R.id.tv_save);

        TextView tvNoSave = view.findViewById(R.id.tv_no_save);

        tvSave.setOnClickListener(this);
        tvNoSave.setOnClickListener(this);

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onClick(View v) {

        // Only these two ids are handled; closing the dialog by any other means fires no callback,
        // so callers cannot rely on always hearing back.
        int id = v.getId();
        if (id == R.id.tv_no_save) {
            dismiss();
            if (onSaveEdit != null) {
                onSaveEdit.saveEdit(false);

            }
        } else if (id == R.id.tv_save) {
            dismiss();
            if (onSaveEdit != null) {
                onSaveEdit.saveEdit(true);
            }
        }
    }



}
