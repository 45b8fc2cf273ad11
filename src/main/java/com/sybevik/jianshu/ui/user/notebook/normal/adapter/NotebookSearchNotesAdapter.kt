/*
 * Shows search results for a notebook in a RecyclerView and turns taps on them into navigation
 * routes. Each row's view type is the item's own type: items of type 260 are inflated as note rows
 * with NoteHolder, and type 261 as headers with HeaderHolder. Note rows store their SearchNote in
 * the view tag and use the adapter as their click listener. onClick then chooses a BusinessBus
 * route by the clicked view's id, posts an analytics event, and reports the click to the Sensors
 * tracker on every path it takes.
 */
package com.sybevik.jianshu.ui.user.notebook.normal.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter
import com.sybevik.jianshu.common.util.ViewUtils
import com.sybevik.jianshu.core.http.models.SearchNote
import com.sybevik.jianshu.core.http.models.SearchingResultItem
import com.sybevik.jianshu.jsuser.R
import com.sybevik.jianshu.ui.user.collection.search.holde.HeaderHolder
import com.sybevik.jianshu.ui.user.collection.search.holde.NoteHolder
import com.obrovan.wireless.tracker.EventTracker
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import java.util.HashMap
import jianshu.foundation.bus.BusinessBus

class NotebookSearchNotesAdapter(var mContext: Context) : AutoFlipOverRecyclerViewAdapter<SearchingResultItem>(), View.OnClickListener {
    /**
     * The returned type is passed unchanged to onCreateItemViewHolder as viewType, so an item's
     * type decides which holder is built for it.
     */
    override fun getViewType(position: Int): Int {
        val item = getItem(position)
        return item.type
    }

    override fun onBindItemViewHolder(holder: BaseRecyclerViewAdapter.ThemeViewHolder, position: Int) {
        super.onBindItemViewHolder(holder, position)
        val item = getItem(position)
        // Every item whose type is not 260 is cast to HeaderHolder, so it must have been created
        // through the 261 branch.
        if (item.type == 260) {
            val note = item.note
            val vHolder = holder as NoteHolder
            vHolder.bind(vHolder, note)
            val itemView = holder.itemView
            // onClick's search_note_root branch casts this tag back to SearchNote, so the tag must
            // stay a SearchNote.
            itemView.tag = note
            itemView.setOnClickListener(this)
        } else {
            bindNoteHead(holder as HeaderHolder)
        }
    }

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerViewAdapter.ThemeViewHolder? {
        val context = parent.context
        if (viewType == 260) {
            // Passing false for attachToRoot leaves the view detached, so the RecyclerView can add
            // it itself.
            val searchNoteView = LayoutInflater.from(context).inflate(R.layout.item_search_note, parent, false)
            return NoteHolder(searchNoteView)
        } else if (viewType == 261) {
            val headView = LayoutInflater.from(context).inflate(R.layout.header_search_article, parent, false)
            return HeaderHolder(headView)
        }
        return null
    }

    private fun bindNoteHead(holder: HeaderHolder) {

    }

    @SensorsDataInstrumented
    override fun onClick(v: View) {
        // A repeated click returns early but is still reported to the Sensors tracker, like the
        // normal path at the end.
        if (ViewUtils.isRepeatClick(v)) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
            return
        }

        if (mContext == null) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
            return
        }

        val id = v.id
        when (id) {
            R.id.view_root -> {
                // Here the tag must be an Int position. getItem then yields the item whose
                // searchKey is posted to the search detail route with argument 4.
                val position = v.tag as Int
                val item = getItem(position)
                val searchKey = item.searchKey
                BusinessBus.post(mContext, "mainApps/to_search_detail", 4, searchKey)
                val trackMap = HashMap<String, String>()
                // 0.toString() gives the string "0".
                trackMap["page_from"] = 0.toString()
                //文集
                trackMap["click_from"] = "文集"
                EventTracker.trackEventMap(v.context, "search_result", trackMap)
            }
            R.id.search_note_root -> {
                val searchNote = v.tag as SearchNote
                // Shared notes open the article detail with the id as a String and a source label.
                // Other notes open the preview with the raw id and -1.
                if (searchNote.shared) {
                    BusinessBus.post(mContext, "article/callArticleDetailActivity",
                            searchNote.id.toString(), "文章搜索")
                } else {
                    BusinessBus.post(mContext, "mainApps/article_preview", searchNote.id, -1)
                }
                EventTracker.trackContextListEvent(mContext,
                        "click_object_search_note_result",
                        EventTracker.toStringList("origin"),
                        EventTracker.toList("文集"))
            }
            R.id.view_all_root -> {
                // The tag is used as a list position despite the variable name. The item's
                // searchKey is posted with argument 8 rather than the 4 used by view_root.
                val searchKey = v.tag as Int
                val viewAllSearch = getItem(searchKey)
                val viewAllKey = viewAllSearch.searchKey
                BusinessBus.post(mContext, "mainApps/to_search_detail",
                        8, viewAllKey)
            }
            else -> {
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v)

    }
}
