package com.sybevik.jianshu.util;

/**
 * The same log as {@link LogUtil}.
 */
public class LogUtils extends LogUtil {
}
