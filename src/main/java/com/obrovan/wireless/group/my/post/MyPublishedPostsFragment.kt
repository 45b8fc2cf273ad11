/*
 * Shows one user's published group posts in a paged list and, when the viewer is that user, puts
 * their local post drafts at the top. A full load (start, refresh, or either bus event) first
 * reads drafts from the local database into mDraftDataList, then asks the server for page 1 with
 * refresh set. Later pages come from the adapter's flip-over and reload callbacks and are
 * appended. The nested adapter creates rows and runs delete confirmation, removing drafts from the
 * database and posts on the server. The view holder draws each row and offers an overflow menu for
 * edit, delete and hiding the post from the user's homepage.
 */
package com.obrovan.wireless.group.my.post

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
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity
import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter
import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter.ReloadListener
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter.OnItemClickedListener
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter.OnItemLongClickedListener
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
import com.sybevik.jianshu.common.widget.dialogs.DividerContextMenuDialog
import com.sybevik.jianshu.common.widget.dialogs.DialogUtils
import com.sybevik.jianshu.core.db.helper.PostDraftDaoHelper
import com.sybevik.jianshu.core.http.HttpClientManager
import com.sybevik.jianshu.core.http.apiservices.GroupApiService
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver
import com.sybevik.jianshu.core.http.models.GroupInfoResp
import com.sybevik.jianshu.core.http.models.ResponseBean
import com.sybevik.jianshu.core.http.models.flow.TrackingData
import com.sybevik.jianshu.core.http.models.group.MyPublishedPostsModel
import com.sybevik.jianshu.core.http.models.group.post.PostDraftUIModel
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.obrovan.group.R
import com.obrovan.jshulib.utils.SpanUtils
import com.obrovan.wireless.group.main.activity.GroupMainPageActivity
import com.obrovan.wireless.group.my.BaseMyGroupFragment
import com.obrovan.wireless.group.my.GroupMenuPopup
import com.obrovan.wireless.post.activity.PostDetailActivity
import com.obrovan.wireless.post.activity.PostEditorActivity
import com.obrovan.wireless.topic.activity.TopicHomepageActivity
import com.obrovan.wireless.tracker.EventTracker
import com.obrovan.wireless.tracker.TrackingReporter
import jianshu.foundation.bus.BusinessBus
import jianshu.foundation.callback.SingleCallback
import jianshu.foundation.event.SafeConsumer
import jianshu.foundation.util.DateFormatUtil
import jianshu.foundation.util.ImageUrlUtil
import jianshu.foundation.util.ParseUtil2

class MyPublishedPostsFragment : BaseMyGroupFragment(), ReloadListener, AutoFlipOverRecyclerViewAdapter.FlipOverListener, OnItemLongClickedListener, OnItemClickedListener {
    private lateinit var layoutManager: LinearLayoutManager
    /**
     * Every model in one response gets the same random uuid, tagged "my_posts" with its own post
     * id. A null list returns without changes.
     */
    internal fun fillUpStatisticsData(postModels: List<MyPublishedPostsModel>?) {
        postModels ?: return

        val uuid = ParseUtil2.randomUuid()
        postModels.forEach { postModel ->
            postModel.trackingData = TrackingData.createForPost(uuid, "my_posts", postModel.id)
        }
    }

    /**
     * 私有变量定义
     */
    private var mDraftDataList: ArrayList<MyPublishedPostsModel> = ArrayList()
    /**
     * Holds both drafts and server posts. Drafts are told apart by postDraftId > 0 in click, menu
     * and render code.
     */
    private var mAdapter: MyPublishedPostFragmentAdapter? = null
    /**
     * Moves the pending drafts from mDraftDataList to index 0 of the adapter, then empties the
     * list. A second call in the same load adds nothing. Both the success and error paths of the
     * page-1 request rely on this.
     */
    internal fun insertPostDraftDataToAdapter() {
        if (mDraftDataList.size > 0) {
            mAdapter?.addItems(0, mDraftDataList)
            mDraftDataList.clear()
        }
    }

    /**
     * Non-refresh path used for paging, reload and retry. For page 1 it replaces all items with
     * setItems and never inserts pending drafts.
     */
    private fun loadMyFollowedGroupData(pageIndex: Int) {
        loadMyFollowedGroupData(pageIndex, false)
    }

    /**
     * The callback's Boolean is ignored, so page 1 is requested whether or not any drafts were
     * found.
     */
    private fun loadPostData() {
        loadPostDraftFromDB(object : SingleCallback<Boolean> {
            override fun onCallback(arg: Boolean) {
                loadMyFollowedGroupData(1, true)
            }
        })
    }

    /**
     * Drafts are only read for the current login user. A null or empty query result leaves
     * mDraftDataList as it was instead of clearing it.
     */
    private fun loadPostDraftFromDB(callback: SingleCallback<Boolean>) {
        if (isCurrentLoginUser) {
            PostDraftDaoHelper.asyncQueryAllPostDrafts { arg ->
                if (arg != null && arg.isNotEmpty()) {
                    mDraftDataList = transformData(arg)
                    callback.onCallback(true)
                } else {
                    callback.onCallback(false)
                }
            }
        } else {
            callback.onCallback(false)
        }
    }

    /**
     * If a conversion throws, the loop stops. Only the drafts converted before the failure are
     * returned, and the exception is printed, not rethrown.
     */
    private fun transformData(postDrafts: List<PostDraftUIModel>): ArrayList<MyPublishedPostsModel> {
        val results = ArrayList<MyPublishedPostsModel>()
        try {
            for (postDraft in postDrafts) {
                results.add(MyPublishedPostsModel.covert2(postDraft))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return results
    }

    override fun initView(rootView: View?) {
        super.initView(rootView)
        // The hosting activity must be a BaseJianShuActivity, or this cast throws.
        // isCurrentLoginUser is passed on so each row can show or hide its more-action button.
        mAdapter = MyPublishedPostFragmentAdapter(activity as BaseJianShuActivity, isCurrentLoginUser)
        layoutManager = LinearLayoutManager(context)
        mRecyclerView?.layoutManager = layoutManager
        mRecyclerView?.adapter = mAdapter
        mAdapter?.setOnFlipOverListener(this)
        mAdapter?.setOnReloadListener(this)
        // The long-press menu is only attached when viewing one's own posts.
        if (isCurrentLoginUser) {
            mAdapter?.setOnItemLongClickedListener(this)
        }
        mAdapter?.setOnItemClickedListener(this)
        mRecyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Impressions are reported on scroll only while userVisibleHint is true.
                if (userVisibleHint) {
                    ViewUtils.trackImpressions(mRecyclerView, layoutManager) { position: Int ->
                        TrackingReporter.reportImpressionUrls(mAdapter?.getItem(position))
                    }
                }
            }
        })

        //注册rx消息
        registerRxBusEvent(ReloadPostsEvent::class.java, object : SafeConsumer<ReloadPostsEvent>() {
            override fun consume(it: ReloadPostsEvent?) {
            loadPostData()
        }})
        // Unlike ReloadPostsEvent, a PostRefreshEvent with a null payload triggers no reload.
        registerRxBusEvent(PostRefreshEvent::class.java, object : SafeConsumer<PostRefreshEvent>() {
            override fun consume(it: PostRefreshEvent?) {
            it?.let {
                loadPostData()
            }
        }})
    }


    /**
     * Goes through the non-refresh path, so any page after 1 is appended with addItems.
     */
    override fun onFlipOver(nextPage: Int) {
        loadMyFollowedGroupData(nextPage)
    }

    override fun onItemClicked(itemView: View?, position: Int) {
        val model = mAdapter?.getItem(position)

        model?.let {
            // Drafts open the editor with the draft id and the draft's group info. The context
            // null check is what makes the !! below hold.
            if (it.postDraftId > 0 && context != null) {
                PostEditorActivity.launch(context!!, it.postDraftId, GroupInfoResp.buildGroupInfoModel(it.group.id, it.group.slug, it.group.name, it.group.image))
            } else {
                // The source label passed to the detail screen depends on whether the list belongs
                // to the viewer. Only published posts report a click for tracking.
                PostDetailActivity.launch(context, it.id.toString(), if (isCurrentLoginUser) "我发布的帖子" else "用户发布的帖子")
                TrackingReporter.reportClick(it)
            }
        }
    }

    /**
     * Each menu item carries the row position as data, which mMenuItemClickedListener reads back.
     * Edit is only offered for drafts; delete is always offered.
     */
    override fun onItemLongClicked(itemView: View?, position: Int) {
        val menu = DividerContextMenuDialog(activity, mMenuItemClickedListener)
        val menuItems = ArrayList<ContextMenuDialog.MenuItem2>()
        mAdapter?.getItem(position)?.let {
            if (it.postDraftId > 0) {
                menuItems.add(buildMenuItem(R.id.menu_edit, getString(R.string.edit_my_post), position))
            }
        }
        menuItems.add(buildMenuItem(R.id.menu_remove, getString(R.string.delete_post), position))

        menu.addItems(menuItems)
        menu.show()
    }

    override fun onRefresh() {
        loadPostData()
    }

    override fun onReload(nextPage: Int) {
        loadMyFollowedGroupData(nextPage)
    }

    /**
     * Retry reloads page 1 without refresh. Drafts are not read again, and the list is replaced by
     * setItems.
     */
    override fun onRetryClicked() {
        loadMyFollowedGroupData(1)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

    }

    override fun onStartLoadData() {
        loadPostData()
    }

    /**
     * Pages hold 10 items. The progress view is shown only for page 1 and hidden again in
     * onComplete or onError.
     */
    private fun loadMyFollowedGroupData(pageIndex: Int, refresh: Boolean) {
        val isFirstPage = pageIndex == 1
        if (isFirstPage) {
            showProgress()
        }

        HttpClientManager.getDefaultRetrofit()
                .create(GroupApiService::class.java)
                .requestMyPublishedPostsData(userId, pageIndex, 10)
                .compose(HttpClientManager.wrapResponse())
                .compose(bindUntilDestroy())
                .subscribe(object : BaseResponseObserver<List<MyPublishedPostsModel>>() {
                    override fun onSuccess(listDate: List<MyPublishedPostsModel>?) {
                        // The empty view appears only when page 1 has no server items and no
                        // drafts are pending. Example: page 1 returns an empty list while 2 drafts
                        // are pending. That goes to the else branch, and with refresh the two
                        // drafts end up as the only rows.
                        if (listDate.isNullOrEmpty() && mDraftDataList.isEmpty() && isFirstPage) {
                            showEmptyView()
                        } else {
                            // Tracking data is attached before the models reach the adapter, so
                            // impression and click reports can read it.
                            fillUpStatisticsData(listDate)
                            if (isFirstPage) {
                                // With refresh, the adapter is cleared, then drafts go in at index
                                // 0, then server items are added after them, so drafts stay on
                                // top. Without refresh, page 1 is replaced by setItems and any
                                // pending drafts stay in mDraftDataList.
                                if (refresh) {
                                    mAdapter?.clear()
                                    insertPostDraftDataToAdapter()
                                    mAdapter?.addItems(listDate)
                                } else {
                                    mAdapter?.setItems(listDate)
                                }
                            } else {
                                mAdapter?.addItems(listDate)
                            }
                            // Impressions are tracked after a delay, once the new rows have had a
                            // chance to lay out.
                            ViewUtils.trackImpressionsDelayed(mRecyclerView, layoutManager) { position: Int ->
                                TrackingReporter.reportImpressionUrls(mAdapter?.getItem(position))
                            }
                        }
                    }

                    override fun onComplete() {
                        hideProgress()
                    }

                    override fun onError(e: Throwable) {
                        // Pending drafts take priority over the failure views on any page.
                        // Example: a refresh with 3 drafts hits a network error. The adapter is
                        // cleared, the 3 drafts are shown, progress is hidden, and no failed view
                        // appears.
                        if (!mDraftDataList.isEmpty()) {
                            if (refresh) {
                                mAdapter?.clear()
                            }
                            insertPostDraftDataToAdapter()
                            hideProgress()
                            return
                        }

                        // With no drafts, a page-1 failure shows the full failed view, while a
                        // later page marks only the footer as failed.
                        if (isFirstPage) {
                            showFailedView()
                        } else {
                            mAdapter?.showFooterViewAsLoadingFailed()
                        }
                        hideProgress()
                    }
                })
    }

    class MyPublishedPostFragmentAdapter(var context: Context, var isCurrentLoginUser: Boolean) : AutoFlipOverRecyclerViewAdapter<MyPublishedPostsModel>() {
        private val mInflater: LayoutInflater = LayoutInflater.from(context)

        override fun onCreateItemViewHolder(parent: ViewGroup?, viewType: Int): BaseRecyclerViewAdapter.ThemeViewHolder {
            val view = mInflater.inflate(R.layout.group_item_my_post, parent, false)
            return MyPublishedPostViewHolder(context, isCurrentLoginUser, view)
        }

        /**
         * The confirm text depends on whether the row is a draft. Drafts are deleted from the
         * local database by draft id, and published posts are deleted on the server by post id.
         * The position captured here is the one removed on success, followed by a full
         * notifyDataSetChanged.
         */
        fun deletePost(position: Int) {
            val item = getItem(position)
            val postDraftId = item?.postDraftId ?: 0L
            val confirmMessage = if (postDraftId > 0)
                "帖子草稿删除后，将不可恢复，是否确认删除"
            else
                "帖子删除后，将不可恢复，是否确认删除"
            DialogUtils.showConfirmDialog(context, "确认删除", confirmMessage, "确认", "取消", object : DialogUtils.PositiveCallback {
                override fun onPositiveClicked() {
                    if (postDraftId > 0) {
                        PostDraftDaoHelper.asyncDeletePostDraftByDraftId(postDraftId, object : SingleCallback<Boolean> {
                            override fun onCallback(isSuccess: Boolean) {
                                if (isSuccess) {
                                    try {
                                        // Any exception from removing the row is caught and
                                        // printed, so a failed removal leaves the list as it was.
                                        this@MyPublishedPostFragmentAdapter.removeItem(position)
                                        this@MyPublishedPostFragmentAdapter.notifyDataSetChanged()
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                }
                            }
                        })
                    } else {
                        HttpClientManager.getDefaultRetrofit().create(GroupApiService::class.java)
                                .requestDeletePost(item?.id.toString())
                                .compose(HttpClientManager.wrapResponse())
                                .subscribe(object : BaseResponseObserver<ResponseBean>() {
                                    // The row is removed only after the server reports success.
                                    override fun onSuccess(resp: ResponseBean?) {
                                        try {
                                            this@MyPublishedPostFragmentAdapter.removeItem(position)
                                            this@MyPublishedPostFragmentAdapter.notifyDataSetChanged()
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
         * The delete callback given to the holder captures this bind's position, so the overflow
         * delete removes that row. Render errors are printed and posted on BusinessBus instead of
         * crashing the list.
         */
        override fun onBindItemViewHolder(holder: BaseRecyclerViewAdapter.ThemeViewHolder?, position: Int) {
            super.onBindItemViewHolder(holder, position)
            try {
                (holder as MyPublishedPostViewHolder).renderView(getItem(position), object : SingleCallback<Boolean> {
                    override fun onCallback(arg: Boolean) {
                        deletePost(position)
                    }
                })
            } catch (e: Exception) {
                e.printStackTrace()
                BusinessBus.post(null, "mainApps/postException2Bugly", e)
            }
        }
    }

    /**
     * Keeps the model and delete callback from the last renderView call. Its click handlers and
     * overflow menu act on that stored model.
     */
    class MyPublishedPostViewHolder(var context: Context, var isCurrentLoginUser: Boolean, itemView: View) : BaseRecyclerViewAdapter.ThemeViewHolder(itemView), View.OnClickListener {
        private var groupIcon: RoundedImageView? = null
        private var groupName: TextView? = null
        private var postContent: EmojiTextViewFixTouchConsume? = null
        private var postTitle: TextViewFixTouchConsume? = null
        private var topicName: TextView? = null
        private var postTime: TextView? = null
        private var commentsAndLikes: TextView? = null
        private var draftTip: TextView? = null
        private var postCover: ImageView? = null
        private var tvVisibleForSelf: TextView? = null
        private var actionMore:ImageView? = null

        private var mPostData: MyPublishedPostsModel? = null
        private var mOverflowMenu: GroupMenuPopup? = null
        /**
         * Resolved once from the theme in init, and used as both placeholder and error image for
         * the cover.
         */
        private var mDefaultImageResId: Int = 0
        /**
         * Pixel size of 15dp, used as both width and height when loading the group icon.
         */
        private val dp15 = DeviceUiUtils.dpToPx(15f)
        private var mDeletePostCallback: SingleCallback<Boolean>? = null
        /**
         * Corner radius in pixels for the rounded cover image.
         */
        private val mRadius = itemView.resources.getDimensionPixelSize(R.dimen.spacing_2dp)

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

            // Resolving the theme attribute to a resource id makes the placeholder follow the
            // current theme.
            val mLoadPlaceHolder = TypedValue()
            context.theme.resolveAttribute(R.attr.default_image_load_place_holder, mLoadPlaceHolder, true)
            mDefaultImageResId = mLoadPlaceHolder.resourceId

            actionMore = itemView.findViewById(R.id.iv_action_more)
            // The more-action button only exists for one's own list. Its click listener is
            // attached in renderView under the same condition.
            actionMore?.visibility = if(isCurrentLoginUser) View.VISIBLE else View.GONE
        }

        /**
         * A null model returns early, so the row keeps whatever it showed before.
         */
        fun renderView(postData: MyPublishedPostsModel?, deleteClickCallback: SingleCallback<Boolean>) {
            if (postData == null) {
                return
            }
            mPostData = postData
            val isDraft = postData.postDraftId > 0
            mDeletePostCallback = deleteClickCallback
            groupName?.text = postData.group.name
            // Feature tags (top, best, hot, new) go on the title when there is one, otherwise on
            // the content. With no title, the title view is hidden.
            if (TextUtils.isEmpty(postData.title)) {
                postContent?.text = SpanUtils.getPostFeatureTag(postData.content?.trim(), postData.is_top, postData.is_best,
                        postData.is_hot, postData.is_new)
                postContent?.movementMethod = TextViewFixTouchConsume.FixTouchMovementMethod.getInstance()
                postTitle?.visibility = View.GONE
            } else {
                val titlePostData = postData.title?.trim()
                postTitle?.text = SpanUtils.getPostFeatureTag(titlePostData, postData.is_top, postData.is_best,
                        postData.is_hot, postData.is_new)
                postTitle?.movementMethod = TextViewFixTouchConsume.FixTouchMovementMethod.getInstance()
                postContent?.text = postData.content?.trim()
                postContent?.movementMethod = TextViewFixTouchConsume.FixTouchMovementMethod.getInstance()
                postTitle?.visibility = View.VISIBLE
            }

            topicName?.text = postData.topic.name
            // The topic label is hidden when the topic has no name.
            if (TextUtils.isEmpty(postData.topic.name)) {
                topicName?.visibility = View.GONE
            } else {
                topicName?.visibility = View.VISIBLE
            }
            postTime?.text = DateFormatUtil.formatTime(postData.created_at)

            // The time is hidden when created_at is 0.
            postTime?.visibility = if (postData.created_at != 0L) View.VISIBLE else View.GONE


            commentsAndLikes?.text = context.getString(R.string.post_comments_and_like_count, postData.comments_count, postData.likes_count)
            groupIcon?.setOval(false)
            groupIcon?.setCornerRadius(R.dimen.spacing_2dp)
            // The cover uses only the first image. It is center-cropped, then given rounded
            // corners of mRadius on all sides. DiskCacheStrategy.RESOURCE caches the transformed
            // result, and dontAnimate shows it without a fade.
            if (postData.images.isNotEmpty()) {
                postCover?.visibility = View.VISIBLE
                val picUrl = postData.images[0].url
                val glide = Glide.with(context)
                        .load(picUrl)
                glide.transform(
                        com.bumptech.glide.load.resource.bitmap.CenterCrop(),
                        RoundedCornersTransformation(context, mRadius, 0, RoundedCornersTransformation.CornerType.ALL)
                )

                glide.diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                glide.placeholder(mDefaultImageResId)
                glide.error(mDefaultImageResId)
                glide.dontAnimate()

                glide.into(postCover!!)
            } else {
                postCover?.visibility = View.GONE
            }
            // The group icon URL is limited to the 15dp pixel size in both dimensions.
            val imageSize = ImageUrlUtil.widthLimitedUrl(postData.group.image, dp15, dp15)
            ImageLoader.loadRoundedImageWithSizeAndPlaceholder(context, groupIcon, imageSize, dp15, dp15)

            // Drafts hide the comment and like counts and show the draft tip instead.
            commentsAndLikes?.visibility = if (isDraft) View.GONE else View.VISIBLE
            draftTip?.visibility = if (isDraft) View.VISIBLE else View.GONE
            // A null self_hide counts as not hidden.
            tvVisibleForSelf?.visibility = if (postData.self_hide != true) View.GONE else View.VISIBLE

            if(isCurrentLoginUser){
                actionMore?.setOnClickListener(this)
            }
        }

        /**
         * Avatar and nickname open the group page by group id. The topic opens by slug, falling
         * back to the topic id when the slug is null.
         */
        override fun onClick(v: View?) {
            when {
                R.id.iv_user_avatar == v?.id || R.id.tv_user_nickname == v?.id -> GroupMainPageActivity.launch(context, ParseUtil2.longToString(mPostData?.group?.id), "我发布的帖子")
                R.id.iv_action_more == v?.id -> {
                    showMoreActionMenu(v)
                    return
                }
                R.id.tv_topic_name == v?.id -> TopicHomepageActivity.start(itemView?.context, mPostData?.topic?.slug ?: ParseUtil2.longToString(mPostData?.topic?.id))
            }
        }

        /**
         * A new popup is built on each click. Items appear in this order: the self-visible toggle
         * (its label follows the current self_hide), edit (only for drafts), then delete.
         */
        private fun showMoreActionMenu(anchorView: View) {
            mOverflowMenu = GroupMenuPopup(context, anchorView)
            mOverflowMenu?.setOnMenuItemClickedListener(MyOverflowMenuListener())
            mOverflowMenu?.clearMenus()


            mPostData?.let {
                if (isCurrentLoginUser) {
                    val setSelfVisibleItem = PopupMenuBase.MenuItem2(
                            if (it.self_hide == true) R.string.cancel_self_visible else R.string.set_self_visible, R.id.menu_set_self_visible)
                    mOverflowMenu?.addMenu(setSelfVisibleItem)
                }

                if (it.postDraftId > 0){
                    val editMenuItem = PopupMenuBase.MenuItem2(R.string.edit_my_post, R.id.menu_edit)
                    mOverflowMenu?.addMenu(editMenuItem)
                }
                if (isCurrentLoginUser) {
                    val deleteMenuItem = PopupMenuBase.MenuItem2(R.string.delete_post, R.id.menu_remove)
                    mOverflowMenu?.addMenu(deleteMenuItem)
                }
            }

            mOverflowMenu?.show()
        }

        /**
         * Delete goes through mDeletePostCallback, which runs the adapter's deletePost for the
         * bound position. The popup is dismissed after any item is chosen.
         */
        private inner class MyOverflowMenuListener : PopupMenuBase.OnMenuItemClickedListener {
            override fun onMenuItemClicked(menuId: Int, v: View) {
                when (menuId) {
                    R.id.menu_remove -> {
                        mDeletePostCallback?.onCallback(true)
                    }
                    R.id.menu_edit -> {
                        mPostData?.run {
                            PostEditorActivity.launch(context, this.postDraftId, GroupInfoResp.buildGroupInfoModel(this.group.id, this.group.slug, this.group.name, this.group.image))
                        }
                    }
                    R.id.menu_set_self_visible -> {
                        setSelfVisible()
                    }
                }
                mOverflowMenu?.dismiss()
            }
        }

        /**
         * The dialog title and message depend on the current self_hide state. Confirming calls the
         * cancel or set endpoint by the post slug.
         */
        private fun setSelfVisible() {
            DialogUtils.showConfirmDialog(
                    context,
                    context.getString(if (mPostData?.self_hide == true) R.string.cancel_self_visible else R.string.set_self_visible),
                    context.getString(if (mPostData?.self_hide == true) R.string.message_cancel_self_visible else R.string.message_set_self_visible),
                    object : DialogUtils.PositiveCallback {
                        override fun onPositiveClicked() {
                            HttpClientManager.getDefaultRetrofit().create(GroupApiService::class.java).run {
                                val observable = if (mPostData?.self_hide == true)
                                    cancelPostSelfVisible(mPostData?.slug)
                                else
                                    setPostSelfVisible(mPostData?.slug)

                                observable
                                        .compose(HttpClientManager.wrapResponse())
                                        .subscribe(object : BaseResponseObserver<Any>() {
                                            override fun onSuccess(resp: Any?) {
                                                // On success the flag is flipped locally. Example:
                                                // self_hide true calls cancelPostSelfVisible, so
                                                // isSelfHide becomes false, the label is hidden, and
                                                // status "可见" is sent. Only this holder's label is
                                                // updated; the adapter is not notified.
                                                val isSelfHide = mPostData?.self_hide != true
                                                SafeToast.showShort(context, if (isSelfHide)
                                                    "已设为个人主页不可见"
                                                else
                                                    "已取消个人主页不可见")

                                                mPostData?.self_hide = isSelfHide
                                                tvVisibleForSelf?.visibility = if (isSelfHide) View.VISIBLE else View.GONE
                                                EventTracker.newAnalysisParams("set_island_post_status_in_userpage").status(if (isSelfHide) "不可见" else "可见").send()
                                            }
                                        })
                            }
                        }
                    },
                    object : DialogUtils.NegativeCallback {
                        override fun onNegativeCallback() {

                        }
                    }
            )

        }
    }

    /**
     * 菜单监听
     */
    private val mMenuItemClickedListener = object : ContextMenuDialog.MenuClickListener {
        // The position comes from menuItem.data, which buildMenuItem stores as an Int. The dialog
        // is dismissed after any item.
        override fun onContextMenuItemClicked(menuItem: ContextMenuDialog.MenuItem2, dialog: Dialog) {
            val position = menuItem.data as Int
            when (menuItem.code) {
                R.id.menu_remove -> {
                    // Delete goes through the adapter's confirm dialog, not straight to removal.
                    mAdapter?.deletePost(position)
                }
                R.id.menu_edit -> {
                    mAdapter?.getItem(position)?.run {
                        PostEditorActivity.launch(activity as BaseJianShuActivity, this.postDraftId, GroupInfoResp.buildGroupInfoModel(this.group.id, this.group.slug, this.group.name, this.group.image))
                    }
                }
            }
            dialog.dismiss()
        }
    }

    /**
     * The row position rides in data so the shared menu listener knows which item was pressed.
     */
    private fun buildMenuItem(code: Int, name: String, position: Int): ContextMenuDialog.MenuItem2 {
        val menuItem = ContextMenuDialog.MenuItem2()
        menuItem.code = code
        menuItem.title = name
        menuItem.data = position
        return menuItem
    }

    companion object {
        /**
         * The user id is stored in the fragment arguments under "KEY_ID".
         */
        fun newInstance(userId: String): MyPublishedPostsFragment {
            val latestPostFragment = MyPublishedPostsFragment()
            val args = Bundle()
            args.putString("KEY_ID", userId)
            latestPostFragment.arguments = args
            return latestPostFragment
        }
    }
}
