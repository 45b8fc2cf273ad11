package com.sybevik.jianshu.core.http.models.h5;

import java.io.Serializable;

public class JumpAndDismissH5Object implements Serializable {
    private String args;

    public String getArgs() {
        return args;
    }
}
