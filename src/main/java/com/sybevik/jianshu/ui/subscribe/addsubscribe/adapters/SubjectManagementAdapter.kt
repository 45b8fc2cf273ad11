/*
 * Lists SubjectModels as SubjectEditView rows that can be reordered and deleted. Each row's view
 * state comes from the model's edit-mode and editable flags. Delete and click actions are sent
 * back through two listener fields whose defaults do nothing.
 */
package com.sybevik.jianshu.ui.subscribe.addsubscribe.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter
import com.sybevik.jianshu.core.http.models.SubjectModel
import com.sybevik.jianshu.ui.subscribe.addsubscribe.widget.SubjectEditView
import com.obrovan.haruki.R
import java.util.Collections

class SubjectManagementAdapter(var mContext: Context) : AutoFlipOverRecyclerViewAdapter<SubjectModel>() {

    var mInflater: LayoutInflater = LayoutInflater.from(mContext)

    var mDeleteItemListener: (Int) -> Unit = { }
    var mOnItemClicklistener: (SubjectModel) -> Unit = { }

    /**
     * Moves one item by swapping it step by step with its neighbours. For example, from 1 to 3
     * swaps (1,2) then (2,3), and the others shift back one place. Both indices must lie within
     * allItems.
     */
    fun itemMove(fromPosition: Int, toPosition: Int) {
        if (fromPosition < toPosition) {
            for (i in fromPosition until toPosition) {
                Collections.swap(allItems, i, i + 1)
            }
        } else {
            for (i in fromPosition downTo toPosition + 1) {
                Collections.swap(allItems, i, i - 1)
            }
        }
        notifyItemMoved(fromPosition, toPosition)
    }

    override fun onBindItemViewHolder(holder: BaseRecyclerViewAdapter.ThemeViewHolder?, position: Int) {
        val view = holder?.itemView?.findViewById<SubjectEditView>(R.id.subject_edit_view) ?: return
        val subjectModel = getItem(position) ?: return
        view.setTagText(subjectModel.name ?: "")
        if (subjectModel.inEditMode) {
            // A null editable counts as editable. Edit mode picks 1001 and normal mode picks 1002,
            // while editable == false always gives 1003.
            val viewState = if (subjectModel.editable != false) {
                1001
            } else {
                1003
            }
            view.switchViewStatus(viewState, subjectModel.isSubjectSelected)
        } else {
            val viewState = if (subjectModel.editable != false) {
                1002
            } else {
                1003
            }
            view.switchViewStatus(viewState, subjectModel.isSubjectSelected)
        }
        // Delete reports the item's current position, while a click reports the model itself.
        view.mEditDeleteListener = {
            val currentPosition = allItems.indexOfFirst { it === subjectModel }
            if (currentPosition >= 0) {
                // The lookup is by identity at tap time, so earlier moves or removals do not skew
                // the index. It does nothing if the model is gone.
                mDeleteItemListener(currentPosition)
            }
        }

        view.mViewClickListener = {
            mOnItemClicklistener(subjectModel)
        }
    }

    override fun onCreateItemViewHolder(parent: ViewGroup?, viewType: Int): BaseRecyclerViewAdapter.ThemeViewHolder {
        // Every view type inflates the same row layout.
        return BaseRecyclerViewAdapter.ThemeViewHolder(mInflater.inflate(R.layout.item_subject_edit_added, parent, false))
    }

}
