package com.sybevik.jianshu.common.bus.events;

import jianshu.foundation.util.ThemeConstants;

/**
 * The day/night theme switched; fragments on DeprecatedBaseFragment re-theme to it.
 */
public class SwitchThemeEvent {
    public final ThemeConstants.ThemeEnum theme;

    public SwitchThemeEvent(ThemeConstants.ThemeEnum theme) {
        this.theme = theme;
    }
}
