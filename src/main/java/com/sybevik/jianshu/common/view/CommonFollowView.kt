/*
 * Implements a follow toggle. The view inflates a layout with a label, an icon and a progress
 * spinner, takes its background from XML or a theme attribute, and updates label, icon and
 * selected state from two follow flags. A click shows the spinner and hands a completion callback
 * to a request function supplied by the caller; that callback applies the result and hides the
 * spinner.
 */
package com.sybevik.jianshu.common.view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.sybevik.jianshu.common.R
import com.sybevik.jianshu.common.util.DeviceUiUtils
import fr.castorflex.android.circularprogressbar.CircularProgressBar
import kotlin.jvm.JvmOverloads

class CommonFollowView @JvmOverloads constructor(var mContext: Context,
                                                 attributes: AttributeSet? = null,
                                                 defStyleAttr: Int = 0)
    : FrameLayout(mContext, attributes, defStyleAttr) {

    private val mInfalter by lazy {
        LayoutInflater.from(mContext)
    }

    var mContentWidth: Int = 0
    var mContentHeight: Int = 0
    var mBackGroundRes: Int = 0

    /**
     * Order matters here: inflation provides fl_rootview, and extractAttrs must set mBackGroundRes
     * before renderView applies it.
     */
    init {
        initDefaultValues()
        extractAttrs(attributes)
        renderView()
    }

    private fun extractAttrs(attributes: AttributeSet?) {
        if (attributes != null) {
            val typeArray = mContext.obtainStyledAttributes(attributes, R.styleable.CommonFollowView)
            with(typeArray) {
                mContentHeight = getDimensionPixelSize(R.styleable.CommonFollowView_height, DeviceUiUtils.dpToPx(30f))
                mContentWidth = getDimensionPixelSize(R.styleable.CommonFollowView_width, DeviceUiUtils.dpToPx(80f))
                val tempTypeValue = TypedValue()
                // The theme's selector_shap_guanzhu resource is only the fallback; a backgroundRes
                // attribute in XML overrides it.
                mContext.theme.resolveAttribute(R.attr.selector_shap_guanzhu, tempTypeValue, true)
                mBackGroundRes = getResourceId(R.styleable.CommonFollowView_backgroundRes, tempTypeValue.resourceId)
            }
        }
    }

    private fun initDefaultValues() {
        mInfalter.inflate(R.layout.view_common_follow, this, true)
    }

    private fun initViewParams() {
        ((findViewById<FrameLayout>(R.id.fl_rootview)) as FrameLayout).setBackgroundResource(mBackGroundRes)
    }

    private fun renderView() {
        initViewParams()
    }

    fun hideProgress() {
        with(findViewById<LinearLayout>(R.id.ll_follow)) {
            visibility = View.VISIBLE
        }
        with(findViewById<CircularProgressBar>(R.id.follow_loading)) {
            // INVISIBLE rather than GONE keeps the hidden view's space, so the button keeps its
            // size while switching between label and spinner.
            visibility = View.INVISIBLE
        }
    }

    /**
     * requestInterface receives a callback that it must invoke with a Triple of success,
     * followed-by-user and following. A null Triple or a false first value keeps the old state but
     * still hides the spinner. The callback touches views, so it has to run on the UI thread.
     * Example: Triple(true, false, true) ends in updateFollowStatus(false, true).
     */
    fun setViewClick(requestInterface: (((Triple<Boolean, Boolean, Boolean>?) -> Unit) -> Unit)) {
        with(findViewById<FrameLayout>(R.id.fl_rootview)) {
            setOnClickListener {
                showProgress()
                requestInterface { status ->
                    status?.takeIf { it.first }?.apply { updateFollowStatus(this.second, this.third) }
                    hideProgress()
                }
            }
        }
    }

    fun showProgress() {
        with(findViewById<LinearLayout>(R.id.ll_follow)) {
            visibility = View.INVISIBLE
        }
        with(findViewById<CircularProgressBar>(R.id.follow_loading)) {
            visibility = View.VISIBLE
        }
    }

    fun updateFollowStatus(isFollowedByUser: Boolean, isFollowing: Boolean) {

        // Mutual follow takes precedence over plain following. Being followed by the user without
        // following back falls through to the plain follow text, as does the case where neither
        // flag is set.
        val getTips = { isFollowedByUser: Boolean, isFollowing: Boolean ->
            mContext.getString(when {
                isFollowedByUser && isFollowing -> R.string.xiang_hu_guan_zhu
                isFollowing -> R.string.yi_guan_zhu
                else -> R.string.guan_zhu
            })
        }
        val getDrawable = { isFollowedByUser: Boolean, isFollowing: Boolean ->
            when {
                isFollowedByUser && isFollowing -> R.drawable.zt_icon_yiguanzhu
                isFollowing -> R.drawable.icon_follow
                else -> R.drawable.zt_icon_guanzhu
            }
        }

        with(findViewById<TextView>(R.id.tv_follow)) {
            // Selected state is set on both the label and the root, so state-dependent drawables
            // and colours follow the follow status.
            isSelected = isFollowing
            text = getTips(isFollowedByUser, isFollowing)
        }
        with(findViewById<ImageView>(R.id.iv_follow)) {
            setImageResource(getDrawable(isFollowedByUser, isFollowing))
        }
        (findViewById<FrameLayout>(R.id.fl_rootview)).isSelected = isFollowing
    }


}
