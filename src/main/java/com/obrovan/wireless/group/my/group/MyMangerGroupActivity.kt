/*
 * Hosts two tabs of groups for one user id: the groups managed and the groups joined. launch
 * passes the id as the KEY_ID extra, onCreate reads it back, and getMutiTabsPagerAdapter hands it
 * to MyPostsAdapter, which builds both tab fragments with it.
 */
package com.obrovan.wireless.group.my.group

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.PagerAdapter

import com.sybevik.jianshu.core.user.UserSessionManager
import com.obrovan.jshulib.R
import com.obrovan.jshulib.universal.activity.CommonMutiTabActivity

import jianshu.foundation.util.ParseUtil2

class MyMangerGroupActivity : CommonMutiTabActivity() {
    
    var userId: String = ""
    
    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned before super.onCreate, so userId already holds the extra while the base class
        // initializes; a missing extra leaves it empty.
        userId = intent?.getStringExtra("KEY_ID") ?: ""
        super.onCreate(savedInstanceState)
    }
    
    override fun getMutiTabsPagerAdapter(): PagerAdapter {
        return MyPostsAdapter(userId, supportFragmentManager)
    }
    
    override fun getReplaceableViewId(): Int {
        return R.id.content_wrap_ly
    }
    
    override fun getToolBarRightIcon(): View? = null
    override fun getToolBarTitle(): String? {
        return "管理/加入的小岛"
    }
    
    
    class MyPostsAdapter(var userId: String, fgmanager: FragmentManager) : FragmentPagerAdapter(fgmanager) {
        
        private var myFollowedGroupFragment: MyFollowedGroupFragment? = null
        private var myManagerGroupFragment: MyManagerGroupFragment? = null
        /**
         * There are always two titles, so getCount is 2 and getItem only receives positions 0 and
         * 1.
         */
        private var mTitles = arrayOf<String>()
    
        init {
            // Uses first-person tab labels when userId equals the logged-in user's id converted to
            // a string, and third-person labels otherwise.
            mTitles = if (userId == ParseUtil2.longToString(UserSessionManager.getInstance().getCurrentUserId()))
                arrayOf("我管理的", "我加入的")
            else arrayOf("TA管理的" ,"TA加入的")
        }
        
        override fun getCount(): Int {
            return mTitles.size
        }

        override fun getPageTitle(position: Int): CharSequence {
            return mTitles[position]
        }
    
        /**
         * Each fragment is created once and kept in a field, so repeated calls for the same
         * position return the same instance.
         */
        override fun getItem(position: Int): Fragment {
            return when (position) {
                0 -> {
                    if (myManagerGroupFragment == null) {
                        myManagerGroupFragment = MyManagerGroupFragment.newInstance(userId)
                    }
                    myManagerGroupFragment!!
                }
                1 -> {
                    if (myFollowedGroupFragment == null) {
                        myFollowedGroupFragment = MyFollowedGroupFragment.newInstance(userId)
                    }
                    myFollowedGroupFragment!!
                }
                else -> {
                    return Fragment()
                }
            }
        }
        
        
    }
    
    companion object {
        
        fun launch(activity: Context?, userId: String?) {
            // Returns without starting anything if either argument is null.
            if (activity == null || userId == null) return
            val intent = Intent(activity, MyMangerGroupActivity::class.java)
            intent.putExtra("KEY_ID", userId)
            activity.startActivity(intent)
        }
        
        
    }
}
