/*
 * Asks how to resolve a name clash and reports the choice as an index through one callback.
 * onClick dismisses first and returns on cancel or when no listener is set. Otherwise it maps the
 * tapped view to 0 or 1.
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
 * A moved document's name is taken in the target folder: keep both (0) or overwrite (1); cancel
 * calls back nothing.
 */
public class RemoveRepeatedDialog extends DialogFragment implements View.OnClickListener {

    private OnClickListener onClickListener;

    public interface OnClickListener {
        void onClick(int index);
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = inflater.inflate(R.layout.layout_remove_repeated, container);
        view.findViewById(R.id.tv_cancel).setOnClickListener(this);
        view.findViewById(R.id.tv_save_two).setOnClickListener(this);
        view.findViewById(R.id.tv_cover).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (onClickListener == null || v.getId() == R.id.tv_cancel) {
            return;
        }
        // Any id other than tv_save_two maps to 1; since only the three views wired above reach
        // onClick, keep-both gives 0 and overwrite gives 1.
        onClickListener.onClick(v.getId() == R.id.tv_save_two ? 0 : 1);
    }
}
