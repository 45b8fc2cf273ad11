/*
 * Click handler for a notebook row's follow button. It sends a logged-out user to the login route
 * and otherwise starts a request whose result goes to a NotebookFollowCallback built around this
 * listener. The notebook's current flag decides which API call is made. The flag itself is left
 * untouched here; the callback flips it once the request succeeds.
 */
package com.obrovan.jshulib.flow.adapter;

import android.app.Activity;
import android.view.View;

import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.models.flow.FlowGroupNotebook;
import com.sybevik.jianshu.core.utils.LoginChecker;

import jianshu.foundation.bus.BusinessBus;

class NotebookFollowClickListener implements View.OnClickListener {
    final RecommendAuthorAdapter.RecommendAuthorViewHolder2 viewHolder;
    final FlowGroupNotebook notebook;
    final RecommendAuthorAdapter.RecommendAuthorViewHolder2 holder;
    final String notebookId;

    NotebookFollowClickListener(RecommendAuthorAdapter.RecommendAuthorViewHolder2 viewHolder, FlowGroupNotebook notebook, RecommendAuthorAdapter.RecommendAuthorViewHolder2 holder, String notebookId) {
        this.viewHolder = viewHolder;
        this.notebook = notebook;
        this.holder = holder;
        this.notebookId = notebookId;
    }

    @Override
    public void onClick(View v) {
        if (!LoginChecker.isLoggedIn()) {
            // The login route is posted only from an Activity context; from any other context the
            // tap does nothing.
            if (viewHolder.context instanceof Activity) {
                BusinessBus.post(viewHolder.context, "login/start_login");
            }
            return;
        }

        final boolean subscribed = notebook.isFollowed();
        NotebookFollowCallback callback = new NotebookFollowCallback(this);

        if (subscribed) {
            ApiManager.getInstance().subscribeNovel(notebookId, callback);
        } else {
            ApiManager.getInstance().subscribeNotebook(notebookId, callback);
        }
    }
}
