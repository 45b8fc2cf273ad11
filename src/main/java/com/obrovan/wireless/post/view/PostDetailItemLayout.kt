/*
 * Binds a PostDetailResp onto a post detail header: the author row with a follow button, title and
 * body text with tag icons, a topic label, an image grid and a group card with a join button.
 * setData must run first. It keeps the response in mDetailInfo, and updateFollowBtn and
 * updateGroupInfo later change that same object in place, then redraw only the affected widgets.
 * Follow taps go to the host through mFollowBtnListener, while the other taps navigate directly.
 * Every tap is also reported to the Sensors auto-track helper.
 */
package com.obrovan.wireless.post.view

import android.app.Activity
import android.content.Context
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity
import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter
import com.sybevik.jianshu.common.glide.RoundedCornersTransformation
import com.sybevik.jianshu.common.util.DeviceUiUtils
import com.sybevik.jianshu.common.util.SafeToast
import com.sybevik.jianshu.common.view.FollowButton
import com.sybevik.jianshu.common.view.emoji.EmojiCenterAlignTextView
import com.sybevik.jianshu.core.http.models.ArticleComment
import com.sybevik.jianshu.core.http.models.PostDetailResp
import com.sybevik.jianshu.core.http.models.TraceEventMessage
import com.sybevik.jianshu.core.user.UserSessionManager
import com.sybevik.jianshu.core.utils.LoginChecker
import android.graphics.drawable.Drawable
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.obrovan.group.R
import com.obrovan.jshulib.member.MemberBadgeUtil
import com.obrovan.jshulib.utils.SpanUtils
import com.obrovan.jshulib.utils.UrlLinkConvertUtil
import com.obrovan.jshulib.widget.AvatarWidgetImageView
import com.obrovan.wireless.group.main.activity.GroupMainPageActivity
import com.obrovan.wireless.group.util.GroupUtil
import com.obrovan.wireless.post.adapter.PostDetailPicAdapter
import com.obrovan.wireless.topic.activity.TopicHomepageActivity
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import jianshu.foundation.bus.BusinessBus
import jianshu.foundation.util.DateFormatUtil
import jianshu.foundation.util.ImageUrlUtil
import org.jetbrains.anko.backgroundDrawable

/**
 * mContext is kept as a property because click handlers and setData later cast it to Activity and
 * BaseJianShuActivity.
 */
class PostDetailItemLayout @JvmOverloads constructor(
    var mContext: Context,
    attributes: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(mContext, attributes, defStyleAttr) {
    /**
     * Assigned to the group card root on every non-null setData, and null before the first one.
     */
    var groupInfoView: View? = null
    private var isRequesting = false
    /**
     * Holds the last response given to setData. updateFollowBtn and updateGroupInfo change this
     * object in place, so any other holder of the same reference sees the flipped flags.
     */
    private var mDetailInfo: PostDetailResp? = null
    /**
     * Runs on every follow button tap. It defaults to a no-op, so the tap does nothing until the
     * host assigns a listener.
     */
    var mFollowBtnListener = {}
    /**
     * Screen width in pixels, read once on first use and used only to size the four-image grid.
     */
    private val wScreen by lazy { mContext.resources.displayMetrics.widthPixels }
    /**
     * 35dp is both the width and the height requested for the group thumbnail URL, and 6dp is that
     * thumbnail's corner radius.
     */
    internal val mDP35 by lazy { DeviceUiUtils.dpToPx(35f) }
    internal val mDP6 by lazy { DeviceUiUtils.dpToPx(6f) }


    private val mDP10 by lazy { DeviceUiUtils.dpToPx(10f) }

    /**
     * A null response leaves every view untouched. Inside run, bare names such as user, title and
     * images are fields of the response, while findViewById still resolves against this layout.
     */
    fun setData(postInfo: PostDetailResp?) {
        postInfo?.run {
            mDetailInfo = postInfo
            groupInfoView = findViewById(R.id.group_root)
            //获取用户信息
            findViewById<AvatarWidgetImageView>(R.id.user_iv_avatar).renderData(user?.avatar, user?.avatar_widget)
            findViewById<TextView>(R.id.user_tv_nickname).text = user?.nickname
            // A missing creation time is formatted as 0.
            findViewById<TextView>(R.id.user_tv_time).text = DateFormatUtil.formatTime(created_at ?: 0)
            user?.let {
                val memberBadgeView = findViewById<ImageView>(R.id.user_iv_badge)
                MemberBadgeUtil.initMemberBadge(memberBadgeView, it)
            }

            findViewById<FollowButton>(R.id.user_follow_btn).run {
                // Hidden when the author is the signed-in user. A missing author id is checked as
                // 0.
                visibility = if (UserSessionManager.getInstance().isUserId(user?.id ?: 0)) View.GONE else View.VISIBLE
                setTextColor(R.color.selector_text_color_white_gray)
                setFollowedIconEnable(false)
                setPlus(0)
                setOnClickListener {
                    mFollowBtnListener.invoke()
                    SensorsDataAutoTrackHelper.trackViewOnClick(it)
                }
                // Missing flags count as false, so the button starts in its not-following state.
                toggle(is_following_user ?: false, is_followed_by_user ?: false)
            }

            //点击用户信息跳转
            for (item in mutableListOf<View>(
                findViewById<TextView>(R.id.user_tv_nickname),
                findViewById<AvatarWidgetImageView>(R.id.user_iv_avatar)
            )) {
                item.setOnClickListener {
                    val message = TraceEventMessage()
                    // The post id travels in the trace message, and -1 stands in when it is
                    // absent. The user id below falls back to -1 the same way.
                    message.id = id ?: -1
                    message.source = "帖子详情页"
                    // Navigation goes through the bus by route string, so no user-center class is
                    // referenced here.
                    BusinessBus.post(
                        mContext,
                        "mainApps/toUserCenterWithTrace",
                        user?.id ?: -1,
                        message
                    )
                    SensorsDataAutoTrackHelper.trackViewOnClick(it)
                }
            }

            //获取内容信息
            fun addLabels(title: String): SpannableStringBuilder {
                // Collects icons in a fixed order (top, best, hot, new) for flags that are exactly
                // true, and null counts as false. For example, is_top and is_hot both true give
                // [tag_top, tag_hot], which go with the text to SpanUtils.getFeatureTag.
                val labels = ArrayList<Int>()
                if (this.is_top == true) labels.add(R.drawable.tag_top)
                if (this.is_best == true) labels.add(R.drawable.tag_highquality)
                if (this.is_hot == true) labels.add(R.drawable.tag_hot)
                if (this.is_new == true) labels.add(R.drawable.tag_new)
                return SpanUtils.getFeatureTag(title, labels)
            }

            findViewById<EmojiCenterAlignTextView>(R.id.tv_post_title).run {
                // An empty or null title hides the view but leaves its previous text in place.
                if (TextUtils.isEmpty(title)) {
                    visibility = View.GONE
                } else {
                    visibility = View.VISIBLE
                    text = addLabels(title ?: "")
                }

            }
            findViewById<EmojiCenterAlignTextView>(R.id.tv_post_content).run {
                visibility = if (TextUtils.isEmpty(content)) View.GONE else View.VISIBLE
                // A long press copies the raw content, before link parsing, and returns true so
                // that no further click handling runs.
                setOnLongClickListener {
                    DeviceUiUtils.copyToClipboard(content, mContext)
                    SafeToast.showShort(this@PostDetailItemLayout.mContext, "复制成功")
                    return@setOnLongClickListener true
                }
                // Tag icons go on the title when there is one. Otherwise they are placed on the
                // body, so a post without a title still shows them.
                text = if (TextUtils.isEmpty(title)) {
                    addLabels(UrlLinkConvertUtil.parseHtmlTagLink(content ?: ""))
                } else {
                    UrlLinkConvertUtil.parseHtmlTagLink(content ?: "")
                }
                // The context is cast to Activity without a check, so this layout must be created
                // with an Activity context.
                UrlLinkConvertUtil.addLinkToIntroDetail(this, mContext as Activity)
            }

            val tvLabel = findViewById<TextView>(R.id.tv_label)
            tvLabel.run {
                visibility = if (TextUtils.isEmpty(topic?.name)) View.GONE else View.VISIBLE
                text = topic?.name
                setOnClickListener {
                    TopicHomepageActivity.start(
                        mContext,
                        topic?.id.toString(),
                        "帖子详情页"
                    )
                    SensorsDataAutoTrackHelper.trackViewOnClick(it)
                }
            }

            //获取图片信息
            val picList = findViewById<RecyclerView>(R.id.post_imgs)
            // A null or empty list hides the grid, but the layout manager and adapter below are
            // still set.
            picList.visibility = if (images.isNullOrEmpty()) View.GONE else View.VISIBLE
            val params = picList.layoutParams as LinearLayout.LayoutParams
            // four images are laid out as a 2x2 grid of reduced width
            params.width = if (images?.size == 4) wScreen * 2 / 3 + mDP10 else LinearLayout.LayoutParams.MATCH_PARENT
            picList.layoutParams = params
            // One image scrolls in a single horizontal row, and four images use two columns to fit
            // the narrower width. Any other count, including zero or null, uses three columns.
            picList.layoutManager = when (images?.size) {
                1 -> LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
                4 -> GridLayoutManager(mContext, 2)
                else -> GridLayoutManager(mContext, 3)
            }
            val adapter: AutoFlipOverRecyclerViewAdapter<ArticleComment.MutiStatusImageModel> =
                PostDetailPicAdapter(mContext)
            // A fresh adapter is built on every call, so a null image list leaves it empty rather
            // than showing the previous post's images.
            images?.let { adapter.setItems(it, 2) }
            picList.adapter = adapter

            //获取组信息
            group?.let { groupInfo ->
                val groupInfoV = findViewById<RelativeLayout>(R.id.group_root)
                groupInfoV.setOnClickListener {
                    GroupMainPageActivity.launch(
                        mContext,
                        groupInfo.slug ?: "",
                        "帖子详情页"
                    )
                    SensorsDataAutoTrackHelper.trackViewOnClick(it)
                }
                // Set visible explicitly because an earlier setData without a group may have
                // hidden the card.
                groupInfoV.visibility = View.VISIBLE
                val requestBuilder = Glide.with(mContext).load(
                    ImageUrlUtil.widthLimitedUrl(
                        groupInfo.image,
                        mDP35,
                        mDP35
                    )
                )
                    .transform(
                        CenterCrop(),
                        RoundedCornersTransformation(
                            mContext,
                            mDP6,
                            0,
                            RoundedCornersTransformation.CornerType.ALL
                        )
                    )
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .placeholder(R.drawable.select_pic_placeholder)
                    .dontAnimate()
                // The loaded drawable is set as the view's background, not its image content.
                // onLoadCleared does nothing, so the last drawable stays after the request is
                // cleared.
                requestBuilder.into(object : CustomTarget<Drawable>() {
                    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                        findViewById<ImageView>(R.id.group_img)?.backgroundDrawable = resource
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {}
                })
                findViewById<TextView>(R.id.group_title).text = groupInfo.name
                // The format string receives the member count first and the post count second.
                findViewById<TextView>(R.id.group_desc).text = String.format(
                    mContext.getString(R.string.group_desc),
                    groupInfo.members_count,
                    groupInfo.posts_count
                )
                val joinBtn = findViewById<TextView>(R.id.group_join)
                // Any group_role other than 0 counts as joined.
                updateJoinGroupBtnStatus(groupInfo.group_role != 0)
                joinBtn.setOnClickListener {
                    // A context that is not a BaseJianShuActivity is passed as null.
                    GroupUtil.joinGroup(mContext as? BaseJianShuActivity, postInfo)
                    SensorsDataAutoTrackHelper.trackViewOnClick(it)
                }
            }
                ?: kotlin.run {
                    // Without a group, the whole card is hidden. Click handlers set by an earlier
                    // bind stay attached but cannot be reached.
                    findViewById<RelativeLayout>(R.id.group_root).visibility = View.GONE
                }
        }
    }

    /**
     * Inverts whatever following flag is stored and redraws the button, so two calls restore the
     * original state. The followed-by flag is passed through unchanged.
     */
    fun updateFollowBtn() {
        val isFollowing = mDetailInfo?.is_following_user ?: false
        mDetailInfo?.is_following_user = !isFollowing
        findViewById<FollowButton>(R.id.user_follow_btn)
            .toggle(
                !isFollowing,
                mDetailInfo?.is_followed_by_user ?: false
            )
    }

    /**
     * Stores role 3 when joined and 0 when left, then redraws. It returns early when there is no
     * stored response or the response has no group.
     */
    fun updateGroupInfo(isJoinIn: Boolean) {
        mDetailInfo?.let {
            val group = it.group ?: return
            group.group_role =
                if (isJoinIn) 3 else 0
            updateJoinGroupBtnStatus(group.group_role != 0)
        }
    }

    /**
     * The two views are set independently. For example, when isJoinIn is true but nobody is logged
     * in, the join button and the joined icon are both hidden.
     */
    fun updateJoinGroupBtnStatus(isJoinIn: Boolean) {
        val joinBtn = findViewById<TextView>(R.id.group_join)
        joinBtn.visibility = if (!isJoinIn) View.VISIBLE else View.GONE
        val isJoined = findViewById<ImageView>(R.id.group_joined)
        isJoined.visibility = if (LoginChecker.isLoggedIn() && isJoinIn) View.VISIBLE else View.GONE
    }
}
