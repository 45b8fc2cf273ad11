/*
 * Renders one post from a social-circle feed entry into an inflated item layout and wires its
 * click targets. The init block inflates the layout into this view, so the many findViewById
 * lookups in bindData always find their children. bindData reads the post from the flow, fills
 * author, time, text, images, topic, counters and group line, and attaches listeners that route
 * through BusinessBus, the share dialog or inherited helpers. Colours and icons come from theme
 * attributes resolved into one shared TypedValue, so each colour is resolved just before the view
 * that uses it.
 */
package com.obrovan.jshulib.flow.itemview

import android.app.Activity
import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.sybevik.jianshu.common.view.EmojiTextViewFixTouchConsume
import com.sybevik.jianshu.core.http.models.FeedTraceEvent
import com.sybevik.jianshu.core.http.models.PostDetailResp
import com.sybevik.jianshu.core.http.models.flow.Flow
import com.sybevik.jianshu.core.http.models.flow.TrackingData
import com.obrovan.jshulib.R
import com.obrovan.jshulib.flow.adapter.FlowPostPicAdapter
import com.obrovan.jshulib.flow.util.IRemovedItemListener
import com.obrovan.jshulib.member.MemberBadgeUtil
import com.obrovan.jshulib.utils.SpanUtils
import com.obrovan.jshulib.widget.AvatarWidgetImageView
import com.obrovan.jshulib.widget.CommonInterceptEventRecycleView
import com.obrovan.share.SharePostImp
import com.obrovan.wireless.tracker.EventTracker
import com.obrovan.wireless.tracker.TrackingReporter
import haruki.jianshu.com.jsshare.share.ShareDialog
import haruki.jianshu.com.jsshare.share.ShareItemFactory
import haruki.jianshu.com.jsshare.share.ShareController
import jianshu.foundation.bus.BusinessBus
import jianshu.foundation.util.DateFormatUtil

class FriendPostShareItemLayout @JvmOverloads constructor(
    private val mContext: Context,
    var attrs: AttributeSet?,
    defStyleAttr: Int
) :
    BaseFriendCricleItemLayout(mContext, attrs, defStyleAttr) {

    /**
     * Public switch that the owner sets before bindData; when false the topic label stays hidden
     * even if the post has a topic.
     */
    var topicVisible = true

    constructor(context: Context) : this(context, null, 0)
    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0)
    init {
        initDefaultValues()
    }

    /**
     * A new adapter is built on every bind. One image uses a horizontal linear list; any other
     * count, including none, uses a three-column grid, but with no images the list is hidden.
     */
    private fun displayImages(flow: Flow, post: PostDetailResp) {
        val rvPostImgs = findViewById<CommonInterceptEventRecycleView>(R.id.rv_post_imgs)
        rvPostImgs.visibility = if (post.images?.isNotEmpty() == true) View.VISIBLE else View.GONE

        rvPostImgs.layoutManager = if (post.images?.size == 1) {
            LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
        } else {
            GridLayoutManager(
                mContext, 3
            )
        }
        val adapter = FlowPostPicAdapter(rvPostImgs, mContext)
        adapter.setData(flow, post, "简友圈")
        if (post.images != null) {
            adapter.setItems(post.images!!, 2)
        }

        rvPostImgs.adapter = adapter

    }

    /**
     * Attaches the inflated layout to this view, so bindData can find its children by id.
     */
    private fun initDefaultValues() {
        mInfalter.inflate(R.layout.item_flow_friend_circle_post, this, true)
    }

    /**
     * Requires the context to be a FragmentActivity, since it is cast to Activity for the
     * controller and to FragmentActivity for the fragment manager.
     */
    private fun sharePost(
        post: PostDetailResp,
        trackingData: TrackingData?
    ) {
        val shareController =
            ShareController(mContext as Activity, SharePostImp(post, ""))

        val dialog = ShareDialog.newInstance()
        dialog.setItems(ShareItemFactory.getGenerateBrowserSaveItems())
        dialog.setShareHandler(shareController)
        // Runs only when a channel is picked: records the channel name on the tracking data if
        // present, then reports the share and sends a channel event.
        dialog.setCallback { channel ->
            trackingData?.let {
                it.setShareChannel(ShareItemFactory.getShareTypeName(channel))
            }
            TrackingReporter.reportShare(trackingData)
            EventTracker.newAnalysisParams("share_island_post_channel")
                .putParam("channel", ShareItemFactory.getShareTitle(channel)).send()
        }
        dialog.show((mContext as FragmentActivity).supportFragmentManager)

        // Sent as soon as the dialog is shown, before any channel is chosen.
        EventTracker.newAnalysisParams("share_island_post")
            .origin("")
            .send()
    }

    private fun toPostDetail(
        flow: Flow,
        post: PostDetailResp
    ) {
        // The post id is converted to Long and then to text, so id 42 becomes "42"; a null id
        // sends an empty string.
        BusinessBus.post(mContext, "group/startPostDetailMiddlePage/", post.id?.toLong()?.toString() ?: "", "简友圈")
        TrackingReporter.reportClick(flow)
    }

    /**
     * If the flow or any link down to its post is null, only mFeedTraceEvent is set and the views
     * keep whatever a previous bind put in them.
     */
    fun bindData(flow: Flow?, position: Int, type: FeedTraceEvent, dislikeListener: IRemovedItemListener?) {
        val theme = mContext.theme
        mFeedTraceEvent = type
        val typedValue = TypedValue()
        // Inside this block flow is known to be non-null, because the safe-call chain started from
        // it.
        flow?.flowObject?.friendCircleFeed?.target?.post?.run {
            mBoundPost = this
            val tvUserNick = findViewById<TextView>(R.id.tv_user_nickname)
            // typedValue is reused for every attribute lookup, so each resolveAttribute must come
            // right before the colour or icon that reads it.
            theme.resolveAttribute(R.attr.color_2f_b1, typedValue, true)
            tvUserNick.setTextColor(mContext.resources.getColor(typedValue.resourceId))
            tvUserNick.text = user?.nickname
            tvUserNick.setOnClickListener {

                BusinessBus.post(
                    mContext, "mainApps/toUserCenter",
                    user?.id ?: 0
                )
            }

            val ivUserAvatar = findViewById<AvatarWidgetImageView>(R.id.iv_user_avatar)
            ivUserAvatar.renderData(user?.avatar, user?.avatar_widget)
            ivUserAvatar.setOnClickListener {

                BusinessBus.post(
                    mContext, "mainApps/toUserCenter",
                    user?.id ?: 0
                )
            }

            user?.let {
                val ivBadge = findViewById<ImageView>(R.id.iv_badge)
                MemberBadgeUtil.initMemberBadge(ivBadge, it)
            }

            val tvTime = findViewById<TextView>(R.id.tv_time)
            theme.resolveAttribute(R.attr.gray500, typedValue, true)
            tvTime.setTextColor(mContext.resources.getColor(typedValue.resourceId))
            // A null creation time is passed to the formatter as 0.
            tvTime.text =
                DateFormatUtil.formatTime(flow?.flowObject?.friendCircleFeed?.createdAt ?: 0)

            // A post already flagged as longer is clipped to four lines at once; otherwise the
            // text is shown uncapped and measured once it is laid out.
            if (has_more == true) {
                findViewById<TextView>(R.id.emoji_post_content).maxLines = 4
                findViewById<TextView>(R.id.tv_full_text).visibility = View.VISIBLE
            } else {
                findViewById<TextView>(R.id.emoji_post_content).maxLines = Integer.MAX_VALUE
                findViewById<TextView>(R.id.emoji_post_content).let {
                    // Once laid out, collapse to four lines if the content turns out to be longer
                    it.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                        override fun onPreDraw(): Boolean {
                            // Removed first so the check runs once per bind rather than on every
                            // frame.
                            it.viewTreeObserver.removeOnPreDrawListener(this)
                            // For example, content that wraps to 6 lines is cut to 4, shows the
                            // full-text label and sets has_more on the post, so a later bind of
                            // the same post takes the first branch.
                            if (it.lineCount > 4 || has_more == true) {
                                has_more = true
                                it.maxLines = 4
                                findViewById<TextView>(R.id.tv_full_text).visibility =
                                    View.VISIBLE
                            } else {
                                findViewById<TextView>(R.id.tv_full_text).visibility = View.GONE
                            }
                            // Returning true lets the frame draw with the new line limit.
                            return true
                        }
                    })
                }
            }

            // The feature tags go on whichever text leads: the title when there is one, otherwise
            // the content.
            if (title?.isNotEmpty() == true) {
                findViewById<TextView>(R.id.tv_post_title).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_post_title).text =
                    SpanUtils.getPostFeatureTag(title, is_top, is_best, is_hot, is_new)
                findViewById<TextView>(R.id.tv_post_title).movementMethod =
                    EmojiTextViewFixTouchConsume.LinkTouchMovementMethod.getInstance()

                findViewById<TextView>(R.id.emoji_post_content).text = content ?: ""

            } else {
                findViewById<TextView>(R.id.tv_post_title).visibility = View.GONE
                findViewById<TextView>(R.id.emoji_post_content).text =
                    SpanUtils.getPostFeatureTag(content, is_top, is_best, is_hot, is_new)
                findViewById<TextView>(R.id.emoji_post_content).movementMethod =
                    EmojiTextViewFixTouchConsume.LinkTouchMovementMethod.getInstance()
            }

            theme.resolveAttribute(R.attr.color_2f_b1, typedValue, true)
            findViewById<TextView>(R.id.tv_post_title).setTextColor(
                mContext.resources.getColor(
                    typedValue.resourceId
                )
            )

            theme.resolveAttribute(R.attr.gray700, typedValue, true)
            findViewById<TextView>(R.id.emoji_post_content).setTextColor(
                mContext.resources.getColor(
                    typedValue.resourceId
                )
            )

            // The assertion cannot fail here, and it makes flow usable as non-null in the
            // listeners below.
            displayImages(flow!!, this)

            // Hidden when the topic is missing, has an empty name, or the owner turned topics off.
            if (topic == null || topic?.name.isNullOrEmpty() || !topicVisible) {
                findViewById<TextView>(R.id.tv_topic_title).visibility = View.GONE
            } else {
                findViewById<TextView>(R.id.tv_topic_title).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_topic_title).text = topic?.name
                findViewById<TextView>(R.id.tv_topic_title).setOnClickListener {
                    topic?.id?.let { id->
                        BusinessBus.post(
                            mContext,
                            "group/startTopicHomepage/",
                            id?.toLong().toString(),
                            "小岛帖子列表"
                        )
                    }
                }
            }


            val commCount = comments_count
            val tvCommentNum = findViewById<TextView>(R.id.tv_comment)
            // Zero and null both show the fixed label instead of a number; 12 comments show "12".
            if (null == commCount || 0 == commCount) {
                tvCommentNum.text = "评论"
            } else {
                tvCommentNum.text = commCount.toString()
            }

            val likeCount = likes_count
            val tvLikeNum = findViewById<TextView>(R.id.tv_like)
            if (null == likeCount || 0 == likeCount) {
                tvLikeNum.text = "赞"
            } else {
                tvLikeNum.text = likeCount.toString()
            }
            // A null liked flag counts as not liked.
            tvLikeNum.isSelected = is_liked ?: false


            // Same view as tvCommentNum above, looked up again to apply colour, icon and click
            // handling.
            val tvComment = findViewById<TextView>(R.id.tv_comment)
            theme.resolveAttribute(R.attr.gray700, typedValue, true)
            tvComment.setTextColor(mContext.resources.getColor(typedValue.resourceId))

            theme.resolveAttribute(R.attr.icon_post_list_comment, typedValue, true)
            tvComment.setCompoundDrawablesWithIntrinsicBounds(typedValue.resourceId, 0, 0, 0)
            tvComment.setOnClickListener {
                toComment(this)
            }

            val tvLike = findViewById<TextView>(R.id.tv_like)
            theme.resolveAttribute(R.attr.gray700, typedValue, true)
            tvLike.setTextColor(mContext.resources.getColor(typedValue.resourceId))
            theme.resolveAttribute(R.attr.icon_post_list_like, typedValue, true)
            tvLike.setCompoundDrawablesWithIntrinsicBounds(typedValue.resourceId, 0, 0, 0)
            tvLike.setOnClickListener {

                // The like request and its tracking go through the inherited likePost, with the
                // flow's tracking data.
                likePost(tvLike, this, flow.statisticsData)

            }


            val tvShare = findViewById<TextView>(R.id.tv_share)
            theme.resolveAttribute(R.attr.gray700, typedValue, true)
            tvShare.setTextColor(mContext.resources.getColor(typedValue.resourceId))
            theme.resolveAttribute(R.attr.icon_post_list_share, typedValue, true)
            tvShare.setCompoundDrawablesWithIntrinsicBounds(typedValue.resourceId, 0, 0, 0)
            tvShare.setOnClickListener {
                sharePost(this, flow.statisticsData)
            }

            theme.resolveAttribute(R.attr.bg_mine, typedValue, true)
            val vDivier = findViewById<View>(R.id.v_divider)
            vDivier.setBackgroundResource(typedValue.resourceId)

            // Tapping anywhere else on the item opens the post detail and logs the timeline view
            // with its source.
            setOnClickListener {
                toPostDetail(flow, this)
                EventTracker.trackListEvent(
                    "view_friend_timeline",
                    EventTracker.toStringList("origin"),
                    EventTracker.toList(getFriendCircleTypeSource())
                )
            }


            val tvGroupName: TextView = findViewById(R.id.tv_publish_group)
            theme.resolveAttribute(R.attr.gray500, typedValue, true)
            tvGroupName.setTextColor(mContext.resources.getColor(typedValue.resourceId))
            // The group name goes through a BusinessBus call before display; if that returns null,
            // a fixed fallback name is used.
            val groupSpannbleStr = "发布于「${BusinessBus.post(mContext,
                "group/filterRepeatedTitle/",
                group?.name) ?: "简书"}」小岛"
            val sb = SpannableStringBuilder(groupSpannbleStr)
            val foreColorSpan = ForegroundColorSpan(
                mContext.resources.getColor(
                    R.color.color_49689b
                )
            )
            // Colours the 「group name」 part, brackets included
            sb.setSpan(foreColorSpan, 3, groupSpannbleStr.length - 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            tvGroupName.text = sb
            // A null group slug is passed through unchanged.
            tvGroupName.setOnClickListener {
                BusinessBus.post(tvGroupName.context, "group/startGroupDetail/", group?.slug, "简友圈")
            }

            val ivClose = findViewById<ImageView>(R.id.iv_close)
            // The close icon is stored on the inherited property before bindCloseIv runs; that
            // call gets only the flow, the listener and null, not the view.
            this@FriendPostShareItemLayout.ivClose = ivClose
            bindCloseIv(
                flow,
                dislikeListener,
                null
            )


        }

    }

}
