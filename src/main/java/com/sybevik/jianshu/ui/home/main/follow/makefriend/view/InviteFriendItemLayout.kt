/*
 * Wires the two invite buttons of an inflated row to share dialogs. Once inflation finishes, the
 * WeChat and QQ text views get click listeners. Each listener opens a share dialog with two
 * labelled targets and their numeric codes. The dialog's callback then records an analytics event
 * chosen by the code it returns.
 */
package com.sybevik.jianshu.ui.home.main.follow.makefriend.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.obrovan.haruki.R
import com.obrovan.wireless.tracker.EventTracker
import haruki.jianshu.com.jsshare.share.utils.ShareMenuUtil

class InviteFriendItemLayout : LinearLayout {
    /**
     * Assigned in the three-argument constructor, which the other two constructors delegate to, so
     * it is set before any click can run.
     */
    lateinit var mContext: Context

    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attributes: AttributeSet) : this(context, attributes, 0)
    @JvmOverloads
    constructor(context: Context, attributes: AttributeSet?, defStyleInt: Int) : super(context, attributes, defStyleInt) {
        mContext = context
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // The child views exist only after inflation, so the lookups must happen here; done
        // earlier, findViewById would find nothing and setting the listener would fail.
        initViewFunction()
    }

    fun initViewFunction(){
        findViewById<TextView>(R.id.invide_wechat_friend).setOnClickListener {
            // 3: WeChat friend, 4: WeChat moments
            ShareMenuUtil.showShareDialog(mContext, listOf("微信好友", "微信朋友圈"), listOf(3, 4)) { type ->
                when (type) {
                    3 -> EventTracker.trackEvent("click_find_friend_wechat")
                    // Moments (code 4) and QQ zone (code 2) both record the same event name, so
                    // the two cannot be told apart in analytics.
                    4 -> EventTracker.trackEvent("click_add_friend_channel")
                    else -> null
                }
            }
        }
        findViewById<TextView>(R.id.invide_qq_friend).setOnClickListener {
            // 1: QQ friend, 2: QQ zone
            ShareMenuUtil.showShareDialog(mContext, listOf("QQ好友", "QQ空间"), listOf(1, 2)) { type ->
                when (type) {
                    1 -> EventTracker.trackEvent("click_find_friend_qq")
                    2 -> EventTracker.trackEvent("click_add_friend_channel")
                    else -> null
                }
            } 
        }
    }
}
