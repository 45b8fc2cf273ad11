package com.sybevik.jianshu.core.http.models;

import java.io.Serializable;
import java.util.List;

public class ShareTemplateRespModel implements Serializable {
    public static class ShareArticleBottomThemeModel implements Serializable {
    }
    private String build;

    public String getBuild() {
        return build;
    }
    private List<ShareArticleBottomThemeModel> themes;

    public List<ShareArticleBottomThemeModel> getThemes() {
        return themes;
    }
}
