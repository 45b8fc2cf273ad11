/*
 * Opens the article detail screen through an intent that carries the article id under
 * "article_id", often with a TraceEventMessage under "KEY_DATA" holding the source. Most entry
 * points drop the call when SafeClickListener reports a fast repeated click. openArticle skips
 * that guard and instead checks the activity stack: when the screen just below the top already
 * shows the same article, it backs out to it instead of stacking a duplicate.
 */
package com.obrovan.wireless.articleV2.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sybevik.jianshu.common.util.SafeClickListener;
import com.sybevik.jianshu.core.http.models.TraceEventMessage;
import com.obrovan.wireless.articleV2.X5ArticleDetailActivity;

import java.util.List;

import jianshu.foundation.bus.BusinessBus;

public final class ArticleNavigator {

    /**
     * Returns true if the activity just below the top of the stack is the requested article;
     * in that case the top activity is popped back to it
     */
    public static boolean popPreviousArticle(String articleId) {
        // The stack comes from a bus route; a null result means no reuse is attempted and a new
        // screen is opened.
        List<Activity> activities = (List<Activity>) BusinessBus.post(null, "mainApps/get_app_activity_stacks");
        if (activities == null) {
            return false;
        }
        int count = activities.size();
        // The top activity is last in the list, so count - 2 is the one beneath it; with fewer
        // than two entries there is no previous screen to return to.
        if (count >= 2 && activities.get(count - 2) instanceof X5ArticleDetailActivity) {
            X5ArticleDetailActivity previousArticleActivity = ((X5ArticleDetailActivity) activities.get(count - 2));
            // The slug is compared with equals, so a null slug on that screen would throw.
            if (previousArticleActivity.getArticleSlug().equals(articleId)) {
                // Pressing back on the top activity returns the user to the matching article.
                activities.get(count - 1).onBackPressed();
                return true;
            }
        }
        return false;
    }

    public static void openArticleTraced(Context context, String articleId, TraceEventMessage traceEventMessage){
        // 防止连续点击
        if (SafeClickListener.isFastMultiClick()) {
            return;
        }
        Intent intent = new Intent(context, X5ArticleDetailActivity.class);
        intent.putExtra("article_id", articleId);
        intent.putExtra("KEY_DATA", traceEventMessage);
        context.startActivity(intent);
    }

    /**
     * Has no fast-click guard and adds no trace data; the reuse check runs first, so a matching
     * previous screen means no intent is built.
     */
    public static void openArticle(Activity mainActivity, String articleId) {
        if (popPreviousArticle(articleId)) {
            return;
        }
        Intent intent = new Intent(mainActivity, X5ArticleDetailActivity.class);
        intent.putExtra("article_id", articleId);
        mainActivity.startActivity(intent);
    }

    /**
     * The detail screen's result comes back to the caller under its own requestCode.
     */
    public static void openArticleForResult(Activity activity, String articleId, String source, int requestCode) {
        // 防止连续点击
        if (SafeClickListener.isFastMultiClick()) {
            return;
        }
        Intent intent = new Intent(activity, X5ArticleDetailActivity.class);
        intent.putExtra("article_id", articleId);
        TraceEventMessage traceEventMessage = new TraceEventMessage();
        traceEventMessage.setSource(source);
        intent.putExtra("KEY_DATA", traceEventMessage);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void openArticleWithSource(Activity nowActivity, String articleId, String source) {
        // 防止连续点击
        if (SafeClickListener.isFastMultiClick()) {
            return;
        }
		// Unlike the other entry points, this one also sets "KEY_BOOLEAN" to true and always uses
		// request code 2140, so the caller's onActivityResult must check for that code.
		Intent intent = new Intent();
		intent.putExtra("KEY_BOOLEAN", true);
		intent.putExtra("article_id", articleId);
		intent.setClass(nowActivity, X5ArticleDetailActivity.class);
		TraceEventMessage traceEventMessage = new TraceEventMessage();
		traceEventMessage.setSource(source);
		intent.putExtra("KEY_DATA", traceEventMessage);
        nowActivity.startActivityForResult(intent, 2140);
    }
    // 提供没有activity的环境
    public static void openArticleWithSourceContext(Context context, String articleId, String source) {
        // 防止连续点击
        if (SafeClickListener.isFastMultiClick()) {
            return;
        }
        Intent intent = new Intent(context, X5ArticleDetailActivity.class);
        intent.putExtra("article_id", articleId);
        TraceEventMessage traceEventMessage = new TraceEventMessage();
        traceEventMessage.setSource(source);
        intent.putExtra("KEY_DATA", traceEventMessage);
        // Android requires FLAG_ACTIVITY_NEW_TASK when a non-Activity context, such as the
        // application, starts an activity; an Activity context starts it in its own task instead.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Builds the same intent as openArticleTraced, with the trace message passed in unchanged.
     */
    public static void openArticleWithTrace(Context context, String slug, TraceEventMessage traceMessage) {
        // 防止连续点击
        if (SafeClickListener.isFastMultiClick()) {
            return;
        }
        Intent intent = new Intent(context, X5ArticleDetailActivity.class);
        intent.putExtra("article_id",slug);
        intent.putExtra("KEY_DATA", traceMessage);
        context.startActivity(intent);
    }
}
