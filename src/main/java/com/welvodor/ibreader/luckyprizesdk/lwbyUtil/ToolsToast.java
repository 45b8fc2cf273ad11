/*
 * Shows a text toast near the top of the screen, inflated from toast_top_layout with the
 * application context and kept as one shared Toast instance. Only on Android API 25, the static
 * initializer looks up Toast's private mTN field and its mHandler through reflection. Each show
 * then swaps that handler for a wrapper that catches and prints exceptions thrown while the toast
 * handles its messages.
 */
package com.welvodor.ibreader.luckyprizesdk.lwbyUtil;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.TextView;
import android.widget.Toast;

import com.welvodor.ibreader.luckyprizesdk.R;
import com.welvodor.ibreader.luckyprizesdk.lwbyNetwork.ApplicationData;
import com.welvodor.ibreader.luckyprizesdk.lwbyNetwork.utils.Tools;

import java.lang.reflect.Field;

public class ToolsToast {

    private static Toast mBlackToast;
    private static Field sField_TN;
    private static Field sField_TN_Handler;

    static {
        // On other versions both fields stay null and hook is never called.
        if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.N_MR1) {
            try {
                sField_TN = Toast.class.getDeclaredField("mTN");
                sField_TN.setAccessible(true);
                sField_TN_Handler = sField_TN.getType().getDeclaredField("mHandler");
                sField_TN_Handler.setAccessible(true);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Android 7.1.1 (API 25): wraps the toast's internal handler so that
     * exceptions thrown while handling its messages are caught.
     */
    private static void hook(Toast toast) {
        try {
            Object tn = sField_TN.get(toast);
            Handler preHandler = (Handler) sField_TN_Handler.get(tn);
            // If the lookup failed, the null field throws here and is caught, so the toast still
            // shows without the wrapper.
            sField_TN_Handler.set(tn, new SafelyHandlerWrapper(preHandler));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }



    /**
     * The string named context is the text shown, and longShow selects LENGTH_LONG. Any failure,
     * such as ApplicationData.globalContext being null, is printed and nothing appears.
     */
    public static void showBlackToast(String context, boolean longShow) {
        try {
            Context appContext = ApplicationData.globalContext;
            LayoutInflater inflater = (LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            TextView textView = (TextView) inflater.inflate(R.layout.toast_top_layout, null);
            textView.setText(context);
            // The toast is created once; later calls reuse it with a new view and duration.
            if (mBlackToast == null) {
                mBlackToast = new Toast(appContext);
            }
            mBlackToast.setView(textView);
            mBlackToast.setDuration(longShow ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
            // The offset is 100 dp from the top, converted to pixels.
            mBlackToast.setGravity(Gravity.TOP, 0, Tools.dipToPixel(100));
            if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.N_MR1) {
                hook(mBlackToast);
            }
            mBlackToast.show();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private static class SafelyHandlerWrapper extends Handler {

        private Handler impl;

        public SafelyHandlerWrapper(Handler impl) {
            this.impl = impl;
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                impl.handleMessage(msg);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
