/*
 * Hosts the topic-management screens for one group, read from the "KEY_DATA" extra, as a stack of
 * fragments in fl_fragment_container. The main list fragment is pushed in onCreate and stays at
 * the bottom, while add, edit and sort fragments are pushed above it. On success each callback
 * updates the main list and then pops the top fragment with goBack.
 */
package com.obrovan.wireless.topic.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity
import com.sybevik.jianshu.common.base.fragment.BaseJianShuFragment
import com.sybevik.jianshu.core.http.models.GroupInfoResp
import com.sybevik.jianshu.core.http.models.TopicModel
import com.obrovan.group.R
import com.obrovan.wireless.topic.contract.IGroupData
import com.obrovan.wireless.topic.contract.ManageTopicContract
import com.obrovan.wireless.topic.fragment.AddTopicFragment
import com.obrovan.wireless.topic.fragment.EditTopicFragment
import com.obrovan.wireless.topic.fragment.ManageTopicMainFragment
import com.obrovan.wireless.topic.fragment.SortTopicFragment

import java.util.Stack

class ManageTopicActivity : BaseJianShuActivity(), ManageTopicContract.View, IGroupData, ManageTopicContract.Callback, ManageTopicContract.EditTopicCallback {

    companion object {
        fun start(context: Context?, groupInfo: GroupInfoResp?) {
            if (context != null && groupInfo != null) {
                Intent(context, ManageTopicActivity::class.java).apply {
                    putExtra("KEY_DATA", groupInfo)
                    context.startActivity(this)
                }
            }
        }
    }

    /**
     * Each show method creates a new fragment and keeps the latest instance here.
     */
    private var manageTopicMainFragment: ManageTopicMainFragment? = null
    private var addTopicFragment: AddTopicFragment? = null
    private var editTopicFragment: EditTopicFragment? = null
    private var sortTopicFragment: SortTopicFragment? = null

    private lateinit var mGroupInfo: GroupInfoResp
    /**
     * Mirrors the fragments shown in the container, newest on top: every show method pushes and
     * goBack pops, so the two stay in step.
     */
    private val fragmentStack = Stack<BaseJianShuFragment>()
    /**
     * Set by showEditTopicFragment and passed back to the main fragment's editTopic with the
     * edited topic in onEditSuccess.
     */
    private var mEditPage = "active"

    override fun getGroupId(): Long {
        return mGroupInfo.id ?: -1
    }

    override fun getGroupRole(): Int {
        return mGroupInfo.group_role ?: 0
    }

    /**
     * Returns true whenever more than one fragment is stacked, even if the top fragment's
     * onBackPressed returns false and it stays in place. Only a true answer removes and pops it.
     * With one fragment left it returns false, so onBackPressed falls through to the default
     * behaviour.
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

        setContentView(R.layout.activity_manage_topic)

        // getGroupId and getGroupRole read mGroupInfo, so they depend on this assignment having
        // run.
        mGroupInfo = intent?.getSerializableExtra("KEY_DATA") as GroupInfoResp

        showManageTopicFragment()
    }

    override fun onEditSuccess(topic: TopicModel) {
        manageTopicMainFragment?.editTopic(topic, mEditPage)
        goBack()
    }

    override fun onSortTopicsSuccess() {
        manageTopicMainFragment?.refresh()
        goBack()
    }

    override fun showAddTopicFragment() {
        AddTopicFragment().apply {
            addTopicFragment = this
            showFragment(R.id.fl_fragment_container, this, true)
            fragmentStack.push(this)
        }
    }

    override fun showEditTopicFragment(editPage: String, topic: TopicModel) {
        mEditPage = editPage
        EditTopicFragment().apply {
            editTopicFragment = this
            this.topic = topic
            showFragment(R.id.fl_fragment_container, this, true)
            fragmentStack.push(this)
        }
    }

    override fun showManageTopicFragment() {
        ManageTopicMainFragment().apply {
            manageTopicMainFragment = this
            showFragment(R.id.fl_fragment_container, this, true)
            fragmentStack.push(this)
        }
    }

    override fun showSortTopicFragment() {
        SortTopicFragment().apply {
            sortTopicFragment = this
            showFragment(R.id.fl_fragment_container, this, true)
            fragmentStack.push(this)
        }
    }
}
