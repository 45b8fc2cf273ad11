package com.sybevik.jianshu.common.rxjava.events

import com.sybevik.jianshu.common.base.theme.ThemeManager

/**
 * 主题切换后通知各页面刷新
 */
class ThemeChangeEvent2(@JvmField val theme: ThemeManager.THEME)
