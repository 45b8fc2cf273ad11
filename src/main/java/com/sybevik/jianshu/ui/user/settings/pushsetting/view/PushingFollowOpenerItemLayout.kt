/*
 * A settings row holding one switch for whether following pushes are on by default. The switch
 * starts from SettingsUtil.isOpenPushingDefault and sends "on" or "off" to the server when
 * toggled. On success the row stores the new value and sets the following-user remind flag to its
 * opposite. On failure it turns the switch back. A progress dialog is shown before each request
 * and is closed only in onCompleted.
 */
package com.sybevik.jianshu.ui.user.settings.pushsetting.view

import android.content.Context
import android.util.AttributeSet
import android.view.View

import com.sybevik.jianshu.common.base.theme.ThemeBinding
import com.sybevik.jianshu.common.util.SafeToast
import com.sybevik.jianshu.common.view.setting.CommonSettingItemView
import com.sybevik.jianshu.core.http.ApiManager
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback
import com.sybevik.jianshu.core.http.models.ResponseBean
import com.sybevik.jianshu.ui.user.settings.main.view.BaseSettingLinearLayout
import com.obrovan.haruki.R

import jianshu.foundation.util.SettingsUtil

/**
 * 设置，目前这里是默认推效果设置
 */
class PushingFollowOpenerItemLayout @JvmOverloads constructor(mContext: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : BaseSettingLinearLayout(mContext, attrs, defStyleAttr) {

    /**
     * This runs from onFinishInflate, so the child follow_opener already exists when findViewById
     * looks for it.
     */
    private fun initViewAction() {
        val defaultFollowPushingOpener = findViewById(R.id.follow_opener) as CommonSettingItemView
        defaultFollowPushingOpener.setRightSwitcherEnable(SettingsUtil.isOpenPushingDefault(mContext))
        defaultFollowPushingOpener.setOnSwitchListener { isOpen ->
            setDefaultOpenSwitcher(isOpen)
        }
    }

    /**
     * For example, isOpen=true sends "on". On success it stores default=true and following-user
     * remind=false, and toasts the server's message.
     */
    private fun setDefaultOpenSwitcher(isOpen: Boolean) {
        showProgressDialog()
        ApiManager.getInstance().removeNote(if (isOpen) "on" else "off", object : DefaultHttpCallback<ResponseBean>() {
            override fun onSuccess(responseBean: ResponseBean) {
                SafeToast.showShort(mContext, responseBean.message)
                SettingsUtil.setOpenPushingDefault(mContext, isOpen)

                // The remind flag is always written as the inverse of the default flag.
                SettingsUtil.setFollowingUserRemind(mContext, !isOpen)
            }

            // Puts the switch back to the state it had before the user toggled it.
            override fun onFailure(code: Int, message: String) {
                super.onFailure(code, message)
                val item = findViewById(R.id.follow_opener) as CommonSettingItemView
                item.setRightSwitcherEnable(!isOpen)
            }

            // The dialog is closed here, not in onSuccess or onFailure, so one place hides it
            // whatever the outcome.
            override fun onCompleted() {
                hideProgressDialog()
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
        initViewAction()
    }

    /**
     * Works only after a holder has set mViewBuilder. It gives follow_divider the color_f4_3a
     * background attribute, and it ignores the builder passed in.
     */
    override fun updateExtraThemeView(builder: ThemeBinding.Builder?) {
        if (mViewBuilder != null) {
            mViewBuilder!!.setTargetView(findViewById(R.id.follow_divider))
            mViewBuilder!!.setBackgroundAttr(com.sybevik.jianshu.R.attr.color_f4_3a)
            mViewBuilder!!.build<View>()
        }
    }
}
