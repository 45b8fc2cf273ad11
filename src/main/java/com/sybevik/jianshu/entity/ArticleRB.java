/*
 * Article response entity holding the article text, images, counts, collections, reward data and
 * viewer flags. One method rewrites the article HTML so that its body carries CSS classes for the
 * reading theme and the font size.
 */
package com.sybevik.jianshu.entity;

import com.sybevik.jianshu.common.base.theme.ThemeManager;

import java.io.Serializable;
import java.util.List;

import jianshu.foundation.util.Logger;
import jianshu.foundation.util.SettingsUtil;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

@Deprecated
public class ArticleRB extends BaseResponData implements Serializable{
	private static final long serialVersionUID = 4663477910674947568L;
    public String slug;
    public String title;
    public String desc;
    public String list_image;// 文章介绍图片地址
    public String mobile_content;// 文章内容
    public String image_url;// 文章介绍图片地址
    public List<String> upload_image_urls;// 文章内图片地址
    public Notebook notebook;// 文集信息
    public int views_count;// 文章阅读数
    public int likes_count;// 文章喜欢数
    public int comments_count;// 评论数
    public int visit_id;// 版权声明跳转
    public List<Collection> collections; // 文章所在的专题信息
    public boolean is_liked;
    public boolean is_bookmarked;
    public boolean is_followed_by_user;
    public boolean is_following_user; // 当前用户是否关注该文章作者
    public long wordage; // 字数
    public boolean commentable; // 文章是否允许被评论
    public long last_compiled_at; // 文章最后更新时间
    public long first_shared_at;
    public int reward_default_amount;
    public List<Pay.Buyer> reward_buyers; // 捐赠者信息
    public int total_rewards_count; // 打赏人数
    public String reward_description;
    public boolean rewardable; // 是否可以打赏
    public boolean isArticleUpdated;

    /**
     * 按主题和字号设置正文 body 的 class，返回处理后的 HTML
     */
    public String updateContentThemeAndSize(ThemeManager.THEME themeEnum, String articleContent, SettingsUtil.FONT_SIZE fontEnum) {
        // Jsoup always builds an html, head and body structure around the parsed fragment, so the
        // body lookup below finds an element even for plain text input.
        Document doc = Jsoup.parse(articleContent);
        Element e = doc.getElementsByTag("body").get(0);
        StringBuilder classBuild = new StringBuilder();
        Logger.d(this, "theme = " + themeEnum);
        // Any theme other than DAY gets the night-mode class, not only a night theme.
        if (themeEnum == ThemeManager.THEME.DAY) {
            classBuild.append("reader-day-mode");
        } else {
            classBuild.append("reader-night-mode");
        }
        // Only three font sizes add a class, and any other value leaves just the theme class. For
        // example, DAY with LARGER yields "reader-day-mode big-size".
        switch (fontEnum) {
            case SMALL:
                classBuild.append(" small-size");
                break;

            case LARGEST:
                classBuild.append(" large-size");
                break;

            case LARGER:
                classBuild.append(" big-size");
                break;
            default:
                break;
        }
        // Replaces the whole class attribute, so any classes the body already had are dropped.
        e.attr("class", classBuild.toString());
        // Returns the full re-serialized document, including the html and head wrapper, not only
        // the body content.
        return doc.toString();
    }

}
