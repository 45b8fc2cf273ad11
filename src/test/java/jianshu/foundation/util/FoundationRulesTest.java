package jianshu.foundation.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
