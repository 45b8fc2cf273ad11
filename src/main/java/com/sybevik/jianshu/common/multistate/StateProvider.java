package com.sybevik.jianshu.common.multistate;

import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies one state view and restyles it when the app theme changes.
 */
public interface StateProvider {
    /**
     * @return the created state view
     */
    View create(ViewGroup parent);

    /**
     * 切换主题
     */
    void switchTheme(View view);
}
