/*
 * Binds recycle-bin notes to rows that show the title and how long remains until the note is
 * destroyed; the update time, flag and image views are hidden. The activity supplies two
 * callbacks, one for a tap and one for a long press. Each view holder receives them at creation
 * and attaches them to its row on each bind, along with that row's position and note. Paging
 * listeners and item storage come from the AutoFlipOverRecyclerViewAdapter base class.
 */
package com.sybevik.jianshu.ui.user.recyclenotes

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter
import com.sybevik.jianshu.core.http.models.RecyclerNoteRsp
import com.sybevik.jianshu.jsuser.R

class RecyclerNoteAdapter(private val itemClick: (position: Int, recyclerNote: RecyclerNoteRsp) -> Unit,
                          private val itemLongClick: (position: Int, recyclerNote: RecyclerNoteRsp) -> Unit) : AutoFlipOverRecyclerViewAdapter<RecyclerNoteRsp>() {

    override fun onBindItemViewHolder(holder: BaseRecyclerViewAdapter.ThemeViewHolder?, position: Int) {
        super.onBindItemViewHolder(holder, position)
        // Only RecyclerNoteViewHolder rows get note data; other holder types are left to the base
        // class bind called above.
        if (holder is RecyclerNoteViewHolder) {
            holder.bindRecyclerNote(position, getItem(position))
        }
    }

    override fun onCreateItemViewHolder(parent: ViewGroup?, viewType: Int): BaseRecyclerViewAdapter.ThemeViewHolder {
        // attachToRoot is false because the RecyclerView adds the row to its parent itself.
        val view = LayoutInflater.from(parent?.context).inflate(R.layout.item_note_self, parent, false)
        return RecyclerNoteViewHolder(view, itemClick, itemLongClick)
    }

    /**
     * Holds the row's views, looked up once per holder, and rebinds them for each note the holder
     * is reused for.
     */
    class RecyclerNoteViewHolder(itemView: View, private val itemClick: (position: Int, recyclerNote: RecyclerNoteRsp) -> Unit,
                                 private val itemLongClick: (position: Int, recyclerNote: RecyclerNoteRsp) -> Unit) : BaseRecyclerViewAdapter.ThemeViewHolder(itemView) {

        private val title : TextView = itemView.findViewById(R.id.title)
        private val tvUpdateTime: TextView = itemView.findViewById(R.id.tv_update_time)
        private val tvFlag: TextView = itemView.findViewById(R.id.tv_flag)
        private val ivImage: ImageView = itemView.findViewById(R.id.image)
        private val tvCompileTime: TextView = itemView.findViewById(R.id.last_compiled_time)

        fun bindRecyclerNote(position: Int, recyclerNote: RecyclerNoteRsp) {
            val context = itemView.context
            title.text = recyclerNote.title
            // These views are set INVISIBLE rather than GONE, so they still take up their layout
            // space.
            tvUpdateTime.visibility = View.INVISIBLE
            tvFlag.visibility = View.INVISIBLE
            ivImage.visibility = View.INVISIBLE
            var text: String? = null
            // A value of 0 days shows the to_be_delete text, and any other count is put into
            // delete_after_days. For example, 3 gives that string formatted with 3.
            if (recyclerNote.days_before_destroy == 0) {
                text = context.getString(R.string.to_be_delete)
            } else {
                text = context.getString(R.string.delete_after_days, recyclerNote.days_before_destroy)
            }
            tvCompileTime.text = text
            // Listeners are replaced on each bind, so a reused holder reports the position and
            // note it was most recently bound to.
            itemView.setOnLongClickListener(object : View.OnLongClickListener {
                override fun onLongClick(v: View?): Boolean {
                    itemLongClick(position, recyclerNote)
                    // Returning true consumes the long press, so the touch is not also handled as a click.
                    return true
                }

            })
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    itemClick(position, recyclerNote)
                }

            })
        }
    }
}
