/*
 * Binds one contact who has no account. It shows the contact's first name and phone number and an
 * invite button. A tap records an event, asks for SMS permission, and in the permission callback
 * sends an invitation message to the number. The message text is built lazily from the current
 * user's nickname.
 */
package com.sybevik.jianshu.ui.home.main.follow.makefriend.view

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import android.widget.TextView
import com.sybevik.jianshu.common.util.PhoneBookUtil
import com.sybevik.jianshu.core.http.models.RegistedContactModel
import com.sybevik.jianshu.core.user.UserManager
import com.obrovan.haruki.R
import com.obrovan.wireless.tracker.EventTracker

class UserUnRegistedItemLayout: RelativeLayout {
    lateinit var mContext: Context
    /**
     * Built on the first tap, then reused for this view's lifetime. A later nickname change is not
     * reflected, even when the view is rebound to another contact.
     */
    private val inviteText by lazy {
        "简书是一个创作社区，邀请你加入简书一起创作和交流，下载简书App http://www.app-download.example/apps/download?utm_medium=inv1，搜索「" +
                UserManager.getInstance().nickname +
                "」，加我为好友吧，我在简书等你。"
    }

    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attributes: AttributeSet) : this(context, attributes,0)
    constructor(context: Context, attributes: AttributeSet?, defStyleInt: Int) : super(context, attributes, defStyleInt) {
        mContext = context
    }
    
    fun setItemData(item: Any?){
        if (item is RegistedContactModel){
            findViewById<TextView>(R.id.tv_unregisted_nickname).text = item.contact_names?.get(0) ?: ""
            findViewById<TextView>(R.id.tv_unregisted_label).text = item.mobile_number

            findViewById<TextView>(R.id.tv_unregisted_invite).setOnClickListener {
                EventTracker.trackEvent("click_contacts_invite")
                // The safe cast passes null when the context is not an Activity.
                PhoneBookUtil.requestSmsSendPermission(mContext as? Activity){
                    // Runs only inside the permission callback; a null number is sent as an empty
                    // string.
                    PhoneBookUtil.sendMessage(mContext, item.mobile_number ?: "", inviteText)
                }
            }
        }
    }
}
