/*
 * Shows a group's main page: it takes the group slug from a matched deep-link URL or from launch
 * extras, builds a GroupMainOperatorManager, loads the group's info and hands it to the registered
 * operators. UI work is delegated to operators looked up by string key in mOperatorMap. A lookup
 * fails quietly through the safe cast when a key is absent. mData is the shared state: the network
 * callback fills it, and RxBus handlers and activity results patch it in place without fetching
 * again. The operators are registered in initViews before the request starts, so the success
 * callback can reach them.
 */
package com.obrovan.wireless.group.main.activity

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity
import com.sybevik.jianshu.common.rxjava.events.OnEditGroupInfoEvent
import com.sybevik.jianshu.common.rxjava.events.OnGroupLeaderChangeEvent
import com.sybevik.jianshu.common.rxjava.events.OnTopicChangeEvent
import com.sybevik.jianshu.common.util.DeviceUiUtils
import com.sybevik.jianshu.core.http.HttpClientManager
import com.sybevik.jianshu.core.http.apiservices.GroupApiService
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver
import com.sybevik.jianshu.core.http.error.Error
import com.sybevik.jianshu.core.http.models.GroupInfoResp
import com.obrovan.group.R
import com.obrovan.jshulib.urlroute.UrlRouter
import com.obrovan.wireless.group.main.operator.GroupMainContentOperator
import com.obrovan.wireless.group.main.operator.GroupMainDescActionOperator
import com.obrovan.wireless.group.main.operator.GroupMainOperatorManager
import com.obrovan.wireless.group.main.operator.GroupMainTitleBarOperator
import com.obrovan.wireless.topic.contract.StartNewPostView
import com.obrovan.wireless.tracker.EventTracker
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import jianshu.foundation.event.SafeConsumer

class GroupMainPageActivity : BaseJianShuActivity(), StartNewPostView {

    companion object {
        /**
         * The extra keys here must match the ones onCreate reads. An explicit null fromPage is
         * stored as a null extra, which onCreate turns back into "其他".
         */
        fun launch(context: Context, slug: String, fromPage: String? = "其他", expand: Boolean = true) {
            val intent = Intent(context, GroupMainPageActivity::class.java)
            intent.putExtra("KEY_SOURCE", slug)
            intent.putExtra("GROUP_FROM_PAGE", fromPage)
            intent.putExtra("KEY_BOOLEAN", expand)
            context.startActivity(intent)
        }
    }

    var mGroupMainOperatorManager: GroupMainOperatorManager? = null
    /**
     * Can end up null when neither the URL nor the extra supplies a slug; the request then sends
     * an empty string.
     */
    private var mSlug: String? = ""
    private var mFromPage: String = "其他"
    private var mExpandDescPart: Boolean = true
    /**
     * Stays null until the page request succeeds, so menu actions and event patches do nothing
     * before then.
     */
    var mData: GroupInfoResp? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_group_main)
        imeerseStatusBar()
        //获取参数
        val intent = intent
        // For a matched URL, the slug is its last non-empty path piece. For example, "a/b/abc/"
        // splits to ["a","b","abc",""]; the last non-empty index is 2, take(3) drops the trailing
        // "", and the slug is "abc".
        mSlug = if (UrlRouter.isMatchedUrl(intent.data?.toString(), this)) {
            intent.data?.toString()?.let { url ->
                var urlList = url.split("/")
                urlList = urlList.take(urlList.indexOfLast { it.isNotEmpty() } + 1)
                urlList.toTypedArray()[urlList.size - 1]
            }
        } else {
            intent.getStringExtra("KEY_SOURCE")
        }
        mExpandDescPart = intent.getBooleanExtra("KEY_BOOLEAN", true)
        // Falls back to the same default as launch when the extra is missing.
        mFromPage = intent.getStringExtra("GROUP_FROM_PAGE") ?:"其他"

        // Runs after all the fields are read, because registerOperators uses mSlug and the manager
        // uses mFromPage.
        initViews()
    }

    /**
     * 初始化view
     */
    private fun initViews() {
        // The manager and its operators must exist before requestPostMainPage, whose success
        // callback looks them up.
        mGroupMainOperatorManager =
            GroupMainOperatorManager(this, mFromPage).apply { registerOperators(mSlug) }
        requestPostMainPage()
    }

    /**
     * 显示写文章按钮
     */
    override fun showStartNewPostBtn() {
        (mGroupMainOperatorManager?.mOperatorMap?.get("GroupMainContentOperator") as? GroupMainContentOperator)?.showWritePostBtn()
    }

    /**
     * 隐藏写文章按钮
     */
    override fun hideStartNewPostBtn() {
        (mGroupMainOperatorManager?.mOperatorMap?.get("GroupMainContentOperator") as? GroupMainContentOperator)?.hideWritePostBtn()
    }

    /**
     * 沉浸状态栏
     */
    fun imeerseStatusBar() {
        DeviceUiUtils.setTranslucentStatusBar(this)
    }

    override fun isAutoSwitchTheme() = true

    /**
     * 是否同步顶部栏主题颜色
     */
    override fun isStatusBarSwitchTheme() = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only successful results are handled or forwarded to the operators.
        if (resultCode != RESULT_OK) return
        if (requestCode == 8005) {
            // Changes the local role before dispatching, so operators that read mData during the
            // dispatch see the new value.
            mData?.group_role = 3
        }
        mGroupMainOperatorManager?.dispatchActivityResult(requestCode, resultCode, data)
    }

    override fun registerRxBusEvents() {
        super.registerRxBusEvents()
        // Each handler edits the cached mData and, where shown, refreshes one operator. A null
        // event or an unlisted edit type falls through the when and changes nothing.
        registerRxBusEvent(OnEditGroupInfoEvent::class.java, object : SafeConsumer<OnEditGroupInfoEvent>() {
            override fun consume(event: OnEditGroupInfoEvent?) {
                when (event?.editType) {
                    OnEditGroupInfoEvent.EDIT_POST_HINT -> mData?.post_placeholder = event.editContent
                    OnEditGroupInfoEvent.EDIT_AVATAR -> {
                        mData?.apply {
                            image = event.editContent // 圈子头像
                            // The avatar view refreshes only when the new content is non-null and
                            // mData is loaded.
                            image?.let { updateAvatar(it) }
                        }
                    }
                    OnEditGroupInfoEvent.EDIT_RULE -> mData?.regulation = event.editContent // 圈子公约
                    OnEditGroupInfoEvent.EDIT_INTRO -> { // 圈子描述
                        mData?.intro = event.editContent
                        (mGroupMainOperatorManager?.mOperatorMap?.get("GroupMainDescActionOperator") as? GroupMainDescActionOperator)?.updateIntro()
                    }
                }
            }
        })
        registerRxBusEvent(OnGroupLeaderChangeEvent::class.java, object : SafeConsumer<OnGroupLeaderChangeEvent>() {
            override fun consume(event: OnGroupLeaderChangeEvent?) {
                event?.let {
                    // Replaces the count with the event's value instead of adjusting it.
                    mData?.managers_count = it.leaderCount
                }
            }
        })
        registerRxBusEvent(OnTopicChangeEvent::class.java, object : SafeConsumer<OnTopicChangeEvent>() {
            override fun consume(event: OnTopicChangeEvent?) {
                event?.also {
                    // Opening a topic increments the count and closing decrements it, floored at
                    // 0. A count of 2 opened gives 3, and 0 closed stays 0. With mData null,
                    // nothing is stored, but the operator is still told about the topic.
                    var count = mData?.active_topics_count ?: 0
                    if (it.isOpen) {
                        mData?.active_topics_count = ++count
                    } else {
                        mData?.active_topics_count = if (count > 0) --count else 0
                    }
                    (mGroupMainOperatorManager?.mOperatorMap?.get("GroupMainDescActionOperator") as? GroupMainDescActionOperator)?.updateTopicsData(
                        it.topic,
                        it.isOpen,
                        it.isAddTopic
                    )
                }
            }
        })
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_group_detail, menu)
        return true
    }

    @SensorsDataInstrumented
	override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The more-menu popup opens only once data has loaded; otherwise the item gets default
        // handling.
        val result: Boolean = if (mData != null) {
            when (item.itemId) {
                R.id.action_more -> {
                    (mGroupMainOperatorManager?.mOperatorMap?.get("GroupMainTitleBarOperator") as? GroupMainTitleBarOperator)?.showToolbarPopMenu()
                    true
                }
                else -> {
                    super.onOptionsItemSelected(item)
                }
            }
        } else {
            super.onOptionsItemSelected(item)
        }
        // Runs on every branch, so each selection is tracked whatever the result.
        SensorsDataAutoTrackHelper.trackMenuItem(this, item)
        return result
    }

    /**
     * 更新头像
     */
    fun updateAvatar(avatar: String) {
        (mGroupMainOperatorManager?.mOperatorMap?.get("GroupMainDescActionOperator") as? GroupMainDescActionOperator)?.updateAvatar(avatar)
    }

    /**
     * 请求详情
     */
    fun requestPostMainPage() {
        // Both onSuccess and onError dismiss this progress view.
        showLargeProgress()
        HttpClientManager.getDefaultRetrofit()
            .create(GroupApiService::class.java)
            .requestGroupMainPage(mSlug ?: "")
            .compose(HttpClientManager.wrapResponse())
            .subscribe(object : BaseResponseObserver<GroupInfoResp>() {
                override fun onSuccess(data: GroupInfoResp?) {
                    dismissLargeProgress()
                    // fromPage is set before setData so the operators receive it with the data.
                    data?.fromPage = mFromPage
                    mData = data
                    mGroupMainOperatorManager?.setData(data)
                    (mGroupMainOperatorManager?.mOperatorMap?.get("GroupMainDescActionOperator") as? GroupMainDescActionOperator)?.setDescPartExpanded(
                        mExpandDescPart
                    )
                    // The tracked default tab comes from the same group_role == 0 test passed to
                    // switchTab below, so the logged tab and the shown tab agree. A null mData
                    // counts as "最新".
                    EventTracker.trackListEvent(
                        "view_island_page",
                        mutableListOf("origin", "default_tab"),
                        mutableListOf(mFromPage, if (mData?.group_role == 0) "热门" else "最新")
                    )
                    (mGroupMainOperatorManager?.mOperatorMap?.get("GroupMainContentOperator") as? GroupMainContentOperator)?.switchTab(
                        mData?.group_role == 0
                    )
                }

                override fun onError(code: Int, error: String?, errorList: List<Error>?) {
                    // The base observer's error handling runs first; mData and the operators keep
                    // their previous state.
                    super.onError(code, error, errorList)
                    dismissLargeProgress()
                }
            })
    }
}
