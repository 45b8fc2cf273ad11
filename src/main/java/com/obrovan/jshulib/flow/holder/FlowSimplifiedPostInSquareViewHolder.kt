/*
 * Binds one square-feed post into a card row: author avatar, name, badge and time, then title,
 * content, a topic or group label, an image grid and like and comment counts. bindData reads the
 * post out of the Flow and fills every view; it also records the post in boundPost. likePost sends
 * an asynchronous like or dislike request, and its callbacks compare boundPost with their own post
 * so that a recycled row is not updated for a different post. Theme attributes are resolved into
 * BaseRecyclerViewAdapter's shared TypedValue, and each resourceId is read right after it is
 * resolved.
 */
package com.obrovan.jshulib.flow.holder

import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager

import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter
import com.sybevik.jianshu.common.glide.ImageLoader
import com.sybevik.jianshu.common.util.ViewUtils
import com.sybevik.jianshu.common.view.EmojiTextViewFixTouchConsume
import com.sybevik.jianshu.core.http.HttpClientManager
import com.sybevik.jianshu.core.http.apiservices.GroupApiService
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver
import com.sybevik.jianshu.core.http.models.FeedTraceEvent
import com.sybevik.jianshu.core.http.models.PostDetailResp
import com.sybevik.jianshu.core.http.error.Error
import com.sybevik.jianshu.core.http.models.flow.Flow
import com.sybevik.jianshu.core.utils.LoginChecker
import com.obrovan.jshulib.R
import com.obrovan.jshulib.flow.adapter.FlowPostPicAdapter
import com.obrovan.jshulib.flow.util.IRemovedItemListener
import com.obrovan.jshulib.member.MemberBadgeUtil
import com.obrovan.jshulib.widget.CommonInterceptEventRecycleView
import com.obrovan.wireless.tracker.EventTracker
import com.obrovan.wireless.tracker.TrackingReporter

import jianshu.foundation.bus.BusinessBus
import jianshu.foundation.util.DateFormatUtil
import jianshu.foundation.util.ImageUrlUtil

/**
 * 简友广场的简版小岛
 *
 */
class FlowSimplifiedPostInSquareViewHolder(itemView: View, traceEvent: FeedTraceEvent?) :
    BaseFlowViewHolder(itemView, traceEvent) {

    /**
     * Each view is looked up by id through mViewBuilder, and any styling call chained before build
     * is applied when the field is created.
     */
    private var ivUserAvatar: ImageView = mViewBuilder.setId(R.id.iv_user_avatar).build()
    private var tvUserNickname: TextView =
        mViewBuilder.setId(R.id.tv_user_nickname).setTextColorAttr(R.attr.color_2f_b1).build()
    private var ivBadge: ImageView = mViewBuilder.setId(R.id.iv_badge).build()
    private var tvTime: TextView = mViewBuilder.setId(R.id.tv_time).setGray500Text().build()
    private val tvPostTitle: EmojiTextViewFixTouchConsume =
        mViewBuilder.setId(R.id.tv_post_title).setGray900Text().build()
    private val tvPostContent: EmojiTextViewFixTouchConsume =
        mViewBuilder.setId(R.id.emoji_post_content).setGray700Text().build()
    private val rvImages: CommonInterceptEventRecycleView = mViewBuilder.setId(R.id.rv_post_imgs).build()

    private val tvTopicTitle: TextView = mViewBuilder.setId(R.id.tv_topic_title).build()
    private val tvPostEngagementData: TextView =
        mViewBuilder.setId(R.id.tv_post_engagement_data).setGray500Text().build()
    private val tvLike: TextView = mViewBuilder.setId(R.id.tv_like).setGray520Text().build()
    private val tvComment: TextView = mViewBuilder.setId(R.id.tv_comment).setGray520Text().build()

    /**
     * Resolved from the default_corner_image theme attribute in init and resolved again in
     * switchTheme.
     */
    private var defaultImageResId: Int = 0

    /**
     * Holds the post this row currently shows. Like callbacks check it by identity, because the
     * holder may have been rebound to another post before the request finishes.
     */
    private var boundPost: PostDetailResp? = null

    init {
        // ivClose belongs to the base class and is set here so that bindCloseIv in bindData can
        // use it.
        ivClose = mViewBuilder.setId(R.id.iv_more_action).build()
        mViewBuilder.setId(R.id.divider).setBgMineBackground().build<View>()

        mViewBuilder.setId(R.id.v_avatar_divider).setDefaultBackground().build<View>()

        ViewUtils.setLetterSpacingCompat(tvPostContent, 0.02f)

        // mGlobalTypedValue is a shared scratch object, so its resourceId is read on the next
        // line, before any other resolveAttribute call can overwrite it.
        itemView.context.theme.resolveAttribute(R.attr.default_corner_image, BaseRecyclerViewAdapter.mGlobalTypedValue, true)
        defaultImageResId = BaseRecyclerViewAdapter.mGlobalTypedValue.resourceId
    }

    /**
     * Every call installs a new 3-column GridLayoutManager and a new FlowPostPicAdapter. The grid
     * is hidden when the image list is null or empty.
     */
    private fun displayImages(flow: Flow?, post: PostDetailResp) {
        val postImages = post.images
        rvImages.visibility = if (postImages.isNullOrEmpty()) View.GONE else View.VISIBLE
        rvImages.layoutManager = GridLayoutManager(itemView.context, 3)

        FlowPostPicAdapter(rvImages, itemView.context).apply {
            // The source falls back to the default label when traceEvent or its source is null.
            setData(flow, post, traceEvent?.source ?: "其他", true)
            if (post.images != null) {
                setItems(post.images, 2)
            }
            rvImages.adapter = this
        }
    }


    fun likePost(tvLike: TextView, post: PostDetailResp) {
        // Adjusts the count toward the new state. For example, liking with a null count gives 1,
        // and unliking from 5 gives 4.
        val updateLikesCount: (Boolean, PostDetailResp) -> Unit = { isLiked: Boolean, postDetail: PostDetailResp ->
            if (isLiked) {
                val likesCount = postDetail.likes_count ?: 0
                postDetail.likes_count = likesCount + 1
            } else {
                postDetail.likes_count = (postDetail.likes_count ?: 1) - 1
            }
        }
        // The plain returns inside this inline run leave likePost itself. A post without a slug
        // does nothing, and a logged-out user is sent to the login route without any request.
        postDetail@ run {
            if (post.slug == null)
                return
            if (!LoginChecker.isLoggedIn()) {
                BusinessBus.post(itemView.context, "login/callCommonLoginActivity")
                return
            }

            val isLiked = post.is_liked ?: false
            // The button stays disabled while the request is in flight, so repeated taps can't
            // send a second like or dislike. Both onSuccess and onError enable it again while the
            // row still shows this post.
            tvLike.isEnabled = false
            // The request type comes from the state before the tap: a post that is already liked
            // sends "dislike".
            val type = if (isLiked) {
                "dislike"
            } else
                "like"
            HttpClientManager.getDefaultRetrofit().create(GroupApiService::class.java)
                .requestLikePost(post.slug!!, type)
                .compose(HttpClientManager.wrapResponse())
                .subscribe(object : BaseResponseObserver<Any>() {
                    // On failure the post model is left unchanged, and the button is enabled again
                    // only while this row still shows the same post.
                    override fun onError(errorCode: Int, errorMsg: String?, errorList: MutableList<Error>?) {
                        super.onError(errorCode, errorMsg, errorList)
                        if (boundPost === post) {
                            tvLike.isEnabled = true
                        }
                    }

                    override fun onSuccess(data: Any?) {
                        // The model is changed even when the row now shows another post, so a
                        // later bind of this post reads the new like state and count.
                        post.is_liked = !isLiked
                        updateLikesCount(!isLiked, post)
                        if (boundPost === post) {
                            tvLike.isEnabled = true
                            tvLike.isSelected = !isLiked
                            // A null or zero count shows the text label instead of a number.
                            if (post.likes_count != null && post.likes_count != 0) {
                                tvLike.text = post.likes_count!!.toString()
                            } else {
                                tvLike.text = "赞"
                            }
                        }
                        // The event name follows the state before the tap. The origin depends on
                        // whether traceEvent marks the feed as coming from the friend circle.
                        EventTracker.newAnalysisParams(if (isLiked) "unlike_island_post" else "like_island_post")
                            .apply {
                                putParam("position", "帖子列表页")
                                origin(if (traceEvent != null && traceEvent!!.isFromFriendCircle) "简友圈" else "发现页")
                            }
                            .send()
                    }
                })
        }
    }


    private fun startUserCenter(post: PostDetailResp): View.OnClickListener {
        return View.OnClickListener {
            // When the post has no user, 0 is sent as the user id.
            BusinessBus.post(itemView.context, "mainApps/toUserCenter", post.user?.id ?: 0, traceEvent?.source)
        }
    }

    fun toPostDetail(flow: Flow?, post: PostDetailResp) {
        // A post without an id opens the detail route with an empty string. The click and the
        // image view are then reported for the same flow.
        BusinessBus.post(itemView.context, "group/startPostDetailMiddlePage/", post.id?.toString() ?: "", traceEvent?.source ?: "其他")
        TrackingReporter.reportClick(flow)
        TrackingReporter.reportImageView(flow, 2)
    }

    override fun bindData(flow: Flow?, position: Int, dislikeListener: IRemovedItemListener?) {
        super.bindData(flow, position)
        this.bindCloseIv(flow, dislikeListener, null)

        // When any link from flow to post is null, nothing below runs, and the views keep what an
        // earlier bind set.
        flow?.flowObject?.flowPostInSquare?.post?.let { post ->
            ImageLoader.loadAvatar(itemView.context, ivUserAvatar, ImageUrlUtil.smallAvatarUrl(post.user?.avatar))
            ivUserAvatar.setOnClickListener(startUserCenter(post))

            ViewUtils.setTextOrEmpty(post.user?.nickname, tvUserNickname)
            tvUserNickname.setOnClickListener(startUserCenter(post))

            post.user?.let {
                MemberBadgeUtil.initMemberBadge(ivBadge, it)
            }

            // A missing creation time is formatted as 0L.
            tvTime.text = DateFormatUtil.formatTime(post.created_at ?: 0L)

            ViewUtils.setTextOrGone(post.title, tvPostTitle)

            // Content gets 3 lines when there is no title and 2 lines when a title takes space.
            tvPostContent.maxLines = if (TextUtils.isEmpty(post.title)) 3 else 2
            ViewUtils.setTextOrGone(post.content, tvPostContent)
            // Only one of the topic label and the group label is visible: the topic wins whenever
            // it has a non-empty name.
            if (post.topic == null || post.topic?.name.isNullOrEmpty()) {
                tvTopicTitle.visibility = View.GONE
                tvPostEngagementData.visibility = View.VISIBLE

                // The bus call's return value is used as the group text, with a fixed fallback
                // when it returns null.
                val tvPostEngagementDataString = BusinessBus.post(itemView.context, "group/filterRepeatedTitle/", post.group?.name)
                    ?: "简书"
                tvPostEngagementData.text = "${tvPostEngagementDataString}小岛"

            } else {
                tvTopicTitle.visibility = View.VISIBLE
                tvPostEngagementData.visibility = View.GONE
                ViewUtils.setTextOrEmpty(post.topic?.name, tvTopicTitle)
                tvTopicTitle.setOnClickListener {
                    post.topic?.id?.toLong()?.apply {
                        BusinessBus.post(itemView.context, "group/startTopicHomepage/", this.toString(), traceEvent?.source ?: "其他")
                    }
                }
            }

            displayImages(flow, post)

            // The icon is resolved on every bind, so a bind after a theme change picks up the
            // current theme's drawable.
            itemView.context.theme.resolveAttribute(R.attr.icon_post_list_like, BaseRecyclerViewAdapter.mGlobalTypedValue, true)
            tvLike.setCompoundDrawablesWithIntrinsicBounds(BaseRecyclerViewAdapter.mGlobalTypedValue.resourceId, 0, 0, 0)
            // For example, a null or 0 count shows the label, while 12 shows "12".
            tvLike.text = if ((post.likes_count ?: 0) == 0) "赞" else (post.likes_count ?: 0).toString()
            tvLike.isSelected = post.is_liked ?: false
            // This check runs before boundPost is reassigned. Rebinding the same post keeps the
            // button disabled while its request is pending, and a different post always gets an
            // enabled button.
            if (boundPost !== post) {
                tvLike.isEnabled = true
            }
            boundPost = post
            tvLike.setOnClickListener {
                likePost(tvLike, post)
            }

            itemView.context.theme.resolveAttribute(R.attr.icon_post_list_comment, BaseRecyclerViewAdapter.mGlobalTypedValue, true)
            tvComment.setCompoundDrawablesWithIntrinsicBounds(BaseRecyclerViewAdapter.mGlobalTypedValue.resourceId, 0, 0, 0)
            tvComment.text = if ((post.comments_count ?: 0) == 0) "评论" else (post.comments_count ?: 0).toString()
            tvComment.setOnClickListener {
                // The source here is a fixed label rather than the traceEvent source used by the
                // other routes.
                BusinessBus.post(tvComment.context, "group/startPostDetailMiddlePage/", post.id?.toString() ?: "", "小岛广场")
            }
            itemView.setOnClickListener {
                toPostDetail(flow, post)
            }
        }
    }

    /**
     * Uses the TypedValue supplied by the caller, not the shared one, to refresh
     * defaultImageResId.
     */
    override fun switchTheme(typedValue: TypedValue) {
        super.switchTheme(typedValue)
        itemView.context.theme.resolveAttribute(R.attr.default_corner_image, typedValue, true)
        defaultImageResId = typedValue.resourceId
    }

}
