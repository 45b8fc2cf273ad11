/*
 * Binds a badge into a row of the reorder list, with a drag handle that signals the start of a
 * sort gesture through mSortBtnListener.
 */
package com.sybevik.jianshu.ui.user.userinfo.adapter.itemview

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.sybevik.jianshu.common.glide.ImageLoader
import com.sybevik.jianshu.core.http.models.article.BadgeModel
import com.sybevik.jianshu.jsuser.R

class BadgeDetailOrderlItemLayout @JvmOverloads constructor(
    var mContext: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(mContext, attrs, defStyleAttr) {
    /**
     * A null model leaves the row unchanged. Only sortable badges show the drag handle, and the
     * handle's touch listener is set again on every bind.
     */
    fun setData(badgeModel: BadgeModel?, position: Int) {
        badgeModel?.let {
            ImageLoader.loadImageDefaultPlaceholder(it.image_url, findViewById<ImageView>(R.id.iv_badge))
            findViewById<TextView>(R.id.tv_badge_name).text = it.text
            val ivDragView = findViewById<ImageView>(R.id.iv_drag_view)
            ivDragView.visibility = if (badgeModel.isSortable) View.VISIBLE else View.GONE
            // The callback runs on the initial press only. Returning false leaves the touch event
            // unconsumed, so it goes on to the normal view handling.
            ivDragView.setOnTouchListener { _, event ->
                if (event.action == MotionEvent.ACTION_DOWN && ivDragView.visibility == View.VISIBLE) {
                    mSortBtnListener.invoke()
                }
                false
            }
        }
    }

    var mSortBtnListener: () -> Unit = {}
}
