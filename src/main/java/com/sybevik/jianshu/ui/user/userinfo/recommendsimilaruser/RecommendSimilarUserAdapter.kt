/*
 * Shows recommended similar users in one of two layouts, chosen once by realType: a compact card
 * for the user center, or a fuller row with a reason and an intro for the view-all page.
 * onCreateItemViewHolder builds the holder for that layout, and onBindItemViewHolder fills it and
 * wires its dislike icon, which drops the row from allItems, animates the removal and logs a close
 * event. Each holder shows the avatar, badge, name and a follow button, and a tap on the row opens
 * the user's page. The follow button calls the server and flips the local flag only on success.
 * Holders recolor themselves in switchTheme.
 */
package com.sybevik.jianshu.ui.user.userinfo.recommendsimilaruser

import android.app.Activity
import android.content.Context
import android.text.Html
import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter
import com.sybevik.jianshu.common.glide.ImageLoader
import com.sybevik.jianshu.common.view.FollowButton
import com.sybevik.jianshu.core.http.ApiManager
import com.sybevik.jianshu.core.http.models.ResponseBean
import com.sybevik.jianshu.core.http.models.SimilarRecommendUserModel
import com.sybevik.jianshu.jsuser.R
import com.sybevik.jianshu.ui.user.userinfo.UserCenterActivity
import com.obrovan.jshulib.member.MemberBadgeUtil
import com.obrovan.jshulib.response.ResponseSubscriber
import com.obrovan.wireless.tracker.EventTracker
import com.obrovan.wireless.tracker.UrlReporter

/**
 * realType never changes after construction; any value other than the two constants makes
 * onCreateItemViewHolder return null and onBindItemViewHolder bind nothing of its own.
 */
class RecommendSimilarUserAdapter(val context: Context, private val realType: Int) : AutoFlipOverRecyclerViewAdapter<SimilarRecommendUserModel>() {
    /**
     * Only consulted in TYPE_USER_CENTER mode; while it is null, emptying the list notifies no
     * one.
     */
    private var removeListener: IAllItemRemovedListener? = null

    companion object {
        const val TYPE_USER_CENTER = 1 //用户中心推荐
        const val TYPE_VIEW_ALL = 2 //查看所有
    }

    fun setAllItemMovedListener(removeListener: IAllItemRemovedListener) {
        this.removeListener = removeListener
    }

    /**
     * The holder class is checked against realType, so the extra binding runs only when the holder
     * matches the mode. Each bind replaces the dislike listener, so a recycled holder never keeps
     * the handler of its earlier item.
     */
    override fun onBindItemViewHolder(holder: BaseRecyclerViewAdapter.ThemeViewHolder?, position: Int) {
        super.onBindItemViewHolder(holder, position)
        when (realType) {
            TYPE_USER_CENTER -> {
                if (holder is SimilarUserCenterHolder) {
                    val data = getItem(position)
                    holder.bindRecyclerNote(data)
                    holder.ivDislike.setOnClickListener {
                        // The row's position now, not the one it was bound at: earlier removals
                        // move it up, and a row already removed has none.
                        val index = holder.adapterPosition
                        if (index == RecyclerView.NO_POSITION) return@setOnClickListener
                        allItems.removeAt(index)
                        notifyItemRemoved(index)
                        EventTracker.trackEventAndLog(context, "close_recommend_user")
                        // data is the item captured when this holder was bound, so the reported
                        // URLs belong to the row the user dismissed, not to whatever now sits at
                        // its index.
                        UrlReporter.reportClickUrls(data?.remove_button_object?.mon)

                        //所有条目都移除后通知监听者
                        if (allItems != null && allItems.isEmpty()) {
                            removeListener?.allItemMoved()
                        }
                    }
                }
            }
            // This mode removes rows the same way but never tells the listener when the list
            // empties.
            TYPE_VIEW_ALL -> {
                if (holder is SimilarViewAllUserHolder) {
                    val data = getItem(position)
                    holder.bindData(getItem(position))
                    holder.ivDislike.setOnClickListener {
                        val index = holder.adapterPosition
                        if (index == RecyclerView.NO_POSITION) return@setOnClickListener
                        allItems.removeAt(index)
                        notifyItemRemoved(index)
                        EventTracker.trackEventAndLog(context, "close_recommend_user")
                        UrlReporter.reportClickUrls(data?.remove_button_object?.mon)
                    }
                }
            }
        }
    }

    /**
     * viewType is ignored; every row in one adapter gets the same layout.
     */
    override fun onCreateItemViewHolder(parent: ViewGroup?, viewType: Int): BaseRecyclerViewAdapter.ThemeViewHolder? {
        return when (realType) {
            TYPE_USER_CENTER -> {
                val view = LayoutInflater.from(context).inflate(R.layout.holder_similar_recommend_user, parent, false)
                return SimilarUserCenterHolder(view)
            }
            TYPE_VIEW_ALL -> {
                val view = LayoutInflater.from(context).inflate(R.layout.item_discover_recommend_author_list, parent, false) // 查看所有：风格跟发现页里类似
                return SimilarViewAllUserHolder(view)
            }
            else -> {
                null
            }
        }
    }

    /**
     * Compact card for the user center, with its follow button and dislike icon exposed for the
     * adapter to wire.
     */
    private class SimilarUserCenterHolder(itemView: View) : BaseRecyclerViewAdapter.ThemeViewHolder(itemView) {
        val context = itemView.context
        val avatar = itemView.findViewById<ImageView>(R.id.iv_author_avatar)
        val tvName = itemView.findViewById<TextView>(R.id.tv_author_name)
        val ivbadge = itemView.findViewById<ImageView>(R.id.iv_badge)
        val divider = itemView.findViewById<View>(R.id.divider)
        val btnFollow = itemView.findViewById<FollowButton>(R.id.btn_follow_state)
        val ivDislike = itemView.findViewById<ImageView>(R.id.iv_dislike)
        val root = itemView.findViewById<RelativeLayout>(R.id.root)


        /**
         * Sets the follow and row-tap listeners on every bind, so they always act on the user
         * bound last.
         */
        fun bindRecyclerNote(data: SimilarRecommendUserModel) {
            val user = data.item

            ImageLoader.loadAvatar(context, avatar, user.avatar)
            MemberBadgeUtil.initMemberBadge(ivbadge, data)
            tvName.text = user.nickname
            btnFollow.toggle(user.is_following_user, user.is_followed_by_user)

            //关注
            btnFollow.setOnClickListener {
                // The button is put into its loading state before the request; only the success
                // path below calls toggle again.
                btnFollow.startLoading()
                // Sends the inverse of the current flag, so a click follows a user not yet
                // followed and unfollows one already followed. Example: is_following_user false
                // sends true, and only after success does the flag become true.
                ApiManager.getInstance().setTopNote(user.id.toString(), !user.is_following_user,
                        object : ResponseSubscriber<ResponseBean>() {
                            override fun onSuccess(model: ResponseBean?) {
                                super.onSuccess(model)
                                user.is_following_user = !user.is_following_user
                                btnFollow.toggle(user.is_following_user, user.is_followed_by_user) //更新关注按钮的状态（初始化，已关注，互相关注）
                                EventTracker.trackFollowUser(context, "关注用户后引导", true)
                            }
                        })
            }

            //用户详情点击
            root.setOnClickListener {
                // context comes from itemView, which the adapter inflates with its own context, so
                // the adapter must be built with an Activity or this cast fails.
                UserCenterActivity.start(context as Activity, user.id.toString())
            }
        }

        /**
         * All three attributes are resolved into the same typedValue, so each resourceId must be
         * read right after its own resolveAttribute call, before the next one overwrites it.
         */
        override fun switchTheme(typedValue: TypedValue) {
            super.switchTheme(typedValue)
            context.theme.resolveAttribute(R.attr.card_corner_no_frame, typedValue, true)
            root.setBackgroundResource(typedValue.resourceId)
            context.theme.resolveAttribute(R.attr.color_2f_b1, typedValue, true)
            tvName.setTextColor(context.resources.getColor(typedValue.resourceId))
            context.theme.resolveAttribute(R.attr.listview_divider, typedValue, true)
            divider.setBackgroundResource(typedValue.resourceId)
        }
    }

    /**
     * Fuller row used on the view-all page, styled like the discovery page's author list.
     */
    private class SimilarViewAllUserHolder(itemView: View) : BaseRecyclerViewAdapter.ThemeViewHolder(itemView) {
        val context = itemView.context
        private val root: RelativeLayout = itemView.findViewById(R.id.root)
        private val avatar: ImageView = itemView.findViewById(R.id.iv_author_avatar)
        private val tvName: TextView = itemView.findViewById(R.id.tv_author_name)
        private val ivBadge: ImageView = itemView.findViewById(R.id.iv_badge)
        private val tvRecommendReason: TextView = itemView.findViewById(R.id.tv_recommend_reason)
        private val tvDesc: TextView = itemView.findViewById(R.id.tv_desc)
        private val btnFollow: FollowButton = itemView.findViewById(R.id.btn_follow_state)
        var ivDislike: ImageView = itemView.findViewById(R.id.iv_dislike)
        private val divider: View = itemView.findViewById(R.id.divider)

        fun bindData(data: SimilarRecommendUserModel) {
            val user = data.item

            ImageLoader.loadAvatar(context, avatar, user.avatar)
            tvName.text = user.nickname
            MemberBadgeUtil.initMemberBadge(ivBadge, data)

            tvRecommendReason.text = data.recommend_reason
            // A null or empty reason hides the view instead of leaving a blank line.
            tvRecommendReason.visibility = if (!TextUtils.isEmpty(data.recommend_reason)) View.VISIBLE else View.GONE

            // The intro is rendered as HTML; when it is empty, a fixed placeholder meaning "no
            // intro yet" is shown instead.
            tvDesc.text = if (!TextUtils.isEmpty(user.intro_compiled)) Html.fromHtml(user.intro_compiled) else "暂无简介"

            btnFollow.toggle(user.is_following_user, user.is_followed_by_user)
            // Unlike the user-center card, this button shows no loading state while the request
            // runs.
            btnFollow.setOnClickListener {
                //关注
                ApiManager.getInstance().setTopNote(user.id.toString(), !user.is_following_user,
                        object : ResponseSubscriber<ResponseBean>() {
                            override fun onSuccess(model: ResponseBean?) {
                                super.onSuccess(model)
                                // The flag is flipped only after success, so on failure the model
                                // and the button keep their earlier state.
                                user.is_following_user = !user.is_following_user
                                btnFollow.toggle(user.is_following_user, user.is_followed_by_user) //更新关注按钮的状态（初始化，已关注，互相关注）
                                EventTracker.trackFollowUser(context, "更多推荐用户", true)
                            }
                        })
            }
            root.setOnClickListener {
                UserCenterActivity.start(context as Activity, user.id.toString())
            }
        }

        /**
         * The name and the recommendation reason share one resolved color; the intro gets a
         * separate gray.
         */
        override fun switchTheme(typedValue: TypedValue) {
            super.switchTheme(typedValue)
            context.theme.resolveAttribute(R.attr.color_2f_b1, typedValue, true)
            tvName.setTextColor(context.resources.getColor(typedValue.resourceId))
            tvRecommendReason.setTextColor(context.resources.getColor(typedValue.resourceId))

            context.theme.resolveAttribute(R.attr.gray500, typedValue, true)
            tvDesc.setTextColor(context.resources.getColor(typedValue.resourceId))

            context.theme.resolveAttribute(R.attr.listview_divider, typedValue, true)
            divider.setBackgroundResource(typedValue.resourceId)
        }
    }


    //所有item消失后，要公布消息
    interface IAllItemRemovedListener {
        /**
         * Called once the last row of the user-center list has been dismissed through its dislike
         * icon.
         */
        fun allItemMoved()
    }
}
