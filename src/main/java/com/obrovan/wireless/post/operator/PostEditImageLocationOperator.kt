/*
 * Resizes the edit area of a post-editing page depending on whether the soft keyboard is open. A
 * global-layout listener on the page root compares the decor view's height with the visible window
 * frame. When the keyboard state flips, the edit root's height changes: it wraps its content while
 * the keyboard shows, and otherwise fills the gap between the title bar's bottom and the bottom
 * bar's top. initOperator registers the listener and clear removes it, so the two calls must be
 * paired.
 */
package com.obrovan.wireless.post.operator

import android.content.Intent
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity
import com.sybevik.jianshu.common.util.DeviceUiUtils
import com.sybevik.jianshu.common.widget.operator.BaseOperator
import com.sybevik.jianshu.core.http.models.GroupInfoResp
import com.obrovan.group.R

class PostEditImageLocationOperator(activity: BaseJianShuActivity?) : BaseOperator<GroupInfoResp>(activity) {

    /**
     * Last seen keyboard state, so the layout is updated only when the state flips rather than on
     * every layout pass.
     */
    private var mSoftShown = false
    private val mTopBarHeight by lazy { DeviceUiUtils.dpToPx(47f) }
    private val mVisibleThreshold by lazy { DeviceUiUtils.dpToPx(150f) }
    /**
     * -1 marks the height as not yet measured.
     */
    private var mContentHeight = -1

    override fun clear() {
        mActivity?.findViewById<View>(R.id.rl_page_root)?.viewTreeObserver?.removeOnGlobalLayoutListener(mGlobalLayoutListener)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}

    override fun initOperator(any: Any?) {
        mActivity?.findViewById<View>(R.id.rl_page_root)?.viewTreeObserver?.addOnGlobalLayoutListener(mGlobalLayoutListener)
    }

    private val mGlobalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        val r = Rect()
        mActivity?.window?.decorView?.getWindowVisibleDisplayFrame(r)
        val screenHeight = r.height()
        // For example, a decor height of 2000 and a visible frame of 1200 give 800, which is above
        // the 150dp threshold, so the keyboard counts as shown.
        val heightDiff = (mActivity?.window?.decorView?.height ?: 0) - screenHeight
        val softShown = heightDiff > mVisibleThreshold
        if (softShown != mSoftShown) {
            mSoftShown = softShown
            updateBottomPicLocation()
        }
    }

    fun updateBottomPicLocation() {
        fun getBottomBarTopYLocation(): Int {
            val array = intArrayOf(0, 0)
            mActivity?.findViewById<View>(R.id.ll_check_box_root)?.getLocationOnScreen(array)
            return array[1]
        }

        fun getTopBarBottomYLocation(): Int {
            val array = intArrayOf(0, 0)
            mActivity?.findViewById<View>(R.id.title_root)?.getLocationOnScreen(array)
            // The title bar's bottom is its top plus a fixed 47dp, not a measured height.
            return array[1] + mTopBarHeight
        }

        // The content height is measured once and then cached
        fun getContentHeight() = if (mContentHeight != -1) mContentHeight else (getBottomBarTopYLocation() - getTopBarBottomYLocation()).also { mContentHeight = it }

        val editRoot = mActivity?.findViewById<View>(R.id.edit_root)
        editRoot?.run {
            val layoutParams = layoutParams
            // For example, a bottom bar top at y=1800 and a title bottom at y=241 give a fixed
            // height of 1559.
            layoutParams.height = if (mSoftShown) ViewGroup.LayoutParams.WRAP_CONTENT else getContentHeight()
            this.layoutParams = layoutParams
        }
    }
}
