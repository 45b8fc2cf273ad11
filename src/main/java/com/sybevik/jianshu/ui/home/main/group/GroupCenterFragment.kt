/*
 * Hosts the group center screen, with create and search icons, a view pager and its tab strip.
 * initView wires the icons and a page-change listener that logs which tab was picked.
 * onStartLoadData then gives the pager its adapter and binds the tab strip to it. onSwitchTheme
 * restyles the unselected tab background. Each of these looks views up through requireView, so it
 * must run while the fragment has a view.
 */
package com.sybevik.jianshu.ui.home.main.group

import android.util.TypedValue
import android.view.View
import android.widget.ImageView

import androidx.viewpager.widget.ViewPager

import com.sybevik.jianshu.common.base.fragment.LazyLoadFragment
import com.sybevik.jianshu.common.base.theme.ThemeManager
import com.sybevik.jianshu.common.widget.slidingtab.SlidingSelfDefinedTabLayout
import com.sybevik.jianshu.core.utils.LoginChecker
import com.sybevik.jianshu.ui.home.main.group.adapter.GroupCenterPagerAdapter
import com.obrovan.haruki.R
import com.obrovan.wireless.group.main.activity.GroupApplicationWelcomeActivity
import com.obrovan.wireless.search.SearchActivity
import com.obrovan.wireless.tracker.EventTracker

import jianshu.foundation.bus.BusinessBus

class GroupCenterFragment : LazyLoadFragment() {

    override fun initView(rootView: View?) {
        // Logged-in users open the group application welcome screen with the argument "更多小岛".
        // Anyone else is sent to the "login/start_login" bus path instead.
        requireView().findViewById<ImageView>(R.id.iv_create_group).setOnClickListener {
            if (LoginChecker.isLoggedIn()) {
                GroupApplicationWelcomeActivity.launch(context, "更多小岛")
            } else {
                BusinessBus.post(context, "login/start_login")
            }
        }
        requireView().findViewById<ImageView>(R.id.iv_search).setOnClickListener {
            SearchActivity.start(context)
        }
        requireView().findViewById<ViewPager>(R.id.vp_group_center).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Position 0 is logged as tab "发现" and every other position as "足迹". With the two-page
            // adapter, selecting page 1 logs "足迹".
            override fun onPageSelected(position: Int) {
                EventTracker.trackContextListEvent(
                    context, "switch_island_main_tab",
                    EventTracker.toStringList("tab"),
                    EventTracker.toList(if (position == 0) "发现" else "足迹")
                )
            }

        })
    }

    override fun onStartLoadData() {
        // The adapter is set before the tab strip is bound, so setViewPager receives a pager that
        // already has its pages.
        requireView().findViewById<ViewPager>(R.id.vp_group_center).adapter =
            GroupCenterPagerAdapter(childFragmentManager)
        requireView().findViewById<SlidingSelfDefinedTabLayout>(R.id.tl_group_center_tab)
            ?.setViewPager(requireView().findViewById<ViewPager>(R.id.vp_group_center))
    }

    override fun onSwitchTheme(themeEnum: ThemeManager.THEME?, typedValue: TypedValue?) {
        super.onSwitchTheme(themeEnum, typedValue)
        // group center tablayout 修改底色
        val groupTabLayout =
            requireView().findViewById<SlidingSelfDefinedTabLayout>(R.id.tl_group_center_tab) ?: return
        // The attribute is resolved into the caller's typedValue, overwriting its fields, and its
        // resourceId becomes the unselected tab background. notifyDataSetChanged then makes the
        // strip use the new background.
        groupTabLayout.context?.theme?.let { theme ->
            theme.resolveAttribute(
                com.sybevik.jianshu.R.attr.shape_category_icon_unselected_bg,
                typedValue, true
            )
            groupTabLayout.setmTextUnselectBgRes(typedValue!!.resourceId)
            groupTabLayout.notifyDataSetChanged()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_group_center
    }

    override fun getReplaceableViewId(): Int = R.id.ll_group_center_rootview

    companion object {

        fun newInstance(): GroupCenterFragment {
            return GroupCenterFragment()
        }
    }
}
