package com.sybevik.jianshu.common.view;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;

/**
 * ViewReplacer that can swap a view for a spinner, plus visibility and enabled states
 */
public class ViewUtil extends ViewReplacer {

    public void replaceWithProgress(View view, Context context) {
        replace(view, new ProgressBar(context), context);
    }

    public static void setVisible(View view, boolean visible) {
        ProgressHelper.setVisible(view, visible);
    }

    public static void setEnabledState(View view, boolean enabled) {
        ProgressHelper.setViewEnabled(view, enabled);
    }
}
