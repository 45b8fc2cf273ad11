package com.sybevik.jianshu.ui.user.userinfo.other;

import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.NumberPicker;

import com.obrovan.haruki.R;

import java.util.Calendar;
import java.util.Locale;

import picker.wheel.listener.TimeSelectListener;

/**
 * The birthday wheel: year, month and day pickers inside the given view (ids wheel_year,
 * wheel_month, wheel_day). Each change reports the date as "yyyy-MM-dd".
 */
public class TimeWheel {

    private final NumberPicker yearPicker;
    private final NumberPicker monthPicker;
    private final NumberPicker dayPicker;
    private TimeSelectListener listener;
    private int textColorCenter;
    private int textColorOut;
    private int year = 1990;
    private int month = 1;
    private int day = 1;

    public TimeWheel(View rootView) {
        yearPicker = rootView.findViewById(R.id.wheel_year);
        monthPicker = rootView.findViewById(R.id.wheel_month);
        dayPicker = rootView.findViewById(R.id.wheel_day);
    }

    public int getTextColorCenter() {
        return textColorCenter;
    }

    public void setTextColorCenter(int color) {
        textColorCenter = color;
    }

    public int getTextColorOut() {
        return textColorOut;
    }

    public void setTextColorOut(int color) {
        textColorOut = color;
    }

    public void setOnTimeSelectChangeListener(TimeSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Starts the wheel at a "yyyy-MM-dd" date; an empty or malformed one keeps the default.
     */
    public void setSelectDate(String date) {
        if (TextUtils.isEmpty(date)) {
            return;
        }
        String[] parts = date.split("-");
        try {
            if (parts.length >= 3) {
                year = Integer.parseInt(parts[0].trim());
                month = Integer.parseInt(parts[1].trim());
                day = Integer.parseInt(parts[2].trim().substring(0, Math.min(2, parts[2].trim().length())));
            }
        } catch (NumberFormatException e) {
            // keeps the default date
        }
    }

    public void showTimeWheel() {
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        yearPicker.setMinValue(1900);
        yearPicker.setMaxValue(thisYear);
        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        dayPicker.setMinValue(1);
        year = Math.max(1900, Math.min(thisYear, year));
        month = Math.max(1, Math.min(12, month));
        yearPicker.setValue(year);
        monthPicker.setValue(month);
        updateDays();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && textColorCenter != 0) {
            yearPicker.setTextColor(textColorCenter);
            monthPicker.setTextColor(textColorCenter);
            dayPicker.setTextColor(textColorCenter);
        }
        NumberPicker.OnValueChangeListener onChange = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                year = yearPicker.getValue();
                month = monthPicker.getValue();
                day = dayPicker.getValue();
                updateDays();
                if (listener != null) {
                    listener.onTimeSelectChanged(getDate());
                }
            }
        };
        yearPicker.setOnValueChangedListener(onChange);
        monthPicker.setOnValueChangedListener(onChange);
        dayPicker.setOnValueChangedListener(onChange);
    }

    /**
     * Keeps the day inside the chosen month (28 to 31 days).
     */
    private void updateDays() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        dayPicker.setMaxValue(days);
        day = Math.max(1, Math.min(days, day));
        dayPicker.setValue(day);
    }

    private String getDate() {
        return String.format(Locale.US, "%04d-%02d-%02d", year, month, day);
    }
}
