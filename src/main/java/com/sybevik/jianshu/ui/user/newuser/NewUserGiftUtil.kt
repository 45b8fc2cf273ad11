/*
 * Shows two dialogs for an activity. The first is a new-user gift dialog: confirming opens the
 * missions web page. The second offers a doubled reward amount, and its confirm click is handed
 * back to the caller. Each show is guarded by an activity-state check from ActivityUtils.
 * EventTracker records the gift dialog's exposure and which button the user chose.
 */
package com.sybevik.jianshu.ui.user.newuser

import android.view.View
import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity
import com.sybevik.jianshu.common.util.ActivityUtils
import com.sybevik.jianshu.common.widget.dialogs.BaseDialog2
import com.sybevik.jianshu.core.utils.ApiUrls
import com.sybevik.jianshu.ui.h5.H5Activity2
import com.sybevik.jianshu.ui.home.ImageDialog
import com.obrovan.haruki.R
import com.obrovan.wireless.tracker.EventTracker

object NewUserGiftUtil {


    /**
     * 展示新人礼包弹窗
     * @param activity BaseJianShuActivity
     */
    private fun displayNewUserGifDialog(activity: BaseJianShuActivity?) {
        // The dialog is built with isCancelable(false). Title and message are reached through safe
        // calls, so both are null when activity is null.
        ImageDialog.newInstance()
                .setImgRes(R.drawable.ic_new_user_gift_dialog)
                .setTitle(activity?.getString(R.string.new_user_gift))
                .setMessage(activity?.getString(R.string.new_user_tip_msg))
                .setPositiveBtnName(R.string.sign_now)
                .setNegativeBtnName(R.string.i_dont_want_it)
                .isCancelable(false)
                .setOnPositiveListener(View.OnClickListener {
                    // Opens the missions page for the activity passed in at show time, then
                    // records the confirm event.
                    H5Activity2.launch(activity, ApiUrls.MISSIONS_SHOW)
                    EventTracker.trackEvent("newcomer_pakage_display_ok_btn")
                })
                .setOnNegativeListener(View.OnClickListener { EventTracker.trackEvent("newcomer_pakage_display_no") })
                .show(activity?.supportFragmentManager)
    }

    /**
     * activity 可用时显示新人礼包弹窗并上报曝光
     * @param activity BaseJianShuActivity
     */
    fun displayNewUserGiftDialogIfNecessary(activity: BaseJianShuActivity?) {
        // The dialog is shown and the exposure event is sent only when the activity is not
        // destroyed, so no exposure is recorded for a skipped dialog.
        if (!ActivityUtils.isActivityDestroyed(activity)) {
            displayNewUserGifDialog(activity)
            EventTracker.trackEvent("newcomer_pakage_display")
        }
    }

    /**
     * Prefixes the amount with a plus sign, so amount "50" is passed on as "+50". The confirm
     * click is forwarded to positiveListener with the clicked view, and the negative click does
     * nothing extra.
     */
    fun displayTakeDoubleJsdDialog(
            activity: BaseJianShuActivity?,
            amount: String,
            positiveListener: BaseDialog2.ContentCallback
    ) {
        val dialog = WatchVideoAndTakeDoubleJsdDialog.newInstance()
                .setJSDAmount("+$amount")
                .setOnPositiveListener(View.OnClickListener { v ->
                    positiveListener.onContentClick(v)
                })
                .setOnNegativeListener(View.OnClickListener { })
        // The dialog is always built, but it is shown only while the activity is alive; otherwise
        // it is dropped without any callback.
        if (ActivityUtils.isActivityAlive(activity)) {
            dialog.show(activity?.supportFragmentManager)
        }
    }
}
