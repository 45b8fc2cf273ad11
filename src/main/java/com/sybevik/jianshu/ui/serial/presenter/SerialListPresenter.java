/*
 * Feeds the serial discovery screen from a stored page cache and from network requests. start
 * parses the JSON cached under page id "VIP" and, if it parses, shows it at once and fetches again
 * only when it is older than thirty minutes. With no cache it fetches every section. Each loader
 * starts its own asynchronous request, and no order between them is enforced. On success a loader
 * pushes data to the view. The category and banner loaders also record their results in the shared
 * cacheModel. Every loader calls stopRefreshing from onCompleted, so one refresh can reach the
 * view several times.
 */
package com.sybevik.jianshu.ui.serial.presenter;

import com.sybevik.jianshu.core.db.helper.PageCacheDaoHelper;
import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.models.BannerRB;
import com.sybevik.jianshu.core.http.models.BookRecommend;
import com.sybevik.jianshu.core.http.models.BookRecommendCategory;
import com.sybevik.jianshu.core.http.models.SerialList;
import com.sybevik.jianshu.core.http.models.pagecache.DiscoveryVIPCacheModel;
import com.sybevik.jianshu.ui.serial.contract.SerialPresenter;
import com.sybevik.jianshu.ui.serial.contract.SerialView;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import jianshu.foundation.util.GsonUtil;

public class SerialListPresenter implements SerialPresenter {
    private SerialView view;
    private List<String> categories = new ArrayList<>();
    /**
     * Fields are filled in as category and banner responses arrive, so at any moment it may hold
     * only some sections.
     */
    private DiscoveryVIPCacheModel cacheModel = new DiscoveryVIPCacheModel();

    public SerialListPresenter(SerialView view) {
        this.view = view;
    }

    @Override
    public void refresh(String categoryId) {
        // Reloads the same sections as start with two differences: banners are requested with
        // ignorePageCache true, and the rank list uses the caller's categoryId instead of
        // "selection".
        loadRecommendCategories();
        loadSerialList("preferred_col");
        loadSerialList("preferred_serial");
        loadSerialList("preferred_novel");
        loadBanners(true);
        loadPage(1, categoryId, true);
    }

    /**
     * The type string both selects the request and picks the view slot. "preferred_col" goes to
     * the header, "preferred_serial" to the footer and "preferred_novel" to the list. Any other
     * type is fetched and dropped.
     */
    public void loadSerialList(final String type) {
        ApiManager.getInstance().getSerialList(type, new DefaultHttpCallback<SerialList>() {
            @Override
            public void onSuccess(SerialList serialList) {
                // A null result returns early, so the view keeps whatever that slot showed before.
                if (serialList == null) {
                    return;
                }
                if (type.equals("preferred_col")) {
                    view.showSerialHeader(serialList);
                } else if (type.equals("preferred_serial")) {
                    view.showSerialFooter(serialList);
                } else if (type.equals("preferred_novel")) {
                    view.showSerialList(serialList);
                }
            }

            @Override
            public void onFailure(int statusCode, String message) {

            }

            @Override
            public void onCompleted() {
                // Runs once for each of this presenter's requests that completes, so a refresh
                // that starts six requests can stop the indicator up to six times.
                view.stopRefreshing();
            }
        });
    }

    public void loadRecommendCategories() {
        // Asks for page 1 with a page size of 20, so the view gets at most one page of categories.
        ApiManager.getInstance().getBookCategories(1, 20, new DefaultHttpCallback<List<BookRecommendCategory>>() {
            @Override
            public void onSuccess(List<BookRecommendCategory> bookRecommendCategories) {
                view.showCategories(bookRecommendCategories);
                cacheModel.setRecommendCategories(bookRecommendCategories);
            }

            @Override
            public void onFailure(int statusCode, String message) {

            }

            @Override
            public void onCompleted() {
                view.stopRefreshing();
            }
        });
    }

    @Override
    public void start() {
        // The cache is looked up by page id "VIP". A null parse result sends control to the full
        // fetch below.
        String cacheString = PageCacheDaoHelper.getCacheFromDBByPageId("VIP");
        DiscoveryVIPCacheModel vipDataCache = (DiscoveryVIPCacheModel) GsonUtil.fromJson(cacheString, new TypeToken<DiscoveryVIPCacheModel>() {
        }.getType());

        if (vipDataCache != null) {
            // Cached sections are shown before any request starts, so the screen has content while
            // fresh data loads.
            view.showCategories(vipDataCache.getRecommendCategories());
            view.appendRecommendations(vipDataCache.getEditorRecommends());
            view.showBanners(vipDataCache.getBanners());
            view.setItems(vipDataCache.getRankBooks());
            // The threshold is 30 * 60 * 1000 = 1,800,000 ms. A cache saved 40 minutes ago gives
            // 2,400,000 and triggers a refetch. One saved 10 minutes ago keeps the cached data and
            // sends no requests.
            if (System.currentTimeMillis() - vipDataCache.getCacheTime() > 30 * 60 * 1000) {
                // 缓存时间超过30分钟，拉去新数据
                loadRecommendCategories();
                loadSerialList("preferred_col");
                loadSerialList("preferred_serial");
                loadSerialList("preferred_novel");
                loadBanners(false);
                // Page 1 is loaded as a refresh, so setItems replaces the cached rank books rather
                // than appending to them.
                loadPage(1, "selection", true);
            }
        } else {
            loadRecommendCategories();
            loadSerialList("preferred_col");
            loadSerialList("preferred_serial");
            loadSerialList("preferred_novel");
            loadBanners(false);
            loadPage(1, "selection", true);
        }
    }

    public void loadBanners(boolean ignorePageCache) {
        // ignorePageCache is passed through unchanged with the "serial" and "0" arguments. start
        // passes false and refresh passes true.
        ApiManager.getInstance().getBanners("serial", ignorePageCache, "0", new DefaultHttpCallback<List<BannerRB>>() {
            @Override
            public void onSuccess(List<BannerRB> bannerRBs) {
                view.showBanners(bannerRBs);
                cacheModel.setBanners(bannerRBs);
            }

            @Override
            public void onFailure(int statusCode, String message) {

            }

            @Override
            public void onCompleted() {
                view.stopRefreshing();
            }
        });
    }

    @Override
    public void loadPage(final int page, final String categoryId, final boolean isRefreshing) {
        // Uses twenty items per page, the same size as the category request. isRefreshing chooses
        // between setItems and addItems.
        ApiManager.getInstance().getBookRecommends(page, 20, categoryId, new DefaultHttpCallback<List<BookRecommend>>() {
            @Override
            public void onSuccess(List<BookRecommend> userRelation) {
                if (isRefreshing) {
                    view.setItems(userRelation);
                } else {
                    view.addItems(userRelation);
                }
            }

            @Override
            public void onFailure(int statusCode, String message) {

            }

            @Override
            public void onCompleted() {
                view.stopRefreshing();
            }

        });
    }

    @Override
    public void reset() {

    }

}
