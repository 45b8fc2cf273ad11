/*
 * Shows a three-column grid of recommended users during new-user onboarding and follows the ones
 * picked before opening the main screen. Loading starts in onActivityCreated with the id list from
 * the arguments and fetches pages by those ids. If page one comes back empty, the fragment
 * switches to editor recommendations, and every later flip-over page uses that endpoint instead.
 * Each page goes through updateData, which fills the adapter and refreshes the select-all label.
 * The host activity supplies navigation and progress display through two interfaces.
 */
package com.sybevik.jianshu.ui.user.userinfo.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.sybevik.jianshu.MainActivity
import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter
import com.sybevik.jianshu.common.base.fragment.BaseJianShuFragment
import com.sybevik.jianshu.common.util.ViewUtils
import com.sybevik.jianshu.core.http.HttpClientManager
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver
import com.sybevik.jianshu.core.http.error.Error
import com.sybevik.jianshu.core.http.models.RecommendUserResponse
import com.sybevik.jianshu.ui.specialrecommend.recommenduser.RecommendUserAdapter
import com.sybevik.jianshu.ui.user.userinfo.other.ICompleteUserInfo
import com.obrovan.haruki.R
import com.obrovan.wireless.tracker.EventTracker
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

import jianshu.foundation.util.CollectionUtils
import jianshu.foundation.util.GsonUtil
import jianshu.foundation.util.LogUtil

/**
 * 推荐关注
 */
class RecommendUserFragment : BaseJianShuFragment(),
        AutoFlipOverRecyclerViewAdapter.FlipOverListener,
        RecommendUserAdapter.SelectionListener, View.OnClickListener {
    /**
     * Id list used for the by-ids request; while null, loadRecommendUsersByHobby returns without
     * requesting anything.
     */
    private var ids: ArrayList<String>? = null
    private var adapter: RecommendUserAdapter? = null
    private var rvUser: RecyclerView? = null
    private var btnNextStep: TextView? = null
    private var tvDesc: TextView? = null
    private var tvPickAll: TextView? = null

    /**
     * Both this field and completeUserInfo are the host activity cast in onActivityCreated, so a
     * non-null host that lacks either interface throws a ClassCastException there.
     */
    private var loginNewUserStep: ICompleteUserInfo.LoginNewUserStep? = null
    private var completeUserInfo: ICompleteUserInfo? = null
    /**
     * Counts every item loaded so far across all pages, and is 0 until the adapter exists.
     */
    private val itemCount: Int
        get() = adapter?.allItems?.size ?: 0

    /**
     * Set once a first by-ids page comes back empty and cleared by refresh(idOrKeys); it picks the
     * endpoint in onFlipOver and forces append-only handling in updateData.
     */
    private var isEnableEditorRecommend: Boolean = false

    /**
     * Rebuilt on every read from the adapter's current items, and sent to the editor endpoint
     * along with the page.
     */
    private val seenIds: List<String>
        get() {
            val ids = mutableListOf<String>()
            adapter?.allItems?.let {
                for (user in it) {
                    ids.add(user.id.toString())
                }
            }

            return ids
        }

    override fun getLayoutId(): Int = R.layout.fragment_recommend_user

    /**
     * The adapter calls onFlipOver to ask for further pages; the end view is turned off and
     * selection changes come back through updateSelectedItemNumber.
     */
    override fun initView(rootView: View?) {
        super.initView(rootView)
        rootView?.findViewById<View>(R.id.tv_pre_step)?.setOnClickListener(this)
        btnNextStep = rootView?.findViewById<View>(R.id.tv_next_step) as TextView?
        tvPickAll = rootView?.findViewById<View>(R.id.tv_pick_all) as TextView?
        tvDesc = rootView?.findViewById<View>(com.sybevik.jianshu.R.id.tv_desc) as TextView?
        btnNextStep?.setOnClickListener(this)
        tvPickAll?.setOnClickListener(this)
        rvUser = rootView?.findViewById<View>(R.id.rv_recommend_user) as RecyclerView?
        rvUser?.layoutManager = GridLayoutManager(context, SPAN_COUNT)
        adapter = RecommendUserAdapter(context)
        adapter?.setOnFlipOverListener(this)
        adapter?.setEndViewEnable(false)
        adapter?.setSelectionListener(this)
        rvUser?.adapter = adapter
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Read here rather than in initView, so the first request below already has the ids.
        ids = arguments?.getStringArrayList("KEY_IDS")
        loginNewUserStep = activity as ICompleteUserInfo.LoginNewUserStep?
        completeUserInfo = activity as ICompleteUserInfo?
        tvDesc?.text = getString(R.string.follow_guide_hobby)
        refresh()
    }

    /**
     * Returns true so the back press is consumed, and moves the host back to the previous
     * onboarding step.
     */
    override fun onBackPressed(): Boolean {
        loginNewUserStep?.showSubjectOrCategory()
        return true
    }

    @SensorsDataInstrumented
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_pre_step -> onBackPressed()
            R.id.tv_pick_all -> pickAll()   //全选/全不选
            R.id.tv_next_step -> submitPickedUsers()   //提交下一步
        }
        // Click tracking runs after the action for every click, including ids that match no
        // branch.
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    /**
     * The mode flag decides whether the next page comes from editor recommendations or from the
     * by-ids request.
     */
    override fun onFlipOver(nextPage: Int) {
        if (isEnableEditorRecommend) {
            loadRecommendUsersByEditor(nextPage)
            return
        }
        loadRecommendUsersByHobby(nextPage)
    }

    override fun updateSelectedItemNumber(selectedSize: Int) {
        // Activated once every loaded item is selected, so 30 of 30 activates it and 29 of 30 does
        // not; the label shows the selected and total counts.
        tvPickAll?.isActivated = selectedSize >= itemCount
        tvPickAll?.text = getString(R.string.select_all, selectedSize.toString(), itemCount.toString())
    }

    /**
     * Null input is ignored. Lists are compared by their JSON form, so the same ids in the same
     * order skip reloading, while a reordered list reloads. Otherwise it stores the ids, leaves
     * editor mode and scrolls to the top before loading page one.
     */
    fun refresh(idOrKeys: ArrayList<String>?) {
        LogUtil.logInfo("RecommendUserFragment", "start refresh users")
        if (idOrKeys == null) {
            return
        }
        if (GsonUtil.toJson6(ids) == GsonUtil.toJson6(idOrKeys)) {
            // 数组没有变化
            return
        }
        ids = idOrKeys
        isEnableEditorRecommend = false
        rvUser?.scrollToPosition(0)
        refresh()
        LogUtil.logInfo("RecommendUserFragment", "finish refresh users")
    }

    private fun refresh() {
        loadRecommendUsersByHobby(PAGE_START)
    }

    private fun loadRecommendUsersByHobby(page: Int) {
        // Local copy of the field, so a later change to ids does not affect this request.
        val ids = ids ?: return
        val params = mutableMapOf<String, Any?>().apply {
            put("page", page)
            put("count", PAGE_COUNT)
        }
        HttpClientManager.getApiService().getRecommendUsersByIds(ids, params)
                .compose(bindUntilDestroy())
                .compose(HttpClientManager.wrapResponse())
                .subscribe(object : BaseResponseObserver<List<RecommendUserResponse>>() {
                    override fun onSuccess(response: List<RecommendUserResponse>?) {
                        onRequestSuccess(page, response)
                    }
                })
    }

    private fun loadRecommendUsersByEditor(page: Int) {
        val params = mutableMapOf<String, Any?>().apply {
            put("page", page)
            put("count", PAGE_COUNT)
        }
        HttpClientManager.getApiService().getEditorRecommendUsers(seenIds, params)
                .compose(bindUntilDestroy())
                .compose(HttpClientManager.wrapResponse())
                .subscribe(object : BaseResponseObserver<List<RecommendUserResponse>>() {
                    override fun onSuccess(response: List<RecommendUserResponse>?) {
                        updateData(page, response)
                    }
                })
    }

    private fun loadRecommendUsersBySubject(page: Int) {
        val keys = ids ?: return
        val params = mutableMapOf<String, Any?>().apply {
            put("page", page)
            put("count", PAGE_COUNT)
        }
        HttpClientManager.getApiService().getSubjectRecommendUsers(keys, params)
                .compose(bindUntilDestroy())
                .compose(HttpClientManager.wrapResponse())
                .subscribe(object : BaseResponseObserver<List<RecommendUserResponse>>() {
                    override fun onSuccess(response: List<RecommendUserResponse>?) {
                        onRequestSuccess(page, response)
                    }
                })
    }

    /**
     * The fallback happens only on page one. For example, an empty page 1 triggers editor page 1,
     * while an empty page 3 still goes to updateData and adds nothing.
     */
    private fun onRequestSuccess(page: Int, response: List<RecommendUserResponse>?) {
        //第一页没有结果时，改用编辑推荐
        if (page != PAGE_START || !CollectionUtils.isEmpty(response)) {
            updateData(page, response)
            return
        }
        isEnableEditorRecommend = true
        loadRecommendUsersByEditor(PAGE_START)
    }

    private fun updateData(page: Int, response: List<RecommendUserResponse>?) {
        // In editor mode results are always appended, even for the first editor page, and nothing
        // is preselected.
        if (isEnableEditorRecommend) {
            response?.let { adapter?.addItems(it) }
        } else {
            if (page == PAGE_START) {
                // The first by-ids page replaces the list and preselects through selectFirstTen;
                // later pages append.
                adapter?.setItems(response)
                adapter?.selectFirstTen()
            } else {
                response?.let { adapter?.addItems(it) }
            }
        }
        // The label is recomputed after every page because both the selected count and the total
        // may have changed.
        val selectedSize = selectedItemCount
        updateSelectedItemNumber(selectedSize)
    }

    private val selectedItemCount: Int
        get() = adapter?.selectedIds?.size ?: 0

    private fun pickAll() {
        // Toggles based on the label state. With 12 of 30 selected it is not activated, so all 30
        // get selected and the label reads 30 of 30; when it is activated, everything is cleared
        // to 0.
        val selected = !(tvPickAll?.isActivated ?: false)
        tvPickAll?.isActivated = selected
        adapter?.setAllSelected(selected)
        val selectedNumber = if (selected) itemCount else 0
        tvPickAll?.text = getString(R.string.select_all, selectedNumber.toString(), itemCount.toString())
    }

    private fun submitPickedUsers() {
        // Drops repeated taps so that one selection is not followed twice.
        if (ViewUtils.isRapidClick()) {
            return
        }
        val ids = adapter?.selectedIds
        // With nothing selected, no follow request is sent and the main screen opens directly.
        if (CollectionUtils.isEmpty(ids)) {
            MainActivity.start(context)
            return
        }
        // The progress indicator shown here is hidden in both onError and onSuccess, so a failed
        // request does not leave it visible.
        completeUserInfo?.showProgress(true)
        //关注选中的用户
        HttpClientManager.getApiService().followUsers(ids!!, null)
                .compose(bindUntilDestroy())
                .compose(HttpClientManager.wrapResponse())
                .subscribe(object : BaseResponseObserver<Any>() {
                    override fun onError(errorCode: Int, errorMessage: String?, errorList: List<Error>?) {
                        super.onError(errorCode, errorMessage, errorList)
                        completeUserInfo?.hideProgress(true)
                    }

                    override fun onSuccess(response: Any?) {
                        completeUserInfo?.hideProgress(true)
                        // The count is read from the adapter when the response arrives, not when
                        // the request was sent.
                        EventTracker.trackFollowUsers(context, adapter?.selectedIds?.size ?: 0)
                        EventTracker.trackFollowUser(context, "新用户注册引导关注", true)
                        MainActivity.start(context)
                    }
                })
        // Sent as soon as the request is issued, whatever the request's outcome.
        EventTracker.newAnalysisParams("new_user_follow_category_user").send()

    }

    companion object {
        /**
         * Page one is the only page that replaces adapter items, preselects, or can trigger the
         * editor fallback.
         */
        const val PAGE_START = 1
        /**
         * Page size sent as count with every request.
         */
        const val PAGE_COUNT = 30
        const val SPAN_COUNT = 3

        /**
         * Stores the ids under the same key that onActivityCreated reads.
         */
        fun newInstance(subjectIds: ArrayList<String>): RecommendUserFragment {
            val fragment = RecommendUserFragment()
            val args = Bundle()
            args.putStringArrayList("KEY_IDS", subjectIds)
            fragment.arguments = args
            return fragment
        }
    }
}
