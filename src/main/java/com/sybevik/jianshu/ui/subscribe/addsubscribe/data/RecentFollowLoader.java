/*
 * Fetches the recent-follow activity feed from the subscriptions API and returns the parsed
 * entities through an ErrorResultCallback. Callers get the shared instance from getInstance and
 * call loadRecentFollows; the short overload fixes page 1 with no excluded ids. buildUrl turns
 * page, count, excluded ids and types into a query string and finishes it with
 * APIUtil.appendCommonParams, and ApiManager then runs the request. On success, each entity's
 * untyped subscription source is converted into a typed collection or user object before the list
 * reaches the caller.
 */
package com.sybevik.jianshu.ui.subscribe.addsubscribe.data;

import android.content.Context;

import com.sybevik.jianshu.common.util.JsonUtils;
import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.endpoint.ApiHost;
import com.sybevik.jianshu.core.http.models.CollectionSource;
import com.sybevik.jianshu.core.http.models.DefaultSeniorEntity;
import com.sybevik.jianshu.core.http.models.UserSource;

import java.util.List;

import jianshu.foundation.callback.ErrorResultCallback;
import jianshu.foundation.util.APIUtil;

public class RecentFollowLoader {

    private static RecentFollowLoader instance;

    private RecentFollowLoader() {

    }

    /**
     * Creates the instance on the first call and returns that same object on every later call; the
     * constructor is private, so this is the only way to get one.
     */
    public static RecentFollowLoader getInstance() {
        if (instance == null) {
            instance = new RecentFollowLoader();
        }
        return instance;
    }

    /**
     * 加载最近朋友关注的
     */
    public void loadRecentFollows(Context context, int numbers, String[] types, final ErrorResultCallback<List<DefaultSeniorEntity>, String> callback) {
        // First-page shortcut: delegates with page 1 and except_ids null, so buildUrl adds no
        // except_ids parameter.
        loadRecentFollows(context, 1, numbers, types, null, callback);
    }


    /**
     * 加载朋友关注的
     *
     * @param page        页数
     * @param numbers     条目数
     * @param except_ids  过滤id
     */
    public void loadRecentFollows(Context context, int page, int numbers, String[] types, String[] except_ids, final ErrorResultCallback<List<DefaultSeniorEntity>, String> callback) {

        String url = buildUrl(page, numbers, types, except_ids);

        ApiManager.getInstance().getSeniorEntities(url, new DefaultHttpCallback<List<DefaultSeniorEntity>>() {
            @Override
            public void onFailure(int code, String response) {
                // The base failure handling runs first. The status code and response body are not
                // passed on; the callback only receives an empty string.
                super.onFailure(code, response);
                if (callback != null) {
                    callback.fail("");
                }
            }

            @Override
            public void onSuccess(List<DefaultSeniorEntity> entities) {
                // The raw source is serialized back to JSON with the shared Gson and parsed into
                // the concrete class. A Collection entry gets type 2 and a CollectionSource in
                // collection; a User entry gets type 1 and a UserSource in user. Other source
                // types keep their default type and get neither typed field.
                for (DefaultSeniorEntity entity : entities) {
                    if ("Collection".equals(entity.subscription.source_type)) {
                        entity.subscription.setType(2);
                        String jsonString = JsonUtils.getGson().toJson(entity.subscription.source);
                        entity.subscription.collection = JsonUtils.fromJson3(jsonString, CollectionSource.class);
                    } else if ("User".equals(entity.subscription.source_type)) {
                        entity.subscription.setType(1);
                        String jsonString = JsonUtils.getGson().toJson(entity.subscription.source);
                        entity.subscription.user = JsonUtils.fromJson3(jsonString, UserSource.class);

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
     *
     * @param numbers   条目数
     */
    private String buildUrl(int page, int numbers, String[] types, String[] except_ids) {
        // Example: page 2, numbers 10, except_ids {"3","7"} and types {"user"} give BASE_URL +
        // /v2/subscriptions/recent_follow_activities?page=2&count=10&except_ids=3,7&types[]=user,
        // before the common params are appended.
        StringBuffer sb = new StringBuffer();
        sb.append(ApiHost.BASE_URL);
        sb.append("/v2/subscriptions/recent_follow_activities?");
        sb.append("page=");
        sb.append(String.valueOf(page));

        sb.append("&count=");
        sb.append(String.valueOf(numbers));

        // Excluded ids go into one parameter joined by commas, while types repeat types[] once per
        // entry; a null or empty array adds nothing.
        if (except_ids != null && except_ids.length > 0) {
            for (int i = 0; i < except_ids.length; i++) {
                if (i == 0) {
                    sb.append("&except_ids=");
                    sb.append(except_ids[i]);
                } else {
                    sb.append(",");
                    sb.append(except_ids[i]);
                }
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
