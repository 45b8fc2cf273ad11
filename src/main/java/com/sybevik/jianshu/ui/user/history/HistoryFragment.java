/*
 * Shows one page of browsing history as a paged recycler list, driven by a HistoryPresenter that
 * is created in onAttach and reads the type argument set by newInstance. loadData and
 * pull-to-refresh ask the presenter for the first page, while the adapter's flip-over and reload
 * callbacks ask for later pages; every list result comes back through onListLoadFinished. For type
 * 0 the presenter first loads a reading summary, which showReadRank puts in a header view. A long
 * press on a row deletes that single record on the server. Whenever the list becomes empty,
 * through a load, a delete or a clear from the activity, the no-history tip is shown.
 */
package com.sybevik.jianshu.ui.user.history;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerAdapter;
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerAdapter;
import com.sybevik.jianshu.common.base.adapter.BaseViewHolder;
import com.sybevik.jianshu.common.base.theme.ThemeManager;
import com.sybevik.jianshu.common.widget.dialogs.CancelableProgressDialog;
import com.sybevik.jianshu.common.widget.dialogs.ListMenuDialog;
import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver;
import com.sybevik.jianshu.core.http.models.HistoryRB;
import com.sybevik.jianshu.widget.DividerItemDecoration;
import com.obrovan.haruki.R;
import com.obrovan.jshulib.search.BaseRecyclerViewFragment;
import com.obrovan.jshulib.widget.BlankPageBuilder;
import com.obrovan.wireless.tracker.EventTracker;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

import jianshu.foundation.bus.BusinessBus;
import jianshu.foundation.util.DateFormatUtil;
import jianshu.foundation.util.LogUtil;

public class HistoryFragment extends BaseRecyclerViewFragment {

    private DividerItemDecoration divider;
    private HistoryPresenter presenter;
    private HistoryAdapter adapter;
    /**
     * Together with headerLayout, inflated on the first successful showReadRank and reset to null
     * by createHistorySpan, so the next success builds a fresh header.
     */
    private TextView descView;
    private RelativeLayout headerLayout;

    /**
     * The type is stored under "history_type" and read by HistoryPresenter.attach; 0 selects the
     * today path, and any other value selects the early path.
     */
    public static HistoryFragment newInstance(int type) {
        HistoryFragment fragment = new HistoryFragment();
        Bundle args = new Bundle();
        args.putInt("history_type", type);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Called by the presenter with the rank result. On success it fills or creates the header; on
     * failure the wordage and ranking values are ignored.
     */
    public void showReadRank(boolean readRankSuccess, int wordage, String ranking) {
        if (readRankSuccess) {
            if (descView == null) {
                // Inflated against recyclerView without attaching it, then handed to the adapter
                // as its header. This happens only once while descView is set.
                ViewGroup layout = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.item_history_header, recyclerView, false);
                headerLayout = layout.findViewById(R.id.rl_header);
                descView = (TextView) layout.findViewById(R.id.text_history_desc);
                adapter.setHeaderView(layout);
            }

            // %1$d takes the word count and %2$s the ranking text, each wrapped in a highlight
            // font tag. For example, wordage 1200 with ranking "80%" gives both values
            // highlighted, with a line break before the second clause.
            String desc = "今天一共阅读了<font color='#e58c7c'>%1$d</font>字，<br> 超过了<font color='#e58c7c'>%2$s</font>的简友哦！";
            desc = String.format(desc, wordage, ranking);
            descView.setText(Html.fromHtml(desc));
        } else {
            // The retry button restarts from the beginning through loadData, which for type 0 asks
            // for the rank again before the list.
            showRetryView(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View view) {
                    showContent();
                    loadData();
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });
            // No list request follows a failed rank, so the progress indicator is hidden here.
            hideProgress();
        }
    }


    @Override
    protected void initView() {
        super.initView();

        divider = new DividerItemDecoration(getContext(), null);
        recyclerView.addItemDecoration(divider);

        // Both callbacks pass on the page number supplied by the adapter; loadMore always appends,
        // because it calls the presenter with reload false.
        getAdapter().setFlipOverCallback(new AutoFlipOverRecyclerAdapter.FlipOverCallback() {
            @Override
            public void onFlipOver(int pageNo) {
                presenter.loadMore(pageNo);
            }
        });
        getAdapter().setReloadCallback(new AutoFlipOverRecyclerAdapter.ReloadCallback() {
            @Override
            public void onReload(int pageNo) {
                presenter.loadMore(pageNo);
            }
        });
        setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                presenter.loadFirstPage();
            }
        });
        // Opens the article through the business bus, passing the record id as a string and the
        // browser-history label as the source.
        getAdapter().setOnItemClickListener(new BaseRecyclerAdapter.ItemClickListener() {
            @Override
            public void onItemClicked(View v, int position) {
                Context context = getActivity();
                BusinessBus.post(context, "article/callArticleDetailActivity",
                        getAdapter().getItem(position).id + "",
                        context.getString(R.string.browser_history));
            }
        });

        // Fired by the adapter after a single delete leaves no records.
        getAdapter().setOnEmptyListener(new HistoryAdapter.OnEmptyListener() {
            @Override
            public void onEmpty() {
                showHistoryTip();
            }
        });
    }

    @Override
    protected void loadData() {
        LogUtil.logWarnFor(this, "loadData");
        showProgress();
        adapter.getAllItems().clear();
        presenter.loadFirstPage();
    }

    /**
     * Called by HistoryActivity after the server cleared everything. Because the items were just
     * cleared, the count check normally passes and the tip is shown.
     */
    public void createHistorySpan() {
        adapter.clear();
        headerLayout = null;
        descView = null;

        if (adapter.getPureItemCount() == 0) {
            showHistoryTip();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The presenter exists only from attach onward, so every load goes through it after this
        // point. attach needs the arguments set by newInstance.
        presenter = new HistoryPresenter();
        presenter.attach(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Returns the adapter's pure item count, which HistoryActivity adds up to decide whether there
     * is anything to clear.
     */
    public int tryLazyLoad() {
        return adapter.getPureItemCount();
    }

    @Override
    public void applyTheme(ThemeManager.THEME theme) {
        super.applyTheme(theme);
        // Each theme attribute is resolved to a resource id in one shared TypedValue. The header
        // parts are recoloured only if a header currently exists.
        Resources.Theme t = getContext().getTheme();
        TypedValue value = new TypedValue();
        if (headerLayout != null) {
            t.resolveAttribute(com.sybevik.jianshu.R.attr.gray50, value, true);
            headerLayout.setBackgroundResource(value.resourceId);
        }
        if (descView != null) {
            t.resolveAttribute(com.sybevik.jianshu.R.attr.gray700, value, true);
            descView.setTextColor(getContext().getResources().getColor(value.resourceId));
        }
        divider.onSwitchTheme(theme);
        getAdapter().notifyThemeChanged(theme);
    }

    /**
     * Holds HistoryRB rows with optional header and automatic paging from
     * AutoFlipOverRecyclerAdapter; deleting single records is handled here too.
     */
    private static class HistoryAdapter extends AutoFlipOverRecyclerAdapter<HistoryRB> {
        private Activity activity;
        private LayoutInflater inflater;
        private CancelableProgressDialog loadingDialog;

        /**
         * Drops the header as well as the records, then refreshes the whole list.
         */
        public void clear() {
            setHeader(null);
            getAllItems().clear();
            notifyDataSetChanged();
        }

        /**
         * Only dismisses the loading dialog opened by showLoadingDialog.
         */
        private void dismissLoadingDialog() {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        }

        private void showLoadingDialog() {
            // One dialog is created per adapter and shown again on later deletes.
            if (loadingDialog == null) {
                loadingDialog = new CancelableProgressDialog(activity);
            }
            loadingDialog.show();
        }

        @Override
        public int getItemCount() {
            return super.getItemCount();
        }

        @Override
        protected void onBindItemViewHolder(BaseViewHolder baseViewHolder, final int position) {
            super.onBindItemViewHolder(baseViewHolder, position);
            LogUtil.logDebugFor(this, "onBindItemViewHolder : " + position);
            // A holder is restyled only when its theme tag differs from the adapter's current
            // theme, then tagged so later binds skip the work.
            if (baseViewHolder.needsThemeSwitch(theme)) {
                baseViewHolder.applyTheme();
                baseViewHolder.setThemeTag(theme);
            }
            final HistoryRB item = getItem(position);
            final HistoryViewHolder vh = (HistoryViewHolder) baseViewHolder;

            vh.titleView.setText(item.title);
            // viewed_at is formatted by DateFormatUtil.formatRelativeTime with the pattern MM-dd
            // HH:mm.
            vh.timeView.setText(DateFormatUtil.formatRelativeTime(item.viewed_at, "MM-dd HH:mm"));
            vh.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showLongClickMenu(vh.itemView, item, position);
                    // Returning true consumes the long press.
                    return true;
                }
            });
        }

        @Override
        protected BaseViewHolder onCreateHeaderViewHolder(ViewGroup viewGroup, int viewType) {
            return super.onCreateHeaderViewHolder(viewGroup, viewType);
        }

        @Override
        protected BaseViewHolder onCreateItemViewHolder(ViewGroup viewGroup, int viewType) {
            LogUtil.logDebugFor(this, "onCreateItemViewHolder : " + viewType);
            return new HistoryViewHolder(inflater.inflate(R.layout.item_history, viewGroup, false));
        }

        public HistoryAdapter(Activity activity) {
            this.activity = activity;
            inflater = LayoutInflater.from(activity);
        }


        // 长按弹出dialog，并作出删除操作
        private void showLongClickMenu(View longClickView, final HistoryRB item, final int position) {
            // The menu has a single entry, so dialog position 0 is the only one that deletes.
            ListMenuDialog listMenuDialog = new ListMenuDialog(longClickView.getContext(),
                    new int[]{R.string.delete_history_record},
                    new ListMenuDialog.ItemClickListener() {
                        @Override
                        public void onItemClick(View dialogItemView, int dialogPosition) {
                            switch (dialogPosition) {
                                case 0:
                                    deleteItem(item.id, position);
                                    break;
                            }
                        }
                    });
            listMenuDialog.show();
        }

        /**
         * Sends a one-element id list to the server; the loading dialog stays up until success.
         */
        private void deleteItem(long id, int position) {
            showLoadingDialog();
            List<Long> ids = new ArrayList<>();
            ids.add(id);
            HttpClientManager.getApiService().deleteBrowsingHistory(ids)
                    .compose(HttpClientManager.<Object>wrapResponse())
                    .subscribe(
                            new BaseResponseObserver<Object>() {

                                @Override
                                public void onSuccess(Object o) {
                                    dismissLoadingDialog();
                                    // toItemPosition converts the bound adapter position, which
                                    // counts any header, into an index in items before removal.
                                    items.remove(toItemPosition(position));
                                    notifyDataSetChanged();
                                    // When that was the last record, the fragment's listener shows
                                    // the no-history tip.
                                    if (getPureItemCount() == 0 && emptyListener != null) {
                                        emptyListener.onEmpty();
                                    }
                                    // 记录删除浏览历史
                                    EventTracker.trackEventAndLog(activity, "delete_single_item_of_view_history");
                                }

                            }
                    );
        }

        /**
         * Caches the row's views; applyTheme restyles them from theme attributes, skipping any
         * view not found in the layout.
         */
        class HistoryViewHolder extends BaseViewHolder {
            private RelativeLayout rootLayout;
            private TextView titleView;
            private TextView timeView;

            public HistoryViewHolder(View itemView) {
                super(itemView);
                rootLayout = (RelativeLayout) itemView.findViewById(com.sybevik.jianshu.R.id.rl_root);
                titleView = (TextView) itemView.findViewById(R.id.history_title);
                timeView = (TextView) itemView.findViewById(R.id.history_time);
            }

            @Override
            public void applyTheme() {
                Context context = getItemView().getContext();
                Resources.Theme t = context.getTheme();
                TypedValue value = new TypedValue();
                if (rootLayout != null) {
                    t.resolveAttribute(com.sybevik.jianshu.R.attr.press_selector, value, true);
                    rootLayout.setBackgroundResource(value.resourceId);
                }
                if (titleView != null) {
                    t.resolveAttribute(com.sybevik.jianshu.R.attr.gray900, value, true);
                    titleView.setTextColor(context.getResources().getColor(value.resourceId));
                }
                if (timeView != null) {
                    t.resolveAttribute(com.sybevik.jianshu.R.attr.gray400, value, true);
                    timeView.setTextColor(context.getResources().getColor(value.resourceId));
                }
            }
        }

        /**
         * Set by the fragment in initView; deleteItem checks it for null before use.
         */
        private OnEmptyListener emptyListener;

        interface OnEmptyListener {
            void onEmpty();
        }

        public void setOnEmptyListener(OnEmptyListener listener) {
            this.emptyListener = listener;
        }

    }

    @Override
    protected HistoryAdapter getAdapter() {
        LogUtil.logFor(this, "getAdapter");
        if (adapter == null) {
            adapter = new HistoryAdapter(getActivity());
        }
        return adapter;
    }

    @Override
    protected View createLoadingView(BlankPageBuilder builder) {
        // This blank page builder gets the no-history text and history icon.
        builder.setText2(R.string.no_history_record);
        builder.setIconAttr(com.sybevik.jianshu.R.attr.pic_lishi_tip);
        return builder.build();
    }


    /**
     * If reload is true, the old rows are cleared and paging is reset before the new data is
     * added. With success, the rows are added and the tip shown if still empty. With failure, an
     * empty list shows the retry view, while a list that already has rows shows the adapter's
     * loading-failed state. For example, a refresh returning 15 records replaces the list with
     * those 15.
     */
    public void onListLoadFinished(boolean success, boolean reload, List<HistoryRB> dataModelList) {
        LogUtil.logFor(this, "finishListLoad : " + success + " / " + reload);
        hideProgress();
        if (reload) {
            adapter.getAllItems().clear();
            adapter.resetPaging();
        }
        if (success) {
            adapter.addItems(dataModelList);
            if (adapter.getPureItemCount() == 0) {
                showHistoryTip();
            }
        } else {
            if (adapter.getPureItemCount() == 0) {
                showRetryView(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View view) {
                        showContent();
                        loadData();
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    }
                });
            } else {
                adapter.showLoadingFailed();
            }
        }
    }


}
