/*
 * Base FrameLayout for feed item views that share a close button, user-source text helpers and
 * post like and comment actions. The helpers read a feed's source list and build avatar strings or
 * clickable nickname spans; bindCloseIv wires the close button to a FlowMenuManager menu; likePost
 * sends a like or dislike request and updates the post model and, if still shown, the button.
 * Subclasses must assign mBoundPost whenever they bind a post, because the like reply updates the
 * view only when the replied post is that same object. mFeedTraceEvent must be set before
 * getFriendCircleTypeSource gives anything but the fallback label.
 */
package com.obrovan.jshulib.flow.itemview

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.sybevik.jianshu.common.util.SafeToast
import com.sybevik.jianshu.core.http.HttpClientManager
import com.sybevik.jianshu.core.http.apiservices.GroupApiService
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver
import com.sybevik.jianshu.core.http.error.Error
import com.sybevik.jianshu.core.http.models.FeedTraceEvent
import com.sybevik.jianshu.core.http.models.PostDetailResp
import com.sybevik.jianshu.core.http.models.flow.Flow
import com.sybevik.jianshu.core.http.models.flow.FlowFeed
import com.sybevik.jianshu.core.http.models.flow.TrackingData
import com.obrovan.jshulib.R
import com.obrovan.jshulib.flow.adapter.FlowMenuManager
import com.obrovan.jshulib.flow.util.IRemovedItemListener
import com.obrovan.jshulib.span.DefaultUserCenterSpan
import com.obrovan.jshulib.span.UserCenterSpan
import com.obrovan.wireless.tracker.EventTracker
import com.obrovan.wireless.tracker.TrackingReporter
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper

import jianshu.foundation.bus.BusinessBus
import jianshu.foundation.util.DateFormatUtil
import jianshu.foundation.util.ParseUtil2

open class BaseFriendCricleItemLayout @JvmOverloads constructor(private var mContext: Context, private var attributes: AttributeSet? = null, defStyleAttr: Int = 0)
    : FrameLayout(mContext, attributes, defStyleAttr), PostFirendCircleFlowAction {
    /**
     * Created once in init from the constructor context, for subclasses to inflate their item
     * layouts.
     */
    protected var mInfalter: LayoutInflater
    var ivClose: ImageView? = null

    fun getAttributes(): AttributeSet? = attributes

    fun setAttributes(attributes: AttributeSet?) {
        this.attributes = attributes
    }

    init {
        mInfalter = LayoutInflater.from(mContext)
    }

    /**
     * Only its source is read here, by getFriendCircleTypeSource; a null event yields the fallback
     * label.
     */
    @JvmField
    var mFeedTraceEvent: FeedTraceEvent? = null

    /** The post the subclass bound last; a like reply updates the button only while it is shown. */
    protected var mBoundPost: PostDetailResp? = null

    /**
     * Uses the default recommendation toast string from resources as the text shown after removal.
     */
    fun bindCloseIv(flow: Flow?, removedItemListener: IRemovedItemListener?) {
        bindCloseIv(flow, removedItemListener, mContext.getString(R.string.decreate_recommendation))
    }

    /** 头像  */
    fun getFeedAvatar(sourceList: List<FlowFeed.SourcesBean>?): String? {
        // Only the first source entry is used; the result is null when the list is null or empty,
        // the entry is not of type "User", or its object is null.
        var avatarStr: String? = null
        if (sourceList != null && sourceList.isNotEmpty()) {
            val sourceBean = sourceList[0]
            if (sourceBean?.`object` != null) {
                if ("User" == sourceBean.type) {
                    val commonUser = sourceBean.`object`
                    avatarStr = commonUser.avatar
                }
            }
        }
        return avatarStr
    }

    /** 头像气泡  */
    fun getFeedAvatarWidget(sourceList: List<FlowFeed.SourcesBean>?): String? {
        // Same selection rule as getFeedAvatar, but reads the user's avatarWidget instead.
        var avatarWidgetStr: String? = null
        if (sourceList != null && sourceList.isNotEmpty()) {
            val sourceBean = sourceList[0]
            if (sourceBean?.`object` != null) {
                if ("User" == sourceBean.type) {
                    val commonUser = sourceBean.`object`
                    avatarWidgetStr = commonUser.avatarWidget
                }
            }
        }
        return avatarWidgetStr
    }

    /** 昵称  */
    fun getNickname(context: Context, sourceList: List<FlowFeed.SourcesBean>?): SpannableStringBuilder? {
        var ssb: SpannableStringBuilder? = null
        if (sourceList != null && sourceList.isNotEmpty()) {
            val sourceBean = sourceList[0]
            if (sourceBean != null) {
                if ("User" == sourceBean.type) {
                    // A missing user object returns null at once; a non-User first entry also
                    // leaves the result null.
                    val userRB = sourceBean.`object` ?: return null
                    ssb = SpannableStringBuilder()
                    var nickname = userRB.nickname
                    if (!TextUtils.isEmpty(nickname)) {
                        // Names longer than 14 characters are cut to 14 and given "...", so a
                        // 20-character name becomes 17 characters.
                        if (nickname.length > 14) {
                            nickname = nickname.substring(0, 14) + "..."
                        }
                    }
                    ssb.append(nickname)
                    val span = UserCenterSpan(mContext, ParseUtil2.longToString(userRB.id))
                    // The builder is new, so the user span covers the whole appended text,
                    // ellipsis included.
                    ssb.setSpan(span, 0, nickname.length, 0)
                }
            }
        }
        return ssb
    }

    /** 点赞人昵称  */
    fun getLikeNoteNicknames(sourceList: List<FlowFeed.SourcesBean>?): SpannableStringBuilder? {
        if (sourceList != null && sourceList.isNotEmpty()) {
            val size = sourceList.size
            val ssb = SpannableStringBuilder()
            for (i in 0 until size) {
                // The length check runs before each entry, so once the text reaches 12 characters
                // the loop keeps going but appends nothing more.
                if (ssb.toString().length < 12) {
                    val sourceBean = sourceList[i]
                    if (sourceBean.`object` != null) {
                        if ("User" == sourceBean.type) {
                            var nickname = sourceBean.`object`.nickname
                            if (!TextUtils.isEmpty(nickname)) {
                                // The separator is keyed on the index, not on whether earlier
                                // entries were appended.
                                if (i in 1 until size) {
                                    ssb.append("、")
                                }
                                val s = ssb.length
                                // Example: the text is "Alice、" (s = 6) and the next name is
                                // "Bartholomew" (11). Since 17 > 12, substring(6, 12) keeps
                                // "Bartho" and adds "...", giving 15 characters in total.
                                if (nickname.length + s > 12) {
                                    nickname = (ssb.toString() + nickname).substring(s, 12) + "..."
                                }
                                ssb.append(nickname)
                                val span = DefaultUserCenterSpan(mContext)
                                // The span starts after the separator and covers the name plus any
                                // ellipsis.
                                ssb.setSpan(span, s, ssb.length, 0)
                            }
                        }
                    }
                }
            }
            return ssb
        }
        return null
    }

    /**
     * The input is in seconds and is scaled to milliseconds for formatDate; the year is left out
     * of the pattern when isThisYear accepts the timestamp.
     */
    fun getFormatTime(timeInSeconds: Long): String {
        var timeMillis = timeInSeconds
        timeMillis *= 1000
        val isToday = DateFormatUtil.isThisYear(timeInSeconds)
        return DateFormatUtil.formatDate(timeMillis, if (isToday) "MM.dd HH:mm" else "yyyy.MM.dd HH:mm")
    }

    /**
     * Maps four known trace sources to display labels; any other or missing source gives "其他".
     */
    fun getFriendCircleTypeSource(): String {
        val source = mFeedTraceEvent?.source ?: return "其他"
        when (source) {
            "简友圈_全部" -> return "点赞的文章"
            "简友圈_原创" -> return "发表的文章"
            "简友圈_帖子" -> return "他人的帖子"
            "简友圈_文章" -> return "点赞的帖子"
        }
        return "其他"
    }

    fun bindCloseIv(flow: Flow?, removedItemListener: IRemovedItemListener?, toastText: String?) {
        // Hidden first, so a view bound earlier to a flow with a menu stops showing the button
        // when the new flow has none.
        ivClose?.visibility = View.GONE
        if (flow == null || flow.menu == null) {
            return
        }
        ivClose?.visibility = View.VISIBLE
        // The menu is read when the click happens, and the flow's mon is copied onto it before the
        // menu is shown.
        ivClose?.setOnClickListener { v ->
            val menu = flow.menu
            menu.flowMon = flow.mon
            // The wrapper shows the toast, if one is given, before forwarding the removal. With no
            // listener, null is passed and no toast appears.
            val removedItemListenerWrapper: IRemovedItemListener? = if (removedItemListener == null) {
                null
            } else {
                object : IRemovedItemListener {
                    override fun onItemRemoved() {
                        if (toastText != null) {
                            SafeToast.showShort(mContext, toastText)
                        }
                        removedItemListener.onItemRemoved()
                    }
                }
            }

            FlowMenuManager.showMenu(mContext, menu, removedItemListenerWrapper)
            // Reports the click to Sensors Data auto-tracking.
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
        }
    }

    override fun likePost(tvLike: TextView, post: PostDetailResp, trackingData: TrackingData?) {
        // Adjusts likes_count by one: adding treats null as 0, and removing from a null count
        // gives 0.
        val o: (Boolean, PostDetailResp) -> Unit = { add, post ->
            post.likes_count = if (add) {
                (post.likes_count ?: 0) + 1
            } else {
                if (post.likes_count != null) post.likes_count!! - 1 else 0
            }
        }
        // Without a slug no request is sent and the button is left as it is.
        if (post.slug == null) {
            return
        }
        val isLiked = post.is_liked ?: false
        // Disabled so repeated taps can't send overlapping requests; both onSuccess and onError
        // enable it again.
        tvLike.isEnabled = false
        // The action comes from the state at tap time: a liked post sends "dislike".
        val actionString = if (isLiked) "dislike" else "like"
        HttpClientManager.getDefaultRetrofit()
                .create(GroupApiService::class.java)
                .requestLikePost(post.slug!!, actionString)
                .compose(HttpClientManager.wrapResponse())
                .subscribe(object : BaseResponseObserver<Any>() {
                    // The model is changed only after a successful reply, so a failed request
                    // leaves like state and count as they were.
                    public override fun onSuccess(t: Any?) {
                        tvLike.isEnabled = true
                        post.is_liked = !isLiked
                        o.invoke(!isLiked, post)
                        val likesCount = post.likes_count
                        // Identity check: if the view was bound to another post while the request
                        // ran, only the model is updated, not this button.
                        if (mBoundPost === post) {
                            tvLike.isSelected = !isLiked
                            // A null or zero count shows the "赞" label instead of a number.
                            if (likesCount == null || likesCount == 0) {
                                tvLike.text = "赞"
                            } else {
                                tvLike.text = likesCount.toString()
                            }
                        }

                        // The event name follows the state before the tap: unliking sends
                        // "unlike_island_post".
                        EventTracker.newAnalysisParams(if (isLiked) "unlike_island_post" else "like_island_post")
                                .putParam("position", "帖子列表页")
                                .origin("")
                                .send()
                        if (!isLiked) {
                            // Only a newly added like is reported with the item's tracking data.
                            TrackingReporter.reportLike(trackingData)
                        }
                    }

                    override fun onError(errorCode: Int, errorMsg: String?, errorList: List<Error>?) {
                        // The base observer's error handling runs first, then the button is
                        // enabled again without changing any state.
                        super.onError(errorCode, errorMsg, errorList)
                        tvLike.isEnabled = true
                    }
                })
    }

    override fun toComment(post: PostDetailResp) {
        // A null id is sent as an empty string to the post detail route on BusinessBus.
        val id = post.id
        val paramId = id?.toString() ?: ""
        BusinessBus.post(getContext(), "group/startPostDetailMiddlePage/", paramId, "")
    }
}
