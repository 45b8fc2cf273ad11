/*
 * Loads the featured subjects page: banners, sub-banners and subject lists paged 12 at a time,
 * cached in the database under the SUBJECT id. start shows any cached content at once and
 * refetches everything from page 1 when the cache is missing or more than 30 minutes old. Each
 * successful result is stored in the shared cache model, but the model is written to the database
 * only once it holds subjects, so earlier banner results are saved with a later write. Loads other
 * than a clearing first page send the ids of every subject in the adapter as seen ids, and page
 * advances on each non-empty response.
 */
package com.sybevik.jianshu.discover.presenter;

import com.sybevik.jianshu.core.db.helper.PageCacheDaoHelper;
import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.models.BannerRB;
import com.sybevik.jianshu.core.http.models.CommonListReqModel;
import com.sybevik.jianshu.core.http.models.SubBanneRb;
import com.sybevik.jianshu.core.http.models.SubjectRespModel;
import com.sybevik.jianshu.core.http.models.pagecache.DiscoverySubjectPageCacheModel;
import com.sybevik.jianshu.ui.discovery.adapters.DiscoveryCollectionAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import jianshu.foundation.util.GsonUtil;
import jianshu.foundation.util.ParseUtil;

/**
 * 名称:发现---专题...
 */

public class SubjectPresenterImpl implements SubjectPresenter {

    private SubjectView view;
    /**
     * Each instance reads and advances its own page; mode is static and shared.
     */
    private int page = 1;
    /**
     * Static and never changed here; with the value 2, refresh keeps the current page instead of
     * restarting from 1.
     */
    private static int mode = 2; // 分页模式...

    private DiscoveryCollectionAdapter adapter;

    private DiscoverySubjectPageCacheModel cache = new DiscoverySubjectPageCacheModel();


    public SubjectPresenterImpl(SubjectView view, DiscoveryCollectionAdapter adapter) {
        this.view = view;
        this.adapter = adapter;
    }

    public void loadMore() {
        // Uses the current page, which advances only on a non-empty response, so after an empty
        // page the same page is requested again.
        loadSubjects(page, false);
    }

    public void loadSubBanners() {
        ApiManager.getInstance().getSubBanners("featured", "0", new DefaultHttpCallback<List<SubBanneRb>>() {
            @Override
            public void onSuccess(List<SubBanneRb> result) {
                view.showSubBanners(result);
                cache.setSubBanners(result);
                // Persists only after a subject list has been cached.
                if (cache.getSubjects() != null)
                    PageCacheDaoHelper.cache2DBByPageId(cache, "SUBJECT");
            }

            @Override
            public void onFailure(int code, String message) {

            }
        });
    }

    public void refresh() {
        loadBanners(true);
        loadSubBanners();
        // In mode 1 refresh restarts at page 1. In any other mode it requests the current page as
        // a clearing load, which onSuccess routes to appendSubjects unless that page is 1.
        if (mode == 1) {
            page = 1;
            loadSubjects(1, true);
        } else {
            loadSubjects(page, true);
        }
    }

    public void reset() {
        page = 1;
    }


    @Override
    public void start() {
        String json = PageCacheDaoHelper.getCacheFromDBByPageId("SUBJECT");
        Type type = new TypeToken<DiscoverySubjectPageCacheModel>() {}.getType();
        DiscoverySubjectPageCacheModel model = GsonUtil.fromJson4(json, type);
        if (model != null) {
            view.showBanners(model.getBanners());
            view.showSubBanners(model.getSubBanners());
            view.showSubjects(model.getSubjects());
            // Cached content stays on screen, while a cache older than 1,800,000 ms (30 minutes)
            // triggers a full refetch from page 1.
            if (System.currentTimeMillis() - model.getCacheTime() > 1 * 30 * 60 * 1000) {
                page = 1;
                loadSubjects(1, true);
                loadBanners(false);
                loadSubBanners();
            }
        } else {
            page = 1;
            loadSubjects(1, true);
            loadBanners(false);
            loadSubBanners();
        }
    }

    /**
     * 加载Banner
     */
    public void loadBanners(boolean refresh) {
        ApiManager.getInstance().getBanners("featured", refresh, "0", new DefaultHttpCallback<List<BannerRB>>() {
            @Override
            public void onSuccess(List<BannerRB> result) {
                view.showBanners(result);
                cache.setBanners(result);
                if (cache.getSubjects() != null)
                    PageCacheDaoHelper.cache2DBByPageId(cache, "SUBJECT");
            }

            @Override
            public void onFailure(int code, String message) {

            }
        });
    }

    public void loadSubjects(final int pageNum, final boolean clearHeaderAndData) {
        CommonListReqModel requestModel = new CommonListReqModel();
        requestModel.setPage(pageNum);
        requestModel.setCount(12);
        // A clearing first-page load sends no seen ids; every other load lists all subjects
        // already in the adapter.
        if (clearHeaderAndData && pageNum == 1) {
            requestModel.setSeen_ids(null);
        } else {
            if (adapter.getAllItems() != null) {
                requestModel.setSeen_ids(buildSeenIds(adapter.getAllItems()));
            }
        }
        if (clearHeaderAndData)
            view.showProgress();
        ApiManager.getInstance().getSubjects(requestModel, new DefaultHttpCallback<List<SubjectRespModel>>() {

            @Override
            public void onCompleted() {
                view.onLoadComplete();
            }

            @Override
            public void onFailure(int code, String message) {
                if (clearHeaderAndData) {
                    view.showLoadErrorView();
                } else {
                    view.showLoadMoreError();
                }
            }

            @Override
            public void onSuccess(List<SubjectRespModel> weModels) {
                if (clearHeaderAndData && pageNum == 1) {
                    view.showSubjects(weModels);
                } else {
                    view.appendSubjects(mode, clearHeaderAndData, weModels);
                }
                // Only clearing loads overwrite the cached subjects, so the cache holds the latest
                // such batch rather than everything appended.
                if (clearHeaderAndData) {
                    cache.setSubjects(weModels);
                    PageCacheDaoHelper.cache2DBByPageId(cache, "SUBJECT");
                }
                if (!weModels.isEmpty())
                    page++;
            }

        });
    }

    private List<String> buildSeenIds(List<SubjectRespModel> sheets) {
        List<String> list = new ArrayList<>();
        for (SubjectRespModel sheet : sheets) {
            // Each id becomes a string with a :collection suffix, e.g. id 42 gives 42:collection.
            list.add(ParseUtil.longToString(sheet.getId()) + ":collection");
        }
        return list;
    }


}
