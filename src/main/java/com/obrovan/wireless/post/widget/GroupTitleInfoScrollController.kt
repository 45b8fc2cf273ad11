/*
 * Reports through a callback whether a linear list has scrolled so far that its first item is
 * mostly hidden. It answers true unless item 0 is the first visible item and its view shows enough
 * of itself.
 */
package com.obrovan.wireless.post.widget

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class GroupTitleInfoScrollController {


    companion object {

        /**
         * Pixel threshold for how far item 0's top may move above the list before it counts as
         * scrolled.
         */
        const val CONST_MAX_TOTAL_INSTANCE = 300;

    }


    /**
     * The listener is called only when recyclerView is non-null and has a LinearLayoutManager;
     * otherwise nothing is reported.
     */
    fun calculateScrollDistance(recyclerView: RecyclerView?, listener: (Boolean) -> Unit) {
        val layoutManager = recyclerView?.layoutManager as? LinearLayoutManager
        layoutManager?.apply {

            // Only the first item is measured; any other position counts as scrolled past
            val firstVisiblePosition: Int? = findFirstVisibleItemPosition().takeIf {
                it == 0
            }

            firstVisiblePosition?.run {
                findViewByPosition(firstVisiblePosition)?.run {

                    println(
                            "height = " + height + "--------- top = " + top + "  bottom = " + bottom
                    )
                    // height - bottom is how far the item's top sits above the list edge. Height
                    // 800 with bottom 400 gives 400, which is over 300, so true. Bottom 600 gives
                    // 200, so false.
                    listener.invoke(((height - bottom > CONST_MAX_TOTAL_INSTANCE)))
                } ?: run {

                    // Position 0 is reported first, but it has no attached view, so it counts as
                    // scrolled.
                    listener.invoke(true)
                }

            } ?: run {
                listener.invoke(true)
            }

        }

    }
}
