/*
 * Lists a few comments of a post as single lines of the form "nickname: content". The content is
 * rendered from HTML with emoji images. The nickname is colored and opens that user's center when
 * tapped. Comments with images get a photo icon and a colored suffix. When the post's comment
 * count is above 3, one extra footer row is appended showing the total. Tapping any row opens the
 * post detail at its comments. setPostDetail must be called before the list is refreshed, because
 * the row count and the footer text both read its comments_count.
 */
package com.obrovan.wireless.post.adapter

import android.content.Context
import android.text.Html
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter
import com.sybevik.jianshu.common.util.DeviceUiUtils
import com.sybevik.jianshu.common.view.EmojiImageGetter
import com.sybevik.jianshu.common.view.EmojiTextViewFixTouchConsume
import com.sybevik.jianshu.common.widget.CenteredImageSpan
import com.sybevik.jianshu.core.http.models.ArticleComment
import com.sybevik.jianshu.core.http.models.PostDetailResp
import com.obrovan.group.R
import com.obrovan.wireless.post.activity.PostDetailActivity
import jianshu.foundation.bus.BusinessBus

class PostMiddlePagePostCommentAdapter(var mContext: Context) : AutoFlipOverRecyclerViewAdapter<ArticleComment>() {

    /**
     * While this is null, the count is 0, so no footer is shown and a click launches with an empty
     * slug.
     */
    private var mDetailInfo: PostDetailResp? = null

    var mInfalter: LayoutInflater = LayoutInflater.from(mContext)

    //尾部查看全部评论。
    override fun getItemCount(): Int {
        val postCommentCount = mDetailInfo?.comments_count ?: 0
        // The footer depends on the post's total count, not the loaded items. For example, 3 items
        // with comments_count 10 give 4 rows, but with comments_count 3 they give 3 rows.
        return if (postCommentCount > 3) super.getItemCount() + 1 else super.getItemCount()
    }

    fun setPostDetail(postInfo: PostDetailResp?) {
        mDetailInfo = postInfo
    }

    override fun onCreateItemViewHolder(
        parent: ViewGroup?,
        viewType: Int
    ): BaseRecyclerViewAdapter.ThemeViewHolder? {
        val inflate = mInfalter.inflate(R.layout.view_post_middle_page_comment, parent, false)
        return PostMiddlePageCommentItemViewHolder(inflate)
    }

    override fun onBindItemViewHolder(holder: BaseRecyclerViewAdapter.ThemeViewHolder?, position: Int) {
        // This relies on the root of view_post_middle_page_comment being an
        // EmojiTextViewFixTouchConsume.
        val itemView = holder?.itemView as EmojiTextViewFixTouchConsume

        // Any position past the last loaded item is the footer. For example, with 3 items,
        // position 3 is the footer.
        if (position > allItems.size - 1) {
            val commentCount = mDetailInfo?.comments_count ?: 0
            itemView.text = "查看全部${commentCount}条评论"
        } else {
            val comment = getItem(position)
            comment?.let { theComment ->
                itemView.setPadding(0, if (position == 0) 0 else DeviceUiUtils.dpToPx(10.0f), 0, 0)
                // This movement method lets the ClickableSpan from addAuthorTag receive taps.
                itemView.setMovementMethod(EmojiTextViewFixTouchConsume.LinkTouchMovementMethod.getInstance())

                var containImg: String? = theComment.compiled_content
                /**
                 *
                 *支持评论中包含图片评论
                 *
                 */
                if (theComment.images?.size ?: 0 == 1) {
                    //只包含一张图片
                    containImg = "${theComment.user?.nickname}: ${theComment.compiled_content} (图) 查看图片"

                } else if (theComment.images?.size ?: 0 > 1) {
                    // Two or more images replace the tail text with the image count, while one
                    // image uses a fixed phrase instead.
                    containImg = "${theComment.user?.nickname}: ${theComment.compiled_content} (图) ${theComment.images?.size
                        ?: 0}张图片"
                }

                // With no images, containImg still equals the plain content, so it is set to null
                // to send the comment down the plain path.
                if (TextUtils.equals(containImg, theComment.compiled_content)) {
                    containImg = null
                }
                //如果包含图片 添加小图标
                if (containImg != null) {
                    val imgHtml: Html.ImageGetter = EmojiImageGetter(itemView, itemView.context)
                    val imgSpanned = itemView.buildHtmlText(containImg, imgHtml)
                    if (imgSpanned != null) {
                        val spannableString = SpannableStringBuilder(imgSpanned)
                        EmojiTextViewFixTouchConsume.linkifyUrlSpans(spannableString)

                        // The span offsets count back from the end of the text, so they follow the
                        // appended image suffix. The last five characters are colored, and the
                        // three characters ending six before the end are drawn as the photo icon.
                        spannableString.setSpan(ForegroundColorSpan(itemView.resources.getColor(R.color.color_blue_49689B)), imgSpanned.length - 5, imgSpanned.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                        spannableString.setSpan(
                            CenteredImageSpan(itemView.context, com.obrovan.jshulib.R.drawable.icon_comment_photo_blue),
                            imgSpanned.length - 9,
                            imgSpanned.length - 6,
                            1
                        )
                        // The nickname spans are added after the image spans. Then return@let
                        // skips the plain rendering below.
                        addAuthorTag(itemView, theComment, spannableString)

                        itemView.text = spannableString
                        return@let
                    }
                }

                // This plain path is used when the comment has no images or buildHtmlText returned
                // null.
                val spaned =
                    itemView.htmlToSpannable("${theComment.user?.nickname}: ${theComment.compiled_content}", EmojiImageGetter(itemView, itemView.context))
                addAuthorTag(itemView, theComment, spaned)
                itemView.text = spaned
            }
        }


        // The listener is set on the footer and on comment rows alike, and an empty slug is passed
        // when the detail is missing.
        itemView.setOnClickListener {
            PostDetailActivity.launchForComment(mContext, mDetailInfo?.slug ?: "", "中间页")
        }
    }


    /**
     * Colors and makes clickable the nickname plus the colon that follows it. For example, "Tom"
     * gives the span 0 to 4, which covers "Tom:". Both colors come from theme attributes.
     */
    private fun addAuthorTag(itemView: EmojiTextViewFixTouchConsume, theComment: ArticleComment, spaned: SpannableStringBuilder) {
        val typedValue = TypedValue()
        // 获取文章中链接的颜色
        mContext.theme.resolveAttribute(R.attr.link_blue, typedValue, true)
        // The link color applies to the whole view, which covers URL spans added by
        // linkifyUrlSpans.
        itemView.setLinkTextColor(mContext.resources.getColor(typedValue.resourceId))
        // The same TypedValue is reused, so its resourceId now holds the gray color.
        mContext.theme.resolveAttribute(R.attr.gray520, typedValue, true)
        val colorSpan = ForegroundColorSpan(
            mContext.resources.getColor(
                typedValue.resourceId
            )
        )
        val nicknameLength: Int = theComment.user?.nickname?.length ?: -1
        spaned.setSpan(colorSpan, 0, nicknameLength + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spaned.setSpan(
            object : ClickableSpan() {
                override fun onClick(widget: View) {
                    // When the user or id is missing, -1 is posted as the user id.
                    BusinessBus.post(mContext, "mainApps/toUserCenter", theComment.user?.id?.toLong() ?: -1)
                }

                override fun updateDrawState(ds: TextPaint) {
                    // Removing the underline makes the clickable nickname look like plain colored
                    // text.
                    ds.isUnderlineText = false
                }
            },
            0,
            nicknameLength + 1,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    }

    class PostMiddlePageCommentItemViewHolder(view: View) : BaseRecyclerViewAdapter.ThemeViewHolder(view)
}
