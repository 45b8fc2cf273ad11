/*
 * Implements a follow button whose label, left icon and selected state are set by toggle, with a
 * spinner shown in the label's place while loading. The icon setters only store flags or the plus
 * icon id, so their effect shows on the next toggle. Styling calls go either to the inflated root
 * held in parent or to the label.
 */
package com.sybevik.jianshu.common.view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.sybevik.jianshu.common.R
import fr.castorflex.android.circularprogressbar.CircularProgressBar
import kotlin.jvm.JvmOverloads

class FollowButton @JvmOverloads constructor(context: Context,
                                             attrs: AttributeSet? = null,
                                             defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr) {

    private var followedIconEnable = true
    private var iconEnable = true

    private var loadingView: CircularProgressBar? = null
    private var tvFollowState: TextView? = null
    private var plusIconResId = R.drawable.icon_discover_follow
    private var parent: View? = null

    init {
        // The layout is inflated with attachToRoot false, so the root gets layout params from this
        // FrameLayout. It is kept in parent and then added explicitly.
        parent = LayoutInflater.from(context).inflate(R.layout.button_follow, this, false)
        tvFollowState = parent?.findViewById<TextView>(R.id.tv_follow_state)
        loadingView = parent?.findViewById<CircularProgressBar>(R.id.loading_follow)

        addView(parent)
    }

    fun setBackground(bgId: Int) {
        parent?.setBackgroundResource(bgId)
    }

    fun setBgPadding(left: Int, top: Int, right: Int, bottom: Int) {
        parent?.setPadding(left, top, right, bottom)
    }

    fun setFollowedIconEnable(enable: Boolean) {
        followedIconEnable = enable
    }

    fun setIconEnable(enable: Boolean) {
        iconEnable = enable
    }

    fun setPlus(plusResId: Int) {
        plusIconResId = plusResId
        tvFollowState?.setCompoundDrawablesWithIntrinsicBounds(plusIconResId, 0, 0, 0)
    }

    fun setTextColor(textColor: Int) {
        // textColor is a colour resource id. Loading it as a ColorStateList lets the text colour
        // change with the selected state that toggle sets.
        tvFollowState?.setTextColor(resources.getColorStateList(textColor))
    }

    fun setTextSize(spNum: Float) {
        tvFollowState?.setTextSize(TypedValue.COMPLEX_UNIT_SP, spNum)
    }

    fun startLoading() {
        tvFollowState?.visibility = INVISIBLE
        loadingView?.visibility = VISIBLE
    }


    @JvmOverloads
    fun toggle(isFollow: Boolean?, isFollowByUser: Boolean = false) {

        loadingView?.visibility = INVISIBLE
        tvFollowState?.visibility = VISIBLE

        // A null isFollow counts as not followed.
        isSelected = isFollow ?: false
        tvFollowState?.isSelected = isSelected
        tvFollowState?.text = when (isFollow) {
            true -> if (isFollowByUser) "互相关注" else "已关注"
            else -> "关注"
        }

        // Precedence runs as follows: with icons disabled there is no icon; if not followed, the
        // plus icon shows; then the followed-icon flag applies; then mutual versus plain followed
        // decides. Example: toggle(true, true) with defaults shows "互相关注" with zt_icon_yiguanzhu,
        // and toggle(null) shows "关注" with the plus icon.
        val drawableId = when {
            !iconEnable -> -1
            isFollow != true -> plusIconResId
            !followedIconEnable -> -1
            isFollowByUser -> R.drawable.zt_icon_yiguanzhu
            else -> R.drawable.icon_follow
        }


        // -1 marks no icon; passing 0 for all four sides removes any earlier drawable.
        if (drawableId != -1) {
            tvFollowState?.setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0, 0)
        } else {
            tvFollowState?.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        }

        parent?.isSelected = isSelected

    }
}
