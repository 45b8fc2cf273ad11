/*
 * Receives the result of a notebook follow request started by NotebookFollowClickListener,
 * reaching the notebook, the row's views and the follow-text helper through that listener's
 * fields. onSuccess updates the model and logs events, and onCompleted then hides the progress bar
 * and redraws the follow button from the notebook's flag.
 */
package com.obrovan.jshulib.flow.adapter;

import android.view.View;

import com.sybevik.jianshu.core.http.models.NovelOrNoteBookSubscribeRB;
import com.sybevik.jianshu.core.http.models.flow.FlowGroupNotebook;
import com.obrovan.jshulib.response.ResponseSubscriber;
import com.obrovan.wireless.tracker.EventTracker;

class NotebookFollowCallback extends ResponseSubscriber<NovelOrNoteBookSubscribeRB> {

    final NotebookFollowClickListener clickListener;

    NotebookFollowCallback(NotebookFollowClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onCompleted() {
        clickListener.holder.progressBar.setVisibility(View.GONE);
        clickListener.holder.followButton.setText(clickListener.viewHolder.getFollowText(clickListener.notebook.isFollowed()));
        clickListener.holder.followButton.setSelected(clickListener.notebook.isFollowed());
    }

    @Override
    public void onFailure(int status, String message) {
        super.onFailure(status, message);
    }

    @Override
    public void onSuccess(NovelOrNoteBookSubscribeRB responseBean) {
        super.onSuccess(responseBean);
        FlowGroupNotebook notebook = clickListener.notebook;
        // The local flag flips only on success, so after a failed request onCompleted redraws the
        // button in its old state. The event below and the tracking call both read the new value.
        notebook.setFollowed(!notebook.isFollowed());
        postFollowEvent(clickListener.notebook.isFollowed(), clickListener.notebook.getId());
        if (clickListener.notebook.isFollowed()) {
            EventTracker.trackRecommendedActionClick(clickListener.viewHolder.context, clickListener.notebook.getName(), "文集");
        }
    }
}
