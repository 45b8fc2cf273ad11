/*
 * Renders one row of a user's activity timeline: it turns a Flow entry into a line of styled,
 * clickable text with an avatar, an action icon and an optional detail block. Icon resource ids
 * are read from theme attributes once, after inflation, and are then reused by every bind call.
 * bind first resets the row's visibility, then reapplies theme colours, then picks a layout by the
 * record's notifyCombineName, and last wires the timeline connector lines and click handlers.
 * Clicks on names, titles, the avatar and the detail text are routed through BusinessBus keys or
 * link spans.
 */
package com.sybevik.jianshu.ui.user.userinfo.adapter.itemview

import android.app.Activity
import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.AbsListView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter
import com.sybevik.jianshu.common.glide.ImageLoader
import com.sybevik.jianshu.common.view.EmojiTextViewFixTouchConsume
import com.sybevik.jianshu.common.widget.clickspan.ClickableSpanMovementMethod
import com.sybevik.jianshu.core.http.models.Note
import com.sybevik.jianshu.core.http.models.TimelineRB
import com.sybevik.jianshu.core.http.models.TraceEventMessage
import com.sybevik.jianshu.core.http.models.flow.Flow
import com.sybevik.jianshu.core.utils.ApiUrls
import com.sybevik.jianshu.jsuser.R
import com.obrovan.jshulib.urlroute.UrlRouter
import com.obrovan.jshulib.utils.CommentImgUtil
import com.obrovan.jshulib.widget.TimelineLinkSpan
import com.obrovan.wireless.tracker.EventTracker

import jianshu.foundation.bus.BusinessBus
import jianshu.foundation.util.DateFormatUtil
import jianshu.foundation.util.ImageUrlUtil
import jianshu.foundation.util.LogUtil

import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.textColor

/**
 * A FrameLayout inflated from XML whose child views are looked up by id on every bind rather than
 * cached, so each lookup always sees the current child of that id.
 */
class TimeLineMemberItemLayout @JvmOverloads
constructor(private val mContext: Context, var attributes: AttributeSet?, defStyleAttr: Int) : FrameLayout(mContext, attributes, defStyleAttr) {
    // Avatar size in pixels, computed as 36dp times the display density, so 108 px at a density of
    // 3.0; it is passed as both width and height to every getAvatar call.
    private var defIconWidth = 0

    // Action icon resource ids, filled from theme attributes by initIconRes; a value stays 0 until
    // onFinishInflate has run.
    private var iconPost: Int = 0
    private var iconLike: Int = 0
    private var iconTalk: Int = 0
    private var iconMoney: Int = 0
    private var iconAdd: Int = 0
    private var ivFollow: Int = 0
    private var ivZan: Int = 0
    private var ivBorderColor: Int = 0
    // Label passed to every NicknameSpan and TimelineLinkSpan created by this row.
    private val label = "动态"

    // Supplies a null AttributeSet and a zero default style to the primary constructor.
    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attributes: AttributeSet) : this(context, attributes, 0)

    // Views are recycled, so a non-null entity must undo an earlier collapse: visibility and
    // height are restored here before any branch of bind can collapse the row again.
    private fun hideNullItem(data: Any?) {
        if (data == null) {
            // Collapsing means a 1-pixel-high, GONE row, so it takes no visible space in the list
            // while staying bound.
            this.layoutParams = AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 1)
            this.visibility = View.GONE
            LogUtil.logVerboseFor(this, " 数据空item")
        } else {
            this.visibility = View.VISIBLE
            this.layoutParams = AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT)
        }
    }

    // One TypedValue is reused for every lookup, and each resolveAttribute call overwrites it, so
    // resourceId has to be read straight after the call it belongs to. The order of the pairs does
    // not matter beyond that. The last step converts 36dp to pixels for defIconWidth.
    private fun initIconRes() {
        val typedValue = TypedValue()
        var theme = mContext.getTheme()

        theme.resolveAttribute(R.attr.dt_icon_like, typedValue, true)
        iconLike = typedValue.resourceId
        theme.resolveAttribute(R.attr.dt_icon_fabiao, typedValue, true)
        iconPost = typedValue.resourceId
        theme.resolveAttribute(R.attr.dt_icon_talk, typedValue, true)
        iconTalk = typedValue.resourceId
        theme.resolveAttribute(R.attr.dt_icon_tianjian, typedValue, true)
        iconAdd = typedValue.resourceId
        theme.resolveAttribute(R.attr.dt_icon_dashang, typedValue, true)
        iconMoney = typedValue.resourceId
        theme.resolveAttribute(R.attr.dt_icon_guanzhu, typedValue, true)
        ivFollow = typedValue.resourceId
        theme.resolveAttribute(R.attr.dt_icon_zan, typedValue, true)
        ivZan = typedValue.resourceId
        theme.resolveAttribute(R.attr.gray300, typedValue, true)
        ivBorderColor = typedValue.resourceId
        // 头像尺寸 36dp
        defIconWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36f, mContext.resources.displayMetrics).toInt()

    }

    // Runs once the XML children exist, which is the point where the theme icons can be resolved
    // for later binds.
    override fun onFinishInflate() {
        super.onFinishInflate()
        initViewFunction()
    }

    // Only entry point for one-time setup; further initialisation belongs here so it also runs
    // after inflation.
    private fun initViewFunction() {

        initIconRes()

    }

    // Fills the row for one timeline entry. A null entity, a null flowObject or a null timeLineRB
    // leaves the row without content; only the null entity case also collapses it. position and
    // adapter only decide which connector lines are shown. Every branch casts source and target
    // objects with as, so a record whose objects do not match its notifyCombineName throws
    // ClassCastException. Each mContext as Activity cast also requires the view's context to be an
    // Activity itself.
    fun bind(entity: Flow?, position: Int, adapter: AutoFlipOverRecyclerViewAdapter<Flow>?) {

        // Must run before the switch below, because several branches collapse the row and this
        // call would otherwise undo their collapse.
        this.hideNullItem(entity)
        // Colours are reapplied on each bind so a recycled row follows the current theme.
        onSwitchTheme()

        // Without a movement method a TextView does not route taps to its ClickableSpans, so the
        // nickname and title links would not respond.
        findViewById<TextView>(R.id.text_dynamic_content).setMovementMethod(ClickableSpanMovementMethod.getInstance())
        findViewById<EmojiTextViewFixTouchConsume>(R.id.text_dynamic_detail).setMovementMethod(EmojiTextViewFixTouchConsume.LinkTouchMovementMethod.getInstance())


        if (entity != null) {
            val flowObject = entity.flowObject
            val timeLineRB = flowObject?.timeLineRB
            if (timeLineRB != null) {
                // Both optional blocks start hidden on every bind; only the branches that need
                // them make them visible again, so a recycled row never keeps another entry's
                // detail or member card.
                findViewById<View>(R.id.relative_dynamic_detail_member).visibility = View.GONE
                findViewById<EmojiTextViewFixTouchConsume>(R.id.text_dynamic_detail).visibility = View.GONE
                // created_at is multiplied by 1000 before formatting, so a value of 90 reaches
                // formatTime as 90000.
                findViewById<TextView>(R.id.text_dynamic_time).text = DateFormatUtil.formatTime(timeLineRB.created_at * 1000L, "")

                // Chooses text, icons and spans by the combined event name. Any name not listed,
                // apart from user-user_created, collapses the row in the final else.
                when (timeLineRB.notifyCombineName) {

                    "user-jsb_reward_user-lineitem" -> {
                        //用户用简书贝赞赏了另一个用户

                        val sourceUser = timeLineRB.source.`object` as TimelineRB.UserObj
                        // The target here is a line item whose merchandisable object is the
                        // rewarded user.
                        val targetUser = timeLineRB.target.`object` as TimelineRB.LineItem

                        findViewById<ImageView>(R.id.img_icon_source).visibility = View.VISIBLE

                        loadAvatar(findViewById<ImageView>(R.id.img_icon_source), sourceUser.getAvatar(defIconWidth, defIconWidth))
                        findViewById<ImageView>(R.id.img_icon_action).setImageResource(iconMoney)
                        val ssb = SpannableStringBuilder()
                        ssb.append(sourceUser.nickname)
                        // The nickname is the first text appended, so its span runs from 0 to the
                        // nickname length.
                        ssb.setSpan(NicknameSpan(mContext as Activity, sourceUser.id, label), 0, sourceUser.nickname.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

                        ssb.append(" 简书贝赞赏了作者 ")
                        val targetUser1 = targetUser.merchandisable.`object` as TimelineRB.UserObj
                        val nickname = targetUser1.nickname
                        val id = targetUser1.id
                        ssb.append(nickname)

                        // Start is computed after appending: with a 3-character nickname, the
                        // 11-character middle text and a 4-character target nickname, the length
                        // is 18 and the span covers 14 to 18.
                        ssb.setSpan(TimelineLinkSpan("" + id.toString(), 3, label, false, mContext as Activity), ssb.length - nickname.length, ssb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        findViewById<TextView>(R.id.text_dynamic_content).text = ssb
                    }

                    "user-share_note-note" -> {
                        //用户公开了一篇新文章

                        LogUtil.logDebugFor(timeLineRB, "88888888888 用户公开了一篇新文章")

                        // Source must be a UserObj and target a NoteObj, otherwise the cast
                        // throws.
                        val sourceUser = timeLineRB.source.`object` as TimelineRB.UserObj
                        val note = timeLineRB.target.`object` as TimelineRB.NoteObj

                        findViewById<ImageView>(R.id.img_icon_source).visibility = View.VISIBLE
                        loadAvatar(findViewById<ImageView>(R.id.img_icon_source), sourceUser.getAvatar(defIconWidth, defIconWidth))

                        findViewById<ImageView>(R.id.img_icon_action).setImageResource(iconPost)

                        val ssb = SpannableStringBuilder()
                        ssb.append(sourceUser.nickname)
                        ssb.setSpan(NicknameSpan(mContext as Activity, sourceUser.id, label), 0, ssb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

                        ssb.append(" 发表了文章 ")

                        val noteTitle = note.title
                        ssb.append(noteTitle)
                        // The second TimelineLinkSpan argument varies with the target: 1 is passed
                        // for note titles, 3 for user nicknames, 0 for the collection and 2 for
                        // the notebook.
                        val span1 = TimelineLinkSpan("" + note.id.toString(), 1, label, false, mContext as Activity)
                        // Adds the source nickname as tracking data for this span; only the
                        // note-title spans of the share and like branches set it.
                        span1.setTrackInfo(true, sourceUser.nickname)
                        ssb.setSpan(span1, ssb.length - noteTitle.length, ssb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

                        findViewById<TextView>(R.id.text_dynamic_content).text = ssb

                        findViewById<EmojiTextViewFixTouchConsume>(R.id.text_dynamic_detail).visibility = View.VISIBLE
                        // The detail block shows the title in book-title brackets, a line break,
                        // then the note description.
                        findViewById<EmojiTextViewFixTouchConsume>(R.id.text_dynamic_detail).text = "《" + noteTitle + "》 \n" + note.desc

                    }

                    "user-like_something-note" -> {
                        //用户喜欢了文章


                        LogUtil.logDebugFor(timeLineRB, "5555555555555\t用户喜欢了文章")
                        val user = timeLineRB.source.`object` as TimelineRB.UserObj
                        val note = timeLineRB.target.`object` as TimelineRB.NoteObj

                        findViewById<ImageView>(R.id.img_icon_source).visibility = View.VISIBLE
                        loadAvatar(findViewById<ImageView>(R.id.img_icon_source), user.getAvatar(defIconWidth, defIconWidth))
                        findViewById<ImageView>(R.id.img_icon_action).setImageResource(iconLike)

                        val ssb = SpannableStringBuilder()

                        ssb.append(user.nickname)
                        var start = ssb.length
                        // start holds the nickname length here and is reused below as the start of
                        // the title.
                        ssb.setSpan(NicknameSpan(mContext as Activity, user.id, label), 0, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

                        val head = " 赞了文章 "
                        ssb.append(head)
                        // The span starts after the fixed text. For example, a 3-character
                        // nickname plus the 6-character " 赞了文章 " gives start 9, and a 6-character
                        // title gives end 15.
                        start = ssb.length
                        ssb.append(note.title)

                        var end = ssb.length


                        val span1 = TimelineLinkSpan("" + note.id.toString(), 1, label, false, mContext as Activity)
                        span1.setTrackInfo(true, user.nickname)
                        // Only the title is linked; the fixed text between the nickname and the
                        // title stays plain.
                        ssb.setSpan(span1, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

                        findViewById<TextView>(R.id.text_dynamic_content).text = ssb
                    }

                    "user-like_something-comment" -> {
                        //用户赞了评论


                        LogUtil.logDebugFor(timeLineRB, "666666666\t用户赞了评论")
                        val user = timeLineRB.source.`object` as TimelineRB.UserObj
                        val comment = timeLineRB.target.`object` as TimelineRB.CommentObj

                        findViewById<ImageView>(R.id.img_icon_source).visibility = View.VISIBLE
                        loadAvatar(findViewById<ImageView>(R.id.img_icon_source), user.getAvatar(defIconWidth, defIconWidth))

                        findViewById<ImageView>(R.id.img_icon_action).setImageResource(ivZan)
                        val ssb = SpannableStringBuilder()
                        ssb.append(user.nickname)
                        ssb.setSpan(NicknameSpan(mContext as Activity, user.id, label), 0, ssb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)


                        ssb.append(" 赞了 ")
                        ssb.append(comment.user.nickname)
                        // Links the commenter's nickname, not the liker's; the range is the
                        // nickname just appended.
                        ssb.setSpan(TimelineLinkSpan("" + comment.user.id.toString(), 3, label, false, mContext as Activity), ssb.length - comment.user.nickname.length, ssb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

                        ssb.append(" 在文章 ")
                        // When the comment has no note, the text reads straight from " 在文章 " into
                        // " 中的评论" with no linked title.
                        if (comment.note != null) {
                            ssb.append(comment.note.title)
                            ssb.setSpan(TimelineLinkSpan("" + comment.note.id.toString(), 1, label, false, mContext as Activity), ssb.length - comment.note.title.length, ssb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        }

                        ssb.append(" 中的评论")

                        findViewById<TextView>(R.id.text_dynamic_content).text = ssb

                        findViewById<EmojiTextViewFixTouchConsume>(R.id.text_dynamic_detail).visibility = View.VISIBLE
                        // The image count falls back to 0 when the images list is null before
                        // CommentImgUtil fills the detail view.
                        CommentImgUtil.setContent(findViewById<EmojiTextViewFixTouchConsume>(R.id.text_dynamic_detail), comment.images?.size?:0, comment.compiled_content)
                    }

                    "user-comment_on_note-comment" -> {
                        //用户评论了文章

                        LogUtil.logDebugFor(timeLineRB, "666666666\t用户评论了文章")
                        val user = timeLineRB.source.`object` as TimelineRB.UserObj
                        val comment = timeLineRB.target.`object` as TimelineRB.CommentObj

                        findViewById<ImageView>(R.id.img_icon_source).visibility = View.VISIBLE
                        loadAvatar(findViewById<ImageView>(R.id.img_icon_source), user.getAvatar(defIconWidth, defIconWidth))
                        findViewById<ImageView>(R.id.img_icon_action).setImageResource(iconTalk)
                        val ssb = SpannableStringBuilder()
                        ssb.append(user.nickname)
                        ssb.setSpan(NicknameSpan(mContext as Activity, user.id, label), 0, ssb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        ssb.append(" 评论了文章 ")

                        if (comment.note != null) {
                            ssb.append(comment.note.title)
                            ssb.setSpan(TimelineLinkSpan("" + comment.note.id.toString(), 1, label, false, mContext as Activity), ssb.length - comment.note.title.length, ssb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        }
                        findViewById<TextView>(R.id.text_dynamic_content).text = ssb

                        findViewById<EmojiTextViewFixTouchConsume>(R.id.text_dynamic_detail).visibility = View.VISIBLE
                        CommentImgUtil.setContent(findViewById<EmojiTextViewFixTouchConsume>(R.id.text_dynamic_detail), comment.images?.size?:0, comment.compiled_content)
                    }

                    "user-reward_user-lineitem" -> {

                        //用户赞赏了另一个用户
                        LogUtil.logDebugFor(timeLineRB, "444用户赞赏了另一个用户")
                        val user = timeLineRB.source.`object` as TimelineRB.UserObj
                        // Despite its name, note is a LineItem; the rewarded user is read from its
                        // merchandisable object.
                        val note = timeLineRB.target.`object` as TimelineRB.LineItem

                        findViewById<ImageView>(R.id.img_icon_source).visibility = View.VISIBLE
                        loadAvatar(findViewById<ImageView>(R.id.img_icon_source), user.getAvatar(defIconWidth, defIconWidth))
                        findViewById<ImageView>(R.id.img_icon_action).setImageResource(iconMoney)
                        val ssb = SpannableStringBuilder()
                        ssb.append(user.nickname)

                        ssb.setSpan(NicknameSpan(mContext as Activity, user.id, label), 0, user.nickname.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)


                        ssb.append(" 赞赏了作者 ")
                        // The merchandisable object has to be a UserObj for this event, or the
                        // cast throws.
                        val tempUser = note.merchandisable.`object` as TimelineRB.UserObj
                        val nickname = tempUser.nickname
                        val id = tempUser.id
                        ssb.append(nickname)


                        ssb.setSpan(TimelineLinkSpan("" + id.toString(), 3, label, false, mContext as Activity), ssb.length - nickname.length, ssb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        findViewById<TextView>(R.id.text_dynamic_content).text = ssb
                    }

                    "user-like_something-user" -> {

                        //用户关注了另一个用户
                        LogUtil.logDebugFor(timeLineRB, "444444444444用户关注了另一个用户")
                        val user = timeLineRB.source.`object` as TimelineRB.UserObj
                        // Both ends of a follow are users; the target's id feeds the link span.
                        val taUser = timeLineRB.target.`object` as TimelineRB.UserObj

                        findViewById<ImageView>(R.id.img_icon_source).visibility = View.VISIBLE
                        loadAvatar(findViewById<ImageView>(R.id.img_icon_source), user.getAvatar(defIconWidth, defIconWidth))
                        findViewById<ImageView>(R.id.img_icon_action).setImageResource(ivFollow)
                        val ssb = SpannableStringBuilder()
                        ssb.append(user.nickname)

                        ssb.setSpan(NicknameSpan(mContext as Activity, user.id, label), 0, user.nickname.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

                        ssb.append(" 关注了作者 ")
                        val targetStr = taUser.nickname
                        val id = taUser.id
                        ssb.append(targetStr)


                        ssb.setSpan(TimelineLinkSpan("" + id.toString(), 3, label, false, mContext as Activity), ssb.length - targetStr.length, ssb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        findViewById<TextView>(R.id.text_dynamic_content).text = ssb
                    }

                    "user-like_something-collection" -> {

                        //订阅了专题
                        LogUtil.logDebugFor(timeLineRB, "7777777777\t订阅了专题")

                        val user = timeLineRB.source.`object` as TimelineRB.UserObj
                        val collObj = timeLineRB.target.`object` as TimelineRB.CollectionObj

                        findViewById<ImageView>(R.id.img_icon_source).visibility = View.VISIBLE
                        loadAvatar(findViewById<ImageView>(R.id.img_icon_source), user.getAvatar(defIconWidth, defIconWidth))

                        findViewById<ImageView>(R.id.img_icon_action).setImageResource(iconAdd)

                        val ssb = SpannableStringBuilder()
                        ssb.append(user.nickname)
                        ssb.setSpan(NicknameSpan(mContext as Activity, user.id, label), 0, ssb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        ssb.append(" 订阅了专题 ")
                        ssb.append(collObj.title)
                        // The collection title is linked to its id, with 0 as the second argument.
                        ssb.setSpan(TimelineLinkSpan("" + collObj.id.toString(), 0, label, false, mContext as Activity), ssb.length - collObj.title.length, ssb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        findViewById<TextView>(R.id.text_dynamic_content).text = ssb
                    }

                    "user-like_something-notebook" -> {
                        //订阅了文集
                        LogUtil.logDebugFor(timeLineRB, "-----订阅了文集-----")
                        val user = timeLineRB.source.`object` as TimelineRB.UserObj
                        val notebook = timeLineRB.target.`object` as TimelineRB.NotebookObj

                        findViewById<ImageView>(R.id.img_icon_source).visibility = View.VISIBLE

                        loadAvatar(findViewById<ImageView>(R.id.img_icon_source), user.getAvatar(defIconWidth, defIconWidth))
                        findViewById<ImageView>(R.id.img_icon_action).setImageResource(iconAdd)
                        val ssb = SpannableStringBuilder()
                        ssb.append(user.nickname)
                        ssb.setSpan(NicknameSpan(mContext as Activity, user.id, label), 0, ssb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        ssb.append(" 订阅了文集 ")
                        ssb.append(notebook.name)

                        // The notebook's name, not a title field, is the linked text, with 2 as
                        // the second argument.
                        ssb.setSpan(TimelineLinkSpan("" + notebook.id.toString(), 2, label, false, mContext as Activity), ssb.length - notebook.name.length, ssb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        findViewById<TextView>(R.id.text_dynamic_content).setText(ssb)
                    }

                    "user-got_reward-lineitem" -> {

                        LogUtil.logDebugFor(timeLineRB, "赞赏了文章")
                        // Unlike the other branches, the actor comes from the line item's buyer
                        // and not from timeLineRB.source.
                        val lineItem = timeLineRB.target.`object` as TimelineRB.LineItem
                        val merchandisable = lineItem.merchandisable
                        // Only note rewards are drawn; any other merchandisable type collapses the
                        // row in the else below.
                        if (merchandisable.type == TimelineRB.TYPE.Note) {
                            val note = merchandisable.`object` as Note
                            findViewById<ImageView>(R.id.img_icon_action).setImageResource(iconMoney)
                            var targetAvatar: String
                            // A missing buyer leaves no actor to name, so the row is collapsed
                            // rather than drawn.
                            if (lineItem.buyer != null) {
                                findViewById<ImageView>(R.id.img_icon_source).visibility = View.VISIBLE
                                val ssb = SpannableStringBuilder()

                                ssb.append(lineItem.buyer.nickname)
                                ssb.setSpan(NicknameSpan(mContext as Activity, lineItem.buyer.id, label), 0, ssb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                                ssb.append(" 赞赏了文章 ")
                                ssb.append(note.title)
                                ssb.setSpan(TimelineLinkSpan("" + note.id.toString(), 1, label, false, mContext as Activity), ssb.length - note.title.length, ssb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                                findViewById<TextView>(R.id.text_dynamic_content).text = ssb
                                //头像
                                targetAvatar = lineItem.buyer.getAvatar(defIconWidth, defIconWidth)

                                // The avatar is loaded only when the URL is non-empty. The
                                // query-stripped URL replaces it only when stripping leaves
                                // something, so an empty result keeps the full URL.
                                if (!TextUtils.isEmpty(targetAvatar)) {
                                    val realUrl = ImageUrlUtil.stripUrlQuery(targetAvatar)
                                    if (!TextUtils.isEmpty(realUrl)) {
                                        targetAvatar = realUrl
                                    }
                                    loadAvatar(findViewById<ImageView>(R.id.img_icon_source), targetAvatar)
                                }

                            } else {
                                // Collapses the row the same way hideNullItem does for a null
                                // entity.
                                this.layoutParams = AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 1)
                                this.visibility = View.GONE
                            }
                        } else {
                            // Logs the unmatched reward type before collapsing.
                            LogUtil.logVerboseFor(timeLineRB, "====没有匹配到赞赏类型====")
                            this.layoutParams = AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 1)
                            this.visibility = View.GONE
                        }

                    }

                    "user-create-memberhistory" -> {
                        //点亮了简书会员图标
                        LogUtil.logDebugFor(timeLineRB, "444点亮了简书会员图标")
                        val user = timeLineRB.source.`object` as TimelineRB.UserObj
                        // Only member.name is read from this object, to choose the icon and title.
                        val member = timeLineRB.target.`object` as TimelineRB.MemberBeankObj
                        val ssb = SpannableStringBuilder()
                        ssb.append(user.nickname)

                        ssb.setSpan(NicknameSpan(mContext as Activity, user.id, label), 0, user.nickname.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        ssb.append(" 点亮了简书会员图标 ")
                        findViewById<TextView>(R.id.text_dynamic_content).text = ssb
                        findViewById<View>(R.id.relative_dynamic_detail_member).visibility = View.VISIBLE
                        val member_icon = findViewById<ImageView>(R.id.member_icon)
                        val member_title = findViewById<TextView>(R.id.member_title)
                        val member_desc = findViewById<TextView>(R.id.member_desc)

                        findViewById<ImageView>(R.id.img_icon_source).visibility = View.VISIBLE
                        loadAvatar(findViewById<ImageView>(R.id.img_icon_source), user.getAvatar(defIconWidth, defIconWidth))

                        var titleText = "简书会员"

                        // An unmatched name keeps the default title and does not set member_icon,
                        // so the icon is whatever the view already showed.
                        when (member.name) {
                            "简书会员" -> {
                                member_icon.setImageResource(R.drawable.icon_member_normal)
                            }
                            "简书尊享会员" -> {
                                member_icon.setImageResource(R.drawable.icon_member_god)
                                titleText = "简书尊享会员"
                            }
                        }
                        // The description repeats the chosen title inside a fixed sentence.
                        member_title.setText(titleText)
                        member_desc.text = "我是" + titleText + "，这里有你好看"

                        // Tapping the member card opens ApiUrls.CLUB_URL with a trace message,
                        // then records the origin of the visit.
                        findViewById<View>(R.id.relative_dynamic_detail_member).setOnClickListener {
                            val message = TraceEventMessage()
                            message.source = "个人主页动态"
                            UrlRouter.openUrlWithTrace(mContext, ApiUrls.CLUB_URL, message)
                            EventTracker.trackContextListEvent(mContext, "vipclub_page_from", EventTracker.toStringList("origin"), EventTracker.toList("个人主页动态"))
                        }

                    }

                    else -> if (timeLineRB.notifyCombineName == "user-user_created") {
                        //新用户

                        LogUtil.logDebugFor(timeLineRB, "11111111111111111新用户")

                        // This event uses only the source user; no target object is read.
                        val userObj = timeLineRB.source.`object` as TimelineRB.UserObj

                        findViewById<ImageView>(R.id.img_icon_source).visibility = View.VISIBLE
                        loadAvatar(findViewById<ImageView>(R.id.img_icon_source), userObj.getAvatar(defIconWidth, defIconWidth))

                        findViewById<ImageView>(R.id.img_icon_action).setImageResource(iconAdd)
                        val ssb = SpannableStringBuilder()

                        ssb.append(userObj.nickname)
                        ssb.setSpan(NicknameSpan(mContext as Activity, userObj.id, label), 0, userObj.nickname.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

                        ssb.append(" 注册新用户 ")
                        findViewById<TextView>(R.id.text_dynamic_content).text = ssb
                    } else {
                        // Unknown event names end here, so the row is collapsed.
                        this.layoutParams = AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 1)
                        this.visibility = View.GONE
                    }
                }


                // The first row hides its upper connector. The last row, by adapter.pureItemCount,
                // hides its lower one, and middle rows show both. A single row takes the first
                // branch, since position 0 is tested first. A null adapter makes every row other
                // than position 0 show both lines.
                if (position == 0) {
                    findViewById<View>(R.id.view_top_timeline).visibility = View.GONE
                    findViewById<View>(R.id.view_bottom_timeline).visibility = View.VISIBLE
                } else if (adapter != null && position == adapter.pureItemCount - 1) {
                    findViewById<View>(R.id.view_top_timeline).visibility = View.VISIBLE
                    findViewById<View>(R.id.view_bottom_timeline).visibility = View.GONE

                } else {
                    // Both lines are set explicitly because a recycled view may carry either
                    // hidden state from an earlier position.
                    findViewById<View>(R.id.view_bottom_timeline).visibility = View.VISIBLE
                    findViewById<View>(R.id.view_top_timeline).visibility = View.VISIBLE
                }
                // The handler reads timeLineRB each time it runs, so a UserObj source opens the
                // user centre and a CollectionObj source opens the collection; any other source
                // type does nothing.
                findViewById<ImageView>(R.id.img_icon_source).setOnClickListener {
                    if (timeLineRB.source.`object` is TimelineRB.UserObj) {
                        BusinessBus.post(mContext,
                                "mainApps/toUserCenter",
                                (timeLineRB.source.`object` as TimelineRB.UserObj).id
                        )
                    } else if (timeLineRB.source.`object` is TimelineRB.CollectionObj) {
                        BusinessBus.post(mContext, "mainApps/callCollectionActivity", (timeLineRB.source.`object` as TimelineRB.CollectionObj).id.toString() + "")
                    }
                }

                // The listener is replaced on every bind, so a tap always acts on the entry bound
                // most recently.
                findViewById<EmojiTextViewFixTouchConsume>(R.id.text_dynamic_detail).setOnEmojiTextViewClickListener(object : EmojiTextViewFixTouchConsume.OnEmojiTextClickListener {
                    override fun onEmojiTextClicked(emoText: View) {
                        if (timeLineRB.target.`object` is TimelineRB.NoteObj) {
                            val targetNote = timeLineRB.target.`object` as TimelineRB.NoteObj
                            if (targetNote.user != null) {
                                val authorName = (timeLineRB.target.`object` as TimelineRB.NoteObj).user.nickname
                                EventTracker.trackReadUserNote(mContext, authorName, "用户主页")
                            }

                            // A note target always opens the article, even when there is no author
                            // to track.
                            BusinessBus.post(mContext, "article/callArticleDetailActivity", (timeLineRB.target.`object` as TimelineRB.NoteObj).id.toString() + "", "个人主页-动态")
                        } else if (timeLineRB.target.`object` is TimelineRB.CommentObj) {
                            val comment = timeLineRB.target.`object` as TimelineRB.CommentObj
                            // A comment target opens the article's comment view only when the
                            // comment carries its note, passing the comment's parent_id.
                            if (comment.note != null) {
                                BusinessBus.post(mContext, "mainApps/to_article_detail_comment", comment.parent_id, comment.note)
                            }
                        }
                    }
                })
            }
        }
    }

    // Link span for an actor's name. articleId holds the id given by the caller, which is a user
    // id at every call site in bind.
    private inner class NicknameSpan(private val mActivity: Activity, private val articleId: Long, private val label: String) : ClickableSpan() {
        override fun onClick(widget: View) {

            // Unlike the avatar click, this passes the label along with the id.
            BusinessBus.post(mActivity, "mainApps/toUserCenter", articleId, label)

        }

        /**
         * Colours the link from the theme's text_color_1 each time it is drawn, and removes the
         * default underline.
         */
        override fun updateDrawState(ds: TextPaint) {
            val typedValue = TypedValue()
            mActivity.theme.resolveAttribute(R.attr.text_color_1, typedValue, true)
            ds.color = mActivity.resources.getColor(typedValue.resourceId)
            ds.isUnderlineText = false
        }
    }


    // Single place where avatars are loaded, always with this view's context.
    private fun loadAvatar(img: ImageView, avatarURL: String) {

        ImageLoader.loadAvatar(mContext, img, avatarURL)
    }

    // Public so a theme change can recolour an already bound row; bind also calls it before
    // filling content. Every colour and background comes from the context theme, so results follow
    // whatever theme mContext holds. Like initIconRes, it reuses one TypedValue and reads each
    // resourceId right after its lookup.
    fun onSwitchTheme() {
        var theme = mContext.getTheme()

        // 文字颜色1
        val typedValue = TypedValue()
        theme.resolveAttribute(R.attr.text_color_1, typedValue, true)
        findViewById<TextView>(R.id.text_dynamic_content).setTextColor(mContext.resources.getColor(typedValue.resourceId))
        // 文字颜色2
        theme.resolveAttribute(R.attr.text_color_2, typedValue, true)
        findViewById<TextView>(R.id.text_dynamic_time).setTextColor(mContext.resources.getColor(typedValue.resourceId))
        // 详情文字颜色
        theme.resolveAttribute(R.attr.text_color_2, typedValue, true)
        findViewById<EmojiTextViewFixTouchConsume>(R.id.text_dynamic_detail).setTextColor(mContext.resources.getColor(typedValue.resourceId))
        // The detail block's framed background is also theme-dependent, not just its text colour.
        theme.resolveAttribute(R.attr.shape_rect_frame, typedValue, true)
        findViewById<EmojiTextViewFixTouchConsume>(R.id.text_dynamic_detail).setBackgroundResource(typedValue.resourceId)
        // 头像边框颜色
        theme.resolveAttribute(R.attr.avatar_border, typedValue, true)
        findViewById<ImageView>(R.id.img_icon_source).setBackgroundResource(typedValue.resourceId)
        // 动态流上下线颜色
        theme.resolveAttribute(R.attr.separate_line_color, typedValue, true)
        findViewById<View>(R.id.view_top_timeline).setBackgroundResource(typedValue.resourceId)
        // 动态流上下线颜色
        theme.resolveAttribute(R.attr.separate_line_color, typedValue, true)
        findViewById<View>(R.id.view_bottom_timeline).setBackgroundResource(typedValue.resourceId)

        // The member card's title and description colours are applied even when the card is
        // hidden, so they are ready if a later bind shows it.
        theme.resolveAttribute(R.attr.gray900, typedValue, true)
        val member_title = findViewById<TextView>(R.id.member_title)
        member_title.textColor = mContext.resources.getColor(typedValue.resourceId)
        theme.resolveAttribute(R.attr.gray550, typedValue, true)
        val member_desc = findViewById<TextView>(R.id.member_desc)
        member_desc.textColor = mContext.resources.getColor(typedValue.resourceId)

        theme.resolveAttribute(R.attr.bg_flow_novel, typedValue, true)
        // Uses the Anko backgroundResource property, which sets the background from the resolved
        // resource id.
        findViewById<View>(R.id.relative_dynamic_detail_member).backgroundResource = typedValue.resourceId
    }
}
