/*
 * Shows an avatar over an optional decorative background image, both children of the
 * view_avatar_widget layout inflated into this FrameLayout. Construction inflates the layout,
 * reads sizes, border width and placeholder from XML, sizes both children, then shows the
 * placeholder with the background hidden. renderData later loads the avatar and, for a non-empty
 * URL, the background at those sizes. It switches the background's visibility and the avatar's
 * padding together.
 */
package com.obrovan.jshulib.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.sybevik.jianshu.common.glide.ImageLoader
import com.obrovan.jshulib.R
import jianshu.foundation.util.ImageUrlUtil
import org.jetbrains.anko.imageResource

/**
 * 带挂件的头像container
 */
class AvatarWidgetImageView @JvmOverloads constructor(
        private val mContext: Context, attributes: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(mContext, attributes, defStyleAttr) {

    private var mInflater: LayoutInflater? = null

    /**
     * Pixel sizes from getDimension, truncated by toInt; without XML attributes they stay 0, so
     * renderView sizes both children to 0.
     */
    private var mAvatarHeight: Int = 0
    private var mAvatarWidth: Int = 0
    private var mAvatarBgWidth: Int = 0
    private var mAvatarBgHeight: Int = 0
    /**
     * -1 means no border was set in XML; renderView then leaves the padding alone and renderData
     * pads by 0. Without attributes it stays 0, not -1.
     */
    private var mAvatarBorderWidth: Int = 0
    private var mPlaceHolderRes: Int = R.mipmap.tx_image

    /**
     * Inflation must come before renderView and initialStatus, which look up its children, and the
     * attributes must be read before renderView applies them.
     */
    init {
        mInflater = LayoutInflater.from(mContext)
        initDefaultValues()

        extractAttrs(attributes)

        renderView()

        initialStatus()
    }

    private fun extractAttrs(attributes: AttributeSet?) {
        attributes?.let {
            val typeArray = mContext.obtainStyledAttributes(attributes, R.styleable.AvatarWidgetImageView)

            mAvatarHeight = typeArray.getDimension(R.styleable.AvatarWidgetImageView_avatar_height, 0F).toInt()
            // Dividing by a ratio below 1 makes the background larger than the avatar: a 50 px
            // avatar height gives 70 px.
            mAvatarBgHeight = (mAvatarHeight / WIDGET_PADDING_RATIO).toInt()

            mAvatarWidth = typeArray.getDimension(R.styleable.AvatarWidgetImageView_avatar_width, 0F).toInt()
            mAvatarBgWidth = (mAvatarHeight / WIDGET_PADDING_RATIO).toInt()

            mAvatarBorderWidth = typeArray.getDimension(R.styleable.AvatarWidgetImageView_avatar_border_width, -1F).toInt()

            mPlaceHolderRes = typeArray.getResourceId(R.styleable.AvatarWidgetImageView_avatar_placeholder_res, R.mipmap.tx_image)

            typeArray.recycle()
        }

    }

    private var mViewStatus: Int = VIEW_STATUS_NO_WIDGET

    val viewWidgetStatus: Int
        get() = mViewStatus

    private fun initDefaultValues() {
        mInflater!!.inflate(R.layout.view_avatar_widget, this, true)
    }

    /**
     * Resets to the placeholder with the background hidden; it loads nothing.
     */
    fun initialStatus() {
        // 默认显示占位图
        var iconWidgetAvatar = findViewById<View>(R.id.iv_widget_avatar) as ImageView
        iconWidgetAvatar.imageResource = mPlaceHolderRes

        var iconWidgetBg = findViewById<View>(R.id.iv_widget_bg) as ImageView
        iconWidgetBg.visibility = View.INVISIBLE
    }

    /**
     * A non-empty avatarBgUrl shows the widget background with no avatar padding. A null or empty
     * one hides the background and pads the avatar by the border width, or by 0 when none is set.
     */
    fun renderData(avatarUrl: String?, avatarBgUrl: String?) {
        var iconWidgetAvatar = findViewById<ImageView>(R.id.iv_widget_avatar)
        ImageLoader.loadAvatarWithPlaceholder(mContext, iconWidgetAvatar.findViewById(R.id.iv_widget_avatar) as ImageView,
                ImageUrlUtil.getFittedImageUrl(avatarUrl, mAvatarWidth, mAvatarHeight), mPlaceHolderRes)

        var padding: Int

        // 边框处理
        if (avatarBgUrl != null && avatarBgUrl.isNotEmpty()) {
            // 有挂件
            padding = 0
        } else {
            // 无挂件
            padding = if (mAvatarBorderWidth != -1) mAvatarBorderWidth else 0
        }

        // Padding is set on every call, so a reused view that switches between having and not
        // having a background drops the old inset.
        iconWidgetAvatar.setPadding(padding, padding, padding, padding)

        var iconWidgetBg = findViewById<ImageView?>(R.id.iv_widget_bg)
        if (iconWidgetBg != null) {
            if (avatarBgUrl != null && avatarBgUrl.isNotEmpty()) {
                // Fetched only for a non-empty URL; otherwise the view is just made invisible and
                // keeps its last image.
                ImageLoader.loadImage(mContext,
                        iconWidgetBg.findViewById(R.id.iv_widget_bg) as ImageView,
                        ImageUrlUtil.getFittedImageUrl(avatarBgUrl, mAvatarBgWidth, mAvatarBgHeight),
                        mAvatarBgWidth, mAvatarBgHeight, 0, 0)
            }

            iconWidgetBg.visibility = if (avatarBgUrl != null && avatarBgUrl.isNotEmpty()) View.VISIBLE else View.INVISIBLE
        }
    }

    /**
     * Assigning layoutParams back is what makes the new sizes take effect, since it requests a
     * layout.
     */
    fun renderView() {
        var iconWidgetAvatar = findViewById<ImageView>(R.id.iv_widget_avatar)
        val lp = iconWidgetAvatar.layoutParams

        lp.width = mAvatarWidth
        lp.height = mAvatarHeight

        if (mAvatarBorderWidth != -1) {
            val padding = mAvatarBorderWidth
            iconWidgetAvatar.setPadding(padding, padding, padding, padding)
        }
        iconWidgetAvatar.layoutParams = lp


        var iconWidgetBg = findViewById<ImageView>(R.id.iv_widget_bg)
        val lpBg = iconWidgetBg.layoutParams
        lpBg.width = mAvatarBgHeight
        lpBg.height = mAvatarBgWidth
        iconWidgetBg.layoutParams = lpBg
    }

    companion object {
        const val VIEW_STATUS_OWN_WIDGET = 1001 //has own widget
        const val VIEW_STATUS_NO_WIDGET = 1002//no widget , default state
        private const val WIDGET_PADDING_RATIO = 0.71428573F
    }

}
