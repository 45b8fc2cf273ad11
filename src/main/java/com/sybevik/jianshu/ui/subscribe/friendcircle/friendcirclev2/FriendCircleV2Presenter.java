/*
 * Drives the friend-circle feed screen: it holds the feed-type filter for the selected tab, pages
 * the feed through ApiManager using id cursors, and pushes results to the FriendCircleFeedView.
 * start performs a full refresh, loadNewerFeeds pulls items above the newest cursor and
 * loadOlderFeeds pages below the oldest, all through requestFeeds. requestFeeds also moves the
 * cursors and collects target identities that are sent with later requests. Alongside this it
 * keeps a cache of flow ads for non-members, topped up on each request, which the view drains
 * through takeNextAd or injectAds.
 */
package com.sybevik.jianshu.ui.subscribe.friendcircle.friendcirclev2;

import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.models.ad.IADEntity;
import com.sybevik.jianshu.core.http.models.flow.Flow;
import com.sybevik.jianshu.core.http.models.flow.FlowFeed;
import com.sybevik.jianshu.core.http.models.flow.FlowObject;
import com.sybevik.jianshu.core.user.UserSessionManager;
import com.sybevik.jianshu.ui.messages.UnreadNotifications;
import com.sybevik.jianshu.ui.subscribe.SubscribeManager;
import com.sybevik.jianshu.ui.subscribe.view.FriendCircleBaseView;
import com.sybevik.jianshu.ui.subscribe.view.FriendCircleFeedView;
import com.obrovan.jshulib.ad.FlowAdVisitor;
import com.obrovan.jshulib.ad.listener.OnRequestFlowAdListener;
import com.welvodor.overseas.ad.Trace;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class FriendCircleV2Presenter implements FriendCircleBaseView {

    /**
     * Cursor ids; -1 means no friend-circle item has been seen yet, so the matching query
     * parameter is left out.
     */
    private long newestFeedId = -1;
    private long oldestFeedId = -1;
    private FriendCircleFeedView view;
    /**
     * Feed types sent with every request; switchTab replaces its contents in place rather than
     * swapping the list.
     */
    private List<String> feedTypes = new LinkedList<>();
    /**
     * Target identities of friend-circle items received since the last full refresh; sent with
     * each request and cleared when a refresh starts.
     */
    private List<String> targetIdentities = new ArrayList<String>();
    private String pageSize = "15";
    /**
     * Works as an idle flag: true while no start or loadNewerFeeds request is running, set false
     * before such a request and back to true in onCompleted.
     */
    private boolean isRequesting = true;
    /**
     * Feed-type lists for tabs 0 to 3; tab 0 holds every type the other tabs use plus one more.
     */
    private SparseArray<List> typeListsByTab = new SparseArray<List>();

    /**
     * True while the latest request is a newer or older page rather than a full refresh; an
     * arriving ad batch only triggers view.loadAds when this is false.
     */
    private boolean isLoadMore = false;
    private FlowAdVisitor adVisitor;
    /**
     * takeNextAd also locks on this list so its check and removal act as one step; index 0 is the
     * next ad to hand out.
     */
    private List<Flow> cachedAds = Collections.synchronizedList(new ArrayList<Flow>());


    FriendCircleV2Presenter(FriendCircleV2Fragment view) {
        this.view = view;

        typeListsByTab.put(0, new ArrayList<String>() {{
            add("user-like_something-note");
            add("user-create-memberhistory");
            add("user-share_note-note");
            add("user-like_something-post");
            add("user-share_post-post");
        }});
        typeListsByTab.put(1, new ArrayList<String>() {{
            add("user-share_note-note");
            add("user-share_post-post");
        }});
        typeListsByTab.put(2, new ArrayList<String>() {{
            add("user-like_something-note");
            add("user-share_note-note");
        }});
        typeListsByTab.put(3, new ArrayList<String>() {{
            add("user-like_something-post");
            add("user-share_post-post");
        }});

        // Only sets the tab-0 feed types; passing false keeps the constructor from starting a
        // request.
        switchTab(0, false);
    }

    private FlowAdVisitor getAdVisitor() {
        if (adVisitor == null) {
            adVisitor = new FlowAdVisitor();
        }
        return adVisitor;
    }

    /* -------------- 广告 -------------- */
    private void loadAds() {
        // Stops once more than five ads are waiting, so with six cached no request is made.
        if (!cachedAds.isEmpty() && cachedAds.size() > 5) {
            Trace.d( " 有缓存广告没展示，不需要缓存" + cachedAds.size());
            return;
        }
        Trace.d( " [loadAds] insertAtNow，");
        // Members never get flow ads, so the cache stays empty for them.
        if (UserSessionManager.getInstance().isMember()) {
            Trace.d( " [loadAds] 会员用户，不请求信息流广告");
            return;
        }
        getAdVisitor().requestFlowAd(53, new OnRequestFlowAdListener() {
            @Override
            public void onError(int errCode, @Nullable String msg, @NonNull String requestId) {
                Trace.d("LanRen", " [loadAds]-[onAdError] errCode: " + errCode + " & errMsg: " + msg);
            }

            @Override
            public void onSuccess(@Nullable List<? extends IADEntity> adEntities) {
                if (adEntities != null && !adEntities.isEmpty()) {
                    for (IADEntity adEntity : adEntities) {
                        Flow f = new Flow();
                        f.getFlowObject().setLanRenModel(adEntity);
                        f.getFlowObject().setType(20);
                        // Each ad goes to the front, so a batch A, B, C ends up as C, B, A ahead
                        // of older cached ads.
                        cachedAds.add(0, f);
                    }
                    if (!isLoadMore) {
                        view.loadAds();
                    }

                }
                // Calls itself after every successful response, so requests repeat until the cache
                // holds more than five ads or the user is a member.
                loadAds();
            }
        });
    }

    public Flow takeNextAd() {
        // Locks the list so the pending check and the removal cannot interleave with another
        // caller.
        synchronized (getCachedAds()) {
            if (hasNoPendingAd()) {
                return null;
            }
            Flow flow = getCachedAds().remove(0);
            // Marks the ad as shown, so hasNoPendingAd reports true if it ever sits at the front
            // again.
            flow.getFlowObject().setHasShow(true);
            return flow;
        }
    }

    public List<Flow> getCachedAds() {
        return cachedAds;
    }

    /**
     * True when there is nothing to hand out: the cache is empty, the front entry has no flow
     * object, or the front entry was already shown.
     */
    public boolean hasNoPendingAd() {
        return cachedAds.isEmpty() || cachedAds.get(0).getFlowObject() == null ||
                cachedAds.get(0).getFlowObject().isHasShow();
    }

    public void reloadAds() {
        loadAds();
    }

    public void loadOlderFeeds() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("count", pageSize);
        // max_id pages downward from the oldest id seen; this path is not gated by the idle flag,
        // so it can overlap another request.
        if (oldestFeedId != -1) {
            map.put("max_id", String.valueOf(oldestFeedId));
        }
        requestFeeds(map, false, false);
    }

    public void loadNewerFeeds() {
        if (!isRequesting) {
            return;
        }
        isRequesting = false;
        view.startRefreshing();
        Map<String, String> map = new HashMap<String, String>();
        map.put("count", pageSize);
        // since_id is one past the newest id, e.g. a newest id of 1200 gives since_id 1201.
        if (newestFeedId != -1) {
            map.put("since_id", String.valueOf(newestFeedId + 1));
        }
        requestFeeds(map, false, true);
    }

    @Override
    public void start() {
        // Creates the ad visitor even when a refresh is already running.
        getAdVisitor();
        if (!isRequesting) {
            return;
        }
        isRequesting = false;
        view.startRefreshing();
        Map<String, String> map = new HashMap<String, String>();
        map.put("count", pageSize);
        // A full refresh sends only count, with no cursor.
        requestFeeds(map, true, false);
    }

    /**
     * An unknown tab number leaves the current feed types unchanged; refresh true then reloads
     * through start, which does nothing if a request is already in flight.
     */
    public void switchTab(int tab, boolean refresh) {
        List list = typeListsByTab.get(tab);
        if (list != null) {
            feedTypes.clear();
            feedTypes.addAll(list);
        }
        if (refresh) {
            start();
        }
    }

    private void requestFeeds(final Map<String, String> map, final boolean isRefresh, final boolean isNewer) {
        // A refresh resets the collected identities before the request goes out, so this request
        // starts from an empty list.
        if (isRefresh) {
            view.hideEmptyView();
            targetIdentities.clear();
            isLoadMore = false;
        } else {
            isLoadMore = true;
        }

        // Tops up the ad cache alongside every feed request.
        loadAds();
        ApiManager.getInstance().getFlowList(map, feedTypes, targetIdentities, new DefaultHttpCallback<ArrayList<Flow>>() {


            @Override
            public void onSuccess(ArrayList<Flow> flows) {
                SubscribeManager.getInstance().onStateChanged(false);
                view.hideRetryView();
                if (flows == null) {
                    // A null body leaves the views, cursors and identities as they were.
                    return;
                }
                if (isRefresh) {
                    view.displayFeeds(flows);
                } else {
                    if (isNewer) {
                        view.addRefreshFeeds(flows);
                    } else {
                        view.appendFeeds(flows);
                    }
                }

                // A refresh sets both cursors from the first and last item; newer pages move only
                // the newest cursor and older pages only the oldest.
                if (isRefresh) {
                    updateSinceId(flows);
                    updateMaxId(flows);
                } else {
                    if (isNewer) {
                        updateSinceId(flows);
                    } else {
                        updateMaxId(flows);
                    }
                }

                for (Flow flow : flows) {
                    if (flow == null) {
                        continue;
                    }
                    FlowObject flowObject = flow.getFlowObject();
                    if (flowObject != null && flowObject.isFriendCircle()) {
                        FlowFeed feed = flowObject.getFriendCircleFeed();
                        if (feed != null) {
                            // Collected identities are sent with every following request until the
                            // next refresh.
                            targetIdentities.add(feed.getTarget_identity());
                        }
                    }
                }
                // Only the newer-items path does this; a full refresh and older pages leave the
                // unread count alone.
                if (isNewer) {
                    //清除未读消息
                    UnreadNotifications.getInstance().clearUserActivities();
                }
            }

            @Override
            public void onCompleted() {
                view.stopRefreshing();
                // Lets the next start or loadNewerFeeds call go through.
                isRequesting = true;
            }

            @Override
            public void onFailure(int statusCode, String error) {
                super.onFailure(statusCode, error);
                // A failed refresh shows the retry screen; a failed page shows the load-failed
                // state instead.
                if (isRefresh) {
                    view.showRetryView();
                } else {
                    view.showLoadFailed2();
                }
            }
        });
    }

    /**
     * 第一条feed的id
     */
    private void updateSinceId(ArrayList<Flow> flows) {
        // Only moves the cursor when the first item is a friend-circle feed; otherwise the
        // previous newest id stays.
        if (null != flows && flows.size() > 0 && flows.get(0) != null
                && flows.get(0).getFlowObject() != null
                && flows.get(0).getFlowObject().isFriendCircle()) {
            FlowFeed feed = flows.get(0).getFlowObject().getFriendCircleFeed();
            if (feed != null) {
                newestFeedId = feed.getId();
            }
        }
    }

    //最后一条feedid
    private void updateMaxId(ArrayList<Flow> flows) {
        // Same rule for the last item: a non-friend-circle tail leaves the oldest cursor
        // unchanged.
        if (null != flows && flows.size() > 0) {
            final int lastIndex = flows.size() - 1;
            if (flows.get(lastIndex) != null && flows.get(lastIndex).getFlowObject() != null
                    && flows.get(lastIndex).getFlowObject().isFriendCircle()) {
                FlowFeed feed = flows.get(lastIndex).getFlowObject().getFriendCircleFeed();
                if (feed != null) {
                    oldestFeedId = feed.getId();
                }
            }
        }
    }

    /**
     * Returns a copy with ads placed after every three feeds and leaves the input list untouched;
     * null or empty input comes back as is.
     */
    public List<Flow> injectAds(List<Flow> flows) {
        if (flows == null || flows.isEmpty()) {
            return flows;
        }
        final List<Flow> flowList = new ArrayList<Flow>(flows);
        // At most one ad per full group of three feeds, bounded by the cache size.
        int adCount = Math.min(cachedAds.size(), flowList.size() / 3);
        Trace.d("LanRen", " [injectAdsIntoFlowList] adCount: " + adCount);
        if (adCount > 0) {
            for (int i = 1; i <= adCount; i++) {
                //每三条feed后插入一条广告
                int index = i * 3 + i - 1;
                if (index >= flowList.size()) {
                    continue;
                }
                Flow ad = cachedAds.remove(0);
                ad.getFlowObject().setHasShow(true);
                flowList.add(index, ad);
            }
        }

        // Refills the cache after ads were taken from it.
        loadAds();
        return flowList;
    }
}
