/*
 * Renders one child comment row: its layout is inflated once at construction, then setItemData
 * fills the avatar, nickname, badge, author tag, IP text and content from an ArticleComment.
 * mAuthorId must be set before setItemData, because that call decides the author tag's visibility.
 * Content expansion goes through CommentContentExpandHelper, which stores the expanded state in
 * the comment and passes content taps on to mContentClickListener. The divider methods only toggle
 * visibility; their color is set in setItemData.
 */
package com.obrovan.jshulib.widget.comment

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.sybevik.jianshu.common.view.EmojiTextViewFixTouchConsume
import com.sybevik.jianshu.core.http.models.ArticleComment
import com.obrovan.jshulib.R
import com.obrovan.jshulib.member.MemberBadgeUtil
import com.obrovan.jshulib.widget.AvatarWidgetImageView
import com.obrovan.jshulib.widget.comment.util.CommentContentExpandHelper
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import jianshu.foundation.bus.BusinessBus
import kotlin.jvm.JvmOverloads

class CommentChildItemLayout @JvmOverloads constructor(
    internal val mContext: Context,
    var attributes: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(mContext, attributes, defStyle) {

    private val mInfalter: LayoutInflater
    private var mCommentInfo: ArticleComment? = null
    /**
     * Compared with the commenter's id: with mAuthorId 42 and user id 42 the author tag shows,
     * otherwise it is GONE.
     */
    var mAuthorId: Long = 0

    /**
     * Read each time the content is tapped, so reassigning it after binding still takes effect.
     */
    var mContentClickListener: () -> Unit = {}
    init {
        mInfalter = LayoutInflater.from(mContext)
        initDefaultValues()
    }

    private fun initDefaultValues() {
        // Attaches the inflated views to this layout, so every findViewById below searches this
        // row's own children.
        mInfalter.inflate(R.layout.item_common_child_comment, this, true)
    }

    private fun updateViewVisible(view: View, visible: Int) {
        if (view.visibility != visible) {
            view.visibility = visible
        }
    }

    fun setItemData(commentInfo: ArticleComment?) {
        val theme = mContext.theme
        val typedValue = TypedValue()
        // A null comment binds nothing, leaving the previous mCommentInfo and view contents in
        // place.
        if (commentInfo == null) return
        mCommentInfo = commentInfo
        commentInfo.user?.let {
            val avatarEtc = it.avatar
            // The avatar is rendered only for a non-empty avatar string; otherwise the image view
            // is not updated.
            avatarEtc?.takeIf { avatar -> !TextUtils.isEmpty(avatar) }?.run {
                findViewById<AvatarWidgetImageView>(R.id.item_avatar).renderData(this, commentInfo.user?.avatar_widget)
            }

            findViewById<AvatarWidgetImageView>(R.id.item_avatar).setOnClickListener { view ->
                BusinessBus.post(mContext, "mainApps/toUserCenter", commentInfo.user.id)
                SensorsDataAutoTrackHelper.trackViewOnClick(view)
            }
            findViewById<TextView>(R.id.item_author).apply {
                setOnClickListener { view ->
                    BusinessBus.post(mContext, "mainApps/toUserCenter", commentInfo.user.id)
                    SensorsDataAutoTrackHelper.trackViewOnClick(view)
                }
                text = it.nickname
            }

            val view = findViewById<ImageView>(R.id.iv_badge)
            // 初始化徽章
            MemberBadgeUtil.initMemberBadge(view, it)

            // The label depends on whether the comment has a post, not on who wrote it.
            findViewById<TextView>(R.id.item_ic_author).text = if (commentInfo.post != null) "楼主" else "作者"
            updateViewVisible(findViewById<TextView>(R.id.item_ic_author), if(it.id == mAuthorId) View.VISIBLE else View.GONE)

            commentInfo.user?.run {
                // The IP text is written only when the address is non-empty; otherwise the text
                // view is left as it was.
                if (user_ip_addr?.isNotEmpty() == true) {
                    findViewById<TextView>(R.id.tv_ip)?.run {
                        text = " IP属地：${commentInfo.user.user_ip_addr}"
                    }
                }
            }
        }

        findViewById<EmojiTextViewFixTouchConsume>(R.id.item_content).apply {
            // One TypedValue serves every theme lookup, and each resolveAttribute overwrites
            // resourceId, so the id is used right after its lookup.
            theme.resolveAttribute(R.attr.gray800, typedValue, true)
            setTextColor(mContext.resources.getColor(typedValue.resourceId))
            theme.resolveAttribute(R.attr.link_blue, typedValue, true)
            setLinkTextColor(mContext.resources.getColor(typedValue.resourceId))
            movementMethod = EmojiTextViewFixTouchConsume.LinkTouchMovementMethod.getInstance()
        }
        // A new helper is built on every bind; updateTag applies the saved expanded state, and
        // changes are written back to commentInfo.isExpanded so a rebind shows the same state.
        CommentContentExpandHelper(mContext, findViewById(R.id.item_content), commentInfo, findViewById(R.id.child_expand_btn), true).apply {
            updateTag(commentInfo.isExpanded)
            mOnExpandStatusChangeListener = { commentInfo.isExpanded = it }
            mOnContentClickListener = { mContentClickListener() }
        }

        // Both dividers get the same resolved color; showTopDivider and showBottomDivider handle
        // their visibility separately.
        theme.resolveAttribute(R.attr.gray250, typedValue, true)
        findViewById<View>(R.id.top_divider).setBackgroundResource(typedValue.resourceId)
        findViewById<View>(R.id.bottom_divider).setBackgroundResource(typedValue.resourceId)
    }

    fun showBottomDivider(show: Boolean) {
        findViewById<View>(R.id.bottom_divider).visibility = if (show) View.VISIBLE else View.GONE
    }

    fun showTopDivider(show: Boolean) {
        findViewById<View>(R.id.top_divider).visibility = if (show) View.VISIBLE else View.GONE
    }
}
