package com.sybevik.jianshu.core.http.models.flow;

import com.sybevik.jianshu.core.http.models.Notebook;

import java.io.Serializable;
import java.util.List;

/**
 * A note in the feed with its counts, author, serial and paid collection.
 */
public class FlowNote implements Serializable {
    private int id;
    private String title;
    private String desc;
    private String subtitle;
    private String listImage;
    private long firstSharedAt;
    private int viewsCount;
    private int commentsCount;
    private int likesCount;
    private int totalRewardsCount;
    private boolean commentable;
    private boolean paid;
    private UserBean user;
    private FlowNoteBookModel book;
    private VipCollectionBean vipCollection;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getListImage() {
        return listImage;
    }

    public long getFirstSharedAt() {
        return firstSharedAt;
    }

    public int getViewsCount() {
        return viewsCount;
    }

    public int getCommentsCount() {
        return commentsCount;
    }

    public int getLikesCount() {
        return likesCount;
    }

    public int getTotalRewardsCount() {
        return totalRewardsCount;
    }

    public boolean isCommentable() {
        return commentable;
    }

    public boolean isPaid() {
        return paid;
    }

    public UserBean getUser() {
        return user;
    }

    public FlowNoteBookModel getBook() {
        return book;
    }

    public VipCollectionBean getVipCollection() {
        return vipCollection;
    }

    /**
     * The author shown on the card.
     */
    public static class UserBean implements Serializable {
        private long id;
        private String nickname;
        private String avatar;

        public long getId() {
            return id;
        }

        public String getNickname() {
            return nickname;
        }

        public String getAvatar() {
            return avatar;
        }
    }

    /**
     * The serial the note belongs to.
     */
    public static class FlowNoteBookModel implements Serializable {
        private long notebook_id;
        private String name;
        private String image;
        private boolean paid;
        private List<Notebook.CategoryModel> categories;

        public long getNotebook_id() {
            return notebook_id;
        }

        public String getName() {
            return name;
        }

        public String getImage() {
            return image;
        }

        public boolean isPaid() {
            return paid;
        }

        public List<Notebook.CategoryModel> getCategories() {
            return categories;
        }
    }

    /**
     * The paid collection the note is in.
     */
    public static class VipCollectionBean implements Serializable {
        private long id;
        private String title;

        public long getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }
    }
}
