/*
 * Single comment with its creation time as an int, like count and state, compiled content, author
 * and attached images.
 */
package com.sybevik.jianshu.core.http.models;

import java.util.List;

public class CommentRB extends ResponseBean {
    private static final long serialVersionUID = 1L;
    public int created_at;
    public int likes_count;
    public String compiled_content;
    public boolean is_liked;
    public CommonUser user;
    /**
     * Image entries use ArticleComment's nested MutiStatusImageModel type.
     */
    public List<ArticleComment.MutiStatusImageModel> images;
}
