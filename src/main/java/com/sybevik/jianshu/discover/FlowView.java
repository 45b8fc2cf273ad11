/*
 * Callbacks HomeFlowPresenter uses to bracket each load and deliver first-page, refreshed or
 * appended flows, or a first-page failure.
 */
package com.sybevik.jianshu.discover;

import com.sybevik.jianshu.core.http.models.flow.Flow;

import java.util.List;

/**
 * 视图接口
 * 1,不能暴露View对象给Presenter层...
 */
public interface FlowView {

    void onLoadStart();

    void onLoadComplete();

    void onFirstPageFailed();

    void showMoreFlows(List<Flow> list);

    void showRefreshedFlows(List<Flow> list);

    void showFirstPage(boolean isEmpty, List<Flow> flows);

}
