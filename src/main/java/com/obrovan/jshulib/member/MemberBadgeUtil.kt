/*
 * Picks a single badge image for a user and puts it into an ImageView. The image is either the
 * author badge from the first entry of badges or an icon for the member type. Each overload for a
 * different user model copies badges and member into a new UserRB and delegates to initMemberBadge
 * with memberFirst. That method tries the two handlers in the chosen order and hides the view when
 * both return false. getMemberText separately turns a member type into a display label.
 */
package com.obrovan.jshulib.member

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import com.sybevik.jianshu.core.http.models.CommonUser
import com.sybevik.jianshu.core.http.models.IntroDetailModel
import com.sybevik.jianshu.core.http.models.SimilarRecommendUserModel
import com.sybevik.jianshu.core.http.models.UserRB
import com.sybevik.jianshu.core.http.models.UserSource
import com.sybevik.jianshu.core.http.models.flow.FlowNote
import com.sybevik.jianshu.core.http.models.flow.FlowRecommendItemUser
import com.bumptech.glide.Glide
import com.obrovan.jshulib.R
import jianshu.foundation.bus.BusinessBus

class MemberBadgeUtil {

    companion object {

        /**
         * 所有徽章判断
         * @param badgeImageView
         */
        fun initMemberBadge(badgeImageView: ImageView, user: CommonUser) {
            // The author badge is tried before the member badge.
            initMemberBadge(badgeImageView, user, false)
        }

        /**
         * 方法重载
         * @param badgeImageView
         * @param user
         * @param memberFirst
         */
        fun initMemberBadge(badgeImageView: ImageView, user: CommonUser, memberFirst: Boolean) {
            val context = badgeImageView.context

            // Each handler returns true only after it has set an image and made the view visible,
            // so the second handler runs only when the first found nothing. For a user with one
            // badge and type gold, memberFirst false shows the badge and true shows the gold icon;
            // a user with neither gets a GONE view.
            if (memberFirst) {
                if (!dealingWithMemberBadge(context, badgeImageView, user)) {
                    if (!dealingWithAuthorBadge(context, badgeImageView, user)) {
                        badgeImageView.visibility = View.GONE
                    }
                }
            } else {
                if (!dealingWithAuthorBadge(context, badgeImageView, user)) {
                    if (!dealingWithMemberBadge(context, badgeImageView, user)) {
                        badgeImageView.visibility = View.GONE
                    }
                }
            }
        }

        fun initMemberBadge(badgeImageView: ImageView, user: UserSource) {
            // Only non-null fields are copied, so a missing field keeps whatever UserRB starts
            // with.
            val commonUser = UserRB()
            if (user?.badges != null) {
                commonUser.badges = user?.badges
            }
            if (user?.member != null) {
                commonUser.member = user?.member
            }
            initMemberBadge(badgeImageView, commonUser)
        }

        fun initMemberBadge(badgeImageView: ImageView, user: FlowNote.UserBean) {
            val commonUser = UserRB()
            if (user?.badges != null) {
                commonUser.badges = user?.badges
            }
            if (user?.member != null) {
                commonUser.member = user?.member
            }
            initMemberBadge(badgeImageView, commonUser)
        }

        fun initMemberBadge(badgeImageView: ImageView, user: FlowRecommendItemUser) {
            val commonUser = UserRB()

            if (user?.badges != null) {
                commonUser.badges = user?.badges
            }
            if (user?.member != null) {
                commonUser.member = user?.member
            }
            initMemberBadge(badgeImageView, commonUser)
        }

        fun initMemberBadge(badgeImageView: ImageView, user: SimilarRecommendUserModel) {
            val commonUser = UserRB()
            // Badges and member are read from user.item; when item is null nothing is copied.
            if (user.item != null) {
                if (user.item.badges != null) {
                    commonUser.badges = user.item.badges
                }
                if (user.item.member != null) {
                    commonUser.member = user.item.member
                }
            }
            initMemberBadge(badgeImageView, commonUser)
        }

        fun initMemberBadge(badgeImageView: ImageView, introDetailModel: IntroDetailModel?) {
            // Unlike the other overloads, fields are copied even when null and the member icon is
            // tried first. A null model leaves both fields null, so both handlers return false and
            // the view is hidden.
            val commonUser = UserRB()
            commonUser.badges = introDetailModel?.badges
            commonUser.member = introDetailModel?.member
            initMemberBadge(badgeImageView, commonUser, true)
        }

        /**
         * 处理作者徽章
         * @param mAuthorBadge
         */
        fun dealingWithAuthorBadge(context: Context, mAuthorBadge: ImageView, user: CommonUser): Boolean {
            // Only the first badge is shown. A non-empty image_url is loaded as is; otherwise icon
            // 1 to 4 picks a bundled drawable, and any other value falls back to badge_1 (icon 7
            // shows badge_1). With no badges this returns false without touching the view.
            if (user?.badges != null && user.badges.size > 0) {
                val badges = user.badges[0]
                if (!TextUtils.isEmpty(badges.image_url)) {
                    Glide.with(context).load(badges.image_url).into(mAuthorBadge)
                } else {
                    var resId: Int = R.drawable.badge_1
                    when (badges.icon) {
                        1 -> resId = R.drawable.badge_1
                        2 -> resId = R.drawable.badge_2
                        3 -> resId = R.drawable.badge_3
                        4 -> resId = R.drawable.badge_4
                    }
                    Glide.with(context).load(resId).into(mAuthorBadge)
                }
                // Clearing the listener when there is no intro_url drops any listener left on the
                // same view by an earlier call.
                if (!TextUtils.isEmpty(badges.intro_url)) {
                    mAuthorBadge.setOnClickListener {
                        BusinessBus.post(context, "mainApps/startActionUri", badges.intro_url)
                    }
                } else {
                    mAuthorBadge.setOnClickListener(null)
                }
                mAuthorBadge.visibility = View.VISIBLE
                return true
            } else {
                return false
            }
        }

        fun dealingWithMemberBadge(context: Context, memberBadge: ImageView, user: CommonUser): Boolean {
            // A null member or an empty type returns false before any icon lookup.
            if ((user?.member == null) || TextUtils.isEmpty(user?.member?.type)) {
                return false
            }

            var memberIcon: Int? = null
            // Six types map to icons; for example, platina gives ic_user_platina_member.
            when (user?.member?.type) {
                "ordinary" -> memberIcon = R.drawable.icon_mine_member
                "distinguished" -> memberIcon = R.drawable.icon_mine_zunxiang_member
                "bronze" -> memberIcon = R.drawable.ic_user_bronze_member
                "silver" -> memberIcon = R.drawable.ic_user_silver_member
                "gold" -> memberIcon = R.drawable.ic_user_gold_member
                "platina" -> memberIcon = R.drawable.ic_user_platina_member
            }

            // A type not listed above is treated as no member badge, and false is returned.
            if (memberIcon == null) {
                return false
            }
            Glide.with(context).load(memberIcon).into(memberBadge)

            // The click always opens the member web page with a fixed source label. Unlike the
            // author handler, this one never clears the listener.
            memberBadge?.setOnClickListener {
                MemberManager.instance.jumpToMemberWebPage(context, "我的页面头像旁")
            }

            memberBadge?.visibility = View.VISIBLE

            return true
        }

        /**
         * Display labels returned by getMemberText, one for each type that dealingWithMemberBadge
         * handles.
         */
        const val CONST_MEMBER_TYPE_ORDINARY = "普通会员"
        const val CONST_MEMBER_TYPE_BRONZE = "铜牌会员"
        const val CONST_MEMBER_TYPE_SILVER = "银牌会员"
        const val CONST_MEMBER_TYPE_GOLD = "金牌会员"
        const val CONST_MEMBER_TYPE_PLATINA = "白金会员"
        const val CONST_MEMBER_TYPE_DISTINGUISHED = "尊享会员"

        /**
         * 获取会员类型tab tag
         * @param memberType
         * @return
         */
        fun getMemberText(memberType: String): String {
            // Same six types as dealingWithMemberBadge, but any other value, empty included, falls
            // back to the ordinary label instead of yielding nothing. For example, gold gives
            // CONST_MEMBER_TYPE_GOLD and an unknown value gives CONST_MEMBER_TYPE_ORDINARY.
            return when (memberType) {
                "ordinary" -> CONST_MEMBER_TYPE_ORDINARY
                "bronze" -> CONST_MEMBER_TYPE_BRONZE
                "silver" -> CONST_MEMBER_TYPE_SILVER
                "gold" -> CONST_MEMBER_TYPE_GOLD
                "platina" -> CONST_MEMBER_TYPE_PLATINA
                "distinguished" -> CONST_MEMBER_TYPE_DISTINGUISHED
                else -> CONST_MEMBER_TYPE_ORDINARY
            }
        }
    }

}
