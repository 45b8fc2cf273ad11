/*
 * Binds a friend-circle feed entry in which a user liked a post. The init block inflates the row
 * layout into this view, and it must run before `bindData` touches any synthetic view reference.
 * `bindData` is the per-item entry point. It fills the header from the first source's user and
 * then the time line. It then either fills the post section from the target post or hides it when
 * there is none. Navigation goes through `BusinessBus` string routes. Each bind overwrites the
 * inherited `mFeedTraceEvent` and `mBoundPost`, and `displayImages` builds a new adapter every
 * time.
 */
package com.obrovan.jshulib.flow.itemview

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.sybevik.jianshu.common.util.ViewUtils
import com.sybevik.jianshu.common.view.EmojiTextViewFixTouchConsume
import com.sybevik.jianshu.core.http.models.FeedTraceEvent
import com.sybevik.jianshu.core.http.models.PostDetailResp
import com.sybevik.jianshu.core.http.models.flow.Flow
import com.obrovan.jshulib.R
import com.obrovan.jshulib.flow.adapter.FlowPostPicAdapter
import com.obrovan.jshulib.flow.util.IRemovedItemListener
import com.obrovan.jshulib.member.MemberBadgeUtil
import com.obrovan.wireless.tracker.EventTracker
import com.obrovan.wireless.tracker.TrackingReporter
import jianshu.foundation.bus.BusinessBus
import jianshu.foundation.util.DateFormatUtil
import kotlinx.android.synthetic.main.item_flow_friend_circle_post_like.view.*
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.textColor

/**
 * 简友圈中“赞了帖子”的条目
 */
class FriendPostLikeItemLayout @JvmOverloads constructor(
    val mContext: Context, var attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : BaseFriendCricleItemLayout(mContext, attrs, defStyleAttr) {

    init {
        // Inflation attaches the layout to this view, so every synthetic view lookup depends on
        // this call having run in the constructor.
        initDefaultValues()
    }

    // 初始化图片列表的adapter
    private fun displayImages(flow: Flow, post: PostDetailResp, feedTraceEvent: FeedTraceEvent) {
        // Null and empty image lists both hide the grid, but the adapter below is still created
        // and attached.
        rv_post_imgs.visibility = if (post.images.isNullOrEmpty()) View.GONE else View.VISIBLE
        // A single image gets a horizontal linear list; any other count, including none, gets a
        // three-column grid.
        rv_post_imgs.layoutManager =
                if (post.images?.size == 1)
                    LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
                else
                    GridLayoutManager(mContext, 3)
        val picAdapter = FlowPostPicAdapter(rv_post_imgs, mContext)
        picAdapter.setData(flow, post, "简友圈")
        if (post.images != null) {
            // Items are only set when the list is non-null, so a null list leaves the new adapter
            // without items.
            picAdapter.setItems(post.images, 2)
        }
        rv_post_imgs.adapter = picAdapter

    }


    private fun initDefaultValues() {
        mInfalter.inflate(R.layout.item_flow_friend_circle_post_like, this, true)
    }


    /**
     * 跳转到帖子详情
     */
    internal fun toPostDetail(flow: Flow, post: PostDetailResp) {
        // A null post id is sent as an empty string to the detail route.
        BusinessBus.post(mContext, "group/startPostDetailMiddlePage/",
            post.id?.toString()?:"",
            "简友圈")
        // The click is reported for the flow only after the navigation request is posted.
        TrackingReporter.reportClick(flow)
    }

    /**
     * When flow is null, only the close button gets bound, because the elvis return below exits
     * before any header or post view is filled.
     */
    fun bindData(flow: Flow?, position: Int, traceEvent: FeedTraceEvent, dislikeListener: IRemovedItemListener?) {
        val theme = mContext.theme
        mFeedTraceEvent = traceEvent
        val typedValue = TypedValue()

        // The close view is looked up on every bind, and this happens before the early return, so
        // a null flow still has its close button wired.
        ivClose = findViewById(R.id.iv_close)
        bindCloseIv(flow, dislikeListener, null)
        //动态
        val friendCircleDynamics = flow?.flowObject?.friendCircleFeed ?: return
        // The header comes only from the first source's object; if that object is null, the
        // avatar, name and badge keep whatever they showed before.
        friendCircleDynamics.sources?.get(0)?.`object`?.let { user ->

            //头像相关
            iv_user_avatar.renderData(user?.avatar, user?.avatar_widget)
            iv_user_avatar.setOnClickListener {
                BusinessBus.post(mContext, "mainApps/toUserCenter", user.id, traceEvent.source)
            }

            //用户名
            theme.resolveAttribute(R.attr.color_2f_b1, typedValue, true)
            // A single TypedValue is reused for every theme lookup, and each resolveAttribute
            // overwrites it, so every resolve must sit directly before the color or drawable it
            // feeds.
            tv_user_nickname.textColor = mContext.resources.getColor(typedValue.resourceId)
            ViewUtils.setTextOrEmpty(user.nickname, tv_user_nickname)

            tv_user_nickname.setOnClickListener {
                BusinessBus.post(mContext, "mainApps/toUserCenter", user.id, traceEvent.source)
            }

            //徽章
            MemberBadgeUtil.initMemberBadge(iv_badge, user)
        }

        //动态时间
        theme.resolveAttribute(R.attr.gray500, typedValue, true)
        tv_time.textColor = mContext.resources.getColor(typedValue.resourceId)
        // The fixed prefix is joined to the formatted creation time, giving a line such as "赞了帖子 |
        // " plus the time.
        tv_time.text = "赞了帖子 | " + DateFormatUtil.formatTime(friendCircleDynamics.createdAt)

        // Without a target post, binding stops after the header and time, and the post views are
        // hidden or cleared.
        val targetPost = friendCircleDynamics.target?.post
        // The bound post is stored even when null, so the inherited field never keeps the previous
        // item's post.
        mBoundPost = targetPost
        // Clearing the texts and listeners means that, if this layout was bound before, none of
        // the earlier post's clicks can fire on a post-less entry.
        if (targetPost == null) {
            tv_post_title.visibility = View.GONE
            emoji_post_content.visibility = View.GONE
            rv_post_imgs.visibility = View.GONE
            tv_topic_title.visibility = View.GONE
            tv_post_engagement_data.text = ""
            tv_publish_group.text = ""
            tv_publish_group.setOnClickListener(null)
            tv_comment.setOnClickListener(null)
            tv_like.setOnClickListener(null)
            setOnClickListener(null)
            return
        }
        // Inside this block, `this` is the target post, so `toComment(this)` and
        // `toPostDetail(flow, this)` get the post, not the layout.
        with(targetPost) {
            //标题
            theme.resolveAttribute(R.attr.color_2f_b1, typedValue, true)
            tv_post_title.textColor = mContext.resources.getColor(typedValue.resourceId)
            ViewUtils.setTextOrGone(title, tv_post_title)

            //内容
            theme.resolveAttribute(R.attr.gray700, typedValue, true)
            emoji_post_content.textColor = mContext.resources.getColor(typedValue.resourceId)
            // `findViewById` on a view whose own id matches returns that view, so this targets
            // `emoji_post_content` itself.
            ViewUtils.setTextOrGone(content, emoji_post_content.findViewById<EmojiTextViewFixTouchConsume>(R.id.emoji_post_content))
            //原帖作者
            theme.resolveAttribute(R.attr.gray500, typedValue, true)
            tv_post_engagement_data.textColor = mContext.resources.getColor(typedValue.resourceId)

            // Shows the original post author's nickname, or an empty string when the post has no
            // user.
            tv_post_engagement_data.text = user?.nickname ?: ""
            //喜欢
            tv_like.isSelected = is_liked ?: false
            //评论
            val displayComments = if (comments_count == null || comments_count == 0) "评论" else comments_count.toString()
            // A null or zero count shows the label "评论" instead of a number; for example, 0 shows
            // "评论" and 12 shows "12"; likes below follow the same rule with "赞".
            tv_comment.text = displayComments
            theme.resolveAttribute(R.attr.gray700, typedValue, true)
            tv_comment.textColor = mContext.resources.getColor(typedValue.resourceId)
            theme.resolveAttribute(R.attr.icon_post_list_comment, typedValue, true)
            tv_comment.setCompoundDrawablesWithIntrinsicBounds(typedValue.resourceId, 0, 0, 0)
            tv_comment.setOnClickListener {
                toComment(this)
            }
            //喜欢
            val displayLiked = if (likes_count == null || likes_count == 0) "赞" else likes_count.toString()
            tv_like.text = displayLiked
            theme.resolveAttribute(R.attr.gray700, typedValue, true)
            tv_like.textColor = mContext.resources.getColor(typedValue.resourceId)

            theme.resolveAttribute(R.attr.icon_post_list_like, typedValue, true)
            tv_like.setCompoundDrawablesWithIntrinsicBounds(typedValue.resourceId, 0, 0, 0)
            // The clicked view is cast back to TextView and passed, together with the flow's
            // statistics data, so that `likePost` can update this label.
            tv_like.setOnClickListener { likePost(it as TextView, this, flow.statisticsData) }

            //图片
            displayImages(flow, this, traceEvent)


            // The topic row is hidden when the topic is missing or its name is null or empty.
            if (topic?.name.isNullOrEmpty() || topic == null) {
                tv_topic_title.visibility = View.GONE
            } else {
                tv_topic_title.visibility = View.VISIBLE
                ViewUtils.setTextOrEmpty(topic?.name, tv_topic_title)
                tv_topic_title.setOnClickListener {

                    // The topic route is only posted when the topic has an id, and a null trace
                    // source falls back to "其他".
                    topic?.id?.toLong()?.let {
                        BusinessBus.post(mContext, "group/startTopicHomepage/", it.toString(), traceEvent.source ?: "其他")
                    }

                }
            }

            //来自：交流圈小岛
            theme.resolveAttribute(R.attr.gray500, typedValue, true)
            tv_publish_group.textColor = mContext.resources.getColor(typedValue.resourceId)

            //过滤重复的名字，比如“长沙IT”小岛
            val groupName = (BusinessBus.post(mContext, "group/filterRepeatedTitle/", group?.name) ?: "简书").toString()
            // If the filter route returns null, the group name falls back to "简书".
            val groupStr = "原帖来自「${groupName}」小岛"
            val ssb = SpannableStringBuilder(groupStr)
            val groupColor = mContext.resources.getColor(R.color.color_49689b)
            val spann = ForegroundColorSpan(groupColor)
            // The span starts after the four-character prefix "原帖来自" and also covers both
            // brackets; for "长沙IT" (length 4) it runs from 4 to 10, coloring 「长沙IT」.
            ssb.setSpan(spann, 4, 4 + 2 + groupName.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            tv_publish_group.text = ssb
            tv_publish_group.setOnClickListener {
                BusinessBus.post(tv_publish_group.context, "group/startGroupDetail/", group?.slug, "简友圈")
            }

            theme.resolveAttribute(R.attr.bg_mine, typedValue, true)
            divider.backgroundResource = typedValue.resourceId
            // A click on the whole row opens the post detail and then logs a timeline event whose
            // origin comes from `getFriendCircleTypeSource`.
            setOnClickListener {
                toPostDetail(flow, this)
                EventTracker.trackListEvent("view_friend_timeline",
                        EventTracker.toStringList("origin"), EventTracker.toList(getFriendCircleTypeSource()))
            }
        }
    }
}
