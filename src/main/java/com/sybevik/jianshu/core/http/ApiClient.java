package com.sybevik.jianshu.core.http;

import com.sybevik.jianshu.core.http.callback.HttpCallback;
import com.sybevik.jianshu.core.http.models.CollectArticleRB;

import java.util.List;

/**
 * The name some screens use for the app's API requests, which ApiManager makes.
 */
public class ApiClient {

    private ApiClient() {
    }

    public static ApiManager getInstance() {
        return ApiManager.getInstance();
    }

    /** a page of a collection's notes in the given order (ApiManager.getCollectArticles) */
    public static void requestCollectionNotes(String collectionId, int page, int count, String orderBy,
                                              HttpCallback<List<CollectArticleRB>> callback) {
        HttpClientManager.getInstance().request(
                HttpClientManager.getInstance().getDefaultApiService().getCollectionNotes(collectionId, page, count, orderBy), callback);
    }
}
