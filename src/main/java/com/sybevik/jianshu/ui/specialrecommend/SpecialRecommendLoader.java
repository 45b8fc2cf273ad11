package com.sybevik.jianshu.ui.specialrecommend;

import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.callback.SimpleCallback;
import com.sybevik.jianshu.core.http.models.SpecialTopic;

import java.util.List;

/**
 * Loads the recommended topics (first page, 50) and sends the choice in one batch request.
 */
public class SpecialRecommendLoader implements SpecialRecommendPresenter {
    private static final int PAGE = 1;
    private static final int COUNT = 50;

    private final SpecialRecommendView view;

    public SpecialRecommendLoader(SpecialRecommendView view) {
        this.view = view;
    }

    @Override
    public void start() {
        view.showLoading();
        HttpClientManager.getInstance().request(HttpClientManager.getApiService().getRecommendSubjects(PAGE, COUNT),
                new SimpleCallback<List<SpecialTopic>>() {
                    @Override
                    public void onSuccess(List<SpecialTopic> topics) {
                        view.showTopics(topics);
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMessage) {
                        view.showLoadError(errorCode, errorMessage);
                    }

                    @Override
                    public void onCompleted() {
                        view.hideLoading();
                    }
                });
    }

    @Override
    public void submitSelection(final List<String> selected, List<String> unSelected) {
        view.showLoading();
        HttpClientManager.getInstance().request(HttpClientManager.getApiService().subscribeSubjects(selected, unSelected),
                new SimpleCallback<Object>() {
                    @Override
                    public void onSuccess(Object result) {
                        view.onUsersFollowed(selected);
                    }

                    @Override
                    public void onCompleted() {
                        view.hideLoading();
                    }
                });
    }
}
