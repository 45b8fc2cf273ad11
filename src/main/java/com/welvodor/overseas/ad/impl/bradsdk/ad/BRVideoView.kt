/*
 * A video view that lays a full-size cover image over the player, loads that cover from a URL,
 * takes it away again, resizes itself to a given aspect ratio and passes the parallel-play switch
 * to the base player. The cover view is created in initView, created again by addCover after
 * removeCover has dropped it, and reset to null by removeCover.
 */
package com.welvodor.overseas.ad.impl.bradsdk.ad

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import com.bumptech.glide.c
import com.bumptech.glide.i
import com.welvodor.overseas.ad.Trace
import com.welvodor.overseas.ad.impl.bradsdk.player.VideoView

class BRVideoView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null): VideoView(context, attributeSet) {
    private var mImageView: ImageView? = null

    override fun initView() {
        super.initView()

        // Added after super.initView so the cover is drawn above any views the base class added
        // before it.
        addCoverImageView()
    }

    private fun addCoverImageView(){
        mImageView = ImageView(context)
        val lp = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        addView(mImageView, lp)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        tag = "BRVideoView_View"
    }

    fun addCover(coverUrl: String) {
        if (context == null) {
            Trace.d("BRAdSDK", "【BRVideoView】[addCover] context is null")
            return
        }

        // Builds a fresh overlay after an earlier removeCover cleared the reference.
        if (mImageView == null) {
            addCoverImageView()
        }

        Trace.d("BRAdSDK", "【BRVideoView】[addCover] url: $coverUrl")

        mImageView?.let{
            val request: c = i.b(context).a(coverUrl)
            request.c_4()
            request.a(it)
        }
    }

    fun removeCover() {
        Trace.d("BRAdSDK", "【BRVideoView】[removeCover]")
        for (i in 0..this.childCount) {

            val child = this.getChildAt(i)

            // Every ImageView child is removed, not only the cover, and the reference is cleared.
            if (child is ImageView) {
                Trace.d("BRAdSDK", "【BRVideoView】[removeCover] 开始播放了，把cover去掉")
                this.removeView(child)
                mImageView = null
            }
        }
    }

    fun resizeView(w: Int, h: Int){
        // Posted so the change runs on the view's message queue; if layoutParams is null, nothing
        // changes.
        post {
            layoutParams?.let { params ->
                params.width = w

                // Keeps the aspect ratio of w by h: w=320, h=180 gives rate 0.5625, so the height
                // becomes 180.
                val rate = h * 1.0f / w * 1.0f
                params.height = ((rate) * params.width).toInt()
            }
            Trace.d("BRAdSDK", "【BRVideoView】[resizeView] w: ${layoutParams?.width} & height: ${layoutParams?.height}")
        }
    }

    fun enableParallelPlay(enable: Boolean){
        Trace.d("BRAdSDK", "【BRVideoView】[enableParallelPlay] enableParallelPlay: $enable")

        setEnableParallelPlay(enable)
    }


}
