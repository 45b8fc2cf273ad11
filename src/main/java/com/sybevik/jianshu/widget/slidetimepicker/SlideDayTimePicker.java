package com.sybevik.jianshu.widget.slidetimepicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * A dialog with an hour and a minute wheel; "确定" tells the listener the day it was given and the
 * chosen time. Theme 1 is the day style, 2 the night style.
 */
public class SlideDayTimePicker {

    public static final int THEME_DAY = 1;
    public static final int THEME_NIGHT = 2;

    private final FragmentManager fragmentManager;
    private SlideDayTimeListener listener;
    private int day;
    private int hour;
    private int minute;
    private String title;
    private int theme = THEME_DAY;

    private SlideDayTimePicker(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public void show() {
        PickerDialog dialog = new PickerDialog();
        dialog.picker = this;
        dialog.show(fragmentManager, "SlideDayTimePicker");
    }

    public static class Builder {
        private final SlideDayTimePicker picker;

        public Builder(FragmentManager fragmentManager) {
            picker = new SlideDayTimePicker(fragmentManager);
        }

        public Builder setListener(SlideDayTimeListener listener) {
            picker.listener = listener;
            return this;
        }

        public Builder setInitialDay(int day) {
            picker.day = day;
            return this;
        }

        public Builder setInitialHour(int hour) {
            picker.hour = hour;
            return this;
        }

        public Builder setInitialMinute(int minute) {
            picker.minute = minute;
            return this;
        }

        public Builder setTitle(String title) {
            picker.title = title;
            return this;
        }

        public Builder setCustomTheme(int theme) {
            picker.theme = theme;
            return this;
        }

        public SlideDayTimePicker build() {
            return picker;
        }
    }

    public static class PickerDialog extends DialogFragment {
        SlideDayTimePicker picker;

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            if (picker == null) {
                // recreated without its picker (process restored): nothing to report to
                dismissAllowingStateLoss();
                return new Dialog(requireContext());
            }
            final NumberPicker hours = wheel(23, picker.hour);
            final NumberPicker minutes = wheel(59, picker.minute);
            LinearLayout wheels = new LinearLayout(requireContext());
            wheels.setOrientation(LinearLayout.HORIZONTAL);
            wheels.addView(hours);
            wheels.addView(minutes);
            int style = picker.theme == THEME_NIGHT ? AlertDialog.THEME_DEVICE_DEFAULT_DARK : AlertDialog.THEME_DEVICE_DEFAULT_LIGHT;
            return new AlertDialog.Builder(requireContext(), style)
                    .setTitle(picker.title)
                    .setView(wheels)
                    .setPositiveButton("确定", (d, which) -> {
                        if (picker.listener != null) {
                            picker.listener.onDayTimeSet(picker.day, hours.getValue(), minutes.getValue());
                        }
                    })
                    .setNegativeButton("取消", null)
                    .create();
        }

        private NumberPicker wheel(int max, int value) {
            NumberPicker wheel = new NumberPicker(requireContext());
            wheel.setMinValue(0);
            wheel.setMaxValue(max);
            wheel.setValue(value);
            wheel.setFormatter(v -> String.format("%02d", v));
            return wheel;
        }
    }
}
