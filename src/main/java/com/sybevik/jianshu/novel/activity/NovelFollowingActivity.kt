/*
 * Shows a paged, pull-to-refresh list of CollectionTinyUser entries for the Notebook passed in
 * through the launching intent. onCreate reads that Notebook, inflates the layout, builds the
 * recycler with its adapter, then creates a FollowListPresenter that loads page 1. The presenter
 * answers through the DataLoadCallback methods: a first result replaces the adapter's items or
 * shows the empty view, and later pages are appended. More pages and retries come from the
 * adapter's flip-over and reload callbacks, which both ask the presenter for the page they name.
 * The adapter must exist before the presenter, because the presenter is handed it when it is
 * constructed.
 */
package com.sybevik.jianshu.novel.activity

import android.view.View
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity
import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter
import com.sybevik.jianshu.common.base.interfaces.DataLoadCallback
import com.sybevik.jianshu.common.base.theme.ThemeManager
import com.sybevik.jianshu.core.http.models.CollectionTinyUser
import com.sybevik.jianshu.core.http.models.Notebook
import com.sybevik.jianshu.novel.R
import com.sybevik.jianshu.novel.adapter.FollowListAdapter
import com.sybevik.jianshu.novel.presenter.FollowListPresenter
import kotlinx.android.synthetic.main.activity_novel_following.*

class NovelFollowingActivity : BaseJianShuActivity(),
        AutoFlipOverRecyclerViewAdapter.ReloadListener, AutoFlipOverRecyclerViewAdapter.FlipOverListener, DataLoadCallback<List<CollectionTinyUser>> {

    // Taken from the Notebook's notebook_id and given to the presenter through setUserId.
    private var mNovelId: String? = null
    private var recycleAdapter: FollowListAdapter? = null

    // Stays null until initPresenterAndData runs, so the refresh listener uses a safe call while
    // onFlipOver and onReload use !!.
    private var followPresenter: FollowListPresenter? = null
    private var mNotebook: Notebook? = null

    override fun getReplaceableViewId(): Int {
        return R.id.follow_rootview
    }

    override fun initView() {
        initRecycle()
        initThemeView()

        (getViewById(R.id.titlebar_navigation) as ImageButton).setOnClickListener { onBackPressed() }
        (getViewById(R.id.titlebar_navigation_title) as TextView).text = "共同关注"

        setSwipeRefreshLayout(follow_refresh)

        // The listener is set before onCreate creates the presenter, hence the safe call.
        follow_refresh.setOnRefreshListener { followPresenter?.refresh() }
    }

    // Needs the Notebook extra written by launch; without it the activity is finished and mNovelId
    // stays null.
    private fun getDataFromIntent() {
        val serializable = intent.getSerializableExtra(KEY_NOTEBOOK_NORMAL)
        if (serializable != null) {
            // Any other Serializable stored under this key makes this cast throw
            // ClassCastException.
            mNotebook = serializable as Notebook
        } else {
            finish()
            return
        }

        mNovelId = mNotebook!!.notebook_id
    }


    private fun initPresenterAndData() {
        if (followPresenter == null) {
            // The presenter is given the adapter, so initRecycle must already have run; onCreate
            // calls initView first.
            followPresenter = FollowListPresenter(this, recycleAdapter)
            followPresenter!!.setUserId(mNovelId)
            // Page numbers start at 1, and this is the first request.
            followPresenter!!.loadPage(1)
        }
    }

    private fun initRecycle() {
        // The guard means a second call keeps the existing adapter and layout manager.
        if (recycleAdapter == null) {
            recycleAdapter = FollowListAdapter(this)
            recycleAdapter!!.setOnFlipOverListener(this)
            recycleAdapter!!.setOnReloadListener(this)

            follow_recycler.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
            follow_recycler.itemAnimator = DefaultItemAnimator()
            follow_recycler.adapter = recycleAdapter
        }
    }


    private fun initThemeView() {
        // Each chain below targets one view id and assigns it a background or a text-colour
        // attribute: title bar, navigation button, title, separator, root, refresh layout and
        // list.
        mViewBuilder
                .setUnusedAttr(R.id.title_root)
                .setCommonBgBackground()
                .build<View>()
        mViewBuilder
                .setUnusedAttr(R.id.titlebar_navigation)
                .setBackgroundAttr(R.attr.press_selector)
                .build<View>()

        mViewBuilder
                .setUnusedAttr(R.id.titlebar_navigation_title)
                .setTextColorAttr(R.attr.text_color_1)
                .build<View>()

        mViewBuilder
                .setUnusedAttr(R.id.titlebar_separate_line)
                .setBackgroundAttr(R.attr.separate_line_color_2)
                .build<View>()

        mViewBuilder.setUnusedAttr(R.id.follow_rootview).setCommonBgBackground().build<View>()

        mViewBuilder.setUnusedAttr(R.id.follow_refresh).setCommonBgBackground().build<View>()

        mViewBuilder.setUnusedAttr(R.id.follow_recycler).setCommonBgBackground().build<View>()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Runs before the layout and the presenter so that mNovelId is set when the presenter is
        // created.
        getDataFromIntent()
        // Synthetic properties such as follow_recycler and follow_refresh resolve only after the
        // content view is set, so initView must come after this.
        setContentView(R.layout.activity_novel_following)
        initView()
        initPresenterAndData()

    }

    // Called by the adapter when the user scrolls past the loaded items; needs the presenter
    // created in onCreate.
    override fun onFlipOver(nextPage: Int) {
        followPresenter!!.loadPage(nextPage)
    }

    override fun onGetDataFailed() {
        showFailedView()
    }

    // Retry for a page that failed, triggered from the adapter's reload control; it sends the same
    // request as onFlipOver.
    override fun onReload(nextPage: Int) {
        followPresenter!!.loadPage(nextPage)
    }

    override fun onSwitchTheme(themeEnum: ThemeManager.THEME?, colorTo: TypedValue?) {
        super.onSwitchTheme(themeEnum, colorTo)
        // Passes the theme on to the adapter so that its rows update as well.
        recycleAdapter?.notifyThemeChanged(themeEnum)
    }

    // A first request with a null or empty list shows the empty view and leaves the adapter as it
    // was; with 20 users it replaces the items and shows the list. A later page is appended as
    // received, even if it is null.
    override fun onGetDataSuccessed(model: List<CollectionTinyUser>?, isFirstRequest: Boolean) {
        if (isFirstRequest) {
            if (model == null || model.isEmpty()) {
                showEmptyView()
                return
            }
            recycleAdapter!!.setItems(model)
            showNormalView()
        } else {
            recycleAdapter!!.addItems(model)
        }
    }

    // Nothing happens when loading completes; success and failure are handled in their own
    // callbacks.
    override fun onGetDataCompleted() {

    }

    companion object {

        /**
         * Used by both launch and getDataFromIntent, so the two must stay in step.
         */
        private val KEY_NOTEBOOK_NORMAL = "KEY_NOTEBOOK_NORMAL"

        /**
         * A null notebook is still put into the intent, and getDataFromIntent then finishes the
         * new activity.
         */
        fun launch(activity: Activity, notebook: Notebook?) {
            val intent = Intent(activity, NovelFollowingActivity::class.java)
            intent.putExtra(KEY_NOTEBOOK_NORMAL, notebook)
            activity.startActivity(intent)

        }
    }
}
