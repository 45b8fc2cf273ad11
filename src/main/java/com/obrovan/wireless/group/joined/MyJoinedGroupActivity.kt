/*
 * Hosts the joined-groups list: onCreate inflates the container, sets the title, wires iv_nav as
 * back, then puts a new GroupFollowedFragment into R.id.fragment_container; launch ignores a null
 * context.
 */
package com.obrovan.wireless.group.joined

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment

import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity
import com.obrovan.group.R
import com.obrovan.wireless.group.follow.GroupFollowedFragment

/**
 * 我加入的圈子展示列表
 */
class MyJoinedGroupActivity : BaseJianShuActivity() {

    override fun showNavigationIcon(): Boolean {
        return false
    }

    /**
     * 将展示的fragment添加到Activity
     */
    private fun attachFragment(){
        // Any exception from the transaction is printed and swallowed, leaving the container empty
        // rather than crashing.
        try{
            val manager = supportFragmentManager
            val transaction = manager.beginTransaction()
            val fragment: Fragment = GroupFollowedFragment.newInstance()
            transaction.replace(R.id.fragment_container,fragment)
            // Commits even after state is saved, accepting that the replacement may not survive a
            // restore.
            transaction.commitAllowingStateLoss()
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_group_joined)
        setToolbarTitle(R.string.title_my_joined)
        val ivNav = findViewById<View>(R.id.iv_nav)
        // iv_nav may be absent from the layout, so the back handler is attached only when it is
        // found.
        if (ivNav != null ) {
            ivNav.setOnClickListener({
                onBackPressed()
            })
        }
        attachFragment()
    }

    companion object {

        /**
         * 启动本页
         */
        fun launch(context: Context?) {
            if (context == null) {
                return
            }
            val intent = Intent(context, MyJoinedGroupActivity::class.java)
            context.startActivity(intent)
        }
    }
}
