/*
 * Shows the signed-in user's email on an account-and-security screen and sends taps on the
 * change-password and cancel-account rows to their activities. onViewCreated reads the email from
 * the User singleton. When it is null, both rows are greyed out: their labels are marked selected
 * and their arrows hidden. onClick later reads that same selected flag to ignore taps, so each
 * label's selected state also serves as the row's disabled flag.
 */
package com.soldafen.teleprompter_x17.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.soldafen.teleprompter_x17.R;
import com.soldafen.teleprompter_x17.custom.User;
import com.soldafen.teleprompter_x17.ui.CancelAccountWarnActivity;
import com.soldafen.teleprompter_x17.ui.IdentificationPaperActivity;

/**
 * 账号与安全
 */
public class AccountAndSecurityFragment extends Fragment implements
        View.OnClickListener {
    private static final String TAG = "AccountAndSecurityFragm";
    private TextView tvEmail;
    private RelativeLayout rlChangePassword, rlCancelAccount;
    private TextView tvChangePassword, tvCancelAccount;
    private ImageView ivChangePasswordArrow, ivCancelAccountArrow;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_account_and_security, container,false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        tvEmail = view.findViewById(R.id.tv_email);
        rlChangePassword = view.findViewById(R.id.rl_change_password);
        rlCancelAccount = view.findViewById(R.id.rl_cancel_account);
        rlChangePassword.setOnClickListener(this);
        rlCancelAccount.setOnClickListener(this);
        tvChangePassword = view.findViewById(R.id.tv_change_password);
        tvCancelAccount = view.findViewById(R.id.tv_cancel_account);
        ivChangePasswordArrow = view.findViewById(R.id.iv_change_password_arrow);
        ivCancelAccountArrow = view.findViewById(R.id.iv_cancel_accont_arrow);

        // A null email is treated as not registered. The label shows the unregister text and both
        // rows are disabled by the selected flag, which is set only in this branch.
        if(User.getInstance().getEmail() == null) {
            tvEmail.setText(getResources().getString(R.string.unregister));
            tvChangePassword.setSelected(true);
            tvCancelAccount.setSelected(true);
            ivChangePasswordArrow.setVisibility(View.GONE);
            ivCancelAccountArrow.setVisibility(View.GONE);
        }else{
            tvEmail.setText(User.getInstance().getEmail());
        }
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_change_password) {
                // Selected means disabled here, so the tap is swallowed without opening anything.
                if(tvChangePassword.isSelected()){
                    return;
                }
                Log.e(TAG, "onClick: 修改密码");
                Intent intentChangePassword = new Intent(getActivity(), IdentificationPaperActivity.class);
                // A boolean extra marks that IdentificationPaperActivity was opened from the
                // change-password row. Its key must match the one that activity reads.
                intentChangePassword.putExtra("intent_from_change_password",true);
                startActivity(intentChangePassword);
        } else if (id == R.id.rl_cancel_account) {
                // Same disabled check as above, using the cancel-account label.
                if(tvCancelAccount.isSelected()){
                    return;
                }
                Log.e(TAG, "onClick: 注销账号");
                Intent intentCancelAccount = new Intent(getActivity(), CancelAccountWarnActivity.class);
                startActivity(intentCancelAccount);
        }
    }

}
