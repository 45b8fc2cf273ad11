/*
 * Binds one badge model into a card's icon, name, award-date and description views, and forwards
 * taps on the whole card to a position callback that the owner assigns.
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

class BadgeGallarylItemLayout @JvmOverloads constructor(var mContext: Context, attributes: AttributeSet? = null, defStyleAttr: Int = 0)
    : LinearLayout(mContext, attributes, defStyleAttr) {

    /**
     * Defaults to a no-op, so taps do nothing until an owner assigns a listener.
     */
    var mItemClickListener: (position: Int) -> Unit = {}

    fun setData(badgeModel: BadgeModel?, position: Int) {
        // A null model leaves the views and any earlier click listener as they were.
        badgeModel?.let {
            ImageLoader.loadImageDefaultPlaceholder(it.image_url, findViewById<ImageView>(R.id.iv_badge_icon))
            findViewById<TextView>(R.id.tv_badge_name).text = it.text
            findViewById<TextView>(R.id.tv_rewarded_date).text = "- 获得于${DateFormatUtil.formatDate(it.time)} -"
            findViewById<TextView>(R.id.tv_badge_intro).text = it.desc

            // The position is captured when the card is bound, so the card must be bound again
            // before taps report a new index.
            this.setOnClickListener {
                mItemClickListener(position)
            }
        }
    }
}
