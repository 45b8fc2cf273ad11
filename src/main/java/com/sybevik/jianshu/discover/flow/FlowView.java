package com.sybevik.jianshu.discover.flow;

import com.sybevik.jianshu.core.http.models.flow.Flow;

import java.util.List;

/**
 * The flow screen's view (CheckMoreActivity) as HomeFlowPresenter drives it: the presenter's
 * callbacks of com.sybevik.jianshu.discover.FlowView reach these members.
 */
public interface FlowView extends com.sybevik.jianshu.discover.FlowView {

    void showFlows(boolean isRefresh, List<Flow> flows);

    void appendFlows(List<Flow> flows);

    void prependFlows(List<Flow> flows);

    void showLoadFailed();

    void stopRefreshing();

    void startRefreshing();

    @Override
    default void onLoadStart() {
        startRefreshing();
    }

    @Override
    default void onLoadComplete() {
        stopRefreshing();
    }

    @Override
    default void onFirstPageFailed() {
        showLoadFailed();
    }

    @Override
    default void showMoreFlows(List<Flow> list) {
        appendFlows(list);
    }

    @Override
    default void showRefreshedFlows(List<Flow> list) {
        prependFlows(list);
    }

    /** The first page replaces the list, as a refresh does. */
    @Override
    default void showFirstPage(boolean isEmpty, List<Flow> flows) {
        showFlows(true, flows);
    }
}
