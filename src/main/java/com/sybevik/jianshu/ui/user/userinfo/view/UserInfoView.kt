/*
 * Fills the user section of a profile screen hosted by UserCenterActivity: cover, avatar,
 * nickname, intro, stat lines, badges, member icon, knowledge-shop tags, follow and message
 * controls, and a horizontal list of similar users. Views are fetched once through the activity's
 * viewBuilder as properties initialize, and the last init block routes most clicks to this
 * object's onClick. bindData is the main entry point. It stores the user in mUser first, then runs
 * the section renderers, some of which read mUser rather than their argument. switchTheme re-runs
 * the renderers that depend on the theme, using the stored user.
 */
package com.sybevik.jianshu.ui.user.userinfo.view

import android.Manifest
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.sybevik.jianshu.common.util.AppPreferences
import com.sybevik.jianshu.common.util.DeviceUiUtils
import com.sybevik.jianshu.common.util.SafeToast
import com.sybevik.jianshu.common.view.FollowButton
import com.sybevik.jianshu.common.view.pull_left_refresh.OnScrollListener
import com.sybevik.jianshu.common.view.pull_left_refresh.PullLeftToRefreshLayout
import com.sybevik.jianshu.common.widget.ColorClickableSpan
import com.sybevik.jianshu.common.widget.HorizontalItemDecoration
import com.sybevik.jianshu.common.widget.dialogs.ContextMenuDialog
import com.sybevik.jianshu.common.widget.dialogs.DividerContextMenuDialog
import com.sybevik.jianshu.core.http.ApiManager
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback
import com.sybevik.jianshu.core.http.models.BadgesBean
import com.sybevik.jianshu.core.http.models.SimilarRecommendUserModel
import com.sybevik.jianshu.core.http.models.UserRB
import com.sybevik.jianshu.core.user.UserSessionManager
import com.sybevik.jianshu.core.utils.ApiUrls
import com.sybevik.jianshu.core.utils.LoginChecker
import com.sybevik.jianshu.jsuser.R
import com.sybevik.jianshu.ui.user.collection.intro.IntroDetailManager
import com.sybevik.jianshu.ui.user.userinfo.BadgeDetailActivityNew
import com.sybevik.jianshu.ui.user.userinfo.MyQRCardActivity
import com.sybevik.jianshu.ui.user.userinfo.UserCenterActivity
import com.sybevik.jianshu.ui.user.userinfo.recommendsimilaruser.RecommendSimilarIUserActivity
import com.sybevik.jianshu.ui.user.userinfo.recommendsimilaruser.RecommendSimilarUserAdapter
import com.bumptech.glide.Glide
import com.obrovan.jshulib.imagepicker.AlbumManager
import com.obrovan.jshulib.member.MemberManager
import com.obrovan.jshulib.urlroute.UrlRouter
import com.obrovan.jshulib.utils.AppealSignFactory
import com.obrovan.jshulib.utils.HtmlCompat
import com.obrovan.jshulib.utils.SpanUtils
import com.obrovan.jshulib.widget.AvatarWidgetImageView
import com.obrovan.wireless.tracker.EventTracker
import com.tbruyelle.rxpermissions2.RxPermissions

import java.math.BigDecimal
import java.util.ArrayList

import jianshu.foundation.bus.BusinessBus
import jianshu.foundation.util.CollectionUtils
import jianshu.foundation.util.DigitalFormat
import jianshu.foundation.util.ScreenUtils

/**
 * Every view reference is nullable and every call goes through ?., so a null activity leaves this
 * object inert rather than failing. Properties and init blocks run in declaration order, which
 * matters for the two init blocks below.
 */
class UserInfoView(var mActivity: UserCenterActivity?) : View.OnClickListener {
    /**
     * 个人中心封面
     */
    var ivCover: ImageView? = mActivity?.viewBuilder?.setUnusedAttr(R.id.iv_cover)?.build()
    /**
     * 个人中心封页面锁定标志
     */
    private var tvLockedSign: TextView? = mActivity?.viewBuilder?.setUnusedAttr(R.id.tv_locked_sign)?.build()
    /**
     * 个人中心封面蒙层
     */
    var viewCover: View? = mActivity?.viewBuilder?.setUnusedAttr(R.id.view_cover)?.build()
    /**
     * 个人中心封面换封面
     */
    private var tvChangeCover: TextView? = mActivity?.viewBuilder?.setUnusedAttr(R.id.tv_change_cover)?.build()
    /**
     * 个人中心头像
     */
    private var ivAvatar: AvatarWidgetImageView? = mActivity?.viewBuilder?.setUnusedAttr(R.id.img_user_avatar)?.build()
    /**
     * 个人中心昵称
     */
    private var tvNickName: TextView? = mActivity?.viewBuilder?.setUnusedAttr(R.id.tv_name)?.setGray900Text()?.build()
    /**
     * 会员图标
     */
    private var ivMemberIcon: ImageView? = mActivity?.viewBuilder?.setUnusedAttr(R.id.iv_member_icon)?.build()
    /**
     * 个人中心一句话简介
     */
    private var tvDesc: TextView? = mActivity?.viewBuilder?.setUnusedAttr(R.id.tv_desc)?.setGray700Text()?.build()
    /**
     * 性别 字数 获赞
     */
    private var tvUserInfo: TextView? =
            mActivity?.viewBuilder?.setUnusedAttr(R.id.tv_user_info)?.setGray550Text()?.build()
    /**
     * 关注 粉丝 总资产
     */
    private var tvUserData: TextView? =
            mActivity?.viewBuilder?.setUnusedAttr(R.id.tv_user_data)?.setGray700Text()?.build()
    /**
     * 关注按钮
     */
    var followButton: FollowButton? = mActivity?.viewBuilder?.setUnusedAttr(R.id.btn_follow)?.build()
    /**
     * 徽章根布局
     */
    private var llBadgeRoot: LinearLayout? = mActivity?.viewBuilder?.setUnusedAttr(R.id.ll_badge_root)?.build()
    /**
     * 勋章更多
     */
    private var tvMoreBadge: TextView? = mActivity?.viewBuilder?.setUnusedAttr(R.id.tv_more_badge)?.build()
    /**
     * 勋章根布局
     */
    private var rlBadge: RelativeLayout? = mActivity?.viewBuilder?.setUnusedAttr(R.id.rl_badge)?.build()
    /**
     * 发私信
     */
    private var tvSendMsg: TextView? = mActivity?.viewBuilder?.setUnusedAttr(R.id.tv_send_msg)?.build()
    /**
     * 用户中心送简币
     */
    private var ivSendGift: ImageView? = mActivity?.viewBuilder?.setUnusedAttr(R.id.iv_send_gift)?.build()
    /**
     * 编辑资料
     */
    private var tvEditProfile: TextView? = mActivity?.viewBuilder?.setUnusedAttr(R.id.tv_edit_profile)?.build()
    /**
     * 名片
     */
    private var ivBusinessCard: ImageView? = mActivity?.viewBuilder?.setUnusedAttr(R.id.iv_business_card)?.build()
    /**
     * 知识店
     */
    private var rlKnowledgeShop: RelativeLayout? = mActivity?.viewBuilder?.setUnusedAttr(R.id.rl_knowledge_shop)?.build()
    /**
     * Holds the tag chips built by addKnowledgeTag. It is emptied on each displayKnowledgeShop
     * call.
     */
    private var llKnowledgeTagContainer: LinearLayout? = mActivity?.viewBuilder?.setUnusedAttr(R.id.ll_knowledge_tag_container)?.build()
    /**
     * Shown and hidden together with rlKnowledgeShop.
     */
    private var dividerKnowledgeShop: View? = mActivity?.viewBuilder?.setUnusedAttr(R.id.divider_knowledge_shop)?.setBgMineBackground()?.build()
    /**
     * 推荐相似用户关闭
     */
    private var ivRecommendSimilarClose: ImageView? = mActivity?.viewBuilder?.setUnusedAttr(R.id.iv_similar_close)?.build()
    /**
     * 相似用户容器
     */
    private var rlRecommendSimilarUser: RelativeLayout? = mActivity?.viewBuilder?.setUnusedAttr(R.id.rl_recommend_similar_user)?.setBgMineBackground()?.build()
    /**
     * 相似用户列表
     */
    private var rvRecommendSimilarUser: RecyclerView? = mActivity?.viewBuilder?.setUnusedAttr(R.id.rv_similar)?.build()
    /**
     * 左拉显示更多
     */
    private var pullLeftRefreshLayout: PullLeftToRefreshLayout? = mActivity?.viewBuilder?.setUnusedAttr(R.id.pull_left_refresh_layout)?.build()

    /**
     * This block only applies styling through the builder and discards the returned views. It runs
     * before mIp, mUser, recommendSimilarUserAdapter and the menu listener are initialized, so it
     * must not touch them.
     */
    init {
        mActivity?.viewBuilder?.setUnusedAttr(R.id.tv_knowledge)?.setColor2fb1Text()?.build<TextView>()
        /**
         * 查看全部
         */
        mActivity?.viewBuilder?.setUnusedAttr(R.id.tv_similar_see_all)?.setColor2fb1Text()?.build<TextView>()
    }

    /**
     * 用户中心ip位置显示
     */
    private var mIp: TextView? = mActivity?.viewBuilder?.setUnusedAttr(R.id.tv_ip)?.setGray550Text()?.build()
    /**
     * The user currently shown. It is written by bindData and updateFollowState and read by click
     * handlers, setBadges, setUserData and switchTheme.
     */
    private var mUser: UserRB? = null

    /**
     * Adds one colored, outlined chip for a knowledge-shop tag, and skips null tags.
     */
    private fun addKnowledgeTag(tag: UserRB.KnowledgeShopBean.TagsBean?) {
        if (tag == null) {
            return
        }
        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT)
        // The 6dp left margin separates chips from each other and from what precedes them in the
        // container.
        params.setMargins(DeviceUiUtils.dpToPx(6f), 0, 0, 0)
        val textView = TextView(mActivity)
        textView.layoutParams = params
        textView.text = tag.text
        textView.textSize = 12f
        // tag.color must be a string that Color.parseColor accepts, such as "#RRGGBB"; otherwise
        // it throws IllegalArgumentException. The same color is used for the text and the outline.
        val colorInt = Color.parseColor(tag.color)
        textView.setTextColor(colorInt)
        textView.setBackgroundResource(R.drawable.shape_knowledge_shop)
        val drawable = textView.background
        (drawable as GradientDrawable).setStroke(1, colorInt)
        llKnowledgeTagContainer?.addView(textView)
    }

    /**
     * Skips rendering when the activity is gone. The widget URL is drawn over the avatar by
     * AvatarWidgetImageView.
     */
    private fun displayAvatar(imageUrl: String?, widgetUrl: String?) {
        mActivity?.let { activity ->
            ivAvatar?.renderData(imageUrl, widgetUrl)
        }
    }

    /**
     * Hides the shop row and its divider when there are no tags. Otherwise it shows the row,
     * rebuilds the chips and logs an impression.
     */
    private fun displayKnowledgeShop(user: UserRB) {
        if (CollectionUtils.isEmpty(user.knowledge_shop?.tags)) {
            rlKnowledgeShop?.visibility = View.GONE
            dividerKnowledgeShop?.visibility = View.GONE
            return
        }
        rlKnowledgeShop?.visibility = View.VISIBLE
        dividerKnowledgeShop?.visibility = View.VISIBLE
        // The click listener is attached only when a URL exists, and each click is tracked before
        // the URL is routed.
        if (!TextUtils.isEmpty(user.knowledge_shop?.url)) {
            rlKnowledgeShop?.setOnClickListener {
                EventTracker.trackEventAndLog(mActivity, "click_knowledge_shop")
                UrlRouter.openUrl(mActivity, user.knowledge_shop?.url)
            }
        }
        // The container is cleared first so that rebinding the same view does not pile up chips.
        llKnowledgeTagContainer?.removeAllViews()
        // The non-null access here relies on the emptiness check above having passed.
        val len = user.knowledge_shop.tags.size
        var i = 0
        while (i < len) {
            // At most two tags are shown. With five tags, indices 0 and 1 become chips and the
            // rest are ignored.
            if (i < 2) {
                addKnowledgeTag(user.knowledge_shop.tags[i])
            }
            i++
        }
        EventTracker.trackEventAndLog(mActivity, "show_knowledge_shop_view")
    }

    /**
     * Opens profile editing through the business bus and records the entry point "个人主页".
     */
    private fun editProfile() {
        mActivity?.let { activity ->
            BusinessBus.post(activity, "mainApps/edit_user_info")
            EventTracker.trackEditAccountInfo(activity, "个人主页")
        }
    }

    /**
     * Colors the count inside a label such as "12 关注". It finds formatStr in fullStr and spans
     * targetStr.length characters from there. Because every label starts with its count, the span
     * covers exactly the number. For example, in "12 关注   3 粉丝   0 总资产", formatStr "3 粉丝" starts
     * at index 10, and targetStr "3" gives the span 10..11. A null targetStr leaves the builder
     * unchanged.
     */
    private fun formatUserData(
            builder: SpannableStringBuilder, fullStr: String, targetStr: String?, formatStr: String,
            @ColorInt color: Int, textSize: Int
    ): SpannableStringBuilder {
        targetStr?.let {
            // formatStr must occur in fullStr. A result of -1 would give setSpan an invalid range.
            // setUserData always builds fullStr from these labels, so the label is present.
            val startIndex = fullStr.indexOf(formatStr)
            val endIndex = startIndex + targetStr.length
            var format = ForegroundColorSpan(color)
            builder.setSpan(format, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
            // A size span is added only for a positive pixel size. A 0 from a missing activity
            // keeps the default size.
            if (textSize > 0) {
                val span = AbsoluteSizeSpan(textSize)
                builder.setSpan(span, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
            }
        }
        return builder
    }

    /**
     * 根据特殊文本格式化文案，主要用在"|"进行字符串细化处理
     */
    private fun formatUserInfo(
            fullStr: String,
            targetStr: String?,
            @ColorInt color: Int
    ): SpannableStringBuilder {
        // Colors every single character equal to targetStr. Because it compares one char at a
        // time, only a one-character target such as "|" can match. Here it tints the bars inside
        // SEPARATOR.
        val builder = SpannableStringBuilder(fullStr)
        for ((index, value) in fullStr.withIndex()) {
            if (value.toString() == targetStr) {
                val format = ForegroundColorSpan(color)
                builder.setSpan(
                        format,
                        index,
                        index + 1,
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE
                )
            }
        }
        return builder
    }

    /**
     * A logged-out viewer is sent to login and no chat opens.
     */
    private fun sendMsg() {
        if (!LoginChecker.isLoggedIn()) {
            BusinessBus.post(mActivity, "login/start_login")
            return
        }
        mUser?.let {
            // Only the base fields of the shown user are copied into a fresh UserRB before it is
            // posted to the chat route.
            val rb = UserRB()
            rb.copyBase(it)
            BusinessBus.post(mActivity, "mainApps/callChatMessagesActivity", rb)
        }
    }

    /**
     * Rebuilds the badge row from the first two badges, with an icon and a label for each, then
     * reapplies the theme text color to the labels.
     */
    private fun setBadges(user: UserRB?) {
        llBadgeRoot?.removeAllViews()
        user?.badges?.let {
            for (i in it.indices) {
                if (i < 2) {
                    switchBadgeIcon(it[i])
                }
            }
            setUserBadgeTheme()
        }
        //勋章个数是2个以上的才显示更多，其余不显示
        tvMoreBadge?.visibility = if ((mUser?.badges_count ?: 0) >= 2) View.VISIBLE else View.GONE
        tvMoreBadge?.text = if ((mUser?.badges_count ?: 0) > 2) "更多" else ""
    }

    /**
     * Resolves theme attributes to resource ids and hands those ids to FollowButton. The single
     * TypedValue is reused, so the second resolve overwrites the first after its id has been used.
     */
    private fun setFollowBtnBg() {
        val value = TypedValue()
        mActivity?.theme?.resolveAttribute(R.attr.text_color_white_gray, value, true)
        followButton?.setTextColor(value.resourceId)
        mActivity?.theme?.resolveAttribute(R.attr.follow_btn_bg_user_info, value, true)
        followButton?.setBackground(value.resourceId)
    }

    /**
     * Recolors only the TextView children of the badge row, which are the labels, to the current
     * theme's gray900. The icons are left alone. switchTheme calls this so that existing labels
     * follow a theme change.
     */
    private fun setUserBadgeTheme() {
        llBadgeRoot?.run {
            val typedValue = TypedValue()
            val count = childCount
            for (i in 0 until count) {
                val child = getChildAt(i)
                if (child is TextView) {
                    mActivity?.theme?.resolveAttribute(R.attr.gray900, typedValue, true)
                    child.setTextColor(mActivity?.resources?.getColor(typedValue.resourceId) ?: 0)
                }
            }
        }
    }

    /**
     * Builds the line "<following> 关注   <followers> 粉丝   <assets> 总资产". Each part is clickable and
     * its number is colored and enlarged.
     */
    private fun setUserData(user: UserRB?) {
        val followCount = DigitalFormat.formatW(user?.following_count ?: 0)
        val followersCount = DigitalFormat.formatW(user?.followers_count ?: 0)
        // Converts the asset amount, which is scaled by 10^18, into display text. Zero gives "0".
        // Amounts below 1e17 (under 0.1) give "< 0.1". Amounts below about 1e23 are divided by
        // 1e18 and cut to one decimal digit without rounding, so 2.567e18 becomes "2.5". Larger
        // amounts go to DigitalFormat.formatW as an integer. If mUser is null the result is "0".
        val assetsCount = kotlin.run {
            mUser?.let { rb ->
                val total = BigDecimal(rb.total_assets18)
                return@run if (total.compareTo(BigDecimal("0")) != 0) {
                    if (total.compareTo(BigDecimal("1.0E17")) == -1) {
                        "< 0.1"
                    } else if (total.compareTo(BigDecimal("9.999999999999999E22")) == -1) {
                        var value = total.divide(BigDecimal("1.0E18")).toString()
                        val index = value.indexOf(".")
                        if (index != -1) {
                            // The cut keeps the point plus one digit. The shorter branch only
                            // applies when the point is the last character.
                            val endIndex = if (value.length - index < 2) {
                                value.length - index
                            } else {
                                2
                            }
                            value = value.substring(0, index + endIndex)
                        }
                        value
                    } else {
                        DigitalFormat.formatW(
                                total.divide(BigDecimal("1.0E18")).toInt()
                        )
                    }
                } else "0"
            }
            "0"
        }

        val followText = "$followCount 关注"
        val followersText = "$followersCount 粉丝"
        val assetsText = "$assetsCount 总资产"
        // Three spaces separate the parts. formatUserData locates each label in this string, so
        // the labels must appear exactly as they are built above.
        val fullStr = "$followText   $followersText   $assetsText"
        val typedValue = TypedValue()
        // The number color and the label color are both resolved from the current theme, so
        // calling this again after a theme switch recolors the line.
        mActivity?.theme?.resolveAttribute(R.attr.color_2f_b1, typedValue, true)
        val linkColor = mActivity?.resources?.getColor(typedValue.resourceId) ?: 0
        mActivity?.theme?.resolveAttribute(R.attr.gray700, typedValue, true)
        val textColor = mActivity?.resources?.getColor(typedValue.resourceId) ?: 0
        val textSize = mActivity?.resources?.getDimensionPixelSize(R.dimen.text_size_17sp) ?: 0

        //点击关注，点击粉丝
        val builder = SpanUtils.setClickable(
                fullStr, followText,
                object : ColorClickableSpan(textColor) {
                    override fun onClick(widget: View) {
                        // The final true or false tells the following route whether to open the
                        // following list or the followers list.
                        BusinessBus.post(mActivity, "mainApps/to_following", user?.id.toString(), true)
                    }
                })
        SpanUtils.setClickable(builder, fullStr, followersText,
                object : ColorClickableSpan(textColor) {
                    override fun onClick(widget: View) {
                        BusinessBus.post(mActivity, "mainApps/to_following", user?.id.toString(), false)
                    }
                })
        //点击总资产
        SpanUtils.setClickable(
                builder, fullStr, assetsText,
                object : ColorClickableSpan(textColor) {
                    override fun onClick(widget: View) {
                        UrlRouter.openUrl(mActivity, ApiUrls.TOTAL_ASSETS_URL)
                    }
                })

        formatUserData(builder, fullStr, followCount, followText, linkColor, textSize)
        formatUserData(builder, fullStr, followersCount, followersText, linkColor, textSize)
        formatUserData(builder, fullStr, assetsCount, assetsText, linkColor, textSize)
        tvUserData?.text = builder
        // LinkMovementMethod is required for the ClickableSpans to receive taps.
        tvUserData?.movementMethod = LinkMovementMethod.getInstance()
        //设置申诉标签
        val sessionManager = UserSessionManager.getInstance()
        // Sets up the appeal label on tvLockedSign according to whether the session manager flags
        // the shown user id as a spammer. A missing user falls back to id 0.
        AppealSignFactory.initAppealFunction(tvLockedSign, sessionManager.isSpammerUser(mUser?.id
                ?: 0))
    }

    /**
     * Builds the gray line "<birth intro>  |  <wordage> 字  |  <likes> 赞". The leading part and its
     * separator appear only when there is a birth intro or the gender is shown.
     */
    private fun setUserInfoText(user: UserRB?) {
        var birthdayInfo = user?.birthdate_intro ?: ""
        //性别
        birthdayInfo = if (user != null && (!TextUtils.isEmpty(birthdayInfo) || user.isShowGender)) {
            "$birthdayInfo$SEPARATOR"
        } else {
            birthdayInfo
        }
        //字数
        user?.let { birthdayInfo += DigitalFormat.formatW(it.total_wordage) + " 字" }
        //获赞
        user?.let { birthdayInfo += SEPARATOR + DigitalFormat.formatW(it.total_likes_received) + " 赞" }
        val typedValue = TypedValue()
        mActivity?.theme?.resolveAttribute(R.attr.listview_divider, typedValue, true)
        // The bars are tinted with the theme's divider color through formatUserInfo.
        tvUserInfo?.text = formatUserInfo(
                birthdayInfo,
                "|",
                mActivity?.resources?.getColor(typedValue.resourceId) ?: 0
        )
        // The gender icon goes on the left with 2dp padding. When the gender is hidden, only the
        // padding is reset.
        if (user != null && user.isShowGender) {
            val drawableId = if (user.isMale) {
                R.drawable.icon_gender_male
            } else {
                R.drawable.icon_gender_female
            }
            tvUserInfo?.setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0, 0)
            val padding = mActivity?.resources?.getDimensionPixelSize(R.dimen.spacing_2dp) ?: 0
            tvUserInfo?.compoundDrawablePadding = padding
        } else {
            tvUserInfo?.compoundDrawablePadding = 0
        }

        // The IP text is written only when an address is present, and it is prefixed with the same
        // separator.
        if (user?.user_ip_addr != null && user.user_ip_addr.isNotEmpty()) {
            mIp?.text = "${SEPARATOR}IP属地：${user.user_ip_addr}"
        }

    }

    /**
     * Shows a menu with a single entry for changing the background. Its click is handled by
     * mMenuItemClickedListener.
     */
    private fun showChooseBgCoverDialog() {
        val dialog = DividerContextMenuDialog(mActivity, mMenuItemClickedListener)
        val items = ArrayList<ContextMenuDialog.MenuItem2>()
        val item = ContextMenuDialog.MenuItem2()
        item.code = R.id.menu_choose_pic
        item.title = mActivity?.getString(R.string.change_bg_background)
        items.add(item)
        dialog.addItems(items)
        dialog.show()
    }


    /**
     * Appends one badge as an 18dp icon followed by a one-line, ellipsized label 18dp high, and
     * makes the badge row visible. Nothing is added when the activity is finishing or the badge is
     * null.
     */
    private fun switchBadgeIcon(badge: BadgesBean?) {
        val activity = mActivity ?: return
        if (activity.isFinishing || badge == null) return
        val iconSize = DeviceUiUtils.dpToPx(18f)
        val textMarginLeft = DeviceUiUtils.dpToPx(7f)
        val textView = TextView(activity)
        val textParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, iconSize
        )
        textParams.leftMargin = textMarginLeft
        textView.layoutParams = textParams

        val typedValue = TypedValue()
        activity.theme.resolveAttribute(R.attr.gray900, typedValue, true)
        textView.setTextColor(
                mActivity?.resources?.getColor(
                        typedValue.resourceId
                ) ?: 0
        )
        textView.ellipsize = TextUtils.TruncateAt.END
        textView.maxLines = 1
        textView.text = badge.text
        val iconView = ImageView(activity)
        iconView.scaleType = ImageView.ScaleType.CENTER_CROP
        val iconParams = LinearLayout.LayoutParams(iconSize, iconSize)
        // The icon gets the larger left margin only when a badge is already present. For the first
        // badge childCount is 0, so there is no margin. For the second, childCount is 2, so the
        // icon gets 15dp.
        if (llBadgeRoot?.childCount ?: 0 > 1) {
            iconParams.leftMargin = DeviceUiUtils.dpToPx(15f)
        }
        iconView.layoutParams = iconParams
        // A remote image takes priority. Without one, the numeric icon field picks a bundled
        // drawable, and any value other than 2, 3 or 4 falls back to badge_1.
        if (!TextUtils.isEmpty(badge.image_url)) {
            with(Glide.with(activity).load(badge.image_url)) {
                override(iconSize, iconSize)
                into(iconView)
            }
        } else {
            val imageResId: Int = when (badge.icon) {
                2 -> R.drawable.badge_2
                3 -> R.drawable.badge_3
                4 -> R.drawable.badge_4
                else -> R.drawable.badge_1
            }
            iconView.setImageResource(imageResId)
        }

        // The icon and the label open the same intro URL. With no URL neither is clickable.
        if (!TextUtils.isEmpty(badge.intro_url)) {
            textView.setOnClickListener { UrlRouter.openUrl(mActivity, badge.intro_url) }
            iconView.setOnClickListener { UrlRouter.openUrl(mActivity, badge.intro_url) }
        }

        llBadgeRoot?.addView(iconView)
        llBadgeRoot?.addView(textView)
        llBadgeRoot?.visibility = View.VISIBLE
        rlBadge?.visibility = View.VISIBLE
    }

    /**
     * Sets up the horizontal similar-user list the first time it is called. Each call then fetches
     * suggestions for userId and shows the section only when the list is non-empty. A failure
     * hides the section.
     */
    fun addRecommendSimilarUser(userId: Long) {
        if (mActivity == null) {
            return
        }
        // The adapter, layout manager and 10dp item spacing are attached only once. This stops
        // repeated calls from stacking item decorations.
        if (recommendSimilarUserAdapter == null) {
            recommendSimilarUserAdapter = RecommendSimilarUserAdapter(mActivity!!, 1).apply {
                disableFooter()
                setAllItemMovedListener(object : RecommendSimilarUserAdapter.IAllItemRemovedListener {
                    override fun allItemMoved() {
                        // Fires when the adapter reports that every item has been removed. It only
                        // logs an event; the section stays as it is.
                        EventTracker.trackEventAndLog(mActivity, "close_all_recommend_users")
                    }
                })
            }
            rvRecommendSimilarUser?.setHasFixedSize(true)
            val layoutManager = LinearLayoutManager(mActivity, LinearLayout.HORIZONTAL, false)
            rvRecommendSimilarUser?.layoutManager = layoutManager
            val space = DeviceUiUtils.dpToPx(10f)
            val itemDecoration = HorizontalItemDecoration(mActivity, space)
            itemDecoration.setSpace(space)
            rvRecommendSimilarUser?.addItemDecoration(itemDecoration)
            rvRecommendSimilarUser?.adapter = recommendSimilarUserAdapter
        }
        ApiManager.getInstance().getSimilarUsers(userId, "",
                object : DefaultHttpCallback<List<SimilarRecommendUserModel>>() {
                    override fun onFailure(code: Int, msg: String) {
                        rlRecommendSimilarUser?.visibility = View.GONE
                    }

                    override fun onSuccess(model: List<SimilarRecommendUserModel>) {
                        if (CollectionUtils.isEmpty(model)) {
                            rlRecommendSimilarUser?.visibility = View.GONE
                            return
                        }
                        rlRecommendSimilarUser?.visibility = View.VISIBLE
                        recommendSimilarUserAdapter?.setItems(model)
                    }
                })
    }


    /**
     * Renders the whole section for user, and a null user is ignored. mUser is assigned first
     * because setBadges, setUserData and the click handlers read it. isSelf switches between the
     * owner's controls (edit, card, cover change) and the visitor's controls (message, follow,
     * gift).
     */
    fun bindData(user: UserRB?, isSelf: Boolean) {
        if (user == null) {
            return
        }
        mUser = user
        updateUserBaseInfo(user)
        /**
         * 本人主页可点击更换封面
         */
        if (isSelf) {
            ivCover?.setOnClickListener(this)
            tvChangeCover?.setOnClickListener(this)
        }
        // The change-cover hint appears only for the owner, only while no background image is set,
        // and only until the user has once chosen the change-background menu item.
        val firstChangeCBgCover =
                AppPreferences.getDefaultBoolean(mActivity, KEY_HAS_CHANGE_COVER_BG, false)
        if (isSelf && TextUtils.isEmpty(user.background_image)) {
            tvChangeCover?.visibility = if (firstChangeCBgCover) View.GONE else View.VISIBLE
        }
        displayAvatar(user.avatar, user.avatar_widget)
        tvEditProfile?.visibility = isViewShow(isSelf)
        ivBusinessCard?.visibility = isViewShow(isSelf)
        tvSendMsg?.visibility = isViewShow(!isSelf)
        followButton?.visibility = isViewShow(!isSelf)
        ivSendGift?.visibility = isViewShow(!isSelf)

        // Any member type not listed, including null, hides the member icon.
        when (user.member?.type) {
            "distinguished" -> {
                ivMemberIcon?.visibility = View.VISIBLE
                ivMemberIcon?.setImageResource(R.drawable.icon_user_zunxiang_member)
            }
            "bronze" -> {
                ivMemberIcon?.visibility = View.VISIBLE
                ivMemberIcon?.setImageResource(R.drawable.ic_user_bronze_member)
            }
            "silver" -> {
                ivMemberIcon?.visibility = View.VISIBLE
                ivMemberIcon?.setImageResource(R.drawable.ic_user_silver_member)
            }
            "platina" -> {
                ivMemberIcon?.visibility = View.VISIBLE
                ivMemberIcon?.setImageResource(R.drawable.ic_user_platina_member)
            }
            "gold" -> {
                ivMemberIcon?.visibility = View.VISIBLE
                ivMemberIcon?.setImageResource(R.drawable.ic_user_gold_member)
            }
            "ordinary" -> {
                ivMemberIcon?.visibility = View.VISIBLE
                ivMemberIcon?.setImageResource(R.drawable.icon_user_member)
            }
            else -> ivMemberIcon?.visibility = View.GONE
        }
        updateFollowState(user)
        setUserInfoText(user)
        setUserData(user)
        setBadges(user)
        displayKnowledgeShop(user)
    }

    /**
     * Loads the cover without a fade animation. An empty or null URL shows the bundled default
     * cover instead. Loading is skipped while the activity is missing or finishing.
     */
    fun displayCover(imageUrl: String?) {
        if (!TextUtils.isEmpty(imageUrl)) {
            if (mActivity == null || mActivity!!.isFinishing) {
                return
            }
            with(Glide.with(mActivity!!).load(imageUrl)) {
                dontAnimate()
                into(ivCover!!)
            }
            return
        }
        ivCover?.setImageResource(R.drawable.img_cover_default)
    }

    /**
     * Handles clicks on the views registered in the last init block and, for the owner, in
     * bindData. Views are matched by id.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            //一句话介绍
            R.id.tv_desc -> {
                IntroDetailManager.showUserIntro(mActivity, mUser)
            }
            R.id.iv_cover, R.id.tv_change_cover -> {
                showChooseBgCoverDialog()
            }
            //发私信
            R.id.tv_send_msg -> {
                sendMsg()
            }
            //送简币
            R.id.iv_send_gift -> {
                mActivity?.onRewardClick()
            }
            //关注按钮
            R.id.btn_follow -> {
                mActivity?.toggleFollow()
            }
            //编辑资料
            R.id.tv_edit_profile -> {
                editProfile()
            }
            //名片
            R.id.iv_business_card -> {
                // The QR card opens only when RxPermissions reports that both storage permissions
                // are granted. On denial the user gets a toast and is sent to the permission
                // settings.
                mActivity?.let { activity ->
                    RxPermissions(activity)
                            .request(
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                            )
                            .subscribe { granted ->
                                if (granted) {
                                    if (mActivity != null) {
                                        MyQRCardActivity.start(activity)
                                    }
                                } else {
                                    SafeToast.showShort(activity, activity.getString(R.string.tips_request_storage_permission))
                                    DeviceUiUtils.openPermissionSettings(activity)
                                }
                            }
                }
            }
            //勋章更多
            R.id.tv_more_badge -> {
                // The badge detail screen needs both the activity and a bound user.
                if (mActivity != null && mUser != null) {
                    BadgeDetailActivityNew.launchForResult((mActivity!!), mUser!!)
                }
            }
            //会员图标
            R.id.iv_member_icon -> {
                mActivity?.let {
                    MemberManager.instance.jumpToMemberWebPage(it, "用户中心头像旁")
                }
            }
            //关闭推荐相似用户
            R.id.iv_similar_close -> {
                // Hiding the section here is a view change only; the adapter keeps its items.
                EventTracker.trackEventAndLog(mActivity, "close_all_recommend_users")
                rlRecommendSimilarUser?.visibility = View.GONE
            }
            else -> {
            }
        }
    }

    /**
     * Created lazily by addRecommendSimilarUser, and null until its first call.
     */
    private var recommendSimilarUserAdapter: RecommendSimilarUserAdapter? = null

    /**
     * Handles the change-background menu. Choosing the entry starts a single-image pick and
     * records that a cover change was attempted, which hides the hint on later binds. The dialog
     * is dismissed for any item.
     */
    private val mMenuItemClickedListener: ContextMenuDialog.MenuClickListener = object :
            ContextMenuDialog.MenuClickListener {
        override fun onContextMenuItemClicked(menuItem: ContextMenuDialog.MenuItem2, dialog: Dialog) {
            if (menuItem.code == R.id.menu_choose_pic) {
                mActivity?.let { activity ->
                    AlbumManager.pickSingleImage(activity, 1)
                    //已经选择过封面
                    AppPreferences.setDefaultBoolean(
                            activity,
                            KEY_HAS_CHANGE_COVER_BG, true
                    )
                }
            }
            dialog.dismiss()
        }
    }

    /**
     * Applies a new avatar widget only when the shown user is the logged-in user. It uses the
     * stored avatar URL.
     */
    fun renderAvatarWidget(widgetUrl: String) {
        val sessionManager = UserSessionManager.getInstance()
        if (sessionManager.isUserId(mUser?.id ?: 0)) {
            displayAvatar(mUser?.avatar, widgetUrl)
        }
    }

    /**
     * Reapplies every theme-resolved color using the stored user, without refetching anything.
     */
    fun switchTheme() {
        setUserBadgeTheme()
        setUserInfoText(mUser)
        setUserData(mUser)
        setFollowBtnBg()
    }

    /**
     * Also replaces mUser, so passing null clears the stored user. A null following flag is passed
     * through to FollowButton.toggle, and the followed-by flag defaults to false.
     */
    fun updateFollowState(user: UserRB?) {
        mUser = user
        followButton?.toggle(user?.is_following_user, user?.is_followed_by_user ?: false)
    }

    /**
     * Refreshes the text and images that change after a profile edit. The intro has its line
     * breaks handled by HtmlCompat.replaceAllBr, is trimmed, and is rendered as HTML. An empty
     * intro shows the no-intro string.
     */
    fun updateUserBaseInfo(user: UserRB?) {
        tvNickName?.text = user?.nickname
        var desc =
                if (TextUtils.isEmpty(user?.intro_compiled))
                    mActivity?.getString(R.string.no_intro)
                else
                    HtmlCompat.fromHtml(HtmlCompat.replaceAllBr(user?.intro_compiled).trim())
        tvDesc?.text = desc
        setUserInfoText(user)
        displayCover(user?.background_image)
        displayAvatar(user?.avatar, user?.avatar_widget)
    }

    /**
     * Maps a boolean to VISIBLE or GONE, so hidden controls take no space.
     */
    private fun isViewShow(isShow: Boolean): Int {
        return if (isShow) View.VISIBLE else View.GONE
    }

    companion object {
        /**
         * Used both to build the info line and, through its "|", as the character that
         * formatUserInfo tints.
         */
        const val SEPARATOR = "  |  "
        // 个人中心换封面的key
        const val KEY_HAS_CHANGE_COVER_BG = "key_has_change1_c1o1ver_bg"
    }

    /**
     * Declared after every property, so it runs once all views, the adapter field and the menu
     * listener have been initialized.
     */
    init {
        with(pullLeftRefreshLayout) {
            this?.setOnRefreshListener(object : PullLeftToRefreshLayout.OnRefreshListener {
                // Pulling the similar-user list past its end opens the full similar-user screen
                // for the shown user, or for id 0 before any bind.
                override fun onRefresh() {
                    mActivity?.let { activity ->
                        EventTracker.trackEventAndLog(activity, "fetch_more_recommed_user")
                        RecommendSimilarIUserActivity.launch(activity, mUser?.id ?: 0)
                    }
                }
            })
            this?.setOnScrollListener(object : OnScrollListener {
                override fun onScrollChange(scrolling: Boolean) {
                    // Asks the parents not to steal touches while the list scrolls, so horizontal
                    // drags stay with the list.
                    rvRecommendSimilarUser?.requestDisallowInterceptTouchEvent(true)
                }
            })
        }

        ivBusinessCard?.setOnClickListener(this)
        tvSendMsg?.setOnClickListener(this)
        followButton?.setOnClickListener(this)
        tvEditProfile?.setOnClickListener(this)
        ivSendGift?.setOnClickListener(this)
        tvMoreBadge?.setOnClickListener(this)
        tvDesc?.setOnClickListener(this)
        ivMemberIcon?.setOnClickListener(this)
        ivRecommendSimilarClose?.setOnClickListener(this)
        // Both follow-state icons are turned off and the padding is set to 15dp horizontally and
        // 6dp vertically before the theme background is applied.
        followButton?.setIconEnable(false)
        followButton?.setFollowedIconEnable(false)
        val dy1 = mActivity?.resources?.getDimensionPixelSize(R.dimen.spacing_15dp) ?: 0
        val dy2 = mActivity?.resources?.getDimensionPixelSize(R.dimen.spacing_6dp) ?: 0
        followButton?.setBgPadding(dy1, dy2, dy1, dy2)
        setFollowBtnBg()
        val padding = mActivity?.resources?.getDimensionPixelSize(R.dimen.spacing_115dp) ?: 0
        // The nickname is capped at the screen width minus 115dp.
        tvNickName?.maxWidth = ScreenUtils.getScreenWidth() - padding

        //封面的图片比例是5:2
        ivCover?.layoutParams?.height = ScreenUtils.getScreenWidth() / 5 * 2
        viewCover?.layoutParams?.height = ScreenUtils.getScreenWidth() / 5 * 2
    }
}
