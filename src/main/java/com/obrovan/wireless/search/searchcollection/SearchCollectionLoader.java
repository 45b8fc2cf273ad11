/*
 * Runs a collection search against the API. request copies the keyword, sort order, page and count
 * into a request model and passes it to ApiManager's searchSubmissionCollections. The failure code
 * and message, or the result list, are then forwarded to the caller's ListCallback. The context
 * argument is not read.
 */
package com.obrovan.wireless.search.searchcollection;

import android.content.Context;

import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.models.Collection;
import com.sybevik.jianshu.core.http.models.SearchCollectionRequestModel;
import com.obrovan.jshulib.search.ListCallback;
import com.obrovan.wireless.search.SearchingRequester;

import java.util.List;

public class SearchCollectionLoader implements SearchingRequester {

    @Override
    public void request(Context context, String keyword,String orderBy, final int page, final int count, final ListCallback callback) {
        SearchCollectionRequestModel model = new SearchCollectionRequestModel();
        model.q = keyword;
        model.count = count;
        model.page = page;
        model.order_by = orderBy;
        ApiManager.getInstance().searchSubmissionCollections(model,new DefaultHttpCallback<List<Collection>>() {

            @Override
            public void onFailure(int i, String message) {
                // A null callback is allowed; the outcome is then dropped without notice.
                if (null!=callback){
                    callback.onFailure(i,message);
                }
            }

            @Override
            public void onSuccess(List<Collection> collectionList) {
                if (null!=callback){
                    callback.onSuccess(collectionList);
                }
            }

            // Nothing is done on completion, so the caller learns only of success or failure.
            @Override
            public void onCompleted() {

            }
        });
    }
}
