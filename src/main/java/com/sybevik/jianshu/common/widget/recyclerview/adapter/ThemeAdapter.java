/*
 * Adds optional theme switching to GroupedAdapter binding: after the normal bind, each holder is
 * switched using the stored theme value and its item view's context theme.
 */
package com.sybevik.jianshu.common.widget.recyclerview.adapter;

import android.util.TypedValue;

import androidx.annotation.CallSuper;

import jianshu.foundation.debug.BuildTypeChecker;

public final class ThemeAdapter extends GroupedAdapter {

    /**
     * 设置主题的Typevalue，绑定View时，将会切换主题
     */
    private TypedValue themeValue;

    /**
     * 是否切换主题,默认为false
     */
    private boolean themeSwitchEnabled = false;

    @CallSuper
    @Override
    public void onBindViewHolder(AbsViewHolder<?> holder, int position) {
        super.onBindViewHolder(holder, position);
        if (themeSwitchEnabled) {
            if (themeValue != null) {
                holder.switchTheme(themeValue, holder.itemView.getContext().getTheme());
            } else {
                // A missing theme value throws only in debug builds; in other builds the row stays
                // bound without a theme switch.
                if (BuildTypeChecker.isDebug()) {
                    throw new RuntimeException("SwitchTheme Error. TypedValue is null");
                }
            }
        }
    }
}
