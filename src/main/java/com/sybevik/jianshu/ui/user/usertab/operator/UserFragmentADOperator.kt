/*
 * Fetches the user page's banner ad and misc info, merges them and pushes the result into the
 * shared UserMiscInfoManager, then asks the fragment to redraw its user info. requestADInfo and
 * requestBannerAd are the gated entry points: the first needs an initialized, visible view, and
 * the second skips calls made within 20 seconds of the last request. When the vendor banner is
 * enabled, requestBannerAdRightAway fetches it first. It then always fetches misc info, carrying
 * the ad entity or null into it. The ad view is looked up by id on each call, and its dismiss
 * state is relayed to the description operator's adapter.
 */
package com.sybevik.jianshu.ui.user.usertab.operator

import android.content.Intent
import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity
import com.sybevik.jianshu.common.config.AppConfigManager
import com.sybevik.jianshu.common.util.ActivityUtils
import com.sybevik.jianshu.common.widget.operator.BaseFragmentOperator
import com.sybevik.jianshu.core.http.ApiManager
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback
import com.sybevik.jianshu.core.http.models.MiscInfo
import com.sybevik.jianshu.core.http.models.ad.IADEntity
import com.sybevik.jianshu.ui.user.usertab.UserFragmentRefactor
import com.sybevik.jianshu.ui.user.usertab.manager.UserMiscInfoManager
import com.sybevik.jianshu.ui.user.usertab.widget.UserMinePageADView
import com.obrovan.haruki.R
import com.obrovan.jshulib.ad.BannerAdVisitor
import com.obrovan.jshulib.ad.util.OnRequestBannerAdListener

class UserFragmentADOperator(activity: BaseJianShuActivity?) : BaseFragmentOperator<Any, UserFragmentRefactor>(activity) {

    private var mBannerAdVisitor: BannerAdVisitor? = null
    /**
     * Start time of the last banner request in milliseconds. The initial 0 lets the first call
     * through.
     */
    private var lastRequestBannerTime = 0L

    override fun initOperator(data: Any?) {
        mBannerAdVisitor = BannerAdVisitor()

        // Dismissal reaches UserFragmentDescOperator through the manager's operator map, looked up
        // by name, so its adapter can redraw. Nothing happens if that operator is absent.
        mFragment?.view?.findViewById<UserMinePageADView>(R.id.user_ad)?.let {
            it.setMADDismissListener { isDismissed ->
                mManager?.mOperatorMap?.get("UserFragmentDescOperator")?.let { operator ->
                    if (operator is UserFragmentDescOperator) {
                        operator.mUserAdapter?.apply {
                            mADHasDismissed = isDismissed
                            notifyDataSetChanged()
                        }
                    }
                }
            }
        }
    }

    /**
     * 页面已初始化且对用户可见时，请求横幅广告和第三方广告
     */
    fun requestADInfo(isVisibleToUser: Boolean) {
        if (mFragment?.isViewInitialized == true && isVisibleToUser) {
            requestBannerAd()
            requestThridPartyAd()
        }
    }

    fun requestBannerAd() {
        // For example, a request at 0 ms blocks a call at 15000 ms but allows one at 20000 ms.
        if (System.currentTimeMillis() - lastRequestBannerTime >= 20000) {
            requestBannerAdRightAway()
        }
    }

    fun requestBannerAdRightAway() {
        val jianshuCallback: (IADEntity?) -> Unit = {}
        // Both outcomes act only while the fragment is attached. A failed fetch still builds an
        // empty MiscInfo, so a fetched banner ad is still shown.
        val requestMiscInfo: (IADEntity?) -> Unit = { entity: IADEntity? ->
            ApiManager.getInstance().getMiscInfo(object : DefaultHttpCallback<MiscInfo>() {
                override fun onFailure(code: Int, msg: String?) {
                    if (mFragment?.isAttachedToWindow() == true) {
                        val info = MiscInfo().apply {
                            addBannerAd(entity)
                            mUserInfoPageVisibleToUser = mFragment?.userVisibleHint
                        }
                        UserMiscInfoManager.getInstance().setMiscInfo(info)
                        mFragment?.updateUserInfo()
                    }
                }

                override fun onSuccess(miscInfo: MiscInfo?) {
                    if (mFragment?.isAttachedToWindow() == true) {
                        miscInfo?.addBannerAd(entity)
                        miscInfo?.mUserInfoPageVisibleToUser = mFragment?.userVisibleHint
                        UserMiscInfoManager.getInstance().setMiscInfo(miscInfo)
                        mFragment?.updateUserInfo()
                        jianshuCallback(entity)
                    }
                }
            })
        }

        // The time is stamped before the asynchronous calls, so throttling counts from the start
        // of a request whatever its outcome.
        lastRequestBannerTime = System.currentTimeMillis()
        // When the vendor setting is true, an ad error still falls through to the misc-info fetch
        // with null. A false or missing setting skips the ad request entirely.
        AppConfigManager.getInstance().vendorAdSetting?.my?.also {
            if (it) {
                mBannerAdVisitor?.requestMyBannerAd(object : OnRequestBannerAdListener {
                    override fun onSuccess(response: IADEntity?) {
                        requestMiscInfo(response)
                    }

                    override fun onError(errorCode: Int, errorMsg: String?) {
                        requestMiscInfo(null)
                    }
                })
            } else {
                requestMiscInfo(null)
            }
        }                ?: requestMiscInfo(null)
    }

    fun requestThridPartyAd() {
        mFragment?.view?.findViewById<UserMinePageADView>(R.id.user_ad)?.requestAD()
    }

    fun switchTheme() {
        if (!ActivityUtils.isActivityInvalid(mFragment?.activity)) {
            mFragment?.view?.findViewById<UserMinePageADView>(R.id.user_ad)?.switchTheme()
        }
    }

    fun trackBannerADClick(touchLocation: Map<String, Int>) {

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

    }

    fun destroyADView() {
        // Like switchTheme, this touches the ad view only while the activity is still valid.
        if (!ActivityUtils.isActivityInvalid(mFragment?.activity)) {
            mFragment?.view?.findViewById<UserMinePageADView>(R.id.user_ad)?.destroyADView()
        }
    }

    override fun clear() {

    }
}
