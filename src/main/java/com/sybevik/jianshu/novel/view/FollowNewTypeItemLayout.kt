/*
 * Shows one followable author row. setData fills the avatar, the nickname, the word-count and
 * likes line and the follow button from a CollectionTinyUser, and it remembers the item and its
 * list position. Tapping the row opens that user's centre through the business bus. Tapping the
 * button goes through requestSubscribeAuthor, which either asks for login or sends the toggled
 * follow state to ApiManager. Only a successful response reaches updateSubscribeModelStatus, which
 * flips the shared item's flag, redraws the button and reports the new state and position to the
 * listener.
 */
package com.sybevik.jianshu.novel.view

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.sybevik.jianshu.common.base.theme.ThemeBinding
import com.sybevik.jianshu.common.glide.ImageLoader
import com.sybevik.jianshu.common.util.DeviceUiUtils
import com.sybevik.jianshu.core.http.ApiManager
import com.sybevik.jianshu.core.http.models.CollectionTinyUser
import com.sybevik.jianshu.core.http.models.ResponseBean
import com.sybevik.jianshu.core.utils.LoginChecker
import com.sybevik.jianshu.novel.R
import com.obrovan.jshulib.response.ResponseSubscriber

import jianshu.foundation.bus.BusinessBus
import jianshu.foundation.util.ImageUrlUtil

class FollowNewTypeItemLayout @JvmOverloads constructor(private val mContext: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(mContext, attrs, defStyleAttr) {

    /**
     * This is the same object passed to setData, so changing its follow flag here also changes
     * what the button's click closure reads on the next tap.
     */
    private lateinit var mItem: CollectionTinyUser
    private lateinit var mListener: onAuthorSubscribeListener
    /**
     * List position handed to the listener. It starts at -1 and is overwritten on every setData
     * call, even when the item is null.
     */
    private var mPosition: Int? = -1

    interface onAuthorSubscribeListener {
        fun onAuthorSubscribe(subscribeStatus: Boolean, mPosition: Int?)
    }

    fun setBottomLineVisibility(visibility: Boolean) {
        val divider = findViewById(R.id.follow_subscribers_devider) as View
        divider.visibility = if (visibility) View.VISIBLE else View.GONE
    }

    /**
     * A null item leaves every view, click handler and mItem untouched; only the position is
     * updated.
     */
    fun setData(item: CollectionTinyUser?, activity: Activity, position: Int) {
        mPosition = position
        item?.let {
            mItem = item
            // A null avatar becomes an empty string, and the URL is sized to 40 dp, converted to
            // pixels, for both width and height.
            val headImage = ImageUrlUtil.sizedImageUrl(item.avatar ?: "", DeviceUiUtils.dpToPx(40f), DeviceUiUtils.dpToPx(40f))
            // Skipping the load on an empty URL leaves whatever image the view already shows.
            if (!TextUtils.isEmpty(headImage)) {
                ImageLoader.loadAvatar(activity, findViewById(R.id.follow_subscribers_img) as ImageView, headImage)
            }
            (findViewById(R.id.follow_subscribers_title) as TextView).text = item.nickname ?: ""
            // The format receives total wordage first and total likes second, so the string
            // resource must place its arguments in that order.
            val wordcountlikeStr = String.format(mContext.getString(R.string.novel_followed_info)!!, item.total_wordage, item.total_likes_received)
            (findViewById(R.id.follow_subscribers_info) as TextView).text = wordcountlikeStr
            (findViewById(R.id.follow_subscribers_subscribe) as TextView).text = if (item.is_following_user) mContext.resources.getString(R.string.yi_guan_zhu) else mContext.resources.getString(R.string.guan_zhu)
            (findViewById(R.id.follow_subscribers_subscribe) as TextView).isSelected = item.is_following_user
            (findViewById(R.id.follow_subscribers_subscribe) as TextView).setOnClickListener { v -> requestSubscribeAuthor(item) }
            (findViewById(R.id.follow_subscribers_rootview) as RelativeLayout).setOnClickListener { v ->
                BusinessBus.post(mContext, "mainApps/toUserCenter", item.id)
                BusinessBus.post(mContext, "novel/toPostAnalysisEvent", 3005)
            }
        }
    }

    private fun requestSubscribeAuthor(item: CollectionTinyUser?) {
        // Without login, only the login screen is requested; nothing is sent and no state changes.
        if (!LoginChecker.isLoggedIn()) {
            BusinessBus.post(mContext, "login/callCommonLoginActivity")
            return
        }

        if (item != null) {
            // The requested state is the opposite of the current flag. For an unfollowed author
            // (false) the call sends true, the flag becomes true after success, and the next tap
            // sends false.
            ApiManager.getInstance().setTopNote(item.id.toString(), !item.is_following_user, object : ResponseSubscriber<ResponseBean>() {
                override fun onSuccess(entity: ResponseBean) {
                    super.onSuccess(entity)
                    // The view and model change only in onSuccess, so a failed request leaves both
                    // as they were in this class.
                    updateSubscribeModelStatus(!item.is_following_user)
                }
            })
        }
    }

    private fun updateSubscribeModelStatus(subscribeStatus: Boolean) {
        if (mItem != null) {
            mItem.is_following_user = subscribeStatus
        }
        (findViewById(R.id.follow_subscribers_subscribe) as TextView).text = if (subscribeStatus) mContext.resources.getString(R.string.yi_guan_zhu) else mContext.resources.getString(R.string.guan_zhu)
        (findViewById(R.id.follow_subscribers_subscribe) as TextView).isSelected = subscribeStatus

        if (mListener != null) {
            mListener.onAuthorSubscribe(subscribeStatus, mPosition)
        }
    }

    /**
     * The listener is read on each successful response, so it must be set before the first tap's
     * request completes.
     */
    fun setOnAuthorSubscribeListener(listener: onAuthorSubscribeListener) {
        this.mListener = listener
    }

    /**
     * Each view id is paired with one attribute and built before the next id is set, giving five
     * separate bindings: root, title, info, follow button and divider.
     */
    fun updateThemeView(builder: ThemeBinding.Builder?) {
        builder?.let {
            it.setUnusedAttr(R.id.follow_subscribers_rootview)
            it.setSecondaryPressBackground()
            it.build<View>()
            it.setUnusedAttr(R.id.follow_subscribers_title)
            it.setTextColorAttr(R.attr.text_color_1)
            it.build<View>()
            it.setUnusedAttr(R.id.follow_subscribers_info)
            it.setTextColorAttr(R.attr.text_b1_color)
            it.build<View>()
            it.setUnusedAttr(R.id.follow_subscribers_subscribe)
            it.setBackgroundAttr(R.attr.selector_shap_guanzhu)
            it.build<View>()
            it.setUnusedAttr(R.id.follow_subscribers_devider)
            it.setBackgroundAttr(R.attr.gray250)
            it.build<View>()
        }
    }
}
