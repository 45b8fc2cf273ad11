package com.sybevik.jianshu.core.http.models.article;

import java.io.Serializable;

/**
 * A build of the article page template and the file it is downloaded from.
 */
public class BaseTemplateRespModel implements Serializable {
    private String build;
    private String file;

    public String getBuild() {
        return build;
    }

    public String getFile() {
        return file;
    }
}
