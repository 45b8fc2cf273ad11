/*
 * Drives a settings panel that turns rewarding on or off, edits the default reward description and
 * manages password-free payment with its amount limit. Once inflated, it requests the reward and
 * wallet settings and attaches the item listeners; the responses fill the switches and texts. The
 * wallet setting object is shared state: the switch and limit-dialog handlers change it, send the
 * whole object to the server, and undo that change if the update fails. Amounts are kept in cents
 * and shown as two-decimal units, so 1234 is shown as 12.34.
 */
package com.sybevik.jianshu.ui.user.settings.rewardsetting.view

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.graphics.PorterDuff
import android.text.InputType
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import com.sybevik.jianshu.common.base.theme.ThemeBinding
import com.sybevik.jianshu.common.util.DeviceUiUtils
import com.sybevik.jianshu.common.util.SafeToast
import com.sybevik.jianshu.common.view.setting.CommonSettingItemView
import com.sybevik.jianshu.common.widget.dialogs.DialogUtils
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback
import com.sybevik.jianshu.core.http.models.Pay
import com.sybevik.jianshu.core.http.models.ResponseBean
import com.sybevik.jianshu.core.http.models.UserRB
import com.sybevik.jianshu.core.http.models.WalletSetting
import com.sybevik.jianshu.core.user.UserManager
import com.sybevik.jianshu.core.http.ApiManager
import com.sybevik.jianshu.core.utils.ApiUrls
import com.sybevik.jianshu.ui.h5.BrowserActivity
import com.sybevik.jianshu.ui.user.settings.main.view.BaseSettingLinearLayout
import com.sybevik.jianshu.ui.user.settings.rewardsetting.SetRewardDefaultDescriptionActivity
import com.obrovan.haruki.R
import jianshu.foundation.util.LogUtil
import java.util.regex.Pattern

class RewardSettingMainItemLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : BaseSettingLinearLayout(context, attrs, defStyleAttr) {

    /**
     * Compiled once from REGEX and reused every time an entered limit is checked.
     */
    private val mPattern = Pattern.compile(REGEX)
    /**
     * Captured once at construction and used only for the reward-setting request; the scan-code
     * click reads the current user again when it happens.
     */
    private var mUser: UserRB? = null

    var mWalletSetting: WalletSetting? = null
    var mDefaultDescription: String? = null
    /**
     * Mirrors the reward switch and is updated both by the loaded setting and by the user toggling
     * the switch.
     */
    var mEnabled = true
    var mRewardSettingLoaded = false

    /**
     * Kept as a field so the positive-button handler can read the text that the dialog's view
     * setup put into this field.
     */
    internal var mEtPayLimit: EditText? = null

    private var fmtDefaultMoney: String? = null
    private var defaultMoneyInDecimal: Double = 0.toDouble()
    /**
     * Set by updateFreeLimitText and used to prefill the limit dialog, so it holds 0 until the
     * wallet setting has loaded.
     */
    private var payFreeLimitDecimal: Double = 0.toDouble()
    /**
     * Upper bound in cents for an accepted limit; it stays 0 until the wallet setting arrives, and
     * until then every entered amount is rejected.
     */
    internal var maxFreeLimit: Long = 0

    override fun getItemsWhenLogout(): List<View> {
        return ArrayList()
    }

    override fun getUnSatisfiedItems(): List<View> {
        return ArrayList()
    }

    init {
        mUser = UserManager.getInstance().currentUser
    }

    override fun updateExtraThemeView(builder: ThemeBinding.Builder?) {

    }

    /**
     * Both requests are sent before the listeners are attached, and their responses update views,
     * so the child views must already be inflated here.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        requestRewardSetting()
        requestWalletSetting()
        initViewAction()
    }

    fun updateDefaultDescription(desc: String) {
        mDefaultDescription = desc
        findViewById<CommonSettingItemView>(R.id.reward_changedesc).setRightText(getShowingText(desc))
    }

    /**
     * Applies the server's reward setting: it records that the setting loaded, syncs the switch
     * and its tip text, and shows a shortened description.
     */
    private fun bindData(setting: Pay.RewardSetting) {
        mRewardSettingLoaded = true
        switchRewardOpenerStatus(setting.enabled)
        findViewById<CommonSettingItemView>(R.id.reward_opener).setRightSwitcherEnable(setting.enabled)
        mDefaultDescription = setting.description
        findViewById<CommonSettingItemView>(R.id.reward_changedesc).setRightText(getShowingText(mDefaultDescription))

    }

    /**
     * Null becomes empty; text longer than 14 characters is cut to its first 11 plus "...", so a
     * 20-character description shows as 14 characters.
     */
    private fun getShowingText(desc: String?): String {
        var desc : String? = desc ?: ""
        if (desc!!.length > MAX_SHOWING_DESC_LENGTH) {
            desc = desc.substring(0, 11) + "..."
        }
        return desc
    }

    /**
     * Converts the entered amount into cents; returns 0 when the input is empty or invalid.
     */
    internal fun getValidatedMoney(rawInput: String): Long {
        val input = rawInput.trim { it <= ' ' }
        // The regex allows a whole number with no leading zeros, or 0, optionally followed by one
        // or two decimals; "12.5" passes, while "012" and "1.234" fail and give 0.
        if (input.length > 0 && mPattern.matcher(rawInput).matches()) {
            try {
                // Scales to cents and rounds, so "12.5" becomes 1250 and "0.01" becomes 1.
                return Math.round(rawInput.toDouble() * 100)
            } catch (e: Exception) {
                LogUtil.logVerboseFor(this, "getValidatedMoney " + DeviceUiUtils.getStackTraceString(e))
            }

        }
        return 0
    }

    private fun initViewAction() {
        findViewById<CommonSettingItemView>(R.id.reward_opener).setOnSwitchListener { isChecked -> switchRewardOpenerStatus(isChecked) }
        findViewById<CommonSettingItemView>(R.id.reward_opener).setRightSwitcherEnable(true)

        // The new switch state is written into the shared wallet setting before the request, and
        // updateWalletSetting flips it back if the server rejects it; without a loaded wallet
        // setting the toggle does nothing.
        findViewById<CommonSettingItemView>(R.id.reward_open_quickpath).setOnSwitchListener { isChecked ->
            if (mWalletSetting != null) {
                mWalletSetting!!.password_free_enabled = isChecked
                updateWalletSetting()
            }
        }

        findViewById<CommonSettingItemView>(R.id.reward_changelimit).setOnClickListener { updatePayFreeLimit() }
        // Opens the description editor with the current text so it can be edited rather than
        // retyped.
        findViewById<CommonSettingItemView>(R.id.reward_changedesc).setOnClickListener { SetRewardDefaultDescriptionActivity.startForResult(mContext as Activity, 1, mDefaultDescription) }
        findViewById<CommonSettingItemView>(R.id.reward_scancode).setOnClickListener { BrowserActivity.launch(mContext, ApiUrls.rewardCodeUrl(UserManager.getInstance().currentUser.slug)) }
    }

    private fun requestRewardSetting() {
        // The dialog is hidden in onCompleted, not onSuccess, so it is also meant to close after a
        // failed request.
        showProgressDialog()
        // Falls back to id 0 when no user was logged in at construction.
        val userId = mUser?.id ?: 0L
        ApiManager.getInstance().getRewardSetting(userId.toString(), object : DefaultHttpCallback<Pay.RewardSetting>() {
            override fun onSuccess(model: Pay.RewardSetting) {
                bindData(model)
            }

            override fun onCompleted() {
                hideProgressDialog()
            }
        })
    }

    private fun requestWalletSetting() {
        ApiManager.getInstance().getWalletSetting(object : DefaultHttpCallback<WalletSetting>() {
            override fun onSuccess(t: WalletSetting?) {
                if (t != null) {
                    mWalletSetting = t
                    // Syncs the switch, the upper bound and the tip text with the server values,
                    // then shows the stored limit.
                    findViewById<CommonSettingItemView>(R.id.reward_open_quickpath).setRightSwitcherEnable(t!!.password_free_enabled)
                    maxFreeLimit = t!!.defaults.max_password_free_limit
                    updateWalletSettingTips()
                    updateFreeLimitText(t!!.password_free_limit)
                }
            }
        })
    }


    /**
     * Shows the enabling tip under the switch only while rewarding is on, and changes the divider
     * style to match.
     */
    private fun switchRewardOpenerStatus(isOn: Boolean) {
        val openItem = findViewById<CommonSettingItemView>(R.id.reward_opener)
        mEnabled = isOn
        if (isOn) {
            openItem.setSubContent(mContext.getString(R.string.enable_rewarding_tips))
            openItem.setBottomDividerType(1002)
        } else {
            openItem.hideSubContent()
            openItem.setBottomDividerType(1006)
        }
    }

    internal fun updateFreeLimitText(value: Long) {
        // Converts cents to units, so a value of 1234 becomes 12.34, and stores it for prefilling
        // the dialog.
        payFreeLimitDecimal = (1.0 * value.toDouble()) / 100.0
        val content = String.format("\uffe5%1\$.2f", payFreeLimitDecimal)
        findViewById<CommonSettingItemView>(R.id.reward_changelimit).setRightText(content)
    }

    private fun updatePayFreeLimit() {

        // The first lambda sets up the dialog's edit field; the second replaces the positive
        // button's click handler so that invalid input keeps the dialog open.
        DialogUtils.showCustomViewDialog(
                mContext,
                mContext.getString(R.string.pay_free_limit),
                com.sybevik.jianshu.R.layout.dialog_edit,
                mContext.getString(com.sybevik.jianshu.R.string.que_ding),
                mContext.getString(com.sybevik.jianshu.R.string.qu_xiao),
                { view ->
                    mEtPayLimit = view.findViewById<View>(com.sybevik.jianshu.R.id.et_dialog) as EditText
                    mEtPayLimit!!.inputType = InputType.TYPE_TEXT_FLAG_CAP_WORDS
                    mEtPayLimit!!.background.setColorFilter(mEtPayLimit!!.resources.getColor(com.sybevik.jianshu.R.color.theme_color), PorterDuff.Mode.SRC_ATOP)
                    mEtPayLimit!!.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
                    mEtPayLimit!!.hint = "0-50"
                    // Prefills the last shown limit with two decimals and puts the cursor at its
                    // end.
                    val fmt = String.format("%.2f", payFreeLimitDecimal)
                    mEtPayLimit!!.setText(fmt)
                    mEtPayLimit!!.setSelection(if (mEtPayLimit!!.text != null) mEtPayLimit!!.text.length else 0)
                },
                { dialog ->
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(View.OnClickListener { view ->
                        val balance = getValidatedMoney(mEtPayLimit?.text.toString())
                        // Accepts only 1 cent up to maxFreeLimit cents; invalid or empty text
                        // becomes 0, so it is rejected with a toast as well.
                        if (1 > balance || maxFreeLimit < balance) {
                            SafeToast.showResId(mContext, R.string.pay_balance_illegal_tips)
                        } else {
                            updatePaylimit(balance)
                            dialog.dismiss()
                        }
                    })
                },
                { }
        )
    }

    /**
     * Updates the shared setting before sending it, so the request carries the new limit; on
     * failure the previous limit is put back.
     */
    internal fun updatePaylimit(payfreeLimit: Long) {
        if (mWalletSetting != null) {
            val oldPayLimit = mWalletSetting!!.password_free_limit
            mWalletSetting!!.password_free_limit = payfreeLimit
            ApiManager.getInstance().updateWalletSetting(mWalletSetting, object : DefaultHttpCallback<ResponseBean>() {
                override fun onSuccess(responseBean: ResponseBean?) {
                    if (responseBean != null && !TextUtils.isEmpty(responseBean!!.message)) {
                        SafeToast.showShort(mContext, responseBean!!.message)
                    }
                    // The shown limit and the tip change only after the server accepts the new
                    // value.
                    updateFreeLimitText(payfreeLimit)
                    updateWalletSettingTips()
                }

                override fun onFailure(code: Int, msg: String) {
                    super.onFailure(code, msg)
                    if (mWalletSetting != null) {
                        mWalletSetting!!.password_free_limit = oldPayLimit
                    }
                }
            })
        }
    }

    private fun updateWalletSetting() {
        ApiManager.getInstance().updateWalletSetting(mWalletSetting, object : DefaultHttpCallback<ResponseBean>() {
            override fun onFailure(code: Int, msg: String) {
                super.onFailure(code, msg)
                if (mWalletSetting != null) {
                    // Undoes the change made by the switch listener and resets the switch to the
                    // restored value.
                    mWalletSetting!!.password_free_enabled = !mWalletSetting!!.password_free_enabled
                    findViewById<CommonSettingItemView>(R.id.reward_open_quickpath).setRightSwitcherEnable(mWalletSetting!!.password_free_enabled)
                }
            }

            override fun onSuccess(responseBean: ResponseBean) {
                updateWalletSettingTips()
            }
        })
    }

    /**
     * When password-free payment is on, the switch item hides its tip, and the limit item is shown
     * with the tip; when it is off, the switch item shows the tip and the limit item is hidden. A
     * limit of 5000 cents is formatted as "50.00" in either tip.
     */
    internal fun updateWalletSettingTips() {
        if (mWalletSetting != null) {
            val moneyInDecimal = (1.0 * mWalletSetting!!.password_free_limit.toDouble()) / 100.0
            val fmtMoney = String.format("%.2f", moneyInDecimal)
            var pro = if (mWalletSetting!!.password_free_enabled) mContext.getString(R.string.enable_pay_without_password_tips, fmtMoney) else mContext.getString(R.string.disable_pay_without_password_tips, fmtMoney)
            val quickPathItem = findViewById<CommonSettingItemView>(R.id.reward_open_quickpath)
            if (mWalletSetting!!.password_free_enabled) {
                quickPathItem.hideSubContent()
            } else {
                quickPathItem.setSubContent(pro)
            }
            val freeLimitItem = findViewById<CommonSettingItemView>(R.id.reward_changelimit)
            freeLimitItem.visibility = if (mWalletSetting!!.password_free_enabled) View.VISIBLE else View.GONE
            if (mWalletSetting!!.password_free_enabled) {
                freeLimitItem.setSubContent(pro)
            }
        }
    }

    companion object {


        /**
         * Used by getValidatedMoney to check the whole entered text.
         */
        const val REGEX = "([1-9]\\d*|0)(\\.\\d{1,2})?"

        const val MAX_SHOWING_DESC_LENGTH = 14
    }
}
