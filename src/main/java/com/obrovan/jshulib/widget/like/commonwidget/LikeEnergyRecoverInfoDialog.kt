/*
 * Displays a centered dialog showing the current energy value, a pie progress of that value and
 * the time left until energy recovers to 100. Callers set the point and recovery time through the
 * chained setters before showing it. onActivityCreated reads them once to fill the views bound in
 * initViews and wires the close button and help link, and each click is also reported to the
 * analytics helper.
 */
package com.obrovan.jshulib.widget.like.commonwidget

import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.sybevik.jianshu.common.widget.dialogs.BaseDialogFragment
import com.sybevik.jianshu.core.utils.ApiUrls
import com.obrovan.jshulib.R
import com.obrovan.jshulib.urlroute.UrlRouter
import com.obrovan.jshulib.widget.PieProgressView
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import jianshu.foundation.util.DateFormatUtil

/**
 * 【打赏 & 点赞】恢复能量弹窗
 */

class LikeEnergyRecoverInfoDialog: BaseDialogFragment() {

    /**
     * Energy value; 100 counts as full, and the value goes unchanged to the pie as its progress.
     */
    private var mPoint: Int = 0
    /**
     * Recovery target in epoch seconds, since it is compared against currentTimeMillis divided by
     * 1000.
     */
    private var mTime: Long = 0L

    private var mEnergyPie: PieProgressView?= null
    private var mEnergyPoint: TextView?= null
    private var mLink: TextView?= null
    private var mRecoverTimer: TextView?= null
    private var mClose: ImageView?= null

    override fun getLayoutId(): Int {
        return R.layout.dialog_like_energy_recover
    }

    override fun initViews(rootView: View?) {
        rootView?.apply {
            mEnergyPoint = findViewById<TextView>(R.id.recover_energy_point)
            mEnergyPie = findViewById(R.id.recover_energy_pie)
            mLink = findViewById(R.id.recover_introduction_link)
            mRecoverTimer = findViewById(R.id.revocer_energy_timer)
            mClose = findViewById(R.id.recover_close)
        }
    }

    override fun onActivityCreated() {
        setGravity(Gravity.CENTER)
        setWidth(0.75f)

        mEnergyPoint?.apply {
            text = "当前剩余能量值为" + mPoint
        }

        mRecoverTimer?.apply {
            text = if (mPoint == 100) {
                "能量已满"
            }
            else {
                // Seconds left until recovery; for example, an mTime 3600 s ahead of now gives
                // 3600, which formatSeconds turns into the countdown text. An mTime already in the
                // past yields a negative value.
                val second = mTime - System.currentTimeMillis() / 1000

                var timer = DateFormatUtil.formatSeconds(second)
                "能量值将在 ${timer} 后，恢复至100"
            }
        }
        mEnergyPie?.setProgress(mPoint)

        mClose?.apply {
            setOnClickListener { view ->
                dismiss()
                SensorsDataAutoTrackHelper.trackViewOnClick(view)
            }
        }

        // 帮助页
        mLink?.apply {
            // The help page opens only while the fragment is attached to an activity, but the
            // click is tracked in either case.
            setOnClickListener { view ->
                if (activity != null) {
                    UrlRouter.openUrl(activity, ApiUrls.articlePageThree)
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view)
            }
        }

    }

    /**
     * Stores the energy value for display and returns this for chaining.
     */
    fun setEnergyPoint(type: Int): LikeEnergyRecoverInfoDialog {
        mPoint = type
        return this
    }

    fun setRecoverTime(type: Long): LikeEnergyRecoverInfoDialog {
        mTime = type
        return this
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
