/*
 * Frame layout that inflates a sliding category tab strip and a sorting button, binds the strip to
 * a ViewPager, and keeps the current category list. Call setViewPager before updateCategoryData,
 * because the data update only resizes and refreshes the pager adapter when a pager is already
 * set. Each tab selection is reported to EventTracker along with the pager's page title. Tapping
 * the sorting area flags the category at the current tab and opens SubjectManagementActivity with
 * the whole list, and updateTheme re-reads the unselected tab background from the current theme.
 */
package com.sybevik.jianshu.widget

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.widget.FrameLayout

import androidx.viewpager.widget.ViewPager

import com.sybevik.jianshu.common.widget.slidingtab.SlidingSelfDefinedTabLayout
import com.sybevik.jianshu.core.http.models.SubjectModel
import com.sybevik.jianshu.ui.discovery.adapters.HomeRecommendCategoryAdapter
import com.sybevik.jianshu.ui.subscribe.SubjectManagementActivity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.obrovan.haruki.R
import com.obrovan.wireless.tracker.EventTracker

/**
 * 首页发现精选推荐的二级分类导航控件
 */
class HomeDiscoverRecommendCategoryView @JvmOverloads constructor(
    private val mContext: Context,
    attributes: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(mContext, attributes, defStyleAttr) {
    /**
     * Set only by setViewPager; while it is null, tab tracking reports the title as the string
     * "null".
     */
    private var mViewPager: ViewPager? = null
    private val mInflater = LayoutInflater.from(mContext)
    var attributes: AttributeSet? = attributes

    /**
     * 已经订阅的分类列表信息，用于把信息给专题管理页面
     */
    private val mSelectedCategoryList = mutableListOf<SubjectModel>()

    /**
     * Inflation must come first, because renderView looks up the tab strip and the sorting root
     * inside the inflated layout.
     */
    init {
        initDefaultValues()
        renderView()
    }

    private fun initDefaultValues() {
        mInflater.inflate(R.layout.view_discovery_recommend_category, this, true)
    }

    private fun renderView() {

        val tabLayout = findViewById<SlidingSelfDefinedTabLayout>(R.id.tl_recommend_category_tab)
        tabLayout.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                EventTracker.trackListEvent(
                    "switch_home_category_tab",
                    mutableListOf("category"),
                    mutableListOf(mViewPager?.adapter?.getPageTitle(position).toString())
                )
            }

            override fun onTabReselect(position: Int) {
            }
        })

        val subjectMgzRoot = findViewById<FrameLayout>(R.id.fl_recommend_category_sorting_root)
        subjectMgzRoot.setOnClickListener {
            // When no categories are loaded, the tap does nothing.
            if (mSelectedCategoryList.isNotEmpty()) {
                val activity = mContext as? Activity
                // Every flag is cleared first so that only the current tab's model is marked; with
                // currentTab 2, the third model is flagged. The cast above gives null when the
                // context is not an Activity.
                mSelectedCategoryList.forEach { it.isSubjectSelected = false }
                mSelectedCategoryList[tabLayout?.currentTab ?: 0].isSubjectSelected = true
                SubjectManagementActivity.launch(
                    activity,
                    mSelectedCategoryList,
                    "发现页"
                )
            }
        }
    }

    fun setViewPager(viewPager: ViewPager) {
        mViewPager = viewPager
        val tabLayout = findViewById<SlidingSelfDefinedTabLayout>(R.id.tl_recommend_category_tab)
        if (tabLayout != null) {
            tabLayout.setViewPager(viewPager)
        }
    }

    fun updateCategoryData(categores: List<SubjectModel>, targetIndex: Int = 0) {
        mSelectedCategoryList.clear()
        mSelectedCategoryList.addAll(categores)

        val tabLayout = findViewById<SlidingSelfDefinedTabLayout>(R.id.tl_recommend_category_tab)
        // The strip jumps to tab 0 without animation here; targetIndex is applied only after both
        // the adapter and the tab strip have been refreshed.
        tabLayout?.setCurrentTab(0, false)

        if (mViewPager != null) {
            // One offscreen page per category keeps every category page alive; for example, 5
            // categories give a limit of 5.
            mViewPager!!.offscreenPageLimit = mSelectedCategoryList.size
            // If the adapter is not a HomeRecommendCategoryAdapter, only the list and the tabs are
            // refreshed.
            val adapter = mViewPager?.adapter as? HomeRecommendCategoryAdapter
            if (adapter != null) {
                adapter?.updateCategories(categores)
                adapter?.notifyDataSetChanged()
            }
        }

        tabLayout?.notifyDataSetChanged()
        tabLayout?.setCurrentTab(targetIndex, true)
    }

    fun updateCurrentIndex(index: Int) {
        val tabLayout = findViewById<SlidingSelfDefinedTabLayout>(R.id.tl_recommend_category_tab)
        tabLayout?.setCurrentTab(index, true)
    }

    fun updateTheme() {
        val mTypedValue = TypedValue()
        val tabLayout = findViewById<SlidingSelfDefinedTabLayout>(R.id.tl_recommend_category_tab)
        tabLayout?.let {
            // Resolving with references followed yields the drawable's resource id, which the
            // strip then uses for unselected tabs before it redraws.
            mContext.theme.resolveAttribute(
                com.sybevik.jianshu.R.attr.shape_category_icon_unselected_bg,
                mTypedValue,
                true
            );
            tabLayout.setmTextUnselectBgRes(mTypedValue.resourceId);
            tabLayout.notifyDataSetChanged();
        }
    }
}
