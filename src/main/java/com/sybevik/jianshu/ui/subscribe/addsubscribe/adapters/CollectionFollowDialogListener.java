/*
 * When the push reminder dialog reports it is finished, sends an addToNotebook request keyed by
 * the collection id plus the suffix ":collection", and hands the reply to a
 * CollectionFollowToastCallback that can show the server's message.
 */
package com.sybevik.jianshu.ui.subscribe.addsubscribe.adapters;

import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.callback.HttpCallback;
import com.obrovan.jshulib.widget.dialogs.PushReminderDialog;

class CollectionFollowDialogListener implements PushReminderDialog.Callback2 {
    final CollectionFollowCallback callback;

    CollectionFollowDialogListener(CollectionFollowCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onFinished() {
        ApiManager.getInstance().addToNotebook(callback.collection.id + ":collection", "", (HttpCallback) new CollectionFollowToastCallback(this));
    }
}
