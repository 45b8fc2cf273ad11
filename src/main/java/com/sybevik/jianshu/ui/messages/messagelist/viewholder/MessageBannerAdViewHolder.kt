/*
 * Shows a banner ad in the message list and reports where the user touched it. The constructor
 * sets the row height from the screen width. bindData loads the ad image and wires the touch and
 * close listeners. The touch listener collects the down point, the up point and the row size in
 * one map and hands that map to the item touch listener on release.
 */
package com.sybevik.jianshu.ui.messages.messagelist.viewholder

import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter
import com.sybevik.jianshu.common.base.interfaces.OnItemTouchListener
import com.sybevik.jianshu.common.glide.ImageLoader
import com.sybevik.jianshu.core.http.models.ad.IADEntity
import com.obrovan.haruki.R
import jianshu.foundation.util.GsonUtil
import jianshu.foundation.util.LogUtil
import jianshu.foundation.util.ScreenUtils

class MessageBannerAdViewHolder(itemView: View): BaseRecyclerViewAdapter.ThemeViewHolder(itemView) {
    private val ivBannerAd: ImageView = itemView.findViewById(R.id.iv_banner_ad)
    private val ivClose : ImageView = itemView.findViewById(com.welvodor.overseas.R.id.iv_close)

    /**
     * The map is kept across touches and never cleared, so each report carries the latest down and
     * up points.
     */
    private var clickLocation: MutableMap<String, Int> = mutableMapOf()

    fun bindData(adData: IADEntity?, onItemTouchListener: OnItemTouchListener?, onCloseListener: View.OnClickListener?) {
        // A null ad leaves the image and any earlier listeners as they are.
        if(adData == null) return

        ImageLoader.loadImageIfConnected(adData.ADMainImage, ivBannerAd, 0)

        onItemTouchListener?.let {
            itemView.setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                    when (event?.action) {
                        MotionEvent.ACTION_DOWN -> {
                            clickLocation["__DOWN_X__"] = event?.x?.toInt() ?: 0
                            clickLocation["__DOWN_Y__"] = event?.y?.toInt() ?: 0
                        }
                        MotionEvent.ACTION_UP -> {
                            clickLocation["__UP_X__"] = event?.x?.toInt() ?: 0
                            clickLocation["__UP_Y__"] = event?.y?.toInt() ?: 0
                            clickLocation["__WIDTH__"] = itemView.width
                            clickLocation["__HEIGHT__"] = itemView.height
                            // Only a release reports, and by then the map holds the down point of
                            // the same gesture.
                            onItemTouchListener.onItemTouch(clickLocation)
                        }
                    }
                    LogUtil.logInfo("VendorAdViewHolder", "clickLocation:" + GsonUtil.toJson(clickLocation))
                    // Returning true consumes every event, including moves and cancels.
                    return true
                }
            })
        }

        onCloseListener?.let {
            ivClose.setOnClickListener(it)
        }
    }

    init {
        // This gives a fixed 100:640 banner ratio using integer math: a 1080 px wide screen gives
        // 108000 / 640 = 168 px.
        itemView.layoutParams.height = ScreenUtils.getScreenWidth() * 100 / 640
    }
}
