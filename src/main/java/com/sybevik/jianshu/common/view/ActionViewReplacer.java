package com.sybevik.jianshu.common.view;

import android.view.View;

/**
 * ViewReplacer for action buttons, plus their loading and enabled states
 */
public class ActionViewReplacer extends ViewReplacer {

    public static void setLoading(View view, boolean loading) {
        ProgressHelper.setLoading(view, loading);
    }

    public static void setActionEnabled(View view, boolean enabled) {
        ProgressHelper.setViewEnabled(view, enabled);
    }
}
