package com.sybevik.jianshu.widget.slidetimepicker;

/**
 * Told the day, hour and minute the user set in a {@link SlideDayTimePicker}.
 */
public interface SlideDayTimeListener {
    void onDayTimeSet(int day, int hour, int minute);
}
