/*
 * Response data for one item linking a note to a collection, with a state string, a creation time
 * and two boolean flags, isAccepting and isDeclining. The nested beans carry an id, slug and title
 * for each side, and the note bean also nests its notebook and that notebook's user.
 */
package com.sybevik.jianshu.api.entity;

public class UnHandledCollection extends BaseResponData {

    public boolean isAccepting;
    public boolean isDeclining;
    public long created_at;
    public String state;
    public CollectionBean collection;
    public NoteBean note;

    public static class CollectionBean {

        public int id;
        public String slug;
        public String title;
    }

    public static class NoteBean {

        public int id;
        public String slug;
        public String title;
        public NotebookBean notebook;

        public static class NotebookBean {

            public int id;
            public String name;
            public UserBean user;

            public static class UserBean {

                public int id;
                public String nickname;
                public String avatar;
            }
        }
    }
}
