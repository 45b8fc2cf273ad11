/*
 * Shows a friend-circle feed in a pull-to-refresh RecyclerView, with a horizontal follow list as
 * its header and native ads placed among the feed items. FriendCircleV2Presenter loads feeds and
 * calls back through the FriendCircleFeedView methods, which replace, prepend or append items in a
 * HomePagerAdapter, while FollowPresenter fills the header list and reports through
 * showFollowList. Ads come from the presenter's cache: loadAds works out how many slots the
 * current list allows and insertAds places them at every fourth index, sharing adCount,
 * adInsertCount, adsLoaded and hasNewFeeds. Presenters and bus consumers are set up in onAttach,
 * but the views and adapter only exist once onViewCreated has run initViews, which then starts the
 * first loads.
 */
package com.sybevik.jianshu.ui.subscribe.friendcircle.friendcirclev2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter;
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter;
import com.sybevik.jianshu.common.base.fragment.BaseJianShuFragment;
import com.sybevik.jianshu.common.base.theme.ThemeManager;
import com.sybevik.jianshu.common.rxjava.events.OnUpdateFlowDataEvent;
import com.sybevik.jianshu.common.rxjava.events.LikeStatusEvent;
import com.sybevik.jianshu.common.rxjava.events.PopupDismissEvent;
import com.sybevik.jianshu.common.rxjava.events.VisibilityEvent;
import com.sybevik.jianshu.common.util.SafeToast;
import com.sybevik.jianshu.common.util.ViewUtils;
import com.sybevik.jianshu.common.widget.refreshview.JSSwipeRefreshLayout;
import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.callback.RequestState;
import com.sybevik.jianshu.core.http.models.ArticleComment;
import com.sybevik.jianshu.core.http.models.FeedTraceEvent;
import com.sybevik.jianshu.core.http.models.PushingListEntity;
import com.sybevik.jianshu.core.http.models.ad.IADEntity;
import com.sybevik.jianshu.core.http.models.article.ArticleDetailInfoModel;
import com.sybevik.jianshu.core.http.models.flow.Flow;
import com.sybevik.jianshu.core.http.models.flow.FlowFeed;
import com.sybevik.jianshu.ui.home.follow.FollowPresenter;
import com.sybevik.jianshu.ui.home.follow.FollowView;
import com.sybevik.jianshu.ui.home.main.follow.makefriend.activity.FollowMoreFriendActivity;
import com.sybevik.jianshu.ui.messages.UnreadNotifications;
import com.sybevik.jianshu.ui.subscribe.SubscribeActivity;
import com.sybevik.jianshu.ui.subscribe.friendcircle.views.FriendCircleActionTypeSelectioView;
import com.sybevik.jianshu.ui.subscribe.view.FriendCircleFeedView;
import com.obrovan.haruki.R;
import com.obrovan.jshulib.flow.HomePagerAdapter;
import com.obrovan.jshulib.flow.InfoFlowWrapper;
import com.obrovan.jshulib.flow.holder.OnAdListenerCallBack;
import com.obrovan.jshulib.rxbus.events.ErrorCodeHolder;
import com.obrovan.jshulib.utils.PopupUtils;
import com.obrovan.wireless.tracker.EventTracker;
import com.welvodor.overseas.ad.Trace;
import com.welvodor.overseas.ad.cache.CachedNativeAd;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

import jianshu.foundation.event.EventBus;
import jianshu.foundation.event.SafeConsumer;
import jianshu.foundation.util.ParseUtil2;
import jianshu.foundation.util.ScreenUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class FriendCircleV2Fragment extends BaseJianShuFragment implements FriendCircleFeedView, FollowView, AutoFlipOverRecyclerViewAdapter.ReloadListener, AutoFlipOverRecyclerViewAdapter.FlipOverListener, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, OnAdListenerCallBack {

    private LinearLayout retryLayout;
    private RelativeLayout emptyLayout;
    private RecyclerView recyclerView;

    private JSSwipeRefreshLayout swipeRefreshLayout;

    private Button retryButton;
    private TextView emptyButton;

    private View rootView;

    private FriendCircleV2Presenter presenter;
    private FollowPresenter followPresenter;
    private HomePagerAdapter adapter;
    private Activity activity;

    /**
     * Set at the end of the first loadAds pass that gets past its early returns; until then
     * adCount is recomputed on every such pass.
     */
    private boolean adsLoaded = false;
    /**
     * Set true whenever appendFeeds or addRefreshFeeds receives data; nothing in this class clears
     * it, and while it is true loadAds only refills the ad cache and insertAds places nothing.
     */
    private boolean hasNewFeeds = false;
    /**
     * Created lazily by showPopup and reused on later calls; onSwitchTheme restyles its content
     * only if it already exists.
     */
    private PopupWindow popupWindow;

    /**
     * Header row holding the horizontal follow list, inflated once in initFollowListView and
     * attached to the feed adapter by showFollowList.
     */
    private View followListView;

    private InfoFlowWrapper infoFlowWrapper;
    private FeedTraceEvent feedTraceEvent;
    /**
     * Number of ads the list can hold, taken as size / 3 on the first counted loadAds pass; it
     * stays -1 until then, and isAdInsertComplete is false while it is -1.
     */
    private int adCount = -1;
    /**
     * 1-based index of the next ad to insert; insertAds derives the target slot from it, and it
     * grows by one for each ad actually inserted.
     */
    private int adInsertCount = 1;

    /**
     * True when the presenter reports no pending ad or every counted slot is filled; loadAds then
     * only asks for more ads.
     */
    private boolean shouldSkipAds() {
        return presenter.hasNoPendingAd() || isAdInsertComplete();
    }

    private void reloadAds() {
        presenter.reloadAds();
    }

    public static FriendCircleV2Fragment newInstance() {
        return new FriendCircleV2Fragment();
    }

    private void initFollowListView() {
        // Inflated against recyclerView for its layout params but not attached, so recyclerView
        // must already be set; the adapter shows it as a header later.
        followListView = LayoutInflater.from(activity).inflate(R.layout.item_moments_follow_list, recyclerView, false);
        if (followListView != null) {
            RecyclerView followListRecyclerView = (RecyclerView) followListView.findViewById(R.id.follow_list_recyclerView);
            followListRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            followListRecyclerView.setItemAnimator(new DefaultItemAnimator());
            // The horizontal list is backed by FollowPresenter's adapter, so
            // followPresenter.loadFirstPage is what fills it.
            followListRecyclerView.setAdapter(followPresenter.getAdapter());

            View checkAllUpdate = followListView.findViewById(R.id.tv_check_all_update);
            checkAllUpdate.setOnClickListener(this);
        }
    }

    /**
     * 广告是否全部插完
     */
    private boolean isAdInsertComplete() {
        // adInsertCount starts at 1 and grows per inserted ad, so with adCount 3 this turns true
        // after the third insertion (3 + 1 == 4); with adCount -1 it is 0 == 1, false.
        return adCount + 1 == adInsertCount;
    }

    @Override
    public void displayFeeds(List<Flow> flowList) {
        Trace.d("displayFeeds: flowList.size() = " + flowList);
        // Replaces the whole list without calling injectAds, unlike addRefreshFeeds and
        // appendFeeds; a null or empty result shows the empty view only when nothing is displayed
        // already.
        if (flowList != null && flowList.size() > 0) {
            infoFlowWrapper.handleInfoFlowData(flowList);
            adapter.setItems(flowList);

            // Impressions are reported through infoFlowWrapper after each list change, since the
            // adapter's own tracking is switched off with setTrackImpEnable(false).
            infoFlowWrapper.trackImpsAfterRefresh();
        } else if (adapter.getAllItems().isEmpty()) {
            showEmptyView();
        }
    }

    public void showEmptyView() {
        emptyLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void stopRefreshing() {
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void startRefreshing() {
        swipeRefreshLayout.setRefreshing(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 257 with a result Intent is handled; the article id, comment text and
        // token list it carries are posted as a comment.
        if (requestCode == 257 && data != null) {
            String articleId = data.getStringExtra("article_id");
            String updateComment = data.getStringExtra("KEY_DATA");
            ArrayList<String> atUserTokenArrayList = data.getStringArrayListExtra("token_list");
            postComment(articleId, updateComment, atUserTokenArrayList);
        }
    }

    @Override
    public void onAdClick(int position, IADEntity adEntity) {
        Trace.d("LanRen", "[onAdClick] 删除条目数据: " + position);
        ((CachedNativeAd) adEntity).adDestroy();

        // The row removed here and the row refilled below are both position - 1, so a cached ad
        // takes exactly the slot the clicked one left.
        if (position < adapter.getItemCount()) {
            adapter.removeItem(position - 1);
        }
        // 缓存为空，重新加载广告
        if (presenter.hasNoPendingAd()) {
            Trace.d("LanRen", " 确定没广告缓存数据");
            reloadAds();
        } else {
            Trace.d("LanRen", " 广告缓存里面有数据了，position" + position);

            // Reached only when hasNoPendingAd is false; the head of the cached ad list is taken
            // off, marked shown and put in the vacated slot, then reloadAds refills the cache.
            Flow flow = presenter.getCachedAds().remove(0);
            if (flow != null && (position < adapter.getAllItems().size())) {
                flow.getFlowObject().setHasShow(true);
                adapter.addItem(flow, position - 1);
            }

            // 重新填充广告
            reloadAds();
        }
    }

    @Override
    public void onAdClose(int position, IADEntity adEntity) {
        Trace.d("LanRen", "[onAdClose] 删除条目数据: " + position);

        ((CachedNativeAd) adEntity).adDestroy();
        // Unlike onAdClick, closing an ad neither refills its slot nor reloads ads.
        if (position < adapter.getItemCount()) {
            adapter.removeItem(position - 1);
        }
    }

    @Override
    public void onAdExpose(int position, IADEntity adEntity) {
        Trace.d("LanRen", "[onAdExpose] 条目被曝光: " + position + " code: " + (adEntity == null ? 0 : adEntity.hashCode()));

        // adEntity may be null here; the log above handles that case.
        if (adEntity == null) {
            return;
        }
        CachedNativeAd cachedNativeAd = (CachedNativeAd) adEntity;

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context is kept as an Activity for launching screens and showing toasts; the cast
        // requires the host to be an Activity.
        activity = (Activity) context;
        // Both presenters are built here, before any view exists, so bus consumers and later view
        // callbacks can reach them; the adapter and views come only from initViews.
        presenter = new FriendCircleV2Presenter(this);
        followPresenter = new FollowPresenter(this);

        registerRxBusEvent(FollowListRefreshEvent.class, new SafeConsumer<FollowListRefreshEvent>() {
            @Override
            public void consume(FollowListRefreshEvent event) {
                followPresenter.loadFirstPage();
            }
        });

        // event bus events
        registerRxBusEvent(RequestState.class, new SafeConsumer<RequestState>() {
            @Override
            public void consume(RequestState requestState) {
                // Any RequestState event clears the empty view and runs a full refresh: scroll to
                // top, newer feeds and follow list.
                hideEmptyView();
                onRefresh();
            }
        });

        registerRxBusEvent(ErrorCodeHolder.class, new SafeConsumer<ErrorCodeHolder>() {
            @Override
            public void consume(ErrorCodeHolder errorCodeHolder) {
                // Only codes that ErrorCodeHolder.isErrorCode accepts trigger a refresh; any other
                // code is ignored.
                if (ErrorCodeHolder.isErrorCode(errorCodeHolder.code)) {
                    onRefresh();
                }
            }
        });

        registerRxBusEvent(LikeStatusEvent.class, new SafeConsumer<LikeStatusEvent>() {
            @Override
            public void consume(LikeStatusEvent likeStatusEvent) {
                // adapter is assigned in initViews, so this consumer expects the view to have been
                // created when a like event arrives.
                adapter.updateLikeStatus(likeStatusEvent);
            }
        });

        registerRxBusEvent(OnUpdateFlowDataEvent.class, new SafeConsumer<OnUpdateFlowDataEvent>() {
            @Override
            public void consume(OnUpdateFlowDataEvent event) {
                if (event == null) return;
                String articleId = event.getArticleId();
                // Null or empty ids are ignored; otherwise each Flow's friend circle feed target
                // note is compared by its id turned into a string.
                if (!TextUtils.isEmpty(articleId)) {
                    for (Flow flow : adapter.getAllItems()) {
                        if (flow != null && flow.getFlowObject() != null) {
                            FlowFeed friendCircleFeed = flow.getFlowObject().getFriendCircleFeed();// 第一层
                            if (friendCircleFeed != null && friendCircleFeed.getTarget() != null) {
                                ArticleDetailInfoModel model = friendCircleFeed.getTarget().getNote();
                                if (model == null) {
                                    continue;
                                }
                                // Only the first Flow whose note id matches is updated, and then
                                // the loop returns. A higher likes count marks the note liked and
                                // a lower one marks it not liked. Otherwise the liked flag keeps
                                // its current value.
                                if (articleId != null && articleId.equals(ParseUtil2.longToString(model.getId()))) {
                                    // Example: stored likes 5 and event likes 6 give liked true
                                    // and count 6; event likes 4 give liked false and count 4; the
                                    // comment count is copied in every match.
                                    model.setCommentsCount(event.getCommentsCount());
                                    if (event.getLikesCount() > model.getLikesCount()) {
                                        model.setIsLiked(true);
                                    } else if (event.getLikesCount() < model.getLikesCount()) {
                                        model.setIsLiked(false);
                                    } else {
                                        model.setIsLiked(model.isLiked());
                                    }
                                    model.setLikesCount(event.getLikesCount());

                                    if (adapter != null) {
                                        // The whole list is redrawn because this loop does not
                                        // track the index of the matching row.
                                        adapter.notifyDataSetChanged();
                                    }
                                    return;
                                }
                            }
                        }

                    }
                }
            }
        });

    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        // A rapid repeat click is still reported to click tracking but triggers no action.
        if (ViewUtils.isRapidClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        int id = v.getId();
        if (id == com.sybevik.jianshu.R.id.btn_retry) {
            // Retry hides the retry layout first, then restarts the feed presenter and reloads the
            // follow list.
            hideRetryView();
            onRetryClicked();
        } else if (id == R.id.follow_empty_btn) {
            FollowMoreFriendActivity.Companion.launch(activity);
        } else if (id == R.id.tv_check_all_update) {
            SubscribeActivity.start(activity, "/user");
            EventTracker.trackEvent("click_subscription_user_more");
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only inflates the layout; views are looked up later in initViews, called from
        // onViewCreated.
        return inflater.inflate(R.layout.fragment_circle, container, false);
    }

    @Override
    public void onFlipOver(int nextPage) {
        // The page number from the adapter is not passed on, since loadOlderFeeds takes no
        // argument.
        presenter.loadOlderFeeds();
    }

    @Override
    public void onRefresh() {
        if (recyclerView != null) {
            // Scrolls to the top first so feeds prepended by addRefreshFeeds come into view, then
            // reloads both feeds and the follow list.
            recyclerView.scrollToPosition(0);
        }
        presenter.loadNewerFeeds();
        followPresenter.loadFirstPage();
    }

    @Override
    public void onRefreshPage() {
        onRefresh();
    }


    @Override
    public void onReload(int nextPage) {
        // Retrying a failed footer load uses the same call as paging, and nextPage is again not
        // used.
        presenter.loadOlderFeeds();
    }

    @Override
    protected void onRetryClicked() {
        presenter.start();
        followPresenter.loadFirstPage();
    }

    @Override
    public void onSwitchTheme(ThemeManager.THEME theme, TypedValue typedValue) {
        super.onSwitchTheme(theme, typedValue);
        // typedValue is shared for every attribute, so each block resolves its own attribute again
        // right before reading resourceId.
        Resources.Theme curTheme = getContext().getTheme();
        applyThemeToAdapters(theme);
        curTheme.resolveAttribute(com.sybevik.jianshu.R.attr.common_bg_white_black, typedValue, true);
        rootView.setBackgroundResource(typedValue.resourceId);
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.refreshTheme();
        }
        // Each themed view may be absent from the layout, so every block checks for null before
        // restyling it.
        LinearLayout llRetry = (LinearLayout) getViewById(com.sybevik.jianshu.R.id.ll_retry);
        if (llRetry != null) {
            curTheme.resolveAttribute(com.sybevik.jianshu.R.attr.common_bg_white_black, typedValue, true);
            llRetry.setBackgroundResource(typedValue.resourceId);
        }
        TextView title = (TextView) this.getViewById(com.lenovo.sdk.R.id.tv_title);
        if (title != null) {
            curTheme.resolveAttribute(com.sybevik.jianshu.R.attr.color_99_88, typedValue, true);
            title.setTextColor(getResources().getColor(typedValue.resourceId));
        }
        ImageView ivRetry = (ImageView) getViewById(com.sybevik.jianshu.R.id.iv_retry);
        if (ivRetry != null) {
            curTheme.resolveAttribute(com.sybevik.jianshu.R.attr.icon_cover_retry, typedValue, true);
            ivRetry.setImageResource(typedValue.resourceId);
        }
        Button btnRetry = (Button) getViewById(com.sybevik.jianshu.R.id.btn_retry);
        if (btnRetry != null) {
            curTheme.resolveAttribute(com.sybevik.jianshu.R.attr.selector_btn_theme_frame, typedValue, true);
            btnRetry.setBackgroundResource(typedValue.resourceId);
        }
        // The popup is only restyled if showPopup has already created it.
        if (popupWindow != null) {
            View view = popupWindow.getContentView();
            if (view instanceof FriendCircleActionTypeSelectioView) {
                ((FriendCircleActionTypeSelectioView) view).updateTheme();
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Ad loading starts before initViews, ahead of the views being set up and the first feed
        // request.
        reloadAds();
        initViews(view);
    }

    @Override
    public void showRetryView() {
        retryLayout.setVisibility(View.VISIBLE);
    }

    public void showLoadFailed() {

    }

    @Override
    public void showLoadFailed2() {
        // Failure is shown in the list footer here, while showRetryView uses the full retry
        // layout.
        adapter.showFooterViewAsLoadingFailed();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // userActivities 消失
        if (isVisibleToUser) {
            // Whenever the tab becomes visible, the unread user activity count is reset to 0 and a
            // VisibilityEvent(false) is posted on the event bus.
            UnreadNotifications.getInstance().setUserActivitiesCount(0);
            EventBus.getInstance().post(new VisibilityEvent(false));
        }
    }

    private void initViews(View view) {
        rootView = view.findViewById(R.id.friends_circle_root_ly);

        recyclerView = (RecyclerView) view.findViewById(com.sybevik.jianshu.R.id.recyclerView);
        swipeRefreshLayout = (JSSwipeRefreshLayout) view.findViewById(com.sybevik.jianshu.R.id.refresh_view);
        retryLayout = (LinearLayout) view.findViewById(com.sybevik.jianshu.R.id.ll_retry);
        emptyLayout = (RelativeLayout) view.findViewById(R.id.root_follow_friend_empty);
        retryButton = (Button) view.findViewById(com.sybevik.jianshu.R.id.btn_retry);
        emptyButton = (TextView) view.findViewById(R.id.follow_empty_btn);

        // Both buttons route to onClick, which tells them apart by view id.
        retryButton.setOnClickListener(this);
        emptyButton.setOnClickListener(this);

        // The refresh view is handed to the base fragment and also listened to here, so a pull
        // gesture calls onRefresh.
        setRefreshLayout(swipeRefreshLayout);
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setOnRefreshListener(this);
        feedTraceEvent = new FeedTraceEvent("简友圈_全部", 4001);
        // The trace event object is shared with the adapter, and showPopup later changes its
        // source when the tab changes.
        adapter = new HomePagerAdapter(activity, recyclerView, feedTraceEvent);
        adapter.setTrackImpEnable(false);
        // Paging and reload requests, plus ad click, close and expose events, all come back to
        // this fragment.
        adapter.setOnFlipOverListener(this);
        adapter.setOnReloadListener(this);
        adapter.setFollowAdListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Improve RecyclerView Performance
        recyclerView.setHasFixedSize(true);

        // Needs recyclerView and followPresenter already set, since it inflates against the first
        // and binds the second's adapter.
        initFollowListView();

        // Created before presenter.start so feed callbacks such as displayFeeds find it ready to
        // receive data.
        infoFlowWrapper = new InfoFlowWrapper(this, recyclerView);

        presenter.start();
        followPresenter.loadFirstPage();
    }

    @Override
    public void appendFeeds(List<Flow> flowList) {
        Trace.d("displayFeeds: flowList.size() = " + flowList);
        // Any non-null page, even an empty one, sets hasNewFeeds and passes through injectAds
        // before being added at the end.
        if (flowList != null) {
            hasNewFeeds = true;
            List<Flow> flows = presenter.injectAds(flowList);
            infoFlowWrapper.handleInfoFlowData(flows);
            adapter.addItems(flows);

            infoFlowWrapper.trackImpsAfterRefresh();
        }
    }

    @Override
    public void addRefreshFeeds(List<Flow> flowList) {
        Trace.d("addRefreshFeeds: flowList.size() = " + flowList);
        if (flowList != null && flowList.size() > 0) {
            hasNewFeeds = true;
            List<Flow> flows = presenter.injectAds(flowList);
            infoFlowWrapper.handleInfoFlowData(flows);
            if (adapter.getAllItems().isEmpty()) {
                adapter.setItems(flows);
            } else {
                // With items already shown, the new flows go in at index 0 of getAllItems and the
                // adapter is told to redraw everything.
                adapter.getAllItems().addAll(0, flows);
                adapter.notifyDataSetChanged();
            }

            infoFlowWrapper.trackImpsAfterRefresh();
        } else if (adapter.getAllItems().isEmpty()) {
            showEmptyView();
        }
    }

    @Override
    public void hideRetryView() {
        retryLayout.setVisibility(View.GONE);
    }

    @Override
    public void hideEmptyView() {
        emptyLayout.setVisibility(View.GONE);
    }

    public void postComment(String articleID, String comment, ArrayList<String> tokens) {
        // The large progress shown here is dismissed in onCompleted, after the success or failure
        // toast.
        showLargeProgress();
        ApiManager.getInstance().postCommentWithCallback(
                articleID,
                0L,
                comment,
                tokens,
                new DefaultHttpCallback<ArticleComment>() {
                    @Override
                    public void onSuccess(ArticleComment data) {
                        SafeToast.showShort(activity, "评论发布成功");
                    }

                    @Override
                    public void onFailure(int statusCode, String reason) {
                        super.onFailure(statusCode, reason);
                        SafeToast.showShort(activity, "评论发布失败");
                    }

                    @Override
                    public void onCompleted() {
                        dismissLargeProgress();
                    }
                });
    }


    public void showPopup(View view, boolean show) {
        if (getContext() == null) {
            return;
        }
        // The popup is built once, at screen width, on the first call; later calls only show it
        // below view or dismiss it.
        if (popupWindow == null) {
            FriendCircleActionTypeSelectioView popupView = new FriendCircleActionTypeSelectioView(getContext());
            popupWindow = PopupUtils.INSTANCE.createWindow(popupView, ScreenUtils.getScreenWidth());
            popupWindow.setAnimationStyle(com.sybevik.jianshu.R.style.PopupAnimationFadeIn);
            popupView.setMDismissClickListener(new Function1<Integer, Unit>() {
                @Override
                public Unit invoke(Integer index) {
                    // Index -1 counts as no selection and leaves list and tab as they are;
                    // otherwise the list is cleared, the presenter switches to that tab and the
                    // trace source is set for it.
                    if (index != -1 && presenter != null) {
                        adapter.removeAll();
                        presenter.switchTab(index, true);
                        feedTraceEvent.setSource(feedTraceEvent.getFriendCircleSource(index));
                    }
                    // A PopupDismissEvent is posted in both cases.
                    EventBus.getInstance().post(new PopupDismissEvent());
                    // Returns null to satisfy Function1<Integer, Unit> from Java.
                    return null;
                }
            });
        }
        if (show) {
            popupWindow.showAsDropDown(view);
        } else
            popupWindow.dismiss();
    }


    public void applyThemeToAdapters(ThemeManager.THEME theme) {
        BaseRecyclerViewAdapter adapter2 = adapter;
        // Both the feed adapter and the follow list adapter are notified, each only if it exists.
        if (adapter2 != null) {
            adapter2.notifyThemeChanged(theme);
        }
        if (followPresenter.getAdapter() != null) {
            followPresenter.getAdapter().notifyThemeChanged(theme);
        }
    }

    @Override
    public void showFollowList(boolean anim, PushingListEntity pushingListEntity) {
        boolean hasFollow = false;
        // A non-null entity with at least one subscription counts as having follows.
        if (pushingListEntity != null && pushingListEntity.subscriptions.size() > 0) {
            hasFollow = true;
        }
        if (hasFollow) {
            // When anim is false nothing changes, whether or not there are follows.
            if (anim) {
                if (adapter != null) {
                    adapter.setHeaderView(followListView);
                    adapter.notifyDataSetChanged();
                }
            }
        } else if (anim) {
            // With no follows, the header is removed if present and the feed presenter restarts.
            if (adapter.getHeader() != null) {
                adapter.setHeader(null);
                adapter.notifyDataSetChanged();
            }
            presenter.start();
        }
    }

    @Override
    public void loadAds() {
        // Any exception thrown during the ad pass is logged and swallowed.
        try {
            // When ads are skipped or new feeds have arrived, only the cache is refilled and
            // nothing is inserted.
            if (shouldSkipAds() || hasNewFeeds) {
                Trace.d("  : " +
                        "addAdLoadData" + " : "
                        + adCount + "adRealInsertCount:" + adInsertCount
                );
                // 确保 CacheAd 里面的数据能插进去
                reloadAds();
                return;
            }
            if (adapter == null) {
                return;
            }

            List<Flow> allFlowData = adapter.getAllItems();
            if (allFlowData == null || allFlowData.isEmpty()) {
                return;
            }

            // 计算数据 可加载广告数量
            int size = allFlowData.size() / 3;
            if (size == 0) {
                return;
            }
            // 只记录第一次计算出的数量
            if (!adsLoaded) {
                adCount = size;
            }
            // 广告缓存数组大小
            int cacheAdSize = presenter.getCachedAds().size();
            // 可加载的广告数量，控制在有缓存剩余时候
            int validLoadAdsSize = Math.min(cacheAdSize, size);

            Trace.d("  : " + "size-> " + size + "  adSize -> : " + cacheAdSize + "  adCount -> : " + validLoadAdsSize);

            if (validLoadAdsSize > 0) {
                insertAds(allFlowData, validLoadAdsSize);
            }
            // Set even when nothing was inserted, which fixes adCount from this point on.
            adsLoaded = true;
        } catch (Exception e) {
            Trace.e("Error loading ads: ", e);
        }
    }

    private void insertAds(List<Flow> allFlowData, int validLoadAdsSize) {
        // 用来计算位置的 常量
        final int MAGIC_NUMBER = 3;
        // Runs up to validLoadAdsSize times, each pass aiming at the slot for the current
        // adInsertCount.
        for (int loopCount = 1; loopCount <= validLoadAdsSize; loopCount++) {
            // 广告全部插完则退出
            if (isAdInsertComplete()) {
                return;
            }

            //因为从0开始到默认为1，所以要+1
            final int itemCount = MAGIC_NUMBER * adInsertCount + adInsertCount;
            //减一是因为从0开始
            final int targetAdPosition = itemCount - 1;
            Trace.d("flowIndex:" + targetAdPosition);
            // A target past the end of the list is skipped until more items exist.
            if (targetAdPosition < allFlowData.size()) {
                Flow flowData = allFlowData.get(targetAdPosition);

                //相邻两条广告数据不能一起展示
                boolean isAdjacentAdDataExists = flowData.getFlowType() == 20;
                // If the slot holds a type 20 item or takeNextAd returns null, adInsertCount does
                // not grow, so the remaining passes hit the same slot and also insert nothing.
                if (!isAdjacentAdDataExists && !hasNewFeeds) {
                    Flow itemAdFlow = presenter.takeNextAd();
                    if (itemAdFlow != null) {
                        Trace.d("插入的位置:" + targetAdPosition);
                        adapter.addItem(itemAdFlow, targetAdPosition);
                        adInsertCount += 1;
                    }

                }
            }
        }
    }

    /**
     * Empty marker posted on the bus; the consumer registered in onAttach reloads the follow
     * list's first page when it arrives.
     */
    public static class FollowListRefreshEvent {

    }
}
