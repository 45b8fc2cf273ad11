package com.sybevik.jianshu.core.http.models.article;

import java.io.Serializable;

/**
 * What the article page knows of the reader. Nothing in the app reads its contents yet.
 */
public class CurrentUserModel implements Serializable {
}
