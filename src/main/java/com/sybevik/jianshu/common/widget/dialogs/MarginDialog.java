/*
 * Dialog whose window width is the screen width minus a left and right margin, applied when a
 * layout resource is set as content.
 */
package com.sybevik.jianshu.common.widget.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

import com.sybevik.jianshu.common.R;
import com.sybevik.jianshu.common.util.DeviceUiUtils;
import jianshu.foundation.util.ScreenUtils;

public class MarginDialog extends Dialog {
    private int leftRightMargin = 0;

    public MarginDialog(Context context) {
        this(context, R.style.MySimpleDialog);
    }

    public interface ConfirmListener {

        void onNegativeClicked();

        void onPositiveClicked();
    }

    public MarginDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        int width = ScreenUtils.getScreenWidth();
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            // A margin of 0 or less falls back to 20; the margin goes through dp2px and is
            // doubled. If dp2px(20) returns 60 on a 1080-wide screen, the width is 960.
            params.width = width - DeviceUiUtils.dp2px(leftRightMargin > 0 ? leftRightMargin : getDefaultLeftRightMargin()) * 2;
            window.setAttributes(params);
        }
    }

    private int getDefaultLeftRightMargin() {
        return 20;
    }

    /**
     * Only takes effect if called before setContentView(int).
     */
    public void setLeftRightMargin(int leftRightMargin) {
        this.leftRightMargin = leftRightMargin;
    }
}
