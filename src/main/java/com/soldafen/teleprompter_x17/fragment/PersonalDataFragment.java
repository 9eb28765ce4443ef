/*
 * Shows the profile form without keeping edits itself. Each field starts from the host's pending
 * edit if there is one, else from the shared User, and every change is written straight back to
 * the host. Edits therefore survive this fragment's view being rebuilt, because the host keeps
 * them. The fragment works only inside PersonalCenterTabActivity, because it casts its activity to
 * that type.
 */
package com.soldafen.teleprompter_x17.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.soldafen.teleprompter_x17.R;
import com.soldafen.teleprompter_x17.custom.DatePickerDialog;
import com.soldafen.teleprompter_x17.custom.User;
import com.soldafen.teleprompter_x17.ui.PersonalCenterTabActivity;
import com.soldafen.teleprompter_x17.utils.CustomUtils;

/**
 * 个人资料（平板）：每项修改交给宿主页面，宿主在离开本页或返回时提交。
 */
public class PersonalDataFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        PersonalCenterTabActivity host = (PersonalCenterTabActivity) requireActivity();
        User user = User.getInstance();
        View view = inflater.inflate(R.layout.fragment_person_data, container, false);
        EditText etUserName = view.findViewById(R.id.et_user_name);
        TextView tvBirthday = view.findViewById(R.id.tv_birthday);
        RadioGroup radioGroup = view.findViewById(R.id.radiogroup);

        // A null pending edit means the field is untouched, while an empty string counts as an
        // edit; a cleared name therefore stays cleared instead of falling back to the stored name.
        etUserName.setText(host.getStrEditUserName() != null ? host.getStrEditUserName() : user.getNickName());
        String birthday = host.getStrEditBirthday() != null ? host.getStrEditBirthday() : user.getBirthday();
        // With no birthday stored or edited, today's date from CustomUtils.getDate is shown. It
        // reaches the host only once the user picks a date.
        tvBirthday.setText(birthday == null || birthday.isEmpty() ? CustomUtils.getDate() : birthday);
        String gender = host.getStrEditGener() != null ? host.getStrEditGener() : user.getGender();
        // A null or unknown gender selects secrecy. The value "secure", written back below for
        // that button, matches none of the three strings and so also lands here.
        radioGroup.check("man".equals(gender) ? R.id.rbtn_man : "woman".equals(gender) ? R.id.rbtn_woman
                : "other".equals(gender) ? R.id.rbtn_other : R.id.rbtn_secrecy);

        // The watcher is added after the prefill, so filling in the name is not reported as an
        // edit; from then on each keystroke stores the trimmed text.
        etUserName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                host.setStrEditUserName(s.toString().trim());
            }
        });
        view.findViewById(R.id.rl_birthday).setOnClickListener(v -> {
            // The picker starts from the date on screen, which may be the fallback of today's
            // date.
            DatePickerDialog datePickerDialog = new DatePickerDialog(tvBirthday.getText().toString().trim());
            datePickerDialog.setOnResultListener(date -> {
                tvBirthday.setText(date);
                host.setStrEditBirthday(date);
            });
            datePickerDialog.show(getParentFragmentManager(), "DatePickerDialog");
        });
        // The listener is set after the initial check, so the prefill is not reported; the secrecy
        // button, or any unlisted id, stores "secure".
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> host.setStrEditGener(
                checkedId == R.id.rbtn_man ? "man" : checkedId == R.id.rbtn_woman ? "woman" : checkedId == R.id.rbtn_other ? "other" : "secure"));
        return view;
    }
}
