/*
 * Wraps the pushing-list search API call behind a lazily created single instance. It builds the
 * request model from the query, page and size, then passes success or failure on to the caller's
 * callback. A null callback is allowed and drops the outcome.
 */
package com.obrovan.wireless.search.searchsubscribe;

import android.content.Context;

import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.models.GetSearchPushingListRequestModel;
import com.sybevik.jianshu.core.http.models.PushingListEntity;

import java.util.List;

public class PushingListRepository {
    private static PushingListRepository instance;

    private PushingListRepository() {

    }

    /**
     * The instance is created on the first call, and later calls return that same object.
     */
    public static PushingListRepository getInstance() {
        if (instance == null) {
            instance = new PushingListRepository();
        }
        return instance;
    }

    public void loadPushingList(final Context context, final String q, final int page, final int count, final PushingListCallback callback) {
        // The request carries only q, page and count; the context argument is not placed in it.
        GetSearchPushingListRequestModel model = new GetSearchPushingListRequestModel();
        model.q = q;
        model.page = page;
        model.count = count;

        ApiManager.getInstance().searchPushingList(model, new DefaultHttpCallback<List<PushingListEntity.PushingEntity>>(){

            @Override
            public void onSuccess(List<PushingListEntity.PushingEntity> result) {
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            // Completion is handled as a no-op, so callers hear only through onSuccess or
            // onFailure.
            @Override
            public void onCompleted() {

            }

            @Override
            public void onFailure(int code, String message) {
                if (callback != null) {
                    callback.onFailure(code, message);
                }
            }
        });
    }

    /**
     * Receives either the list for a request or the failure code and message from the API
     * callback.
     */
    public interface PushingListCallback {
        void onSuccess(List<PushingListEntity.PushingEntity> result);
        void onFailure(int code, String message);
    }
}
