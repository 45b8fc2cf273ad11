package com.sybevik.jianshu.ui.user.usertab.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

/**
 * The third-party ad slot at the bottom of the user tab. No ad network answers here, so a request
 * finds no ad: the slot stays hidden and the dismiss listener hears that it is gone.
 */
class UserMinePageADView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var mADDismissListener: (Boolean) -> Unit = {}

    fun setMADDismissListener(listener: (Boolean) -> Unit) {
        mADDismissListener = listener
    }

    fun requestAD() {
        removeAllViews()
        visibility = View.GONE
        mADDismissListener(true)
    }

    fun switchTheme() {
    }

    fun destroyADView() {
        removeAllViews()
    }
}
