/*
 * A settings view that shows the phone, Weibo, WeChat and QQ bindings from an EditMyInfoModel and
 * lets the user bind, unbind or change them. The host passes the model through updateData;
 * bindStatus then draws the rows and attaches their click handlers. Binding runs through
 * BindSnsAccountManager, whose results come back through the three listener fields. Unbinding and
 * phone removal run through ApiManager callbacks. Both paths edit the model's accesses list and
 * redraw the rows through initViewInfo, and each row's left-image flag is what later clicks read
 * as bound or not bound.
 */
package com.sybevik.jianshu.ui.user.settings.edituserinfo.view

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity
import com.sybevik.jianshu.common.base.theme.ThemeBinding
import com.sybevik.jianshu.common.util.SafeToast
import com.sybevik.jianshu.common.view.setting.CommonSettingItemView
import com.sybevik.jianshu.common.widget.dialogs.ContextMenuDialog
import com.sybevik.jianshu.common.widget.dialogs.DialogUtils
import com.sybevik.jianshu.common.widget.dialogs.DividerContextMenuDialog
import com.sybevik.jianshu.core.http.ApiManager
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback
import com.sybevik.jianshu.core.http.models.Accesses
import com.sybevik.jianshu.core.http.models.EditMyInfoModel
import com.sybevik.jianshu.core.http.models.ResponseBean
import com.sybevik.jianshu.core.http.models.SecureActive
import com.sybevik.jianshu.core.http.models.SignStateModel
import com.sybevik.jianshu.core.http.models.UserRB
import com.sybevik.jianshu.core.user.UserSessionManager
import com.sybevik.jianshu.core.utils.ApiUrls
import com.sybevik.jianshu.ui.user.account.safeconfirm.SecurityVerificationNewActivity
import com.sybevik.jianshu.ui.user.settings.edituserinfo.widget.EditMMExampleDialog
import com.sybevik.jianshu.ui.user.settings.main.view.BaseSettingLinearLayout
import com.sybevik.jianshu.ui.user.userinfo.VisiableSocialAccountActivity
import com.obrovan.haruki.R
import com.obrovan.jshulib.urlroute.UrlRouter
import com.obrovan.jshulib.widget.dialogs.CommonAttentionDialog
import com.obrovan.wireless.login.features.bind.BindSnsAccountManager
import com.obrovan.wireless.tracker.EventTracker
import com.tencent.tauth.Tencent
import haruki.jianshu.com.jsshare.weibo.WeiboShareHelper
import haruki.jianshu.com.jsshare.weibo.WeiboTokenStore
import haruki.jianshu.com.jsshare.wechat.shareinstance.WechatAuthHelper
import jianshu.foundation.bus.BusinessBus

class EditUserInfoBindItemLayout @JvmOverloads constructor(mContext: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : BaseSettingLinearLayout(mContext, attrs, defStyleAttr) {
    /**
     * Local copy of the user's binding data. Bind, unbind and phone changes edit this object in
     * place, and the rows are redrawn from it.
     */
    var mEditMyInfoModel: EditMyInfoModel? = null
    /**
     * Created in onFinishInflate, so any bind or activity-result call before inflation finishes
     * finds it null and is skipped by the safe calls.
     */
    var mBindManager: BindSnsAccountManager? = null
    /**
     * Created lazily, only when a QQ unbind succeeds, so that the QQ session can be logged out.
     */
    var mTencent: Tencent? = null

    /**
     * Passed to every bind request and to processActivityResult. It merges the returned access
     * into the model and redraws the rows.
     */
    var mBindSuccessListener: ((accesses: Accesses?) -> Unit) = { accesses -> changeViewStatus(accesses) }
    /**
     * Only code 1406 gets a visible reaction: a dialog showing the server's info text, or a
     * default text when info is null. Every other code is ignored here, and the progress dialog is
     * closed by the complete listener instead.
     */
    var mBindFailListener: ((code: Int, info: String?) -> Unit) = { code, info ->
        when (code) {
            1406 -> {
                // The cast requires the hosting context to be an Activity, or it throws
                // ClassCastException.
                val commonAttentionDialog = CommonAttentionDialog(mContext as Activity)
                commonAttentionDialog.setDialogTitle(BIND_ERROR_DIALOG_TITLE)
                commonAttentionDialog.setDialogContent(if (info == null) BIND_ERROR_DIALOG_DEFAULT_CONTENT else info)
                commonAttentionDialog.setDialogPositiveBtnText(BIND_ERROR_DIALOG_POSITIVE_TEXT)
                commonAttentionDialog.show()
            }
            else -> {
                // DO NOTHING, PLEASE
            }
        }
    }
    /**
     * Closes the large progress dialog that the click handlers open before they start a bind.
     */
    var mBindCompleteListener: () -> Unit = { (mContext as BaseJianShuActivity).dismissLargeProgress() }

    /**
     * Set to true when a phone update had to go through security verification first.
     */
    var isUpdatePhone = false

    override fun onFinishInflate() {
        super.onFinishInflate()
        // The bind manager must exist before any row can start a bind, so it is set up before the
        // UI.
        initBindManager()
        initUIAndFunction()
    }

    private fun initBindManager() {
        if (mBindManager == null) {
            // Reuses an existing manager, so calling this again does not create a second one. The
            // context must be a BaseJianShuActivity.
            mBindManager = BindSnsAccountManager.getInstance(mContext as BaseJianShuActivity)
        }
        // Reassigned on each call. A quick-path bind success updates the rows the same way
        // mBindSuccessListener does, and also closes the progress dialog itself.
        mBindManager?.mFastClickSuccessListener = { access ->
            changeViewStatus(access)
            (mContext as BaseJianShuActivity).dismissLargeProgress()
        }
    }

    private fun initUIAndFunction() {
        val mm_attention = findViewById<TextView>(R.id.bind_mm_attention)
        val spannableBuilder = SpannableStringBuilder(CONST_MM_ATTENTION_TEXT)
        // Offsets 34 to 38 cover the last four characters of the 38-character
        // CONST_MM_ATTENTION_TEXT, so only that link-like tail is coloured. If the text is edited,
        // these offsets must be edited with it.
        spannableBuilder.setSpan(ForegroundColorSpan(mm_attention.context.resources.getColor(com.sybevik.jianshu.R.color.color_blue_475B95)), 34, 38, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // findViewById on a view whose own id matches returns that view itself, so this sets the
        // text on mm_attention.
        mm_attention.findViewById<TextView>(R.id.bind_mm_attention).text = spannableBuilder

        mm_attention.setOnClickListener {
            // Tapping anywhere on the notice opens the example dialog. The context must be a
            // FragmentActivity.
            EditMMExampleDialog().show(mContext as FragmentActivity)
        }
    }

    override fun updateExtraThemeView(viewBuilder: ThemeBinding.Builder?) {
        // Nothing is themed while mViewBuilder is null. Otherwise three dividers and both text
        // views get the lightest common background, each through its own setTargetView,
        // setBackgroundAttr and build sequence.
        mViewBuilder?.run {
            setTargetView(findViewById<View>(R.id.bind_divider_social))
            setBackgroundAttr(com.sybevik.jianshu.R.attr.common_bg_lightest)
            build<View>()
            setTargetView(findViewById<View>(R.id.bind_divider_resetpassword))
            setBackgroundAttr(com.sybevik.jianshu.R.attr.common_bg_lightest)
            build<View>()
            setTargetView(findViewById<View>(R.id.bind_divider_issue))
            setBackgroundAttr(com.sybevik.jianshu.R.attr.common_bg_lightest)
            build<View>()
            setTargetView(findViewById<TextView>(R.id.bind_mm_title))
            setBackgroundAttr(com.sybevik.jianshu.R.attr.common_bg_lightest)
            build<View>()
            setTargetView(findViewById<TextView>(R.id.bind_mm_attention))
            setBackgroundAttr(com.sybevik.jianshu.R.attr.common_bg_lightest)
            build<View>()
        }
    }

    /**
     * Entry point for fresh data. It replaces the model and redraws everything. Click handlers are
     * attached again on each call, and each one replaces the previous handler.
     */
    fun updateData(editInfo: EditMyInfoModel?) {
        mEditMyInfoModel = editInfo
        bindStatus()
    }

    fun destroy() {
        if (mBindManager != null) {
            // Releases the shared bind manager. The field is not cleared, so later bind calls
            // still reach the released instance.
            mBindManager?.destroy()
        }
    }

    private fun bindStatus() {
        // With a null model, no row is filled in and no click handler is attached.
        if (mEditMyInfoModel != null) {
            initPhoneViewStatus()
            initViewInfo(mEditMyInfoModel!!.accesses)
            val phone = findViewById<CommonSettingItemView>(R.id.bind_phone)
            phone.setOnClickListener {
                // The phone row's left-image flag marks it as bound. When bound, the row opens the
                // change menu; when not bound, it posts the input-phone route with the bind title.
                if (phone.mLeftImageEnable) {
                    initDeleteMobileNumberMenu()
                } else {
                    BusinessBus.post(mContext, "login/callInputPhoneActivity", mContext.getString(com.sybevik.jianshu.R.string.bind_phone_number))
                }

                EventTracker.trackEventWithParam(mContext, "bind", "手机")
            }
            val weibo = findViewById<CommonSettingItemView>(R.id.bind_weibo)
            weibo.setOnClickListener {
                (mContext as BaseJianShuActivity).showLargeProgress()
                val installed = WeiboShareHelper.isWeiboAppInstalled2(mContext as Activity?)
                if (installed) {
                    if (weibo.mLeftImageEnable) {
                        EventTracker.trackEventWithParam(mContext, "unbind", "微博")

                        // The unbind dialog opens only if the model still holds an access whose
                        // provider is weibo.
                        if (!TextUtils.isEmpty(getAccessId("weibo"))) {
                            showUnbindDialog("weibo")
                        }
                    } else {
                        bindWeibo()
                        EventTracker.trackEventWithParam(mContext, "bind", "微博")
                    }
                } else {
                    SafeToast.showResId(mContext, R.string.weibo_not_installed)
                    (mContext as BaseJianShuActivity).dismissLargeProgress()
                }
            }
            val weixin = findViewById<CommonSettingItemView>(R.id.bind_weixin)
            weixin.setOnClickListener {
                if (weixin.mLeftImageEnable) {
                    // For WeChat, the "unbind" dialog offers to change the account; confirming
                    // runs bindWeChat(true) and does not unbind.
                    showUnbindDialog("wechat")
                    EventTracker.trackEventWithParam(mContext, "unbind", "微信")
                } else {
                    (mContext as BaseJianShuActivity).showLargeProgress()
                    // Progress opens before the WeChat authorisation, and bindWeChat closes it
                    // when the user cancels.
                    bindWeChat(false)
                    EventTracker.trackEventWithParam(mContext, "bind", "微信")
                }
            }
            val qq = findViewById<CommonSettingItemView>(R.id.bind_qq)
            qq.setOnClickListener {
                if (qq.mLeftImageEnable) {
                    showUnbindDialog("qq_connect")
                    EventTracker.trackEventWithParam(mContext, "unbind", "QQ");
                } else {
                    // The QQ bind path does not open the progress dialog before starting.
                    bindQQ()
                    EventTracker.trackEventWithParam(mContext, "bind", "QQ");
                }
            }

            findViewById<CommonSettingItemView>(R.id.bind_mm_relationship).setOnClickListener {
                val commonAttentionDialog = CommonAttentionDialog(mContext as Activity)
                commonAttentionDialog.setDialogTitle(CONST_MM_UNBIND_ATTENTION_TITLE);
                commonAttentionDialog.setDialogContent(CONST_MM_UNBIND_ATTENTION_TEXT);
                commonAttentionDialog.setDialogPositiveBtnText(CONST_MM_UNBIND_ATTENTION_TITLE);
                commonAttentionDialog.setDialogNegativeBtnText("取消");
                commonAttentionDialog.setDialogPositiveBtnClickListener {}
                commonAttentionDialog.show();
            }

            findViewById<CommonSettingItemView>(R.id.item_name_certification).setOnClickListener {
                EventTracker.trackEventAndLog(mContext, "certification_of_author_real_name_click");
                // Asks the server for the author signing state before opening the certification
                // page.
                ApiManager.getInstance().getSignState(object : DefaultHttpCallback<SignStateModel>() {
                    override fun onCompleted() {
                    }

                    override fun onSuccess(signsStateModel: SignStateModel?) {
                        if (signsStateModel == null) {
                            return
                        }
                        // Statuses -1, 0 and 2 open the certification page. Any other status only
                        // shows the server message, and nothing happens when that message is null.
                        if (signsStateModel.status == -1 || signsStateModel.status == 0 || signsStateModel.status == 2) {
                            UrlRouter.openUrl(mContext, ApiUrls.AUTHOR_CERTIFICATION);
                        } else {
                            if (signsStateModel.message == null) {
                                return
                            }
                            SafeToast.showShort(mContext, signsStateModel.message)
                        }
                    }
                })
            }

            findViewById<CommonSettingItemView>(R.id.bind_social_setting).setOnClickListener {
                VisiableSocialAccountActivity.launch(mContext as Activity?)
                EventTracker.trackEventAndLog(mContext, "show_sns_on_homepage");
            }


            findViewById<CommonSettingItemView>(R.id.bind_social_issue).setOnClickListener {
                UrlRouter.openUrl(mContext, ApiUrls.ARTICLE_PAGE_SEVEN);
            }
        }
    }

    private fun initPhoneViewStatus() {
        // A missing number is treated as an empty string, so binded is false and the row shows the
        // not-bound text.
        var setInfoValue = mEditMyInfoModel?.mobile_number ?: ""
        val binded = !TextUtils.isEmpty(setInfoValue)
        val changePhone = findViewById<CommonSettingItemView>(R.id.bind_phone)
        // Resets the row to not bound first. setInfo below then sets the final state.
        setValue(changePhone)
        if (!TextUtils.isEmpty(setInfoValue)) {
            // Only a non-empty number is masked, and the masked form is what the row displays.
            setInfoValue = replacePhoneNumber(setInfoValue)
        }
        val bindPhone = findViewById<CommonSettingItemView>(R.id.bind_phone)
        setInfo(binded, setInfoValue, bindPhone)
    }

    fun processActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Hands activity results to the bind manager together with this view's three listeners, so
        // results that arrive there update this layout.
        mBindManager?.processActivityResult(requestCode, resultCode, data, mBindSuccessListener, mBindFailListener, mBindCompleteListener)
    }

    /**
     * Resets a row to not bound: not-bound text, colour code 5002, and left image off. Clicks then
     * take the bind branch.
     */
    fun setValue(item: CommonSettingItemView) {
        item.setLeftMainContentText(NOTBINDED)
        item.setLeftMainContentTextColor(5002)

        item.setLeftImageEnable(false)
    }

    /**
     * The same confirm dialog is used for every platform, but WeChat gets the change-account
     * message and every other platform gets the unbind message. Cancelling closes the progress
     * dialog that the Weibo click opened.
     */
    fun showUnbindDialog(platform: String) {
        DialogUtils.showConfirmDialog(mContext, mContext.getString(com.sybevik.jianshu.R.string.ti_shi),
                mContext.getString(if (TextUtils.equals("wechat", platform)) R.string.change_wechat_account else R.string.unbind_social_account),
                mContext.getString(com.sybevik.jianshu.R.string.que_ding), mContext.getString(com.sybevik.jianshu.R.string.qu_xiao),
                DialogUtils.PositiveCallback {
                    (mContext as BaseJianShuActivity).showLargeProgress()
                    // The progress dialog shown on confirm is closed later by the WeChat cancel
                    // path, the bind complete listener or the unbind request's onCompleted.
                    if (TextUtils.equals("wechat", platform)) {
                        bindWeChat(true)
                    } else {
                        unBindSocialAccount(platform)
                    }
                }, DialogUtils.NegativeCallback {
            (mContext as BaseJianShuActivity).dismissLargeProgress()
        })
    }

    /**
     * 解绑三方账号
     */
    fun unBindSocialAccount(platform: String) {
        // Null when the model holds no access for this platform. It is passed to the request as it
        // is.
        val accessId = getAccessId(platform)
        ApiManager.getInstance().setNoteStatus(accessId, object : DefaultHttpCallback<ResponseBean>() {
            override fun onSuccess(responseBean: ResponseBean) {
                // Clears the local SDK state for the platform: the stored Weibo token, or the QQ
                // session through Tencent.logout.
                if (platform.equals("weibo", true)) {
                    WeiboTokenStore.clearToken(mContext)
                } else if (platform.equals("qq_connect", true)) {
                    if (mTencent == null) {
                        mTencent = Tencent.createInstance("QQ_APP_ID_PLACEHOLDER", mContext)
                    }
                    mTencent?.logout(mContext)
                }
                // Removes the platform from the local model before the rows are redrawn below.
                removeAccess(platform)
                // 更新本地数据
                var currentUser: UserRB? = UserSessionManager.getInstance().currentUser
                if (currentUser != null) {
                    // The cached session user is edited only for weibo and douban. For any other
                    // platform it is set to null, so the session is left unchanged.
                    if (platform != "weibo" && platform != "douban") {
                        currentUser = null
                    }
                    if (currentUser != null) {
                        val accesses = currentUser.accesses
                        accesses?.run {
                            // Uses an explicit iterator so that every matching access can be
                            // removed while the list is traversed.
                            val iterator = this.iterator()
                            while (iterator.hasNext()) {
                                val access = iterator.next()
                                if (TextUtils.equals(platform, access.provider)) {
                                    iterator.remove()
                                }
                            }
                        }
                        UserSessionManager.getInstance().updateUser(currentUser)
                    }
                }
                // Redraws all three social rows from the edited model, so the unbound row goes
                // back to the not-bound text.
                initViewInfo(mEditMyInfoModel?.accesses)
                SafeToast.showShort(mContext, mContext.getString(R.string.unbind_success))
            }

            // Closes the progress dialog opened by the confirm button.
            override fun onCompleted() {
                (mContext as BaseJianShuActivity).dismissLargeProgress()
            }
        })
    }

    /**
     * Returns the id of the first access whose provider matches, as a string. It returns null when
     * the model, its list or a match is missing.
     */
    fun getAccessId(provider: String): String? {
        var accesesId: String? = null
        if (mEditMyInfoModel != null && mEditMyInfoModel!!.accesses != null) {
            for (access in mEditMyInfoModel!!.accesses) {
                if (access.provider == provider) {
                    accesesId = access.id.toString()
                    break
                }
            }
        }
        return accesesId
    }

    /**
     * Removes only the first access for the platform. If none matches, the index stays -1 and the
     * list is left as it is.
     */
    private fun removeAccess(platformName: String) {
        if (mEditMyInfoModel != null) {
            var removeTarget = -1
            for (i in 0 until mEditMyInfoModel!!.accesses.size) {
                if (mEditMyInfoModel?.accesses?.get(i)?.provider == platformName) {
                    removeTarget = i
                    break
                }
            }
            if (removeTarget != -1) {
                mEditMyInfoModel?.accesses?.run { this.removeAt(removeTarget) }
            }
        }
    }

    /**
     * A bound row shows the given text, colour code 5001 and its left image. That enabled image is
     * the flag the click handlers read as bound.
     */
    private fun setInfo(binded: Boolean, info: String?, item: CommonSettingItemView) {
        var setInfoValue = info
        if (binded) {
            // View.findViewById returns the view itself when its own id matches. So this branch
            // detects the QQ row, which always shows the bound text and never the account name.
            // Other rows fall back to the bound text only when the name is null or empty.
            if (item != item.findViewById<CommonSettingItemView>(R.id.bind_qq)) {
                if (info == null || TextUtils.isEmpty(info)) {
                    setInfoValue = BINDED
                }
            } else {
                setInfoValue = BINDED
            }
            item.setLeftMainContentText(setInfoValue)
            item.setLeftMainContentTextColor(5001)
            item.setLeftImageEnable(true)
        } else {
            item.setLeftMainContentText(NOTBINDED)
            item.setLeftMainContentTextColor(5002)
            item.setLeftImageEnable(false)
        }
    }

    /**
     * Both base-class hooks return new empty lists, so this layout reports no items for either
     * check.
     */
    override fun getItemsWhenLogout(): MutableList<View> {
        return mutableListOf()
    }

    override fun getUnSatisfiedItems(): MutableList<View> {
        return mutableListOf()
    }

    fun bindWeibo() {
        // After Weibo authorisation, the uid, token and expiry time are sent as a check-and-bind
        // request with request code 1002. The result goes to the shared listeners.
        mBindManager?.bindWeiBo { t -> mBindManager?.requestBindSocialAccount(BindSnsAccountManager.toCheckBindAccountModel("weibo", t.uid, t.token, t.expiresTime.toString(), "", "", ""), 1002, mBindSuccessListener, mBindFailListener, mBindCompleteListener); }
    }

    fun bindQQ() {
        // After QQ login, the token and openId are sent as a check-and-bind request with request
        // code 1002.
        mBindManager?.bindQQ { openId, token -> mBindManager?.requestBindSocialAccount(BindSnsAccountManager.toCheckBindAccountModel("qq_connect", token, openId, "", "", "", ""), 1002, mBindSuccessListener, mBindFailListener, mBindCompleteListener) }
    }

    fun bindWeChat(isChangeAccount: Boolean) {
        mBindManager?.bindWeChat({ token ->
            val code = token?.code ?: "wechat_cancel"
            if (code == "wechat_cancel") {
                (mContext as BaseJianShuActivity).dismissLargeProgress()
            } else {
                if (isChangeAccount) {
                    // When the account is being changed, the code goes to the change request with
                    // a bind model. Otherwise it goes to a normal check-and-bind request.
                    mBindManager?.requestChangeWechatBindAccount(BindSnsAccountManager.toBindAccountModel("wechat", "", "", "", code, "", ""), mBindSuccessListener, mBindFailListener, mBindCompleteListener);
                } else {
                    mBindManager?.requestBindSocialAccount(BindSnsAccountManager.toCheckBindAccountModel("wechat", "", "", "", code, "", ""), 1002, mBindSuccessListener, mBindFailListener, mBindCompleteListener)
                }
            }
        }, WechatAuthHelper.editUserInfoPage)

    }

    /**
     * A null access does nothing: no redraw, no result and no toast.
     */
    fun changeViewStatus(accesses: Accesses?) {
        if (accesses != null) {
            val provider = accesses.provider
            // Removes the old access for the provider before adding the new one, so the model
            // keeps at most one entry per provider after this call.
            removeAccess(provider)
            mEditMyInfoModel?.accesses?.run {
                this.add(accesses)
            }
            initViewInfo(mEditMyInfoModel?.accesses)
            val currentUser = UserSessionManager.getInstance().currentUser
            if (currentUser != null) {
                var user: UserRB? = null
                // As in unbinding, only weibo and douban accesses are added to the cached session
                // user. That list gets no removal step, so an earlier entry for the same provider
                // stays.
                if (provider == "weibo" || provider == "douban") {
                    user = currentUser
                }
                if (user != null) {
                    if (user.accesses != null) {
                        user.accesses.add(accesses)
                    }
                    UserSessionManager.getInstance().updateUser(user)
                }
            }

            (mContext as Activity).setResult(Activity.RESULT_OK)
            SafeToast.showResId(mContext, R.string.bind_social_success)
        }
    }

    /**
     * Every social row is reset to not bound first. Then only providers found in the list are set
     * to bound, so a missing entry always shows as not bound.
     */
    fun initViewInfo(accesses: List<Accesses>?) {
        val weibo = findViewById<CommonSettingItemView>(R.id.bind_weibo)
        setValue(weibo)
        val weixin = findViewById<CommonSettingItemView>(R.id.bind_weixin)
        setValue(weixin)
        val qq = findViewById<CommonSettingItemView>(R.id.bind_qq)
        setValue(qq)
        if (accesses != null) {
            for (access in accesses) {
                val provider = access.provider
                // UserRB.providers index 0 maps to the Weibo row, index 1 to the QQ row and index
                // 3 to the WeChat row. An access for any other provider changes no row.
                if (provider == UserRB.providers[0]) {
                    setInfo(true, access.username, findViewById(R.id.bind_weibo))
                } else if (provider == UserRB.providers[1]) {
                    setInfo(true, access.username, findViewById(R.id.bind_qq))
                } else if (provider == UserRB.providers[3]) {
                    setInfo(true, access.username, findViewById(R.id.bind_weixin))
                }
            }
        }
    }

    fun deletePhoneNumber() {
        // On success the number is cleared from the model, a non-empty server message is shown,
        // and the phone row is reset to not bound.
        ApiManager.getInstance().clearCache(object : DefaultHttpCallback<ResponseBean>() {
            override fun onSuccess(responseBean: ResponseBean?) {
                if (!TextUtils.isEmpty(mEditMyInfoModel?.mobile_number ?: "")) {
                    mEditMyInfoModel?.mobile_number = null
                }
                if (responseBean != null && !TextUtils.isEmpty(responseBean.message)) {
                    SafeToast.showShort(mContext, responseBean?.message)
                }
                val info = mEditMyInfoModel?.mobile_number ?: ""
                val bindPhone = findViewById<CommonSettingItemView>(R.id.bind_phone)
                setInfo(false, info, bindPhone)
            }

            override fun onCompleted() {
            }
        })
    }

    fun initDeleteMobileNumberMenu() {
        // The listener handles both menu codes, but the dialog dismisses itself after any item
        // click.
        val dialog = DividerContextMenuDialog(mContext, object : ContextMenuDialog.MenuClickListener {
            override fun onContextMenuItemClicked(menuItem: ContextMenuDialog.MenuItem2, dialog: Dialog) {
                when (menuItem.code) {
                    R.id.menu_unbind -> {
                        deletePhoneNumber()
                    }
                    R.id.menu_update -> {
                        secureSessionCheck()
                    }
                }
                dialog.dismiss()
            }
        })

        // Only the update-number item is added, so the menu shows a single entry that leads to
        // secureSessionCheck.
        val menuItems = arrayListOf<ContextMenuDialog.MenuItem2>()
        val deleteItem = ContextMenuDialog.MenuItem2()
        deleteItem.code = R.id.menu_update
        deleteItem.title = mContext.getString(R.string.update_phone_number)
        menuItems.add(deleteItem)

        dialog.addItems(menuItems)
        dialog.show()
    }

    private fun replacePhoneNumber(mobile_number: String): String {
        if (!TextUtils.isEmpty(mobile_number)) {
            // Masks a middle segment of the number (length / 3 + 1 characters) with asterisks
            val groupCellLength = mobile_number.length / 3
            val hiddenPhoneCell = StringBuilder()
            for (i in 0..groupCellLength) {
                hiddenPhoneCell.append("*")
            }
            // The substring stays in range because groupCellLength plus groupCellLength + 1 never
            // exceeds the length of a non-empty string.
            val replaceTarget = mobile_number.substring(groupCellLength, groupCellLength + hiddenPhoneCell.length)
            val replaceNew = hiddenPhoneCell.toString()
            // String.replace changes every occurrence of that segment, not only the one at
            // groupCellLength.
            return mobile_number.replace(replaceTarget, replaceNew)
        }
        return mobile_number
    }

    private fun secureSessionCheck() {
        ApiManager.getInstance().getSecureActive(object : DefaultHttpCallback<SecureActive>() {
            override fun onSuccess(data: SecureActive?) {
                if (data == null) {
                    return
                }

                // Inside an active secure session, the user goes straight to the change
                // confirmation. Otherwise the verification screen is launched for a result and the
                // pending update is recorded.
                if (data.in_secure_session) {
                    updatePhoneNumberDialog()
                } else {
                    SecurityVerificationNewActivity.launchForResult(mContext as Activity?)
                    isUpdatePhone = true
                }
            }

            override fun onCompleted() {

            }
        })
    }

    fun updatePhoneNumberDialog() {
        DialogUtils.showConfirmDialog(mContext, mContext.getString(com.sybevik.jianshu.R.string.ti_shi),
                mContext.getString(R.string.whether_change_tel),
                mContext.getString(com.sybevik.jianshu.R.string.que_ding), mContext.getString(com.sybevik.jianshu.R.string.qu_xiao),
                DialogUtils.PositiveCallback {
                    // Confirming posts the same input-phone route as binding does, but with the
                    // update title.
                    BusinessBus.post(mContext, "login/callInputPhoneActivity", mContext.getString(R.string.update_phone_number))
                }, DialogUtils.NegativeCallback {

        })
    }

    /**
     * Called with a newly bound number. It stores the number and shows it in full, without the
     * masking applied in initPhoneViewStatus.
     */
    fun phoneBindinged(phone: String) {
        mEditMyInfoModel?.mobile_number = phone
        val bindPhone = findViewById<CommonSettingItemView>(R.id.bind_phone)
        setInfo(true, phone, bindPhone)
    }

    companion object {
        /**
         * The shared bound and not-bound texts. setInfo falls back to the bound text when there is
         * no name to show.
         */
        const val BINDED = "已绑定"
        const val NOTBINDED = "未绑定"
        /**
         * Its last four characters are coloured by the fixed span offsets in initUIAndFunction.
         */
        const val CONST_MM_ATTENTION_TEXT = "绑定后，将在简书主页展示脉脉职业认证信息。如（公司/职位/工作年限）查看示例"
        const val CONST_MM_UNBIND_ATTENTION_TEXT = "解绑后不再在个人主页展示公司与职位信息"
        const val CONST_MM_UNBIND_ATTENTION_TITLE = "解除绑定"
        const val BIND_ERROR_DIALOG_TITLE = "绑定异常"
        const val BIND_ERROR_DIALOG_DEFAULT_CONTENT = "账号绑定错误"
        const val BIND_ERROR_DIALOG_POSITIVE_TEXT = "我知道了"
    }
}
