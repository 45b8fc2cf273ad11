/*
 * Shows a list of UserRB authors in a RecyclerView, one InterestAuthorItemLayout row per user.
 * getViewType gives every position the single CONST_TYPE_AUTHOR type, so onCreateItemViewHolder
 * inflates view_interest_author and onBindItemViewHolder hands each row its UserRB through
 * setItemData.
 */
package com.sybevik.jianshu.ui.home.main.follow.makefriend.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter
import com.sybevik.jianshu.core.http.models.UserRB
import com.sybevik.jianshu.ui.home.main.follow.makefriend.view.InterestAuthorItemLayout
import com.obrovan.haruki.R

class SameInterestsAuthorsAdapter(var mContext: Context) :
    AutoFlipOverRecyclerViewAdapter<UserRB>() {

    /**
     * Created on first use from mContext and reused for every row inflated afterwards.
     */
    private val mInflater by lazy { LayoutInflater.from(mContext) }

    override fun onBindItemViewHolder(holder: BaseRecyclerViewAdapter.ThemeViewHolder, position: Int) {
        val viewType = getViewType(position)
        when (viewType) {
            CONST_TYPE_AUTHOR -> {

                // The cast only works if the root of view_interest_author is an
                // InterestAuthorItemLayout; any other root throws ClassCastException here.
                val v = holder.itemView as InterestAuthorItemLayout

                v.setItemData(getItem(position))
            }
        }
    }

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerViewAdapter.ThemeViewHolder? {
        return when (viewType) {
            CONST_TYPE_AUTHOR -> {
                // Passing parent with attachToRoot false applies the parent's layout params, while
                // leaving RecyclerView to attach the row itself.
                val itemView = mInflater.inflate(R.layout.view_interest_author, parent, false)

                InterestAuthorViewHolder(itemView)
            }
            else -> super.onCreateItemViewHolder(parent, viewType)
        }
    }

    class InterestAuthorViewHolder(itemView: View) : BaseRecyclerViewAdapter.ThemeViewHolder(itemView)

    /**
     * Every position maps to the author type, whatever the position.
     */
    override fun getViewType(position: Int): Int {

        return CONST_TYPE_AUTHOR
    }

    companion object {
        const val CONST_TYPE_AUTHOR = 1001
    }

}
