/*
 * Response data for one submission waiting to be handled. It holds the target collection, the
 * submitted note with its notebook and author, a state string and a creation time, plus two
 * boolean flags, isAccepting and isDeclining.
 */
package com.sybevik.jianshu.social.entities;

import com.sybevik.jianshu.entity.BaseResponData;

public class UnHandledCollection extends BaseResponData {

    public CollectionBean collection;
    public String state;
    public NoteBean note;
    public long created_at;
    public boolean isAccepting;
    public boolean isDeclining;

    public static class CollectionBean {

        public int id;
        public String title;
        public String slug;
    }

    public static class NoteBean {

        public int id;
        public String title;
        public String slug;
        /**
         * The nesting runs from note to notebook to user, so the author is reached through
         * note.notebook.user.
         */
        public NotebookBean notebook;

        public static class NotebookBean {

            public int id;
            public String name;
            public UserBean user;

            public static class UserBean {
                public String nickname;
                public int id;
                public String avatar;
            }
        }
    }
}
