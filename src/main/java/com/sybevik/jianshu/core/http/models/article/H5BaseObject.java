package com.sybevik.jianshu.core.http.models.article;

import java.io.Serializable;

public class H5BaseObject implements Serializable {
    public static class ArgsBean implements Serializable {
    }
    private H5BaseObject.ArgsBean args;

    public H5BaseObject.ArgsBean getArgs() {
        return args;
    }
}
