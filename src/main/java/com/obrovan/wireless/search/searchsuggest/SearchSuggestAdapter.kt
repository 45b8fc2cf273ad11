/*
 * Builds the rows of a search-suggestion list, where each item's type code selects one of four
 * view holders: users, collections, notes or books. getViewType returns the item's type,
 * onCreateItemViewHolder inflates the holder for that type, and onBindItemViewHolder casts the
 * item to the model class for that type and passes it to the holder's bindData. The search key set
 * through updateSearchKey is read only when note rows are bound. It must therefore be updated
 * before the list is refreshed, or note titles are highlighted with the old text. Each holder also
 * installs a click listener that logs a tracking event and opens a destination screen.
 */
package com.obrovan.wireless.search.searchsuggest

import android.app.Activity
import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter
import com.sybevik.jianshu.common.glide.ImageLoader
import com.sybevik.jianshu.common.util.DeviceUiUtils
import com.sybevik.jianshu.common.view.rounded_imageview.RoundedImageView
import com.sybevik.jianshu.core.http.models.SearchSuggestModel
import com.bumptech.glide.Glide
import com.obrovan.jshulib.manager.NotebookOpener
import com.obrovan.search.R
import com.obrovan.wireless.tracker.EventTracker
import jianshu.foundation.bus.BusinessBus

class SearchSuggestAdapter : AutoFlipOverRecyclerViewAdapter<SearchSuggestModel.BaseSuggestBean>() {
    /**
     * Read only by note rows, and replaced wholesale by updateSearchKey; other row types ignore
     * it.
     */
    private var searchKey = ""

    override fun getViewType(position: Int): Int {
        // The item's own type field drives holder selection, so it must equal one of the TYPE_
        // constants below to get a suggestion row; any other value falls back to the base
        // adapter's holder.
        return getItem(position).type
    }

    companion object {
        /**
         * Public getters with private setters keep these codes readable outside but not
         * reassignable from callers; the values must match the type field carried by the models.
         */
        var TYPE_USER = 1
            private set
        var TYPE_COLLECTION = 2
            private set
        var TYPE_NOTE = 3
            private set
        var TYPE_BOOK = 4
            private set
    }

    fun updateSearchKey(searchKey: String) {
        this.searchKey = searchKey
    }

    override fun onBindItemViewHolder(viewHolder: ThemeViewHolder?, position: Int) {
        // The when matches on the holder's view type, and the is-check guards against a holder of
        // another class. The cast then assumes an item of that type is the matching model class; a
        // different class throws ClassCastException.
        super.onBindItemViewHolder(viewHolder, position)
        when (viewHolder?.itemViewType) {
            TYPE_USER -> if (viewHolder is SuggestUserViewHolder) viewHolder.bindData(getItem(position) as SearchSuggestModel.UsersBean)
            TYPE_COLLECTION -> if (viewHolder is SuggestCollectionViewHolder) viewHolder.bindData(getItem(position) as SearchSuggestModel.CollectionsBean)
            TYPE_NOTE -> if (viewHolder is SuggestNoteViewHolder) viewHolder.bindData(searchKey, getItem(position) as SearchSuggestModel.NotesBean)
            TYPE_BOOK -> if (viewHolder is SuggestBookViewHolder) viewHolder.bindData(getItem(position) as SearchSuggestModel.BooksBean)

        }
    }

    override fun onCreateItemViewHolder(parent: ViewGroup?, viewType: Int): ThemeViewHolder {
        // A null parent skips every branch, so creation then goes to the base adapter's
        // implementation.
        when (viewType) {
            TYPE_USER -> {
                if (parent != null) return SuggestUserViewHolder.newInstance(parent)
            }
            TYPE_COLLECTION -> {
                if (parent != null) return SuggestCollectionViewHolder.newInstance(parent)
            }
            TYPE_NOTE -> {
                if (parent != null) return SuggestNoteViewHolder.newInstance(parent)
            }
            TYPE_BOOK -> {
                if (parent != null) return SuggestBookViewHolder.newInstance(parent)
            }
        }
        return super.onCreateItemViewHolder(parent, viewType)
    }

    /**
     * Reuses the user row layout, showing iv_collection as a 45x60 dp cover instead of the avatar.
     */
    private class SuggestBookViewHolder(itemView: View) :
            BaseRecyclerViewAdapter.ThemeViewHolder(itemView) {
        val context: Context = itemView.context
        val tvTitle: TextView = mViewBuilder.setUnusedAttr(R.id.tv_title).setTextColorAttr(R.attr.gray900).build() as TextView
        val tvReads: TextView = mViewBuilder.setUnusedAttr(R.id.tv_fans).setTextColorAttr(R.attr.gray500).build() as TextView

        init {
            mViewBuilder.setUnusedAttr(R.id.tv_type).setTextColorAttr(R.attr.gray500).build<View>()
        }

        /**
         * Pixel sizes are computed once per holder: 5 dp icon padding, 60 dp cover height and 45
         * dp cover width.
         */
        val drawableSize = DeviceUiUtils.dpIntToPx(5)
        val novelHeight = DeviceUiUtils.dpIntToPx(60)
        val collectionSize = DeviceUiUtils.dpIntToPx(45)

        companion object {
            fun newInstance(parent: ViewGroup) = SuggestBookViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.holder_search_suggest_user, parent, false))
        }

        fun bindData(book: SearchSuggestModel.BooksBean) {
            tvTitle.text = book.name
            tvReads.text = context.getString(R.string.read_count, book.views_count)
            // Passing 0 clears the left drawable, so a recycled row that showed a paid book loses
            // the icon when bound to a free one.
            tvReads.setCompoundDrawablesWithIntrinsicBounds(if (book.isPaid) R.drawable.icon_feed_paid_note else 0, 0, 0, 0)
            tvReads.compoundDrawablePadding = drawableSize
            itemView.findViewById<RoundedImageView>(R.id.iv_collection).visibility = View.VISIBLE
            // The height is changed on the layout params and then assigned back, so that the view
            // picks up the new 60 dp size.
            val params = itemView.findViewById<RoundedImageView>(R.id.iv_collection).layoutParams
            params.height = this@SuggestBookViewHolder.novelHeight
            itemView.findViewById<RoundedImageView>(R.id.iv_collection).layoutParams = params
            // Width comes from collectionSize and height from novelHeight, giving the portrait
            // cover its 45x60 dp bounds.
            ImageLoader.loadRoundedImageWithSizeAndPlaceholder(context, itemView.findViewById<RoundedImageView>(R.id.iv_collection), book.image, collectionSize, novelHeight)
            itemView.findViewById<TextView>(R.id.tv_type).text = context.getString(R.string.serial)
            this.itemView.setOnClickListener {
                EventTracker.trackContextListEvent(context, "click_search_suggestion", EventTracker.toStringList("type"), EventTracker.toList("连载"))
                // The cast needs the row's context to be an Activity; any other context type
                // throws ClassCastException on click.
                NotebookOpener.openNotebook(context as Activity, book.notebook_id.toString(), "搜索建议")
            }

        }
    }
    /**
     * Shows a collection row in the shared user layout with a square 50 dp rounded image.
     */
    private class SuggestCollectionViewHolder(itemView: View) :
            BaseRecyclerViewAdapter.ThemeViewHolder(itemView) {
        val context: Context = itemView.context
        val tvTitle: TextView = mViewBuilder.setUnusedAttr(R.id.tv_title).setTextColorAttr(R.attr.gray900).build() as TextView
        val tvFans: TextView = mViewBuilder.setUnusedAttr(R.id.tv_fans).setTextColorAttr(R.attr.gray500).build() as TextView

        init {
            mViewBuilder.setUnusedAttr(R.id.tv_type).setTextColorAttr(R.attr.gray500).build<View>()
        }

        /**
         * Kept as a float and used for both width and height, so the image is square.
         */
        val collectionSize = DeviceUiUtils.dpToPx(50f)

        companion object {
            fun newInstance(parent: ViewGroup) = SuggestCollectionViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.holder_search_suggest_user, parent, false))
        }

        fun bindData(collection: SearchSuggestModel.CollectionsBean) {
            tvTitle.text = collection.getTitle()
            // The secondary line shows the collection's note count, formatted through the
            // article_x string.
            tvFans.text = context.getString(R.string.article_x, collection.notes_count)
            ImageLoader.loadRoundedImageWithSizeAndPlaceholder(context, itemView.findViewById<RoundedImageView>(R.id.iv_collection), collection.image, collectionSize, collectionSize)
            itemView.findViewById<RoundedImageView>(R.id.iv_collection).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.tv_type).text = context.getText(R.string.zhuan_ti)
            this.itemView.setOnClickListener {
                EventTracker.trackContextListEvent(context, "click_search_suggestion", EventTracker.toStringList("type"), EventTracker.toList("专题"))
                BusinessBus.post(context, "mainApps/callCollectionActivity", collection.getId().toString(), "")
            }
        }
    }

    /**
     * Context and text views are nullable here, so bindData reaches them through safe calls,
     * except for the Glide call, which asserts non-null.
     */
    private class SuggestUserViewHolder(itemView: View) :
            BaseRecyclerViewAdapter.ThemeViewHolder(itemView) {
        var context: Context? = itemView.context
        var tvTitle: TextView? = mViewBuilder.setUnusedAttr(R.id.tv_title).setTextColorAttr(R.attr.gray900).build() as TextView?
        var tvFans: TextView? = mViewBuilder.setUnusedAttr(R.id.tv_fans).setTextColorAttr(R.attr.gray500).build() as TextView?

        init {
            mViewBuilder.setUnusedAttr(R.id.tv_type).setTextColorAttr(R.attr.gray500).build<View>()
            // The root gets a pressed-state background and the bottom divider gets a list-divider
            // background, as well as the text colors.
            mViewBuilder.setUnusedAttr(R.id.root).setSecondaryPressBackground().build<View>()
            mViewBuilder.setUnusedAttr(R.id.bottom_divider).setListDividerBackground().build<View>()
        }

        companion object {
            fun newInstance(parent: ViewGroup) = SuggestUserViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.holder_search_suggest_user, parent, false))
        }

        fun bindData(userInfo: SearchSuggestModel.UsersBean) {
            tvTitle?.text = userInfo.nickname
            ImageLoader.loadAvatar(context, itemView.findViewById<ImageView>(R.id.iv_avatar), userInfo.avatar)
            itemView.findViewById<ImageView>(R.id.iv_avatar).visibility = View.VISIBLE
            tvFans?.text = context?.getString(R.string.follower_count_f, userInfo.followers_count)
            itemView.findViewById<TextView>(R.id.tv_type).text = context?.getString(R.string.zuo_zhe)
            // Only the first badge is shown. An image URL takes precedence, and otherwise icon
            // codes 1 to 4 map to the bundled badge drawables.
            if (userInfo.badges.size > 0) {
                val badge = userInfo.badges.get(0)
                when {
                    !TextUtils.isEmpty(badge?.image_url) -> {
                        itemView.findViewById<ImageView>(R.id.iv_badge).visibility = View.VISIBLE
                        Glide.with(context!!).load(badge.image_url).into(itemView.findViewById<ImageView>(R.id.iv_badge))
                    }
                    badge.icon == 1 -> itemView.findViewById<ImageView>(R.id.iv_badge).setImageResource(R.drawable.badge_1)
                    badge.icon == 2 -> itemView.findViewById<ImageView>(R.id.iv_badge).setImageResource(R.drawable.badge_2)
                    badge.icon == 3 -> itemView.findViewById<ImageView>(R.id.iv_badge).setImageResource(R.drawable.badge_3)
                    badge.icon == 4 -> itemView.findViewById<ImageView>(R.id.iv_badge).setImageResource(R.drawable.badge_4)
                }
                // Set after the when, so the badge view is visible whenever the list is non-empty,
                // whichever branch ran.
                itemView.findViewById<ImageView>(R.id.iv_badge).visibility = View.VISIBLE
            } else {
                // INVISIBLE rather than GONE, so the row keeps the badge's space and its layout
                // does not shift.
                itemView.findViewById<ImageView>(R.id.iv_badge).visibility = View.INVISIBLE
            }
            this.itemView.setOnClickListener {
                EventTracker.trackContextListEvent(context, "click_search_suggestion", EventTracker.toStringList("type"), EventTracker.toList("用户"))
                // Like the book row, this cast requires an Activity context when the row is
                // clicked.
                BusinessBus.post(context as Activity, "user/UserCenterActivity", userInfo.id.toString())
            }
        }
    }

    /**
     * Renders a note as one styled line: its title with the search key highlighted, followed by a
     * gray read count.
     */
    private class SuggestNoteViewHolder(itemView: View) :
            BaseRecyclerViewAdapter.ThemeViewHolder(itemView) {

        val tv = mViewBuilder.setUnusedAttr(R.id.tv).setTextColorAttr(R.attr.gray900).build() as TextView
        /**
         * The highlight color is resolved once per holder from a fixed color resource rather than
         * from the theme.
         */
        val highLightColor = itemView.context.resources.getColor(R.color.red_100)
        val readCountColor: Int

        init {
            val value = TypedValue()
            itemView.context.theme.resolveAttribute(R.attr.gray500, value, true)
            // This stores the resource id that the gray500 theme attribute resolves to, not a
            // color value; it is turned into a color at each bind.
            readCountColor = value.resourceId
        }

        companion object {
            fun newInstance(parent: ViewGroup) = SuggestNoteViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.holder_search_suggest_note, parent, false))
        }

        /**
         * Example: with key "ab" and title "xAbyab", the first match is at 1, so "xAb" is appended
         * with "Ab" colored and the title becomes "yab". The next match appends "yab" with "ab"
         * colored. The empty remainder has no match and ends the loop, which exits only through
         * the break.
         */
        fun bindData(key: String, note: SearchSuggestModel.NotesBean) {
            val stringBuilder = SpannableStringBuilder()
            var index = 0
            // The title is consumed from a copy, so the model keeps its full title for a later bind.
            var title = note.title
            // Highlights every case-insensitive match of the key, consuming the title as it goes
            while (index != -1) {
                // Lowercasing both sides makes the search case-insensitive. The text appended
                // comes from the unlowered title, so the original casing is shown.
                val currentIndex = title.toLowerCase().indexOf(key.toLowerCase())
                if (currentIndex == -1) {
                    stringBuilder.append(title)
                    break
                }
                stringBuilder.append(title.substring(0, currentIndex + key.length))
                // After appending up to the end of the match, the last key.length characters of
                // the builder are exactly the matched text, and only those are colored.
                stringBuilder.setSpan(ForegroundColorSpan(highLightColor), stringBuilder.length - key.length,
                        stringBuilder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                title = title.removeRange(0, currentIndex + key.length).toString()
            }
            // Two spaces separate the title from the read count appended next.
            stringBuilder.append("  ")
            val readBuilder = SpannableStringBuilder()
            readBuilder.append(itemView.context.getString(R.string.read_count, note.views_count))
            val color = itemView.context.resources.getColor(readCountColor)
            // The span covers the whole read-count text, so only that part takes the theme's gray.
            readBuilder.setSpan(ForegroundColorSpan(color), 0, readBuilder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            stringBuilder.append(readBuilder)
            tv.text = stringBuilder
            this.itemView.setOnClickListener {
                EventTracker.trackContextListEvent(itemView.context, "click_search_suggestion", EventTracker.toStringList("type"), EventTracker.toList("文章"))
                // The note id and a source label are posted to open the article detail screen.
                BusinessBus.post(itemView.context, "article/callArticleDetailActivity", note.id.toString(), "搜索建议")
            }

        }
    }

}
