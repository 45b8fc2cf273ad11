package com.sybevik.jianshu.common.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PinyinUtilsTest {

    @Test
    public void firstLetterOfCountryNames() {
        assertEquals('Z', PinyinUtils.getFirstLetter("中国"));
        assertEquals('M', PinyinUtils.getFirstLetter("美国"));
        assertEquals('A', PinyinUtils.getFirstLetter("albania"));
        assertEquals('#', PinyinUtils.getFirstLetter(""));
    }
}
