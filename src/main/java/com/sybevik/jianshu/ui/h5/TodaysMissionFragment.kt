/*
 * Shows a bottom dialog that embeds an H5Fragment for the missions task URL and links to the
 * mission center page. initViews adds the child fragment and sets the click handlers, and
 * onActivityCreated applies the bottom style with width 1f. The close button and the view with id
 * transaction both route to onClick, which only dismisses.
 */
package com.sybevik.jianshu.ui.h5

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.sybevik.jianshu.common.widget.dialogs.BaseDialogFragment
import com.sybevik.jianshu.core.utils.ApiUrls
import com.obrovan.haruki.R
import com.obrovan.wireless.tracker.EventTracker
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

/**
 * 今日任务
 */
open class TodaysMissionFragment : BaseDialogFragment(), View.OnClickListener {

    companion object {
        fun newInstance(): TodaysMissionFragment {
            return TodaysMissionFragment()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_today_mission_layout
    }

    /**
     * commitAllowingStateLoss lets the add go through even after state is saved; any exception is
     * printed, and the click handlers below are still set.
     */
    override fun initViews(rootView: View?) {
        try {
            val newFragment = H5Fragment.newInstance(ApiUrls.missionsTasks, null, false)
            val transaction = childFragmentManager.beginTransaction()
            transaction.add(R.id.h5_fragment_container, newFragment)
            transaction.commitAllowingStateLoss()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        rootView?.findViewById<ViewGroup>(R.id.layout_mission_center)?.apply {
            // Opens the mission center page in H5Activity2 before dismissing, then records the
            // click with both trackers.
            setOnClickListener { view ->
                H5Activity2.launch(this@TodaysMissionFragment.context, ApiUrls.missionsShow)
                dismiss()
                EventTracker.trackEvent("shouye_task_transfer_totask")
                SensorsDataAutoTrackHelper.trackViewOnClick(view)
            }
        }

        rootView?.findViewById<ImageView>(R.id.iv_close_btn)?.apply {
            setOnClickListener(this@TodaysMissionFragment)
        }

        rootView?.findViewById<View>(R.id.transaction)?.apply {
            setOnClickListener(this@TodaysMissionFragment)
        }
    }

    override fun onActivityCreated() {
        setBottomDialogStyle()
        setWidth(1f)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    @SensorsDataInstrumented
    override fun onClick(v: View?) {
        dismiss()
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

}
