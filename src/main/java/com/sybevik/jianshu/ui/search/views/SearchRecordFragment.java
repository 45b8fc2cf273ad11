/*
 * Shows search history as tappable tags and a list of hot-search feed items. History comes from a
 * RecordPresenterContract: loadData asks it to load, and it answers through display. Hot items
 * come from one ApiClient request made in initView; the hot section is hidden when the reply is
 * empty or fails. A tapped tag is sent to the hosting activity as a selected record. A paging
 * helper can show the hot list ten items at a time, starting from the full list kept in flowList.
 */
package com.sybevik.jianshu.ui.search.views;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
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

import com.sybevik.jianshu.common.base.fragment.BaseJianShuFragment;
import com.sybevik.jianshu.common.base.theme.ThemeManager;
import com.sybevik.jianshu.common.view.flowlayout.FlowLayout;
import com.sybevik.jianshu.common.view.flowlayout.TagAdapter;
import com.sybevik.jianshu.common.view.flowlayout.TagFlowLayout;
import com.sybevik.jianshu.core.http.ApiClient;
import com.sybevik.jianshu.core.http.callback.HttpCallback;
import com.sybevik.jianshu.core.http.models.FeedTraceEvent;
import com.sybevik.jianshu.core.http.models.flow.Flow;
import com.sybevik.jianshu.ui.search.contract.RecordPresenterContract;
import com.sybevik.jianshu.ui.search.contract.RecordView;
import com.google.common.base.Preconditions;
import com.obrovan.haruki.R;
import com.obrovan.jshulib.flow.FlowAdapter;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

public class SearchRecordFragment extends BaseJianShuFragment implements View.OnClickListener, RecordView{
    /**
     * The listener is taken from the host context and stays null if the host does not implement
     * RecordItemSelectedListener.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof RecordItemSelectedListener){
            mOnRecordItemSelectedListener = (RecordItemSelectedListener) context;
        }
    }

    public interface RecordItemSelectedListener{
        void onRecordItemSelected(String record);
    }

    private RecordItemSelectedListener mOnRecordItemSelectedListener;
    private RecordPresenterContract mPresenter;
    private TagFlowLayout mTagFlowLayout;
    private RelativeLayout rlSearchHistory, rlHotSearch;
    private RecyclerView mRecyclerView;

    private FlowAdapter mAdapter;

    private TextView tvClearHistory,
            tvHistory,
            tvHotSearch;
    private View viewLine;
    private ImageView ivChange;
    private static final String FROM = "from";
    /**
     * Holds the whole hot list from the last successful reply. switchSearchNote pages through it,
     * and currentSwitchIndex is the page it will show next.
     */
    private List<Flow> flowList = new ArrayList<>();
    private int currentSwitchIndex = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return getRootView(inflater, container, R.layout.fragment_search_record);
    }

    /**
     * The flag is stored in the arguments under FROM.
     */
    public static SearchRecordFragment newInstance(boolean from){
        SearchRecordFragment fragment = new SearchRecordFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(FROM, from);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initView(View rootView) {
        mRecyclerView = getViewById(R.id.recycler);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter is tagged with a hot-search trace event. Load more is disabled; its items
        // come only from getSearchTopNotes and switchSearchNote.
        mAdapter = new FlowAdapter(getActivity(), mRecyclerView, new FeedTraceEvent("热门搜索", 1));
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.disableLoadMore();

        mTagFlowLayout = rootView.findViewById(R.id.tag_flow_history);
        rlSearchHistory = rootView.findViewById(R.id.rl_search_history);

        ivChange = rootView.findViewById(R.id.change_icon);
        viewLine = rootView.findViewById(com.sybevik.jianshu.R.id.bottom_line);
        tvHotSearch = rootView.findViewById(R.id.tv_hot_search);
        tvClearHistory = rootView.findViewById(R.id.tv_clear_history);
        tvHistory = rootView.findViewById(R.id.tv_history);
        rlHotSearch = rootView.findViewById(R.id.rl_hot_search);
        tvClearHistory.setOnClickListener(this);
        rootView.findViewById(com.sybevik.jianshu.R.id.tv_title_contribute).setOnClickListener(this);
        // The hot list is requested while the view is built, and the section's visibility is set
        // when the reply arrives. The contribute title gets its click listener, and then it and
        // the change icon are hidden.
        getSearchTopNotes();
        rootView.findViewById(com.sybevik.jianshu.R.id.tv_title_contribute).setVisibility(View.GONE);
        rootView.findViewById(R.id.change_icon).setVisibility(View.GONE);
    }

    private void getSearchTopNotes() {
        ApiClient.getInstance().getHotSearchFlows(new HttpCallback<List<Flow>>() {
            @Override
            public void onSuccess(List<Flow> model) {
                // A null or empty reply hides both the list and its heading, the same as an error.
                if (model == null || model.isEmpty()){
                    hideRlHotSearch();
                    return;
                }
                showRlHotSearch();
                // The reply is copied into flowList and the adapter gets the whole list, not a
                // first page; currentSwitchIndex is not reset here.
                flowList.clear();
                flowList.addAll(model);
                mAdapter.setItems(flowList);
            }

            @Override
            public void onError(int code, String msg) {
                hideRlHotSearch();
            }
        });
    }

    private void hideRlHotSearch(){
        mRecyclerView.setVisibility(View.GONE);
        rlHotSearch.setVisibility(View.GONE);
    }

    private void showRlHotSearch(){
        mRecyclerView.setVisibility(View.VISIBLE);
        rlHotSearch.setVisibility(View.VISIBLE);
    }

    // Shows the next page of ten hot notes, starting over after the last page
    private void switchSearchNote(){
        // With no hot items there is nothing to page, and the index stays as it is.
        if (flowList.isEmpty()){
            return;
        }
        // length is the last valid index. With 25 items it is 24: page 0 gives 0..10, page 1 gives
        // 10..20, page 2 gives 20..25, and page 3 fails the 30 > 24 check, resetting to page 0.
        int length = flowList.size() - 1;
        if (currentSwitchIndex*10 > length){
            currentSwitchIndex = 0;
        }

        int endIndex;
        if (currentSwitchIndex == 0){
            if (length < 10){
                endIndex = length + 1;
            }else {
                endIndex = 10;
            }
        }else if ((currentSwitchIndex+1)*10 > length){
                // The two middle terms cancel, leaving length + 1, which equals flowList.size().
                // The last page therefore always runs to the end of the list.
                endIndex = length - currentSwitchIndex * 10 + currentSwitchIndex*10 + 1;
        }else {
            endIndex = (currentSwitchIndex + 1) * 10;
        }

        // subList returns a view backed by flowList, not a separate copy.
        List<Flow> temp = flowList.subList(currentSwitchIndex*10, endIndex);
        mAdapter.setItems(temp);
        currentSwitchIndex++;
    }

    @Override
    protected void loadData() {
        // Does nothing until setPresenter has been called.
        if (mPresenter != null){
            mPresenter.loadRecords();
        }
    }

    @Override
    public void setPresenter(RecordPresenterContract presenter) {
        // A null presenter throws NullPointerException from checkNotNull.
        mPresenter = Preconditions.checkNotNull(presenter);
    }

    @Override
    public void display(@NonNull List<String> records) {
        // Records that arrive while the fragment is inactive are dropped, not shown.
        if (isActive()){
            showSearchHistory(records);
        }
    }

    private void showSearchHistory(final List<String> records) {
        if (records != null){
            // An empty list hides the whole history section but still installs an empty adapter.
            rlSearchHistory.setVisibility(records.isEmpty() ? View.GONE : View.VISIBLE);
            mTagFlowLayout.setAdapter(new TagAdapter<String>(records) {
                @Override
                public View getView(FlowLayout parent, int position, String keyword) {
                    TextView tv = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.item_hot_search_keyword, mTagFlowLayout, false);
                    StringBuilder finalKeyword = new StringBuilder();
                    if (!TextUtils.isEmpty(keyword)) {
                        // Keywords longer than six characters are cut: "searching" shows as
                        // "search...". A null or empty keyword shows as "".
                        if (keyword.length() > 6) {
                            finalKeyword = finalKeyword.append(keyword.substring(0, 6));
                            finalKeyword.append("...");
                        } else {
                            finalKeyword.append(keyword);
                        }
                    }
                    tv.setText(finalKeyword.toString());
                    return tv;
                }
            });
            mTagFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
                @Override
                public boolean onTagClick(View view, int position, FlowLayout parent) {
                    // The tapped position indexes the records list captured by this call, so the
                    // full, untruncated keyword is sent to the host.
                    if (records.size() > 0){
                        mOnRecordItemSelectedListener.onRecordItemSelected(records.get(position));
                    }
                    return true;
                }
            });
            // The tag layout is limited to two lines of history tags.
            mTagFlowLayout.setMaxLineCount(2);
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_clear_history:
                // Clearing is left to the presenter, so mPresenter must already be set when this
                // is clicked.
                mPresenter.clearRecords();
                break;

            case com.sybevik.jianshu.R.id.tv_title_contribute:
                // The change icon spins while the next page of hot items is shown.
                RotateAnimation rotateAnimation = (RotateAnimation) AnimationUtils.loadAnimation(getActivity(), com.sybevik.jianshu.R.anim.anim_rotate);
                ivChange.startAnimation(rotateAnimation);
                switchSearchNote();
                break;

            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onSwitchTheme(ThemeManager.THEME themeEnum, TypedValue typedValue) {
        super.onSwitchTheme(themeEnum, typedValue);
        if (getActivity() != null) {
            Resources.Theme theme = getActivity().getTheme();

            theme.resolveAttribute(com.sybevik.jianshu.R.attr.listview_divider, typedValue,true);
            if (viewLine != null){
                viewLine.setBackgroundResource(typedValue.resourceId);
            }

            theme.resolveAttribute(com.sybevik.jianshu.R.attr.gray500, typedValue,true);
            if (tvClearHistory != null){
                tvClearHistory.setTextColor(getResources().getColor(typedValue.resourceId));
            }

            // The gray900 colour is applied to both the hot-search and history titles.
            theme.resolveAttribute(com.sybevik.jianshu.R.attr.gray900, typedValue,true);
            if (tvHotSearch != null){
                tvHotSearch.setTextColor(getResources().getColor(typedValue.resourceId));
            }
            if (tvHistory != null){
                tvHistory.setTextColor(getResources().getColor(typedValue.resourceId));
            }

            if (mAdapter != null) {
                mAdapter.switchTheme(themeEnum);
            }
        }

    }
}
