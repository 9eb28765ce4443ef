/*
 * Dialog that shows a DatePicker preset to a given date and reports the date the user picks. The
 * starting date comes from the constructor as text split on dashes into year, month and day, and
 * is pulled back to today when it lies after today. Each change in the picker is formatted into
 * strResult with month and day zero-padded. Confirm closes the dialog and passes strResult to the
 * listener only if a date was picked, so confirming without touching the picker reports nothing.
 * An instance rebuilt by the system closes itself.
 */
package com.soldafen.teleprompter_x17.custom;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.soldafen.teleprompter_x17.R;
import com.soldafen.teleprompter_x17.utils.CustomUtils;
import com.soldafen.teleprompter_x17.view.DatePicker;

public class DatePickerDialog extends DialogFragment implements View.OnClickListener {

    private static final String TAG = "DatePickerDialog";
    /**
     * Reset to null each time the view is created; null means no date has been picked yet.
     */
    private String strResult;

    public interface OnResultListener {
        void onResult(String date);
    }

    /**
     * Filled by CustomUtils.getCurrentDate and read as year, month and day at indexes 0, 1 and 2.
     */
    private int[] currentDay = new int[3];
    private OnResultListener onResultListener;

    /**
     * Used when the system rebuilds the dialog; what the constructor below was given is gone, so
     * onCreateView closes it again.
     */
    public DatePickerDialog() {
    }

    public DatePickerDialog(String strBirthday) {
        this.strBirthday = strBirthday;
    }

    private String strBirthday;

    public void setOnResultListener(OnResultListener onResultListener) {
        this.onResultListener = onResultListener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            dismiss();
            return null;
        }
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return inflater.inflate(R.layout.layout_date_picker, container);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        strResult = null;
        currentDay = CustomUtils.getCurrentDate();
        DatePicker datePicker = view.findViewById(R.id.datePicker);

        // Needs at least three dash-separated numeric parts; fewer parts or non-numeric text
        // throws while the view is being built.
        String[] strDatas = strBirthday.split("-");
        int year = Integer.parseInt(strDatas[0]);
        int month = Integer.parseInt(strDatas[1]);
        int day = Integer.parseInt(strDatas[2]);

        // Clamp a birthday in the future to today
        if (year > currentDay[0]) {
            year = currentDay[0];
            month = currentDay[1];
            day = currentDay[2];
        }

        // Same year but a later month takes today's month and day.
        if (year == currentDay[0]) {
            if (month > currentDay[1]) {
                month = currentDay[1];
                day = currentDay[2];
            }
        }

        // Same year and month but a later day takes today's day; e.g. with today at month 3 day
        // 10, a start of month 3 day 25 becomes day 10.
        if (year == currentDay[0] && month == currentDay[1]) {
            if (day > currentDay[2]) {
                day = currentDay[2];
            }
        }

        datePicker.setDate(year,month,day, false);

        TextView btn = view.findViewById(R.id.tv_confirm);
        btn.setOnClickListener(this);

        datePicker.setOnDateSelectedListener((year1, month1, day1) -> {
            Log.e(TAG, "onDateSelected: " + year1 + "-" + month1 + "-" + day1);
            // Month and day below 10 get a leading zero, so month 3 and day 7 appear as 03 and 07
            // after the year.
            strResult = year1 + "-" + (month1 < 10 ? "0" + month1 : month1) + "-" + (day1 < 10 ? "0" + day1 : day1);
        });
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_confirm) {
            dismiss();
            // A null result means the picker was never changed, so the listener is skipped.
            if (onResultListener != null && strResult != null) {
                onResultListener.onResult(strResult);
            }
        }
    }
}
