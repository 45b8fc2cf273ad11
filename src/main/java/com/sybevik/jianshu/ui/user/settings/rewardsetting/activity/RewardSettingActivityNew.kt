/*
 * Shows the reward settings screen as a one-item list, and reads and writes settings through the
 * main item view that the adapter exposes. On create, a menu icon is added that opens a password
 * popup for wallet password setup. A description picked elsewhere comes back through
 * onActivityResult and is written into the item. When the screen is destroyed, the item's settings
 * are submitted, but only once they are loaded.
 */
package com.sybevik.jianshu.ui.user.settings.rewardsetting.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import com.sybevik.jianshu.R
import com.sybevik.jianshu.common.base.activity.BaseRecycleActiivty
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter
import com.sybevik.jianshu.core.http.ApiManager
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback
import com.sybevik.jianshu.jspay.password.SetWalletPasswordActivity
import com.sybevik.jianshu.ui.user.settings.popup.PasswordMenuPopup
import com.sybevik.jianshu.ui.user.settings.rewardsetting.adapter.RewardSettingAdapter
import com.sybevik.jianshu.ui.user.settings.rewardsetting.view.RewardSettingMainItemLayout

class RewardSettingActivityNew : BaseRecycleActiivty() {
    companion object {
        fun launch(context: Context) {
            context.startActivity(Intent(context, RewardSettingActivityNew::class.java))
        }

        /**
         * Title text that getLabelText hands to the base screen.
         */
        const val CONST_LABEL = "\u8d5e\u8d4f\u8bbe\u7f6e"
        /**
         * Request code that onActivityResult treats as a returned default description.
         */
        const val REQUEST_CODE_SET_DEFAULT_DESC = 1
    }

    private fun initMenuItem() {
        val linearMenuContainer = findViewById(R.id.linear_menu_container) as LinearLayout
        val imageView = ImageView(this)
        // The dot icon is the only visible content of the menu container, while clicks are handled
        // on the whole container.
        imageView.setImageResource(com.obrovan.haruki.R.drawable.zw_icon_dot)
        linearMenuContainer.addView(imageView)
        // A new popup is built on every click, so no popup state carries over between opens.
        linearMenuContainer.setOnClickListener { _ ->
            val passwordMenuPopup = PasswordMenuPopup(this)
            passwordMenuPopup.setCallback(object : PasswordMenuPopup.OnPasswordClickListener {
                override fun onItemSetPassword() {
                    // has_password falls back to false when the main item is not yet bound or its
                    // wallet setting is null.
                    SetWalletPasswordActivity.startSetPassword(this@RewardSettingActivityNew, (this@RewardSettingActivityNew.mAdapter as RewardSettingAdapter).mRewardSettingItem?.mWalletSetting?.has_password
                            ?: false)
                }
            })

            passwordMenuPopup.showBelowAnchor(R.id.linear_menu_container)
        }
    }

    private fun submitRewardingSetting(isEnabled: Boolean, defaultReward: Long, defaultDescription: String, callback: DefaultHttpCallback<*>?) {
        // Each value is passed in string form, so true becomes "true" and 0 becomes "0".
        ApiManager.getInstance().updateNoteContent(isEnabled.toString(), defaultReward.toString(), defaultDescription, DefaultHttpCallback<com.sybevik.jianshu.core.http.models.ResponseBean>())
    }

    override fun getLabelText(): String {
        return CONST_LABEL
    }

    override fun getAdapter(): BaseRecyclerViewAdapter<Any> {
        // Every mAdapter cast in this class depends on this returning a RewardSettingAdapter.
        return RewardSettingAdapter(this as Context)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // The result is used only when it is RESULT_OK with data and a non-null desc extra,
            // and it is dropped if the main item is not bound.
            REQUEST_CODE_SET_DEFAULT_DESC -> if (resultCode == Activity.RESULT_OK && data != null) {
                val desc = data.getStringExtra("desc")
                if (desc != null) {
                    (mAdapter as RewardSettingAdapter).mRewardSettingItem?.updateDefaultDescription(desc)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The menu is set up after super.onCreate, so the base screen's setup has run before the
        // container is looked up.
        initMenuItem()
    }

    override fun onDestroy() {
        // Settings are sent when the screen closes, read from the bound main item, once they have
        // been loaded; if the load never succeeded, nothing is sent.
        val isEnabled = (mAdapter as RewardSettingAdapter).mRewardSettingItem?.mEnabled
                ?: false
        val defaultDescription = (mAdapter as RewardSettingAdapter).mRewardSettingItem?.mDefaultDescription
                ?: ""

        if ((mAdapter as RewardSettingAdapter).mRewardSettingItem?.mRewardSettingLoaded == true) {
            // The default reward is always sent as 0, and only the enabled flag and the
            // description come from the item.
            submitRewardingSetting(isEnabled, 0, defaultDescription, null)
        }

        // Settings are read and submitted before super.onDestroy, so the base teardown runs after
        // the request has been started.
        super.onDestroy()
    }
}
