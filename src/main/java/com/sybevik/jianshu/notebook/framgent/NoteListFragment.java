/*
 * Shows a pull-to-refresh, paged list of notes, with request URLs supplied by a RequestUrlProvider
 * given through setConfig. When the view is created, cached notes from NoteCache under cacheKey
 * fill the list first. The first page is then requested at once, unless the fragment sits in a
 * LazyViewPager, where loading waits for onPageSelected. Scrolling to the end appends pages, while
 * a TIME_LINE refresh replaces the list or inserts newer notes at the head. A long-press menu
 * edits, deletes, publishes or privatizes a note, updating its row in place.
 */
package com.sybevik.jianshu.notebook.framgent;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.sybevik.jianshu.activity.SubmissionManageActivity;
import com.sybevik.jianshu.adapter.NoteAdapter;
import com.sybevik.jianshu.api.callback.ApiCallback;
import com.sybevik.jianshu.api.client.ApiClient;
import com.sybevik.jianshu.base.PageFragment;
import com.sybevik.jianshu.db.cache.NoteCache;
import com.sybevik.jianshu.entity.ArticleRB;
import com.sybevik.jianshu.entity.BaseResponData;
import com.sybevik.jianshu.entity.Note;
import com.sybevik.jianshu.entity.mine.UpdatedNote;
import com.sybevik.jianshu.network.ApiErrorListener;
import com.sybevik.jianshu.network.ApiRequest;
import com.sybevik.jianshu.network.OfflineContent;
import com.sybevik.jianshu.ui.editor.EditorActivity;
import com.sybevik.jianshu.ui.editor.EditorActivityV19;
import com.sybevik.jianshu.util.ApiUrls;
import com.sybevik.jianshu.util.JsonUtil;
import com.sybevik.jianshu.util.KeyboardUtils;
import com.sybevik.jianshu.util.LogUtil;
import com.sybevik.jianshu.util.ReadModeUtils;
import com.sybevik.jianshu.util.StringUtils;
import com.sybevik.jianshu.util.ToastUtil;
import com.sybevik.jianshu.util.VolleyHelper;
import com.sybevik.jianshu.view.dialog.ConfirmDialog;
import com.sybevik.jianshu.widget.JSSwipeRefreshLayout;
import com.sybevik.jianshu.widget.LazyViewPager;
import com.sybevik.jianshu.widget.dialogs.ContextMenuDialog;
import com.sybevik.jianshu.widget.dialogs.ContextMenuWithDividerDialog;
import com.sybevik.jianshu.widget.dialogs.MyProgressDialog;
import com.sybevik.jianshu.widget.recyclerview.PageRecyclerView;
import com.google.gson.reflect.TypeToken;
import com.obrovan.haruki.R;

import java.util.ArrayList;
import java.util.List;

public class NoteListFragment extends PageFragment implements LazyViewPager.OnPageSelectedListener {
    /**
     * Argument key for the tag handed to NoteAdapter; initViews also compares it with a fixed tag
     * to decide whether authors are shown.
     */
    public static final String EXTRA_FROM = "note_from_tag";

    /**
     * Selects what pull-to-refresh does: PAGE reloads the first page from urlProvider.getUrl(),
     * while TIME_LINE asks for notes relative to the first note currently shown.
     */
    public enum PageType {
        PAGE,
        TIME_LINE
    }

    protected JSSwipeRefreshLayout refreshLayout;
    protected PageRecyclerView recyclerView;
    protected NoteAdapter adapter;

    /**
     * Captured in onAttach and used as the Context for dialogs, toasts, the cache and editor
     * launches, so it has to be set before initViews runs.
     */
    private Activity activity;

    private String noteFromTag;

    /**
     * Shared Volley queue from VolleyHelper; every request this fragment adds to it is tagged with
     * hashCode().
     */
    private RequestQueue requestQueue;

    private MyProgressDialog progressDialog;

    protected View rootView;

    /**
     * Set only through setConfig; while it is null, each of the three load methods returns without
     * sending anything.
     */
    private RequestUrlProvider urlProvider;
    /**
     * reloadOnRefresh switches on this value, so it has to be set before the user can pull to
     * refresh.
     */
    private PageType pageType;

    /**
     * Fallback URL for loadFirstPage when the provider returns an empty one; it is read back from
     * saved state under "request_url".
     */
    private String requestUrl;
    /**
     * Defaults to true, but onAttach overwrites it whenever arguments exist, and there a missing
     * key reads as false.
     */
    private boolean isShowLongPress = true;
    /**
     * Set by onPageSelected after its first load, so selecting the page again does not reload it.
     */
    private boolean hasLoadedPage = false;

    /**
     * Only stores the provider and page type; nothing is loaded here, so it must be called before
     * onViewCreated or onPageSelected triggers a load.
     */
    public void setConfig(RequestUrlProvider urlProvider, PageType pageType) {
        this.urlProvider = urlProvider;
        this.pageType = pageType;
    }

    @Override
    public void onAttach(Activity activity) {
        // Arguments are read here, before onCreateView and onViewCreated need them; childTabName
        // is not declared in this class and comes from PageFragment.
        super.onAttach(activity);
        this.activity = activity;
        Bundle bundle = getArguments();
        if (bundle != null) {
            childTabName = bundle.getString("child_tab_name");
            noteFromTag = bundle.getString(EXTRA_FROM);
            isShowLongPress = bundle.getBoolean("is_show_long_press");
        }
        requestQueue = VolleyHelper.getRequestQueue(activity);
    }

    public static NoteListFragment newInstance(String from) {
        // Produces a fragment whose long-press menu is switched off.
        return newInstanceWithLongPress(from, false);
    }

    public static NoteListFragment newInstanceWithLongPress(String from, boolean isShowLongPress) {
        // Only the from tag and the long-press flag go into the Bundle; urlProvider and pageType
        // are not stored there and still have to be supplied with setConfig.
        NoteListFragment fragment = new NoteListFragment();
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_FROM, from);
        bundle.putBoolean("is_show_long_press", isShowLongPress);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflateView(inflater, container, rootView, R.layout.layout_note_list);
        // A new progress dialog is made on each view creation, bound to the activity captured in
        // onAttach.
        progressDialog = new MyProgressDialog(activity);
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a non-empty requestUrl is written; onViewCreated reads it back before the first
        // load can use it.
        if (!TextUtils.isEmpty(requestUrl)) {
            outState.putString("request_url", requestUrl);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // viewInitialized comes from PageFragment; when it is already set, views, cache loading
        // and the first request are all skipped.
        if (!viewInitialized) {
            if (savedInstanceState != null) {
                requestUrl = savedInstanceState.getString("request_url");
            }
            // initViews must come before loadLocalCache, because the cache callback writes into
            // the adapter that initViews creates.
            initViews();
            // 加载缓存数据
            loadLocalCache();
            ViewParent parent = getView().getParent();
            LogUtil.info(this, " fragment parent = " + parent + "  " + hasLoadedPage + "   " + this);
            // Inside a LazyViewPager the first page is deferred to onPageSelected; in any other
            // parent it is requested immediately.
            if (!(parent instanceof LazyViewPager)) {
                // 第一页加载数据
                loadFirstPage();
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        LogUtil.debug(this, "onPageSelected : " + position + "  :  " + hasLoadedPage + "  :  " + childTabName);
        // A null recyclerView means initViews has not run yet; such a selection is ignored and the
        // flag stays false, so a later selection still loads.
        if (!hasLoadedPage && recyclerView != null) {
            // 第一页加载数据
            loadFirstPage();
            hasLoadedPage = true;
        }
    }

    protected void initViews() {
        refreshLayout = (JSSwipeRefreshLayout) rootView.findViewById(R.id.swipelayout_common_notes);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadOnRefresh();
            }
        });

        recyclerView = (PageRecyclerView) rootView.findViewById(R.id.recycler_notes);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // Uses the inner layout manager that swallows IndexOutOfBoundsException during layout,
        // instead of a plain LinearLayoutManager.
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(activity));
        // PageRecyclerView hands over the page number to fetch, which is forwarded to
        // urlProvider.getPageUrl together with the last note shown.
        recyclerView.setOnLoadNextPageListener(new PageRecyclerView.OnLoadNextPageListener() {
            @Override
            public void onLoadNextPage(int currentPage) {
                loadNextPage(currentPage);
            }
        });

        // The adapter starts without data; it is filled later by the cache callback or by the
        // first network page.
        adapter = new NoteAdapter(activity, null, noteFromTag);
        // When the from tag equals "关注", rows are rendered without the author.
        if (noteFromTag != null && noteFromTag.equals("关注")) {
            adapter.setShowAuthor(false);
        }

        // Without this listener a long press does nothing, so every menu action below is reachable
        // only when the flag is true.
        if (isShowLongPress) {
            adapter.setOnItemLongPressListener(new NoteAdapter.OnItemLongPressListener() {
                @Override
                public void onItemLongPress(int position) {
                    showItemMenu(position);
                }
            });
        }

        recyclerView.setAdapter(adapter);
    }

    /**
     * One listener serves every menu built by showItemMenu. The row position travels in
     * item.extraData as a boxed Integer, and the Note is read again from the adapter at click
     * time. For delete, the progress dialog is shown before the confirmation appears and is hidden
     * either on cancel or when the request completes. The menu dialog is dismissed after any item,
     * including ones that match no case.
     */
    private ContextMenuDialog.OnContextMenuItemClickListener menuClickListener = new ContextMenuDialog.OnContextMenuItemClickListener() {
        @Override
        public void onContextMenuItemClicked(ContextMenuDialog.ContextMenuItem item, Dialog dialog) {
            int position = (Integer) item.extraData;
            Note note = (Note) adapter.getData().get(position);
            switch (item.menuId) {
                case R.id.publish:
                    showProgress();
                    publishNote(position, note.id);
                    break;
                case R.id.delete:
                    showProgress();
                    showDeleteConfirm(position, note.id);
                    break;
                case R.id.menu_private:
                    makePrivate(position, note.id);
                    break;
                case R.id.menu_edit:
                    // EditorActivityV19 is used when KeyboardUtils reports support; otherwise
                    // EditorActivity.start returning false leads to a toast instead of an editor.
                    if (KeyboardUtils.isEditorV19Supported()) {
                        EditorActivityV19.start(activity, 3, note.id);
                    } else {
                        if (!EditorActivity.start(activity, note.id, false)) {
                            ToastUtil.show(activity, R.string.editor_not_installed, -1);
                        }
                    }
                    break;
                case R.id.menu_submission:
                    SubmissionManageActivity.start(activity, note.id);
                    break;
            }
            dialog.dismiss();
        }
    };

    private void showItemMenu(final int position) {
        // Edit and delete are always offered. A shared note adds submission management and
        // set-private, and an unshared note adds set-public; a shared note therefore shows four
        // items and an unshared one three. Each item carries the same position.
        ArrayList<ContextMenuDialog.ContextMenuItem> items = new ArrayList<>();
        ContextMenuWithDividerDialog menuDialog = new ContextMenuWithDividerDialog(activity, menuClickListener);

        ContextMenuDialog.ContextMenuItem item2 = new ContextMenuDialog.ContextMenuItem();
        item2.menuId = R.id.menu_edit;
        item2.text = activity.getString(R.string.edit);
        item2.extraData = position;
        items.add(item2);

        ContextMenuDialog.ContextMenuItem item3 = new ContextMenuDialog.ContextMenuItem();
        item3.menuId = R.id.delete;
        item3.text = activity.getString(R.string.delete);
        item3.extraData = position;
        items.add(item3);

        Note note = (Note) adapter.getData().get(position);
        if (note.shared) {

            ContextMenuDialog.ContextMenuItem item5 = new ContextMenuDialog.ContextMenuItem();
            item5.menuId = R.id.menu_submission;
            item5.text = activity.getString(R.string.contribution_manage);
            item5.extraData = position;
            items.add(item5);

            ContextMenuDialog.ContextMenuItem item1 = new ContextMenuDialog.ContextMenuItem();
            item1.menuId = R.id.menu_private;
            item1.text = activity.getString(R.string.set_private);
            item1.extraData = position;
            items.add(item1);

        } else {

            ContextMenuDialog.ContextMenuItem item1 = new ContextMenuDialog.ContextMenuItem();
            item1.menuId = R.id.publish;
            item1.text = activity.getString(R.string.set_public);
            item1.extraData = position;
            items.add(item1);
        }

        menuDialog.addItems(items);
        menuDialog.show();
    }

    private void showDeleteConfirm(final int position, final long noteId) {
        // The Note object itself is captured here, so the success callback can look it up again
        // even if rows moved while the delete request was running.
        final Object note = adapter.getData().get(position);
        ConfirmDialog.show(activity, activity.getString(R.string.shan_chu_wen_zhang),
                activity.getString(R.string.shan_chu_wen_zhang_alert_msg),
                activity.getString(R.string.shan_chu),
                activity.getString(R.string.qu_xiao),
                new ConfirmDialog.OnConfirmListener() {

                    @Override
                    public void onConfirm() {
                        // The progress dialog shown by the menu stays visible until onCompleted
                        // hides it.
                        ApiClient.deleteNote(String.valueOf(noteId), new ApiCallback<BaseResponData>() {
                            @Override
                            public void onSuccess(BaseResponData result) {
                                // The note captured when the menu was opened is looked up
                                // again. The range change after the removal makes the later rows
                                // rebind with their shifted positions.
                                int index = adapter.getData().indexOf(note);
                                // A negative index means the note is no longer in the list, for
                                // example after a refresh replaced the data; nothing is removed,
                                // but the success toast still shows.
                                if (index >= 0) {
                                    adapter.getData().remove(index);
                                    adapter.notifyItemRemoved(index);
                                    adapter.notifyItemRangeChanged(index, adapter.getData().size());
                                }
                                ToastUtil.show(activity, activity.getString(R.string.delete_success));
                            }

                            @Override
                            public void onCompleted() {
                                hideProgress();
                            }
                        });
                    }
                },
                new ConfirmDialog.OnCancelListener() {
                    @Override
                    public void onCancel() {
                        hideProgress();
                    }
                });
    }

    private void publishNote(final int position, long noteId) {
        // On success, the shared flag from the server and last_compiled_at (as published_at) are
        // written into the row at the position captured when the menu opened. The range change
        // then rebinds every row from that position to the end. The dialog shown by the menu is
        // hidden in onCompleted.
        ApiClient.getInstance().publishNote(String.valueOf(noteId), new ApiCallback<UpdatedNote>() {
            @Override
            public void onSuccess(UpdatedNote responseData) {
                ((Note) adapter.getData().get(position)).shared = responseData.shared;
                ((Note) adapter.getData().get(position)).published_at = responseData.last_compiled_at;
                adapter.notifyItemChanged(position);
                adapter.notifyItemRangeChanged(position, adapter.getData().size());
                ToastUtil.show(activity, activity.getString(R.string.send_note_success));
            }

            @Override
            public void onCompleted() {
                hideProgress();
            }
        });
    }

    private void makePrivate(final int position, long noteId) {
        // Same flow as publishNote, except that published_at takes content_updated_at. The menu
        // shows no progress dialog for this action, and hideProgress in onCompleted does nothing
        // when none is showing.
        ApiClient.getInstance().setNotePrivate(String.valueOf(noteId), new ApiCallback<UpdatedNote>() {
            @Override
            public void onSuccess(UpdatedNote responseData) {
                ((Note) adapter.getData().get(position)).shared = responseData.shared;
                ((Note) adapter.getData().get(position)).published_at = responseData.content_updated_at;
                adapter.notifyItemChanged(position);
                adapter.notifyItemRangeChanged(position, adapter.getData().size());
                ToastUtil.show(activity, activity.getString(R.string.set_success));
            }

            @Override
            public void onCompleted() {
                hideProgress();
            }
        });
    }

    private void loadLocalCache() {
        // cacheKey comes from PageFragment; when it is null no cache is read and the list waits
        // for the network.
        if (cacheKey != null) {
            NoteCache.load(activity, cacheKey, 200, new NoteCache.NoteCacheCallback() {
                @Override
                public void onLoaded(List<? extends BaseResponData> dataList) {
                    // The result arrives through a callback and may come after the fragment has
                    // been detached. isAdded keeps the adapter untouched in that case, and a null
                    // or empty result also leaves current rows in place.
                    if (NoteListFragment.this != null && NoteListFragment.this.isAdded() && dataList != null && dataList.size() > 0) {
                        adapter.setData((List) dataList);
                    }
                }
            });
        }
    }

    /**
     * 下拉刷新重加载数据
     */
    public void reloadOnRefresh() {
        LogUtil.debug(this, "--onRefresh--" + pageType);
        // The swipe spinner is stopped at once; the new request receives refreshLayout itself
        // through the ApiRequest constructor.
        refreshLayout.setRefreshing(false);
        switch (pageType) {
            case PAGE:
                loadFirstPage();
                break;
            case TIME_LINE:
                loadTimeLine();
                break;
        }
    }

    private void showProgress() {
        // Both show and hide check the current state, so repeated calls from several callbacks
        // have no extra effect.
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void recordSubscriptionView(String url) {
        // Only URLs containing "/subscriptions/notes" mark subscription offline content as read;
        // loadTimeLine calls this after each request finishes, successful or not.
        if(url.contains("/subscriptions/notes")&&activity!=null){
            OfflineContent.markRead(OfflineContent.OfflineType.subscription,activity.getApplicationContext());
        }
    }

    /**
     * Asks for up to 15 notes relative to the first shown note. Exactly 15 back replaces all rows;
     * fewer, for example 4, are put on top of the existing rows. An empty or unparsable reply
     * changes neither rows nor cache. After a change the cache is cleared and rewritten with the
     * adapter's full item list.
     */
    private void loadTimeLine() {
        if (urlProvider != null) {
            String url = urlProvider.getUrlForNote(adapter.getFirstNote());
            if (!StringUtils.isEmpty(url)) {
                url = ApiUrls.appendCount(url, 15);
                // A separate final copy is needed because the anonymous callback below can capture
                // only effectively final locals, and url was reassigned.
                final String finalUrl = url;
                ApiRequest request = new ApiRequest(ApiRequest.Method.GET, url, refreshLayout, new Response.Listener(){
                    @Override
                    public void onResponse(Object response) {
                        handleResponse((String) response);
                    }

                    public void handleResponse(String body) {
                        List<Note> articleList = (List) JsonUtil.fromJson(body, null, new TypeToken<List<Note>>() {
                        }.getType());
                        if (articleList != null && articleList.size() >= 1) {
                            if (articleList.size() == 15) {
                                adapter.getItems().clear();
                                adapter.addData(articleList);
                            } else {
                                // 更新的条目小于15，将新加载到的数据插入到列表的头部
                                adapter.insertAtHead(articleList);
                            }
                            if (cacheKey != null) {
                                NoteCache.clear(activity, cacheKey);
                                NoteCache.save(adapter.getItems(), cacheKey, activity);
                            }
                        }
                    }
                }, new ApiErrorListener());

                request.setRequestCallback(new ApiRequest.RequestCallback() {
                    @Override
                    public void onRequestFinished(boolean success) {
                        recordSubscriptionView(finalUrl);
                    }
                });
                // This extra configuration from VolleyHelper is applied only to timeline requests,
                // not to first or next page requests.
                VolleyHelper.configure(request);
                request.setTag(hashCode());
                requestQueue.add(request);
            }
        }
    }

    protected void loadFirstPage() {
        if (urlProvider != null) {
            // An empty provider URL falls back to requestUrl; if both are empty, nothing is
            // requested and the list keeps its current rows.
            String url = urlProvider.getUrl();
            if (TextUtils.isEmpty(url)) {
                if (TextUtils.isEmpty(requestUrl)) {
                    return;
                } else {
                    url = requestUrl;
                }
            }
            url = ApiUrls.appendCount(url, 15);
            // The recycler view is reset before the request is sent, whatever the outcome of that
            // request.
            recyclerView.reset();
            ApiRequest request = new ApiRequest(ApiRequest.Method.GET, url, refreshLayout, new Response.Listener(){
                @Override
                public void onResponse(Object response) {
                    handleResponse((String) response);
                }

                public void handleResponse(String body) {
                    List<Note> articleList = (List) JsonUtil.fromJson(body, null, new TypeToken<List<Note>>() {
                    }.getType());
                    // A null or empty reply still goes to setData, which drops any cached rows,
                    // and the empty-state stub is attached; the stored cache is left unchanged.
                    if (articleList == null || articleList.size() == 0) {
                        adapter.setData(articleList);
                        recyclerView.setEmptyView(rootView.findViewById(R.id.view_stub_none_note));
                    } else {
                        adapter.setData(articleList);
                        // The size of this page is passed to isToEndPage, the same call
                        // loadNextPage makes for every later page.
                        recyclerView.isToEndPage(articleList.size());
                        if (cacheKey != null) {
                            // Clearing before saving leaves the cache holding exactly this first
                            // page; loadNextPage later appends each page to it without clearing.
                            NoteCache.clear(activity, cacheKey);
                            NoteCache.save(articleList, cacheKey, activity);
                        }
                    }
                }
            }, new ApiErrorListener());
            request.setTag(hashCode());
            requestQueue.add(request);
        }
    }

    private void loadNextPage(int page) {
        if (urlProvider != null) {
            // The URL comes from the page number plus the last note in the adapter; an empty URL
            // skips the request. Unlike the first page, no refresh layout is passed.
            String url = urlProvider.getPageUrl(page, adapter.getLastNote());
            if (!StringUtils.isEmpty(url)) {
                url = ApiUrls.appendCount(url, 15);
                ApiRequest request = new ApiRequest(ApiRequest.Method.GET, url, new Response.Listener(){
                    @Override
                    public void onResponse(Object response) {
                        handleResponse((String) response);
                    }

                    public void handleResponse(String body) {
                        List<Note> articleList = (List) JsonUtil.fromJson(body, null, new TypeToken<List<Note>>() {
                        }.getType());
                        // A null parse result changes nothing; an empty list still reaches
                        // isToEndPage with a count of 0 and is appended as nothing.
                        if (articleList != null) {
                            recyclerView.isToEndPage(articleList.size());
                            adapter.addData(articleList);
                            if (cacheKey != null) {
                                NoteCache.save(articleList, cacheKey, activity);
                            }
                        }
                    }
                }, new ApiErrorListener());
                request.setRequestCallback(new ApiRequest.RequestCallback() {
                    @Override
                    public void onRequestFinished(boolean success) {
                        // Reports the request outcome to the recycler view whether or not the body
                        // parsed.
                        recyclerView.setFinishLoad(success);
                    }
                });
                request.setTag(hashCode());
                requestQueue.add(request);
            }
        }
    }

    /**
     * Row index that onActivityResult updates; -1 means no row is waiting for a result.
     */
    private int pendingPosition = -1;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An index past the end is logged, and also shown as a toast in debug builds, and the
        // result is dropped while pendingPosition keeps its value.
        if (adapter != null && adapter.getItems() != null) {
            if (pendingPosition >= adapter.getItems().size()) {
                LogUtil.error(this, "IndexOutOfBoundsException:Invalid " + adapter.getItems().size() + "/" + pendingPosition);
                if (LogUtil.isDebug()) {
                    ToastUtil.show(activity, "IndexOutOfBoundsException:Invalid " + adapter.getItems().size() + "/" + pendingPosition, -1);
                }
                return;
            }
            // For request code 2140 with RESULT_OK and a waiting row, the like state and like and
            // comment counts from the ArticleRB under "key_data" are copied into that note. The
            // whole list is redrawn even when no ArticleRB came back, and pendingPosition then
            // goes back to -1.
            if (requestCode == 2140) {
                if (resultCode == Activity.RESULT_OK && pendingPosition != -1) {
                    Note note = (Note) adapter.getItems().get(pendingPosition);
                    ArticleRB rb = (ArticleRB) data.getSerializableExtra("key_data");
                    if (rb != null) {
                        note.is_liked = rb.is_liked;
                        note.likes_count = rb.likes_count;
                        // 新增评论数目
                        note.comments_count = rb.comments_count;
                    }
                    // 通知刷新
                    adapter.notifyDataSetChanged();
                    pendingPosition = -1;
                }
            }
        }
    }

    /**
     * getUrl feeds the first page. getPageUrl receives the page number and the adapter's last
     * note, and getUrlForNote receives the adapter's first note despite its parameter name. An
     * empty string from either of the last two skips the request.
     */
    public interface RequestUrlProvider {
        String getUrl();

        String getPageUrl(int pageNo, Note lastNote);

        String getUrlForNote(Note lastNote);
    }

    @Override
    public void onSwitchTheme(ReadModeUtils.Theme theme) {
        // The same theme attribute is resolved again for each view, reusing one TypedValue. The
        // null checks let a theme switch arrive before the views exist.
        super.onSwitchTheme(theme);
        LogUtil.debug(this, "----onSwitchTheme----" + childTabName);
        TypedValue value = new TypedValue();
        Resources.Theme t = activity.getTheme();
        if (rootView != null) {
            t.resolveAttribute(R.attr.common_bg_white_black, value, true);
            rootView.setBackgroundResource(value.resourceId);
        }
        if (refreshLayout != null) {
            t.resolveAttribute(R.attr.common_bg_white_black, value, true);
            refreshLayout.setBackgroundResource(value.resourceId);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Any progress dialog still showing, for example after returning from an editor opened
        // through the menu, is hidden when the fragment resumes.
        hideProgress();
    }

    /**
     * Inner, non-static class, so each instance holds a reference to its fragment.
     */
    public class WrapContentLinearLayoutManager extends LinearLayoutManager {

        public WrapContentLinearLayoutManager(Context context) {
            super(context);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            // If LinearLayoutManager throws IndexOutOfBoundsException, for example when adapter
            // data changes under it, that layout pass is abandoned rather than crashing the app.
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                // 数据变化时的越界异常直接忽略
            }
        }
    }

}
