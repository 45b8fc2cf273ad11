/*
 * Provides a two-page pager for the menu popup. Page 0 is a FlowSecondaryDialogFragment in
 * "firstPage" mode and page 1 is one in "secondPage" mode, both built from mMenu in the
 * constructor. init creates the fragments first and then copies the three callbacks into each one.
 * Reassigning the callback properties afterwards therefore does not reach the fragments. The
 * fragments stay the same for the adapter's lifetime, and only page 1 receives new items.
 */
package com.obrovan.jshulib.flow.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.sybevik.jianshu.core.http.models.flow.Menu
import com.obrovan.jshulib.flow.dialog.FlowSecondaryDialogFragment

/**
 * 菜单弹窗的Adapter，包含一级页面和二级页面两个Fragment
 * 初始化完后，后面不会改变
 *
 */
class FlowMenuPopWindowAdapter(
        fm: FragmentManager,
        /**
         * 数据源
         */
        var mMenu: Menu?,
        /**
         * group选中接口回调
         */
        var mGroupItemistener: (String?, Menu.ItemsBean?) -> Unit,
        /**
         *item移除接口回调
         */
        var mRemoveItemListener: () -> Unit,
        var mDismissFragListener: () -> Unit) : FragmentPagerAdapter(fm) {
    companion object {
        /**
         * Page数目常量
         */
        const val POP_WINDOW_PAGE_COUNT = 2
    }

    /**
     * Null only until initData runs in init; initSecondaryFragmentListener skips all wiring while
     * it is null.
     */
    private var mFragmentList: MutableList<FlowSecondaryDialogFragment>? = null

    init {
        initData()
        initSecondaryFragmentListener()
    }

    /**
     * 为所有Fragment设置监听
     * 在initData之后
     */
    private fun initSecondaryFragmentListener() {
        mFragmentList?.let {
            it.forEach { item ->  
                item.also {
                    it.mDismissListener = mDismissFragListener
                    it.mGroupFlowClickListener = mGroupItemistener
                    it.mRemoveFlowItemListener = mRemoveItemListener
                }
            }
        }
    }

    /**
     * 初始化所有Fragment（暂时不包含Data）
     */
    private fun initData() {
        mFragmentList = mutableListOf(
                FlowSecondaryDialogFragment.newInstance(mMenu, "firstPage"),
                FlowSecondaryDialogFragment.newInstance(mMenu, "secondPage")
        )
    }

    /**
     * 0代表一级页面，1代表二级页面
     */
    override fun getItem(position: Int): Fragment {
        // The fixed count of 2 keeps position at 0 or 1; any other index would throw.
        return mFragmentList!!.get(position)
    }

    override fun getCount(): Int {
        return POP_WINDOW_PAGE_COUNT
    }

    /**
     * 更新二级页面的数据，由于一级页面的数据实际已经交由Fragment处理
     * 所以仅对固定的二级页面的实例提供数据更新支持即可
     */
    fun updateSecondaryFragmentData(items: List<Menu.ItemsBean>?) {
        // Index 1 is the secondPage fragment created in initData.
        mFragmentList?.get(1)?.apply {
            updateData(items)
        }
    }
}
