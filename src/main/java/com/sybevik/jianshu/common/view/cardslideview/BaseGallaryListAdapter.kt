/*
 * Extends the auto-flip-over recycler adapter with two zero-initialised float settings and an
 * inflater created once from the constructor's context.
 */
package com.sybevik.jianshu.common.view.cardslideview

import android.content.Context
import android.view.LayoutInflater

import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter

open class BaseGallaryListAdapter<T>(var context: Context) : AutoFlipOverRecyclerViewAdapter<T>() {
    var mItemRate = 0f

    var mSideOffsetPercent = 0f

    protected var mInflater: LayoutInflater = LayoutInflater.from(context)

}
