package com.sybevik.jianshu.core.http.models;

import java.io.Serializable;

/**
 * Serializable wrapper holding a single ArticleComment as the child comment.
 */
public class WonderfulCommentChildModel implements Serializable {
    public ArticleComment childComment;
}
