package com.sybevik.jianshu.core.http.models.flow;

import com.sybevik.jianshu.core.http.models.BadgesBean;
import com.sybevik.jianshu.core.http.models.MemberBean;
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
    private String list_image;
    private long first_shared_at;
    private int views_count;
    private int comments_count;
    private int likes_count;
    private int total_rewards_count;
    private boolean commentable;
    private boolean paid;
    private UserBean user;
    private FlowNoteBookModel book;
    private VipCollectionBean vip_collection;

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
        return list_image;
    }

    public long getFirstSharedAt() {
        return first_shared_at;
    }

    public int getViewsCount() {
        return views_count;
    }

    public int getCommentsCount() {
        return comments_count;
    }

    public int getLikesCount() {
        return likes_count;
    }

    public int getTotalRewardsCount() {
        return total_rewards_count;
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
        return vip_collection;
    }

    /**
     * The author shown on the card.
     */
    public static class UserBean implements Serializable {
        private long id;
        private String nickname;
        private String avatar;
        public MemberBean member;
        public List<BadgesBean> badges;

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
