package com.sybevik.jianshu.core.http.models;

import java.io.Serializable;

/**
 * Serializable holder of comment and article ids, article title, user, a count, and flags for
 * serial articles and whether commenting is allowed.
 */
public class WonderfulCommentMoreModel implements Serializable {
    public long commentId;
    public long articleId;
    public String articleTitle;
    public UserRB user;
    public int count;
    public boolean isSerial;
    public boolean isCanComment;
}
