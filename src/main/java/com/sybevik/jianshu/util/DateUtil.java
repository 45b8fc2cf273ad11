package com.sybevik.jianshu.util;

/**
 * The app's date helpers ({@link jianshu.foundation.util.DateUtil}) under the name that older screens import.
 */
public class DateUtil extends jianshu.foundation.util.DateUtil {}
