/*
 * Builds one inflated SubjectEditView tag per SubjectModel for a FlowLayout. Tag clicks go to
 * mTagClickListener with the tag's position, and the default listener does nothing.
 */
package com.sybevik.jianshu.ui.subscribe.addsubscribe.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.sybevik.jianshu.common.view.flowlayout.FlowLayout
import com.sybevik.jianshu.common.view.flowlayout.TagAdapter
import com.sybevik.jianshu.core.http.models.SubjectModel
import com.sybevik.jianshu.ui.subscribe.addsubscribe.widget.SubjectEditView
import com.obrovan.haruki.R

class SubjectFlowTagAdapter(var mContext: Context, data: MutableList<SubjectModel>) : TagAdapter<SubjectModel>(data) {

    var mInflater: LayoutInflater = LayoutInflater.from(mContext)
    var mTagClickListener: (Int) -> Unit = { }

    override fun getView(parent: FlowLayout?, position: Int, t: SubjectModel?): View {
        val view = mInflater.inflate(R.layout.item_subject_edit, parent, false)
        val subjectEditView = view.findViewById<SubjectEditView>(R.id.subject_edit_view)
        // Reads the model through getItem(position) rather than the t parameter. A null name shows
        // as empty text.
        subjectEditView.setTagText(getItem(position).name ?: "")
        // The position is captured when the view is built. If the data changes, the caller must
        // rebuild the views, or clicks report stale indices.
        subjectEditView.mViewClickListener = { mTagClickListener(position) }
        return view
    }
}
