/*
 * Binds notebook search results into RecyclerView rows, with paging support from its base adapter.
 * Each row holder registers its themed views once. On bind it fills the cover, title, summary line
 * and follow button from a SearchBook, and a tap on the row opens the notebook. A tap on the
 * follow button sends a request whose callback writes the server's subscribed flag back into the
 * SearchBook and the button, so later binds of the same item show the returned state. switchTheme
 * re-resolves the divider, button and row backgrounds from the current theme.
 */
package com.obrovan.wireless.search.searchbook

import android.app.Activity
import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter
import com.sybevik.jianshu.common.glide.ImageLoader
import com.sybevik.jianshu.common.util.DeviceUiUtils
import com.sybevik.jianshu.common.view.rounded_imageview.RoundedImageView
import com.sybevik.jianshu.core.http.ApiManager
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback
import com.sybevik.jianshu.core.http.models.NovelOrNoteBookSubscribeRB
import com.sybevik.jianshu.core.http.models.SearchBook
import com.obrovan.jshulib.manager.NotebookOpener
import com.obrovan.search.R

class SearchBookAdapter : AutoFlipOverRecyclerViewAdapter<SearchBook>() {

    override fun onBindItemViewHolder(holder: BaseRecyclerViewAdapter.ThemeViewHolder?, position: Int) {
        super.onBindItemViewHolder(holder, position)
        // Holders of any other type are left as the base bound them.
        if (holder is SearchBookViewHolder) {
            holder.bindData(getItem(position))
        }
    }

    override fun onCreateItemViewHolder(parent: ViewGroup?, viewType: Int): BaseRecyclerViewAdapter.ThemeViewHolder {
        return SearchBookViewHolder(
            LayoutInflater.from(parent?.context).inflate(R.layout.holder_search_book, parent, false)
        )
    }

    class SearchBookViewHolder(itemView: View) : BaseRecyclerViewAdapter.ThemeViewHolder(itemView) {
        private val context: Context = itemView.context
        private val viewDivider: View = itemView.findViewById(R.id.item_devider)
        private val tvFollow: TextView = itemView.findViewById<View>(R.id.toggle_subscribe) as TextView
        private val rootView: RelativeLayout = itemView.findViewById<View>(R.id.item_rootview) as RelativeLayout
        /**
         * Cover size in pixels, 40 by 55 dp, computed once per holder and used both for the view
         * height and for the requested image size.
         */
        private val ivWidth = DeviceUiUtils.dipToPx(40)
        private val ivHeight = DeviceUiUtils.dipToPx(55)

        init {
            // Each block pairs one view id with one theme attribute and closes it with build()
            // before the next pair starts.
            mViewBuilder.apply {
                setUnusedAttr(R.id.title)
                setTextColorAttr(R.attr.text_color_1)
                build()
            }
            mViewBuilder.apply {
                setUnusedAttr(R.id.info)
                setTextColorAttr(R.attr.text_b1_color)
                build()
            }
            mViewBuilder.apply {
                setUnusedAttr(R.id.toggle_subscribe)
                setBackgroundAttr(R.attr.selector_shap_guanzhu)
                build()
            }
            mViewBuilder.apply {
                setUnusedAttr(R.id.desc)
                setTextColorAttr(R.attr.text_color_2)
                build()
            }
        }

        fun bindData(searchBook: SearchBook) {
            val ivLogo = itemView.findViewById<RoundedImageView>(R.id.image)
            // Only the height is forced here, and the width comes from the layout, while the image
            // is still requested at ivWidth.
            val param = ivLogo.layoutParams
            param.height = ivHeight
            ivLogo.layoutParams = param

            ImageLoader.loadRoundedImageWithSizeAndPlaceholder(
                context,
                itemView.findViewById(R.id.image),
                searchBook.image,
                ivWidth,
                ivHeight
            )
            itemView.findViewById<TextView>(R.id.title).text = searchBook.name
            // The format arguments go in this order: owner's nickname, note count, subscriber
            // count.
            itemView.findViewById<TextView>(R.id.desc).text =
                itemView.context.getString(R.string.colletion_managed_info, searchBook.user.nickname, searchBook.notes_count, searchBook.subscribers_count)

            val tvSubscribe = itemView.findViewById<View>(R.id.toggle_subscribe) as TextView
            // Selected state and label both follow the stored flag, so a recycled row never keeps
            // the previous item's button state.
            tvSubscribe.isSelected = searchBook.issubscribed()
            if (searchBook.issubscribed()) {
                tvSubscribe.text = itemView.context.getString(R.string.yi_guan_zhu)
            } else {
                tvSubscribe.text = context.getString(R.string.guan_zhu)
            }

            // Both requests share one callback, which sets the button from the response rather
            // than flipping it locally.
            tvSubscribe.setOnClickListener {
                if (searchBook.issubscribed()) {
                    ApiManager.getInstance().subscribeNovel(searchBook.notebook_id.toString(), getSubscribeNotebookApiCallBack(searchBook, tvSubscribe))
                } else {
                    ApiManager.getInstance().subscribeNotebook(searchBook.notebook_id.toString(), getSubscribeNotebookApiCallBack(searchBook, tvSubscribe))
                }
            }

            itemView.setOnClickListener {
                // The cast holds only when the row was inflated with an Activity context, and
                // otherwise it throws.
                NotebookOpener.openNotebook(itemView.context as Activity, searchBook.notebook_id.toString(), "搜索详情")
            }
        }

        private fun getSubscribeNotebookApiCallBack(searchBook: SearchBook, tvSubscribe: TextView): DefaultHttpCallback<NovelOrNoteBookSubscribeRB> {
            return object : DefaultHttpCallback<NovelOrNoteBookSubscribeRB>() {
                override fun onSuccess(model: NovelOrNoteBookSubscribeRB) {
                    // Writing the flag into searchBook keeps the list data in step, so a rebind
                    // after scrolling shows the same state as the button.
                    val isSubscribed = model.is_subscribed
                    searchBook.setIs_subscribed(isSubscribed)
                    tvSubscribe.isSelected = model.is_subscribed
                    tvSubscribe.text = context.getString(if (model.is_subscribed) R.string.yi_guan_zhu else R.string.guan_zhu)
                }
            }
        }

        override fun switchTheme(typedValue: TypedValue) {
            super.switchTheme(typedValue)
            val theme = itemView.context.theme
            // All three resolves reuse typedValue, so each resourceId must be read before the next
            // resolve overwrites it.
            theme.resolveAttribute(R.attr.listview_divider, typedValue, true)
            viewDivider.setBackgroundResource(typedValue.resourceId)
            theme.resolveAttribute(R.attr.selector_shap_guanzhu, typedValue, true)
            tvFollow.setBackgroundResource(typedValue.resourceId)
            theme.resolveAttribute(R.attr.press_selector, typedValue, true)
            rootView.setBackgroundResource(typedValue.resourceId)
        }
    }
}
