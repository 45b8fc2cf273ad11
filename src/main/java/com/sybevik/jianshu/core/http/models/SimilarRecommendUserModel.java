package com.sybevik.jianshu.core.http.models;

import java.io.Serializable;
import com.sybevik.jianshu.core.http.models.flow.Mon;

/**
 * A user recommended as like another one: the user, why, and the URLs to report when the
 * recommendation is removed.
 */
public class SimilarRecommendUserModel implements Serializable {
    public UserRB item;
    public String recommend_reason;
    public RemoveButtonObject remove_button_object;

    public static class RemoveButtonObject implements Serializable {
        public Mon mon;
    }
}
