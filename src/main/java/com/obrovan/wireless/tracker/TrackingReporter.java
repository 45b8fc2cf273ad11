/*
 * Reports feed-item impressions, clicks and follow-up actions as Engagement events through
 * QianEventReporter, and fires the item's tracking URLs through UrlReporter. Impressions and
 * clicks are deduplicated per impression id and action using pendingEvents, a static list that
 * loadCachedEvents fills from the local database and saveCachedEvents writes back. A click, or an
 * image view through reportImageView, records the item's TrackingData as the current item; the
 * methods taking an item id and type act only when both match it, and send a fresh copy carrying
 * their own action.
 */
package com.obrovan.wireless.tracker;

import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;

import com.sybevik.jianshu.core.db.entity.FlowEvent;
import com.sybevik.jianshu.core.db.helper.FlowImpEventDaoHelper;
import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.models.BuyRespModel;
import com.sybevik.jianshu.core.http.models.IStatisticsData;
import com.sybevik.jianshu.core.http.models.flow.TrackingData;
import com.sybevik.jianshu.core.user.UserSessionManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import jianshu.foundation.event.RxObserver;

import java.util.ArrayList;
import java.util.List;

public class TrackingReporter {

    public static String NOTE_TYPE = "Note";
    public static String POST_TYPE = "Post";

    public static void loadCachedEvents() {
        // Expired rows are deleted before the rest are read, and the in-memory list is replaced
        // rather than appended to, so a repeat call does not duplicate entries.
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> e) throws Exception {
                FlowImpEventDaoHelper.INSTANCE.deleteExpiredCache();
                List<FlowEvent> flowEvents = FlowImpEventDaoHelper.INSTANCE.getFlowEvents();
                if (flowEvents != null) {
                    // Holding the list's lock matches recordEvent and saveCachedEvents, which read
                    // or change the same list.
                    synchronized (pendingEvents) {
                        pendingEvents.clear();
                        pendingEvents.addAll(flowEvents);
                    }
                }
            }
        }).compose(HttpClientManager.<Object>wrapResponse()).subscribe(new RxObserver<Object>(){});
    }

    /**
     * Called as the app starts: impressions recorded before the last exit are loaded, so they are
     * not sent a second time.
     */
    public static void reportLaunch() {
        loadCachedEvents();
    }

    public static void saveCachedEvents() {
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> e) throws Exception {
                List<FlowEvent> snapshot;
                synchronized (pendingEvents) {
                    // A copy is taken under the lock so the database write can run without
                    // blocking recordEvent.
                    snapshot = new ArrayList<>(pendingEvents);
                }
                FlowImpEventDaoHelper.INSTANCE.insertOrReplace(snapshot);
            }
        }).compose(HttpClientManager.<Object>wrapResponse()).subscribe(new RxObserver<Object>(){});
    }

    private static void reportAdClick(final IStatisticsData data) {
        if (data == null) {
            return;
        }
        // Remembering the clicked item is what lets later like, follow, read and similar calls
        // match it through isCurrentItem.
        currentTrackingData = data.getStatisticsData();
        recordEvent("ad_click", data);
    }

    private static void reportAdExposure(final IStatisticsData data) {
        recordEvent("ad_exposure", data);
    }

    public static void reportImpression(final View view, final IStatisticsData data) {
        if (data == null) {
            return;
        }
        int percent = visiblePercent(view);
        // Views less than half visible are skipped; at 50 or more, the exposure event and
        // impression URLs are sent on the io scheduler.
        if (percent < 50) {
            return;
        }
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> e) throws Exception {
                reportAdExposure(data);
                UrlReporter.reportUrls(data.getImpUrls());
            }
        }).subscribeOn(Schedulers.io()).subscribe(new RxObserver<Object>(){});

    }

    public static void reportClick(final IStatisticsData data) {
        if (data == null) {
            return;
        }
        reportAdClick(data);
        UrlReporter.reportUrls(data.getClickUrls());
    }

    /**
     * Same work as reportImpression but without a view, so no visibility check is made.
     */
    public static void reportImpressionUrls(final IStatisticsData data) {
        if (data == null) {
            return;
        }
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> e) throws Exception {
                reportAdExposure(data);
                UrlReporter.reportUrls(data.getImpUrls());
            }
        }).subscribeOn(Schedulers.io()).subscribe(new RxObserver<Object>(){});

    }

    private static void recordEvent(String action, final IStatisticsData data) {
        if (data == null) {
            return;
        }
        TrackingData obj = data.getStatisticsData();
        if (obj == null) {
            return;
        }
        // The check and the add share one lock, so two threads reporting the same impression
        // cannot both pass hasRecordedEvent.
        synchronized (pendingEvents) {
            obj = data.getStatisticsData();
            String impId = data.getImpId();
            if (!TextUtils.isEmpty(impId)) {
                // The key joins the impression id and the action, as in "abc_ad_exposure" and
                // "abc_ad_click", so one exposure and one click are allowed per impression id.
                impId = impId + "_" + action;
                if (hasRecordedEvent(impId)) {
                    return;
                }
                obj.setAction(action);
                QianEventReporter.reportEngagement(obj);

                FlowEvent event = new FlowEvent();
                event.setUserId(UserSessionManager.getInstance().getCurrentUserId());
                event.setPageId(pageId);
                event.setEvent(impId);
                event.setCreateAt(System.currentTimeMillis());
                // Only the in-memory list grows here; the entry reaches the database when
                // saveCachedEvents runs.
                pendingEvents.add(event);
            }else {
                obj.setAction(action);
                QianEventReporter.reportEngagement(obj);
            }
        }
    }


    public static void reportLike(final TrackingData data) {
        // Sets the action on the caller's object itself; reportLikeOnItem passes a fresh copy, so
        // currentTrackingData keeps its own action.
        final TrackingData obj = data;
        if (obj == null) {
            return;
        }
        obj.setAction("LIKE");
        QianEventReporter.reportEngagement(obj);
    }

    public static void reportLikeOnItem(long itemId, String itemType) {
        if (isCurrentItem(itemId, itemType)) {
            TrackingData obj = new TrackingData();
            obj.copy(currentTrackingData);
            reportLike(obj);
        }
    }

    public static void reportDislike(long itemId, String itemType) {
        if (isCurrentItem(itemId, itemType)) {
            TrackingData obj = new TrackingData();
            obj.copy(currentTrackingData);
            obj.setAction("DISLIKE");
            QianEventReporter.reportEngagement(obj);
        }
    }


    public static void reportShare(final TrackingData data) {
        if (data == null) {
            return;
        }
        data.setAction("SHARE");
        QianEventReporter.reportEngagement(data);
    }

    public static void reportFollow(long itemId, long propsUserId, String itemType) {
        if (isCurrentItem(itemId, itemType)) {
            TrackingData obj = new TrackingData();
            obj.copy(currentTrackingData);
            obj.setPropsUserId(propsUserId);
            reportFollowData(obj);
        }
    }

    /**
     * Linear scan over pendingEvents; callers must hold the list's lock, as recordEvent does.
     */
    private static boolean hasRecordedEvent(String eid) {
        for (FlowEvent r : pendingEvents) {
            if (eid.equals(r.getEvent())) {
                return true;
            }
        }
        return false;
    }

    // Percentage (0-100) of the view's height that is currently visible
    private static int visiblePercent(View view) {
        Rect rect = new Rect();
        // getLocalVisibleRect returns false when no part of the view is on screen, giving 0.
        if (!view.getLocalVisibleRect(rect)) {
            return 0;
        }
        int height = view.getHeight();
        if (rect.top != 0 || rect.bottom != height) {
            // With height 200: top 50 gives (200-50)*100/200 = 75; top 0 with bottom 80 gives
            // 80*100/200 = 40; any other mismatch gives 100.
            return rect.top > 0 ? (height - rect.top) * 100 / height : (rect.bottom > 0 && rect.bottom < height ? rect.bottom * 100 / height : 100);
        } else {
            return 100;
        }
    }

    /**
     * Set by reportAdClick and reportImageView; read by isCurrentItem and copied by the id-based
     * report methods.
     */
    private static TrackingData currentTrackingData;
    private static List<FlowEvent> pendingEvents = new ArrayList<>();
    /**
     * Stored with each FlowEvent as its page id; no method here changes it.
     */
    private static String pageId = "discover";

    public static void reportComment(long itemId, long commentId, String itemType) {
        if (isCurrentItem(itemId, itemType)) {
            TrackingData obj = new TrackingData();
            obj.copy(currentTrackingData);
            obj.setAction("COMMENT");
            obj.setCommentId(commentId);
            QianEventReporter.reportEngagement(obj);
        }
    }


    public static void reportShareChannel(long itemId, String channel, String itemType) {
        if (isCurrentItem(itemId, itemType)) {
            TrackingData obj = new TrackingData();
            obj.copy(currentTrackingData);
            obj.setShareChannel(channel);
            reportShare(obj);
        }
    }

    public static void reportPurchase(long itemId, BuyRespModel model, String itemType) {
        if (isCurrentItem(itemId, itemType)) {
            TrackingData obj = new TrackingData();
            obj.copy(currentTrackingData);
            obj.setAction("PURCHASE");
            obj.setOrderGuid(model.getGuid());

            // The amount goes out as text through String.valueOf; model must be non-null.
            obj.setAmount(String.valueOf(model.getAmount()));
            QianEventReporter.reportEngagement(obj);
        }
    }

    public static void reportRead(long itemId, long read_time, boolean isRead_all, String itemType) {
        if (isCurrentItem(itemId, itemType)) {
            TrackingData obj = new TrackingData();
            obj.copy(currentTrackingData);
            obj.setAction("READ");
            obj.setRead_time(read_time);
            obj.setRead_all(isRead_all);
            QianEventReporter.reportEngagement(obj);
        }

    }

    public static void reportFollowData(TrackingData obj) {
        if (obj == null) {
            return;
        }
        obj.setAction("FOLLOW");
        QianEventReporter.reportEngagement(obj);
    }

    public static void reportImageView(IStatisticsData data, int index) {
        // The assignment runs inside the condition, so a null TrackingData also clears the current
        // item before returning.
        if (data == null || (currentTrackingData = data.getStatisticsData()) == null) {
            return;
        }
        TrackingData obj = new TrackingData();
        obj.copy(currentTrackingData);
        obj.setAction("VIEW_IMAGE");
        obj.setProperty("index", index);
        QianEventReporter.reportEngagement(obj);

    }

    public static void reportImageViewAt(long itemId, String itemType, int index) {
        if (isCurrentItem(itemId, itemType)) {
            TrackingData obj = new TrackingData();
            obj.copy(currentTrackingData);
            obj.setAction("VIEW_IMAGE");
            obj.setProperty("index", index);
            QianEventReporter.reportEngagement(obj);
        }
    }

    /**
     * itemType is read first, so a null itemType throws NullPointerException once a current item
     * exists; both type and id must equal the stored item's.
     */
    public static boolean isCurrentItem(long itemId, String itemType) {
        if (currentTrackingData == null) {
            return false;
        }
        return ( itemType.equals(currentTrackingData.getItemType())
                && itemId == currentTrackingData.getItemId()
                );
    }


}
