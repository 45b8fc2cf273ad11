/*
 * Hosts the serial channel page: a row of category tabs from the presenter, above a container
 * showing an H5Fragment for the first category's URL. Loading starts in the lazy-load hook
 * onStartLoadData, which shows a progress indicator and asks the presenter for categories.
 * showSerialCategories hides the progress, rebuilds the tabs only when the list differs from
 * categoriesCache, and replaces the content fragment. Tab taps and the category icon both go
 * through openUrl, which fills in tracking fields and posts the URL to BusinessBus rather than
 * swapping the embedded fragment. An OnRefreshVipEvent on the Rx bus runs the load again.
 */
package com.sybevik.jianshu.ui.serial.fragment

import android.graphics.Color
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.sybevik.jianshu.common.base.fragment.LazyLoadFragment
import com.sybevik.jianshu.common.base.theme.ThemeManager
import com.sybevik.jianshu.common.rxjava.events.OnRefreshVipEvent
import com.sybevik.jianshu.common.util.ViewUtils
import com.sybevik.jianshu.common.widget.LoopViewpager.AutoScrollController
import com.sybevik.jianshu.core.http.models.BannerRB
import com.sybevik.jianshu.core.http.models.BookRecommendCategory
import com.sybevik.jianshu.core.http.models.MultiTypeModel
import com.sybevik.jianshu.core.utils.ApiUrls
import com.sybevik.jianshu.jspay.manager.PayTrackEventManager
import com.sybevik.jianshu.ui.h5.H5Fragment
import com.sybevik.jianshu.ui.serial.contract.ChannelSerialContract
import com.sybevik.jianshu.ui.serial.presenter.ChannelSerialPresenter
import com.google.android.material.appbar.AppBarLayout
import com.obrovan.haruki.R
import jianshu.foundation.bus.BusinessBus
import jianshu.foundation.event.SafeConsumer
import jianshu.foundation.util.GsonUtil

class ChannelSerialFragment : LazyLoadFragment(), ChannelSerialContract.View {
    /**
     * Created in initView, so calls made through the safe call before then do nothing.
     */
    private var mPresenter: ChannelSerialContract.Presenter? = null

    private var mToPosition: Int? = null
    private var isScrollingByClickedTab: Boolean = false
    private var isSelectTabByScroll: Boolean = false

    private var refreshLayout: FrameLayout? = null
    private var appBarLayout: AppBarLayout? = null

    private var linearTabLayout: LinearLayout? = null
    private var mFragmentH5Layout: FrameLayout? = null

    private var ivSerialCategory: ImageView?=null
    private var autoScrollTrigger: AutoScrollController? = null
    /**
     * Last category list shown; used to skip rebuilding the tabs when the same list arrives again.
     */
    private val categoriesCache = mutableListOf<BookRecommendCategory>()

    override fun getLayoutId() = R.layout.fragment_channel_serial

    override fun getReplaceableViewId() = R.id.refresh_layout

    companion object {
        fun newInstance(): ChannelSerialFragment {
            return ChannelSerialFragment()
        }
    }

    override fun initView(rootView: android.view.View?) {
        super.initView(rootView)
        // The view is attached before any request so that results come back to this fragment.
        mPresenter = ChannelSerialPresenter()
        mPresenter?.setView(this)

        refreshLayout = mViewBuilder.setUnusedAttr(R.id.refresh_layout).setCommonBgBackground().build() as FrameLayout?
        appBarLayout = mViewBuilder.setUnusedAttr(com.obrovan.group.R.id.app_bar_layout).build() as AppBarLayout?

        mViewBuilder.setUnusedAttr(R.id.fl_tab_parent_layout).setCommonBgBackground().build<View>()

        ivSerialCategory = mViewBuilder.setUnusedAttr(R.id.iv_serial_category).build() as ImageView?
        mViewBuilder.setUnusedAttr(com.sybevik.jianshu.R.id.divider).setListDividerBackground().build<View>()
        mFragmentH5Layout = mViewBuilder.setUnusedAttr(R.id.fl_content_layout).setCommonBgBackground().build() as FrameLayout?
        linearTabLayout = mViewBuilder.setUnusedAttr(R.id.linear_tab_layout).setCommonBgBackground().build() as LinearLayout?
        appBarLayout?.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {}
        })
        // Opens a fixed entry pointing at ApiUrls.BOOKS_CATEGORY; the context check skips the tap
        // when the fragment is detached.
        ivSerialCategory?.setOnClickListener {
            if (context != null) {
                val category = BookRecommendCategory()
                category.name = "全部分类"
                category.url = ApiUrls.BOOKS_CATEGORY
                openUrl(it, category, 0)
            }
        }

    }

    override fun onStartLoadData() {
        super.onStartLoadData()
        showLargeProgress()
        refresh()
    }

    /**
     * Resolves tab_serial_category from the activity theme into the shared typedValue; a null
     * typedValue returns early.
     */
    override fun onSwitchTheme(theme: ThemeManager.THEME?, typedValue: TypedValue?) {
        super.onSwitchTheme(theme, typedValue)
        typedValue ?: return
        activity?.theme?.resolveAttribute(com.sybevik.jianshu.R.attr.tab_serial_category, typedValue, true)
    }

    override fun refreshComplete() {
        dismissLargeProgress()
    }

    override fun onRefreshPage() {
    }

    override fun showBanner(bannerList: MutableList<BannerRB>?) {
    }

    override fun showSerialCategories(categories: List<BookRecommendCategory>?) {
        dismissLargeProgress()
        // Comparing the Gson JSON of both lists compares them by content. An empty cache always
        // fails the check, so the first non-null list always builds the tabs.
        categories ?: return
        // Skip rebuilding the tabs when the categories have not changed
        if (categoriesCache.isNotEmpty() && GsonUtil.toJson(categoriesCache) == GsonUtil.toJson(categories)) return

        categoriesCache.clear()
        categoriesCache.addAll(categories)

        linearTabLayout?.removeAllViews()
        for (i in categories.indices) {
            val tabText = LayoutInflater.from(context).inflate(R.layout.tab_item_category, null)
            val tvName = tabText.findViewById<TextView>(R.id.tv_category_name)
            ViewUtils.setTextOrEmpty(categories[i].name, tvName)
            // Only the first tab gets the selected colour and background; tapping a tab calls
            // openUrl and does not move that highlight.
            tvName.setTextColor(Color.parseColor(if (i == 0) "#ea6f5a" else "#555555"))
            tvName.setBackgroundResource(if (i == 0) R.drawable.shape_category_icon_selected_bg else com.sybevik.jianshu.R.drawable.shape_category_icon_unselected_bg)
            // Copies the tapped category's name and URL into a new model for openUrl.
            tvName.setOnClickListener {
                val category = BookRecommendCategory()
                category.name = categories[i].name
                category.url = categories[i].url
                openUrl(it, category, 0)
            }
            linearTabLayout?.addView(tabText)
        }
        try {
            // With an empty list, categories[0] throws inside this try, so no content fragment is
            // added.
            val fr = H5Fragment.newInstance(categories[0].url,null,false)
            val transaction = childFragmentManager.beginTransaction()
            transaction.replace(R.id.fl_content_layout, fr)
            // Allowing state loss lets the replace commit even after the fragment's state has been
            // saved, although the change may be missing after a restore.
            transaction.commitAllowingStateLoss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun showSerialList(bookCategoryList: MutableList<MultiTypeModel>?) {
    }

    override fun registerRxBusEvents() {
        super.registerRxBusEvents()
        // Re-runs the full load with progress shown. An unchanged category list still skips the
        // tab rebuild because of categoriesCache.
        registerRxBusEvent(object : SafeConsumer<OnRefreshVipEvent>() {
            override fun consume(t: OnRefreshVipEvent?) {
                onStartLoadData()
            }
        })
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
    }

    /**
     * isRepeatClick drops rapid repeat taps on the same view. The shared tracking model's source
     * fields are set before the URL is posted to the bus.
     */
    fun openUrl(v: View, recommendCategory: BookRecommendCategory, position: Int) {
        if (ViewUtils.isRepeatClick(v)) return
        PayTrackEventManager.mEventmodel.buy_source = "连载页"
        PayTrackEventManager.mEventmodel.source_title = recommendCategory.name

        BusinessBus.post(context, "mainApps/startActionUri", recommendCategory.url)
    }

    /**
     * Only the categories are requested here; the banner and serial-list results are never asked
     * for from this screen.
     */
    private fun refresh() {
        mPresenter?.requestCategory()
    }
}
