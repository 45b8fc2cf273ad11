/*
 * Renders one user row in a follow list: setData fills the avatar, member badge, name, word and
 * like totals and the follow button, and makes a row tap open that user's page and report the
 * position to mClickItemListener. A follow tap needs a logged-in user. Otherwise it posts the
 * login route. handleFollowOrUnFollowAction flips item.is_following_user at once, shows a spinner,
 * calls the API and puts the old flag back if the call fails. Once the call finishes,
 * updateFollowingState redraws the button from the item. switchTheme re-applies theme attributes
 * to the same child views.
 */
package com.sybevik.jianshu.ui.user.userinfo.view

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.sybevik.jianshu.common.AppContext
import com.sybevik.jianshu.common.glide.ImageLoader
import com.sybevik.jianshu.core.http.ApiManager
import com.sybevik.jianshu.core.http.models.ResponseBean
import com.sybevik.jianshu.core.http.models.UserRB
import com.sybevik.jianshu.core.user.UserSessionManager
import com.sybevik.jianshu.core.utils.LoginChecker
import com.sybevik.jianshu.jsuser.R as UserR
import com.sybevik.jianshu.ui.user.userinfo.UserCenterActivity
import com.obrovan.jshulib.R
import com.obrovan.jshulib.response.ResponseSubscriber
import com.obrovan.jshulib.member.MemberBadgeUtil
import com.obrovan.wireless.tracker.EventTracker

import fr.castorflex.android.circularprogressbar.CircularProgressBar

import jianshu.foundation.bus.BusinessBus
import jianshu.foundation.util.LogUtil

class UserFollowedItemView : RelativeLayout {
    
    private lateinit var mContext: Context

    /**
     * Receives the position given to setData whenever the row is tapped; it does nothing by
     * default.
     */
    var mClickItemListener: (Int) -> Unit = {}

    var attributes: AttributeSet? = null
    /**
     * 40dp in pixels, used as the width and height of the requested avatar; at density 3 this is
     * 120.
     */
    private var defWidth: Int = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40f, context.resources.displayMetrics).toInt()

    /**
     * Both flags true gives both_follow, only the current user following gives has_follow, and
     * anything else, including being followed without following back, gives follow.
     */
    private fun getFollowingState(isCurrentUserFollowed: Boolean, isUserFollowedByCurrent: Boolean): String {
        return when {
            isUserFollowedByCurrent && isCurrentUserFollowed -> context.getString(R.string.both_follow)
            isCurrentUserFollowed -> context.getString(R.string.has_follow)
            else -> context.getString(R.string.follow)
        }
    }

    /**
     * Changes the flag on the same UserRB object passed to setData, so any list holding that
     * object sees the new state.
     */
    private fun handleFollowOrUnFollowAction(item: UserRB) {
        // Toggle right away; the old state is restored if the request fails
        val isCurrentUserFollowed = item.is_following_user
        item.is_following_user = !isCurrentUserFollowed
        loadingFollowing()
        ApiManager.getInstance()
                .setTopNote(item.id.toString(), !isCurrentUserFollowed, object : ResponseSubscriber<ResponseBean>() {
                    override fun onSuccess(responseBean: ResponseBean?) {
                        super.onSuccess(responseBean)
                        if (LogUtil.isDebugEnabled() && responseBean != null) {
                            LogUtil.debug(this, "requestFollowing onSuccess:" + responseBean.message)
                        }
                        // Each tracking call and the follow event use the new state, the negation
                        // of the captured old one.
                        EventTracker.trackFollowUser(context, "用户关注列表页", !isCurrentUserFollowed)
                        EventTracker.trackUserSubscription(AppContext.getContext(), item.id, false)
                        postFollowEvent(!isCurrentUserFollowed, item.id)
                    }

                    // Redraws from item.is_following_user, which holds the new state after success
                    // or the restored state if onFailure has reset it.
                    override fun onCompleted() {
                        updateFollowingState(item)
                    }

                    override fun onFailure(errorCode: Int, msg: String) {
                        super.onFailure(errorCode, msg)
                        item.is_following_user = isCurrentUserFollowed
                    }
                })
    }

    private fun isCurrentUser(id: Long): Boolean {
        // Returns false when no user is logged in, whatever the id.
        return UserSessionManager.getInstance().currentUser != null && UserSessionManager.getInstance().currentUserId == id
    }

    private fun loadingFollowing() {
        // INVISIBLE keeps the button's space so the row does not shift while the spinner shows.
        findViewById<LinearLayout>(UserR.id.ll_follow).visibility = View.INVISIBLE
        findViewById<CircularProgressBar>(UserR.id.follow_loading).visibility = View.VISIBLE
    }

    private fun updateFollowingState(item: UserRB) {
        findViewById<LinearLayout>(UserR.id.ll_follow).visibility = View.VISIBLE
        findViewById<CircularProgressBar>(UserR.id.follow_loading).visibility = View.GONE
        findViewById<TextView>(UserR.id.tv_follow).text = getFollowingState(item.is_following_user, item.is_followed_by_user)
        // The selected state lets the button background reflect following versus not following.
        findViewById<FrameLayout>(UserR.id.rl_follow).isSelected = item.is_following_user
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
    }

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        // Kept for the Activity cast in the row click and for the theme in switchTheme.
        this.mContext = context
        attributes = attrs
    }

    /**
     * A null item returns at once and leaves the views as a previous call bound them.
     */
    fun setData(item: UserRB?, position: Int) {
        if (item == null) {
            return
        }
        findViewById<UserFollowedItemView>(UserR.id.user_follow_root).setOnClickListener {
            // mContext must be an Activity, otherwise this cast throws ClassCastException.
            UserCenterActivity.startWithSource(mContext as Activity, item.id.toString(), "关注")
            mClickItemListener.invoke(position)
        }
        ImageLoader.loadAvatar(context, findViewById<ImageView>(UserR.id.avatar), item.getAvatar(defWidth, defWidth))
        MemberBadgeUtil.initMemberBadge(findViewById<ImageView>(UserR.id.iv_badge), item)
        findViewById<TextView>(UserR.id.tv_author_name).text = item.nickname
        // With 1200 words and 35 likes this shows "写了1200字, 获得35个赞".
        findViewById<TextView>(UserR.id.tv_author_info).text = String.format(
                "写了%d字, 获得%d个赞", item.total_wordage, item.total_likes_received)

        updateFollowingState(item)
        findViewById<FrameLayout>(UserR.id.rl_follow).setOnClickListener {
            // When not logged in, the login route is posted and the follow state is left
            // unchanged.
            if (!LoginChecker.isLoggedIn()) {
                BusinessBus.post(context, "login/start_login")
            } else {
                handleFollowOrUnFollowAction(item)
            }
        }

        // A user's own row hides the follow button but keeps its space.
        if (isCurrentUser(item.id)) {
            findViewById<FrameLayout>(UserR.id.rl_follow).visibility = View.INVISIBLE
        } else {
            findViewById<FrameLayout>(UserR.id.rl_follow).visibility = View.VISIBLE
        }
    }

    /**
     * The same typedValue is overwritten by each resolveAttribute call, so each read must come
     * straight after its own resolve.
     */
    fun switchTheme(typedValue: TypedValue) {
        val theme = mContext.theme
        // 条目
        theme.resolveAttribute(UserR.attr.press_selector, typedValue, true)
        findViewById<UserFollowedItemView>(UserR.id.user_follow_root).setBackgroundResource(typedValue.resourceId)
        theme.resolveAttribute(UserR.attr.avatar_border, typedValue, true)
        findViewById<ImageView>(UserR.id.avatar).setBackgroundResource(typedValue.resourceId)
        theme.resolveAttribute(UserR.attr.color_2f_b1, typedValue, true)
        // resourceId from the resolved attribute is used as a color resource here and for tv_info.
        findViewById<TextView>(UserR.id.tv_author_name).setTextColor(resources.getColor(typedValue.resourceId))
        findViewById<TextView>(UserR.id.tv_info).setTextColor(resources.getColor(typedValue.resourceId))
        theme.resolveAttribute(UserR.attr.color_99_88, typedValue, true)
        findViewById<TextView>(UserR.id.tv_author_info).setTextColor(resources.getColor(typedValue.resourceId))
        theme.resolveAttribute(UserR.attr.selector_shap_guanzhu, typedValue, true)
        findViewById<FrameLayout>(UserR.id.rl_follow).setBackgroundResource(typedValue.resourceId)
        theme.resolveAttribute(UserR.attr.listview_divider, typedValue, true)
        findViewById<View>(UserR.id.divider).setBackgroundResource(typedValue.resourceId)
    }

    fun hideDevider() {
        // The null check lets this run on layouts that have no divider view.
        if (findViewById<View>(UserR.id.divider) != null) {
            findViewById<View>(UserR.id.divider).visibility = View.GONE
        }
    }

    fun showDevider() {
        if (findViewById<View>(UserR.id.divider) != null) {
            findViewById<View>(UserR.id.divider).visibility = View.VISIBLE
        }
    }

}
