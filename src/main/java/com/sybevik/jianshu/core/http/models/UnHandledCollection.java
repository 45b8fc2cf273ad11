/*
 * Response bean for a collection submission: its state, creation time, the target collection and
 * the submitted note. The note's notebook carries its owner's avatar, nickname and id. The nested
 * beans are plain static field holders.
 */
package com.sybevik.jianshu.core.http.models;

public class UnHandledCollection extends ResponseBean {
        public String state;
        public CollectionBean collection;
        public NoteBean note;

        public long created_at;

        /**
         * Two local flags kept beside the response fields; nothing here sets them, so they start
         * false.
         */
        public boolean isAccepting;
        public boolean isDeclining;

        public static class NoteBean {
                public int id;
                public String title;
                public String slug;
                public NotebookBean notebook;

                public static class NotebookBean {
                        public int id;
                        public String name;
                        public UserBean user;

                        public static class UserBean {
                                public String avatar;
                                public String nickname;
                                public int id;
                        }
                }
        }

        public static class CollectionBean {
                public int id;
                public String title;
                public String slug;
        }
}
