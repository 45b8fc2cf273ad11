/*
 * Extends the article detail model with content, audio and paid-reading fields. It derives the
 * article's paid status from the inherited book plus the paid, free_in_paid_book and
 * paid_content_accessible flags. isSerial, isPaidSerial and isPaidInPaidSerial build on each
 * other, and getNoteType, isCannotCommentPaidContent, isForbidScreenshot and isNotBuyPaidContent
 * combine them. Two static toArticleDetailModel factories build sparse models from a JSONObject or
 * a ChapterRespModel, leaving all other fields at their defaults. Several fields have two accessor
 * pairs in different naming styles that share one field.
 */
package com.sybevik.jianshu.core.http.models.article;

import android.text.TextUtils;

import com.sybevik.jianshu.core.http.models.AudioModel;
import com.sybevik.jianshu.core.http.models.novel.ChapterRespModel;

import java.util.List;

import jianshu.foundation.util.JsonUtil;

import org.json.JSONObject;

public class ArticleDetailModel extends ArticleDetailInfoModel {
    private long last_compiled_at;
    private String mobile_content;
    private AudioModel audio;//文章关联音频

    private String free_content;
    private String paid_content;
    private String paid_content_percent;//付费内容百分比

    private boolean paid;
    private boolean paid_content_accessible;
    private boolean free_in_paid_book; //是否是付费连载内的试读文章

    private boolean canUserCover;
    private boolean isArticleUpdated = false;

    private boolean disable_load_images;

    private long total_fp_amount;

    /**
     * No initializer, so getImageModels returns null until setImageModels runs; purchased_users
     * behaves the same way.
     */
    private List<String> imageModels;

    private long retail_price;


    //标记有音频
    private boolean has_audio;

    private boolean is_collections_updated;//文章所属专题是否有更新
    private boolean show_ads;//是否展示广告

    private int purchased_count;
    private String share_type; //分享类型

    private boolean waitServicePay;

    private List<UserModel> purchased_users;

    private boolean is_reward_users_updated;

    /**
     * 从 JSON 中读取部分字段构建文章模型
     */
    public static ArticleDetailModel toArticleDetailModel(JSONObject data) {
        // Returns null for null input. Otherwise it reads only id, title, image, retailPrice and
        // userNickname, storing image as the list image and the nickname on a new UserModel, so
        // every other field keeps its default.
        if (null == data) {
            return null;
        }
        long id;
        String title;
        String image;
        long retailPrice;
        String username;
        // The id key comes from ArticleConstant.ID; the other keys are literals.
        id = JsonUtil.getLong(ArticleConstant.ID, data);
        title = JsonUtil.getString("title", data);
        image = JsonUtil.getString("image", data);
        retailPrice = JsonUtil.getLong("retailPrice", data);

        ArticleDetailModel model = new ArticleDetailModel();
        model.setId(id);
        model.setTitle(title);
        model.setListImage(image);
        model.setRetail_price(retailPrice);
        // A fresh UserModel replaces the inherited empty one and carries only the nickname.
        UserModel user = new UserModel();
        username = JsonUtil.getString("userNickname", data);
        user.setNickname(username);
        model.setUser(user);
        return model;
    }

    public AudioModel getAudio() {
        return audio;
    }

    /**
     * Returns -1 when no audio is attached; otherwise returns the audio's id field.
     */
    public long getAudioId() {
        if (null == audio) {
            return -1;
        }
        return audio.id;
    }

    public String getFree_content() {
        return free_content;
    }

    public List<String> getImageModels() {
        return imageModels;
    }

    /**
     * getLastCompiledAt and getLast_compiled_at read the same field, and setLastCompiledAt and
     * setLast_compiled_at both write it.
     */
    public long getLastCompiledAt() {
        return last_compiled_at;
    }

    public long getLast_compiled_at() {
        return last_compiled_at;
    }

    /**
     * Both content getters and both content setters share mobile_content.
     */
    public String getMobileContent() {
        return mobile_content;
    }

    public String getMobile_content() {
        return mobile_content;
    }

    /**
     * Picks one of five fixed labels. With a book, book.isPaid() decides: a paid serial splits
     * into trial and non-trial by free_in_paid_book, otherwise the free-serial label is used.
     * Without a book, paid chooses between paid and ordinary article. For example, an unpaid book
     * gives the free-serial label even when paid is true. isSerial makes sure book is non-null
     * before book.isPaid() runs.
     */
    public String getNoteType() {
        if (isSerial()) {
            if (book.isPaid()) { //付费连载需要看文章是否免费试读
                if (free_in_paid_book) {
                    return "付费连载内的试读文章";
                } else {
                    return "付费连载内的非试读文章";
                }
            } else {
                return "免费连载内的文章";
            }
        } else {
            if (paid) { //看是否是付费文章
                return "付费文章";
            } else {
                return "普通文章";
            }
        }
    }

    public String getPaid_content() {
        return paid_content;
    }

    public String getPaid_content_percent() {
        return paid_content_percent;
    }

    public int getPurchased_count() {
        return purchased_count;
    }

    public List<UserModel> getPurchased_users() {
        return purchased_users;
    }

    public long getRetail_price() {
        return retail_price;
    }

    public String getShareType() {
        return share_type;
    }

    public long getTotal_fp_amount() {
        return total_fp_amount;
    }

    public boolean isArticleUpdated() {
        return isArticleUpdated;
    }

    /**
     * 这篇文章所在的连载是否已下架
     */
    public boolean isBookSoldOut() {
        // False without a book. TextUtils.equals also gives false for a null state, so only an
        // exact "sold_out" state counts.
        return null != book && TextUtils.equals(book.getState(), "sold_out");
    }

    public boolean isCanUserCover() {
        return canUserCover;
    }

    /**
     * 是否禁止评论：付费内容尚未可访问时
     *
     * @return true 代表禁止评论
     */
    public boolean isCannotCommentPaidContent() {
        // Trial articles in a paid serial never block comments; non-trial ones block until paid
        // content is accessible. Outside paid serials, free serials included, only a paid article
        // with inaccessible content blocks. For example, paid=true with accessible=false gives
        // true, while paid=false gives false.
        if (isPaidSerial()) {
            if (free_in_paid_book) {
                return false;
            }
            return !paid_content_accessible;
        } else {
            if (isPaid()) {
                return !paid_content_accessible;
            }
        }
        return false;
    }

    /**
     * isCollectionsUpdated and isIs_collections_updated both read is_collections_updated;
     * setCollectionsUpdated and setIs_collections_updated both write it.
     */
    public boolean isCollectionsUpdated() {
        return is_collections_updated;
    }

    public boolean isDisable_load_images() {
        return disable_load_images;
    }

    /**
     * 禁止截屏：付费文章或付费连载内的非试读文章，且付费内容可访问时
     */
    public boolean isForbidScreenshot() {
        // Returns paid_content_accessible only for a paid article or a non-trial article in a paid
        // serial, so screenshots are blocked once the reader can see paid content. Every other
        // article gives false.
        if (isPaid() || isPaidInPaidSerial()) {
            return paid_content_accessible;
        } else {
            return false;
        }
    }

    public boolean isFree_in_paid_book() {
        return free_in_paid_book;
    }

    public boolean isHas_audio() {
        return has_audio;
    }

    public boolean isIs_collections_updated() {
        return is_collections_updated;
    }

    public boolean isIs_reward_users_updated() {
        return is_reward_users_updated;
    }

    /**
     * 是否尚未购买付费内容
     */
    public boolean isNotBuyPaidContent() {
        // && binds tighter than ||, so this reads as (a non-trial paid-serial article whose book
        // is not purchased) or (a paid article with inaccessible content). For example, a
        // purchased book with paid=false and accessible=false gives false.
        return isPaidInPaidSerial() && !isPurchasedBook() || (isPaid() && !paid_content_accessible);
    }

    public boolean isPaid() {
        return paid;
    }

    public boolean isPaidInPaidSerial() {
        // A trial article inside a paid serial is excluded.
        return isPaidSerial() && !free_in_paid_book;
    }

    /**
     * 是否是付费连载的文章
     */
    public boolean isPaidSerial() {
        // isSerial short-circuits first, so book.isPaid() is only reached with a non-null book.
        return isSerial() && book.isPaid();
    }

    public boolean isPaid_content_accessible() {
        return paid_content_accessible;
    }

    public boolean isPurchasedBook() {
        // False when there is no book.
        return getBook() == null ? false : getBook().isPurchased();
    }

    /**
     * 是否是已购买的付费连载内的非试读文章
     */
    public boolean isPurchasedPaidInPaidSerial() {
        // Relies on isPaidSerial's null check on book before calling book.isPurchased().
        return isPaidSerial() && !free_in_paid_book && book.isPurchased();
    }

    /**
     * Reads the same field as isIs_reward_users_updated; setRewardUsersUpdated and
     * setIs_reward_users_updated both write it.
     */
    public boolean isRewardUsersUpdated() {
        return is_reward_users_updated;
    }

    /**
     * Same test as the inherited isBook.
     */
    public boolean isSerial() {
        return book != null;
    }

    public boolean isShow_ads() {
        return show_ads;
    }

    public boolean isWaitServicePay() {
        return waitServicePay;
    }

    public void setArticleUpdated(boolean articleUpdated) {
        isArticleUpdated = articleUpdated;
    }

    public void setAudio(AudioModel audio) {
        this.audio = audio;
    }

    public void setCanUserCover(boolean canUserCover) {
        this.canUserCover = canUserCover;
    }

    public void setCollectionsUpdated(boolean collections_updated) {
        is_collections_updated = collections_updated;
    }

    public void setDisable_load_images(boolean disable_load_images) {
        this.disable_load_images = disable_load_images;
    }

    public void setFree_content(String free_content) {
        this.free_content = free_content;
    }

    public void setFree_in_paid_book(boolean free_in_paid_book) {
        this.free_in_paid_book = free_in_paid_book;
    }

    public void setHas_audio(boolean has_audio) {
        this.has_audio = has_audio;
    }

    public void setImageModels(List<String> imageModels) {
        this.imageModels = imageModels;
    }

    public void setIs_collections_updated(boolean is_collections_updated) {
        this.is_collections_updated = is_collections_updated;
    }

    public void setIs_reward_users_updated(boolean is_reward_users_updated) {
        this.is_reward_users_updated = is_reward_users_updated;
    }

    public void setLastCompiledAt(long last_compiled_at) {
        this.last_compiled_at = last_compiled_at;
    }

    public void setLast_compiled_at(long last_compiled_at) {
        this.last_compiled_at = last_compiled_at;
    }

    public void setMobileContent(String content) {
        this.mobile_content = content;
    }

    public void setMobile_content(String mobile_content) {
        this.mobile_content = mobile_content;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public void setPaid_content(String paid_content) {
        this.paid_content = paid_content;
    }

    public void setPaid_content_accessible(boolean paid_content_accessible) {
        this.paid_content_accessible = paid_content_accessible;
    }

    public void setPaid_content_percent(String paid_content_percent) {
        this.paid_content_percent = paid_content_percent;
    }

    public void setPurchased_count(int purchased_count) {
        this.purchased_count = purchased_count;
    }

    public void setPurchased_users(List<UserModel> purchased_users) {
        this.purchased_users = purchased_users;
    }

    public void setRetail_price(long retail_price) {
        this.retail_price = retail_price;
    }

    public void setRewardUsersUpdated(boolean is_reward_users_updated) {
        this.is_reward_users_updated = is_reward_users_updated;
    }

    public void setShare_type(String share_type) {
        this.share_type = share_type;
    }

    public void setShow_ads(boolean show_ads) {
        this.show_ads = show_ads;
    }

    public void setTotal_fp_amount(long total_fp_amount) {
        this.total_fp_amount = total_fp_amount;
    }

    public void setWaitServicePay(boolean servicePay) {
        waitServicePay = servicePay;
    }


    public static ArticleDetailModel toArticleDetailModel(ChapterRespModel chapterModel) {
        if (null == chapterModel) {
            return null;
        }
        // Copies only the id, read straight from the chapter's id field, and the title. Every
        // other field stays at its default; book stays null, so isSerial is false.
        ArticleDetailModel articleModel = new ArticleDetailModel();
        articleModel.setId(chapterModel.id);
        articleModel.setTitle(chapterModel.getTitle());
        return articleModel;
    }
}
