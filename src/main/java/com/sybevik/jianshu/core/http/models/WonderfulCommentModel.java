/*
 * A serializable ArticleComment that adds a score, a flag for whether the note's user liked it,
 * and an author flag, with plain getters and setters.
 */
package com.sybevik.jianshu.core.http.models;

import java.io.Serializable;

public class WonderfulCommentModel extends ArticleComment implements Serializable {
    private int score;
    private boolean liked_by_note_user;
    private boolean isAuthor;

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public boolean isLiked_by_note_user() {
        return liked_by_note_user;
    }

    public void setLiked_by_note_user(boolean liked_by_note_user) {
        this.liked_by_note_user = liked_by_note_user;
    }

    public boolean isAuthor() {
        return isAuthor;
    }

    public void setAuthor(boolean author) {
        isAuthor = author;
    }

    /**
     * Returns -1 when no user is attached, so callers can compare IDs without a null check.
     */
    public long getAuthorId() {
        return user == null ? -1 : user.id;
    }
}
