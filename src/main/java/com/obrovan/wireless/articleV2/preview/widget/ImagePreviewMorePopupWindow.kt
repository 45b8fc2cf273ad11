package com.obrovan.wireless.articleV2.preview.widget

import android.view.Gravity
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obrovan.article.R
import com.obrovan.wireless.articleV2.preview.adapter.ImagePreviewgMoreListAdapter
import com.sybevik.jianshu.common.widget.dialogs.BaseDialogFragment

/**
 * The long-press menu of the image preview: see the original (with its size), save, share and
 * cancel. A tap reports the row type (ImagePreviewgMoreListAdapter.CONST_TYPE_*) and closes it.
 */
class ImagePreviewMorePopupWindow : BaseDialogFragment() {

    var mNeedSeeOriginal: Boolean = true
    var mMemoryCount: String = "0KB"
    var mMoreItemClickListener: (Int) -> Unit = {}

    override fun getLayoutId(): Int = R.layout.dialog_image_preview_more

    override fun initViews(view: View?) {
        val list = view?.findViewById<RecyclerView>(R.id.rv_image_preview_more) ?: return
        val adapter = ImagePreviewgMoreListAdapter(list.context)
        adapter.mNeedOriginalItem = mNeedSeeOriginal
        adapter.mImgMemoryCount = mMemoryCount
        adapter.mItemClickListener = { type ->
            dismiss()
            mMoreItemClickListener(type)
        }
        list.layoutManager = LinearLayoutManager(list.context)
        list.adapter = adapter
    }

    override fun onActivityCreated() {
        setGravity(Gravity.BOTTOM)
        setWidth(1f)
    }
}
