/*
 * Base Dialog that holds optional callbacks and text for subclasses and can size its window from
 * the screen width minus equal side margins. Setters return the dialog, so calls can be chained.
 */
package com.sybevik.jianshu.common.widget.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.sybevik.jianshu.common.R;
import com.sybevik.jianshu.common.util.DeviceUiUtils;
import jianshu.foundation.util.ScreenUtils;

public class BaseDialog2 extends Dialog{
    protected ActionCallback actionCallback;

    protected CharSequence message;

    protected CharSequence title;

    protected ContentCallback contentCallback;

    /**
     * Without an explicit theme the dialog uses the MySimpleDialog style.
     */
    public BaseDialog2(Context context) {
        this(context, R.style.MySimpleDialog);
    }

    public BaseDialog2(Context context, int themeResId) {
        super(context, themeResId);
    }

    public BaseDialog2 setActionCallback(ActionCallback actionCallback) {
        this.actionCallback = actionCallback;
        return this;
    }

    public BaseDialog2 setContentCallback(ContentCallback contentCallback) {
        this.contentCallback = contentCallback;
        return this;
    }

    /**
     * Sets the window width to the screen width minus the margin on both sides. The margin is in
     * dp and is converted by DeviceUiUtils.dpToPx. Example: with a 1080 px screen, margin 20 and
     * dpToPx(20) = 60, the width is 1080 − 2 × 60 = 960 px.
     */
    protected void applyHorizontalMargin(int margin) {
        int screenWidth = ScreenUtils.getScreenWidth();
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = screenWidth - DeviceUiUtils.dpToPx(margin) * 2;
        window.setAttributes(layoutParams);
    }

    protected void applyDefaultMargin() {
        applyHorizontalMargin(20);
    }

    public interface ContentCallback {
        void onContentClick(View view);
    }

    public interface ActionCallback {
        void onAction(View view);
    }
}
