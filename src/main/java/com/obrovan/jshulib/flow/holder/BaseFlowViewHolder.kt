/*
 * Binds the parts shared by feed items in a RecyclerView: a close button that opens the item's
 * menu, a recommendation-reason row and a colored footer tag. The three-argument bindData first
 * calls the overridable two-argument bindData, which records the dislike-guide position and
 * reports an impression, then binds the close button, the reason row and the tag in turn. Views
 * come from mViewBuilder or findViewById in the constructor and may be null when the layout lacks
 * them, so every access is null-safe. The companion's indexShowDislikeGuide is one value shared by
 * all holders.
 */
package com.obrovan.jshulib.flow.holder

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.CallSuper

import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter
import com.sybevik.jianshu.common.util.SafeToast
import com.sybevik.jianshu.common.util.ViewUtils
import com.sybevik.jianshu.core.http.models.FeedTraceEvent
import com.sybevik.jianshu.core.http.models.UserRB
import com.sybevik.jianshu.core.http.models.flow.Flow
import com.sybevik.jianshu.core.utils.LoginChecker
import com.obrovan.jshulib.R
import com.obrovan.jshulib.flow.adapter.FlowMenuManager
import com.obrovan.jshulib.flow.util.IRemovedItemListener
import com.obrovan.jshulib.member.MemberBadgeUtil
import com.obrovan.jshulib.widget.AvatarWidgetImageView
import com.obrovan.wireless.tracker.TrackingReporter
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper

import jianshu.foundation.bus.BusinessBus
import jianshu.foundation.util.ImageUrlUtil

open class BaseFlowViewHolder : BaseRecyclerViewAdapter.ThemeViewHolder {

    /**
     * Public and never assigned in this class, so it stays null unless set from outside; while
     * null, bindCloseIv does nothing visible and bindData never records a guide position.
     */
    var ivClose: ImageView? = null
    private var llRecommendReason: LinearLayout? = null
    private var ivAuthorAvatar: AvatarWidgetImageView? = null
    private var tvAuthorName: TextView? = null
    private var ivBadge: ImageView? = null
    private var tvRecommendReason: TextView? = null
    private var tvRecommendTag: TextView? = null

    /**
     * FLow的一些埋点
     */
    var traceEvent: FeedTraceEvent? = null

    /**
     * The constructor sets this to true; when it is false, bindData skips the impression report.
     */
    var tackImpEnable: Boolean = false

    constructor(itemView: View) : this(itemView, null)
    /**
     * Before each build() the builder is given the target id and, for the two text views, a gray
     * text style; the built view is then cast. The avatar, name, badge and reason views are only
     * looked up when the reason layout exists.
     */
    constructor(itemView: View, traceEvent: FeedTraceEvent?) : super(itemView) {
        this.traceEvent = traceEvent
        tackImpEnable = true
        var builder = mViewBuilder
        builder.setUnusedAttr(R.id.ll_recommend_reason)
        llRecommendReason = builder.build() as LinearLayout?
        llRecommendReason?.let { reasonLayout ->
            ivAuthorAvatar = reasonLayout.findViewById(R.id.iv_author_avatar)
            builder.setUnusedAttr(R.id.tv_author_name)
            builder.setGray700Text()
            tvAuthorName = builder.build() as TextView?
            ivBadge = reasonLayout.findViewById(R.id.iv_badge)
            builder.setUnusedAttr(R.id.tv_recommend_reason)
            builder.setGray500Text()
            tvRecommendReason = builder.build() as TextView?
        }
        tvRecommendTag = itemView.findViewById(R.id.tv_recommend_tag)
    }

    /**
     * Uses the string resource as the toast text shown after an item is removed.
     */
    fun bindCloseIv(flow: Flow?, removedItemListener: IRemovedItemListener?) {
        bindCloseIv(
            flow,
            removedItemListener,
            itemView.context.getString(R.string.decreate_recommendation)
        )
    }

    /**
     * The two-argument bindData runs first through virtual dispatch, so subclass binding and the
     * impression report happen before the shared views are bound.
     */
    open fun bindData(flow: Flow?, position: Int, dislikeListener: IRemovedItemListener?) {
        bindData(flow, position)
        bindCloseIv(flow, dislikeListener)
        bindRecommendReason(flow)
        bindRecommendTag(flow)
    }

    fun bindCloseIv(
        flow: Flow?,
        removedItemListener: IRemovedItemListener?,
        toastText: String?
    ) {
        // Hidden first so a recycled holder does not keep the button from an earlier item; it is
        // shown only when the flow has a menu.
        ivClose?.visibility = View.GONE
        if (flow != null && flow.menu != null) {
            ivClose?.visibility = View.VISIBLE
            ivClose?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // The menu receives the flow's mon value before it is shown.
                    flow.menu.setFlowMon(flow.mon)
                    // Wraps the caller's listener so the toast appears before the removal
                    // callback; with no listener the menu gets null and no toast is shown.
                    val listener: IRemovedItemListener? = if (removedItemListener == null) null
                    else object : IRemovedItemListener {
                        override fun onItemRemoved() {
                            if (toastText != null) {
                                SafeToast.showShort(itemView.context, toastText)
                            }
                            removedItemListener.onItemRemoved()
                        }
                    }
                    FlowMenuManager.showMenu(itemView.context, flow.menu, listener)
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                }

            })
        }
    }


    /**
     * Overrides must call super, or the guide position and the impression report are lost.
     */
    @CallSuper
    open fun bindData(flow: Flow?, position: Int) {
        // 记录首个可展示不感兴趣引导的位置
        if (LoginChecker.isLoggedIn() && null != ivClose && position >= 2 &&
            null == indexShowDislikeGuide
        ) {
            // Only the first match is kept because of the null check. Example: logged in and with
            // a close button, positions 0 and 1 fail the position >= 2 test, 2 is stored, and a
            // later 5 leaves it at 2.
            indexShowDislikeGuide = position
        }
        if (tackImpEnable) {
            TrackingReporter.reportImpression(itemView, flow)
        }
    }

    //推荐理由
    private fun bindRecommendReason(flow: Flow?) {
        // Reset on each bind; the row is shown only when the flow has a topline.
        llRecommendReason?.visibility = View.GONE
        flow?.flowObject?.topline?.let { topline ->
            llRecommendReason?.visibility = View.VISIBLE
            // Type 1 shows text only, type 2 adds avatar and nickname, and type 3 also shows the
            // member badge. Any other type shows the row but leaves the child views as the last
            // bind left them.
            when (topline.type) {
                1 -> {
                    ivAuthorAvatar?.visibility = View.GONE
                    tvAuthorName?.visibility = View.GONE
                    ivBadge?.visibility = View.GONE
                    ViewUtils.setTextOrEmpty(topline.text, tvRecommendReason)
                }
                2 -> {
                    ivAuthorAvatar?.visibility = View.VISIBLE
                    tvAuthorName?.visibility = View.VISIBLE
                    ivBadge?.visibility = View.GONE
                    ivAuthorAvatar?.renderData(
                        ImageUrlUtil.tinyAvatarUrl(topline.user?.avatar),
                        topline.user?.avatar_widget
                    )
                    ViewUtils.setTextOrEmpty(topline.user?.nickname, tvAuthorName)

                    // The separator puts the reason after the nickname, e.g. text "liked" shows "
                    // · liked".
                    ViewUtils.setTextOrEmpty(" · " + topline.text, tvRecommendReason)
                }
                3 -> {
                    ivAuthorAvatar?.visibility = View.VISIBLE
                    tvAuthorName?.visibility = View.VISIBLE
                    ivBadge?.visibility = View.VISIBLE
                    ivAuthorAvatar?.renderData(
                        ImageUrlUtil.tinyAvatarUrl(topline.user?.avatar),
                        topline.user?.avatar_widget
                    )
                    ViewUtils.setTextOrEmpty(topline.user?.nickname, tvAuthorName)
                    ivBadge?.let {
                        topline.user?.let { it1 ->
                            MemberBadgeUtil.initMemberBadge(
                                it,
                                it1
                            )
                        }
                    }
                    // Cleared first so the reason stays empty when the user has no badges or an
                    // empty badge list.
                    tvRecommendReason?.text = ""
                    topline.user?.badges?.let { badges ->
                        val memberBadge = if (badges.isNotEmpty()) badges else null
                        memberBadge?.let {
                            // Only the first badge is used; a null badge or null text gives an
                            // empty reason.
                            val memberBadgesBean = it[0]
                            val text =
                                if (memberBadgesBean != null && memberBadgesBean.text != null) memberBadgesBean.text else ""
                            ViewUtils.setTextOrEmpty(text, tvRecommendReason)
                        }
                    }
                }
            }
            // Set for every type, including type 1 where these views are hidden; a null user still
            // posts with id 0.
            ivAuthorAvatar?.setOnClickListener(onClickUser(topline.user))
            tvAuthorName?.setOnClickListener(onClickUser(topline.user))
            tvRecommendReason?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Only a type 3 topline whose first badge has a non-empty intro_url opens that
                    // URI; any other click is only tracked.
                    if (topline.type == 3) {
                        topline.user?.let { user ->
                            user.badges?.let { badges ->
                                val memberBadge = if (badges.isNotEmpty() &&
                                    !TextUtils.isEmpty(badges[0]?.intro_url)
                                ) badges
                                else null
                                memberBadge?.let { memberBadges ->
                                    memberBadges[0]?.let { item ->
                                        BusinessBus.post(
                                            itemView.context, "mainApps/startActionUri",
                                            item.intro_url
                                        )
                                    }
                                }
                            }
                        }
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                }
            })
        }
    }


    private fun bindRecommendTag(flow: Flow?) {
        // Same reset pattern as the reason row: hidden unless the flow has a foot_tag.
        tvRecommendTag?.visibility = View.GONE
        flow?.flowObject?.foot_tag?.let { footTag ->
            tvRecommendTag?.visibility = View.VISIBLE

            ViewUtils.setTextOrEmpty(footTag.text, tvRecommendTag)
            // Styles 1 to 4 each choose one text color and its matching background shape. Any
            // other style sets the text but keeps the color and background from the previous bind.
            when (footTag.style) {
                1 -> {
                    tvRecommendTag?.setTextColor(itemView.context.resources.getColor(R.color.red_ea6f5a))
                    tvRecommendTag?.setBackgroundResource(R.drawable.shape_red_alpha_10)
                }
                2 -> {
                    tvRecommendTag?.setTextColor(itemView.context.resources.getColor(R.color.green_49BE38))
                    tvRecommendTag?.setBackgroundResource(R.drawable.shape_green_alpha_10)
                }
                3 -> {
                    tvRecommendTag?.setTextColor(itemView.context.resources.getColor(R.color.blue_59ABE3))
                    tvRecommendTag?.setBackgroundResource(R.drawable.shape_blue_alpha_10)
                }
                4 -> {
                    tvRecommendTag?.setTextColor(itemView.context.resources.getColor(R.color.yellow_F19100))
                    tvRecommendTag?.setBackgroundResource(R.drawable.shape_yellow_alpha_10)
                }
                else -> {}
            }
        }
    }

    /**
     * A new listener is built per call; the user is captured when the listener is built, not read
     * at click time.
     */
    private fun onClickUser(user: UserRB?): View.OnClickListener {
        return object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Falls back to id 0 when the user is null and to "其他" when there is no trace
                // event or source.
                BusinessBus.post(
                    itemView.context,
                    "mainApps/toUserCenter",
                    user?.id ?: 0,
                    traceEvent?.source ?: "其他"
                )
                SensorsDataAutoTrackHelper.trackViewOnClick(v)
            }
        }
    }

    companion object {
        /**
         * Shared by all holders and never reset in this class, so after the first qualifying bind
         * it keeps that position.
         */
        var indexShowDislikeGuide: Int? = null
    }
}
