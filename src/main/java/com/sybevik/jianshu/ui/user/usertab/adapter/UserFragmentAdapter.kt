/*
 * Drives a RecyclerView with exactly three fixed rows: a top info row, a creation row with a
 * banner, and an "other" row, each with its own layout and view type. Each bind asks the row's
 * layout to refresh itself. The creation row also receives the banner auto-scroll controller and
 * the ad touch listener. The controller is created lazily only when there are many banners, and it
 * is started only while the user page is visible. Callers pause, start or release it through the
 * public methods.
 */
package com.sybevik.jianshu.ui.user.usertab.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter
import com.sybevik.jianshu.common.base.interfaces.OnItemTouchListener
import com.sybevik.jianshu.common.widget.LoopViewpager.AutoScrollController
import com.sybevik.jianshu.ui.user.usertab.manager.UserMiscInfoManager
import com.sybevik.jianshu.ui.user.usertab.view.UserPageDynamicInfoItemLayout
import com.sybevik.jianshu.ui.user.usertab.view.UserPageOtherItemLayout
import com.sybevik.jianshu.ui.user.usertab.view.UserPageTopItemLayout
import com.obrovan.haruki.R

class UserFragmentAdapter(var mContext: Context) : BaseRecyclerViewAdapter<Any>() {

    private var mInflater: LayoutInflater = LayoutInflater.from(mContext)

    /**
     * Stays null until a bind sees many banners; once created it is kept and reused.
     */
    private var bannerAutoScrollTrigger: AutoScrollController? = null

    /**
     * Read only when the "other" row binds, so a change takes effect on the next bind of position
     * 2.
     */
    var mADHasDismissed: Boolean = false
    private var onBannerAdTouchListener: OnItemTouchListener? = null

    fun setOnBannerAdTouchListener(onBannerAdTouchListener: OnItemTouchListener?) {
        this.onBannerAdTouchListener = onBannerAdTouchListener
    }

    /**
     * With fewer than two banners, or no misc info, the existing controller is paused rather than
     * dropped.
     */
    private fun bindBannerAutoScrollTrigger() {
        if (UserMiscInfoManager.getInstance().misInfo?.hasManyBanners() != true) {
            pauseBannerAutoScrollTrigger()
            return
        }
        if (this.bannerAutoScrollTrigger == null) {
            this.bannerAutoScrollTrigger = AutoScrollController()
        }
        // The controller may be created while the page is hidden, but it is started only when the
        // page is visible.
        if (UserMiscInfoManager.getInstance().misInfo?.mUserInfoPageVisibleToUser == true) {
            startBannerAutoScrollTrigger()
        }
    }

    /**
     * Does nothing if no controller was ever created; the field keeps its reference afterwards.
     */
    fun destroyBannerAutoScrollTrigger() {
        this.bannerAutoScrollTrigger?.release()
    }

    fun pauseBannerAutoScrollTrigger() {
        this.bannerAutoScrollTrigger?.pause()
    }

    fun startBannerAutoScrollTrigger() {
        // Repeats the banner check so external start calls have no effect when there is only one
        // banner or none.
        if (UserMiscInfoManager.getInstance().misInfo?.hasManyBanners() != true) {
            return
        }
        this.bannerAutoScrollTrigger?.start()
    }

    override fun onBindItemViewHolder(holder: ThemeViewHolder, position: Int)
    {
        super.onBindItemViewHolder(holder, position)

        // Positions double as section ids because getViewType returns the position.
        when (position) {
            USER_PAGE_INFOV_SECTION -> {
                (holder.itemView as UserPageTopItemLayout).updateViewInfo()
            }
            USER_PAGE_CREATION_SECTION -> {
                (holder.itemView as UserPageDynamicInfoItemLayout).updateViewInfo()
                // Must run before the controller is handed over, so the layout gets the instance
                // created in this bind, or null if there have never been many banners.
                bindBannerAutoScrollTrigger()
                (holder.itemView as UserPageDynamicInfoItemLayout).setBannerAutoScrollTrigger(bannerAutoScrollTrigger)
                (holder.itemView as UserPageDynamicInfoItemLayout).setOnBannerAdTouchListener(onBannerAdTouchListener)
            }
            USER_PAGE_OTHER_SECTION -> {
                (holder.itemView as UserPageOtherItemLayout).updateViewInfo(mADHasDismissed)
            }
        }
    }

    /**
     * Returns null for any viewType outside 0 to 2; with three items and the view type equal to
     * the position, only those three occur.
     */
    override fun onCreateItemViewHolder(parent: ViewGroup?, viewType: Int): ThemeViewHolder? {

        var holder:ThemeViewHolder? = null

        when (viewType) {
            USER_PAGE_INFOV_SECTION -> {
                val view = mInflater.inflate(R.layout.item_user_page_top, parent, false)
                holder = UserPageTopViewHolder(view)
            }
            USER_PAGE_CREATION_SECTION -> {
                val view = mInflater.inflate(R.layout.item_user_page_creation, parent, false)
                holder = UserPageDynamicInfoViewHolder(view)
            }
            USER_PAGE_OTHER_SECTION -> {
                val view = mInflater.inflate(R.layout.item_user_page_other, parent, false)
                holder = UserPageOtherViewHolder(view)
            }
        }

        return holder
    }

    override fun getItemCount(): Int {
        return USER_PAGE_SCTION_COUNT
    }

    /**
     * Gives each row its own view type, so a holder is never recycled across sections and the
     * casts in onBindItemViewHolder hold.
     */
    override fun getViewType(position: Int): Int {
        return position
    }

    /**
     * The cast requires the inflated layout's root to be this class; the builder comes from
     * ThemeViewHolder.
     */
    class UserPageTopViewHolder(itemView: View) : ThemeViewHolder(itemView) {
        init {
            (itemView as UserPageTopItemLayout).setViewBuilder(mViewBuilder)
        }
    }

    class UserPageDynamicInfoViewHolder(itemView: View) : ThemeViewHolder(itemView) {
        init {
            (itemView as UserPageDynamicInfoItemLayout).setViewBuilder(mViewBuilder)
        }
    }

    class UserPageOtherViewHolder(itemView: View) : ThemeViewHolder(itemView) {
        init {
            (itemView as UserPageOtherItemLayout).setViewBuilder(mViewBuilder)
        }
    }

    companion object {
        /**
         * Must equal the number of section constants below, which run from 0 to 2.
         */
        const val USER_PAGE_SCTION_COUNT = 3

        const val USER_PAGE_INFOV_SECTION= 0

        const val USER_PAGE_CREATION_SECTION = 1

        const val USER_PAGE_OTHER_SECTION = 2
    }
}
