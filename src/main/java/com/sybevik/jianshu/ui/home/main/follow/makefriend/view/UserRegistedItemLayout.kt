/*
 * Binds one contact who already has an account: avatar, nickname, first contact name, a "follows
 * you" badge and a follow button. setItemData has to run after the layout is inflated, because it
 * looks up its child views by id. Taps on the avatar, the nickname or the whole row open that
 * user's profile. The follow button sends a request carrying the opposite of the current following
 * flag. On success it flips the flag in the model and reports the new state through the button's
 * callback; on failure it reports the unchanged state.
 */
package com.sybevik.jianshu.ui.home.main.follow.makefriend.view

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.sybevik.jianshu.common.glide.ImageLoader
import com.sybevik.jianshu.common.view.CommonFollowView
import com.sybevik.jianshu.common.view.rounded_imageview.RoundedImageView
import com.sybevik.jianshu.core.http.ApiManager
import com.sybevik.jianshu.core.http.models.RegistedContactModel
import com.sybevik.jianshu.core.http.models.ResponseBean
import com.sybevik.jianshu.ui.user.userinfo.UserCenterActivity
import com.obrovan.haruki.R
import com.obrovan.jshulib.response.ResponseSubscriber
import com.obrovan.wireless.tracker.EventTracker

class UserRegistedItemLayout : RelativeLayout {

    lateinit var mContext: Context

    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attributes: AttributeSet) : this(context, attributes, 0)
    constructor(context: Context, attributes: AttributeSet?, defStyleInt: Int) : super(context, attributes, defStyleInt) {
        mContext = context
    }

    /**
     * Items that are not RegistedContactModel are ignored, so the views keep whatever they showed
     * before.
     */
    fun setItemData(item: Any?) {
        if (item is RegistedContactModel) {
            ImageLoader.loadAvatar(mContext, findViewById<RoundedImageView>(R.id.rv_registed_avatar),item.user?.avatar)

            mutableListOf<View>(
                    findViewById<RoundedImageView>(R.id.rv_registed_avatar),
                    findViewById<TextView>(R.id.tv_registed_nickname),
                    this
            ).forEach {
                it.setOnClickListener {
                    // Needs the view to have been created with an Activity context, because the
                    // context is cast directly to Activity.
                    UserCenterActivity.start(mContext as Activity, item.user?.id.toString())
                }
            }
            findViewById<TextView>(R.id.tv_registed_nickname).text = item.user?.nickname ?: ""
            // Only the first contact name is shown; a null list gives an empty label.
            findViewById<TextView>(R.id.tv_registed_label).text = item.contact_names?.get(0) ?: ""

            // The badge shows only when the flag is exactly true; a null user or a false flag
            // hides it.
            findViewById<TextView>(R.id.follow_is_followed).visibility = if (item.user?.is_followed_by_user == true) View.VISIBLE else View.GONE
            findViewById<CommonFollowView>(R.id.follow_registed_view).let { followView ->
                item.user?.apply {
                    followView.updateFollowStatus(is_followed_by_user,is_following_user)
                    followView.setViewClick { callback ->
                        EventTracker.trackEvent("follow_address_book_friend")
                        // Sends the negated flag: if the user is currently followed (true), false
                        // is sent to unfollow.
                        ApiManager.getInstance().setTopNote(id.toString(), !is_following_user, object : ResponseSubscriber<ResponseBean>() {
                            override fun onFailure(code: Int, msg: String?) {
                                super.onFailure(code, msg)
                                // Triple is (success, followedBy, following) with the old values,
                                // so the button can fall back to its previous state.
                                callback.invoke(Triple(false, is_followed_by_user, is_following_user))
                            }

                            override fun onSuccess(model: ResponseBean?) {
                                super.onSuccess(model)
                                // The model is flipped before the callback so that the triple and
                                // any later rebind of this item both carry the new state.
                                is_following_user = !is_following_user
                                callback.invoke(Triple(true, is_followed_by_user, is_following_user))
                                postFollowEvent(is_following_user, id)
                            }
                        })
                    }
                }
            }
        }
    }
}
