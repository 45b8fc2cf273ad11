package com.sybevik.jianshu.common.view.cardslideview

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * A row of cards that snaps one card to the middle, with part of each neighbour showing at the sides.
 * The adapter sizes its cards from mItemRate and mSideOffsetPercent, which setData hands it.
 */
class CardSlideView<T> @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : RecyclerView(context, attrs) {

    /** A card's height to its width. */
    var itemRate = 1.2f

    /** How much of a card's width each neighbour shows beside it. */
    var sideOffsetPercent = 0.1f

    init {
        layoutManager = LinearLayoutManager(context, HORIZONTAL, false)
        clipToPadding = false
        PagerSnapHelper().attachToRecyclerView(this)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Padding of half the space beside a card centres the first and the last card too.
        val side = ((w - w / (1 + 2 * sideOffsetPercent)) / 2).toInt()
        setPadding(side, paddingTop, side, paddingBottom)
    }

    fun setData(data: List<T>?, adapter: BaseGallaryListAdapter<T>) {
        adapter.mItemRate = itemRate
        adapter.mSideOffsetPercent = sideOffsetPercent
        adapter.disableFooter()
        adapter.setItems(ArrayList(data ?: emptyList()))
        this.adapter = adapter
    }

    fun setCurrentItem(position: Int, smooth: Boolean) {
        if (smooth) smoothScrollToPosition(position) else scrollToPosition(position)
    }
}
