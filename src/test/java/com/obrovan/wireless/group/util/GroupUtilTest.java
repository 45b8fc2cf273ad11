package com.obrovan.wireless.group.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class GroupUtilTest {

    @Test
    public void trailingIslandWordIsDroppedFromTheName() {
        assertEquals("读书", GroupUtil.Companion.filterRepeatedTitle("读书小岛"));
        assertEquals("小岛读书", GroupUtil.Companion.filterRepeatedTitle("小岛读书"));
        assertEquals("", GroupUtil.Companion.filterRepeatedTitle("小岛"));
        assertNull(GroupUtil.Companion.filterRepeatedTitle(null));
    }
}
