/*
 * Renders a looping banner of current events on the user page, plus a reminder to bind WeChat and
 * phone. Both read a snapshot of the session user and the misc info taken from their singletons.
 * After inflation it sizes the banner and sets up the reminder, but banner pages are filled only
 * when updateViewInfo runs. updateViewInfo re-reads both snapshots, rebuilds the banner adapter
 * only when the list has changed, and then reruns the reminder setup. A timestamp stored in
 * SettingsPrefs throttles how often the reminder appears.
 */
package com.sybevik.jianshu.ui.user.usertab.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.obrovan.haruki.R
import com.sybevik.jianshu.common.base.interfaces.OnItemTouchListener
import com.sybevik.jianshu.common.base.theme.ThemeBinding
import com.sybevik.jianshu.common.widget.LoopViewpager.AutoScrollController
import com.sybevik.jianshu.common.widget.LoopViewpager.LoopViewPager
import com.sybevik.jianshu.common.widget.viewpagerindicator.CirclePageIndicator
import com.sybevik.jianshu.core.http.models.MiscInfo
import com.sybevik.jianshu.core.http.models.UserRB
import com.sybevik.jianshu.core.user.UserSessionManager
import com.sybevik.jianshu.ui.user.settings.main.view.BaseSettingLinearLayout
import com.sybevik.jianshu.ui.user.usertab.adapter.UserDynamicBannerAdapter
import com.sybevik.jianshu.ui.user.usertab.manager.UserMiscInfoManager
import com.obrovan.wireless.tracker.EventTracker
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import jianshu.foundation.bus.BusinessBus
import jianshu.foundation.util.DateFormatUtil
import jianshu.foundation.util.ScreenUtils
import jianshu.foundation.util.SettingsPrefs

class UserPageDynamicInfoItemLayout @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) :
        BaseSettingLinearLayout(context, attrs, defStyleAttr) {

    /**
     * Snapshots taken at construction and replaced on each updateViewInfo call.
     */
    private var mUser: UserRB? = null
    private var mMiscInfo: MiscInfo? = null
    /**
     * Handed to each newly built adapter, so a listener set later reaches the banner only on the
     * next rebuild.
     */
    private var onBannerAdTouchListener: OnItemTouchListener? = null

    override fun getItemsWhenLogout(): List<View> = ArrayList()

    override fun getUnSatisfiedItems(): List<View> = ArrayList()

    override fun updateExtraThemeView(builder: ThemeBinding.Builder?) {
    }

    init {
        val sessionManager = UserSessionManager.getInstance()
        mUser = sessionManager.currentUser
        val manager = UserMiscInfoManager.getInstance()
        mMiscInfo = manager.misInfo
    }

    private fun initFunction() {
        initViewFuction()
    }

    /**
     * 初始化封面活动的高度和绑定微信手机的提示
     */
    private fun initViewFuction() {
        val rlDynamicBannerRoot = findViewById<RelativeLayout>(R.id.dynamic_banner_root)
        // The banner height is one fifth of the screen width minus 30dp. For example, a 1080px
        // screen at 3x density gives (1080 - 90) / 5 = 198px.
        rlDynamicBannerRoot.layoutParams.height =
                (ScreenUtils.getScreenWidth() - rlDynamicBannerRoot.resources.getDimensionPixelSize(com.sybevik.jianshu.R.dimen.spacing_30dp)) / 5
        // No user or an already bound account hides the reminder.
        if (mUser == null || mUser!!.isBindWechatAndPhone) {
            findViewById<RelativeLayout>(R.id.bind_wechat_phone_root).visibility = GONE
        } else {
            val lastTime = SettingsPrefs.getLong3("key_remind_bind_wechat_phone_time")
            // The reminder shows when the stored time is 0 or more than 7 days have passed since
            // it was stored. While shown, the time is reset to 0, so the reminder stays eligible
            // until one of the two buttons stores the current time.
            if (lastTime == 0L || DateFormatUtil.daysSince(lastTime) > 7) {
                findViewById<RelativeLayout>(R.id.bind_wechat_phone_root).visibility = VISIBLE
                SettingsPrefs.setLong("key_remind_bind_wechat_phone_time", 0)
                findViewById<TextView>(R.id.iv_to_bind).setOnClickListener {
                    BusinessBus.post(mContext, "login/callBindWeChatOrMobilActivityWithUserInfo",
                        mUser!!.mobile_number, mUser!!.wechat_nickname)
                    findViewById<RelativeLayout>(R.id.bind_wechat_phone_root).visibility = GONE
                    // Storing the current time hides the reminder for the next 7 days.
                    SettingsPrefs.setLong("key_remind_bind_wechat_phone_time",
                        System.currentTimeMillis())
                    SensorsDataAutoTrackHelper.trackViewOnClick(it)
                }
                findViewById<ImageView>(R.id.iv_bind_wechat_phone_tip_close).setOnClickListener {
                    findViewById<RelativeLayout>(R.id.bind_wechat_phone_root).visibility = GONE
                    SettingsPrefs.setLong("key_remind_bind_wechat_phone_time",
                        System.currentTimeMillis())
                    SensorsDataAutoTrackHelper.trackViewOnClick(it)
                }
            } else {
                findViewById<RelativeLayout>(R.id.bind_wechat_phone_root).visibility = GONE
            }
        }
    }

    /**
     * 更新动态设置中得封面活动
     */
    private fun updateData() {
        // 封面活动数据
        val dynamicBannerList: ArrayList<MiscInfo.CurrentEvent> = mMiscInfo?.current_events?.filterTo(ArrayList()) {
            !TextUtils.isEmpty(it.image)
        } ?: run {
            findViewById<RelativeLayout>(R.id.dynamic_banner_root).visibility = GONE
            return
        }
        if (dynamicBannerList.isEmpty()) {
            findViewById<RelativeLayout>(R.id.dynamic_banner_root).visibility = GONE
            return
        } else {
            findViewById<RelativeLayout>(R.id.dynamic_banner_root).visibility = VISIBLE
        }

        // With a single banner, paging is locked and the indicator is hidden.
        findViewById<LoopViewPager>(R.id.dynamic_banner_viewpager).isLocked = dynamicBannerList.size == 1
        findViewById<CirclePageIndicator>(R.id.dynamic_banner_indicator).visibility = if (dynamicBannerList.size == 1) View.GONE else View.VISIBLE

        val dynamicBannerViewpagerAdapter = findViewById<LoopViewPager>(R.id.dynamic_banner_viewpager).adapter as UserDynamicBannerAdapter?
        // 如果列表没有数据更新就不更新UI
        if (dynamicBannerViewpagerAdapter != null &&
                !dynamicBannerViewpagerAdapter.isNeedUpdate(dynamicBannerList)) {
            return
        }

        val adapter = UserDynamicBannerAdapter(mContext, dynamicBannerList)
        adapter.setOnBannerAdTouchListener(onBannerAdTouchListener)
        findViewById<LoopViewPager>(R.id.dynamic_banner_viewpager).adapter = adapter
        // The offscreen limit equals the banner count, so every page stays in memory.
        findViewById<LoopViewPager>(R.id.dynamic_banner_viewpager).offscreenPageLimit = dynamicBannerList.size

        // Listeners are cleared first so repeated rebuilds do not stack duplicate impression
        // events.
        findViewById<LoopViewPager>(R.id.dynamic_banner_viewpager).clearOnPageChangeListeners()
        findViewById<LoopViewPager>(R.id.dynamic_banner_viewpager).addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // 循环翻页的位置比数据下标多 1
                if (position > 0 && position <= dynamicBannerList.size) {
                    val dynamicBanner = dynamicBannerList[position - 1]
                    EventTracker.trackContextListEvent(mContext,
                        "banner_in_my_page_show",
                        EventTracker.keyList("title"),
                        EventTracker.valueList(dynamicBanner.title))
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })

        findViewById<CirclePageIndicator>(R.id.dynamic_banner_indicator)
            .setViewPager(findViewById<LoopViewPager>(R.id.dynamic_banner_viewpager))
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        initFunction()
    }

    /**
     * A null controller leaves the pager without auto scrolling.
     */
    fun setBannerAutoScrollTrigger(autoScrollController: AutoScrollController?) {
        autoScrollController?.setPager(findViewById<LoopViewPager>(R.id.dynamic_banner_viewpager))
    }

    fun setOnBannerAdTouchListener(listener: OnItemTouchListener?) {
        onBannerAdTouchListener = listener
    }

    /**
     * Data is refreshed first, so the banner and the reminder both use the new user and misc info.
     */
    fun updateViewInfo() {
        val sessionManager = UserSessionManager.getInstance()
        mUser = sessionManager.currentUser
        val manager = UserMiscInfoManager.getInstance()
        mMiscInfo = manager.misInfo
        updateData()
        initViewFuction()
    }

}
