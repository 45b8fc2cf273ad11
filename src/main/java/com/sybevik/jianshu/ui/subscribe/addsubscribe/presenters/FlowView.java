/*
 * Callbacks through which FlowPresenter hands flows, ad refreshes and loading or error states to
 * the screen.
 */
package com.sybevik.jianshu.ui.subscribe.addsubscribe.presenters;

import com.sybevik.jianshu.core.http.models.flow.Flow;

import java.util.List;

public interface FlowView {
    void refreshAds();
    void showFlows(boolean stayPositionOnEmpty, List<Flow> flows);
    void insertFlows(List<Flow> flows);
    void appendFlows(List<Flow> flows);
    void hideLoading();
    void showLoading();
    void showError();
}
