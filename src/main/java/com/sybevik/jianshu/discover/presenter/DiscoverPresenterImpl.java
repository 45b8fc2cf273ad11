/*
 * Drives one discover channel. It restores banners, sub-banners and flows from a database page
 * cache less than 30 minutes old, otherwise requests all three, and refreshes or pages flows on
 * demand. Every flow request goes through fetchFlows, which picks the personalized or regular
 * endpoint and sends the comma-joined seen note ids. On success fetchFlows renders the flows,
 * writes the cache model with its banners, sub-banners, flows and page to the database, then
 * advances page. The page and seenIds fields are the paging state shared by refresh and load-more,
 * and disposable holds the latest subscription so cancelRequest can stop it.
 */
package com.sybevik.jianshu.discover.presenter;

import android.text.TextUtils;

import com.sybevik.jianshu.common.config.AppConfigManager;
import com.sybevik.jianshu.core.db.helper.PageCacheDaoHelper;
import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.error.Error;
import com.sybevik.jianshu.core.http.models.BannerRB;
import com.sybevik.jianshu.core.http.models.SubBanneRb;
import com.sybevik.jianshu.core.http.models.flow.Flow;
import com.sybevik.jianshu.core.http.models.flow.FlowObject;
import com.sybevik.jianshu.core.http.models.pagecache.DiscoveryRecommendPageCacheModel;
import com.sybevik.jianshu.discover.DiscoverPresenter;
import com.sybevik.jianshu.discover.DiscoverView;
import com.google.gson.reflect.TypeToken;
import com.obrovan.jshulib.manager.ArticleClickedCache;
import com.obrovan.wireless.tracker.AnalysisParams;
import com.obrovan.wireless.tracker.EventTracker;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import jianshu.foundation.util.GsonUtil;
import jianshu.foundation.util.LogUtil;
import jianshu.foundation.util.SettingsPrefs;

public class DiscoverPresenterImpl implements DiscoverPresenter {

    private DiscoverView view;
    private int channelId; //分类ID
    /**
     * Static, so every instance shares it; only refreshWithSeed passes it to the request.
     */
    private static int seed = 1; //默认的分页种子...
    /**
     * Comma-joined ids of notes already returned; it is cleared on a first-page refresh and sent
     * with every flow request.
     */
    private StringBuilder seenIds = new StringBuilder();
    /**
     * Next page to request; start and resetPage set it, and each successful fetch adds 1.
     */
    private int page = 1;

    private Disposable disposable;

    /**
     * Collects the latest banners, sub-banners, flows and page. It is written to the database only
     * after a flow request succeeds, so banner results are persisted only with the next successful
     * flow load.
     */
    private DiscoveryRecommendPageCacheModel cache = new DiscoveryRecommendPageCacheModel();

    public DiscoverPresenterImpl(DiscoverView view, int channelId) {
        this.view = view;
        this.channelId = channelId;
        // Clears the shared clicked-article cache each time a presenter is created.
        ArticleClickedCache.getInstance().clear();
    }

    /**
     * 【SubBanners】...
     */
    private void loadSubBanners() {
        ApiManager.getInstance().getSubBanners("discover", "0", new DefaultHttpCallback<List<SubBanneRb>>() {
            @Override
            public void onSuccess(List<SubBanneRb> result) {
                view.showSubBanners(result);
                cache.setSubBanners(result);
            }

            @Override
            public void onFailure(int code, String message) {

            }
        });
    }

    /**
     * 取消加载...
     */
    public void cancelRequest() {
        // Only a live subscription is disposed, and the progress is hidden only in that case.
        if (null != disposable && !disposable.isDisposed()) {
            disposable.dispose();
            view.hideProgress();
        }
    }

    /**
     * 加载下一页[加载更多或者上拉刷新]
     */
    public void loadNextPage() {
        //埋点...
        AnalysisParams.ParamsBuilder builder = EventTracker.createAnalysisParams();
        builder.eventName("loaded_hot_note_page");
        builder.page(page);
        builder.send();
        // Load-more asks for 8 flows at the current page without clearing seen ids, after sending
        // an analytics event tagged with that page.
        requestFlows(false, page, 8);
    }

    /**
     * 重置Page...
     */
    public void resetPage() {
        page = 1;
    }

    /**
     * 带随机种子刷新...
     */
    public void refreshWithSeed() {
        loadBanners(true);
        loadSubBanners();
        // Works like refresh but passes the static seed to the flow request.
        fetchFlows(true, page, 8, seed);
    }

    /**
     * 刷新
     */
    public void refresh() {
        loadBanners(true);
        loadSubBanners();
        // Refresh reuses the current page instead of resetting it; calling resetPage first
        // restarts from page 1, and a clearing load at page 1 also empties seenIds.
        requestFlows(true, page, 8);
    }

    @Override
    public void start() {
        String json = PageCacheDaoHelper.getCacheFromDBByPageId(String.valueOf(channelId));
        Type type = new TypeToken<DiscoveryRecommendPageCacheModel>() {}.getType();
        DiscoveryRecommendPageCacheModel model = GsonUtil.fromJson4(json, type);
        // The cache is used only when it parses and is under 30 minutes old; otherwise everything
        // is fetched, with a first page of 15 flows.
        if (model != null && isCacheValid(model.getCacheTime())) {
            LogUtil.logInfo("DevUser", "【HomePagerPresenter】[start] 有缓存数据 ");
            view.showBanners(model.getBanners());
            view.showSubBanners(model.getSubBanners());
            cache.setBanners(model.getBanners());
            cache.setSubBanners(model.getSubBanners());
            //加载第一页...
            List<Flow> delFlows = new ArrayList<>(model.getFlows());
            int page = model.getPage();
            // The cached page is the last one loaded, so the next request continues after it:
            // cached page 3 gives 4, and -1 gives 1.
            this.page = page == -1 ? 1 : page + 1;
            view.showFlows(true, this.page, delFlows);
        } else {
            LogUtil.logInfo("DevUser", "【HomePagerPresenter】[start] 无缓存数据");
            // A cold start loads banners with refresh false; the refresh paths pass true.
            loadBanners(false);
            loadSubBanners();
            page = 1;
            requestFlows(true, 1, 15);
        }
    }

    /**
     * 验证缓存的有效性...
     */
    private boolean isCacheValid(long timestamp) {
        // 1 * 30 * 60 * 1000 is 1,800,000 ms, i.e. 30 minutes.
        return (System.currentTimeMillis() - timestamp) < 1 * 30 * 60 * 1000;
    }


    /**
     * 请求Flows
     */
    private void requestFlows(final boolean clearupdatecount, final int page, int count) {
        fetchFlows(clearupdatecount, page, count, null);
    }

    /**
     * 请求Flows，可带随机种子...
     */
    private void fetchFlows(final boolean clearupdatecount, final int page, final int count, final Integer seed) {
        if (clearupdatecount) {
            view.showProgress();
            // Seen ids reset only on a clearing load of page 1, so a refresh at a later page keeps
            // excluding notes already returned.
            if (page == 1) {
                seenIds.delete(0, seenIds.length());
            }
        }
        Observable result;
        int remainCount = SettingsPrefs.getInt2("KEY_OPEN_PERSONALIZED_RECOMMEND_COUNT");
        // The personalized endpoint is used only when recommendation is on in the app config, the
        // stored remaining count is positive and the personalized-recommend setting is off. Each
        // such use decrements and stores the count, e.g. 2 becomes 1, so this branch runs a
        // limited number of times.
        if (AppConfigManager.getInstance().isRecommendationOn() && remainCount > 0 && !SettingsPrefs.getBoolean3("open_personalized_recommend", true)) {
            remainCount--;
            SettingsPrefs.setInt("KEY_OPEN_PERSONALIZED_RECOMMEND_COUNT", remainCount);
            result = HttpClientManager.getApiService().getPersonalizedRecommendFlows(page, count, seenIds.toString(), seed, this.channelId);
        } else {
            result = HttpClientManager.getApiService().getRecommendFlows(page, count, seenIds.toString(), seed, this.channelId);
        }
        result.compose(HttpClientManager.wrapResponse()).
                subscribe(new BaseResponseObserver<List<Flow>>() {

                    @Override
                    public void onSubscribe(Disposable disposable) {
                        super.onSubscribe(disposable);
                        // Keeps the subscription for cancelRequest; each new request replaces it.
                        DiscoverPresenterImpl.this.disposable = disposable;
                    }

                    @Override
                    public void onSuccess(List<Flow> delflows) {
                        view.hideProgress();
                        // A null body hides the progress but leaves page, cache and seen ids
                        // unchanged.
                        if (delflows == null) return;
                        view.showFlows(clearupdatecount, page, delflows);
                        cache.setFlows(delflows);
                        // The cache records the page just loaded, which start later turns into the
                        // next page.
                        cache.setPage(page);
                        PageCacheDaoHelper.cache2DBByPageId(cache, String.valueOf(DiscoverPresenterImpl.this.channelId));
                        //记录已经看到的Id
                        for (Flow f : delflows) {
                            if (f == null) continue;
                            FlowObject flowobject = f.getFlowObject();
                            // Only note-type flows with a positive seen id are recorded, and a
                            // comma goes before every id except the first, e.g. 12 then 34 gives
                            // 12,34.
                            if ((flowobject.isFlowNoteType())) {
                                if (flowobject.getSeenId() > 0) {
                                    if (!TextUtils.isEmpty(seenIds.toString())) {
                                        seenIds.append(",");
                                    }
                                    seenIds.append(flowobject.getSeenId());
                                }
                            }
                        }
                        // Advances the field by one after each success, whichever page was
                        // requested.
                        DiscoverPresenterImpl.this.page += 1;
                    }

                    @Override
                    public void onError(int status, String message, List<Error> errors) {
                        super.onError(status, message, errors);
                        view.hideProgress();
                        // Progress is hidden even for an inactive view, but error messages are
                        // shown only while the view is active.
                        if(!view.isActive()) return;
                        if (clearupdatecount) {
                            view.showRefreshError();
                        } else {
                            view.showLoadMoreError();
                        }
                    }

                });
    }
    /**
     * 加载Banner
     */
    public void loadBanners(boolean refresh) {
        ApiManager.getInstance().getBanners("discover", refresh, String.valueOf(this.channelId), new DefaultHttpCallback<List<BannerRB>>() {
            @Override
            public void onSuccess(List<BannerRB> result) {
                // Results that arrive after the view is inactive are neither shown nor cached.
                if(!view.isActive()) return;
                view.showBanners(result);
                cache.setBanners(result);
            }

            @Override
            public void onFailure(int code, String message) {

            }
        });
    }
}
