/*
 * Renders one group post into a list row: author avatar, name and badge, time, title and body with
 * feature tags, an image grid, topic chip, and share, comment and like buttons. The row's views
 * are looked up once in init, and bindData fills them from the post inside a Flow each time the
 * row is bound. The body starts clamped or unclamped depending on the post's has_more flag, and a
 * one-shot pre-draw check can set that flag after layout. Most clicks write an ACTION_ constant
 * into the clicked view's tag and then call onItemClicked with the row position, so one callback
 * receives every action.
 */
package com.obrovan.jshulib.flow.holder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter
import com.sybevik.jianshu.common.util.ViewUtils
import com.sybevik.jianshu.common.view.EmojiTextViewFixTouchConsume
import com.sybevik.jianshu.core.http.models.PostDetailResp
import com.sybevik.jianshu.core.http.models.flow.Flow
import com.sybevik.jianshu.core.utils.LoginChecker
import com.obrovan.jshulib.R
import com.obrovan.jshulib.flow.adapter.FlowPostPicAdapter
import com.obrovan.jshulib.flow.util.IRemovedItemListener
import com.obrovan.jshulib.member.MemberBadgeUtil
import com.obrovan.jshulib.utils.SpanUtils
import com.obrovan.jshulib.widget.AvatarWidgetImageView
import com.obrovan.jshulib.widget.CommonInterceptEventRecycleView

import jianshu.foundation.bus.BusinessBus
import jianshu.foundation.util.DateFormatUtil

class FlowPostInGroupViewHolder(itemView: View) : BaseFlowViewHolder(itemView) {
    private var ivUserAvatar: AvatarWidgetImageView
    private var tvUserNickname: TextView
    private var ivBadge: ImageView
    private var tvTime: TextView
    private var tvPostTitle: EmojiTextViewFixTouchConsume
    internal var emojiPostContent: EmojiTextViewFixTouchConsume
    internal var tvFullText: TextView
    private var rvImages: CommonInterceptEventRecycleView
    private var tvTopicTitle: TextView
    private var tvShare: TextView
    private var tvComment: TextView
    private var tvLike: TextView
    /**
     * When false, the topic chip stays hidden even for posts that have a topic name.
     */
    var topicVisible = true

    init {
        ivUserAvatar = mViewBuilder.setId(R.id.iv_user_avatar).build() as AvatarWidgetImageView
        tvUserNickname = mViewBuilder.setId(R.id.tv_user_nickname).build() as TextView
        ivBadge = mViewBuilder.setId(R.id.iv_badge).build() as ImageView
        tvTime = mViewBuilder.setId(R.id.tv_time).build() as TextView
        tvPostTitle = mViewBuilder.setId(R.id.tv_post_title).build() as EmojiTextViewFixTouchConsume
        emojiPostContent = mViewBuilder.setId(R.id.emoji_post_content).build() as EmojiTextViewFixTouchConsume
        tvFullText = mViewBuilder.setId(R.id.tv_full_text).build() as TextView
        rvImages = mViewBuilder.setId(R.id.rv_post_imgs).build() as CommonInterceptEventRecycleView
        tvTopicTitle = mViewBuilder.setId(R.id.tv_topic_title).build() as TextView
        tvShare = mViewBuilder.setId(R.id.tv_share).build() as TextView
        tvComment = mViewBuilder.setId(R.id.tv_comment).build() as TextView
        tvLike = mViewBuilder.setId(R.id.tv_like).build() as TextView
        // Slightly widens the character spacing of the body text only; the title keeps its default
        // spacing.
        ViewUtils.setLetterSpacingCompat(emojiPostContent, 0.02f)
    }

    /**
     * Builds a fresh adapter and layout manager on every bind, so nothing is kept from the row's
     * previous post. The list is hidden when the image list is null or empty.
     */
    private fun displayImages(flow: Flow, post: PostDetailResp) {
        rvImages.visibility =
            if (!post.images.isNullOrEmpty()) View.VISIBLE else View.GONE

        // Typed as LinearLayoutManager because GridLayoutManager is a subclass of it. Exactly one
        // image uses a horizontal row, and any other count uses a three-column grid.
        val layoutManager: LinearLayoutManager?
        if (post.images?.size == 1) {
            layoutManager = LinearLayoutManager(itemView.context, LinearLayoutManager.HORIZONTAL, false)
        }
        else {
            layoutManager = GridLayoutManager(itemView.context, 3)
        }

        rvImages.layoutManager = layoutManager

        val adapter = FlowPostPicAdapter(rvImages, itemView.context)
        adapter.setData(flow, post, "小岛主页")

        post.images?.let {
            adapter.setItems(it, 2)
        }
        rvImages.adapter = adapter
    }

    /**
     * super.bindData runs first with the same flow, position and listener. A flow with no post
     * returns right after it, before any view is touched.
     */
    fun bindData(
        flow: Flow?,
        position: Int,
        listener: IRemovedItemListener?,
        onActionListener: BaseRecyclerViewAdapter.OnItemClickedListener?
    ) {
        super.bindData(flow, position, listener)
        val post = flow?.flowObject?.post ?: return

        ivUserAvatar.renderData(post.user?.avatar, post.user?.avatar_widget)
        tvUserNickname.text = post.user?.nickname
        ivUserAvatar.setOnClickListener {
            ivUserAvatar.tag = ACTION_FLOW_POST_USER_HOMEPAGE
            onActionListener?.onItemClicked(ivUserAvatar, position)
        }
        tvUserNickname.setOnClickListener {
            tvUserNickname.tag = ACTION_FLOW_POST_USER_HOMEPAGE
            onActionListener?.onItemClicked(tvUserNickname, position)
        }

        post.user?.let {
            MemberBadgeUtil.initMemberBadge(ivBadge, it)
        }

        // A missing creation time is formatted as 0L, not skipped.
        tvTime.text = DateFormatUtil.formatTime(post.created_at ?: 0L)
        // A post already known to be long takes this branch: four lines and a visible "full text"
        // view, with no measuring.
        if (post.has_more == true) {
            emojiPostContent.maxLines = MAX_SHOW_LINES
            tvFullText.visibility = View.VISIBLE
        }
        else {
            // Otherwise the body is measured after layout. The listener is registered before the
            // text is set further down, and it runs on the next pre-draw, so lineCount reflects
            // the new text.
            emojiPostContent.maxLines = Integer.MAX_VALUE
            // Collapse the content after layout if it turns out longer than MAX_SHOW_LINES
            emojiPostContent.viewTreeObserver.addOnPreDrawListener(
                object : ViewTreeObserver.OnPreDrawListener {
                    override fun onPreDraw(): Boolean {
                        // Removing itself first makes the check run once per bind.
                        emojiPostContent.viewTreeObserver.removeOnPreDrawListener(this)
                        if (emojiPostContent.lineCount > MAX_SHOW_LINES
                            || post.has_more == true
                        ) {
                            // Writing has_more back to the model sends later binds of this post
                            // down the first branch. For example, a 6-line body exceeds 4 and is
                            // cut to 4 lines, while a 3-line body keeps the "full text" view
                            // hidden.
                            post.has_more = true
                            emojiPostContent.maxLines = MAX_SHOW_LINES
                            tvFullText.visibility = View.VISIBLE
                        }
                        else {
                            tvFullText.visibility = View.GONE
                        }
                        // Returning true lets the current frame draw.
                        return true
                    }
                }
            )
        }
        // With a title, the feature tags go on the title and the body is plain text. Without one,
        // the tags are put in front of the body instead.
        if (!post.title.isNullOrEmpty()) {
            tvPostTitle.visibility = View.VISIBLE
            tvPostTitle.text = SpanUtils.getPostFeatureTag(
                post.title, post.is_top, post.is_best,
                post.is_hot, post.is_new
            )
            tvPostTitle.movementMethod = EmojiTextViewFixTouchConsume.LinkTouchMovementMethod.getInstance()
            emojiPostContent.text = post.content ?: ""
        }
        else {
            tvPostTitle.visibility = View.GONE
            emojiPostContent.text = SpanUtils.getPostFeatureTag(
                post.content, post.is_top, post.is_best,
                post.is_hot, post.is_new
            )

            emojiPostContent.movementMethod = EmojiTextViewFixTouchConsume.LinkTouchMovementMethod.getInstance()
        }
        displayImages(flow, post)

        val topic = post.topic
        if (topicVisible && topic != null
            && !topic.name.isNullOrEmpty()
        ) {
            tvTopicTitle.visibility = View.VISIBLE
            tvTopicTitle.text = topic.name
            tvTopicTitle.setOnClickListener {
                // The click reads post.topic again and does nothing if the topic or its id is
                // null. The id is passed on as a string.
                post.topic?.id?.toLong()?.let { it1 ->
                    BusinessBus.post(
                        itemView.context, "group/startTopicHomepage/", it1.toString(), "小岛帖子列表"
                    )
                }
            }
        }

        else {
            tvTopicTitle.visibility = View.GONE
        }

        // A null or zero count shows a fixed label instead of a number. The !! is reached only
        // when the count is non-null and nonzero.
        tvComment.text = if ((post.comments_count ?: 0) == 0) "评论" else post.comments_count!!.toString()
        tvLike.text = if ((post.likes_count ?: 0) == 0) "赞" else post.likes_count!!.toString()

        ViewUtils.setLikeIcon(itemView.context, tvLike, post.is_liked ?: false)

        tvComment.setOnClickListener {
            tvComment.tag = ACTION_FLOW_POST_COMMENT
            onActionListener?.onItemClicked(tvComment, position)
        }

        tvLike.setOnClickListener {
            // Logged-out users are routed to login, and the like callback is not fired.
            if (!LoginChecker.isLoggedIn()) {
                BusinessBus.post(itemView.context, "login/callCommonLoginActivity")
            }
            else {
                tvLike.tag = ACTION_FLOW_POST_LIKE
                onActionListener?.onItemClicked(tvLike, position)
            }
        }

        tvShare.setOnClickListener {
            tvShare.tag = ACTION_FLOW_POST_SHARE
            onActionListener?.onItemClicked(tvShare, position)
        }
        // A tap on the row outside the listened-to child views reports ACTION_FLOW_POST_ROOT.
        itemView.setOnClickListener {
            it.tag = ACTION_FLOW_POST_ROOT
            onActionListener?.onItemClicked(itemView, position)
        }
    }

    companion object {
        /**
         * Line limit shared by the has_more branch and the post-layout measurement.
         */
        const val MAX_SHOW_LINES = 4

        const val ACTION_FLOW_POST_USER_HOMEPAGE = "flow_post_user_homepage"
        const val ACTION_FLOW_POST_ROOT = "flow_post_root"
        const val ACTION_FLOW_POST_LIKE = "flow_post_like"
        const val ACTION_FLOW_POST_SHARE = "flow_post_share"
        const val ACTION_FLOW_POST_COMMENT = "flow_post_comment"

        //Companion method for initialization
        fun create(parent: ViewGroup?): FlowPostInGroupViewHolder {
            // Inflates with attachToRoot false, so the RecyclerView adds the row itself.
            return FlowPostInGroupViewHolder(
                LayoutInflater.from(parent?.context)
                    .inflate(R.layout.item_post_list_in_group, parent, false)
            )
        }
    }
}
