/*
 * Stores a small JSON record of the article being read (its id, whether its detail screen was in
 * the background, and a timestamp) in settings, and later decides from it whether that article
 * should be reopened. saveRule writes the record. isReloadNeeded reads it back into ruleModel.
 * getArticleId reads the id from that cached record, so it needs a prior isReloadNeeded call that
 * loaded a non-null record, or it throws NullPointerException.
 */
package com.obrovan.wireless.articleV2.reload;

import android.text.TextUtils;

import com.sybevik.jianshu.core.http.models.article.ArticleReloadRuleModel;

import jianshu.foundation.util.GsonUtil;
import jianshu.foundation.util.LogUtil;
import jianshu.foundation.util.SettingsPrefs;

public class ArticleReloadRuleMgr {
    /**
     * Settings key for the JSON record; saveRule writes under the same text as a literal, so both
     * spellings must stay identical.
     */
    private static final String ARTICLE_RELOAD_KEY = "ARTICLE_RELOAD_KEY";//重新加载需要的
    private static ArticleReloadRuleMgr instance = null;
    private ArticleReloadRuleModel ruleModel;

    /**
     * Creates the single instance on first use; the second null check inside the lock stops two
     * threads that both saw null from each building one.
     */
    public static ArticleReloadRuleMgr getInstance() {
        if (instance == null) {
            synchronized (ArticleReloadRuleMgr.class) {
                if (instance == null) {
                    instance = new ArticleReloadRuleMgr();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null when nothing is stored, the stored string is empty, or parsing fails; every
     * Throwable is caught and printed rather than passed on.
     */
    private ArticleReloadRuleModel loadRule() {
        ArticleReloadRuleModel model = null;
        try {
            String cache = SettingsPrefs.getString2(ARTICLE_RELOAD_KEY);
            if (!TextUtils.isEmpty(cache))
                model = GsonUtil.fromJson5(cache, ArticleReloadRuleModel.class);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return model;
    }

    /**
     * 缓存当前阅读文章id、状态和时间
     */
    public void saveRule(String articleId, boolean isArticleDetailActivityInBackground,long time) {
        // The record is only written when serialization yields a non-empty string, so a failed
        // write leaves the previous record in place.
        ArticleReloadRuleModel model = new ArticleReloadRuleModel(articleId, isArticleDetailActivityInBackground,time);
        try {
            String cache6 = GsonUtil.toJson6(model);
            if (!TextUtils.isEmpty(cache6)) {
                SettingsPrefs.setString("ARTICLE_RELOAD_KEY", cache6);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }


    /**
     * Reloads the record on every call and overwrites ruleModel, which getArticleId then reads.
     */
    public boolean isReloadNeeded() {
        ruleModel = loadRule();
        if (ruleModel != null) {
            // 时间在3个小时以内
            boolean isArticleDetailActivityInBackground = ruleModel.isArticleDetailActivityInBackground();
            long time = ruleModel.getTime();
            long currentTime = System.currentTimeMillis();
            LogUtil.logError("ArticleReloadRuleMgr", "currentTime = " + currentTime);
            LogUtil.logError("ArticleReloadRuleMgr", "time = " + time);
            LogUtil.logError("ArticleReloadRuleMgr", "is = " + isArticleDetailActivityInBackground);
            // The window is 3*60*60*1000 = 10,800,000 ms: saved at t and checked at t + 7,200,000
            // (two hours) with the background flag set gives true, while exactly three hours later
            // gives false.
            if ( currentTime-time<3*60*60*1000 && isArticleDetailActivityInBackground) {
                return true;
            }
        }
        return false;
    }


    public String getArticleId() {
        return ruleModel.getArticleId();
    }
}
