/*
 * Displays a borderless title-and-message dialog with cancel and go-to-settings buttons. The text
 * is kept in fields filled by the two-argument constructor and copied into the views in
 * onViewCreated. A go-to-settings tap closes the dialog and then runs the optional GoSetting
 * callback, while cancel only closes it.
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
 * Title and content come only through the constructor, so a dialog rebuilt by the framework
 * closes itself.
 */
public class ExplainDialog extends DialogFragment implements View.OnClickListener {
    private String strTitle;
    private String strContent;

    private GoSetting goSetting;

    public void setGoSetting(GoSetting goSetting) {
        this.goSetting = goSetting;
    }

    /**
     * Used when the system rebuilds the dialog; what the constructor below was given is gone, so
     * onCreateView closes it again.
     */
    public ExplainDialog() {
    }

    public ExplainDialog(String strTitle, String strContent) {
        this.strTitle = strTitle;
        this.strContent = strContent;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Because this returns no view, onViewCreated is never reached for a rebuilt instance, so
        // its null title and content are never bound.
        if (savedInstanceState != null) {
            dismiss();
            return null;
        }
        //去边框
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = inflater.inflate(R.layout.layout_explain,container);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        TextView tv_title = view.findViewById(R.id.tv_title);
        TextView tv_content = view.findViewById(R.id.tv_content);

        // The two-argument constructor is the only place these fields are set; with null values
        // the text views would show nothing.
        tv_title.setText(strTitle);
        tv_content.setText(strContent);

        TextView tvCancel = view.findViewById(R.id.tv_cancel);
        TextView tvGoSetting = view.findViewById(R.id.tv_go_setting);

        tvGoSetting.setOnClickListener(this);
        tvCancel.setOnClickListener(this);

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Cancel closes without any callback. Go-to-settings closes first and then calls setting()
        // only when a listener was set.
        if (id == R.id.tv_cancel) {
            dismiss();
        } else if (id == R.id.tv_go_setting) {
            dismiss();
            if (goSetting != null) {
                goSetting.setting();
            }
        }
    }

    public interface GoSetting {
        void setting();
    }
}
