/*
 * Sizes an empty placeholder cell as a square and forwards its clicks to a settable callback.
 * setEmptyData looks up the view with id empty_root on every call, then changes that view's
 * existing layout params in place.
 */
package com.obrovan.wireless.post.view

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import com.sybevik.jianshu.common.util.DeviceUiUtils
import com.obrovan.group.R

class PostEmptyAddItemLayout : RelativeLayout {

    constructor(context: Context): this(context,null)

    constructor(context: Context, attrs: AttributeSet?): this(context, attrs,0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int):super(context,attrs,defStyleAttr)


    /**
     * Lazy, so the width is read once on first use and kept after that.
     */
    private val wScreen by lazy { context.resources.displayMetrics.widthPixels }

    private val mDP30 by lazy { DeviceUiUtils.dpToPx(30f) }

    /**
     * Defaults to a no-op, so clicks before a listener is assigned do nothing.
     */
    var mItemClickListener: () -> Unit = {}

    fun setEmptyData(){
        // Square item: a third of the screen width after the 30dp margins
        findViewById<PostEmptyAddItemLayout>(R.id.empty_root)?.layoutParams?.apply {
            // Integer division: with a 1080px width and 30dp at 90px, (1080 - 90) / 3 gives 330px
            // per side.
            val size = (wScreen - mDP30) / 3
            height = size
            width = size
        }

        findViewById<PostEmptyAddItemLayout>(R.id.empty_root).setOnClickListener {
            mItemClickListener.invoke()
        }
    }


}
