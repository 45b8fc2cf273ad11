/*
 * Runs article searches for SearchArticleActivity, choosing the API by whether the searched user
 * is the signed-in one, and turns each response into SearchingResultItem rows. search builds the
 * request from the activity's current key, order and flags. Both callback factories capture the
 * page number, so page 1 results replace the list and later ones are appended. A failure shows the
 * full failed view for page 1 but only a failed footer for later pages.
 */
package com.sybevik.jianshu.ui.user.userinfo.searcharticle;

import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.models.SearchNote;
import com.sybevik.jianshu.core.http.models.SearchNoteRequestModel;
import com.sybevik.jianshu.core.http.models.SearchingResultItem;
import com.sybevik.jianshu.core.http.models.flow.Flow;
import com.sybevik.jianshu.core.http.models.flow.FlowSearch;
import com.obrovan.jshulib.search.SearchUtil;

import java.util.ArrayList;
import java.util.List;

import jianshu.foundation.util.KeyboardUtil;

class SearchArticlePresenter implements SearchArticleView {

    private SearchArticleActivity activity;

    private String userId;//用户id

    SearchArticlePresenter(SearchArticleActivity activity, String userId) {
        this.activity = activity;
        this.userId = userId;
    }

    @Override
    public void start() {
    }

    /**
     * Asks for 10 items per page. For example, searching your own notes with isSearchPublicNote
     * false sets shared to "false" and calls searchFlows, while any other user goes through
     * searchFlowList with shared left unset. A null activity makes the call do nothing.
     */
    public void search(final int page) {
        if (activity == null) return;
        activity.showProgress();
        SearchNoteRequestModel searchNoteRequestModel = new SearchNoteRequestModel();
        searchNoteRequestModel.q = activity.getSearchKey();
        searchNoteRequestModel.count = 10;
        searchNoteRequestModel.page = page;
        searchNoteRequestModel.order_by = activity.getOrderBy();
        searchNoteRequestModel.user_id = userId;
        if (activity.isSelfUser()) {
            if (!activity.isSearchPublicNote()) {
                //表示搜索自己的非公开文章
                searchNoteRequestModel.shared = "false";
            }
            ApiManager.getInstance().searchFlows(searchNoteRequestModel, createFlowSearchCallback(page));//根据userId搜索文章
        }else{
            ApiManager.getInstance().searchFlowList(searchNoteRequestModel, createFlowCallback(page));
        }
    }

    /**
     * Items whose conversion returns null are dropped, so a page can hold fewer rows than the
     * response; for example, 10 results with 2 that fail to convert give 8 rows.
     */
    private DefaultHttpCallback<List<FlowSearch>> createFlowSearchCallback(final int page) {
        return new DefaultHttpCallback<List<FlowSearch>>() {
            @Override
            public void onSuccess(List<FlowSearch> body) {
                List<SearchingResultItem> dataSet = new ArrayList<>();
                for (int i = 0; i < body.size(); i++) {
                    //260 加以类型区分,方便adapter分类处理
                    SearchingResultItem resultItem = new SearchingResultItem(260);
                    SearchNote note = SearchUtil.INSTANCE.convertFlowSearchToSearchNote(body.get(i));
                    if (note != null){
                        resultItem.setNote(note);
                        dataSet.add(resultItem);
                    }
                }
                if (page == 1) {
                    activity.fistDisplayNote(dataSet);
                } else {
                    activity.displayNote(dataSet);
                }
            }

            @Override
            public void onFailure(int errorCode, String reason) {
                super.onFailure(errorCode, reason);
                if (page == 1) {
                    activity.showFailedView();
                } else {
                    // A failed later page keeps the loaded items and marks the footer; the
                    // adapter's reload listener then retries that same page.
                    activity.getAdapter().showFooterViewAsLoadingFailed();
                }
            }

            // Hides progress and the keyboard once the request ends.
            @Override
            public void onCompleted() {
                activity.hideProgress();
                KeyboardUtil.hideKeyboard(activity);
            }
        };
    }

    /**
     * Same flow as createFlowSearchCallback, but for the List<Flow> returned by searchFlowList,
     * converted with convertFlowToSearchNote.
     */
    private DefaultHttpCallback<List<Flow>> createFlowCallback(final int page) {
        return new DefaultHttpCallback<List<Flow>>() {
            @Override
            public void onSuccess(List<Flow> body) {
                List<SearchingResultItem> dataSet = new ArrayList<>();
                for (int i = 0; i < body.size(); i++) {
                    //260 加以类型区分,方便adapter分类处理
                    SearchingResultItem resultItem = new SearchingResultItem(260);
                    SearchNote note = SearchUtil.INSTANCE.convertFlowToSearchNote(body.get(i));
                    if (note != null){
                        resultItem.setNote(note);
                        dataSet.add(resultItem);
                    }
                }
                if (page == 1) {
                    activity.fistDisplayNote(dataSet);
                } else {
                    activity.displayNote(dataSet);
                }
            }

            @Override
            public void onFailure(int errorCode, String reason) {
                super.onFailure(errorCode, reason);
                if (page == 1) {
                    activity.showFailedView();
                } else {
                    activity.getAdapter().showFooterViewAsLoadingFailed();
                }
            }

            @Override
            public void onCompleted() {
                activity.hideProgress();
                KeyboardUtil.hideKeyboard(activity);
            }
        };
    }
}
