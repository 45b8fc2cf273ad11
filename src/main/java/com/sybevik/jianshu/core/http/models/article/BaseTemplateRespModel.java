package com.sybevik.jianshu.core.http.models.article;

import java.io.Serializable;

public class BaseTemplateRespModel implements Serializable {
    private String build;

    public String getBuild() {
        return build;
    }
    private String file;

    public String getFile() {
        return file;
    }
}
