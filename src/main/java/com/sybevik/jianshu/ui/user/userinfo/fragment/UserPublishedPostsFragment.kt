/*
 * Shows a user's published group posts in a paged list, and for the profile owner also puts
 * locally saved post drafts at the top. The fragment loads data lazily: drafts are read from the
 * local database first, then page 1 is requested from the server, and later pages are fetched as
 * the adapter flips over. The nested adapter adds a header with the post count and converts
 * adapter positions to data indexes when deleting. The nested view holder draws one post or draft
 * and offers the owner a menu to edit drafts, delete, or toggle whether the post shows on their
 * homepage. Drafts are told apart from server posts everywhere by postDraftId > 0.
 */
package com.sybevik.jianshu.ui.user.userinfo.fragment

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity
import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter
import com.sybevik.jianshu.common.base.fragment.LazyLoadFragment
import com.sybevik.jianshu.common.glide.ImageLoader
import com.sybevik.jianshu.common.glide.RoundedCornersTransformation
import com.sybevik.jianshu.common.rxjava.events.PostRefreshEvent
import com.sybevik.jianshu.common.rxjava.events.ReloadPostsEvent
import com.sybevik.jianshu.common.util.DeviceUiUtils
import com.sybevik.jianshu.common.util.SafeToast
import com.sybevik.jianshu.common.util.ViewUtils
import com.sybevik.jianshu.common.view.EmojiTextViewFixTouchConsume
import com.sybevik.jianshu.common.view.TextViewFixTouchConsume
import com.sybevik.jianshu.common.view.rounded_imageview.RoundedImageView
import com.sybevik.jianshu.common.widget.PopupMenuBase
import com.sybevik.jianshu.common.widget.dialogs.ContextMenuDialog
import com.sybevik.jianshu.common.widget.dialogs.DialogUtils
import com.sybevik.jianshu.common.widget.dialogs.DividerContextMenuDialog
import com.sybevik.jianshu.common.widget.refreshview.JSSwipeRefreshLayout
import com.sybevik.jianshu.core.db.helper.PostDraftDaoHelper
import com.sybevik.jianshu.core.http.HttpClientManager
import com.sybevik.jianshu.core.http.apiservices.GroupApiService
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver
import com.sybevik.jianshu.core.http.models.GroupInfoResp
import com.sybevik.jianshu.core.http.models.ResponseBean
import com.sybevik.jianshu.core.http.models.flow.TrackingData
import com.sybevik.jianshu.core.http.models.group.MyPublishedPostsModel
import com.sybevik.jianshu.core.http.models.group.UserPublishedPostModel
import com.sybevik.jianshu.core.http.models.group.post.PostDraftUIModel
import com.sybevik.jianshu.core.user.UserSessionManager
import com.sybevik.jianshu.jsuser.R
import com.sybevik.jianshu.widget.PostFlowMenu
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.obrovan.jshulib.utils.SpanUtils
import com.obrovan.wireless.tracker.EventTracker
import com.obrovan.wireless.tracker.TrackingReporter
import jianshu.foundation.bus.BusinessBus
import jianshu.foundation.callback.SingleCallback
import jianshu.foundation.event.SafeConsumer
import jianshu.foundation.util.DateFormatUtil
import jianshu.foundation.util.ImageUrlUtil
import jianshu.foundation.util.ParseUtil2

class UserPublishedPostsFragment : LazyLoadFragment(), SwipeRefreshLayout.OnRefreshListener,
    AutoFlipOverRecyclerViewAdapter.ReloadListener, AutoFlipOverRecyclerViewAdapter.FlipOverListener,
    BaseRecyclerViewAdapter.OnItemLongClickedListener, BaseRecyclerViewAdapter.OnItemClickedListener {


    /**
     * Set once in initView. It decides whether long-press, the more button, drafts and the
     * owner-only menu items are enabled.
     */
    private var isCurrentLoginUser: Boolean = false
    protected var mRecyclerView: RecyclerView? = null
    private var mRefreshView: JSSwipeRefreshLayout? = null
    var mAdapter: MyPublishedPostFragmentAdapter? = null
    lateinit var layoutManager: LinearLayoutManager
    private var userId: String = ""
    private var postsCount: Int = 0
    /**
     * Drafts read from the database that wait to be put into the adapter.
     * insertPostDraftDataToAdapter empties it after inserting, so each database read adds its
     * drafts at most once.
     */
    private var mDraftDataList = ArrayList<MyPublishedPostsModel>()
    override fun getReplaceableViewId(): Int {
        return R.id.refresh_view
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_article_recycler
    }

    override fun initView(rootView: View?) {
        super.initView(rootView)
        // A missing argument becomes "-1". userId must parse as a Long on the next line, so a
        // non-numeric id throws there.
        userId = arguments?.getString(UserPublishedPostsFragment.KEY_ID) ?: "-1"
        postsCount = arguments?.getInt(UserPublishedPostsFragment.KEY_DATA) ?: 0
        isCurrentLoginUser = UserSessionManager.getInstance().isUserId(userId.toLong())
        mRecyclerView = rootView?.findViewById(R.id.article_recycler)
        mRefreshView = rootView?.findViewById(R.id.refresh_view)
        setRefreshLayout(mRefreshView)
        mRefreshView?.setOnRefreshListener(this)
        // The adapter needs the hosting activity to be a BaseJianShuActivity; the cast throws
        // otherwise.
        mAdapter = MyPublishedPostFragmentAdapter(activity as BaseJianShuActivity, isCurrentLoginUser)
        mAdapter?.setEnableEmptyView(true)
        // The header shows the count passed into newInstance, not the number of rows loaded.
        mAdapter?.setHeader(postsCount)
        layoutManager = LinearLayoutManager(context)
        mRecyclerView?.layoutManager = layoutManager
        mRecyclerView?.adapter = mAdapter
        mAdapter?.setOnFlipOverListener(this)
        mAdapter?.setOnReloadListener(this)
        // Long-press menus are wired only for the owner, because they offer edit and delete.
        if (isCurrentLoginUser)
            mAdapter?.setOnItemLongClickedListener(this)
        mAdapter?.setOnItemClickedListener(this)
        mRecyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Impressions are reported only while the fragment is the visible page, so
                // scrolling in a hidden tab reports nothing.
                if (userVisibleHint) {
                    ViewUtils.trackImpressions(mRecyclerView, layoutManager) { mAdapter?.getItem(it).let { data -> TrackingReporter.reportImpressionUrls(data) } }
                }
            }
        })

        // Any ReloadPostsEvent reloads drafts and page 1 and rebuilds the list from scratch.
        registerRxBusEvent(ReloadPostsEvent::class.java, object : SafeConsumer<ReloadPostsEvent>() {
            override fun consume(t: ReloadPostsEvent?) {
                loadPostData()
            }
        })

        registerRxBusEvent(PostRefreshEvent::class.java, object : SafeConsumer<PostRefreshEvent>() {
            override fun consume(t: PostRefreshEvent?) {
                // A PostRefreshEvent reloads only when the event object is non-null.
                t?.let {
                    loadPostData()
                }
            }
        })
    }

    /**
     * The adapter asks for the next page when the user scrolls to the end; the existing rows are
     * kept and the new page is appended.
     */
    override fun onFlipOver(nextPage: Int) {
        loadMyFollowedGroupData(nextPage)
    }

    override fun onItemClicked(itemView: View?, position: Int) {
        val mPostData = mAdapter?.getItem(position)
        if (mPostData != null) {
            // Drafts open the editor, published posts open the detail page
            if (mPostData.postDraftId > 0 && context != null) {
                val detailModel = GroupInfoResp.buildGroupInfoModel(mPostData.group.id, mPostData.group.slug, mPostData.group.name, mPostData.group.image)
                BusinessBus.post(activity, "group/startPostEditorForDraft/", mPostData.postDraftId, detailModel)
            } else {
                // The second argument is a source label that differs between viewing your own
                // posts and another user's.
                BusinessBus.post(context, "group/startPostDetail/", mPostData.id.toString(), if (isCurrentLoginUser) "我发布的帖子" else "用户发布的帖子")
                TrackingReporter.reportClick(mPostData)
            }
        }
    }

    /**
     * Edit is offered only for drafts, and remove is always offered. Each menu item carries the
     * adapter position so the shared listener knows which row it belongs to.
     */
    override fun onItemLongClicked(itemView: View?, position: Int) {
        val dialog = DividerContextMenuDialog(activity, mMenuItemClickedListener)
        val list = ArrayList<ContextMenuDialog.MenuItem2>()
        val mPostData = mAdapter?.getItem(position)
        if (mPostData != null && mPostData.postDraftId > 0) {
            list.add(buildMenuItem(R.id.menu_edit, getString(R.string.user_edit_my_post), position))
        }
        list.add(buildMenuItem(R.id.menu_remove, getString(R.string.user_delete_post), position))
        dialog.addItems(list)
        dialog.show()
    }

    private val mMenuItemClickedListener = object : ContextMenuDialog.MenuClickListener {
        override fun onContextMenuItemClicked(item: ContextMenuDialog.MenuItem2, dialog: Dialog) {
            // The position stored by buildMenuItem is read back here, so data must always hold an
            // Int.
            val position = item.data as Int
            when (item.code) {
                R.id.menu_remove -> {
                    // deletePost asks for confirmation and removes the row itself on success.
                    mAdapter?.deletePost(position)
                }
                R.id.menu_edit -> {
                    val mPostData = mAdapter?.getItem(position)
                    if (mPostData != null) {
                        val detailModel = GroupInfoResp.buildGroupInfoModel(mPostData.group.id, mPostData.group.slug, mPostData.group.name, mPostData.group.image)
                        BusinessBus.post(activity, "group/startPostEditorForDraft/", mPostData.postDraftId, detailModel)
                    }
                }
            }
            // The dialog is dismissed for every item code, including codes this when does not
            // handle.
            dialog.dismiss()
        }
    }
    private fun buildMenuItem(@IdRes code: Int, title: String, position: Int): ContextMenuDialog.MenuItem2 {
        val menuItem = ContextMenuDialog.MenuItem2()
        menuItem.code = code
        menuItem.title = title
        menuItem.data = position
        return menuItem
    }

    /**
     * Pull-to-refresh goes through the same path as the first load, so drafts are read again as
     * well.
     */
    override fun onRefresh() {
        loadPostData()
    }

    /**
     * A failed page shows a retry footer. Reloading that page appends the result like a normal
     * flip-over.
     */
    override fun onReload(nextPage: Int) {
        loadMyFollowedGroupData(nextPage)
    }

    /**
     * Refresh is false here, so drafts are not read again and a successful first page replaces all
     * rows through setItems.
     */
    override fun onRetryClicked() {
        loadMyFollowedGroupData(1)
    }

    override fun onStartLoadData() {
        loadPostData()
    }

    /**
     * The Boolean from the draft query is ignored: page 1 is always requested afterwards with
     * refresh set. The server result then decides whether the queued drafts are inserted.
     */
    private fun loadPostData() {
        loadPostDraftFromDB(object : SingleCallback<Boolean> {
            override fun onCallback(t: Boolean?) {
                loadMyFollowedGroupData(1, true)
            }
        })
    }

    private fun loadPostDraftFromDB(callback: SingleCallback<Boolean>) {
        // Other users' drafts are never shown, so the callback fires at once with false and the
        // database is not touched.
        if (isCurrentLoginUser) {
            PostDraftDaoHelper.asyncQueryAllPostDrafts(object : SingleCallback<List<PostDraftUIModel>> {
                override fun onCallback(t: List<PostDraftUIModel>?) {
                    // An empty or null query result leaves mDraftDataList as it was instead of
                    // resetting it.
                    if (t != null && t.isNotEmpty()) {
                        mDraftDataList = transformData(t)
                        callback.onCallback(true)
                    } else {
                        callback.onCallback(false)
                    }
                }
            })
        } else {
            callback.onCallback(false)
        }
    }

    private fun transformData(items: List<PostDraftUIModel>): ArrayList<MyPublishedPostsModel> {
        val result = ArrayList<MyPublishedPostsModel>()
        // The try wraps the whole loop, so one failing conversion stops it. The drafts converted
        // before the failure are still returned.
        try {
            for (item in items) {
                result.add(MyPublishedPostsModel.covert2(item))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }

    private fun loadMyFollowedGroupData(pageIndex: Int) {
        loadMyFollowedGroupData(pageIndex, false)
    }

    /**
     * pageIndex starts at 1 and each request asks for 10 posts. refresh is true only on the
     * draft-then-server path, where the adapter is cleared and drafts are placed before the server
     * posts.
     */
    private fun loadMyFollowedGroupData(pageIndex: Int, refresh: Boolean) {
        val firstLoad = pageIndex == 1
        if (firstLoad) {
            showProgress()
        }

        val service = HttpClientManager.getDefaultRetrofit().create(GroupApiService::class.java)
        service.requestUserPublishedPostsData(userId, pageIndex, 10)
                .compose(HttpClientManager.wrapResponse())
                .compose(bindUntilDestroy())
                .subscribe(object : BaseResponseObserver<List<UserPublishedPostModel>>() {

                    override fun onError(e: Throwable) {
                        // If drafts are queued, they are shown even when the server fails, and no
                        // failure view appears. Without refresh they are added at the top of the
                        // rows already shown.
                        if (mDraftDataList.isNotEmpty()) {
                            if (refresh) {
                                mAdapter?.clear()
                            }
                            insertPostDraftDataToAdapter()
                            hideProgress()
                        } else {
                            // With no drafts to show, a failed first page replaces the content
                            // with the failed view. A failed later page only marks the footer, so
                            // the user can retry that page.
                            if (firstLoad) {
                                showFailedView()
                            } else {
                                mAdapter?.showFooterViewAsLoadingFailed()
                            }
                            hideProgress()
                        }

                    }

                    override fun onComplete() {
                        hideProgress()
                    }

                    override fun onSuccess(listDate: List<UserPublishedPostModel>?) {
                        // A null list changes nothing, and the progress set up for a first load is
                        // left to onComplete.
                        if (listDate == null) {
                            return
                        }
                        fillUpStatisticsData(listDate)
                        // Three cases. First page with refresh: clear, drafts at top, then server
                        // posts; for example, 2 drafts and 10 posts give data rows 0–1 as drafts
                        // and 2–11 as posts. First page without refresh: setItems replaces
                        // everything. Later page: append.
                        if (firstLoad) {
                            if (refresh) {
                                mAdapter?.clear()
                                insertPostDraftDataToAdapter()
                                mAdapter?.addItems(listDate as List<MyPublishedPostsModel>)
                            } else {
                                mAdapter?.setItems(listDate as List<MyPublishedPostsModel>)
                            }
                        } else {
                            mAdapter?.addItems(listDate as List<MyPublishedPostsModel>)
                        }

                        // The delayed variant lets the new rows lay out before visible positions
                        // are measured for impression reports.
                        ViewUtils.trackImpressionsDelayed(mRecyclerView, layoutManager) { mAdapter?.getItem(it).let { data -> TrackingReporter.reportImpressionUrls(data) } }
                    }
                })
    }

    internal fun fillUpStatisticsData(postModels: List<UserPublishedPostModel>?) {
        if (postModels == null) {
            return
        }

        // One random request id is shared by every post of the same page, with "user_posts" as the
        // source, so reports from one page can be grouped together.
        val requestId = ParseUtil2.randomUuid()
        for (model in postModels) {
            model.trackingData = TrackingData.createForPost(requestId, "user_posts", model.id)
        }
    }

    internal fun insertPostDraftDataToAdapter() {
        // Drafts are inserted at data index 0, above any server posts, and the queue is emptied so
        // a second call adds nothing.
        if (mDraftDataList.isNotEmpty()) {
            mAdapter?.addItems(0, mDraftDataList)
            mDraftDataList.clear()
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

    }

    companion object {

        private val KEY_ID = "KEY_ID"
        private val KEY_DATA = "KEY_DATA"
        /**
         * The user id must be a numeric string, because initView converts it with toLong.
         * postsCount is only shown in the header.
         */
        fun newInstance(userId: String, postsCount: Int): UserPublishedPostsFragment {
            val f = UserPublishedPostsFragment()
            val args = Bundle()
            args.putString(KEY_ID, userId)
            args.putInt(KEY_DATA, postsCount)
            f.arguments = args
            return f
        }

    }


    /**
     * Paged adapter with one header row. Its positions count the header, so data indexes are
     * position - headersCount.
     */
    class MyPublishedPostFragmentAdapter(var context: Context, var isCurrentLoginUser: Boolean) : AutoFlipOverRecyclerViewAdapter<MyPublishedPostsModel>() {

        private var mInflater: LayoutInflater = LayoutInflater.from(context)
        /**
         * position is the adapter position captured when the row was bound or long-pressed. The
         * confirm text differs for drafts and server posts.
         */
        fun deletePost(position: Int) {
            val item = getItem(position)
            val postDraftId = item?.postDraftId ?: 0L
            DialogUtils.showConfirmDialog(context,
                    "确认删除",
                    if (postDraftId > 0) "帖子草稿删除后，将不可恢复，是否确认删除" else "帖子删除后，将不可恢复，是否确认删除",
                    "确认",
                    "取消",
                    object : DialogUtils.PositiveCallback {
                        override fun onPositiveClicked() {
                            // Drafts are deleted only from the local database; server posts go
                            // through the delete API. In both branches the row is removed only
                            // after success.
                            if (postDraftId > 0) {
                                PostDraftDaoHelper.asyncDeletePostDraftByDraftId(postDraftId, object : SingleCallback<Boolean> {
                                    override fun onCallback(isSuccess: Boolean) {
                                        if (isSuccess) {
                                            try {
                                                // Converts the adapter position to a data index.
                                                // With one header, a row at position 3 is data index
                                                // 2. Exceptions are only printed, so a stale
                                                // position does not crash.
                                                removeItem(position - headersCount)
                                                notifyDataSetChanged()
                                            } catch (e: Exception) {
                                                e.printStackTrace()
                                            }
                                        }
                                    }
                                })
                            } else {
                                val api = HttpClientManager.getDefaultRetrofit().create(GroupApiService::class.java)
                                // Server posts are deleted by id as a string. This request is not
                                // tied to any lifecycle.
                                api.requestDeletePost(item?.id.toString())
                                        .compose(HttpClientManager.wrapResponse())
                                        .subscribe(object : BaseResponseObserver<ResponseBean>() {
                                            override fun onSuccess(resp: ResponseBean?) {
                                                try {
                                                    removeItem(position - headersCount)
                                                    notifyDataSetChanged()
                                                } catch (e: Exception) {
                                                    e.printStackTrace()
                                                }
                                            }
                                        })
                            }
                        }
                    }, DialogUtils.createEmptyNegativeCallback())

        }

        /**
         * Header and footer rows have no data, so callers get null for them instead of a wrong
         * item.
         */
        override fun getItem(position: Int): MyPublishedPostsModel? {
            return if (isHeaderPosition(position) || isFooterPosition(position)) {
                null
            } else super.getItem(position)
        }

        override fun onBindHeaderViewHolder(holder: ThemeViewHolder?, position: Int) {
            super.onBindHeaderViewHolder(holder, position)
            // The header value is what setHeader received; when it is null the text shows "0".
            val postsCount = holder?.viewBuilder?.setUnusedAttr(R.id.tv_posts_count)?.setGray550Text()?.setBgMineBackground()?.build() as TextView?
            postsCount?.text = context.getString(R.string.header_posts_count, header?.toString() ?: "0")

        }

        override fun onCreateHeaderViewHolder(parent: ViewGroup?, viewType: Int): ThemeViewHolder {
            val view = LayoutInflater.from(parent?.context).inflate(R.layout.header_user_center_post_list, parent, false)
            return ThemeViewHolder(view)
        }

        override fun onBindItemViewHolder(holder: ThemeViewHolder?, position: Int) {
            super.onBindItemViewHolder(holder, position)
            try {
                // Every item row is expected to be a MyPublishedPostViewHolder. Any failure while
                // binding is printed and posted to the crash-reporting route instead of crashing
                // the list.
                val postViewHolder = holder as MyPublishedPostViewHolder
                postViewHolder.renderView(getItem(position), object : SingleCallback<Boolean> {
                    override fun onCallback(t: Boolean?) {
                        // The holder's delete menu item calls this, reusing the same
                        // confirm-and-remove flow as long-press.
                        deletePost(position)
                    }
                })
            } catch (e: Exception) {
                e.printStackTrace()
                BusinessBus.post(null, "mainApps/postException2Bugly", e)
            }

        }

        override fun onCreateItemViewHolder(parent: ViewGroup?, viewType: Int): ThemeViewHolder {
            return MyPublishedPostViewHolder(context, isCurrentLoginUser, mInflater.inflate(R.layout.item_my_post, parent, false))
        }
    }


    class MyPublishedPostViewHolder(var context: Context, var isCurrentLoginUser: Boolean, itemView: View) :
            BaseRecyclerViewAdapter.ThemeViewHolder(itemView), View.OnClickListener {

        /**
         * Width and height in pixels of the group icon and of the image URL requested for it.
         */
        private val dp15: Int = DeviceUiUtils.dpToPx(15f)
        /**
         * Corner radius in pixels for the cover image.
         */
        private val mRadius: Int = itemView.resources.getDimensionPixelSize(R.dimen.spacing_2dp)
        /**
         * Set in each renderView; the overflow menu's remove item calls it.
         */
        private var mDeletePostCallback: SingleCallback<Boolean>? = null
        private var mOverflowMenu: PostFlowMenu? = null
        private var groupIcon: RoundedImageView? = null
        private var groupName: TextView? = null
        private var postContent: EmojiTextViewFixTouchConsume? = null
        private var postTitle: TextViewFixTouchConsume? = null
        private var topicName: TextView? = null
        private var postTime: TextView? = null
        private var commentsAndLikes: TextView? = null
        private var draftTip: TextView? = null
        private var postCover: ImageView? = null
        var tvVisibleForSelf: TextView? = null
        private var mDefaultImageResId: Int = 0
        private var actionMore: ImageView? = null
        /**
         * The item last bound to this holder. The menu and the click handlers act on it.
         */
        var mPostData: MyPublishedPostsModel? = null

        private inner class MyOverflowMenuListener : PopupMenuBase.OnMenuItemClickedListener {
            override fun onMenuItemClicked(menuId: Int, v: View) {
                when (menuId) {
                    // Delete is passed back to the adapter through the callback, because removing
                    // the row needs the adapter's position and data.
                    R.id.menu_remove -> mDeletePostCallback?.onCallback(true)
                    R.id.menu_edit -> {
                        val mPostData = mPostData
                        if (mPostData != null) {
                            val detailModel = GroupInfoResp.buildGroupInfoModel(mPostData.group.id, mPostData.group.slug, mPostData.group.name, mPostData.group.image)
                            BusinessBus.post(context, "group/startPostEditorForDraft/", mPostData.postDraftId, detailModel)
                        }
                    }
                    R.id.menu_set_self_visible -> setSelfVisible()
                }
                mOverflowMenu?.dismiss()
            }
        }

        /**
         * The current self_hide flag picks the dialog title, the message and which API is called.
         * A successful call flips the local flag so the badge and the next menu label match
         * without a reload.
         */
        private fun setSelfVisible() {
            DialogUtils.showConfirmDialog(context,
                    context.getString(if (mPostData?.self_hide == true) R.string.cancel_self_visible else R.string.set_self_visible),
                    context.getString(if (mPostData?.self_hide == true) R.string.message_cancel_self_visible else R.string.message_set_self_visible),
                    DialogUtils.PositiveCallback {
                        val api = HttpClientManager.getDefaultRetrofit().create(GroupApiService::class.java)
                        val apiCall = if (mPostData?.self_hide == true) api.cancelPostSelfVisible(mPostData?.slug) else api.setPostSelfVisible(mPostData?.slug)
                        apiCall.compose(HttpClientManager.wrapResponse())
                                .subscribe(object : BaseResponseObserver<Any>() {
                                    override fun onSuccess(t: Any?) {
                                        // The new state is worked out from the local flag, not
                                        // from the response. A null flag counts as visible, so
                                        // success sets it hidden.
                                        val selfHide = !(mPostData?.self_hide ?: false)
                                        SafeToast.showShort(context, if (selfHide) "已设为个人主页不可见" else "已取消个人主页不可见")
                                        mPostData?.self_hide = selfHide
                                        tvVisibleForSelf?.visibility = if (selfHide) View.VISIBLE else View.GONE
                                        val analysisParams = EventTracker.newAnalysisParams("set_island_post_status_in_userpage")
                                        analysisParams.status(if (selfHide) "不可见" else "可见").send()
                                    }
                                })
                    }, DialogUtils.NegativeCallback {

            })
        }

        /**
         * A new menu is built on each tap from the bound item. Self-visibility and delete are
         * added only for the owner, and edit only for drafts.
         */
        private fun showMoreActionMenu(anchorView: View) {
            mOverflowMenu = PostFlowMenu(context, anchorView)
            mOverflowMenu?.setOnMenuItemClickedListener(MyOverflowMenuListener())
            mOverflowMenu?.clearMenus()
            mPostData?.let {
                if (isCurrentLoginUser) mOverflowMenu?.addMenu(PopupMenuBase.MenuItem2(if (it.self_hide == true) R.string.cancel_self_visible else R.string.set_self_visible, R.id.menu_set_self_visible))
                if (it.postDraftId > 0) {
                    mOverflowMenu?.addMenu(PopupMenuBase.MenuItem2(R.string.user_edit_my_post, R.id.menu_edit))
                }
                if (isCurrentLoginUser) mOverflowMenu?.addMenu(PopupMenuBase.MenuItem2(R.string.user_delete_post, R.id.menu_remove))
            }
            // The more button is made visible and clickable only for the owner, so in practice
            // only the owner can open this menu.
            mOverflowMenu?.show()
        }

        override fun onClick(v: View?) {
            when (v?.id) {
                R.id.tv_topic_name -> {
                    // Opens the topic by slug. When the slug is null, the numeric topic id is used
                    // as a string instead.
                    BusinessBus.post(context, "group/startTopicHomepage/", if (mPostData?.topic?.slug == null) ParseUtil2.longToString(mPostData?.topic?.id) else mPostData?.topic?.slug, "我发布的帖子")
                }
                // Both the group icon and the group name open the group's detail page.
                R.id.iv_user_avatar, R.id.tv_user_nickname -> {
                    BusinessBus.post(context, "group/startGroupDetail/", ParseUtil2.longToString(this.mPostData?.group?.id), "我发布的帖子", false)
                }
                // Only the more button has a click listener, set in renderView for the owner, so v
                // is non-null here.
                R.id.iv_action_more -> showMoreActionMenu(v!!)
            }
        }

        init {
            groupIcon = itemView.findViewById(R.id.iv_user_avatar)
            groupName = itemView.findViewById(R.id.tv_user_nickname)
            postContent = itemView.findViewById(R.id.tv_post_content)
            postTitle = itemView.findViewById(R.id.tv_post_title)
            topicName = itemView.findViewById(R.id.tv_topic_name)
            postTime = itemView.findViewById(R.id.tv_post_time)
            commentsAndLikes = itemView.findViewById(R.id.tv_comment_like)
            draftTip = itemView.findViewById(R.id.tv_draft_tip)
            postCover = itemView.findViewById(R.id.iv_post_cover)
            tvVisibleForSelf = itemView.findViewById(R.id.tv_visible_for_self)
            groupIcon?.setOnClickListener(this)
            topicName?.setOnClickListener(this)
            groupName?.setOnClickListener(this)
            val ta = TypedValue()
            // The placeholder comes from the current theme attribute and is used for both loading
            // and errors of the cover image.
            context.theme.resolveAttribute(R.attr.default_image_load_place_holder, ta, true)
            mDefaultImageResId = ta.resourceId
            actionMore = itemView.findViewById(R.id.iv_action_more)
            // Hidden for other users' posts. The click listener is also added in renderView only
            // for the owner.
            actionMore?.visibility = if (isCurrentLoginUser) View.VISIBLE else View.GONE
        }

        fun renderView(item: MyPublishedPostsModel?, callback: SingleCallback<Boolean>) {
            // A null item leaves the holder showing whatever it showed before.
            if (item != null) {
                mPostData = item
                val isDraft = item.postDraftId > 0
                mDeletePostCallback = callback
                groupName?.text = item.group.name
                val isTitleEmpty = TextUtils.isEmpty(item.title)
                // Feature tags go on the title when there is one. Otherwise they go on the content
                // and the title view is hidden.
                if (!isTitleEmpty) {
                    postTitle?.text = SpanUtils.getPostFeatureTag(item.title?.trim()?.toString(), item.is_top, item.is_best, item.is_hot, item.is_new)
                    postTitle?.movementMethod = TextViewFixTouchConsume.MovementMethodHolder.getInstance()
                    postContent?.text = item.content?.trim()?.toString()
                    postContent?.movementMethod = TextViewFixTouchConsume.MovementMethodHolder.getInstance()
                    postTitle?.visibility = View.VISIBLE
                } else {
                    postContent?.text = SpanUtils.getPostFeatureTag(item.content?.trim()?.toString(), item.is_top, item.is_best, item.is_hot, item.is_new)
                    postContent?.movementMethod = TextViewFixTouchConsume.MovementMethodHolder.getInstance()
                    postTitle?.visibility = View.GONE
                }
                topicName?.text = item.topic.name
                topicName?.visibility = if (TextUtils.isEmpty(item.topic.name)) View.GONE else View.VISIBLE
                postTime?.text = DateFormatUtil.formatDate(item.created_at)
                // A zero created_at hides the time, because there is no date to format.
                postTime?.visibility = if (item.created_at == 0L) View.GONE else View.VISIBLE
                commentsAndLikes?.text = context.getString(R.string.user_post_comments_and_like_count, item.comments_count, item.likes_count)
                groupIcon?.setOval(false)
                groupIcon?.setCornerRadius(R.dimen.spacing_2dp)
                // Only the first image is shown as the cover. It is center-cropped first and then
                // gets rounded corners of mRadius pixels.
                if (item.images.size > 0) {
                    postCover?.visibility = View.VISIBLE
                    val builder = Glide.with(context).load(item.images[0].url)
                    builder.transform(com.bumptech.glide.load.resource.bitmap.CenterCrop(), RoundedCornersTransformation(context, mRadius, 0, RoundedCornersTransformation.CornerType.ALL))
                    builder.diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    builder.placeholder(mDefaultImageResId)
                    builder.error(mDefaultImageResId)
                    builder.dontAnimate()
                    builder.into(postCover!!)
                } else {
                    postCover?.visibility = View.GONE
                }
                ImageLoader.loadRoundedImageWithSizeAndPlaceholder(context, groupIcon, ImageUrlUtil.widthLimitedUrl(item.group.image, dp15, dp15), dp15, dp15)
                // Drafts show a draft tip instead of the comment and like counts.
                commentsAndLikes?.visibility = if (isDraft) View.GONE else View.VISIBLE
                draftTip?.visibility = if (isDraft) View.VISIBLE else View.GONE
                tvVisibleForSelf?.visibility = if (item.self_hide == true) View.VISIBLE else View.GONE
                // The listener is added only for the owner, and it is never removed, so a recycled
                // holder keeps it.
                if (isCurrentLoginUser)
                    actionMore?.setOnClickListener(this)
            }
        }
    }
}
