/*
 * A framed follow control whose one inflated layout holds a label and a circular progress bar.
 * showLoading hides the label behind the spinner, and either setFollowState overload brings the
 * label back with its selected state, text and leading icon. A showFollowedIcon change from
 * setFollowedIconEnable only shows on the next setFollowState call.
 */
package com.sybevik.jianshu.common.view.common

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.sybevik.jianshu.common.R
import fr.castorflex.android.circularprogressbar.CircularProgressBar

class FollowButton @JvmOverloads constructor(context: Context,
                                             attrs: AttributeSet? = null,
                                             defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr) {

    private var followTextView: TextView?
    private var loadingProgressBar: CircularProgressBar?
    private var showFollowedIcon: Boolean = true

    init {
        // The layout is inflated with attachToRoot false and then added by addView, so its root
        // becomes this frame's child.
        val rootView = LayoutInflater.from(context).inflate(R.layout.button_follow, this, false)
        followTextView = rootView.findViewById(R.id.tv_follow_state)
        loadingProgressBar = rootView.findViewById(R.id.loading_follow)
        addView(rootView)
    }

    fun showLoading() {
        followTextView?.visibility = View.INVISIBLE
        loadingProgressBar?.visibility = View.VISIBLE
    }

    fun setFollowState(isFollow: Boolean?) {
        setFollowState(isFollow, false)
    }

    fun setFollowedIconEnable(enable: Boolean) {
        showFollowedIcon = enable
    }

    fun setFollowState(isFollow: Boolean?, isFollowByUser: Boolean) {
        loadingProgressBar?.visibility = View.INVISIBLE
        followTextView?.visibility = View.VISIBLE

        // A null isFollow counts as not followed, here and in the text and icon choices below.
        isSelected = isFollow == true
        followTextView?.isSelected = isFollow == true

        followTextView?.text = when {
            isFollow == true && isFollowByUser -> "互相关注"
            isFollow == true -> "已关注"
            else -> "关注"
        }

        // -1 means no icon. A followed state shows icon_follow only when the icon is enabled and
        // isFollowByUser is false, so isFollow true with isFollowByUser true gives -1.
        val iconRes = when {
            isFollow == true -> {
                when {
                    showFollowedIcon && !isFollowByUser -> R.drawable.icon_follow
                    else -> -1
                }
            }
            else -> R.drawable.icon_discover_follow
        }
        // The drawable is sized to its minimum width and height because setCompoundDrawables needs
        // bounds; -1 passes null, which clears the left icon.
        followTextView?.setCompoundDrawables(iconRes.takeUnless { it == -1 }?.let {
            context.resources.getDrawable(it).apply {
                setBounds(0, 0, minimumWidth, minimumHeight)
            }
        }, null, null, null)
    }

}
