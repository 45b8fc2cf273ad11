/*
 * Loads home flows for a category in pages of 15, keeps only the flow types the homepage supports,
 * and hands them to the view as a first page, a refresh or more items. canLoad lets only one
 * request run at a time: each entry point sets it false and onCompleted sets it back. seenNoteIds
 * collects the ids of returned notes across pages and is sent with each request. It is rebuilt
 * only by loadWithCategory, so refresh keeps excluding notes already seen. loadWithCategory must
 * run before loadMore or refresh, because it sets the category and creates that builder.
 */
package com.sybevik.jianshu.discover.presenter;

import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.models.flow.Flow;
import com.sybevik.jianshu.core.http.models.flow.FlowNote;
import com.sybevik.jianshu.core.http.models.flow.FlowObject;
import com.sybevik.jianshu.discover.FlowPresenter;
import com.sybevik.jianshu.discover.FlowView;
import com.sybevik.jianshu.ui.subscribe.SubscribeManager;

import java.util.LinkedList;
import java.util.List;

/**
 * 主页数据处理
 */

public class HomeFlowPresenter implements FlowPresenter {

    private FlowView view;
    /**
     * Next page for loadMore; loadWithCategory sets it to 1, and every successful response adds 1,
     * refresh responses included.
     */
    private int page = 0;
    private boolean canLoad = true;

    private String category;

    private StringBuilder seenNoteIds;

    public HomeFlowPresenter(FlowView view) {
        this.view = view;
    }

    /**
     * 按分类加载第一页数据
     */
    public void loadWithCategory(String category) {
        this.category = category;
        // Calls made while a load is running are dropped, not queued.
        if (canLoad) {
            canLoad = false;
            this.page = 1;
            view.onLoadStart();
            loadFlows(1, true, false);
        }
    }

    /**
     * 加载更多数据
     */
    public void loadMore() {
        if (canLoad) {
            canLoad = false;
            // loadMore shows no start indicator but still receives onLoadComplete.
            loadFlows(this.page, false, false);
        }
    }

    /**
     * 刷新标签数据
     */
    public void refresh() {
        if (canLoad) {
            canLoad = false;
            view.onLoadStart();
            // Refresh always requests page 1 but keeps the seen ids and does not reset page.
            loadFlows(1, false, true);
        }
    }


    /**
     * 加载数据(首次,刷新,上拉)
     */
    private void loadFlows(int page, boolean clearupdatecount, final boolean isrefresh) {
        if (clearupdatecount) {
            seenNoteIds = new StringBuilder();
        }
        ApiManager.getInstance().getFlowsByKeyword(this.category, page, 15, seenNoteIds.toString(), new DefaultHttpCallback<List<Flow>>() {
            @Override
            public void onCompleted() {
                view.onLoadComplete();
                canLoad = true;
            }

            @Override
            public void onFailure(int code, String message) {
                super.onFailure(code, message);
                // Only a first-page failure is reported to the view; refresh and load-more
                // failures are not.
                if (clearupdatecount) {
                    view.onFirstPageFailed();
                }
            }

            @Override
            public void onSuccess(List<Flow> delflows) {
                // page advances only when the request succeeds.
                HomeFlowPresenter.this.page += 1;
                if (delflows == null) return;

                SubscribeManager.getInstance().onStateChanged(true);

                LinkedList<Flow> preflows = new LinkedList<>();
                for (Flow f : delflows) {
                    // Unsupported flow types are dropped before display, so a page can reach the
                    // view empty even when the server returned flows.
                    if (!f.isHomepageSupportType()) continue;
                    preflows.add(f);
                }

                if (clearupdatecount) {
                    // 表示加载第一页(相当于刷新首页)
                    view.showFirstPage(preflows.isEmpty(), preflows);
                } else if (isrefresh) {
                    view.showRefreshedFlows(preflows);
                } else {
                    view.showMoreFlows(preflows);
                }
                int size = preflows.size();

                for (int i = 0; i < size; i++) {
                    Flow flow = preflows.get(i);
                    if (flow == null) continue;
                    FlowObject flowobject = flow.getFlowObject();
                    if (flowobject == null) continue;
                    // Only note flows with a non-null note add ids, and they are read from the
                    // filtered list, not the raw response.
                    if (!flowobject.isFlowNote()) continue;
                    FlowNote note = flowobject.getFlowNote();
                    if (note == null) continue;
                    // 已看过的文章ID以逗号分隔，跨页累加
                    if (seenNoteIds.length() > 0) {
                        seenNoteIds.append(",");
                    }
                    seenNoteIds.append(note.getId());
                }
            }
        });
    }

    @Override
    public void start() {
    }
}
