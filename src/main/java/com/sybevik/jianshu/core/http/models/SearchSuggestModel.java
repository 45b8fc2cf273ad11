package com.sybevik.jianshu.core.http.models;

import com.sybevik.jianshu.core.http.models.article.BadgeModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Search suggestions for a keyword, one list per kind. The app tags each bean with its kind
 * (type) to show them in one list.
 */
public class SearchSuggestModel implements Serializable {
    public String keyword;
    public List<UsersBean> users = new ArrayList<>();
    public List<CollectionsBean> collections = new ArrayList<>();
    public List<BooksBean> books = new ArrayList<>();
    public List<NotesBean> notes = new ArrayList<>();

    public static class BaseSuggestBean implements Serializable {
        public int type;
    }

    public static class UsersBean extends BaseSuggestBean {
        public long id;
        public String nickname;
        public String avatar;
        public int followers_count;
        public List<BadgeModel> badges = new ArrayList<>();
    }

    public static class CollectionsBean extends BaseSuggestBean {
        private long id;
        private String title;
        public String image;
        public int notes_count;

        public long getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }
    }

    public static class BooksBean extends BaseSuggestBean {
        public long notebook_id;
        public String name;
        public String image;
        public int views_count;
        public boolean isPaid;
    }

    public static class NotesBean extends BaseSuggestBean {
        public long id;
        public String title;
        public int views_count;
    }
}
