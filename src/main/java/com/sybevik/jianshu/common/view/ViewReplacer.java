package com.sybevik.jianshu.common.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Puts another view in the place of a view (same parent, index and layout params) until restore
 * puts the original back.
 */
public class ViewReplacer {

    private View original;
    private View replacement;

    public void replace(View original, View replacement, Context context) {
        restore();
        if (original == null || replacement == null || !(original.getParent() instanceof ViewGroup)) {
            return;
        }
        ViewGroup parent = (ViewGroup) original.getParent();
        int index = parent.indexOfChild(original);
        ViewGroup.LayoutParams params = original.getLayoutParams();
        parent.removeViewAt(index);
        parent.addView(replacement, index, params);
        this.original = original;
        this.replacement = replacement;
    }

    public void restore() {
        if (original == null || replacement == null || !(replacement.getParent() instanceof ViewGroup)) {
            original = null;
            replacement = null;
            return;
        }
        ViewGroup parent = (ViewGroup) replacement.getParent();
        int index = parent.indexOfChild(replacement);
        parent.removeViewAt(index);
        parent.addView(original, index, replacement.getLayoutParams());
        original = null;
        replacement = null;
    }

    public static void markSelected(View view) {
        ProgressHelper.markSelected(view);
    }
}
