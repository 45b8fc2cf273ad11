/*
 * Inflates a layout holding a discover icon and label and a refresh icon and label, then switches
 * the tab between showing one pair and showing the other. The animators are built once during
 * construction and reused. The smooth path plays them together in a fresh AnimatorSet, while the
 * instant path writes alpha and scale values directly. Before either path changes the views, it
 * cancels the opposite state's set, so two sets never drive the same views at once. The status
 * field holds the target state and is updated as soon as a switch begins, so a repeated request
 * for the current state returns without doing anything.
 */
package com.obrovan.jshulib.widget

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.obrovan.jshulib.R
import kotlin.jvm.JvmOverloads

class SmoothRefreshTabView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    LinearLayout(context, attrs, defStyleAttr) {
    /**
     * Inflated root of the layout and the only child this view adds; all of the child views below
     * are looked up inside it.
     */
    private var mView: View? = null
    private var ivRefresh: ImageView? = null
    private var tvRefresh: TextView? = null
    private var tvDiscover: TextView? = null
    private var ivDiscover: ImageView? = null

    /**
     * Each animator targets one property of one child view, with fixed start and end values, and
     * is replayed on every smooth switch.
     */
    private var tvDiscoverShowAnim: ObjectAnimator? = null
    private var tvDiscoverHideAnim: ObjectAnimator? = null
    private var tvRefreshShowAnim: ObjectAnimator? = null
    private var ivRefreshShowAnim: ObjectAnimator? = null
    private var ivRefreshShowRotationAnim: ObjectAnimator? = null
    private var tvRefreshHideAnim: ObjectAnimator? = null
    private var ivRefreshHideAnim: ObjectAnimator? = null
    private var ivRefreshHideRotationAnim: ObjectAnimator? = null

    private var ivDiscoverHideScaleXAnim: ObjectAnimator? = null
    private var ivDiscoverHideScaleYAnim: ObjectAnimator? = null
    private var ivDiscoverShowScaleXAnim: ObjectAnimator? = null
    private var ivDiscoverShowScaleYAnim: ObjectAnimator? = null
    private var ivDiscoverHideAnim: ObjectAnimator? = null
    private var ivDiscoverShowAnim: ObjectAnimator? = null

    /**
     * A new set is created on each smooth switch; only the latest set of each kind is kept, and
     * that is the one the opposite switch checks and cancels.
     */
    private var refreshAnimatorSet: AnimatorSet? = null
    private var discoverAnimatorSet: AnimatorSet? = null

    /**
     * 页面状态
     */
    var status = STATUS_DISCOVER

    /**
     * Property initializers above run before this block, so status is already STATUS_DISCOVER when
     * the views are built.
     */
    init {
        init(context)
    }

    private fun createAlphaHideAnim(mView: View): ObjectAnimator {
        return ObjectAnimator.ofFloat(mView, ALPHA, 1f, 0f)
    }

    private fun createAlphaShowAnim(mView: View): ObjectAnimator {
        return ObjectAnimator.ofFloat(mView, ALPHA, 0f, 1f)
    }


    private fun init(context: Context) {
        gravity = Gravity.CENTER
        // Inflated with attachToRoot false, so it must be attached explicitly by the addView call
        // below.
        mView = LayoutInflater.from(context).inflate(R.layout.view_switch_icon, this, false)
        tvDiscover = mView?.findViewById<View>(R.id.tv_discover) as TextView
        ivRefresh = mView?.findViewById<View>(R.id.iv_refresh) as ImageView
        tvRefresh = mView?.findViewById<View>(R.id.tv_refresh) as TextView
        addView(mView)
        //TextView消失
        tvDiscoverHideAnim = createAlphaHideAnim(tvDiscover!!)
        //TextView展现
        tvRefreshShowAnim = createAlphaShowAnim(tvRefresh!!)
        //刷新Icon展现
        ivRefreshShowAnim = createAlphaShowAnim(ivRefresh!!)
        // Spins the refresh icon one full turn while it fades in, ending at its rest angle of 0;
        // the hide animator turns it the other way, from 0 to -360.
        ivRefreshShowRotationAnim = ObjectAnimator.ofFloat(ivRefresh!!, ROTATION, -360f, 0f)
        //刷新TextView消失
        tvRefreshHideAnim = createAlphaHideAnim(tvRefresh!!)
        //刷新Icon消失
        ivRefreshHideAnim = createAlphaHideAnim(ivRefresh!!)
        ivRefreshHideRotationAnim = ObjectAnimator.ofFloat(ivRefresh!!, ROTATION, 0f, -360f)
        //灵感TextView展现
        tvDiscoverShowAnim = createAlphaShowAnim(tvDiscover!!)

        // Must run after mView is inflated, because it looks up the discover icon inside it.
        setImageIconVisibility()
    }

    private val isDiscover: Boolean
        get() = status == STATUS_DISCOVER

    val isRefresh: Boolean
        get() = status == STATUS_REFRESH

    /**
     * Passes the selected flag on to every child so that state-based drawables and colors follow
     * the tab.
     */
    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        ivDiscover?.isSelected = selected
        ivRefresh?.isSelected = selected
        tvDiscover?.isSelected = selected
        tvRefresh?.isSelected = selected
    }

    private fun setImageIconVisibility() {
        ivDiscover = mView?.findViewById<View>(R.id.iv_home_page) as ImageView
        ivDiscoverHideAnim = createAlphaHideAnim(ivDiscover!!)
        ivDiscoverShowAnim = createAlphaShowAnim(ivDiscover!!)
        // Scaling both axes from 1 to 0 shrinks the discover icon to nothing about its pivot while
        // it fades out.
        ivDiscoverHideScaleXAnim = ObjectAnimator.ofFloat(ivDiscover!!, SCALEX, 1f, 0f)
        ivDiscoverHideScaleYAnim = ObjectAnimator.ofFloat(ivDiscover!!, SCALEY, 1f, 0f)
        ivDiscoverShowScaleXAnim = ObjectAnimator.ofFloat(ivDiscover!!, SCALEX, 0f, 1f)
        ivDiscoverShowScaleYAnim = ObjectAnimator.ofFloat(ivDiscover!!, SCALEY, 0f, 1f)
    }

    /**
     * 切换 带动画
     */
    @JvmOverloads
    fun switchStatus(status: Int, isSmooth: Boolean = false) {
        // Any value other than STATUS_DISCOVER, not only STATUS_REFRESH, leads to the refresh
        // state.
        if (status == STATUS_DISCOVER) {
            switchToDiscover(isSmooth)
        } else {
            switchToRefresh(isSmooth)
        }
    }

    /**
     * 皮肤 切换
     */
    fun switchTheme() {
        val typedValue = TypedValue()
        // Resolves the theme attribute to a resource id; the color list loaded from it is applied
        // to both labels, so their colors follow the current theme.
        context.theme.resolveAttribute(R.attr.selector_tab_bar_color, typedValue, true)
        val textColor = context.resources.getColorStateList(typedValue.resourceId)
        tvDiscover?.setTextColor(textColor)
        tvRefresh?.setTextColor(textColor)
    }

    fun switchToDiscover(isSmooth: Boolean) {
        if (isSmooth) {
            switchToDiscoverSmooth()
        } else {
            switchToDiscover()
        }
    }

    fun switchToDiscoverSmooth() {
        if (isDiscover) {
            return
        }
        // Stops a refresh transition still in progress so that it cannot keep writing to the views
        // this set is about to animate.
        if (null != refreshAnimatorSet && refreshAnimatorSet!!.isRunning) {
            refreshAnimatorSet!!.cancel()
        }
        //实例化动画集
        discoverAnimatorSet = AnimatorSet()
        //设置动画时长
        discoverAnimatorSet!!.duration = ANIM_DURATION.toLong()
        // All seven animators start together, and the duration set on the set replaces each
        // animator's own duration, so each one runs for 350 ms.
        discoverAnimatorSet!!.play(ivRefreshHideAnim)
            .with(ivRefreshHideRotationAnim)
            .with(tvRefreshHideAnim)
            .with(ivDiscoverShowAnim)
            .with(ivDiscoverShowScaleXAnim)
            .with(ivDiscoverShowScaleYAnim)
            .with(tvDiscoverShowAnim)
        discoverAnimatorSet!!.start()
        // Set right after start rather than on completion, so a quick switch back is accepted and
        // cancels this set.
        status = STATUS_DISCOVER
    }


    fun switchToRefresh(isSmooth: Boolean) {
        if (isSmooth) {
            switchToRefreshSmooth()
        } else {
            switchToRefresh()
        }
    }

    private fun switchToRefreshSmooth() {
        if (isRefresh) {
            return
        }
        if (null != discoverAnimatorSet && discoverAnimatorSet!!.isRunning) {
            discoverAnimatorSet!!.cancel()
        }
        //实例化动画集
        refreshAnimatorSet = AnimatorSet()
        //设置动画时长
        refreshAnimatorSet!!.duration = ANIM_DURATION.toLong()
        refreshAnimatorSet!!.play(ivDiscoverHideAnim)
            .with(ivDiscoverHideScaleXAnim)
            .with(ivDiscoverHideScaleYAnim)
            .with(tvDiscoverHideAnim)
            .with(ivRefreshShowAnim)
            .with(ivRefreshShowRotationAnim)
            .with(tvRefreshShowAnim)
        refreshAnimatorSet!!.start()
        status = STATUS_REFRESH
    }

    private fun switchToRefresh() {
        if (isRefresh) {
            return
        }
        // Cancels first so that a running set does not overwrite the values written below on its
        // next frames.
        discoverAnimatorSet?.cancel()
        ivRefresh?.alpha = 1f
        tvRefresh?.alpha = 1f
        ivDiscover?.alpha = 0f
        ivDiscover?.scaleX = 0f
        ivDiscover?.scaleY = 0f
        tvDiscover?.alpha = 0f
        status = STATUS_REFRESH
    }

    fun switchToDiscover() {
        if (isDiscover) {
            return
        }
        refreshAnimatorSet?.cancel()
        ivDiscover?.alpha = 1f
        ivDiscover?.scaleX = 1f
        ivDiscover?.scaleY = 1f
        tvDiscover?.alpha = 1f
        ivRefresh?.alpha = 0f
        tvRefresh?.alpha = 0f
        status = STATUS_DISCOVER
    }

    companion object {
        /**
         * Animation length in milliseconds; the string constants are property names that
         * ObjectAnimator resolves to the view's matching setters.
         */
        private const val ANIM_DURATION = 350
        private const val ALPHA = "alpha"
        private const val ROTATION = "rotation"
        const val STATUS_DISCOVER = 1
        const val STATUS_REFRESH = 2
        private const val SCALEX = "scaleX"
        private const val SCALEY = "scaleY"
    }
}
