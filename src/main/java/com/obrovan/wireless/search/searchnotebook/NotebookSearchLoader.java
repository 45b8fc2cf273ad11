/*
 * Runs a notebook search against the API. request fills a SearchNoteBookRequestModel with keyword,
 * count, sort order and page, and sends it through ApiManager's searchNotebooks. It forwards
 * either the failure code and message or the notebook list to the caller's ListCallback, if one
 * was given. The context argument is not read.
 */
package com.obrovan.wireless.search.searchnotebook;

import android.content.Context;

import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.models.Notebook;
import com.sybevik.jianshu.core.http.models.SearchNoteBookRequestModel;
import com.obrovan.jshulib.search.ListCallback;
import com.obrovan.wireless.search.SearchingRequester;

import java.util.List;

public class NotebookSearchLoader implements SearchingRequester {

    @Override
    public void request(Context context, String keyword, String orderBy,final int page, final int count, final ListCallback callback) {
        SearchNoteBookRequestModel model = new SearchNoteBookRequestModel();
        model.q = keyword;
        model.count = count;
        model.order_by = orderBy;
        model.page =  page;
        // The response arrives asynchronously through this callback, after request has returned.
        ApiManager.getInstance().searchNotebooks(model, new DefaultHttpCallback<List<Notebook>>() {
            @Override
            public void onFailure(int i, String message) {
                // A null callback makes both outcomes no-ops.
                if (null != callback) {
                    callback.onFailure(i, message);
                }
            }

            @Override
            public void onSuccess(List<Notebook> notebookList) {
                if (null != callback) {
                    callback.onSuccess(notebookList);
                }
            }

            @Override
            public void onCompleted() {

            }
        });
    }
}
