/*
 * Shows a horizontal card of free books for members, and hides it when the request fails, returns
 * nothing, or the user dismissed it within the last thirty days. renderCardView must run first: it
 * stores the context and root view, attaches the shared adapter to the RecyclerView, wires the
 * pull-left gesture and the more button, then calls loadDatas. The overflow menu either opens the
 * member page or stores a dismissal timestamp in SettingsPrefs, which shouldShowCardView reads on
 * later loads. switchTheme works through the stored root view, so it has no effect before
 * renderCardView.
 */
package com.sybevik.jianshu.ui.user.membership

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sybevik.jianshu.common.util.DeviceUiUtils
import com.sybevik.jianshu.common.view.pull_left_refresh.PullLeftScrollListener
import com.sybevik.jianshu.common.view.pull_left_refresh.PullLeftToRefreshLayout
import com.sybevik.jianshu.common.widget.HorizontalItemDecoration
import com.sybevik.jianshu.common.widget.window.popup.PopupListMenu
import com.sybevik.jianshu.core.http.HttpClientManager
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver
import com.sybevik.jianshu.core.http.models.MemberFreeBooksRespModel
import com.sybevik.jianshu.core.utils.ApiUrls
import com.sybevik.jianshu.jsuser.R
import com.obrovan.jshulib.manager.NotebookOpener
import com.obrovan.wireless.tracker.EventTracker
import jianshu.foundation.bus.BusinessBus
import jianshu.foundation.util.SettingsPrefs

// 免费看书模块
class MemberFreeBooksCard : View.OnClickListener {
    /**
     * Card container found by renderCardView; while it is null, showing and hiding do nothing.
     */
    private var mCardView: View? = null
    private var mContext: Context? = null
    private var mRootView: View? = null
    /**
     * A new popup is built on every click of the more button.
     */
    private var mPopupListMenu: PopupListMenu? = null

    private var mPullLeftToRefreshLayout: PullLeftToRefreshLayout? = null

    /**
     * Only turns GONE into VISIBLE; a card that is INVISIBLE stays that way.
     */
    private fun displayCardView() {
        if (mCardView != null && mCardView!!.visibility == View.GONE) {
            mCardView!!.visibility = View.VISIBLE
        }
    }

    private fun hideCardView() {
        mCardView?.visibility = View.GONE
    }

    /**
     * The item callback casts mContext to Activity, so renderCardView needs an Activity context
     * for taps on a book to work.
     */
    private val mAdapter: MemberFreeBooksAdapter = MemberFreeBooksAdapter { item ->
        NotebookOpener.openNotebook(mContext as Activity, item.notebook_id.toString() + "", "会员免费看")
        EventTracker.trackEventAndLog(mContext, "view_clubfree_book")
    }

    /**
     * True when no dismissal is stored (0) or the last one is more than 30 days old. Example:
     * dismissed 31 days ago gives a gap of 2,678,400,000 ms, which is greater than 2,592,000,000,
     * so the card shows again.
     */
    private fun shouldShowCardView(): Boolean {
        val lastTimestamp = SettingsPrefs.getLong(SHOULD_SHOW_CARD_VIEW)
        return if (lastTimestamp == 0L) {
            true
        } else {
            val currentTimestamp = System.currentTimeMillis()
            // The 1000L makes the product a Long, so the 30-day value of 2,592,000,000 ms does not
            // overflow Int.
            val month = 1000L * 60 * 60 * 24 * 30
            currentTimestamp - lastTimestamp > month
        }
    }

    /**
     * On a recent dismissal this returns without touching visibility, so the card keeps whatever
     * visibility the layout already gave it.
     */
    fun loadDatas() {
        if (!shouldShowCardView()) {
            return
        }

        HttpClientManager.getApiService().getFreeBooks(1, 10)
            .compose(HttpClientManager.wrapResponse())
            .subscribe(object : BaseResponseObserver<List<MemberFreeBooksRespModel>>() {
                override fun onSuccess(datas: List<MemberFreeBooksRespModel>?) {
                    // A null or empty list hides the card rather than showing an empty row.
                    if (datas.isNullOrEmpty()) {
                        hideCardView()
                    } else {
                        displayCardView()
                        mAdapter.setItems(datas)
                    }
                }

                // Any request error hides the card, so a failed fetch never leaves an empty card
                // on screen.
                override fun onError(e: Throwable) {
                    hideCardView()
                }
            })
    }

    override fun onClick(v: View?) {
        mPopupListMenu = PopupListMenu(v?.context)
        mPopupListMenu!!.show(v, arrayOf("查看全部", "不感兴趣"), -30,
                object : PopupListMenu.OnItemClickListener {
                    override fun onClick(itemIndex: Int, item: String?): Boolean {
                        // Indexes follow the label array above: 0 opens the member page, 1
                        // dismisses the card.
                        when (itemIndex) {
                            0 -> {
                                BusinessBus.post(mContext, "mainApps/startActionUri", ApiUrls.USER_MEMBER)
                                EventTracker.trackContextListEvent(mContext, "vipclub_page_from", EventTracker.toStringList("origin"), EventTracker.toList("我的页面底部会员广告模块"))
                            }
                            1 -> {
                                hideCardView()
                                // The current time in ms starts the 30-day window that
                                // shouldShowCardView checks.
                                SettingsPrefs.setLong(SHOULD_SHOW_CARD_VIEW, System.currentTimeMillis())
                                EventTracker.trackEventAndLog(mContext, "click_club_not_interest")
                            }
                        }
                        return false
                    }
                })

    }

    fun renderCardView(context: Context?, rootView: View) {
        this.mContext = context
        this.mRootView = rootView
        mCardView = rootView.findViewById(R.id.free_books_look_ly)
        val btn = rootView.findViewById<ImageView>(R.id.iv_more_action)
        mPullLeftToRefreshLayout = rootView.findViewById(R.id.free_books_card_left_refresh_layout)
        val rvFreeBooks = rootView.findViewById<RecyclerView>(R.id.rv_member_ship)

        // 10 dp converted to pixels, used as the gap between items.
        val itemDecoration = DeviceUiUtils.dpToPx(10f)
        val horizontalItemDecoration = HorizontalItemDecoration(context, itemDecoration)
        horizontalItemDecoration.setSpace(itemDecoration)
        val layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        rvFreeBooks.layoutManager = layoutManager
        rvFreeBooks.addItemDecoration(horizontalItemDecoration)

        rvFreeBooks.setHasFixedSize(true)
        mAdapter.disableFooter()
        rvFreeBooks.adapter = mAdapter

        // Pulling the list left opens the same member page as menu item 0 and logs the same event.
        mPullLeftToRefreshLayout?.setOnRefreshListener(object : PullLeftToRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                BusinessBus.post(mContext, "mainApps/startActionUri", ApiUrls.USER_MEMBER)
                EventTracker.trackContextListEvent(mContext, "vipclub_page_from", EventTracker.toStringList("origin"), EventTracker.toList("我的页面底部会员广告模块"))
            }
        })
        mPullLeftToRefreshLayout?.setViewPagerParent(true)
        // While the pull layout is scrolling, the RecyclerView asks its parents not to intercept
        // touches, so the gesture is not taken over by an enclosing pager.
        mPullLeftToRefreshLayout?.setOnScrollListener(object : PullLeftScrollListener {
            override fun onScrollChange(isScroll: Boolean) {
                rvFreeBooks.requestDisallowInterceptTouchEvent(isScroll)
            }
        })

        btn.setOnClickListener(this)
        // Loading comes last, so the adapter is attached and mCardView is set before any response
        // arrives.
        loadDatas()
    }

    /**
     * All attributes are resolved into the one shared typeValue, so each resourceId must be read
     * right after its own resolveAttribute call, before the next call overwrites it.
     */
    fun switchTheme(newTheme: Resources.Theme, typeValue: TypedValue) {
        val layout = mRootView?.findViewById<ViewGroup>(R.id.free_books_look_layout)
        val leftRefreshLayout = mRootView?.findViewById<ViewGroup>(R.id.free_books_card_left_refresh_layout)
        val divider0 = mRootView?.findViewById<View>(R.id.free_books_look_divider0)
        val divider1 = mRootView?.findViewById<View>(R.id.free_books_look_divider)
        val divider2 = mRootView?.findViewById<View>(R.id.free_books_look_divider1)
        val tvFreeLook = mRootView?.findViewById<TextView>(R.id.tv_free_look)

        val resource = mContext?.resources
        if (layout != null) {
            newTheme.resolveAttribute(R.attr.common_bg_white_black, typeValue, true)
            layout.setBackgroundResource(typeValue.resourceId)
        }
        if(leftRefreshLayout != null) {
            newTheme.resolveAttribute(R.attr.common_bg_white_black, typeValue, true)
            leftRefreshLayout.setBackgroundResource(typeValue.resourceId)
        }
        if (divider0 != null) {
            newTheme.resolveAttribute(R.attr.listview_divider, typeValue, true)
            divider0.setBackgroundResource(typeValue.resourceId)
        }

        if (divider1 != null) {
            newTheme.resolveAttribute(R.attr.bg_mine, typeValue, true)
            divider1.setBackgroundResource(typeValue.resourceId)
        }

        if (divider2 != null) {
            newTheme.resolveAttribute(R.attr.listview_divider, typeValue, true)
            divider2.setBackgroundResource(typeValue.resourceId)
        }
        if (tvFreeLook != null) {
            newTheme.resolveAttribute(R.attr.text_color_1, typeValue, true)
            if (resource != null) {
                // The color is read through the stored context's resources; if mContext is null
                // the text color is left unchanged.
                tvFreeLook.setTextColor(resource.getColor(typeValue.resourceId))
            }
        }
        mPullLeftToRefreshLayout?.finishRefresh()
        // Rebinds every item so the rows are redrawn after the theme change.
        mAdapter.notifyDataSetChanged()
    }

    companion object {
        /**
         * Preference key that holds the time of the last dismissal in milliseconds; 0 means the
         * card was never dismissed.
         */
        const val SHOULD_SHOW_CARD_VIEW = "should_show_free_books_look_card_view"
    }
}
