/*
 * Article detail data plus one helper that restyles the article body for reading.
 * updateContentThemeAndSize parses the given HTML with Jsoup. It replaces the body element's class
 * with a day or night mode class and an optional font-size class, then returns the re-serialized
 * document.
 */
package com.sybevik.jianshu.api.entity;

import com.sybevik.jianshu.common.util.NotificationSettings;
import com.sybevik.jianshu.common.util.ReaderTheme;
import com.sybevik.jianshu.util.Logger;

import java.io.Serializable;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ArticleRB extends BaseResponData implements Serializable {

    private static final long serialVersionUID = 4663477910674947568L;
    public String title;
    public String list_image;
    public String image_url;
    public String desc;
    /**
     * 专题信息
     */
    public List<Collection> collections;


    /**
     * 字数统计
     */
    public long wordage;
    /**
     * 是否喜欢
     */
    public boolean is_liked;
    /**
     * 是否收藏
     */
    public boolean is_bookmarked;
    /**
     * 喜欢的总数
     */
    public int likes_count;
    /**
     * 评论数量
     */
    public int comments_count;
    /**
     * 首次发布时间
     */
    public long first_shared_at;
    /**
     * 正文
     */
    public String mobile_content;
    public int visit_id;
    /**
     * 文章的标识，用来拼接URL使用
     */
    public String slug;
    /**
     * 文集
     */
    public Notebook notebook;
    public int views_count;
    public boolean is_following_user;
    public boolean is_followed_by_user;

    public boolean commentable;
    public boolean rewardable;

    public String reward_description;
    public int reward_default_amount;


    public int total_rewards_count;
    public List<String> upload_image_urls;
    public List<Pay.Buyer> reward_buyers;

    public long last_compiled_at;

    /**
     * 此变量是当前用户更改了文章内容，
     * 但是列表页中的数据未刷新的情况
     */
    public boolean isArticleUpdated;

    /**
     * Works on the mobile_content argument, not the field, and leaves the field unchanged; the
     * caller must store or load the returned HTML itself.
     */
    public String updateContentThemeAndSize(ReaderTheme.Theme themeEnum, String mobile_content, NotificationSettings.FontSize font_size) {
        Document doc = Jsoup.parse(mobile_content);
        Elements body = doc.getElementsByTag("body");
        // Jsoup.parse always builds an html/body skeleton, so a body element exists even when the
        // input is a bare fragment.
        Element bodyE = body.get(0);
        StringBuilder sb = new StringBuilder();
        Logger.log(this, "theme = " + themeEnum);
        if (themeEnum == ReaderTheme.Theme.DAY) {
            sb.append("reader-day-mode");
        } else {
            sb.append("reader-night-mode");
        }
        // Sizes not listed add no size class, giving e.g. "reader-day-mode" alone; LARGER gives
        // "reader-day-mode big-size".
        switch (font_size) {
            case SMALL:
                sb.append(" small-size");
                break;
            case LARGER:
                sb.append(" big-size");
                break;
            case LARGEST:
                sb.append(" large-size");
                break;
        }
        // Overwrites any existing body class rather than appending to it.
        bodyE.attr("class",sb.toString());
        return doc.toString();
    }

}
