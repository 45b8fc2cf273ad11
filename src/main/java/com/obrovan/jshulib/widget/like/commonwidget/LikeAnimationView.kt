/*
 * A FrameLayout that inflates one layout and shows either an emoji image or a pie progress view,
 * with bottom text and an optional mention text above. Construction first reads XML attributes
 * into the fields, then inflates the layout, sets visibility for the view type and pushes text and
 * image into the child views. excuteChildAnimation runs a 150 ms AnimatorSet that lifts and scales
 * the image root and fades in the info root, or returns both to rest. mInAnimation and
 * mCurrentAnimatioinType block overlapping or repeated runs, and cancleAnimation cancels any
 * running set and then asks for a shrink.
 */
package com.obrovan.jshulib.widget.like.commonwidget

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.sybevik.jianshu.common.util.DeviceUiUtils
import com.obrovan.jshulib.R
import com.obrovan.jshulib.widget.PieProgressView

/**
 * 公用点赞动画
 */
class LikeAnimationView @JvmOverloads constructor(
        private val mContext: Context, var attributes: AttributeSet? = null,
        defStyleAttr: Int = 0) : FrameLayout(mContext, attributes, defStyleAttr) {

    /**
     * The animation types are compared with mCurrentAnimatioinType, and the view types are matched
     * against the animationViewType attribute.
     */
    companion object {
        //动画类型
        const val ANIMATION_TYPE_ENLARGE = 1001
        const val ANIMATION_TYPE_SHRINK = 1002

        //图标类型
        const val VIEW_TYPE_PIE_PROGRESS = 2001//饼状进度图标
        const val VIEW_TYPE_EMOJI = 2002//表情图标
    }

    private val mInfalter = LayoutInflater.from(mContext)
    /**
     * True from onAnimationStart until end or cancel; while it is true, excuteChildAnimation
     * ignores every request.
     */
    private var mInAnimation = false
    /**
     * Set when the set starts and cleared on end or cancel, so it is non-null only while an
     * animation is running.
     */
    var mProcessingAnimation: AnimatorSet? = null
    /**
     * Starts as shrink, so the first enlarge request runs and a first shrink request is skipped.
     */
    var mCurrentAnimatioinType = ANIMATION_TYPE_SHRINK
    //icon类型
    var mViewType = VIEW_TYPE_EMOJI
    //下方文字
    var mBottomText: String? = ""
    //下方小字
    var mMentionText: String? = ""
    //表情显示内容
    var mImageRes = -1
    //表情下方的阴影是否显示
    var mBottomShadowVisibility = true
    //表情上方的文字是否显示
    var mMentionTextVisibility = true

    /**
     * extractAttrs must run first because the inflation branch and the setters read the fields it
     * fills.
     */
    init {
        extractAttrs(attributes)
        initDefaultValues()
    }

    /**
     * With null attributes the fields keep their defaults: emoji type, empty texts, image -1 and
     * both visibility flags true.
     */
    private fun extractAttrs(attributes: AttributeSet?) {

        if (attributes != null) {
            val ta = mContext.obtainStyledAttributes(attributes, R.styleable.LikeAnimationView)
            mViewType = ta.getInt(R.styleable.LikeAnimationView_animationViewType, VIEW_TYPE_EMOJI)
            // getString may return null, so ?: keeps the field as an empty string.
            mBottomText = ta.getString(R.styleable.LikeAnimationView_bottomAnimationText) ?: ""
            mMentionText = ta.getString(R.styleable.LikeAnimationView_mentionAnimationText) ?: ""
            mBottomShadowVisibility = ta.getBoolean(R.styleable.LikeAnimationView_bottomShadowVisibility, true)
            mMentionTextVisibility = ta.getBoolean(R.styleable.LikeAnimationView_mentionTextVisibility, true)
            // -1 marks no image, and setEmojiRes skips that value.
            mImageRes = ta.getResourceId(R.styleable.LikeAnimationView_imgResource, -1)
            ta.recycle()
        }
    }

    private fun initDefaultValues() {
        // attachToRoot is true, so the inflated views become children and findViewById on this
        // view finds them.
        mInfalter.inflate(R.layout.view_like_animation, this, true)
        // A type value that matches neither branch leaves the layout's own visibility unchanged.
        when (mViewType) {
            VIEW_TYPE_EMOJI -> {
                val img: ImageView = findViewById(R.id.animation_img)
                img.visibility = View.VISIBLE
                val progress: PieProgressView = findViewById(R.id.animation_progress)
                progress.visibility = View.GONE
                val shadow: ImageView = findViewById(R.id.animation_shadow)
                // INVISIBLE keeps the shadow's space, so hiding it does not shift the layout.
                shadow.visibility = if (mBottomShadowVisibility) View.VISIBLE else View.INVISIBLE
                val mention: TextView = findViewById(R.id.animation_info)
                mention.visibility = if (mMentionTextVisibility) View.VISIBLE else View.GONE
            }
            VIEW_TYPE_PIE_PROGRESS -> {
                val img: ImageView = findViewById(R.id.animation_img)
                img.visibility = View.GONE
                val progress: PieProgressView = findViewById(R.id.animation_progress)
                progress.visibility = View.VISIBLE
                val shadow: ImageView = findViewById(R.id.animation_shadow)
                shadow.visibility = View.GONE
            }
        }
        // The setters write the same values back into the fields and copy them into the text and
        // image views.
        setMentionText(mMentionText ?: "")
        setBottomText(mBottomText ?: "")
        setEmojiRes(mImageRes)
    }

    /**
     * Cancelling a started set fires onAnimationCancel, which clears mInAnimation; forcing the
     * type to enlarge makes the shrink below differ and run. With no running set, the shrink runs
     * only if the last type was enlarge.
     */
    fun cancleAnimation() {
        if (mProcessingAnimation != null) {
            mProcessingAnimation?.cancel()
            mCurrentAnimatioinType = ANIMATION_TYPE_ENLARGE
        }
        excuteChildAnimation(ANIMATION_TYPE_SHRINK)
    }

    fun excuteChildAnimation(type: Int) {
        // Each call builds new animators; ofFloat with one value animates from the current
        // property value. Enlarge scales the image root to 1.3, moves both roots up by 17 dp in
        // pixels and fades info to 1.
        fun getEnlargeAnimationList() = mutableListOf<Animator>(ObjectAnimator.ofFloat(findViewById<FrameLayout>(R.id.animation_img_root), "scaleX", 1.3f),
                ObjectAnimator.ofFloat(findViewById<FrameLayout>(R.id.animation_img_root), "scaleY", 1.3f),
                ObjectAnimator.ofFloat(findViewById<FrameLayout>(R.id.animation_img_root), "translationY", -DeviceUiUtils.dpToPx(17f).toFloat()),
                ObjectAnimator.ofFloat(findViewById<FrameLayout>(R.id.animation_info_root), "translationY", -DeviceUiUtils.dpToPx(17f).toFloat()),
                ObjectAnimator.ofFloat(findViewById<FrameLayout>(R.id.animation_info_root), "alpha", 1f))

        fun getShrinkAnimationList() = mutableListOf(ObjectAnimator.ofFloat(findViewById<FrameLayout>(R.id.animation_img_root), "scaleX", 1f),
                ObjectAnimator.ofFloat(findViewById<FrameLayout>(R.id.animation_img_root), "scaleY", 1f),
                ObjectAnimator.ofFloat(findViewById<FrameLayout>(R.id.animation_img_root), "translationY", 0f),
                ObjectAnimator.ofFloat(findViewById<FrameLayout>(R.id.animation_info_root), "translationY", 0f),
                ObjectAnimator.ofFloat(findViewById<FrameLayout>(R.id.animation_info_root), "alpha", 0f))

        // A request is dropped while animating or when it matches the last type; for example, a
        // second enlarge after an enlarge does nothing.
        if (!mInAnimation && mCurrentAnimatioinType != type) {
            val img: ImageView = findViewById(R.id.animation_img)
            // Selected state follows enlarge, so state-based drawables on the image switch with
            // it.
            img.isSelected = type == ANIMATION_TYPE_ENLARGE
            val animatorSet = AnimatorSet()
            animatorSet.addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator?) {
                }

                override fun onAnimationEnd(animation: Animator?) {
                    mInAnimation = false
                    mProcessingAnimation = null
                }

                override fun onAnimationCancel(animation: Animator?) {
                    mInAnimation = false
                    mProcessingAnimation = null
                }

                override fun onAnimationStart(animation: Animator?) {
                    mInAnimation = true
                    mProcessingAnimation = animatorSet
                }
            })
            // A duration set on the AnimatorSet applies to every child animator.
            animatorSet.duration = 150
            animatorSet.playTogether(when (type) {
                ANIMATION_TYPE_ENLARGE -> getEnlargeAnimationList()
                ANIMATION_TYPE_SHRINK -> getShrinkAnimationList()
                else -> getEnlargeAnimationList()
            })
            animatorSet.start()
            // The type is recorded right after start, not when the animation ends.
            mCurrentAnimatioinType = type
        }
    }

    fun setBottomText(bottomText: String) {
        mBottomText = bottomText
        findViewById<TextView>(R.id.animation_bottom_text).text = bottomText
    }

    /**
     * Works only in emoji mode with an id other than -1, and it does not update mImageRes.
     */
    fun setEmojiRes(resId: Int) {
        if (mViewType == VIEW_TYPE_EMOJI && resId != -1) {
            findViewById<ImageView>(R.id.animation_img).setImageResource(resId)
        }
    }

    fun setMentionText(mentionText: String) {
        mMentionText = mentionText
        findViewById<TextView>(R.id.animation_info).text = mentionText
    }

    /**
     * Ignored unless the view type is pie progress.
     */
    fun setProgress(progress: Int) {
        if (mViewType == VIEW_TYPE_PIE_PROGRESS) {
            findViewById<PieProgressView>(R.id.animation_progress).setProgress(progress)
        }
    }

    fun switchTheme(){
        val tv = TypedValue()
        // Only tv.resourceId is used, so the attribute must point at a color resource rather than
        // an inline value.
        mContext.theme.resolveAttribute(R.attr.gray900, tv, true)
        findViewById<TextView>(R.id.animation_bottom_text).setTextColor(mContext.resources.getColor(tv.resourceId))
    }
}
