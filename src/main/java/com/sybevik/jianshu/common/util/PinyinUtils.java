package com.sybevik.jianshu.common.util;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * 汉字的拼音首字母（pinyin4j）
 */
public class PinyinUtils {

    /**
     * @return 第一个字的拼音首字母（大写）；字母开头时是这个字母的大写，其它字符原样返回，空串返回 '#'
     */
    public static char getFirstLetter(String chinese) {
        if (chinese == null || chinese.isEmpty()) {
            return '#';
        }
        char first = chinese.charAt(0);
        String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(first);
        if (pinyin != null && pinyin.length > 0 && !pinyin[0].isEmpty()) {
            return Character.toUpperCase(pinyin[0].charAt(0));
        }
        return Character.toUpperCase(first);
    }
}
