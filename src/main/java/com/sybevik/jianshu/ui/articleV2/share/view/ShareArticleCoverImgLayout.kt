/*
 * Renders one cover choice for the share-as-picture screen from a ShareArticleCoverModel. Type
 * 3001 shows the take-photo view and hides the image and the selection mark. Types 3002 and 3003
 * load the cover image and show the selection mark when isSelected is true. Any other type leaves
 * the views as they were. Views are reached through a lazy id cache.
 */
package com.sybevik.jianshu.ui.articleV2.share.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.sybevik.jianshu.common.glide.ImageLoader
import com.sybevik.jianshu.common.util.ShortcutHelper
import com.sybevik.jianshu.common.view.rounded_imageview.RoundedImageView
import com.sybevik.jianshu.core.http.models.ShareArticleCoverModel
import com.obrovan.haruki.R
import jianshu.foundation.util.UrlUtils

class ShareArticleCoverImgLayout @JvmOverloads constructor(
    mContext: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(mContext, attrs, defStyleAttr) {


    private var viewCache: java.util.HashMap<Int, View?>? = null
    private lateinit var mItem:ShareArticleCoverModel

    fun setData(item: ShareArticleCoverModel) {
        mItem = item
        val modelType = mItem.modelType
        // Handles content first, then selection state below. The two steps are split, but they
        // branch on the same types.
        when (modelType) {
            3001 -> {
                showTakePhotoLayout(item)
            }
            3002, 3003 -> {
                showCoverImage(item)
            }
            else -> {
            }
        }

        when (modelType) {
            3001 -> {
                this.findCachedViewById(R.id.share_article_photo_selected)!!.visibility = View.GONE
            }
            3002, 3003 -> {
                updateSelectedState(item)
            }
            else -> {
            }
        }


    }

    private fun updateSelectedState(item: ShareArticleCoverModel) {
        val selected = item.isSelected
        val selectedView = this.findCachedViewById(R.id.share_article_photo_selected)
        // For types 3002 and 3003, isSelected must be non-null, or the !! operator throws.
        selectedView!!.visibility = if (selected!!) View.VISIBLE else View.GONE
    }

    private fun showTakePhotoLayout(item: ShareArticleCoverModel) {
        val takePhotoView = this.findCachedViewById(R.id.share_article_photo_takephoto)
        takePhotoView!!.visibility = View.VISIBLE
        val stencilView = this.findCachedViewById(R.id.share_article_photo_stencil)
        stencilView!!.visibility = View.GONE
    }

    private fun showCoverImage(item: ShareArticleCoverModel) {
        val coverImgUrl = item.url
        // The same pixel size is used both for the resized URL and for the loader's target
        // dimensions.
        val coverImgSize = ShortcutHelper.dp2px(100f)

        val takePhotoView = this.findCachedViewById(R.id.share_article_photo_takephoto)
        takePhotoView!!.visibility = View.GONE

        val stencilView = this.findCachedViewById(R.id.share_article_photo_stencil)
        stencilView!!.visibility = View.VISIBLE

        // With an empty URL the stencil is still made visible but no load starts, so it keeps
        // whatever it showed before.
        if (!TextUtils.isEmpty(coverImgUrl)) {
            // The URL is first made into a full network URL, then a resized variant is requested
            // at that size.
            val addHostCoverImgUrl = UrlUtils.toValidNetworkUrl(coverImgUrl)
            val url = UrlUtils.getResizedImageUrl(addHostCoverImgUrl, coverImgSize, coverImgSize)
            ImageLoader.loadImage(
                context,
                this.findCachedViewById(R.id.share_article_photo_stencil) as RoundedImageView,
                url,
                coverImgSize,
                coverImgSize,
                0,
                0
            )
        }
    }

    fun findCachedViewById(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        // Null results are stored but treated as misses, so missing views are searched for again
        // on later calls.
        var view: View? = viewCache!![id]
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view
    }

}
