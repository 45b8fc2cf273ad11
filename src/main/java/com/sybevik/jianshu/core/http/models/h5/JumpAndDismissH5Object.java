package com.sybevik.jianshu.core.http.models.h5;

import java.io.Serializable;

/**
 * A page's request to close itself and tell the app where to go.
 */
public class JumpAndDismissH5Object implements Serializable {
    private ArgsBean args;

    public ArgsBean getArgs() {
        return args;
    }

    /**
     * Where to go.
     */
    public static class ArgsBean implements Serializable {
        private String target;

        public String getTarget() {
            return target;
        }
    }
}
