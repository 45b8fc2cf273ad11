/*
 * Shows a paged list of the posts a user has liked, ten per page from GroupApiService, in
 * MyLikedPostFragmentAdapter, with each row drawn by MyLikedPostViewHolder. The adapter's
 * flip-over, reload and refresh hooks all go through loadMyFollowedGroupData. There page 1
 * replaces the list and later pages append to it, and each batch is stamped with tracking data
 * before it reaches the adapter. Unliking starts either from the fragment's long-press dialog or
 * from a row's overflow menu, and both paths end in MyLikedPostFragmentAdapter.unLikePost with a
 * row position. initView must run before any load, since it sets the lateinit mPlacement and
 * layoutManager that the load path reads.
 */
package com.obrovan.wireless.group.my.post

import android.content.Context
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
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter
import com.sybevik.jianshu.common.glide.ImageLoader
import com.sybevik.jianshu.common.glide.RoundedCornersTransformation
import com.sybevik.jianshu.common.util.DeviceUiUtils
import com.sybevik.jianshu.common.util.ViewUtils
import com.sybevik.jianshu.common.view.EmojiTextViewFixTouchConsume
import com.sybevik.jianshu.common.view.TextViewFixTouchConsume
import com.sybevik.jianshu.common.view.rounded_imageview.RoundedImageView
import com.sybevik.jianshu.common.widget.PopupMenuBase
import com.sybevik.jianshu.common.widget.dialogs.ContextMenuDialog
import com.sybevik.jianshu.common.widget.dialogs.DividerContextMenuDialog
import com.sybevik.jianshu.core.http.HttpClientManager
import com.sybevik.jianshu.core.http.apiservices.GroupApiService
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver
import com.sybevik.jianshu.core.http.error.Error
import com.sybevik.jianshu.core.http.models.flow.TrackingData
import com.sybevik.jianshu.core.http.models.group.MyLikedPostsModel
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.obrovan.group.R
import com.obrovan.jshulib.utils.SpanUtils
import com.obrovan.wireless.group.main.activity.GroupMainPageActivity
import com.obrovan.wireless.group.my.BaseMyGroupFragment
import com.obrovan.wireless.group.my.GroupMenuPopup
import com.obrovan.wireless.post.activity.PostDetailActivity
import com.obrovan.wireless.topic.activity.TopicHomepageActivity
import com.obrovan.wireless.tracker.TrackingReporter
import jianshu.foundation.bus.BusinessBus
import jianshu.foundation.callback.SingleCallback
import jianshu.foundation.util.DateFormatUtil
import jianshu.foundation.util.ImageUrlUtil
import jianshu.foundation.util.ParseUtil2

class MyLikedPostsFragment : BaseMyGroupFragment(),
        AutoFlipOverRecyclerViewAdapter.ReloadListener,
        AutoFlipOverRecyclerViewAdapter.FlipOverListener,
        BaseRecyclerViewAdapter.OnItemLongClickedListener,
        BaseRecyclerViewAdapter.OnItemClickedListener {

    /**
     * Kept as a field because both the scroll listener and the post-load impression tracking hand
     * it to ViewUtils together with the list.
     */
    private lateinit var layoutManager: LinearLayoutManager
    private var mAdapter: MyLikedPostFragmentAdapter? = null
    /**
     * Placement label copied into every post's tracking data; it is set in initView, and reading
     * it before then throws UninitializedPropertyAccessException.
     */
    private lateinit var mPlacement: String

    /**
     * Handles the long-press dialog. The value read as groupId is the row position that
     * onItemLongClicked stored in the entry, and unLikePost receives it as a position. The dialog
     * is dismissed whichever entry was chosen.
     */
    private val mMenuItemClickedListener = ContextMenuDialog.MenuClickListener { menuItem, childDialog ->
        val itemId = menuItem.code
        val groupId = menuItem.data as Int
        if (itemId == R.id.menu_like) {
           mAdapter?.unLikePost(groupId)
        }

        childDialog.dismiss()
    }


    /**
     * Builds one dialog entry; as written it always returns a non-null item, so callers' ?.let
     * always runs.
     */
    private fun buildMenuItem(code: Int, title: String, data: Int): ContextMenuDialog.MenuItem2? {
        val menuItem = ContextMenuDialog.MenuItem2()
        menuItem.code = code
        menuItem.title = title
        menuItem.data = data
        return menuItem
    }

    /**
     * Gives every post in one batch the same freshly generated uuid, together with mPlacement and
     * the post's own id. Posts from one request therefore share an identifier, while each later
     * page gets a new one. A null list is ignored.
     */
    fun fillUpStatisticsData(postModels: List<MyLikedPostsModel>?) {
        if (postModels == null) {
            return
        }
        val uuid = ParseUtil2.randomUuid()
        for (postModel in postModels) {
            val data = TrackingData.createForPost(
                    uuid,
                    mPlacement,
                    postModel.id
            )
            postModel.trackingData = data
        }
    }

    /**
     * Loads one page of liked posts for userId, ten per page. Page 1 counts as a first load: it
     * shows the progress view, replaces the adapter's items, and shows the full failed view on
     * error. Any other page appends and reports failure through the adapter footer. For example,
     * onFlipOver(3) requests page 3 and adds its rows after the existing ones. bindUntilDestroy
     * ties the request to the fragment's lifetime.
     */
    private fun loadMyFollowedGroupData(pageIndex: Int) {
        val firstLoad = pageIndex == 1
        if (firstLoad) {
            showProgress()
        }
        HttpClientManager.getDefaultRetrofit()
                .create(GroupApiService::class.java)
                .requestMyLikedPostsDate(userId, pageIndex, 10)
                .compose(HttpClientManager.wrapResponse())
                .compose(bindUntilDestroy())
                .subscribe(object: BaseResponseObserver<List<MyLikedPostsModel>>(){

                    // Only a first load hides the progress view here, since later pages never
                    // showed it.
                    override fun onError(e: Throwable) {
                        if (firstLoad) {
                            showFailedView()
                            hideProgress()
                        } else {
                            mAdapter?.showFooterViewAsLoadingFailed()
                        }
                    }

                    override fun onComplete() {
                        hideProgress()
                    }

                    override fun onSuccess(listData: List<MyLikedPostsModel>?) {
                        // A null body leaves both the list and the tracking data untouched.
                        if (listData == null) {
                            return
                        }

                        // Tracking data is filled before the items reach the adapter, so
                        // impressions and clicks reported from any row already carry it.
                        fillUpStatisticsData(listData)

                        if (firstLoad) {
                            mAdapter?.setItems(listData)
                        } else {
                            mAdapter?.addItems(listData)
                        }
                        // After the list changes, impressions are reported position by position;
                        // the listener looks each position up in the adapter.
                        ViewUtils.trackImpressionsDelayed(mRecyclerView, layoutManager, ViewUtils.OnTrackImpListener { position ->
                            TrackingReporter.reportImpressionUrls(mAdapter?.getItem(position))
                        })
                    }
                })
    }

    override fun initView(rootView: View?) {
        super.initView(rootView)
        // Placement falls back to a fixed label when the fragment was created without KEY_DATA.
        mPlacement = arguments?.getString("KEY_DATA") ?: "其他"
        // Read once and passed to the adapter, which hands it to every view holder it creates.
        val isCurrentLoginUser = isCurrentLoginUser
        mAdapter = MyLikedPostFragmentAdapter(activity as BaseJianShuActivity, isCurrentLoginUser)

        layoutManager = LinearLayoutManager(context)
        mRecyclerView?.layoutManager = layoutManager
        mRecyclerView?.adapter = mAdapter
        mAdapter?.setOnFlipOverListener(this)
        mAdapter?.setEnableEmptyView(true)
        mAdapter?.setOnReloadListener(this)
        // Long-press unliking is offered only when the list belongs to the logged-in user; the
        // row's overflow button follows the same rule in MyLikedPostViewHolder.
        if (isCurrentLoginUser) {
            mAdapter?.setOnItemLongClickedListener(this)
        }
        mAdapter?.setOnItemClickedListener(this)
        mRecyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Impressions are reported only while the fragment is marked visible to the user,
                // so scrolling a hidden page sends nothing.
                if (userVisibleHint) {
                    ViewUtils.trackImpressions(mRecyclerView, layoutManager, ViewUtils.OnTrackImpListener { position -> TrackingReporter.reportImpressionUrls(mAdapter?.getItem(position)) })
                }
            }
        })
    }
    /**
     * Paging adapter whose rows are MyLikedPostViewHolder instances. It also sends unlike requests
     * and drops a row once the server accepts the request.
     */
    open class MyLikedPostFragmentAdapter(var context: Context, var isCurrentLoginUser: Boolean) : AutoFlipOverRecyclerViewAdapter<MyLikedPostsModel>() {

        private var mInflater: LayoutInflater = LayoutInflater.from(context)

        override fun onCreateItemViewHolder(parent: ViewGroup?, viewType: Int): ThemeViewHolder {
            val inflate = mInflater.inflate(R.layout.group_item_my_post, parent, false)
            // The login flag decides in each holder whether the overflow menu exists.
            return MyLikedPostViewHolder(context, isCurrentLoginUser, inflate)
        }


        /**
         * Takes a row position, reads that row's post at call time and sends a dislike request for
         * the post's id. The success handler searches for the post object, not the position, so a
         * row that moved in the meantime is still found.
         */
        fun unLikePost(position: Int) {
            val post = getItem(position)
            val postId = post?.id
            HttpClientManager.getDefaultRetrofit().create(GroupApiService::class.java)
                    .requestLikePost(ParseUtil2.longToString(postId), "dislike")
                    .compose(HttpClientManager.wrapResponse())
                    .subscribe(object : BaseResponseObserver<Any?>() {
                        // Only delegates to the base observer, so the list stays unchanged when
                        // the request fails.
                        override fun onError(errorCode: Int, errorMsg: String?, errorList: MutableList<Error>?) {
                            super.onError(errorCode, errorMsg, errorList)
                        }

                        override fun onSuccess(o: Any?) {
                            try {
                                // The post's current row is looked up again, since the list may
                                // have changed since the request started. A post that is no longer
                                // listed is left alone; any error is caught below and only printed.
                                val index = (0 until itemCount).firstOrNull { post != null && getItem(it) === post }
                                if (index != null) {
                                    removeItem(index)
                                    // A full refresh rebinds the visible rows, so each row's
                                    // unlike callback picks up its new position. For example,
                                    // after row 2 is removed, the post that was at row 3 is bound
                                    // again as row 2, and its callback now unlikes position 2.
                                    notifyDataSetChanged()
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    })
        }

        /**
         * Binds the row and gives it a callback that unlikes the bound position; the Boolean
         * passed to the callback is ignored. A failed cast or render is posted to the business bus
         * and not rethrown.
         */
        override fun onBindItemViewHolder(holder: ThemeViewHolder?, position: Int) {
            super.onBindItemViewHolder(holder, position)
            try {
                val myPostViewHolder = holder as MyLikedPostViewHolder
                myPostViewHolder.renderView(getItem(position), SingleCallback {
                    unLikePost(position)
                })
            } catch (e: Exception) {
                BusinessBus.post(null, "mainApps/postException2Bugly", e)
            }
        }
    }


    /**
     * Adapter callbacks for a further page; each one loads exactly the page number it is given.
     */
    override fun onFlipOver(nextPage: Int) {
        loadMyFollowedGroupData(nextPage)
    }

    /**
     * Refresh, retry and the base class's start of loading all restart from page 1, which replaces
     * the whole list.
     */
    override fun onRefresh() {
        loadMyFollowedGroupData(1)
    }

    override fun onReload(nextPage: Int) {
        loadMyFollowedGroupData(nextPage)
    }

    override fun onRetryClicked() {
        loadMyFollowedGroupData(1)
    }

    /**
     * Opens the post's detail screen with a source label that differs between the logged-in user's
     * own list and another user's list. It then reports the click, which carries the post's
     * tracking data.
     */
    override fun onItemClicked(itemView: View?, position: Int) {
        val post = mAdapter?.getItem(position)
        if (post != null) {
            // launch post detail
            PostDetailActivity.launch(context, post.id.toString(),
                    if (isCurrentLoginUser) "我赞的帖子" else "用户赞的帖子")
            TrackingReporter.reportClick(post)
        }
    }

    /**
     * Shows a one-entry context dialog. The row position is stored as the entry's data and read
     * back by mMenuItemClickedListener.
     */
    override fun onItemLongClicked(itemView: View?, position: Int) {
        val dialog = DividerContextMenuDialog(activity, mMenuItemClickedListener)
        val menuItems: ArrayList<ContextMenuDialog.MenuItem2> = ArrayList<ContextMenuDialog.MenuItem2>()
        buildMenuItem(R.id.menu_like, getString(R.string.group_cancel_like), position)?.let {
            menuItems.add(it)
        }
        dialog.addItems(menuItems)
        dialog.show()
    }

    override fun onStartLoadData() {
        loadMyFollowedGroupData(1)
    }

    /**
     * Holds one row's views. The post last passed to renderView is kept in mPostData, so clicks on
     * the avatar, name or topic open the screen for that post.
     */
    class MyLikedPostViewHolder(var context: Context, var isCurrentLoginUser: Boolean, itemView: View) : BaseRecyclerViewAdapter.ThemeViewHolder(itemView), View.OnClickListener {

        private var mPostData: MyLikedPostsModel? = null
        private var groupIcon: RoundedImageView? = null
        private var groupName: TextView? = null
        private var postContent: EmojiTextViewFixTouchConsume? = null
        private var postTitle: TextViewFixTouchConsume? = null
        private var actionMore: ImageView? = null
        private var topicName: TextView? = null
        private var postTime: TextView? = null
        private var commentsAndLikes: TextView? = null
        private var postCover: ImageView? = null
        /**
         * Edge length in pixels of the group icon, used both to size the requested image URL and
         * to size the loaded image.
         */
        private val dp15: Int
        /**
         * Corner radius in pixels applied to the cover image.
         */
        private val mRadius: Int
        private var mDefaultImageResId: Int = 0
        /**
         * Replaced on every bind; the overflow menu's cancel-like entry calls it.
         */
        private var mUnLikeCallback: SingleCallback<Boolean>? = null
        /**
         * Created only for the logged-in user's own list; otherwise it stays null and the more
         * button is hidden.
         */
        private var mOverflowMenu: GroupMenuPopup? = null

        init {
            dp15 = DeviceUiUtils.dpToPx(15.0f)
            mRadius = itemView.resources.getDimensionPixelSize(R.dimen.spacing_2dp)
            groupIcon = itemView.findViewById(R.id.iv_user_avatar)
            groupName = itemView.findViewById(R.id.tv_user_nickname)
            postContent = itemView.findViewById(R.id.tv_post_content)
            postTitle = itemView.findViewById(R.id.tv_post_title)
            actionMore = itemView.findViewById(R.id.iv_action_more)
            topicName = itemView.findViewById(R.id.tv_topic_name)
            postTime = itemView.findViewById(R.id.tv_post_time)
            commentsAndLikes = itemView.findViewById(R.id.tv_comment_like)
            postCover = itemView.findViewById(R.id.iv_post_cover)

            actionMore?.setOnClickListener(this)
            groupIcon?.setOnClickListener(this)
            topicName?.setOnClickListener(this)
            groupName?.setOnClickListener(this)

            // The placeholder comes from a theme attribute, so it follows the current theme; the
            // cover uses it both while loading and on error.
            val typedValue = TypedValue()
            context.theme.resolveAttribute(R.attr.default_image_load_place_holder, typedValue, true)
            mDefaultImageResId = typedValue.resourceId

            actionMore?.visibility = if (isCurrentLoginUser) View.VISIBLE else View.GONE
            if (isCurrentLoginUser) {
                initOverflowMenu(actionMore as View)
            }
        }

        private fun initOverflowMenu(anchorView: View) {
            mOverflowMenu = GroupMenuPopup(context, anchorView)
            mOverflowMenu?.setOnMenuItemClickedListener(MyOverflowMenuListener())
            setMenuItems()
        }

        /**
         * The avatar and nickname both open the group's page by group id. The topic label opens
         * the topic by its slug, falling back to its numeric id when the slug is null.
         */
        override fun onClick(v: View?) {
            if (R.id.iv_user_avatar == v?.id ||
                    R.id.tv_user_nickname == v?.id) {
                GroupMainPageActivity.launch(context, ParseUtil2.longToString(mPostData?.group?.id), "我赞的帖子")
            } else if (R.id.iv_action_more == v?.id) {
                mOverflowMenu?.show()
            } else if (R.id.tv_topic_name == v?.id) {
                TopicHomepageActivity
                        .start(itemView?.context,
                                mPostData?.topic?.slug ?: ParseUtil2.longToString(mPostData?.topic?.id))
            }
        }

        /**
         * Fills every view from one post. With a title, the title gets the feature tags built from
         * is_top, is_best, is_hot and is_new, and the content stays plain. With an empty title,
         * the tags go on the content and the title is hidden.
         */
        fun renderView(mPostData: MyLikedPostsModel, unlikeCallback: SingleCallback<Boolean>) {
            this.mPostData = mPostData
            mUnLikeCallback = unlikeCallback
            groupName?.text = mPostData.group.name
            if (!TextUtils.isEmpty(mPostData.title)) {
                postTitle?.text = SpanUtils.getPostFeatureTag(mPostData.title?.trim(), mPostData.is_top, mPostData.is_best, mPostData.is_hot, mPostData.is_new)
                postTitle?.movementMethod = TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance()
                postContent?.text = mPostData.content?.trim()
                postContent?.movementMethod = TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance()
                postTitle?.visibility = View.VISIBLE
            } else {
                postContent?.text = SpanUtils.getPostFeatureTag(mPostData.content?.trim(), mPostData.is_top, mPostData.is_best, mPostData.is_hot, mPostData.is_new)
                postContent?.movementMethod = TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance()
                postTitle?.visibility = View.GONE
            }

            topicName?.text = mPostData.topic.name
            // An empty topic name hides the topic label, and a zero creation time hides the time
            // label.
            topicName?.visibility = if (TextUtils.isEmpty(mPostData.topic.name)) View.GONE else View.VISIBLE
            postTime?.text = DateFormatUtil.formatTime(mPostData.created_at)
            postTime?.visibility = if (mPostData.created_at == 0L) View.GONE else View.VISIBLE
            commentsAndLikes?.text = context.getString(R.string.post_comments_and_like_count,
                    mPostData.comments_count,
                    mPostData.likes_count)
            groupIcon?.setOval(false)
            groupIcon?.setCornerRadius(R.dimen.dp_4)
            // Only the first image is shown as the cover. It is center-cropped before the rounded
            // corners are drawn, so the corners fall on the cropped edges; with no images the
            // cover view is hidden.
            if (mPostData.images.size > 0) {
                postCover?.visibility = View.VISIBLE
                val requestBuilder = Glide.with(context)
                        .load(mPostData.images[0].url)
                requestBuilder.transform(*arrayOf(
                        com.bumptech.glide.load.resource.bitmap.CenterCrop(),
                        RoundedCornersTransformation(context,
                                mRadius, 0,
                                RoundedCornersTransformation.CornerType.ALL)))
                // Stores the transformed resource in the disk cache; the same theme placeholder
                // covers loading and failure, and no animation is played.
                requestBuilder.diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .placeholder(mDefaultImageResId)
                        .error(mDefaultImageResId)
                        .dontAnimate()
                        .into(postCover!!)
            } else {
                postCover?.visibility = View.GONE
            }

            // The group image is requested at dp15 by dp15; at a screen density of 3, for example,
            // 15 dp becomes 45 px on each side.
            val resizedGroupIconUrl = ImageUrlUtil.widthLimitedUrl(mPostData.group.image, dp15, dp15)
            ImageLoader.loadRoundedImageWithSizeAndPlaceholder(context, groupIcon, resizedGroupIconUrl, dp15, dp15)
        }

        /**
         * Rebuilds the overflow menu with the single cancel-like entry; clearing first keeps
         * repeated calls from adding duplicate entries.
         */
        fun setMenuItems() {
            mOverflowMenu?.clearMenus()
            var menuItem = PopupMenuBase.MenuItem2(R.string.group_cancel_like, R.id.menu_like)
            mOverflowMenu?.addMenu(menuItem)
        }


        /**
         * Turns the overflow menu's cancel-like entry into a call of the current row's unlike
         * callback, then closes the menu whichever entry was clicked.
         */
        private inner class MyOverflowMenuListener : PopupMenuBase.OnMenuItemClickedListener {

            override fun onMenuItemClicked(menuId: Int, v: View) {
                if (menuId == R.id.menu_like) {
                    mUnLikeCallback?.onCallback(true)
                }
                mOverflowMenu?.dismiss()
            }
        }
    }

    companion object {
        /**
         * Stores the user id under KEY_ID and the placement under KEY_DATA; initView reads
         * KEY_DATA back as mPlacement.
         */
        fun newInstance(userId: String, placement: String): MyLikedPostsFragment {
            val myLikedPostsFragment = MyLikedPostsFragment()
            val arguments = Bundle()
            arguments.putString("KEY_ID", userId)
            arguments.putString("KEY_DATA", placement)
            myLikedPostsFragment.arguments = arguments
            return myLikedPostsFragment
        }
    }
}
