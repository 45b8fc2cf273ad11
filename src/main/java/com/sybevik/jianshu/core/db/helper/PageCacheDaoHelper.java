/*
 * Saves page data as text rows keyed by a page id and reads the stored text back. Both
 * cache2DBByPageId overloads build a PageCache entity stamped with the current time and pass it to
 * insertOrReplace inside an Observable, so the write runs when the stream is subscribed with the
 * project's scheduler transformer applied. Failures go to onError and are posted on the business
 * bus. getCacheFromDBByPageId reads synchronously and returns the stored segment or null.
 */
package com.sybevik.jianshu.core.db.helper;

import com.sybevik.jianshu.core.db.entity.PageCache;
import com.sybevik.jianshu.core.db.gen.PageCacheDao;
import com.sybevik.jianshu.core.db.manager.GreenDaoManager;
import com.sybevik.jianshu.core.http.models.pagecache.PageCacheBean;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.List;

import jianshu.foundation.bus.BusinessBus;
import jianshu.foundation.event.RxObserver;
import jianshu.foundation.event.RxSchedulers;
import jianshu.foundation.util.GsonUtil;

import org.greenrobot.greendao.query.QueryBuilder;

/**
 * 页面缓存DOAHelper
 */

public class PageCacheDaoHelper {

    /**
     * Validity window in milliseconds: 30 × 60 × 1000 = 1,800,000, that is thirty minutes.
     */
    public final static long DEAD_TIME = 30 * 60 * 1000;  // 缓存有效时间
    /**
     *
     * @param target  要缓存的数据，字符串原样保存，其他对象转为JSON
     * @param pageId 页面标志id
     */
    public static void cache2DBByPageId(final Object target, final String pageId){
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> e) {
                try {
                    PageCache pageCache = new PageCache();
                    pageCache.setPageId(pageId);
                    pageCache.setCacheTime(System.currentTimeMillis());
                    // A String is stored as is. Any other object goes through GsonUtil.toJson6,
                    // including a PageCacheBean whose declared type is Object, since that picks
                    // this overload rather than the other one.
                    pageCache.setCacheSegment(target instanceof String ? (String)target : GsonUtil.toJson6(target));
                    GreenDaoManager.getInstance().getPageCacheDao().insertOrReplace(pageCache);
                } catch (Throwable ex) {
                    ex.printStackTrace();
                    // Forwarding to onError is what lets the observer below report the failure;
                    // without it the exception would stay inside this block.
                    e.onError(ex);
                }
            }
        }).compose(RxSchedulers.applySchedulers())
                .subscribe(new RxObserver<Object>() {
                    @Override
                    public void onError(Throwable t) {
                        BusinessBus.post(null, "mainApps/postException2Bugly", t);
                    }
                });
    }

    /**
     *
     * @param target  PageCacheBean
     * @param pageId 页面标志id
     */
    public static void cache2DBByPageId(final PageCacheBean target, final String pageId){
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> e) {
                try {
                    // convert also writes the timestamp into the bean itself before serializing,
                    // so the stored JSON carries its own cache time.
                    PageCache pageCache = convert(target, pageId);
                    GreenDaoManager.getInstance().getPageCacheDao().insertOrReplace(pageCache);
                } catch (Throwable ex) {
                    ex.printStackTrace();
                    e.onError(ex);
                }
            }
        }).compose(RxSchedulers.applySchedulers())
                .subscribe(new RxObserver<Object>() {
                    @Override
                    public void onError(Throwable t) {
                        BusinessBus.post(null, "mainApps/postException2Bugly", t);
                    }
                });
    }

    public static String getCacheFromDBByPageId(String pageId){
        PageCache ret = null;
        String ret2 = null;
        try {
            QueryBuilder<PageCache> queryBuilder = GreenDaoManager.getInstance().getPageCacheDao().queryBuilder();
            // If several rows share the pageId, only the first returned is read; no row or any
            // failure yields null.
            queryBuilder.where(PageCacheDao.Properties.PageId.eq(pageId));
            List<PageCache> list = queryBuilder.build().list();
            if (list != null && !list.isEmpty()) {
                ret = list.get(0);
            }
            if (null != ret){
                ret2 = ret.getCacheSegment();
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
            BusinessBus.post(null, "mainApps/postException2Bugly", ex);
        }
        return ret2;
    }

    /***
     * 将PageCacheBean 转换为 PageCache
     */
    private static PageCache convert(PageCacheBean pageCacheBean, String pageId){
        PageCache pageCache = new PageCache();
        pageCache.setCacheTime(System.currentTimeMillis());
        pageCache.setPageId(pageId);
        // Each currentTimeMillis call is separate, so the bean's time and the entity's time may
        // differ by a millisecond or so.
        pageCacheBean.setCacheTime(System.currentTimeMillis());
        pageCache.setCacheSegment(GsonUtil.toJson6(pageCacheBean));
        return pageCache;
    }

}
