package com.sybevik.jianshu.core.http.models.h5;

import java.io.Serializable;
import java.util.List;

public class OpenEditorH5Obj implements Serializable {
    private List<Object> args;

    public List<Object> getArgs() {
        return args;
    }
}
