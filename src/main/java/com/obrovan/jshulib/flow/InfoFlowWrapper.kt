/*
 * Turns a RecyclerView of feed items into a source of visibility and impression events. A scroll
 * listener added at construction ignores callbacks unless the fragment's userVisibleHint or the
 * activity's isActive holds. Otherwise it stores the scroll state, drives an
 * ItemsVisibilityCalculator, forwards the event to an optional outside listener and runs
 * trackImps. The adapter, layout manager and calculator are read from the RecyclerView on first
 * use and then cached, so they should be attached before scrolling or data handling starts.
 * trackImps works out how much of each on-screen item shows and reports impressions at set
 * thresholds.
 */
package com.obrovan.jshulib.flow

import android.annotation.SuppressLint
import android.graphics.Rect
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity
import com.sybevik.jianshu.common.util.DeviceUiUtils
import com.sybevik.jianshu.common.videolist.visibility.scroll.ListItemProvider
import com.sybevik.jianshu.common.videolist.visibility.scroll.RecyclerScrollAccessor
import com.sybevik.jianshu.common.visibility.utils.calculator.ItemsVisibilityCalculator
import com.sybevik.jianshu.common.visibility.utils.items.ListItem
import com.sybevik.jianshu.core.http.models.flow.Flow
import com.obrovan.jshulib.ad.FlowAdManager
import com.obrovan.wireless.tracker.EventTracker
import com.obrovan.wireless.tracker.TrackingReporter
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import java.util.ArrayList
import java.util.concurrent.TimeUnit
import jianshu.foundation.event.RxSchedulers
import jianshu.foundation.util.LogUtil

/**
 * Callbacks only do work when one of mFragment or mActivity is non-null and visible or active.
 * With both null, every scroll event is dropped.
 */
class InfoFlowWrapper(
    var mFragment: Fragment?,
    var mActivity: BaseJianShuActivity?,
    var mRecyclerView: RecyclerView
) : ListItemProvider {
    private var mBaseInfoFlowAdapter: BaseInfoFlowAdapter? = null
    private var mLayoutManager: LinearLayoutManager? = null
    private var mCalculator: ItemsVisibilityCalculator? = null
    /**
     * Last state from onScrollStateChanged, passed to the calculator on each onScrolled.
     */
    private var mScrollState = 0
    /** 已上报过曝光的广告 impId */
    private val impIdRecords = ArrayList<String>()
    /**
     * Outside listener that gets the same callbacks, but only after the visibility gate passes.
     */
    var onScrollListener: RecyclerView.OnScrollListener? = null
    /**
     * Taken off the item height when an item crosses the list's bottom edge.
     */
    private var dividerHeight: Int = DeviceUiUtils.dpToPx(10f)

    constructor(activity: BaseJianShuActivity?, recyclerView: RecyclerView) : this(
        null,
        activity,
        recyclerView
    )

    constructor(fragment: Fragment?, recyclerView: RecyclerView) : this(
        fragment,
        null,
        recyclerView
    )

    init {
        mRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Gate: the fragment must have userVisibleHint, or the activity must report
                // isActive.
                if (!(mFragment != null && mFragment!!.userVisibleHint || mActivity != null && mActivity!!.isActive)) {
                    return
                }
                mScrollState = newState
                calculator?.onScrollStateChanged()
                onScrollListener?.onScrollStateChanged(
                    recyclerView,
                    newState
                )
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (!(mFragment != null && mFragment!!.userVisibleHint || mActivity != null && mActivity!!.isActive)) {
                    return
                }
                // Exceptions are printed and swallowed so scrolling goes on. A throw in trackImps
                // also skips the calculator and the outside listener for that event.
                try {
                    trackImps()
                    calculator?.onScroll(mScrollState)
                    onScrollListener?.onScrolled(
                        recyclerView,
                        dx,
                        dy
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
    }

    /**
     * Returns the bound view holder at the adapter position only if it implements ListItem.
     * Otherwise, including positions with no view on screen, it returns null.
     */
    override fun getListItem(i: Int): ListItem? {
        val viewHolder = mRecyclerView.findViewHolderForAdapterPosition(i)
        return if (viewHolder is ListItem) {
            viewHolder
        } else {
            null
        }
    }

    /**
     * Caches the first non-null adapter. An adapter of another type makes the cast throw
     * ClassCastException.
     */
    private val adapter: BaseInfoFlowAdapter?
        get() = if (mBaseInfoFlowAdapter != null) {
            mBaseInfoFlowAdapter
        } else {
            mBaseInfoFlowAdapter = mRecyclerView.adapter as BaseInfoFlowAdapter?
            mBaseInfoFlowAdapter
        }

    private val layoutManager: LinearLayoutManager?
        get() = if (mLayoutManager != null) {
            mLayoutManager
        } else {
            mLayoutManager = mRecyclerView.layoutManager as LinearLayoutManager?
            mLayoutManager
        }

    /**
     * Stays null until a layout manager exists, and then builds a calculator once with this
     * wrapper as the item provider.
     */
    private val calculator: ItemsVisibilityCalculator?
        get() = if (mCalculator != null) {
            mCalculator
        } else {
            val layoutManager = layoutManager
            if (layoutManager != null) {
                mCalculator = ItemsVisibilityCalculator(this, RecyclerScrollAccessor(layoutManager, mRecyclerView))
                mCalculator
            } else {
                null
            }
        }

    /**
     * Edits the list in place after FlowAdManager has seen the full list. Because the test is `!=
     * true`, a null adapter removes every item; with a set adapter, each unsupported flowType is
     * removed.
     */
    fun handleInfoFlowData(flowList: MutableList<Flow>) {
        FlowAdManager.instance.handleFlowVendorAdData(flowList)

        val iterator: MutableIterator<Flow> = flowList.iterator()
        while (iterator.hasNext()) {
            val item = iterator.next()
            if (adapter?.isSupportType(item.flowType) != true) {
                iterator.remove()
            }
        }
    }

    override fun listItemSize(): Int {
        return adapter?.itemCount ?: 0
    }

    fun trackImps() {
        // Uses the first and last partly visible positions. With no layout manager both are 0, and
        // the loop finds no view.
        val firstCompletelyVisibleItemPos = layoutManager?.findFirstVisibleItemPosition() ?: 0
        val lastCompletelyVisibleItemPos = layoutManager?.findLastVisibleItemPosition() ?: 0
        val recyclerViewVisibleRect = Rect()
        mRecyclerView.getGlobalVisibleRect(recyclerViewVisibleRect)
        var i = firstCompletelyVisibleItemPos
        while (i <= lastCompletelyVisibleItemPos) {
            val v = layoutManager?.findViewByPosition(i)
            if (v != null) {
                val itemGlobalVisibleRect = Rect()
                val itemHeight = v.height //item总高度
                // Height is 0 before layout. Skipping such items avoids a division by zero.
                if (itemHeight > 0) { //视图显示后才能够准确定位
                    v.getGlobalVisibleRect(itemGlobalVisibleRect)

                    //view底部>= recyclerview底部，此时view可能为item可见的最后一个view
                    var percent: Int
                    // When the item reaches past the list's bottom edge, the share is measured
                    // from its top, and the divider height is taken off the item height when the
                    // item is taller than it. For example, a 300 px item with a 30 px divider and
                    // 135 px shown gives 135 * 100 / 270 = 50.
                    if (itemGlobalVisibleRect.bottom >= recyclerViewVisibleRect.bottom) {
                        percent =
                            (recyclerViewVisibleRect.bottom - itemGlobalVisibleRect.top) * 100 / (if (itemHeight > dividerHeight) itemHeight - dividerHeight else itemHeight)
                    } else {
                        // Otherwise the share is measured from the list's top edge. A 200 px item
                        // whose bottom sits 150 px below the list top gives 150 * 100 / 200 = 75.
                        percent =
                            (itemGlobalVisibleRect.bottom - recyclerViewVisibleRect.top) * 100 / itemHeight
                    }

                    // Clamped because a fully shown item can go past 100 once the divider is taken
                    // off. For example, 300 px shown over 270 gives 111.
                    if (percent > 100) {
                        percent = 100
                    }

                    val feed = adapter?.getItem(i)

                    // Impression URLs need at least half the item shown, while vendor ads below
                    // need only 30 percent.
                    if (percent >= 50) {
                        TrackingReporter.reportImpressionUrls(feed)
                    }

                    feed?.let { item ->
                        if (item.flowObject?.isVendorAd == true && percent >= 30) {
                            // FlowAdManager is called on every qualifying scroll pass. Only the
                            // analytics event below is limited to once per impId.
                            FlowAdManager.instance.trackImps(item.flowObject?.vendorAd)

                            item.flowObject?.vendorAd?.let { vendorAd ->
                                vendorAd.impId?.let { impressionId ->
                                    var id: String? = impressionId
                                    // An impId already in impIdRecords is not reported again for
                                    // the life of this wrapper.
                                    if (impIdRecords.contains(impressionId)) {
                                        id = null
                                    }
                                    id?.let { adId ->
                                        val params = EventTracker.newAnalysisParams("thirdparty_ad_flow_impression")
                                        params.vendor(item.flowObject?.vendorAd?.vendor)
                                        params.type(item.flowObject.type.toString())
                                        params.origin(
                                            adapter?.fromType?.source ?: "其他"
                                        )
                                        params.send()

                                        impIdRecords.add(adId)
                                    }
                                }
                            }
                        }
                    }

                    // Logged for each laid-out item whether or not it reached a threshold.
                    LogUtil.logInfo(
                        "HomePageItemVisible",
                        "position:$i percent:$percent"
                    )
                }
            }
            i++
        }
    }

    /**
     * Waits 100 ms so the refreshed rows are laid out before visibility is measured. The
     * subscription is not kept, so it cannot be cancelled.
     */
    @SuppressLint("CheckResult")
    fun trackImpsAfterRefresh() {
        /** 延迟 100 毫秒后再计算曝光 */
        Observable.timer(100, TimeUnit.MILLISECONDS)
            .compose(RxSchedulers.applySchedulers())
            .subscribe(Consumer { trackImps() })
    }
}
