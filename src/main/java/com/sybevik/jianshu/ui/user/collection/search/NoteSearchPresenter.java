/*
 * Builds search requests for one collection's notes from the activity's current query and order,
 * and routes each response by page. Page 1 fills or fails the whole screen, while later pages
 * append or mark the list footer as failed.
 */
package com.sybevik.jianshu.ui.user.collection.search;

import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.models.SearchNoteRequestModel;
import com.sybevik.jianshu.core.http.models.flow.Flow;

import java.util.List;

class NoteSearchPresenter implements NoteSearcher {

    private CollectionSearchNotesActivity activity;
    private String collectionId;

    NoteSearchPresenter(CollectionSearchNotesActivity activity, String collectionId) {
        this.activity = activity;
        this.collectionId = collectionId;
    }

    @Override
    public void start() {
    }

    /**
     * Reads the query and order from the activity at call time, so a later page uses whatever the
     * box and spinner hold now. Each request asks for 10 items.
     */
    @Override
    public void search(final int page) {
        if (activity == null)
            return;

        activity.showProgress();

        SearchNoteRequestModel model = new SearchNoteRequestModel();
        model.q = activity.getSearchKey();
        model.count = 10;
        model.page = page;
        model.order_by = activity.getOrderBy();
        model.collection_id = collectionId;

        ApiManager.getInstance().searchFlowList(model, buildCallback(page));
    }

    /**
     * The captured page tells the response whether it answers a first load or a follow-up load.
     */
    private DefaultHttpCallback<List<Flow>> buildCallback(final int page) {
        return new DefaultHttpCallback<List<Flow>>() {

            @Override
            public void onCompleted() {
                activity.hideProgress();
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                // super.onFailure runs first. A failure on page 1 then replaces the screen, while
                // a later page only flags the footer.
                if (page == 1) {
                    activity.showFailedView();
                } else {
                    activity.getAdapter().showFooterViewAsLoadingFailed();
                }
            }

            @Override
            public void onSuccess(List<Flow> items) {
                if (page == 1) {
                    activity.fistDisplayNote(items);
                } else {
                    activity.displayNote(items);
                }
            }
        };
    }
}
