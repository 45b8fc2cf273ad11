package com.sybevik.jianshu.core.http.models;

import java.io.Serializable;

/**
 * An author recommended in the feed, through the subscription that names them.
 */
public class RecommendAuthorResponseModel implements Serializable {
    public Subscription subscription;

    /**
     * The recommended subscription and its source.
     */
    public static class Subscription implements Serializable {
        public Source source;
    }

    /**
     * The recommended user.
     */
    public static class Source implements Serializable {
        private long id;

        public long getId() {
            return id;
        }
    }
}
