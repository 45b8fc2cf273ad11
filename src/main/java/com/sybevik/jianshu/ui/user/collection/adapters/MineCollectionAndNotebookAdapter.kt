/*
 * Supplies the three pages of the collection screen, in the order set by the activity's tab
 * constants: a group page, a collection page and a notebook page. The current user id is read once
 * at construction and passed as a string to the pages that need it. getItem builds each page and
 * stores it in a public field, so the activity can forward results to the live fragments.
 */
package com.sybevik.jianshu.ui.user.collection.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.sybevik.jianshu.core.user.UserSessionManager
import com.sybevik.jianshu.ui.user.collection.MineCollectionAndNotebookActivity.Companion.CONST_BOOKCASE_COLLECTION
import com.sybevik.jianshu.ui.user.collection.MineCollectionAndNotebookActivity.Companion.CONST_BOOKCASE_GROUP
import com.sybevik.jianshu.ui.user.collection.MineCollectionAndNotebookActivity.Companion.CONST_BOOKCASE_NOTEBOOK
import com.sybevik.jianshu.ui.user.collection.fragment.MineCollectionFragment
import com.sybevik.jianshu.ui.user.notebook.notebooklist.fragment.UserNotebookListFragment
import com.obrovan.wireless.group.my.group.MyManagerGroupFragment

class MineCollectionAndNotebookAdapter(fgmanager: FragmentManager) : FragmentPagerAdapter(fgmanager) {
    /**
     * Its size sets the page count and index i gives the title of page i, so it must stay in step
     * with the tab constants.
     */
    private val mTitles = arrayOf("小岛", "专题", "文集")
    private var mUserId: Long? = null
    var mMineCollectionFragment: MineCollectionFragment? = null
    var mMineNotebookFragment: UserNotebookListFragment? = null
    var mMyManagerGroupFragment: MyManagerGroupFragment? = null

    init {
        // Read only once, so later session changes do not reach this adapter.
        mUserId = UserSessionManager.getInstance().getCurrentUserId()
    }

    override fun getCount(): Int {
        return mTitles.size
    }

    override fun getItem(position: Int): Fragment {
        return when (position) {
            // The group and collection fragments are reused from their fields once created, so
            // repeated calls return the same instance.
            CONST_BOOKCASE_GROUP -> mMyManagerGroupFragment ?: MyManagerGroupFragment.newInstance(mUserId.toString())
                    .apply { mMyManagerGroupFragment = this }

            CONST_BOOKCASE_COLLECTION -> mMineCollectionFragment ?: MineCollectionFragment.newInstance()
                    .apply { mMineCollectionFragment = this }

            // Unlike the other two pages, a new notebook fragment is built on every call, and the
            // field is overwritten with it.
            CONST_BOOKCASE_NOTEBOOK -> UserNotebookListFragment.newInstance(true, mUserId.toString())
                    .apply { mMineNotebookFragment = this }
            else -> Fragment()
        }
    }

    override fun getPageTitle(position: Int): CharSequence {
        // Positions outside 0..2 throw, because this is a plain array index.
        return mTitles[position]
    }

}
