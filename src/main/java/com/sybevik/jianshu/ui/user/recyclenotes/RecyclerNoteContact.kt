/*
 * Defines the contract between the recycle-bin screen and its presenter. The presenter loads pages
 * and restores or permanently deletes notes, and the view shows the results and the progress and
 * removes the row the user last acted on.
 */
package com.sybevik.jianshu.ui.user.recyclenotes

import com.sybevik.jianshu.common.mvp2.BasePresenter
import com.sybevik.jianshu.common.mvp2.BaseView
import com.sybevik.jianshu.core.http.models.RecyclerNoteRsp

interface RecyclerNoteContact{

    interface Presenter : BasePresenter{
        fun requestNoteList(page: Int)
        fun deleteNoteInRecycleBinComplete(noteId: Long)
        fun restoreNoteFromRecycleBin(noteId: Long)
    }

    interface View : BaseView<Presenter>{
        /**
         * page is passed back so the view can tell a first load or refresh from an appended page;
         * notes may be null.
         */
        fun onRequestNoteListSuccess(page: Int, notes: List<RecyclerNoteRsp>?)
        fun onRequestNoteListFailed(page: Int)
        fun removeCurrentItem()
        fun showRefreshProgress()
        fun hideRefreshProgress()
    }
}
