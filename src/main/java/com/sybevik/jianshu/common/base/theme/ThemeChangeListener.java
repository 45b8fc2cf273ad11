/*
 * Lets an adapter redraw itself when ThemeBinding reports the new day or night theme.
 */
package com.sybevik.jianshu.common.base.theme;

public interface ThemeChangeListener {
    void notifyThemeChanged(ThemeManager.THEME theme);
}
