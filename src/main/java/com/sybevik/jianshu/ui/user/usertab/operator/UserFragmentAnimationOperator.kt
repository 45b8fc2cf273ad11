/*
 * Fades the user tab's title bar and status bar view in as its list scrolls away from the top.
 * initOperator attaches a scroll listener to the fragment's RecyclerView. On each scroll event,
 * the listener measures how much of the list's first item is still visible and turns the hidden
 * share into an alpha for both views. The fragment must already have a view when initOperator
 * runs.
 */
package com.sybevik.jianshu.ui.user.usertab.operator

import android.content.Intent
import android.graphics.Rect
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity
import com.sybevik.jianshu.common.widget.operator.BaseFragmentOperator
import com.sybevik.jianshu.ui.user.usertab.UserFragmentRefactor
import com.obrovan.haruki.R

class UserFragmentAnimationOperator(activity: BaseJianShuActivity?) :
    BaseFragmentOperator<Any, UserFragmentRefactor>(activity) {

    companion object {
        /**
         * Visible percentage for a fully shown item, and the baseline that the hidden share is
         * measured from.
         */
        const val CONST_DEFAULT_PERCENT = 100
        /**
         * Hidden percentage at which alpha reaches 1, since alpha is the hidden share divided by
         * this value.
         */
        const val CONST_BASE_HIDDEN_PERCENT = 30
    }

    override fun initOperator(any: Any?) {
        // Without an attached fragment the operator does nothing and no listener is registered.
        val fragment = mFragment ?: return

        // Percentage of the view's height that is currently visible on screen
        val percentOfItem: (View) -> Int = { view ->
            val rect = Rect()
            view.getLocalVisibleRect(rect)

            val height = view.height
            when {
                rect.top == 0 && rect.bottom == height -> CONST_DEFAULT_PERCENT
                // Top clipped off-screen: height 400 with rect.top 100 gives (400 - 100) * 100 /
                // 400 = 75, and a bottom clipped at 100 gives 25 below.
                rect.top > 0 -> (height - rect.top) * 100 / height
                rect.bottom >= 1 && rect.bottom < height -> rect.bottom * 100 / height
                else -> CONST_DEFAULT_PERCENT
            }
        }

        // Visible percentage of the list's first item, only while it is at position 0
        val percentOfList: (RecyclerView) -> Int = { view ->
            var percent: Int = 100
            val linearLayoutManager = view.layoutManager as? LinearLayoutManager
            if ((linearLayoutManager?.findFirstVisibleItemPosition() ?: 0) > 0) percent = 0
            linearLayoutManager?.findFirstVisibleItemPosition()?.takeIf { itemPos -> itemPos == 0 }?.let {
                // This stays at 100 when position 0 has no laid-out view.
                linearLayoutManager.findViewByPosition(it)?.let { view ->
                    percent = percentOfItem(view)
                }
            }
            percent
        }
        // One listener is added per initOperator call, and nothing here removes it.
        fragment.requireView().findViewById<RecyclerView>(R.id.user_fragment_recycle)?.addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Example: a first item 85% visible gives (100 - 85) / 30 = 0.5, and 70% gives
                // 1.0. A first visible position past 0 reports 0, giving 100 / 30.
                val newAlpha = (CONST_DEFAULT_PERCENT - percentOfList(
                    fragment.requireView().findViewById<RecyclerView>(R.id.user_fragment_recycle)
                )) / CONST_BASE_HIDDEN_PERCENT.toFloat()
                fragment.requireView().findViewById<FrameLayout>(R.id.rl_title_bar)?.alpha = newAlpha
                fragment.requireView().findViewById<View>(R.id.v_user_status_bar)?.alpha = newAlpha

                fragment.requireView().findViewById<FrameLayout>(R.id.rl_title_bar)?.alpha =
                    (CONST_DEFAULT_PERCENT - percentOfList(
                        fragment.requireView().findViewById<RecyclerView>(R.id.user_fragment_recycle)
                    )) / CONST_BASE_HIDDEN_PERCENT.toFloat()
            }
        })
    }

    /**
     * This operator has no result handling and no resources to release, so both callbacks are
     * empty.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    override fun clear() {
    }
}
