/*
 * Loads the articles for one sort into a lazily built adapter and switches the fragment between
 * progress, empty, normal and failed views. The adapter's reload and flip-over callbacks both call
 * loadPage, which builds a follow-page URL and fetches with refresh false. onRefresh and reload
 * fetch the first page with refresh true. First-page results replace the adapter data, and later
 * pages are appended, capped at 50 items for logged-out users. The loaded flag is set on success
 * and cleared on failure, and the request callbacks share it so onCompleted can decide whether to
 * show a failure state.
 */
package com.sybevik.jianshu.discover.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.sybevik.jianshu.base.ContextHolder;
import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerAdapter;
import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.models.Note;
import com.sybevik.jianshu.core.http.models.SortRB;
import com.sybevik.jianshu.core.utils.LoginChecker;
import com.sybevik.jianshu.ui.discovery.adapters.ArticleRecyclerAdapter;
import com.sybevik.jianshu.ui.discovery.adapters.ArticleWithExtraAvatarAdapter;
import com.sybevik.jianshu.ui.discovery.adapters.ArticleWithExtraTagAdapter;
import com.sybevik.jianshu.ui.discovery.views.GeneralArticleListFragment;

import java.util.ArrayList;
import java.util.List;

import jianshu.foundation.bus.BusinessBus;

public class ArticleListPresenter extends ContextHolder<GeneralArticleListFragment> {
    private ArticleRecyclerAdapter adapter;
    private SortRB sort;
    /**
     * Set true by a successful fetch and false by a failed one; onCompleted reads it to choose
     * between keeping the data and showing a failure state.
     */
    private boolean loaded = false;

    public ArticleListPresenter(Context context, GeneralArticleListFragment value, SortRB sort) {
        super(context, value);
        this.sort = sort;
        String TAG = value.TAG;
        // Tapping an item marks its title view selected and posts the note id and sort name to the
        // article detail route; a position with no item is ignored.
        getAdapter().setOnItemClickListener(new ArticleRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int pos) {
                Note data = getAdapter().getItem(pos);
                if (data == null) return;
                View titleView = getAdapter().findTitleView(v);
                if (titleView != null) {
                    titleView.setSelected(true);
                }
                BusinessBus.post(getValue().getActivity(), "article/callArticleDetailActivityForResult", String.valueOf(data.id), getSortName());
            }
        });
        // A retry after failure and an automatic flip to the next page both go through loadPage,
        // so they share the same URL building and append rules.
        getAdapter().setReloadCallback(new AutoFlipOverRecyclerAdapter.ReloadCallback() {
            @Override
            public void onReload(int page) {
                loadPage(page);
            }
        });
        getAdapter().setFlipOverCallback(new AutoFlipOverRecyclerAdapter.FlipOverCallback() {
            @Override
            public void onFlipOver(int nextPage) {
                loadPage(nextPage);
            }
        });
    }

    private String getSortName() {
        // A null sort gives an empty name for the detail route.
        if (sort == null) return "";
        return sort.name;
    }

    private void loadFirstPage() {
        // The start-page URL is sized by the adapter's page count, the same value later used as
        // the follow-page size and as the logged-out fill threshold.
        String requestUrl = sort.getArticleListStartPageUrl(getAdapter().getPageCount());
        fetchNotes(requestUrl, true);
    }


    public void onRefresh() {
        // onRefresh switches the fragment back to its normal view before loading, whereas reload
        // only refetches.
        getValue().showNormalView();
        loadFirstPage();
    }

    public void reload() {
        loadFirstPage();
    }


    /**
     * The adapter is created on the first call and reused after that. Hot and new-post sorts get
     * the tag-style adapter and every other sort the avatar-style one. The constructor calls this
     * first, so sort must already be set, and the adapter type cannot change later.
     */
    public ArticleRecyclerAdapter getAdapter() {
        if (adapter == null) {
            if (sort.isHot() || sort.isNewPost()) {
                adapter = new ArticleWithExtraTagAdapter(context);
            } else {
                adapter = new ArticleWithExtraAvatarAdapter(context);
            }
        }
        return adapter;
    }

    private void fetchNotes(String url, final boolean refresh) {
        // Only first-page loads show the fragment's progress, and onCompleted hides it again only
        // for them.
        if (refresh) {
            getValue().showProgress();
        }
        ApiManager.getInstance().getNotesByKey(url, new DefaultHttpCallback<List<Note>>() {
            @Override
            public void onSuccess(List<Note> result) {
                loaded = true;
                if (refresh) {
                    showNotes(result);
                } else {

                    /**
                     * 填充规则
                     * （1）登录情况下：拉取多少填充多少
                     * （2）未登录且已满50条或拉取为空：不再填充
                     * （3）未登录且未满50条：剩余不足一页时只填充到50条，否则全部填充
                     */
                    boolean isLogin = LoginChecker.isLoggedIn();
                    // With a page count of 15, a logged-out user at 45 items gets remain 5, which
                    // is at most 15, so only min(5, result size) notes are appended and the list
                    // stops at 50. At 20 items remain is 30, above 15, so the whole page is
                    // appended.
                    int itemCount = getAdapter().getPureItemCount();
                    if (!isLogin && (itemCount >= 50 || result.size() == 0)) {
                        List<Note> resultTemp = new ArrayList<>();
                        appendNotes(resultTemp);
                    } else {
                        if (!isLogin) {
                            int remain = 50 - itemCount;
                            if (remain <= getAdapter().getPageCount()) {
                                int min = Math.min(remain, result.size());
                                List<Note> resultTemp = new ArrayList<>();
                                for (int i = 0; i < min; i++) {
                                    resultTemp.add(result.get(i));
                                }
                                appendNotes(resultTemp);
                                // Returns so the full result below is not appended as well.
                                return;
                            }
                        }
                        appendNotes(result);
                    }

                }
            }

            @Override
            public void onCompleted() {
                if (refresh) {
                    getValue().hideProgress();
                    // A failed first-page load shows the failed view only when the adapter holds
                    // no items and the fragment is still active, so existing content stays visible
                    // after a failed refresh.
                    if (!loaded) {
                        if (getAdapter() != null && getAdapter().getPureItemCount() < 1) {
                            if (getValue().isActive()) {
                                getValue().showFailedView();
                            }
                        }
                    }
                } else {
                    if (!loaded) {
                        // A failed follow-page load is reported through the adapter rather than
                        // the fragment.
                        getAdapter().showLoadingFailed();
                    }
                }
            }

            @Override
            public void onFailure(int code, String message) {
                super.onFailure(code, message);
                // Clears the flag that onCompleted reads when it decides on the failure states.
                loaded = false;
            }
        });
    }

    private void showNotes(List<Note> result) {
        // A null or empty first page shows the empty view and leaves the adapter's previous data
        // untouched.
        if (result == null || result.size() < 1) {
            getValue().showEmptyView();
        } else {
            getValue().showNormalView();
            getAdapter().setData(result);
        }
    }


    private String buildPageUrl(int page) {
        ArticleRecyclerAdapter adapter = getAdapter();
        if (adapter == null) return "";
        int pageCount = adapter.getPageCount();
        String pageUrl = "";
        // Hot lists page by number and exclude every loaded note through seen ids. Other sorts
        // page by cursor: they request items recommended before the last loaded one by passing its
        // recommended_at minus 1.
        if (sort.isHot()) {
            pageUrl = sort.getHotArticleListFollowPageUrl(page, pageCount);
            pageUrl = buildUrlWithSeenIds(adapter.getAllItems(), pageUrl);
        } else {
            int itemCount = adapter.getPureItemCount();
            // With no items there is no cursor, so the URL stays empty and loadPage issues no
            // request.
            if (itemCount > 0) {
                Note lastItem = adapter.getItem(itemCount - 1);
                if (lastItem != null) {
                    pageUrl = sort.getCommArticleListFollowPageUrl(lastItem.recommended_at - 1, pageCount);
                }
            }
        }
        return pageUrl;
    }

    private void appendNotes(List<Note> result) {
        getAdapter().checkNotNull(result);
    }


    public void loadPage(int page) {
        String pageUrl = buildPageUrl(page);
        if (!TextUtils.isEmpty(pageUrl)) {
            fetchNotes(pageUrl, false);
        }
    }


    private String buildUrlWithSeenIds(List<Note> notes, String pageUrl) {
        StringBuilder builder = new StringBuilder(pageUrl);
        if (notes != null) {
            for (Note note : notes) {
                if (note != null) {
                    // Each non-null note adds one repeated array parameter, e.g. ids 7 and 9 add
                    // &seen_note_ids[]=7&seen_note_ids[]=9; the leading & assumes the page URL
                    // already has a query string.
                    builder.append("&seen_note_ids[]=" + note.id);
                }
            }
        }
        return builder.toString();
    }

}
