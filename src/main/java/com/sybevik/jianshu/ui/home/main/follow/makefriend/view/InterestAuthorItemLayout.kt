/*
 * Binds one recommended-author row from a UserRB: avatar thumbnail, nickname, member badge,
 * optional identity label, follower and like counts, and a follow button. Tapping the avatar, the
 * nickname or the whole row opens UserCenterActivity for that user. The follow button calls
 * setTopNote through ApiManager with the inverted following flag. Only on success does it flip
 * is_following_user on the UserRB, and in either outcome the CommonFollowView callback gets a
 * Triple of the success flag plus both relationship flags. Every view lookup and listener is
 * redone inside setItemData, so a reused row can be bound again.
 */
package com.sybevik.jianshu.ui.home.main.follow.makefriend.view

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.sybevik.jianshu.common.glide.ImageLoader
import com.sybevik.jianshu.common.util.DeviceUiUtils
import com.sybevik.jianshu.common.view.CommonFollowView
import com.sybevik.jianshu.common.view.rounded_imageview.RoundedImageView
import com.sybevik.jianshu.core.http.ApiManager
import com.sybevik.jianshu.core.http.models.ResponseBean
import com.sybevik.jianshu.core.http.models.UserRB
import com.sybevik.jianshu.ui.user.userinfo.UserCenterActivity
import com.obrovan.haruki.R
import com.obrovan.jshulib.member.MemberBadgeUtil
import com.obrovan.jshulib.response.ResponseSubscriber
import com.obrovan.wireless.tracker.EventTracker
import jianshu.foundation.util.ImageUrlUtil

/**
 * Children are looked up by id on each bind, so the views with these ids must already be inflated
 * into this layout before setItemData is called.
 */
class InterestAuthorItemLayout @JvmOverloads constructor(
    var mContext: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(mContext, attrs, defStyleAttr) {

    /**
     * A null user leaves every view as it was; otherwise each value below overwrites what an
     * earlier bind set.
     */
    fun setItemData(user: UserRB?) {
        user?.let {

            //load avatar
            ImageLoader.loadAvatar(
                context,
                findViewById<RoundedImageView>(R.id.rv_avatar),
                ImageUrlUtil.thumbnailUrl(
                    user.avatar,
                    DeviceUiUtils.dpToPx(40f),
                    DeviceUiUtils.dpToPx(40f)
                )
            )

            //load nickname,导航到用户详情页
            findViewById<TextView>(R.id.tv_nickname).text = user.nickname

            // setOnClickListener replaces any earlier listener, so rebinding points all three
            // targets at the new user; the cast requires mContext to be an Activity.
            arrayOf<View>(
                findViewById<RoundedImageView>(R.id.rv_avatar),
                findViewById<TextView>(R.id.tv_nickname),
                this
            ).forEach {
                it.setOnClickListener {
                    UserCenterActivity.start(mContext as Activity, user.id.toString())
                }

            }

            //load membership
            MemberBadgeUtil.initMemberBadge(findViewById<ImageView>(R.id.iv_badge), user)

            //load label from identity_tag
            val tvLabel = findViewById<TextView>(R.id.tv_label)
            // A null or empty identity_tag hides the label with GONE, so it takes no space in the
            // row.
            if (!TextUtils.isEmpty(user.identity_tag)) {
                tvLabel.text = user.identity_tag
                tvLabel.visibility = View.VISIBLE
            } else {
                tvLabel.visibility = View.GONE
            }

            // With followers_count 12 and total_likes_received 3 the text reads "12粉丝 3赞".
            findViewById<TextView>(R.id.tv_like_follow).text =
                "${user.followers_count}粉丝 ${user.total_likes_received}赞"

            with(findViewById<CommonFollowView>(R.id.follow_view)) {
                updateFollowStatus(user.is_followed_by_user, user.is_following_user)
                setViewClick { callback ->
                    EventTracker.trackEvent("follow_interest_friend")
                    // The flag sent is the opposite of the current state, so is_following_user
                    // true sends false.
                    ApiManager.getInstance()
                        .setTopNote(
                            user.id.toString(),
                            !user.is_following_user,
                            object : ResponseSubscriber<ResponseBean>() {
                                // The model is left unchanged, and the callback gets false with
                                // the old flags so the button can keep its previous state.
                                override fun onFailure(code: Int, errorMessage: String?) {
                                    super.onFailure(code, errorMessage)
                                    //失败
                                    callback.invoke(
                                        Triple(
                                            false,
                                            user.is_followed_by_user,
                                            user.is_following_user
                                        )
                                    )
                                }

                                // The flag is flipped before the callback, so the Triple carries
                                // the new state and postFollowEvent receives that same value.
                                override fun onSuccess(responseBean: ResponseBean?) {
                                    super.onSuccess(responseBean)
                                    //成功
                                    user.is_following_user = !user.is_following_user
                                    callback.invoke(
                                        Triple(
                                            true,
                                            user.is_followed_by_user,
                                            user.is_following_user
                                        )
                                    )
                                    postFollowEvent(user.is_following_user, user.id)
                                }
                            })
                }
            }

        }

    }


}
