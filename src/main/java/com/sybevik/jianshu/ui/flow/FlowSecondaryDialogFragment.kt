/*
 * Shows a full-screen, transparent dialog that lists the items of a Menu passed in through
 * arguments and handles taps according to each item's actionType. newInstance stores the menu and
 * a page-level string in the arguments, and onCreate reads them back. onActivityCreated then calls
 * initView before bindData, because bindData needs the adapter that initView creates. The host
 * reacts through three lambda fields: one for item removal, one for dismissal and one for group
 * clicks.
 */
package com.sybevik.jianshu.ui.flow

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import com.sybevik.jianshu.core.http.models.flow.Menu
import com.sybevik.jianshu.ui.flow.adapter.FlowInfoKV
import com.obrovan.jshulib.R
import com.obrovan.jshulib.statistics.ClickTracker
import com.obrovan.jshulib.statistics.StatisticsHelper
import com.obrovan.jshulib.flow.adapter.FlowMenuAdapter
import com.obrovan.jshulib.urlroute.UrlRouter
import java.io.Serializable

class FlowSecondaryDialogFragment : DialogFragment() {
    private var mMenu: Menu? = null
    private var flowMenuAdapter: FlowMenuAdapter? = null
    private var mCurrentGroupPage: String? = null ///当前所在的页面层级

    /**
     * Each listener defaults to a no-op, so invoking it before the host assigns one does nothing.
     */
    var mRemoveFlowItemListener: () -> Unit = {}
    var mDismissListener: () -> Unit = {}
    var mGroupFlowClickListener: (groupType: String?, item: Menu.ItemsBean?) -> Unit = { _, _ -> }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        extractData()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Removes the title bar; requestFeature has to run before the window gets its content.
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.popupwindow_flow_menu, container, false)
    }

    override fun onStart() {
        super.onStart()
        // The window exists only once the dialog starts, so its full-screen size and transparent
        // background are applied here.
        dialog?.let { dialog ->
            dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
        bindData(mMenu)
    }

    /**
     * With no arguments the dialog dismisses at once, which also fires mDismissListener; a missing
     * KEY_SOURCE leaves mMenu null, and bindData then shows nothing.
     */
    private fun extractData() {
        (arguments)?.let { args ->
            mMenu = args["KEY_SOURCE"] as Menu?
            mCurrentGroupPage = args.getString("KEY_DATA")
        } ?: dismiss()
    }

    private fun initView() {
        // Tapping anywhere on the root layout closes the dialog. view!! depends on onCreateView
        // having returned a view before onActivityCreated runs.
        view!!.findViewById<LinearLayout>(R.id.pupupll_root).setOnClickListener { dismiss() }
        view!!.findViewById<RecyclerView>(R.id.popup_rv).apply {
            layoutManager = LinearLayoutManager(context)
            itemAnimator = DefaultItemAnimator()
            flowMenuAdapter = FlowMenuAdapter().apply {
                useBottomRadius()
                // Copies the fragment's page level into the adapter's property of the same name.
                mCurrentGroupPage = this@FlowSecondaryDialogFragment.mCurrentGroupPage
                adapter = this
            }
        }
    }

    private fun bindData(menu: Menu?) {
        // A null or empty item list leaves the adapter without data and without a click listener.
        if (menu?.items == null || menu.items.isEmpty()) {
            //fatal error  数据出错
            return
        }
        flowMenuAdapter?.let { adapter ->
            adapter.setOnItemClickListener(object : FlowMenuAdapter.ItemClickListener {
                override fun onItemClick(itemData: Menu.ItemsBean?) {
                    if (itemData != null) {
                        StatisticsHelper.trackExposure(itemData.mon)//曝光数据统计
                        FlowInfoKV.markClicked(itemData)//记录点击
                        // Click statistics are recorded only for the two known page levels; any
                        // other value skips tracking.
                        when (mCurrentGroupPage) {
                            GROUP_LEVEL_FIRST_PAGE -> ClickTracker.trackFirstLevelClick(context, itemData.text, itemData.actionType.toString())//一级菜单点击统计
                            GROUP_LEVEL_SECOND_PAGE -> ClickTracker.trackSecondLevelClick(context, itemData.text, itemData.actionType.toString())//二级菜单点击统计
                        }
                        // The dialog closes for types 1, 2 and 3, but stays open for type 4, so
                        // the host decides what happens next.
                        when (itemData.actionType) {
                            //2 打开链接
                            2 -> {
                                UrlRouter.open(context, itemData.actionUrl)
                                dismiss()
                            }
                        //1、3 移除此条数据
                            3, 1 -> {
                                mRemoveFlowItemListener.invoke()
                                dismiss()
                            }
                        //4 交由 mGroupFlowClickListener 处理
                            4 -> mGroupFlowClickListener.invoke(mCurrentGroupPage, itemData)
                        }
                    } else {
                        // A null item is still passed on to the group listener, together with the
                        // page level.
                        mGroupFlowClickListener.invoke(mCurrentGroupPage, itemData)
                    }
                }
            })
            //过滤掉不支持的类型
            adapter.setData(menu.items
                    .filter { isSupportType(it) })
        }
    }

    fun updateData(items: List<Menu.ItemsBean>?) {
        // Items set here are not filtered by isSupportType. If initView has not run yet, the
        // adapter is null and the call does nothing.
        flowMenuAdapter?.setData(items)
    }

    override fun dismiss() {
        super.dismiss()
        // The listener runs after the base dismissal, whether the dismissal came from a tap, an
        // action or missing arguments.
        mDismissListener.invoke()
    }

    /**
     * Keeps only action types 1 to 4, which are the cases the click handler branches on.
     */
    private fun isSupportType(item: Menu.ItemsBean) = item.actionType == 1 || item.actionType == 2 || item.actionType == 3 || item.actionType == 4

    companion object {
        const val GROUP_LEVEL_FIRST_PAGE = "firstPage"
        const val GROUP_LEVEL_SECOND_PAGE = "secondPage"

        /**
         * groupLevel is expected to be GROUP_LEVEL_FIRST_PAGE or GROUP_LEVEL_SECOND_PAGE for click
         * tracking to happen. The menu is stored as a Serializable.
         */
        fun newInstance(menu: Menu?, groupLevel: String): FlowSecondaryDialogFragment =
                FlowSecondaryDialogFragment().apply {
                    arguments = Bundle().apply {
                        putSerializable("KEY_SOURCE", menu as Serializable?)
                        putString("KEY_DATA", groupLevel)
                    }
                }
    }

}
