/*
 * Shows a percentage as text, plus five heart widgets that each cover a 20-point band, all
 * inflated from one layout into this frame. setProgress first resets every heart to 0. It then
 * fills the hearts before the current band to 100 and gives that band's heart a partial value
 * taken from the remainder.
 */
package com.obrovan.wireless.group.main.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import com.obrovan.group.R
import com.obrovan.wireless.group.main.widget.GroupHeartProgress

class GroupActivityProgressView @JvmOverloads constructor(mContext: Context, attributes: AttributeSet? = null, defStyleAttr: Int = 0) :
        FrameLayout(mContext, attributes, defStyleAttr) {

    private val mInfalter: LayoutInflater = LayoutInflater.from(mContext)

    init {
        initDefaultValues()
    }

    private fun initDefaultValues() {
        // Attaches the inflated layout to this view, so the findViewById calls in setProgress find
        // the text and heart views as its children.
        mInfalter.inflate(R.layout.view_group_activity_progress, this, true)
    }

    fun setProgress(progress: Int) {
        // Turns the position inside a 20-point band into a heart value from 0 to 95; for example,
        // 47 gives 47 % 20 = 7, and 7 * 5 = 35.
        val toHeartValue = { value: Int -> (value % 20) * 5 }
        // Sets every heart except the last in the list to 100 and gives the last the partial
        // value; each caller passes the hearts up to the current band, so the list is never empty.
        val fillHearts = { value: Int, hearts: List<GroupHeartProgress> ->
            (0..(hearts.size - 2)).forEach { i -> hearts[i].setProgress(100) }
            hearts.last().setProgress(toHeartValue(value))
        }
        val fillAll = { hearts: List<GroupHeartProgress> -> hearts.forEach { it.setProgress(100) } }
        // 填充进度文字
        findViewById<TextView>(R.id.progress_text).apply {
            text = "$progress%"
        }

        // Without this reset, hearts filled by an earlier, higher value would stay full when a
        // lower value is set.
        listOf(R.id.heart_20, R.id.heart_40, R.id.heart_60, R.id.heart_80, R.id.heart_100)
                .forEach { findViewById<GroupHeartProgress>(it).setProgress(0) }
        when {
            // Only hearts up to the band holding progress are set; later hearts stay at the 0 set
            // above.
            0 <= progress && progress <= 19 -> {
                findViewById<GroupHeartProgress>(R.id.heart_20).setProgress(toHeartValue(progress))
            }
            // At exactly 20, heart_20 is full and heart_40 gets 20 % 20 * 5 = 0.
            20 <= progress && progress <= 39 -> {
                val hearts = listOf(
                        findViewById<GroupHeartProgress>(R.id.heart_20),
                        findViewById(R.id.heart_40))
                fillHearts(progress, hearts)
            }
            40 <= progress && progress <= 59 -> {
                val hearts = listOf(
                        findViewById<GroupHeartProgress>(R.id.heart_20),
                        findViewById(R.id.heart_40),
                        findViewById(R.id.heart_60))
                fillHearts(progress, hearts)
            }
            60 <= progress && progress <= 79 -> {
                val hearts = listOf(
                        findViewById<GroupHeartProgress>(R.id.heart_20),
                        findViewById(R.id.heart_40),
                        findViewById(R.id.heart_60),
                        findViewById(R.id.heart_80))
                fillHearts(progress, hearts)
            }
            // For 85, the first four hearts are full and heart_100 gets 5 * 5 = 25.
            80 <= progress && progress <= 99 -> {
                val hearts = listOf(
                        findViewById<GroupHeartProgress>(R.id.heart_20),
                        findViewById(R.id.heart_40),
                        findViewById(R.id.heart_60),
                        findViewById(R.id.heart_80),
                        findViewById(R.id.heart_100))
                fillHearts(progress, hearts)
            }
            else -> {
                // Reached for 100 and for any other value outside 0..99; all five hearts are
                // filled.
                val hearts = listOf(
                        findViewById<GroupHeartProgress>(R.id.heart_20),
                        findViewById(R.id.heart_40),
                        findViewById(R.id.heart_60),
                        findViewById(R.id.heart_80),
                        findViewById(R.id.heart_100))
                fillAll(hearts)
            }
        }
    }
}
