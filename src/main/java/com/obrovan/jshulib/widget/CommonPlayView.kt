/*
 * A play/pause button that shows one of three icons for a play state and forwards clicks to a
 * listener. With XML attributes, construction reads the initial state, inflates
 * middle_view_common_play, draws the icon and registers itself as click listener. Built without
 * attributes it does none of that, so renderView must run before setViewStatus. setViewStatus then
 * swaps the icon whenever the caller's playback state changes.
 */
package com.obrovan.jshulib.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.obrovan.jshulib.R
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import org.jetbrains.anko.imageResource

class CommonPlayView @JvmOverloads constructor(private val mContext: Context, attributes: AttributeSet? = null, defStyleAttr: Int = 0)
    : FrameLayout(mContext, attributes, defStyleAttr), View.OnClickListener {

    private var mClickedListener: onViewClickedListener? = null

    // current play status
    private var mCurrentPlayStatus: Int = PLAYSTATUS_PAUSE

    private var mInflater: LayoutInflater? = null

    /**
     * Set only by renderView; any earlier read throws UninitializedPropertyAccessException.
     */
    private lateinit var mInfaltedView: View

    /**
     * Calls the listener first, then reports the click to the analytics tracking helper.
     */
    @SensorsDataInstrumented
    override fun onClick(v: View?) {
        mClickedListener?.onViewClicked()
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    init {
        mInflater = LayoutInflater.from(mContext)

        extractAttrs(attributes)
    }

    fun extractAttrs(attributes: AttributeSet?) {
        attributes?.let {
            val typeArray = mContext.obtainStyledAttributes(attributes, R.styleable.CommonPlayView)

            // The XML playStatus falls back to PLAYSTATUS_PAUSE when absent.
            mCurrentPlayStatus = typeArray.getInt(R.styleable.CommonPlayView_playStatus, PLAYSTATUS_PAUSE)
            typeArray.recycle()

            renderView()

            setOnClickListener(this)
        }
    }

    fun getViewStatus(): Int {
        return mCurrentPlayStatus
    }

    fun renderView() {
        mInfaltedView = mInflater!!.inflate(R.layout.middle_view_common_play, this, true)

        setViewStatus(mCurrentPlayStatus)
    }

    fun setOnViewClickedListener(listener: onViewClickedListener) {
        mClickedListener = listener
    }

    /**
     * PAUSE shows the play icon, PLAYING the pause icon and PAUSE_PAID the paid play icon; any
     * other value is stored and then throws IllegalStateException, so the -1 is never used.
     */
    fun setViewStatus(currentViewStatus: Int) {
        mCurrentPlayStatus = currentViewStatus
        var playIconRes: Int
        playIconRes = when (currentViewStatus) {
            PLAYSTATUS_PAUSE -> {
                R.drawable.icon_audio_play
            }
            PLAYSTATUS_PLAYING -> {
                R.drawable.icon_audio_pause
            }
            PLAYSTATUS_PAUSE_PAID -> {
                R.drawable.icon_audio_play_pay
            }
            else -> {
                throwViewException()
                -1
            }
        }

        val iv = mInfaltedView.findViewById<ImageView>(R.id.common_play_view_status)
        iv.imageResource = playIconRes

    }

    fun throwViewException() {
        throw IllegalStateException("Should Initialize CommonPlayView View Status!!!")
    }

    companion object {
        const val PLAYSTATUS_PAUSE = 1001
        const val PLAYSTATUS_PLAYING = 1002
        const val PLAYSTATUS_PAUSE_PAID = 1003
    }

    /**
     * Single callback, fired once per click on the view.
     */
    interface onViewClickedListener {
        fun onViewClicked()
    }
}
