/*
 * Shows recommended topics as selectable tags during new-user setup. On "next" it hands the chosen
 * topic ids to the hosting activity and sends follow and unfollow lists to the server. The host
 * activity is cast to ICompleteUserInfo and its LoginNewUserStep in onActivityCreated, so it must
 * implement both. The topic list fetched there is kept in subjectList, and selection is tracked as
 * positions into that list in mSelectPosSet, which tag taps replace through the flow layout's
 * select listener.
 */
package com.sybevik.jianshu.ui.user.userinfo.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.sybevik.jianshu.MainActivity
import com.sybevik.jianshu.common.base.fragment.BaseJianShuFragment
import com.sybevik.jianshu.common.util.SafeToast
import com.sybevik.jianshu.common.view.flowlayout.FlowLayout
import com.sybevik.jianshu.common.view.flowlayout.TagAdapter
import com.sybevik.jianshu.common.view.flowlayout.TagFlowLayout
import com.sybevik.jianshu.core.http.HttpClientManager
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver
import com.sybevik.jianshu.core.http.models.SpecialTopic
import com.sybevik.jianshu.ui.user.userinfo.other.ICompleteUserInfo
import com.obrovan.haruki.R
import com.obrovan.wireless.tracker.EventTracker
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

class RecommendSubjectFragment : BaseJianShuFragment(), View.OnClickListener {

    private var completeUserInfo: ICompleteUserInfo? = null
    private var loginNewUserStep: ICompleteUserInfo.LoginNewUserStep? = null
    private var subjectFlowLayout: TagFlowLayout? = null
    private var tvPreStep: TextView? = null
    private var tvNextStep: TextView? = null
    private var subjectList: List<SpecialTopic>? = null
    /**
     * Holds list positions, not topic ids. The select listener assigns a new set, so any other
     * reference to the old set stops following the selection.
     */
    private var mSelectPosSet: MutableSet<Int> = mutableSetOf()

    override fun getLayoutId(): Int {
        return R.layout.fragment_recommend_subject
    }

    override fun initView(root: View?) {
        super.initView(root)
        tvPreStep = root?.findViewById(R.id.tv_pre_step)
        tvNextStep = root?.findViewById(R.id.tv_next_step)
        root?.findViewById<View>(com.welvodor.overseas.R.id.iv_close)?.setOnClickListener(this)
        tvPreStep?.setOnClickListener(this)
        tvNextStep?.setOnClickListener(this)
        subjectFlowLayout = root?.findViewById(R.id.flUserLike)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // A plain cast is used, so an activity that lacks either interface throws
        // ClassCastException here, while a null activity yields null. Loading starts only after
        // initView has found the flow layout.
        completeUserInfo = activity as ICompleteUserInfo?
        loginNewUserStep = activity as ICompleteUserInfo.LoginNewUserStep?
        loadRecommendSubjects()
    }

    /**
     * Returns true to consume the back press and moves the host back to the user info step instead
     * of leaving the screen.
     */
    override fun onBackPressed(): Boolean {
        loginNewUserStep?.showNewUserInfoFragment()
        return true
    }

    @SensorsDataInstrumented
    override fun onClick(v: View?) {
        when (v?.id) {
            com.welvodor.overseas.R.id.iv_close -> {
                // Close opens the main screen and then finishes the setup activity.
                MainActivity.start(context)
                completeUserInfo?.finishActivity()
            }
            R.id.tv_pre_step -> onBackPressed()
            R.id.tv_next_step -> {
                showRecommendUser()
            }
            com.welvodor.overseas.R.id.iv_close -> {
                completeUserInfo?.finishActivity()
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    private fun loadRecommendSubjects() {
        // Requests page 1 with up to 50 topics, and bindUntilDestroy ties the request to this
        // fragment's lifetime. A null result leaves subjectList null, so a later follow call sends
        // nothing.
        HttpClientManager.getApiService().getRecommendSubjects(PAGE, COUNT).compose(bindUntilDestroy()).compose(HttpClientManager.wrapResponse()).subscribe(object : BaseResponseObserver<List<SpecialTopic>>() {
            override fun onSuccess(`object`: List<SpecialTopic>?) {
                subjectList = `object`
                `object`?.let {
                    showRecommendSubjects(it)
                }
            }

        })
    }

    private fun followSubjects(followIds: ArrayList<String>) {
        // Every fetched topic goes to exactly one list. For example, if topics 1, 2 and 3 were
        // fetched and only 2 was picked, the follow list is [2] and the unfollow list is [1, 3].
        subjectList?.let {
            // every recommended topic that was not selected is sent as unfollowed
            val unFollowList = ArrayList<String>()
            for (topic in it) {
                if (!followIds.contains(topic.id.toString())) {
                    unFollowList.add(topic.id.toString())
                }
            }
            HttpClientManager.getApiService().subscribeSubjects(followIds, unFollowList).compose(bindUntilDestroy())
                .compose(HttpClientManager.wrapResponse())
                .subscribe(object : BaseResponseObserver<Any>() {
                    override fun onSuccess(`object`: Any?) {
                    }

                    override fun onError(errorCode: Int, errorMsg: String?, errors: MutableList<com.sybevik.jianshu.core.http.error.Error>?) {
                    }
                })
            // Tracks the count as soon as the request is subscribed, without waiting for the
            // server's answer.
            EventTracker.trackSubscribeCollections(context, followIds.size)
        }
    }

    private fun showRecommendSubjects(tags: List<SpecialTopic>) {
        this.subjectFlowLayout?.adapter = object : TagAdapter<SpecialTopic>(tags) {
            override fun getView(parent: FlowLayout?, position: Int, t: SpecialTopic?): View {
                // Each tag is inflated with attachToRoot false, so the flow layout adds the view
                // itself.
                val tv: TextView = LayoutInflater.from(activity).inflate(R.layout.special_tag_layout, subjectFlowLayout, false) as TextView
                tv.text = t?.title
                if (t?.is_subscribed == true) {
                    // Topics the server reports as already subscribed have their position added
                    // here as their tag view is built.
                    mSelectPosSet.add(position)
                }
                return tv
            }
        }
        subjectFlowLayout?.setOnTagClickListener { _, _, _ -> true }
        // Passes the same set instance that getView fills.
        subjectFlowLayout?.adapter?.setSelectedList(mSelectPosSet)
        subjectFlowLayout?.setOnSelectListener {
            mSelectPosSet = it
        }
    }

    private fun showRecommendUser() {
        // An empty selection shows a toast and returns before any id is passed on or any follow
        // request is sent.
        if (mSelectPosSet.size <= 0) {
            SafeToast.showShort(context, "还没有选择专题哦")
            return
        }
        val arr = ArrayList<String>()
        for (i in mSelectPosSet) {
            subjectList?.let {
                // Positions index subjectList directly, because they come from the adapter built
                // over that same list.
                var topic = it[i]
                if (null != topic) {
                    arr.add(topic.id.toString())
                }
            }
        }
        // The host receives the ids before the follow request starts. Both get the same list,
        // ordered by the set's iteration order.
        loginNewUserStep?.showRecommendUser(arr)
        followSubjects(arr)
    }

    companion object {
        const val PAGE = 1
        const val COUNT = 50
    }
}
