/*
 * Shows one selectable interest tile from a HobbyModel. It sizes the tile so that two fit across
 * the screen, and draws the model's image with center crop and rounded corners as the background
 * of iv_interest. One helper keeps the checked state in step across three places: the model's
 * selected field, the checker's activated flag and the visibility of the shadow view. A tap on the
 * checker or the image toggles that state and then runs the caller's clickListener. The last Glide
 * target is kept so that a rebind clears the previous load first.
 */
package com.sybevik.jianshu.ui.home.main.follow.makefriend.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.sybevik.jianshu.common.glide.RoundedCornersTransformation
import com.sybevik.jianshu.common.util.DeviceUiUtils
import com.sybevik.jianshu.core.http.models.HobbyModel
import android.graphics.drawable.Drawable
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.obrovan.haruki.R
import jianshu.foundation.util.ImageUrlUtil
import org.jetbrains.anko.backgroundDrawable

class InterestCheckerItemLayout @JvmOverloads constructor(
    var mContext: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(mContext, attrs, defStyleAttr) {


    companion object {
        /**
         * Tile height is tile width multiplied by this ratio.
         */
        private const val COVER_IMAGE_RATE = 0.6363636f
    }

    /**
     * These lazy pixel sizes are computed once per view on first use; 165 by 105 dp bounds the
     * requested image URL.
     */
    private val mDP165 by lazy {
        DeviceUiUtils.dpToPx(165f)
    }
    private val mDP105 by lazy {
        DeviceUiUtils.dpToPx(105f)
    }
    private val mDP4 by lazy {
        DeviceUiUtils.dpToPx(4f)
    }
    /**
     * Screen width is read once, at first use.
     */
    private val wScreen by lazy {
        mContext.resources.displayMetrics.widthPixels
    }
    private val mConnerRadius by lazy {
        DeviceUiUtils.dpToPx(2f)
    }
    /**
     * Target of the latest image load, kept so the next setImageData can clear it.
     */
    private var mImageTarget: CustomTarget<Drawable>? = null

    fun setImageData(model: HobbyModel?, clickListener: (() -> Unit)) {
        //选中状态切换
        val switchSelectedStatus = fun(isSelected: Boolean) {
            model?.selected = isSelected
            findViewById<ImageView>(R.id.iv_checker).isActivated = isSelected
            findViewById<View>(R.id.shadow_placer).visibility =
                if (isSelected) View.VISIBLE else View.INVISIBLE
        }

        //点击事件
        val initViewFunction: ((model: HobbyModel?) -> Unit) = {
            arrayOf<View>(
                findViewById<ImageView>(R.id.iv_checker),
                findViewById<ImageView>(R.id.iv_interest)
            ).forEach {
                it.setOnClickListener {
                    // The current state is read from the activated flag, not from the model;
                    // switching before clickListener runs lets the listener see the updated
                    // model.selected.
                    val currentSelected = findViewById<ImageView>(R.id.iv_checker).isActivated
                    switchSelectedStatus(!currentSelected)
                    clickListener()
                }

            }
        }
        //设置兴趣图片宽高
        val offsetX = mContext.resources.getDimensionPixelSize(com.sybevik.jianshu.R.dimen.spacing_35dp)
        // Example: wScreen 1080 and offsetX 105 give wImage 487 by integer division, and hImage
        // 309, because 487 × 0.6363636 ≈ 309.9 is truncated.
        val wImage = (wScreen - offsetX) / 2
        val hImage = (wImage * COVER_IMAGE_RATE).toInt()
        // Sizing runs even when model is null; the image and the background shadow are made mDP4
        // smaller than shadow_placer.
        findViewById<View>(R.id.shadow_placer).layoutParams.apply {
            width = wImage
            height = hImage
        }
        findViewById<ImageView>(R.id.iv_interest).layoutParams.apply {
            width = wImage - mDP4
            height = hImage - mDP4
        }
        findViewById<View>(R.id.v_bg_shadow).layoutParams.apply {
            width = wImage - mDP4
        }

        model?.let {
            // A null selected counts as unselected.
            switchSelectedStatus(it.selected ?: false)
            findViewById<TextView>(R.id.tv_title).text = it.name

            val requestBuilder: RequestBuilder<Drawable> = Glide.with(mContext)
                .load(
                    ImageUrlUtil.widthLimitedUrl(
                        it.img,
                        mDP165,
                        mDP105
                    )
                )
                .transform(
                    CenterCrop(),
                    RoundedCornersTransformation(
                        mContext,
                        mConnerRadius,
                        0,
                        RoundedCornersTransformation.CornerType.ALL
                    )
                )
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .placeholder(com.sybevik.jianshu.R.drawable.select_pic_placeholder)
                .dontAnimate()
            // Clearing the old target cancels its pending request, so an earlier load cannot later
            // overwrite this model's image.
            mImageTarget?.let { target -> Glide.with(mContext).clear(target) }
            mImageTarget = requestBuilder.into(object : CustomTarget<Drawable>() {
                override fun onResourceReady(
                    resource: Drawable,
                    transition: Transition<in Drawable>?
                ) {
                    // The loaded drawable is set as the view's background, not as its image
                    // source.
                    findViewById<ImageView>(R.id.iv_interest).backgroundDrawable = resource
                }

                override fun onLoadCleared(placeholder: Drawable?) {
                }
            })

            // Click listeners are installed only when the model is non-null.
            initViewFunction(it)

        }
    }

}
