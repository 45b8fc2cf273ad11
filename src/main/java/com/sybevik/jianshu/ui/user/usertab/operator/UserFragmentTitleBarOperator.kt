/*
 * Wires the two title-bar icons of the user tab fragment: the scan icon opens the QR code scanner
 * and the write icon posts an editor route for a new article. The first scan tap shows a confirm
 * dialog, and a SettingsPrefs flag records that the user accepted it. Later taps then go straight
 * to the scanner. initOperator calls requireView, so it must run only after the fragment's view
 * exists.
 */
package com.sybevik.jianshu.ui.user.usertab.operator

import android.content.Intent
import android.widget.ImageView
import com.sybevik.jianshu.R
import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity
import com.sybevik.jianshu.common.util.SafeToast
import com.sybevik.jianshu.common.widget.dialogs.DialogUtils
import com.sybevik.jianshu.common.widget.operator.BaseFragmentOperator
import com.sybevik.jianshu.ui.user.usertab.UserFragmentRefactor
import com.obrovan.jshulib.zxing.activity.QrCodeScanActivity
import com.obrovan.wireless.tracker.EventTracker
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import jianshu.foundation.bus.BusinessBus
import jianshu.foundation.util.SettingsPrefs

class UserFragmentTitleBarOperator(activity: BaseJianShuActivity?) :
    BaseFragmentOperator<Any, UserFragmentRefactor>(activity) {

    override fun initOperator(data: Any?) {
        mFragment?.requireView()?.findViewById<ImageView>(com.obrovan.haruki.R.id.scanning_icon)?.setOnClickListener {
            // The flag is set only in the confirm callback, so cancelling leaves it false and the
            // dialog appears again on the next tap.
            if (!SettingsPrefs.getBoolean3("first_open_came_permission", false)) {
                DialogUtils.showConfirmDialog(mActivity,
                    mActivity?.getString(R.string.dialog_title_tv),
                    mActivity?.getString(R.string.dialog_qr_code_tv),
                    mActivity?.getString(R.string.que_ren),
                    mActivity?.getString(R.string.qu_xiao),
                    { SettingsPrefs.setBoolean("first_open_came_permission", true)
                        onStartActivity()
                    },
                    {
                        // On cancel the scanner is not opened; only a toast is shown.
                        SafeToast.showShort(mActivity,mActivity?.getString(R.string.open_camera_str));
                    })
            } else {
                onStartActivity()
            }
            // Click tracking runs on every tap, whichever branch was taken.
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }

        mFragment?.requireView()?.findViewById<ImageView>(com.obrovan.haruki.R.id.iv_write_article)?.setOnClickListener {
            BusinessBus.post(mActivity, "editor/launch_for_new_article")
            EventTracker.trackEvent("mine_writing")
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
    }

    override fun clear() {

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    /**
     * Shared by the confirm callback and the already-accepted branch. It launches the scanner
     * first and then sends the "click_scan" analytics event.
     */
    fun onStartActivity() {
        QrCodeScanActivity.start(mActivity)
        val analysisParams = EventTracker.createAnalysisParams()
        analysisParams.eventName("click_scan")
        analysisParams.send()
    }
}
