/*
 * Adds up to two banner rows, a big rotating banner and then a row of small topic banners, ahead
 * of the inherited info-flow feed, and shifts every feed position past them. getItemCount rebuilds
 * the position-to-type table that getViewType, onBindItemViewHolder and the dislike listener read,
 * so it must run before them in each layout pass. The update methods replace a banner list and
 * refresh the whole list. The trigger methods start, pause or release the one auto-scroll
 * controller that is handed to big-banner holders.
 */
package com.obrovan.wireless.group.home.adapter

import android.util.SparseArray
import android.view.LayoutInflater
import android.view.ViewGroup

import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter.ThemeViewHolder
import com.sybevik.jianshu.common.widget.LoopViewpager.AutoScrollController
import com.sybevik.jianshu.core.http.models.BannerRB
import com.sybevik.jianshu.core.http.models.GroupCenterTopicBannerModel
import com.obrovan.jshulib.R
import com.obrovan.jshulib.flow.BaseInfoFlowAdapter
import com.obrovan.jshulib.flow.holder.FlowGroupTopicListNewViewHolder
import com.obrovan.jshulib.flow.util.IRemovedItemListener
import com.obrovan.jshulib.universal.adapter.BigBannerViewHolder

class GroupCenterDiscoverAdapter: BaseInfoFlowAdapter() {

    companion object {
        const val CONST_TYPE_BIG_BANNER = 1001
        const val CONST_TYPE_SMALL_BANNER = 1002
    }

    private var mBigBanners: List<BannerRB>? = null
    private var mSmallBanners: List<GroupCenterTopicBannerModel>? = null
    /**
     * Maps row position to banner view type and is filled only in getItemCount, so key 0 is the
     * big banner when present, otherwise the small banner.
     */
    private var mExtraTypes = SparseArray<Int>()
    /**
     * Created only by initToStartTrigger, and only when there are two or more big banners; every
     * big-banner holder made afterwards shares it.
     */
    private var autoScrollTrigger: AutoScrollController? = null

    private fun hasBigBanners(): Boolean {
        return mBigBanners != null && mBigBanners!!.isNotEmpty()
    }

    private fun hasSmallBanners(): Boolean {
        return mSmallBanners != null && mSmallBanners!!.isNotEmpty()
    }

    private fun hasManyBigBanner(): Boolean {
        // Elvis binds tighter than the comparison, so a null list counts as size 0 and this is
        // true only for two or more banners.
        return mBigBanners?.size ?: 0 > 1
    }

    private fun initToStartTrigger() {
        if (hasManyBigBanner()) {
            // Reuses an existing controller, so holders already attached to it keep working after
            // a banner refresh.
            autoScrollTrigger = autoScrollTrigger ?: AutoScrollController()
            autoScrollTrigger?.start()
        } else {
            pauseTrigger()
        }
    }

    override fun getViewType(position: Int): Int {
        // Positions below the banner count come from the table and the rest are shifted down; e.g.
        // with both banners, position 2 asks the base adapter for feed item 0.
        return if (position < mExtraTypes.size()) {
            mExtraTypes[position]
        } else super.getViewType(position - mExtraTypes.size())
    }

    override fun getItemCount(): Int {
        val size = super.getItemCount()
        // Banner rows are placed before the feed items
        mExtraTypes.clear()
        if (hasBigBanners()) {
            mExtraTypes.put(mExtraTypes.size(), CONST_TYPE_BIG_BANNER)
        }
        if (hasSmallBanners()) {
            mExtraTypes.put(mExtraTypes.size(), CONST_TYPE_SMALL_BANNER)
        }
        return size + mExtraTypes.size()
    }

    override fun onBindItemViewHolder(holder: ThemeViewHolder?, position: Int) {
        when (getViewType(position)) {
            // With as?, a holder of another class leaves the row unbound instead of throwing.
            CONST_TYPE_BIG_BANNER -> (holder as? BigBannerViewHolder)?.bindBanners(mBigBanners)
            CONST_TYPE_SMALL_BANNER -> (holder as? FlowGroupTopicListNewViewHolder)?.bindData(mSmallBanners)
            else -> super.onBindItemViewHolder(holder, position - mExtraTypes.size())
        }
    }

    override fun onCreateItemViewHolder(parent: ViewGroup?, viewType: Int): ThemeViewHolder? {
        return when (viewType) {
            CONST_TYPE_BIG_BANNER -> BigBannerViewHolder.create(parent).apply {
                // Passes the controller as it is at creation time; with a single big banner none
                // exists yet, so null is attached.
                attachLoopHelper(autoScrollTrigger)
            }
            CONST_TYPE_SMALL_BANNER -> FlowGroupTopicListNewViewHolder(LayoutInflater.from(parent?.context).inflate(R.layout.item_flow_group_topic_list_new, parent, false), fromType)
            else -> super.onCreateItemViewHolder(parent, viewType)
        }
    }

    fun updateBigBanners(bigBanners: List<BannerRB>?) {
        mBigBanners = bigBanners
        // Runs before the refresh so the controller exists by the time new big-banner holders are
        // created.
        initToStartTrigger()
        notifyDataSetChanged()
    }

    fun updateSmallBanners(smallBanners: List<GroupCenterTopicBannerModel>?) {
        mSmallBanners = smallBanners
        notifyDataSetChanged()
    }

    fun startTrigger() {
        // Never creates a controller; it only resumes one made earlier by updateBigBanners, and
        // only while two or more banners remain.
        if (autoScrollTrigger != null && hasManyBigBanner()) {
            autoScrollTrigger?.start()
        }
    }

    fun pauseTrigger() {
        autoScrollTrigger?.pause()
    }

    fun destroyTrigger() {
        autoScrollTrigger?.release()
    }

    override fun getDislikeListener(holder: ThemeViewHolder): IRemovedItemListener {
        return object : IRemovedItemListener {
            override fun onItemRemoved() {
                // Turns the holder's current adapter position into a feed index by subtracting
                // banner rows and header rows; it is read when the dislike fires, so earlier
                // insertions or removals are reflected.
                removeItem(holder.adapterPosition - mExtraTypes.size() - headersCount)
            }
        }
    }
}
