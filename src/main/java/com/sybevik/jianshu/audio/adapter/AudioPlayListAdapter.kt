/*
 * Shows the audio play queue kept by AudioPlayManager as a list, marks the track that is playing,
 * and lets the user remove tracks or open the article behind one. The adapter reads its items from
 * the manager. Removals go through the manager, and the adapter then tells RecyclerView what
 * changed. lastPlayPosition keeps the row of the playing track, so updatePlayItem can redraw both
 * the old and the new row when playback switches. Each bind gives the holder a fresh removal
 * listener before bindDatas sets up its delete and article buttons.
 */
package com.sybevik.jianshu.audio.adapter

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ImageSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.sybevik.jianshu.R
import com.sybevik.jianshu.audio.manager.AudioPlayManager
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter
import com.sybevik.jianshu.common.base.theme.ThemeManager
import com.sybevik.jianshu.common.util.ActivityUtils
import com.sybevik.jianshu.core.http.models.AudioModel
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

import jianshu.foundation.bus.BusinessBus
import jianshu.foundation.util.DateFormatUtil

import org.jetbrains.anko.textColor

class AudioPlayListAdapter : BaseRecyclerViewAdapter<AudioModel>(){

    init {
        // Items are taken from the manager once here. Later removals are made through
        // AudioPlayManager.removeAudio and then announced with notify calls.
        items = AudioPlayManager.instance.getPlayList()

    }

    /**
     * A value of -1 means no playing row has been seen yet. Any other value is an adapter
     * position.
     */
    private var lastPlayPosition = -1

    /**
     * The delete icon is hidden when only one track is left, so the last track cannot be removed
     * from this list.
     */
    private val isShowDeleteIv: Boolean
        get() = items!!.size > 1

    /**
     * Every item is scanned and the last match wins, offset by headersCount. If no item is
     * playing, the previous value stays as it was rather than being reset.
     */
    private fun updateLastPlayPosition() {
        val size = items!!.size
        for (i in 0 until size) {
            if (AudioPlayManager.instance.isCurrentPlayAudio(items!![i])) {
                lastPlayPosition = headersCount + i
            }
        }
    }

    /**
     * Call this when playback switches. It redraws the previously playing row first, then the row
     * of audioModel; for example, item index 3 with 1 header redraws row 4. Exceptions from the
     * notify calls are printed and swallowed.
     */
    fun updatePlayItem(audioModel: AudioModel?) {
        try {
            if (lastPlayPosition != -1) {
                notifyItemChanged(lastPlayPosition)
            }
            // A null or absent model gives -1, so the second redraw is skipped.
            val indexOf = items!!.indexOf(audioModel)
            if (indexOf != -1) {
                notifyItemChanged(indexOf + headersCount)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onBindItemViewHolder(holder: BaseRecyclerViewAdapter.ThemeViewHolder?, position: Int) {
        super.onBindItemViewHolder(holder, position)
        val item = getItem(position)
        // Binding also records the playing row, which keeps lastPlayPosition current as rows are
        // bound.
        if (AudioPlayManager.instance.isCurrentPlayAudio(item)) {
            lastPlayPosition = position
        }
        val viewHolder = holder as AudioInfoViewHolder
        // The listener is replaced on every bind, so it refers to the holder of the current
        // binding.
        viewHolder.onRemoveItemListener = object : OnRemoveItemListener {
            override fun onRemoveItem(audioModel: AudioModel?) {
                AudioPlayManager.instance.removeAudio(audioModel)
                //这里需要判断删除后的列表是否还有元素
                if (AudioPlayManager.instance.getPlayListCount() > 1) {
                    // adapterPosition is read at click time rather than taken from the bind-time
                    // position.
                    notifyItemRemoved(holder.adapterPosition)
                } else {
                    notifyDataSetChanged()
                }
                //播放位置可能已经移动，因此需要重新更新位置
                updateLastPlayPosition()
            }
        }
        viewHolder.bindDatas(item, isShowDeleteIv)
    }

    override fun onCreateItemViewHolder(parent: ViewGroup?, viewType: Int): BaseRecyclerViewAdapter.ThemeViewHolder {
        return AudioInfoViewHolder.newInstance(parent);
    }

    interface OnRemoveItemListener {
        fun onRemoveItem(audioModel: AudioModel?)
    }

    class AudioInfoViewHolder(itemView: View) : BaseRecyclerViewAdapter.ThemeViewHolder(itemView) {
        private var tvAudioTitle: TextView? = null
        private var tvAudioDuration: TextView? = null
        private var tvArticleTitle: TextView? = null
        private var btnOriginArticle: TextView? = null
        private var ivDeleteItem: ImageView? = null
        var onRemoveItemListener: OnRemoveItemListener? = null

        init {
            tvAudioTitle = mViewBuilder.setUnusedAttr(R.id.tv_audio_title).setColor2fb1Text().build<TextView>()
            tvAudioDuration = mViewBuilder.setUnusedAttr(R.id.tv_audio_duration).setGray500Text().build<TextView>()
            tvArticleTitle = mViewBuilder.setUnusedAttr(R.id.tv_article_title).setGray500Text().build<TextView>()
            btnOriginArticle = mViewBuilder.setUnusedAttr(R.id.btn_origin_article).setGray550Text().build<TextView>()
            ivDeleteItem = mViewBuilder.setUnusedAttr(R.id.iv_delete_item).build()
        }

        /**
         * The playing track gets a trailing play icon and a red title, while other tracks use a
         * title color that depends on the theme. The click handlers are set even when audioModel
         * is null, and then they pass null on.
         */
        fun bindDatas(audioModel: AudioModel?, isShowDeleteIv: Boolean) {
            if (audioModel != null) {
                if (AudioPlayManager.instance.isCurrentPlayAudio(audioModel)) {
                    tvAudioTitle?.text = getPlayingSpan(audioModel.title)

                    tvAudioTitle?.textColor = itemView.context.resources.getColor(R.color.red_ea6f5a)
                } else {
                    tvAudioTitle?.text = audioModel.title

                    val colorId = if (ThemeManager.isNightTheme()) R.color.text_color_b1 else R.color.color_2f
                    tvAudioTitle?.textColor = itemView.context.resources.getColor(colorId)
                }
                tvAudioDuration?.text = DateFormatUtil.formatDuration(audioModel.duration.toLong())
                // Paid items show the paid icon left of the duration with a spacing_8dp gap.
                // Otherwise the padding and icon are cleared, because a recycled holder may still
                // show them from a paid item.
                if (audioModel.isPaid) {
                    tvAudioDuration?.setCompoundDrawablePadding(itemView.getContext().getResources().getDimensionPixelSize(R.dimen.spacing_8dp))
                    tvAudioDuration?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_feed_paid_book, 0, 0, 0);
                } else {
                    tvAudioDuration?.setCompoundDrawablePadding(0);
                    tvAudioDuration?.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
                tvArticleTitle?.text = audioModel.noteTitle
            }
            ivDeleteItem?.visibility = if (isShowDeleteIv) View.VISIBLE else View.GONE
            ivDeleteItem?.setOnClickListener(object: View.OnClickListener{
                @SensorsDataInstrumented
                override fun onClick(v: View?) {
                    onRemoveItemListener?.onRemoveItem(audioModel)
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                }
            })
            if (audioModel != null) {
                val isPrivateNote = audioModel.isAudioPrivate
                //如果是私密文章，则不显示更多内容的入口
                btnOriginArticle?.visibility = if (isPrivateNote) View.GONE else View.VISIBLE
            }
            btnOriginArticle?.setOnClickListener(object: View.OnClickListener {
                @SensorsDataInstrumented
                override fun onClick(v: View?) {
                    // Opens the article detail route with noteId as a string, using the activity
                    // found from the item view's context.
                    BusinessBus.post(ActivityUtils.getActivity(itemView.context), "article/callArticleDetailActivity", audioModel?.noteId?.toString(), "播放列表")
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                }
            })
        }

        /**
         * Two spaces are appended to the title and the play icon covers the final one, so the icon
         * sits one space after the text. For example, "Song" becomes "Song  " (6 chars) with the
         * span on 5..6. A null or empty title becomes a single space that the icon replaces
         * entirely.
         */
        private fun getPlayingSpan(title: String?): SpannableStringBuilder {
            var title: String? = title
            title = if (TextUtils.isEmpty(title)) " " else "$title  "
            val res = itemView.context.resources
            val drawable = res.getDrawable(R.drawable.icon_list_play)
            drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
            val imageSpan = ImageSpan(drawable, ImageSpan.ALIGN_BASELINE)
            val stringBuilder = SpannableStringBuilder(title)
            stringBuilder.setSpan(imageSpan, stringBuilder.length - 1, stringBuilder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            return stringBuilder
        }

        companion object {

            fun newInstance(parent: ViewGroup?): AudioInfoViewHolder {
                // attachToRoot is false so the parent's layout params apply while RecyclerView
                // adds the view itself.
                val itemView = LayoutInflater.from(parent?.getContext()).inflate(R.layout.media_item_audio_info, parent, false)
                return AudioInfoViewHolder(itemView)
            }
        }
    }
}
