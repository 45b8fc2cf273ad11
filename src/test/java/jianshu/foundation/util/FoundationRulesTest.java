package jianshu.foundation.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FoundationRulesTest {

    @Test
    public void countsAreShortenedToKAndW() {
        assertEquals("999", NumberFormatUtil.formatCount(999));
        assertEquals("1.5k", NumberFormatUtil.formatCount(1500));
        assertEquals("1.2w", NumberFormatUtil.formatCount(12345));
        assertEquals("15w", NumberFormatUtil.formatCount(150000));
        assertEquals("-1.5k", NumberFormatUtil.formatCount(-1500));
        assertEquals("3w", NumberFormatUtil.formatIntCount(30000));
        assertEquals("9999", NumberFormatUtil.formatIntCount(9999));
    }

    @Test
    public void numbersParseByTruncatingOrFallBack() {
        assertEquals(12, ParseUtil.parseIntOrDefault("12.9", 5));
        assertEquals(-3, ParseUtil.parseIntOrDefault("-3.7", 5));
        assertEquals(5, ParseUtil.parseIntOrDefault(".5", 5));
        assertEquals(5, ParseUtil.parseIntOrDefault("abc", 5));
        assertEquals(1L, ParseUtil.parseLongOrZero("1.99"));
        assertEquals("", ParseUtil.longToString(null));
    }

    @Test
    public void timesAndDurations() {
        assertEquals(1600000000000L, DateFormatUtil.toMillis(1600000000L));
        assertEquals(1600000000L, DateFormatUtil.toSeconds(1600000000000L));
        assertEquals("01:02:05", DateFormatUtil.formatSecondsClock(3725));
        assertEquals("99:59:59", DateFormatUtil.formatSecondsClock(100 * 3600));
        assertEquals("00:00", DateFormatUtil.formatSecondsClock(0));
        assertEquals("1小时", DateFormatUtil.formatDurationCn2(7199));
        assertEquals("1天", DateFormatUtil.formatDurationCn2(90000));
        assertEquals("周日", WeekUtil.getWeekDay(2024, new kotlin.Pair<>("MM.dd", "08.18")));
    }

    @Test
    public void resizedImageUrlsStayLoadable() {
        assertEquals("https://upload.jianshu.io/a.png?imageMogr2/auto-orient/strip%7CimageView2/2/w/360/h/360/q/100",
                ImageUrlUtil.mediumImageUrl("//upload.jianshu.io/a.png"));
        assertEquals("https://upload.jianshu.io/a.png?v=1&imageMogr2/auto-orient/strip%7CimageView2/1/w/80/h/80/q/40",
                ImageUrlUtil.thumbnailUrl("https://upload.jianshu.io/a.png?v=1", 80, 80));
    }

    @Test
    public void aNoBotherWindowFrom22To7CoversFiveInTheMorning() {
        Application app = RuntimeEnvironment.getApplication();
        SettingsUtil.setNoBother(app, true);
        SettingsUtil.setForbidStartHour(app, 22);
        SettingsUtil.setForbidStartMinute(app, 0);
        SettingsUtil.setForbidEndHour(app, 7);
        SettingsUtil.setForbidEndMinute(app, 0);
        TimeZone zone = TimeZone.getDefault();
        // A zone where the clock now reads 05:xx.
        int offset = ((5 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY)) % 24 + 24) % 24;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset > 12 ? offset - 24 : offset)));
        try {
            assertTrue(SettingsUtil.isInForbidTime(app));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void signaturesAreMd5Hex() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", AuthSignUtils.sign("abc"));
    }

    @Test
    public void deviceIdNeedsConsentAndIsKept() {
        SettingsPrefs.setBoolean("is_agree_privacy_policy", false);
        assertEquals("", DeviceIdUtil.getDeviceId2());
        SettingsPrefs.setBoolean("is_agree_privacy_policy", true);
        String id = DeviceIdUtil.getDeviceId2();
        assertNotEquals("", id);
        assertEquals(id, SettingsPrefs.getString("jian_shu_device_id"));
    }
}
