/*
 * Fetches recommended collections and authors from the subscriptions API and returns them as
 * DefaultEntity lists through an ErrorResultCallback. It follows the same pattern as the
 * recent-follow loader: a lazily created shared instance, and a short overload for page 1 with no
 * seen ids. The URL is built from the arguments plus the common params. A success handler turns
 * each entity's untyped source into a typed collection or user before calling back.
 */
package com.sybevik.jianshu.ui.subscribe.addsubscribe.data;

import android.content.Context;

import com.sybevik.jianshu.common.util.JsonUtils;
import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.endpoint.ApiHost;
import com.sybevik.jianshu.core.http.models.CollectionSource;
import com.sybevik.jianshu.core.http.models.DefaultEntity;
import com.sybevik.jianshu.core.http.models.UserSource;

import java.util.List;

import jianshu.foundation.callback.ErrorResultCallback;
import jianshu.foundation.util.APIUtil;

public class RecommendLoader {

    private static RecommendLoader instance;

    private RecommendLoader() {

    }

    /**
     * Lazy single instance: created on the first call and reused afterwards.
     */
    public static RecommendLoader getInstance() {
        if (instance == null) {
            instance = new RecommendLoader();
        }
        return instance;
    }

    /**
     * 加载推荐的专题和作者
     *
     * @param count 条目数
     */
    public void loadRecommended(Context context, int count, boolean mixed, String[] types, ErrorResultCallback<List<DefaultEntity>, String> callback) {
        // Uses page 1 and seenIds null, so the request carries no seen_ids.
        loadRecommended(context, 1, count, mixed, types, null, callback);
    }

    /**
     * 加载推荐的专题和作者
     *
     * @param page  页数
     * @param count 条目数
     */
    public void loadRecommended(Context context, int page, int count, boolean mixed, String[] types, String[] seenIds, final ErrorResultCallback<List<DefaultEntity>, String> callback) {

        String url = buildUrl(page, count, mixed, types, seenIds);

        ApiManager.getInstance().getDefaultEntities(url, new DefaultHttpCallback<List<DefaultEntity>>() {
            @Override
            public void onFailure(int code, String response) {
                // The base handling runs first; the caller is told only fail with an empty string.
                super.onFailure(code, response);
                if (callback != null) {
                    callback.fail("");
                }
            }

            @Override
            public void onSuccess(List<DefaultEntity> entities) {
                // Unlike the recent-follow feed, source_type and source sit directly on the
                // entity. Collection sets type 2 and fills collection; User sets type 1 and fills
                // user. Each is filled by re-serializing source to JSON and parsing it into the
                // concrete class, and other types are left as they are.
                for (DefaultEntity entity : entities) {
                    if ("Collection".equals(entity.source_type)) {
                        entity.setType(2);
                        entity.collection = JsonUtils.fromJson3(JsonUtils.getGson().toJson(entity.source), CollectionSource.class);
                    } else if ("User".equals(entity.source_type)) {
                        entity.setType(1);
                        entity.user = JsonUtils.fromJson3(JsonUtils.getGson().toJson(entity.source), UserSource.class);

                    }
                }
                if (callback != null) {
                    callback.success(entities);
                }
            }
        });
    }

    /**
     * 构建URL
     */
    private String buildUrl(int page,
                            int count,
                            boolean mixed,
                            String[] types,
                            String[] seenIds) {
        // Example: page 1, count 20, mixed true, seenIds {"4","8"} and types {"collection"} give
        // ...recommended?page=1&count=20&mixed=true&seen_ids[]=4&seen_ids[]=8&types[]=collection,
        // then the common params.
        StringBuffer sb = new StringBuffer();

        sb.append(ApiHost.BASE_URL);
        sb.append("/v2/subscriptions/recommended?page=");
        sb.append(String.valueOf(page));

        sb.append("&count=");
        sb.append(String.valueOf(count));

        sb.append("&mixed=");
        sb.append(String.valueOf(mixed));

        // Each seen id gets its own seen_ids[] parameter rather than a comma-joined list; a null
        // or empty array adds nothing.
        if (seenIds != null && seenIds.length > 0) {
            for (String id : seenIds) {
                sb.append("&seen_ids[]=");
                sb.append(id);
            }
        }
        if (types != null && types.length > 0) {
            for (String type : types) {
                sb.append("&types[]=");
                sb.append(type);
            }
        }
        return APIUtil.appendCommonParams(sb);
    }
}
