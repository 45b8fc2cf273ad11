package com.obrovan.wireless.search.searchuser;

import android.content.Context;

import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.models.SearchCommonUserRequestModel;
import com.sybevik.jianshu.core.http.models.UserRB;
import com.obrovan.jshulib.search.ListCallback;
import com.obrovan.wireless.search.SearchingRequester;

import java.util.List;

/**
 * Search loader for users; it forwards the keyword and paging values to the user search API
 * (which takes no sort rule) and hands the list to the callback.
 */
public class UserSearchLoader implements SearchingRequester {

    @Override
    public void request(Context context, String keyword, String orderBy, final int page, final int count, final ListCallback callback) {
        SearchCommonUserRequestModel model = new SearchCommonUserRequestModel();
        model.q = keyword;
        model.count = count;
        model.page = page;
        ApiManager.getInstance().searchUsers(model, new DefaultHttpCallback<List<UserRB>>() {
            @Override
            public void onFailure(int i, String message) {
                if (null != callback) {
                    callback.onFailure(i, message);
                }
            }

            @Override
            public void onSuccess(List<UserRB> userList) {
                if (null != callback) {
                    callback.onSuccess(userList);
                }
            }

            @Override
            public void onCompleted() {

            }
        });
    }
}
