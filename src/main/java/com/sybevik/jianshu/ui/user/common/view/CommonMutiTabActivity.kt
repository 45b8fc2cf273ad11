/*
 * Base activity for a screen with a title bar, a ViewPager and a TabLayout; subclasses supply the
 * title, an optional menu view, the pager adapter and, optionally, a layout. onCreate sets the
 * layout and reads the starting tab index from the KEY_DATA intent extra. It then builds the title
 * bar and tabs, so the index is known before the pager is attached. onNewIntent reads the extra
 * again, moves the pager to that tab, and asks the adapter to refresh its fragments when the
 * adapter is a CommonMutiTabViewPager. The pager and tab views are reached through findCachedView.
 */
package com.sybevik.jianshu.ui.user.common.view

import android.content.Intent
import android.os.Bundle
import com.google.android.material.tabs.TabLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity
import com.sybevik.jianshu.common.util.AppUtil
import com.sybevik.jianshu.common.util.ViewUtil
import com.sybevik.jianshu.jsuser.R
import java.util.HashMap

abstract class CommonMutiTabActivity : BaseJianShuActivity() {

    companion object {
        private const val KEY_DATA = "KEY_DATA"
    }

    var currentTabTitle: String = ""
    var pagerAdapter: PagerAdapter? = null
        private set

    abstract fun getActivityTitle(): String?
    abstract fun getMenuView(): View?
    abstract fun createPagerAdapter(): PagerAdapter

    open fun getLayoutId(): Int {
        // Returning -1 makes onCreate fall back to R.layout.activity_common_mutitabs.
        return -1
    }

    /**
     * Holds -1 only until loadIntentData runs, because getIntExtra defaults to 0 when the extra is
     * absent.
     */
    private var initialTab = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(if (getLayoutId() != -1) getLayoutId() else R.layout.activity_common_mutitabs)
        loadIntentData()
        initView()
    }

    override fun isAutoSwitchTheme(): Boolean {
        return true
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Without setIntent, getIntent would still return the original intent, and loadIntentData
        // would read the old tab index.
        setIntent(intent)
        loadIntentData()
        if (initialTab != -1) (findCachedView(R.id.mutitabs_tab_vp) as ViewPager?)?.currentItem = initialTab
        notifyPagerData()
    }

    private fun notifyPagerData() {
        (pagerAdapter as? CommonMutiTabViewPager)?.notifyFragmentData()
    }

    private fun loadIntentData() {
        initialTab = intent.getIntExtra(KEY_DATA, 0)
    }

    override fun initView() {
        initTitleBar()
        initTabs()
    }

    private fun initTitleBar() {
        findViewById<View>(R.id.titlebar_navigation).setOnClickListener {
            onBackPressed()
        }

        val titleView = findViewById<TextView>(R.id.titlebar_navigation_title)
        titleView.text = getActivityTitle() ?: ""

        val menuContainer = findViewById<LinearLayout>(R.id.linear_menu_container)
        getMenuView()?.let {
            menuContainer.addView(it)
        }
    }

    private fun initTabs() {
        // A non-null cast, so this throws if the layout lacks mutitabs_tab_vp.
        val viewPager = findCachedView(R.id.mutitabs_tab_vp) as ViewPager

        pagerAdapter = createPagerAdapter()

        viewPager.adapter = pagerAdapter
        if (initialTab != -1) viewPager.currentItem = initialTab

        (findCachedView(R.id.tabLayout) as TabLayout?)?.apply {
            // Tab titles come from the adapter's getPageTitle, and the tab count from its
            // getCount.
            setupWithViewPager(findCachedView(R.id.mutitabs_tab_vp) as ViewPager?)
            setTabPadding(this,tabCount)
            addOnTabSelectedListener(object:TabLayout.OnTabSelectedListener{
                override fun onTabReselected(tab: TabLayout.Tab?) {
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {
                }

                override fun onTabSelected(tab: TabLayout.Tab?) {
                    // If tab is null, the title becomes the string "null", because toString is
                    // called on a null text.
                    currentTabTitle = tab?.text.toString()
                }

            })
        }

    }

    // Fewer tabs get a wider padding
    private fun setTabPadding(tabLayout: TabLayout,tabCount:Int){
        // For example, three tabs give 30dp, converted to pixels by AppUtil.dp2px; one tab or more
        // than five tabs give no padding.
        ViewUtil.setTabPadding(tabLayout, AppUtil.dp2px(when(tabCount){
            2 -> 50f
            3 -> 30f
            4 -> 20f
            5 -> 10f
            else -> 0f
        }))
    }

    // Views looked up by id are kept here, including misses
    private var viewCache: HashMap<Int, View?>? = null
    /**
     * A stored null reads the same as a missing key, so ids that were not found are looked up with
     * findViewById again on every call.
     */
    fun findCachedView(i: Int): View? {
        viewCache ?: let {
            viewCache = HashMap()
        }
        var view = viewCache?.get(i) ?: null
        view ?: let {
            view = findViewById(i)
            viewCache?.put(i, view)
        }
        return view
    }
}
