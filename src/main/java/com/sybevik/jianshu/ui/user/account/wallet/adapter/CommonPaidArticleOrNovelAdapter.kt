/*
 * One recycler adapter serves both the paid-article list and the paid-serial list. The type given
 * to the constructor stays fixed for the adapter's life and picks both the row layout that
 * onCreateItemViewHolder inflates and the model class that onBindItemViewHolder casts each item
 * to. Items are held as Any, so the caller must only add models that match that type. Each holder
 * class binds its row's views when it is created and reapplies the row theme when switchTheme is
 * called.
 */
package com.sybevik.jianshu.ui.user.account.wallet.adapter

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter
import com.sybevik.jianshu.core.http.models.paid.MinePaidArticleModel
import com.sybevik.jianshu.core.http.models.paid.MinePaidNovelModel
import com.sybevik.jianshu.ui.user.account.wallet.fragment.PaidArticleOrNovelFragment
import com.sybevik.jianshu.ui.user.account.wallet.view.PaidArticleItemLayout
import com.sybevik.jianshu.ui.user.account.wallet.view.PaidNovelItemLayout
import com.obrovan.haruki.R

/**
 * 支持公用 透明使用
 * */
class CommonPaidArticleOrNovelAdapter(context: Context?, currentType: Int?) : AutoFlipOverRecyclerViewAdapter<Any>() {
    private var mContext: Context? = null
    private var mInfalter: LayoutInflater? = null

    /**
     * Only PAID_TYPE_ARTICLE and PAID_TYPE_NOVEL are recognised. Any other value, including this
     * -1 default or a null passed in, makes onCreateItemViewHolder return null and
     * onBindItemViewHolder do nothing.
     */
    private var mPaidType: Int? = -1

    init {
        mContext = context
        mInfalter = LayoutInflater.from(context)
        mPaidType = currentType
    }

    override fun onBindItemViewHolder(holder: ThemeViewHolder?, position: Int) {
        super.onBindItemViewHolder(holder, position)
        // The item is cast below without a check, so an item of the other model class throws a
        // ClassCastException.
        val model = getItem(position)

        //文章
        if (mPaidType == PaidArticleOrNovelFragment.PAID_TYPE_ARTICLE) {
            // The row is filled only if the holder's view really is the article layout. A holder
            // with any other view is left untouched rather than cast.
            if (holder?.itemView is PaidArticleItemLayout) {
                (holder.itemView as PaidArticleItemLayout).setData(model as MinePaidArticleModel)
            }
            //连载
        } else if (mPaidType == PaidArticleOrNovelFragment.PAID_TYPE_NOVEL) {
            if (holder?.itemView is PaidNovelItemLayout) {
                (holder.itemView as PaidNovelItemLayout).setData(model as MinePaidNovelModel)
            }
        }
    }

    override fun onCreateItemViewHolder(parent: ViewGroup?, viewType: Int): ThemeViewHolder? {
        //文章
        if (mPaidType == PaidArticleOrNovelFragment.PAID_TYPE_ARTICLE) {
            return PaidArticleItemViewHolder(mInfalter?.inflate(R.layout.item_paid_article, parent, false))
            //连载
        } else if (mPaidType == PaidArticleOrNovelFragment.PAID_TYPE_NOVEL) {
            return PaidNovelItemViewHolder(mInfalter?.inflate(R.layout.item_paid_novel, parent, false))
        }
        // This is reached only when mPaidType matches neither type constant.
        return null
    }

    class PaidArticleItemViewHolder(itemView: View?) : BaseRecyclerViewAdapter.ThemeViewHolder(itemView) {
        /**
         * bindViews runs once, when the holder is created, so later binds only need to call
         * setData.
         */
        init {
            if (itemView is PaidArticleItemLayout) {
                itemView.bindViews()
            }
        }

        override fun switchTheme(typedValue: TypedValue) {
            // The base theme switch runs first, then the row's own applyTheme. Unlike init, this
            // cast is not guarded by an is-check.
            super.switchTheme(typedValue)
            (itemView as PaidArticleItemLayout).applyTheme()
        }
    }

    class PaidNovelItemViewHolder(itemView: View?) : BaseRecyclerViewAdapter.ThemeViewHolder(itemView) {
        init {
            if (itemView is PaidNovelItemLayout) {
                itemView.bindViews()
            }
        }

        override fun switchTheme(typedValue: TypedValue) {
            super.switchTheme(typedValue)
            (itemView as PaidNovelItemLayout).applyTheme()
        }
    }
}
