package com.sybevik.jianshu.core.http.models.article;

import java.io.Serializable;

/**
 * The app download shown under an article. Nothing in the app reads its contents yet.
 */
public class AppInfoModel implements Serializable {
}
