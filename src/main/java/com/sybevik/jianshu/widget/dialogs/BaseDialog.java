/*
 * Widens the dialog window to the screen width minus a margin on each side, applied whenever a
 * layout resource is set as content. The margin is the value from setLeftRightMargin, or 20 dp
 * when that is zero or less, so it must be set before setContentView runs.
 */
package com.sybevik.jianshu.widget.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

import com.sybevik.jianshu.common.util.AssetUtil;
import com.obrovan.haruki.R;

public class BaseDialog extends Dialog {

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * 工作中一定要注意内置的样式是怎样的，这样才能更好的使用它
     */
    public BaseDialog(Context context) {
        this(context, R.style.MySimpleDialog);
    }

    /**
     * Zero or less means unset, so the default margin applies.
     */
    private int leftRightMargin = 0;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // 让弹窗宽度占满屏幕，但是左右留有一定的空隙
        int width = AssetUtil.getScreenWidth();
        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            // For example, if dpToPx gives 60 on a 1080 px wide screen, the width becomes 1080 -
            // 120 = 960.
            int margin = AssetUtil.dpToPx(leftRightMargin > 0 ? (float) leftRightMargin : getDefaultLeftRightMargin());
            // 设置宽度
            lp.width = width - margin * 2;
            dialogWindow.setAttributes(lp);
        }
    }

    private int getDefaultLeftRightMargin() {
        return 20;
    }

    public void setLeftRightMargin(int leftRightMargin) {
        this.leftRightMargin = leftRightMargin;
    }

}
