/*
 * Dialog showing the remaining like energy as text and a pie chart, plus how long until it
 * refills. Callers set the values through the chained setters before the dialog is shown, because
 * they are read only once in onActivityCreated to fill the views.
 */
package com.obrovan.jshulib.widget

import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.sybevik.jianshu.common.widget.dialogs.BaseDialogFragment
import com.sybevik.jianshu.core.utils.ApiUrls
import com.obrovan.jshulib.R
import com.obrovan.jshulib.urlroute.UrlRouter
import jianshu.foundation.util.DateFormatUtil

class LikeEnergyRecoverInfoDialog : BaseDialogFragment() {
    private var mPoint = 0 // remaining energy
    /**
     * Recovery moment in seconds, as it is compared with the current time divided by 1000.
     */
    private var mTime = 0L
    private var mEnergyPoint: TextView? = null
    private var mEnergyPie: PieProgressView? = null
    private var mLink: TextView? = null
    private var mRecoverTimer: TextView? = null
    private var mClose: ImageView? = null

    override fun getLayoutId(): Int {
        return R.layout.dialog_like_energy_recover
    }

    override fun initViews(root: View?) {
        root?.let {
            mEnergyPoint = it.findViewById(R.id.recover_energy_point)
            mEnergyPie = it.findViewById(R.id.recover_energy_pie)
            mLink = it.findViewById(R.id.recover_introduction_link)
            mRecoverTimer = it.findViewById(R.id.revocer_energy_timer)
            mClose = it.findViewById(R.id.recover_close)
        }
    }

    override fun onActivityCreated() {
        setGravity(Gravity.CENTER)
        setWidth(0.75f)
        mEnergyPoint?.run {
            text = "当前剩余能量值为$mPoint"
        }
        mRecoverTimer?.run {
            // 100 counts as full; otherwise remaining seconds are mTime minus now, e.g. a mTime
            // 3600 s ahead formats 3600 seconds.
            text = if (mPoint == 100) {
                "能量已满"
            } else {
                "能量值将在 ${DateFormatUtil.formatSeconds(mTime - System.currentTimeMillis() / 1000)} 后，恢复至100"
            }
        }
        mEnergyPie?.run {
            setProgress(mPoint)
        }
        mClose?.run {
            setOnClickListener {
                dismiss()
            }
        }
        mLink?.run {
            setOnClickListener {
                // The link opens only while the fragment is attached to an activity.
                activity?.let { UrlRouter.openUrl(it, ApiUrls.articlePageThree) }
            }
        }
    }

    /**
     * Returns the dialog itself so setters can be chained.
     */
    fun setEnergyPoint(point: Int): LikeEnergyRecoverInfoDialog {
        mPoint = point
        return this
    }

    fun setRecoverTime(timeStamp: Long): LikeEnergyRecoverInfoDialog {
        mTime = timeStamp
        return this
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
