/*
 * Shows a paged list of the notes a user has liked. onStartLoadData records a page-view event and
 * requests the first page of ten; success builds the adapter and sets hasLoaded. After that,
 * reaching the bottom of the list appends further pages to the same adapter. Pull-to-refresh
 * repeats the first-page request. Tapping an inaccessible note offers to delete it, and a long
 * press lets the list owner un-like it. Both paths call setArticleLike with false and drop the
 * note from the adapter's list on success. Theme switches recolor the adapter, the refresh layout
 * and the list.
 */
package com.sybevik.jianshu.ui.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sybevik.jianshu.common.base.fragment.LazyLoadFragment;
import com.sybevik.jianshu.common.base.theme.ThemeManager;
import com.sybevik.jianshu.common.multistate.MultiStateViewHelper;
import com.sybevik.jianshu.common.view.ListViewLisOnBottom;
import com.sybevik.jianshu.common.widget.dialogs.ContextMenuDialog;
import com.sybevik.jianshu.common.widget.dialogs.DividerContextMenuDialog;
import com.sybevik.jianshu.common.widget.dialogs.SimpleDialog;
import com.sybevik.jianshu.common.widget.refreshview.JSSwipeRefreshLayout;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.models.CommonRequestModel;
import com.sybevik.jianshu.core.http.models.LikeArticleRB;
import com.sybevik.jianshu.core.http.models.Note;
import com.sybevik.jianshu.core.user.UserSessionManager;
import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.jsuser.R;
import com.sybevik.jianshu.ui.user.userinfo.adapter.NoteListAdapter2;
import com.obrovan.jshulib.widget.like.dialog.LikeEnergyOperator;
import com.obrovan.wireless.tracker.EventTracker;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

import jianshu.foundation.bus.BusinessBus;
import jianshu.foundation.util.LogUtil;
import jianshu.foundation.util.ParseUtil2;

public class LoveArticlePageFragment extends LazyLoadFragment implements
        View.OnClickListener {

    /**
     * Set in onAttach; used as the context for dialogs, the adapter and navigation.
     */
    private Activity activity;
    /**
     * Null until a first-page request returns at least one note, and replaced by a new instance on
     * each such refresh.
     */
    private NoteListAdapter2 adapter;
    /**
     * Read from the "user_id" argument in onAttach; when it is null, both requestData and loadMore
     * return before sending anything.
     */
    private String userId;
    private View rootView;
    private SwipeRefreshLayout refreshLayout;
    private ListViewLisOnBottom listView;
    /**
     * Set only after a non-empty first page arrives; loadMore does nothing until then, so no later
     * page is fetched before the adapter exists.
     */
    private boolean hasLoaded;
    /**
     * Holds the latest missing-article dialog so its positive listener can dismiss it.
     */
    private SimpleDialog dialog;

    private ContextMenuDialog.MenuClickListener contextMenuListener = new ContextMenuDialog.MenuClickListener() {
        @Override
        public void onContextMenuItemClicked(ContextMenuDialog.MenuItem2 item, Dialog dialog) {
            // The item's data holds the list position stored by the long-click handler, which is
            // mapped back to a note through the adapter.
            final int position = (Integer) item.data;
            Note bean = (Note) adapter.getItem(position);
            // Only the un-favorite item sends a request, but the dialog is dismissed for every
            // item.
            if (item.code == R.id.menu_un_favorite) {
                // Un-likes the note with the default energy cost; the row stays until the server
                // call succeeds.
                ApiManager.getInstance().setArticleLike(String.valueOf(bean.id), false, LikeEnergyOperator.Companion.getInstance().getCostDefaultEnergyPoint(), new DefaultHttpCallback<LikeArticleRB>() {
                    @Override
                    public void onSuccess(LikeArticleRB likeArticleRB) {
                        if (adapter.getNoteList().remove(bean)) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
            dialog.dismiss();
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        @SensorsDataInstrumented
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The click position is used directly as the index into the adapter's notes list.
            Note note = adapter.getNotes().get(position);

            LogUtil.logFor(LoveArticlePageFragment.this, "===onItemClick=== postion = " + position
                    + " id = " + note.id);

            // An inaccessible note cannot be opened, so the user is offered removal of the like
            // record instead.
            if (!note.is_accessible) {
                showMissingArticleDialog(note);
            } else {
                View titleView = view.findViewById(R.id.title);
                if (titleView != null) {
                    // Puts the tapped row's title view into the selected state before leaving for
                    // the detail screen.
                    titleView.setSelected(true);
                }
                // Opens the article detail through the business bus route, passing the id as a
                // string and a label naming this list as the source.
                BusinessBus.post(activity, "article/callArticleDetailActivityForResult", "" + note.id, "喜欢文章列表");
            }
            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
        }
    };

    /**
     * Builds and shows a confirmation dialog. Confirming dismisses it first, then un-likes the
     * note and removes it from the list once the server call succeeds.
     */
    private void showMissingArticleDialog(final Note note) {
        dialog = new SimpleDialog(activity, 2);
        dialog.setMessage("文章已不存在，是否删除这条记录？");
        dialog.setTitleText("文章不存在");
        dialog.setNegativeTextRes(R.string.shan_chu);
        dialog.setPositiveListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                dialog.dismiss();
                ApiManager.getInstance().setArticleLike(String.valueOf(note.id), false, LikeEnergyOperator.Companion.getInstance().getCostDefaultEnergyPoint(), new DefaultHttpCallback<LikeArticleRB>() {
                    @Override
                    public void onSuccess(LikeArticleRB likeArticleRB) {
                        // The note is removed by identity, so a second success callback removes
                        // nothing.
                        if (adapter.getNotes().remove(note)) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        dialog.show();
    }

    /**
     * Passes the user id through the fragment arguments under "user_id", which onAttach reads
     * back, so the id is kept when the system re-creates the fragment.
     */
    public static LoveArticlePageFragment newInstance(String userId) {
        LoveArticlePageFragment fragment = new LoveArticlePageFragment();
        Bundle args = new Bundle();
        args.putString("user_id", userId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_common_article;
    }

    @Override
    protected int getReplaceableViewId() {
        // Given to the multi-state helper in onViewCreated as the id of the view it swaps for
        // empty or failed views.
        return R.id.reconmend_swipelayout;
    }

    @Override
    protected void initView(View view) {
        // Kept so the private initView can look up the child views.
        rootView = view;
        initView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;

        // Arguments are missing if the fragment was built without newInstance; userId then stays
        // null.
        Bundle bundle = getArguments();
        if (bundle != null) {
            userId = bundle.getString("user_id");
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v);

    }

    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
            // A pull-to-refresh reloads from page one and replaces the adapter.
            requestData();
        }
    };

    ListViewLisOnBottom.OnBottomLoadListener scrollListener = new ListViewLisOnBottom.OnBottomLoadListener() {

        @Override
        public void onLoadMore(AbsListView view) {

            loadMore();
        }
    };

    @Override
    protected void onStartLoadData() {
        EventTracker.trackEvent(getContext(), "view_my_liked_notes_page");
        this.requestData();
    }

    /**
     * Fetches the page number the list view reports, ten notes at a time, and appends those notes
     * to the current adapter.
     */
    private void loadMore() {
        // Before a first page has succeeded, there is no adapter to append to.
        if (!hasLoaded) return;
        if (userId == null) return;
        CommonRequestModel requestModel = new CommonRequestModel();
        requestModel.count = 10;
        requestModel.page = listView.getPage();
        ApiManager.getInstance().getNotesByModel(userId, requestModel, new DefaultHttpCallback<List<Note>>() {
            @Override
            public void onFailure(int code, String msg) {
                super.onFailure(code, msg);

                // On failure the pending load-more is ended with false; after a successful append
                // it is ended with true.
                listView.setFinishLoad(false);
            }

            @Override
            public void onSuccess(List<Note> noteBeen) {
                // A null or empty page reaches updateUpToLastPage as size 0, and nothing is
                // appended.
                if (noteBeen == null || noteBeen.size() < 1) {
                    listView.updateUpToLastPage(0);
                    return;
                }
                // The page size is reported before appending; for example, a short page of 4 notes
                // out of the 10 requested is reported as 4.
                listView.updateUpToLastPage(noteBeen.size());
                adapter.getNotes().addAll(noteBeen);
                adapter.notifyDataSetChanged();

                listView.setFinishLoad(true);
            }
        });
    }

    private void requestData() {
        // Resets the list view's load-more state first, so paging restarts even if the request is
        // skipped below.
        listView.resetLoadMore();
        if (userId == null) return;
        CommonRequestModel requestModel = new CommonRequestModel();
        requestModel.page = 1;
        requestModel.count = 10;
        showProgress();
        ApiManager.getInstance().getNotesByModel(userId, requestModel, new DefaultHttpCallback<List<Note>>() {
            @Override
            public void onFailure(int code, String msg) {
                super.onFailure(code, msg);
            }

            @Override
            public void onSuccess(List<Note> noteBeen) {

                // A null body leaves the current view as it is, and the spinner is still stopped
                // in onCompleted.
                if (noteBeen == null) {
                    return;
                }

                // Zero notes switches to the empty view and leaves hasLoaded unchanged, so
                // load-more stays off.
                if (noteBeen.size() == 0) {
                    showEmptyView();
                    return;
                }

                showNormalView();

                hasLoaded = true;

                listView.updateUpToLastPage(noteBeen.size());

                if (noteBeen.size() < 1) return;

                // The adapter wraps the returned list, so later pages are appended to, and
                // un-liked notes are removed from, this same list.
                adapter = new NoteListAdapter2(activity, noteBeen);
                listView.setAdapter(adapter);
            }

            @Override
            public void onCompleted() {
                // Stops the pull-to-refresh spinner once the request is done.
                refreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onSwitchTheme(ThemeManager.THEME theme, TypedValue a) {
        super.onSwitchTheme(theme, a);

        // Each attribute is resolved against the current theme into the shared TypedValue, so each
        // resourceId must be read right after its own resolveAttribute call.
        Resources.Theme currentTheme = getContext().getTheme();

        if (adapter != null) {
            adapter.setTheme(theme);
        }

        if (refreshLayout != null) {
            ((JSSwipeRefreshLayout) refreshLayout).applyThemeColors();
            currentTheme.resolveAttribute(R.attr.common_bg_white_black, a, true);
            refreshLayout.setBackgroundResource(a.resourceId);
        }

        if (listView != null) {
            currentTheme.resolveAttribute(R.attr.listview_divider, a, true);
            listView.setDivider(getResources().getDrawable(a.resourceId));
            listView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.spacing_05dp));
            currentTheme.resolveAttribute(R.attr.press_selector, a, true);
            listView.setSelector(a.resourceId);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Creates the multi-state helper over the parent of the fragment's view only when none
        // exists yet.
        if (mMultiStateViewHelper == null) {
            mMultiStateViewHelper = new MultiStateViewHelper((ViewGroup) view.getParent(), getReplaceableViewId(),
                    getEmptyViewCreator(), getFailedViewCreator());
        }
    }

    private void initView() {
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.reconmend_swipelayout);
        setRefreshLayout(refreshLayout);
        refreshLayout.setOnRefreshListener(refreshListener);

        listView = (ListViewLisOnBottom) rootView.findViewById(R.id.reconmend_listview);
        listView.setOnItemClickListener(itemClickListener);
        // Lets child views in the rows take focus.
        listView.setItemsCanFocus(true);
        // Turns on load-more for the list, with scrollListener receiving the bottom-reached calls.
        listView.setupLoadMore(true, true, activity, scrollListener);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // only the owner of the list may remove liked articles
                if (UserSessionManager.getInstance().isUserId(ParseUtil2.parseLongOrDefault(userId))) {
                    DividerContextMenuDialog dialog = new DividerContextMenuDialog(activity, contextMenuListener);
                    ArrayList<ContextMenuDialog.MenuItem2> menuItems = new ArrayList<>();
                    ContextMenuDialog.MenuItem2 item = new ContextMenuDialog.MenuItem2();
                    item.code = R.id.menu_un_favorite;
                    item.title = getString(R.string.cancel_like);
                    // The row position travels in the item's data to contextMenuListener, which
                    // maps it back to a note.
                    item.data = position;
                    menuItems.add(item);
                    dialog.addItems(menuItems);
                    dialog.show();

                    return true;
                }

                // Returning false for another user's list leaves the long press unconsumed.
                return false;
            }
        });
    }

}
