/*
 * Shows which phone contacts are on the service and lets the user invite the rest, after asking
 * for permission to read the phone book. Once permission is granted, the contacts are read and
 * uploaded. The upload reply decides which contacts count as unregistered. Registered friends are
 * then fetched page by page into the adapter. When a page comes back empty, an invite section
 * listing the unregistered contacts is added after the registered rows. The fields
 * mUnRegistedContacts, mHasRegisted and isRequesting carry this state between the upload callback,
 * the paging requests and the adapter's flip-over listener.
 */
package com.sybevik.jianshu.ui.home.main.follow.makefriend.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.sybevik.jianshu.R
import com.sybevik.jianshu.common.base.activity.BaseRecycleActiivty
import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter
import com.sybevik.jianshu.common.multistate.BaseStateProvider
import com.sybevik.jianshu.common.util.PhoneBookUtil
import com.sybevik.jianshu.core.http.HttpClientManager
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver
import com.sybevik.jianshu.core.http.error.Error
import com.sybevik.jianshu.core.http.models.ContactModel
import com.sybevik.jianshu.core.http.models.PhoneDots
import com.sybevik.jianshu.core.http.models.RegistedContactModel
import com.sybevik.jianshu.core.http.models.UploadContactsRequest
import com.sybevik.jianshu.ui.home.main.follow.makefriend.adapter.PhoneBookFriendAdapter
import com.sybevik.jianshu.ui.home.main.follow.makefriend.creator.PhoneBookEmptyViewCreator
import com.sybevik.jianshu.ui.home.main.follow.makefriend.creator.PhoneBookPermissionDenyViewCreator
import com.sybevik.jianshu.ui.user.settings.privacy.PrivacyActivity
import com.obrovan.wireless.tracker.EventTracker

class PhoneBookFriendActivity : BaseRecycleActiivty() {

    companion object {
        const val CONST_LABEL_TEXT = "查找通讯录好友"

        fun launch(context: Context) {
            val intent = Intent(context, PhoneBookFriendActivity::class.java)
            context.startActivity(intent)
        }
    }

    /**
     * Contacts the upload reply marks as non-users, built in uploadPhoneBook before page 1 is
     * requested; it stays null if the upload fails.
     */
    private var mUnRegistedContacts: List<RegistedContactModel>? = null
    /**
     * Set once the invite header and mUnRegistedContacts have been appended, so that section is
     * added only once.
     */
    private var mHasRegisted = false
    /**
     * True while a registered-contacts request is in flight; it is cleared on both success and
     * error.
     */
    private var isRequesting = false

    val mInflater: LayoutInflater by lazy {
        LayoutInflater.from(this@PhoneBookFriendActivity)
    }

    override fun getLabelText(): String = CONST_LABEL_TEXT

    override fun getReplaceableViewId(): Int = R.id.base_recycle

    /**
     * Called after permission is granted or on retry; an empty phone book shows the empty view and
     * uploads nothing.
     */
    protected fun getContactsData() {
        val result = PhoneBookUtil.getPhone(this)
        if (result.isEmpty()) {
            showEmptyView()
        } else {
            showNormalView()
            uploadPhoneBook(result)
        }
    }

    /**
     * Stores the adapter in mAdapter, which the paging callbacks read. The adapter's flip-over
     * event asks for the next page of registered contacts.
     */
    override fun getAdapter(): BaseRecyclerViewAdapter<Any> {
        val adapter = PhoneBookFriendAdapter(this)
        mAdapter = adapter
        adapter.setOnFlipOverListener(object : AutoFlipOverRecyclerViewAdapter.FlipOverListener {
            override fun onFlipOver(nextPage: Int) {
                requestRegistedContactor(nextPage)
            }
        })
        return adapter
    }

    override fun getEmptyViewCreator(): BaseStateProvider {
        return PhoneBookEmptyViewCreator(this, { refresh ->
        })
    }

    /**
     * On retry this switches back to the normal view and reads the contacts again, which re-enters
     * the upload flow.
     */
    override fun getFailedViewCreator(): BaseStateProvider {
        return PhoneBookPermissionDenyViewCreator(this, { isRefresh ->
            if (isRefresh) {
                showNormalView()
                getContactsData()
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Adds a privacy-settings entry to the menu container that opens PrivacyActivity when
        // tapped.
        val linear_menu_container = findViewById<View>(R.id.linear_menu_container) as LinearLayout
        if (linear_menu_container != null) {
            val privacyView = LayoutInflater.from(this).inflate(com.obrovan.haruki.R.layout.view_phonebook_privacy_setting, null, false)
            privacyView.setOnClickListener { v ->
                PrivacyActivity.start(this@PhoneBookFriendActivity)
            }
            linear_menu_container.addView(privacyView)
        }

        // Everything else starts here: a granted permission leads to reading and uploading
        // contacts, and a denial shows the permission-deny view.
        PhoneBookUtil.requestReadPhoneBookPermission(this, { isGranted ->
            if (isGranted) {
                getContactsData()
            } else {
                showFailedView()
            }
        })
    }

    /**
     * Returns at once if a request is already running, so a flip-over during a pending request is
     * dropped. A non-empty page adds registered rows. An empty or null page adds the unregistered
     * section instead.
     */
    fun requestRegistedContactor(page: Int, totalUserCount: Int? = 0) {
        if (isRequesting) {
            return
        }

        val addRegistedContacts: (List<RegistedContactModel>) -> Unit = { contactModels: List<RegistedContactModel> ->
            val adapter = mAdapter
            if (adapter != null) {
                // Page 1 replaces all items with a viewType 1003 header built from totalUserCount.
                // For example, a count of 12 gives "你有12位好友在简书", followed by the page's contacts.
                if (page == 1) {
                    // 一万零三十二个好友在简书      ViewType=1003
                    adapter.setItems(mutableListOf<Any>(RegistedContactModel(",", null, null, 1003, "你有${totalUserCount}位好友在简书")))
                    adapter.addItems(contactModels)

                } else {
                    adapter.addItems(contactModels)
                }
            }
        }

        val addUnRegistedContacts: (List<RegistedContactModel>?) -> Unit = { contactModels: List<RegistedContactModel>? ->
            val adapter = mAdapter
            if (adapter != null) {
                // On the first empty page, an "邀请加入简书" header plus mUnRegistedContacts are
                // appended. Later empty pages just add what the server returned.
                if (!mHasRegisted) {
                    // 邀请加入简书         ViewType=1003
                    adapter.addItem(RegistedContactModel("", null, null, 1003, "邀请加入简书"))
                    adapter.addItems(mUnRegistedContacts)
                    mHasRegisted = true
                } else {
                    adapter.addItems(contactModels)
                }
            }
        }

        // Set before subscribing so that calls arriving before the reply are ignored.
        isRequesting = true
        HttpClientManager.getApiService()
                .getRegisteredContacts(page)
                .compose(bindUntilDestroy())
                .compose(HttpClientManager.wrapResponse())
                .subscribe(object : BaseResponseObserver<List<RegistedContactModel>>() {
                    override fun onSuccess(models: List<RegistedContactModel>?) {
                        if (models != null) {
                            // takeIf turns an empty list into null, so an empty page goes the same
                            // way as a null reply.
                            val filteredModels = models.takeIf { it.isNotEmpty() }
                            if (filteredModels != null) {
                                addRegistedContacts(filteredModels)
                            } else {
                                addUnRegistedContacts(models)
                            }
                        } else {
                            addUnRegistedContacts(models)
                        }
                        // Closes the progress shown by uploadPhoneBook, since page 1 is always
                        // requested after the upload.
                        dismissLargeProgress()
                        isRequesting = false
                    }

                    override fun onError(errorCode: Int, errorMsg: String?, errorList: MutableList<out Error>?) {
                        super.onError(errorCode, errorMsg, errorList)
                        dismissLargeProgress()
                        isRequesting = false
                    }
                })
    }

    fun uploadPhoneBook(contacts: List<PhoneDots>) {
        showLargeProgress()
        HttpClientManager.getApiService()
                .uploadContacts(UploadContactsRequest(contacts))
                .compose(bindUntilDestroy())
                .compose(HttpClientManager.wrapResponse())
                .subscribe(object : BaseResponseObserver<ContactModel?>() {
                    override fun onError(errorCode: Int, errorMsg: String?, errorList: MutableList<out Error>?) {
                        super.onError(errorCode, errorMsg, errorList)
                        // A failed upload still loads page 1, with the default count of 0 and no
                        // unregistered list.
                        requestRegistedContactor(1)
                    }

                    override fun onSuccess(model: ContactModel?) {

                        // Branches are tried in order. For example, user_count 5 and valid_count 5
                        // gives "好友都在简书", while user_count 5 and valid_count 3 gives "有好友在简书". A
                        // null model has a count of 0 and is not matched by the non-null check, so
                        // it falls to "通讯录匹配失败".
                        val result = when (true) {
                            // 埋点字段result的取值：通讯录为空、好友都在简书、无好友在简书、有好友在简书、通讯录匹配失败
                            contacts.isEmpty() -> "通讯录为空"
                            (model?.user_count ?: 0) > 0 && model?.valid_count == model?.user_count -> "好友都在简书"
                            model != null && model.user_count == 0 -> "无好友在简书"
                            (model?.user_count ?: 0) > 0 -> "有好友在简书"
                            else -> "通讯录匹配失败"
                        }
                        EventTracker.trackListEvent("contacts_match_result", mutableListOf("result", "count"), mutableListOf(result, (model?.user_count ?: 0).toString()))

                        if (model != null) {
                            // Keeps contacts whose position is in nonuser_indexes but not in
                            // invalid_indexes. For example, contacts A, B, C with nonuser [1, 2]
                            // and invalid [2] keep only B, which becomes a viewType 1002 row.
                            mUnRegistedContacts = contacts.filter { phoneDots ->
                                val index = contacts.indexOf(phoneDots)
                                !model.invalid_indexes.contains(index) && model.nonuser_indexes.contains(index)
                            }.map { phoneDots ->
                                RegistedContactModel(phoneDots.phone, arrayOf(phoneDots.name), viewType = 1002)
                            }.toMutableList()
                        }
                        // Runs after mUnRegistedContacts is set, so the invite section has data
                        // when an empty page arrives.
                        requestRegistedContactor(1, model?.user_count ?: 0)
                    }
                })
    }
}
