/*
 * Runs the group-square home screen: an auto-scrolling banner carousel, a notice bar whose image
 * and text switchers rotate together, and a two-tab pager of child fragments. initView finds and
 * wires the views. loadData fetches banners and notices and installs a new pager adapter. Resume,
 * pause and visibility changes start or stop the banner scroller and notice rotator, so they
 * animate only while the screen is shown. The rotator is created only when the first non-empty
 * notice list arrives, so the safe calls on it do nothing before then. refresh and the tab-switch
 * methods reach child fragments through the adapter's cached instances.
 */
package com.obrovan.wireless.group.home

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageSwitcher
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextSwitcher
import android.widget.TextView
import android.widget.ViewSwitcher

import com.sybevik.jianshu.common.base.fragment.LazyLoadFragment
import com.sybevik.jianshu.common.base.theme.ThemeManager
import com.sybevik.jianshu.common.widget.LoopViewpager.BannerAutoScroller
import com.sybevik.jianshu.common.widget.LoopViewpager.LoopViewPager
import com.sybevik.jianshu.common.widget.NoticeRotator
import com.sybevik.jianshu.common.widget.viewpagerindicator.CirclePageIndicator
import com.sybevik.jianshu.core.http.HttpClient
import com.sybevik.jianshu.core.http.apis.GroupNoticeRequest
import com.sybevik.jianshu.core.http.observers.ResultSubscriber
import com.sybevik.jianshu.core.http.models.BannerRB
import com.sybevik.jianshu.core.http.models.GroupSquareNotice
import com.sybevik.jianshu.core.http.models.TraceEventMessage
import com.obrovan.group.R
import com.obrovan.jshulib.refresh.ITabRefreshSwitch
import com.obrovan.jshulib.universal.banner.BannerPagerAdapter
import com.obrovan.jshulib.urlroute.UrlRouter
import com.obrovan.wireless.group.recommend.AllGroupsActivity
import com.obrovan.wireless.tracker.Tracker
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

import jianshu.foundation.util.ScreenUtil

import kotlinx.android.synthetic.main.fragment_homepage_group.*

/**
 * 小岛广场
 */
class GroupHomeFragment : LazyLoadFragment() {

    // Takes no arguments, so a new instance carries no bundle state.
    companion object {
        fun newInstance(): GroupHomeFragment {
            return GroupHomeFragment()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_homepage_group
    }

    override fun getRootViewId(): Int {
        return R.id.coordinator_layout_group_square
    }


    /* banner */
    private var bannerPager: LoopViewPager? = null
    // Set to GONE when there are no banners or only one.
    private var bannerIndicator: CirclePageIndicator? = null

    private var bannerAdapter: BannerPagerAdapter? = null
    // Attached to the pager in initView. Each banner reload stops it, and setBanners restarts it
    // only when the result is non-empty.
    private var bannerScroller: BannerAutoScroller? = null


    /*小岛公告*/
    /**
     * 公告滑动器
     */
    private var noticeImageSwitcher: ImageSwitcher? = null
        private set
    private var noticeTextSwitcher: TextSwitcher? = null
        private set
    /**
     * 小岛公告控制器
     */
    private var noticeController: NoticeRotator? = null

    /**
     * 公告布局
     */
    private var noticeLayout: LinearLayout? = null
    private var noticeDivider: View? = null

    // Set in initView by casting parentFragment, so the parent must implement ITabRefreshSwitch or
    // the cast throws.
    lateinit var mTabRefreshSwitch: ITabRefreshSwitch

    override fun onResume() {
        super.onResume()
        bannerScroller?.start()
        noticeController?.start()
    }

    override fun onPause() {
        super.onPause()
        bannerScroller?.stop()
        noticeController?.stop()
    }

    // Covers pages that stay resumed while hidden. Becoming visible also calls
    // refreshSquareFragment, which pauses exposure on the square tab when that tab is current.
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            bannerScroller?.start()
            noticeController?.start()
            refreshSquareFragment()
        } else {
            bannerScroller?.stop()
            noticeController?.stop()
        }
    }

    // Hands the current switchers back to an existing controller once view state is restored.
    // Nothing happens if no controller exists yet.
    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        noticeController?.attach(noticeImageSwitcher, noticeTextSwitcher)
    }

    override fun initView(rootView: View?) {
        super.initView(rootView)
        mTabRefreshSwitch = parentFragment as ITabRefreshSwitch
        if (rootView != null) {
            // The divider's background color comes from a theme attribute, not a fixed color.
            mViewBuilder.setId(R.id.divider).setBackgroundColorAttr(R.attr.divider_light_gray).build<View>()
            //大图 banner
            bannerPager = findView(R.id.lvp_big_banner)
            bannerIndicator = findView(R.id.indicator_big_banner)
            // Sets the banner height to one third of the screen width, using integer division. For
            // example, a screen 1080 px wide gives a height of 360 px.
            bannerPager?.layoutParams?.height = ScreenUtil.getScreenWidth() / 3
            bannerScroller = BannerAutoScroller()
            bannerScroller?.attach(this.bannerPager)

            //公告栏
            noticeLayout = mViewBuilder.setId(R.id.ll_notice_layout).build()
            noticeDivider = mViewBuilder.setId(R.id.divider_notice).setBackgroundDivider().build()
            // Both switchers share these two Animation objects, so the notice icon and text slide
            // in and out together.
            val inAnim = AnimationUtils.loadAnimation(rootView.context, R.anim.slide_bottom_in)
            val outAnim = AnimationUtils.loadAnimation(rootView.context, R.anim.slide_top_out)
            noticeTextSwitcher = findView(R.id.text_switcher_notice)
            noticeTextSwitcher?.inAnimation = inAnim
            noticeTextSwitcher?.outAnimation = outAnim
            // Supplies the two child views that the switcher alternates between.
            noticeTextSwitcher?.setFactory(NoticeTextFactory(rootView))
            noticeTextSwitcher?.setOnClickListener(object : View.OnClickListener {
                @SensorsDataInstrumented
                override fun onClick(v: View?) {
                    // Both switchers send clicks to the same handler, so tapping either one opens
                    // the notice currently shown.
                    openIslandNotice()
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                }
            })
            noticeImageSwitcher = findView(R.id.image_switcher_notice)
            noticeImageSwitcher?.inAnimation = inAnim
            noticeImageSwitcher?.outAnimation = outAnim
            noticeImageSwitcher?.setFactory(NoticeImageFactory(rootView))
            noticeImageSwitcher?.setOnClickListener(object : View.OnClickListener {
                @SensorsDataInstrumented
                override fun onClick(v: View?) {
                    openIslandNotice()
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                }
            })
            //全部小岛
            val tvAllGroups: TextView = mViewBuilder.setId(R.id.tv_all_groups).setTextColorBlackGray().build()
            tvAllGroups.setOnClickListener(AllGroupsClickListener(rootView))
        }
    }

    /**
     * 点击公告
     */
    private fun openIslandNotice() {
        // Reads the notice the rotator is displaying. If the controller was never created or has
        // no current notice, the click does nothing.
        val item = noticeController?.getCurrentNotice()
        if (item != null) {
            val traceEventMessage = TraceEventMessage()
            traceEventMessage.source = "小岛广场公告"
            // Routes to the notice URL with a trace source label, then sends a click event
            // carrying the notice content and URL.
            UrlRouter.route(context, item.url, traceEventMessage)
            Tracker.newEvent("click_island_notice")
                .setContent(item.content)
                .addProperty("url", item.url)
                .send()
        }
    }

    override fun loadData() {
        loadBannersAndNotices()
        // Each call replaces the pager adapter with a new one, which drops the cached child
        // fragments of the old adapter.
        this.group_square_vp.adapter = GroupPagerAdapter(childFragmentManager)
        this.group_tab_layout?.setupWithViewPager(this.group_square_vp)
    }

    private fun refreshSquareFragment() {
        val fragment = getCurrentFragment()
        if (fragment is GroupHomeSquareFragment) {
            fragment.pauseExposure()
        }
    }

    /**刷新*/
    override fun refresh() {
        val fragment = getCurrentFragment()
        if (fragment is GroupHomeSquareFragment) {
            fragment.scrollToTopAndRefresh()
        }
    }

    // Returns null when the pager or its adapter is not ready, for example before loadData.
    // Otherwise getItem returns the adapter's cached fragment for the current page, creating it
    // only when nothing is cached.
    private fun getCurrentFragment(): Fragment? {
        val vp = group_square_vp
        val adapter = vp?.adapter
        if (adapter is GroupPagerAdapter) {
            return adapter.getItem(vp.currentItem)
        }
        return null
    }

    /**
     * 加载顶部的banner，公告
     */
    fun loadBannersAndNotices() {
        loadBanners()
        loadNotices()
    }

    /**
     * 加载最顶上的banner
     */
    private fun loadBanners() {
        // Stops scrolling before the request. The carousel stays stopped if the response is empty
        // or fails, because only setBanners restarts it. The request is bound to the fragment's
        // lifecycle.
        bannerScroller?.stop()
        HttpClient.getDefaultApi()
            .getBanners("group", false)
            .a<List<BannerRB>>(bindToLifecycle())
            .a(HttpClient.applySchedulers())
            .subscribe(object : ResultSubscriber<List<BannerRB>>() {
                override fun onSuccess(dataList: List<BannerRB>?) {
                    setBanners(dataList)
                }
            })
    }

    private fun setBanners(dataList: List<BannerRB>?) {
        // A null list is treated as empty, so both the pager and the indicator are hidden.
        val banners = dataList ?: arrayListOf()
        val count = banners.size
        this.bannerPager?.visibility = if (count > 0) View.VISIBLE else View.GONE
        this.bannerIndicator?.visibility = if (count > 0) View.VISIBLE else View.GONE
        if (count > 0) {
            bannerAdapter = BannerPagerAdapter(this.context, banners)
            bannerPager?.adapter = bannerAdapter
            bannerIndicator?.setViewPager(this.bannerPager)
            bannerAdapter?.setSource("小岛")
            // One banner locks paging and hides the indicator, overriding the VISIBLE set above.
            // For example, a count of 1 gives locked with the indicator GONE, and a count of 3
            // gives unlocked with the indicator VISIBLE.
            bannerPager?.setLocked(count == 1)
            bannerIndicator?.visibility = if (count != 1) View.VISIBLE else View.GONE
            bannerScroller?.start()
        }
    }

    /**
     * 加载公告
     */
    private fun loadNotices() {
        // An empty or null response leaves the notice bar's visibility unchanged and the
        // controller stopped.
        noticeController?.stop()
        HttpClient.getRetrofit()
            .create(GroupNoticeRequest::class.java)
            .getGroupSquareNotices()
            .a(bindToLifecycle())
            .a(HttpClient.applySchedulers())
            .subscribe(object : ResultSubscriber<List<GroupSquareNotice>>() {
                override fun onSuccess(groupSquareNotices: List<GroupSquareNotice>?) {
                    if (!groupSquareNotices.isNullOrEmpty()) {
                        noticeLayout?.visibility = View.VISIBLE
                        noticeDivider?.visibility = View.VISIBLE
                        // Created lazily with the switchers found in initView.
                        if (noticeController == null) {
                            noticeController = NoticeRotator(noticeImageSwitcher, noticeTextSwitcher)
                        }
                        // Stopping, replacing the list, showing the first item and then starting
                        // again restarts the rotation from the first new notice.
                        noticeController!!.stop()
                        noticeController!!.setNotices(groupSquareNotices)
                        noticeController!!.showFirst()
                        noticeController!!.start()
                    }
                }
            })
    }

    // Provides two fixed pages, the square at position 0 and followed groups at position 1, and
    // keeps one instance of each.
    class GroupPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        private val titles = arrayOf("广场", "我的")
        private var squareFragment: GroupHomeSquareFragment? = null
        private var followedFragment: GroupHomeMyFollowedFragment? = null

        override fun getItem(position: Int): Fragment {
            return when (position) {
                0 -> {
                    // Reuses the cached fragment, so repeated getItem calls for the same position
                    // return the same object.
                    squareFragment = squareFragment ?: GroupHomeSquareFragment.newInstance()
                    squareFragment!!
                }
                1 -> {
                    followedFragment = followedFragment ?: GroupHomeMyFollowedFragment.newInstance()
                    followedFragment!!
                }
                else -> Fragment()
            }
        }

        /**
         * FragmentPagerAdapter can return a fragment the FragmentManager restored, without calling
         * getItem. Recording that instance keeps the cache pointing at the attached fragment that
         * getCurrentFragment returns.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val fragment = super.instantiateItem(container, position)
            when (fragment) {
                is GroupHomeSquareFragment -> squareFragment = fragment
                is GroupHomeMyFollowedFragment -> followedFragment = fragment
            }
            return fragment
        }

        override fun getCount(): Int {
            return titles.size
        }

        /**
         * Valid only for positions 0 and 1, matching getCount.
         */
        override fun getPageTitle(position: Int): CharSequence {
            return titles[position]
        }
    }

    override fun onSwitchTheme(themeEnum: ThemeManager.THEME, typedValue: TypedValue) {
        super.onSwitchTheme(themeEnum, typedValue)
        // Needs the fragment to be attached, because the non-null assertion throws when context is
        // null.
        val context = context!!
        val theme = context.theme
        val tabLayout = this.group_tab_layout
        if (tabLayout != null) {
            // Resolves the theme attribute to a resource id for the unselected tab color. The
            // selected color is a fixed resource that does not change with the theme.
            theme.resolveAttribute(R.attr.color_2f_b1, typedValue, true)
            val colorNormal = context.resources.getColor(typedValue.resourceId)
            val colorSelected = context.resources.getColor(R.color.red_ea6f5a)
            tabLayout.setTabTextColors(colorNormal, colorSelected)
        }
    }

    fun switchToMyFollowedTab() {
        val vp = group_square_vp
        val adapter = vp.adapter
        // Switches only after loadData has installed the adapter and it reports a second page.
        if (adapter is GroupPagerAdapter && adapter.count > 1) {
            group_square_vp.currentItem = 1
        }
    }

    /**
     * 一些事件处理
     */
    class AllGroupsClickListener(private val rootView: View) : View.OnClickListener {
        @SensorsDataInstrumented
        override fun onClick(v: View?) {
            // Opens the all-groups screen with the captured root view's context, then sends a
            // click event.
            AllGroupsActivity.launch(rootView.context)
            Tracker.newEvent("click_island_all").send()
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
        }
    }

    /**
     * 小岛公告容器提供者（Text）
     */
    class NoticeTextFactory(private val rootView: View) : ViewSwitcher.ViewFactory {
        override fun makeView(): View {
            return createNoticeView()
        }

        private fun createNoticeView(): TextView {
            val noticeTextView =
                LayoutInflater.from(rootView.context).inflate(R.layout.item_group_notice, null) as TextView
            return noticeTextView
        }
    }

    /**
     * 小岛公告容器提供者（Image）
     */
    class NoticeImageFactory(private val rootView: View) : ViewSwitcher.ViewFactory {
        override fun makeView(): View {
            return createNoticeImage()
        }

        private fun createNoticeImage(): ImageView {
            // Uses FIT_CENTER so the notice image keeps its aspect ratio inside the switcher.
            val imageView = ImageView(rootView.context)
            imageView.scaleType = ImageView.ScaleType.FIT_CENTER
            return imageView
        }
    }
}
