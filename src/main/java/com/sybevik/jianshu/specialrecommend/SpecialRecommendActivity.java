/*
 * Lets the user pick topics from a tag cloud before reaching the main screen. On creation it
 * builds a presenter and asks it to load topics, and the presenter answers through showLoading,
 * hideLoading, showTopics or onTopicsError. showTopics fills the tags, preselects topics already
 * subscribed and keeps the selected positions current through the select listener. The next-step
 * button turns that selection into subscribe and unsubscribe id lists for the presenter. A
 * successful subscribe opens the main screen and closes this one, and so does the skip link.
 */
package com.sybevik.jianshu.specialrecommend;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sybevik.jianshu.MainActivity;
import com.sybevik.jianshu.base.activity.BaseActivity;
import com.sybevik.jianshu.entity.SpecialTopic;
import com.sybevik.jianshu.util.Analytics;
import com.sybevik.jianshu.util.Theme;
import com.sybevik.jianshu.util.ThemeHelper;
import com.sybevik.jianshu.view.flowlayout.FlowLayout;
import com.sybevik.jianshu.view.flowlayout.TagAdapter;
import com.sybevik.jianshu.view.flowlayout.TagFlowLayout;
import com.sybevik.jianshu.widget.MyProgressDialog;
import com.obrovan.haruki.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SpecialRecommendActivity extends BaseActivity implements View.OnClickListener, SpecialRecommendContract.View2 {
    private TextView jumpOverView;
    private Button nextStepButton;
    private TagFlowLayout tagFlowLayout;
    private LayoutInflater inflater;
    /**
     * Holds positions into topics, not topic ids. Null until showTopics has received a non-empty
     * list.
     */
    private Set<Integer> selectedPositions;
    private List<SpecialTopic> topics;
    private SpecialRecommendContract.Presenter presenter;
    private MyProgressDialog progressDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special_recommend);
        initViews();
        // The presenter field is assigned only through setPresenter, so the new presenter has to
        // call it before loadTopics runs on the next line.
        new SpecialRecommendPresenter(this);
        presenter.loadTopics();
    }

    private void initViews() {
        jumpOverView = (TextView) findViewById(R.id.tv_jump_over);
        nextStepButton = (Button) findViewById(R.id.btn_next_step);
        tagFlowLayout = (TagFlowLayout) findViewById(R.id.tag_flow_layout);
        jumpOverView.setOnClickListener(this);
        nextStepButton.setOnClickListener(this);
        inflater = LayoutInflater.from(this);
        progressDialog = new MyProgressDialog(this, false);
    }

    @Override
    protected boolean shouldShowToolbar() {
        return false;
    }

    @Override
    public void setPresenter(SpecialRecommendContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public Theme.ThemeMode getPageStyle() {
        return ThemeHelper.getThemeMode(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_jump_over:
                MainActivity.start(this);
                // Skipping reports the current selection count but subscribes and unsubscribes
                // nothing.
                Analytics.trackSelection(this, getSelectedCount());
                finish();
                break;
            case R.id.btn_next_step:
                // create subscribe ids
                List<String> mSubscribeIds = new ArrayList<>();
                List<String> mUnSubscribeIds = new ArrayList<>();
                // selectedPositions starts from the subscribed topics and is then updated by the
                // select listener.
                if (selectedPositions != null && selectedPositions.size() > 0) {
                    for (Integer selectedPosition : selectedPositions) {
                        mSubscribeIds.add(topics.get(selectedPosition).id + "");
                    }
                }
                // Every topic whose id is not among the selected ids goes to the unsubscribe list.
                // For topic ids 5, 7, 9 with positions {0, 2} selected, subscribe gets "5" and "9"
                // and unsubscribe gets "7". Both lists carry ids as strings.
                for (SpecialTopic specialTopic : topics) {
                    if (!mSubscribeIds.contains(specialTopic.id + "")) {
                        mUnSubscribeIds.add(specialTopic.id + "");
                    }
                }
                Analytics.trackSelection(this, getSelectedCount());
                // The screen stays open until the presenter calls onSubscribeSuccess or
                // onSubscribeFailure.
                presenter.subscribeTopics(mSubscribeIds, mUnSubscribeIds);
                break;
        }
    }

    @Override
    protected void retryLoad() {
        // Clears the error view and then requests the topics again, which ends in showTopics or
        // onTopicsError once more.
        hideErrorView();
        presenter.loadTopics();
    }

    /**
     * Left empty so the back key cannot close this screen. It is left only through skip or a
     * successful subscribe.
     */
    @Override
    public void onBackPressed() {
        // do not response.
    }


    @Override
    public void showLoading() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    @Override
    public void hideLoading() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void showTopics(List<SpecialTopic> model) {
        // A null or empty list is handled the same way as a load failure.
        if (model == null || model.size() <= 0) {
            showErrorView();
            return;
        }
        topics = model;
        // Filled inside getView, so it holds only the positions of subscribed topics whose tag
        // views have been built.
        final Set<Integer> subcribeSet = new HashSet<>();
        TagAdapter<SpecialTopic> tagAdapter = new TagAdapter<SpecialTopic>(model) {
            @Override
            public View getView(FlowLayout parent, int position, SpecialTopic specialTopic) {
                View tv = inflater.inflate(R.layout.special_tag_layout, tagFlowLayout, false);
                ((TextView) tv).setText(specialTopic.title);
                if (specialTopic.is_subscribed) {
                    subcribeSet.add(position);
                }
                return tv;
            }
        };
        tagFlowLayout.setAdapter(tagAdapter);
        tagFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {

            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                return true;
            }
        });
        // Only enables the button and never disables it here. A list with no subscribed topics
        // leaves the button in whatever state it had.
        if (subcribeSet.size() > 0) {
            setNextButtonEnabled(true);
        }
        // The preselected subscribed topics are shown as selected and also start
        // selectedPositions.
        tagAdapter.setSelectedList(subcribeSet);
        // Recomputed straight from the model rather than copied from subcribeSet, so
        // selectedPositions does not depend on which tag views exist yet.
        Set<Integer> initialPositions = new HashSet<>();
        for (int i = 0; i < model.size(); i++) {
            if (model.get(i).is_subscribed) {
                initialPositions.add(i);
            }
        }
        selectedPositions = initialPositions;
        tagFlowLayout.setOnSelectListener(new TagFlowLayout.OnSelectListener() {
            @Override
            public void onSelected(Set<Integer> selectPosSet) {
                // The button follows the selection: it is enabled with one or more tags selected
                // and disabled when the last one is deselected.
                if (selectPosSet.size() > 0) {
                    setNextButtonEnabled(true);
                } else {
                    setNextButtonEnabled(false);
                }
                // Keeps the listener's own set, so the next onClick reads this selection.
                selectedPositions = selectPosSet;
            }
        });
    }

    @Override
    public void onTopicsError(int failueCode, String errMsg) {
        showErrorView();
    }

    @Override
    public void onSubscribeSuccess() {
        MainActivity.start(this);
        finish();
    }

    @Override
    public void onSubscribeFailure(int failueCode, String errMsg) {
        // Shows only a fixed message. The code and message are not used, and the user can press
        // next again.
        showToast("subscribe failure");
    }


    public void setNextButtonEnabled(boolean enable) {
        nextStepButton.setEnabled(enable);
    }

    public static void start(Context context) {
        // The intent carries no extras. Everything the screen needs is loaded by its presenter.
        Intent intent = new Intent(context, SpecialRecommendActivity.class);
        context.startActivity(intent);
    }

    private int getSelectedCount() {
        // Null before the topics are shown, which counts as 0.
        return selectedPositions == null ? 0 : selectedPositions.size();
    }
}
