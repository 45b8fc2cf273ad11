/*
 * A transparent full-screen activity that hosts a YoudaoRewardVideoAdFragment for a Youdao reward
 * video ad. start packs the unit id, the ad data and the source page into the intent. onCreate
 * sets the layout, makes the status bar transparent and shows the fragment in root_layout. Back
 * presses are passed to the default handling only when the fragment allows closing.
 */
package com.sybevik.jianshu.ui.ad

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity
import com.sybevik.jianshu.common.base.theme.ThemeManager
import com.sybevik.jianshu.core.http.models.YoudaoADResponse
import com.sybevik.jianshu.common.util.StatusBarUtils
import com.obrovan.haruki.R

class YoudaoRewardVideoAdActivity : BaseJianShuActivity() {

    companion object {

        /**
         * @param context
         * @param id 广告单元id
         * @param data 广告的完整数据信息
         * @param source 广告所位于的页面来源
         */
        fun start(context: Context?, id: String?, data: YoudaoADResponse?, source: String?) {
            // Returns without any message when the unit id or the ad data is missing. A null
            // source is still passed on.
            if (id == null || data == null) {
                return
            }
            val intent = Intent(context, YoudaoRewardVideoAdActivity::class.java)
            intent.putExtra("KEY_ID", id)
            intent.putExtra("KEY_DATA", data)
            intent.putExtra("KEY_SOURCE", source)
            // If context is null the intent is built but no activity is started.
            context?.startActivity(intent)
        }
    }

    private var fragment: YoudaoRewardVideoAdFragment? = null


    override fun isOverrideDefaultTransition() = false
    override fun isSupportSwipeBack() = false
    /**
     * Switches the status bar with the theme only below Android 5.0.
     */
    override fun isStatusBarSwitchTheme(): Boolean {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP
    }

    override fun onBackPressed() {
        // While the fragment reports canClose() as false, the back press is dropped. Without a
        // fragment, the default back handling runs.
        fragment?.run {
            if (!canClose()) {
                return
            }
        }
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_youdao_reward_video_ad)
        StatusBarUtils.setTransparent(this)
        if (fragment == null) {
            fragment = YoudaoRewardVideoAdFragment.newInstance()
        }
        showFragment(com.obrovan.group.R.id.root_layout, fragment)
    }

    override fun setTheme(theme: ThemeManager.THEME?) {
        // Any theme other than NIGHT, including null, gets the transparent day style.
        if (theme != null && ThemeManager.THEME.NIGHT == theme) {
            setTheme(com.sybevik.jianshu.R.style.theme_transparent_night)
        } else {
            setTheme(com.sybevik.jianshu.R.style.theme_transparent_day)
        }
    }
}
