package com.sybevik.jianshu.common.rxjava.events

/**
 * 切换主题：day / night
 */
class ThemeChangeEvent(val theme: String?)
