/*
 * Screen shown before a search runs, listing past keywords as tags above a feed of hot searches. A
 * presenter attached through setPresenter loads the history in loadData and pushes it back through
 * showHistory, which renders the tags only while the fragment is active. Hot searches are fetched
 * from ApiManager each time initView runs and are kept in the flows field; an empty or failed
 * result hides that section. Tag taps go to the host's TagClickListener, and the clear button asks
 * the presenter to clear the history.
 */
package com.obrovan.jshulib.search;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sybevik.jianshu.common.base.fragment.BaseJianShuFragment;
import com.sybevik.jianshu.common.base.theme.ThemeManager;
import com.sybevik.jianshu.common.view.flowlayout.FlowLayout;
import com.sybevik.jianshu.common.view.flowlayout.TagAdapter;
import com.sybevik.jianshu.common.view.flowlayout.TagFlowLayout;
import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.models.FeedTraceEvent;
import com.sybevik.jianshu.core.http.models.flow.Flow;
import com.google.common.base.Preconditions;
import com.obrovan.jshulib.R;
import com.obrovan.jshulib.flow.HomePagerAdapter;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

public class SearchRecordFragment extends BaseJianShuFragment implements SearchRecordView, View.OnClickListener {

    private RelativeLayout historyContainer;
    private TagFlowLayout historyTags;
    private TagClickListener tagListener;
    private TextView clearHistoryButton;
    private SearchRecordPresenter presenter;
    private TextView hotSearchTitle;
    private TextView historyTitle;
    private View bottomLine;

    /**
     * Holds the full hot-search result; loadNextPage shows 10-item slices of it.
     */
    private List<Flow> flows = new ArrayList<>();
    /**
     * Index of the next 10-item slice, reset to 0 once it passes the end of flows.
     */
    private int pageIndex = 0;
    private ImageView changeIcon;
    private RecyclerView recyclerView;
    private HomePagerAdapter adapter;
    private RelativeLayout hotSearchContainer;

    public SearchRecordFragment() {
    }

    /**
     * Stores fromTopic in the arguments bundle under the "from" key.
     */
    public static SearchRecordFragment newInstance(boolean fromTopic) {
        SearchRecordFragment fragment = new SearchRecordFragment();
        Bundle args = new Bundle();
        args.putBoolean("from", fromTopic);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initView(View view) {
        recyclerView = (RecyclerView) getViewById(R.id.recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new HomePagerAdapter(getActivity(), recyclerView, new FeedTraceEvent("热门搜索", 1));
        recyclerView.setAdapter(adapter);
        adapter.disableFooter();

        historyTags = view.findViewById(R.id.tag_flow_history);
        historyContainer = view.findViewById(R.id.rl_search_history);
        changeIcon = (ImageView) view.findViewById(R.id.change_icon);
        bottomLine = view.findViewById(R.id.bottom_line);
        hotSearchTitle = view.findViewById(R.id.tv_hot_search);
        clearHistoryButton = view.findViewById(R.id.tv_clear_history);
        historyTitle = view.findViewById(R.id.tv_history);
        hotSearchContainer = view.findViewById(R.id.rl_hot_search);
        clearHistoryButton.setOnClickListener(this);
        view.findViewById(R.id.tv_title_contribute).setOnClickListener(this);


        // The request starts as soon as the views exist, so adapter, recyclerView and
        // hotSearchContainer must already be assigned above.
        loadHotSearch();

        // 换一批入口隐藏
        View tvContribute = view.findViewById(R.id.tv_title_contribute);
        tvContribute.setVisibility(View.GONE);
        // This local finds the same view as the changeIcon field. With both entries hidden, the
        // tv_title_contribute branch in onClick runs only if they are shown again.
        View changeIcon = view.findViewById(R.id.change_icon);
        changeIcon.setVisibility(View.GONE);
    }


    @Override
    public void setPresenter(SearchRecordPresenter presenter) {
        // Rejects null with a NullPointerException, so presenter is non-null once it has been set.
        Preconditions.checkNotNull(presenter);
        this.presenter = presenter;
    }

    @Override
    protected void loadData() {
        // 从本地获取搜索记录
        if (presenter != null) {
            // start reads the stored keywords and calls showHistory, using an empty list in place
            // of null.
            presenter.start();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // tagListener stays null when the host lacks TagClickListener.
        if (context instanceof TagClickListener) {
            tagListener = (TagClickListener) context;
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        int id = v.getId();
        // Clearing is delegated; the presenter then shows an empty list through showHistory.
        if (R.id.tv_clear_history == id) {
            if (presenter != null) {
                presenter.clearHistory();
            }
        } else if (R.id.tv_title_contribute == id) {
            // Spins changeIcon while the next slice of hot searches replaces the list.
            RotateAnimation animation = (RotateAnimation) AnimationUtils.loadAnimation(getActivity(), R.anim.anim_rotate);
            changeIcon.startAnimation(animation);
            loadNextPage();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return getRootView(inflater, container, R.layout.fragment_search_record);
    }

    @Override
    public void showHistory(@NonNull List<String> history) {
        // Results that arrive while the fragment is not active are dropped, not queued.
        if (isActive()) {
            renderHistory(history);
        }
    }

    @Override
    public void onSwitchTheme(ThemeManager.THEME newTheme, TypedValue typedValue) {
        super.onSwitchTheme(newTheme, typedValue);

        // Theme lookups need the activity; without one nothing is recolored, though the base class
        // call has already run.
        if (getActivity() == null) {
            return;
        }
        Resources.Theme theme = getActivity().getTheme();
        theme.resolveAttribute(R.attr.listview_divider, typedValue, true);
        if (bottomLine != null) {
            bottomLine.setBackgroundResource(typedValue.resourceId);
        }

        theme.resolveAttribute(R.attr.gray500, typedValue, true);
        if (clearHistoryButton != null) {
            clearHistoryButton.setTextColor(getResources().getColor(typedValue.resourceId));
        }

        // gray900 is resolved once and colors both section titles.
        theme.resolveAttribute(R.attr.gray900, typedValue, true);
        if (hotSearchTitle != null) {
            hotSearchTitle.setTextColor(getResources().getColor(typedValue.resourceId));
        }
        if (historyTitle != null) {
            historyTitle.setTextColor(getResources().getColor(typedValue.resourceId));
        }
        if (adapter != null) {
            // The adapter restyles its own rows for the new theme.
            adapter.notifyThemeChanged(newTheme);
        }
    }


    private void loadHotSearch() {
        ApiManager.getInstance().getFlows(new DefaultHttpCallback<List<Flow>>() {
            @Override
            public void onSuccess(List<Flow> flows) {
                // A null, empty or failed response hides the heading and the list together.
                if (flows == null || flows.isEmpty()) {
                    hideHotSearch();
                } else {
                    showHotSearch();
                    // The field list is refilled rather than replaced, and the adapter gets the
                    // whole list rather than a 10-item slice.
                    SearchRecordFragment.this.flows.clear();
                    SearchRecordFragment.this.flows.addAll(flows);
                    adapter.setItems(SearchRecordFragment.this.flows);
                }
            }

            @Override
            public void onFailure(int status, String message) {
                hideHotSearch();
            }
        });
    }

    private void hideHotSearch() {
        recyclerView.setVisibility(View.GONE);
        hotSearchContainer.setVisibility(View.GONE);
    }

    private void showHotSearch() {
        recyclerView.setVisibility(View.VISIBLE);
        hotSearchContainer.setVisibility(View.VISIBLE);
    }

    // 每次展示下一批（每批 10 条）热门搜索，到末尾后从头开始
    private void loadNextPage() {
        if (flows.isEmpty()) {
            return;
        }

        int total = flows.size();

        // With 25 flows, successive calls show items 0-10, 10-20 and 20-25; then pageIndex 3 gives
        // 30 >= 25 and wraps back to 0-10.
        if (pageIndex * 10 >= total) {
            pageIndex = 0;
        }

        int toIndex;
        if (pageIndex == 0) {
            // The first slice is capped at the list size, so 7 flows show all 7.
            toIndex = total < 10 ? total : 10;
        } else {
            if ((pageIndex + 1) * 10 > total) {
                toIndex = total;
            } else {
                toIndex = (pageIndex + 1) * 10;
            }
        }

        // subList returns a view backed by the field list, not a copy.
        List<Flow> flows = this.flows.subList(pageIndex * 10, toIndex);
        adapter.setItems(flows);
        pageIndex++;
    }

    private void renderHistory(final List<String> history) {
        // A null list leaves the section unchanged; an empty list hides it but still installs an
        // empty adapter.
        if (history == null) return;
        if (history.isEmpty()) {
            historyContainer.setVisibility(View.GONE);
        } else {
            historyContainer.setVisibility(View.VISIBLE);
        }
        historyTags.setAdapter(new TagAdapter<String>(history) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                TextView tv = (TextView) LayoutInflater.from(getActivity())
                        .inflate(R.layout.item_hot_search_keyword, historyTags, false);
                StringBuilder sb = new StringBuilder();
                if (!TextUtils.isEmpty(s)) {
                    // Labels longer than 6 characters are cut, so "abcdefgh" shows as "abcdef...";
                    // an empty or null keyword gives a blank tag.
                    if (s.length() > 6) {
                        sb.append(s.substring(0, 6));
                        sb.append("...");
                    } else {
                        sb.append(s);
                    }
                }
                tv.setText(sb.toString());
                return tv;
            }
        });
        historyTags.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // The host gets the untruncated keyword at the tapped position.
                if (history.size() > 0) {
                    tagListener.onHistoryClick(history.get(position));
                }
                return true;
            }
        });

        historyTags.setMaxLineCount(2);
    }

    /**
     * Implemented by the host activity to act on a tapped history keyword.
     */
    public interface TagClickListener {
        void onHistoryClick(String tag);
    }
}
