/*
 * Serializable holder for an article's detail data: identity, author, counts, reward settings, and
 * nested models for template, notebook, collections and an optional book. The nested models and
 * the two lists start as empty instances, so their getters return non-null until a setter stores
 * null. The book field is the exception: it stays null unless set, and isBook and
 * getBookNotesCount treat null as "not in a book". Author accessors fall back to 0 or an empty
 * string when user is null. ArticleDetailModel builds its serial and paid checks on the protected
 * book field.
 */
package com.sybevik.jianshu.core.http.models.article;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ArticleDetailInfoModel implements Serializable {
    /**
     * Protected so ArticleDetailModel can read it directly. It stays null for articles outside a
     * book, and isBook and the subclass serial checks treat null as not being part of one.
     */
    protected BookRespModel book;
    private long id;
    private boolean isRead;
    private String slug;
    private String title;
    /**
     * Nested models start as empty instances, so getters return non-null until a setter explicitly
     * stores null.
     */
    private AppInfoModel mobile_app = new AppInfoModel();
    private TemplateModel template = new TemplateModel();
    private UserModel user = new UserModel();
    // 当前用户
    private CurrentUserModel current_user = new CurrentUserModel();
    private NotebookModel notebook = new NotebookModel();
    /**
     * Starts empty, but getCollections has no null guard, so it returns whatever setCollections
     * last stored, null included.
     */
    private List<CollectionsModel> collections = new ArrayList<>();

    private int reward_default_amount;
    private int total_rewards_count;
    private int views_count;//阅读数量
    /**
     * camelCase, unlike its snake_case neighbours; ArticleConstant.READ_POSITION has the same
     * spelling.
     */
    private int readPosition;
    private int likes_count;
    private boolean is_following_user;
    private boolean is_liked;
    private int wordage;
    private int comments_count;// 文章总评论数量
    private int featured_comments_count;
    private boolean is_bookmarked;
    private boolean is_followed_by_user;
    private long first_shared_at;
    private int downvotes_count;
    private String reward_description;
    private String reward_product_slug;
    private String list_image;
    private String desc;
    private boolean commentable;
    private boolean rewardable;
    private boolean is_downvoted;
    private boolean forbid_reprintable;
    /**
     * getRewardBuyers swaps in a fresh empty list whenever this is null.
     */
    private List<RewardModel> reward_buyers = new ArrayList<>();
    private long collections_updated_at;//专题更新时间

    /**
     * Defaults to true, so an article counts as WeChat-valid until setIsWechatValid(false) is
     * called.
     */
    private boolean is_wechat_valid = true;

    /**
     * Exposed only through isLock and setLock.
     */
    private boolean locked = false;

    /**
     * Returns 0 when user is null; otherwise delegates to UserModel.getId.
     */
    public long getAuthorId() {
        return null == user ? 0l : user.getId();
    }

    /**
     * Falls back to an empty string, not null, when user is null. A null nickname inside a present
     * user is passed through unchanged.
     */
    public String getAuthorName() {
        return null == user ? "" : user.getNickname();
    }

    public BookRespModel getBook() {
        return book;
    }

    /**
     * Returns 0 when there is no book, so callers need not check isBook first.
     */
    public int getBookNotesCount() {
        return book == null ? 0 : book.getNotes_count();
    }

    public List<CollectionsModel> getCollections() {
        return collections;
    }

    public long getCollectionsUpdatedAt() {
        return collections_updated_at;
    }

    public int getCommentsCount() {
        return comments_count;
    }

    public CurrentUserModel getCurrentUser() {
        return current_user;
    }

    public String getDesc() {
        return desc;
    }

    public int getDownvotes_count() {
        return downvotes_count;
    }

    public int getFeatured_comments_count() {
        return featured_comments_count;
    }

    public long getFirstSharedAt() {
        return first_shared_at;
    }

    public long getId() {
        return id;
    }

    public int getLikesCount() {
        return likes_count;
    }

    public String getListImage() {
        return list_image;
    }

    public AppInfoModel getMobileApp() {
        return mobile_app;
    }

    public NotebookModel getNotebook() {
        return notebook;
    }

    public int getReadPosition() {
        return readPosition;
    }

    /**
     * Lazily replaces a null list with a new empty one and stores it, so callers can always
     * iterate the result. Items added through the returned list go into the model's own list.
     */
    public List<RewardModel> getRewardBuyers() {
        if (null == reward_buyers) {
            reward_buyers = new ArrayList<>();
        }
        return reward_buyers;
    }

    public int getRewardDefaultAmount() {
        return reward_default_amount;
    }

    public String getRewardDescription() {
        return reward_description;
    }

    public String getReward_product_slug() {
        return reward_product_slug;
    }

    public String getSlug() {
        return slug;
    }

    public TemplateModel getTemplate() {
        return template;
    }

    public String getTitle() {
        return title;
    }

    public int getTotalRewardsCount() {
        return total_rewards_count;
    }

    public UserModel getUser() {
        return user;
    }

    /**
     * Same lookup as getAuthorId but returned as a boxed Long; 0 when user is null.
     */
    public Long getUserId() {
        return user == null ? 0 : user.getId();
    }

    public int getViewsCount() {
        return views_count;
    }

    public int getWordage() {
        return wordage;
    }

    /**
     * True whenever book is set; ArticleDetailModel.isSerial tests the same condition.
     */
    public boolean isBook() {
        return book != null;
    }

    public boolean isBookmarked() {
        return is_bookmarked;
    }

    public boolean isCommentable() {
        return commentable;
    }

    public boolean isDownvoted() {
        return is_downvoted;
    }

    public boolean isFollowedByUser() {
        return is_followed_by_user;
    }

    public boolean isFollowingUser() {
        return is_following_user;
    }

    public boolean isForbid_reprintable() {
        return forbid_reprintable;
    }

    public boolean isLiked() {
        return is_liked;
    }

    public boolean isLock() {
        return locked;
    }

    public boolean isRead() {
        return isRead;
    }

    public boolean isRewardable() {
        return rewardable;
    }

    public boolean isWechatValid() {
        return is_wechat_valid;
    }

    public void setBook(BookRespModel book) {
        this.book = book;
    }

    public void setCollections(List<CollectionsModel> collections) {
        this.collections = collections;
    }

    public void setCollectionsUpdatedAt(long collections_updated_at) {
        this.collections_updated_at = collections_updated_at;
    }

    public void setCommentable(boolean commentable) {
        this.commentable = commentable;
    }

    public void setCommentsCount(int comments_count) {
        this.comments_count = comments_count;
    }

    public void setCurrentUser(CurrentUserModel current_user) {
        this.current_user = current_user;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setDownvotes_count(int downvotes_count) {
        this.downvotes_count = downvotes_count;
    }

    public void setFeatured_comments_count(int featured_comments_count) {
        this.featured_comments_count = featured_comments_count;
    }

    public void setFirstSharedAt(long first_shared_at) {
        this.first_shared_at = first_shared_at;
    }

    public void setForbid_reprintable(boolean forbid_reprintable) {
        this.forbid_reprintable = forbid_reprintable;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIsBookmarked(boolean is_bookmarked) {
        this.is_bookmarked = is_bookmarked;
    }

    public void setIsFollowedByUser(boolean is_followed_by_user) {
        this.is_followed_by_user = is_followed_by_user;
    }

    public void setIsFollowingUser(boolean is_following_user) {
        this.is_following_user = is_following_user;
    }

    public void setIsLiked(boolean is_liked) {
        this.is_liked = is_liked;
    }

    public void setIsWechatValid(boolean is_wechat_valid) {
        this.is_wechat_valid = is_wechat_valid;
    }

    /**
     * Writes is_downvoted, the flag that isDownvoted reads.
     */
    public void setIsdownvoted(boolean is_downvoted) {
        this.is_downvoted = is_downvoted;
    }

    public void setLikesCount(int likes_count) {
        this.likes_count = likes_count;
    }

    public void setListImage(String list_image) {
        this.list_image = list_image;
    }

    public void setLock(boolean locked) {
        this.locked = locked;
    }

    public void setMobileApp(AppInfoModel mobile_app) {
        this.mobile_app = mobile_app;
    }

    public void setNotebook(NotebookModel notebook) {
        this.notebook = notebook;
    }

    public void setRead(boolean isRead) {
        this.isRead = isRead;
    }

    public void setReadPosition(int readPosition) {
        this.readPosition = readPosition;
    }

    public void setRewardBuyers(List<RewardModel> reward_buyers) {
        this.reward_buyers = reward_buyers;
    }

    public void setRewardDefaultAmount(int reward_default_amount) {
        this.reward_default_amount = reward_default_amount;
    }

    public void setRewardDescription(String reward_description) {
        this.reward_description = reward_description;
    }

    public void setRewardable(boolean rewardable) {
        this.rewardable = rewardable;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public void setTemplate(TemplateModel template) {
        this.template = template;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTotalRewardsCount(int total_rewards_count) {
        this.total_rewards_count = total_rewards_count;
    }

    public void setUser(UserModel user) {
        this.user = user;
    }

    public void setViewsCount(int views_count) {
        this.views_count = views_count;
    }

    public void setWordage(int wordage) {
        this.wordage = wordage;
    }
}
