package com.sybevik.jianshu.common.rxjava.events

import com.sybevik.jianshu.common.base.theme.ThemeManager

/**
 * 主题已经切换
 */
class ThemeChangedEvent(val theme: ThemeManager.THEME)
