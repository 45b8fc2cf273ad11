/*
 * Renders one comment row. setItemData binds an ArticleComment's author, date or floor, body,
 * images, child replies and tags into child views looked up by id, and gets most click handlers
 * from CommentUserSilenceTagUpdater factories. mFromType, the page type, and the comment's
 * itemType decide which parts show and how the body is rendered. A tap on the row opens a context
 * menu whose entries lead to reply, copy, like, share-as-picture, detail, report, delete and
 * silence. Most of these are passed on to the OnCommentListener set by the host, and each call
 * does nothing while that listener is null.
 */
package com.obrovan.jshulib.widget.comment

import android.animation.Animator
import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.app.Dialog
import android.content.Context
import android.content.res.Resources
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sybevik.jianshu.common.util.AppPreferences
import com.sybevik.jianshu.common.util.DeviceUiUtils
import com.sybevik.jianshu.common.util.SafeToast
import com.sybevik.jianshu.common.view.EmojiImageGetter
import com.sybevik.jianshu.common.view.EmojiTextViewFixTouchConsume
import com.sybevik.jianshu.common.widget.dialogs.ContextMenuDialog
import com.sybevik.jianshu.common.widget.dialogs.DialogUtils
import com.sybevik.jianshu.core.user.UserManager
import com.sybevik.jianshu.core.utils.LoginChecker
import com.sybevik.jianshu.core.http.models.ArticleComment
import com.sybevik.jianshu.core.http.models.Note
import com.sybevik.jianshu.core.http.models.article.ShareArticleModel
import com.obrovan.jshulib.R
import com.obrovan.jshulib.adapters.comment.CommentItemImgAdapter
import com.obrovan.jshulib.member.MemberBadgeUtil
import com.obrovan.jshulib.utils.CommentImgUtil
import com.obrovan.jshulib.widget.AvatarWidgetImageView
import com.obrovan.jshulib.widget.CommonInterceptEventRecycleView
import com.obrovan.jshulib.widget.comment.util.CommentContentExpandHelper
import com.obrovan.jshulib.widget.comment.util.CommentUIUtil
import jianshu.foundation.bus.BusinessBus

class CommentItemLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr) {
    /**
     * Set just before the like callback is sent and cleared only when the host calls the
     * completion lambda back, so further like requests from this row are ignored until then.
     */
    private var isRequesting: Boolean = false
    /**
     * Assigned in init from the constructor context and used for every resource, theme and dialog
     * lookup below.
     */
    lateinit var mContext: Context
    private var mOnCommentListener: OnCommentListener? = null
    /**
     * Last value passed to setItemData, which may be null.
     */
    private var mCommentInfo: ArticleComment? = null
    /**
     * A new menu is built on each row tap; it is kept so the item click handler can dismiss it
     * after running the chosen action.
     */
    private var mCommentContextMenu: CommentListMenu? = null
    private var mHighLightAnimator: Animator? = null
    /**
     * True from the highlight's start until its natural end; showFocusSign reads it to choose
     * between starting a new highlight and cancelling the running one.
     */
    private var inHighLightAnimation = false
    private var mCommentImgAdapter: CommentItemImgAdapter? = null
    /**
     * One of the FROM_TYPE_ constants. It picks floor-plus-date or date-only text, expandable or
     * full body, whether the note title tag shows, and the label from getFromType. Set it before
     * setItemData, which reads it during binding.
     */
    var mFromType: Int = FROM_TYPE_ARTICLE

    /**
     * Predicate with a default from CommentUserSilenceTagUpdater; it is public and mutable so a
     * host can swap it for its own rule.
     */
    var mTagExtraShowCondition: () -> Boolean = CommentUserSilenceTagUpdater.defaultTagExtraShowCondition()

    init {
        mContext = context
    }


    companion object {
        /**
         * Title and message pairs for the confirm dialogs in deleteComment: the delete pair when
         * the comment is the current user's own, the dismiss pair when belongToOwn holds instead.
         */
        const val CONST_DISMISS_COMMENT_DESC = "隐藏评论后，其他人不能再看到该条内容，但消息页仍然保留"
        const val CONST_DISMISS_COMMENT_TITLE = "是否隐藏评论"
        const val CONST_DELETE_COMMENT_TITLE = "是否删除评论"
        const val CONST_DELETE_COMMENT_DESC = "删除后不可恢复喔~"
        // 评论列表中，最多只展示前 N 条评论
        const val CONST_SHOWN_COMMENT_COUNT = 3
        // 评论高光的动画时长
        const val CONST_SIGN_ANIMATION_DURATION: Long = 2000

        // 评论的类型
        // 列表Item正常评论
        const val CONST_COMMENT_TYPE_COMMENT_LIST_NORMAL = 1001
        // 列表Item作为详情页顶部，作为父评论
        const val CONST_COMMENT_TYPE_COMMENT_DETAIL_PARENT = 1002
        // 评论Item作为详情页的底部，作为子评论
        const val CONST_COMMENT_TYPE_COMMENT_DETAIL_CHILD = 1003

        // 相关页面类型
        const val FROM_TYPE_ARTICLE = 2001  // 文章详情页
        const val FROM_TYPE_NOVEL = 2002    // 连载主页
        const val FROM_TYPE_POST_DETAIL = 2003  // 帖子详情页
        const val FROM_TYPE_BOOK_COMMENT_DETAIL = 2004  // 连载评论详情页
        const val FROM_TYPE_POST_COMMENT_DETAIL = 2005  // 帖子评论详情页
        const val FROM_TYPE_ARTICLE_COMMENT_DETAIL = 2006  // 文章评论详情页
        const val FROM_TYPE_POST_WONDERFUL_LIST = 2007  // 连载精彩评论列表页
        const val FROM_TYPE_ARTICLE_WONDERFUL_LIST = 2008  // 文章精彩评论列表页
    }

    /**
     * Hand-off points to the host; this view performs none of these actions itself.
     * promptSilenceUser has an empty default, so hosts that do not offer silencing need not
     * implement it.
     */
    interface OnCommentListener {
        fun promptDeleteComment(comment: ArticleComment?)
        fun promptReportComment(commentInfo: ArticleComment?)
        /**
         * content is the saved draft, possibly prefixed with an @ mention, and parentId comes from
         * the comment being replied to.
         */
        fun promptPostComment(content: String, parentId: Long)
        fun promptToCommentDetail(commentInfo: ArticleComment?)
        /**
         * The host must call listener when the request finishes; until it does, isRequesting keeps
         * this row from sending another like request.
         */
        fun promptLikeOrUnlikeComment(commentInfo: ArticleComment?, like: Boolean, listener: (isLike: Boolean) -> Unit)
        fun promptSilenceUser(commentInfo: ArticleComment?) {}
    }

    /**
     * True only for the three comment detail page types. There the body is shown in full without
     * the expand helper, and the image adapter receives false as its third argument.
     */
    private fun isFromCommentDetailPage(): Boolean {
        return mutableListOf(FROM_TYPE_ARTICLE_COMMENT_DETAIL, FROM_TYPE_BOOK_COMMENT_DETAIL, FROM_TYPE_POST_COMMENT_DETAIL).contains(mFromType)
    }

    /**
     * 对评论背景做一次高亮动画；若正在高亮中，则取消动画
     */
    private fun showFocusSign(commentInfo: ArticleComment) {
        // Clears the flag first, so binding the same comment again, for example when a list reuses
        // this row, does not replay the highlight.
        commentInfo.setNeedFocusSign(false)
        // The TypedValue also works as a switch: non-null starts a new highlight, and null means
        // one is already running, which sends control to the cancel branch below.
        val tempValue = if(inHighLightAnimation) null else TypedValue()
        tempValue?.let {
            mContext.theme.run {
                // Resolves the theme's background so the animation goes from it to the highlight
                // colour and back, ending on the normal background.
                resolveAttribute(R.attr.common_bg_white_black, tempValue, true)
                val defaultColor = mContext.resources.getColor(tempValue.resourceId)
                // Three keyframes spread evenly over the duration, so with 2000 ms the colour
                // peaks at about 1000 ms and returns by 2000 ms.
                mHighLightAnimator = ObjectAnimator.ofInt(
                    findViewById<CommentItemLayout>(R.id.comment_root),
                    "backgroundColor",
                    *intArrayOf(defaultColor, mContext.resources.getColor(R.color.color_1059ABE3), defaultColor)
                ).apply {
                    duration = CONST_SIGN_ANIMATION_DURATION
                    // backgroundColor is animated as an int; ArgbEvaluator blends each colour
                    // channel separately instead of interpolating the packed integer.
                    setEvaluator(ArgbEvaluator())
                    addListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(animation: Animator?) {
                            inHighLightAnimation = true
                        }
                        override fun onAnimationRepeat(animation: Animator?) {

                        }
                        // Only a natural end clears the flag here; the cancel branch below resets
                        // it on its own.
                        override fun onAnimationEnd(animation: Animator?) {
                            inHighLightAnimation = false
                        }
                        override fun onAnimationCancel(animation: Animator?) {

                        }
                    })
                    start()
                }
            }
        } ?:run {
            // Stops the running highlight where it is, so the background keeps the colour reached
            // so far, and allows the next call to start a fresh one.
            mHighLightAnimator?.cancel()
            inHighLightAnimation = false
        }

    }

    /**
     * The note title tag shows on the serial home page and on the three comment detail pages;
     * handleNoteTag also needs a non-null note.
     */
    internal fun needShowFromTag(): Boolean {
        return mutableListOf(FROM_TYPE_NOVEL, FROM_TYPE_ARTICLE_COMMENT_DETAIL, FROM_TYPE_BOOK_COMMENT_DETAIL, FROM_TYPE_POST_COMMENT_DETAIL).contains(mFromType)
    }

    /**
     * Binds one comment. A null comment only stores null and runs ActionButtonsBinder, leaving
     * every other view as the previous binding left it.
     */
    fun setItemData(commentInfo: ArticleComment?) {
        // One updater closure, the theme and the TypedValue below are passed into every listener
        // factory in this method, so all those handlers share them.
        val updateAuthorTag = CommentUserSilenceTagUpdater.authorTagUpdater(this@CommentItemLayout)
        val currentTheme: Resources.Theme = mContext.theme
        // A single TypedValue is reused for every theme lookup in this binding. Each
        // resolveAttribute overwrites it, so resourceId must be read right after resolving.
        val typeValue = TypedValue()

        mCommentInfo = commentInfo
        // Action buttons are bound before the null check, so they also receive a null comment.
        ActionButtonsBinder(this)(commentInfo)
        commentInfo?.let {
            // Avatar, name, tips, author tag, badge and IP need a user; with user null they keep
            // their previous content.
            commentInfo.user?.run {
                // An empty avatar skips renderData and keeps the previous image, but the click
                // listener below is still replaced.
                if (!TextUtils.isEmpty(avatar)) {
                    findViewById<AvatarWidgetImageView>(R.id.item_icon).renderData(avatar, avatar_widget)
                }
                findViewById<AvatarWidgetImageView>(R.id.item_icon).setOnClickListener(
                    CommentUserSilenceTagUpdater.avatarClickListener(
                        this, commentInfo, this@CommentItemLayout, updateAuthorTag, commentInfo, currentTheme, typeValue))

                CommentUIUtil.updateTextView(mContext, findViewById(R.id.item_author_name), nickname, R.attr.gray900)
                findViewById<TextView>(R.id.item_author_name).setOnClickListener(
                    CommentUserSilenceTagUpdater.authorNameClickListener(
                        this, commentInfo, this@CommentItemLayout, updateAuthorTag, commentInfo, currentTheme, typeValue))

                // Floor plus date on every page except the serial home page, which shows the date
                // alone.
                CommentUIUtil.updateTextView(
                    mContext,
                    findViewById(R.id.item_tips),
                    if (mFromType != FROM_TYPE_NOVEL) CommentUIUtil.getFloor(mContext, commentInfo.floor, CommentUIUtil.getDate(commentInfo.created_at)) else CommentUIUtil.getDate(commentInfo.created_at),
                    R.attr.gray400
                )

                updateAuthorTag(commentInfo)
                val ivBadge: ImageView = findViewById(R.id.iv_badge)
                MemberBadgeUtil.initMemberBadge(ivBadge, this)
                commentInfo.user?.let {
                    // The IP text is cleared first so a reused row does not show the previous
                    // comment's value. The lookup is typed nullable, so a layout without tv_ip is
                    // tolerated.
                    val tvIp: TextView? = findViewById(R.id.tv_ip)
                    tvIp?.text = ""
                    it.user_ip_addr?.let { ip ->
                        if (ip.isNotEmpty()) {
                            tvIp?.text = " IP属地：${it.user_ip_addr}"
                        }
                    }

                }
            }
            // Text and link colours are read from the theme on every bind, so a theme change shows
            // up when the row is bound again.
            findViewById<EmojiTextViewFixTouchConsume>(R.id.item_content).run c@ {
                //字体颜色
                currentTheme.resolveAttribute(R.attr.gray800, typeValue, true)
                setTextColor(mContext.resources.getColor(typeValue.resourceId))

                //链接颜色
                currentTheme.resolveAttribute(R.attr.link_blue, typeValue, true)
                setLinkTextColor(mContext.resources.getColor(typeValue.resourceId))
                movementMethod = EmojiTextViewFixTouchConsume.LinkTouchMovementMethod.getInstance()
                // Detail pages render the compiled HTML in full with emoji images and hide the
                // view when it is empty. Other pages pass the text and expand_btn to
                // CommentContentExpandHelper, which handles folding.
                if (isFromCommentDetailPage()) {
                    if (TextUtils.isEmpty(commentInfo.compiled_content)) {
                        visibility = View.GONE
                    } else {
                        visibility = View.VISIBLE
                        setHtmlWithImages(
                            commentInfo.compiled_content,
                            EmojiImageGetter(findViewById<EmojiTextViewFixTouchConsume>(R.id.item_content), this.context)
                        )
                        setOnEmojiTextViewClickListener(
                            CommentUserSilenceTagUpdater.emojiClickListener(
                                commentInfo, this@CommentItemLayout, updateAuthorTag, commentInfo, currentTheme, typeValue))
                    }
                } else {
                    val contentExpandHelper = CommentContentExpandHelper(
                        mContext, this, commentInfo,
                        this@CommentItemLayout.findViewById<TextView>(R.id.expand_btn), false)

                    // Applies the fold state stored on the comment object, so the state travels
                    // with the data rather than with this reused view.
                    contentExpandHelper.updateTag(commentInfo.isExpanded)
                    contentExpandHelper.mOnExpandStatusChangeListener =
                        CommentUserSilenceTagUpdater.expandStatusListener(
                            commentInfo, this@CommentItemLayout, updateAuthorTag, commentInfo, currentTheme, typeValue)
                    contentExpandHelper.mOnContentClickListener =
                        CommentUserSilenceTagUpdater.expandContentClickListener(
                            commentInfo, this@CommentItemLayout, updateAuthorTag, commentInfo, currentTheme, typeValue)
                }
            }

            // Null or empty images hide the list. One image uses a horizontal linear list and two
            // or more a three-column grid: five images give a row of three and a row of two.
            commentInfo.images?.let { it ->
                if (it.size > 0) {
                    findViewById<CommonInterceptEventRecycleView>(R.id.item_comment_pic_list).run p@ {
                        this.visibility = View.VISIBLE
                        val horizontalCount = 3
                        val layouManager =
                            if (commentInfo.images.size == 1)
                                LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false)
                            else
                                GridLayoutManager(mContext, horizontalCount, RecyclerView.VERTICAL,false)
                        layoutManager = layouManager

                        // A new adapter is created on each bind, replacing the previous adapter
                        // and its listeners.
                        mCommentImgAdapter = CommentItemImgAdapter(mContext, this, !isFromCommentDetailPage())
                        mCommentImgAdapter?.run c@ {
                            setItems(commentInfo.images, 2)
                            imageLongClickListener = (
                                CommentUserSilenceTagUpdater.imageLongClickListener(
                                    commentInfo, this@CommentItemLayout, updateAuthorTag, commentInfo, currentTheme, typeValue))
                            imageClickListener = (
                                CommentUserSilenceTagUpdater.imageClickListener(
                                    mCommentImgAdapter, commentInfo, this@CommentItemLayout, updateAuthorTag, commentInfo, currentTheme, typeValue))
                            onBlurPicClickListener = (
                                CommentUserSilenceTagUpdater.blurPicClickListener(
                                    commentInfo, this@CommentItemLayout, updateAuthorTag, commentInfo, currentTheme, typeValue))
                        }
                        setAdapter(mCommentImgAdapter)
                    }
                }
                else {
                    findViewById<CommonInterceptEventRecycleView>(R.id.item_comment_pic_list).visibility = View.GONE
                }
            } ?:run {
                findViewById<CommonInterceptEventRecycleView>(R.id.item_comment_pic_list).visibility = View.GONE
            }

            // Divider colour comes from the theme attribute, resolved into the shared TypedValue
            // just before use.
            currentTheme.resolveAttribute(R.attr.listview_divider, typeValue, true)
            findViewById<View>(R.id.solid_line).setBackgroundResource(typeValue.resourceId)

            // A tap anywhere on the row opens the context menu for this comment.
            findViewById<CommentItemLayout>(R.id.comment_root).setOnClickListener {
                showCommentContextMenu(commentInfo)
            }
            // Runs after the body is bound and sets, per itemType, which of the head tips,
            // sub-comments, time/like row and tags are visible.
            renderExtraViewByType(commentInfo, currentTheme, typeValue)
            // The highlight starts last, after the content and background have been set.
            if (commentInfo.isNeedFocusSign()) {
                showFocusSign(commentInfo)
            }
        }
    }


    /**
     * Own comment: confirm deletion. Otherwise, if belongToOwn holds: confirm hiding. In any other
     * case the listener is called at once without a dialog. Both dialogs call the same
     * promptDeleteComment, so the host tells deleting from hiding, and the cancel button does
     * nothing.
     */
    private fun deleteComment(commentInfo: ArticleComment?) {
        commentInfo?.run {
            if (isOwnComment(UserManager.getInstance().currentUserId)) {
                DialogUtils.showConfirmDialog(mContext, CONST_DELETE_COMMENT_TITLE, CONST_DELETE_COMMENT_DESC,
                        "确认",
                        "取消", object : DialogUtils.PositiveCallback {
                            override fun onPositiveClicked() {
                                mOnCommentListener?.promptDeleteComment(commentInfo)
                            }
                        }, { })
            }
            else if (belongToOwn()) {
                DialogUtils.showConfirmDialog(mContext, CONST_DISMISS_COMMENT_TITLE, CONST_DISMISS_COMMENT_DESC,
                    "确认", "取消", object : DialogUtils.PositiveCallback {
                        override fun onPositiveClicked() {
                            mOnCommentListener?.promptDeleteComment(commentInfo)
                        }
                    }, { })
            }
            else {
                mOnCommentListener?.promptDeleteComment(commentInfo)
            }
        }

    }

    // 连续点赞，过滤掉这种少见的问题
    internal fun requestLikeOrUnLikeComment(commentInfo: ArticleComment?, like: Boolean) {
        // Ignores requests while one is pending. A null comment neither sends a request nor sets
        // the flag.
        if (isRequesting) { return }
        commentInfo?.let {
            isRequesting = true
            mOnCommentListener?.promptLikeOrUnlikeComment(commentInfo, like) {
                isRequesting = false
            }
        }
    }

    private fun reportComment(commentInfo: ArticleComment?) {
        mOnCommentListener?.promptReportComment(commentInfo)
    }

    /**
     * 回复评论。
     *
     * 如果是子评论回复，要带上 ` @昵称` 的前缀和空格的后缀
     *
     * @param commentInfo 要回复的评论
     */
    internal fun replyComment(commentInfo: ArticleComment) {
        // When the user is not logged in, the login screen is opened through the bus route and
        // nothing is posted.
        if (!LoginChecker.isLoggedIn()) {
            BusinessBus.post(mContext, "login/callCommonLoginActivity")
            return
        }
        // Only detail-child rows get a mention. With nickname N and saved draft "hi" the content
        // is " @N hi"; a draft that already contains " @N " is used unchanged, so repeated replies
        // do not stack mentions.
        var content: String = if (commentInfo.itemType == CONST_COMMENT_TYPE_COMMENT_DETAIL_CHILD) {
            val replyContent = " @${commentInfo.user?.nickname} "
            // Drafts are read from AppPreferences under this comment's id as the key.
            val existContent = AppPreferences.getCommentContent(context, commentInfo.id.toString())
            if (existContent.contains(replyContent)) {
                existContent
            } else {
                replyContent + existContent
            }
        } else {
            AppPreferences.getCommentContent(context, commentInfo.id.toString())
        }


        // The reply is posted under commentInfo.parentId, while the draft key above uses the
        // comment's own id.
        mOnCommentListener?.promptPostComment(content, commentInfo.parentId)
    }

    private fun silenceUser(commentInfo: ArticleComment?) {
        mOnCommentListener?.promptSilenceUser(commentInfo)
    }

    internal fun showCommentContextMenu(commentInfo: ArticleComment?) {
        commentInfo?.let {
            // The entries come from CommentMenuItemFactory for this comment, so the codes in the
            // when below only fire if the factory supplied them.
            mCommentContextMenu = CommentListMenu(
                mContext,
                CommentMenuItemFactory.getMenuList(commentInfo),
                object: ContextMenuDialog.MenuClickListener {
                    override fun onContextMenuItemClicked(menuItem: ContextMenuDialog.MenuItem2, contextDialog: Dialog) {
                        when (menuItem.code) {
                            R.id.share_as_picture -> toShareAsPic(commentInfo)
                            R.id.reply -> replyComment(commentInfo)
                            R.id.copy -> {
                                // Copies the plain text of the compiled HTML; a null body copies
                                // an empty string.
                                DeviceUiUtils.copyToClipboard(
                                    CommentUIUtil.fromHtmlCompat(commentInfo.compiled_content ?: "").toString(),
                                    mContext
                                )
                                SafeToast.showResId(context, R.string.copy_to_clipboard)
                            }
                            // Sends the opposite of the current is_liked, so the same entry likes
                            // or unlikes.
                            R.id.like -> requestLikeOrUnLikeComment(commentInfo, !commentInfo.is_liked)
                            R.id.view_detail -> toCommentDetail(commentInfo)
                            R.id.report -> reportComment(commentInfo)
                            R.id.delete -> deleteComment(commentInfo)
                            R.id.silence -> silenceUser(commentInfo)
                        }
                        // The menu closes after any item, including codes the when above does not
                        // handle.
                        mCommentContextMenu?.dismiss()
                    }
                }
            )
            mCommentContextMenu?.show()
        }
    }

    /**
     * Fills a ShareArticleModel and hands it to the bus route that opens the picture share screen;
     * a null comment still posts a model filled with empty defaults.
     */
    private fun toShareAsPic(articleComment: ArticleComment?) {
        val asPic: ShareArticleModel = ShareArticleModel()
        asPic.type = "comment"
        asPic.setPic_type("comment")
        asPic.content = articleComment?.compiled_content ?: ""
        asPic.setPublish_at(articleComment?.created_at ?: 0)
        asPic.setComment_user(articleComment?.user?.nickname ?: "")
        asPic.setCanUseCover(true)
        // Group info is built only when the comment has a post; otherwise null is set as the group
        // info.
        val groupInfo = articleComment?.takeIf { it.post != null }?.let {
            ShareArticleModel.GroupInfo().apply {
                setGroup_name(it.post?.group?.name ?: "")
                author = articleComment.user?.nickname ?: ""
                setPublish_at(articleComment.created_at)
            }
        }
        asPic.setGroup_info(groupInfo)

        // A comment on a note carries the note's id and title and links by its slug; otherwise the
        // notebook name and notebook id are used.
        if (articleComment?.note != null) {
            asPic.noteId = articleComment.note.id
            asPic.setNote_title(articleComment.note.title)
            asPic.setLink("http://www.articles.example/p/" + articleComment.note.slug)
        } else {
            asPic.setBookName(articleComment?.notebook?.name ?: "")
            asPic.setLink("https://www.articles.example/nb/" + articleComment?.notebook?.id)
        }
        asPic.setComment_images(CommentImgUtil.convertToShareAsPicModels(articleComment?.images))
        BusinessBus.post(mContext, "article/startAsPictureNormal", asPic, null)
    }

    internal fun toCommentDetail(commentInfo: ArticleComment?) {
        mOnCommentListener?.promptToCommentDetail(commentInfo)
    }

    /** 设置评论item的点击回调 */
    fun setOnCommentListener(listener: OnCommentListener?) {
        mOnCommentListener = listener
    }

    /**
     * item, 除了body，其他的一些内容
     */
    private fun renderExtraViewByType(commentInfo: ArticleComment?, currentTheme: Resources.Theme,
                                      typeValue: TypedValue) {
        // Rebuilds the sub-comment container: clears it, adds at most CONST_SHOWN_COMMENT_COUNT
        // rows, and adds a link to all replies when replyCount exceeds that count. With 5 children
        // and replyCount 7: 3 rows plus the link; with 2 and 2: two rows, no link.
        val renderSubComments: (parentComment: ArticleComment, childComments: List<ArticleComment>?, replyCount: Int) -> Unit = fun(parentComment, childComments, replyCount) {
            if (childComments?.isNotEmpty() == true) {
                findViewById<LinearLayout>(R.id.item_sub_comment_ll).removeAllViews()
                for (i in 0 until childComments.size) {
                    val sub = childComments[i]
                    // Every child, shown or not, gets the parent's note and notebook;
                    // createChildCommentLayout reads them to find the author id.
                    sub.note = parentComment.note
                    sub.notebook = parentComment.notebook
                    if (i < CONST_SHOWN_COMMENT_COUNT) {
                        findViewById<LinearLayout>(R.id.item_sub_comment_ll)
                            .addView(createChildCommentLayout(
                                mContext, parentComment, childComments[i], i))
                    }
                }
                // The link depends on replyCount, not on the size of the child list.
                if (replyCount > CONST_SHOWN_COMMENT_COUNT) {
                    findViewById<LinearLayout>(R.id.item_sub_comment_ll)
                        .addView(createChildMoreCommentLayout(commentInfo))
                }
                findViewById<LinearLayout>(R.id.item_sub_comment_ll).isVisible = true
            } else {
                findViewById<LinearLayout>(R.id.item_sub_comment_ll).isVisible = false
            }
        }

        // Image and vote tags are refreshed for list and detail-parent rows; the detail-child
        // branch leaves them untouched.
        val handleCommentTag = fun (commentInfo: ArticleComment?) {
            CommentItemTagHelper.showCommentImageTag(this, commentInfo)
            CommentItemTagHelper.showCommentVoteTag(this, commentInfo, mFromType)
        }

        // Shows the note title, which opens the article on tap, only where needShowFromTag holds
        // and the note is non-null; otherwise the tag is hidden.
        val handleNoteTag = fun (note: Note?) {
            findViewById<TextView>(R.id.tv_note).run {
                if (needShowFromTag() && note != null) {
                    text = note.title
                    typeValue.let {
                        currentTheme.resolveAttribute(R.attr.gray400, it, true)
                        setTextColor(mContext.resources.getColor(it.resourceId))
                    }
                    setOnClickListener {
                        BusinessBus.post(mContext, "go/article", "${note.id}")
                    }
                    isVisible = true
                } else {
                    isVisible = false
                }
            }
        }

        // A null comment goes to the normal-list branch, where the let then skips everything. An
        // itemType outside the three constants matches no branch and changes nothing.
        when (commentInfo?.run { itemType } ?: CONST_COMMENT_TYPE_COMMENT_LIST_NORMAL) {
            /**
             * 正常列表的item，即正经的评论
             */
            CONST_COMMENT_TYPE_COMMENT_LIST_NORMAL -> {
                commentInfo?.let { navComment ->
                    CommentUIUtil.updateViewVisible(findViewById(R.id.item_article), View.VISIBLE)
                    CommentUIUtil.updateViewVisible(findViewById(R.id.item_time_and_like_root), View.VISIBLE)
                    renderSubComments(navComment, navComment.child_comments, navComment.child_comments_count)
                    CommentUIUtil.updateViewVisible(findViewById(R.id.item_head_tips), View.GONE)
                    handleNoteTag(navComment.note)
                    handleCommentTag(commentInfo)
                }
            }
            /**
             * 评论详情页的父评论
             */
            CONST_COMMENT_TYPE_COMMENT_DETAIL_PARENT -> {
                CommentUIUtil.updateViewVisible(findViewById(R.id.item_article), View.VISIBLE)
                CommentUIUtil.updateViewVisible(findViewById(R.id.item_time_and_like_root), View.VISIBLE)
                CommentUIUtil.updateViewVisible(findViewById(R.id.item_sub_comment_ll), View.GONE)
                CommentUIUtil.updateViewVisible(findViewById(R.id.item_head_tips), View.GONE)
                handleNoteTag(commentInfo?.note)
                handleCommentTag(commentInfo)
            }
            /**
             * 评论详情页的子评论，用的是 tips 的位置
             */
            CONST_COMMENT_TYPE_COMMENT_DETAIL_CHILD -> {
                CommentUIUtil.updateViewVisible(findViewById(R.id.item_article), View.GONE)
                CommentUIUtil.updateViewVisible(findViewById(R.id.item_time_and_like_root), View.GONE)
                CommentUIUtil.updateViewVisible(findViewById(R.id.item_sub_comment_ll), View.GONE)
                CommentUIUtil.updateViewVisible(findViewById(R.id.item_head_tips), View.VISIBLE)
                CommentUIUtil.updateTextView(
                    mContext,
                    findViewById(R.id.item_head_tips),
                    CommentUIUtil.getDate(commentInfo?.created_at ?: 0),
                    R.attr.gray400
                )

            }
        }
    }

    /**
     * 子评论的表现，在正常的评论列表页中最多显示3条子评论
     */
    private fun createChildCommentLayout(context: Context, parentComment: ArticleComment?, commentInfo: ArticleComment?, index: Int): CommentChildItemLayout {
        val childCommentLayout = CommentChildItemLayout(context).apply {
            // Author id falls back from post author to notebook owner to note author, and 0 when
            // none is set.
            mAuthorId = commentInfo?.post?.user?.id ?: commentInfo?.notebook?.userId ?: commentInfo?.note?.user?.id ?: 0L
            setItemData(commentInfo)
            // Both a content tap and a row tap open the parent comment's detail, not the child's.
            mContentClickListener = {
                toCommentDetail(parentComment)
            }

            setOnClickListener {
                toCommentDetail(parentComment)
            }

            // Only the first child row shows its top divider.
            if (index == 0) {
                showTopDivider(true)
            }
        }

        return childCommentLayout
    }

    /**
     * 最后一个item展示全部回复的入口
     */
    private fun createChildMoreCommentLayout(commentInfo: ArticleComment?): TextView {
        val moreCommentLayout = TextView(mContext).apply {
            // Uses the total child_comments_count, so a count of 7 reads as all 7 replies even
            // when only 3 rows are shown.
            text = "全部${commentInfo?.child_comments_count}条回复 >"
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            setTextColor(mContext.resources.getColor(R.color.color_blue_49689B))
            // The 15 dp top padding is converted to pixels for the current screen density.
            setPadding(0, DeviceUiUtils.dpToPx(15f).toInt(), 0 , 0)
            setOnClickListener {
                toCommentDetail(commentInfo)
            }
        }

        return moreCommentLayout
    }

    /**
     * Hides with GONE rather than INVISIBLE, so the divider takes up no space when hidden.
     */
    fun showTopDivider(show: Boolean) {
        findViewById<View>(R.id.solid_line).visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * Readable name of the page type in mFromType, one for each of the eight FROM_TYPE_ constants;
     * any other value maps to the fallback label.
     */
    fun getFromType(): String {
        return when (mFromType) {
            FROM_TYPE_ARTICLE ->  "文章详情页"
            FROM_TYPE_NOVEL -> "连载主页"
            FROM_TYPE_ARTICLE_COMMENT_DETAIL -> " 文章评论详情页"
            FROM_TYPE_BOOK_COMMENT_DETAIL -> "连载评论详情页"
            FROM_TYPE_POST_COMMENT_DETAIL -> "帖子评论详情页"
            FROM_TYPE_POST_DETAIL -> "帖子详情页"
            FROM_TYPE_ARTICLE_WONDERFUL_LIST -> "文章精彩评论列表页"
            FROM_TYPE_POST_WONDERFUL_LIST -> "连载精彩评论列表页"
            else -> "其他"
        }
    }
}
