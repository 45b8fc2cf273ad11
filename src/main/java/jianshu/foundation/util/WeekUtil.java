package jianshu.foundation.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import kotlin.Pair;

public class WeekUtil {

    private static final String[] WEEK_DAYS = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    /**
     * The weekday ("周一" .. "周日") of a date in the given year; the pair holds the date's pattern
     * and text, e.g. ("MM.dd", "08.16"). A date that does not parse gives "".
     */
    public static String getWeekDay(int year, Pair<String, String> patternAndDate) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy " + patternAndDate.getFirst(), Locale.CHINA);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(format.parse(year + " " + patternAndDate.getSecond()));
            return WEEK_DAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
        } catch (ParseException e) {
            return "";
        }
    }
}
