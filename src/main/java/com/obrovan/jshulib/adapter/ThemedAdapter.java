/*
 * Base adapter that keeps a ThemeManager theme for subclasses and redraws every row whenever
 * setTheme is called.
 */
package com.obrovan.jshulib.adapter;

import android.widget.BaseAdapter;

import com.sybevik.jianshu.common.base.theme.ThemeManager;

public abstract class ThemedAdapter extends BaseAdapter {
    public ThemeManager.THEME theme;

    public void setTheme(ThemeManager.THEME theme) {
        this.theme = theme;
        super.notifyDataSetChanged();
    }
}
