/*
 * Builds the top block of the user's own page: it inflates one layout, then shows either a
 * logged-in or a logged-out panel and wires click handlers for the profile, the content cards and
 * the asset entries. The constructor reads the session user and a login-status attribute, then
 * calls renderView. Later refreshes go through updateViewInfo, which re-reads the session user and
 * login state before switching panels. The mUser field is read again inside click handlers when
 * they fire, so they act on whichever user the last refresh stored. The login panel fills in the
 * nickname, the counts and the total assets, which are shown with at most three decimals.
 */
package com.sybevik.jianshu.ui.user.usertab.widget

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.sybevik.jianshu.R
import com.sybevik.jianshu.common.view.mine.CommonUserPageView
import com.sybevik.jianshu.core.http.models.TraceEventMessage
import com.sybevik.jianshu.core.http.models.UserRB
import com.sybevik.jianshu.core.user.UserSessionManager
import com.sybevik.jianshu.core.utils.ApiUrls
import com.sybevik.jianshu.core.utils.LoginChecker
import com.sybevik.jianshu.ui.user.account.wallet.activity.MineBookCaseActivity
import com.sybevik.jianshu.ui.user.likeandcollection.activity.UserLikeAndCollectionActivity
import com.sybevik.jianshu.ui.user.userarticle.UserArticleActivity
import com.sybevik.jianshu.ui.user.userinfo.MineFollowedActivity
import com.sybevik.jianshu.ui.user.userinfo.UserCenterActivity
import com.sybevik.jianshu.ui.user.userinfo.UserFollowingActivity
import com.sybevik.jianshu.ui.user.usertab.manager.UserMiscInfoManager
import com.obrovan.jshulib.member.MemberBadgeUtil
import com.obrovan.jshulib.member.MemberManager
import com.obrovan.jshulib.urlroute.UrlRouter
import com.obrovan.jshulib.utils.AppealSignFactory
import com.obrovan.jshulib.widget.AvatarWidgetImageView
import com.obrovan.jshulib.widget.floatview.NewUserGiftABTesting
import com.obrovan.wireless.tracker.EventTracker

import java.math.BigDecimal

import jianshu.foundation.bus.BusinessBus
import jianshu.foundation.util.NumberFormatUtil

/**
 * The init block runs in a fixed order: the layout is inflated first, so every later findViewById
 * call can resolve; then the attribute is read and the panel is rendered.
 */
class UserPageTopInfoView @JvmOverloads constructor(private val mContext: Context, attributes: AttributeSet?, defStyleAttr: Int) : RelativeLayout(mContext, attributes, defStyleAttr) {
    private val mInfalter: LayoutInflater
    /**
     * Public copy of the AttributeSet given to the constructor; this file never reads it again.
     */
    var attributes: AttributeSet? = null
    /**
     * Holds STATUS_LOGIN or STATUS_UNLOGIN once set; it stays 0 when no attributes are given, and
     * then switchLoginStatus matches no branch and neither panel is toggled.
     */
    private var mLoginStatus: Int = 0
    /**
     * Snapshot of the session user; it is null while logged out, and click handlers check it at
     * click time.
     */
    private var mUser: UserRB? = null

    init {
        this.attributes = attributes
        mUser = UserSessionManager.getInstance().currentUser
        mInfalter = LayoutInflater.from(mContext)
        initDefaultValues()
        extractAttrs(attributes)
        renderView()
    }

    private fun extractAttrs(attrs: AttributeSet?) {
        // Without attributes, for example from the one-argument constructor, mLoginStatus keeps
        // its initial value of 0.
        attrs ?: return
        // Only index 0 of the styleable is read, and it falls back to STATUS_UNLOGIN; the
        // TypedArray is recycled straight after, so it must not be used after that point.
        val typedArray = mContext.obtainStyledAttributes(attrs, com.obrovan.haruki.R.styleable.UserPageTopInfoView)
        mLoginStatus = typedArray.getInt(0, STATUS_UNLOGIN)
        typedArray.recycle()
    }

    private fun initDefaultValues() {
        // Attaches the inflated layout directly to this RelativeLayout, because attachToRoot is
        // true.
        mInfalter.inflate(com.obrovan.haruki.R.layout.item_user_page_top_info, this, true)
    }

    private fun renderLoginStatusView() {
        // Shows the logged-in panel and the certification row, then fills them from mUser;
        // updateUserInfo does nothing if mUser is null.
        findViewById<RelativeLayout>(com.obrovan.haruki.R.id.login_root).visibility = View.VISIBLE
        findViewById<RelativeLayout>(com.obrovan.haruki.R.id.unlogin_root).visibility = View.GONE
        findViewById<LinearLayout>(com.obrovan.haruki.R.id.lay_certified_state).visibility = View.VISIBLE
        updateUserInfo()
    }

    private fun renderUnloginStatusView() {
        findViewById<RelativeLayout>(com.obrovan.haruki.R.id.login_root).visibility = View.GONE
        findViewById<RelativeLayout>(com.obrovan.haruki.R.id.unlogin_root).visibility = View.VISIBLE
        // Calls initialStatus on the avatar widget before the logged-out panel is shown.
        findViewById<AvatarWidgetImageView>(com.obrovan.haruki.R.id.user_top_info_avatar_widget).initialStatus()
        findViewById<LinearLayout>(com.obrovan.haruki.R.id.lay_certified_state).visibility = View.GONE
        renderUnloginViewFunction()
    }

    private fun renderUnloginViewFunction() {
        // The gift image and its target URL both come from NewUserGiftABTesting and ApiUrls; a tap
        // opens the URL and logs a click trace.
        findViewById<ImageView>(com.obrovan.haruki.R.id.unlogin_fresh_guide).setImageResource(NewUserGiftABTesting.getNewUserGiftSmallImage())
        findViewById<ImageView>(com.obrovan.haruki.R.id.unlogin_fresh_guide).setOnClickListener(
                View.OnClickListener {
                    UrlRouter.openUrl(this@UserPageTopInfoView.mContext, ApiUrls.newbieGift)
                    NewUserGiftABTesting.traceEvent("click_newcomer_package", "我的")
                }
        )
        // Writes fixed zero counts so the cards do not keep numbers from an earlier logged-in
        // render.
        findViewById<CommonUserPageView>(com.obrovan.haruki.R.id.user_mine_article).setBottomSubTextStr("0篇私密")
        findViewById<CommonUserPageView>(com.obrovan.haruki.R.id.user_mine_posts).setBottomSubTextStr("0个帖子")
        findViewById<TextView>(com.obrovan.haruki.R.id.user_jewle_count).setText("总资产: 0")
        // The display trace is sent on every logged-out render, including each logged-out refresh
        // from updateViewInfo.
        NewUserGiftABTesting.traceEvent("display_newcomer_package", "我的")

    }

    private fun renderView() {
        // Click listeners are set only once, here at construction; updateViewInfo re-renders the
        // panels but does not call updateExtraFunction again.
        switchLoginStatus(mLoginStatus)
        updateExtraFunction()
    }

    private fun switchLoginStatus(loginStatus: Int) {
        when (loginStatus) {
        // 登录状态
            STATUS_LOGIN -> renderLoginStatusView()
        // 未登录状态
            STATUS_UNLOGIN -> renderUnloginStatusView()
        }
    }


    /**
     * Refresh entry point: takes the current session user, derives the login state from
     * LoginChecker rather than from the attribute, updates the card colours, badges and appeal
     * sign, and then redraws the matching panel.
     */
    fun updateViewInfo() {
        mUser = UserSessionManager.getInstance().currentUser
        mLoginStatus = if (!LoginChecker.isLoggedIn()) STATUS_UNLOGIN else STATUS_LOGIN
        updateThemeRes()
        // Missing user or missing flags count as false, so both badges are hidden when logged out.
        contractViewState(mUser?.real_name_auth ?: false,mUser?.contract_author ?: false)
        AppealSignFactory.initAppealFunction(findViewById<TextView>(com.obrovan.haruki.R.id.tv_locked_sign),mUser?.is_spammer ?: false)
        switchLoginStatus(mLoginStatus)
    }

    // 判断具体采用何种标记
    private fun contractViewState(realNeedShow: Boolean = false, contractNeedShow: Boolean = false) {
        // The two flags are independent, so both the certified and the signed badges can show
        // together.
        if (realNeedShow) {
            findViewById<ImageView>(com.obrovan.haruki.R.id.img_certified).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(com.obrovan.haruki.R.id.img_certified).visibility = View.GONE
        }
        if (contractNeedShow) {
            findViewById<ImageView>(com.obrovan.haruki.R.id.img_signed).visibility =View.VISIBLE
        }else{
            findViewById<ImageView>(com.obrovan.haruki.R.id.img_signed).visibility = View.GONE
        }
    }

    /**
     * Wires every header and card click; these listeners stay for the whole life of the view.
     */
    private fun updateExtraFunction() {
        /**
         * 页面头部操作项添加
         */
        val isLogin = {
            if (LoginChecker.isLoggedIn()) {
                true
            } else {
                BusinessBus.post(mContext, "login/callCommonLoginActivity")
                false
            }
        }
        setOnClickListener(
                View.OnClickListener {
                    // A tapped header opens the user centre with the user's id when a user is
                    // stored, else starts login; the event is tracked in both cases.
                    mUser?.let { user ->
                        UserCenterActivity.startWithSource(mContext as Activity, "" + user.id, "我的")
                    } ?: BusinessBus.post(mContext, "login/start_login")
                    EventTracker.trackEventAndLog(context, "view_my_detail_page")
                }
        )

        findViewById<CommonUserPageView>(com.obrovan.haruki.R.id.user_mine_article).apply {
            setOnClickListener(
                    View.OnClickListener {
                        // Requires both a login and a stored user, because mUser can still be null
                        // when a login finished but updateViewInfo has not yet run.
                        if (isLogin() && mUser != null) {
                            UserArticleActivity.launch(mContext as Activity)
                        }
                        EventTracker.trackEventAndLog(context, "click_my_note")
                    }
            )
        }
        findViewById<CommonUserPageView>(com.obrovan.haruki.R.id.user_mine_favirate).setOnClickListener(
                View.OnClickListener {
                    if (isLogin() && mUser != null) {
                        UserLikeAndCollectionActivity.launch(mContext as Activity)
                    }
                    EventTracker.trackEventAndLog(context, "click_likes_and_bookmarks")
                }
        )
        findViewById<CommonUserPageView>(com.obrovan.haruki.R.id.user_mine_posts).setOnClickListener(
                View.OnClickListener {
                    // Unlike the other cards, this one sends its tracking event only when logged
                    // in with a stored user.
                    if (isLogin()) {
                        mUser.let {
                            if (it != null) {
                                BusinessBus.post(mContext, "group/startMyPostsActivity/", it.id.toString() + "", "我的页面")
                                EventTracker.trackEvent("click_my_post")
                            }
                        }
                    }


                }
        )
        findViewById<CommonUserPageView>(com.obrovan.haruki.R.id.user_bookcase).apply {
            // Sets a fixed subtitle at setup; updateUserInfo does not change it later.
            setBottomSubTextStr("含已购内容")
            setOnClickListener(
                    View.OnClickListener {
                        if (isLogin() && mUser != null) {
                            MineBookCaseActivity.launch(mContext as Activity)
                        }
                        EventTracker.trackEventAndLog(mContext, "click_my_bookshelf")
                    }
            )
        }

        val diamondView = findViewById<CommonUserPageView>(com.obrovan.haruki.R.id.user_mine_diamond)
        val assetsView = findViewById<RelativeLayout>(com.obrovan.haruki.R.id.user_jewel_root)
        // The diamond card and the assets row share one behaviour: they open the same URL without
        // a login check.
        listOf<View>(diamondView, assetsView).forEach {
            it.setOnClickListener(
                    View.OnClickListener {
                        UrlRouter.openUrl(context, ApiUrls.fp)
                        EventTracker.trackEvent("click_my_jsd")
                    }
            )
        }

        findViewById<CommonUserPageView>(com.obrovan.haruki.R.id.user_mine_member).apply {
            setBottomSubTextStr("去广告")
            setOnClickListener {
                // Opens the club URL with a trace source, then updates the local misc-item click
                // status through UserMiscInfoManager.
                UrlRouter.openUrlWithTrace(mContext, ApiUrls.club, TraceEventMessage().apply {
                    source = "我的-简书会员按钮"
                })
                UserMiscInfoManager.getInstance().changeLocalMiscItemClickStatus(1, true)
                EventTracker.trackEventAndLog(mContext, "click_bottom_vipclub")
            }
        }

        // Hidden at setup, but a click listener is still attached below, so it only takes taps if
        // some other code makes it visible.
        findViewById<RelativeLayout>(com.obrovan.haruki.R.id.user_mine_gambling)?.visibility = View.GONE
        findViewById<CommonUserPageView>(com.obrovan.haruki.R.id.user_mine_gambling).setOnClickListener {
            if (isLogin()) {
                UrlRouter.openUrl(context, ApiUrls.lottery)
                EventTracker.trackEvent("click_my_jsd_lottery")
            }
        }
        findViewById<CommonUserPageView>(com.obrovan.haruki.R.id.user_ranking).setOnClickListener {
            if (isLogin()) {
                UrlRouter.openUrl(context, ApiUrls.fpNotice)
                EventTracker.trackEvent("click_my_jsd_rank")
            }
        }

    }


    private fun updateUserInfo() {
        // 获取积分
        fun getFPAmount(): String {
            if (mUser?.total_assets18 == null) {
                return "0"
            } else {
                mUser?.let {
                    val fpBig: BigDecimal = BigDecimal(it.total_assets18)
                    if (fpBig.compareTo(BigDecimal("0")) != 0) {
                        if (fpBig.compareTo(BigDecimal("1000000000000000")) == -1) {
                            return 0.0.let {
                                "< 0.001"
                            }
                        } else {
                            val calResult: String = 1000000000000000000.toBigDecimal().let {
                                fpBig.divide(it).toString()
                            }
                            // Keeps at most three digits after the dot: with the dot at index 2 in
                            // "12.3456", length minus index is 5, which is at least 4, so the cut
                            // is at index 6.
                            val indexDot = calResult.indexOf(".")
                            if (indexDot != -1) {
                                indexDot.let { index ->
                                    calResult.length.minus(index).let {
                                        if (it < 4) {
                                            index + it
                                        } else index + 4
                                    }
                                }.let { index ->
                                    return calResult.substring(0, index)
                                }
                            } else {
                                // A whole-number quotient has no dot, so it is returned unchanged.
                                return calResult
                            }
                        }
                    } else {
                        return "0"
                    }
                }
            } ?: run {
                return "0"
            }
        }

        mUser?.let { user ->
            user.avatar?.let {
                // The avatar is rendered only for a non-empty URL; a null or empty avatar leaves
                // the widget as it was.
                val widgetUrl = if (TextUtils.isEmpty(it)) null else it
                widgetUrl?.let {
                    findViewById<AvatarWidgetImageView>(com.obrovan.haruki.R.id.user_top_info_avatar_widget).renderData(it, user.avatar_widget)
                }

            }

            findViewById<TextView>(com.obrovan.haruki.R.id.login_user_name).apply {
                text = user.nickname
            }
            MemberBadgeUtil.dealingWithMemberBadge(mContext, findViewById<ImageView>(com.obrovan.haruki.R.id.login_vip_flag).findViewById<ImageView>(com.obrovan.haruki.R.id.login_vip_flag), user)
            findViewById<ImageView>(com.obrovan.haruki.R.id.login_vip_flag).setOnClickListener {
                MemberManager.instance.jumpToMemberWebPage(mContext, "我的页面头像旁")
            }
            findViewById<LinearLayout>(com.obrovan.haruki.R.id.login_follow_root).setOnClickListener(

                    View.OnClickListener {
                        MineFollowedActivity.launch(mContext)
                        EventTracker.trackEventAndLog(mContext, "view_my_followings_page")
                    }
            )
            findViewById<TextView>(com.obrovan.haruki.R.id.login_follow_count).apply {
                // Counts go through NumberFormatUtil.formatCount, which takes a Long, so they are
                // widened first.
                text = NumberFormatUtil.formatCount(user.following_count.toLong())
            }
            findViewById<LinearLayout>(com.obrovan.haruki.R.id.login_follower_root).setOnClickListener(

                    View.OnClickListener {
                        // Reads mUser again when tapped rather than using the captured user, so it
                        // uses the latest refresh.
                        UserFollowingActivity.start(
                                mContext as Activity, mUser!!.id.toString() + "", false)
                        EventTracker.trackEventAndLog(mContext, "view_my_followers_page")
                    }
            )

            findViewById<TextView>(com.obrovan.haruki.R.id.login_follower_count).apply {
                text = NumberFormatUtil.formatCount(user.followers_count.toLong())
            }
            findViewById<UserAuthorVerifyView>(com.obrovan.haruki.R.id.author_verify_view).updateAuthorVerifyingType(user.author_badge)
            /**
             * 更新 CommonUserPageView 内容数目
             */
            findViewById<CommonUserPageView>(com.obrovan.haruki.R.id.user_mine_article).setBottomSubTextStr("${user.private_notes_count}篇私密")
            findViewById<CommonUserPageView>(com.obrovan.haruki.R.id.user_mine_posts).setBottomSubTextStr("${user.public_posts_count}个帖子")

            // Shows 0 when LoginChecker reports logged out, even if a user object is still stored.
            findViewById<TextView>(com.obrovan.haruki.R.id.user_jewle_count).setText("总资产: ${if (LoginChecker.isLoggedIn()) getFPAmount() else 0}")
        }


    }


    /**
     * Passes no attributes, so the view renders no panel until updateViewInfo is called.
     */
    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attributes: AttributeSet) : this(context, attributes, 0)

    /**
     * These are the only two states switchLoginStatus handles; any other value renders neither
     * panel.
     */
    companion object {
        // 登录状态
        const val STATUS_LOGIN = 1001
        // 未登录状态
        const val STATUS_UNLOGIN = 1002
    }

    /**
     * Resolves the theme's gray900 attribute, following references because resolveRefs is true,
     * and applies that colour to the bottom text of all eight cards, so it follows a theme change
     * once updateViewInfo runs.
     */
    fun updateThemeRes() {
        val value = TypedValue()
        mContext.theme.resolveAttribute(R.attr.gray900, value, true)
        listOf(
                findViewById<CommonUserPageView>(com.obrovan.haruki.R.id.user_mine_article),
                findViewById<CommonUserPageView>(com.obrovan.haruki.R.id.user_mine_posts),
                findViewById<CommonUserPageView>(com.obrovan.haruki.R.id.user_mine_favirate),
                findViewById<CommonUserPageView>(com.obrovan.haruki.R.id.user_bookcase),
                findViewById<CommonUserPageView>(com.obrovan.haruki.R.id.user_mine_diamond),
                findViewById<CommonUserPageView>(com.obrovan.haruki.R.id.user_mine_member),
                findViewById<CommonUserPageView>(com.obrovan.haruki.R.id.user_mine_gambling),
                findViewById<CommonUserPageView>(com.obrovan.haruki.R.id.user_ranking))
                .forEach { it.setBottomTextColor(mContext.resources.getColor(value.resourceId)) }
    }
}
