/*
 * A FragmentPagerAdapter whose count, pages and titles come from abstract methods. It also adds
 * notifyFragmentData, which CommonMutiTabActivity calls from onNewIntent so pages can reload data
 * for the new intent.
 */
package com.sybevik.jianshu.ui.user.common.view

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

abstract class CommonMutiTabViewPager(fm : FragmentManager) : FragmentPagerAdapter(fm){
    override fun getItem(position: Int): Fragment? {
        return getFramentItem(position)
    }

    override fun getCount(): Int {
        return getFragmentCount()
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return getFragmentPageTitle(position)
    }

    abstract fun getFragmentPageTitle(position :Int):CharSequence?

    abstract fun getFramentItem(position: Int):Fragment?

    abstract fun getFragmentCount():Int

    abstract fun notifyFragmentData()

}
