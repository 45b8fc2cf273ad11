package com.obrovan.jshulib.schedulepost;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SchedulePostTimeWheelViewTest {

    @Test
    public void wheelsShowTheChosenDayAndTheNextFiveMinuteSlot() {
        SchedulePostTimeWheelView view = new SchedulePostTimeWheelView(RuntimeEnvironment.getApplication());
        Calendar time = Calendar.getInstance();
        time.set(2024, Calendar.MARCH, 5, 14, 22);
        view.setSelectDate(time.getTimeInMillis());
        view.showTimeWheel();
        assertEquals("2024年3月5日 14:25", view.getCurrentSettingTime());
    }

    @Test
    public void dayListCoversTheYearWithWeekdaysAndNamesToday() {
        Calendar leapYear = Calendar.getInstance();
        leapYear.set(2024, Calendar.JANUARY, 1);
        SchedulePostMonthAndDayWheelAdapter adapter = new SchedulePostMonthAndDayWheelAdapter(leapYear);
        assertEquals(366, adapter.getItemsCount());
        assertEquals("3月5日 周二", adapter.getItem(adapter.indexOf("3月5日")));

        Calendar now = Calendar.getInstance();
        String today = (now.get(Calendar.MONTH) + 1) + "月" + now.get(Calendar.DATE) + "日";
        assertEquals("今天", adapter.getItem(adapter.indexOf(today)));
    }
}
