/*
 * Runs a note search against the API. request fills a SearchNoteRequestModel with keyword, sort
 * order, page and count, and sends it through ApiManager's searchNotes. It relays the failure code
 * and message, or the returned note list, to the supplied ListCallback. The context argument is
 * not read.
 */
package com.obrovan.wireless.search.searchnote;

import android.content.Context;

import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.models.SearchNote;
import com.sybevik.jianshu.core.http.models.SearchNoteRequestModel;
import com.obrovan.jshulib.search.ListCallback;
import com.obrovan.wireless.search.SearchingRequester;

import java.util.List;

public class NoteSearchLoader implements SearchingRequester {

    @Override
    public void request(Context context, String keyword,String orderBy, final int page, final int count, final ListCallback callback) {

        SearchNoteRequestModel model = new SearchNoteRequestModel();
        model.q = keyword;
        model.count = count;
        model.page = page;
        model.order_by = orderBy;
        // The result is delivered through this callback, so request returns before any data
        // arrives.
        ApiManager.getInstance().searchNotes(model, new DefaultHttpCallback<List<SearchNote>>() {
            @Override
            public void onFailure(int i, String message) {
                // Each branch checks for a null callback, so passing null only discards the
                // outcome.
                if (null != callback) {
                    callback.onFailure(i, message);
                }
            }

            @Override
            public void onSuccess(List<SearchNote> searchNotes) {
                if (null != callback) {
                    callback.onSuccess(searchNotes);
                }
            }

            @Override
            public void onCompleted() {

            }
        });
    }

}
