package com.sybevik.jianshu.common.base.activity;

import com.sybevik.jianshu.common.util.AppSettings;
import com.sybevik.jianshu.common.util.NotificationSettings;

/**
 * The screens' base activity under its other name: title bar, content, theme and events all come
 * from BaseJianShuActivity.
 */
public abstract class BaseActivity extends BaseJianShuActivity {

    public AppSettings.ThemeMode getThemeMode() {
        return NotificationSettings.getThemeMode(this);
    }
}
