/*
 * Caches article detail JSON per user in the Article table through GreenDaoManager's ArticleDao.
 * save runs on the io scheduler, looks up the row for the JSON's "id" and the current user, and
 * either updates that row or inserts a new one, in both cases storing the full JSON text and a
 * fresh ExpiredTime. asyncQuery does the same lookup and emits the stored text, or "" when there
 * is no row. clearOldArticles trims the table once it holds MAXIMUM_CAPACITY rows, keeping the 20
 * newest by ExpiredTime, and posts the removed article ids on BusinessBus. Lookups are scoped to
 * UserSessionManager's current user id, but clearAll and clearOldArticles act on every user's
 * rows.
 */
package com.sybevik.jianshu.core.db.helper;

import com.sybevik.jianshu.core.db.entity.Article;
import com.sybevik.jianshu.core.db.gen.ArticleDao;
import com.sybevik.jianshu.core.db.manager.GreenDaoManager;
import com.sybevik.jianshu.core.user.UserSessionManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DefaultObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import jianshu.foundation.bus.BusinessBus;
import jianshu.foundation.event.RxSchedulers;
import jianshu.foundation.util.LogUtil;

import org.greenrobot.greendao.query.QueryBuilder;
import org.json.JSONObject;

/**
 * 存储详情数据模型的字符串，格式为JSONObject
 *
 */
public class ArticleDetailDaoHelper {

    /**
     * 阈值
     */
    private static final int MAXIMUM_CAPACITY = 40;

    /**
     * Emits a single value built by queryById; threading is whatever
     * RxSchedulers.applyObservableSchedulers applies.
     */
    public static void asyncQuery(final String id, DefaultObserver<String> observer) {
        Observable.create(new ObservableOnSubscribe<String>() {
                @Override
                public void subscribe(ObservableEmitter<String> emitter) {
                    Article article = queryById(id);
                    // articleInfo holds the whole response JSON as written by
                    // DbEntityConvertHelper, and a missing row becomes an empty string rather than
                    // an error.
                    emitter.onNext(article == null ? "" : article.getArticleInfo());
                }
            }).compose(RxSchedulers.applyObservableSchedulers()).subscribe(observer);
    }

    public static void clearAll() {
        // Deletes every row regardless of user, synchronously on the calling thread.
        GreenDaoManager.getInstance().getArticleDao().deleteAll();
    }

    public static void clearOldArticles() {
        Single.create(new SingleOnSubscribe<Object>() {
                @Override
                public void subscribe(SingleEmitter<Object> emitter) {
                    try {
                        QueryBuilder<Article> builder
                            = GreenDaoManager.getInstance().getArticleDao()
                            .queryBuilder();
                        // Each save stamps ExpiredTime with the current time, so sorting newest
                        // first puts the most recently saved articles at the front of the list.
                        builder.orderDesc(ArticleDao.Properties.ExpiredTime);
                        List<Article> articles = builder.list();
                        if (articles == null) {
                            return;
                        }
                        int allSize = articles.size();
                        // For example, 45 rows gives subList(20, 45), which removes 25 rows and
                        // keeps 20; with 39 rows nothing is removed, so the table grows to 40
                        // before it is cut back to 20.
                        if (allSize >= MAXIMUM_CAPACITY) {
                            //超过阈值时删除第20条之后的记录
                            List<Article> suitables = articles.subList(20, allSize);
                            // The ids are collected before the delete so they can still be sent on
                            // the bus afterwards.
                            List<String> articleIds = new ArrayList<>();
                            for (Article article : suitables) {
                                articleIds.add(article.getArticleId());
                            }

                            // deleteInTx removes all selected rows inside one transaction.
                            GreenDaoManager.getInstance().getArticleDao().deleteInTx(suitables);

                            //将articleIds 通知清除点击缓存
                            BusinessBus.post(null, "mainApps/clearArticleClickCache", articleIds);
                        }

                        emitter.onSuccess("onSuccess");
                    } catch (Throwable e) {
                        e.printStackTrace();
                        emitter.onError(e);
                    }
                }
            }).compose(RxSchedulers.applySingleSchedulers())
            .subscribe(new SingleObserver<Object>() {
                @Override
                public void onError(Throwable e) {
                    // Failures are only logged; nothing is reported to the caller.
                    LogUtil.logVerbose("ArticleDB", e.getMessage());
                }

                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onSuccess(Object str) {

                }
            });
    }

    /**
     * id is the row's primary key, not the article id string; any exception makes the method
     * return false.
     */
    public static boolean delete(long id) {
        try {
            GreenDaoManager.getInstance().getArticleDao().deleteByKey(id);
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Matches both the article id and the current user, so another user's cached copy of the same
     * article is not returned; if several rows match, the first one is used.
     */
    private static Article queryById(String articleId) {
        long uid = UserSessionManager.getInstance().getCurrentUserId();
        QueryBuilder<Article> builder = GreenDaoManager.getInstance().getArticleDao()
            .queryBuilder();
        builder.where(ArticleDao.Properties.ArticleId.eq(articleId),
            ArticleDao.Properties.UserId.eq(uid));
        List<Article> articles = builder.list();

        return (articles == null || articles.isEmpty()) ? null : articles.get(0);
    }

    /**
     * The class lock covers only building and subscribing to the Observable; the query and the
     * write run later on Schedulers.io().
     */
    public static synchronized void save(final JSONObject originObj) {
        Observable.create(new ObservableOnSubscribe<JSONObject>() {
                @Override
                public void subscribe(ObservableEmitter<JSONObject> emitter) throws Exception {
                    try {
                        // getLong throws if "id" is missing or not numeric, and that exception is
                        // caught below and reported.
                        String id = String.valueOf(originObj.getLong("id"));
                        Article article = queryById(id);
                        if (article != null) {
                            // The update keeps the existing row's primary key and replaces its
                            // JSON, user id and ExpiredTime.
                            GreenDaoManager.getInstance().getArticleDao()
                                .update(DbEntityConvertHelper.articleNote2DbArticle(article,
                                    originObj));
                        } else {
                            GreenDaoManager.getInstance().getArticleDao()
                                .insert(
                                    DbEntityConvertHelper
                                        .articleNote2DbArticle(originObj));
                        }
                    } catch (Throwable e) {
                        // Errors are printed and posted on the bus; the emitter is never signalled
                        // and the subscription has no observer.
                        e.printStackTrace();
                        //上报异常
                        BusinessBus.post(null, "mainApps/postException2Bugly", e);
                    }
                }
            }).subscribeOn(Schedulers.io())
            .subscribe();
    }

}
