/*
 * Holds the fragment, note id and row position from a delete menu choice. When the confirm
 * dialog's positive button is pressed it sends the delete request by id, with a DeleteCallback
 * that reads these three fields.
 */
package com.sybevik.jianshu.ui.subscribe.addsubscribe;

import com.sybevik.jianshu.common.widget.dialogs.DialogUtils;
import com.sybevik.jianshu.core.http.ApiManager;

/**
 * 点删除后弹出对话框，用户点确定，开始删除的回调
 *
 */
class DeleteConfirmListener implements DialogUtils.PositiveCallback {

    final NoteListFragment fragment;
    final long noteId;
    final int position;

    DeleteConfirmListener(NoteListFragment fragment, long id, int position) {
        this.fragment = fragment;
        noteId = id;
        this.position = position;
    }

    @Override
    public void onPositiveClicked() {
        // The callback is built at click time, so it captures the note that is at this position
        // when the user confirms.
        ApiManager.getResponseBean(String.valueOf(noteId), new DeleteCallback(this));
    }
}
