/*
 * Fills the group header of the page from a GroupInfoResp: avatar with blurred background, title,
 * intro, member count, join button and a horizontal topic strip. initOperator binds the views,
 * wires the clicks and subscribes to DataRefreshEvent, so it has to run before setBaseData, and
 * clear drops that subscription. A join-button tap goes through joinGroup, which asks members to
 * confirm before leaving, then sends a join or leave request. On success it posts a
 * DataRefreshEvent, which this operator's own consumer receives. The consumer calls
 * updateGroupInfo, which changes mData's role and member count in place and refreshes this header
 * and the title bar operator looked up through mManager.
 */
package com.obrovan.wireless.group.main.operator

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity
import com.sybevik.jianshu.common.glide.ImageLoader
import com.sybevik.jianshu.common.rxjava.events.DataRefreshEvent
import com.sybevik.jianshu.common.util.DeviceUiUtils
import com.sybevik.jianshu.common.widget.ColorClickableSpan
import com.sybevik.jianshu.common.widget.operator.BaseOperator
import com.sybevik.jianshu.core.http.HttpClientManager
import com.sybevik.jianshu.core.http.apiservices.GroupApiService
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver
import com.sybevik.jianshu.core.http.error.Error
import com.sybevik.jianshu.core.http.models.GroupInfoResp
import com.sybevik.jianshu.core.http.models.ResponseBean
import com.sybevik.jianshu.core.http.models.TopicModel
import com.sybevik.jianshu.core.http.models.flow.TrackingData
import com.sybevik.jianshu.core.utils.ApiUrls
import com.sybevik.jianshu.core.utils.LoginChecker
import com.bumptech.glide.Priority
import com.google.android.material.appbar.AppBarLayout
import com.obrovan.group.R
import com.obrovan.jshulib.imgrelative.PreviewAvatarActivity
import com.obrovan.jshulib.urlroute.UrlRouter
import com.obrovan.jshulib.utils.SpanUtils
import com.obrovan.wireless.group.main.activity.GroupMemberListActivity
import com.obrovan.wireless.group.main.activity.GroupTopicsListActivity
import com.obrovan.wireless.group.main.adapter.GroupTopicAdapter
import com.obrovan.wireless.group.main.widget.GroupAttentionDialog
import com.obrovan.wireless.tracker.EventTracker
import com.obrovan.wireless.tracker.TrackingReporter
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import jianshu.foundation.bus.BusinessBus
import jianshu.foundation.event.EventBus
import jianshu.foundation.event.SafeConsumer
import jianshu.foundation.util.ImageUrlUtil
import jianshu.foundation.util.ScreenUtils
import kotlin.math.abs

class GroupMainDescActionOperator(activity: BaseJianShuActivity?):BaseOperator<GroupInfoResp>(activity){

    private var mGroupImg: ImageView? = null
    private var mGroupBlurBg: ImageView? = null
    private var mGroupTitle: TextView? = null
    private var mGroupDesc: TextView? = null
    private var mGroupMember: TextView? = null
    private var mGroupTopics: RecyclerView? = null
    private var mGroupAppBar : AppBarLayout? = null
    private var mGroupContentRoot: RelativeLayout? = null
    private var mContentJoin: TextView? = null
    private var mTopicMore: TextView? = null
    private var mTopicRoot: RelativeLayout? = null
    private var mTopicAdapter: GroupTopicAdapter? = null


    /**
     * True while a join or leave request is in flight. requestJoin returns at once while it is
     * set, so repeated taps send one request. Both onSuccess and onError clear it.
     */
    var isRequesting = false
    /**
     * Subscription handle created in initOperator and handed back to EventBus in clear.
     */
    var mJoinGroupEvent: Disposable? = null

    /**
     * Pixel sizes, computed on first use, for the 73dp avatar square and its 10dp corner radius in
     * updateAvatar.
     */
    private val mDP73 by lazy {  DeviceUiUtils.dpToPx(73f) }
    private val mDP10 by lazy { DeviceUiUtils.dpToPx(10f) }


    override fun clear() {
        EventBus.getInstance().unsubscribe(mJoinGroupEvent)
    }

    /**
     * Null data leaves every view as it was. The listeners set here capture groupInfo, except the
     * intro click, which reads mData when tapped.
     */
    override fun setBaseData(data: GroupInfoResp?) {
        data?.let { groupInfo ->
            updateAvatar(groupInfo.image)
            mGroupImg?.setOnClickListener {
                // The preview gets a thumbnail URL sized to the screen width in both directions.
                PreviewAvatarActivity.start(mActivity, ImageUrlUtil.thumbnailUrl(groupInfo.image, ScreenUtils.getScreenWidth(), ScreenUtils.getScreenWidth()))
                SensorsDataAutoTrackHelper.trackViewOnClick(it)
            }

            mGroupTitle?.apply {
                // Level 0 groups get the name followed by a feature-tag drawable, and SpanUtils
                // attaches a clickable span that opens ApiUrls.articlePageEight.
                if (groupInfo.level == 0) {
                    val groupName = groupInfo.name ?: ""
                    val string = SpanUtils.getFeatureTag(groupName, emptyList(), mutableListOf(R.drawable.icon_group_temporary))
                    SpanUtils.setClickable(string, " ", string.length - 1, object : ColorClickableSpan(){
                        override fun onClick(widget: View) {
                            UrlRouter.openUrl(mActivity, ApiUrls.articlePageEight)
                            SensorsDataAutoTrackHelper.trackViewOnClick(widget)
                        }
                    })
                    // A ClickableSpan only receives taps when the TextView has a
                    // LinkMovementMethod.
                    movementMethod = LinkMovementMethod.getInstance()
                    text = string
                } else {
                    text = groupInfo.name ?: ""
                }

            }
            mGroupDesc?.apply {
                visibility = View.VISIBLE
                // A null or empty intro shows the placeholder text instead.
                text = if (TextUtils.isEmpty(groupInfo.intro)) "暂无简介" else groupInfo.intro
                setOnClickListener {
                    //跳转群介绍
                    BusinessBus.post(mActivity, "mainApps/toGroupIntro", mData)
                    SensorsDataAutoTrackHelper.trackViewOnClick(it)
                }
            }

            mGroupMember?.apply {
                visibility = View.VISIBLE
                updateGroupMemberCount()
                setOnClickListener {
                    EventTracker.trackEvent("view_island_user_list")
                    // A missing id is passed as 0L and a missing name as an empty string.
                    GroupMemberListActivity.launch(mActivity as BaseJianShuActivity, groupInfo.id ?: 0L, groupInfo.name ?: "")
                    SensorsDataAutoTrackHelper.trackViewOnClick(it)
                }
            }

            //判断是否加入岛
            val isJoin = groupInfo.group_role == null || groupInfo.group_role != 0
            updateJoinGroupBtnStatus(isJoin)


            //岛话题数据
            groupInfo.topics.let {
                // A null or empty list leaves the topic views as they were. Otherwise "more" shows
                // only above 5 topics: 6 shows it, 5 hides it. Each call builds a fresh adapter
                // that replaces the previous one, and updateTopicsData later edits it.
                if (it != null && it.isNotEmpty()) {
                    mTopicRoot?.visibility = View.VISIBLE
                    mTopicMore?.visibility = if (it.size > 5) View.VISIBLE else View.GONE
                    mGroupTopics?.apply {
                        layoutManager = LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false)
                        val adapter = GroupTopicAdapter(mActivity as Context)
                        mTopicAdapter = adapter
                        adapter.setItems(it, 2)
                        this.adapter = adapter
                    }
                }
            }
        }
    }

    /**
     * Writes the URL back into mData, then loads a 73dp rounded thumbnail with 10dp corners and a
     * blurred copy of the same image as the background.
     */
    fun updateAvatar(avatar: String?) {
        mData?.image = avatar
        ImageLoader.loadRoundedImage(mActivity, ImageUrlUtil.resizeUrl(avatar, mDP73, mDP73), mDP10, mGroupImg)
        ImageLoader.loadBlurImage(mActivity, mGroupBlurBg, avatar, Priority.NORMAL, 0, 0)
    }

    /**
     * Reads the intro from mData, so it reflects edits made to mData after setBaseData.
     */
    fun updateIntro() {
        mGroupDesc?.apply {
            text = if (TextUtils.isEmpty(mData?.intro)) "暂无简介 >" else mData?.intro ?: ""
        }
    }

    fun updateGroupInfo(isJoinIn:Boolean) {
        mData?.apply {
            // Joining sets role 3 and leaving sets role 0. The count moves by one, and a null
            // count is read as 0, so 10 members become 11 on join and 9 on leave.
            group_role = if (isJoinIn) 3 else 0
            updateJoinGroupBtnStatus(group_role != 0)
            members_count = if (isJoinIn) (members_count?:0) + 1 else (members_count?:0) - 1
            updateGroupMemberCount()
        }
    }

    /**
     * Roles 1, 2 and 3 see a leave confirmation first, and the request runs only from its
     * callback. Role 0 requests at once. A null or other role does nothing.
     */
    fun joinGroup() {

        /**
         * 请求用户登录
         * @return true 当前用户已经登录, false 当前没有登录，唤起登录页面
         */
        fun isLogin() : Boolean {
            // When the user is not logged in, this opens the login page and returns false, so no
            // request is sent.
            return LoginChecker.isLoggedIn().apply { if (!this) BusinessBus.post(mActivity, "login/callCommonLoginActivity") }
        }

        /**
         * 进群欢迎语
         */
        fun showWelcomeDialog(isJoinInGroup:Boolean) {
            if (isJoinInGroup) { GroupAttentionDialog.welcomeDialog(mActivity as Activity, mData) }
        }

        fun requestJoin() {
            if (isRequesting) return
            if (isLogin()) {
                isRequesting = true
                // Captured before the request. True means this is a join, because mData's role
                // changes only later, when the refresh event comes back through updateGroupInfo.
                val isJoinInGroup = mData?.group_role != null && mData?.group_role == 0
                val service = HttpClientManager.getDefaultRetrofit().create(GroupApiService::class.java)
                // The current role selects the endpoint, and both endpoints take the slug, which
                // falls back to an empty string.
                val observable: Observable<ResponseBean>? = when (mData?.group_role) {
                    3, 1, 2
                    -> service.requestLeaveGroup(mData?.slug ?: "")
                    0
                    -> service.requestJoinGroup(mData?.slug ?: "")
                    else -> null
                }

                observable?.compose(HttpClientManager.wrapResponse())?.subscribe(object : BaseResponseObserver<ResponseBean>() {
                    override fun onSuccess(t: ResponseBean?) {
                        // The tracking action follows the captured direction. Follow data is
                        // reported only for joins, with id -1 when it is missing.
                        val action = if (isJoinInGroup) "join_island" else "leave_island"
                        EventTracker.trackListEvent(action, mutableListOf("origin"), mutableListOf(mData?.fromPage))

                        if (isJoinInGroup) {
                            val id = mData?.id ?: -1L
                            TrackingReporter.reportFollowData(TrackingData.createForGroup("group:page", id))
                        }

                        //发送通知， 更新UI
                        EventBus.getInstance().post(DataRefreshEvent(mData?.slug, mData?.group_role == 0))

                        // Cleared before the welcome dialog is shown, which happens only after a
                        // join.
                        isRequesting = false

                        //显示欢迎语
                        showWelcomeDialog(isJoinInGroup)
                    }

                    override fun onError(errorCode: Int, errorMsg: String?, errorList: MutableList<Error>?) {
                        super.onError(errorCode, errorMsg, errorList)
                        // Clearing the flag lets the user tap again after a failure.
                        isRequesting = false
                    }
                })
            }
        }

        //已加入的成员退出前需要弹窗确认
        when (mData?.group_role) {
            3, 1, 2 -> {
                GroupAttentionDialog.showLeaveDialog(mActivity as Activity) { requestJoin() }
            }

            0 -> { requestJoin() }
        }
    }

    fun updateGroupMemberCount() {
        //更新人数
        mGroupMember?.apply {
            // A null count is shown as 0.
            text = "${mData?.members_count?:0}名简友已加入"
        }
    }

    fun updateJoinGroupBtnStatus(isJoined:Boolean) {
        //更新加入按钮状态
        mContentJoin?.apply {
            // The text and activated state change only when the state differs, so repeated calls
            // with the same value do nothing to the button.
            if (isActivated != isJoined) {
                text = if (isJoined) "已加入" else "加入"
                isActivated = isJoined
            }
        }

        //更新ToolBar 按钮状态
        val titleBarOperator = mManager?.mOperatorMap?.get("GroupMainTitleBarOperator") as? GroupMainTitleBarOperator
        titleBarOperator?.updateJoinBtnStatus(isJoined)
    }

    /**
     * 跳转话题列表页面
     */
    fun toTopicList() {
        // A missing id is passed as -1L.
        GroupTopicsListActivity.launch(mActivity as Context, mData?.id ?:-1L)
    }

    /**
     * Intentionally empty: this operator handles no activity results.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) { }

    /**
     * Views are looked up on mActivity and cast without null checks, so the layout must contain
     * every id used here.
     */
    override fun initOperator(activityOrContext: Any?) {
        //初始化岛 页面View
        mGroupImg = mActivity?.findViewById<View>(R.id.content_img) as ImageView
        mGroupTitle = mActivity?.findViewById<View>(R.id.content_group_title) as TextView
        mGroupBlurBg = mActivity?.findViewById<View>(R.id.group_blur_bg) as ImageView
        mGroupDesc = mActivity?.findViewById<View>(R.id.content_group_desc) as TextView
        mGroupMember = mActivity?.findViewById<View>(R.id.content_join_member) as TextView
        mGroupTopics = mActivity?.findViewById<View>(R.id.group_topics) as RecyclerView
        mTopicRoot = mActivity?.findViewById<View>(R.id.group_topic_root) as RelativeLayout
        mGroupContentRoot = mActivity?.findViewById<View>(R.id.group_content_rootview) as RelativeLayout

        //点击话题更多，进入话题分页页面
        mTopicMore = (mActivity?.findViewById<View>(R.id.group_topics_more) as TextView).apply {
            setOnClickListener {
                toTopicList()
                SensorsDataAutoTrackHelper.trackViewOnClick(it)
            }
        }

        //加入岛
        mContentJoin = (mActivity?.findViewById<View>(R.id.content_join_btn) as TextView).apply {
            setOnClickListener {
                joinGroup()
                SensorsDataAutoTrackHelper.trackViewOnClick(it )
            }
        }

        //监听appBar, 更新Toolbar
        mGroupAppBar = (mActivity?.findViewById<View>(R.id.group_app_bar) as AppBarLayout).apply {
            addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
                if (appBarLayout != null) {
                    // realOffset runs from 0 when expanded to maxRange when fully collapsed. The
                    // toolbar shows the group info only at full collapse.
                    val maxRange = abs(appBarLayout.totalScrollRange)
                    val realOffset = abs(verticalOffset)
                    (mManager?.mOperatorMap?.get("GroupMainTitleBarOperator") as? GroupMainTitleBarOperator)?.showToolbarGroupInfo(realOffset == maxRange)
                    // The content fades linearly with scrolling. With maxRange 300 and an offset
                    // of -150 the alpha is 0.5, and at full collapse it is 0.
                    mGroupContentRoot?.alpha = (maxRange - realOffset).toFloat() / (maxRange.toFloat())
                }
            })
        }

        //订阅加入岛，退出岛 事件的通知
        mJoinGroupEvent = EventBus.getInstance().subscribeByType(DataRefreshEvent::class.java, object : SafeConsumer<DataRefreshEvent>() {
            override fun consume(event: DataRefreshEvent) {
                // This operator's own join and leave requests also arrive here. The event's flag
                // is group_role == 0 read before the role changes, so a join gives true. A join
                // or leave of another island changes nothing here.
                if (event.slug != mData?.slug) return
                updateGroupInfo(event.isJoined())
            }
        })
    }

    /**
     * The argument goes straight to setExpanded, so passing true expands the app bar.
     */
    fun setDescPartExpanded(collapsed:Boolean) {
        (mActivity?.findViewById<View>(R.id.group_app_bar) as AppBarLayout).setExpanded(collapsed)
    }

    /**
     * A null topicModel does nothing. With openTopic false, the first adapter item whose name
     * equals the model's name is removed. With openTopic true, the model is added only when
     * addTopic is true.
     */
    fun updateTopicsData(topicModel: TopicModel?, openTopic:Boolean, addTopic:Boolean) {
        if (topicModel != null) {
            if (!openTopic) {  //移除话题
                mTopicAdapter
                        ?.takeIf { !openTopic }
                        ?.let { adapter ->
                            adapter.allItems.firstOrNull { TextUtils.equals(topicModel.name, it.name) }?.let { target ->
                                //移除话题的数据
                                mData?.apply {
                                    val topics = mData?.topics
                                    // Builds a new list rather than changing the existing one, and
                                    // a null topic list stays null. remove matches the target by
                                    // equality.
                                    val newTopics = if (topics != null) ArrayList(topics).apply { remove(target) } else null
                                    mData?.topics = newTopics
                                }
                                // The adapter's list is edited separately, because mData now holds
                                // a different list.
                                adapter.allItems.remove(target)
                                adapter.notifyDataSetChanged()
                                // The whole topic section hides once the last topic is removed,
                                // and "more" stays visible only above 5 topics.
                                mTopicRoot?.visibility = if (mData?.topics != null && (mData?.topics?.isNotEmpty() ?: false)) View.VISIBLE else View.GONE
                                mTopicMore?.visibility = if ((mData?.topics?.size ?: 0) > 5) View.VISIBLE else View.GONE
                            }
                        }
            } else {
                if (addTopic) {  //添加话题
                    //添加当前数据
                    mData?.apply {
                        val topics = mData?.topics
                        // The new topic goes to the front of both the mData copy and the adapter.
                        // When mData's topics are null they stay null, so the size check counts 0.
                        val newTopics = if (topics != null) ArrayList(topics).apply { add(0, topicModel) } else null
                        mData?.topics = newTopics
                    }
                    mTopicAdapter?.addItem(topicModel, 0)
                    mTopicMore?.visibility = if ((mData?.topics?.size ?: 0) > 5) View.VISIBLE else View.GONE
                }
            }
        }

    }

}
