/*
 * Feeds a FlowView with pages of flows and keeps a side cache of ad flows. start, refreshFlows and
 * loadMoreFlows request pages through ApiManager. canRequest blocks a new page request until
 * onCompleted of the previous one runs. Each page is filtered to homepage-supported flows and sent
 * to the view to replace, insert or append rows. refreshFlows, loadMoreFlows and reloadAds first
 * top up flowCache from FlowAdVisitor. The view takes cached ads one at a time with pollFlow or
 * merged into a list with injectAds, and both mark each ad they take as shown.
 */
package com.sybevik.jianshu.ui.subscribe.addsubscribe.presenters;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.callback.HttpCallback;
import com.sybevik.jianshu.core.http.models.ad.IADEntity;
import com.sybevik.jianshu.core.http.models.flow.Flow;
import com.sybevik.jianshu.core.http.models.flow.FlowNote;
import com.sybevik.jianshu.core.http.models.flow.FlowObject;
import com.sybevik.jianshu.core.user.UserSessionManager;
import com.sybevik.jianshu.ui.subscribe.SubscribeManager;
import com.obrovan.jshulib.ad.FlowAdVisitor;
import com.obrovan.jshulib.ad.listener.OnRequestFlowAdListener;
import com.welvodor.overseas.ad.Trace;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class FlowPresenter implements ListPresenter {
    private FlowView view;
    /**
     * Comma-terminated note ids, such as "12,34,", sent with each page request. It is created only
     * on a refresh, so start must run before refreshFlows or loadMoreFlows.
     */
    private StringBuilder noteIds;
    /**
     * Counts loadFlows calls, not responses. refreshFlows uses it as the page number: after start
     * it is 1, so the first refresh asks for page 1 and the next for page 2.
     */
    private int requestCount = 0;
    private boolean canRequest = true;
    private FlowAdVisitor adVisitor;
    /**
     * While true, a new ad batch does not call view.refreshAds. It is set back to false only by a
     * refresh load.
     */
    private boolean loadingMore = false;
    /**
     * A synchronized list, because ad callbacks add to it while the view polls it. The newest ads
     * sit at index 0.
     */
    private List<Flow> flowCache = Collections.synchronizedList(new ArrayList<Flow>());

    public FlowPresenter(FlowView view) {
        this.view = view;
    }

    private FlowAdVisitor getAdVisitor() {
        if (adVisitor == null) {
            adVisitor = new FlowAdVisitor();
        }
        return adVisitor;
    }

    /**
     * Asks for more ads only while five or fewer are cached and the user is not a member. Each
     * non-empty batch triggers another request, so requests continue until the cache holds more
     * than five, an error occurs, or a batch comes back empty.
     */
    private void loadAds() {
        if (!flowCache.isEmpty() && flowCache.size() > 5) {
            Trace.d(" 有缓存广告没展示，不需要缓存" + flowCache.size());
            return;
        }
        Trace.d("LanRen", " [loadAds] insertAtNow，");
        if (UserSessionManager.getInstance().isMember()) {
            Trace.d("LanRen", " [loadAds] 会员用户，不请求信息流广告");
            return;
        }
        getAdVisitor().requestFlowAd(53,
                new OnRequestFlowAdListener() {
                    @Override
                    public void onError(int errCode, @Nullable String errMsg, @NonNull String errDesc) {
                        Trace.d("LanRen", " [loadAds]-[onAdError] errCode: " + errCode + " & errMsg: " + errMsg);
                    }

                    @Override
                    public void onSuccess(@Nullable List<? extends IADEntity> lanRenEntity) {
                        if (lanRenEntity != null && !lanRenEntity.isEmpty()) {
                            for (IADEntity entity : lanRenEntity) {
                                Flow flow = new Flow();
                                flow.getFlowObject().setLanRenModel(entity);
                                flow.getFlowObject().setType(20);
                                // Each ad is inserted at the front, so the last entity of a batch
                                // ends up first in the cache.
                                flowCache.add(0, flow);
                            }
                        } else {
                            // An empty batch (no ad) is not a successful one: nothing is redrawn or asked again.
                            return;
                        }
                        if (!loadingMore) {
                            view.refreshAds();
                        }
                        loadAds();
                    }
                });
    }

    /**
     * The check and the removal both hold the list's own lock, which a synchronizedList also uses
     * for its single calls, so no other list call can slip between them. It returns null when the
     * head is missing or already shown, even if later entries are unshown.
     */
    public Flow pollFlow() {
        synchronized (getFlowCache()) {
            if (!hasNoUnshownFlow()) {
                Flow flow = getFlowCache().remove(0);
                flow.getFlowObject().setHasShow(true);
                return flow;
            }
        }
        return null;
    }

    public List<Flow> getFlowCache() {
        return flowCache;
    }

    /**
     * Only the head entry is inspected. A null FlowObject at the head counts as nothing to show.
     */
    public boolean hasNoUnshownFlow() {
        return flowCache.isEmpty()
            || flowCache.get(0).getFlowObject() == null
            || flowCache.get(0).getFlowObject().isHasShow();
    }
    public void reloadAds() {
        loadAds();
    }

    public void refreshFlows() {
        loadAds();
        // A new request is ignored, not queued, while one is still in flight.
        if (canRequest) {
            canRequest = false;
            loadFlows(requestCount, false, false);
        }
    }

    public void loadMoreFlows() {
        loadAds();
        if (canRequest) {
            canRequest = false;
            view.showLoading();
            // Always asks for page 1; the noteIds sent with the request accompany it.
            loadFlows(1, false, true);
        }
    }

    @Override
    public void start() {
        getAdVisitor();
        if (canRequest) {
            canRequest = false;
            view.showLoading();
            loadFlows(1, true, false);
        }
        Trace.d("检验加载几次数据");
    }

    /**
     * refresh sets up a fresh first load, and loadMore chooses between appending and inserting
     * when refresh is false.
     */
    private void loadFlows(int page, boolean refresh, boolean loadMore) {
        if (refresh) {
            noteIds = new StringBuilder();
            loadingMore = false;
        } else {
            loadingMore = true;
        }
        // Pages hold 15 flows. noteIds is read now, so ids added by this response only go out with
        // the next request.
        ApiManager.getInstance().getFlowsByType(page, 15, noteIds.toString(), (HttpCallback) new DefaultHttpCallback<List<Flow>>() {
            @Override
            public void onCompleted() {
                view.hideLoading();
                // Re-enables requests after each request finishes, whether it succeeded or failed.
                canRequest = true;
            }

            @Override
            public void onFailure(int status, String message) {
                super.onFailure(status, message);
                // Only a failed refresh is shown to the user; a failed insert or append stays
                // silent.
                if (refresh) {
                    view.showError();
                }
            }

            @Override
            public void onSuccess(List<Flow> flows) {
                if (flows == null) {
                    // A null body leaves the view and noteIds untouched.
                    return;
                }

                SubscribeManager.getInstance().onStateChanged(true);

                LinkedList<Flow> supportFlows = new LinkedList<Flow>();

                for (Flow flow : flows) {
                    // Flows the homepage cannot show are dropped here, so the view and noteIds
                    // only ever see supported ones.
                    if (flow.isHomepageSupportType()) {
                        supportFlows.add(flow);
                    }
                }

                if (refresh) {
                    // The first argument is true when nothing survived the filter.
                    view.showFlows(supportFlows.isEmpty(), supportFlows);
                } else {
                    if (loadMore) {
                        view.appendFlows(supportFlows);
                    } else {
                        view.insertFlows(supportFlows);
                    }
                }

                // remember the ids of loaded notes for the next request
                int commendNum = supportFlows.size();
                for (int i = 0; i < commendNum; i++) {
                    Flow flow = supportFlows.get(i);
                    if (flow != null) {
                        FlowObject flowObject = flow.getFlowObject();
                        if (flowObject != null && flowObject.isFlowNote()) {
                            FlowNote flowNote = flowObject.getFlowNote();
                            if (flowNote != null) {
                                noteIds.append(flowNote.getId());
                                noteIds.append(",");
                            }
                        }
                    }
                }
            }
        });
        // Runs right after the request is sent, before any callback.
        requestCount++;
    }

    /**
     * Returns a new list; the argument is not modified. A null or empty list is returned as given,
     * and no ads are taken from the cache.
     */
    public List<Flow> injectAds(List<Flow> flows) {
        if (flows == null || flows.isEmpty()) {
            return flows;
        }

        List<Flow> dateList = new ArrayList<>(flows);

        // Allows at most one ad per three flows and never more ads than are cached. For example, 9
        // flows with 5 cached ads give adCount 3.
        int adCount = Math.min(flowCache.size(), dateList.size() / 3);
        Trace.d("LanRen", " [injectAdsIntoFlowList] adCount: " + adCount);
        if (adCount > 0) {
            for (int i = 1; i <= adCount; i++) {
                // one ad after every three flows
                int index = i * 3 + i - 1;
                // Earlier inserts lengthen the list, so later slots can fall off the end. With 9
                // flows, the ads go to index 3 (size becomes 10) and index 7 (size 11), and index
                // 11 is skipped, so only two ads are placed and only two leave the cache.
                if (index < dateList.size()) {
                    Flow flow = flowCache.remove(0);
                    flow.getFlowObject().setHasShow(true);
                    dateList.add(index, flow);
                }
            }
        }

        return dateList;
    }
}
