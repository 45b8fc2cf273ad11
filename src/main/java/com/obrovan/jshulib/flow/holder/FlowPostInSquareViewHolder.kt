/*
 * Binds a square-post feed item to a list row: the author header, title and content, an image
 * list, an optional topic, and like and comment counters, each wired to navigation through
 * BusinessBus. Views are looked up once in init through the inherited view builder, and bindData
 * fills them for whichever Flow the row currently shows. Liking is a network toggle in likePost;
 * its success callback changes the shared post model and touches the row only while boundPost
 * still refers to that same post, so a recycled row is not overwritten with another post's state.
 */
package com.obrovan.jshulib.flow.holder

import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter
import com.sybevik.jianshu.common.util.ViewUtils
import com.sybevik.jianshu.common.view.EmojiTextViewFixTouchConsume
import com.sybevik.jianshu.core.http.HttpClientManager
import com.sybevik.jianshu.core.http.apiservices.GroupApiService
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver
import com.sybevik.jianshu.core.http.error.Error
import com.sybevik.jianshu.core.http.models.FeedTraceEvent
import com.sybevik.jianshu.core.http.models.PostDetailResp
import com.sybevik.jianshu.core.http.models.flow.Flow
import com.sybevik.jianshu.core.utils.LoginChecker
import com.obrovan.jshulib.R
import com.obrovan.jshulib.flow.adapter.FlowPostPicAdapter
import com.obrovan.jshulib.flow.util.IRemovedItemListener
import com.obrovan.jshulib.member.MemberBadgeUtil
import com.obrovan.jshulib.widget.AvatarWidgetImageView
import com.obrovan.jshulib.widget.CommonInterceptEventRecycleView
import com.obrovan.wireless.tracker.EventTracker
import com.obrovan.wireless.tracker.TrackingReporter
import jianshu.foundation.bus.BusinessBus
import jianshu.foundation.util.DateFormatUtil

class FlowPostInSquareViewHolder(itemView: View, traceEvent: FeedTraceEvent?) : BaseFlowViewHolder(itemView, traceEvent) {

    private var ivUserAvatar: AvatarWidgetImageView
    private var tvUserNickname: TextView
    private var ivBadge: ImageView
    private var tvTime: TextView
    private val tvPostTitle: EmojiTextViewFixTouchConsume
    private val tvPostContent: EmojiTextViewFixTouchConsume
    private val rvImages: CommonInterceptEventRecycleView
    private val tvTopicTitle: TextView
    private val tvPostEngagementData: TextView
    private val tvLike: TextView
    private val tvComment: TextView

    /**
     * Resource id of the theme's default corner image, resolved in init and resolved again in
     * switchTheme when the theme changes.
     */
    private var defaultImageResId: Int = 0

    /**
     * Post most recently bound to this row; compared by reference in the like callback to tell
     * whether the row still shows that post.
     */
    private var boundPost: PostDetailResp? = null

    init {
        ivUserAvatar = mViewBuilder.setId(R.id.iv_user_avatar).build()
        tvUserNickname = mViewBuilder.setId(R.id.tv_user_nickname).setTextColorAttr(R.attr.color_2f_b1).build()
        ivBadge = mViewBuilder.setId(R.id.iv_badge).build()
        tvTime = mViewBuilder.setId(R.id.tv_time).setGray500Text().build()
        tvPostTitle = mViewBuilder.setId(R.id.tv_post_title).setGray900Text().build()
        tvPostContent = mViewBuilder.setId(R.id.emoji_post_content).setGray700Text().build()
        rvImages = mViewBuilder.setId(R.id.rv_post_imgs).build()
        tvTopicTitle = mViewBuilder.setId(R.id.tv_topic_title).build()
        tvPostEngagementData = mViewBuilder.setId(R.id.tv_post_engagement_data).setGray500Text().build()
        tvLike = mViewBuilder.setId(R.id.tv_like).setGray520Text().build()
        tvComment = mViewBuilder.setId(R.id.tv_comment).setGray520Text().build()
        // The close icon is assigned to the inherited ivClose field, which bindCloseIv uses during
        // binding.
        ivClose = mViewBuilder.setId(R.id.iv_more_action).build() as ImageView
        mViewBuilder.setId(R.id.divider).setBgMineBackground().build<View>()

        ViewUtils.setLetterSpacingCompat(tvPostContent, 0.02f)

        // mGlobalTypedValue is a shared scratch object, so resourceId is read immediately after
        // resolving, before any later resolve can overwrite it.
        itemView.context.theme.resolveAttribute(R.attr.default_corner_image, BaseRecyclerViewAdapter.mGlobalTypedValue, true)
        defaultImageResId = BaseRecyclerViewAdapter.mGlobalTypedValue.resourceId
    }

    private fun displayImages(flow: Flow, post: PostDetailResp) {
        // The list is hidden when images is null or empty; a layout manager and adapter are still
        // attached in that case.
        rvImages.visibility = if (post.images != null && post.images!!.isNotEmpty()) View.VISIBLE else View.GONE
        // GridLayoutManager extends LinearLayoutManager, so both branches fit this type: one image
        // gives a horizontal row, anything else (including null) gives a 3-column grid.
        val lm: LinearLayoutManager =
                if (post.images?.size == 1) {
                    LinearLayoutManager(itemView.context, LinearLayoutManager.HORIZONTAL, false)
                } else {
                    GridLayoutManager(itemView.context, 3)
                }
        rvImages.layoutManager = lm
        // A new adapter is created on each bind, so no picture state carries over from the post
        // this row showed before.
        val postPicAdapter = FlowPostPicAdapter(rvImages, itemView.context)

        // Falls back to a fixed source label when there is no trace event or it has no source.
        val source = traceEvent?.source ?: "其他"
        postPicAdapter.setData(flow, post, source)
        if (post.images != null) {
            postPicAdapter.setItems(post.images!!, 2)
        }
        rvImages.adapter = postPicAdapter
    }

    internal fun likePost(tvLike: TextView, post: PostDetailResp) {
        // Adjusts the cached like count after a like/unlike request succeeds
        val likesChange: (like: Boolean, feed: PostDetailResp) -> Unit = { isLike: Boolean, feed: PostDetailResp ->
            if (isLike) {
                // A null count is treated as 0, so the first like stores 1.
                val likes = feed.likes_count ?: 0
                feed.likes_count = likes + 1
            } else {
                // Unliking decrements, e.g. 5 becomes 4; a null count becomes 0.
                feed.likes_count = if (feed.likes_count != null) {
                    feed.likes_count!! - 1
                } else {
                    0
                }
            }
        }

        // Without a slug there is nothing to send, so the tap is ignored.
        if (post.slug == null) {
            return
        }

        // Logged-out users are sent to the login screen and no request is made.
        if (!LoginChecker.isLoggedIn()) {
            BusinessBus.post(itemView.context, "login/callCommonLoginActivity")
            return
        }

        // The state before the tap decides the request verb, the new state applied on success, and
        // the analytics event name.
        val isLiked = post.is_liked ?: false

        // Disabled while the request is in flight to block repeated taps; both onError and
        // onSuccess enable it again.
        tvLike.isEnabled = false

        val likeStatus = if (isLiked) "dislike" else "like"
        val groupService = HttpClientManager.getDefaultRetrofit().create(GroupApiService::class.java)
        groupService.requestLikePost(post.slug!!, likeStatus)
                .compose(HttpClientManager.wrapResponse())
                .subscribe(object : BaseResponseObserver<Any>() {
                    override fun onError(errorCode: Int, errorMsg: String?, errorList: MutableList<Error>?) {
                        super.onError(errorCode, errorMsg, errorList)
                        tvLike.isEnabled = true

                    }

                    // The model is updated even if the row has since been rebound, so the post
                    // object keeps the server's new state.
                    override fun onSuccess(t: Any?) {
                        tvLike.isEnabled = true
                        post.is_liked = !isLiked
                        likesChange(!isLiked, post)

                        if (boundPost === post) {
                            tvLike.isSelected = !isLiked
                            // A null or zero count shows the placeholder label instead of a
                            // number, e.g. unliking at 1 leaves 0 and shows the label.
                            if (post.likes_count != null && post.likes_count != 0) {
                                tvLike.text = post.likes_count!!.toString()
                            } else {
                                tvLike.text = "赞"
                            }
                        }

                        // The event name follows the previous state, so unliking a liked post
                        // sends the unlike event; the origin depends on whether the trace event
                        // marks the friend-circle feed.
                        EventTracker.newAnalysisParams(if (isLiked) "unlike_island_post" else "like_island_post")
                                .putParam("position", "帖子列表页")
                                .origin(if (traceEvent?.isFromFriendCircle == true) "简友圈" else "发现页")
                                .send()
                    }
                })
    }

    /**
     * Returns a fresh listener that opens the author's user center, passing 0 when the post has no
     * user.
     */
    private fun startUserCenter(post: PostDetailResp): View.OnClickListener {
        return View.OnClickListener {
            BusinessBus.post(itemView.context, "mainApps/toUserCenter", post.user?.id ?: 0, traceEvent?.source)
        }
    }

    /**
     * Opens the post detail page with the post id, or an empty string when it is null, then
     * reports the click and an image view for the flow.
     */
    private fun toPostDetail(flow: Flow, post: PostDetailResp) {
        val source = traceEvent?.source ?: "其他"
        BusinessBus.post(itemView.context, "group/startPostDetailMiddlePage/", post.id?.toString() ?: "", source)

        TrackingReporter.reportClick(flow)
        TrackingReporter.reportImageView(flow, 2)
    }

    /**
     * Base binding and the close icon run for any flow; the rest runs only when the flow contains
     * a post, so a flow without one leaves the views as previously bound.
     */
    override fun bindData(flow: Flow?, position: Int, dislikeListener: IRemovedItemListener?) {
        bindData(flow, position)
        bindCloseIv(flow, dislikeListener, null)
        flow?.flowObject?.flowPostInSquare?.post?.let { post ->
            boundPost = post
            ivUserAvatar?.renderData(post.user?.avatar, post.user?.avatar_widget)
            this.ivUserAvatar.setOnClickListener(startUserCenter(post))

            ViewUtils.setTextOrEmpty(post.user?.nickname, tvUserNickname)
            tvUserNickname.setOnClickListener(startUserCenter(post))

            post.user?.let { MemberBadgeUtil.initMemberBadge(ivBadge, it) }

            tvTime.text = DateFormatUtil.formatTime(post.created_at ?: 0L)

            ViewUtils.setTextOrGone(post.title, tvPostTitle)
            ViewUtils.setTextOrGone(post.content, tvPostContent)

            // The row shows the bus call's result, or a fallback name when it returns null,
            // followed by a fixed suffix.
            tvPostEngagementData.text = "${BusinessBus.post(itemView.context, "group/filterRepeatedTitle/", post.group?.name)
                    ?: "简书"}小岛"
            displayImages(flow, post)

            // The topic label appears only for a non-empty name; tapping it opens the topic
            // homepage only when the topic has an id.
            if (post.topic?.name?.isNotEmpty() == true) {
                tvTopicTitle.visibility = View.VISIBLE
                ViewUtils.setTextOrEmpty(post.topic?.name, tvTopicTitle)
                tvTopicTitle.setOnClickListener {
                    post.topic?.id?.toLong()?.let { id ->
                        BusinessBus.post(itemView.context, "group/startTopicHomepage/", id.toString(), traceEvent?.source ?: "其他")
                    }
                }
            } else {
                tvTopicTitle.visibility = View.GONE
            }
            // Icons are resolved from the current theme on every bind, so rebinding picks up the
            // active theme's drawables.
            itemView.context.theme.resolveAttribute(R.attr.icon_post_list_like, BaseRecyclerViewAdapter.mGlobalTypedValue, true)
            tvLike.setCompoundDrawablesWithIntrinsicBounds(BaseRecyclerViewAdapter.mGlobalTypedValue.resourceId, 0, 0, 0)

            // Elvis binds tighter than ==, so this reads (likes_count ?: 0) == 0 and a null count
            // shows the label.
            tvLike.text = if (post.likes_count ?: 0 == 0) {
                "赞"
            } else {
                (post.likes_count ?: 0).toString()
            }
            tvLike.isSelected = post.is_liked ?: false
            tvLike.setOnClickListener {
                likePost(tvLike, post)
            }

            itemView.context.theme.resolveAttribute(R.attr.icon_post_list_comment, BaseRecyclerViewAdapter.mGlobalTypedValue, true)
            tvComment.setCompoundDrawablesWithIntrinsicBounds(BaseRecyclerViewAdapter.mGlobalTypedValue.resourceId, 0, 0, 0)

            // Same rule as likes: a null or zero comment count shows the fixed label.
            tvComment.text = if (post.comments_count ?: 0 == 0) {
                "评论"
            } else {
                (post.comments_count ?: 0).toString()
            }

            // Opens the same detail page as a row tap but passes a fixed source and sends no
            // tracking reports.
            tvComment.setOnClickListener {
                BusinessBus.post(tvComment.context, "group/startPostDetailMiddlePage/", post.id?.toString()
                        ?: "", "小岛广场")
            }

            itemView.setOnClickListener {
                toPostDetail(flow, post)
            }
        }
    }

    /**
     * Resolves into the typedValue passed in rather than the shared one, refreshing the cached
     * default image id for the new theme.
     */
    override fun switchTheme(typedValue: TypedValue) {
        super.switchTheme(typedValue)
        itemView.context.theme.resolveAttribute(R.attr.default_corner_image, typedValue, true)
        defaultImageResId = typedValue.resourceId
    }
}
