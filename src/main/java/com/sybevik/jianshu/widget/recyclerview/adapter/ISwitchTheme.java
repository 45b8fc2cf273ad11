/*
 * Contract for a view holder to restyle its own views, given a TypedValue and the theme to read
 * attributes from.
 */
package com.sybevik.jianshu.widget.recyclerview.adapter;

import android.content.res.Resources;
import androidx.annotation.NonNull;
import android.util.TypedValue;

/**
 * 在ViewHolder中使用动态主题下的布局
 * 实现此接口后可使用ViewHolder实现切换主题功能
 */
public interface ISwitchTheme {
    void switchTheme(@NonNull TypedValue typedValue, Resources.Theme theme);
}
