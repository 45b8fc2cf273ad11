/*
 * A base view holder that records the theme mode in effect when it is created, read from
 * AppPreferences, and stores itself as its item view's tag. needSwitchTheme compares a mode with
 * the recorded one. onSwitchTheme does nothing here, and setThemeTag writes the mode under a
 * separate tag key.
 */
package com.sybevik.jianshu.widget.recyclerview;

import android.view.View;

import com.sybevik.jianshu.widget.RecyclerViewHolder;
import com.obrovan.haruki.R;

import jianshu.foundation.util.AppPreferences;
import jianshu.foundation.util.Theme;

public class ThemeViewHolder extends RecyclerViewHolder{

    private Theme.ThemeMode theme;
    private View mItemView;

    public ThemeViewHolder(View itemView) {
        super(itemView);
        setTheme(AppPreferences.getThemeMode());
        mItemView = itemView;
        // The item view's plain tag holds this holder, so another setTag(Object) on the view would
        // replace it.
        mItemView.setTag(this);
    }

    public void setTheme(Theme.ThemeMode theme) {
        this.theme = theme;
    }

    public Theme.ThemeMode getTheme() {
        return theme;
    }

    public void onSwitchTheme(Theme.ThemeMode themeEnum) {
        //子类复写该方法，进行更改theme到该特定的holder
    }

    public boolean needSwitchTheme(Theme.ThemeMode themeEnum) {
        // onSwitchTheme does not update the recorded theme, so callers must call setTheme to keep
        // this comparison current.
        return theme != themeEnum;
    }

    public void setThemeTag(Theme.ThemeMode themeEnum) {
        if (mItemView != null) {
            mItemView.setTag(R.id.key_theme, themeEnum);
        }
    }

}
