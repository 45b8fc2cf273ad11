/*
 * Shows the signed-in user's bookmarked articles in a pull-to-refresh list that pages in 15 at a
 * time. When the lazy-loading base fragment starts loading, requestData fetches page 1 and
 * installs a fresh adapter. Reaching the bottom of the list calls loadNextPage, which appends the
 * next page to that same adapter. A long press offers to remove the bookmark. Tapping a row opens
 * the article, or offers to delete the record if the article is no longer accessible. Both removal
 * paths drop the row by note id through removeNoteById, so they work on whichever adapter is
 * current when the server answers.
 */
package com.sybevik.jianshu.ui.user.bookmark;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sybevik.jianshu.common.base.fragment.LazyLoadFragment;
import com.sybevik.jianshu.common.base.theme.ThemeManager;
import com.sybevik.jianshu.common.view.ListViewLisOnBottom;
import com.sybevik.jianshu.common.widget.dialogs.ContextMenuDialog;
import com.sybevik.jianshu.common.widget.dialogs.DividerContextMenuDialog;
import com.sybevik.jianshu.common.widget.dialogs.SimpleDialog;
import com.sybevik.jianshu.common.widget.refreshview.JSSwipeRefreshLayout;
import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.models.BookMarkArticleRB;
import com.sybevik.jianshu.core.http.models.Bookmark;
import com.sybevik.jianshu.core.http.models.CommonRequestModel;
import com.sybevik.jianshu.core.http.models.Note;
import com.sybevik.jianshu.jsuser.R;
import com.sybevik.jianshu.ui.user.userinfo.adapter.NoteListAdapter2;
import com.obrovan.jshulib.utils.ArticleUtils;
import com.obrovan.wireless.tracker.EventTracker;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

import jianshu.foundation.bus.BusinessBus;
import jianshu.foundation.util.LogUtil;

/**
 * Implements View.OnClickListener only to report clicks to analytics; onClick does nothing else.
 */
public class BookmarkFragment extends LazyLoadFragment implements View.OnClickListener {

    /**
     * Set in onCreateView and read by initView to find the refresh layout and list.
     */
    private View rootView;

    /**
     * Stored in onAttach and used as the Context for dialogs, the adapter and article navigation.
     */
    private Activity activity;
    private SwipeRefreshLayout refreshLayout;
    private ListViewLisOnBottom listView;
    /**
     * Null until the first page-1 load returns at least one bookmark. Each later successful
     * refresh replaces it with a new instance, so code that runs after a network reply reads this
     * field again instead of holding an older adapter.
     */
    private NoteListAdapter2 adapter;

    /**
     * Holds only the most recently shown delete dialog; each call to showDeleteDialog overwrites
     * it.
     */
    private SimpleDialog confirmDialog;

    /**
     * Handles taps in the long-press menu; each menu item carries in its data field the list
     * position it was built for.
     */
    private ContextMenuDialog.MenuClickListener contextMenuListener = new ContextMenuDialog.MenuClickListener() {
        @Override
        public void onContextMenuItemClicked(ContextMenuDialog.MenuItem2 menuItem, final Dialog dialog) {
            // The position is boxed as an Integer when the item is built in onItemLongClick, so
            // this cast unboxes it; the note itself is read from the adapter at click time.
            final int position = (int) menuItem.data;
            final Note item = (Note) adapter.getItem(position);
            if (menuItem.code == R.id.menu_un_favorite) {
                ApiManager.getInstance().setBookmark(String.valueOf(item.id), false,
                        new DefaultHttpCallback<BookMarkArticleRB>() {
                            @Override
                            public void onSuccess(BookMarkArticleRB response) {
                                // The row is found by note id, because the list may have shrunk
                                // or been replaced by a refresh before the server answers.
                                removeNoteById(adapter.getNoteList(), item.id);
                            }
                        });
            }
            // Runs for every menu code and does not wait for the request, so the menu closes at
            // once and the row disappears later in onSuccess.
            dialog.dismiss();
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Note note = adapter.getNotes().get(position);
            // A note the user can no longer open is not navigated to; the user is asked instead
            // whether to delete the bookmark record.
            if (note.is_accessible) {
                View titleView = view.findViewById(R.id.title);
                if (titleView != null) {
                    titleView.setSelected(true);
                }
                // The note id is sent as a string, together with a label naming this page as the
                // source.
                BusinessBus.post(activity, "article/callArticleDetailActivity", note.id + "", "我的收藏");

            } else {
                showDeleteDialog(note.id);
            }
            // Reports the item click to the analytics SDK after the click has been handled.
            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
        }
    };
    // 立即执行刷新动作
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            LogUtil.logFor(this, "--onRefresh--");
            requestData();
        }
    };
    /**
     * Called by the list when it scrolls to its bottom; each call requests the page number the
     * list currently reports.
     */
    ListViewLisOnBottom.OnBottomLoadListener bottomListener = new ListViewLisOnBottom.OnBottomLoadListener() {
        @Override
        public void onLoadMore(AbsListView view) {
            loadNextPage();
        }
    };

    private void initView() {
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.reconmend_swipelayout);
        setRefreshLayout(refreshLayout);

        //添加监听器
        refreshLayout.setOnRefreshListener(refreshListener);

        listView = (ListViewLisOnBottom) rootView.findViewById(R.id.reconmend_listview);
        listView.setOnItemClickListener(itemClickListener);
        listView.setItemsCanFocus(true);
        // Registers bottomListener, so scrolling to the bottom triggers loadNextPage.
        listView.setupLoadMore(true, true, activity, bottomListener);

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, final View view, final int position, long id) {

                // A new dialog is built on every long press, holding the single un-bookmark item.
                DividerContextMenuDialog dialog = new DividerContextMenuDialog(activity, contextMenuListener);
                ArrayList<ContextMenuDialog.MenuItem2> menuItems = new ArrayList<>();

                ContextMenuDialog.MenuItem2 unFavoriteItem = new ContextMenuDialog.MenuItem2();
                unFavoriteItem.code = R.id.menu_un_favorite;
                unFavoriteItem.title = getString(R.string.action_cancel_collect);
                // The same position value is read back in contextMenuListener to look up the note.
                unFavoriteItem.data = position;
                menuItems.add(unFavoriteItem);

                dialog.addItems(menuItems);
                dialog.show();

                // Returning true consumes the long press, so AbsListView does not also fire
                // itemClickListener for the same touch.
                return true;
            }
        });
    }

    /**
     * 返回默认替换整个fragment的子view id
     */
    @Override
    protected int getReplaceableViewId() {
        // Names the swipe layout, which wraps the list, as the child view the base fragment may
        // replace.
        return R.id.reconmend_swipelayout;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept so that callbacks which run after the fragment is attached have an Activity to work
        // with.
        this.activity = activity;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v);

    }

    @Override
    protected void onStartLoadData() {
        super.onStartLoadData();
        // Logs a page view each time the lazy load starts, then loads page 1.
        EventTracker.trackEvent(this.getContext(), "view_my_bookmarks_page");
        requestData();
    }

    @SuppressWarnings("ResourceType")
    @Override
    public void onSwitchTheme(ThemeManager.THEME newTheme, TypedValue value) {
        super.onSwitchTheme(newTheme, value);

        // A single TypedValue is reused for every resolveAttribute call below; each call
        // overwrites resourceId, so each result is read right after it is resolved.
        Resources.Theme theme = getContext().getTheme();

        if (adapter != null) {
            adapter.setTheme(newTheme);
        }

        if (refreshLayout != null) {
            ((JSSwipeRefreshLayout) refreshLayout).applyThemeColors();
            theme.resolveAttribute(R.attr.common_bg_white_black, value, true);
            refreshLayout.setBackgroundResource(value.resourceId);
        }
        if (listView != null) {
            theme.resolveAttribute(R.attr.listview_divider, value, true);
            listView.setDivider(getResources().getDrawable(value.resourceId));
            listView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.spacing_05dp));
            theme.resolveAttribute(R.attr.press_selector, value, true);
            listView.setSelector(value.resourceId);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to its
        // container.
        rootView = inflater.inflate(R.layout.fragment_common_article, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView has stored rootView, which initView needs for its view lookups.
        initView();
    }

    /**
     * Asks for the page number the list reports, 15 items at a time. A null or empty reply passes
     * 0 to updateUpToLastPage and leaves the rows unchanged. Otherwise the reply's size is passed,
     * the notes are appended, and the load is marked finished. A failed request marks the load
     * unfinished.
     */
    private void loadNextPage() {
        CommonRequestModel model = new CommonRequestModel();
        model.page = listView.getPage();
        model.count = 15;
        ApiManager.getInstance().getBookmarks(model, new DefaultHttpCallback<List<Bookmark>>() {
            @Override
            public void onFailure(int code, String msg) {
                super.onFailure(code, msg);
                listView.setFinishLoad(false);
            }

            @Override
            public void onSuccess(List<Bookmark> bookmarks) {
                if (bookmarks == null || bookmarks.size() < 1) {
                    listView.updateUpToLastPage(0);
                    return;
                }
                listView.updateUpToLastPage(bookmarks.size());
                // Appends to the current adapter's list, so the page-1 rows stay in place and new
                // rows follow them.
                adapter.getNotes().addAll(toNoteList(bookmarks));
                adapter.notifyDataSetChanged();
                listView.setFinishLoad(true);
            }
        });
    }

    /**
     * Reloads from page 1. The spinner is shown before the call, and onCompleted hides it again.
     * An empty reply switches to the empty view. A non-empty reply switches to the normal view and
     * installs a new adapter. A null reply changes neither the views nor the adapter.
     */
    private void requestData() {
        // 每次都重置到第一页, 触发滑动到底部时会加载下一页
        listView.resetLoadMore();

        CommonRequestModel model = new CommonRequestModel();
        model.page = 1;
        model.count = 15;
        refreshLayout.setRefreshing(true);
        ApiManager.getInstance().getBookmarks(model,
                new DefaultHttpCallback<List<Bookmark>>() {
                    @Override
                    public void onCompleted() {
                        // The null check guards against refreshLayout not being set when the
                        // callback runs.
                        if (null != refreshLayout && refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(false);
                        }
                    }

                    @Override
                    public void onSuccess(List<Bookmark> bookmarks) {
                        if (bookmarks == null) return;
                        // The raw bookmark count is passed here, before null entries are filtered
                        // out, so the list's paging uses the server's count.
                        listView.updateUpToLastPage(bookmarks.size());
                        if (bookmarks.size() < 1) {
                            showEmptyView();
                            return;
                        }
                        showNormalView();
                        // A new adapter is created rather than clearing the old one. Pages
                        // appended to the old adapter by loadNextPage are therefore dropped on
                        // refresh.
                        adapter = new NoteListAdapter2(activity, toNoteList(bookmarks));
                        listView.setAdapter(adapter);
                    }
                });
    }

    /**
     * Keeps the notes in server order and skips null bookmarks and bookmarks with no note. For
     * example, 15 bookmarks of which 2 have a null note give 13 rows.
     */
    private List<Note> toNoteList(List<Bookmark> bookmarks) {
        List<Note> notes = new ArrayList<Note>(bookmarks.size());
        for (Bookmark bookmark : bookmarks) {
            if (bookmark != null && bookmark.note != null) {
                notes.add(bookmark.note);
            }
        }
        return notes;
    }

    private void showDeleteDialog(final long noteId) {
        confirmDialog = new SimpleDialog(activity, 2);
        SimpleDialog dialog = confirmDialog;
        dialog.setMessage("文章已不存在，是否删除这条记录？");
        dialog.setNegativeTextRes(R.string.shan_chu);
        // The dialog's message and callback act on noteId. The row that gets removed is found by
        // noteId.
        confirmDialog.setPositiveListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The dialog closes before the request is sent; the row is removed only if the
                // callback reports success.
                confirmDialog.dismiss();
                ArticleUtils.updateBookmark(activity, true, noteId, new ArticleUtils.ArticleCallback() {
                    @Override
                    public void onResult(boolean isBookmark, boolean success) {
                        // The row is found by noteId, so a repeated callback cannot remove a
                        // second row.
                        if (success) {
                            removeNoteById(adapter.getNotes(), noteId);
                        }
                    }
                });
                SensorsDataAutoTrackHelper.trackViewOnClick(v);

            }
        });
        confirmDialog.show();
    }

    /**
     * Does a linear scan and removes only the first row whose id matches, then refreshes the list.
     * If no row matches, nothing changes. For example, ids [5, 9, 9] with noteId 9 become [5, 9].
     * Null rows are skipped, not removed.
     */
    private void removeNoteById(List<Note> notes, long noteId) {
        for (int i = 0; i < notes.size(); i++) {
            Note note = notes.get(i);
            if (note != null && note.id == noteId) {
                notes.remove(i);
                adapter.notifyDataSetChanged();
                return;
            }
        }
    }

    /**
     * The only argument set is a display name under "KEY_NAME", for code that reads this
     * fragment's arguments.
     */
    public static BookmarkFragment newInstance() {
        BookmarkFragment fragment = new BookmarkFragment();
        Bundle args = new Bundle();
        args.putString("KEY_NAME", "我的收藏");
        fragment.setArguments(args);
        return fragment;
    }
}
