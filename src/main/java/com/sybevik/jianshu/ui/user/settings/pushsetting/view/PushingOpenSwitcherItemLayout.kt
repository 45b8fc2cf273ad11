/*
 * The master push switch row. Its state comes from SettingsUtil.isMainPushingSwitch, and each
 * toggle sends "on" or "off" through getPushEnable and logs a tracking event. On success the row
 * toasts, stores the switch and refreshes the shared adapter, which shows three rows or one. It
 * also sets RESULT_OK with the IS_OPEN_PUSH extra on the hosting Activity. If the request fails,
 * or anything in the success path throws, the switch is put back and the list is refreshed. The
 * adapter lives in a companion field set through setAdapter, so every instance shares the last
 * adapter set.
 */
package com.sybevik.jianshu.ui.user.settings.pushsetting.view

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.View

import com.sybevik.jianshu.common.base.theme.ThemeBinding
import com.sybevik.jianshu.common.util.DeviceUiUtils
import com.sybevik.jianshu.common.util.SafeToast
import com.sybevik.jianshu.common.view.setting.CommonSettingItemView
import com.sybevik.jianshu.core.http.ApiManager
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback
import com.sybevik.jianshu.core.http.models.PushEnableEntity
import com.sybevik.jianshu.ui.user.settings.main.view.BaseSettingLinearLayout
import com.sybevik.jianshu.ui.user.settings.pushsetting.activity.PushingSettingActivityNew
import com.sybevik.jianshu.ui.user.settings.pushsetting.adapter.PushingSettingAdapter
import com.obrovan.haruki.R
import com.obrovan.wireless.tracker.EventTracker

import jianshu.foundation.util.LogUtil
import jianshu.foundation.util.SettingsUtil

class PushingOpenSwitcherItemLayout @JvmOverloads constructor(mContext: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : BaseSettingLinearLayout(mContext, attrs, defStyleAttr) {

    /**
     * The request and the tracking event both fire on every toggle, before the server has
     * answered.
     */
    private fun initViewFuction() {
        val switcher = findViewById(R.id.open_switcher) as CommonSettingItemView
        switcher.setRightSwitcherEnable(SettingsUtil.isMainPushingSwitch(mContext))
        switcher.setOnSwitchListener { isOpen ->
            setMainSwitcher(isOpen)
            EventTracker.trackEventAndLog(mContext, "enable_subscription_push")
        }
    }

    /**
     * Sets the switch to the given state without storing anything, then refreshes the list so the
     * row count follows the stored flag.
     */
    private fun mainSwitcherChangTo(opened: Boolean) {
        val item = findViewById(R.id.open_switcher) as CommonSettingItemView
        item.setRightSwitcherEnable(opened)
        mAdapter?.notifyDataSetChanged()
    }

    /**
     * For example, isOpen=false sends "off". On success it stores false, and the adapter drops to
     * one row.
     */
    private fun setMainSwitcher(isOpen: Boolean) {
        showProgressDialog()

        // onCompleted is empty, so onFailure and onSuccess each hide the dialog themselves.
        ApiManager.getInstance().getPushEnable(if (isOpen) "on" else "off", object : DefaultHttpCallback<PushEnableEntity>() {
            override fun onFailure(code: Int, message: String) {
                hideProgressDialog()
                mainSwitcherChangTo(!isOpen)
            }

            override fun onSuccess(model: PushEnableEntity) {
                hideProgressDialog()
                // If mContext is not an Activity, the cast below throws. The catch then logs the
                // stack trace and reverts the switch view, while the flag written above stays
                // stored.
                try {
                    SafeToast.showShort(mContext, if (isOpen) "已打开更新推送" else "已关闭更新推送")
                    SettingsUtil.setMainPushingSwitch(mContext, isOpen)
                    mAdapter?.notifyDataSetChanged()
                    val data = Intent()
                    // The caller that used launchForResult reads this extra.
                    data.putExtra(IS_OPEN_PUSH, isOpen)
                    (mContext as Activity).setResult(Activity.RESULT_OK, data)
                } catch (e: Exception) {
                    LogUtil.logInfo(LOG_TAG, DeviceUiUtils.getStackTraceString(e))
                    mainSwitcherChangTo(!isOpen)
                }

            }

            override fun onCompleted() {
            }
        })
    }

    override fun getItemsWhenLogout(): List<View> {
        return ArrayList()
    }

    override fun getUnSatisfiedItems(): List<View> {
        return ArrayList()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        initViewFuction()
    }

    /**
     * This writes the companion field, so the adapter is shared by every instance of this row, not
     * kept per view.
     */
    fun setAdapter(adapter: PushingSettingAdapter) {
        mAdapter = adapter
    }

    override fun updateExtraThemeView(builder: ThemeBinding.Builder?) {

    }

    companion object {
        /**
         * A static reference to the adapter, which holds a Context; the lint warning is
         * suppressed.
         */
        @SuppressLint("StaticFieldLeak")
        private var mAdapter: PushingSettingAdapter?=null
        private val LOG_TAG = PushingSettingActivityNew::class.java.simpleName
        /**
         * Readable from outside but assignable only inside this class, because of the private
         * setter.
         */
        var IS_OPEN_PUSH = "is_open_push"
            private set
    }
}
