/*
 * Serializable pair of strings, build and file, with plain getters and setters and no other logic;
 * both stay null until set.
 */
package com.sybevik.jianshu.core.http.models.article;

import java.io.Serializable;

public class TemplateModel implements Serializable{

    private String build;
    private String file;

    public String getBuild() {
        return build;
    }

    public String getFile() {
        return file;
    }

    public void setBuild(String build) {
        this.build = build;
    }

    public void setFile(String file) {
        this.file = file;
    }
}
