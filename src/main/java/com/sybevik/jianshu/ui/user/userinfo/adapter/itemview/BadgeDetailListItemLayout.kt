/*
 * Fills one badge row with image, title and formatted time, and reports a click on the row to a
 * callback as an index.
 */
package com.sybevik.jianshu.ui.user.userinfo.adapter.itemview

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.sybevik.jianshu.common.glide.ImageLoader
import com.sybevik.jianshu.core.http.models.article.BadgeModel
import com.sybevik.jianshu.jsuser.R

import jianshu.foundation.util.DateFormatUtil

class BadgeDetailListItemLayout @JvmOverloads constructor(
    var mContext: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(mContext, attrs, defStyleAttr) {
    /**
     * A null model changes nothing. The click listener captures the position given here, so a
     * click reports that value rather than the row's current place in the list.
     */
    fun setData(badgeModel: BadgeModel?, position: Int) {
        badgeModel?.let {
            ImageLoader.loadImageDefaultPlaceholder(badgeModel.image_url, findViewById<ImageView>(R.id.iv_badge))
            findViewById<TextView>(R.id.tv_badge_title).text = badgeModel.text
            findViewById<TextView>(R.id.tv_badge_date).text = DateFormatUtil.formatTime(badgeModel.time).toString()
            this.setOnClickListener {
                mItemClickListener.invoke(position)
            }
        }
    }

    /**
     * Defaults to a no-op, so clicks are ignored until a caller assigns a handler.
     */
    var mItemClickListener: (Int) -> Unit = {}
}
