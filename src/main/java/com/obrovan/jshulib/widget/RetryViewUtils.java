/*
 * Inflates the retry layout and attaches a click listener to its retry button, either while
 * creating the view or afterwards on an existing one.
 */
package com.obrovan.jshulib.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.obrovan.jshulib.R;

public class RetryViewUtils {
    public static View createRetryView(Context ctx, View.OnClickListener retryListener) {
        return createRetryView(LayoutInflater.from(ctx), retryListener);
    }

    public static View createRetryView(LayoutInflater inflater, View.OnClickListener retryListener) {
        // Inflated with no parent, so the caller's container supplies the layout params.
        View retryView = inflater.inflate(R.layout.layout_retry, null);

        // A null listener leaves the button untouched here. bindRetryListener instead passes null
        // through, which clears any listener already set.
        if (retryListener != null) {
            Button retryBtn = (Button) retryView.findViewById(R.id.btn_retry);
            retryBtn.setOnClickListener(retryListener);
        }

        return retryView;
    }

    public static void bindRetryListener(View retryView, View.OnClickListener retryListener) {
        if (retryView == null) {
            return;
        }

        Button retryBtn = (Button) retryView.findViewById(R.id.btn_retry);
        retryBtn.setOnClickListener(retryListener);
    }
}
