/*
 * Offers a choice between taking a new photo and picking an existing one, and reports the choice
 * to whoever registered a SetChooseWay callback. The layout is inflated in onCreateView and its
 * three text views are wired to this same click handler in onViewCreated. Each click closes the
 * dialog; only the two photo options then call back, with 0 for take and 1 for select.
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

public class ReplacePhotoDialog extends DialogFragment implements View.OnClickListener {

    public void setSetChooseWay(SetChooseWay setChooseWay) {
        this.setChooseWay = setChooseWay;
    }

    /**
     * Held only in memory, so an instance rebuilt by the system after a configuration change has
     * no callback, and its buttons then just close it.
     */
    private SetChooseWay setChooseWay;

    /**
     * Callers switch on the position: 0 means take a photo, 1 means select one; no other value is
     * sent.
     */
    public interface SetChooseWay {

        void chooseWay(int position);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); //start-去掉Dialog四个角的阴影
        View view = inflater.inflate(R.layout.layout_replace_photo, container);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        TextView tvTakePhoto = view.findViewById(R.id.tv_take_photo);
        TextView tvSelectPhoto = view.findViewById(R.id.tv_select_photo);
        TextView tvCancel = view.findViewById(R.id.tv_cancel);
        tvTakePhoto.setOnClickListener(this);
        tvSelectPhoto.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        super.onViewCreated(view, savedInstanceState);
    }


    @Override
    public void onClick(View v) {
        // Dismissal runs first for every id, so the cancel view needs no branch of its own and
        // closes the dialog without any callback.
        dismiss();
        int id = v.getId();
        if (id == R.id.tv_take_photo) {
            if (setChooseWay != null) {
                setChooseWay.chooseWay(0);
            }
        } else if (id == R.id.tv_select_photo) {
            if (setChooseWay != null) {
                setChooseWay.chooseWay(1);
            }
        }
    }

}
