/*
 * Shows a pager of recommended category pages under a category tab view, plus a floating view
 * whose visibility follows login status. initView gives the pager a new adapter, binds the tab
 * view to that pager, then asks HomeRecommendCategoryManager for the sorted categories and either
 * fills the tabs or shows the failure view. Each rebuild makes a new adapter that is also stored
 * in mCategoryAdapter, so the event consumers registered in onAttach always check the latest
 * categories against the network. Retry, category-update events and activity results all reload
 * through updateCategories.
 */
package com.sybevik.jianshu.ui.discovery.views

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.sybevik.jianshu.common.base.fragment.LazyLoadFragment
import com.sybevik.jianshu.common.base.theme.ThemeManager
import com.sybevik.jianshu.common.rxjava.events.LoginStatusEvent
import com.sybevik.jianshu.common.rxjava.events.OnCategoriesUpdateEvent
import com.sybevik.jianshu.core.http.models.SubjectModel
import com.sybevik.jianshu.core.utils.LoginChecker
import com.sybevik.jianshu.ui.discovery.adapters.HomeRecommendCategoryAdapter
import com.sybevik.jianshu.ui.discovery.manager.HomeRecommendCategoryManager
import com.sybevik.jianshu.widget.HomeDiscoverRecommendCategoryView
import com.obrovan.haruki.R
import com.obrovan.jshulib.widget.floatview.RecommendFloatView
import jianshu.foundation.event.SafeConsumer

/**
 * 首页发现推荐Fragment
 */
class HomePageRecommendFragment : LazyLoadFragment() {

    /**
     * Adapter most recently built by createAdapter; the event consumers read its mCategories and
     * use an empty list while it is still null.
     */
    private var mCategoryAdapter: HomeRecommendCategoryAdapter? = null

    override fun getReplaceableViewId(): Int {
        return R.id.ll_flow_root
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return getRootView(inflater, container, R.layout.fragment_discovery_recommend_page)
    }

    /**
     * Builds the adapter on the child fragment manager and records it in mCategoryAdapter as a
     * side effect, so any caller that replaces the pager adapter also changes which categories
     * later checks use.
     */
    private fun createAdapter(): HomeRecommendCategoryAdapter {
        return HomeRecommendCategoryAdapter(childFragmentManager).apply {
            clearChild()

            // Passes each vertical scroll delta dy to the floating view so it can change its shown
            // state while the list scrolls.
            mScrollListener = object : androidx.recyclerview.widget.RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: androidx.recyclerview.widget.RecyclerView, dx: Int, dy: Int) {
                    requireView().findViewById<RecommendFloatView>(R.id.recruit_view).switchShownStatus(dy)
                }
            }
            mCategoryAdapter = this
        }
    }

    override fun initView(rootView: View) {
        // The argument is true only when no user is logged in.
        requireView().findViewById<RecommendFloatView>(R.id.recruit_view)?.switchVisibilityStatus(
                !LoginChecker.isLoggedIn())

        requireView().findViewById<ViewPager>(R.id.vp_category_pager)?.apply {
            adapter = createAdapter()

            // The tab view is bound to the pager before any data arrives; only a successful load
            // fills it, and a failed one shows the failure view.
            requireView().findViewById<HomeDiscoverRecommendCategoryView>(R.id.cat_home_discovery)!!.apply {
                setViewPager(requireView().findViewById<ViewPager>(R.id.vp_category_pager)!!)
                HomeRecommendCategoryManager.getRecommendCategory { isSuccess, sortedDataList ->
                    if (isSuccess) {
                        updateCategoryData(sortedDataList)
                    } else {
                        showFailedView()
                    }
                }
            }
        }
    }

    /**
     * Refreshes the first child fragment whose userVisibleHint is true; if none matches, nothing
     * is refreshed.
     */
    override fun onRefreshPage() {
        var fragment: CommonRecommendCategoryFragment? = null
        for (commonFragment: Fragment in childFragmentManager.fragments) {
            if ((commonFragment as CommonRecommendCategoryFragment).userVisibleHint) {
                fragment = commonFragment
                break
            }
        }
        fragment?.onRefreshPage()
    }

    /**
     * Unlike initView, retry goes through updateCategories, so a new adapter is installed before
     * the tabs are updated.
     */
    override fun onRetryClicked() {
        HomeRecommendCategoryManager.getRecommendCategory { isSuccess, sortedDataList ->
            if (isSuccess) {
                updateCategories(sortedDataList)
            } else {
                showFailedView()
            }
        }
    }

    /**
     * targetIndex defaults to 0, so retry and category events select the first tab, while an
     * activity result can pass KEY_INDEX.
     */
    fun updateCategories(sortedDataList: List<SubjectModel>, targetIndex: Int = 0) {
        requireView().findViewById<ViewPager>(R.id.vp_category_pager)?.apply {
            // The fresh adapter replaces the old one before the tab view gets the new list; if the
            // pager view is not found, nothing changes.
            adapter = createAdapter()
            requireView().findViewById<HomeDiscoverRecommendCategoryView>(R.id.cat_home_discovery)?.apply {
                updateCategoryData(sortedDataList, targetIndex)
            }
        }
    }

    /**
     * The consumers are registered on attach and look up views through requireView when an event
     * arrives.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        registerRxBusEvent(LoginStatusEvent::class.java, object : SafeConsumer<LoginStatusEvent>() {
            override fun consume(loginStatusEvent: LoginStatusEvent?) {
                // On a login change, the floating view reloads its image and the current
                // categories are checked against the network.
                requireView().findViewById<RecommendFloatView>(R.id.recruit_view)?.initImgRes()
                HomeRecommendCategoryManager.assertDiffToNet(mCategoryAdapter?.mCategories ?: arrayListOf())
            }
        })

        registerRxBusEvent(OnCategoriesUpdateEvent::class.java, object : SafeConsumer<OnCategoriesUpdateEvent>() {
            override fun consume(event: OnCategoriesUpdateEvent?) {
                // A network-type update only runs that check. Any other type, including a null
                // event, reloads the categories and rebuilds the pager on success; a failure is
                // ignored here.
                if (event?.updateType == OnCategoriesUpdateEvent.CONST_UPDATE_TYPE_NET) {
                    HomeRecommendCategoryManager.assertDiffToNet(mCategoryAdapter?.mCategories ?: arrayListOf())
                    return
                }
                HomeRecommendCategoryManager.getRecommendCategory { isSuccess, sortedDataList ->
                    if (isSuccess) {
                        updateCategories(sortedDataList)
                    }
                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result for request code 9102 is handled. KEY_TYPE 1001 only moves the tab
        // view to KEY_INDEX, and 1002 reloads and rebuilds with KEY_INDEX selected. A missing type
        // reads as 0 and matches neither branch.
        if (requestCode == 9102 && resultCode == Activity.RESULT_OK) {
            when (data?.getIntExtra("KEY_TYPE", 0)) {
                1001 -> {
                    requireView().findViewById<HomeDiscoverRecommendCategoryView>(R.id.cat_home_discovery)
                            .updateCurrentIndex(data?.getIntExtra("KEY_INDEX", 0) ?: 0)
                }
                1002 -> {
                    HomeRecommendCategoryManager.getRecommendCategory { isSuccess, sortedDataList ->
                        if (isSuccess) {
                            updateCategories(sortedDataList, data?.getIntExtra("KEY_INDEX", 0) ?: 0)
                        }
                    }
                }
            }
        }
    }

    override fun onSwitchTheme(themeEnum: ThemeManager.THEME?, typedValue: TypedValue?) {
        super.onSwitchTheme(themeEnum, typedValue)
        // After the base theme switch, the tab view updates itself for the new theme.
        requireView().findViewById<HomeDiscoverRecommendCategoryView>(R.id.cat_home_discovery)?.updateTheme()
    }
}
