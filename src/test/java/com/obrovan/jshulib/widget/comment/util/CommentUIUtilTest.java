package com.obrovan.jshulib.widget.comment.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class CommentUIUtilTest {

    private static long seconds(int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day, hour, minute);
        return c.getTimeInMillis() / 1000;
    }

    @Test
    public void dateShowsTheYearOnlyBeforeTheCurrentOne() {
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        assertEquals("2019.03.05 09:07", CommentUIUtil.Companion.getDate(seconds(2019, 3, 5, 9, 7)));
        assertEquals("01.02 03:04", CommentUIUtil.Companion.getDate(seconds(thisYear, 1, 2, 3, 4)));
    }

    @Test
    public void floorIsPrefixedOnlyWhenKnown() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("昨天", CommentUIUtil.Companion.getFloor(context, null, "昨天"));
        assertEquals("昨天", CommentUIUtil.Companion.getFloor(context, 0, "昨天"));
        assertEquals("3楼 · 昨天", CommentUIUtil.Companion.getFloor(context, 3, "昨天"));
    }
}
