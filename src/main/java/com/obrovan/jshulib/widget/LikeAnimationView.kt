/*
 * Shows a like button image, or a pie progress child, chosen by XML attributes, and animates it
 * between a resting state and an enlarged state. Attributes are read into the fields first, then
 * the layout is inflated and child visibility set from them, so init order matters.
 * excuteChildAnimation builds a 150 ms AnimatorSet per request, and its listener keeps
 * mInAnimation and mProcessingAnimation in step with the running set. cancleAnimation relies on
 * that state to stop a running set and return to the resting state. The text and image setters
 * update both the stored fields and the inflated children.
 */
package com.obrovan.jshulib.widget

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.sybevik.jianshu.common.util.DeviceUiUtils
import com.obrovan.jshulib.R
import kotlinx.android.synthetic.main.view_like_animation.view.*

class LikeAnimationView @kotlin.jvm.JvmOverloads constructor(context: Context, var attributes: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attributes, defStyleAttr) {
    private val mContext = context

    private val mInfalter = LayoutInflater.from(context)
    // true while an animation set is running; blocks starting another one
    private var mInAnimation = false
    // Set by the listener when a set starts and cleared on end or cancel, so it is non-null only
    // while an animation runs.
    var mProcessingAnimation: AnimatorSet? = null

    // Starts at SHRINK, so a first SHRINK request does nothing and only ENLARGE animates from
    // rest.
    var mCurrentAnimatioinType = ANIMATION_TYPE_SHRINK
    var mViewType = VIEW_TYPE_EMOJI
    var mBottomText: String? = ""
    var mMentionText: String? = ""
    var mImageRes = -1
    var mBottomShadowVisibility = true
    var mMentionTextVisibility = true

    init {
        extractAttrs(attributes)
        initDefaultValues()
    }

    private fun extractAttrs(attrs: AttributeSet?) {
        if (attrs != null) {
            // Unset attributes fall back to the defaults below; the image resource uses -1, which
            // setEmojiRes treats as no image.
            val array = mContext.obtainStyledAttributes(attrs, R.styleable.LikeAnimationView)
            mViewType = array.getInt(R.styleable.LikeAnimationView_animationViewType, VIEW_TYPE_EMOJI)
            mBottomText = array.getString(R.styleable.LikeAnimationView_bottomAnimationText) ?: ""
            mMentionText = array.getString(R.styleable.LikeAnimationView_mentionAnimationText) ?: ""
            mBottomShadowVisibility = array.getBoolean(R.styleable.LikeAnimationView_bottomShadowVisibility, true)
            mMentionTextVisibility = array.getBoolean(R.styleable.LikeAnimationView_mentionTextVisibility, true)
            mImageRes = array.getResourceId(R.styleable.LikeAnimationView_imgResource, -1)
            array.recycle()
        }
    }

    private fun initDefaultValues() {
        mInfalter.inflate(R.layout.view_like_animation, this, true)

        // A mViewType outside both constants leaves the children with the visibilities from the
        // layout file.
        when (mViewType) {

            VIEW_TYPE_PIE_PROGRESS -> {
                animation_img.visibility = View.GONE
                animation_progress.visibility = View.VISIBLE
                animation_shadow.visibility = View.GONE
            }
            VIEW_TYPE_EMOJI -> {
                animation_img.visibility = View.VISIBLE
                animation_progress.visibility = View.GONE
                // INVISIBLE keeps the shadow's space in the layout, whereas the mention text below
                // uses GONE and gives its space up.
                animation_shadow.visibility = if (mBottomShadowVisibility) {
                    View.VISIBLE
                } else {
                    View.INVISIBLE
                }
                animation_info.visibility = if (mMentionTextVisibility) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            }
        }
        // Texts are pushed to their views in both view types; the image only applies in the emoji
        // type.
        setMentionText(mMentionText ?: "")
        setBottomText(mBottomText ?: "")
        setEmojiRes(mImageRes)
    }

    // Cancelling fires onAnimationCancel, which clears mInAnimation, so the shrink request that
    // follows is not blocked by the running-set guard.
    fun cancleAnimation() {
        mProcessingAnimation?.cancel()
        excuteChildAnimation(ANIMATION_TYPE_SHRINK)
    }

    fun excuteChildAnimation(type: Int) {
        fun getEnlargeAnimation(): Collection<Animator> = mutableListOf<Animator>().apply {
            val animatorImgRootX = ObjectAnimator.ofFloat(animation_img_root, "scaleX", 1.3f)
            val animatorImgRootY = ObjectAnimator.ofFloat(animation_img_root, "scaleY", 1.3f)
            // Both roots move up by 17 dp converted to pixels; the shrink set moves them back to
            // 0.
            val animatorImgRootTranslationY = ObjectAnimator.ofFloat(animation_img_root, "translationY", -DeviceUiUtils.dpToPx(17f).toFloat())
            val animatorInfoRootTranslationY = ObjectAnimator.ofFloat(animation_info_root, "translationY", -DeviceUiUtils.dpToPx(17f).toFloat())
            val animatorInfoRootAlpha = ObjectAnimator.ofFloat(animation_info_root, "alpha", 1f)
            addAll(arrayOf(animatorImgRootX, animatorImgRootY, animatorImgRootTranslationY, animatorInfoRootTranslationY, animatorInfoRootAlpha))
        }
        fun getShrinkAnimation() = mutableListOf<Animator>().apply {
            val animatorImgRootX = ObjectAnimator.ofFloat(animation_img_root, "scaleX", 1f)
            val animatorImgRootY = ObjectAnimator.ofFloat(animation_img_root, "scaleY", 1f)
            val animatorImgRootTranslationY = ObjectAnimator.ofFloat(animation_img_root, "translationY", 0f)
            val animatorInfoRootTranslationY = ObjectAnimator.ofFloat(animation_info_root, "translationY", 0f)
            val animatorInfoRootAlpha = ObjectAnimator.ofFloat(animation_info_root, "alpha", 0f)
            addAll(arrayOf(animatorImgRootX, animatorImgRootY, animatorImgRootTranslationY, animatorInfoRootTranslationY, animatorInfoRootAlpha))
        }
        // A request is dropped while a set runs or when it matches the current state, e.g. ENLARGE
        // then ENLARGE again does nothing, and SHRINK sent during the 150 ms enlarge is ignored.
        // The state is recorded right after start, not when the set ends.
        if (!mInAnimation && mCurrentAnimatioinType != type) {
            // The image is selected only for ENLARGE and deselected for SHRINK or any other type.
            animation_img.isSelected = type == ANIMATION_TYPE_ENLARGE
            val anim = AnimatorSet().apply {
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator?) {
                    }

                    override fun onAnimationCancel(animation: Animator?) {
                        mInAnimation = false
                        mProcessingAnimation = null
                    }

                    override fun onAnimationEnd(animation: Animator?) {
                        mInAnimation = false
                        mProcessingAnimation = null
                    }

                    override fun onAnimationStart(animation: Animator?) {
                        mInAnimation = true
                        // this@apply is the AnimatorSet itself, kept so cancleAnimation can cancel
                        // it.
                        mProcessingAnimation = this@apply
                    }
                })
                duration = 150
                playTogether(when (type) {
                    ANIMATION_TYPE_ENLARGE -> {
                        getEnlargeAnimation()
                    }
                    ANIMATION_TYPE_SHRINK -> {
                        getShrinkAnimation()
                    }
                    else -> {
                        getEnlargeAnimation()
                    }
                })
            }
            anim.start()
            mCurrentAnimatioinType = type
        }
    }

    fun setBottomText(bottomText: String) {
        mBottomText = bottomText
        animation_bottom_text.text = bottomText
    }

    // Ignored in the pie progress type and for -1, the value meaning no resource.
    fun setEmojiRes(resId: Int) {
        if (mViewType == VIEW_TYPE_EMOJI && resId != -1) {
            animation_img.setImageResource(resId)
        }
    }

    fun setMentionText(mentionText: String) {
        mMentionText = mentionText
        animation_info.text = mentionText
    }

    // Progress is forwarded only in the pie progress type; otherwise the call has no effect.
    fun setProgress(progress: Int) {
       if (mViewType == VIEW_TYPE_PIE_PROGRESS) {
           animation_progress.setProgress(progress)
       }
    }

    fun switchTheme() {
        // Looks up gray900 in the current theme and uses the resource it points to as the bottom
        // text color, so the attribute must reference a color resource.
        val typedValue = TypedValue()
        mContext.theme.resolveAttribute(R.attr.gray900, typedValue, true)
        animation_bottom_text.setTextColor(mContext.resources.getColor(typedValue.resourceId))
    }
    companion object {
        const val VIEW_TYPE_PIE_PROGRESS = 2001
        const val VIEW_TYPE_EMOJI = 2002
        const val ANIMATION_TYPE_ENLARGE = 1001
        const val ANIMATION_TYPE_SHRINK = 1002
    }

}
