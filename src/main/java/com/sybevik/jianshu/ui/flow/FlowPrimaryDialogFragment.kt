/*
 * Shows a menu as a full-screen, transparent, untitled dialog holding a two-page pager whose
 * swiping is turned off. newInstance stores the Menu in the arguments, and onCreate reads it back
 * or dismisses when it is absent. initView runs from onActivityCreated and builds the adapter with
 * three callbacks. The group-page callback loads second-page items and flips the pager to the
 * other page. Item clicks go to mItemClickListener, and the third callback dismisses the dialog.
 */
package com.sybevik.jianshu.ui.flow

import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import com.sybevik.jianshu.core.http.models.flow.Menu
import com.sybevik.jianshu.ui.flow.adapter.FlowMenuPopWindowAdapter
import com.obrovan.jshulib.R
import com.obrovan.jshulib.widget.CommonScrollControlViewPager

class FlowPrimaryDialogFragment : DialogFragment() {

    /**
     * The adapter receives the value this holds when initView runs. Assign it before
     * onActivityCreated, because later reassignments never reach the adapter.
     */
    var mItemClickListener: () -> Unit = {}
    private var mMenu: Menu? = null
    private var mAdapter: FlowMenuPopWindowAdapter? = null

    companion object {
        fun newInstance(menu: Menu?): FlowPrimaryDialogFragment {
            val fragment = FlowPrimaryDialogFragment()
            val bundle = Bundle()
            bundle.putSerializable("KEY_SOURCE", menu)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // When the argument is missing or null, dismiss is called during onCreate and mMenu stays
        // null.
        super.onCreate(savedInstanceState)
        (arguments?.get("KEY_SOURCE") as Menu?)?.also {
            mMenu = it
        } ?: dismiss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            window?.requestFeature(Window.FEATURE_NO_TITLE)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.popupwindow_flow_menu_new, container, false)
    }

    override fun onStart() {
        super.onStart()
        dialog?.apply {
            window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            window?.setBackgroundDrawable(ColorDrawable(0x00000000))
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
    }

    private fun initView() {
        view!!.findViewById<CommonScrollControlViewPager>(R.id.popupwindow_viewpager).apply {
            offscreenPageLimit = 2
            setScroll(false)
            mAdapter = FlowMenuPopWindowAdapter(childFragmentManager, mMenu, { currentGroupPage, itemData ->
                notifySecondPageDataList(itemData)// 通知第二页刷新数据
                switchGroupPage(currentGroupPage)// 切换分组页
            }, mItemClickListener, {
                dismiss()
            })
            adapter = mAdapter
        }
    }

    /**
     * 通知第二页刷新数据
     */
    private fun notifySecondPageDataList(itemData: Menu.ItemsBean?) {
        itemData?.also {
            when (it.actionType) {
                // Only items with actionType 4 push their nested action.data.items to the second
                // page. Any other type leaves that page unchanged.
                4 -> {
                    mAdapter?.updateSecondaryFragmentData(it.action?.data?.items)
                }
            }
        }
    }

    /**
     * 在第一页与第二页之间切换
     */
    private fun switchGroupPage(currentGroupPage: String?) {
        val switchToMenuPage = { page: String ->
            when (page) {
                "firstPage" -> {
                    view!!.findViewById<CommonScrollControlViewPager>(R.id.popupwindow_viewpager)
                            .setCurrentItem(0, true)
                }

                "secondPage" -> {
                    view!!.findViewById<CommonScrollControlViewPager>(R.id.popupwindow_viewpager)
                            .setCurrentItem(1, true)
                }
            }
        }
        // The argument names the page now shown, so the pager moves to the other one. "firstPage"
        // goes to index 1 and "secondPage" to index 0. Null or any other string does nothing.
        currentGroupPage?.also {
            when (it) {
                "firstPage" -> switchToMenuPage("secondPage")
                "secondPage" -> switchToMenuPage("firstPage")
            }
        }
    }
}
