/*
 * Shows the account and security settings as a list. On creation it fetches the editable profile
 * info, fills the list adapter with it and keeps that adapter for later result handling. Results
 * from screens opened by the list are routed by request code to the adapter's bound item. A
 * loading flag keeps onResume from hiding the large progress indicator while that fetch is still
 * running.
 */
package com.sybevik.jianshu.ui.user.settings.edituserinfo.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.sybevik.jianshu.common.base.activity.BaseRecycleActiivty
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter
import com.sybevik.jianshu.core.http.ApiManager
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback
import com.sybevik.jianshu.core.http.models.Accesses
import com.sybevik.jianshu.core.http.models.EditMyInfoModel
import com.sybevik.jianshu.core.http.models.UserRB
import com.sybevik.jianshu.core.user.UserManager
import com.sybevik.jianshu.ui.user.settings.edituserinfo.adapter.AccountSecurityAdapter

class AccountSecurityActivity : BaseRecycleActiivty() {
    private var mCurrentAdapter: AccountSecurityAdapter? = null
    /**
     * Read once when the activity is constructed; a successful fetch copies the returned intro
     * into it.
     */
    private var mUser: UserRB? = UserManager.getInstance().currentUser
    private var mEditMyInfoModel: EditMyInfoModel? = null
    /**
     * True from the start of the fetch until onCompleted runs.
     */
    private var mLoadingInfo = false

    companion object {
        const val CONST_LABEL = "账号与安全"

        fun launchForResult(activity: Activity) {
            val intent = Intent(activity, AccountSecurityActivity::class.java)
            // Only the 2320 branch below sets RESULT_OK for the caller.
            activity.startActivityForResult(intent, 2250)
        }

    }


    private fun requestEditInfo() {
        mLoadingInfo = true
        showLargeProgress()
        ApiManager.getInstance().getEditMyInfo(object : DefaultHttpCallback<EditMyInfoModel>() {
            override fun onSuccess(t: EditMyInfoModel) {
                mUser?.intro = t.intro
                mEditMyInfoModel = t
                // The cast relies on getAdapter returning an AccountSecurityAdapter.
                // mCurrentAdapter stays null until this succeeds, so every later call made through
                // it does nothing before then.
                val adapter = mAdapter as AccountSecurityAdapter
                adapter.setData(t)
                mCurrentAdapter = adapter

            }

            override fun onCompleted() {
                mLoadingInfo = false
                dismissLargeProgress()
            }
        })
    }

    override fun getLabelText() = CONST_LABEL

    override fun getAdapter(): BaseRecyclerViewAdapter<Any> {
        return AccountSecurityAdapter(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                109 -> {
                    // If isUpdatePhone was set, the dialog for entering a new number opens;
                    // otherwise the number is deleted. The flag is cleared either way.
                    if (mCurrentAdapter?.mBindItem?.isUpdatePhone == true) {
                        mCurrentAdapter?.mBindItem?.updatePhoneNumberDialog()
                    } else {
                        mCurrentAdapter?.mBindItem?.deletePhoneNumber()
                    }
                    mCurrentAdapter?.mBindItem?.isUpdatePhone = false
                }
                2320 -> {
                    if (data != null) {
                        // A missing extra is passed on as an empty string.
                        val phoneNumber = data.getStringExtra("phone_number") ?: ""
                        mCurrentAdapter?.mBindItem?.phoneBindinged(phoneNumber)
                        setResult(Activity.RESULT_OK)
                    }
                }
                3001 -> {//返回绑定账号的界面数据
                    if (data != null) {
                        mCurrentAdapter?.mBindItem?.changeViewStatus(data.getSerializableExtra("KEY_DATA") as Accesses)
                    }
                }
            }
        }
        // Runs for every request and result code, cancelled results included, after the branches
        // above.
        mCurrentAdapter?.mBindItem?.processActivityResult(requestCode, resultCode, data)

    }

    override fun onDestroy() {
        mCurrentAdapter?.destroy()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        mCurrentAdapter?.dissmissProgress()
        // onResume also runs right after onCreate starts the fetch, so this check keeps the
        // indicator visible until the fetch completes.
        if (!mLoadingInfo) {
            dismissLargeProgress()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestEditInfo()
    }
}
