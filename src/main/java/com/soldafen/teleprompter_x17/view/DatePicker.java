/*
 * Builds a date picker from three NumberPicker wheels inflated from a layout, starting at today's
 * date. Each wheel change runs limit, which recomputes the month and day maxima from the chosen
 * year and month, then reports all three values to the listener. setDate fills the wheels from
 * year to day, calling limit between them so each wheel has its range before its value is placed.
 */
package com.soldafen.teleprompter_x17.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.soldafen.teleprompter_x17.R;

import java.util.Calendar;

/**
 * A date chosen on three wheels, year, month (1-12) and day; a date after today can't be chosen.
 */
public class DatePicker extends LinearLayout implements NumberPicker.OnValueChangeListener {

    private final NumberPicker yearPicker, monthPicker, dayPicker;
    private OnDateSelectedListener onDateSelectedListener;

    public interface OnDateSelectedListener {
        void onDateSelected(int year, int month, int day);
    }

    public DatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_date, this);
        yearPicker = findViewById(R.id.yearPicker_layout_date);
        monthPicker = findViewById(R.id.monthPicker_layout_date);
        dayPicker = findViewById(R.id.dayPicker_layout_date);
        // Years run from 1900 up to the current year, which setDate sets as the maximum.
        yearPicker.setMinValue(1900);
        monthPicker.setMinValue(1);
        dayPicker.setMinValue(1);
        yearPicker.setOnValueChangedListener(this);
        monthPicker.setOnValueChangedListener(this);
        dayPicker.setOnValueChangedListener(this);
        Calendar today = Calendar.getInstance();
        setDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH), false);
    }

    public void setOnDateSelectedListener(OnDateSelectedListener onDateSelectedListener) {
        this.onDateSelectedListener = onDateSelectedListener;
    }

    public void setDate(int year, int month, int day, boolean smoothScroll) {
        // The year bound is refreshed on each call, so it follows the calendar while the view is
        // alive.
        yearPicker.setMaxValue(Calendar.getInstance().get(Calendar.YEAR));
        yearPicker.setValue(year);
        limit();
        monthPicker.setValue(month);
        limit();
        dayPicker.setValue(day);
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // limit runs first and a lowered maximum pulls a larger current value down, so the
        // listener gets a valid date: day 31 becomes 30 when the month changes to one with 30
        // days.
        limit();
        if (onDateSelectedListener != null) {
            // NumberPicker.setValue doesn't notify its listener, so setDate never reaches this
            // callback; only user changes do.
            onDateSelectedListener.onDateSelected(yearPicker.getValue(), monthPicker.getValue(), dayPicker.getValue());
        }
    }

    /**
     * Keeps the month and the day within the chosen year and month, and not after today.
     */
    private void limit() {
        Calendar today = Calendar.getInstance();
        boolean thisYear = yearPicker.getValue() == today.get(Calendar.YEAR);
        monthPicker.setMaxValue(thisYear ? today.get(Calendar.MONTH) + 1 : 12);
        Calendar month = Calendar.getInstance();
        month.clear();
        // Calendar months are zero-based, hence the -1; clear drops the current time so only the
        // year, month and day 1 are set.
        month.set(yearPicker.getValue(), monthPicker.getValue() - 1, 1);
        boolean thisMonth = thisYear && monthPicker.getValue() == today.get(Calendar.MONTH) + 1;
        // For February of a leap year getActualMaximum gives 29, otherwise 28; in the current
        // month of the current year the wheel stops at today's day.
        dayPicker.setMaxValue(thisMonth ? today.get(Calendar.DAY_OF_MONTH) : month.getActualMaximum(Calendar.DAY_OF_MONTH));
    }
}
