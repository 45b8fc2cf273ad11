/*
 * Provides the logout section of the settings screen. It reads the current user once at
 * construction. After inflation it wires the logout text so that a tap first records a tracking
 * event with the user's nickname and id, then asks for confirmation, and logs out only when the
 * user answers yes. Its root view is the one item it reports for the logged-out state.
 */
package com.sybevik.jianshu.ui.user.settings.main.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

import com.sybevik.jianshu.R
import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity
import com.sybevik.jianshu.common.base.theme.ThemeBinding
import com.sybevik.jianshu.common.widget.dialogs.DialogUtils
import com.sybevik.jianshu.core.http.models.UserRB
import com.sybevik.jianshu.core.user.UserSessionManager
import com.obrovan.wireless.login.LoginManager
import com.obrovan.wireless.tracker.EventTracker

import com.obrovan.haruki.R as HarukiR

class SettingLogoutItemLayout @JvmOverloads constructor(
    context: Context,
    attributes: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseSettingLinearLayout(context, attributes, defStyleAttr) {

    var mUser: UserRB? = null

    init {
        // Read only once here, so the tracked nickname and id reflect the user at construction
        // time.
        mUser = UserSessionManager.getInstance().currentUser
    }

    override fun getItemsWhenLogout(): List<View> {
        return mutableListOf<View>(findViewById<SettingLogoutItemLayout>(HarukiR.id.logout_root))
    }

    override fun getUnSatisfiedItems(): List<View> {
        return ArrayList<View>()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        initLogoutAction()
    }

    override fun updateExtraThemeView(builder: ThemeBinding.Builder?) {

    }

    private fun initLogoutAction() {
        findViewById<TextView>(HarukiR.id.logout_tv).setOnClickListener {
            // With no user, both parts of the parameter are the string "null".
            EventTracker.trackEventWithParam(mContext, "logout", "${mUser?.getNickname()}_${mUser?.id}")
            DialogUtils.showConfirmDialog(context, context.getString(R.string.reminder), context.getString(HarukiR.string.confirm_quit), context.getString(R.string.shi), context.getString(R.string.fou), {
                // The as? cast passes null to logout when the context is not a
                // BaseJianShuActivity.
                LoginManager.instance().logout(mContext as? BaseJianShuActivity)
            }, {})
        }
    }
}
