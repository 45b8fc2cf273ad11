/*
 * A settings block that offers reset-password, delete-account and logout rows. updateData stores
 * the model and wires the click listeners, but only when the model is non-null. The reset row
 * first asks the server whether a reset is allowed, showing the host activity's large progress
 * until the request completes. It then either toasts a refusal or opens the reset selection
 * screen. The host context must be a BaseJianShuActivity for the progress calls.
 */
package com.sybevik.jianshu.ui.user.settings.edituserinfo.view

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity
import com.sybevik.jianshu.common.base.theme.ThemeBinding
import com.sybevik.jianshu.common.util.SafeToast
import com.sybevik.jianshu.common.view.ProgressHelper
import com.sybevik.jianshu.common.view.setting.CommonSettingItemView
import com.sybevik.jianshu.core.http.ApiManager
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback
import com.sybevik.jianshu.core.http.models.EditMyInfoModel
import com.sybevik.jianshu.core.http.models.article.CanAccessModel
import com.sybevik.jianshu.ui.user.account.SelectResetPSActivity
import com.sybevik.jianshu.ui.user.settings.edituserinfo.activity.DeleteAccountActivity
import com.sybevik.jianshu.ui.user.settings.edituserinfo.activity.LogoutActivity
import com.sybevik.jianshu.ui.user.settings.main.view.BaseSettingLinearLayout
import com.obrovan.haruki.R
import com.obrovan.wireless.tracker.EventTracker

class EditUserInfoOtherItemLayout : BaseSettingLinearLayout {
    var mEditMyInfoModel: EditMyInfoModel? = null

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0)
            : super(context, attrs, defStyle)

    /**
     * Both overrides return new empty lists, so this layout adds no views to either group that the
     * base class asks for.
     */
    override fun getUnSatisfiedItems(): List<View> = mutableListOf()

    override fun getItemsWhenLogout(): List<View> {
        return mutableListOf()
    }

    override fun updateExtraThemeView(theme: ThemeBinding.Builder?) {
        mViewBuilder
    }

    fun updateData(editMyInfoModel: EditMyInfoModel?) {
        this.mEditMyInfoModel = editMyInfoModel
        bindStatus()
    }

    /**
     * The model is only null-checked here, and its fields are never read. Each call replaces the
     * three listeners, so repeated binding leaves one listener per row.
     */
    private fun bindStatus() {
        mEditMyInfoModel?.let {
            val mResetPsItem = findViewById<CommonSettingItemView>(R.id.other_social_reset)
            val mDeleteAccount = findViewById<CommonSettingItemView>(R.id.other_delete_account)
            val mLogout = findViewById<CommonSettingItemView>(R.id.log_out)
            mResetPsItem.setOnClickListener {
                requestCanResetPS()
                // The event is logged right after the request starts, before its result is known.
                EventTracker.trackEventAndLog(mContext, "reset_password")
            }
            mLogout.setOnClickListener {
                LogoutActivity.start(mContext)
                EventTracker.trackEventAndLog(mContext, "logout")
            }
            mDeleteAccount.setOnClickListener {
                DeleteAccountActivity.launch(mContext)
            }
        }
    }

    /**
     * The context cast throws ClassCastException unless the layout lives in a BaseJianShuActivity.
     */
    private fun requestCanResetPS() {
        val progressHelper = ProgressHelper()
        (mContext as BaseJianShuActivity).showLargeProgress()
        ApiManager.getInstance().getCanAccess(object : DefaultHttpCallback<CanAccessModel>() {

            // This hides the progress shown before the request was sent.
            override fun onCompleted() {
                progressHelper.dismiss()
                (mContext as BaseJianShuActivity).dismissLargeProgress()
            }

            override fun onSuccess(canAccessModel: CanAccessModel?) {
                // A null body closes the progress and shows nothing else.
                if (canAccessModel == null) {
                    return
                }
                // With only_access true a toast explains that reset is unavailable; with false the
                // reset selection activity opens.
                if (canAccessModel.only_access) {
                    SafeToast.showShort(mContext, mContext.getString(com.sybevik.jianshu.R.string.no_reset_fuction))
                } else {
                    SelectResetPSActivity.start(mContext as Activity)
                }
            }
        })
    }
}
