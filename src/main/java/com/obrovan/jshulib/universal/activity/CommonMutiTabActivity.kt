/*
 * Base screen for pages made of several tabs. onCreate sets the layout, reads the start page index
 * from the intent, then builds the toolbar and a ViewPager whose adapter comes from the subclass,
 * linked to an optional TabLayout. Subclasses supply the title, an optional right-side view and
 * the adapter, and may swap the layout, which must still hold the toolbar, container and pager ids
 * looked up here. onNewIntent rereads the index and asks a CommonMutiTabViewPager adapter to
 * refresh its fragments.
 */
package com.obrovan.jshulib.universal.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity
import com.sybevik.jianshu.common.util.DeviceUiUtils
import com.sybevik.jianshu.common.util.TabMarginUtil
import com.google.android.material.tabs.TabLayout
import com.obrovan.jshulib.R
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper

/**
 *
 * @Description : NOTE 多tab页面的基类
 */
abstract class CommonMutiTabActivity : BaseJianShuActivity() {


    abstract fun getToolBarTitle(): String?
    abstract fun getToolBarRightIcon(): View?

    /** 重写此方法使用新的tablayout布局*/
    open fun getLayoutResId(): Int = R.layout.activity_common_mutitabs

    /**
     * Set in initViewPager; refreshData reads it later to reach the adapter.
     */
    var mViewPagerAdapter: PagerAdapter? = null
    open fun getViewPagerOffscreenPageLimit(): Int = VIEWPAGER_OFF_SCREEN_PAGE_LIMIT_DEFAULT

    /**
     * -1 means no page was requested, but getDataFromIntent overwrites it before initViewPager
     * runs, falling back to 0.
     */
    var mDefaultPageIndex = -1
    /**
     * Changed only by the tab selection listener, so it stays empty until a tab is selected.
     */
    var mCurrentTabTitle: String = ""

    abstract fun getMutiTabsPagerAdapter(): PagerAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is set before initView, because initView looks up its views by id.
        setContentView(getLayoutResId())
        getDataFromIntent()
        initView()
    }

    override fun initView() {
        initMutiTabToolbar()
        initViewPager()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent makes getDataFromIntent, which reads the activity's intent, see the new extras
        // instead of the launching ones.
        setIntent(intent)
        getDataFromIntent()
        // The views are not rebuilt here; after the index is reread, only refreshData runs.
        refreshData()
    }

    override fun isAutoSwitchTheme(): Boolean {
        return true
    }

    private fun getDataFromIntent() {
        // Without a KEY_DATA extra the index becomes CONST_DEFAULT_PAGE_INDEX (0); an explicit -1
        // leaves the pager on the item it starts with.
        mDefaultPageIndex = intent.getIntExtra("KEY_DATA", CONST_DEFAULT_PAGE_INDEX)
    }

    private fun initMutiTabToolbar() {
        findViewById<View>(R.id.titlebar_navigation).setOnClickListener {
            // The click is reported to analytics after onBackPressed, for the same clicked view.
            onBackPressed()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }

        val tvTitle = findViewById<TextView>(R.id.titlebar_navigation_title)
        tvTitle.text = getToolBarTitle() ?: ""

        val linearMenuContainer = findViewById<LinearLayout>(R.id.linear_menu_container)
        // The right-side view is added only when the subclass returns one.
        getToolBarRightIcon()?.let { linearMenuContainer.addView(it) }
    }


    private fun initViewPager() {
        val viewPager = findViewById<ViewPager>(R.id.mutitabs_tab_vp)
        mViewPagerAdapter = getMutiTabsPagerAdapter()
        viewPager.adapter = mViewPagerAdapter
        // currentItem is set after the adapter is attached, so the index counts the adapter's
        // pages.
        if (mDefaultPageIndex != -1) {
            viewPager.currentItem = mDefaultPageIndex
        }
        viewPager.offscreenPageLimit = getViewPagerOffscreenPageLimit()

        val tabLayout = findViewById<TabLayout>(R.id.tabLayout)
        // The TabLayout lookup is null-checked, so a layout without tabs still shows the pager
        // alone.
        tabLayout?.let {
            it.setupWithViewPager(findViewById(R.id.mutitabs_tab_vp))

            // tabCount is read right after setupWithViewPager, which creates one tab for each
            // adapter page.
            modifyTabGap(it, it.tabCount)

            it.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    // Stores the selected tab's text and reports the selection to analytics.
                    mCurrentTabTitle = tab?.text.toString()
                    SensorsDataAutoTrackHelper.trackTabLayoutSelected(this, tab)
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {
                    // IGNORE
                }

                override fun onTabReselected(tab: TabLayout.Tab?) {
                    // IGNORE
                }
            })
        }

    }

    private fun modifyTabGap(tabLayout: TabLayout, tabCount: Int) {
        var gap = 0f
        // Fewer tabs get wider gaps: 3 tabs give a 30dp margin, converted by DeviceUiUtils.dpToPx;
        // 1 tab, or more than 5, gives 0.
        when (tabCount) {
            5 -> gap = 10f
            4 -> gap = 20f
            3 -> gap = 30f
            2 -> gap = 50f
            else -> gap = 0f
        }
        TabMarginUtil.setTabMargins(tabLayout, DeviceUiUtils.dpToPx(gap))
    }

    private fun refreshData() {
        (mViewPagerAdapter as? CommonMutiTabViewPager)?.notifyFragmentData()
    }

    companion object {

        /** ViewPager默认的离屏页面缓存数量 */
        const val VIEWPAGER_OFF_SCREEN_PAGE_LIMIT_DEFAULT = 1
        /**
         * Page index used when the intent has no KEY_DATA extra.
         */
        const val CONST_DEFAULT_PAGE_INDEX = 0
    }
}
