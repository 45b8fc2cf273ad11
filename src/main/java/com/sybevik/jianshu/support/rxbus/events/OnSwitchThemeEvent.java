/*
 * Carries the theme chosen when the user switches themes, fixed at construction.
 */
package com.sybevik.jianshu.support.rxbus.events;

import jianshu.foundation.theme.ThemeManager;

/**
 * 切换主题功能
 */
public class OnSwitchThemeEvent {

    public final ThemeManager.Theme mTheme;

    public OnSwitchThemeEvent(ThemeManager.Theme theme) {
        mTheme = theme;
    }
}
