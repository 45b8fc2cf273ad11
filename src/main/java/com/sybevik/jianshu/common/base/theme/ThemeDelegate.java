/*
 * Owns a ThemeBinding.Builder for one root view and registers itself as that builder's listener,
 * so every binding built through getBuilder() is kept here. applyTheme re-themes all kept bindings
 * in one pass, and no binding is ever removed.
 */
package com.sybevik.jianshu.common.base.theme;

import android.content.res.Resources;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;

public class ThemeDelegate implements ThemeBinding.Builder.BuildListener {
    protected ThemeBinding.Builder builder;
    private final SparseArray<ThemeBinding> bindings = new SparseArray<>();

    public ThemeDelegate(View rootView) {
        builder = new ThemeBinding.Builder(rootView);
        builder.setListener(this);
    }

    @Override
    public void onBuilt(ThemeBinding binding) {
        // Keyed by hashCode, which ThemeBinding does not override. SparseArray keeps its keys
        // sorted, so applyTheme visits bindings in key order, not in build order.
        bindings.put(binding.hashCode(), binding);
    }


    public void applyTheme(ThemeManager.THEME theme, Resources.Theme aTheme, TypedValue typedValue) {
        for (int i = 0; i < bindings.size(); i++) {
            bindings.valueAt(i).applyTheme(theme, aTheme, typedValue);
        }
    }

    public ThemeBinding.Builder getBuilder() {
        return builder;
    }
}
