/*
 * Lets the user pick one of a group's topics and returns it to the caller as the activity result,
 * with the manage, add, edit and sort screens reachable from the same activity. A search fragment
 * sits at the bottom of a fragment stack, other fragments are pushed above it through the private
 * showFragment overload, and goBack pops them. The group role starts from the launch extra and is
 * then replaced by the server's answer.
 */
package com.obrovan.wireless.topic.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity
import com.sybevik.jianshu.common.base.fragment.BaseJianShuFragment
import com.sybevik.jianshu.core.http.apiservices.GroupApiService
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver
import com.sybevik.jianshu.core.http.HttpClientManager
import com.sybevik.jianshu.core.http.models.GroupInfoResp
import com.sybevik.jianshu.core.http.models.TopicModel
import com.obrovan.group.R
import com.obrovan.wireless.topic.contract.IGroupData
import com.obrovan.wireless.topic.contract.ManageTopicContract
import com.obrovan.wireless.topic.contract.SearchTopicView
import com.obrovan.wireless.topic.fragment.AddTopicFragment
import com.obrovan.wireless.topic.fragment.EditTopicFragment
import com.obrovan.wireless.topic.fragment.ManageTopicMainFragment
import com.obrovan.wireless.topic.fragment.SearchTopicFragment
import com.obrovan.wireless.topic.fragment.SortTopicFragment

import java.util.Stack

class PickTopicActivity : BaseJianShuActivity(), SearchTopicView, ManageTopicContract.View, ManageTopicContract.Callback, ManageTopicContract.EditTopicCallback, IGroupData {

    override fun isSupportSwipeBack(): Boolean {
        return false
    }

    companion object {
        /**
         * The group id goes under "KEY_ID" only when it is non-null, and the role goes under
         * "KEY_DATA", with null sent as 0. A null activity returns before anything is launched.
         * 8001 is the request code under which the caller receives the picked topic.
         */
        fun start(activity: Activity?, groupId: Long?, groupRole: Int?) {
            val intent = Intent(activity ?: return, PickTopicActivity::class.java)
            groupId?.let {
                intent.putExtra("KEY_ID", it)
            }
            intent.putExtra("KEY_DATA", groupRole ?: 0)
            activity?.startActivityForResult(intent, 8001)
        }
    }

    private var groupId: Long? = null
    private var groupRole = 0
    private val fragmentStack = Stack<BaseJianShuFragment>()
    private var mEditPage = "active"

    private var searchTopicFragment: SearchTopicFragment? = null
    private var manageTopicMainFragment: ManageTopicMainFragment? = null
    private var addTopicFragment: AddTopicFragment? = null
    private var editTopicFragment: EditTopicFragment? = null
    private var sortTopicFragment: SortTopicFragment? = null

    /**
     * Fetches the role for the current group id, bound to the activity's lifetime by
     * bindUntilDestroy. On success it stores the role, using 0 when it is absent, and asks the
     * search fragment to showManageTopic. Without a "KEY_ID" extra the id is -1, so the request is
     * sent for "-1".
     */
    private fun requestGroupRole() {
        HttpClientManager.getDefaultRetrofit().create(GroupApiService::class.java)
            .getGroupRole(getGroupId().toString())
            .compose(bindUntilDestroy())
            .compose(HttpClientManager.wrapResponse<GroupInfoResp>())
            .subscribe(object : BaseResponseObserver<GroupInfoResp>() {
                override fun onSuccess(t: GroupInfoResp?) {
                    groupRole = t?.group_role ?: 0
                    searchTopicFragment?.showManageTopic()
                }
            })
    }

    /**
     * Pushes every fragment it shows, which keeps fragmentStack matching the container. A null
     * fragment is neither shown nor pushed.
     */
    private fun showFragment(fragment: BaseJianShuFragment?, isNeedTransition: Boolean) {
        if (fragment == null) return

        showFragment(R.id.fl_fragment_container, fragment, isNeedTransition)
        fragmentStack.push(fragment)
    }

    override fun getGroupId() = groupId ?: -1

    override fun getGroupRole() = groupRole

    /**
     * Pops the top fragment only when its onBackPressed returns true, yet reports the press as
     * handled whenever more than one fragment is stacked. When only the search fragment is left,
     * it returns false.
     */
    override fun goBack(): Boolean {
        if (fragmentStack.size > 1) {
            val fragment = fragmentStack.peek()
            if (fragment.onBackPressed()) {
                removeFragment(fragment, true)
                fragmentStack.pop()
            }

            return true
        }

        return false
    }

    override fun onAddTopicSuccess(newTopic: TopicModel) {
        manageTopicMainFragment?.addTopicAtFirst(newTopic, "active")
        // Both the manage list and the search list show topics, so each receives the new topic
        // before the add fragment is popped.
        searchTopicFragment?.addTopicAtFirst(newTopic)
        goBack()
    }

    override fun onBackPressed() {
        if (goBack()) {
            return
        }

        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_pick_topic)

        intent?.apply {
            // getLongExtra gives -1 when "KEY_ID" is missing, so groupId is never left null after
            // this line.
            groupId = getLongExtra("KEY_ID", -1)
            groupRole = getIntExtra("KEY_DATA", 0)

            // The search fragment is created before the role request is sent, so a response always
            // has a fragment to call showManageTopic on.
            showPickTopicFragment()
            requestGroupRole()
        }
    }

    override fun onEditSuccess(topic: TopicModel) {
        manageTopicMainFragment?.editTopic(topic, mEditPage)
        searchTopicFragment?.refresh()
        goBack()
    }

    override fun onSortTopicsSuccess() {
        manageTopicMainFragment?.refresh()
        searchTopicFragment?.refresh()
        goBack()
    }

    /**
     * Returns the chosen topic under "KEY_DATA" with RESULT_OK and finishes the activity.
     */
    override fun pickTopic(topic: TopicModel) {
        Intent()
            .apply {
                putExtra("KEY_DATA", topic)
                setResult(Activity.RESULT_OK, this)
                finish()
            }
    }

    override fun showAddTopicFragment() {
        AddTopicFragment().apply {
            addTopicFragment = this
            showFragment(this, true)
        }
    }

    override fun showEditTopicFragment(editPage: String, topic: TopicModel) {
        mEditPage = editPage
        EditTopicFragment().apply {
            editTopicFragment = this
            this.topic = topic
            showFragment(this, true)
        }
    }

    override fun showManageTopicFragment() {
        ManageTopicMainFragment().apply {
            manageTopicMainFragment = this
            showFragment(this, true)
        }
    }

    /**
     * Shown without a transition. As the first fragment pushed in onCreate, it stays at the bottom
     * of the stack and goBack never removes it.
     */
    override fun showPickTopicFragment() {
        SearchTopicFragment().apply {
            searchTopicFragment = this
            showFragment(this, false)
        }
    }

    override fun showSortTopicFragment() {
        SortTopicFragment().apply {
            sortTopicFragment = this
            showFragment(this, true)
        }
    }
}
