/*
 * A floating panel that slides itself 450 px down to hide and back up to show, over 500 ms, by
 * animating its own translationY. Two prebuilt ObjectAnimators sit in a map keyed by the companion
 * constants, and the view listens to both. A start event flips mIsViewShown and sets the busy
 * flag; an end event clears that flag. While an animation runs, show and hide requests are
 * ignored, and clicks reach onImgClickListener only when the panel is shown and idle.
 */
package com.obrovan.wireless.group.main.widget

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.obrovan.group.R

/**
 * 浮动面板
 *
 */

class GroupWritePostFloatView @JvmOverloads constructor(
        val mContext: Context
        , var attributes: AttributeSet? = null
        , defStyleAttr: Int = 0): FrameLayout(mContext, attributes, defStyleAttr), Animator.AnimatorListener{


    val mInflater: LayoutInflater =
            LayoutInflater.from(mContext)

    var mAnimationMap:HashMap<String, ObjectAnimator> = HashMap()
    var mInAnimationProcess = false

    /**
     * 按钮是否显示
     */
    var mIsViewShown = true

    /**
     * 点击按钮后的回调
     */
    var onImgClickListener: () -> Unit = {}


    init {
        mInflater.inflate(R.layout.view_group_write_post, this, true)
        initOnClickEvent()
        // Builds both animators once, so repeated show/hide calls reuse the same instances.
        initAniamtionMap()
        initAnimationListener()
    }


    private fun initAniamtionMap() {
        mAnimationMap[ANIMATION_TYPE_HIDE] = ObjectAnimator.ofFloat(this
                , "translationY"
                , 0f
                , 450f
                ).apply {
            duration = 500
        }
        // Registering this view means each start or end updates the busy flag and the shown state.
        mAnimationMap[ANIMATION_TYPE_HIDE]?.addListener(this)

        mAnimationMap[ANIMATION_TYPE_OPEN] = ObjectAnimator.ofFloat(this
                , "translationY"
                , 450f
                , 0f
                ).apply {
            duration = 500
        }
        mAnimationMap[ANIMATION_TYPE_OPEN]?.addListener(this)

    }


    private fun initAnimationListener() {
        // Calls the end callback directly, which only resets the busy flag to false; no listener
        // is attached here.
        onAnimationEnd(null)
    }



    private fun initOnClickEvent() {
       setOnClickListener {
            // Clicks during a slide or while hidden are dropped, so the callback cannot fire
            // mid-animation.
            if(mIsViewShown && !mInAnimationProcess)
                onImgClickListener.invoke()
        }
    }


    fun switchShownStatus(shown: Boolean){
        if(shown){
            show()
        }else{
            hide()
        }
    }

    fun hide() {
        val hideAnimator = mAnimationMap[ANIMATION_TYPE_HIDE]
        if(!mInAnimationProcess && mIsViewShown){
            hideAnimator?.start()
        }
    }

    fun show() {
        val openAnimator = mAnimationMap[ANIMATION_TYPE_OPEN]
        // Example: the panel is shown and hide() runs, so the start callback immediately sets
        // shown to false and busy to true. A show() call within the next 500 ms is dropped because
        // busy is still true.
        if(!mInAnimationProcess && !mIsViewShown){
            openAnimator?.start()
        }

    }



    override fun onAnimationRepeat(animation: Animator?) {
    }

    override fun onAnimationEnd(animation: Animator?) {
        mInAnimationProcess = false
    }

    /**
     * Android's Animator.cancel also delivers onAnimationEnd, so a cancelled slide still clears
     * the busy flag there.
     */
    override fun onAnimationCancel(animation: Animator?) {
    }

    override fun onAnimationStart(animation: Animator?) {
        mInAnimationProcess = true
        // Flipped at start, not end, so the flag holds the target position for the whole
        // animation.
        mIsViewShown = !mIsViewShown
    }

    companion object {
        const val ANIMATION_TYPE_HIDE = "animation_type_hide"
        const val ANIMATION_TYPE_OPEN = "animation_type_open"
    }

}
