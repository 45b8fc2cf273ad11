/*
 * Makes the recycle-bin server calls through ApiManager and reports each result to the activity it
 * was built with. Lists are fetched 15 notes per page. Page 1 also shows the pull-to-refresh
 * spinner, and onCompleted hides it after any page. Restore and permanent delete both end by
 * removing the activity's last clicked row, showing a toast and logging an EventTracker event, but
 * only in onSuccess.
 */
package com.sybevik.jianshu.ui.user.recyclenotes

import com.sybevik.jianshu.common.util.SafeToast
import com.sybevik.jianshu.core.http.ApiManager
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback
import com.sybevik.jianshu.core.http.models.RecyclerNoteRsp
import com.sybevik.jianshu.core.http.models.ResponseBean
import com.sybevik.jianshu.jsuser.R
import com.obrovan.wireless.tracker.EventTracker

class RecyclerNotePresenter(val activity: RecycleNotesActivity): RecyclerNoteContact.Presenter {

    override fun deleteNoteInRecycleBinComplete(noteId: Long) {
        // There is no onFailure override here, so a failed delete is handled only by
        // DefaultHttpCallback and the row stays in the list.
        ApiManager.getInstance().deleteRecycledNote(noteId, object : DefaultHttpCallback<ResponseBean>(){

            override fun onSuccess(model: ResponseBean?) {
                activity.removeCurrentItem()
                SafeToast.showShort(activity, activity.getString(R.string.has_deleted))
                EventTracker.trackEventAndLog(activity, "delete_note_forever")
            }

        })
    }


    override fun requestNoteList(page: Int) {
        // Only the first page shows the refresh spinner, but the hide in onCompleted runs for
        // every page.
        if (page == 1) {
            activity.showRefreshProgress()
        }
        ApiManager.getInstance().getRecyclerNotes(page, 15, object : DefaultHttpCallback<List<RecyclerNoteRsp>>(){
            override fun onSuccess(model: List<RecyclerNoteRsp>?) {
                activity.onRequestNoteListSuccess(page, model)
            }

            override fun onFailure(code: Int, msg: String?) {
                // The base failure handling runs before the view is told; the view then chooses
                // between the failed view and a footer error.
                super.onFailure(code, msg)
                activity.onRequestNoteListFailed(page)
            }

            override fun onCompleted() {
                activity.hideRefreshProgress()
            }
        })
    }

    override fun restoreNoteFromRecycleBin(noteId: Long) {
        // The large progress is shown before the call and dismissed in onCompleted.
        activity.showLargeProgress()
        ApiManager.getInstance().restoreNote(noteId, object : DefaultHttpCallback<ResponseBean>(){
            override fun onSuccess(model: ResponseBean?) {
                activity.removeCurrentItem()
                SafeToast.showShort(activity, activity.getString(R.string.has_restored))
                EventTracker.trackEventAndLog(activity, "restore_note")
            }

            override fun onCompleted() {
                activity.dismissLargeProgress()
            }

        })
    }

    /**
     * start loads page 1; it is used for the first load, for pull-to-refresh and for retry.
     */
    override fun start() {
        requestNoteList(1)
    }
}
