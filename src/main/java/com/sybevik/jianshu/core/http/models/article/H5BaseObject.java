package com.sybevik.jianshu.core.http.models.article;

import java.io.Serializable;

/**
 * A call from the article page's script: the page to open and where from.
 */
public class H5BaseObject implements Serializable {
    private ArgsBean args;

    public ArgsBean getArgs() {
        return args;
    }

    /**
     * The call's arguments.
     */
    public static class ArgsBean implements Serializable {
        private String url;
        private String from;

        public String getUrl() {
            return url;
        }

        public String getFrom() {
            return from;
        }
    }
}
