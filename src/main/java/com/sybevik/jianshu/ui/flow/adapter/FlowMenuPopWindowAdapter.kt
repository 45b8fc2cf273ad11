/*
 * Serves a fixed two-page pager in which both pages are FlowSecondaryDialogFragment instances
 * built from the same Menu and tagged "firstPage" and "secondPage". Construction first builds the
 * two fragments and then gives each of them the three callbacks passed to the constructor. Later
 * item lists go only to the second page.
 */
package com.sybevik.jianshu.ui.flow.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.sybevik.jianshu.core.http.models.flow.Menu
import com.sybevik.jianshu.ui.flow.FlowSecondaryDialogFragment

/**
 * 流式布局菜单弹窗的分页适配器
 */
class FlowMenuPopWindowAdapter(fm: FragmentManager,
                               var mMenu: Menu?,
                               var mGroupItemistener: (String, Menu.ItemsBean) -> Unit,
                               var mRemoveItemListener: () -> Unit,
                               var mDismissFragListener: () -> Unit) : FragmentPagerAdapter(fm) {
    companion object {
        const val POP_WINDOW_PAGE_COUNT = 2
    }

    private var mFragmentList: List<FlowSecondaryDialogFragment>? = null

    /**
     * initData must run first; if the order were swapped, mFragmentList would still be null and
     * the forEach would wire no callbacks.
     */
    init {
        initData()
        initSecondaryFragmentListener()
    }

    private fun initSecondaryFragmentListener() {
        mFragmentList?.forEach {
            it.setMDismissListener(mDismissFragListener)
            it.setMGroupFlowClickListener(mGroupItemistener)
            it.setMRemoveFlowItemListener(mRemoveItemListener)
        }
    }

    private fun initData() {
        mFragmentList = listOf(FlowSecondaryDialogFragment.newInstance(mMenu, "firstPage"),
                FlowSecondaryDialogFragment.newInstance(mMenu, "secondPage")
        )
    }

    override fun getItem(position: Int): Fragment? {
        // The pager asks only for positions 0 or 1, because getCount returns 2.
        return mFragmentList?.let { it[position] }
    }

    /**
     * This must equal the size of the list built in initData, or getItem indexes past the end.
     */
    override fun getCount(): Int = POP_WINDOW_PAGE_COUNT

    fun updateSecondaryFragmentData(items: List<Menu.ItemsBean>?) {
        mFragmentList?.let {
            // Index 1 is the "secondPage" fragment.
            val fragment = it[1]
            fragment.updateData(items)
        }
    }
}
