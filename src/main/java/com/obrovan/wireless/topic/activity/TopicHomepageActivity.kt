/*
 * Shows a topic's homepage. It reads a topic slug from a routed link, or from the extra that start
 * puts in, then fetches the topic over the group API. The topic's title, join count, author,
 * owning group and introduction go into a collapsing header above two post-list tabs. As the
 * header collapses, the app bar offset listener fades in a status-bar strip and a toolbar title,
 * using sizes it caches and recomputes whenever appBarMaxScrollRange is reset to 0. mTopic and
 * groupInfo stay null until the request succeeds; after that the click handlers, menu, share
 * dialog and bus consumers all read them, and joins, intro edits and bus events change them in
 * place and redraw only the affected views.
 */
package com.obrovan.wireless.topic.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import androidx.core.view.ViewPropertyAnimatorListener
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.viewpager.widget.ViewPager

import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity
import com.sybevik.jianshu.common.base.theme.ThemeManager
import com.sybevik.jianshu.common.glide.ImageLoader
import com.sybevik.jianshu.common.rxjava.events.DataRefreshEvent
import com.sybevik.jianshu.common.rxjava.events.PostRefreshEvent
import com.sybevik.jianshu.common.util.DeviceUiUtils
import com.sybevik.jianshu.common.util.ViewUtils
import com.sybevik.jianshu.core.http.HttpClientManager
import com.sybevik.jianshu.core.http.apiservices.GroupApiService
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver
import com.sybevik.jianshu.core.http.error.Error
import com.sybevik.jianshu.core.http.models.GroupInfoResp
import com.sybevik.jianshu.core.http.models.ResponseBean
import com.sybevik.jianshu.core.http.models.TopicModel
import com.sybevik.jianshu.core.utils.LoginChecker
import com.flyco.tablayout.SlidingTabLayout
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.obrovan.group.R
import com.obrovan.jshulib.urlroute.UrlRouter
import com.obrovan.wireless.group.main.activity.GroupMainPageActivity
import com.obrovan.wireless.group.main.sharecontent.ShareTopicImp
import com.obrovan.wireless.group.main.widget.GroupAttentionDialog
import com.obrovan.wireless.post.activity.PostEditorActivity
import com.obrovan.wireless.post.contract.PostListPresenter
import com.obrovan.wireless.post.fragment.GroupPostListFragment
import com.obrovan.wireless.topic.contract.StartNewPostView
import com.obrovan.wireless.tracker.EventTracker
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

import haruki.jianshu.com.jsshare.share.ShareController
import haruki.jianshu.com.jsshare.share.ShareDialog
import haruki.jianshu.com.jsshare.share.ShareItemFactory

import jianshu.foundation.bus.BusinessBus
import jianshu.foundation.event.EventBus
import jianshu.foundation.event.SafeConsumer
import jianshu.foundation.util.ImageUrlUtil
import jianshu.foundation.util.LogUtil

import kotlin.math.abs

/**
 * Also acts as the StartNewPostView, so the post lists can slide the floating join-topic button in
 * and out, and as the click listener for the join button and the author views.
 */
class TopicHomepageActivity : BaseJianShuActivity(), StartNewPostView, View.OnClickListener {
    companion object {
        /**
         * Fallback count of trailing characters that getNeedSubStringCount cuts from the intro's
         * second line when no measured suffix reaches the cut width.
         */
        const val SUB_TEXT_DEFAULT_COUNT = 5

        /**
         * JvmOverloads gives Java callers a two-argument start with origin defaulting to null.
         */
        @JvmOverloads
        fun start(context: Context?,
                  slug: String?,
                  origin: String? = null) {
            // With a null context or slug nothing happens: no launch and no tracking event.
            if (context != null && slug != null) {
                val starter = Intent(context, TopicHomepageActivity::class.java)
                // onCreate reads the slug back under this same key when the activity is not opened
                // from a matched URL.
                starter.putExtra("KEY_ID", slug)
                context.startActivity(starter)

                //神策统计
                val eventName = "view_island_topic_pgae"
                // origin is not passed to the activity; it is used only as a property of this
                // page-view tracking event.
                val params = EventTracker.newAnalysisParams(eventName)
                // A null origin is recorded as the fixed fallback label.
                params.origin(origin ?: "其他")
                params.track()
            }
        }
    }

    /**
     * Set once in onCreate; loadTopicInfo relies on it being non-null.
     */
    private var topicSlug: String? = null
    /**
     * The topic's owning group, taken from the topic response; its group_role is changed locally
     * after a join or a group refresh event.
     */
    private var groupInfo: GroupInfoResp? = null
    private var mTopic: TopicModel? = null

    private lateinit var appBarLayout: AppBarLayout
    private lateinit var toolbar: Toolbar
    private lateinit var tvToolbarTitle: TextView
    private lateinit var fakeStatusBar: View
    /**
     * 0 means the header sizes must be recomputed on the next offset callback; displayTopicIntro
     * and the unfold click reset it because the intro's height changes the scroll range.
     */
    private var appBarMaxScrollRange = 0
    /**
     * Offset below which the toolbar strip stays hidden; this class only reads it, so it keeps its
     * initial value here.
     */
    private var titleDismissHeight = 0
    /**
     * Offset span over which the strip's alpha rises from 0 to 1, set in the offset listener.
     */
    private var titleShowHeight = 0

    private lateinit var tvTopicIntro: TextView    //话题简介
    private lateinit var tvTopicTitle: TextView
    private lateinit var tvTopicJoinCount: TextView
    private lateinit var ivUserAvatar: ImageView
    private lateinit var tvUserName: TextView
    private lateinit var ivGroupAvatar: ImageView
    private lateinit var tvGroupTitle: TextView
    private lateinit var tvGroupInfo: TextView
    private lateinit var btnJoinGroup: TextView
    private lateinit var ivGroupArrow: ImageView
    private lateinit var viewGroupBg: View
    private lateinit var tvUnfold: TextView

    private lateinit var tvJoinTopic: ImageView    // 参与话题

    private lateinit var viewPager: ViewPager
    private lateinit var slidingTabLayout: SlidingTabLayout

    /**
     * Set while the join-topic button's show or hide animation runs, so overlapping requests are
     * dropped instead of queued.
     */
    private var mIsAnimating = false

    private lateinit var collapsingToolbarLayout: CollapsingToolbarLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_topic_homepage)
        // A routed link takes priority over the extra; the slug is the last non-empty path
        // segment.
        topicSlug = if (UrlRouter.isMatchedUrl(intent.data?.toString(), this)) {
            // Query and fragment are cut first, so a link ending in topics/xyz/?from=1 splits into
            // segments ending with xyz and an empty string.
            intent.data?.toString()?.substringBefore('?')?.substringBefore('#')?.split("/")?.let {
                // Drops the empty segments a trailing slash leaves, so the xyz from the example
                // above is the last element.
                val segments = it.dropLastWhile { segment -> segment.isEmpty() }
                segments[segments.size - 1]
            }
        } else {
            intent.getStringExtra("KEY_ID")
        }

        // Without a slug every later step is skipped: no views are bound and no request is made.
        if (topicSlug == null) return

        DeviceUiUtils.applyStatusBarTheme(this)

        // Each view is looked up by id through the view builder, with theme colour calls chained
        // before build.
        appBarLayout = mViewBuilder.setId(R.id.app_bar).build()
        fakeStatusBar = mViewBuilder.setId(R.id.view_fake_status_bar)
            .bgWhiteBlack()
            .build()
        toolbar = mViewBuilder.setId(R.id.toolbar).build()
        tvToolbarTitle = mViewBuilder.setId(R.id.tv_toolbar_title)
            .textColorBlackGray()
            .bgWhiteBlack()
            .build()
        collapsingToolbarLayout = mViewBuilder.setId(R.id.collapsing_toolbar_layout).build()

        tvTopicIntro = mViewBuilder.setId(R.id.tv_topic_desc)
            .textColorGray700()
            .build()
        tvTopicTitle = mViewBuilder.setId(R.id.tv_topic_title)
            .textColorBlackGray()
            .build()
        tvUnfold = mViewBuilder.setId(R.id.tv_unfold)
            .textColorGray700()
            .build()
        ivUserAvatar = mViewBuilder.setId(R.id.iv_user_avatar).build()
        tvUserName = mViewBuilder.setId(R.id.tv_user_name).build()
        ivGroupAvatar = mViewBuilder.setId(R.id.iv_group_avatar).build()
        tvGroupTitle = mViewBuilder.setId(R.id.tv_group_title).build()
        tvGroupInfo = mViewBuilder.setId(R.id.tv_group_info).build()
        btnJoinGroup = mViewBuilder.setId(R.id.tv_join_group).build()
        ivGroupArrow = mViewBuilder.setId(R.id.iv_group_arrow).build()
        viewGroupBg = mViewBuilder.setId(R.id.view_group_bg).build()
        tvJoinTopic = mViewBuilder.setId(R.id.tv_join_topic).build()
        tvTopicJoinCount = mViewBuilder.setId(R.id.tv_join_count).build()
        viewPager = mViewBuilder.setId(R.id.vp_post)
                .bgWhiteBlack()
                .build()
        slidingTabLayout = mViewBuilder.setId(R.id.stl_tab)
                .bgWhiteBlack()
                .build()

        // Only sets the rounded gray frame background on the group row; the view itself was
        // already stored in viewGroupBg.
        mViewBuilder.setId(R.id.view_group_bg)
            .setBackgroundAttr(R.attr.frame_corner_gray250)
            .build<View>()

        tvJoinTopic.setOnClickListener(this)
        // bindTopicData later replaces this listener with one that opens the group page.
        viewGroupBg.setOnClickListener(this)

        appBarLayout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            appBarLayout ?: return@OnOffsetChangedListener
            // Runs once after each reset. Example: range 400 px, the 120dp dimension at 360 px and
            // dismiss height 0 gives 0 + 360 > 400 false, so titleShowHeight is 360.
            if (appBarMaxScrollRange == 0) {
                appBarMaxScrollRange = abs(appBarLayout.totalScrollRange)
                val statusBarHeight =
                    resources.getDimensionPixelSize(R.dimen.spacing_120dp)
                titleShowHeight = if (titleDismissHeight + statusBarHeight > appBarMaxScrollRange) {
                    // When the header is too short for the full fade span, the span is shrunk to
                    // what is left of the range after the dismiss height.
                    appBarMaxScrollRange - titleDismissHeight
                } else {
                    statusBarHeight
                }
            }

            // toolbar background 显隐
            if (abs(verticalOffset).toFloat() < titleDismissHeight) {
                // The visibility checks keep the views from being touched on every scroll frame
                // when nothing changes.
                if (fakeStatusBar.visibility != View.GONE) {
                    fakeStatusBar.visibility = View.GONE
                    tvToolbarTitle.visibility = View.GONE
                }
                if (!TextUtils.isEmpty(tvToolbarTitle.text)) {
                    tvToolbarTitle.text = ""
                }
            } else {
                if (fakeStatusBar.visibility != View.VISIBLE) {
                    fakeStatusBar.visibility = View.VISIBLE
                    tvToolbarTitle.visibility = View.VISIBLE
                }

                // With titleShowHeight 360 and dismiss height 0, an offset of 108 gives alpha 0.3
                // and 200 gives about 0.56; past 360 it is clamped to 1.
                var alpha = (abs(verticalOffset).toFloat() - titleDismissHeight) / titleShowHeight
                if (alpha > 1) {
                    alpha = 1f
                }

                fakeStatusBar.alpha = alpha
                tvToolbarTitle.alpha = alpha

                // The title text appears only once alpha reaches 0.3 and is cleared below it, so a
                // nearly transparent title never shows the topic name.
                if (alpha >= 0.3f) {
                    if (TextUtils.isEmpty(tvToolbarTitle.text)) {
                        tvToolbarTitle.text = resources.getString(
                            R.string.topic_title,
                            mTopic?.name ?: ""
                        )
                    }
                } else if (!TextUtils.isEmpty(tvToolbarTitle.text)) {
                    tvToolbarTitle.text = ""
                }
            }
        })

        // 处理statusBar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and above the content draws under the status bar, so the strip takes the
            // status bar's height and the toolbar and title are pushed down by the same margin.
            val statusBarHeight = DeviceUiUtils.getStatusBarHeight(this)
            val lp = fakeStatusBar.layoutParams
            lp.height = statusBarHeight

            val twlp = toolbar.layoutParams as ViewGroup.MarginLayoutParams
            twlp.topMargin = statusBarHeight

            val tablp = tvToolbarTitle.layoutParams as ViewGroup.MarginLayoutParams
            tablp.topMargin = statusBarHeight
        }

        // 加载话题信息
        loadTopicInfo()
    }

    /**
     * The tracking call at the end runs for every click, whichever branch was taken.
     */
    @SensorsDataInstrumented
    override fun onClick(v: View?) {
        //所属小组和用户信息操作
        when {
            //加入话题
            v?.id == R.id.tv_join_topic -> {
                // True when groupInfo is null or the user is a guest, so both cases show the
                // reminder dialog, whose confirm action joins the group.
                if (groupInfo?.isGuest() != false) {
                    GroupAttentionDialog.showRemindDialog(this) {
                        joinGroup()
                    }
                } else if (groupInfo != null && mTopic != null) {
                    // Members open the post editor tied to this group and topic; nothing happens
                    // until both are loaded.
                    PostEditorActivity.launchFromTopicPage(this, groupInfo!!, mTopic!!)
                }
            }
            //用户中心
            v?.id == R.id.tv_user_name || v?.id == R.id.iv_user_avatar -> {
                // Routes to the user center with the topic author's id; no-op while the topic or
                // its user is null.
                mTopic?.user?.let { BusinessBus.post(this, "mainApps/toUserCenter", it.id) }
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    /**
     * 处理简介并显示
     */
    private fun displayTopicIntro() {
        // A new intro changes the header height, so the cached scroll sizes must be recomputed.
        appBarMaxScrollRange = 0
        val introStr: String = mTopic?.intro ?: ""
        tvTopicIntro.text = introStr
        if (TextUtils.isEmpty(introStr)) {
            // An empty intro collapses the text view to zero height and hides the unfold link.
            tvTopicIntro.layoutParams.height = 0
            tvUnfold.visibility = View.GONE
            return
        }
        tvTopicIntro.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT

        // Line counts exist only after layout, so the truncation runs just before the next draw.
        tvTopicIntro.viewTreeObserver.addOnPreDrawListener(object: ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                // Removed first, so the redraw caused by the text change below does not truncate
                // again.
                tvTopicIntro.viewTreeObserver.removeOnPreDrawListener(this)
                val lineCount = tvTopicIntro.lineCount
                // Intros of one or two lines are shown in full; longer ones are cut to two lines
                // ending in an ellipsis.
                if (lineCount > 2) {
                    LogUtil.logInfo("TopicHomepageActivity", "lineCount$lineCount tvTopicIntro:${tvTopicIntro.text}")
                    tvTopicIntro.setMaxLines(2)
                    var lineStr = ""
                    for (i in 0..1) {
                        val out = tvTopicIntro.layout
                        val begin: Int = out.getLineStart(i)
                        val end: Int = out.getLineEnd(i)
                        val line = tvTopicIntro.text
                        when (i) {
                            0 -> {
                                lineStr += line.subSequence(begin, end)
                            }
                            1 -> {
                                val second = line.subSequence(begin, end)
                                when {
                                    //若第二行有换行符，则截取到换行符
                                    second.contains("\n") -> {
                                        // Index is converted back to the full text's coordinates
                                        // by adding the line start.
                                        val index = begin + second.indexOf("\n")
                                        lineStr += line.subSequence(begin, index)
                                    }
                                    // 若第二行字数小于10, 则直接加上
                                    second.length < 10 -> {
                                        // A short second line is taken whole; the ellipsis still
                                        // fits after it.
                                        lineStr += line.subSequence(begin, begin + second.length)
                                    }
                                    // 计算要截取的字数
                                    else -> {
                                        // Trims as many trailing characters as
                                        // getNeedSubStringCount returns, leaving room for the
                                        // ellipsis.
                                        val needSubCount = getNeedSubStringCount(second)
                                        lineStr += line.subSequence(begin, end - needSubCount)
                                    }
                                }

                                lineStr += "..."
                            }
                        }
                    }
                    tvTopicIntro.text = lineStr
                    tvUnfold.visibility = View.VISIBLE
                } else {
                    tvUnfold.visibility = View.GONE
                }
                // Returning true lets this frame draw.
                return true
            }
        })
        // Unfold restores the full intro with no line limit and resets the cached scroll sizes for
        // the taller header.
        tvUnfold.setOnClickListener {
            appBarMaxScrollRange = 0
            tvTopicIntro.maxLines = Integer.MAX_VALUE
            tvTopicIntro.text = mTopic?.intro
            tvUnfold.visibility = View.GONE

            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
    }

    /**
     * 根据当前文本显示的宽度计算要截取的字数
     */
    private fun getNeedSubStringCount(lineStr: CharSequence): Int {
        //绘制时的文字大小
        val tvTopicIntroTextSize = resources.getDimensionPixelSize(R.dimen.text_size_14sp)
        //需要截去的文字宽度
        val tvTopicIntroWidth = resources.getDimensionPixelSize(R.dimen.spacing_40dp)
        //倒序
        val reLineStr = lineStr.reversed()
        // Characters are added from the end of the line, so the string grows as a reversed suffix.
        var currLineStr = ""
        for (i in 0 until reLineStr.length) {
            currLineStr += reLineStr[i]
            // 从 i >= 3 起，currLineStr 宽度大于等于 tvTopicIntroWidth 时退出循环
            if (i >= 3) {
                val measureTextWidth = ViewUtils.measureTextWidth(currLineStr, tvTopicIntroTextSize)
                if (measureTextWidth >= tvTopicIntroWidth) {
                    // Returns the index, one less than the characters measured: if the last 6
                    // characters first reach the 40dp width, i is 5 and 5 characters are cut.
                    return i
                }
            }
        }

        // Used when the whole second line stays narrower than the cut width.
        return SUB_TEXT_DEFAULT_COUNT
    }

    /**
     * 加入小组
     */
    private fun joinGroup() {
        // Logged-out users are sent to login and no request is made.
        if (!LoginChecker.isLoggedIn()) {
            BusinessBus.post(this, "login/callCommonLoginActivity")
            return
        }

        showLargeProgress()
        val groupService =
            HttpClientManager.getDefaultRetrofit().create(GroupApiService::class.java)
        // A null groupInfo sends an empty slug.
        groupService.requestJoinGroup(groupInfo?.slug ?: "")
            .compose(bindUntilDestroy())
            .compose(HttpClientManager.wrapResponse<ResponseBean>())
            .subscribe(object : BaseResponseObserver<ResponseBean>() {

                override fun onError(
                    errorCode: Int,
                    errorMsg: String?,
                    errorList: MutableList<Error>?
                ) {
                    // The progress dialog is dismissed on both outcomes.
                    super.onError(errorCode, errorMsg, errorList)
                    dismissLargeProgress()
                }

                override fun onSuccess(bean: ResponseBean?) {
                    dismissLargeProgress()
                    //发通知，更新角色和小组按钮
                    groupInfo?.let {
                        // Notifies other screens of the join, then marks the local group as joined
                        // with role 3 before redrawing the button.
                        EventBus.getInstance().post(DataRefreshEvent(it.slug, true))
                        it.group_role = 3
                    }
                    // If the group refresh handler below also receives this event, it sets the
                    // same role 3.
                    displayJoinGroupState()
                }
            })
    }


    /**
     * 显示加入小组状态（权限）
     */
    private fun displayJoinGroupState() {
        //已加入
        if (groupInfo?.isGuest() == false) {
            // Members see the arrow into the group instead of the join button.
            btnJoinGroup.visibility = View.GONE
            ivGroupArrow.visibility = View.VISIBLE
        } else {
            btnJoinGroup.visibility = View.VISIBLE
            ivGroupArrow.visibility = View.GONE
        }
        // Reset on every call; the join button always starts joinGroup regardless of the current
        // state.
        btnJoinGroup.setOnClickListener {
            joinGroup()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }

    }


    /**
     * 通过slug请求话题信息
     */
    private fun loadTopicInfo() {
        val service =
            HttpClientManager.getDefaultRetrofit().create(GroupApiService::class.java)
        // loadTopicInfo is only called after onCreate's null check, so topicSlug is set here.
        service.getTopicInfo(topicSlug!!)
            .compose(bindUntilDestroy())
            .compose(HttpClientManager.wrapResponse<TopicModel>())
            .subscribe(object : BaseResponseObserver<TopicModel>() {
                // Only success is handled here; the topic and its group are stored before any view
                // reads them.
                override fun onSuccess(bean: TopicModel?) {
                    mTopic = bean
                    groupInfo = bean?.group
                    bindTopicData(mTopic)
                }
            })
    }

    /**
     * 赋值
     */
    private fun bindTopicData(topic: TopicModel?) {
        //话题基础信息
        tvTopicTitle.text = resources.getString(R.string.topic_title, topic?.name ?: "")
        // A missing count shows as 0.
        tvTopicJoinCount.text = resources.getString(R.string.topic_join_count, topic?.count ?: 0)

        //所属用户信息
        ImageLoader.loadAvatar(this, ivUserAvatar, ImageUrlUtil.smallAvatarUrl(topic?.user?.avatar))
        // A missing user shows a fixed fallback nickname.
        tvUserName.text = topic?.user?.nickname ?: "已注销"
        tvUserName.setOnClickListener(this)
        ivUserAvatar.setOnClickListener(this)

        //所属小组信息
        mViewBuilder.setId(R.id.rl_group_info).build<View>().visibility = View.VISIBLE
        // The group image is loaded with a small corner radius taken from the 4dp dimension.
        ImageLoader.loadImageWithPlaceholder(ImageUrlUtil.smallAvatarUrl(groupInfo?.image), ivGroupAvatar, resources.getDimensionPixelSize(R.dimen.spacing_4dp))
        tvGroupTitle.text = groupInfo?.name
        // Missing member and post counts show as 0.
        tvGroupInfo.text =
                resources.getString(R.string.member_count_and_post_count, groupInfo?.members_count ?: 0, groupInfo?.posts_count ?: 0)

        // 跳转到小组详情
        viewGroupBg.setOnClickListener {
            // A null group sends an empty slug, with a fixed label as the source page.
            GroupMainPageActivity.launch(this, groupInfo?.slug ?: "", "话题主页")

            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }

        //加入话题权限
        displayJoinGroupState()
        // Called after the join state so the intro's header height change comes last before the
        // menu refresh.
        displayTopicIntro()
        // Re-runs onCreateOptionsMenu now that groupInfo is known, so managers get the more item.
        invalidateOptionsMenu()
        //配置viewpager
        viewPager.adapter = TopicHomepageAdapter(supportFragmentManager, groupInfo?.slug, topic?.id)
        slidingTabLayout.setViewPager(viewPager)

        // The tab divider shows only once the tabs are bound.
        mViewBuilder.setId(R.id.divider_tab).setBackgroundAttr(R.attr.divider_light_gray).build<View>().visibility = View.VISIBLE
    }

    //region 分享
    private fun shareTopic() {
        // Without a loaded topic no dialog is shown.
        val imp = ShareTopicImp(mTopic ?: return)

        val shareExecutor = ShareController(this, imp)
        val shareDialog = ShareDialog.newInstance()
        shareDialog.setItems(ShareItemFactory.getBrowserSaveItems())
        shareDialog.setShareHandler(shareExecutor)
        shareDialog.setItemClickListener(object : ShareDialog.ItemClickListener {
            override fun onShareItemClick(clickIndex: Int) {
                // Item 0 opens the picture-sharing route with the topic; all other indices go to
                // the share controller's channels.
                if (clickIndex != 0) {
                    shareExecutor.shareToChannel(clickIndex)
                } else {
                    BusinessBus.post(this@TopicHomepageActivity, "article/startAsPictureTopic", mTopic)
                }
            }
        })
        shareDialog.show(supportFragmentManager)
    }
    //endregion

    //region StartNewPostView
    override fun isAutoSwitchTheme(): Boolean = true
    /**
     * Below Lollipop the status bar follows the theme switch; above it the fake strip set up in
     * onCreate stands in.
     */
    override fun isStatusBarSwitchTheme(): Boolean = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP

    override fun showStartNewPostBtn() {
        // Skips while an animation runs or when the button is already shown.
        if (mIsAnimating || tvJoinTopic.visibility == View.VISIBLE) {
            return
        }
        // Translation 0 returns the button to its laid-out place; visibility is set at animation
        // start so it is seen sliding in.
        val translateY = 0f
        ViewCompat.animate(tvJoinTopic)
            .translationY(translateY)
            .setInterpolator(FastOutSlowInInterpolator())
            .withLayer()
            .setListener(object : ViewPropertyAnimatorListener {
                override fun onAnimationCancel(view: View) {
                    mIsAnimating = false
                }

                override fun onAnimationEnd(view: View) {
                    mIsAnimating = false
                }

                override fun onAnimationStart(view: View) {
                    tvJoinTopic.visibility = View.VISIBLE
                    mIsAnimating = true
                }
            })
            .start()
    }

    override fun hideStartNewPostBtn() {
        // Skips while an animation runs or when the button is already gone.
        if (mIsAnimating || tvJoinTopic.visibility == View.GONE) {
            return
        }

        val lpTopic = tvJoinTopic.layoutParams as ViewGroup.MarginLayoutParams

        // Moves the button below its own bottom edge: a 16 px bottom margin and 48 px height give
        // 64 px.
        val translateY = (lpTopic.bottomMargin + tvJoinTopic.height).toFloat()
        ViewCompat.animate(tvJoinTopic)
            .translationY(translateY)
            .setInterpolator(FastOutSlowInInterpolator())
            .withLayer()
            .setListener(object : ViewPropertyAnimatorListener {
                override fun onAnimationCancel(view: View) {
                    mIsAnimating = false
                }

                override fun onAnimationEnd(view: View) {
                    mIsAnimating = false
                    // GONE only after the slide ends, so the button stays visible while moving
                    // out.
                    view.visibility = View.GONE
                }

                override fun onAnimationStart(view: View) {
                    mIsAnimating = true
                }
            })
            .start()
    }
    //endregion

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results change nothing.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            8002 -> {
                //编辑介绍
                val updateTopic = data?.getSerializableExtra("KEY_DATA") as TopicModel
                mTopic?.intro = updateTopic.intro
                displayTopicIntro()
            }
        }
    }

    // region menu

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_topic_homepage, menu)
        // The more item is hidden until groupInfo has loaded and the user is a manager.
        if ((groupInfo == null) || !groupInfo!!.isManager()) {
            menu.findItem(R.id.action_more).isVisible = false
        }
        return true
    }

    @SensorsDataInstrumented
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_share || id == R.id.action_more_share) {
            // Both share items open the same share dialog.
            shareTopic()
        } else if (id == R.id.action_more_edit) {
            // Edit opens EditTopicActivity with the current topic.
            EditTopicActivity.start(this, mTopic)
        }

        // The superclass result is returned after the menu tracking call.
        val onOptionsItemSelected = super.onOptionsItemSelected(item)
        SensorsDataAutoTrackHelper.trackMenuItem(this, item)
        return onOptionsItemSelected
    }
    // endregion

    override fun onSwitchTheme(curTheme: ThemeManager.THEME?, typedValue: TypedValue?) {
        super.onSwitchTheme(curTheme, typedValue)
        // The same TypedValue is reused for both lookups, so each colour is read right after its
        // resolve.
        if (typedValue != null) {
            theme.resolveAttribute(R.attr.js_tabTextColor, typedValue, true)
            val unSelectTextColor = resources.getColor(typedValue.resourceId)
            theme.resolveAttribute(R.attr.js_tabSelectedTextColor, typedValue, true)
            val selectTextColor = resources.getColor(typedValue.resourceId)
            slidingTabLayout.setTextUnselectColor(unSelectTextColor)
            slidingTabLayout.setTextSelectColor(selectTextColor)
        }
    }

    /**
     * Two fixed tabs, each a post list for this group and topic.
     */
    class TopicHomepageAdapter(fm: FragmentManager, groupSlug: String?, topicId: Long?) : FragmentPagerAdapter(fm) {

        /**
         * Tab titles in page order: latest, then hottest.
         */
        private var tabTitles: List<String> = listOf("最新", "最热")
        private val latestTopicFragment = GroupPostListFragment()
        private val hottestTopicFragment = GroupPostListFragment()


        override fun getCount(): Int = tabTitles.size

        /**
         * Positions outside 0 and 1 fall back to the latest list.
         */
        override fun getItem(position: Int): Fragment = when (position) {
            0 -> latestTopicFragment
            1 -> hottestTopicFragment
            else -> latestTopicFragment
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return tabTitles[position]
        }

        /**
         * Both lists share the group slug and topic id and differ only in the "latest" or "hot"
         * order and the from tag. Lists the fragment manager restored after a recreation have no
         * presenter and would be reused instead of these, so they are removed first.
         */
        init {            // 构建最新、最热两个列表Fragment
            // commitNowAllowingStateLoss runs the removal immediately, before the pager asks for
            // items, and also after state has been saved.
            fm.beginTransaction().apply { fm.fragments.filterIsInstance<GroupPostListFragment>().forEach { remove(it) } }.commitNowAllowingStateLoss()
            latestTopicFragment.isShowTopic = false
            latestTopicFragment.from = "group_topic:latest"
            hottestTopicFragment.isShowTopic = false
            hottestTopicFragment.from = "group_topic:hot"

            // Each presenter gets the same group slug and topic id with its own order key.
            val latest = PostListPresenter(groupSlug, topicId, "latest")
            latestTopicFragment.presenter = latest
            val hot = PostListPresenter(groupSlug, topicId, "hot")
            hottestTopicFragment.presenter = hot
        }

    }

    override fun registerRxBusEvents() {
        super.registerRxBusEvents()
        //同一话题有新内容时更新参与数量
        registerRxBusEvent(
            PostRefreshEvent::class.java,
            object : SafeConsumer<PostRefreshEvent>() {
                // Every new post for this topic raises the displayed join count by one without
                // refetching the topic.
                override fun consume(event: PostRefreshEvent?) {
                    // Ids compare equal when both are null too, but then mTopic is null and the
                    // count stays unchanged.
                    if (mTopic?.id == event?.topic?.id) {
                        mTopic?.count = (mTopic?.count ?: 0) + 1
                        tvTopicJoinCount.text =
                                resources.getString(R.string.topic_join_count, mTopic?.count ?: 0)
                    }
                }
            })
        registerRxBusEvent(
            DataRefreshEvent::class.java,
            object : SafeConsumer<DataRefreshEvent>() {
                override fun consume(event: DataRefreshEvent?) {
                    // Only a join or quit of this page's own group changes it. The role follows
                    // the event's joined flag: 3 when joined, 0 otherwise, including a null event.
                    if (event != null && event.slug != groupInfo?.slug) return
                    if (event != null && event.isJoined()) {
                        groupInfo?.group_role = 3
                    } else {
                        groupInfo?.group_role = 0
                    }
                    // Redraws the join button or arrow to match the updated role.
                    displayJoinGroupState()
                }
            })
    }
}
