/*
 * Turns a list of comment and mention notifications into list rows and sends taps in those rows to
 * other screens. For each row, getView reads the TimelineRB inside the NotificationRB and checks
 * which of six notification kinds it is. It then fills the cached ViewHolder and stores ids and
 * related objects as view tags. The shared click listener and toCommentDetail later read those
 * tags back and cast them, so the tag types set in getView must match what the handlers expect. A
 * reply tap looks up its row by position, builds prefilled reply text from a stored draft, and
 * posts a request through BusinessBus. Rows of any other kind are hidden.
 */
package com.sybevik.jianshu.ui.messages.other.adapter

import android.app.Activity
import android.annotation.SuppressLint
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.sybevik.jianshu.common.glide.ImageLoader
import com.sybevik.jianshu.common.util.AppPreferences
import com.sybevik.jianshu.common.util.ViewUtils
import com.sybevik.jianshu.common.view.EmojiTextViewFixTouchConsume
import com.sybevik.jianshu.common.widget.LinkMovementHelper
import com.sybevik.jianshu.core.http.models.Note
import com.sybevik.jianshu.core.http.models.NotificationRB
import com.sybevik.jianshu.core.http.models.TimelineRB
import com.sybevik.jianshu.core.http.models.TimelineRB.TYPE
import com.sybevik.jianshu.ui.user.userinfo.UserCenterActivity
import com.obrovan.haruki.R
import com.obrovan.jshulib.member.MemberBadgeUtil
import com.obrovan.jshulib.utils.CommentImgUtil
import com.obrovan.jshulib.widget.TimelineLinkSpan
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import jianshu.foundation.bus.BusinessBus
import jianshu.foundation.util.DateFormatUtil
import jianshu.foundation.util.ParseUtil2

/**
 * The list is kept as given, and getCount, getItem and getView all index it directly. The position
 * stored on each reply button is therefore an index into this same list.
 */
class NotifyCommentListAdapter(private val data: List<NotificationRB>, val context: Activity) : NotifyBaseAdapter() {

    override fun getCount(): Int {
        return data.size
    }

    /**
     * Every row reports id 0. Rows are told apart by the position tag on the reply button instead.
     */
    override fun getItemId(position: Int): Long {
        return 0
    }

    /**
     * Starts at -1 and only changes on a reply tap. It then holds the position of the last tapped
     * row until the next reply tap.
     */
    var clickPosition = -1

    /**
     * One listener is shared by the avatar, name, reply button and group name of every row. It
     * picks its action from the tapped view's id.
     */
    private val onClickListener = View.OnClickListener { v ->
        if (ViewUtils.isRapidClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
            return@OnClickListener
        }

        when (v.id) {
            R.id.btn_notify_comment_reply -> {
                // getView writes the position into key_tag on every bind, so a recycled row always
                // carries the position from its latest bind.
                clickPosition = v.getTag(R.id.key_tag) as Int
                val notificationObjBean = data[clickPosition]
                // Every branch below casts a nested object to the model for its kind. The "comment
                // on" kinds read target and the "mention" kinds read source.
                val timelineRB = notificationObjBean.notifiable.getObject() as TimelineRB
                var nickname: String = ""
                var replyId: Long = 0
                var noteId: String = ""
                var type: TYPE? = null
                if (timelineRB.isComment_comment_on_note) {
                    type = TYPE.Comment
                    val commentObj = timelineRB.target.getObject() as TimelineRB.CommentObj
                    nickname = commentObj.user.nickname
                    // A reply always goes to the top-level comment. For example, a comment with id
                    // 42 and parent_id 7 gives replyId 7, while parent_id 0 gives 42.
                    replyId = if (commentObj.parent_id > 0) commentObj.parent_id else commentObj.id
                    // If note is null, Kotlin's nullable toString gives the text "null" rather
                    // than throwing.
                    noteId = commentObj.note?.id.toString()
                } else if (timelineRB.isComment_mention_somebody) {
                    type = TYPE.Comment
                    val commentObj = timelineRB.source.getObject() as TimelineRB.CommentObj
                    nickname = commentObj.user.nickname
                    replyId = if (commentObj.parent_id > 0) commentObj.parent_id else commentObj.id
                    noteId = commentObj.note?.id.toString()
                } else if (timelineRB.isBookComment_comment_on_book) {
                    type = TYPE.BookComment
                    val book = timelineRB.target.getObject() as TimelineRB.BookCommentModel
                    nickname = book.user.nickname
                    replyId = if (book.parent_id > 0) book.parent_id else book.id
                    // For book comments, the noteId slot carries the book's id.
                    noteId = book.book?.id.toString()
                } else if (timelineRB.isBookComment_mention_somebody) {
                    type = TYPE.BookComment
                    val book = timelineRB.source.getObject() as TimelineRB.BookCommentModel
                    nickname = book.user.nickname
                    replyId = if (book.parent_id > 0) book.parent_id else book.id
                    noteId = book.book?.id.toString()
                } else if (timelineRB.isPostComment_comment_on_post) {
                    type = TYPE.PostComment
                    val post = timelineRB.target.getObject() as TimelineRB.PostCommentModel
                    // If the post's user or nickname is null, nickname stays empty, so the mention
                    // appended below is " @ ".
                    if (post.user != null && post.user.nickname != null) {
                        nickname = post.user.nickname
                    }
                    replyId = if (post.parent_id > 0) post.parent_id else post.id
                    // Posts are identified by their slug rather than a numeric id.
                    noteId = post.post?.slug.toString()

                    //init CommentContent
                    val `val` = StringBuilder().append(AppPreferences.getCommentContent(context, ParseUtil2.longToString(replyId)))
                    val def = " @$nickname "
                    if (!`val`.toString().contains(def)) {
                        `val`.append(" @$nickname ")
                    }

                } else if (timelineRB.isPostComment_mention_somebody) {
                    type = TYPE.PostComment
                    val post = timelineRB.source.getObject() as TimelineRB.PostCommentModel
                    if (post.user != null && post.user.nickname != null) {
                        nickname = post.user.nickname
                    }
                    replyId = if (post.parent_id > 0) post.parent_id else post.id
                    noteId = post.post?.slug.toString()

                    //init CommentContent
                    val `val` = StringBuilder().append(AppPreferences.getCommentContent(context, ParseUtil2.longToString(replyId)))
                    val def = " @$nickname "
                    if (!`val`.toString().contains(def)) {
                        `val`.append(" @$nickname ")
                    }
                }
                //init CommentContent
                val `val` = StringBuilder().append(AppPreferences.getCommentContent(context, ParseUtil2.longToString(replyId)))
                val def = " @$nickname "
                if (!`val`.toString().contains(def)) {
                    `val`.append(" @$nickname ")
                }
                // The receiver gets, in this order: the note id or post slug, the reply id as a
                // string, the prefilled text and the kind.
                BusinessBus.post(context, "article/callCommentDialogActivityFromNotify", noteId, ParseUtil2.longToString(replyId), `val`.toString(), type)
                // This call comes right after the bus post, so the fade animations apply to any
                // activity transition that post starts.
                context.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out)
            }
            R.id.img_icon_avatar, R.id.text_noty_comment_name -> {
                // getView sets this tag to the user id on both the avatar and the name. Its string
                // form is the key passed to the user center.
                val slug = v.tag.toString()
                UserCenterActivity.start(context, slug)
            }
            R.id.text_notify_group_name -> {
                // The group slug lives under item_id and is set only in the two post branches of
                // getView. The cast expects a String.
                val slug = v.getTag(R.id.item_id) as String
                BusinessBus.post(context, "group/startGroupDetail/", slug, "互动消息页")
            }
        }
        // Reports the tap to click tracking after the action has run.
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    /**
     * 45dp converted to pixels for the current screen density, for example 135 px at density 3.0.
     * It is used as both width and height when asking a user for an avatar URL.
     */
    private val defIconWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45f, context.resources.displayMetrics).toInt()

    override fun getItem(position: Int): Any? {
        return data[position]
    }

    /**
     * Returns the same list the adapter reads from, not a copy.
     */
    override fun getData(): List<NotificationRB>? {
        return data
    }

    @SuppressLint("SetTextI18n")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
        var convertView = convertView
        val holder: ViewHolder
        // A row layout is inflated only when there is no view to reuse. Its holder is cached in
        // the root tag, and reused rows take the holder back from that tag.
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_notify_comment, parent, false)
            holder = ViewHolder(convertView)
            convertView!!.tag = holder
        } else {
            holder = convertView.tag as ViewHolder
        }
        // A recycled row may have been hidden by the unsupported-kind branch, so it is made
        // visible again. The group name goes back to GONE, and only the post kinds turn it back
        // on.
        convertView!!.visibility = View.VISIBLE
        holder.groupName.visibility = View.GONE
        val notificationObjBean = data[position]
        val timelineRB = notificationObjBean.notifiable.getObject() as TimelineRB
        // created_at is in seconds and the formatter takes milliseconds, so 1000 s becomes
        // 1,000,000 ms.
        holder.time.text = DateFormatUtil.formatDateTime(notificationObjBean.created_at * 1000L, "")
        // The click handler reads this position back to find the row's notification.
        holder.reply.setTag(R.id.key_tag, position)

        // The flags are checked in order and the first true one picks the branch. Each branch sets
        // the text views plus the id tag and key_tag that toCommentDetail reads.
        if (timelineRB.isComment_comment_on_note) {
            val commentObj = timelineRB.target.getObject() as TimelineRB.CommentObj
            if (commentObj.user != null) {
                val user = commentObj.user

                val nickname = user.nickname
                holder.name.text = nickname
                // The avatar is requested at defIconWidth square and loaded only when the URL is
                // non-empty.
                if (!TextUtils.isEmpty(commentObj.user.getAvatar(defIconWidth, defIconWidth))) {
                    ImageLoader.loadAvatar(context, holder.avatar, commentObj.user.getAvatar(defIconWidth, defIconWidth))
                }
                holder.avatar.tag = user.id
                holder.name.tag = user.id
                MemberBadgeUtil.initMemberBadge(holder.ivBadge, user)
            }
            val builder = SpannableStringBuilder()
            var comment_type = ""
            if (commentObj.note != null) {
                // A parent_id below 1 marks a top-level comment on the note, and its own id is
                // stored. A reply stores its parent id, so the detail screen opens on the thread's
                // root comment.
                if (commentObj.parent_id < 1) {
                    builder.append("原文《" + commentObj.note.title + "》")
                    // The link span starts at index 2, the opening bracket, and runs to the end.
                    // Only the bracketed title is clickable, not the leading label.
                    builder.setSpan(TimelineLinkSpan("" + commentObj.note.id, 1, "消息评论", false, context), 2, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    holder.content.tag = commentObj.id
                    holder.comemntRoot.tag = commentObj.id
                    holder.comment_content_ly.tag = commentObj.id
                    comment_type = "评论了你的文章"
                } else {
                    builder.append("原文《" + commentObj.note.title + "》")
                    builder.setSpan(TimelineLinkSpan("" + commentObj.note.id, 1, "消息评论", false, context), 2, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    holder.content.tag = commentObj.parent_id
                    holder.comemntRoot.tag = commentObj.parent_id
                    comment_type = "添加了一条新评论"
                }
                // Storing the Note under key_tag makes toCommentDetail take the article-comment
                // route. The branch below stores null, so a tap on a comment without a note does
                // nothing.
                holder.content.setTag(R.id.key_tag, commentObj.note)
                holder.comemntRoot.setTag(R.id.key_tag, commentObj.note)
            } else {
                holder.content.tag = if (commentObj.parent_id < 1) commentObj.id else commentObj.parent_id
                holder.comemntRoot.tag = if (commentObj.parent_id < 1) commentObj.id else commentObj.parent_id
                holder.content.setTag(R.id.key_tag, null)
                holder.comemntRoot.setTag(R.id.key_tag, null)
            }
            holder.article.text = builder
            holder.commentType.text = comment_type

            // A null image list counts as 0 images. The compiled comment content is passed as the
            // text.
            CommentImgUtil.setContent(holder.content, if (commentObj.images == null) 0 else commentObj.images.size, commentObj.compiled_content)
        } else if (timelineRB.isComment_mention_somebody) {

            val commentObj = timelineRB.source.getObject() as TimelineRB.CommentObj
            if (commentObj.user != null) {
                val user = commentObj.user

                val nickname = user.nickname
                holder.name.text = nickname
                val avatar = user.getAvatar(defIconWidth, defIconWidth)
                if (avatar != null) {
                    ImageLoader.loadAvatar(context, holder.avatar, avatar)
                }
                holder.avatar.tag = user.id
                holder.name.tag = user.id
                MemberBadgeUtil.initMemberBadge(holder.ivBadge, user)
            }

            // The article link and type label are set only when the comment has a note.
            if (commentObj.note != null) {
                val builder = SpannableStringBuilder()

                builder.append("原文《" + commentObj.note.title + "》")
                builder.setSpan(TimelineLinkSpan("" + commentObj.note.id, 1, "消息评论", false, context), 2, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                holder.article.text = builder
                holder.commentType.text = "评论中提到了你"
            }

            CommentImgUtil.setContent(holder.content, if (commentObj.images == null) 0 else commentObj.images.size, commentObj.compiled_content)
            holder.comemntRoot.setTag(R.id.key_tag, commentObj.note)
            holder.content.setTag(R.id.key_tag, commentObj.note)
            holder.content.tag = if (commentObj.parent_id < 1) commentObj.id else commentObj.parent_id
            holder.comemntRoot.tag = if (commentObj.parent_id < 1) commentObj.id else commentObj.parent_id
        } else if (timelineRB.isBookComment_comment_on_book) {

            val book = timelineRB.target.getObject() as TimelineRB.BookCommentModel
            if (book.user != null) {
                val user = book.user

                val nickname = user.nickname
                holder.name.text = nickname
                val avatar = user.getAvatar(defIconWidth, defIconWidth)
                if (avatar != null) {
                    ImageLoader.loadAvatar(context, holder.avatar, avatar)
                }
                holder.avatar.tag = user.id
                holder.name.tag = user.id
                MemberBadgeUtil.initMemberBadge(holder.ivBadge, user)
            }

            if (book.book != null) {
                val builder = SpannableStringBuilder()
                builder.append("原连载《" + book.book.title + "》")
                // Book links are keyed by notebook_id, not the book's own id. The span starts at
                // index 3, the opening bracket after the longer label.
                builder.setSpan(TimelineLinkSpan("" + book.book.notebook_id, 2, "消息评论", false, context), 3, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                holder.article.text = builder
                val comment_type = "发表了想法"
                holder.commentType.text = comment_type
            }
            CommentImgUtil.setContent(holder.content, if (book.images == null) 0 else book.images.size, book.content)
            // The key_tag gets book.book, which toCommentDetail tests against TimelineRB.Book to
            // choose the book-comment route.
            holder.comemntRoot.setTag(R.id.key_tag, book.book)
            holder.content.setTag(R.id.key_tag, book.book)
            // For whole-number ids, <= 0 picks the same case as the < 1 test used in the other
            // branches: the top-level id, or else the parent id.
            val id = if (book.parent_id <= 0) book.id else book.parent_id
            holder.content.tag = id
            holder.comemntRoot.tag = id
        } else if (timelineRB.isBookComment_mention_somebody) {

            val book = timelineRB.source.getObject() as TimelineRB.BookCommentModel
            if (book.user != null) {
                val user = book.user

                val nickname = user.nickname
                holder.name.text = nickname
                val avatar = user.getAvatar(defIconWidth, defIconWidth)
                if (avatar != null) {
                    ImageLoader.loadAvatar(context, holder.avatar, avatar)
                }
                holder.avatar.tag = user.id
                holder.name.tag = user.id
                MemberBadgeUtil.initMemberBadge(holder.ivBadge, user)
            }

            if (book.book != null) {
                val builder = SpannableStringBuilder()
                builder.append("原连载《" + book.book.title + "》")
                builder.setSpan(TimelineLinkSpan("" + book.book.notebook_id, 2, "消息评论", false, context), 3, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                holder.article.text = builder
                val comment_type = "回复了你的想法"
                holder.commentType.text = comment_type
            }
            CommentImgUtil.setContent(holder.content, if (book.images == null) 0 else book.images.size, book.content)
            holder.comemntRoot.setTag(R.id.key_tag, book.book)
            holder.content.setTag(R.id.key_tag, book.book)
            val id = if (book.parent_id <= 0) book.id else book.parent_id
            holder.content.tag = id
            holder.comemntRoot.tag = id
        } else if (timelineRB.isPostComment_comment_on_post) {
            val postComment = timelineRB.target.getObject() as TimelineRB.PostCommentModel
            if (postComment.user != null) {
                val user = postComment.user

                val nickname = user.nickname
                holder.name.text = nickname
                val avatar = user.getAvatar(defIconWidth, defIconWidth)
                if (avatar != null) {
                    ImageLoader.loadAvatar(context, holder.avatar, avatar)
                }
                holder.avatar.tag = user.id
                holder.name.tag = user.id
                MemberBadgeUtil.initMemberBadge(holder.ivBadge, user)
            }
            // The group name appears only when the post has a group with a non-empty name.
            // Otherwise it stays GONE from the reset at the top of getView.
            if (postComment.post != null && postComment.post.group != null) {
                holder.groupName.text = "《" + postComment.post?.group?.name + "》"
                holder.groupName.visibility = if (TextUtils.isEmpty(postComment.post?.group?.name)) View.GONE else View.VISIBLE
            }

            if (postComment.post != null) {
                val textLinkSpan = TimelineLinkSpan("" + postComment.post.slug, 8, "消息评论", false, context)
                textLinkSpan.setPost(postComment.post)
                val builder = SpannableStringBuilder()
                // When the post has no title, its content is shown inside the brackets instead.
                val replyDefault = if (TextUtils.isEmpty(postComment.post.title)) postComment.post.content else postComment.post.title
                builder.append("原帖《$replyDefault》")
                builder.setSpan(textLinkSpan, 2, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                holder.article.text = builder
                val comment_type = "添加了一条新评论"
                holder.commentType.text = comment_type
            }
            holder.content.tag = if (postComment.parent_id < 1) postComment.id else postComment.parent_id
            holder.comemntRoot.tag = if (postComment.parent_id < 1) postComment.id else postComment.parent_id
            // The post comment model itself goes under key_tag, so toCommentDetail takes the
            // post-comment route.
            holder.comemntRoot.setTag(R.id.key_tag, postComment)
            holder.content.setTag(R.id.key_tag, postComment)
            // The group slug that the group-name click reads from item_id. It may be null if the
            // post or group is missing.
            holder.groupName.setTag(R.id.item_id, postComment.post?.group?.slug)
            CommentImgUtil.setContent(holder.content, if (postComment.images == null) 0 else postComment.images.size, postComment.content)
        } else if (timelineRB.isPostComment_mention_somebody) {
            val postComment = timelineRB.source.getObject() as TimelineRB.PostCommentModel
            if (postComment.user != null) {
                val user = postComment.user

                val nickname = user.nickname
                holder.name.text = nickname
                val avatar = user.getAvatar(defIconWidth, defIconWidth)
                if (avatar != null) {
                    ImageLoader.loadAvatar(context, holder.avatar, avatar)
                }
                holder.avatar.tag = user.id
                holder.name.tag = user.id
                MemberBadgeUtil.initMemberBadge(holder.ivBadge, user)
            }
            if (postComment.post != null && postComment.post.group != null) {
                holder.groupName.text = "《" + postComment.post?.group?.name + "》"
                holder.groupName.visibility = if (TextUtils.isEmpty(postComment.post?.group?.name)) View.GONE else View.VISIBLE
            }

            if (postComment.post != null) {
                val textLinkSpan = TimelineLinkSpan("" + postComment.post.slug, 8, "消息评论", false, context)
                textLinkSpan.setPost(postComment.post)
                val builder = SpannableStringBuilder()
                val replyDefault = if (TextUtils.isEmpty(postComment.post.title)) postComment.post.content else postComment.post.title
                builder.append("原帖《$replyDefault》")
                builder.setSpan(textLinkSpan, 2, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                holder.article.text = builder
                holder.commentType.text = "评论中提到了你"
            }
            // Same tag layout as the comment-on-post branch above: the top-level or parent id, the
            // model under key_tag and the group slug under item_id.
            CommentImgUtil.setContent(holder.content, if (postComment.images == null) 0 else postComment.images.size, postComment.content)
            holder.content.tag = if (postComment.parent_id < 1) postComment.id else postComment.parent_id
            holder.comemntRoot.tag = if (postComment.parent_id < 1) postComment.id else postComment.parent_id
            holder.comemntRoot.setTag(R.id.key_tag, postComment)
            holder.content.setTag(R.id.key_tag, postComment)
            holder.groupName.setTag(R.id.item_id, postComment.post?.group?.slug)
        } else {
            //不显示未支持的type
            convertView.visibility = View.GONE
        }

        return convertView
    }

    /**
     * An inner class, so its listeners can use the adapter's context and onClickListener. Views
     * are looked up once, when the row is inflated.
     */
    inner class ViewHolder(root: View) {
        var comment_content_ly: ViewGroup
        var comemntRoot: RelativeLayout
        var content: EmojiTextViewFixTouchConsume
        var commentType: TextView
        var time: TextView
        var article: TextView
        var name: TextView
        var groupName: TextView
        var avatar: ImageView
        var reply: TextView
        var ivBadge: ImageView

        init {

            comment_content_ly = root.findViewById(R.id.text_notify_comment_content_ly)
            comemntRoot = root.findViewById(R.id.comment_root)
            content = root.findViewById(R.id.text_noty_comment_content)
            commentType = root.findViewById(R.id.comment_type)
            time = root.findViewById(R.id.text_notify_time)
            article = root.findViewById(R.id.text_notify_comment_article)
            name = root.findViewById(R.id.text_noty_comment_name)
            groupName = root.findViewById(R.id.text_notify_group_name)
            avatar = root.findViewById(R.id.img_icon_avatar)
            reply = root.findViewById(R.id.btn_notify_comment_reply)
            ivBadge = root.findViewById(R.id.iv_badge)

            // Without these movement methods, the link spans set in getView would draw but not
            // respond to taps.
            article.movementMethod = LinkMovementHelper.ClickableSpanMovementMethod.getInstance()
            content.movementMethod = EmojiTextViewFixTouchConsume.LinkTouchMovementMethod.getInstance()

            avatar.setOnClickListener(onClickListener)
            name.setOnClickListener(onClickListener)
            reply.setOnClickListener(onClickListener)
            groupName.setOnClickListener(onClickListener)

            // Tapping the content or the row root both lead to toCommentDetail, which reads tags
            // from whichever view was tapped. That is why getView writes the same tags to both
            // views.
            content.setOnEmojiTextViewClickListener { v -> toCommentDetail(v) }

            comemntRoot.setOnClickListener { v ->
                toCommentDetail(v)
                SensorsDataAutoTrackHelper.trackViewOnClick(v)
            }
        }

        private fun toCommentDetail(v: View) {
            // The id tag must be a Long; getView sets it in every supported branch. key_tag then
            // picks the route: Note leads to article comment detail, TimelineRB.Book to book
            // comment detail with a new Note and false, and PostCommentModel to post comment
            // detail. A null or other key_tag does nothing.
            val id = v.tag as Long
            val tag = v.getTag(R.id.key_tag)
            if (tag != null && tag is Note) {
                BusinessBus.post(context, "article/ArticleCommentDetailActivity", id, tag)
            } else if (tag != null && tag is TimelineRB.Book) {
                val note = Note()
                BusinessBus.post(context, "article/BookCommentDetailActivity", id, note, false)
            } else if (tag != null && tag is TimelineRB.PostCommentModel) {
                BusinessBus.post(context, "group/startPostCommentDetailActivity/", id, "消息评论")
            }

        }
    }
}
