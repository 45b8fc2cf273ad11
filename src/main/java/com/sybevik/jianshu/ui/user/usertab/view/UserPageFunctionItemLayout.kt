/*
 * A settings-style layout for the user tab's first block. After inflation it wires click handlers
 * for the article, like/bookmark, posts and task entries, then fills the counts and the asset row
 * from a cached user snapshot. reloadUser re-reads that snapshot from UserManager and redraws.
 * applyViewBuilder forwards one theme builder to the four child entries. Entries that need an
 * account first run a login check, which posts a login route through BusinessBus when the user is
 * logged out.
 */
package com.sybevik.jianshu.ui.user.usertab.view

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.sybevik.jianshu.common.base.theme.builder.ViewBuilder
import com.sybevik.jianshu.common.events.model.JewelEvent
import com.sybevik.jianshu.common.glide.ImageLoader
import com.sybevik.jianshu.core.user.UserManager
import com.sybevik.jianshu.core.http.models.UserRB
import com.sybevik.jianshu.core.utils.AccountUtils
import com.sybevik.jianshu.core.utils.RouteKeys
import com.sybevik.jianshu.ui.user.likeandcollection.activity.UserLikeAndCollectionActivity
import com.sybevik.jianshu.ui.user.settings.main.view.BaseSettingLinearLayout
import com.sybevik.jianshu.ui.user.userarticle.UserArticleActivity
import com.obrovan.jshulib.urlroute.UrlRouter
import com.obrovan.wireless.tracker.Tracker
import java.math.BigDecimal
import java.util.ArrayList
import jianshu.foundation.bus.BusinessBus
import jianshu.foundation.event.EventBus
import kotlin.math.pow
import kotlinx.android.synthetic.main.layout_user_page_function_item.view.*

/**
 * 用户tab页面，下面的第一块数据区域
 */
class UserPageFunctionItemLayout @JvmOverloads constructor(mContext: Context, attributes: AttributeSet?, defStyleAttr: Int) : BaseSettingLinearLayout(mContext, attributes, defStyleAttr) {

    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attributes: AttributeSet) : this(context, attributes, 0)

    // Captured once at construction, so counts and assets stay stale until reloadUser replaces it.
    private var user: UserRB? = UserManager.getInstance().user

    override fun onFinishInflate() {
        super.onFinishInflate()
        // The synthetic child views exist only after inflation, so listeners are bound here;
        // binding also triggers the first refreshAll.
        bindClickListeners()
    }

    /**
     * 初始化点击事件
     */
    fun bindClickListeners() {
        // Returns true when logged in; otherwise it asks the login component to open and returns
        // false so the caller skips navigation.
        val commonLoginActivity = {
            if (AccountUtils.isLogin()) true else {
                BusinessBus.post(mContext, "login/callCommonLoginActivity")
                false
            }
        }

        user_mine_article.setOnClickListener {
            if (commonLoginActivity() && user != null) {
                // Casts the constructor context, which throws if the layout was inflated with a
                // non-Activity context.
                UserArticleActivity.start(mContext as Activity)
            }
            // Tracked on every click, even when the login check fails.
            Tracker.track(user_mine_article.context, "click_my_note")
        }

        user_mine_favirate.setOnClickListener {
            if (commonLoginActivity() && user != null) {
                UserLikeAndCollectionActivity.start(mContext as Activity)
            }
            Tracker.track(context, "click_likes_and_bookmarks")
        }

        user_mine_posts.setOnClickListener {
            if (commonLoginActivity()) {
                user?.let {
                    BusinessBus.post(mContext, "group/startMyPostsActivity/", it.id.toString(), "我的页面")
                    // Unlike the other entries, tracking here happens only after login succeeds
                    // and a user is cached.
                    Tracker.trackEvent("click_my_post")
                }
            }
        }


        user_encouragement_task.setBottomSubTextStr("领简书钻")
        user_encouragement_task.setOnClickListener {
            UrlRouter.open(mContext, RouteKeys.TASK)
            Tracker.track(mContext, "click_my_task")
        }

        refreshAll()
    }

    fun applyViewBuilder(viewBuilder: ViewBuilder?) {
        user_mine_article.setViewBuilder(viewBuilder)
        user_mine_favirate.setViewBuilder(viewBuilder)
        user_mine_posts.setViewBuilder(viewBuilder)
        user_encouragement_task.setViewBuilder(viewBuilder)
    }

    /**
     * 刷新整个界面
     */
    private fun refreshAll() {
        //刷新，文章数目，附言数目
        refreshCounts()
        //刷新钻石文字和图标
        refreshJewelSection()
    }

    /**
     * 刷新钻石文字和图标
     */
    private fun refreshJewelSection() {
        user_jewel_root.visibility = if (AccountUtils.isLogin()) View.VISIBLE else View.GONE
        // Each refresh installs a fresh listener, replacing the previous one.
        user_jewel_root.setOnClickListener {
            EventBus.getInstance().post(JewelEvent(2))
            Tracker.track(user_jewel_root.context, "click_my_diamond")
        }
        user_divider.visibility = if (AccountUtils.isLogin()) View.VISIBLE else View.GONE
        // Logged-out users see 0 without reading the cached user.
        user_jewle_count.text = "总资产: ${if (AccountUtils.isLogin()) getAmountText() else 0}"
        user_icon_jewel?.let {
            ImageLoader.load(user?.jsd_level?.icon, it)
            it.setOnClickListener {
                UrlRouter.open(user_icon_jewel.context, RouteKeys.JEWEL)
            }
        }
    }


    // 重新加载User
    fun reloadUser() {
        this.user = UserManager.getInstance().user
        refreshAll()
    }

    private fun getAmountText(): String {
        // The stored amount is scaled by 10^18. A missing amount shows "0".
        if (user?.total_assets18 == null) {
            return "0"
        } else {
            user?.let { user ->
                val value = BigDecimal(user.total_assets18)
                return when {
                    // 等于 0
                    value.compareTo(BigDecimal("0")) == 0 -> "0"
                    // 小于 0.001
                    value.compareTo(BigDecimal(10.0.pow(15))) == -1 -> "< 0.001"
                    else -> {
                        // Division by an exact power of ten always terminates, so divide without a
                        // rounding mode cannot fail here.
                        var tempStr = value.divide(BigDecimal(10.0.pow(18))).toString()
                        val dotIndex = tempStr.indexOf(".")
                        return when (dotIndex) {
                            //整数
                            -1 -> {
                                tempStr
                            }
                            else -> {
                                // Keeps at most three decimals by truncating, not rounding.
                                // 1234500000000000000 becomes "1.2345"; the dot is at index 1 and
                                // the length is 6, so the cut is at 5, giving "1.234". "1.5" has
                                // length 3, so it is kept whole.
                                val lastAmount = (if (tempStr.length - dotIndex < 4) tempStr.length - dotIndex else 4) + dotIndex
                                tempStr = tempStr.substring(0, lastAmount)
                                tempStr
                            }
                        }
                    }
                }
            }
        }
        // Reached only if user turns null between the check above and let.
        return "0"
    }


    /**
     * 刷新文章和附言数目
     */
    private fun refreshCounts() {
        // With no cached user, both subtitles fall back to zero counts.
        user?.let {
            user_mine_article.setBottomSubTextStr("${it.private_notes_count}篇私密")
            user_mine_posts.setBottomSubTextStr("${it.public_posts_count}个帖子")
        } ?: run {
            user_mine_article.setBottomSubTextStr("0篇私密")
            user_mine_posts.setBottomSubTextStr("0个帖子")
        }
    }

    // This layout reports no entries to hide on logout.
    override fun getItemsWhenLogout(): List<View> {
        return ArrayList()
    }

    override fun getUnSatisfiedItems(): List<View> {
        return ArrayList()
    }

    // Theming is applied only through applyViewBuilder; base-class notifications are ignored.
    override fun onViewBuilderChanged(viewBuilder: ViewBuilder?) {

    }
}
