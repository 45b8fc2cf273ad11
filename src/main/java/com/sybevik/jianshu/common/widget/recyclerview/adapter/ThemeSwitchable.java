/*
 * Contract for objects that can restyle themselves from a theme value and a theme.
 */
package com.sybevik.jianshu.common.widget.recyclerview.adapter;

import android.content.res.Resources;
import android.util.TypedValue;

import androidx.annotation.NonNull;

/**
 * 主题容器接口。
 * 实现此接口的类将支持主题切换
 *
 */
public interface ThemeSwitchable {
    void switchTheme(@NonNull TypedValue themeValue, Resources.Theme theme);
}
