/*
 * Shows one article: a WebView renders the server's HTML through a template, a RecyclerView below
 * it holds comments and ads, and a scroll container coordinates the two while the toolbar slides
 * with finger scrolling. onCreate defers most setup to the decor view's queue, then asks
 * ArticleDetailController to load the article. loadDataSuccess receives the result and
 * showSubscribeCount handles a load error code. Many overridden callbacks answer requests from the
 * page through the bridge registered on the WebView, driving buying, rewards, subscriptions,
 * follows, audio and ad unlocks. Fields such as articleData, articleSlug and lastReadPosition are
 * written by these callbacks and read on pause, resume and destroy for progress and reading-time
 * reports.
 */
package com.obrovan.wireless.articleV2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity;
import com.sybevik.jianshu.common.base.theme.ThemeManager;
import com.sybevik.jianshu.common.glide.interceptor.GlideHeaderInterceptor;
import com.sybevik.jianshu.common.permission.PermissionHelper;
import com.sybevik.jianshu.common.rxjava.events.OnEditorNoteChangedEvent;
import com.sybevik.jianshu.common.rxjava.events.OnUpdateFlowDataEvent;
import com.sybevik.jianshu.common.rxjava.events.LoginStatusEvent;
import com.sybevik.jianshu.common.rxjava.events.PageJumpEvent;
import com.sybevik.jianshu.common.util.AESEncryptUtil;
import com.sybevik.jianshu.common.util.ActivityUtils;
import com.sybevik.jianshu.common.util.DeviceUiUtils;
import com.sybevik.jianshu.common.util.JsonUtils;
import com.sybevik.jianshu.common.util.SafeToast;
import com.sybevik.jianshu.common.util.ViewUtils;
import com.sybevik.jianshu.common.view.FollowButton;
import com.sybevik.jianshu.common.widget.dialogs.DialogHelper;
import com.sybevik.jianshu.common.widget.dialogs.DialogUtils;
import com.sybevik.jianshu.core.db.helper.ArticleDetailDaoHelper;
import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.endpoint.ApiHost;
import com.sybevik.jianshu.core.http.models.AudioModel;
import com.sybevik.jianshu.core.http.models.BuyRespModel;
import com.sybevik.jianshu.core.http.models.FeedTraceEvent;
import com.sybevik.jianshu.core.http.models.FreeNoteResp;
import com.sybevik.jianshu.core.http.models.NovelOrNoteBookSubscribeRB;
import com.sybevik.jianshu.core.http.models.OrderStatusRespModel;
import com.sybevik.jianshu.core.http.models.PreViewImgListModel;
import com.sybevik.jianshu.core.http.models.ResponseBean;
import com.sybevik.jianshu.core.http.models.TraceEventMessage;
import com.sybevik.jianshu.core.http.models.ad.IADEntity;
import com.sybevik.jianshu.core.http.models.article.ArticleContentParamModel;
import com.sybevik.jianshu.core.http.models.article.ArticleCoverModel;
import com.sybevik.jianshu.core.http.models.article.ArticleDetailModel;
import com.sybevik.jianshu.core.http.models.article.BookRespModel;
import com.sybevik.jianshu.core.http.models.article.H5BaseObject;
import com.sybevik.jianshu.core.http.models.article.ParagraphContentParamModel;
import com.sybevik.jianshu.core.http.models.article.RewardTargetModel;
import com.sybevik.jianshu.core.http.models.article.UserModel;
import com.sybevik.jianshu.core.http.models.flow.Mon;
import com.sybevik.jianshu.core.http.models.pay.BuyModel;
import com.sybevik.jianshu.core.http.models.pay.NoteExtraInfoModel;
import com.sybevik.jianshu.core.jsbridge.AbsJsBridge;
import com.sybevik.jianshu.core.jsbridge.util.JsBridgeUtil;
import com.sybevik.jianshu.core.user.UserSessionManager;
import com.sybevik.jianshu.core.utils.ApiUrls;
import com.sybevik.jianshu.core.utils.LoginChecker;
import com.sybevik.jianshu.core.utils.TimeUtils2;
import com.sybevik.jianshu.jspay.manager.BuyManager;
import com.sybevik.jianshu.jspay.manager.PayTrackEventManager;
import com.sybevik.jianshu.jspay.manager.RewardPorcessorManager;
import com.sybevik.jianshu.jspay.pay.BoughtUserListDialog;
import com.sybevik.jianshu.jspay.reward.ChooseRewardTypeDialog;
import com.sybevik.jianshu.jspay.reward.NoteShareContent;
import com.sybevik.jianshu.jspay.reward.RewardDialog;
import com.sybevik.jianshu.jspay.reward.RewardRecordPopup;
import com.sybevik.jianshu.jspay.reward.RewardShareDialog;
import com.sybevik.jianshu.jspay.reward.ShareGiftDialog;
import com.obrovan.article.R;
import com.obrovan.jshulib.ad.FlowAdVisitor;
import com.obrovan.jshulib.ad.InterstitialAdVisitor;
import com.obrovan.jshulib.ad.OnInterstitialListener;
import com.obrovan.jshulib.ad.RewardVideoAdVisitor;
import com.obrovan.jshulib.ad.listener.OnRequestFlowAdListener;
import com.obrovan.jshulib.ad.util.OnReWardCompleteListener;
import com.obrovan.jshulib.comment.activity.CommentDialogActivity;
import com.obrovan.jshulib.flow.holder.OnAdListenerCallBack;
import com.obrovan.jshulib.manager.ArticleClickedCache;
import com.obrovan.jshulib.manager.ReaderCacheManager;
import com.obrovan.jshulib.manager.StringStateHolder;
import com.obrovan.jshulib.urlroute.RoutesUtil;
import com.obrovan.jshulib.urlroute.UrlRouter;
import com.obrovan.jshulib.utils.LanRenAdsManager;
import com.obrovan.jshulib.utils.NoteTrackUtils;
import com.obrovan.jshulib.widget.AvatarWidgetImageView;
import com.obrovan.jshulib.widget.IChapterItemContent;
import com.obrovan.jshulib.widget.dialogs.PushReminderDialog;
import com.obrovan.jshulib.widget.like.dialog.BaseLikeInteractionDialog;
import com.obrovan.jshulib.widget.like.dialog.LikeEnergyOperator;
import com.obrovan.wireless.articleV2.comment.ArticleCommentOperator;
import com.obrovan.wireless.articleV2.detail.ArticleStatusView;
import com.obrovan.wireless.articleV2.detail.NovelSubscribeView;
import com.obrovan.wireless.articleV2.util.ArticleDisplayHelper;
import com.obrovan.wireless.articleV2.util.ArticleNavigator;
import com.obrovan.wireless.articleV2.util.CostTracker;
import com.obrovan.wireless.articleV2.helper.StatsRecordManager;
import com.obrovan.wireless.articleV2.jsbrige.ArticleJsBridgeCallback;
import com.obrovan.wireless.articleV2.jsbrige.X5ArticleJsBridge;
import com.obrovan.wireless.articleV2.preview.ArticleImagePreviewActivity;
import com.obrovan.wireless.articleV2.reload.ArticleReloadRuleMgr;
import com.obrovan.wireless.articleV2.template.ArticleTemplateManager;
import com.obrovan.wireless.articleV2.view.ArticleBottomBar;
import com.obrovan.wireless.articleV2.view.DetailRecyclerView;
import com.obrovan.wireless.articleV2.view.DetailScrollView;
import com.obrovan.wireless.articleV2.view.DetailWebView;
import com.obrovan.wireless.articleV2.view.listener.OnLoadFinishedListener;
import com.obrovan.wireless.articleV2.widgets.ArticlePopupMenu;
import com.obrovan.wireless.articleV2.widgets.CollectionPopupWindow;
import com.obrovan.wireless.articleV2.widgets.FontSizePopup;
import com.obrovan.wireless.articleV2.widgets.ManagedCollectPopup;
import com.obrovan.wireless.tracker.AnalysisParams;
import com.obrovan.wireless.tracker.EventTracker;
import com.obrovan.wireless.tracker.HandpickPushTracker;
import com.obrovan.wireless.tracker.QianEventReporter;
import com.obrovan.wireless.tracker.TrackingReporter;
import com.obrovan.wireless.tracker.UrlReporter;
import com.welvodor.overseas.ad.cache.CachedAd;
import com.welvodor.overseas.ad.cache.CachedNativeAd;
import com.welvodor.overseas.ad.cache.RewardAdCache;
import com.welvodor.overseas.adView.DetailAdsView;
import com.welvodor.overseas.adView.Position54AdCache;
import com.welvodor.overseas.manager.NativeAdManager;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jianshu.foundation.bus.BusinessBus;
import jianshu.foundation.event.EventBus;
import jianshu.foundation.event.SafeConsumer;
import jianshu.foundation.util.AuthSignUtils;
import jianshu.foundation.util.GsonUtil;
import jianshu.foundation.util.ImageUrlUtil;
import jianshu.foundation.util.LogUtil;
import jianshu.foundation.util.ParseUtil;
import jianshu.foundation.util.ScreenUtils;
import jianshu.foundation.util.SettingsUtil;
import jianshu.foundation.util.TraceLog;

import kotlin.Pair;

import org.jetbrains.annotations.NotNull;

/**
 * The toolbar, WebView and comment list get touch listeners that return their own consumption
 * result without calling performClick, which is what this lint suppression covers.
 */
@SuppressLint("ClickableViewAccessibility")
public class X5ArticleDetailActivity extends BaseJianShuActivity implements ArticleJsBridgeCallback,
        View.OnClickListener, NovelSubscribeView, ArticleStatusView, View.OnTouchListener, IChapterItemContent, BuyManager.OnBuyListener {

    /**
     * True from an animator's start callback until its end callback. While it is true,
     * scroll-driven toolbar moves are skipped and no second show or hide animation starts.
     */
    public boolean isAnimating;
    private final PermissionHelper permissionHelper = new PermissionHelper(this);
    /**
     * onDestroy drops all of its pending callbacks and messages.
     */
    final Handler handler = new Handler();
    private GestureDetector gestureDetector;
    /**
     * Kept between touch events: each WebView touch passes the previous pair to filterTouchEvent,
     * whose lambda stores the updated pair here.
     */
    private float likeOffsetX;
    private float likeOffsetY;
    private ArticlePopupMenu moreMenu;
    private LinearLayout toolbarRoot;
    private ViewGroup articleLoadingView;
    DetailWebView articleWebView;
    RelativeLayout rl_bottom_generate_img_share;
    private AvatarWidgetImageView avatarView;
    /**
     * Null until loadDataSuccess runs. onClick, onOptionsItemSelected and handleMenuItem return
     * early while it is null, but several bridge callbacks use it without a check and so assume
     * the article has loaded.
     */
    private ArticleDetailModel articleData;

    private Toolbar toolbar;

    private DialogHelper loadingDialog;


    /**
     * Starts as the slug taken from the intent. loadDataSuccess overwrites it with the article's
     * numeric id as a string, so later reloads, popups, snapshot URLs and the trace tag receive
     * the id.
     */
    private String articleSlug;

    /**
     * Non-empty only when the trace message carries a lucky-prize source. Every lucky_prize_*
     * event is sent only in that case.
     */
    private String luckyPrizeSource;

    /**
     * A copy of the latest ACTION_DOWN on the WebView. showAudioPopup reads its raw Y and does
     * nothing while this is null.
     */
    private MotionEvent lastTouchEvent;

    /**
     * Stays -1 until setNoteId is called; nothing else in this class writes it.
     */
    private long noteId = -1;
    private ImageView s_iv_toolbar_chapterlist;

    private TextView nicknameView;
    private ArticleBottomBar bottomView;

    public ArticleDetailController articlePresenter;
    private FollowButton followButton;

    public ArticleActionController actionHelper;

    public AbsJsBridge jsBridge;

    private CollectionPopupWindow collectionPopupWindow;

    private FontSizePopup displayDialog;

    private ManagedCollectPopup collectionDialog;

    private RewardDialog rewardDialog = null;

    private TraceEventMessage traceEvent = new TraceEventMessage();

    private FlowAdVisitor flowAdVisitor;

    private RewardVideoAdVisitor rewardVideoAdVisitor;

    private InterstitialAdVisitor interstitialAdVisitor;

    private ArticleActionPresenter bottomPresenter;

    private DetailScrollView scrollView;

    public DetailRecyclerView articleContentList;

    private ArticleCommentOperator commentOperator;

    /**
     * Toolbar 当前偏移量，主要是滑动冲突的时候，复位当前显示出来的 Toolbar
     */
    private int toolbarOffset = 0;
    /**
     * Pixel size of 47.5dp, set in initView. toolbarOffset is always clamped to the range
     * [-toolbarMaxOffset, 0].
     */
    private int toolbarMaxOffset;
    /**
     * True between ACTION_DOWN or ACTION_MOVE and ACTION_UP or ACTION_CANCEL on the WebView or the
     * comment list. Scroll-driven toolbar moves happen only while it is true, so scrolling that
     * continues after the finger lifts leaves the toolbar where it is.
     */
    private boolean isTouchingContent;

    /**
     * Read from the KEY_BOOLEAN extra. When true, onLoadFinished scrolls to the comment area
     * instead of restoring a read position.
     */
    private boolean openedFromLink = false;

    /**
     * The latest WebView scroll Y. It is saved on pause and handed back to the controller before a
     * reload after a purchase or an ad unlock, so the reloaded page can reopen at the same spot.
     */
    private int lastReadPosition;
    /**
     * Set 200 ms after the page finishes loading. The scroll listeners touch bottomView and
     * commentOperator only once it is true.
     */
    private boolean isWebLoaded = false;
    /**
     * Set when playing audio first needs a purchase. onLoadFinished plays the audio once after the
     * paid reload and then clears the flag.
     */
    private boolean needAudioPlay = false;
    private BookRespModel bookModel;

    /**
     * Reset on every resume. onPause and trackReadingStats measure reading time from it, so each
     * resume-to-pause span is reported separately.
     */
    private long open_time;
    /**
     * Measured 200 ms after load. It is 0 before then, which keeps the read-complete check
     * switched off.
     */
    private int webViewHeight;
    private int readPosition;
    /**
     * Once true it stays true for the rest of the activity; nothing here resets it.
     */
    private boolean isReadComplete;
    /**
     * True for 200 ms around a code-driven jump, so that jump does not count toward read
     * completion.
     */
    private boolean isProgramScroll;
    /**
     * Sum of the absolute scroll deltas in both directions. For example, scrolling down 300 and
     * then up 100 gives 400.
     */
    private int webScrollDistance;
    /**
     * Cache for getCoverImages; null means the page has not been asked yet.
     */
    private ArrayList<String> coverImageUrls;
    /**
     * Cache for getContentHtml. It stays null if the page's reply fails to parse, so the next call
     * asks again.
     */
    private ArticleContentParamModel contentParamModel;
    /**
     * Created lazily by getBuyManager. onActivityResult forwards results to it only once it
     * exists.
     */
    private BuyManager buyManager;
    /**
     * Replaced at each startRewardFlow and null until the first one, which is why the order
     * callbacks check it.
     */
    private RewardPorcessorManager rewardPorcessorManager;
    private StatsRecordManager statsRecordManager;
    private FrameLayout mBottomADLayout;

    @Override
    protected int getReplaceableViewId() {
        return R.id.error_view;
    }

    /**
     * Returns false and routes to the login screen when the user is logged out. Callers stop their
     * action on false and do not resume it after login; only onLoginStatusChange reloads the
     * article.
     */
    private boolean checkLogin() {
        if (!LoginChecker.isLoggedIn()) {
            BusinessBus.post(this, "login/callCommonLoginActivity");
            return false;
        }
        return true;
    }

    /**
     * Clears all data held through the WebStorage API. The view is detached from its parent before
     * it is emptied and destroyed. Runs from onDestroy.
     */
    private void releaseWebView() {
        if (articleWebView != null) {
            WebStorage.getInstance().deleteAllData();
            ViewGroup parent = (ViewGroup) articleWebView.getParent();
            if (parent != null) {
                parent.removeView(articleWebView);
            }
            articleWebView.removeAllViews();
            articleWebView.destroy();
        }
    }

    /**
     * When the intent's URI is one UrlRouter accepts, the slug is its last path segment: a/b/xyz
     * gives xyz, and because split drops trailing empty strings, a/b/ gives b. Otherwise the
     * article_id extra is used. Any exception ends parsing silently and leaves the fields not yet
     * set at their defaults.
     */
    private void parseIntentData() {
        try {
            Intent intent = getIntent();
            Uri data = intent.getData();
            if (data != null && UrlRouter.isMatchedUrl(data.toString(), this)) {
                String[] segments = data.toString().split("/");
                articleSlug = segments[segments.length - 1];
            } else {
                articleSlug = getIntent().getStringExtra("article_id");
            }
            openedFromLink = intent.getBooleanExtra("KEY_BOOLEAN", false);
            // This replaces the field's default instance, so traceEvent may be null afterwards.
            // Later uses check for null and fall back to a fixed source label.
            traceEvent = (TraceEventMessage) intent.getSerializableExtra("KEY_DATA");
            if (!TextUtils.isEmpty(traceEvent.getLuckyPrizeSource())) {
                luckyPrizeSource = traceEvent.getLuckyPrizeSource();
                Map<String, String> map = new HashMap<>();
                map.put("slug", articleSlug);
                map.put("page_from", luckyPrizeSource);
                EventTracker.trackEventMap(this, "lucky_prize_content_show", map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the toolbar, scroll container and author views and wires their clicks. The avatar
     * and nickname start hidden; the WebView scroll listener shows them past 10 px.
     */
    @Override
    protected void initView() {
        toolbarRoot = findViewById(R.id.x5_artivle_toolbar_root);
        toolbar = findViewById(R.id.article_toolbar);
        scrollView = findViewById(R.id.detail_scrollView);
        FrameLayout adsRateLayout = findViewById(R.id.mAdsRateClickLayout);
        avatarView = findViewById(R.id.iv_toolbar_avatar);
        s_iv_toolbar_chapterlist = findViewById(R.id.iv_toolbar_chapterlist);
        nicknameView = findViewById(R.id.tv_toolbar_nickname);
        rl_bottom_generate_img_share = findViewById(R.id.rl_bottom_generate_img_share);
        rl_bottom_generate_img_share.setOnClickListener(this);

        s_iv_toolbar_chapterlist.setOnClickListener(this);
        toolbar.setOnTouchListener(this);
        avatarView.setOnClickListener(this);
        nicknameView.setOnClickListener(this);
        nicknameView.setVisibility(View.GONE);
        avatarView.setVisibility(View.GONE);

        articleLoadingView = findViewById(R.id.article_loading);

        // The view builder is reused: each set of attribute calls configures the next build(),
        // which returns the themed view. The first build produces the follow button, and the later
        // two only theme the separator lines.
        mViewBuilder.setUnusedAttr(R.id.btn_follow);
        mViewBuilder.setBackgroundAttr(R.attr.selector_shap_guanzhu);
        followButton = (FollowButton) mViewBuilder.build();
        followButton.setTextColor(R.color.selector_text_color_white_gray);
        followButton.setPlus(R.drawable.zt_icon_guanzhu);
        followButton.setOnClickListener(this);

        setSupportActionBar(toolbar);
        toolbar.setTitle("");
        toolbarMaxOffset = DeviceUiUtils.dpToPx(47.5f);
        // Scroll offsets move the toolbar, and a finger lift or cancel snaps it fully shown or
        // hidden. Whether the container may intercept a scroll is delegated to the like
        // interaction dialog's check.
        scrollView.setIOnScrollOffsetListener(this::moveToolbar);
        scrollView.setOnScrollInterceptConditionScanner(event -> BaseLikeInteractionDialog.Companion.assertInteractionDialogVisibility(X5ArticleDetailActivity.this));
        scrollView.setIOnTouchUpOrCancleListener(this::onToolbarTouchUp);
        // Checks isWebLoaded because bottomView and commentOperator are created later in the
        // deferred setup, and the refresh should start only after the page has loaded.
        scrollView.setOnScrollChangeListener(() -> {
            if (isWebLoaded) {
                bottomView.refreshCommentWidget();
                commentOperator.toggleADExpose();
            }
        });

        mViewBuilder.setUnusedAttr(R.id.titlebar_separate_line);
        mViewBuilder.setDefaultBackground();
        mViewBuilder.build();

        mViewBuilder.setUnusedAttr(R.id.line_divider);
        mViewBuilder.setDefaultBackground();
        mViewBuilder.build();

        detailAdsView = findViewById(R.id.mAdsLayout);
    }

    public ArticleDetailModel getArticleData() {
        return articleData;
    }

    public String getArticleSlug() {
        return articleSlug;
    }

    /**
     * Registers this activity as the buy listener when it creates the manager, so order and
     * payment results arrive at onCreateOrderSuccess, onOrderSuccess, onOrderFailed and
     * onPaySuccess.
     */
    public BuyManager getBuyManager() {
        if (buyManager == null) {
            buyManager = new BuyManager(this);
            buyManager.setOnBuyListener(this);
        }
        return buyManager;
    }

    /**
     * 获取文章Id
     */
    public long getNoteId() {
        return noteId;
    }

    /**
     * 设置文章Id
     */
    public void setNoteId(long noteid) {
        this.noteId = noteid;
    }

    public void hideLoadingView() {
        if (articleLoadingView != null && articleLoadingView.getVisibility() == View.VISIBLE) {
            articleLoadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Dispatches on the request code. After the matching branch, every result is also passed to
     * the buy manager if one exists, except a 997 result that came back without data.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request 2170, result 3002 sets the same result and reloads, 3003 sets it and leaves
        // the page, and 3006 only reloads. Other result codes do nothing here.
        if (requestCode == 2170) {
            if (resultCode == 3002) {
                setResult(3002);
                refresh();
            } else if (resultCode == 3003) {
                setResult(3003);
                onBackPressed();
            } else if (resultCode == 3006) {
                refresh();
            }
        } else if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
            if (collectionDialog != null) collectionDialog.refresh();
        } else if (requestCode == 257) {
            if (resultCode == Activity.RESULT_OK) {
                if (commentOperator != null) commentOperator.handleAddCommentResult(data);
            }
        } else if (requestCode == 12 && resultCode == Activity.RESULT_OK && rewardDialog != null) {
            String payMethod = data.getStringExtra("payMethod");
            rewardDialog.onUpdatePayMethod(payMethod);
        } else if (requestCode == 14) {
            if (resultCode == Activity.RESULT_OK) {
                // With RESULT_OK, pay_result selects the outcome: success closes the reward dialog
                // and runs the success path, and any unknown value falls through to the failure
                // toast.
                String result = data.getExtras().getString("pay_result");
                if ("success".equals(result)) {
                    rewardDialog.dismiss();
                    onRewardSuccess();
                } else if ("fail".equals(result)) {
                    SafeToast.showResId(this, R.string.reward_fail);
                    // The error details are logged only when logging is enabled.
                    if (LogUtil.isEnabled()) {
                        String errorMsg = data.getExtras().getString("error_msg");
                        String extraMsg = data.getExtras().getString("extra_msg");
                        TraceLog.traceWithTag("MSGG", "result " + result + ", errorMsg " + errorMsg + ", extraMsg " + extraMsg);
                    }
                } else if ("invalid".equals(result)) {
                    SafeToast.showResId(this, R.string.not_installed_wx_alipay);
                } else if ("cancel".equals(result)) {
                    SafeToast.showResId(this, R.string.pay_cancle);
                } else {
                    SafeToast.showResId(this, R.string.reward_fail);
                }
            } else {
                SafeToast.showResId(this, R.string.reward_fail);
            }
        } else if (requestCode == 997) {
            // Returns before the buy manager sees this result when no data came back.
            if (data == null) return;
            if ("reward_article".equals(data.getStringExtra("pay_reward_type"))) {
                showRewardResult(resultCode);
            }
        }
        if (this.buyManager != null)
            this.buyManager.buyResult(requestCode, resultCode, data);
    }

    /**
     * Found in initView. loadDetailAds runs after initView in the deferred setup, so it is set by
     * then.
     */
    private DetailAdsView detailAdsView;

    /**
     * 展示详情页面的广告
     */
    private void loadDetailAds() {
        // There are three cases. If the view says it should not show, it is hidden. If a cached ad
        // is queued, the view refreshes from the cache. Otherwise a flow ad is requested and the
        // first entry of a non-empty reply is shown. Request errors and empty replies leave the
        // view as it is.
        if (!detailAdsView.getAdShow()) {
            TraceLog.traceDefault("mDetailAdsView  不需要展示");
            detailAdsView.setVisibility(View.GONE);
            return;
        } else {
            //  有缓存前置广告
            if (!Position54AdCache.getInstance().isQueueEmpty()) {
                TraceLog.traceWithTag("LanRen", "广告数据不为空 ");
                detailAdsView.refreshAd();
            } else {
                TraceLog.traceDefault("mDetailAdsView  需要展示");
                flowAdVisitor.requestArticleFlowAd(new OnRequestFlowAdListener() {
                    @Override
                    public void onSuccess(@Nullable List<? extends IADEntity> list) {
                        TraceLog.traceDefault("mDetailAdsView  返回广告");
                        if (list != null && !list.isEmpty()) {
                            // The cast expects CachedAd entries; any other type throws here.
                            CachedAd ad = (CachedAd) list.get(0);
                            detailAdsView.showAd(ad);
                        } else {
                            TraceLog.traceDefault("mDetailAdsView  返回广告 为空");
                        }
                    }

                    @Override
                    public void onError(int i, @Nullable String s, @NonNull String s1) {

                    }
                });
            }
        }

    }

    /**
     * Needs mBottomADLayout, which initCommentRecyclerView finds. If it is missing, this logs and
     * returns.
     */
    private void loadBottomAds() {
        TraceLog.traceWithTag("LanRen", "【X5ArticleDetailActivity】 [loadBottomAds] showLanRenAd: " + LanRenAdsManager.getInstance().isLanRenSource()
                + " & nativeId: " + LanRenAdsManager.getInstance().getSourceCodeAt1006() + " & " + LanRenAdsManager.getInstance().getBottomLoopInterval());
        if (mBottomADLayout == null) {
            TraceLog.traceWithTag("LanRen", "【X5ArticleDetailActivity】 [loadBottomAds] mBottomADLayout is null");
            return;
        }
        NativeAdManager.getInstance().init(this, mBottomADLayout);
    }

    /**
     * Creates the recorder once and restarts it on every resume. Each record callback rebinds the
     * bottom bar to the controller's current article.
     */
    private void startStatsRecording() {
        if (statsRecordManager == null) {
            statsRecordManager = StatsRecordManager.create(this);
            statsRecordManager.setOnRecordListener(s -> {
                if (bottomView != null) {
                    bottomView.bindArticle(articlePresenter.getArticle());
                }
            });
        }
        statsRecordManager.start();
    }

    private void pauseStatsRecording() {
        if (statsRecordManager != null) {
            statsRecordManager.pause();
        }
    }

    /**
     * Uses the same trace tag as registerAudioListeners, so it removes the listeners registered
     * under the current slug.
     */
    private void unregisterAudioListeners() {
        BusinessBus.post(this, "audio/unregister_listeners", getTraceTag());
    }

    /**
     * Nothing happens when the article has no audio. Audio that needs buying requires login, sets
     * needAudioPlay and starts the buy flow, so it plays after the paid reload finishes. Any other
     * audio goes straight to playAudio with the given status.
     */
    @Override
    public void onChangeAudioPlayStatus(int status) {
        AudioModel audio = articleData.getAudio();
        if (audio == null) {
            return;
        }

        audio.setNote(articleData);
        audio.setCover(articleData.getListImage());

        BusinessBus.post(this, "audio/set_sponsor", getTraceTag());
        if (audio.isNeedBuy()) {
            if (!checkLogin()) return;
            needAudioPlay = true;
            startBuyFlow();
            EventTracker.trackEventAndLog(this, "open_audio_pay_alert");
            PayTrackEventManager.Companion.getMEventmodel().setAudioPay(true);
        } else {
            playAudio(audio, status);
        }
    }

    /**
     * Every path, including the early returns, reports the click to the analytics helper before
     * leaving. Clicks are ignored while no article is loaded, or when they follow the previous
     * click too quickly.
     */
    @SensorsDataInstrumented
    @Override
    public void onClick(View view) {
        if (articleData == null) {
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
            return;
        }
        if (ViewUtils.isRapidClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
            return;
        }
        if (view.getId() == R.id.rl_bottom_generate_img_share) { // 生成图片分享
            // 检查是否文章太长
            getSelectionHtml(contentModel -> {
                // Asks the page for its selection HTML. HTML longer than 1024 * 1024 = 1,048,576
                // characters is refused with a toast, and empty or missing HTML does nothing.
                // Otherwise the presenter's article takes the cover flag and the HTML as its free
                // content before the cover images are fetched for the share callback.
                boolean articleTooLong = false;
                if (contentModel != null && contentModel.getArgs() != null) {
                    String html = contentModel.getArgs().getHtml();
                    if (!TextUtils.isEmpty(html)) {
                        if (html.length() > 1024 * 1024) {
                            articleTooLong = true;
                        }
                        if (articleTooLong) {
                            SafeToast.showShort(this, getString(R.string.article_too_long));
                            return;
                        }
                        ArticleDetailModel article = articlePresenter.getArticle();
                        if (article != null) {
                            article.setCanUserCover(contentModel.getArgs().getCanUseCover());
                            article.setFree_content(contentModel.getArgs().getHtml());
                            getCoverImages(new ArticleShareCallback(X5ArticleDetailActivity.this, article));
                        }
                    }
                }
            });
        } else if (view.getId() == R.id.iv_toolbar_avatar || view.getId() == R.id.tv_toolbar_nickname) {
            BusinessBus.post(this, "mainApps/toUserCenter", articleData.getUser().getId(), "文章页");
        } else if (view.getId() == R.id.iv_toolbar_chapterlist) {
            showChapterList();
        } else if (view.getId() == R.id.btn_follow) {
            articlePresenter.toggleFollowAuthor("文章页顶栏");
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Inflating the layout comes first, and most other setup is deferred.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If inflation throws, the activity shows a toast, reports the exception and returns
        // before any other setup, so none of the views or controllers below exist.
        try {
            setContentView(R.layout.activity_x5_detail_v2);
        } catch (Throwable tr) {
            //没有安装 WebView 的时候会导致崩溃
            tr.printStackTrace();
            SafeToast.showShort(this, "No WebView installed!");
            BusinessBus.post(null, "mainApps/postException2Bugly", tr);
            return;
        }
        // Starts the timing sequence that later begin and end calls in loadDataSuccess and the
        // WebView load listener extend, and that onLoadFinished reports.
        CostTracker.getInstance().reset();
        CostTracker.getInstance().begin("ui_create_cost");
        ArticleTemplateManager.getInstance().loadTemplate(1001);
        loadingDialog = new DialogHelper(this);
        this.articlePresenter = new ArticleDetailController(this, this);
        this.actionHelper = new ArticleActionController(this, this);
        this.flowAdVisitor = new FlowAdVisitor();
        Position54AdCache.getInstance().preloadAd();
        // This runs from the decor view's queue after onCreate returns, and its order matters. The
        // intent is parsed before anything needs the slug or trace source. The WebView, comment
        // list and bottom bar must exist before initCommentOperator takes them. mBottomADLayout is
        // found before loadBottomAds uses it. Until this runs, bottomView, jsBridge and
        // commentOperator are null.
        getWindow().getDecorView().post(() -> {
            parseIntentData();
            initView();
            initWebView();
            initCommentRecyclerView();
            initBottomView();
            initCommentOperator();
            articlePresenter.setTrackSource(traceEvent != null ? traceEvent.getSource() : "未知");
            articlePresenter.loadArticle(articleSlug);
            loadBottomAds();
            loadDetailAds();
        });

    }

    /**
     * Links the bar and its presenter in both directions. The presenter gets its article and
     * starts only in loadDataSuccess.
     */
    private void initBottomView() {
        bottomView = new ArticleBottomBar(this, mViewBuilder);
        bottomPresenter = new ArticleActionPresenter(bottomView);
        bottomView.setPresenter(bottomPresenter);
        bottomView.setFromLabel(traceEvent != null ? traceEvent.getSource() : "未知");
    }

    /**
     * 初始化评论视图
     */
    private void initCommentOperator() {
        // Takes the list, scroll container, bottom bar and WebView by reference, so all of them
        // must be created before this runs.
        commentOperator = new ArticleCommentOperator(this, articleContentList);
        commentOperator.setMScrollView(scrollView);
        commentOperator.setMBottomActionView(bottomView);
        commentOperator.setMWebView(articleWebView);
        commentOperator.setMReadNoteFromLabel(traceEvent != null ? traceEvent.getSource() : "未知");
    }

    /**
     * Mirrors the WebView scroll logic for the comment list. When the web content is shorter than
     * the container's maximum, the author views stay hidden. Otherwise finger scrolling moves the
     * toolbar by -dy, so scrolling the list down 20 px slides the toolbar up 20 px.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            TraceLog.traceWithTag("DetailRecyclerView", "dy:" + dy);
            if (scrollView.getIsWebShortThanMax()) {
                nicknameView.setVisibility(View.GONE);
                avatarView.setVisibility(View.GONE);
                followButton.setVisibility(View.GONE);
            } else {
                if (!isAnimating && isTouchingContent) {
                    moveToolbar(-dy);
                }
            }
        }
    };

    private void initCommentRecyclerView() {
        mBottomADLayout = findViewById(R.id.mBottomADLayout);
        articleContentList = findViewById(R.id.article_comment_recyclerview);
        articleContentList.setLayoutManager(new LinearLayoutManager(X5ArticleDetailActivity.this));
        articleContentList.addOnScrollListener(scrollListener);
        // Tracks whether a finger is on the list, and snaps the toolbar on lift or cancel. Whether
        // the list consumes the event comes from the like interaction dialog's visibility check.
        articleContentList.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    isTouchingContent = true;
                    break;

                }
                case MotionEvent.ACTION_MOVE: {
                    isTouchingContent = true;
                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    onToolbarTouchUp();
                    isTouchingContent = false;
                    break;
            }
            return BaseLikeInteractionDialog.Companion.assertInteractionDialogVisibility(X5ArticleDetailActivity.this);
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_article_detail, menu);
        return true;
    }

    /**
     * Dismisses open popups and drops handler callbacks. It then saves a reload rule stamped with
     * the current time and, when FeedTraceEvent classifies the source as friend-circle, posts the
     * slug and current comment and like counts. The WebView is destroyed before the base class's
     * onDestroy. Later steps check for null because the deferred setup may never have run.
     */
    @Override
    protected void onDestroy() {
        if (this.collectionPopupWindow != null && this.collectionPopupWindow.isShowing()) {
            this.collectionPopupWindow.dismiss();
        }
        if (this.moreMenu != null && this.moreMenu.isShowing()) {
            this.moreMenu.dismiss();
        }

        if (rewardVideoAdVisitor != null) {
            rewardVideoAdVisitor.destroy();
        }

        handler.removeCallbacksAndMessages(null);
        if (articleData != null) {
            ArticleReloadRuleMgr.getInstance().saveRule(String.valueOf(articleData.getId()), false, System.currentTimeMillis());
            if (FeedTraceEvent.Companion.isFromFriendCircle(traceEvent != null ? traceEvent.getSource() : "未知")) {
                OnUpdateFlowDataEvent onUpdateFlowDataEvent = new OnUpdateFlowDataEvent();
                onUpdateFlowDataEvent.setArticleId(articleSlug);
                onUpdateFlowDataEvent.setCommentsCount(articleData.getCommentsCount());
                onUpdateFlowDataEvent.setLikesCount(articleData.getLikesCount());
                EventBus.getInstance().post(onUpdateFlowDataEvent);
            }
        }
        HandpickPushTracker.clear();
        releaseWebView();

        ReaderCacheManager.getInstance().release();
        unregisterAudioListeners();
        ArticleDetailDaoHelper.clearOldArticles();
        if (bottomPresenter != null) {
            bottomPresenter.release();
        }
        if (commentOperator != null) commentOperator.destroy();
        if (buyManager != null) {
            buyManager.destroy();
        }
        GlideHeaderInterceptor.Companion.unRegisterArticleId();
        super.onDestroy();
    }

    /**
     * 登录后重新请求文章
     */
    @Override
    protected void onLoginStatusChange(LoginStatusEvent e) {
        if (e.isLogin()) {
            refreshPage();
        }
    }

    /**
     * Unlike refresh, this neither shows the loading view nor goes through loadArticle; it asks
     * the controller for a network load.
     */
    private void refreshPage() {
        if (articlePresenter != null) {
            articlePresenter.loadFromNetwork();
        }
    }

    @SensorsDataInstrumented
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The more menu opens only once an article is loaded; otherwise the base class handles the
        // item.
        if (item.getItemId() == R.id.action_more && articleData != null) {
            showMoreMenu();
            SensorsDataAutoTrackHelper.trackMenuItem(this, item);
            return true;
        }
        boolean ret = super.onOptionsItemSelected(item);
        SensorsDataAutoTrackHelper.trackMenuItem(this, item);
        return ret;
    }

    /**
     * Fills the shared pay-tracking model's title and id from the article for article purchases,
     * or from its book for novel purchases. Other targets keep whatever title and id the model
     * already held. The pay type is then set and the create-order event is sent.
     */
    @Override
    public void onCreateOrderSuccess(String rewardTarget, @NotNull BuyRespModel r) {
        switch (rewardTarget) {
            case "buy_article":
                PayTrackEventManager.Companion.getMEventmodel().setTitle(articleData.getTitle());
                PayTrackEventManager.Companion.getMEventmodel().setMid(articleData.getId());
                break;
            case "buy_novel":
                PayTrackEventManager.Companion.getMEventmodel().setTitle(articleData.getBook().getName());
                PayTrackEventManager.Companion.getMEventmodel().setMid(articleData.getBook().id);
                break;
        }
        PayTrackEventManager.Companion.getMEventmodel().setPayType(rewardTarget);
        PayTrackEventManager.Companion.sendCreateOrderEvent(this, r, buyManager);
    }

    @Override
    public void onOrderFailed(@org.jetbrains.annotations.Nullable String rewardTarget) {
        hideLoadingView();
        if (rewardPorcessorManager != null) {
            rewardPorcessorManager.hideProgress();
        }
    }

    /**
     * For article or novel purchases, the last scroll position is handed to the controller before
     * the network reload, so the paid page can reopen where the reader was. A gift purchase closes
     * the reward progress and opens the gift share dialog.
     */
    @Override
    public void onOrderSuccess(@org.jetbrains.annotations.Nullable String rewardTarget, @NotNull OrderStatusRespModel respModel) {
        if ("buy_article".equals(rewardTarget) || "buy_novel".equals(rewardTarget)) {
            articlePresenter.setReadPosition(lastReadPosition);
            refreshPage();
        } else if ("buy_gift".equals(rewardTarget)) {
            if (rewardPorcessorManager != null) {
                rewardPorcessorManager.hideProgress();
            }
            ShareGiftDialog giftDialog = ShareGiftDialog.newInstance(articleData);
            giftDialog.show(getSupportFragmentManager());
        }
    }

    /**
     * The WebView pauses and the read position is saved. Reading time is then tracked in whole
     * seconds since the last resume (95,400 ms gives 95). Finally stats recording pauses and the
     * reading stats are reported from the same open_time.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (articleWebView != null) {
            articleWebView.onPause();
        }
        if (articlePresenter != null) {
            articlePresenter.saveReadPosition(lastReadPosition);
        }
        if (articleData != null && open_time > 0) {
            int readTime = (int) ((System.currentTimeMillis() - open_time) / 1000L);
            EventTracker.trackReadNoteTime(this, articleData, readTime);
        }

        pauseStatsRecording();
        trackReadingStats();
        NativeAdManager.getInstance().cancelRefreshTimer();
    }

    /**
     * Article and novel payments show the loading view and tell the controller to wait for the
     * server. A gift payment shows a progress indicator whose cancel disposes of the buy manager's
     * order-status tracking. A purchase report is sent for every target, and it needs articleData.
     */
    @Override
    public void onPaySuccess(@org.jetbrains.annotations.Nullable String rewardTarget, @org.jetbrains.annotations.Nullable BuyRespModel buyRespModel) {
        if ("buy_article".equals(rewardTarget) || "buy_novel".equals(rewardTarget)) {
            articleLoadingView.setVisibility(View.VISIBLE);
            articlePresenter.setWaitServicePay();
        } else if ("buy_gift".equals(rewardTarget)) {
            if (this.rewardPorcessorManager != null) {
                this.rewardPorcessorManager.showProgress(this, () -> {
                    if (buyManager != null) buyManager.disposeOrderStatus();
                });
            }
        }
        //发送支付成功事件
        TrackingReporter.reportPurchase(articleData.getId(), buyRespModel, TrackingReporter.NOTE_TYPE);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (articleWebView != null) {
            articleWebView.onResume();
        }
        if (loadingDialog != null) {
            loadingDialog.dismissDefault();
        }
        open_time = System.currentTimeMillis();
        // bottomView can still be null on the first resume because it is built in the deferred
        // setup.
        if (bottomView != null) {
            bottomView.refreshState();
            bottomView.refreshAdView();
        }

        NativeAdManager.getInstance().refreshOnResume(true);
        startStatsRecording();
    }

    @Override
    protected void onRetryClicked() {
        articleLoadingView.setVisibility(View.VISIBLE);
        refreshPage();
    }


    /**
     * Requires login and a known author. The article's own author gets a toast instead of the
     * reward flow.
     */
    @Override
    public void onReward() {
        if (!checkLogin()) return;
        if (articleData.getUser() != null) {
            if (UserSessionManager.getInstance().isUserId(articleData.getUser().getId())) {
                EventTracker.trackRewardClick(this, "自己");
                SafeToast.showShort(this, getString(R.string.no_reward_self_article));
            } else {
                EventTracker.trackRewardClick(this, "他人");
                startRewardFlow();
            }
        }
    }

    /**
     * Calls the page's subscribeBook function with no arguments; onUnSubScribeFailed does the
     * same.
     */
    @Override
    public void onSubScribeFailed() {
        jsBridge.callJavascript("subscribeBook", null);
    }

    /**
     * Switches the comment theme, and switches the page's day or night mode through the bridge. It
     * then resolves theme attributes into the shared TypedValue and applies backgrounds. Each
     * resolve overwrites value, so each resourceId is read right after its own resolve.
     */
    @Override
    public void onSwitchTheme(ThemeManager.THEME theme, TypedValue value) {
        super.onSwitchTheme(theme, value);
        Resources.Theme theme1 = this.getTheme();
        if (this.commentOperator != null) this.commentOperator.switchCommentTheme();
        if (ThemeManager.isDayTheme()) {
            ArticleDisplayHelper.setDayMode((X5ArticleJsBridge) jsBridge);
        } else {
            ArticleDisplayHelper.setNightMode((X5ArticleJsBridge) jsBridge);
        }
        theme1.resolveAttribute(R.attr.common_bg_white_black, value, true);
        findViewById(R.id.detail_rootView).setBackgroundResource(value.resourceId);//更换主体部分
        if (toolbar != null) {//更换顶栏
            theme1.resolveAttribute(R.attr.common_bg_white_black, value, true);
            toolbar.setBackgroundResource(value.resourceId);
        }
        if (avatarView != null) {//替换头像边框
            theme1.resolveAttribute(R.attr.avatar_border, value, true);
            avatarView.setBackgroundResource(value.resourceId);
        }
        if (moreMenu != null) moreMenu.applyTheme();
    }

    /**
     * In the shown code, only the toolbar registers this listener. A double tap on it scrolls the
     * content to the top. The detector is created on the first toolbar touch.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.article_toolbar) {
            if (gestureDetector == null) {
                gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onDoubleTap(MotionEvent event) {
                        scrollView.scrollToTop();
                        return true;
                    }
                });
            }
            return gestureDetector.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onUnSubScribeFailed() {
        jsBridge.callJavascript("subscribeBook", null);
    }

    @Override
    public void onUnSubScribeSuccessed(NovelOrNoteBookSubscribeRB obj) {
        EventTracker.trackEventAndLog(this, "unubscribe_book");
        saveSubscribeResult(obj);
        if (obj != null) setBookSubscribed(obj.is_subscribed);
    }

    /**
     * Any page-jump event with a non-empty URL reloads the article.
     */
    @Override
    protected void registerRxBusEvents() {
        super.registerRxBusEvents();
        registerRxBusEvent(PageJumpEvent.class, new SafeConsumer<PageJumpEvent>() {
            @Override
            public void consume(PageJumpEvent pageJumpEvent) {
                if (null != pageJumpEvent && !TextUtils.isEmpty(pageJumpEvent.getUrl())) {
                    refresh();
                }
            }
        });
    }

    /**
     * Snaps the toolbar after a finger lifts: past halfway up it hides, otherwise it shows. With a
     * 140 px maximum, a translation of -80 hides it and -60 shows it.
     */
    protected void onToolbarTouchUp() {
        float startY = toolbarRoot.getTranslationY();
        if (startY < (float) -toolbarMaxOffset / 2f) {
            animateToolbarHide(startY);
        } else {
            animateToolbarShow(startY);
        }
    }

    /**
     * Does nothing when called before the deferred setup has created the loading view and
     * controller.
     */
    private void refresh() {
        if (articleLoadingView != null && articlePresenter != null) {
            articleLoadingView.setVisibility(View.VISIBLE);
            articlePresenter.loadArticle(articleSlug);
        }
    }

    /**
     * Converts the chapter's extra info into a buy model. The own-purchase check then compares
     * against the chapter's user id.
     */
    @Override
    public void showChapterItemPurchaseDialog(@NotNull NoteExtraInfoModel noteExtraInfoModel) {
        BuyModel buyModel = BuyModel.toBuyModel(noteExtraInfoModel);
        buyArticle2(noteExtraInfoModel.getUserId(), buyModel);
    }

    private InterstitialAdVisitor getInterstitialAdVisitor() {
        if (interstitialAdVisitor == null) {
            interstitialAdVisitor = new InterstitialAdVisitor();
        }
        return interstitialAdVisitor;
    }

    private RewardVideoAdVisitor getRewardVideoAdVisitor() {
        if (rewardVideoAdVisitor == null) {
            rewardVideoAdVisitor = new RewardVideoAdVisitor();
        }
        return rewardVideoAdVisitor;
    }

    /**
     * Creates the collection popup once and shows it at the bottom over the WebView unless it is
     * already showing.
     */
    @Override
    public void onPageFinished() {
        if (collectionPopupWindow == null) {
            collectionPopupWindow = new CollectionPopupWindow(this, articleSlug);
        }
        if (!collectionPopupWindow.isShowing()) {
            collectionPopupWindow.showAtLocation(articleWebView, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * 初始化WebView
     */
    private void initWebView() {
        // The bridge is attached to the WebView under the shared bridge name before any content
        // loads, so the page's scripts can call back from the start.
        articleWebView = findViewById(R.id.x5_article_detailWebview);
        // The bridge gets its own Handler, created on the main thread where this setup runs, and
        // takes this activity as its callback.
        jsBridge = new X5ArticleJsBridge(this, new Handler(), this, articleWebView);
        articleWebView.setJsBridge((X5ArticleJsBridge) jsBridge);
        articleWebView.addJavascriptInterface(jsBridge, JsBridgeUtil.INSTANCE.getBRIDGE_NAME());
        articleWebView.setOnWebViewDestroyListener(() -> {
        });
        articleWebView.setWebViewLoadListener(new OnLoadFinishedListener() {
            @Override
            public void onLoadStarted() {
                CostTracker.getInstance().begin("webview_render_cost");
            }

            @Override
            public void onLoadFinished() {
                // Tells the page it is loaded, ends the render timer, allows network images to
                // load and reports the collected timings.
                jsBridge.callJavascript("webviewIsLoaded", null);
                CostTracker.getInstance().end();
                articleWebView.getSettings().setBlockNetworkImage(false);
                CostTracker.getInstance().report(X5ArticleDetailActivity.this, articleData);
                // Link opens wait 200 ms, then scroll to the comment area and hide the loading
                // view. Other opens prefer the controller's read position, which is set before a
                // paid reload, and fall back to the position stored on the article. A position of
                // 0 leaves the page at the top.
                if (openedFromLink) {
                    articleWebView.postDelayed(() -> {
                        scrollToSavedPosition();
                        hideLoadingView();
                    }, 200);
                } else {
                    if (articlePresenter.getReadPosition() > 0) {
                        scrollView.scrollToTop();
                        scrollToPosition(articlePresenter.getReadPosition());
                    } else if (articleData != null) {
                        lastReadPosition = articleData.getReadPosition();
                        if (lastReadPosition > 0) {
                            LogUtil.logInfo("scrollTrace", "onLoadFinished mLastReadPosition = " + lastReadPosition);
                            scrollToPosition(lastReadPosition);
                        }
                    }

                    hideLoadingView();
                }
                // Until this delayed step runs, webViewHeight is 0 and isWebLoaded is false, so
                // the read-complete check and the scroll-driven comment refresh stay off.
                articleWebView.postDelayed(() -> {
                    isWebLoaded = true;
                    webViewHeight = ViewUtils.measureHeight(articleWebView);
                }, 200);

                // Status 2 is the value playAudio maps to audio/play for the current track. This
                // runs once after a purchase reload.
                if (needAudioPlay) {
                    playAudio(articleData.getAudio(), 2);
                    needAudioPlay = false;
                }
                NoteTrackUtils.trackReadNote(traceEvent, articleData, StringStateHolder.getInstance().getPrimaryValue());
            }

        });

        articleWebView.setOnWebContentDrawFinishedListener(() -> {
            //处理页面撑开，滑动卡顿情况。检测到高度变化后重置最大webview高度
            int webViewScaleHeight = articleWebView.getScaledContentHeight();
            // Acts only when the container is scrolled and the scaled content height has grown
            // past the last recorded maximum. The WebView then scrolls to that height and the new
            // maximum is stored; heights that are smaller or equal are ignored.
            if (scrollView.getScrollY() > 0 && webViewScaleHeight > scrollView.getLastMaxWebContentHeight()) {
                articleWebView.scrollToY(webViewScaleHeight);
                scrollView.setLastMaxWebContentHeight(webViewScaleHeight);
            }
        });

        articleWebView.setOnScrollChangeListener((l, t, oldl, oldt) -> {
            // Every WebView scroll, including code-driven ones, updates the read position and
            // scroll distance. It then runs the read-complete check, updates the toolbar and
            // author views and, once loaded, refreshes the comment widget and ad exposure.
            lastReadPosition = t;
            int dy = t - oldt;
            webScrollDistance += Math.abs(dy);
            LogUtil.logInfo("scrollTrace", "onScroll mLastReadPosition = " + lastReadPosition + " oldScrollY：" + oldt + " webViewScrollDistance:" + webScrollDistance);
            // 按已读位置占可读高度的比例判断是否读完
            if (!isReadComplete && !isProgramScroll) {
                // Only downward scrolls count, and only once the height is known. The readable
                // height is the content height minus the container's web height, less 900 when it
                // exceeds 900, or 1 when it is not positive. With content 5000 and container 1800,
                // 3200 becomes 2300, so scroll Y 2300 gives 2300 * 100 / 2300 = 100, which marks
                // the article as read.
                if (dy > 0 && webViewHeight > 0) {
                    readPosition = t;
                    int tReadedPosition = readPosition;
                    int tWebViewHeight = webViewHeight - scrollView.getWebHeight();
                    if ((tWebViewHeight > 900)) {
                        tWebViewHeight = tWebViewHeight - 900;
                    } else if (tWebViewHeight <= 0) {
                        tWebViewHeight = 1;
                    }
                    isReadComplete = tReadedPosition * 100 / tWebViewHeight >= 100;
                    LogUtil.logInfo("readRecord", " mReadedPosition:" + tReadedPosition + " isReadComplete:" + isReadComplete + " mWebViewHeight:" + webViewHeight);

                }
            }

            // When the content is longer than the container's maximum, the avatar, nickname and
            // follow button show from 10 px of scroll and hide from 0 to 9 px. The follow button
            // stays hidden on the reader's own article.
            if (scrollView.getIsWebShortThanMax()) {
                nicknameView.setVisibility(View.GONE);
                avatarView.setVisibility(View.GONE);
                followButton.setVisibility(View.GONE);
            } else {
                if (!isAnimating && isTouchingContent) {
                    // oldt - t is negative when scrolling down, so the toolbar slides up as the
                    // content moves up.
                    moveToolbar(oldt - t);
                }
                nicknameView.setVisibility(t < 10 ? View.GONE : View.VISIBLE);
                avatarView.setVisibility(t < 10 ? View.GONE : View.VISIBLE);
                if (UserSessionManager.getInstance().isUserId(articleData.getAuthorId())) {
                    followButton.setVisibility(View.GONE);
                } else {
                    followButton.setVisibility(t < 10 ? View.GONE : View.VISIBLE);
                }
            }

            if (isWebLoaded) {
                bottomView.refreshCommentWidget();
                commentOperator.toggleADExpose();
            }
        });

        articleWebView.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    // MotionEvent.obtain copies the event because the system recycles the original
                    // after dispatch. showAudioPopup later reads this copy's raw Y.
                    lastTouchEvent = MotionEvent.obtain(event);
                    isTouchingContent = true;
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    isTouchingContent = true;
                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    onToolbarTouchUp();
                    isTouchingContent = false;
                    break;
            }
            // The like interaction dialog's filter decides whether the WebView consumes the event.
            // It receives the previous offsets and stores new ones through the lambda.
            return BaseLikeInteractionDialog.Companion.filterTouchEvent(event, X5ArticleDetailActivity.this, bottomView.getLikeInteractionDialog(), pair -> {
                likeOffsetX = pair.getFirst();
                likeOffsetY = pair.getSecond();
                return null;
            }, new Pair<>(likeOffsetX, likeOffsetY));
        });
    }

    /**
     * isProgramScroll keeps the jump to the comments from counting toward read completion, and it
     * clears 200 ms later.
     */
    public void scrollToSavedPosition() {
        isProgramScroll = true;
        scrollView.scrollToComment();
        scrollView.postDelayed(() -> isProgramScroll = false, 200);
    }

    private void scrollToPosition(int position) {
        scrollView.scrollWebTo(position);
    }

    /**
     * Subscribes to the audio module's play-status and audio-change callbacks under this page's
     * trace tag. unregisterAudioListeners removes them under the same tag in onDestroy.
     */
    private void registerAudioListeners() {
        BusinessBus.postByCallback(this, "audio/set_audiochange_listeners", (command, args) -> {
            switch (command) {
                case "PlayStatusChanged":
                    onPlayStatusChanged((Integer) args[0]);
                    break;
                case "AudioChanged":
                    onAudioChange((AudioModel) args[0]);
                    break;
            }
        }, getTraceTag());
    }

    /**
     * When a different audio starts, the page's player is reset with status 0, which
     * changeAudioPlayStatus always forwards.
     */
    private void onAudioChange(AudioModel audio) {
        if (audio.id != articleData.getAudioId()) {
            changeAudioPlayStatus(0);
        }
    }

    /**
     * State 2002 is tracked as a play only when this page started the audio. States 2001 and 2002
     * are not forwarded to the page; every other state goes to changeAudioPlayStatus.
     */
    private void onPlayStatusChanged(int state) {
        boolean isAudioSponsor = (Boolean) BusinessBus.post(this, "audio/is_Sponsor", getTraceTag());

        if (isAudioSponsor && state == 2002) {
            articleData.getAudio().setNote(articleData);
            EventTracker.trackAudioPlay(this, articleData.getAudio(), articleData.getBook(), "文章页");
        }
        if (state != 2002 && state != 2001)
            changeAudioPlayStatus(state);
    }

    /**
     * Asks the page once and caches the parsed result. A parse failure is printed, and the
     * callback is not called.
     */
    public void getContentHtml(ArticleJsBridgeCallback.ValueCallback2<ArticleContentParamModel> callback) {
        if (contentParamModel == null) {
            jsBridge.callJavascript("getContentHtml", (value, data) -> {
                try {
                    ArticleContentParamModel bean = GsonUtil.fromJson5(data, ArticleContentParamModel.class);
                    contentParamModel = bean;
                    callback.onValue(contentParamModel);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        } else {
            callback.onValue(contentParamModel);
        }
    }

    /**
     * Requires login and clears needAudioPlay, so the next reload does not autoplay. It logs the
     * click when a book is known, then buys the whole novel only for paid serial articles. Other
     * articles stop after the tracking. Paid serials need bookModel.
     */
    @Override
    public void refreshArticle() {
        if (!checkLogin()) return;
        needAudioPlay = false;
        if (bookModel != null) {
            EventTracker.trackContextListEvent(this, "click_buy_book_in_note_page",
                    EventTracker.toStringList("book_title"),
                    EventTracker.toList(bookModel.getName()));
        }
        PayTrackEventManager.Companion.getMEventmodel().setAudioPay(false);
        if (articleData.isPaidSerial()) {
            getBuyManager().buyNovel(bookModel.id, bookModel.getRetail_price());
        }
    }

    /**
     * When the container is scrolled, moves the WebView to the end of its scaled content; at
     * scroll 0 nothing happens.
     */
    @Override
    public void showLoading() {
        if (scrollView.getScrollY() > 0 && articleWebView != null) {
            articleWebView.scrollToY(articleWebView.getScaledContentHeight());
        }
    }

    /**
     * Opens the book's next note with the serial-directory source label, records it as clicked and
     * closes this page. Does nothing without a book or a next note.
     */
    @Override
    public void openComments() {
        if (bookModel == null) return;
        BookRespModel.BookNoteRespModel next_note = bookModel.getNext_note();
        if (next_note == null) return;
        String nextSlug = next_note.getSlug();
        long articleId = next_note.id;
        ArticleNavigator.openArticleWithSourceContext(this, nextSlug, "连载文章目录");
        ArticleClickedCache.getInstance().markClicked(String.valueOf(articleId));//记录已阅读的文章
        finish();
    }

    /**
     * The same as openComments, but opens the book's previous note.
     */
    @Override
    public void showShareMenu() {
        if (bookModel == null) return;
        BookRespModel.BookNoteRespModel pre_note = bookModel.getPrev_note();
        if (pre_note == null) return;
        String preSlug = pre_note.getSlug();
        long articleId = pre_note.id;
        ArticleNavigator.openArticleWithSourceContext(this, preSlug, "连载文章目录");
        ArticleClickedCache.getInstance().markClicked(String.valueOf(articleId));//记录已阅读的文章
        finish();
    }

    /**
     * Opens the paid-note settings H5 page for the current slug.
     */
    @Override
    public void openAuthorProfile() {
        BusinessBus.post(this, "mainApps/start_h5", ApiUrls.paidNoteSettingUrl(getArticleSlug()));
    }

    /**
     * Shows the list of users who bought this article.
     */
    @Override
    public void reportArticle() {
        BoughtUserListDialog dialog = BoughtUserListDialog.newInstance(articleData.getId());
        dialog.show(getSupportFragmentManager());
    }

    /**
     * Toggles the book subscription, passing the current subscribed flag as it is, or routes to
     * login when logged out.
     */
    @Override
    public void openRewardPanel() {
        if (bookModel == null) return;
        if (LoginChecker.isLoggedIn()) {
            boolean isSubscribed = bookModel.is_subscribed();
            articlePresenter.toggleSubscribe(isSubscribed, "subscribe_novel_by_click_h5");
        } else {
            BusinessBus.post(this, "login/callCommonLoginActivity");
        }
    }

    /**
     * Logs a purchase click labelled by the kind of article: paid serial, book or single note.
     * Single notes also log lucky-prize clicks. It then starts the article buy flow. The two book
     * labels read bookModel's name and so need a book.
     */
    @Override
    public void copyArticleLink() {
        if (!checkLogin())
            return;

        if (articleData == null) {
            return;
        }
        needAudioPlay = false;
        if (articleData.isPaidSerial()) {
            EventTracker.trackContextListEvent(this, "click_buy_note_in_paid_book_page",
                    EventTracker.toStringList("book_title"),
                    EventTracker.toList(bookModel.getName()));
        } else if (articleData.isBook()) {
            EventTracker.trackContextListEvent(this, "click_buy_note",
                    EventTracker.toStringList( "book_title"),
                    EventTracker.toList(bookModel.getName()));
        } else {
            EventTracker.trackEventAndLog(this, "click_buy_note");
            if (!TextUtils.isEmpty(luckyPrizeSource)) {
                Map<String, String> map = new HashMap<>();
                map.put("page_from", luckyPrizeSource);
                EventTracker.trackEventMap(this, "lucky_prize_pay_click", map);
            }
        }

        PayTrackEventManager.Companion.getMEventmodel().setAudioPay(false);

        startBuyFlow();
    }

    /**
     * Blocks input with a non-cancelable loading dialog while the book's free note is fetched. On
     * success it opens that note, and the dialog closes in onCompleted.
     */
    @Override
    public void openPreviewImage() {
        if (bookModel == null) return;
        loadingDialog.showNonCancelable();
        ApiManager.getInstance().getFreeNote(bookModel.id, new DefaultHttpCallback<FreeNoteResp>() {
            @Override
            public void onSuccess(FreeNoteResp data) {
                ArticleNavigator.openArticle(X5ArticleDetailActivity.this, data.getSlug());
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                loadingDialog.dismissNonCancelable();
            }

            @Override
            public void onFailure(int errorCode, String message) {
                super.onFailure(errorCode, message);
            }
        });
    }

    /**
     * Delegates to showChapterList, which needs a book.
     */
    @Override
    public void playAudio() {
        showChapterList();
    }

    /**
     * Only checks login, routing to the login screen when the user is logged out.
     */
    @Override
    public void pauseAudio() {
        checkLogin();
    }

    /**
     * Shows the reward records popup for the loaded article, together with whether its author is
     * followed.
     */
    @Override
    public void closeWebPage() {
        new RewardRecordPopup(this, articlePresenter.getArticle().getId(), articlePresenter.isAuthorFollowed())
                .showAtLocation(articleWebView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Status 0 always reaches the page. Any other status is sent only while this article's audio
     * is the one playing. Skipped before the bridge exists or after the activity is destroyed.
     */
    private void changeAudioPlayStatus(final int status) {
        if (jsBridge != null && !ActivityUtils.isActivityDestroyed(this)) {
            if (status != 0) {
                boolean isPlaying = (Boolean) BusinessBus.post(this, "audio/is_current_play_audio", articleData.getAudio());
                if (!isPlaying) return;
            }
            Map<String, Object> params = new HashMap<>();
            params.put("status", status);
            jsBridge.callJavascript("changeAudioPlayStatus", params, null);
        }
    }

    private boolean pendingFollowToast = false;

    /**
     * When the follow came from the top bar, the page's followAuthor function is called only on
     * success; from any other source, only on failure. The top-bar follow button is updated in
     * every case.
     */
    @Override
    public void updateSubscribeState(boolean isFollowing, boolean actionSuccess, String from) {
        if ("文章页顶栏".equals(from)) {
            if (actionSuccess) {
                jsBridge.callJavascript("followAuthor", null);
            }
        } else {
            if (!actionSuccess) {
                jsBridge.callJavascript("followAuthor", null);
            }
        }
        followButton.toggle(isFollowing, articleData.isFollowedByUser());
    }

    /**
     * On success the page and follow button update. If the author is now followed and
     * actionHelper's follow state is 2 or 3, a one-time push reminder is shown, but only when the
     * WebView is attached, system notifications are on and the reminder has not been shown before.
     * Accepting it enables push for the author.
     */
    @Override
    public void updateStatus(boolean success, boolean isFollowedByUser) {
        if (success) {
            jsBridge.callJavascript("followAuthor", null);
            followButton.toggle(isFollowedByUser, articleData.isFollowedByUser());

            int pushState = actionHelper.getFollowState();
            if (isFollowedByUser && (pushState == 3 || pushState == 2)) {
                if (ViewCompat.isAttachedToWindow(articleWebView) && SettingsUtil.isSystemNotificationEnabled(this)
                        && !SettingsUtil.hasShownPushReminder(this)) {
                    PushReminderDialog d = new PushReminderDialog(this);
                    d.setListener(() -> articlePresenter.setPushEnabled(
                            articleData.getUser().getId(), true,
                            new PushEnableCallback(X5ArticleDetailActivity.this)));
                    d.show();
                }
            }

            if (pendingFollowToast) {
                SafeToast.showShort(this, getString(R.string.has_follow));
                pendingFollowToast = false;
            }
        }
    }

    /**
     * Stores the result as the activity result and in the book. Only the bottom-bar source also
     * tells the page, and each known source is tracked with its own label.
     */
    @Override
    public void onSubscribeResult(NovelOrNoteBookSubscribeRB rb, String from) {
        saveSubscribeResult(rb);
        if (rb != null) setBookSubscribed(rb.is_subscribed);
        switch (from) {
            case "subscribe_novel_by_click_bottomview":
                EventTracker.trackSubscribeNovel(this, true, "喜欢文章后推荐关注");
                jsBridge.callJavascript("subscribeBook", null);
                break;
            case "subscribe_novel_by_click_h5":
                EventTracker.trackSubscribeNovel(this, true, "其他");
                break;
        }
    }

    /**
     * Sets RESULT_OK with the result under KEY_NOVEL_X5DETAIL_BUNDLE; each call replaces the
     * previous result.
     */
    public void saveSubscribeResult(NovelOrNoteBookSubscribeRB rb) {
        Intent intent = new Intent();
        intent.putExtra("KEY_NOVEL_X5DETAIL_BUNDLE", rb);
        setResult(Activity.RESULT_OK, intent);
    }

    @Override
    public void shareTo(int channel) {
        bottomView.shareArticle(channel);
    }

    @Override
    public void share(String platform) {
        articlePresenter.share(platform);
    }

    /**
     * Reports the impression URLs of the monitoring data; showMonInfo reports its click URLs.
     */
    @Override
    public void updateMonInfo(Mon mon) {
        UrlReporter.reportImpressionUrls(mon);
    }

    @Override
    public void showMonInfo(Mon mon) {
        UrlReporter.reportClickUrls(mon);
    }

    /**
     * Runs on the UI thread whatever thread calls it. top and bottom map to this page's top and
     * bottom source labels; any other value passes through unchanged.
     */
    @Override
    public void followAuthor(String position) {
        runOnUiThread(() -> {
            String from = position;
            if ("top".equals(from)) {
                from = "文章页顶部";
            } else if ("bottom".equals(from)) {
                from = "文章页底部";
            }
            articlePresenter.toggleFollowAuthor(from);
        });
    }

    /**
     * Submits a like with false and the default energy cost, whatever value liked holds.
     */
    @Override
    public void onLikeClick(boolean liked) {
        bottomView.submitLike(false, LikeEnergyOperator.Companion.getInstance().getCostDefaultEnergyPoint());
    }

    /**
     * Adds dy to the offset and clamps it to [-toolbarMaxOffset, 0]. With a 140 px maximum, -120
     * plus -40 becomes -140, and -10 plus 30 becomes 0.
     */
    protected void moveToolbar(int dy) {
        toolbarOffset += dy;
        if (toolbarOffset > 0) {
            toolbarOffset = 0;
        } else if (toolbarOffset < -toolbarMaxOffset) {
            toolbarOffset = -toolbarMaxOffset;
        }
        toolbarRoot.setTranslationY(toolbarOffset);
    }

    /**
     * The duration is the remaining share of the maximum times 500 ms: from -100 of 140 it is 40 /
     * 140 * 500 = 142 ms. A toolbar already at or past the maximum gets 0 and no animation. It
     * animates to the full toolbar height but records the offset as -toolbarMaxOffset.
     */
    private void animateToolbarHide(float startY) {
        int endY = -toolbarRoot.getHeight();
        int duration = (int) ((toolbarMaxOffset - Math.abs(startY)) / toolbarMaxOffset * 500);
        if (duration <= 0) {
            return;
        }
        ObjectAnimator animator = ObjectAnimator.ofFloat(toolbarRoot, "translationY", new float[]{startY, (float) endY});
        animator.setDuration((long) duration);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                isAnimating = false;
                toolbarOffset = -toolbarMaxOffset;
            }

            @Override
            public void onAnimationStart(Animator animation) {
                isAnimating = true;
            }
        });
        // Does not start while another toolbar animation is running; the start callback sets
        // isAnimating.
        if (!isAnimating) {
            animator.start();
        }
    }

    /**
     * The duration scales with how far up the toolbar is: from -35 of 140 it is 35 / 140 * 500 =
     * 125 ms. At 0 it returns without animating.
     */
    private void animateToolbarShow(float startY) {
        float endY = 0f;
        int duration = (int) ((Math.abs(startY) / (float) toolbarMaxOffset) * 500);
        ObjectAnimator animator = ObjectAnimator.ofFloat(toolbarRoot, "translationY", new float[]{startY, endY});
        animator.setDuration((long) duration);
        if (duration <= 0) {
            return;
        }
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                isAnimating = false;
                toolbarOffset = 0;
            }

            @Override
            public void onAnimationStart(Animator animation) {
                isAnimating = true;
            }
        });
        if (!isAnimating) {
            animator.start();
        }
    }

    /**
     * Handles a load error code and does nothing while the activity is finishing. Code 12 opens
     * the snapshot page and closes this one; any other code shows the failure view in place.
     */
    @Override
    public void showSubscribeCount(int err) {
        if (isFinishing()) return;
        if (err == 12) {// 文章已不存在，跳转快照
            hideLoadingView();
            showCustomDisplayView(getResources().getString(R.string.note_has_disappeared));
            BusinessBus.post(this, "mainApps/startBrowser", ApiUrls.noteSnapshotUrl(articleSlug));
            finish();
        } else {
            showFailedView();
            hideLoadingView();
        }
    }

    /**
     * Returns before any rendering when the activity is no longer active, after the prepare timer
     * has already begun. Otherwise the HTML is wrapped by the template and loaded over a
     * theme-matched background. ApiHost.BASE_URL is the base URL, so relative links resolve
     * against it.
     */
    @Override
    public void loadDataSuccess(String html, ArticleDetailModel article) {
        CostTracker.getInstance().begin("prepare_webview_data_cost");
        if (!isActive()) {
            return;
        }
        GlideHeaderInterceptor.Companion.registerArticleId(article.getSlug());
        Resources resources;
        int backgroundColor;
        if (ThemeManager.isDayTheme()) {
            resources = getResources();
            backgroundColor = R.color.white;
        } else {
            resources = getResources();
            backgroundColor = R.color.bg_black;
        }
        articleWebView.setBackgroundColor(resources.getColor(backgroundColor));
        WebView contentWebView = this.articleWebView;
        String baseUrl = ApiHost.BASE_URL;
        String content = ArticleTemplateManager.getInstance().renderArticleDetail(this, html);
        contentWebView.loadDataWithBaseURL(baseUrl, content, "text/html", "utf-8", null);
        JSHookAop.loadDataWithBaseURL(contentWebView, baseUrl, content, "text/html", "utf-8", null);
        // The article is stored after the load has started. A null article only hides the comment
        // list.
        this.articleData = article;
        TraceLog.traceDefault("mArticleData.isForbidScreenshot()：" + this.articleData);
        if (articleData == null) {
            articleContentList.setVisibility(View.GONE);
        } else {
            // Replaces the slug with the numeric id, which later reloads, popups and URLs use.
            articleSlug = ParseUtil.longToString(Long.valueOf(articleData.getId()));
            actionHelper.setArticle(articleData);
            articlePresenter.onDataLoaded();
            bottomPresenter.setArticle(articleData);
            bottomPresenter.start();
            renderAuthorInfo();
            commentOperator.setMArticleId(String.valueOf(articleData.getId()));
            // A one-element array lets the anonymous listener below write the flag.
            boolean[] adMisTouch = {false};
            commentOperator.renderData(new OnAdListenerCallBack() {
                // A clicked or closed native ad is destroyed, and a click also requests a
                // replacement native ad.
                @Override
                public void onAdClick(int position, IADEntity entity) {
                    TraceLog.traceWithTag("LanRen", "【X5ArticleDetailActivity】 点击了广告: " + position);
                    adMisTouch[0] = false;
                    ((CachedNativeAd) entity).adDestroy();
                    commentOperator.requestLanRenNativeAd();
                }

                @Override
                public void onAdClose(int position, IADEntity entity) {
                    ((CachedNativeAd) entity).adDestroy();
                    adMisTouch[0] = false;
                }

                @Override
                public void onAdExpose(int position, IADEntity entity) {
                    TraceLog.traceWithTag("LanRen",
                            "【X5ArticleDetailActivity】[loadDataSuccess]-[onAdExpose] 条目被曝光: " + position + "nativeAd : " + entity);
                    if (entity == null) {
                        return;
                    }
                    CachedAd ad = (CachedNativeAd) entity;
                    TraceLog.traceWithTag("LanRen", "【X5ArticleDetailActivity】[loadDataSuccess]-[onAdExpose] isAdMisTouch: " + adMisTouch[0]);
                    TraceLog.traceWithTag("LanRen", "【X5ArticleDetailActivity】广告位: " + ad.adPosItem.getAdPos());
                }
            });
            // Reprinting is forbidden in the WebView only when the article forbids it and the
            // reader is not its author.
            articleWebView.setFrobidReprintable(article.isForbid_reprintable()
                    && !UserSessionManager.getInstance().isUserId(articleData.getUserId().longValue()));
            renderBookAndFollow();
            // FLAG_SECURE blocks screenshots and screen recording of this window. Nothing here
            // clears it.
            if (articleData.isForbidScreenshot()) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }
            TraceLog.traceDefault("如果是付费文章，缓存一次激励视频");
            // Paid articles preload a rewarded video with the same 381 argument that
            // setArticleUrl's request passes.
            if (articleData.isPaid()) {
                RewardAdCache.getInstance().preloadRewardAd(381);
            }
            // When this article's audio is already playing, listeners are registered at once so
            // status changes reach the page.
            if ((Boolean) BusinessBus.post(this, "audio/is_current_play_audio", articleData.getAudio())) {
                registerAudioListeners();
            }
        }
        CostTracker.getInstance().end();
        hideLoadingView();
    }

    /**
     * The menu is built once from the state at that moment: whether the author is followed,
     * whether the article is bookmarked, needBuyFirst (paid, with its paid content accessible) and
     * whether reprinting is allowed. Later changes reach it only through setCollected and
     * setReprintable. If articleData is null at the first call, moreMenu stays null.
     */
    private void showMoreMenu() {
        if (moreMenu == null) {
            ArticleDetailModel articleDetail = articlePresenter.getArticle();
            boolean needBuyFirst = articleDetail != null && articleDetail.isPaid() && articleDetail.isPaid_content_accessible();
            if (articleData != null) {
                moreMenu = new ArticlePopupMenu(this,
                        articlePresenter.isAuthorFollowed(),//是否已经关注作者
                        articleData.isBookmarked(),//是否已经收藏
                        needBuyFirst,
                        !articleData.isForbid_reprintable()//是否允许转载
                );
                moreMenu.setOnMenuItemClickListener(this::handleMenuItem);
            }
        }
        if (!moreMenu.isShowing()) {
            moreMenu.applyTheme();
            moreMenu.showAtAnchor(R.id.action_more);
        }
    }

    private void handleMenuItem(ArticlePopupMenu.MENUITEM item) {
        if (articleData == null) return;
        switch (item) {
            case BOOKMARK:
                // The callback stores the new bookmark flag and updates the menu even when the
                // request failed. Toasts and tracking happen only on success.
                actionHelper.showArticleDialog(this, articleData.isBookmarked(), articleData.getId(), (isBookmarked, isSuccess) -> {
                    articleData.setIsBookmarked(isBookmarked);
                    if (null != moreMenu) {
                        moreMenu.setCollected(isBookmarked);
                    }
                    if (isSuccess) {
                        if (articleData.isBookmarked()) {
                            AnalysisParams.ParamsBuilder paramsBuilder = EventTracker.createAnalysisParams();
                            paramsBuilder.eventName("bookmark_note");
                            paramsBuilder.noteType(articleData.getNoteType());
                            paramsBuilder.send();

                            SafeToast.showShort(this, getString(R.string.mark_success));
                        } else {
                            SafeToast.showShort(this, getString(R.string.cancle_mark_success));

                            EventTracker.trackEventAndLog(this, "unbookmark_note");
                        }
                    }
                });
                break;
            case DISPLAY:
                // Works as a toggle: a showing popup is dismissed, otherwise a fresh one is
                // created and shown.
                if (displayDialog != null && displayDialog.isShowing()) {
                    displayDialog.dismiss();
                } else {
                    displayDialog = new FontSizePopup(this, articleWebView, (X5ArticleJsBridge) jsBridge);
                    displayDialog.show();
                }
                break;
            case COLLECTION:
                // Needs login. The popup is created once and reused for the rest of the activity.
                if (!checkLogin()) return;
                if (collectionDialog == null) {
                    collectionDialog = new
                            ManagedCollectPopup(this, articleSlug);
                }
                collectionDialog.showAtLocation(articleWebView, Gravity.BOTTOM, 0, 0);
                break;
            case SHARE:
                EventTracker.trackArticleShare(this, "文章页右上角", traceEvent != null ? traceEvent.getSource() : "未知", articlePresenter.isOwnArticle());
                bottomView.shareArticle(100);
                break;
            case EDIT:
                // KitKat and later use the public/private editor route with argument 2; older
                // devices use the legacy route with true.
                if (DeviceUiUtils.isAtLeastKitKat()) {
                    BusinessBus.post(this, "editor/launch_for_public_private_article",
                            2, articleData.getId());
                } else {
                    BusinessBus.post(this, "editor/launch_for_result_below_v19", articleData.getId(), true);
                }
                EventTracker.trackEventAndLog(this, "edit_note");
                break;
            case DEL:
                // Deletion and its tracking run only from the confirm button; the negative
                // callback is an empty one.
                DialogUtils.showConfirmDialog(this,
                        getString(R.string.shan_chu_wen_zhang),
                        getString(R.string.shan_chu_wen_zhang_alert_msg),
                        getString(R.string.delete), getString(R.string.qu_xiao),
                        //@formatter:off
                        () -> {
                            actionHelper.blockUser(this, articleData.getId());
                            EventTracker.trackEventAndLog(this, "delete_note");
                        },
                        //@formatter:on
                        DialogUtils.createEmptyNegativeCallback());
                break;
            case REPORT:
                actionHelper.report(articleSlug);
                break;
            case PRIVATE:
                actionHelper.setNotePrivate(this, articleSlug);
                break;
            case SUBMISSION:
                BusinessBus.post(this, "mainApps/callSubmissionManageActivity", articleData.getId(), articleData.isPaid());
                break;
            case SNAPSHOT:
                BusinessBus.post(this, "mainApps/startBrowser", ApiUrls.noteSnapshotUrl(articleSlug));
                EventTracker.trackEventAndLog(this, "click_buy_book_history");
                break;
            case FLOWCOVER:
                BusinessBus.post(this, "editor/start_flow_cover_edit", articleData, "文章页右上角");
                break;
            case REPRINTABLE:
                // The target state is computed before the request and applied to the article and
                // menu only on success, so a failed request leaves both unchanged.
                boolean newState = !articleData.isForbid_reprintable();
                actionHelper.loadReprint(new DefaultHttpCallback<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                        articleData.setForbid_reprintable(newState);
                        moreMenu.setReprintable(!articleData.isForbid_reprintable());
                        SafeToast.showShort(X5ArticleDetailActivity.this, newState ? "已开启文章禁止转载" : "已关闭文章禁止转载");
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * When isSelf is true, sets result 3003, posts a note-deleted event and closes the page; false
     * does nothing.
     */
    @Override
    public void setStatusVisible(boolean isSelf) {
        if (isSelf) {
            setResult(3003);
            EventBus.getInstance().post(new OnEditorNoteChangedEvent(OnEditorNoteChangedEvent.TYPE_DELETE_FROM_NOTE_LIST));
            finish();
        }
    }

    /**
     * Passes name and the article's comment, paid-comment and serial flags to
     * CommentDialogActivity.launchIfAllowed, then logs name as the clicked text. Does nothing
     * while no article is loaded.
     */
    @Override
    public void setAuthorName(String name) {
        if (articleData == null) return;
        CommentDialogActivity.launchIfAllowed(this, " 购买付费文章后的引导", articleData.isCommentable(), articleData.isCannotCommentPaidContent(), articleData.isSerial(), name, 0L, false);
        EventTracker.trackContextListEvent(this, "click_paid_note_comment_tips", EventTracker.toStringList("text"),
                EventTracker.toList(name));
    }

    /**
     * Stores the flag only when the article belongs to a book.
     */
    public void setFollowingUser(boolean isFollowing) {
        if (articleData != null && articleData.getBook() != null) {
            articleData.setIsFollowingUser(isFollowing);
        }
    }

    private void setBookSubscribed(boolean isSubscribed) {
        if (articleData != null && articleData.getBook() != null) {
            articleData.getBook().setIs_subscribed(isSubscribed);
        }
    }

    /**
     * true shows the image-share bar, with a hint toast unless reprinting is forbidden; false
     * hides it.
     */
    @Override
    public void setFollowState(boolean pass) {
        if (pass) {
            if (!articleData.isForbid_reprintable()) {
                SafeToast.showShort(this, getString(R.string.click_again_hide_share_picture_view));
            }
            rl_bottom_generate_img_share.setVisibility(View.VISIBLE);
        } else {
            rl_bottom_generate_img_share.setVisibility(View.GONE);
        }
    }

    /**
     * true opens the like interaction popup with layout 1001; otherwise it votes with false and
     * the default energy cost.
     */
    @Override
    public void setLikeState(boolean isUp) {
        if (isUp) {
            showAudioPopup(1001);
        } else {
            bottomView.voteArticle(false,LikeEnergyOperator.Companion.getInstance().getCostDefaultEnergyPoint());
        }
    }

    @Override
    public void showUnSubscribeCount(int unSubscribeCount) {
        bottomView.shareArticle(unSubscribeCount);
    }


    /**
     * Logs the lucky-prize click before the login check. When logged in, it requests a rewarded
     * video for task. The first error falls back once to an interstitial ad, and any later error
     * shows a failure toast. A reward unlocks the article through unlockByAd. The dialog-show
     * event is logged right after the request is issued.
     */
    @Override
    public void setArticleUrl(String task) {
        if (!TextUtils.isEmpty(luckyPrizeSource)) {
            Map<String, String> map = new HashMap<>();
            map.put("page_from", luckyPrizeSource);
            EventTracker.trackEventMap(this, "lucky_prize_clear_click", map);
        }
        if (!checkLogin())
            return;

        TraceEventMessage message = new TraceEventMessage("task_h5_reward_view");

        showLargeProgress();
        getRewardVideoAdVisitor().requestRewardVideoAd(this, task, false, 381, message,
                new OnReWardCompleteListener() {
                    // A flag per listener: only the first error triggers the interstitial
                    // fallback.
                    boolean retried = false;
                    @Override
                    public void onComplete() {
                        dismissLargeProgress();
                    }

                    @Override
                    public void onError(@javax.annotation.Nullable Integer errorCode, @javax.annotation.Nullable String msg) {
                        runOnUiThread(() -> {
                            if (retried) {
                                dismissLargeProgress();
                                SafeToast.showToast(X5ArticleDetailActivity.this, "解锁失败，稍后再试...", 0);
                            } else {
                                retried = true;
                                loadInterstitialAd(task);
                            }
                        });
                    }

                    @Override
                    public void onReward(@javax.annotation.Nullable String s) {
                        unlockByAd(s);
                    }

                });

        if (!TextUtils.isEmpty(luckyPrizeSource)) {
            Map<String, String> map = new HashMap<>();
            map.put("page_from", luckyPrizeSource);
            EventTracker.trackEventMap(this, "lucky_prize_dialog_show", map);

        }
    }

    /**
     * Members get no interstitial and go straight to the failure toast. For other users, a
     * completed interstitial unlocks with task, and showing the ad or failing dismisses the
     * progress.
     */
    private void loadInterstitialAd(String task) {
        if(UserSessionManager.getInstance().isMember()) {
            LogUtil.logInfo("LanRen", "【MainActivity】 [loadInterstitialAd] 会员用户，不请求插屏广告");
            dismissLargeProgress();
            SafeToast.showToast(X5ArticleDetailActivity.this, "解锁失败，稍后再试...", 0);
            return;
        }
        getInterstitialAdVisitor().requestInterstitialAd(this, 4, new OnInterstitialListener() {
            @Override
            public void onComplete() {
                LogUtil.logInfo("LanRen", "【MainActivity】[loadInterstitialAd]-[showSuccess]");
                dismissLargeProgress();
                unlockByAd(task);
            }
            @Override
            public void onError() {
                TraceLog.traceDefault("解锁失败");
                dismissLargeProgress();
                SafeToast.showToast(X5ArticleDetailActivity.this, "解锁失败，稍后再试...", 0);
            }
            @Override
            public void showAd() {
                dismissLargeProgress();
            }
        });
    }

    /**
     * Takes a timestamp, derives an AES key from it, and encrypts the current user id joined to s
     * by a colon; user 42 with s t1 gives 42:t1. The request sends the timestamp and the
     * ciphertext. On success the read position is kept and the article reloads. No failure
     * handling is added here.
     */
    private void unlockByAd(String s) {
        String time = TimeUtils2.currentTimestamp();
        String key = AESEncryptUtil.generateKey(time);
        String timeAes = AESEncryptUtil.aesEncrypt(UserSessionManager.getInstance().getCurrentUserId() + ":" + s, AuthSignUtils.toKeyBytes(key));
        HttpClientManager.getApiService().postTaskReward(time,timeAes,"grand_prize")
                .compose(HttpClientManager.wrapResponse())
                .subscribe(new BaseResponseObserver<ResponseBean>() {
                    @Override
                    public void onSuccess(ResponseBean data) {
                        articlePresenter.setReadPosition(lastReadPosition);
                        refreshPage();
                        SafeToast.showToast(X5ArticleDetailActivity.this, "文章已解锁", 0);

                        if (!TextUtils.isEmpty(luckyPrizeSource)) {
                            Map<String, String> map = new HashMap<>();
                            map.put("page_from", luckyPrizeSource);
                            EventTracker.trackEventMap(X5ArticleDetailActivity.this, "lucky_prize_task_finish", map);
                        }
                    }
                });

    }

    /**
     * Hands the WebView the image URLs whose requests it should intercept. Ignored before the
     * WebView exists.
     */
    @Override
    public void showTags(List<String> urls) {
        if(articleWebView!=null){
            articleWebView.setShouldInterceptRequestImageUrls(urls);
        }
    }

    /**
     * Repairs the URL and tags the jump with the article id and the page's from label, using the
     * article-page label when that is empty, then routes it. An object without args does nothing.
     */
    @Override
    public void showH5Object(H5BaseObject h5BaseObject) {
        if (h5BaseObject.getArgs() != null) {
            H5BaseObject.ArgsBean argsBean = h5BaseObject.getArgs();
            String url = RoutesUtil.Companion.repairUrl(argsBean.getUrl());
            TraceEventMessage traceEventMessage = new TraceEventMessage();
            traceEventMessage.setSource(TextUtils.isEmpty(argsBean.getFrom()) ? "文章页" : argsBean.getFrom());
            traceEventMessage.setId(articleData.getId());
            BusinessBus.post(this, "mainApps/startActionUriWithTraceMsg", url, traceEventMessage);
        }
    }

    /**
     * Opens the preview only for a non-empty current image, forced to HTTPS. The lists are cast to
     * ArrayList, so callers must pass ArrayList instances or a ClassCastException is thrown.
     */
    @Override
    public void showImageList(List<PreViewImgListModel.ImageModel> images, List<PreViewImgListModel.ImageModel> originalImages, String currentImgSrc) {
        if (!TextUtils.isEmpty(currentImgSrc)) {
            ArticleImagePreviewActivity.startWithoutId(this, (ArrayList<PreViewImgListModel.ImageModel>) images, (ArrayList<PreViewImgListModel.ImageModel>) originalImages, ImageUrlUtil.ensureHttpsUrl(currentImgSrc));
        }
    }

    /**
     * Acts only while a reward dialog exists and is hidden. Success runs the success path; any
     * other result shows the dialog again.
     */
    private void showRewardResult(int resultCode) {
        if (rewardDialog != null && !rewardDialog.isShowing()) {
            if (resultCode == Activity.RESULT_OK) {
                onRewardSuccess();
            } else {
                rewardDialog.show();
            }
        }
    }

    /**
     * Raises the local reward count by one (7 becomes 8) without reloading, tells the page, and
     * offers the share dialog.
     */
    private void onRewardSuccess() {

        int count = articleData.getTotalRewardsCount();
        articleData.setTotalRewardsCount(count + 1);
        jsBridge.callJavascript("rewardSuccess", null);
        showRewardDialog();
    }

    private void showRewardDialog() {
        NoteShareContent model = new NoteShareContent(articleData);
        RewardShareDialog dialog = new RewardShareDialog(this, model, this.loadingDialog);
        dialog.show();
    }

    /**
     * Builds the reward target from the article and its author, creates a fresh processor and
     * opens the type chooser. When the chooser forwards to a reward dialog, that dialog is kept in
     * rewardDialog for onActivityResult and handed to the processor. Needs the article's user.
     */
    private void startRewardFlow() {
        if (articleData == null) return;
        RewardTargetModel model = new RewardTargetModel();
        model.setRewardTarget("reward_article");
        model.setArticleId(articleSlug);
        model.setArticleTitle(articleData.getTitle());
        model.setNickname(articleData.getUser().getNickname());
        model.setAvatar(articleData.getUser().getAvatar());
        model.setReward_product_slug(articleData.getReward_product_slug());
        model.setWechat_verified( articleData.getUser().wechat_verified);
        model.setSms_verified( articleData.getUser().sms_verified);
        model.setMobile_number( articleData.getUser().mobile_number);
        rewardPorcessorManager = new RewardPorcessorManager(this, model);
        ChooseRewardTypeDialog rewardTypeDialog = new ChooseRewardTypeDialog(this, model);
        rewardTypeDialog.setMOnForwardDiaglogListener(dialog -> {
            rewardDialog = dialog;
            rewardPorcessorManager.handlerPayment(dialog);
            return null;
        });
        rewardTypeDialog.show();
        EventTracker.trackEventAndLog(this, "reward_writer");
    }

    /**
     * Builds a buy model from the loaded article and checks ownership against the article's author
     * id.
     */
    private void startBuyFlow() {
        BuyModel buyModel = BuyModel.toBuyModel(articleData);
        buyArticle2(articleData.getAuthorId(), buyModel);
    }

    /**
     * Purchase an article unless the user is its author
     */
    private void buyArticle2(long authorId, BuyModel buyModel) {
        // Also stops when no article is loaded. The own-purchase check compares against the id
        // passed in, which for chapter purchases is the chapter's user id.
        if (articleData == null) return;
        if (UserSessionManager.getInstance().isUserId(authorId)) {
            SafeToast.showShort(this, getString(R.string.novel_can_not_purchase_own));
            return;
        }
        getBuyManager().buyArticle(buyModel);
    }

    /**
     * 展示书籍的目录
     */
    protected void showChapterList() {
        // Needs a book; the chapter window is anchored to the WebView.
        if (bookModel == null) return;
        BusinessBus.post(this, "novel/showChapterWindow", articleData, articleWebView);
    }

    @Override
    public void showGlobalAudioPlayWindow() {
        openGlobalAudioPlayWindow();
    }

    /**
     * 播放或暂停音频
     */
    private void playAudio(AudioModel audio, int playStatus) {
        // Registers listeners first so status changes reach the page. For the audio already
        // loaded, 2 plays, 3 pauses and other values do nothing. Other audio is first checked with
        // its file size, and only a play reply starts it, as book audio for serial articles or a
        // single track otherwise, then opens the global player window.
        registerAudioListeners();
        boolean isCurrentAudio = (Boolean) BusinessBus.post(this, "audio/is_current_play_audio", audio);

        if (isCurrentAudio) {
            if (2 == playStatus) {
                BusinessBus.post(this, "audio/play");
            } else if (3 == playStatus) {
                BusinessBus.post(this, "audio/pause");
            }
        } else {
            BusinessBus.postByCallback(this, "audio/check",
                    (command, args) -> {
                        switch (command) {
                            case "play":
                                if (articleData.isSerial()) {
                                    BusinessBus.post(this, "audio/play_book_audio", articleData.getBook(), audio);
                                } else {
                                    BusinessBus.post(this, "audio/play_single_song", audio);
                                }
                                openGlobalAudioPlayWindow();
                                break;
                        }
                    }, audio.getFilesize());
        }
    }


    /**
     * Combines the class tag with the current slug, which changes to the numeric id once the
     * article loads.
     */
    private String getTraceTag() {
        return TAG + articleSlug;
    }

    /**
     * 显示连载目录入口与关注按钮
     */
    private void renderBookAndFollow() {
        // Stores the book for the book-related callbacks, many of which return early while it is
        // null.
        bookModel = articleData.getBook();
        if (bookModel != null) {
            // Without a book the icon stays VISIBLE but is collapsed to zero width and margin.
            s_iv_toolbar_chapterlist.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            ((ViewGroup.MarginLayoutParams) s_iv_toolbar_chapterlist.getLayoutParams()).leftMargin = getResources().getDimensionPixelSize(R.dimen.dp_20);
        } else {
            s_iv_toolbar_chapterlist.getLayoutParams().width = 0;
            ((ViewGroup.MarginLayoutParams) s_iv_toolbar_chapterlist.getLayoutParams()).leftMargin = 0;
        }
        s_iv_toolbar_chapterlist.setVisibility(View.VISIBLE);
        // The author never sees the follow button. Other readers get it toggled from the article's
        // following and followed-by flags.
        if (UserSessionManager.getInstance().isUserId(articleData.getAuthorId())) {
            followButton.setVisibility(View.GONE);
        } else {
            followButton.toggle(articleData.isFollowingUser(), articleData.isFollowedByUser());
        }
    }

    /**
     * 渲染作者信息, 主要是头像，用户名
     */
    private void renderAuthorInfo() {
        // Nothing changes without a user. The avatar is skipped when it is empty or the activity
        // has been destroyed.
        if (articleData.getUser() != null) {
            UserModel user = articleData.getUser();
            nicknameView.setText(user.getNickname());
            // 头像

            if (!TextUtils.isEmpty(user.getAvatar()) && !isDestroyed()) {
                avatarView.renderData(user.getAvatar(), user.getAvatar_widget());
            }

        }
    }

    /**
     * The cache list is created before the page replies, so a call made before the reply arrives
     * receives the still-empty list. If the reply has no sources or fails to parse, the list stays
     * empty, the first callback is never called, and later calls get the empty list without asking
     * again.
     */
    public void getCoverImages(ValueCallback2<List<String>> callback1) {
        if (coverImageUrls == null) {
            coverImageUrls = new ArrayList<>();
            jsBridge.callJavascript("getAllCoverImgs", (value, data) -> {
                try {
                    ArticleCoverModel coverModel = JsonUtils.fromJson3(data, ArticleCoverModel.class);
                    if (coverModel != null && coverModel.getArgs() != null && coverModel.getArgs().getSrcs() != null) {
                        coverImageUrls.addAll(coverModel.getArgs().getSrcs());
                        if (callback1 != null) {
                            callback1.onValue(coverImageUrls);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        } else {
            callback1.onValue(coverImageUrls);
        }
    }


    /**
     * 上报阅读时长、阅读进度与评论阅读时长
     */
    private void trackReadingStats() {
        // Comment reading time is read only for articles that have comments, after clearComment on
        // the bottom bar. Reading seconds, completion and scroll distance go to three reporters,
        // and the comment reading event is sent only when its time is positive.
        if (articleData != null && bottomView != null) {
            bottomView.clearComment();

            long readTime = (System.currentTimeMillis() - open_time) / 1000;
            long commentReadingTime = 0;
            if (articleData.getCommentsCount() > 0) { // comment
                commentReadingTime = bottomView.getCommentReadDuration();
            }

            QianEventReporter.upload(QianEventReporter.QianEventBuilder
                    .noteReadingRecord(articleData.getId(), readTime, isReadComplete, webScrollDistance));

            TrackingReporter.reportRead(articleData.getId(), readTime, isReadComplete, TrackingReporter.NOTE_TYPE);

            HandpickPushTracker.reportRead(articleData.getId(), articleData.getSlug(), readTime, isReadComplete);
            // Comment reading time report
            if (commentReadingTime > 0) {
                QianEventReporter.upload(QianEventReporter.QianEventBuilder
                        .noteCommentReading(articleData.getId(), commentReadingTime).build());
            }
        }
    }

    /**
     * The page's reply is logged and parsed. A parse failure is printed, and the callback is not
     * called.
     */
    private void getSelectionHtml(ValueCallback2<ParagraphContentParamModel> callback) {
        jsBridge.callJavascript("getSelectionHtml", (value, data) -> {
            TraceLog.traceWithTag(TAG, "onSelection__" + data);
            try {
                ParagraphContentParamModel paragraphParamModel = GsonUtil.fromJson5(data, ParagraphContentParamModel.class);
                if (callback != null) {
                    callback.onValue(paragraphParamModel);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Needs a recorded touch. The selector is three quarters of the screen width, or a quarter for
     * layout 1001: 810 or 270 on a 1080 px screen. The pairs pass half the width (540) under key
     * 2001, and the touch's raw Y minus 40dp under key 2005.
     */
    private void showAudioPopup(int layoutType) {
        if (null != bottomView && lastTouchEvent != null) {
            int selectorWidth;
            selectorWidth = ScreenUtils.getScreenWidth() * 3 / 4;
            if (layoutType == 1001) {
                selectorWidth = ScreenUtils.getScreenWidth() / 4;
            }
            bottomView.showLikeInteraction(layoutType
                    , new Pair<>(2001, ScreenUtils.getScreenWidth() / 2)
                    , new Pair<>(2005, (int) lastTouchEvent.getRawY() - DeviceUiUtils.dpToPx(40.0F)), selectorWidth);
        }
    }

    @Override
    public void onWebContentReady() {
    }

}
