/*
 * Shows a pull-to-refresh list of recommended collections, with a bottom bar that is visible while
 * at least one listed collection is followed. The list adapter and the refresh gesture both call
 * into HomeRecommendCollectionPresenter, which reports progress, success and failure for each page
 * back to this fragment. followCount is a running count of followed items. It is rebuilt from each
 * first page, increased by later pages and adjusted by follow-change events from EventBus, and it
 * decides whether the bottom bar shows. A logged-out event or the bar's button swaps this page for
 * another one in fl_container.
 */
package com.sybevik.jianshu.ui.home.main.follow.allfollow.recommendcollection

import android.content.Context
import android.util.TypedValue
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.sybevik.jianshu.R
import com.sybevik.jianshu.common.base.fragment.BaseJianShuFragment
import com.sybevik.jianshu.common.base.theme.ThemeManager
import com.sybevik.jianshu.common.rxjava.events.LoginStatusEvent
import com.sybevik.jianshu.common.widget.refreshview.JSSwipeRefreshLayout
import com.sybevik.jianshu.core.http.callback.RequestState
import com.sybevik.jianshu.core.http.models.HomeRecommendCollectionRsp
import com.sybevik.jianshu.ui.home.MomentsFragment
import com.sybevik.jianshu.ui.home.main.follow.FollowPageFragmentV2

import io.reactivex.disposables.Disposable

import jianshu.foundation.event.EventBus
import jianshu.foundation.event.SafeConsumer

class HomeRecommendCollectionFragment : BaseJianShuFragment(), HomeRecommendCollectionContact.View, View.OnClickListener {
    /**
     * The presenter holds this fragment directly and calls its view methods from network
     * callbacks.
     */
    private val mPresenter = HomeRecommendCollectionPresenter(this)
    private val mAdapter = HomeRecommendCollectionAdapter()
    private var mLoginChangedStatusSubscription: Disposable? = null
    private lateinit var flBottom: FrameLayout
    /**
     * Count of followed collections among those loaded. Only calculateFollowCollectionCount
     * changes it, and it never drops below zero; zero hides the bottom bar.
     */
    private var followCount = 0

    override fun initView(rootView: View?) {
        super.initView(rootView)
        flBottom = getViewById<FrameLayout>(com.obrovan.haruki.R.id.fl_bottom)
        // Both adapter callbacks hand back a page number that goes straight to the presenter. Only
        // page 1 shows the spinner and can show the failed view.
        mAdapter.setOnFlipOverListener { mPresenter.requestCollectionList(it) }
        mAdapter.setOnReloadListener { mPresenter.requestCollectionList(it) }

        // Starts with the spinner off. A pull calls start(), which clears the presenter's seen ids
        // and reloads from page 1.
        requireView().findViewById<JSSwipeRefreshLayout>(com.obrovan.haruki.R.id.refresh_view).isRefreshing = false
        requireView().findViewById<JSSwipeRefreshLayout>(com.obrovan.haruki.R.id.refresh_view).setOnRefreshListener {
            mPresenter.start()
        }
        requireView().findViewById<RecyclerView>(com.obrovan.haruki.R.id.recyclerView).layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(com.obrovan.haruki.R.id.recyclerView).adapter = mAdapter
        requireView().findViewById<Button>(com.obrovan.haruki.R.id.btn_open_recommend).setOnClickListener(this)

        // Initial load runs after the adapter and listeners are attached, so the first results
        // have somewhere to go.
        mPresenter.start()
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // Subscribed on attach and released in onDetach. When the login state turns to logged out,
        // this page is replaced by the moments page.
        mLoginChangedStatusSubscription = EventBus.getInstance().subscribeByType(LoginStatusEvent::class.java, object : SafeConsumer<LoginStatusEvent>() {
            override fun consume(event: LoginStatusEvent?) {
                event?.let {
                    if (!it.isLogin()) {
                        replaceTargetFragment(1)
                    }
                }
            }
        })
    }

    /**
     * Uses requireView, so it must run only while the view exists. The presenter calls it
     * synchronously at the start of a page-1 request.
     */
    override fun showRefreshProgress() {
        requireView().findViewById<JSSwipeRefreshLayout>(com.obrovan.haruki.R.id.refresh_view)?.isRefreshing = true
    }

    /**
     * Uses the nullable view, so a request that completes after the view is gone does nothing
     * here.
     */
    override fun hideRefreshProgress() {
        view?.findViewById<JSSwipeRefreshLayout>(com.obrovan.haruki.R.id.refresh_view)?.isRefreshing = false
    }

    /**
     * Left empty: the presenter is built in the field above, not passed in.
     */
    override fun setPresenter(presenter: HomeRecommendCollectionContact.Presenter?) {
    }

    /**
     * Failures on later pages are ignored, which leaves the already loaded items in place.
     */
    override fun onRequestCollectionListFailed(page: Int) {
        if (page == 1) {
            showFailedView()
        }
    }

    /**
     * Example: page 1 returns three items, two of them followed. The count resets to 0, the false
     * call keeps it at 0 and hides the bar, then the loop below raises it to 2 and shows the bar.
     * A later page with one followed item raises it to 3.
     */
    override fun onRequestCollectionListSuccess(page: Int, collectionList: List<HomeRecommendCollectionRsp>?) {
        if (page == 1) {
            collectionList?.let {
                mAdapter.setItems(it)
                followCount = 0
                calculateFollowCollectionCount(false)
            }
        } else {
            mAdapter.addItems(collectionList)
        }

        collectionList?.forEach {
            if (it.isSubscribe) {
                calculateFollowCollectionCount(it.isSubscribe)
            }
        }
    }

    override fun getLayoutId(): Int {
        return com.obrovan.haruki.R.layout.fragment_home_recommend_collection
    }

    companion object {
        fun instance(): HomeRecommendCollectionFragment {
            return HomeRecommendCollectionFragment()
        }
    }

    // 推荐书单关注/取消关注 后刷新列表
    private val onFollowChangedSubscription: Disposable = EventBus.getInstance().subscribeByType(RequestState::class.java, object : SafeConsumer<RequestState>() {
        // This subscription is set up when the fragment object is constructed, not on attach, and
        // released in onDetach. It matches the event's lastUpdated against the item ids.
        override fun consume(event: RequestState?) {
            event?.let {
                // Only an item whose follow flag actually differs is updated and redrawn, which
                // avoids needless rebinds.
                mAdapter.allItems.forEachIndexed { idx, it2 ->
                    if (it2.id == it.lastUpdated) {
                        if (it2.isSubscribe != it.enabled) {
                            it2.setIsSubscribe(it.enabled)
                            mAdapter.notifyItemChanged(idx)
                        }
                    }
                }

                // Adjusts the count by one for every event, whether or not a loaded item matched
                // or changed.
                calculateFollowCollectionCount(it.enabled)
            }
        }
    })

    /**
     * Adds one for a follow and subtracts one otherwise, clamping at zero. For example, from 0 a
     * false call yields -1, which is clamped back to 0.
     */
    override fun calculateFollowCollectionCount(isSubscribe: Boolean) {
        followCount += if (isSubscribe) 1 else -1
        if (followCount < 0) followCount = 0

        if (followCount > 0) {
            if (flBottom.visibility != View.VISIBLE) {
                flBottom.setVisibility(View.VISIBLE)
            }
        } else if (followCount <= 0) {
            if (flBottom.visibility == View.VISIBLE) {
                // INVISIBLE keeps the bar's layout space, so the list does not resize when the bar
                // toggles.
                flBottom.setVisibility(View.INVISIBLE)
            }
        }
    }

    /**
     * One TypedValue is reused throughout. Each resolveAttribute call overwrites it, so every
     * resource id must be read right after its own resolve call.
     */
    override fun onSwitchTheme(themeEnum: ThemeManager.THEME?, typedValue: TypedValue?) {
        super.onSwitchTheme(themeEnum, typedValue)
        val theme = activity?.theme

        theme?.resolveAttribute(R.attr.common_bg_white_black, typedValue, true)
        typedValue?.resourceId?.let {
            requireView().findViewById<RelativeLayout>(com.obrovan.haruki.R.id.root_view)?.setBackgroundResource(typedValue.resourceId)
        }

        theme?.resolveAttribute(R.attr.gray0, typedValue, true)
        typedValue?.resourceId?.let {
            flBottom.setBackgroundResource(typedValue.resourceId)
            requireView().findViewById<Button>(com.obrovan.haruki.R.id.btn_open_recommend)?.setTextColor(resources.getColor(typedValue.resourceId))
        }

        theme?.resolveAttribute(R.attr.listview_divider, typedValue, true)
        typedValue?.resourceId?.let {
            requireView().findViewById<View>(com.obrovan.haruki.R.id.view_line_bottom)?.setBackgroundResource(typedValue.resourceId)
        }

        val titleUserText = getViewById<TextView>(com.obrovan.haruki.R.id.text_title_user)
        theme?.resolveAttribute(R.attr.color_2f_b1, typedValue, true)
        typedValue?.resourceId?.let {
            titleUserText?.setTextColor(resources.getColor(typedValue.resourceId))
        }

        val titleBar = getViewById<View>(R.id.rl_title_bar)
        // The title bar gets the same divider resource as the bottom line.
        theme?.resolveAttribute(R.attr.listview_divider, typedValue, true)
        typedValue?.resourceId?.let {
            titleBar?.setBackgroundResource(it)
        }

        requireView().findViewById<JSSwipeRefreshLayout>(com.obrovan.haruki.R.id.refresh_view)?.refreshTheme()
        mAdapter.notifyThemeChanged(themeEnum)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_open_recommend -> replaceTargetFragment(2)
        }
    }

    // type 1: moments page, type 2: follow page
    private fun replaceTargetFragment(type: Int) {
        val fragmentManager = fragmentManager
        val ft = fragmentManager?.beginTransaction()
        // The page currently under the shared tag is reused only if it is already of the wanted
        // type; otherwise a new instance is created.
        var fragment: Fragment? = fragmentManager?.findFragmentByTag("tag_follow_page")
        when (type) {
            1 -> {
                if (null == fragment || fragment !is MomentsFragment) {
                    fragment = MomentsFragment.newInstance()
                }
            }

            2 -> {
                if (null == fragment || fragment !is FollowPageFragmentV2) {
                    fragment = FollowPageFragmentV2()
                }
            }
        }

        // commitAllowingStateLoss lets the swap go through even after the activity has saved its
        // state, for example when a login event arrives while in the background. The transaction
        // is kept on the back stack.
        if (null != fragment) {
            ft?.replace(R.id.fl_container, fragment, "tag_follow_page")
            ft?.addToBackStack(null)
            ft?.commitAllowingStateLoss()
        }
    }

    /**
     * Unsubscribes both EventBus listeners before detaching, so they stop touching this fragment's
     * adapter and views.
     */
    override fun onDetach() {
        EventBus.getInstance().unsubscribe(onFollowChangedSubscription);
        EventBus.getInstance().unsubscribe(mLoginChangedStatusSubscription);
        super.onDetach()
    }

    /**
     * Public entry point that forces a reload from page 1, the same as a pull to refresh.
     */
    fun refreshData() {
        mPresenter.start()
    }
}
