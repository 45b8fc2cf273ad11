package com.sybevik.jianshu.jspay.password;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.GridLayout;
import android.widget.TextView;

/**
 * The number pad under the wallet password cells: digits 1-9, 0 and a delete key, each key press
 * reported to the listener.
 */
public class PasswordKeyboardView extends GridLayout {
    private static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", "删除"};

    private IOnKeyboardListener listener;

    public PasswordKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColumnCount(3);
        int height = (int) (52 * getResources().getDisplayMetrics().density);
        for (final String key : KEYS) {
            TextView keyView = new TextView(context);
            keyView.setText(key);
            keyView.setGravity(Gravity.CENTER);
            keyView.setTextSize(20);
            keyView.setTextColor(0xFF333333);
            LayoutParams params = new LayoutParams(spec(UNDEFINED, 1f), spec(UNDEFINED, 1f));
            params.width = 0;
            params.height = height;
            keyView.setLayoutParams(params);
            if (!key.isEmpty()) {
                keyView.setOnClickListener(v -> {
                    if (listener == null) {
                        return;
                    }
                    if (key.equals("删除")) {
                        listener.onDeleteKeyEvent();
                    } else {
                        listener.onInsertKeyEvent(key);
                    }
                });
            }
            addView(keyView);
        }
    }

    public void setIOnKeyboardListener(IOnKeyboardListener listener) {
        this.listener = listener;
    }

    public interface IOnKeyboardListener {
        void onInsertKeyEvent(String text);

        void onDeleteKeyEvent();
    }
}
