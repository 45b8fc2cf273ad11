/*
 * Handles the reply to a note delete request that was started from a confirmed dialog. At
 * construction it captures the note at the listener's position in the fragment's adapter. On
 * success it finds that note again, removes its row and shows a toast. On completion it closes the
 * fragment's progress dialog.
 */
package com.sybevik.jianshu.ui.subscribe.addsubscribe;

import com.sybevik.jianshu.R;
import com.sybevik.jianshu.common.util.SafeToast;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.models.ResponseBean;

/**
 * 删除操作的回调
 *
 */
class DeleteCallback extends DefaultHttpCallback<ResponseBean> {

    final DeleteConfirmListener listener;

    private final Object note;

    DeleteCallback(DeleteConfirmListener listener) {
        this.listener = listener;
        // The note is captured when the user confirms, so removal later targets this note even if
        // rows moved while the request was running.
        this.note = listener.fragment.noteAdapter.getNotes().get(listener.position);
    }

    /**
     * Removes the row holding the note captured when the request was made. Rows after it are rebound so
     * their positions shift.
     */
    @Override
    public void onSuccess(ResponseBean data) {
        // indexOf compares with equals, so it finds the captured note wherever it now sits in the
        // list.
        int index = listener.fragment.noteAdapter.getNotes().indexOf(note);
        // A negative index means the note is no longer listed, for example because a refresh
        // replaced the list; nothing is removed but the success toast still shows.
        if (index >= 0) {
            listener.fragment.noteAdapter.getNotes().remove(index);
            listener.fragment.noteAdapter.notifyItemRemoved(index);
            listener.fragment.noteAdapter.notifyItemRangeChanged(index, listener.fragment.noteAdapter.getNotes().size());
        }
        SafeToast.showShort(listener.fragment.getActivity(), listener.fragment.getString(R.string.delete_success));
    }

    @Override
    public void onCompleted() {
        // This closes the dialog that the menu opened before asking for confirmation, whether the
        // request succeeded or failed.
        listener.fragment.hideProgressDialog();
    }
}
