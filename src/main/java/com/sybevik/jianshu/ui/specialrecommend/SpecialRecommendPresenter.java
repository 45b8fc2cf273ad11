package com.sybevik.jianshu.ui.specialrecommend;

import java.util.List;

public interface SpecialRecommendPresenter {

    /**
     * Loads the recommended topics.
     */
    void start();

    /**
     * Subscribes the selected topic ids and unsubscribes the others.
     */
    void submitSelection(List<String> selected, List<String> unSelected);
}
