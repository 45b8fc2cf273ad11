package com.sybevik.jianshu.common.base.fragment.titlebar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * The title-bar builder under the names the fragments call; position 1 is the left item, 2 the
 * middle, 3 the right (see TitlebarBuilder).
 */
public class TitleBarProvider extends TitlebarBuilder {

    public TitleBarProvider(Context context) {
        super(context);
    }

    public TitleBarProvider setTitle(int position, int textRes) {
        setTextRes(position, textRes);
        return this;
    }

    public TitleBarProvider setIcon(int position, int drawableRes) {
        setDrawableRes(position, drawableRes);
        return this;
    }

    public TitleBarProvider setIconRes(int position, int drawableRes) {
        return setIcon(position, drawableRes);
    }

    public TitleBarProvider setRightIcon(int position, int drawableRes) {
        return setIcon(position, drawableRes);
    }

    public TitleBarProvider setOnClickListener(int position, View.OnClickListener listener) {
        setClickListener(position, listener);
        return this;
    }

    public TitleBarProvider setRightClickListener(int position, View.OnClickListener listener) {
        return setOnClickListener(position, listener);
    }

    public View createView(ViewGroup parent) {
        return inflateItems(parent);
    }

    public void applyTheme(View titleBar) {
        bindItemStyles(titleBar);
    }
}
