/*
 * Builds the lower section of the user page as a settings-style list. Its rows open the campaign
 * feed, wallet, collections, history, settings and help screens, and two switches control night
 * mode and whether the theme follows the system. Click handlers are wired once in onFinishInflate,
 * after the base class has finished its own setup with divider type 1006. Callers then use
 * updateViewInfo to re-read the cached misc info and current user, refresh the reminder texts and
 * the night switch, and resize the bottom divider. Rows guarded by isLogin ask for the login
 * screen instead of opening when the user is signed out.
 */
package com.sybevik.jianshu.ui.user.usertab.view

import android.app.Activity
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.View
import com.sybevik.jianshu.common.base.theme.ThemeBinding
import com.sybevik.jianshu.common.base.theme.ThemeManager
import com.sybevik.jianshu.common.util.DeviceUiUtils
import com.sybevik.jianshu.common.view.setting.CommonSettingItemView
import com.sybevik.jianshu.core.http.models.MiscInfo
import com.sybevik.jianshu.core.http.models.UserRB
import com.sybevik.jianshu.core.user.UserManager
import com.sybevik.jianshu.core.utils.ApiUrls
import com.sybevik.jianshu.core.utils.LoginChecker
import com.sybevik.jianshu.ui.h5.H5Activity2
import com.sybevik.jianshu.ui.user.collection.MineCollectionAndNotebookActivity
import com.sybevik.jianshu.ui.user.history.HistoryActivity
import com.sybevik.jianshu.ui.user.settings.main.activity.SettingActiivtyNew
import com.sybevik.jianshu.ui.user.settings.main.view.BaseSettingLinearLayout
import com.sybevik.jianshu.ui.user.userinfo.UserWalletActivity
import com.sybevik.jianshu.ui.user.usertab.manager.UserMiscInfoManager
import com.obrovan.haruki.R
import com.obrovan.jshulib.urlroute.UrlRouter
import com.obrovan.wireless.tracker.EventTracker
import jianshu.foundation.bus.BusinessBus

class UserPageOtherItemLayout @JvmOverloads constructor(
    mContext: Context,
    attributes: AttributeSet? = null,
    defStyleAttr: Int = 0) : BaseSettingLinearLayout(mContext, attributes, defStyleAttr) {

    private var mUser : UserRB? = null
    /**
     * Snapshot of the cached misc info taken at construction, replaced on each updateViewInfo call
     * and read only by updateData to fill reminder texts.
     */
    private var mMiscInfo : MiscInfo? = UserMiscInfoManager.getInstance().misInfo
    init {
        // Read here and again in updateViewInfo; while it is null, updateData shows the
        // zero-coupon text on the wallet row.
        mUser = UserManager.getInstance().currentUser
    }

    /**
     * Runs from onFinishInflate so the child rows exist when findViewById resolves them; each
     * listener is attached once and is not rebound later.
     */
    private fun initViewFunction() {
        findViewById<com.sybevik.jianshu.common.view.setting.CommonSettingItemView>(R.id.other_jianshu_activity)
                .setOnClickListener(
                        object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                UrlRouter.openUrl(mContext, ApiUrls.campaignFeeds)
                                // Marks the misc item of type 2 as clicked locally, the same type
                                // key that updateData uses to put reminder text on this row.
                                UserMiscInfoManager.getInstance().changeLocalMiscItemClickStatus(2, true)
                                EventTracker.trackEventAndLog(mContext, "click_my_activity")
                            }
                        }
                )

        findViewById<com.sybevik.jianshu.common.view.setting.CommonSettingItemView>(R.id.other_jianshu_daily_task)
                .setOnClickListener(
                        object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                if (isLogin()) {
                                    UrlRouter.openUrl(mContext, ApiUrls.missionsShowPage)
                                }
                            }
                        }
                )
        // Hidden right after wiring, so the listener above only matters if something makes this
        // row visible again.
        findViewById<com.sybevik.jianshu.common.view.setting.CommonSettingItemView>(R.id.other_jianshu_daily_task).visibility = View.GONE

        findViewById<com.sybevik.jianshu.common.view.setting.CommonSettingItemView>(R.id.other_mine_wallet)
                .setOnClickListener(
                        object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                // When the user is signed out, the wallet is not opened and the
                                // login request is posted instead, yet the view event below is
                                // still tracked; the collection and history rows follow the same
                                // pattern.
                                if (isLogin()) {
                                    UserWalletActivity.start(mContext)
                                }
                                EventTracker.trackEventAndLog(context, "view_my_wallet_page")
                            }
                        }
                )

        findViewById<com.sybevik.jianshu.common.view.setting.CommonSettingItemView>(R.id.other_mine_subject)
                .setOnClickListener(
                        object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                if (isLogin()) {
                                    MineCollectionAndNotebookActivity.launch(mContext)
                                }
                                EventTracker.trackEventAndLog(mContext, "view_my_collection_notebook_page")
                            }
                        }
                )

        findViewById<com.sybevik.jianshu.common.view.setting.CommonSettingItemView>(R.id.other_history_record)
                .setOnClickListener(
                        object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                if (isLogin()) {
                                    HistoryActivity.start(mContext)
                                }
                                EventTracker.trackEventAndLog(mContext, "view_my_history_page")
                            }
                        }
                )

        // Starts from the stored sync flag, and in the listener the sibling row's visibility
        // changes before the new flag is saved.
        findViewById<CommonSettingItemView>(R.id.other_sync_to_system_theme_switcher).apply {
            setRightSwitcherEnable(ThemeManager.isSyncedWithSystemTheme())
            setOnSwitchListener {
                // The manual theme switch is hidden while the theme follows the system
                this@UserPageOtherItemLayout.findViewById<CommonSettingItemView>(R.id.other_theme_switcher).visibility =
                        if (it) View.GONE else View.VISIBLE
                ThemeManager.setSyncWithSystemTheme(it)
            }
        }

        findViewById<CommonSettingItemView>(R.id.other_theme_switcher).apply {
            // Uses the same rule as the sync switch listener, so the manual row's visibility
            // agrees whether it comes from wiring time or from a later toggle.
            visibility = if (!ThemeManager.isSyncedWithSystemTheme()) View.VISIBLE else View.GONE

            setRightSwitcherEnable(ThemeManager.isNightTheme())

            setOnSwitchListener {
                // The new switch value is not passed on: toggleTheme works only from the context,
                // and updateData later resets the switch from isNightTheme.
                ThemeManager.toggleTheme(mContext)
                EventTracker.trackEventAndLog(mContext, "switch_mode")
            }
        }

        findViewById<com.sybevik.jianshu.common.view.setting.CommonSettingItemView>(R.id.other_setting)
                .setOnClickListener(
                        object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                // The context is cast to Activity to launch for a result, so this
                                // layout must be inflated with an Activity context or the click
                                // throws ClassCastException.
                                SettingActiivtyNew.launchForResult(mContext as Activity)
                                EventTracker.trackEventAndLog(mContext, "view_settings_page")
                            }
                        }
                )

        findViewById<com.sybevik.jianshu.common.view.setting.CommonSettingItemView>(R.id.other_help_feedback)
                .setOnClickListener(
                        object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                H5Activity2.launch(mContext, ApiUrls.faqs )
                                EventTracker.trackEventAndLog(mContext, "view_feedback_page")
                            }
                        }
                )

    }

    /**
     * apply runs the block only for its side effect and returns the same Boolean, so a false
     * result also posts the common login screen request on the bus.
     */
    private fun isLogin(): Boolean {
        return LoginChecker.isLoggedIn().apply {
            if (!this) {
                BusinessBus.post(mContext, "login/callCommonLoginActivity")
            }
        }
    }

    /**
     * Copies the text of every misc sub-title of type 2 onto the activity row and ignores the
     * other types; a null misc info, a null list or an empty list leaves that row unchanged.
     */
    private fun updateData() {
        mMiscInfo?.run {
            sub_titles?.takeIf {
                !it.isEmpty()
            }?.run {
                forEach {
                    when (it.type) {
                        2 -> {
                            findViewById<com.sybevik.jianshu.common.view.setting.CommonSettingItemView>(
                                    R.id.other_jianshu_activity
                            ).setRightReminderText(it.text)
                        }
                    }
                }
            }
        }

        // With a user, the wallet row shows the promotions count followed by the coupon suffix, so
        // a count of 3 gives 3张优惠券; when mUser is null, the elvis branch writes 0张优惠券.
        mUser?.run {
            findViewById<com.sybevik.jianshu.common.view.setting.CommonSettingItemView>(R.id.other_mine_wallet)
                    .setRightReminderText(promotions_count.toString() + "张优惠券")
        }?:findViewById<com.sybevik.jianshu.common.view.setting.CommonSettingItemView>(R.id.other_mine_wallet)
            .setRightReminderText("0张优惠券")

        // Resets the night switch from the actual theme state, which toggleTheme changes without
        // reading the switch value.
        findViewById<CommonSettingItemView>(R.id.other_theme_switcher).setRightSwitcherEnable(ThemeManager.isNightTheme())
    }

    /**
     * No row in this section is hidden on logout.
     */
    override fun getItemsWhenLogout(): MutableList<View> {
        return mutableListOf()
    }

    /**
     * Below API 29 (Q), the follow-system switch is returned as the one unsatisfied row; from Q
     * onward the list is empty.
     */
    override fun getUnSatisfiedItems(): MutableList<View> =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            mutableListOf()
        } else {
            mutableListOf<View>(
                findViewById<CommonSettingItemView>(R.id.other_sync_to_system_theme_switcher)
            )
        }

    override fun onFinishInflate() {
        // Set before super.onFinishInflate so that the base setup uses this divider type instead
        // of its default.
        mDefaultTopAndBottomDividerType = 1006
        super.onFinishInflate()
        initViewFunction()

    }

    /**
     * Non-members whose ad has not been dismissed get 81dp of bottom space, and everyone else gets
     * 16dp; reassigning layoutParams makes the view lay out again after the height change.
     */
    fun updateBottomDividerHeight(adHasDissmissed : Boolean) {
        val bottom = findViewById<View>(R.id.divider_bottom)
        bottom.layoutParams.height = DeviceUiUtils.dpToPx(
                if (!UserManager.getInstance().isMember && !adHasDissmissed) 81f else 16f)
        bottom.layoutParams = bottom.layoutParams
    }

    /**
     * Both cached sources are refreshed before updateData reads them, and then the divider is
     * sized for the current member and ad state.
     */
    fun updateViewInfo(adHasDissmissed : Boolean) {
        mMiscInfo = UserMiscInfoManager.getInstance().misInfo
        mUser = UserManager.getInstance().currentUser
        updateData()
        updateBottomDividerHeight(adHasDissmissed)
    }

    override fun updateExtraThemeView(builder: ThemeBinding.Builder?) {

    }

}
