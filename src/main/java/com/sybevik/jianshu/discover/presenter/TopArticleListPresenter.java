/*
 * Pages a ranked article feed into a RecyclerView for a fragment that shows progress, empty,
 * failed and normal states. The start page comes from refresh or reload and replaces the adapter's
 * items. Later pages come from the adapter's flip-over and reload callbacks and are appended, and
 * each of those requests lists the note ids already shown. An adapter exists only for hot
 * rankings, so for other rankings the follow-page path builds no URL and sends nothing. The loaded
 * flag, set by each response, decides which state view or footer the completion handler shows.
 */
package com.sybevik.jianshu.discover.presenter;

import android.content.Context;
import android.text.TextUtils;

import androidx.recyclerview.widget.RecyclerView;

import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter;
import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.models.FeedTraceEvent;
import com.sybevik.jianshu.core.http.models.SortRB;
import com.sybevik.jianshu.core.http.models.flow.Flow;
import com.sybevik.jianshu.core.http.models.flow.FlowObject;
import com.sybevik.jianshu.base.ContextHolder;
import com.sybevik.jianshu.ui.discovery.views.TopArticleListFragment;
import com.obrovan.jshulib.flow.HomePagerAdapter;

import java.util.List;

public class TopArticleListPresenter extends ContextHolder<TopArticleListFragment> {

    private RecyclerView recyclerView;
    private HomePagerAdapter adapter;
    private SortRB sortRB;
    /**
     * True after the latest request succeeded and false after one failed; it starts false, so a
     * first start page that fails can lead to the failed view.
     */
    private boolean loaded = false;

    public TopArticleListPresenter(Context context, RecyclerView recyclerView, TopArticleListFragment fragment, SortRB sortRB) {
        super(context, fragment);
        this.sortRB = sortRB;
        this.recyclerView = recyclerView;


        // Both adapter callbacks go through loadNextPage, so a retry and a scroll-triggered fetch
        // build the same follow-page URL, seen ids included, for the page number the adapter
        // passes.
        getAdapter().setOnReloadListener(new AutoFlipOverRecyclerViewAdapter.ReloadListener() {
            @Override
            public void onReload(int pageNo) {
                loadNextPage(pageNo);
            }
        });

        getAdapter().setOnFlipOverListener(new AutoFlipOverRecyclerViewAdapter.FlipOverListener() {
            @Override
            public void onFlipOver(int pageNo) {
                loadNextPage(pageNo);
            }
        });

    }

    private void loadStartPage() {
        // The start-page URL takes the adapter's current page count, so getAdapter must already
        // return an adapter here.
        String startUrl = sortRB.getArticleListStartPageUrl(getAdapter().getPageCount());
        loadPage(startUrl, true);
    }

    public void refresh() {
        // Unlike reload, refresh first switches the fragment back to its normal view before the
        // progress indicator appears.
        getValue().showNormalView();
        loadStartPage();
    }

    public void reload() {
        loadStartPage();
    }


    public HomePagerAdapter getAdapter() {
        // Created lazily on first call and cached after that; for a ranking that is not hot no
        // adapter is made and null is returned.
        if (adapter == null && sortRB.isHot()) {
            adapter = new HomePagerAdapter(context, recyclerView, new FeedTraceEvent(sortRB.name, 6001));
        }
        return adapter;
    }

    private void loadPage(String url, final boolean isRefresh) {
        // Only start-page loads show the progress indicator, because follow pages rely on the
        // adapter's footer instead.
        if (isRefresh) {
            getValue().showProgress();
        }
        ApiManager.getInstance().getFlowsByKey(url, new DefaultHttpCallback<List<Flow>>() {
            @Override
            public void onCompleted() {

                if (isRefresh) {
                    getValue().hideProgress();
                    // The failed view appears only when loaded is false, the adapter holds no
                    // items and the fragment is still active, so a failed refresh over items
                    // already on screen leaves them visible.
                    if (!loaded && getAdapter() != null && getAdapter().getItemCount() < 1 && getValue().isActive()) {
                        getValue().showFailedView();
                    }
                } else {
                    if (!loaded) {
                        // For a follow page whose request did not succeed, the footer is set back
                        // to its loading state.
                        getAdapter().showFooterViewAsLoading();
                    }
                }
            }

            @Override
            public void onFailure(int code, String message) {
                super.onFailure(code, message);
                // Reset here so the completion handler treats this request as failed even when an
                // earlier one succeeded.
                loaded = false;
            }

            @Override
            public void onSuccess(List<Flow> flows) {
                loaded = true;
                if (isRefresh) {
                    showFlows(flows);
                } else {
                    appendFlows(flows);
                }
            }
        });
    }

    private void showFlows(List<Flow> flows) {
        // A null or empty start page shows the empty view and leaves the adapter's items
        // untouched.
        if (flows == null || flows.size() < 1) {
            getValue().showEmptyView();
        } else {
            getValue().showNormalView();
            getAdapter().setItems(flows);
        }
    }


    private void appendFlows(List<Flow> flows) {
        getAdapter().addItems(flows);
    }

    private String buildFollowUrl(int pageNo) {

        HomePagerAdapter adapter = getAdapter();
        if(adapter == null){
            return "";
        }
        // The adapter's page count goes into the URL along with the requested page number, and
        // seen ids are added only to hot URLs; an empty result means there is nothing to load.
        int totalCount = adapter.getPageCount();
        String url = "";
        if (sortRB.isHot()) {
            url = sortRB.getHotArticleListFollowPageUrl(pageNo, totalCount);
            url = appendSeenIds(adapter.getAllItems(), url);
        }
        return url;
    }

    public void loadNextPage(final int pageNo) {
        String url = buildFollowUrl(pageNo);
        // An empty URL (no adapter, or a ranking that is not hot) skips the request entirely.
        if (!TextUtils.isEmpty(url)) {
            loadPage(url, false);
        }
    }

    // 把已加载的文章 id 以 seen_ids 参数拼到 url 后
    private String appendSeenIds(List<Flow> flows, String url) {
        // Example: url "u" with flows holding note ids 11 and 22 plus one non-note flow gives
        // "u&seen_ids=11,22"; with no note flows the parameter is still appended, with an empty
        // value.
        StringBuilder urlBuilder = new StringBuilder(url);
        urlBuilder.append("&seen_ids=");
        boolean hasIds = false;
        if (flows != null) {
            for (int i = 0; i < flows.size(); i++) {
                Flow f = flows.get(i);
                FlowObject o = f.getFlowObject();
                if (o != null && o.isFlowNoteType()) {
                    long noteId = o.getNoteIdByType();
                    // hasIds puts a comma before every id except the first.
                    if (hasIds) {
                        urlBuilder.append(",");
                    }
                    urlBuilder.append(String.valueOf(noteId));
                    hasIds = true;
                }
            }
        }
        return urlBuilder.toString();
    }
}
