/*
 * Binds one comment record into a row of a novel's comment list, showing the avatar, author, time,
 * the commented chapter, the like count, the HTML body and up to two replies. setNoteBook and
 * setOnCommentListener should be called before setItemData, because the author marker is decided
 * during binding from the notebook owner, while later taps read the notebook and listener for
 * menus, sharing and details. Taps go to other screens through Router string routes. Long or plain
 * taps on comment text open a menu dialog whose items dispatch to the share, reply, copy, like,
 * detail, report and delete helpers. Liking changes the bound comment object itself, so a later
 * rebind shows the new count.
 */
package com.sybevik.jianshu.novel.widget

import android.app.Dialog
import android.content.Context
import android.os.Build
import android.text.Html
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.sybevik.jianshu.common.base.dialog.ContextMenu2.MenuItem2
import com.sybevik.jianshu.common.base.dialog.ContextMenu2.MenuItemListener
import com.sybevik.jianshu.common.glide.ImageLoader
import com.sybevik.jianshu.common.util.DraftUtil
import com.sybevik.jianshu.common.util.FastClickUtils
import com.sybevik.jianshu.common.util.ShortcutHelper
import com.sybevik.jianshu.common.util.ToastUtils
import com.sybevik.jianshu.core.user.UserManager
import com.sybevik.jianshu.core.login.LoginChecker
import com.sybevik.jianshu.core.http.CommentApi
import com.sybevik.jianshu.core.http.callback.SimpleCallback
import com.sybevik.jianshu.core.http.models.ArticleComment
import com.sybevik.jianshu.core.http.models.CommonUser
import com.sybevik.jianshu.core.http.models.Note
import com.sybevik.jianshu.core.http.models.Notebook
import com.sybevik.jianshu.core.http.models.ResponseBean
import com.sybevik.jianshu.core.http.models.article.ShareArticleModel
import com.sybevik.jianshu.novel.R
import com.sybevik.jianshu.widget.dialogs.ReportDialog
import com.sybevik.jianshu.widget.view.EmojiTextViewFixTouchConsume
import com.sybevik.jianshu.widget.view.URLImageGetter
import com.obrovan.jshulib.member.MemberBadgeHelper
import jianshu.foundation.router.Router

import java.util.Calendar
import java.util.Locale

import kotlin.jvm.JvmOverloads

import kotlinx.android.synthetic.main.item_novel_comment.view.*

import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.onClick
import org.jetbrains.anko.textColor

import retrofit2.Response

class NovelCommentItemLayout : LinearLayout {

    /**
     * Kept from the constructor and used for every resource lookup, theme attribute and Router
     * call.
     */
    var mContext: Context
    private var commentListener: OnCommentListener? = null
    /**
     * Owning notebook. It decides the author marker, the author flag passed to the menu, the share
     * fallback and the paid-access flag for the detail screen.
     */
    private var notebook: Notebook? = null
    /**
     * Read once when the view is built. formatDate compares against it to decide whether to print
     * the year.
     */
    private val currentYear: Int = Calendar.getInstance().get(Calendar.YEAR)
    /**
     * Set while a like request is pending so repeated taps send no second request. It is cleared
     * only in the request's completion callback.
     */
    private var likeInFlight = false
    /**
     * Held in a field so the menu listener can dismiss the dialog after handling an item.
     */
    private var commentMenu: CommentMenuDialog? = null

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        mContext = context
    }

    fun setNoteBook(notebook: Notebook?) {
        this.notebook = notebook
    }

    fun setOnCommentListener(commentListener: OnCommentListener?) {
        this.commentListener = commentListener
    }

    /**
     * Returns early on a null comment or a comment without a user, leaving the views showing
     * whatever was bound before. One TypedValue is reused for every theme lookup below, so each
     * resolveAttribute overwrites the previous result.
     */
    fun setItemData(commentInfo: ArticleComment?) {
        val theme = mContext.theme
        val tv = TypedValue()
        if (commentInfo == null) return
        val user = commentInfo.user ?: return

        //设置头像
        if (user.avatar.isNullOrEmpty()) {
            item_icon.setImageResource(R.drawable.tx_image)
        } else {
            ImageLoader.loadImage(mContext, item_icon, user.avatar)
        }
        item_icon.onClick { Router.call(mContext, "mainApps/toUserCenter", user.id) }

        //设置作者信息
        setTextWithColor(item_author_name, user.nickname, R.attr.color_2f_b1)
        item_author_name.onClick { Router.call(mContext, "mainApps/toUserCenter", user.id) }
        // Marks the commenter as the book's author only when their id equals the notebook owner's
        // id. If no notebook is set, the marker is visible only when the user id is also null.
        setVisibleState(item_ic_author, if (notebook?.userId == user.id) View.VISIBLE else View.GONE)

        //设置时间
        setTextWithColor(item_tips, formatDate(commentInfo.created_at), R.attr.text_color_2)

        //设置文章标题
        commentInfo.note?.let { note ->
            note.title?.let { noteTitle ->
                val title = "评 $noteTitle"
                val builder = SpannableString(title)
                // Start index 2 skips the two-character prefix ("评" plus the space), so only the
                // chapter title gets the blue colour.
                builder.setSpan(ForegroundColorSpan(mContext.resources.getColor(R.color.color_3194d0)), 2, title.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                theme.resolveAttribute(R.attr.text_color_2, tv, true)
                item_article.text = builder
                item_article.textColor = mContext.resources.getColor(tv.resourceId)
                // Opening the chapter and marking it as read are two separate route calls made in
                // that order.
                item_article.onClick {
                    Router.call(mContext, "mainApps/toArticle", note.id, 1003)
                    Router.call(mContext, "mainApps/setIsChapterReaded", note.id)
                }
            }
        }

        //设置赞信息
        item_ic_like.isSelected = commentInfo.is_liked
        // A zero count is shown as empty text rather than "0", and likeComment uses the same rule.
        val likes = if (commentInfo.likes_count == 0) "" else commentInfo.likes_count.toString()
        setTextWithColor(item_ic_like, likes, R.attr.text_color_1)
        item_ic_like.onClick {
            // The route result is cast to Boolean. Only a logged-in user triggers the toggle,
            // which sends the opposite of the current liked state.
            if (Router.call(mContext, "mainApps/judgeLogin") as Boolean) {
                likeComment(commentInfo, !commentInfo.is_liked)
            }
        }

        //徽章
        MemberBadgeHelper.showBadge(iv_badge, user as CommonUser)

        //设置评论图标
        item_ic_comment.onClick {
            reply(commentInfo)
        }

        //设置评论
        theme.resolveAttribute(R.attr.gray700, tv, true)
        item_content.textColor = mContext.resources.getColor(tv.resourceId)
        item_content.movementMethod = EmojiTextViewFixTouchConsume.LocalLinkMovementMethod.getInstance()
        item_content.setTextViewHTML(commentInfo.compiled_content, URLImageGetter(item_content, item_content.context))
        item_content.setOnEmojiTextViewClickListener {
            if (!FastClickUtils.isFastClick()) {
                showMenu(commentInfo)
            }
        }

        // Shows at most the first two replies. A "more" button follows when the server's reply
        // count is above 2. For example, a count of 5 with three replies loaded shows two reply
        // lines plus "共5条评论 >". The old child views are removed before rebuilding so a recycled
        // row does not pile up replies.
        item_sub_comment_ll.let { ll ->
            val childComments = commentInfo.child_comments?.takeIf { it.isNotEmpty() }
            if (childComments != null) {
                ll.removeAllViews()

                for (i in childComments.indices) {
                    if (i < 2) {
                        ll.addView(buildSubComment(mContext, childComments[i], i == 0))
                    }
                }

                if (commentInfo.child_comments_count > 2) {
                    ll.addView(buildMoreButton(commentInfo))
                }

                ll.visibility = View.VISIBLE

                theme.resolveAttribute(R.attr.gray75, tv, true)
                ll.backgroundResource = tv.resourceId
            } else {
                ll.visibility = View.GONE
            }
        }

        theme.resolveAttribute(R.attr.listview_divider, tv, true)
        solid_line.backgroundResource = tv.resourceId
    }

    /**
     * Builds one reply line as HTML: a nickname link to the user's page, then a colon, then the
     * reply body. The line is clipped to two lines with an ellipsis, and every line except the
     * first gets 6dp of top padding to separate it from the one above.
     */
    private fun buildSubComment(context: Context, commentInfo: ArticleComment?, isFirst: Boolean): EmojiTextViewFixTouchConsume {
        val tv = EmojiTextViewFixTouchConsume(context)
        tv.movementMethod = EmojiTextViewFixTouchConsume.LocalLinkMovementMethod.getInstance()

        val userId = commentInfo?.user?.id
        // the nickname is plain text inside the HTML markup
        val nickname = commentInfo?.user?.nickname?.let { TextUtils.htmlEncode(it) }
        val finalContent = "<a href=\"jianshu://users/$userId\">$nickname</a>: ${commentInfo?.compiled_content}"

        tv.maxLines = 2
        tv.setLinkTextColor(context.resources.getColor(R.color.text_blue))
        val tv_value = TypedValue()
        context.theme.resolveAttribute(R.attr.text_color_1, tv_value, true)
        tv.textColor = context.resources.getColor(tv_value.resourceId)
        tv.ellipsize = TextUtils.TruncateAt.END
        tv.setTextViewHTML(finalContent, URLImageGetter(tv, context))
        if (!isFirst) {
            tv.setPadding(0, ShortcutHelper.dp2px(6F), 0, 0)
        }
        tv.setOnEmojiTextViewClickListener {
            if (!FastClickUtils.isFastClick()) {
                showMenu(commentInfo)
            }
        }
        return tv
    }

    /**
     * Label reads the server-side total, not the number of replies shown. Tapping it opens the
     * comment detail screen.
     */
    private fun buildMoreButton(commentInfo: ArticleComment?): TextView {
        val tv = TextView(mContext)
        tv.text = "共" + commentInfo?.child_comments_count + "条评论 >"

        val color = mContext.resources.getColor(R.color.color_3194d0)
        tv.textColor = color
        tv.setPadding(0, ShortcutHelper.dp2px(6F), 0, 0)

        tv.onClick {
            openDetail(commentInfo)
        }
        return tv
    }

    private fun showMenu(commentInfo: ArticleComment?) {
        // True when the current user owns the notebook. The dialog receives this flag together
        // with the comment.
        val isAuthor = notebook?.userId == UserManager.getInstance().getUserId()
        commentMenu = CommentMenuDialog(mContext, commentInfo, isAuthor, object : MenuItemListener {
            override fun onMenuItemClick(menuItem: MenuItem2, dialog: Dialog) {
                // With a null comment no action runs and the dialog is not dismissed here.
                // Otherwise exactly one matching action runs and then the dialog is closed.
                commentInfo?.let { comment ->
                    when (menuItem.id) {
                        R.id.share_as_picture -> share(comment)
                        R.id.reply -> reply(comment)
                        R.id.copy -> {
                            // The stored content is HTML, so it is parsed and flattened to plain
                            // text before copying. Null content copies an empty string.
                            ShortcutHelper.copyToClipboard((comment.compiled_content ?: "").toSpanned().toString(), mContext)
                            ToastUtils.show(context, R.string.copy_to_clipboard, 0)
                        }
                        R.id.like -> likeComment(commentInfo, !commentInfo.is_liked)
                        R.id.view_detail -> openDetail(commentInfo)
                        R.id.report -> report(comment)
                        R.id.delete -> notifyDelete(comment)
                    }
                    commentMenu?.dismiss()
                }
            }
        })
        commentMenu?.show()
    }

    /**
     * Builds a share-as-picture model. When the comment is attached to a note, the note's id,
     * title and slug link are used. Otherwise the notebook's name and id link are used, and -1
     * stands in for a note id that is null.
     */
    private fun share(articleComment: ArticleComment) {
        val shareModel = ShareArticleModel()
        shareModel.type = "comment"
        shareModel.content = articleComment.compiled_content
        shareModel.publish_at = articleComment.created_at
        shareModel.comment_user = articleComment.user?.nickname
        shareModel.setCanUseCover(true)
        if (articleComment.note != null) {
            shareModel.noteId = articleComment.note?.id ?: -1
            shareModel.note_title = articleComment.note?.title
            shareModel.link = "http://www.reader.example/p/" + articleComment.note?.slug
            Router.call(mContext, "mainApps/startAsPictureNormal", shareModel, null)
        } else {
            shareModel.bookName = notebook?.name
            shareModel.link = "https://www.reader.example/nb/" + notebook?.id
            Router.call(mContext, "mainApps/startAsPictureNormal", shareModel, null)
        }
    }

    private fun notifyDelete(commentInfo: ArticleComment?) {
        commentListener?.onDelete(commentInfo)
    }

    /**
     * The report request is sent only after the user confirms the dialog. The report type is
     * mapped through a route, and the response message is shown as a toast.
     */
    private fun report(commentInfo: ArticleComment?) {
        val dialog = ReportDialog(mContext, true)
        dialog.setmPositiveListener {
            commentInfo?.let {
                (if (it.id == 0L) {
                    null
                } else {
                    it.id
                })?.let { id ->
                    CommentApi.getInstance().report(id, Router.call(mContext, "mainApps/get_article_typealias", dialog.reportType) as String, "book_comment", dialog.reportContent, if (it.isParentComment) id else 0L,
                            object : SimpleCallback<ResponseBean>() {
                                override fun onSuccess(model: ResponseBean?) {
                                    model?.let {
                                        ToastUtils.showMessage(mContext, model.message)
                                    }
                                }
                            })
                }
            }
        }
        dialog.show()
    }

    /**
     * Opens the detail screen with three arguments in this order: the parent id, a Note whose slug
     * is the comment's note_id as a string, and a flag that is true only for a paid notebook the
     * user has not bought.
     */
    private fun openDetail(commentInfo: ArticleComment?) {
        val note = Note()
        note.title = commentInfo?.note?.title
        note.slug = commentInfo?.note_id.toString()
        note.notebook = notebook
        val params = arrayOf(commentInfo?.parentId, note, notebook?.isPaid == true && !notebook!!.isPurchased)
        Router.call(mContext, "mainApps/startCommentDetailArticleForResult", *params)
    }

    private fun reply(commentInfo: ArticleComment) {
        if (!LoginChecker.isLoggedIn()) {
            Router.call(mContext, "mainApps/toUnLogin", "")
        } else {
            val key = commentInfo.id.toString()
            var content = DraftUtil.getDraft(context, key)
            val at = " @${commentInfo.user?.nickname} "
            if (!content.contains(at)) {
                content = at + content
            }
            commentListener?.onReply(content, commentInfo.parentId)
        }
    }

    /**
     * Sends the like or unlike request. Only on success does it change the local state: the count
     * goes up or down by one and is_liked is written to the comment. For example, a count of 1
     * that is unliked becomes 0 and is shown as empty text.
     */
    private fun likeComment(commentInfo: ArticleComment?, like: Boolean) {
        if (likeInFlight || commentInfo == null) {
            return
        }
        likeInFlight = true
        CommentApi.getInstance().likeComment(commentInfo.id, like, object : SimpleCallback<Response<Int>>() {
            override fun onSuccess(model: Response<Int>?) {
                item_ic_like.isSelected = like
                commentInfo.likes_count = if (like) {
                    commentInfo.likes_count + 1
                } else {
                    commentInfo.likes_count - 1
                }
                commentInfo.is_liked = like
                item_ic_like.text = if (commentInfo.likes_count == 0) "" else commentInfo.likes_count.toString()
                item_ic_like.isSelected = like
            }

            override fun onFailure(code: Int, msg: String?) {
                super.onFailure(code, msg)
            }

            override fun onCompleted() {
                likeInFlight = false
                super.onCompleted()
            }
        })
    }

    /**
     * Sets the text and always sets it to textStr: the branch only keeps the existing CharSequence
     * when it already equals textStr. The colour comes from a theme attribute that is resolved to
     * a colour resource, so it follows the current theme.
     */
    private fun setTextWithColor(textView: TextView?, textStr: String, textColor: Int) {
        var text: CharSequence? = textView?.text
        text = if (TextUtils.isEmpty(text) || !TextUtils.equals(text, textStr)) {
            textStr
        } else {
            text
        }
        textView?.text = text

        val tv = TypedValue()
        mContext.theme.resolveAttribute(textColor, tv, true)
        textView?.textColor = mContext.resources.getColor(tv.resourceId)
    }

    /**
     * Writes visibility only when it changes, which avoids needless layout passes on rebind.
     */
    private fun setVisibleState(view: View, visibleState: Int) {
        if (view.visibility != visibleState) {
            view.visibility = visibleState
        }
    }

    /**
     * Treats the input as seconds since the epoch and multiplies by 1000 for Calendar. The year is
     * printed only when the comment is from an earlier year than currentYear; otherwise only
     * month.day hour:minute is shown. Calendar months start at 0, so month index 2 is printed as
     * "03".
     */
    private fun formatDate(dateMillions: Long): String {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = dateMillions * 1000L
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH)
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        val hour = calendar.get(Calendar.HOUR_OF_DAY)
        val minute = calendar.get(Calendar.MINUTE)
        val commentDateSb = StringBuilder()
        if (currentYear - year >= 1) {
            commentDateSb.append(String.format(Locale.getDefault(), "%04d.%02d.%02d %02d:%02d", year, month + 1, day, hour, minute))
        } else {
            commentDateSb.append(String.format(Locale.getDefault(), "%02d.%02d %02d:%02d", month + 1, day, hour, minute))
        }
        return commentDateSb.toString().toSpanned().toString()
    }

    /**
     * Uses the flag-taking fromHtml on Android N and later and the older single-argument overload
     * below that.
     */
    private fun String.toSpanned(): Spanned {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(this, Html.FROM_HTML_MODE_LEGACY)
        } else {
            Html.fromHtml(this)
        }
    }

    /**
     * Implemented by the host list. onReply receives the prefilled text and the parent id to reply
     * under, and onDelete receives the comment chosen from the menu.
     */
    interface OnCommentListener {
        fun onReply(content: String, parentId: Long)
        fun onDelete(commentInfo: ArticleComment?)
    }
}
