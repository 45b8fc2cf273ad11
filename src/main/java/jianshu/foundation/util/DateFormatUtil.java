/*
 * Turns timestamps, date strings and second or millisecond counts into display text, and parses
 * date text back. Formatters that take a timestamp first pass it through toMillis, so 10-digit
 * second values and millisecond values are both accepted. They then either choose a
 * SimpleDateFormat pattern from how far the instant lies from the current clock, or apply the
 * caller's pattern. Day labels come from getDayRange, which bounds a local calendar day, and
 * relative text comes from elapsed whole seconds. The two shared formatters are locked on every
 * use, the other methods build a fresh SimpleDateFormat per call, and the methods near the end
 * delegate to the ones above.
 */
package jianshu.foundation.util;

import android.text.TextUtils;
import android.util.Pair;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateFormatUtil {

    /**
     * Buckets elapsed seconds with truncating division: 59 gives 刚刚, 3599 gives 59分钟前, 7200 gives
     * 2小时前, and 86400 or more formats date with fallbackPattern. A negative count, from a
     * timestamp ahead of the clock, is under 60 and also gives 刚刚.
     */
    private static String formatRelativeOrDate(long seconds, String fallbackPattern, Date date) {
        if (seconds < 60) {
            return "刚刚";
        }
        if (seconds < 3600) {
            return (seconds / 60) + "分钟前";
        }
        if (seconds < 86400) {
            return (seconds / 3600) + "小时前";
        }
        return new SimpleDateFormat(fallbackPattern, Locale.getDefault()).format(date);
    }

    /**
     * Null or empty input returns null, and so does text that fails to parse, after the stack
     * trace is printed. Parsing uses the default lenient SimpleDateFormat, so text after the day
     * is ignored and out-of-range fields roll over instead of failing.
     */
    public static Date parseDate(String dateString) {
        if (TextUtils.isEmpty(dateString)) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date date = null;
        try {
            date = format.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Null or unparsable input yields 0, which callers cannot tell apart from the epoch itself.
     */
    public static long parseToMillis(String dateString) {
        Date date = parseDate(dateString);
        return date == null ? 0L : date.getTime();
    }

    /**
     * These formatters are shared static instances. SimpleDateFormat keeps internal state, so
     * each use holds the formatter's lock.
     */
    private static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.getDefault());
    /**
     * Uses the same pattern as parseDate, so text from getToday or formatDay parses back through
     * parseDate.
     */
    private static final SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    /**
     * The trailing Z field appends the numeric offset of the default time zone.
     */
    public static String getCurrentDateTime() {
        synchronized (dateTimeFormat) {
            return dateTimeFormat.format(new Date());
        }
    }

    public static String getToday() {
        synchronized (dayFormat) {
            return dayFormat.format(new Date()).toString();
        }
    }

    /**
     * A 10-digit seconds value is scaled to milliseconds before the day is taken in the default
     * time zone.
     */
    public static String formatDay(long timestamp) {
        long millis = toMillis(timestamp);
        synchronized (dayFormat) {
            return dayFormat.format(new Date(millis)).toString();
        }
    }

    /**
     * Only 0 through 9 gain a leading zero: 7 gives 07, while 42 and negative values come back
     * unchanged.
     */
    private static String padTwoDigits(int value) {
        return (value >= 0 && value < 10) ? ( "0" + Integer.toString(value) ) : ( value + "" );
    }

    /**
     * Takes seconds and keeps only the largest whole unit, truncating the rest: 7199 gives 1小时,
     * and 90000 gives 90000/3600 = 25 hours, then 25/24 = 1天.
     */
    public static String formatDurationCn2(long duration) {
        if (duration < 60) {
            return duration + "秒";
        } else if (duration < 3600) {
            return duration / 60 + "分钟";
        } else if (duration < 24 * 3600) {
            return duration / 3600 + "小时";
        } else return duration / 3600 / 24 + "天";
    }

    /**
     * Chooses text by age. Another year gets the full year.month.day and time, today gets relative
     * text, yesterday and the day before get a labelled time, and any other day this year gets
     * month.day and time. The timestamp is normalised to milliseconds first, because isToday and
     * the other range checks compare milliseconds only.
     */
    public static String formatPostTime(long timestamp) {
        timestamp = toMillis(timestamp);
        Date date = new Date(timestamp);
        String pattern;
        if (isSameYear(timestamp)) {
            if (isToday(timestamp)) {
                // From here timestamp holds elapsed seconds, and the branch returns before date is
                // formatted. Example: 5400 seconds old gives 5400/60/60 = 1, so 1小时前.
                timestamp = System.currentTimeMillis() - timestamp;
                timestamp = timestamp / 1000;
                if (timestamp < 60) {
                    return "刚刚";
                } else if (timestamp < 60 * 60) {
                    return timestamp / 60 + "分钟前";
                } else {
                    return timestamp / 60 / 60 + "小时前";
                }
            } else if (isYesterday(timestamp)) {
                pattern = "昨天 HH:mm";
            } else if (isDayBeforeYesterday(timestamp)) {
                pattern = "前天 HH:mm";
            } else {
                pattern = "MM.dd HH:mm";
            }
        } else {
            pattern = "yyyy.MM.dd HH:mm";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
        return sdf.format(date);
    }

    /**
     * Unlike the formatters this does not call toMillis, so timestamp must already be in
     * milliseconds. The division truncates: 36 hours ago gives 1, and a future time gives 0 or a
     * negative count.
     */
    public static int daysSince(long timestamp) {
        long duration = System.currentTimeMillis() - timestamp;
        return (int) (duration / 1000 / 60 / 60 / 24);
    }

    /**
     * The window runs from that day's midnight up to, but not including, the end value
     * getDayRange(-2) returns; input must be milliseconds.
     */
    public static boolean isDayBeforeYesterday(long timestamp) {
        Pair<Long, Long> range = getDayBeforeYesterdayRange();
        return timestamp >= range.first
                && timestamp < range.second;
    }

    /**
     * Converts seconds to milliseconds first. The comparison is with a fresh reading of the clock.
     */
    public static boolean isSameYear(long timestamp) {
        timestamp = toMillis(timestamp);
        Calendar cal1 = Calendar.getInstance();
        cal1.setTimeInMillis(timestamp);
        // year1 is the current year and year2 the timestamp's, both taken in the default time
        // zone.
        int year1 = Calendar.getInstance().get(Calendar.YEAR);
        int year2 = cal1.get(Calendar.YEAR);
        return year1 == year2;
    }

    /**
     * Takes milliseconds only; callers in this class normalise with toMillis first.
     */
    public static boolean isToday(long timestamp) {
        Pair<Long, Long> range = getTodayRange();
        return timestamp >= range.first
                && timestamp < range.second;
    }

    public static boolean isYesterday(long timestamp) {
        Pair<Long, Long> range = getYesterdayRange();
        return timestamp >= range.first
                && timestamp < range.second;
    }

    /**
     * Uses the same decision tree and relative text as formatPostTime, but dates older than the
     * day before yesterday drop the time: MM.dd within this year and yyyy.MM.dd otherwise.
     */
    public static String formatPostTimeShort(long timestamp) {
        timestamp = toMillis(timestamp);
        Date date = new Date(timestamp);
        String pattern;
        if (isSameYear(timestamp)) {
            if (isToday(timestamp)) {
                timestamp = System.currentTimeMillis() - timestamp;
                timestamp = timestamp / 1000;
                if (timestamp < 60) {
                    return "刚刚";
                } else if (timestamp < 60 * 60) {
                    return timestamp / 60 + "分钟前";
                } else {
                    return timestamp / 60 / 60 + "小时前";
                }
            } else if (isYesterday(timestamp)) {
                pattern = "昨天 HH:mm";
            } else if (isDayBeforeYesterday(timestamp)) {
                pattern = "前天 HH:mm";
            } else {
                pattern = "MM.dd";
            }
        } else {
            pattern = "yyyy.MM.dd";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
        return sdf.format(date);
    }

    /**
     * A null or blank fallbackPattern falls back to getDatePattern, which leaves out the year for
     * dates in the current year.
     */
    public static String formatRelativeTime(long timestamp, String fallbackPattern) {
        timestamp = toMillis(timestamp);
        Date date = new Date(timestamp);
        String pattern = (fallbackPattern == null || fallbackPattern.trim().equals("")) ?
                getDatePattern(date) : fallbackPattern;
        long now = System.currentTimeMillis();
        // Elapsed time is truncated to whole seconds: a post 90 seconds old gives 1 and then 1分钟前,
        // while one two days old falls through to pattern.
        long seconds = (now - timestamp) / 1000;
        return formatRelativeOrDate(seconds, pattern, date);
    }

    /**
     * Uses the same blank-pattern fallback as formatRelativeTime but never produces relative text.
     */
    public static String formatWithOptionalPattern(long timestamp, String pattern) {
        timestamp = toMillis(timestamp);
        Date date = new Date(timestamp);
        String _pattern = (pattern == null || pattern.trim().equals("")) ?
                getDatePattern(date) : pattern;
        SimpleDateFormat sdf;
        sdf = new SimpleDateFormat(_pattern, Locale.getDefault());
        return sdf.format(date);
    }

    public static Pair<Long, Long> getTodayRange() {
        return getDayRange(0);
    }

    public static Pair<Long, Long> getYesterdayRange() {
        return getDayRange(-1);
    }

    /**
     * Start and end come from two separate Calendar readings of the current time. Each is shifted
     * by offsetDays through Calendar.add, which carries across month and year boundaries, then
     * clamped to 00:00:00.000 and 23:59:59.999 in the default time zone. With offsetDays -1 the
     * pair spans yesterday; 0 is today and -2 the day before yesterday.
     */
    public static Pair<Long, Long> getDayRange(int offsetDays) {
        Calendar startCal = Calendar.getInstance();
        if (offsetDays != 0) {
            startCal.add(Calendar.DATE, offsetDays);
        }
        startCal.set(Calendar.HOUR_OF_DAY, 0);
        startCal.set(Calendar.MINUTE, 0);
        startCal.set(Calendar.SECOND, 0);
        startCal.set(Calendar.MILLISECOND, 0);
        long startTime = startCal.getTime().getTime();
        Calendar endCal = Calendar.getInstance();
        if (offsetDays != 0) {
            endCal.add(Calendar.DATE, offsetDays);
        }
        endCal.set(Calendar.HOUR_OF_DAY, 23);
        endCal.set(Calendar.MINUTE, 59);
        endCal.set(Calendar.SECOND, 59);
        endCal.set(Calendar.MILLISECOND, 999);
        long endTime = endCal.getTime().getTime();
        return new Pair<>(startTime, endTime);
    }

    /**
     * Always shows the year, unlike formatPostTime, and never relative text.
     */
    public static String formatFullDateTime(long timestamp) {
        timestamp = toMillis(timestamp);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.getDefault());
        return sdf.format(new Date(timestamp));
    }

    /**
     * Drops the year only when date falls in the current year of the default time zone; otherwise
     * a two-digit year leads.
     */
    private static String getDatePattern(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int year = calendar.get(Calendar.YEAR);
        if (year == Calendar.getInstance().get(Calendar.YEAR)) {
            return "MM-dd HH:mm";
        } else {
            return "yy-MM-dd HH:mm";
        }
    }

    // 13-digit values are treated as milliseconds
    public static long toSeconds(long timestamp) {
        // Checks only the length of the decimal text, so a 13-character value is divided by 1000,
        // dropping its last three digits. Every other value, seconds or not, passes unchanged.
        return String.valueOf(timestamp).length() == 13 ? (timestamp / 1000) : timestamp;
    }

    // 10-digit values are treated as seconds
    public static long toMillis(long timestamp) {
        // Only a 10-character value is multiplied by 1000. The result then has 13 digits, so
        // calling this twice, as formatPostTime and isSameYear do, is harmless. Shorter second
        // counts pass through unchanged.
        return String.valueOf(timestamp).length() == 10 ? (timestamp * 1000) : timestamp;
    }

    /**
     * Zero or negative input gives 00:00, under an hour gives mm:ss, and longer gives hh:mm:ss,
     * with anything above 99 whole hours shown as 99:59:59. Example: 3725 gives wholeHour 1,
     * middle (3725-3600)/60 = 2 and right 3725-3600-120 = 5, so 01:02:05.
     */
    public static String formatSecondsClock(long seconds) {
        if (seconds <= 0) {
            return "00:00";
        }
        int totalSeconds = (int) seconds;
        String clock;
        if (totalSeconds < 60 * 60) {
            int left = totalSeconds / 60;
            int right = totalSeconds % 60;
            clock = padTwoDigits(left) + ":" + padTwoDigits(right);
        } else {
            int wholeHour = totalSeconds / 3600;
            if (wholeHour > 99) return "99:59:59";
            int middle = (totalSeconds - wholeHour * 3600) / 60;
            int right = (int) (seconds - wholeHour * 3600 - middle * 60);
            clock = padTwoDigits(wholeHour) + ":" + padTwoDigits(middle) + ":" + padTwoDigits(right);
        }
        return clock;
    }

    /**
     * Takes milliseconds, truncates to whole seconds and never caps hours. Under one second gives
     * 00:00 and under a minute gives 00:ss. Example: 3723000 gives hours 1, minutes 123000/60000 =
     * 2 and seconds 3000/1000 = 3, so 01:02:03.
     */
    public static String formatMillisClock(int millis) {
        if (millis < 1000) {
            return String.format("00:%s", padNumber(0));
        } else if (millis < 60 * 1000) {
            return String.format("00:%s", padNumber(millis / 1000));
        } else if (millis < 60 * 60 * 1000) {
            int minutes = millis / (60 * 1000);
            int seconds = millis % (60 * 1000) / 1000;
            return String.format("%s:%s", padNumber(minutes), padNumber(seconds));
        } else {
            int hours = millis / (60 * 60 * 1000);
            int minutes = millis % (60 * 60 * 1000) / (60 * 1000);
            int seconds = millis % (60 * 1000) / 1000;
            return String.format("%s:%s:%s", padNumber(hours), padNumber(minutes), padNumber(seconds));
        }
    }

    /**
     * Unlike padTwoDigits, prefixes 0 to every value of 9 or less.
     */
    private static String padNumber(int number) {
        return number > 9 ? (String.valueOf(number)) : ("0" + number);
    }

    /**
     * Goes through the millisecond clock, so hours are not capped at 99 as they are in
     * formatSecondsClock.
     */
    public static String formatSecondsClockInt(int seconds) {
        return formatMillisClock(seconds * 1000);
    }

    public static Pair<Long, Long> getDayBeforeYesterdayRange() {
        return getDayRange(-2);
    }

    /**
     * The pattern goes straight to SimpleDateFormat, so a null or malformed pattern throws instead
     * of falling back.
     */
    public static String formatWithPattern(long timestamp, String pattern) {
        long millis = toMillis(timestamp);
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
        return sdf.format(new Date(millis));
    }

    /*
     * The same formats under the names other modules call.
     */
    public static String formatTime(long timestamp) {
        return formatPostTime(timestamp);
    }

    /**
     * Gives relative text for recent times, whereas format(long, String) below always applies the
     * pattern.
     */
    public static String formatTime(long timestamp, String fallbackPattern) {
        return formatRelativeTime(timestamp, fallbackPattern);
    }

    public static String format(long timestamp) {
        return formatPostTime(timestamp);
    }

    public static String format(long timestamp, String pattern) {
        return formatWithPattern(timestamp, pattern);
    }

    public static String formatShareTime(long timestamp) {
        return formatPostTime(timestamp);
    }

    /**
     * The one-argument form uses the short post style, while the two-argument form applies the
     * pattern as given.
     */
    public static String formatDate(long timestamp) {
        return formatPostTimeShort(timestamp);
    }

    public static String formatDate(long timestamp, String pattern) {
        return formatWithPattern(timestamp, pattern);
    }

    /**
     * A blank pattern is allowed here and falls back to getDatePattern.
     */
    public static String formatDateTime(long timestamp, String pattern) {
        return formatWithOptionalPattern(timestamp, pattern);
    }

    public static String formatTimestamp(long timestamp, String pattern) {
        return formatWithOptionalPattern(timestamp, pattern);
    }

    public static boolean isThisYear(long timestamp) {
        return isSameYear(timestamp);
    }

    public static boolean isCurrentYear(long timestamp) {
        return isSameYear(timestamp);
    }

    public static String getCurrentDate() {
        return getToday();
    }

    public static String getCurrentDateTitle() {
        return getToday();
    }

    public static String getCurrentTime() {
        return getCurrentDateTime();
    }

    /**
     * Takes seconds, not milliseconds.
     */
    public static String formatDuration(long seconds) {
        return formatDurationCn2(seconds);
    }

    public static String formatSeconds(long seconds) {
        return formatSecondsClock(seconds);
    }

    /**
     * For the server, which takes seconds.
     */
    public static long convertTime(long timestamp) {
        return toSeconds(timestamp);
    }

    public static long normalizeTimestamp(long timestamp) {
        return toMillis(timestamp);
    }

    public static long parseTime(long timestamp) {
        return toMillis(timestamp);
    }

    /**
     * Takes milliseconds.
     */
    public static String formatCountDown(int millis) {
        return formatMillisClock(millis);
    }
}
