/*
 * Base holder with empty theme hooks for subclasses to override, themed once from ThemeManager at
 * construction.
 */
package com.sybevik.jianshu.common.widget.recyclerview.holder;

import android.view.View;

import com.sybevik.jianshu.common.base.theme.ThemeManager;

public class ThemeViewHolder extends RecyclerViewHolder {

    private View rootView;

    public ThemeViewHolder(View itemView) {
        super(itemView);
        // applyTheme runs before rootView and any subclass fields are assigned, so an override
        // must not depend on them.
        applyTheme(ThemeManager.getTheme());
        this.rootView = itemView;
        // Tags the item view with its holder so code holding only the view can reach it.
        this.rootView.setTag(this);
    }

    public void onThemeChanged(ThemeManager.THEME theme) {

    }

    public void applyTheme(ThemeManager.THEME theme) {

    }
}
