/*
 * Shows a full-screen, transparent dialog that lists the items of a Menu and acts on the one the
 * user taps. newInstance packs the menu and a group level into the arguments, and onCreate reads
 * them back. onActivityCreated, which runs after onCreateView has inflated the layout, builds the
 * list and binds the items whose action type is 1 to 4. A tap on an item reports its click URLs
 * and engagement event and tracks it under the current group level. It then removes the item,
 * opens its URL or hands it to the host through one of three host-supplied callbacks.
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
import android.widget.LinearLayout
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sybevik.jianshu.core.http.models.flow.Menu
import com.obrovan.jshulib.R
import com.obrovan.jshulib.flow.adapter.FlowMenuAdapter
import com.obrovan.jshulib.flow.adapter.FlowMenuManager
import com.obrovan.jshulib.urlroute.UrlRouter
import com.obrovan.wireless.tracker.EventTracker
import com.obrovan.wireless.tracker.UrlReporter
import com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

class FlowSecondaryDialogFragment : DialogFragment() {
    private var flowMenuAdapter: FlowMenuAdapter? = null
    private var mMenu: Menu? = null
    private var mCurrentGroupPage: String? = null
    /**
     * Called with no arguments when an item of action type 1 or 3 is tapped, just before the
     * dialog closes; the default does nothing.
     */
    var mRemoveFlowItemListener: () -> Unit = {}
    /**
     * Runs each time this fragment's dismiss() is called, after the dialog has been closed.
     */
    var mDismissListener: () -> Unit = {}
    /**
     * Receives the current group level and the tapped item for action type 4, or null as the item
     * when the adapter reports a click without one; the dialog stays open in both cases.
     */
    var mGroupFlowClickListener: (page: String?, clickItem: Menu.ItemsBean?) -> Unit =
        { _: String?, _: Menu.ItemsBean? -> }

    companion object {
        const val GROUP_LEVEL_FIRST_PAGE = "firstPage"
        const val GROUP_LEVEL_SECOND_PAGE = "secondPage"
        /**
         * Any group level other than the two constants still shows the list but skips the click
         * tracking in bindData.
         */
        fun newInstance(menu: Menu?, groupLevel: String) =
            FlowSecondaryDialogFragment().apply {
                arguments = Bundle().apply {
                    // These keys must match the ones extractData reads.
                    putSerializable("KEY_SOURCE", menu)
                    putString("KEY_DATA", groupLevel)
                }
            }
    }

    @SensorsDataInstrumented
    override fun onHiddenChanged(hidden: Boolean) {/* Tracker */
        super.onHiddenChanged(hidden)
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @SensorsDataInstrumented
    override fun onPause() { /* Tracker */
        super.onPause()
        FragmentTrackHelper.trackFragmentPause(this);
    }

    @SensorsDataInstrumented
    override fun onResume() { /* Tracker */
        super.onResume()
        FragmentTrackHelper.trackFragmentResume(this);
    }

    @SensorsDataInstrumented
    override fun setUserVisibleHint(isVisibleToUser: Boolean) { /* Tracker */
        super.setUserVisibleHint(isVisibleToUser)
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }

    @SensorsDataInstrumented
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState)
    }

    /**
     * Replaces the shown items without the action-type filter that bindData applies; before
     * onActivityCreated has built the adapter, the call does nothing.
     */
    fun updateData(items: List<Menu.ItemsBean>?) {
        flowMenuAdapter?.setItems(items)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // initView must run first, since it creates the adapter that bindData fills and gives a
        // click listener.
        initView()
        bindData(mMenu)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        extractData()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val onCreate = super.onCreateDialog(savedInstanceState)
        // Requested before the dialog's content is set, so no title bar takes space.
        onCreate.window?.requestFeature(Window.FEATURE_NO_TITLE)
        return onCreate
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.popupwindow_flow_menu, container, false)
    }

    override fun onStart() {
        super.onStart()
        // Set on each start so the window covers the whole screen with a transparent background;
        // the layout's root then fills the screen, and tapping it closes the dialog.
        with(dialog) {
            this?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            this?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    override fun dismiss() {
        super.dismiss()
        mDismissListener()
    }

    private fun extractData() {
        arguments?.apply {
            // When arguments is null, the Elvis branch calls dismiss() and both fields stay null,
            // so bindData later binds nothing.
            mMenu = get("KEY_SOURCE") as Menu?
            mCurrentGroupPage = getString("KEY_DATA")
        }
            ?: dismiss()
    }

    private fun initView() {
        // view!! relies on onCreateView having returned the inflated layout.
        with(view!!) {
            findViewById<LinearLayout>(R.id.pupupll_root)
                .setOnClickListener {
                    dismiss()
                    SensorsDataAutoTrackHelper.trackViewOnClick(it)
                }
            with(findViewById<RecyclerView>(R.id.popup_rv)) {
                layoutManager = LinearLayoutManager(context)
                itemAnimator = DefaultItemAnimator()
                flowMenuAdapter = FlowMenuAdapter().apply {
                    disableFooter()
                    currentPage = mCurrentGroupPage
                }
                adapter = flowMenuAdapter
            }
        }
    }

    private fun bindData(menu: Menu?) {
        // A null menu, null items or an empty list leaves the adapter with no items and no click
        // listener.
        menu?.items?.takeIf { it.isNotEmpty() }
            ?.also { items ->
                (flowMenuAdapter
                    ?.apply {
                        setGroupBtnClickListener(object : FlowMenuAdapter.GroupBtnClickListener {
                            override fun onGroupBtnClick(bean: Menu.ItemsBean?) {
                                bean?.also {
                                    // Every tap with a non-null item is reported and tracked
                                    // before its action runs.
                                    UrlReporter.reportClickUrls(it.mon)
                                    FlowMenuManager.uploadEngagementEvent(it)
                                    mCurrentGroupPage?.also { page ->
                                        when (page) {
                                            GROUP_LEVEL_SECOND_PAGE -> EventTracker.trackRightTopSubmenuItem(context, it.text, it.actionType.toString())
                                            GROUP_LEVEL_FIRST_PAGE -> EventTracker.trackRightTopMenuItem(context, it.text, it.actionType.toString())
                                        }
                                    }
                                    // 1 and 3 remove the item, 2 opens its url, 4 shows the group page
                                    when(it.actionType) {
                                        1 -> {
                                            mRemoveFlowItemListener()
                                            dismiss()
                                        }
                                        2 -> {
                                            UrlRouter.openUrl(context, it.actionUrl)
                                            dismiss()
                                        }
                                        3 -> {
                                            mRemoveFlowItemListener()
                                            dismiss()
                                        }
                                        4 -> {
                                            mGroupFlowClickListener(mCurrentGroupPage, it)
                                        }
                                    }
                                } ?:let {
                                    // A null bean still reaches the host, together with the
                                    // current group level.
                                    mGroupFlowClickListener(mCurrentGroupPage, bean)
                                }
                            }
                        })
                    })
                    ?.setItems(items.filter { isSupportType(it) })
            }
    }

    private fun isSupportType(it: Menu.ItemsBean): Boolean {
        // Only types 1 to 4 have a branch in the click handler, so any other type is kept out of
        // the list.
        return if (it.actionType == 1
            || it.actionType == 2
            || it.actionType == 3
            || it.actionType == 4
        ) true else false
    }
}
