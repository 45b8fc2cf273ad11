/*
 * Runs the discovery home tab: a RecyclerView feed whose first header holds a banner pager, a row
 * of horizontal sub-banner cards and a batch of topic tags. onAttach creates the HomePresenter and
 * stores the Activity before initView runs, so both exist when the adapter is built. The presenter
 * pushes data back through showBanners, showSubBanners, showNotes and onNotesLoaded. The feed
 * adapter's paging callbacks and the swipe gesture drive the presenter in turn. Event-bus
 * subscriptions made in onAttach are dropped in onDetach, and the banner auto-scroller and video
 * player follow the resume, pause, stop and visibility callbacks.
 */
package com.sybevik.jianshu.ui.discovery.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sybevik.jianshu.common.base.adapter.NoteListAdapter;
import com.sybevik.jianshu.common.base.fragment.BaseJianShuFragment;
import com.sybevik.jianshu.common.events.account.LoginStatusChangedEvent;
import com.sybevik.jianshu.common.exposure.list.helper.ExposureScrollHelper;
import com.sybevik.jianshu.common.exposure.list.tracker.ExposureTracker;
import com.sybevik.jianshu.common.util.FastClickUtils;
import com.sybevik.jianshu.common.util.ShortcutHelper;
import com.sybevik.jianshu.common.view.flowlayout.FlowLayout;
import com.sybevik.jianshu.common.view.flowlayout.TagAdapter;
import com.sybevik.jianshu.common.view.flowlayout.TagFlowLayout;
import com.sybevik.jianshu.common.widget.LoopViewpager.LoopViewPager;
import com.sybevik.jianshu.common.widget.LoopViewpager.LoopViewPagerAutoScroller;
import com.sybevik.jianshu.common.widget.refreshview.JSSwipeRefreshLayout;
import com.sybevik.jianshu.common.widget.viewpagerindicator.CirclePageIndicator;
import com.sybevik.jianshu.core.http.events.FollowChangedEvent;
import com.sybevik.jianshu.core.http.models.BannerRB;
import com.sybevik.jianshu.core.http.models.FeedTraceEvent;
import com.sybevik.jianshu.core.http.models.MyRecommendationsRb;
import com.sybevik.jianshu.core.http.models.SubBanneRb;
import com.sybevik.jianshu.core.http.models.flow.Flow;
import com.sybevik.jianshu.core.page.PageHideHelper;
import com.sybevik.jianshu.jsvideo.VideoPlayerManager;
import com.sybevik.jianshu.support.rxbus.events.OnFlowButtonClickUpdateEvent;
import com.sybevik.jianshu.support.rxbus.events.OnSpecialRecommendChangedEvent;
import com.sybevik.jianshu.ui.discovery.DiscoveryContract;
import com.sybevik.jianshu.ui.discovery.adapter.BannerAdapter;
import com.sybevik.jianshu.ui.discovery.adapter.DiscoveryFeedAdapter;
import com.sybevik.jianshu.ui.discovery.adapter.InspirationAdapter;
import com.sybevik.jianshu.ui.discovery.pluginview.adapter.RecommendAuthorAdapter;
import com.sybevik.jianshu.ui.discovery.presenter.HomePresenter;
import com.sybevik.jianshu.ui.user.collection.CollectionActivity;
import com.sybevik.jianshu.widget.HorizontalItemDecoration;
import com.obrovan.haruki.R;
import com.obrovan.jshulib.Analytics;
import com.obrovan.jshulib.PageTracker;
import com.obrovan.jshulib.discovery.IDiscoveryRefresh;
import com.obrovan.jshulib.discovery.RefreshToastHelper;
import com.obrovan.jshulib.discovery.ScrollStateHelper;
import com.obrovan.jshulib.exposure.report.ExposureReporter;

import io.reactivex.disposables.Disposable;
import jianshu.foundation.bus.EventBus;
import jianshu.foundation.bus.EventSubscriber;
import jianshu.foundation.util.DeviceUtil;
import jianshu.foundation.util.Theme;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HomePagerFragment extends BaseJianShuFragment
        implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, DiscoveryContract.View {

    private RecyclerView listView;
    private RecyclerView cardRecycler;

    private DiscoveryFeedAdapter feedAdapter;
    private BannerAdapter bannerAdapter;
    private InspirationAdapter subBannerAdapter;
    private ExposureTracker exposureTracker;
    private ScrollStateHelper scrollHelper;
    private TagFlowLayout tagFlowLayout;//专题推荐标签

    private LinearLayoutManager layoutManager;
    private LoopViewPager bannerPager;
    private CirclePageIndicator bannerIndicator;
    private LoopViewPagerAutoScroller bannerAutoScroll;
    private View dividerBelowBanner1;
    private View dividerBelowBanner2;
    private View dividerBelowBanner3;
    private TextView tvPopular;
    private View flBanner;
    private RefreshToastHelper refreshToastHelper;

    /**
     * Last RecyclerView scroll state, saved in onScrollStateChanged so that onScrolled can hand it
     * to the exposure tracker.
     */
    private int scrollState;
    private Activity activity;
    private LinearLayout titleLayout;
    /**
     * Tag index saved by the flow layout's selected callback in refreshTagAdapter; the next batch
     * change rotates the topic list to start here.
     */
    private ImageView placeCollectionImage;  //专题位置占位图
    private ImageView placeRlBannerImage;  //右侧滚动图和专题位置占位图（当右侧滚动图不显示的时候用）
    private HomePresenter presenter;
    /**
     * Starts as an empty list, and rotateSpecialTopics replaces it with a new rotated list rather
     * than reordering it in place.
     */
    private List<MyRecommendationsRb> specialTopics = new ArrayList<>();//标签的topic数据
    private int tagPosition = 0;
    /**
     * Spacer in the header whose height is set in initHeaderView; it is hidden once banners are
     * shown.
     */
    private View nullFlagView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateView(inflater, container, R.layout.fragment_home_page);
    }

    /**
     * Builds the feed list, its adapter, exposure tracking and scroll handling, then adds the
     * header. initHeaderView must come after the adapter is created because it attaches the header
     * to it.
     */
    @Override
    protected void initView(View rootView) {
        TextView mRefreshToastTv = (TextView) findView(R.id.refresh_toast);
        JSSwipeRefreshLayout refreshLayout = (JSSwipeRefreshLayout) findView(R.id.swipe_refresh_view);
        refreshLayout.setOnRefreshListener(this);
        setSwipeRefreshLayout(refreshLayout);
        listView = (RecyclerView) findView(R.id.lvFavorites);
        // activity is already set here because onAttach runs before the view is created.
        feedAdapter = new DiscoveryFeedAdapter(activity, listView, new FeedTraceEvent("发现页信息流", 1));
        feedAdapter.bindFragment(this);
        layoutManager = new LinearLayoutManager(activity);
        listView.setLayoutManager(layoutManager);
        listView.setAdapter(feedAdapter);
        listView.setItemAnimator(new DefaultItemAnimator());
        // The exposure tracker reads visible positions through the same layout manager the list
        // uses, so both must be this one instance.
        exposureTracker = new ExposureTracker(feedAdapter, new ExposureScrollHelper(layoutManager, listView));
        // Both the next-page and refresh-page callbacks ignore the page number and ask the
        // presenter for its next page; the presenter keeps track of paging itself.
        feedAdapter.setOnNextPageListener(new NoteListAdapter.OnNextPageListener() {
            @Override
            public void onNextPage(int nextPage) {
                presenter.loadNextPage();
            }
        });
        feedAdapter.setOnRefreshPageListener(new NoteListAdapter.OnRefreshPageListener() {
            @Override
            public void onRefreshPage(int nextPage) {
                presenter.loadNextPage();
            }
        });

        initHeaderView();
        refreshToastHelper = RefreshToastHelper.create(mRefreshToastTv);

        // The cast requires the parent fragment to implement IDiscoveryRefresh. Otherwise it
        // throws ClassCastException, and a null parent is passed on as null.
        IDiscoveryRefresh iDiscoveryRefresh = (IDiscoveryRefresh) getParentFragment();
        scrollHelper = new ScrollStateHelper();
        scrollHelper.setDiscoveryRefresh(iDiscoveryRefresh);
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                scrollState = newState;
                exposureTracker.onScrollStateChanged();
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                exposureTracker.onScrolled(scrollState);
                // Only the vertical delta is forwarded, so horizontal scrolling in the header card
                // row does not affect the parent refresh state.
                scrollHelper.onScrolled(dy, true);
            }
        });
    }

    @Override
    protected void loadData() {
        presenter.start();
    }

    @Override
    public void onVisible() {
        super.onVisible();
    }

    /**
     * Inflates the banner header without attaching it (attachToRoot false) and caches its child
     * views for the show* and applyTheme methods. Banner areas start hidden until showBanners gets
     * data.
     */
    private void initHeaderView() {

        View mHeaderView = LayoutInflater.from(getContext()).inflate(R.layout.layout_banner, listView, false);
        dividerBelowBanner1 = mHeaderView.findViewById(R.id.divider_below_banner1);
        dividerBelowBanner2 = mHeaderView.findViewById(R.id.divider_below_banner2);
        dividerBelowBanner3 = mHeaderView.findViewById(R.id.divider_below_banner3);
        tvPopular = mHeaderView.findViewById(R.id.tv_popular);
        flBanner = mHeaderView.findViewById(R.id.fl_banner);
        bannerPager = mHeaderView.findViewById(R.id.viewpager_banner);
        bannerIndicator = mHeaderView.findViewById(R.id.indicator_banner);
        tagFlowLayout = mHeaderView.findViewById(R.id.tag_flow_layout);
        cardRecycler = mHeaderView.findViewById(R.id.card_recycler);
        titleLayout = mHeaderView.findViewById(R.id.ll_title);
        nullFlagView = mHeaderView.findViewById(R.id.view_page_null_flag);
        ImageView ivTitle = mHeaderView.findViewById(R.id.iv_title);
        placeCollectionImage = mHeaderView.findViewById(R.id.iv_place_collection);
        placeRlBannerImage = mHeaderView.findViewById(R.id.iv_place_rl_banner);

        bannerPager.setVisibility(View.GONE);
        flBanner.setVisibility(View.GONE);
        cardRecycler.setItemAnimator(new DefaultItemAnimator());

        // Cards in the horizontal row are spaced by 20, in whatever unit HorizontalItemDecoration
        // applies.
        HorizontalItemDecoration horizontalItemDecoration = new HorizontalItemDecoration(getContext(), 0);
        horizontalItemDecoration.setSpace(20);
        cardRecycler.addItemDecoration(horizontalItemDecoration);
        cardRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

        //Banner 高度取屏幕宽度的一半
        ViewGroup.LayoutParams lp = bannerPager.getLayoutParams();
        // For example, a 1080 px wide screen gives a 540 px tall banner, a 2:1 ratio.
        lp.height = DeviceUtil.getScreenWidth() / 2;
        bannerPager.setLayoutParams(lp);

        // Tapping the title spins its icon and shows the next batch of topic tags, starting from
        // the saved tagPosition.
        titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.trackEvent(activity, "click_homepage_batch_change");
                RotateAnimation rotateAnimation = (RotateAnimation) AnimationUtils.loadAnimation(activity, com.sybevik.jianshu.R.anim.anim_rotate);
                ivTitle.startAnimation(rotateAnimation);
                refreshTagAdapter();
            }
        });

        tagFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // The position indexes specialTopics directly, which holds because the tag adapter
                // is built from this same list in refreshTagAdapter.
                if (specialTopics != null && specialTopics.size() > 0) {
                    MyRecommendationsRb specialTopic = specialTopics.get(position);
                    CollectionActivity.launch(activity, specialTopic.id + "", "发现页专题推荐");
                    if (!TextUtils.isEmpty(specialTopic.title)){
                        Analytics.trackTopicTagClick(activity, specialTopic.title);
                    }
                }
                // Returns true for every tap, including taps when the list is empty.
                return true;
            }
        });

        feedAdapter.addHeaderView(mHeaderView);

        //是否加入沉浸式状态栏
        if (Build.VERSION.SDK_INT > 21) {
            LinearLayout.LayoutParams bgParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ShortcutHelper.dp2px(45.0F) + ShortcutHelper.getStatusBarHeight(activity) / 2 + ShortcutHelper.dp2px(5.0F));
            nullFlagView.setLayoutParams(bgParams);
        } else {
            LinearLayout.LayoutParams bgParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ShortcutHelper.dp2px(45.0F));
            nullFlagView.setLayoutParams(bgParams);

        }
    }

    @Override
    public void onRefresh() {
        if (!FastClickUtils.isFastClick(listView)) {  //去除过快点击刷新
            // The scroll helper is reset before jumping to position 0, so the jump starts from a
            // clean state.
            scrollHelper.reset();
            listView.scrollToPosition(0);
            presenter.refresh();
            Analytics.trackEvent(getContext(), "homepage_exposure");
        } else {
            SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) findView(R.id.swipe_refresh_view);
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
        }
    }

    /**
     * Lazily rebuilds the adapter when the field is null, using getContext() and the current
     * listView. The code in this class builds it in initView.
     */
    public DiscoveryFeedAdapter getFeedAdapter() {
        if (feedAdapter == null) {
            feedAdapter = new DiscoveryFeedAdapter(getContext(), listView, new FeedTraceEvent("发现页信息流", 1));
            feedAdapter.bindFragment(this);
        }
        return feedAdapter;
    }

    @Override
    public void showBanners(List<BannerRB> banners) {
        if (banners != null && banners.size() > 0) {
            bannerAdapter = new BannerAdapter(getContext(), banners);
            bannerAdapter.setSource("推荐");
            bannerPager.setAdapter(bannerAdapter);
            bannerPager.setVisibility(View.VISIBLE);
            flBanner.setVisibility(View.VISIBLE);
            nullFlagView.setVisibility(View.GONE);
            bannerIndicator.setViewPager(bannerPager);
            if (banners.size() > 1) {
                bannerPager.setLocked(false);
                bannerIndicator.setVisibility(View.VISIBLE);
                // Any previous scroller is stopped before being replaced, so an old instance
                // cannot keep driving the pager after the banners change.
                if (bannerAutoScroll != null) {
                    bannerAutoScroll.stop();
                }
                bannerAutoScroll = new LoopViewPagerAutoScroller(bannerPager);
                // If this arrives before the fragment is resumed, the scroller is created but not
                // started; onResume then resumes it when the user-visible hint is set.
                if (isResumed()) {
                    bannerAutoScroll.start();
                }
            } else {
                if (bannerAutoScroll != null) {
                    bannerAutoScroll.stop();
                }
                bannerPager.setLocked(true);
                bannerIndicator.setVisibility(View.GONE);
            }
        } else {
            if (bannerAutoScroll != null) {
                bannerAutoScroll.stop();
            }
            bannerPager.setVisibility(View.GONE);
            flBanner.setVisibility(View.GONE);
        }
    }

    @Override
    public void showSubBanners(List<SubBanneRb> subBanneRbs) {
        if (subBanneRbs != null && subBanneRbs.size() > 0) {
            if (subBannerAdapter == null) {
                subBannerAdapter = new InspirationAdapter(activity);
                cardRecycler.setAdapter(subBannerAdapter);
            }
            if (subBannerAdapter.getItems() != null) {
                subBannerAdapter.getItems().clear();
            }
            subBannerAdapter.addItems(subBanneRbs);
            subBannerAdapter.refresh();

            placeRlBannerImage.setVisibility(View.GONE);
            cardRecycler.setVisibility(View.VISIBLE);
        } else {
            cardRecycler.setVisibility(View.GONE);
        }
    }

    @Override
    public void showNotes(List<Flow> notes) {
        if (notes != null) {
            hideLoading();
            feedAdapter.setItems(notes);
            ExposureReporter.report(getActivity());
        }
    }

    @Override
    public void onNotesLoaded(int refreshMode, boolean isRefresh, List<Flow> notes) {
        if (notes != null) {
            if (refreshMode == 1) {
                feedAdapter.addItems(notes);
            } else if (refreshMode == 2) {
                if (isRefresh) {
                    if (!notes.isEmpty()) {
                        // Removes the marker left by an earlier refresh so only one marker is ever
                        // in the feed.
                        removeRefreshItem(getFeedAdapter().getItems());
                        appendRefreshItem(notes);
                        // The count excludes the marker just appended: 8 new notes become 9 items,
                        // and the toast is told 8.
                        refreshToastHelper.show(notes.size() - 1);
                    }
                    // The list passed in must be mutable, because appendRefreshItem has already
                    // added to it before it is inserted at the top.
                    feedAdapter.addItems(0, notes);
                    if (notes.size() == 0) {
                        // An empty pull-to-refresh batch resets the presenter.
                        presenter.reset();
                    }
                } else {
                    feedAdapter.addItems(notes);
                }
            }
        }
    }

    // 100 为“刷新”提示条目的类型
    private void appendRefreshItem(List<Flow> notes) {
        // Creates a blank Flow whose only set property is type 100. This relies on getFlowObject()
        // returning a usable object for a new Flow.
        Flow refreshItem = new Flow();
        refreshItem.getFlowObject().setType(100);
        notes.add(refreshItem);
    }

    private void removeRefreshItem(List<Flow> notes) {
        // Goes through the adapter's own item list, so removal changes the adapter's data
        // directly. The break stops after the first marker found.
        Iterator<Flow> iterator = notes.iterator();
        while (iterator.hasNext()) {
            Flow entry = iterator.next();
            if (entry.getFlowObject().getType() == 100) {
                iterator.remove();
                break;
            }
        }
    }

    /**
     * Rotates the topics, then rebuilds the tag adapter with a fresh TextView per topic. The tag
     * layout is limited to two lines, and it reports a position that becomes the start of the next
     * batch.
     */
    private void refreshTagAdapter() {
        rotateSpecialTopics(tagPosition);
        // With no topics the current tags are left untouched.
        if (specialTopics != null && specialTopics.size() > 0) {
            TagAdapter<MyRecommendationsRb> mTagAdapter = new TagAdapter<MyRecommendationsRb>(specialTopics) {
                @Override
                public View getView(FlowLayout parent, int position, MyRecommendationsRb specialTopic) {
                    TextView tv = (TextView) LayoutInflater.from(activity).inflate(R.layout.tag_recommend, tagFlowLayout, false);
                    tv.setText(specialTopic.title);
                    return tv;
                }
            };
            tagFlowLayout.setMaxLines(2, new FlowLayout.OnSelectedListener() {
                @Override
                public void onSelected(int position) {
                    tagPosition = position;
                }
            });
            tagFlowLayout.setAdapter(mTagAdapter);
        }
    }

    //从指定位置开始轮转标签数据，使该位置的数据排在最前
    public void rotateSpecialTopics(int positon) {
        // The check uses the field tagPosition. The only caller passes that same field, so the two
        // values match. Example: topics [A,B,C,D,E] at position 3 become [D,E,A,B,C].
        if (tagPosition > 0) {
            List<MyRecommendationsRb> tempDatas = new ArrayList<>();
            for (int i = positon; i < specialTopics.size(); i++) {
                tempDatas.add(specialTopics.get(i));
            }
            for (int i = 0; i < positon; i++) {
                tempDatas.add(specialTopics.get(i));
            }
            specialTopics = tempDatas;
        }
    }

    @Override
    public void setPresenter(DiscoveryContract.Presenter presenter) {

    }

    @Override
    public void applyTheme(Theme.ThemeMode themeEnum, TypedValue typedValue) {
        super.applyTheme(themeEnum, typedValue);

        Resources.Theme theme = getContext().getTheme();
        View bottomLine = findView(R.id.the_bottom_line);
        if (bottomLine != null) {
            theme.resolveAttribute(com.sybevik.jianshu.R.attr.listview_divider, typedValue, true);
            bottomLine.setBackgroundResource(typedValue.resourceId);
        }

        if (dividerBelowBanner1 != null && dividerBelowBanner2 != null && dividerBelowBanner3 != null) {
            theme.resolveAttribute(com.sybevik.jianshu.R.attr.gray75, typedValue, true);
            dividerBelowBanner2.setBackgroundResource(typedValue.resourceId);
            theme.resolveAttribute(com.sybevik.jianshu.R.attr.listview_divider, typedValue, true);
            dividerBelowBanner1.setBackgroundResource(typedValue.resourceId);
            dividerBelowBanner3.setBackgroundResource(typedValue.resourceId);
        }

        if (tvPopular != null) {
            theme.resolveAttribute(com.sybevik.jianshu.R.attr.gray900, typedValue, true);
            // The attribute resolves to a colour resource id, which is then looked up through the
            // fragment resources.
            tvPopular.setTextColor(getResources().getColor(typedValue.resourceId));
        }

        if (subBannerAdapter != null) {
            subBannerAdapter.applyTheme(themeEnum);
        }
        feedAdapter.applyTheme(themeEnum);
    }

    @Override
    public void refreshFeedIfVisible() {
        if (isFragmentVisible()) {
            feedAdapter.refresh();
        }
    }

    @Override
    public void loadMore() {
        finishLoadMore();
    }

    @Override
    protected void onRetryLoad() {
        presenter.start();
    }

    private Disposable specialRecommendSubscription;
    private Disposable followSubscription;
    private Disposable flowButtonSubscription;
    private Disposable loginSubscription; // 监听登录状态事件

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        presenter = new HomePresenter(this);
        activity = (Activity) context;

        specialRecommendSubscription = EventBus.getInstance().subscribe(OnSpecialRecommendChangedEvent.class, new EventSubscriber<OnSpecialRecommendChangedEvent>() {
            @Override
            public void handleEvent(final OnSpecialRecommendChangedEvent event) {
                // A change that comes from registration resets the presenter before the reload.
                // Other changes reload without a reset.
                if (event != null && event.isFromRegister()) {
                    presenter.reset();
                }
                onRefresh();
            }
        });
        followSubscription = EventBus.getInstance().subscribe(FollowChangedEvent.class, new EventSubscriber<FollowChangedEvent>() {
            @Override
            public void handleEvent(final FollowChangedEvent event) {
                // Follow changes go only to the recommended-author adapter, and only if the feed
                // currently has one.
                RecommendAuthorAdapter recommendAuthorAdapter = feedAdapter.getRecommendAuthorAdapter();
                if (recommendAuthorAdapter != null) {
                    recommendAuthorAdapter.onFollowChanged(event);
                }
            }
        });
        flowButtonSubscription = EventBus.getInstance().subscribe(OnFlowButtonClickUpdateEvent.class,
                new EventSubscriber<OnFlowButtonClickUpdateEvent>() {
                    @Override
                    public void handleEvent(OnFlowButtonClickUpdateEvent event) {
                        // Only events with fromType 1 trigger a reload here.
                        if (1 == event.fromType) {
                            onRefresh();
                        }
                    }
                });

        // 监听登录状态变化事件
        loginSubscription = EventBus.getInstance().subscribe(LoginStatusChangedEvent.class, new EventSubscriber<LoginStatusChangedEvent>() {
            @Override
            public void handleEvent(LoginStatusChangedEvent event) {
                // Only a logout resets and reloads the feed; a login event is ignored.
                if (event != null && !event.isLoggedIn()) {
                    presenter.reset();
                    onRefresh();
                }
            }
        });
    }

    @Override
    public void onDetach() {
        EventBus.getInstance().unsubscribe(specialRecommendSubscription);
        EventBus.getInstance().unsubscribe(followSubscription);
        EventBus.getInstance().unsubscribe(flowButtonSubscription);
        EventBus.getInstance().unsubscribe(loginSubscription);
        activity = null;
        super.onDetach();
    }

    @Override
    public void onResume() {
        // Rebinds the banner pages and resumes auto-scroll only when the fragment is also marked
        // visible to the user.
        super.onResume();
        if (bannerAdapter != null) {
            bannerAdapter.notifyDataSetChanged();
        }
        if (bannerAutoScroll != null && getUserVisibleHint()) {
            bannerAutoScroll.resume();
        }
        Analytics.trackEvent(getContext(), "homepage_exposure");
        PageTracker.getInstance().onPageResume();
    }


    @Override
    public void onPause() {
        super.onPause();
        if (bannerAutoScroll != null) {
            bannerAutoScroll.stop();
        }
        // A floating player keeps playing but is marked inactive; any other player is stopped when
        // the page pauses.
        if (!VideoPlayerManager.getInstance().isFloating()) {
            VideoPlayerManager.getInstance().stop();
        } else {
            VideoPlayerManager.getInstance().setActive(false);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Playback stops on onStop even when the player was left floating in onPause.
        VideoPlayerManager.getInstance().stop();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (bannerAutoScroll != null) {
                bannerAutoScroll.resume();
            }
            if (scrollHelper != null) {
                scrollHelper.updateState(false);
            }
        } else {
            if (bannerAutoScroll != null) {
                bannerAutoScroll.stop();
            }
            VideoPlayerManager.getInstance().stop();
            PageHideHelper.onPageHidden();
        }
    }

    @Override
    public void onClick(View v) {
    }
}
