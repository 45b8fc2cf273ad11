/*
 * Shows recommended authors, one row each, with an avatar, name, member badge, recommendation
 * reason, description, a follow button and an optional dislike button. The adapter picks a list or
 * card row layout from its type value. It gives each holder the item, its position, whether it is
 * the last row, a tracking label and the adapter's own dislike listener. A dislike tap in a holder
 * flows back into that listener, which removes the row here and then tells the outer listener set
 * through setRemoveCardListener. Follow taps go through a login check and a network call that
 * flips the author's following flag and redraws the button.
 */
package com.obrovan.jshulib.flow.adapter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter
import com.sybevik.jianshu.common.glide.ImageLoader
import com.sybevik.jianshu.common.util.ActivityUtils
import com.sybevik.jianshu.common.util.ViewUtils
import com.sybevik.jianshu.common.view.FollowButton
import com.sybevik.jianshu.core.http.ApiManager
import com.sybevik.jianshu.core.http.models.ResponseBean
import com.sybevik.jianshu.core.http.models.flow.FlowRecommendItem
import com.sybevik.jianshu.core.http.models.flow.FlowRecommendItemUser
import com.sybevik.jianshu.core.http.models.flow.Mon
import com.sybevik.jianshu.core.utils.LoginChecker
import com.obrovan.jshulib.R
import com.obrovan.jshulib.flow.util.OnDislikeListener
import com.obrovan.jshulib.member.MemberBadgeUtil
import com.obrovan.jshulib.response.ResponseSubscriber
import com.obrovan.wireless.tracker.AnalysisParams
import com.obrovan.wireless.tracker.EventTracker
import com.obrovan.wireless.tracker.UrlReporter
import jianshu.foundation.bus.BusinessBus
import jianshu.foundation.util.ImageUrlUtil

/**
 * 推荐作者列表
 *
 */
class FlowAuthorCardAdapter(private var mType: Int?, authors: List<FlowRecommendItem<FlowRecommendItemUser>>?) : AutoFlipOverRecyclerViewAdapter<FlowRecommendItem<FlowRecommendItemUser>>() {
    // 记录是否是用户详情页面的作者
    private var isDetailPage: Boolean = false
    /**
     * Optional outer listener. It hears about a removal only after the row is already gone from
     * this adapter, and it always gets -1 as the parent position.
     */
    private var removeCardListener: OnDislikeListener? = null

    /**
     * A null author list leaves the items inherited from the base adapter untouched.
     */
    init {
        if (authors != null) {
            items = authors
        }
    }

    fun setIsDetailPage(isDetailPage: Boolean) {
        this.isDetailPage = isDetailPage
    }

    fun setRemoveCardListener(onDislikeListener: OnDislikeListener) {
        removeCardListener = onDislikeListener
    }

    /**
     * isLast is true only for the final position, e.g. position 4 when itemCount is 5. The
     * tracking label depends on both mType and isDetailPage, so setIsDetailPage should be called
     * before rows bind.
     */
    override fun onBindItemViewHolder(holder: BaseRecyclerViewAdapter.ThemeViewHolder?, position: Int) {
        super.onBindItemViewHolder(holder, position)
        (holder as AuthorCardViewHolder).bindDatas(
            mType,
            getItem(position),
            position,
            position == itemCount - 1,
            AnalysisParams.getInfoFlowLabel(mType, isDetailPage),
            dislikeListener
        )
    }

    /**
     * viewType is ignored and the layout depends only on mType. Null or 12 gives the list layout,
     * 13 gives the card layout, and any other value also falls back to the list layout.
     */
    override fun onCreateItemViewHolder(parent: ViewGroup?, viewType: Int): BaseRecyclerViewAdapter.ThemeViewHolder {
        return when {
            mType == null || mType == 12 -> AuthorCardViewHolder.createList(parent)//推荐作者不使用卡片了，用列表
            mType == 13 -> AuthorCardViewHolder.createCard(parent)
            else -> AuthorCardViewHolder.createList(parent)
        }
    }

    /**
     * Every holder gets this listener. It ignores the parentPosition it receives and forwards -1
     * instead.
     */
    private val dislikeListener = object : OnDislikeListener {
        override fun onDislike(parentPosition: Int, position: Int) {
            // The position is the one captured when the row was bound, so it must still match the
            // item's index at click time.
            removeItem(position)
            removeCardListener?.onDislike(-1, position)
        }
    }

    class AuthorCardViewHolder(itemView: View) : BaseRecyclerViewAdapter.ThemeViewHolder(itemView) {
        private var ivAvatar: ImageView? = mViewBuilder.setUnusedAttr(R.id.iv_author_avatar).build()
        private var tvAuthorName: TextView? = mViewBuilder.setUnusedAttr(R.id.tv_author_name).setColor2fb1Text().build()
        private var ivBadge: ImageView = itemView.findViewById(R.id.iv_badge)
        private var tvRecommendReason: TextView? = mViewBuilder.setUnusedAttr(R.id.tv_recommend_reason).setColor2fb1Text().build()
        private var tvDesc: TextView? = mViewBuilder.setUnusedAttr(R.id.tv_desc).setGray500Text().build()
        private var btnFollowState: FollowButton? = mViewBuilder.setUnusedAttr(R.id.btn_follow_state).build()
        private var ivDislike: ImageView? = mViewBuilder.setUnusedAttr(R.id.iv_dislike).build()
        private var divider: View? = mViewBuilder.setUnusedAttr(R.id.divider).setListDividerBackground().build()
        /**
         * Left inset for the divider in list mode, read once per holder from the 70dp dimension in
         * pixels.
         */
        private var dividerMarginLeft: Int = 0

        init {
            dividerMarginLeft = itemView.context.resources.getDimensionPixelSize(R.dimen.spacing_70dp)
        }


        /**
         * Holders are reused across positions, so every view is filled again from the item and
         * every click listener is set anew on each bind.
         */
        fun bindDatas(
            type: Int?,
            recommendItem: FlowRecommendItem<FlowRecommendItemUser>,
            position: Int,
            isLast: Boolean,
            viewFrom: String,
            onDislikeListener: OnDislikeListener
        ) {

            //头像
            ImageLoader.loadCropCircleImage(
                ImageUrlUtil.smallAvatarUrl(ImageUrlUtil.withHttpsPrefix(recommendItem.item?.avatar)),
                ivAvatar
            )
            // A null user gives an empty name and a hidden badge.
            tvAuthorName?.text = recommendItem.item?.nickname ?: ""
            if (recommendItem.item != null) {
                MemberBadgeUtil.initMemberBadge(ivBadge, recommendItem.item!!)
            } else {
                ivBadge?.visibility = View.GONE
            }

            //推荐原因
            if (TextUtils.isEmpty(recommendItem.recommend_reason)) {
                // An empty or null reason falls back to the maybe_like string resource.
                tvRecommendReason?.text = itemView.context.getString(R.string.maybe_like)
            } else {
                tvRecommendReason?.text = recommendItem.recommend_reason
            }

            //简介
            if (TextUtils.isEmpty(recommendItem.desc)) {
                // An empty or null description falls back to the no_intro string resource.
                tvDesc?.text = itemView.context.getString(R.string.no_intro)
            } else {
                tvDesc?.text = recommendItem.desc
            }

            // Only types 12 and 13 touch the divider margin. With 12, the last row's divider
            // starts at 0 and the others start at dividerMarginLeft. With 13, the margin is always
            // 0. Any other type keeps whatever margin the layout or an earlier bind left.
            when (type) {
                12 -> {//推荐作者不使用卡片了，用列表
                    (divider?.layoutParams as ViewGroup.MarginLayoutParams).leftMargin = if (isLast) 0 else dividerMarginLeft
                }

                13 -> {
                    (divider?.layoutParams as ViewGroup.MarginLayoutParams).leftMargin = 0
                }
            }


            //关注状态
            btnFollowState?.let { button ->
                button.toggle(recommendItem.item?.isFollowing_user ?: false, recommendItem.item?.isFollowed_by_user ?: false)

                button.setOnClickListener {
                    // Rapid repeat taps are dropped, so one tap starts at most one follow request.
                    if (!ViewUtils.isRapidClick()) {
                        followUser(recommendItem.item as FlowRecommendItemUser, viewFrom)
                    }
                }
            }

            // The dislike button is visible only when the item's remove_button_object carries at
            // least one click URL. Otherwise it is GONE, though it still gets a click listener.
            ivDislike?.let {
                //删除按钮是否需要显示
                it.visibility = if (recommendItem.remove_button_object?.mon?.clickUrls.isNullOrEmpty()) View.GONE else View.VISIBLE

                it.setOnClickListener {
                    dislike(position, recommendItem.remove_button_object?.mon, onDislikeListener)
                }
            }

            // A row tap opens the user center for the author id with the tracking label. It
            // reports the item's own click URLs, which are separate from the dislike URLs.
            itemView.setOnClickListener {
                if (!ViewUtils.isRapidClick()) {
                    BusinessBus.post(ActivityUtils.findActivity(itemView.context), "mainApps/toUserCenter", recommendItem.item?.id, viewFrom)
                    UrlReporter.reportClickUrls(recommendItem.mon)
                }
            }

        }

        private fun followUser(author: FlowRecommendItemUser, viewFrom: String) {
            // Without a login, the login screen is requested and no loading state or request is
            // started.
            if (!LoginChecker.isLoggedIn()) {
                BusinessBus.post(ActivityUtils.findActivity(itemView.context), "login/callCommonLoginActivity")
                return
            }

            // loading
            btnFollowState?.startLoading()
            // The request passes the opposite of the current following flag, so an author not yet
            // followed yields true.
            ApiManager.getInstance().setTopNote(author.id.toString(), !author.isFollowing_user, object : ResponseSubscriber<ResponseBean>() {
                override fun onSuccess(model: ResponseBean) {
                    super.onSuccess(model)
                    author?.let {
                        // The local flag is flipped only on success, so it then matches the state
                        // that was requested.
                        it.isFollowing_user = !it.isFollowing_user
                    }
                    // The follow-target event is tracked only when the author is now followed. The
                    // follow action event records both directions.
                    if (author.isFollowing_user)
                        EventTracker.trackFollowTarget(itemView.context, author.nickname, "用户")
                    EventTracker.trackFollowAction(itemView.context, viewFrom, author.isFollowing_user)

                }

                // Once the call completes, the button is redrawn from the author's current flags.
                // After a success, these are the flipped values.
                override fun onCompleted() {
                    btnFollowState?.toggle(author.isFollowing_user, author.isFollowed_by_user)
                }
            })
        }

        /**
         * Rapid repeat taps are dropped. Otherwise the listener is told first, and the removal
         * click URLs are reported after it.
         */
        private fun dislike(position: Int, mon: Mon?, onDislikeListener: OnDislikeListener?) {
            if (ViewUtils.isRapidClick())
                return

            onDislikeListener?.onDislike(-1, position)
            UrlReporter.reportClickUrls(mon)
        }

        companion object {
            /**
             * List rows turn off the follow button's followed icon. Card rows keep the button's
             * default.
             */
            fun createList(parent: ViewGroup?): AuthorCardViewHolder {
                val itemView = LayoutInflater.from(parent?.context).inflate(R.layout.item_discover_recommend_author_list, parent, false)
                return AuthorCardViewHolder(itemView).apply { btnFollowState?.setFollowedIconEnable(false) }
            }

            fun createCard(parent: ViewGroup?): AuthorCardViewHolder {
                val itemView = LayoutInflater.from(parent?.context).inflate(R.layout.item_discover_recommend_author_card, parent, false)
                return AuthorCardViewHolder(itemView)
            }
        }
    }
}
