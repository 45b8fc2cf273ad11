/*
 * Hosts the user tab screen. It inflates a layout, builds a UserFragmentOperatorManager once the
 * view exists, and then drives the operators stored in its mOperatorMap, looked up by string key
 * rather than held directly. Lifecycle callbacks start, pause and destroy the banner auto-scroll
 * on the UserFragmentDescOperator entry, while visibility changes are forwarded to both the ad and
 * desc operators. On each resume, and on refreshPage, the current user is refetched whenever a
 * session user exists; a successful reply is merged into the stored user, and the operators are
 * then told to redraw. Bus events for ad settings, theme and login status reuse these same paths.
 */
package com.sybevik.jianshu.ui.user.usertab

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity
import com.sybevik.jianshu.common.base.fragment.BaseJianShuFragment
import com.sybevik.jianshu.common.base.theme.ThemeManager
import com.sybevik.jianshu.common.rxjava.events.OnUpdateVendorAdSetting
import com.sybevik.jianshu.common.rxjava.events.ThemeChangeEvent
import com.sybevik.jianshu.common.rxjava.events.LoginStatusEvent
import com.sybevik.jianshu.common.widget.refreshview.JSSwipeRefreshLayout
import com.sybevik.jianshu.core.user.UserSessionManager
import com.sybevik.jianshu.core.http.ApiManager
import com.sybevik.jianshu.core.http.models.UserRB
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback
import com.sybevik.jianshu.core.utils.LoginChecker
import com.sybevik.jianshu.ui.user.usertab.operator.UserFragmentADOperator
import com.sybevik.jianshu.ui.user.usertab.operator.UserFragmentDescOperator
import com.sybevik.jianshu.ui.user.usertab.operator.UserFragmentOperatorManager
import com.obrovan.haruki.R
import jianshu.foundation.bus.BusinessBus
import jianshu.foundation.event.SafeConsumer

class UserFragmentRefactor : BaseJianShuFragment(){

    override fun getStatusBarViewId(): Int {
        return R.id.fake_status_bar
    }

    /**
     * Stays null until onViewCreated runs initViews. Every use goes through ?., so calls that
     * arrive earlier, such as setUserVisibleHint, do nothing.
     */
    var mUserFragmentManager: UserFragmentOperatorManager? = null

    /**
     * Kept so that isAttachedToWindow can test the inflated layout when the asynchronous user
     * request returns.
     */
    private var mRootView: View? = null


    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        mRootView = inflater!!.inflate(R.layout.fragment_user_refactor, container, false)
        return mRootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        checkArticlePreviewTemplate()
    }

    private fun initViews() {
        // The host activity is cast to BaseJianShuActivity, and this fragment is passed separately
        // as the operators' fragment.
        mUserFragmentManager = UserFragmentOperatorManager(this.activity as BaseJianShuActivity).apply {
            registerOperatorsWithFragment(fragment = this@UserFragmentRefactor)
        }
    }



    override fun onResume() {
        super.onResume()
        requestUserInfo()

        // Resuming alone does not start the banner scroll; userVisibleHint must also be true.
        // setUserVisibleHint covers later visibility changes through triggerBanner.
        if (userVisibleHint) {
            mUserFragmentManager?.mOperatorMap?.get("UserFragmentDescOperator")?.let {
                (it as? UserFragmentDescOperator)?.startBannerAutoScrollTrigger()
            }
        }
    }



    override fun onPause() {
        super.onPause()
        mUserFragmentManager?.mOperatorMap?.get("UserFragmentDescOperator")?.let {
            (it as? UserFragmentDescOperator)?.pauseBannerAutoScrollTrigger()
        }
    }

    /**
     * The banner trigger is destroyed before super.onDetach, while the fragment is still attached.
     */
    override fun onDetach() {
        mUserFragmentManager?.mOperatorMap?.get("UserFragmentDescOperator")?.let {
            (it as? UserFragmentDescOperator)?.destroyBannerAutoScrollTrigger()
        }
        super.onDetach()
    }



    private fun requestUserInfo() {
        // Without a session user no request is sent, so a spinner shown by refreshPage is not
        // hidden here.
        if (UserSessionManager.getInstance().currentUser != null) {
            ApiManager.getInstance().getCurrentUser(object : DefaultHttpCallback<UserRB>() {
                override fun onCompleted() {
                    // onCompleted can arrive after the view is gone. hideProgress dereferences
                    // view, so it runs only while a view exists.
                    if (view != null) {
                        hideProgress()
                    }
                }

                override fun onSuccess(userRB: UserRB) {
                    // A reply that arrives after the layout has left the window is dropped, and
                    // the session is left untouched.
                    if (isAttachedToWindow()) {
                        // Merge the fresh data into the locally stored user, if any
                        val finalUser = UserSessionManager.getInstance().currentUser?.mergeMyInfoData(userRB) ?: userRB
                        // refreshUser stores the merged user first, so the operators read the
                        // fresh data when updateUserInfo makes them redraw.
                        UserSessionManager.getInstance().refreshUser(finalUser)
                        updateUserInfo()
                    }
                }
            })
        }
    }

    fun isAttachedToWindow(): Boolean {
        // Returns false before onCreateView has inflated the layout.
        return if (mRootView != null) ViewCompat.isAttachedToWindow(mRootView!!) else false
    }

    private fun checkArticlePreviewTemplate() {
        BusinessBus.post(null, "article/checkPrivateArticlePreviewTemplateUpdate")
    }

    fun refreshPage() {
        mUserFragmentManager?.mOperatorMap?.get("UserFragmentADOperator")?.let {
            (it as? UserFragmentADOperator)?.requestThridPartyAd()
        }
        // The third-party ad request runs whatever the login state; the scroll to the top, the
        // spinner and the refetch happen only when logged in.
        if (LoginChecker.isLoggedIn()) {
            (view!!.findViewById(R.id.user_fragment_recycle) as RecyclerView).scrollToPosition(0)
            showProgress()
            requestUserInfo()
        }
    }

    override fun showProgress() {
        view!!.findViewById<JSSwipeRefreshLayout>(R.id.user_fragment_refresh)?.let {
            it.isRefreshing = true
        }
    }

    override fun hideProgress() {
        view!!.findViewById<JSSwipeRefreshLayout>(R.id.user_fragment_refresh)?.let {
            it.isRefreshing = false
        }
    }

    override fun registerRxBusEvents() {
        super.registerRxBusEvents()
        registerRxBusEvent(OnUpdateVendorAdSetting::class.java, object : SafeConsumer<OnUpdateVendorAdSetting>() {
            override fun consume(event: OnUpdateVendorAdSetting?) {
                mUserFragmentManager?.mOperatorMap?.get("UserFragmentADOperator")?.let {
                    (it as? UserFragmentADOperator)?.requestBannerAdRightAway()
                }
            }
        })

        registerRxBusEvent(ThemeChangeEvent::class.java, object : SafeConsumer<ThemeChangeEvent>() {
            override fun consume(event: ThemeChangeEvent?) {
                // Any theme value other than exactly "night", including a null event or null
                // theme, selects the day theme.
                ThemeManager.setTheme(if (TextUtils.equals(event?.theme, "night")) ThemeManager.THEME.NIGHT else ThemeManager.THEME.DAY)
                updateUserInfo()
            }
        })

        registerRxBusEvent(LoginStatusEvent::class.java, object : SafeConsumer<LoginStatusEvent>() {
            override fun consume(event: LoginStatusEvent) {
                view!!.findViewById<JSSwipeRefreshLayout>(R.id.user_fragment_refresh)?.let {
                    // Pull-to-refresh is enabled only while logged in. refreshPage then reloads
                    // the page for the new login state.
                    it.isEnabled = LoginChecker.isLoggedIn()
                }
                refreshPage()
            }
        })
    }

    fun updateUserInfo() {
        // Refreshes the theme on the ad operator and rebinds the desc operator's data. Both the
        // fetch path and the theme event rely on this.
        mUserFragmentManager?.let {
            it.mOperatorMap?.get("UserFragmentADOperator")?.let {
                (it as? UserFragmentADOperator)?.switchTheme()
            }
            it.mOperatorMap?.get("UserFragmentDescOperator")?.let {
                (it as? UserFragmentDescOperator)?.notifyDataSetChanged()
            }
        }
    }

    /**
     * The fragment can run this before initViews; while the manager is null, both forwards are
     * skipped.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        mUserFragmentManager?.let {
            it.mOperatorMap?.get("UserFragmentADOperator")?.let {
                (it as? UserFragmentADOperator)?.requestADInfo(isVisibleToUser)
            }
        }
        mUserFragmentManager?.let {
            it.mOperatorMap?.get("UserFragmentDescOperator")?.let {
                (it as? UserFragmentDescOperator)?.triggerBanner(isVisibleToUser)
            }
        }
    }

}
