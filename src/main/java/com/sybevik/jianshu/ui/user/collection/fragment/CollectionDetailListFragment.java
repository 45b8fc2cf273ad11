/*
 * Shows one collection's notes in a paged, pull-to-refresh list and, for administrators, lets a
 * long-press remove a note from the collection. Arguments read in onAttach (collection id, order,
 * name, admin flag) configure the adapter built in initView. The first page is requested there
 * directly, or deferred to onPageSelected when the view sits inside a LazyViewPager. requestData
 * loads page 1 and resets the known ids, while loadNextPage appends later pages and skips ids
 * already seen. A successful removal posts a NoteEvent on EventBasket, where this fragment keeps a
 * NoteEventSubscriber registered between onAttach and onDetach, and its onNote callback removes
 * the note from the adapter.
 */
package com.sybevik.jianshu.ui.user.collection.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.sybevik.jianshu.common.base.fragment.BaseJianShuFragment;
import com.sybevik.jianshu.common.base.theme.ThemeManager;
import com.sybevik.jianshu.common.eventbasket.EventBasket;
import com.sybevik.jianshu.common.util.SafeToast;
import com.sybevik.jianshu.common.widget.dialogs.ContextMenuDialog;
import com.sybevik.jianshu.common.widget.dialogs.DividerContextMenuDialog;
import com.sybevik.jianshu.common.widget.dialogs.CancelableProgressDialog;
import com.sybevik.jianshu.common.widget.recyclerview.PageRecyclerView;
import com.sybevik.jianshu.common.widget.refreshview.JSSwipeRefreshLayout;
import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.models.ArticleRB;
import com.sybevik.jianshu.core.http.models.CollectArticleRB;
import com.sybevik.jianshu.core.http.models.CollectionSubmissionRB;
import com.sybevik.jianshu.core.http.models.Note;
import com.sybevik.jianshu.jsuser.R;
import com.sybevik.jianshu.ui.user.collection.adapters.NoteListAdapter;
import com.sybevik.jianshu.ui.user.collection.adapters.NoteListAvatarAdapter;
import com.sybevik.jianshu.widget.LazyViewPager;
import com.google.android.material.appbar.AppBarLayout;
import com.obrovan.jshulib.rxbus.events.NoteEvent;
import com.obrovan.jshulib.rxbus.events.NoteEventSubscriber;

import java.util.ArrayList;
import java.util.List;

import jianshu.foundation.util.LogUtil;

/**
 * 专题文章列表
 */
public class CollectionDetailListFragment extends BaseJianShuFragment implements
        LazyViewPager.OnPageSelectedListener, AppBarLayout.OnOffsetChangedListener,
        NoteListAdapter.OnItemLongClickListener, ContextMenuDialog.MenuClickListener, NoteEventSubscriber.NoteCallback {

    private String pageFrom;
    private boolean isAdmin;
    private String collectionId;
    private String orderBy;
    private String collectionName;
    private NoteListAdapter adapter;
    private JSSwipeRefreshLayout refreshLayout;
    private PageRecyclerView recyclerView;
    /**
     * Set once onPageSelected has issued the first request, so later page switches do not reload
     * the list.
     */
    private boolean initialRequested = false;
    private CancelableProgressDialog progressDialog;
    private int pendingPosition = -1; // 打开详情的条目位置，无则为 -1
    private NoteEventSubscriber busListener;
    /**
     * Upper bound on noteIds: once an append pushes it past 50, the oldest id at index 0 is
     * dropped, so duplicate detection only covers the most recent 50 ids.
     */
    private static int pageSize = 50;
    /**
     * Ids of notes already shown; requestData replaces it with page 1's ids, and loadNextPage
     * consults it to skip repeated notes.
     */
    private List<Long> noteIds = new ArrayList<>();

    /**
     * The null and isShowing checks make the dialog helpers no-ops before initView has created the
     * dialog or when it is already in the wanted state.
     */
    private void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * The refresh helpers null-check refreshLayout so they do nothing until initView has assigned
     * it.
     */
    private void disableRefresh() {
        if (refreshLayout != null) {
            refreshLayout.setEnabled(false);
        }
    }

    private void stopRefreshing() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    private void startRefreshing() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(true);
        }
    }

    private void showProgressDialog() {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_note_list;
    }

    @Override
    protected void initView(View v) {
        super.initView(v);
        progressDialog = new CancelableProgressDialog(getActivity());
        refreshLayout = (JSSwipeRefreshLayout) getViewById(R.id.swipelayout_common_notes);

        recyclerView = getViewById(R.id.recycler_notes);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setOnLoadNextPageListener(new PageRecyclerView.LoadNextPageListener() {
            @Override
            public void onLoadNextPage(int page) {
                loadNextPage(page);
            }
        });

        adapter = new NoteListAvatarAdapter(getActivity(), null, pageFrom) {
            @Override
            public void onItemClick(View item, int index, Note model) {
                super.onItemClick(item, index, model);
                // The clicked row's note opens for result 2140, which onActivityResult copies back.
                pendingPosition = index;
            }
        };
        // Long-press removal is wired only when isAdmin is already true here; calling
        // setAdministrator later does not attach the listener.
        adapter.setFollowSource(true, collectionName);
        if (isAdmin) {
            adapter.setOnItemLongClickListener(this);
        }

        recyclerView.setAdapter(adapter);
        // Outside a LazyViewPager the list loads at once; inside one, loading waits for
        // onPageSelected.
        if (!(getView().getParent() instanceof LazyViewPager)) {
            requestData();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (adapter == null) {
            return;
        }

        // pendingPosition can point past a list that has since been replaced; for example, 3 with
        // only 3 notes shows the toast "Invalid 3/3" when logging is on and otherwise does
        // nothing. A value of -1 passes this check and is filtered below.
        if (pendingPosition >= adapter.getData().size()) {
            if (LogUtil.isEnabled()) {
                SafeToast.showShort(getActivity(), "IndexOutOfBoundsException:Invalid " + adapter.getData().size() + "/" + pendingPosition);
            }
            return;
        }

        switch (requestCode) {
            case 2140:
                // Only a successful return for a remembered row updates it; if the KEY_DATA extra
                // is absent, the row is just redrawn. pendingPosition is cleared only on this
                // path.
                if (resultCode == Activity.RESULT_OK && pendingPosition != -1) {
                    Note note = adapter.getData().get(pendingPosition);
                    ArticleRB articleResult = (ArticleRB) data.getSerializableExtra("KEY_DATA");
                    if (articleResult != null) {
                        note.is_liked = articleResult.is_liked;
                        note.likes_count = articleResult.likes_count;
                        note.comments_count = articleResult.comments_count;
                    }
                    adapter.notifyDataSetChanged();
                    pendingPosition = -1;
                }
                break;
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onAttach runs before the view is created, so these values are in place for initView,
        // which uses pageFrom, collectionName and isAdmin when building the adapter.
        Bundle args = getArguments();
        if (args != null) {
            pageFrom = args.getString("KEY_PAGE_FROM");
            collectionId = args.getString("KEY_COLLECTION_ID");
            orderBy = args.getString("KEY_ORDER_BY");
            isAdmin = args.getBoolean("KEY_IS_ADAMINISTRATOR", false);
            collectionName = args.getString("KEY_COLLECTION_NAME");
        }
        // Registered here and removed in onDetach, so the subscriber lives for the whole
        // attachment.
        busListener = new NoteEventSubscriber(this);
        EventBasket.getInstance().addObserver(busListener);
    }

    @Override
    public void onContextMenuItemClicked(ContextMenuDialog.MenuItem2 item, Dialog dialog) {
        if (item.code == R.id.menu_remove) {
            // The position was stored in the menu item's data by showContextMenu.
            final int position = (int) item.data;
            final Note note = adapter.getNotes().get(position);
            showProgressDialog();
            ApiManager.getInstance().submitCollection(collectionId, note.id + "", new
                    DefaultHttpCallback<CollectionSubmissionRB>() {
                        @Override
                        public void onCompleted() {
                            hideProgressDialog();
                        }

                        @Override
                        public void onSuccess(CollectionSubmissionRB rb) {
                            super.onSuccess(rb);
                            SafeToast.showResId(getActivity(), R.string.remove_note_from_collection);
                            // After the removal succeeds, the note is posted as a NoteEvent on
                            // EventBasket, where busListener is registered.
                            EventBasket.getInstance().post(new NoteEvent(note));
                        }
                    });
        }
        // The dialog is dismissed for any item, while the removal request may still be running.
        dialog.dismiss();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBasket.getInstance().removeObserver(busListener);
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        if (refreshLayout != null) {
            // Pull-to-refresh is enabled only while the app bar offset is exactly 0; any other
            // offset, for example -40, turns it off.
            refreshLayout.setEnabled(verticalOffset == 0);
        }
    }

    @Override
    public void onPageSelected(int newPosition) {
        // Requests only once, and only after initView has created recyclerView; a call before that
        // leaves initialRequested false, so the next selection tries again.
        if (!initialRequested) {
            if (recyclerView != null) {
                requestData();
                initialRequested = true;
            }
        }
    }

    @Override
    public void onSwitchTheme(ThemeManager.THEME mode, TypedValue typedValue) {
        super.onSwitchTheme(mode, typedValue);
        Resources.Theme theme = getActivity().getTheme();
        RelativeLayout parentLayout = getViewById(R.id.parent_layout);
        if (parentLayout != null) {
            // The same theme attribute is resolved into the shared typedValue for both the parent
            // layout and the refresh layout backgrounds.
            theme.resolveAttribute(R.attr.common_bg_white_black, typedValue, true);
            parentLayout.setBackgroundResource(typedValue.resourceId);
        }
        if (refreshLayout != null) {
            refreshLayout.applyThemeColors();

            theme.resolveAttribute(R.attr.common_bg_white_black, typedValue, true);
            refreshLayout.setBackgroundResource(typedValue.resourceId);
        }

        if (adapter != null) {
            adapter.notifyThemeChanged(mode);
        }
    }

    protected void requestData() {
        startRefreshing();
        // Paging state is reset before page 1 is requested with 15 items.
        recyclerView.reset();
        ApiManager.getCollectArticles(collectionId, 1, 15, orderBy, new
                DefaultHttpCallback<List<CollectArticleRB>>() {
                    @Override
                    public void onCompleted() {
                        stopRefreshing();
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        super.onFailure(code, message);
                        if (isAdded()) {
                            stopRefreshing();
                        }
                    }

                    @Override
                    public void onSuccess(List<CollectArticleRB> rb) {
                        // After the first successful load pull-to-refresh is turned off, and
                        // onOffsetChanged can turn it back on.
                        disableRefresh();
                        if (isAdded()) {
                            stopRefreshing();
                            try {
                                // A null or empty result shows the empty-state view and leaves the
                                // adapter's contents as they were.
                                if (rb == null || rb.size() == 0) {
                                    recyclerView.setEmptyView(getViewById(R.id.view_stub_none_note));
                                } else {
                                    // A non-empty first page entirely replaces the seen ids and
                                    // the adapter contents, and its size is passed to
                                    // updateEndState.
                                    noteIds.clear();
                                    List<Note> notes = new ArrayList<>(rb.size());
                                    for (CollectArticleRB collectArticleRB : rb) {
                                        Note note = collectArticleRB.note;
                                        noteIds.add(note.id);
                                        notes.add(note);
                                    }
                                    recyclerView.updateEndState(rb.size());
                                    adapter.setNotes(notes);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    private void loadNextPage(int pageNumber) {
        // Later pages use the same size of 15; the page number comes from PageRecyclerView's
        // listener.
        ApiManager.getCollectArticles(collectionId, pageNumber, 15, orderBy, new DefaultHttpCallback<List<CollectArticleRB>>() {
            @Override
            public void onCompleted() {
                stopRefreshing();
            }

            @Override
            public void onFailure(int code, String message) {
                super.onFailure(code, message);
                if (isAdded()) {
                    recyclerView.setFinishLoad(false);
                }
            }

            @Override
            public void onSuccess(List<CollectArticleRB> rb) {
                if (isAdded()) {
                    // A null page ends the callback with no change to the list.
                    if (rb == null) {
                        return;
                    }
                    try {
                        if (rb.size() == 0) {
                            recyclerView.updateEndState(0);
                        } else {
                            List<Note> notes = new ArrayList<>(rb.size());
                            for (CollectArticleRB collectArticleRB : rb) {
                                Note note = collectArticleRB.note;
                                // Notes whose id is among the recent ids are skipped. For example,
                                // with 50 ids stored, adding a 51st removes the oldest, so an id
                                // seen 51 appends ago can pass again.
                                if (!noteIds.contains(note.id)) {
                                    noteIds.add(note.id);
                                    if (noteIds.size() > pageSize) {
                                        noteIds.remove(0);
                                    }
                                    notes.add(note);
                                }
                            }
                            // If every note on the page was a duplicate, the page's last note is
                            // still appended, so updateEndState receives 1 rather than 0 and
                            // appendNotes gets one note.
                            if (notes.size() == 0) {
                                notes.add(rb.get(rb.size() - 1).note);
                            }
                            recyclerView.updateEndState(notes.size());
                            adapter.appendNotes(notes);
                            recyclerView.setFinishLoad(true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Builds a one-entry menu whose item carries the list position back to
     * onContextMenuItemClicked.
     */
    private void showContextMenu(int position) {
        ContextMenuDialog.MenuItem2 item;
        ArrayList<ContextMenuDialog.MenuItem2> items = new ArrayList<>();

        DividerContextMenuDialog menuDialog = new DividerContextMenuDialog(getActivity(), this);
        item = new ContextMenuDialog.MenuItem2();
        item.code = R.id.menu_remove;
        item.title = getString(R.string.remove);
        item.data = position;
        items.add(item);

        menuDialog.addItems(items);
        menuDialog.show();
    }

    @Override
    public void onItemLongClick(int position) {
        // isAdmin is checked again here because setAdministrator can change it after the listener
        // is attached.
        if (isAdmin) {
            showContextMenu(position);
        }
    }

    public void setAdministrator(boolean administrator) {
        isAdmin = administrator;
    }

    @Override
    public void onNote(Note n) {
        // adapter is assigned only in initView, so this handler relies on the view having been
        // created.
        adapter.removeNote(n);
    }
}
