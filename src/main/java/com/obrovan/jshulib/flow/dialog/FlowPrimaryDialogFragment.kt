/*
 * Shows a title-less, full-screen, transparent dialog whose two-page pager is built from a `Menu`
 * passed in through `newInstance`. `onCreate` reads that `Menu` from the arguments and dismisses
 * the dialog if none is found. `onActivityCreated` then builds the adapter. When a menu item is
 * picked, the adapter's group callback loads second-page items for action type 4 and then flips
 * the pager to the other page.
 */
package com.obrovan.jshulib.flow.dialog

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment
import com.sybevik.jianshu.core.http.models.flow.Menu
import com.obrovan.jshulib.R
import com.obrovan.jshulib.flow.adapter.FlowMenuPopWindowAdapter
import com.obrovan.jshulib.widget.CommonScrollControlViewPager

class FlowPrimaryDialogFragment : DialogFragment() {
    private var mMenu: Menu? = null
    private var mAdapter: FlowMenuPopWindowAdapter? = null

    /**
     * The adapter receives this listener's value only when `initView` runs, so assign it before
     * `onActivityCreated`; a later assignment never reaches the adapter.
     */
    var mItemClickListener: () -> Unit = {}

    private fun initView() {
        view!!.findViewById<CommonScrollControlViewPager>(R.id.popupwindow_viewpager).apply {
            // A limit of 2 keeps both the first and second menu pages alive while the other is
            // shown.
            offscreenPageLimit = 2
            isScroll = false
            // The first callback receives the name of the page the tap came from and the tapped
            // item; the last one closes this dialog.
            mAdapter = FlowMenuPopWindowAdapter(childFragmentManager, mMenu, { originGroup, menuData ->
                //跳转至二级目录时，产生二级目录的数据
                notifySecondPageDataList(menuData)
                //跳转至二级目录页
                switchGroupPage(originGroup)
            }, mItemClickListener, {
                this@FlowPrimaryDialogFragment.dismiss()
            })
            adapter = mAdapter
        }
    }

    private fun notifySecondPageDataList(itemData: Menu.ItemsBean?) {
        // Only items with action type 4 replace the second page's data. Any other item leaves it
        // unchanged, yet the page still flips afterwards.
        if (itemData != null && itemData.actionType == 4) {
            //产生二级目录的数据
            mAdapter?.updateSecondaryFragmentData(itemData.action?.data?.items)
        }
    }

    //二级目录切换
    private fun switchGroupPage(currentGroupPage: String?) {
        // Maps a page name to a pager index with a smooth scroll: "secondPage" goes to 1 and
        // "firstPage" goes to 0. Any other name is ignored.
        fun switchPage(targetPage: String) {
            when (targetPage) {
                "secondPage" ->
                    view!!.findViewById<CommonScrollControlViewPager>(R.id.popupwindow_viewpager)
                            .setCurrentItem(1, true)

                "firstPage" ->
                    view!!.findViewById<CommonScrollControlViewPager>(R.id.popupwindow_viewpager)
                            .setCurrentItem(0, true)
            }
        }

        // Toggles between the pages: coming from "firstPage" opens the second page, and coming
        // from "secondPage" returns to the first. A null or unknown name does nothing.
        when (currentGroupPage) {
            "firstPage" -> switchPage("secondPage")
            "secondPage" -> switchPage("firstPage")
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // If there are no arguments or the stored `Menu` is null, the dialog dismisses itself, and
        // `mMenu` stays null.
        super.onCreate(savedInstanceState)

        (arguments?.get("KEY_SOURCE") as Menu?)?.run {
            mMenu = this
        } ?: dismiss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        super.onCreateDialog(savedInstanceState).apply {
            window?.requestFeature(Window.FEATURE_NO_TITLE)
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.popupwindow_flow_menu_new, container, false)
    }

    override fun onStart() {
        super.onStart()
        //调整dialog的视图样式
        dialog?.run {
            // The size and background are set in `onStart`, once the window exists, so the dialog
            // fills the screen without the default frame.
            window?.run { setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT) }
            window?.run { setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT)) }
        }
    }

    companion object {
        fun newInstance(menu: Menu?): FlowPrimaryDialogFragment {
            val fragment = FlowPrimaryDialogFragment()
            val bundle = Bundle()
            // A null `menu` is stored as-is, which makes `onCreate` dismiss the dialog.
            bundle.putSerializable("KEY_SOURCE", menu)
            fragment.arguments = bundle
            return fragment
        }
    }

}
