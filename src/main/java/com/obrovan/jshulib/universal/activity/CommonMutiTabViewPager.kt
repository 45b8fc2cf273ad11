/*
 * Adapter base that forwards the FragmentPagerAdapter callbacks for count, fragment and tab title
 * to abstract hooks. It adds notifyFragmentData, which the multi-tab activity calls after a new
 * intent arrives.
 */
package com.obrovan.jshulib.universal.activity

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * @Description : 多tab页 viewpager-adapter 基类
 */
abstract class CommonMutiTabViewPager(fm: FragmentManager) : FragmentPagerAdapter(fm) {

    abstract fun getFragmentCount(): Int

    override fun getCount(): Int {
        return getFragmentCount()
    }

    override fun getItem(position: Int): Fragment {
        // getFramentItem must return a fragment for every position below getCount, since !! throws
        // on null.
        return getFramentItem(position)!!
    }

    abstract fun getFramentItem(position: Int): Fragment?

    override fun getPageTitle(position: Int): CharSequence? {
        return getFragmentPageTitle(position)
    }

    abstract fun getFragmentPageTitle(position: Int): CharSequence?

    /** 通知fragment内部刷新数据*/
    abstract fun notifyFragmentData()
}
