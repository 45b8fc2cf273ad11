/*
 * Lists the notes of one collection as a paged, pull-to-refresh list, with a long-press menu for
 * administrators that removes a note from the collection. Arguments packed by newInstance are read
 * back in onAttach, which also registers an observer on EventBasket that onDetach removes again.
 * onActivityCreated binds the views in initJoinPoints, then either loads page 1 at once or, inside
 * a LazyViewPager, waits for onPageSelected. Later pages are requested by the PageRecyclerView
 * through loadNextPage, and both load paths share trackedNoteIds, the adapter and the refresh
 * indicator.
 */
package com.sybevik.jianshu.ui.user.collection.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import com.google.android.material.appbar.AppBarLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.sybevik.jianshu.base.DeprecatedBaseFragment;
import com.sybevik.jianshu.common.util.ToastUtil;
import com.sybevik.jianshu.common.widget.dialog.LoadingDialog2;
import com.sybevik.jianshu.core.http.ApiClient;
import com.sybevik.jianshu.core.http.callback.HttpCallback;
import com.sybevik.jianshu.core.http.models.ArticleRB;
import com.sybevik.jianshu.core.http.models.CollectArticleRB;
import com.sybevik.jianshu.core.http.models.CollectionSubmissionRB;
import com.sybevik.jianshu.core.http.models.Note;
import com.sybevik.jianshu.support.observer.EventBasket;
import com.sybevik.jianshu.support.observer.events_observer.CollectionListDataChangeObserver;
import com.sybevik.jianshu.support.observer.events_observer.CollectionListEvent;
import com.sybevik.jianshu.ui.user.collection.adapter.BaseNoteAdapter;
import com.sybevik.jianshu.ui.user.collection.adapter.CollectionNoteAdapter;
import com.sybevik.jianshu.widget.JSSwipeRefreshLayout;
import com.sybevik.jianshu.widget.LazyViewPager;
import com.sybevik.jianshu.widget.dialogs.ContextMenuDialog;
import com.sybevik.jianshu.widget.dialogs.ContextMenuWithDividerDialog;
import com.sybevik.jianshu.common.widget.recyclerview.PageRecyclerView;
import com.obrovan.haruki.R;

import java.util.ArrayList;
import java.util.List;

import jianshu.foundation.util.Logger;
import jianshu.foundation.util.ThemeConstants;

public class SpecialSubjectListFragment extends DeprecatedBaseFragment
        implements AppBarLayout.OnOffsetChangedListener, CollectionListDataChangeObserver.CollectionListDataChangeListener, BaseNoteAdapter.OnItemLongClickListener, LazyViewPager.OnPageSelectedListener, ContextMenuDialog.OnContextMenuItemClickListener {

    private CollectionListDataChangeObserver dataChangeObserver;
    /**
     * Set by onPageSelected once the first page has been requested, so selecting the page again
     * does not reload it; the direct load in onActivityCreated leaves it unset.
     */
    private boolean hasLoaded = false;

    protected PageRecyclerView recyclerView;
    private BaseNoteAdapter adapter;
    /**
     * Index into the adapter's notes of the item to update when an activity result arrives; -1
     * means no item is selected.
     */
    private int selectedPosition = -1;
    private boolean isAdministrator;
    private JSSwipeRefreshLayout refreshLayout;
    private View rootView2;
    private LoadingDialog2 loadingDialog;
    protected Activity activity;
    private String collectionId;
    private String orderBy;
    private String pageFrom;
    private String collectionName;

    /**
     * Upper bound on trackedNoteIds while paging: once an add takes the list above 50, its oldest
     * id is dropped.
     */
    private static int maxTrackedIds = 50;
    /**
     * Ids of the notes shown so far; replaced on each first-page load and appended to by
     * loadNextPage.
     */
    private List<Long> trackedNoteIds = new ArrayList<>();

    public SpecialSubjectListFragment() {
    }

    /**
     * onAttach reads the arguments back under these same keys, so a renamed key must change in
     * both places.
     */
    public static SpecialSubjectListFragment newInstance(String collectionId, String orderBy, String pageFrom, boolean isAdaministrator, final String collectionName) {
        final SpecialSubjectListFragment frag = new SpecialSubjectListFragment();
        final Bundle args = new Bundle();
        args.putString("KEY_COLLECTION_ID", collectionId);
        args.putString("KEY_ORDER_BY", orderBy);
        args.putString("KEY_PAGE_FROM", pageFrom);
        args.putBoolean("KEY_IS_ADAMINISTRATOR", isAdaministrator);
        args.putString("KEY_COLLECTION_NAME", collectionName);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Logger.debug("Test", "xxxxxxxxx fragment onAttach ");
        this.activity = activity;
        Bundle bundle = getArguments();
        if (bundle != null) {
            pageFrom = bundle.getString("KEY_PAGE_FROM");
            collectionId = bundle.getString("KEY_COLLECTION_ID");
            orderBy = bundle.getString("KEY_ORDER_BY");
            // Defaults to false when the key is missing, which leaves the list without the remove
            // menu.
            isAdministrator = bundle.getBoolean("KEY_IS_ADAMINISTRATOR", false);
            collectionName = bundle.getString("KEY_COLLECTION_NAME");
        }

        // Registered here and unregistered in onDetach, so each attach is balanced by a detach.
        dataChangeObserver = new CollectionListDataChangeObserver(this);
        EventBasket.getInstance().register(dataChangeObserver);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logger.debug("Test", "xxxxxxxxx fragment onDetach ");
        EventBasket.getInstance().unregister(dataChangeObserver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The previous rootView2 is passed in along with the layout id. The dialog is created
        // here, so showLoading and hideLoading do nothing before this point.
        rootView2 = inflateRootView(inflater, container, rootView2, R.layout.layout_note_list);
        loadingDialog = new LoadingDialog2(activity);
        return rootView2;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are bound and the first load started only when rootViewProvided is false.
        if (!rootViewProvided) {
            initJoinPoints();
            ViewParent parent = getView().getParent();
            // Inside a LazyViewPager the first page is requested from onPageSelected
            if (parent instanceof LazyViewPager) {

            } else {
                if (Logger.isDebugEnabled()) {
                    Logger.debug("Test", "fragment start request data, bundle is null " + (savedInstanceState == null));
                }
                // Outside a pager the list loads at once, without touching hasLoaded.
                loadFirstPage();
            }

        }
    }

    protected void initJoinPoints() {
        refreshLayout = (JSSwipeRefreshLayout) rootView2.findViewById(R.id.swipelayout_common_notes);
        recyclerView = (PageRecyclerView) rootView2.findViewById(R.id.recycler_notes);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // The recycler view supplies the page number and calls back when it needs more items;
        // loadNextPage fetches that page with the same collection id and order.
        recyclerView.setOnLoadNextPageListener(new PageRecyclerView.LoadNextPageListener() {
            @Override
            public void onLoadNextPage(int page) {
                loadNextPage(page);
            }
        });
        // Created with no data; loadFirstPage fills it through setData and loadNextPage appends
        // through addData.
        adapter = new CollectionNoteAdapter(activity, null, pageFrom);
        adapter.setCollectionInfo(true, collectionName);
        // The long-press listener is attached only if the user is an administrator at bind time,
        // so a later setAdministrator(true) does not attach it.
        if (isAdministrator) {
            adapter.setOnItemLongClickListener((BaseNoteAdapter.OnItemLongClickListener) this);
        }
        recyclerView.setAdapter(adapter);
    }

    public void setAdministrator(boolean isAdministrator) {
        this.isAdministrator = isAdministrator;
    }

    @Override
    public void onItemLongClick(int position) {
        // Checked again because setAdministrator can clear the flag after the listener was
        // attached.
        if (this.isAdministrator) {
            showContextMenu(position);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // recyclerView is null until initJoinPoints has run. A selection that arrives earlier is
        // ignored and hasLoaded stays false, so a later selection still loads the page.
        if (!hasLoaded && recyclerView != null) {
            loadFirstPage();
            hasLoaded = true;
        }
    }

    protected void loadFirstPage() {
        showRefreshing();
        // Resetting the recycler view starts paging over from page 1. The request asks for 15
        // notes, the same page size loadNextPage uses.
        recyclerView.reset();
        ApiClient.requestCollectionNotes(collectionId, 1, 15, orderBy, new HttpCallback() {
            @Override
            public void onSuccess(Object model) {
                List<CollectArticleRB> newCollectionArticleRBS = (List<CollectArticleRB>) model;
                poapulate(newCollectionArticleRBS);
            }


            public void poapulate(List<CollectArticleRB> newCollectionArticleRBS) {
                // Pull-to-refresh is switched off as soon as the first page returns, even if the
                // fragment is no longer added; onOffsetChanged turns it on again when the app bar
                // offset is 0.
                disableRefresh();
                // Results that arrive after the fragment has been removed are dropped, so no views
                // are touched.
                if (isAdded()) {
                    hideRefreshing();
                    try {
                        if (newCollectionArticleRBS == null || newCollectionArticleRBS.size() == 0) {
                            recyclerView.setEmptyView(rootView.findViewById(R.id.view_stub_none_note));
                        } else {
                            // The tracked ids are replaced by exactly this page's ids, with no cap
                            // applied here, so a page of 15 leaves 15 entries.
                            trackedNoteIds.clear();
                            List<Note> data = new ArrayList<>(newCollectionArticleRBS.size());
                            for (CollectArticleRB collectArticleRB : newCollectionArticleRBS) {
                                Note e = collectArticleRB.note;
                                trackedNoteIds.add((long) e.id);
                                data.add(e);
                            }

                            // The page size reaches isToEndPage before the adapter receives the
                            // notes.
                            recyclerView.isToEndPage(newCollectionArticleRBS.size());
                            adapter.setData(data);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int errorno, String message) {
                super.onFailure(errorno, message);
                if (isAdded()) {
                    hideRefreshing();
                }
            }

            @Override
            public void onCompleted() {
                hideRefreshing();
            }
        });
    }

    private void disableRefresh() {
        if (refreshLayout != null) {
            refreshLayout.setEnabled(false);
        }
    }

    private void loadNextPage(int page) {
        ApiClient.requestCollectionNotes(collectionId, page, 15, orderBy, new HttpCallback() {
            @Override
            public void onSuccess(Object model) {
                List<CollectArticleRB> recommendationAuthorList = (List<CollectArticleRB>) model;
                processNextPage(recommendationAuthorList);
            }

            public void processNextPage(List<CollectArticleRB> list) {
                // A null list returns without calling setFinishLoad, unlike an empty list or a
                // failure.
                if (!isAdded() || list == null) {
                    return;
                }
                try {
                    if (list.size() == 0) {
                        // An empty page passes 0 to isToEndPage and adds nothing to the adapter.
                        recyclerView.isToEndPage(0);
                    } else {
                        List<Note> data = new ArrayList<>(list.size());

                        for (CollectArticleRB e : list) {
                            Note item = e.note;

                            // Skip notes already shown, keeping only the most recent ids
                            if (!trackedNoteIds.contains(item.id)) {
                                trackedNoteIds.add((long) item.id);
                                // Trimming after each add keeps at most 50 ids. With 15-note pages
                                // the list holds 15 ids after page 1, 30 after page 2 and 45 after
                                // page 3; on page 4 the sixth new id and each one after it push
                                // the oldest out, leaving 50.
                                if (trackedNoteIds.size() > maxTrackedIds) {
                                    trackedNoteIds.remove(0);
                                }
                                data.add(item);
                            }
                        }
                        // If no note passed the filter, the last note of the response is still
                        // appended, so data is never empty past this point.
                        if (data.size() == 0) {
                            data.add(list.get(list.size() - 1).note);
                        }

                        // The filtered count, not the response size, is what goes to isToEndPage
                        // here.
                        recyclerView.isToEndPage(data.size());
                        adapter.addData(data);
                        recyclerView.setFinishLoad(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorno, String message) {
                super.onFailure(errorno, message);
                if (isAdded()) {
                    // A failed page calls setFinishLoad with false, while the success path calls
                    // it with true.
                    recyclerView.setFinishLoad(false);
                }
            }

            @Override
            public void onCompleted() {
                // loadNextPage never calls showRefreshing; this clears whatever refresh indicator
                // is still showing.
                hideRefreshing();
            }
        });
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (adapter != null) {
            // An out-of-range selectedPosition is only reported, as a toast when debug logging is
            // enabled, and the list is left unchanged.
            if (selectedPosition >= adapter.getNotes().size()) {
                if (Logger.isDebugEnabled()) {
                    ToastUtil.showToast(activity, "IndexOutOfBoundsException:Invalid " + adapter.getNotes().size() + "/" + selectedPosition, -1);
                }
            } else {
                // Only request 2140 with RESULT_OK updates a note. Inside that branch
                // selectedPosition is reset to -1 even when the returned extra is null.
                if (requestCode == 2140 && resultCode == Activity.RESULT_OK) {
                    if (selectedPosition != -1) {
                        Note article = adapter.getNotes().get(selectedPosition);
                        // The like state, like count and comment count from the returned ArticleRB
                        // are copied onto the existing Note, so the list shows them without a
                        // reload.
                        ArticleRB newArticle = (ArticleRB) data.getSerializableExtra("key_data");
                        if (newArticle != null) {
                            article.is_liked = newArticle.is_liked;
                            article.likes_count = newArticle.likes_count;
                            article.comments_count = newArticle.comments_count;
                        }
                        adapter.notifyDataSetChanged();
                    }
                    selectedPosition = -1;
                }
            }
        }
    }

    @Override
    public void applyTheme(ThemeConstants.ThemeEnum theme) {
        super.applyTheme(theme);
        TypedValue typedValue = new TypedValue();
        Resources.Theme nightTheme = activity.getTheme();
        // Each view is styled only if it already exists, so this can run before onCreateView; one
        // TypedValue is reused for both lookups.
        if (rootView2 != null) {
            nightTheme.resolveAttribute(R.attr.common_bg_white_black, typedValue, true);
            rootView2.setBackgroundResource(typedValue.resourceId);
        }
        if (refreshLayout != null) {
            refreshLayout.init();
            nightTheme.resolveAttribute(R.attr.common_bg_white_black, typedValue, true);
            refreshLayout.setBackgroundResource(typedValue.resourceId);
        }
        if (adapter != null) {
            adapter.notifyThemeChanged(theme);
        }
    }

    private void showContextMenu(final int position) {
        ArrayList<ContextMenuDialog.ContextMenuItem> menuItems = new ArrayList<>();
        ContextMenuWithDividerDialog menuDialog = new ContextMenuWithDividerDialog(activity, this);
        ContextMenuDialog.ContextMenuItem item1 = new ContextMenuDialog.ContextMenuItem();
        item1.menuId = R.id.menu_remove;
        item1.text = activity.getString(R.string.remove);
        // The position is carried in extraData and read back in onContextMenuItemClicked to find
        // the note to remove.
        item1.extraData = position;
        menuItems.add(item1);
        menuDialog.addItems(menuItems);
        menuDialog.show();
    }

    @Override
    public void onContextMenuItemClicked(ContextMenuDialog.ContextMenuItem item, final Dialog dialog) {
        if (item.menuId == R.id.menu_remove) {
            int position = (int) item.extraData;
            // The position was fixed when the menu opened, so it indexes the adapter's list as it
            // stood at that time.
            final Note article = adapter.getDataList().get(position);
            showLoading();
            // The note id is sent as a string. The loading dialog shown just before the call is
            // hidden in onCompleted.
            ApiClient.getInstance()
                    .removeCollectionNote(collectionId, article.id + "", new HttpCallback() {
                        @Override
                        public void onSuccess(Object model) {
                            doMySuccess((CollectionSubmissionRB) model);
                        }

                        public void doMySuccess(CollectionSubmissionRB collectionSubmissionRB) {
                            super.onSuccess(collectionSubmissionRB);
                            ToastUtil.showToast(activity, R.string.remove_note_from_collection, 0);
                            // The list itself is not edited here; the removed note is posted to
                            // EventBasket as a CollectionListEvent.
                            EventBasket.getInstance().post(new CollectionListEvent(article));
                        }

                        @Override
                        public void onCompleted() {
                            hideLoading();
                        }
                    });

        }
        // The dialog is dismissed for every item, whether or not it was the remove entry.
        dialog.dismiss();
    }

    @Override
    public void OnDataChange(Note note) {
        // Relies on the adapter created in initJoinPoints, which is null before that.
        adapter.onNoteChanged(note);
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
        if (refreshLayout != null) {
            // Pull-to-refresh is enabled only while the app bar offset is 0, that is, while it is
            // fully expanded.
            refreshLayout.setEnabled(i == 0);
        }
    }

    private void showLoading() {
        // The isShowing checks make repeated show or hide calls do nothing.
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    private void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private void showRefreshing() {
        // refreshLayout is bound in initJoinPoints; before that, the indicator calls do nothing.
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(true);
        }
    }

    private void hideRefreshing() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }
}
