/*
 * Shows toasts from any thread while keeping toast failures from crashing the app. Each show
 * request is posted through ThreadUtil.runOnUiThread. Below Android O, the toast's internal
 * handler is swapped for a SafeToastHandler that swallows exceptions during dispatch, using the
 * fields looked up once in the static block. When ScreenUtils reports that system toasts can't be
 * shown, the text and duration go to com.mic.etoast2.b.a instead. Any exception while showing is
 * posted on BusinessBus.
 */
package com.sybevik.jianshu.common.util;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import java.lang.reflect.Field;

import jianshu.foundation.bus.BusinessBus;
import jianshu.foundation.util.ScreenUtils;
import jianshu.foundation.util.ThreadUtil;

/**
 * SafeToast: API 26 以下通过反射替换 {@link Toast} 内部的 Handler，吞掉其分发消息时抛出的异常
 */
public class SafeToast {

    private static Field tnField;
    private static Field handlerField;

    static {
        try {
            tnField = Toast.class.getDeclaredField("mTN");
            tnField.setAccessible(true);
            handlerField = tnField.getType().getDeclaredField("mHandler");
            handlerField.setAccessible(true);
        } catch (Exception ignored) {
        }
    }

    public static void showShort(Context context, CharSequence msg) {
        showToast(context, msg, Toast.LENGTH_SHORT);
    }

    public static void showLong(Context context, CharSequence msg) {
        showToast(context, msg, Toast.LENGTH_LONG);
    }

    public static void showResId(Context context, int resId) {
        CharSequence text = context.getResources().getText(resId);
        showShort(context, text);
    }

    private static void hookToast(Toast toast) {
        try {
            Object tn = tnField.get(toast);
            Handler preHandler = (Handler) handlerField.get(tn);
            // The previous handler is kept as the delegate, so messages are still handled the same
            // way, but with dispatch errors caught.
            handlerField.set(tn, new SafeToastHandler(preHandler));
        } catch (Exception e) {
            // ignore
        }
    }

    public static void showToast(final Context context, final CharSequence text, final int duration) {
        // Null or empty text, or a finishing context, drops the request silently.
        if (ActivityUtils.isFinishing(context) || TextUtils.isEmpty(text)) {
            return;
        }

        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (ScreenUtils.canShowSystemToast()) {
                        Toast toast = Toast.makeText(context, text, duration);
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                            hookToast(toast);
                            toast.show();
                        } else {
                            toast.show();
                        }
                    } else {
                        com.mic.etoast2.b.a(text, duration);
                    }
                } catch (Exception e) {
                    BusinessBus.post(null, "mainApps/postException2Bugly", e);
                }
            }
        });
    }

    /**
     * Created inside the runnable passed to runOnUiThread, so the no-argument Handler constructor
     * binds it to the Looper of the thread running that runnable.
     */
    private static class SafeToastHandler extends Handler {
        private Handler delegate;

        public SafeToastHandler(Handler delegate) {
            this.delegate = delegate;
        }

        @Override
        public void dispatchMessage(Message msg) {
            try {
                super.dispatchMessage(msg);
            } catch (Exception ignored) {
            }
        }

        /**
         * super.dispatchMessage calls this for messages without a callback, which routes them to
         * the original handler.
         */
        @Override
        public void handleMessage(Message msg) {
            delegate.handleMessage(msg);
        }
    }
}
