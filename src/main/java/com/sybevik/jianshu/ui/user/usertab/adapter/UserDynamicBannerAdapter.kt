/*
 * Shows one image page per event in a ViewPager, loading each event's picture into a fresh
 * ImageView. A touch listener on every page writes the down and up coordinates and the view size
 * into one map that all pages share. On release it routes the tap: type 1 events hand that map to
 * the banner ad listener, and every other type opens the event's url. It then records a click
 * event carrying the title.
 */
package com.sybevik.jianshu.ui.user.usertab.adapter

import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.sybevik.jianshu.common.base.interfaces.OnItemTouchListener
import com.sybevik.jianshu.common.glide.ImageLoader
import com.sybevik.jianshu.common.util.DeviceUiUtils
import com.sybevik.jianshu.core.http.models.MiscInfo
import com.obrovan.jshulib.urlroute.UrlRouter
import com.obrovan.wireless.tracker.EventTracker
import jianshu.foundation.util.GsonUtil
import jianshu.foundation.util.LogUtil

/**
 * mData may be null, and getCount then returns 0, so the ViewPager asks for no pages.
 */
class UserDynamicBannerAdapter(var mContext: Context, private var mData: List<MiscInfo.CurrentEvent>?) : PagerAdapter() {

    /**
     * A single map serves every page and every gesture; each touch overwrites its keys, and the
     * same instance is handed to the ad listener.
     */
    private var clickLocation = mutableMapOf<String, Int>()
    private var onBannerAdTouchListener: OnItemTouchListener? = null

    fun setOnBannerAdTouchListener(onBannerAdTouchListener: OnItemTouchListener?) {
        this.onBannerAdTouchListener = onBannerAdTouchListener
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    override fun getCount(): Int {
        return mData?.size ?: 0
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view === obj
    }

    /**
     * Compares the JSON forms, so a new list with the same content reports no update.
     */
    fun isNeedUpdate(data: List<MiscInfo.CurrentEvent>?): Boolean {
        return GsonUtil.toJson(data) != GsonUtil.toJson(mData)
    }

    /**
     * Pages are built fresh on every call, and position indexes straight into mData.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        return mData?.let {
            val image = ImageView(mContext)
            image.setPadding(DeviceUiUtils.dpToPx(1f), 0, DeviceUiUtils.dpToPx(1f), 0)
            image.scaleType = ImageView.ScaleType.FIT_CENTER
            container.addView(image, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            ImageLoader.loadImageWithSizes(it[position].image, image, DeviceUiUtils.dpToPx(6f), 0)

            // Returning true consumes every event, so no click listener or parent sees these
            // touches; only ACTION_DOWN and ACTION_UP change state.
            image.setOnTouchListener { v, event ->
                if (event?.action == MotionEvent.ACTION_DOWN) {   //按下
                    clickLocation["__DOWN_X__"] = event.x.toInt()    //触摸点X
                    clickLocation["__DOWN_Y__"] = event.y.toInt()   //触摸点Y
                } else if (event?.action == MotionEvent.ACTION_UP) { //抬起
                    clickLocation["__UP_X__"] = event.x.toInt()    //抬起时X
                    clickLocation["__UP_Y__"] = event.y.toInt()   //抬起时Y

                    // Width and height are read at release time, after layout, so they reflect the
                    // drawn size.
                    clickLocation["__WIDTH__"] = image.width       //控件宽度
                    clickLocation["__HEIGHT__"] = image.height      //控件高度

                    // Type 1 means the ad listener handles the tap with the recorded coordinates;
                    // any other type is routed by url.
                    if (it[position].type == 1) {
                        onBannerAdTouchListener?.onItemTouch(clickLocation)
                    } else {
                        UrlRouter.openUrl(mContext, it[position].url)
                    }
                    // 埋点
                    EventTracker.trackContextListEvent(mContext, "click_banner_in_my_page",
                            EventTracker.buildKeyList("title"), EventTracker.buildValueList(it[position].title))
                }

                // Runs for every touch event, including moves, and logs the whole shared map.
                LogUtil.logInfo("VendorAdViewHolder", "clickLocation:" + GsonUtil.toJson(clickLocation))
                true
            }

            image
        } ?: super.instantiateItem(container, position)
    }

    /**
     * POSITION_NONE makes the ViewPager destroy and rebuild every page on notifyDataSetChanged.
     */
    override fun getItemPosition(`object`: Any): Int {
        return PagerAdapter.POSITION_NONE
    }
}
