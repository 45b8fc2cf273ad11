/*
 * Shows a notebook's chapter catalog as a paged list by wiring together a CatalogListAdapter, a
 * CatalogPresenter and a swipe-refresh layout. The Notebook arrives in the fragment arguments and
 * is read in onAttach. initView then builds the list, creates the presenter around that adapter
 * and registers for audio events on the business bus. The adapter asks for pages through
 * onFlipOver and onReload, and the presenter fetches them and reports back through the
 * DataLoadCallback methods, which replace or extend the adapter's items. Audio play-state events
 * arrive through a weakly held listener, and the registration is cleared again in onDestroyView.
 */
package com.sybevik.jianshu.novel.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter;
import com.sybevik.jianshu.common.base.fragment.BaseJianShuFragment;
import com.sybevik.jianshu.common.base.interfaces.DataLoadCallback;
import com.sybevik.jianshu.common.base.theme.ThemeManager;
import com.sybevik.jianshu.common.util.AppPreferences;
import com.sybevik.jianshu.common.widget.refreshview.JSSwipeRefreshLayout;
import com.sybevik.jianshu.core.http.models.Notebook;
import com.sybevik.jianshu.core.http.models.novel.ChapterRespModel;
import com.sybevik.jianshu.novel.R;
import com.sybevik.jianshu.novel.adapter.CatalogListAdapter;
import com.sybevik.jianshu.novel.presenter.CatalogPresenter;
import com.sybevik.jianshu.novel.view.ChapterNormalItemLayout;

import java.lang.ref.WeakReference;
import java.util.List;

import jianshu.foundation.bus.BusinessBus;
import jianshu.foundation.bus.BusinessBusObject;

public class CatalogFragment extends BaseJianShuFragment implements DataLoadCallback<List<ChapterRespModel>>, AutoFlipOverRecyclerViewAdapter.FlipOverListener, AutoFlipOverRecyclerViewAdapter.ReloadListener {
    /**
     * Captured in onAttach and used as the context for the adapter, the presenter, bus posts and
     * preference lookups.
     */
    private Activity activity;
    private RecyclerView recyclerView;
    private CatalogListAdapter adapter;
    private LinearLayoutManager layoutManager;

    private CatalogPresenter presenter;
    private long notebookId;
    /**
     * Chapter count read from the notebook; it is given to the adapter as its current position
     * whenever a first page arrives.
     */
    private int notesCount;

    private Notebook notebook;
    /**
     * Mirrors the notebook's purchase state and decides whether the adapter is editable.
     */
    private boolean purchased = false;
    private JSSwipeRefreshLayout refreshLayout;

    /**
     * The notebook is stored as a Serializable under the same key that getDataFromIntent reads, so
     * the two must change together.
     */
    public static CatalogFragment newInstance(Notebook notebook) {
        Bundle args = new Bundle();
        args.putSerializable("KEY_NOTEBOOK_NORMAL", notebook);
        CatalogFragment fragment = new CatalogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Needs the arguments set by newInstance. A missing notebook leaves id, count and purchase
     * state at their defaults, and an id of 0 makes the presenter ignore every load.
     */
    private void getDataFromIntent() {
        notebook = (Notebook) getArguments().getSerializable("KEY_NOTEBOOK_NORMAL");
        if (notebook != null) {
            notebookId = notebook.id;
            notesCount = notebook.getNotes_count();
            purchased = notebook.isPurchased();
        }
    }

    /**
     * Must run after initRecyclerView, because the presenter keeps the adapter it is given and
     * applySortOrder calls into that adapter.
     */
    private void initPresenter() {
        if (presenter == null) {
            presenter = new CatalogPresenter(activity, this, adapter);
            presenter.setNotebookId(notebookId);
        }
        if (notebook != null) {
            applySortOrder(notebook);
        }
    }

    private void initRecyclerView() {
        refreshLayout = (JSSwipeRefreshLayout) getViewById(R.id.catolog_refresh);
        setRefreshLayout(refreshLayout);

        // The adapter, recycler view and layout manager are created once and reused when the view
        // is rebuilt. Listeners, editability and the notebook are still reapplied on every call.
        if (adapter == null) {
            adapter = new CatalogListAdapter(activity, this);
            adapter.setItemClickListener(new ChapterNormalItemLayout.ItemClickListener() {
                @Override
                public void onPlay() {
                    // Marks this fragment as the audio sponsor; onBusEvent later compares the
                    // sponsor with TAG before posting its analysis event.
                    BusinessBus.post(activity, "audio/set_sponsor", TAG);
                }

                @Override
                public void onReadComplete() {
                }
            });
        }
        if (recyclerView == null) {
            recyclerView = (RecyclerView) getViewById(R.id.catelog_recycler);
        }
        if (layoutManager == null) {
            layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        }
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter.setOnFlipOverListener(this);
        adapter.setOnReloadListener(this);
        adapter.setEditable(purchased);
        adapter.setNotebook(notebook);
        recyclerView.setAdapter(adapter);
    }

    private void registerAudioListeners() {
        // The bus gets only the weak wrapper, so a registration that outlives the fragment does
        // not keep it in memory.
        BusinessBus.postByCallback(activity, "audio/set_audiochange_listeners", new WeakResultListener(this), TAG);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_novel_catalog;
    }

    @Override
    protected int getReplaceableViewId() {
        return R.id.catelog_rootview;
    }

    @Override
    protected void initView(View parentView) {
        // The order matters: the presenter is built from the adapter created by initRecyclerView.
        initRecyclerView();
        initPresenter();
        registerAudioListeners();
    }

    public CatalogPresenter getPresenter() {
        return presenter;
    }

    public void notifyAdapterChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void refreshCatalog() {
        if (adapter != null) {
            adapter.loadSortOrder();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
        getDataFromIntent();
    }

    @Override
    public void onDestroyView() {
        if (activity != null) {
            // Undoes the registration made in registerAudioListeners while the activity is still
            // available.
            BusinessBus.post(activity, "audio/clear_audiochange_listeners", TAG);
        }
        super.onDestroyView();
    }

    @Override
    public void onFlipOver(int page) {
        presenter.loadPage(page);
    }

    @Override
    public void onGetDataCompleted() {
    }

    @Override
    public void onGetDataFailed() {
        showFailedView();
    }

    @Override
    public void onGetDataSuccessed(List<ChapterRespModel> chapters, boolean isRefresh) {
        // A first page (isRefresh true) replaces the list, or shows the empty view when no
        // chapters arrived; later pages are appended.
        if (isRefresh) {
            if (chapters == null || chapters.size() == 0) {
                showEmptyView();
            } else {
                adapter.setCurrentPosition(notesCount);
                adapter.setItems(chapters);
            }
        } else {
            adapter.addItems(chapters);
        }
    }

    @Override
    public void onReload(int page) {
        presenter.loadPage(page);
    }

    @Override
    public void onSwitchTheme(ThemeManager.THEME theme, TypedValue value) {
        super.onSwitchTheme(theme, value);
        Resources.Theme resTheme = getActivity().getTheme();
        TypedValue typedValue = new TypedValue();
        View rootview = getViewById(R.id.catelog_rootview);
        View refreshView = getViewById(R.id.catolog_refresh);
        View catelogRecycler = getViewById(R.id.catelog_recycler);
        // The background is applied only when all three views are found. The adapter is then
        // redrawn so its rows pick up the new theme too.
        if (rootview != null && refreshView != null && catelogRecycler != null) {
            resTheme.resolveAttribute(R.attr.common_bg_white_black, typedValue, true);
            rootview.setBackgroundResource(typedValue.resourceId);
            refreshView.setBackgroundResource(typedValue.resourceId);
            catelogRecycler.setBackgroundResource(typedValue.resourceId);
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (refreshLayout != null) {
            refreshLayout.refreshTheme();
        }
    }

    /**
     * Requires initView to have run, since presenter and adapter are used directly. notesCount and
     * the notebookId field keep their earlier values.
     */
    public void updateModel(Notebook notebook) {
        this.notebook = notebook;
        presenter.setNotebookId(notebook.id);
        this.purchased = notebook.isPurchased();
        adapter.setEditable(purchased);
        notifyAdapterChanged();
    }

    public void onBusEvent(String event, final Object... args) {
        // Only a play-state event whose first argument is 2002 is considered, and the analysis
        // event is posted only if this fragment is still the sponsor. Every event, matching or
        // not, redraws the list.
        if ("PlayStatusChanged".equals(event) && ((int) args[0]) == 2002) {
            if (TextUtils.equals(TAG, (CharSequence) BusinessBus.post(activity, "audio/get_sponsor"))) {
                BusinessBus.post(activity, "novel/toPostAnalysisEvent", 3019, notebook);
            }
        }
        notifyAdapterChanged();
    }

    public void applySortOrder(Notebook notebook) {
        if (notebook == null) {
            return;
        }
        // Starts from the notebook's own flag, so seq_desc true gives "desc". A stored
        // per-notebook preference then overrides it before the adapter applies the order.
        String defaultLineSequence = notebook.isSeq_desc() ? "desc" : "asc";
        defaultLineSequence = AppPreferences.getDefaultCatalogSequence(activity, this.notebook.getNotebook_id(), defaultLineSequence);
        adapter.applySortOrder(defaultLineSequence);
    }

    /**
     * Forwards bus results to onBusEvent only while the fragment is still reachable through the
     * weak reference; once it has been collected, results are dropped.
     */
    private static class WeakResultListener implements BusinessBusObject.AsyncCallResultListener {
        private WeakReference<CatalogFragment> fragmentRef;

        public WeakResultListener(CatalogFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void asyncCallResult(String result, Object... args) {
            if (fragmentRef.get() != null) {
                fragmentRef.get().onBusEvent(result, args);
            }
        }
    }
}
