/*
 * Holds one notebook's data as a serializable model: pricing, purchase and subscription flags, a
 * state string, counters, the author, three note references and a category list. It inherits
 * message and id from ResponseBean. Some fields are public and can be written directly, while
 * others are private behind accessors, and both routes reach the same storage. The only derived
 * reads are the three author helpers, which fall back when user is null, and isSoldOut, which
 * compares state with STATE_SOLD_OUT.
 */
package com.sybevik.jianshu.core.http.models;

import java.util.List;

public class Notebook extends ResponseBean {

    /**
     * Fixed at 1, so Java serialization treats every layout of this class as the same version.
     */
    private static final long serialVersionUID = 1L;

    /**
     * name, slug, notes_count, subscribers_count, is_subscribing, enable_subscription_push and
     * user are public. Direct writes and the setters change the same field, and the getters show
     * either.
     */
    public String name;
    private String image;
    private String intro;
    private String notebook_id;

    public String slug;
    /**
     * Prices are plain ints with no unit attached. The two are set and read independently, and
     * nothing checks how they relate.
     */
    private int original_price;
    private int retail_price;
    public int notes_count;
    public int subscribers_count;

    // 是/否书籍
    private boolean is_book;
    private boolean is_paid_book;
    private boolean free_become_book;
    private boolean member_free;
    private boolean purchased;
    private boolean paid;
    private boolean is_subscribed;
    public boolean is_subscribing;
    /**
     * A String rather than an int like the other counters, so callers must parse it before doing
     * arithmetic. It has a getter but no setter.
     */
    private String purchased_count;
    public boolean enable_subscription_push;

    /**
     * No setter exists. The value is only read through getBecome_book_product_slug.
     */
    private String become_book_product_slug;

    /**
     * The three state values this class names. setState accepts any string, and isSoldOut tests
     * only for STATE_SOLD_OUT.
     */
    public static final String STATE_IN_PROGRESS = "in_progress";
    public static final String STATE_SOLD_OUT = "sold_out";
    public static final String STATE_FINISHED = "finished";

    /**
     * Starts as STATE_IN_PROGRESS, so an object whose state is never set reads as in progress and
     * isSoldOut returns false.
     */
    private String state = STATE_IN_PROGRESS;

    private String public_wordage;

    private String type;

    /**
     * May be null. getAuthorAvatar, getUserId and getUserNickName check for that before reading
     * it.
     */
    public UserRB user;

    /**
     * Returns an empty string rather than null when there is no author. Otherwise the result is
     * whatever user.getAvatar returns.
     */
    public String getAuthorAvatar() {
        if (null == user) return "";
        return user.getAvatar();
    }

    /**
     * Uses -1 as the no-author value. With user null this returns -1; with a user whose id is 42
     * it returns 42.
     */
    public long getUserId() {
        return null == user ? -1 : this.user.id;
    }

    /**
     * Uses the same fallback as getAuthorAvatar: an empty string when user is null, otherwise the
     * author's nickname field as stored.
     */
    public String getUserNickName() {
        return null == user ? "" : this.user.nickname;
    }

    private boolean seq_desc;
    /**
     * The latest, last-seen and first note references are independent. Each may be null, and the
     * getters return them as stored.
     */
    private NovelNoteRespModel latest_note;
    private NovelNoteRespModel last_seen_note;
    private NovelNoteRespModel first_note;
    /**
     * Kept as a String, like purchased_count, so any numeric use needs parsing.
     */
    private String views_count;
    private boolean is_member;
    private List<CategoryModel> categories;

    public String getBecome_book_product_slug() {
        return become_book_product_slug;
    }

    public List<CategoryModel> getCategories() {
        return categories;
    }

    public NovelNoteRespModel getFirst_note() {
        return first_note;
    }

    public String getImage() {
        return image;
    }

    public String getIntro() {
        return intro;
    }

    public NovelNoteRespModel getLast_seen_note() {
        return last_seen_note;
    }

    public NovelNoteRespModel getLatest_note() {
        return latest_note;
    }

    public String getName() {
        return name;
    }

    public String getNotebook_id() {
        return notebook_id;
    }

    public int getNotes_count() {
        return notes_count;
    }

    public int getOriginal_price() {
        return original_price;
    }

    public String getPublic_wordage() {
        return public_wordage;
    }

    public String getPurchased_count() {
        return purchased_count;
    }

    public int getRetail_price() {
        return retail_price;
    }

    public String getSlug() {
        return slug;
    }

    public String getState() {
        return state;
    }

    public int getSubscribers_count() {
        return subscribers_count;
    }

    /**
     * Read and written only through getSubscrubers and setSubscrubers. Both hand over the list
     * itself, so changes made through the returned list show up here.
     */
    private List<String> subscribers;

    public List<String> getSubscrubers() {
        return subscribers;
    }

    public String getType() {
        return type;
    }

    public UserRB getUser() {
        return user;
    }

    public String getViews_count() {
        return views_count;
    }

    public boolean isEnable_subscription_push() {
        return enable_subscription_push;
    }

    public boolean isFree_become_book() {
        return free_become_book;
    }

    public boolean isIs_member() {
        return is_member;
    }

    public boolean isIs_paid_book() {
        return is_paid_book;
    }

    public boolean isMember_free() {
        return member_free;
    }

    public boolean isPaid() {
        return paid;
    }

    public boolean isPurchased() {
        return purchased;
    }

    public boolean isSeq_desc() {
        return seq_desc;
    }

    /**
     * Calls equals on state, so state must be non-null: after setState(null) this throws
     * NullPointerException.
     */
    public boolean isSoldOut() {
        return state.equals(STATE_SOLD_OUT);
    }

    public boolean is_book() {
        return is_book;
    }

    public boolean is_subscribed() {
        return is_subscribed;
    }

    public boolean is_subscribing() {
        return is_subscribing;
    }

    public void setCategories(List<CategoryModel> categories) {
        this.categories = categories;
    }

    public void setEnable_subscription_push(boolean enable_subscription_push) {
        this.enable_subscription_push = enable_subscription_push;
    }

    public void setFirst_note(NovelNoteRespModel first_note) {
        this.first_note = first_note;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setIs_book(boolean is_book) {
        this.is_book = is_book;
    }

    public void setIs_member(boolean is_member) {
        this.is_member = is_member;
    }

    public void setIs_paid_book(boolean is_paid_book) {
        this.is_paid_book = is_paid_book;
    }

    public void setIs_subscribed(boolean is_subscribed) {
        this.is_subscribed = is_subscribed;
    }

    public void setIs_subscribing(boolean is_subscribing) {
        this.is_subscribing = is_subscribing;
    }

    public void setLast_seen_note(NovelNoteRespModel last_seen_note) {
        this.last_seen_note = last_seen_note;
    }

    public void setLatest_note(NovelNoteRespModel latest_note) {
        this.latest_note = latest_note;
    }

    public void setMember_free(boolean member_free) {
        this.member_free = member_free;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNotebook_id(String notebook_id) {
        this.notebook_id = notebook_id;
    }

    public void setNotes_count(int notes_count) {
        this.notes_count = notes_count;
    }

    public void setOriginal_price(int original_price) {
        this.original_price = original_price;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public void setPublic_wordage(String public_wordage) {
        this.public_wordage = public_wordage;
    }

    public void setPurchased(boolean purchased) {
        this.purchased = purchased;
    }

    public void setRetail_price(int retail_price) {
        this.retail_price = retail_price;
    }

    public void setSeq_desc(boolean seq_desc) {
        this.seq_desc = seq_desc;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setSubscribers_count(int subscribers_count) {
        this.subscribers_count = subscribers_count;
    }

    public void setSubscrubers(List<String> subscribers) {
        this.subscribers = subscribers;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUser(UserRB user) {
        this.user = user;
    }

    public void setViews_count(String views_count) {
        this.views_count = views_count;
    }

    /**
     * Static accessor that always returns 1.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    /**
     * One category entry with a name and a url, each with a getter and setter. It also inherits id
     * and message.
     */
    public static class CategoryModel extends ResponseBean {
        private String name;
        private String url;

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    /**
     * A short form of one note, used for latest_note, last_seen_note and first_note. It holds a
     * slug, a title and a long last_compiled_at, all public and also reachable through accessors.
     */
    public static class NovelNoteRespModel extends ResponseBean {
        public long last_compiled_at;
        public String slug;
        public String title;

        public long getLast_compiled_at() {
            return last_compiled_at;
        }

        public String getSlug() {
            return slug;
        }

        public String getTitle() {
            return title;
        }

        public void setLast_compiled_at(long last_compiled_at) {
            this.last_compiled_at = last_compiled_at;
        }

        public void setSlug(String slug) {
            this.slug = slug;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }


}
