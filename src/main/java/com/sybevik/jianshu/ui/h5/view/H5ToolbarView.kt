/*
 * Drives the title bar of an H5 page from a root view: the constructor looks up the status bar
 * placeholder, app bar, background layer, title, action texts, progress bar and divider, and sizes
 * the placeholder to the status bar height. The caller feeds the web content's scroll changes to
 * changeToolbar, which fades the background in over a fixed distance and shows the title once that
 * distance is passed. setNavBarTranslucent turns on an overlay mode through a shared flag, after
 * which showProgress and onSwitchTheme stop restyling the bar. contentViewGroup must be assigned
 * before setNavBarTranslucent, which casts and edits its layout params.
 */
package com.sybevik.jianshu.ui.h5.view

import android.animation.Animator
import android.animation.ObjectAnimator
import android.app.Activity
import android.os.Build
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.sybevik.jianshu.common.util.DeviceUiUtils
import com.sybevik.jianshu.core.http.models.h5.NavBarTranslucentH5Obj
import com.google.android.material.appbar.AppBarLayout
import com.obrovan.haruki.R
import jianshu.foundation.util.ParseUtil

/**
 * toolbar
 * 随网页滚动改变标题栏背景透明度
 * */
class H5ToolbarView(val mActivity: Activity, rootView: View) {

    /**
     * Scroll distance in pixels over which the background goes from transparent to opaque, read
     * from a dimension resource at construction.
     */
    private val toolbarHeight: Int

    private var fakeStatusBar: View? = null
    private var appBarLayout: AppBarLayout? = null
    private var toolbarBgView: View? = null

    private var ivClose: ImageView? = null
    private var tvTitle: TextView? = null
    private var llRightAction: LinearLayout? = null
    private var tvRightAction1: TextView? = null
    private var tvRightAction2: TextView? = null
    private var progressBar: ProgressBar? = null
    private var divider: View? = null

    /**
     * Kept from setNavBarTranslucent so that setTitleVisible and the end of the hide animation can
     * read isShowTitle and titleBarShowMode later.
     */
    private var mNavBarArg: NavBarTranslucentH5Obj.NavBarArg? = null

    /**
     * Set to true by setNavBarTranslucent and never set back to false in this class.
     */
    private var isNavBarTranslucent = false
    /**
     * Assigned by the caller; in translucent mode its RelativeLayout BELOW rule is cleared, so the
     * content moves up under the bar.
     */
    var contentViewGroup: ViewGroup? = null

    init {
        // set statusbar height
        val statusBarHeight = DeviceUiUtils.getStatusBarHeight(mActivity)
        fakeStatusBar = rootView.findViewById(R.id.view_fake_status_bar)
        fakeStatusBar?.layoutParams?.let {
            it.height = statusBarHeight
        }

        appBarLayout = rootView.findViewById(R.id.toolbar_root)
        toolbarBgView = rootView.findViewById(R.id.view_toolbar_bg)
        (toolbarBgView?.layoutParams as ViewGroup.MarginLayoutParams).topMargin = statusBarHeight

        ivClose = rootView.findViewById(com.sybevik.jianshu.R.id.close)
        tvTitle = rootView.findViewById(com.sybevik.jianshu.R.id.toolbar_tv)
        llRightAction = rootView.findViewById(R.id.ll_action)
        tvRightAction1 = rootView.findViewById(R.id.tv_action)
        tvRightAction2 = rootView.findViewById(R.id.tv_action2)
        progressBar = rootView.findViewById(com.sybevik.jianshu.R.id.progress_bar)
        divider = rootView.findViewById(com.sybevik.jianshu.R.id.titlebar_separate_line)

        toolbarHeight = rootView.context!!.resources.getDimensionPixelSize(com.sybevik.jianshu.R.dimen.spacing_120dp)
    }

    /**
     * Adds y - oldy to a running offset instead of using y directly, so the result depends on
     * receiving every scroll event. Example with toolbarHeight 300: an offset of 150 gives alpha
     * 0.5 and a hidden title, 300 or more gives alpha 1 and the title per isShowTitle, and 0 or
     * less gives alpha 0 and leaves the title as it was.
     */
    fun changeToolbar(y: Int, oldy: Int) {
        webViewScrollYOff += y - oldy
        if (webViewScrollYOff >= toolbarHeight) {
            // 滚动距离超过了toolbar高度则显示
            toolbarBgView?.alpha = 1f
            setFakeStatusBarAlpha(1f)
            setTitleVisible()
        } else if (webViewScrollYOff <= 0) {
            // 表明还在返回过程中
            toolbarBgView?.alpha = 0f
            setFakeStatusBarAlpha(0f)
        } else {
            tvTitle?.visibility = View.GONE
            toolbarBgView?.alpha = webViewScrollYOff.toFloat() / toolbarHeight
            setFakeStatusBarAlpha(webViewScrollYOff.toFloat() / toolbarHeight)
        }
    }

    /**
     * Running sum of scroll deltas; it is not clamped, so it can drop below zero or grow past
     * toolbarHeight.
     */
    private var webViewScrollYOff = 0

    fun setTitle(titleResId: Int) {
        setTitle(mActivity.getString(titleResId))
    }

    fun setTitle(title: String?) {
        // A null title clears the text instead of leaving the previous one.
        tvTitle?.text = if (title != null) title else ""
    }

    fun getTitle(): String {
        return if (tvTitle?.text != null) tvTitle!!.text!!.toString() else ""
    }

    fun setShownToolbar(isShown: Boolean) {
        appBarLayout?.visibility = if (isShown) View.VISIBLE else View.GONE
    }

    /**
     * A value of 100 hides the bar even in translucent mode; any other value shows and updates it
     * only when not translucent.
     */
    fun showProgress(progress: Int) {
        if (progress == 100) {
            progressBar?.visibility = View.GONE
        } else {
            if (!isNavBarTranslucent) {
                progressBar?.visibility = View.VISIBLE
                progressBar?.progress = progress
            }
        }
    }

    /**
     * Re-resolves the title color and bar background from the current theme attributes; skipped in
     * translucent mode so the white text and transparent bar set there stay.
     */
    fun onSwitchTheme() {
        if (!isNavBarTranslucent) {
            // header
            val typeValue = TypedValue()
            mActivity.theme.resolveAttribute(com.sybevik.jianshu.R.attr.color_2f_b1, typeValue, true)
            tvTitle?.setTextColor(mActivity.resources.getColorStateList(typeValue.resourceId))
            mActivity.theme.resolveAttribute(com.sybevik.jianshu.R.attr.common_bg_white_black, typeValue, true)
            appBarLayout?.setBackgroundResource(typeValue.resourceId)
        }
    }

    /**
     * Setting the flag here makes later showProgress calls keep the progress bar hidden; the close
     * icon is hidden now and comes back as a back icon once the bar animation ends.
     */
    fun setNavBarTranslucent(navBarArg: NavBarTranslucentH5Obj.NavBarArg?) {
        mNavBarArg = navBarArg
        // 状态栏设置状态透明
        DeviceUiUtils.setTranslucentStatusBar(mActivity)
        this.isNavBarTranslucent = true

        showFakeStatusBar()
        setTitleVisible()
        progressBar?.visibility = View.GONE
        ivClose?.visibility = View.GONE
        divider?.visibility = View.GONE
        tvTitle?.setTextColor(mActivity.resources.getColor(com.sybevik.jianshu.R.color.white))
        tvRightAction1?.setTextColor(mActivity.resources.getColor(com.sybevik.jianshu.R.color.white))
        tvRightAction2?.setTextColor(mActivity.resources.getColor(com.sybevik.jianshu.R.color.white))
        (contentViewGroup?.layoutParams as RelativeLayout.LayoutParams).addRule(RelativeLayout.BELOW, 0)

        hideToolbar(navBarArg?.color)
    }

    private fun hideToolbar(navBarColor: String?) {
        // Shrinks the bar's scaleY from 1 to 0 over 200 ms; with the pivot at the top it collapses
        // upward.
        val hideToolbarAnim = ObjectAnimator.ofFloat(appBarLayout!!, "scaleY", 1f, 0f)
        appBarLayout?.pivotY = 0f
        hideToolbarAnim.duration = 200
        hideToolbarAnim.addListener(object : Animator.AnimatorListener {
            override fun onAnimationCancel(animation: Animator?) {
            }

            override fun onAnimationRepeat(animation: Animator?) {
            }

            override fun onAnimationEnd(animation: Animator?) {
                // Scale is restored so the now transparent bar stays in the layout, showing the
                // back icon and white texts over the content.
                appBarLayout?.scaleY = 1f
                appBarLayout?.setBackgroundResource(com.sybevik.jianshu.R.color.transparent)
                ivClose?.setImageResource(com.sybevik.jianshu.R.drawable.selector_icon_back)
                ivClose?.visibility = View.VISIBLE
                val navBarColorValue = ParseUtil.parseColor(navBarColor)
                // Colors are applied only when parsing succeeds; otherwise the existing
                // backgrounds stay as they were.
                if (navBarColorValue != null) {
                    val colorValue = navBarColorValue.toInt()
                    fakeStatusBar?.setBackgroundColor(colorValue)
                    toolbarBgView?.setBackgroundColor(colorValue)
                }
                // Mode 1 shows the colored background fully from the start; any other value,
                // including a null argument, hides only the placeholder and leaves toolbarBgView's
                // alpha for changeToolbar to adjust.
                when (mNavBarArg?.titleBarShowMode) {
                    1 -> {
                        fakeStatusBar?.alpha = 1f
                        toolbarBgView?.alpha = 1f
                    }
                    else -> {
                        fakeStatusBar?.alpha = 0f
                    }
                }
            }

            override fun onAnimationStart(animation: Animator?) {
            }

        })
        hideToolbarAnim.start()
    }

    private fun showFakeStatusBar() {
        // On Lollipop and above the placeholder view fills the status bar area; below that the
        // background's top margin is set to zero instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            fakeStatusBar?.visibility = View.VISIBLE
        } else {
            (toolbarBgView?.layoutParams as ViewGroup.MarginLayoutParams).topMargin = 0 // 透明状态栏的时候,toolbar缩上去至状态栏高度
        }
    }

    private fun setFakeStatusBarAlpha(alpha: Float) {
        // Below Lollipop the placeholder's alpha is left unchanged, so only the background fades.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            fakeStatusBar?.alpha = alpha
        }
    }

    /**
     * 沉浸statusbar的页面,titlebar只在向下滚动后出现,否则不显示
     * */
    private fun setTitleVisible() {
        // The title shows only when isShowTitle is exactly true; a null argument or a null flag
        // hides it.
        tvTitle?.visibility = if (mNavBarArg?.isShowTitle == true) View.VISIBLE else View.GONE
    }
}
