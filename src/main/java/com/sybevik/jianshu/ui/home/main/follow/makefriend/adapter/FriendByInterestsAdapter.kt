/*
 * Shows hobbies as image-checker tiles. Every position reports one view type, so
 * onCreateItemViewHolder always inflates the same checker layout. onBindViewHolder passes the
 * hobby at that position and the shared itemClickListener to the InterestCheckerItemLayout root,
 * then lets the base class finish binding.
 */
package com.sybevik.jianshu.ui.home.main.follow.makefriend.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter
import com.sybevik.jianshu.core.http.models.HobbyModel
import com.sybevik.jianshu.ui.home.main.follow.makefriend.view.InterestCheckerItemLayout
import com.obrovan.haruki.R

/**
 * 功能描述：通过你的兴趣找朋友adapter
 */
class FriendByInterestsAdapter(var mContext: Context) : BaseRecyclerViewAdapter<HobbyModel>() {

    private val mInflater: LayoutInflater by lazy {
        LayoutInflater.from(mContext)
    }

    override fun getViewType(position: Int): Int {
        return CONST_TYPE_IMAGE_CHECKER
    }

    /**
     * Defaults to a no-op. Assign it before rows are bound, because its current value is handed to
     * each tile at bind time.
     */
    var itemClickListener: () -> Unit = {}

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): ThemeViewHolder? {
        when (viewType) {
            CONST_TYPE_IMAGE_CHECKER -> {
                val view = mInflater.inflate(R.layout.view_interest_checker, parent, false)
                return InterestImageChecker(view)
            }
        }
        return null
    }

    override fun onBindViewHolder(holder: ThemeViewHolder, position: Int) {
        val itemViewType = getViewType(position)
        when (itemViewType) {
            // The as? cast leaves the row untouched if the inflated root is not an
            // InterestCheckerItemLayout.
            CONST_TYPE_IMAGE_CHECKER -> {
                (holder.itemView as? InterestCheckerItemLayout)?.setImageData(getItem(position), itemClickListener)
            }
        }
        // The base binding still runs after the tile has been filled.
        super.onBindViewHolder(holder, position)
    }

    companion object {
        const val CONST_TYPE_IMAGE_CHECKER = 1001
    }

    class InterestImageChecker(itemView: View) : ThemeViewHolder(itemView)
}
