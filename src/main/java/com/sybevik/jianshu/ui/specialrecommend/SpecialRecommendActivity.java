/*
 * Shows a grid of topic tags to pick from, in a mode chosen by two intent flags, and submits the
 * picks through the presenter. onCreate reads the flags before initView, which uses them to set up
 * the title, buttons and close/skip controls. The presenter started there drives showLoading,
 * hideLoading, showTopics or showLoadError. The next button turns the tag selection into selected
 * and unselected id lists for the presenter. onUsersFollowed then either opens
 * RecommendUsersActivity with request code 1101 or posts a finish event. onActivityResult closes
 * this screen when that child returns RESULT_OK.
 */
package com.sybevik.jianshu.ui.specialrecommend;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.sybevik.jianshu.MainActivity;
import com.sybevik.jianshu.R;
import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity;
import com.sybevik.jianshu.common.rxbus.events.NewUserGuideEvent;
import com.sybevik.jianshu.common.util.ToastUtils;
import com.sybevik.jianshu.common.view.flowlayout.FlowLayout;
import com.sybevik.jianshu.common.view.flowlayout.TagAdapter;
import com.sybevik.jianshu.common.view.flowlayout.TagFlowLayout;
import com.sybevik.jianshu.common.widget.dialogs.SpecialRecommendDialog;
import com.sybevik.jianshu.common.widget.dialogs.LoadingDialog;
import com.sybevik.jianshu.core.http.models.SpecialTopic;
import com.sybevik.jianshu.ui.specialrecommend.recommenduser.RecommendUsersActivity;
import com.obrovan.jshulib.rxbus.events.RecommendFinishEvent;
import com.obrovan.wireless.tracker.AnalyticsTracker;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jianshu.foundation.bus.RxBus;

public class SpecialRecommendActivity extends BaseJianShuActivity
        implements View.OnClickListener, SpecialRecommendView {
    private TextView skipView;
    private TextView titleView;
    private Button nextButton;
    private ImageView closeView;
    private ImageView helpView;

    private LoadingDialog loadingDialog;
    private TagFlowLayout tagLayout;
    private LayoutInflater inflater;

    private SpecialRecommendPresenter presenter;
    /**
     * Starts empty so the loop over topics in onClick has nothing to walk before showTopics
     * replaces it.
     */
    private List<SpecialTopic> topics;
    /**
     * Tag positions into topics, replaced by the select listener and again from tagLayout when
     * next is clicked; null until either happens.
     */
    private Set<Integer> selectedIndices;
    /**
     * Overwritten in onCreate from the intent, defaulting to false there.
     */
    private boolean isNewRegister = true;
    private boolean isRecommend = false;

    public SpecialRecommendActivity() {
        this.topics = new ArrayList<>();
    }

    /**
     * A null set, meaning no selection has been reported yet, counts as zero for the tracking
     * calls.
     */
    private int getSelectedCount() {
        return this.selectedIndices == null ? 0 : this.selectedIndices.size();
    }

    @Override
    public void onUsersFollowed(List<String> recommendCollectionIds) {
        if (isNewRegister) {
            RecommendUsersActivity.start(this, true, true, (ArrayList) recommendCollectionIds);
        } else if (isRecommend) {
            // The tracker gets the id count only when the list exists; a null list is still passed
            // on to the next screen.
            if (recommendCollectionIds != null)
                AnalyticsTracker.trackSubscribeRecommendCollections(this, recommendCollectionIds.size());
            RecommendUsersActivity.start(this, true, (ArrayList<String>) recommendCollectionIds);
        } else {
            RxBus.getInstance().post(new RecommendFinishEvent());
            ToastUtils.show(this, getString(R.string.has_opened_recommend));
            finish();
        }
    }

    @Override
    protected boolean isSupportSwipeBack() {
        return false;
    }

    @Override
    protected void initView() {
        skipView = findViewById(R.id.tv_jump_over);
        titleView = findViewById(R.id.special_title);
        nextButton = findViewById(R.id.btn_next_step);
        closeView = findViewById(R.id.iv_close);
        helpView = findViewById(R.id.iv_help);
        tagLayout = findViewById(R.id.tag_flow_layout);

        skipView.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        closeView.setOnClickListener(this);
        helpView.setOnClickListener(this);
        inflater = LayoutInflater.from(this);
        loadingDialog = new LoadingDialog(this, false);

        // The recommend mode keeps the skip control hidden and unclickable. The other mode hides
        // it but leaves it clickable.
        if (isRecommend) {
            titleView.setText(getString(R.string.subscribe_interested_collection));
            nextButton.setText(getString(R.string.next_step));
            helpView.setVisibility(View.GONE);
            skipView.setVisibility(View.INVISIBLE);
            skipView.setClickable(false);
            nextButton.setVisibility(View.VISIBLE);
            nextButton.setClickable(true);
            nextButton.setEnabled(true);
            closeView.setVisibility(View.VISIBLE);
            findViewById(R.id.tv_description).setVisibility(View.GONE);
        } else {
            titleView.setText(getString(R.string.select_collection_you_like));
            skipView.setVisibility(View.INVISIBLE);
            skipView.setClickable(true);
            closeView.setVisibility(View.VISIBLE);
            findViewById(R.id.tv_description).setVisibility(View.GONE);
            nextButton.setText(getString(R.string.next_step));
            helpView.setVisibility(View.GONE);
        }

        if (isNewRegister)
            AnalyticsTracker.trackEvent(this, "newbie_enter_recommended_users_page");
    }

    @Override
    public void showTopics(List<SpecialTopic> topics) {
        if (topics == null || topics.size() <= 0){
            coverWithRetryView();
            return;
        }
        this.topics = topics;
        // Filled by the adapter as it builds each tag view, with the positions of topics the user
        // already subscribes to. It is then handed to the adapter as the initial selection.
        Set alreadySubscribedTopicIndices = new HashSet();
        TagAdapter tagAdapter = new TagAdapter<SpecialTopic>(topics) {
            @Override
            public View getView(FlowLayout parent, int position, SpecialTopic t) {
                TextView tv = (TextView) SpecialRecommendActivity.this.inflater.inflate(R.layout.special_tag_layout, SpecialRecommendActivity.this.tagLayout, false);
                tv.setText(t.title);
                if (t.is_subscribed)
                    alreadySubscribedTopicIndices.add(position);
                return tv;
            }
        };
        this.tagLayout.setAdapter(tagAdapter);
        this.tagLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                return true;
            }
        });
        // Next is only forced on here when something is preselected; otherwise the button keeps
        // whatever state the layout gave it.
        if (alreadySubscribedTopicIndices.size() > 0)
            setNextEnabled(true);
        tagAdapter.setSelectedList(alreadySubscribedTopicIndices);
        this.tagLayout.setOnSelectListener(new TagFlowLayout.OnSelectListener() {
            @Override
            public void onSelected(Set<Integer> selectPosSet) {
                SpecialRecommendActivity.this.selectedIndices = selectPosSet;
            }
        });
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1101 is the request code RecommendUsersActivity.start uses, so a successful follow there
        // closes this screen as well.
        if ((resultCode == RESULT_OK) && (requestCode == 1101))
            finish();
    }

    /**
     * Back is honoured in the recommend mode and for existing users. A new register without
     * isRecommend has back ignored entirely, so the only exits are skip, close or the follow flow.
     */
    public void onBackPressed() {
        if (isRecommend) {
            super.onBackPressed();
            return;
        }
        if (!isNewRegister)
            super.onBackPressed();
    }

    @SensorsDataInstrumented
    public void onClick(View v) {
        int id = v.getId();
        // Skip opens the main screen and, for a new register, reports how many tags were selected
        // before finishing.
        if (id == R.id.tv_jump_over) {
            MainActivity.start(this);
            if (isNewRegister) {
                AnalyticsTracker.trackNewbieSelectCollections(this, getSelectedCount());
            }
            finish();
        } else if (id == R.id.btn_next_step) {
            // Builds id strings from the selected positions and puts every other topic in the
            // unselected list. For example, ids 5, 7, 9 with positions {0, 2} give selected
            // ["5","9"] and unselected ["7"].
            List selected = new ArrayList();
            List unSelected = new ArrayList();
            Set selectedList = tagLayout.getSelectedList();
            selectedIndices = selectedList;
            if ((selectedIndices != null) && (selectedIndices.size() > 0)) {
                for (Integer index : selectedIndices) {
                    selected.add("" + topics.get(index.intValue()).id);
                }
            }
            for (SpecialTopic topic : topics) {
                if (!selected.contains("" + topic.id))
                    unSelected.add("" + topic.id);
            }
            if (isNewRegister) {
                AnalyticsTracker.trackNewbieSelectCollections(this, getSelectedCount());
            }
            presenter.submitSelection(selected, unSelected);
        } else if (id == R.id.iv_close) {
            // Close posts a finish event created with the true flag, unlike the no-argument event
            // sent at the end of onUsersFollowed.
            RxBus.getInstance().post(new RecommendFinishEvent(true));
            finish();
        } else if (id == R.id.iv_help) {
            SpecialRecommendDialog.Builder builder = new SpecialRecommendDialog.Builder(this);
            builder.setTitle(getString(R.string.hot_article_guide));
            builder.setContent(getString(R.string.hot_article_guide_detail));
            SpecialRecommendDialog dialog = builder.build();
            dialog.show();
        }
        // Runs for every clicked view, after whichever branch handled it.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special_recommend);
        // Both flags default to false when absent. start(Context) sets only is_new_register, so
        // is_recommend arrives false from it.
        this.isNewRegister = getIntent().getBooleanExtra("is_new_register", false);
        this.isRecommend = getIntent().getBooleanExtra("is_recommend", false);
        initView();
        // The presenter is built with this activity as its view, after initView so the views it
        // updates already exist.
        this.presenter = new SpecialRecommendLoader(this);
        this.presenter.start();
    }

    protected void onDestroy() {
        // Dismisses a still-visible loading dialog before the activity is torn down.
        if ((this.loadingDialog != null) && (this.loadingDialog.isShowing()))
            this.loadingDialog.dismiss();
        super.onDestroy();
    }

    protected void onResume() {
        super.onResume();
        if (isNewRegister)
            RxBus.getInstance().post(new NewUserGuideEvent());
    }

    /**
     * Clears the retry cover and reruns the same load that onCreate started.
     */
    protected void onRetryClicked() {
        removeRetryView();
        presenter.start();
    }

    @Override
    public void showLoading() {
        // Guards against showing the same dialog twice when loads overlap.
        if (loadingDialog.isShowing()) {
            return;
        }
        loadingDialog.show();
    }

    @Override
    public void hideLoading() {
        // Skips the dismiss once the activity is finishing, since onDestroy dismisses it then.
        if ((!isFinishing()) && (loadingDialog.isShowing()))
            loadingDialog.dismiss();
    }

    public static void start(Context context) {
        // A null context starts nothing.
        if (context != null) {
            Intent intent = new Intent(context, SpecialRecommendActivity.class);
            intent.putExtra("is_new_register", true);
            context.startActivity(intent);
        }
    }

    @Override
    public void showLoadError(int code, String msg) {
        coverWithRetryView();
    }

    public void setNextEnabled(boolean enabled) {
        // Called from showTopics when at least one topic is already subscribed.
        this.nextButton.setEnabled(enabled);
    }
}
