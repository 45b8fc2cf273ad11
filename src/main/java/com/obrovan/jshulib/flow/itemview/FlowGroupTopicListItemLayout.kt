/*
 * Binds a topic banner tile: the topic image fills the background with 4dp corners and data-only
 * disk caching, and its content becomes the title, or empty text when null.
 */
package com.obrovan.jshulib.flow.itemview

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.sybevik.jianshu.common.glide.ImageLoader
import com.sybevik.jianshu.common.util.DeviceUiUtils
import com.sybevik.jianshu.core.http.models.FeedTraceEvent
import com.sybevik.jianshu.core.http.models.GroupCenterTopicBannerModel
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.obrovan.jshulib.R
import com.obrovan.jshulib.urlroute.UrlRouter
import com.obrovan.wireless.tracker.EventTracker

class FlowGroupTopicListItemLayout @JvmOverloads constructor(private val mContext: Context, var attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(mContext, attrs, defStyleAttr) {



    fun bindData(topic: GroupCenterTopicBannerModel?, traceEvent: FeedTraceEvent?) {
        // A null topic leaves the view and any earlier click listener unchanged.
        if (topic != null) {
            ImageLoader.loadImageWithStrategy(topic.image_url, findViewById<ImageView>(R.id.iv_topic_bg), DeviceUiUtils.dpToPx(4f), 0, DiskCacheStrategy.DATA)
            findViewById<TextView>(R.id.tv_topic_ttile).text = topic.content ?: ""

            // A click opens the topic URL through the router and logs the click event with the
            // topic content as its title value.
            setOnClickListener {
                UrlRouter.openUrl(mContext, topic.url)
                EventTracker.trackListEvent("click_island_small_banner",
                        EventTracker.toStringList("title"),
                        EventTracker.toValueList("${topic.content}"))

            }
        }
    }
}
