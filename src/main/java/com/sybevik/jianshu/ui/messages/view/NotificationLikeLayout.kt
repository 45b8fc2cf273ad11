/*
 * Renders one notification row for a like, subscription or follow, built on a RelativeLayout whose
 * child views are looked up by id. setItemLayout is the entry point: it unwraps the notification
 * into a TimelineRB, fills the avatar, badge, name and time from a User source, then calls
 * dealWithTargetData for the action label and icon and dealWithSource for the quoted-source line.
 * The group-name view is hidden before dealWithSource runs, so only the Post and PostComment
 * branches show it again. mContext is cast to Activity for link spans and avatar or name clicks,
 * so the view must be created with an Activity context.
 */
package com.sybevik.jianshu.ui.messages.view

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.text.Html
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.sybevik.jianshu.common.glide.ImageLoader
import com.sybevik.jianshu.common.view.EmojiTextViewFixTouchConsume
import com.sybevik.jianshu.common.view.EmojiTextViewFixTouchConsume.LinkTouchMovementMethod
import com.sybevik.jianshu.core.http.models.NotificationRB
import com.sybevik.jianshu.core.http.models.TimelineRB
import com.sybevik.jianshu.ui.user.userinfo.UserCenterActivity
import com.obrovan.haruki.R
import com.obrovan.jshulib.member.MemberBadgeUtil
import com.obrovan.jshulib.utils.CommentImgUtil
import com.obrovan.jshulib.widget.TimelineLinkSpan
import jianshu.foundation.bus.BusinessBus
import jianshu.foundation.util.DateFormatUtil
import jianshu.foundation.util.ParseUtil2

class NotificationLikeLayout @JvmOverloads constructor(var mContext: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(mContext, attrs, defStyleAttr) {
    /**
     * Avatar size requested from the image URL, in pixels: 45dp converted with the display
     * density, e.g. 135 at density 3.0; toInt truncates any fraction.
     */
    var defIconWidth: Int = 0

    init {
        this.defIconWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45f, resources.displayMetrics).toInt()
    }

    /**
     * Fills the quoted-source line for the liked target. Types without a branch (Collection,
     * Notebook, User) clear that line. The cast in each branch assumes getObject()
     * matches the declared type.
     */
    @SuppressLint("SetTextI18n")
    fun dealWithSource(rb: TimelineRB) {
        when (rb.target.type) {
            TimelineRB.TYPE.Note -> {
                val noteObj = rb.target.getObject() as TimelineRB.NoteObj
                val sb = SpannableStringBuilder()
                // The prefix "原文 " is three characters, so the span starting at offset 3 covers
                // only "《title》" and leaves the prefix as plain text.
                sb.append("原文 " + "《" + noteObj.title + "》")
                // The numeric argument differs in each branch (1, 5, 6, 7, 8), and each branch
                // attaches its own target object to the span with a matching setter.
                val span = TimelineLinkSpan(noteObj.id.toString(), 1, "提醒", false, mContext as Activity)
                span.setNote(noteObj)
                sb.setSpan(span, 3, sb.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

                val text_notify_comment_article = findViewById<EmojiTextViewFixTouchConsume>(R.id.text_notify_comment_article)
                text_notify_comment_article.text = sb
                text_notify_comment_article.movementMethod = LinkTouchMovementMethod.getInstance()
            }
            TimelineRB.TYPE.Comment -> {
                val commentObj = rb.target.getObject() as TimelineRB.CommentObj
                val tv = findViewById<EmojiTextViewFixTouchConsume>(R.id.text_notify_comment_article)
                tv.movementMethod = LinkTouchMovementMethod.getInstance()
                // setContent writes the prefixed, HTML-parsed comment into tv first; the builder
                // below copies tv.text back, so this call must come before the span is built or
                // the span would cover stale text.
                CommentImgUtil.setContent(tv, commentObj.images?.size ?: 0, "原评论 " + Html.fromHtml(commentObj.compiled_content))
                val sb = SpannableStringBuilder()
                sb.append(tv.text)
                val span = TimelineLinkSpan(commentObj.id.toString(), 5, "提醒", false, mContext as Activity)
                span.setNote(commentObj.note)
                // Offset 3 counts the three characters of "原评论", so the link starts at the space
                // after the prefix and runs to the end, as long as the text keeps the prefix at
                // its start.
                sb.setSpan(span, 3, sb.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                tv.text = sb
            }
            TimelineRB.TYPE.BookComment -> {
                var bookCommentObj = rb.target.getObject() as TimelineRB.BookCommentModel

                findViewById<EmojiTextViewFixTouchConsume>(R.id.text_notify_comment_article).movementMethod = LinkTouchMovementMethod.getInstance()

                val desc = findViewById<EmojiTextViewFixTouchConsume>(R.id.text_notify_comment_article)
                CommentImgUtil.setContent(desc, bookCommentObj.images?.size ?: 0, "原评论 " + Html.fromHtml(bookCommentObj.content))

                val sb = SpannableStringBuilder()
                // Same view as desc, read through a different type; it returns the text setContent
                // just wrote.
                sb.append(findViewById<AppCompatTextView>(R.id.text_notify_comment_article).text)
                // A positive parent_id links to the parent instead of this comment: with parent_id
                // 0 and id 42 the span gets "42", with parent_id 7 it gets "7".
                val span = TimelineLinkSpan(ParseUtil2.longToString(if (bookCommentObj.parent_id > 0) bookCommentObj.parent_id else bookCommentObj.id), 6, "提醒", false, mContext as Activity)
                span.setBook(bookCommentObj.book)
                sb.setSpan(span, 3, sb.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

                val text_notify_comment_article = findViewById<EmojiTextViewFixTouchConsume>(R.id.text_notify_comment_article)
                text_notify_comment_article.text = sb
            }
            TimelineRB.TYPE.PostComment -> {
                var postCommentObj = rb.target.getObject() as TimelineRB.PostCommentModel

                findViewById<EmojiTextViewFixTouchConsume>(R.id.text_notify_comment_article).movementMethod = LinkTouchMovementMethod.getInstance()

                val desc = findViewById<EmojiTextViewFixTouchConsume>(R.id.text_notify_comment_article)
                CommentImgUtil.setContent(desc, postCommentObj.images?.size ?: 0, "原评论 " + Html.fromHtml(postCommentObj.content))

                val sb = SpannableStringBuilder()
                sb.append(findViewById<AppCompatTextView>(R.id.text_notify_comment_article).text)
                // Same parent-or-self choice as the BookComment branch.
                val span = TimelineLinkSpan(ParseUtil2.longToString(if (postCommentObj.parent_id > 0) postCommentObj.parent_id else postCommentObj.id), 7, "消息提醒", false, mContext as Activity)
                span.setPostComment(postCommentObj)
                sb.setSpan(span, 3, sb.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

                val text_notify_comment_article = findViewById<EmojiTextViewFixTouchConsume>(R.id.text_notify_comment_article)
                text_notify_comment_article.text = sb
                findViewById<TextView>(R.id.tv_group_name)?.setVisibility(View.VISIBLE)
                // If post or group is null, the string template writes "《null》".
                findViewById<TextView>(R.id.tv_group_name)?.text = "《${postCommentObj.post?.group?.name}》"
                findViewById<TextView>(R.id.tv_group_name)?.setOnClickListener {
                    // The slug is passed on as is, even when post or group is null.
                    BusinessBus.post(getContext(), "group/startGroupDetail/", postCommentObj.post?.group?.slug, "互动消息页")
                }
            }
            TimelineRB.TYPE.Post -> {
                var postObj = rb.target.getObject() as TimelineRB.PostModel

                findViewById<EmojiTextViewFixTouchConsume>(R.id.text_notify_comment_article).movementMethod = LinkTouchMovementMethod.getInstance()

                val desc = findViewById<EmojiTextViewFixTouchConsume>(R.id.text_notify_comment_article)
                CommentImgUtil.setContent(desc, postObj.images?.size ?: 0, "原帖 " + Html.fromHtml(postObj.content))

                val sb = SpannableStringBuilder()
                sb.append(findViewById<AppCompatTextView>(R.id.text_notify_comment_article).text)
                val span = TimelineLinkSpan(ParseUtil2.longToString(postObj.id), 8, "消息提醒", false, mContext as Activity)
                span.setPost(postObj)
                // "原帖" is two characters, so the span starts at offset 2, on the space after the
                // prefix.
                sb.setSpan(span, 2, sb.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

                val text_notify_comment_article = findViewById<EmojiTextViewFixTouchConsume>(R.id.text_notify_comment_article)
                text_notify_comment_article.text = sb
                findViewById<TextView>(R.id.tv_group_name)?.setVisibility(View.VISIBLE)
                findViewById<TextView>(R.id.tv_group_name)?.text = "《${postObj.group?.name}》"
                findViewById<TextView>(R.id.tv_group_name)?.setOnClickListener {
                    BusinessBus.post(getContext(), "group/startGroupDetail/", postObj.group?.slug, "互动消息页")
                }
            }
            else -> {
                // Types without a branch clear the line; the group name stays hidden because
                // setItemLayout already hid it.
                findViewById<EmojiTextViewFixTouchConsume>(R.id.text_notify_comment_article).text = ""
            }
        }
    }

    /**
     * Sets the action label and its leading icon from the target type. A null target changes
     * nothing, so the row keeps whatever label and icon it had before.
     */
    fun dealWithTargetData(target: TimelineRB.Target?) {
        target?.let {
            var feedRl = it.type
            var drawableFeed: Int = 0
            var strFeed = ""

            // Note, Comment, BookComment, PostComment and Post share the praise icon; Collection
            // and Notebook use the subscribe icon; User uses the follow icon; any other type falls
            // back to a generic like icon and "赞了你".
            when (feedRl) {
                TimelineRB.TYPE.Note -> {
                    drawableFeed = com.sybevik.jianshu.R.drawable.icon_comment_praise_small_active
                    strFeed = "赞了你的文章"
                }
                TimelineRB.TYPE.Collection -> {
                    drawableFeed = com.sybevik.jianshu.R.drawable.remind_icon_dingyue
                    strFeed = "订阅了你的专题"
                }
                TimelineRB.TYPE.Comment -> {
                    drawableFeed = com.sybevik.jianshu.R.drawable.icon_comment_praise_small_active
                    strFeed = "赞了你的评论"
                }
                TimelineRB.TYPE.BookComment -> {
                    drawableFeed = com.sybevik.jianshu.R.drawable.icon_comment_praise_small_active
                    strFeed = "赞了你的想法"
                }
                TimelineRB.TYPE.PostComment -> {
                    drawableFeed = com.sybevik.jianshu.R.drawable.icon_comment_praise_small_active
                    strFeed = "赞了你的评论"
                }
                TimelineRB.TYPE.Post -> {
                    drawableFeed = com.sybevik.jianshu.R.drawable.icon_comment_praise_small_active
                    strFeed = "赞了你的帖子"
                }
                TimelineRB.TYPE.Notebook -> {
                    drawableFeed = com.sybevik.jianshu.R.drawable.remind_icon_dingyue
                    strFeed = "订阅了你的文集"
                }
                TimelineRB.TYPE.User -> {
                    drawableFeed = com.sybevik.jianshu.R.drawable.remind_icon_guanzhu
                    strFeed = "关注了你"
                }
                else -> {
                    drawableFeed = com.sybevik.jianshu.R.drawable.remind_icon_like
                    strFeed = "赞了你"
                }
            }
            findViewById<TextView>(R.id.text_noty_comment_content).apply {
                text = strFeed
                // The drawable goes in the left slot, with top, right and bottom left empty; 0
                // means no drawable.
                setCompoundDrawablesWithIntrinsicBounds(drawableFeed, 0, 0, 0)
            }
        }
    }


    /**
     * Binds one notification to the row. A null itemData does nothing. The call order below
     * matters: the group name is hidden before dealWithSource, which may show it again.
     */
    fun setItemLayout(itemData: NotificationRB?) {
        itemData?.apply {
            // The cast throws if the notifiable object is not a TimelineRB or is null, so the let
            // below always runs once this line succeeds.
            val activity: TimelineRB = itemData.notifiable.getObject() as TimelineRB
            activity?.let {
                // Only a User source fills the avatar, badge, name and time; other source types
                // leave those views as they were.
                if (it.source.type == TimelineRB.TYPE.User) {
                    val md = it.source.getObject() as TimelineRB.UserObj
                    ImageLoader.loadAvatar(getContext(), findViewById<ImageView>(R.id.img_icon_avatar), md.getAvatar(defIconWidth, defIconWidth))

                    findViewById<ImageView>(R.id.img_icon_avatar).setOnClickListener {
                        // The avatar and the name both open the same user page, passing the user
                        // id as a string.
                        UserCenterActivity.start(mContext as Activity, md.id.toString())
                    }

                    MemberBadgeUtil.initMemberBadge(findViewById<ImageView>(R.id.iv_badge), md)

                    findViewById<TextView>(R.id.text_noty_comment_name).text = md.nickname

                    findViewById<TextView>(R.id.text_noty_comment_name).setOnClickListener {
                        UserCenterActivity.start(mContext as Activity, md.id.toString())
                    }

                    // created_at is in seconds and is multiplied by 1000 to give milliseconds,
                    // e.g. 1000 becomes 1,000,000. The Long literal keeps the product from
                    // overflowing Int if created_at is an Int.
                    findViewById<TextView>(R.id.text_notify_time).text = DateFormatUtil.formatTime(it.created_at * 1000L, "")
                }

                dealWithTargetData(it.target)
                // The safe call tolerates layouts without this view; hiding it here means a row
                // only shows a group name when dealWithSource's Post or PostComment branch sets
                // one.
                findViewById<TextView>(R.id.tv_group_name)?.setVisibility(View.GONE)
                // Runs last so that the group-name visibility it sets is not undone by the line
                // above.
                dealWithSource(it)
            }
        }
    }

}
