package com.obrovan.wireless.articleV2.preview

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.PagerAdapter

import com.sybevik.jianshu.core.http.models.ImageInfo
import com.obrovan.article.R

class SamplePagerAdapter(var mContext: Context) : PagerAdapter() {
    private var mImageInfos: List<ImageInfo>? = null
    var itemClickListener: (() -> Unit) = {}

    override fun instantiateItem(container: ViewGroup, position: Int): View {
        // The cast requires the root of view_image_preview to be an ImagePreviewItemlayout. It is
        // inflated unattached so it can be added explicitly below.
        val itemlayout = LayoutInflater.from(mContext).inflate(R.layout.view_image_preview, container, false) as ImagePreviewItemlayout
        itemlayout.setItemData(mImageInfos?.get(position))
        itemlayout.onItemClickListener = itemClickListener
        container.addView(itemlayout)
        return itemlayout
    }

    override fun isViewFromObject(v: View, `object`: Any): Boolean {
        // The page view itself is the key object returned from instantiateItem, so identity is
        // enough.
        return v === `object`
    }

    override fun getCount(): Int {
        // With no list set there are zero pages, so instantiateItem never reads a null list.
        return if (mImageInfos == null) 0 else mImageInfos!!.size
    }

    /**
     * Removes the specified view from its parent.
     * @param container The view from which the specified view is to be removed
     * @param position The position of the view to be removed
     * @param object The same object that was returned by
     * [instantiateItem].
     */
    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    fun setItems(imageInfos: List<ImageInfo>) {
        mImageInfos = imageInfos
    }
}
