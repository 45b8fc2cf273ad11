/*
 * Sets up the top section of the user page: a write icon that posts an editor launch request on
 * the bus, a scan icon that opens the QR scanner, a status-bar spacer and the user info view.
 * Everything is wired in onFinishInflate, which ends by calling updateViewInfo, and callers call
 * updateViewInfo again to refresh the info view.
 */
package com.sybevik.jianshu.ui.user.usertab.view

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import com.sybevik.jianshu.common.base.theme.ThemeBinding
import com.sybevik.jianshu.common.util.DeviceUiUtils
import com.sybevik.jianshu.core.http.models.UserRB
import com.sybevik.jianshu.core.user.UserManager
import com.sybevik.jianshu.ui.user.settings.main.view.BaseSettingLinearLayout
import com.sybevik.jianshu.ui.user.usertab.widget.UserPageTopInfoView
import com.obrovan.haruki.R
import com.obrovan.jshulib.zxing.activity.QrCodeScanActivity
import com.obrovan.wireless.tracker.EventTracker
import jianshu.foundation.bus.BusinessBus

class UserPageTopItemLayout @JvmOverloads constructor(
    mContext: Context,
    attributes: AttributeSet? = null,
    defStyleAttr: Int = 0) : BaseSettingLinearLayout(mContext, attributes, defStyleAttr) {
    private var mUser : UserRB? = null
    init {
        mUser = UserManager.getInstance().currentUser
    }

    override fun getItemsWhenLogout(): MutableList<View> {
        return mutableListOf()
    }

    override fun getUnSatisfiedItems(): MutableList<View> {
        return mutableListOf()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Both icons are looked up with safe calls, so a layout without them simply gets no
        // listener.
        findViewById<ImageView>(R.id.iv_write_article)?.apply {
            setOnClickListener {
                BusinessBus.post(mContext, "editor/launch_for_new_article")
                EventTracker.trackEvent("mine_writing")
            }
        }
        findViewById<ImageView>(R.id.scanning_icon)?.apply {
            setOnClickListener {
                QrCodeScanActivity.start(mContext)
                EventTracker.createAnalysisParams().let {
                    it.eventName("click_scan")
                    it.send()
                }
            }
        }

        // Sizes the spacer to the status bar height and reassigns layoutParams to apply it; below
        // Lollipop the spacer is hidden.
        findViewById<View>(R.id.v_status_bar).run {
            layoutParams.height = DeviceUiUtils.getStatusBarHeight(mContext)
            layoutParams = layoutParams
            visibility = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) View.VISIBLE else View.GONE
        }

        updateViewInfo()
    }

    override fun updateExtraThemeView(builder: ThemeBinding.Builder?) {
    }

    /**
     * Re-reads the current user and hands the refresh to the info view, which loads its own data.
     */
    fun updateViewInfo() {
        mUser = UserManager.getInstance().currentUser
        findViewById<UserPageTopInfoView>(R.id.user_topinfo).updateViewInfo()
    }
}
