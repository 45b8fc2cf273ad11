package com.sybevik.jianshu.base;

import jianshu.foundation.util.ThemeConstants;

/**
 * A base screen that is told of day/night switches by {@link #onSwitchTheme(ThemeConstants.ThemeEnum)}.
 */
public abstract class BaseActivity3 extends BaseActivity {

    public void onSwitchTheme(ThemeConstants.ThemeEnum theme) {
    }
}
