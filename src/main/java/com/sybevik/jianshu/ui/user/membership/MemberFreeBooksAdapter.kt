/*
 * Lists member free books in a RecyclerView. The adapter inflates a card for each row and hands it
 * to MemberFreeBooksViewHolder, then calls render on each bind. render shows the book name, the
 * original price converted from fen to yuan and struck through, and a cover image with rounded
 * corners loaded by Glide. Clicking a row passes that row's model to the callback given to the
 * adapter. Each holder resolves its themed default image once, in its constructor, and reuses it
 * for every bind.
 */
package com.sybevik.jianshu.ui.user.membership

import android.annotation.SuppressLint
import android.graphics.Paint
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter
import com.sybevik.jianshu.common.glide.RoundedCornersTransformation
import com.sybevik.jianshu.common.util.DeviceUiUtils
import com.sybevik.jianshu.core.http.models.MemberFreeBooksRespModel
import com.sybevik.jianshu.jsuser.R
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import jianshu.foundation.util.ImageUrlUtil

/**
 * itemClick is passed to every holder when the holder is created; the holder calls it with the
 * model bound to the clicked row.
 */
class MemberFreeBooksAdapter(private val itemClick: (MemberFreeBooksRespModel) -> Unit) :
    AutoFlipOverRecyclerViewAdapter<MemberFreeBooksRespModel>() {

    override fun onCreateItemViewHolder(parent: ViewGroup?, viewType: Int): BaseRecyclerViewAdapter.ThemeViewHolder {
        // The view is inflated with attachToRoot set to false because RecyclerView attaches item
        // views itself.
        val view = LayoutInflater.from(parent?.context)
            .inflate(R.layout.item_user_member_free_books_card_list, parent, false)
        return MemberFreeBooksViewHolder(view, itemClick)
    }

    override fun onBindItemViewHolder(holder: BaseRecyclerViewAdapter.ThemeViewHolder?, position: Int) {
        // The base binding runs first. Holders of any other type get only that base binding,
        // because render is called only for MemberFreeBooksViewHolder.
        super.onBindItemViewHolder(holder, position)
        if (holder is MemberFreeBooksViewHolder) {
            holder.render(getItem(position))
        }
    }

    class MemberFreeBooksViewHolder(itemView: View, private val itemClick: (MemberFreeBooksRespModel) -> Unit) :
        BaseRecyclerViewAdapter.ThemeViewHolder(itemView) {

        /**
         * The corner radius is 2dp converted to pixels, computed once per holder.
         */
        private val radius = DeviceUiUtils.dpToPx(2f)
        private var defaultImageResId: Int = 0

        /**
         * tv_title is registered with mViewBuilder and given the text_color_1 attribute before
         * build. The theme's default_corner_image attribute is then resolved to a resource id. If
         * the attribute does not resolve, the id stays 0.
         */
        init {
            val resourceId = TypedValue()
            mViewBuilder.setUnusedAttr(R.id.tv_title)
            mViewBuilder.setTextColorAttr(R.attr.text_color_1)
            mViewBuilder.build()

            itemView.context.theme.resolveAttribute(R.attr.default_corner_image, resourceId, true)
            defaultImageResId = resourceId.resourceId
        }

        @SuppressLint("SetTextI18n")
        fun render(itemData: MemberFreeBooksRespModel) {
            itemView.findViewById<TextView>(R.id.tv_title).text = itemData.name
            // For example, an original_price of 1999 fen shows as ￥19.99.
            itemView.findViewById<TextView>(R.id.tv_serial_price).text = "￥" + fenToYuan(itemData.original_price)
            itemView.findViewById<TextView>(R.id.tv_serial_price).paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
            // The listener is set again on each bind, so a recycled row reports the model it
            // currently shows.
            itemView.setOnClickListener {
                itemClick.invoke(itemData)
            }
            // The URL is normalized and then resolved through ImageUrlUtil. The image is
            // center-cropped first and then rounded on all four corners. DiskCacheStrategy.RESULT
            // caches the transformed image. The themed default image covers both loading and
            // failure, and dontAnimate shows the result without a transition.
            Glide.with(itemView.context)
                .load(ImageUrlUtil.getImageUrl(ImageUrlUtil.normalizeUrl(itemData.image)))
                .bitmapTransform(
                    CenterCrop(itemView.context),
                    RoundedCornersTransformation(
                        itemView.context,
                        radius,
                        0,
                        RoundedCornersTransformation.CornerType.ALL
                    )
                )
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .error(defaultImageResId)
                .placeholder(defaultImageResId)
                .dontAnimate()
                .into(itemView.findViewById<ImageView>(R.id.iv_free_books_look_cover))
        }

        /**
         * 将以分为单位的金额转换为元
         */
        fun fenToYuan(fen: Long?): String {
            // Null and zero both return "0.00".
            if (fen == null || fen == 0L) {
                return "0.00"
            }
            val fenText = fen.toString()
            val stringBuilder = StringBuilder()
            // The last two digits are always the fen part. For example, 5 gives "0.05", 42 gives
            // "0.42", and 12345 splits into "123" and "45" to give "123.45".
            when (fenText.length) {
                1 -> stringBuilder.append("0.0").append(fenText)
                2 -> stringBuilder.append("0.").append(fenText)
                else -> {
                    val length = fenText.length
                    val substring = fenText.substring(0, length - 2)
                    stringBuilder.append(substring).append(".")
                    val substring1 = fenText.substring(length - 2)
                    stringBuilder.append(substring1)
                }
            }
            return stringBuilder.toString()
        }
    }
}
