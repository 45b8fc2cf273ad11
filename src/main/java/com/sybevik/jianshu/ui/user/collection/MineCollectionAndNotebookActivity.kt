/*
 * Hosts a three-tab screen whose pager adapter is built here, and routes the results of activities
 * started from those tabs back to the right tab. getMutiTabsPagerAdapter keeps the adapter it
 * creates in mAdapter, so onActivityResult can reach the fragments that adapter holds; before that
 * call, mAdapter is null and forwarded results are dropped by the safe calls. Only RESULT_OK
 * results are handled: one request code posts an event on the bus, and the others are forwarded
 * to, or refresh, a specific tab fragment. The companion gives the tab positions, the title and
 * two ways to launch the screen.
 */
package com.sybevik.jianshu.ui.user.collection

import android.content.Context
import android.content.Intent
import android.view.View

import com.sybevik.jianshu.ui.user.collection.adapters.MineCollectionAndNotebookAdapter
import com.sybevik.jianshu.ui.user.notebook.notebooklist.fragment.UserNotebookListFragment
import com.obrovan.jshulib.rxbus.events.EmptyEventB
import com.obrovan.jshulib.universal.activity.CommonMutiTabActivity

import jianshu.foundation.event.EventBus

class MineCollectionAndNotebookActivity : CommonMutiTabActivity() {
    /**
     * Returns null, so no right-hand toolbar icon view is supplied.
     */
    override fun getToolBarRightIcon(): View? {
        return null
    }


    /**
     * Set in getMutiTabsPagerAdapter and read in onActivityResult to reach the tab fragments, so
     * it is nullable and used with safe calls.
     */
    var mAdapter: MineCollectionAndNotebookAdapter? = null

    override fun getMutiTabsPagerAdapter(): androidx.viewpager.widget.PagerAdapter {
        // Each call builds a new adapter and replaces mAdapter, so results go to the fragments of
        // the latest adapter.
        mAdapter = MineCollectionAndNotebookAdapter(this.supportFragmentManager)
        return mAdapter!!
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored for every request code.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                4353 -> {
                    // No fragment is targeted here; the empty event goes to the global bus for any
                    // subscriber.
                    EventBus.getInstance().post(EmptyEventB())
                }
                109,
                10 -> {
                    // Both codes pass through unchanged, with the original data, to the collection
                    // fragment; nothing happens if that fragment has not been created yet.
                    mAdapter?.mMineCollectionFragment?.onActivityResult(requestCode, resultCode, data)
                }
                3007 -> {//文集
                    // Reloads the whole notebook list instead of patching one entry.
                    mAdapter?.mMineNotebookFragment?.requestData()
                }
                2007 -> {
                    // Returns early when the result carries no "KEY_DATA" extra, so updateNotebook
                    // never gets null.
                    val paramNotebook = data?.getSerializableExtra("KEY_DATA") ?: return
                    // The field is already declared as UserNotebookListFragment, so this check
                    // passes exactly when the fragment exists.
                    if (mAdapter?.mMineNotebookFragment is UserNotebookListFragment) {
                        mAdapter?.mMineNotebookFragment?.updateNotebook(paramNotebook)
                    }
                }
            }
        }
    }

    override fun getToolBarTitle(): String? {
        return CONST_BOOKCASE_TITLE
    }

    override fun getViewPagerOffscreenPageLimit(): Int {
        // With three tabs, a limit of 2 reaches every other page from any position.
        return 2
    }

    companion object {
        // tab indexes
        const val CONST_BOOKCASE_GROUP = 0
        /**
         * getItem in the adapter switches on these indexes, and they must match the order of its
         * three titles.
         */
        const val CONST_BOOKCASE_COLLECTION = 1
        const val CONST_BOOKCASE_NOTEBOOK = 2
        const val CONST_BOOKCASE_TITLE = "我的小岛/专题/文集"


        fun launch(activity: Context) {
            activity.startActivity(Intent(activity, MineCollectionAndNotebookActivity::class.java))
        }

        /**
         * Passes the tab index as an int extra under "KEY_DATA"; nothing in this class reads it
         * back.
         */
        fun launchForIndex(activity: Context, index: Int) {
            val intent = Intent(activity, MineCollectionAndNotebookActivity::class.java)
            intent.putExtra("KEY_DATA", index)
            activity.startActivity(intent)
        }
    }

}
