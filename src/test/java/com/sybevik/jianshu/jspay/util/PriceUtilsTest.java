package com.sybevik.jianshu.jspay.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PriceUtilsTest {

    @Test
    public void weiIsShownAsBeiWithTheKeptDecimals() {
        assertEquals("1.5", PriceUtils.formatBeiKeep1("1500000000000000000"));
        assertEquals("0.0", PriceUtils.formatBeiKeep1("0"));
        assertEquals("12.35", PriceUtils.formatBeiKeep2("12345000000000000000"));
        assertEquals("0.30", PriceUtils.formatBeiKeep("300000000000000000"));
        assertEquals(300L, (long) (Float.parseFloat(PriceUtils.formatBeiKeep2("300000000000000000")) * 1000));
        assertNull(PriceUtils.formatBeiKeep1(null));
    }
}
