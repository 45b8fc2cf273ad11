/*
 * Hosts an EditTopicFragment on its own screen. start() passes the topic in under "KEY_DATA",
 * onCreate gives it to the fragment in fl_fragment_container, and onEditSuccess returns the edited
 * topic to the caller as the activity result.
 */
package com.obrovan.wireless.topic.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity
import com.sybevik.jianshu.core.http.models.TopicModel
import com.obrovan.group.R
import com.obrovan.wireless.topic.contract.ManageTopicContract
import com.obrovan.wireless.topic.fragment.EditTopicFragment

class EditTopicActivity : BaseJianShuActivity(), ManageTopicContract.EditTopicCallback {

    private val editTopicFragment: EditTopicFragment by lazy { EditTopicFragment() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_edit_topic)

        intent.getSerializableExtra("KEY_DATA").let {
            editTopicFragment.topic = it as TopicModel
        }
        showFragment(R.id.fl_fragment_container, editTopicFragment, false)
    }

    override fun onEditSuccess(topic: TopicModel) {
        Intent().apply {
            putExtra("KEY_DATA", topic)
            setResult(Activity.RESULT_OK, this)
            finish()
        }
    }

    companion object {
        fun start(activity: Activity, topic: TopicModel?) {
            // A null topic launches nothing, so when started through this method onCreate's cast
            // finds a topic in the extra.
            if (topic == null) return

            Intent(activity, EditTopicActivity::class.java).apply {
                putExtra("KEY_DATA", topic)
                // 8002 is the request code the launching activity gets back in onActivityResult
                // along with the edited topic.
                activity.startActivityForResult(this, 8002)
            }
        }
    }
}
