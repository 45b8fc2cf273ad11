/*
 * Inflates one row for a group staff member and fills it with the member's avatar, name, label and
 * follow button, or with placeholder text when the slot is empty. Set mFromType before the row is
 * clicked, because the click listener calls getFromType at click time to label where the
 * navigation came from. The follow button sends a network request, and only a successful response
 * flips the user's following flag and redraws the button.
 */
package com.obrovan.wireless.group.main.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.sybevik.jianshu.common.glide.ImageLoader
import com.sybevik.jianshu.common.util.DeviceUiUtils
import com.sybevik.jianshu.common.view.FollowButton
import com.sybevik.jianshu.core.http.ApiManager
import com.sybevik.jianshu.core.http.models.GroupStuffInfo
import com.sybevik.jianshu.core.http.models.GroupStuffInfo.GroupType
import com.sybevik.jianshu.core.http.models.ResponseBean
import com.sybevik.jianshu.core.user.UserSessionManager
import com.obrovan.group.R
import com.obrovan.jshulib.response.ResponseSubscriber
import jianshu.foundation.bus.BusinessBus
import jianshu.foundation.util.ImageUrlUtil

/**
 * JvmOverloads produces the one-, two- and three-argument constructors that code and XML inflation
 * use.
 */
class GroupStuffItemLayout @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0)
    : RelativeLayout(context, attributeSet, defStyleAttr) {

    var mContext: Context = context
    private var mInfalter: LayoutInflater = LayoutInflater.from(mContext)
    /**
     * -1 matches none of the CONST_FROM_ values, so getFromType returns its else label until a
     * caller sets this.
     */
    var mFromType = -1
    /**
     * Converted from 30dp to pixels once, on first use, and used as both width and height of the
     * avatar thumbnail request.
     */
    private val mAvatarSize by lazy { DeviceUiUtils.dpToPx(30f) }

    companion object {
        const val CONST_DEFAULT_NO_MEMBER = "当前无人员分配"
        const val CONST_ADMIN_NO_MEMBER = "当前无岛主，需运营人员分配"
        const val CONST_MANAGER_NO_MEMBER = "当前无副岛主，需岛主任命"

        const val CONST_FROM_ADMIN_LIST = 1001
        const val CONST_FROM_MEMBER_LIST = 1002
        const val CONST_FROM_MILLSTONE_ADMIN_LIST = 1003
        const val CONST_FROM_MILLSTONE_MANAGER_LIST = 1004
    }

    init {
        initDefaultValues()
    }

    private fun initDefaultValues() {
        // attachToRoot is true, so the inflated views become children of this layout and the
        // findViewById calls in setData can find them.
        mInfalter.inflate(R.layout.item_group_stuff, this, true)
    }

    /**
     * type.first picks the empty-slot message and type.second allows the follow button. When
     * isEmpty is false and stuffInfo is null, no view is changed.
     */
    fun setData(stuffInfo: GroupStuffInfo? = null, isEmpty: Boolean = false, type: Pair<GroupType, Boolean>, needDivider: Boolean = false) {
        if (!isEmpty) {
            if (stuffInfo != null) {
                findViewById<ImageView>(R.id.admin_avatar).apply {
                    visibility = View.VISIBLE
                    ImageLoader.loadAvatar(mContext, findViewById<ImageView>(R.id.admin_avatar), ImageUrlUtil.thumbnailUrl(stuffInfo.avatar, mAvatarSize, mAvatarSize))
                }
                findViewById<TextView>(R.id.admin_name).text = stuffInfo.name
                findViewById<TextView>(R.id.admin_version).apply {
                    // The label is hidden when labelText is null or empty, and the view's enabled
                    // state follows isEnable.
                    visibility = if (TextUtils.isEmpty(stuffInfo.labelText)) View.GONE else View.VISIBLE
                    text = stuffInfo.labelText
                    isEnabled = stuffInfo.isEnable
                }

                stuffInfo.user?.let { user ->
                    // The follow button is only offered when allowed and the stuff member is not the current user
                    val isNeedFollow = type.second && !UserSessionManager.getInstance().isUserId(user.id)
                    // takeIf gives null when following is not allowed, so the run branch below
                    // hides the button and no earlier VISIBLE state remains.
                    findViewById<FollowButton>(R.id.admin_follow_view).takeIf { isNeedFollow }?.apply {
                        visibility = View.VISIBLE
                        setTextSize(12F)
                        setTextColor(R.color.selector_text_color_white_gray)
                        setFollowedIconEnable(false)
                        setPlus(0)
                        toggle(user.is_following_user, user.is_followed_by_user)
                        setOnClickListener(object : View.OnClickListener {
                            override fun onClick(view: View) {
                                // Sends the negated flag and changes local state only in
                                // onSuccess. For example, with is_following_user false the request
                                // carries true, and on success the flag becomes true, the button
                                // redraws and a follow event is posted.
                                ApiManager.getInstance().setTopNote(user.id.toString(), !user.is_following_user, object : ResponseSubscriber<ResponseBean>() {
                                    override fun onSuccess(model: ResponseBean?) {
                                        super.onSuccess(model)
                                        user.is_following_user = !user.is_following_user
                                        toggle(user.is_following_user, user.is_followed_by_user)
                                        postFollowEvent(user.is_following_user, user.id)
                                    }
                                })
                            }
                        })
                    } ?: kotlin.run {
                        findViewById<FollowButton>(R.id.admin_follow_view).apply {
                            visibility = View.GONE
                        }
                    }
                }

                // Posts the user id, which is null when there is no user, together with the source
                // label read when the click happens.
                setOnClickListener { BusinessBus.post(mContext, "mainApps/toUserCenter", stuffInfo.user?.id, getFromType()) }
                findViewById<View>(R.id.admin_divider).visibility = if (needDivider) View.VISIBLE else View.GONE
            }
        } else {
            // Only the avatar and label are hidden here. The follow button and divider keep
            // whatever state they had.
            findViewById<ImageView>(R.id.admin_avatar).visibility = View.GONE
            findViewById<TextView>(R.id.admin_version).visibility = View.GONE
            // ADMIN and MANAGER get their own messages, and every other type gets the default one.
            findViewById<TextView>(R.id.admin_name).text = when (type.first) {
                GroupType.ADMIN -> CONST_ADMIN_NO_MEMBER
                GroupType.MANAGER -> CONST_MANAGER_NO_MEMBER
                else -> CONST_DEFAULT_NO_MEMBER
            }
        }
    }

    /**
     * Maps mFromType to a source-page label, and any unknown value, including the default -1, maps
     * to the else label.
     */
    fun getFromType() = when (mFromType) {
        CONST_FROM_ADMIN_LIST -> "历任岛主列表页"
        CONST_FROM_MEMBER_LIST -> "小岛用户列表页"
        CONST_FROM_MILLSTONE_ADMIN_LIST -> "荣誉墙岛主列表页"
        CONST_FROM_MILLSTONE_MANAGER_LIST -> "荣誉墙副岛主列表页"
        else -> "其他"
    }
}
