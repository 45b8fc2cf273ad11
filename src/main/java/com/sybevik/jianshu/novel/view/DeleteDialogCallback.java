/*
 * Runs after the delete dialog answers and deletes the listener's chapter through its layout,
 * whatever action or arguments come back.
 */
package com.sybevik.jianshu.novel.view;

import jianshu.foundation.bus.BusinessBusObject;

class DeleteDialogCallback implements BusinessBusObject.AsyncCallResultListener {

    final DeleteClickListener listener;

    DeleteDialogCallback(DeleteClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void asyncCallResult(String action, Object... args) {
        listener.layout.deleteChapter(listener.chapterId);
    }

}
