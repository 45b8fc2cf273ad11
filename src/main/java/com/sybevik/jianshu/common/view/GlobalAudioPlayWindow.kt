/*
 * Shows a small floating audio-play button over an activity's content view; it can be dragged,
 * snaps to a side edge when released, and runs a frame animation that follows a shared play/pause
 * status. The button view lives in the companion object, so one instance is reused by every window
 * and moved between activities' content views. A window must call show() to attach it and hide()
 * to detach it; refresh() switches the animation for whichever window currently holds it. Taps
 * forward to the bus route "audio/start_play_list"; drags go to an optional listener.
 */
package com.sybevik.jianshu.common.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.drawable.AnimationDrawable
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.core.content.ContextCompat

import com.sybevik.jianshu.common.AppContext
import com.sybevik.jianshu.common.R

import java.lang.ref.WeakReference

import jianshu.foundation.bus.BusinessBus
import jianshu.foundation.util.ScreenUtils

class GlobalAudioPlayWindow {
    /**
     * Held weakly, so this window does not keep the activity reachable after it is gone.
     */
    private var mWeakActivity: WeakReference<Activity>? = null
    /**
     * Lazily set to the activity's android.R.id.content group on the first show(); destroy()
     * clears it.
     */
    internal var mDecorView: ViewGroup? = null

    private var isShowing: Boolean = false

    private val activity: Activity?
        get() = mWeakActivity?.get()

    var onPlayAnimViewDragListener: AudioPlayAnimView.OnPlayAnimViewDragListener? = null

    /**
     * Only drops the content-view reference; it neither detaches the shared button nor clears the
     * activity reference.
     */
    fun destroy() {
        mDecorView = null
    }

    constructor(ac: Activity?) {
        if (ac != null) {
            mWeakActivity = WeakReference(ac)
        }
    }

    /**
     * Detaches the button only from this window's content view, after stopping the frame animation
     * and making it fully transparent.
     */
    fun hide() {
        audioPlayAnimView?.let {
            it.stop()
            it.onPlayAnimViewDragListener = null
            mDecorView?.removeView(it.view)
        }

        isShowing = false
    }

    /**
     * Returns early when there is no activity, this window already shows the button, or the global
     * isOpen flag is off.
     */
    fun show(isWithShowAnim: Boolean) {
        if (activity == null) return
        if (isShowing || !isOpen) return
        if (mDecorView == null) {
            mDecorView = activity?.findViewById(android.R.id.content) as ViewGroup?
        }

        // Created once and kept in the companion object, so later windows reuse the same inflated
        // views.
        if (audioPlayAnimView == null) audioPlayAnimView = AudioPlayAnimView()

        audioPlayAnimView?.let {
            it.onPlayAnimViewDragListener = onPlayAnimViewDragListener
            it.setOnPlayAnimViewListener(object : AudioPlayAnimView.OnPlayAnimViewListener {
                override fun onClick() {
                    BusinessBus.post(activity, "audio/start_play_list")
                }

            })
            switchTheme()
            // The add is posted, so it runs after the current message; the old parent is removed
            // first because a view that still has a parent cannot be added again.
            mDecorView?.post {
                val parent = it.view?.parent
                if (parent != null) {
                    (parent as ViewGroup).removeView(audioPlayAnimView?.view)
                }
                mDecorView?.addView(it.view)
                audioPlayAnimView?.start(isWithShowAnim)
            }
        }

        // Set right away, before the posted add runs, so a second show() call made meanwhile does
        // nothing.
        isShowing = true
    }

    fun switchTheme() {
        activity?.let {
            audioPlayAnimView?.let {
                it.switchTheme(activity)
            }
        }
    }

    companion object {
        /**
         * Shared by every window instance; null until the first show().
         */
        internal var audioPlayAnimView: AudioPlayAnimView? = null

        /**
         * Global switch that show() checks; while false, no window attaches the button.
         */
        var isOpen = false

        const val STATUS_PLAY = 1
        var status = STATUS_PLAY//STATUS_PLAY状态为播放  STATUS_PAUSE状态为暂停
        /**
         * Null until the button has been created by a show() call.
         */
        val anchorView: View?
            get() {
                audioPlayAnimView?.let {
                    return it.anchorView
                }
                return null
            }


        /**
         * Does nothing when the status has not changed; otherwise it stores the new status and
         * starts or stops the frame animation.
         */
        fun refresh(playStatus: Int) {
            if (playStatus == status) return
            status = playStatus
            audioPlayAnimView?.playOrPause()
        }

        const val STATUS_PAUSE = 2
        const val showAnimDuration: Long = 350
    }


    class AudioPlayAnimView {
        private var mPlayAnimIv: ImageView? = null
        private val animAudioPlay: AnimationDrawable? = ContextCompat.getDrawable(AppContext.getContext(), R.drawable.anim_global_audio_play) as AnimationDrawable?
        private var mPlayAnimLayout: FrameLayout?
        private var mAnchorView: View?
        private var onPlayAnimViewListener: OnPlayAnimViewListener? = null

        var onPlayAnimViewDragListener: OnPlayAnimViewDragListener? = null

        /**
         * width, height, x and y measure the image view inside the layout, while parentHeight
         * measures the whole inflated layout.
         */
        val height: Int
            get() = animView?.height ?: 0

        val width: Int
            get() = animView?.width ?: 0

        val x: Int
            get() = animView?.let { it.x.toInt() } ?: 0
        val y: Float
            get() = animView?.let { it.y } ?: 0f

        val parentHeight: Int
            get() = view?.height ?: 0

        /**
         * Inflates with a null parent, so the layout gets its real size only once show() adds it
         * to a content view.
         */
        constructor() {
            mPlayAnimLayout = LayoutInflater.from(AppContext.getContext()).inflate(R.layout.view_audio_status, null) as FrameLayout
            mAnchorView = mPlayAnimLayout?.findViewById(R.id.anchor)
            mPlayAnimIv = mPlayAnimLayout?.findViewById(R.id.iv_audio_play)
            mPlayAnimIv?.setImageDrawable(animAudioPlay)
            mPlayAnimIv?.let {
                it.setOnClickListener { v ->
                    onPlayAnimViewListener?.onClick()
                }
            }
            initTouchEvent()
        }

        private val animView: View?
            get() = mPlayAnimIv

        val anchorView: View?
            get() = mAnchorView

        val view: View?
            get() = mPlayAnimLayout

        internal var downX: Float = 0.toFloat()
        internal var downY: Float = 0.toFloat()
        internal var upX: Float = 0.toFloat()
        internal var upY: Float = 0.toFloat()
        /**
         * Touch slop in pixels from ViewConfiguration; a release that has moved farther than this
         * on either axis counts as a drag.
         */
        internal var mSlop: Int = 0
        internal var mClick: Boolean = false

        internal var mAnimator: ValueAnimator? = null
        private var mDecelerateInterpolator: TimeInterpolator? = null

        fun setOnPlayAnimViewListener(onPlayAnimViewListener: OnPlayAnimViewListener) {
            this.onPlayAnimViewListener = onPlayAnimViewListener
        }

        fun cancelAnimator() {
            if (mAnimator != null && mAnimator!!.isRunning) {
                mAnimator!!.cancel()
            }
        }

        private fun initTouchEvent() {
            val vc = ViewConfiguration.get(AppContext.getContext())
            mSlop = vc.scaledTouchSlop
            // Movement is tracked in raw screen coordinates, and each MOVE applies only the change
            // since the previous event.
            animView?.setOnTouchListener(object : View.OnTouchListener {
                var lastX = 0f
                var lastY = 0f
                var changeX = 0f
                var changeY = 0f
                var newX = 0
                var newY = 0

                override fun onTouch(v: View, event: MotionEvent): Boolean {
                    when (event.action) {
                        MotionEvent.ACTION_DOWN -> {
                            onPlayAnimViewDragListener?.onTouching()
                            downX = event.rawX
                            downY = event.rawY
                            mClick = false
                            lastX = event.rawX
                            lastY = event.rawY
                            // Stops a running edge-snap animation, so the finger takes over from
                            // wherever the button is now.
                            cancelAnimator()
                        }

                        MotionEvent.ACTION_MOVE -> {
                            onPlayAnimViewDragListener?.onTouching()
                            changeX = event.rawX - lastX
                            changeY = event.rawY - lastY
                            // Clamped to the screen width and the layout height. For example, with
                            // y 1500, a change of 200, height 120 and parentHeight 1700, newY 1700
                            // is over 1580, so it becomes 1580.
                            newX = (x + changeX).toInt()
                            newY = (y + changeY).toInt()
                            if (newX < 0) {
                                newX = 0
                            } else if (newX + width > ScreenUtils.screenWidth()) {
                                newX = ScreenUtils.screenWidth() - width
                            }

                            if (newY < 0) {
                                newY = 0
                            } else if (newY + height > parentHeight) {
                                newY = parentHeight - height
                            }
                            updateXY(newX, newY)
                            lastX = event.rawX
                            lastY = event.rawY
                        }

                        MotionEvent.ACTION_UP -> {
                            upX = event.rawX
                            upY = event.rawY
                            // True only when the gesture moved past the slop; returning true for
                            // that UP keeps the view from getting the event, so a drag does not
                            // fire the click listener.
                            mClick = Math.abs(upX - downX) > mSlop || Math.abs(upY - downY) > mSlop
                            // snap to the nearer horizontal screen edge
                            val start = x
                            // The left edge plus the midpoint is compared with the screen width.
                            // With a screen of 1080 and a view of 120, start 500 gives 1120 >
                            // 1080, so it ends at 960; start 400 gives 920 and ends at 0.
                            val end = if (start * 2 + v.width > ScreenUtils.screenWidth()) ScreenUtils.screenWidth() - v.width else 0
                            mAnimator = ObjectAnimator.ofInt(start, end)
                            mAnimator?.addUpdateListener { animation ->
                                val x = animation.animatedValue as Int
                                updateX(x)
                            }
                            startAnimator()
                            onPlayAnimViewDragListener?.onTouchEnd()
                        }

                        // A cancelled gesture only reports the end to the listener; the button
                        // stays where it was dropped and does not snap.
                        MotionEvent.ACTION_CANCEL -> onPlayAnimViewDragListener?.onTouchEnd()
                    }
                    // During DOWN and MOVE this returns false, since mClick is cleared on
                    // ACTION_DOWN. It is only recomputed on ACTION_UP.
                    return mClick
                }
            })
        }

        /**
         * When it ends, which also happens after a cancel, the listeners are removed and mAnimator
         * is set to null, so cancelAnimator() sees nothing left to stop.
         */
        internal fun startAnimator() {
            if (mDecelerateInterpolator == null) {
                mDecelerateInterpolator = DecelerateInterpolator()
            }
            mAnimator?.interpolator = mDecelerateInterpolator
            mAnimator?.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(anim: Animator) {
                    if (mAnimator != null) {
                        mAnimator?.removeAllUpdateListeners()
                        mAnimator?.removeAllListeners()
                        mAnimator = null
                    }
                }
            })
            mAnimator?.setDuration(500)?.start()
        }


        /**
         * Fades the icon in while it shrinks from 1.2x to normal size over showAnimDuration, then
         * starts or stops the frame animation to match the status.
         */
        @SuppressLint("ObjectAnimatorBinding")
        private fun startShowAnim() {
            val alpha = ObjectAnimator.ofFloat(mPlayAnimIv, "alpha", 0f, 1f)
            val scaleX = ObjectAnimator.ofFloat(mPlayAnimIv, "scaleX", 1.2f, 1f)
            val scaleY = ObjectAnimator.ofFloat(mPlayAnimIv, "scaleY", 1.2f, 1f)

            scaleX.interpolator = DecelerateInterpolator()
            scaleY.interpolator = DecelerateInterpolator()

            var set = AnimatorSet()
            set.play(alpha).with(scaleX).with(scaleY)

            set.duration = showAnimDuration

            set.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {

                }

                override fun onAnimationEnd(animation: Animator) {
                    playOrPause()
                }

                override fun onAnimationCancel(animation: Animator) {

                }

                override fun onAnimationRepeat(animation: Animator) {

                }
            })
            set.start()
        }

        interface OnPlayAnimViewListener {
            fun onClick()
        }

        interface OnPlayAnimViewDragListener {
            fun onTouching()
            fun onTouchEnd()
        }

        /**
         * The anchor view is moved with the icon, so anyone placing content by anchorView follows
         * the button.
         */
        fun updateX(x: Int) {
            animView?.x = x.toFloat()
            mAnchorView?.x = x.toFloat()
        }

        fun updateXY(x: Int, y: Int) {
            updateX(x)
            animView?.y = y.toFloat()
            mAnchorView?.y = y.toFloat()
        }

        /**
         * Any status other than STATUS_PAUSE runs the frame animation.
         */
        fun playOrPause() {
            if (status == STATUS_PAUSE) {
                animAudioPlay?.stop()
            } else
                animAudioPlay?.start()
        }

        fun start(isWithShowAnim: Boolean) {
            if (isWithShowAnim) {
                startShowAnim()
            } else {
                // Needed because stop() leaves the icon fully transparent.
                mPlayAnimIv?.alpha = 1f
                playOrPause()
            }
        }

        fun stop() {
            animAudioPlay?.stop()
            mPlayAnimIv?.alpha = 0f
        }

        /**
         * Reads the audio_play_fab attribute from the activity's theme and uses the resource it
         * points to as the icon background, so the button follows that activity's theme.
         */
        fun switchTheme(activity: Activity?) {
            activity?.let {
                val typedValue = TypedValue()
                val theme = it.theme
                theme.resolveAttribute(R.attr.audio_play_fab, typedValue, true)
                mPlayAnimIv?.setBackgroundResource(typedValue.resourceId)
            }

        }
    }
}
