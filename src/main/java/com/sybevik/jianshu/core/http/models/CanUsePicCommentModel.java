/*
 * Says whether image comments are allowed and which level is required for them.
 */
package com.sybevik.jianshu.core.http.models;

public class CanUsePicCommentModel {
    public boolean can_comment_with_image;
    public LevelModel need_jsd_level;

    /**
     * Non-static inner class, so each instance needs an enclosing CanUsePicCommentModel.
     */
    public class LevelModel{
        public int min_score;
        public String name;
    }
}
