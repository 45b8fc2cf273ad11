/*
 * Shows the user's followed items as tabs, using CommonMutiTabActivity with a MineFollowedAdapter
 * pager and a fixed title. When a launched screen returns OK with a serialized KEY_DATA extra, it
 * maps the request code to a tab index and passes the object to that tab's fragment.
 */
package com.sybevik.jianshu.ui.user.userinfo

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View

import androidx.viewpager.widget.PagerAdapter

import com.sybevik.jianshu.ui.user.userinfo.adapter.MineFollowedAdapter
import com.obrovan.jshulib.universal.activity.CommonMutiTabActivity

class MineFollowedActivity : CommonMutiTabActivity() {

    override fun getToolBarRightIcon(): View? {
        return null
    }

    override fun getMutiTabsPagerAdapter(): PagerAdapter {
        return MineFollowedAdapter(supportFragmentManager)
    }

    override fun getToolBarTitle(): String {
        return CONST_FOLLOWED_TITLE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only OK results that carry an intent with a KEY_DATA serializable are acted on; other
        // results are ignored.
        if (resultCode == Activity.RESULT_OK && data != null) {
            val notebookBean = data
                .getSerializableExtra("KEY_DATA")
            if (notebookBean != null) {
                // Maps the request code (and notebook type) to the tab whose follow state changed
                var index = 0
                when (requestCode) {
                    2001 -> index = 1002
                    2007 -> {
                        val params = data
                            .getStringExtra("KEY_RESULT_PARAMS_NOTEBOOK_TYPE")
                        // A missing or empty notebook type returns from the whole method, so no
                        // fragment is updated for request 2007.
                        if (TextUtils.isEmpty(params)) return
                        when (params) {

                            "KEY_RESULT_PARAMS_NOTEBOOK_TYPE_NOTE" -> index = 1003

                            "KEY_RESULT_PARAMS_NOTEBOOK_TYPE_BOOK" -> index = 1004

                        }
                    }
                    2120 -> index = 1001
                }
                val adapter = mViewPagerAdapter as MineFollowedAdapter
                // Unlisted request codes, or a type matching neither key, leave index at 0, which
                // is still passed to the adapter; a null fragment skips the update.
                val fragment = adapter.getIndividualFragment(index)
                fragment?.updateFollowState(index, notebookBean)
            }
        }
    }


    companion object {

        const val CONST_FOLLOWED_TITLE = "我的关注"



        fun launch(activity: Context) {
            activity.startActivity(Intent(activity, MineFollowedActivity::class.java))
        }
    }
}
