package com.sybevik.jianshu.common.base.theme;

/**
 * An adapter that redraws its items when the day/night theme changes.
 */
public interface ThemeableAdapter {
    void onSwitchTheme(ThemeManager.THEME theme);
}
