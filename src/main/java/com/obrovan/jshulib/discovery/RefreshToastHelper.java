package com.obrovan.jshulib.discovery;

import android.view.View;
import android.widget.TextView;

/**
 * Shows "n new articles" in the feed's toast bar for a moment after a refresh.
 */
public class RefreshToastHelper {

    static final long SHOW_MILLIS = 1500;

    private final TextView toastView;

    private RefreshToastHelper(TextView toastView) {
        this.toastView = toastView;
    }

    public static RefreshToastHelper create(TextView toastView) {
        return new RefreshToastHelper(toastView);
    }

    public void show(int count) {
        if (toastView == null || count <= 0) {
            return;
        }
        toastView.setText("为你推荐了" + count + "篇文章");
        toastView.setVisibility(View.VISIBLE);
        toastView.postDelayed(new Runnable() {
            @Override
            public void run() {
                toastView.setVisibility(View.GONE);
            }
        }, SHOW_MILLIS);
    }
}
