/*
 * Shows one article: it renders the article's HTML in a web view, with the author, comments,
 * likes, follow state, rewards and a side menu around it. In init, parseIntent reads the id from
 * extras or a link URI, then the presenter is built and started. The presenter reports back
 * through onArticleLoaded, first with a Local copy and then a Remote one. The local copy is
 * rendered at once and replaced when the remote one is newer. After each page load,
 * pageFinishedListener applies theme and font through page JavaScript, restores the saved read
 * position and builds the drawer menu. The shared article field is read by nearly every handler,
 * so most of them return early while it is still null.
 */
package com.sybevik.jianshu.article_detail;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.sybevik.jianshu.BaseActivity;
import com.sybevik.jianshu.JSMainApplication;
import com.sybevik.jianshu.activity.NotebookActivity;
import com.sybevik.jianshu.activity.SubmissionManageActivity;
import com.sybevik.jianshu.activity.UserCenterActivity;
import com.sybevik.jianshu.api.ScrollEvent;
import com.sybevik.jianshu.article_detail.helper.ReadTimeoutHelper;
import com.sybevik.jianshu.article_detail.menu.MenuAdapter;
import com.sybevik.jianshu.article_detail.menu.MenuAdapter.MenuItem;
import com.sybevik.jianshu.article_detail.menu.MenuAdapter.MenuType;
import com.sybevik.jianshu.article_detail.presenter.ArticleDetailContract;
import com.sybevik.jianshu.article_detail.presenter.ArticleDetailPresenter;
import com.sybevik.jianshu.article_detail.reward.RewardRequest;
import com.sybevik.jianshu.comment.controller.CommentController;
import com.sybevik.jianshu.common.event.DeleteEvent;
import com.sybevik.jianshu.common.utils.eventbus.EventBusHelper;
import com.sybevik.jianshu.db.article.ArticleLocalSource;
import com.sybevik.jianshu.db.article.source.ArticleDao;
import com.sybevik.jianshu.db.article.source.ArticleDatabase;
import com.sybevik.jianshu.db.article.source.ArticleLoadResult;
import com.sybevik.jianshu.db.article.source.ArticleRepository;
import com.sybevik.jianshu.db.reading.ReadPositionStore;
import com.sybevik.jianshu.editor.view.EditorActivity;
import com.sybevik.jianshu.entity.ArticleRB;
import com.sybevik.jianshu.entity.BaseResponData;
import com.sybevik.jianshu.entity.Note;
import com.sybevik.jianshu.entity.Pay;
import com.sybevik.jianshu.entity.PushNote;
import com.sybevik.jianshu.entity.UserRB;
import com.sybevik.jianshu.guide.NightModeHintDialog;
import com.sybevik.jianshu.guide.ReaderTipDialog;
import com.sybevik.jianshu.guide.ScrollTipDialog;
import com.sybevik.jianshu.like.LikeHelper;
import com.sybevik.jianshu.pay.ui.PaySuccessHelper;
import com.sybevik.jianshu.pay.ui.RewardDialog;
import com.sybevik.jianshu.pay.ui.RewardListPopup;
import com.sybevik.jianshu.popwindow.CollectionDialog;
import com.sybevik.jianshu.popwindow.CollectionPopup;
import com.sybevik.jianshu.popwindow.CommentDialog;
import com.sybevik.jianshu.popwindow.DisplaySettingsPopup;
import com.sybevik.jianshu.sharing.picture.GenerateAndSharePictureActivity;
import com.sybevik.jianshu.sharing.popup.ArticleSharePopup;
import com.sybevik.jianshu.util.AlertDialogBuilder;
import com.sybevik.jianshu.util.Analytics;
import com.sybevik.jianshu.util.AvatarUrlUtil;
import com.sybevik.jianshu.util.CommentDraftStore;
import com.sybevik.jianshu.util.ConfirmDialog;
import com.sybevik.jianshu.util.DateUtil;
import com.sybevik.jianshu.util.DayNightUtil;
import com.sybevik.jianshu.util.DeviceUtil;
import com.sybevik.jianshu.util.ImageLoader;
import com.sybevik.jianshu.util.JsonUtil;
import com.sybevik.jianshu.util.KeyboardUtil;
import com.sybevik.jianshu.util.LogUtil;
import com.sybevik.jianshu.util.RequestCodes;
import com.sybevik.jianshu.util.ThemeHelper;
import com.sybevik.jianshu.util.ToastUtil;
import com.sybevik.jianshu.view.LoadingHelper;
import com.sybevik.jianshu.view.rounded_imageview.RoundedImageView;
import com.sybevik.jianshu.widget.ArticleCommentDialog;
import com.sybevik.jianshu.widget.EmbeddedRecyclerView;
import com.sybevik.jianshu.widget.EmbeddedScrollView;
import com.sybevik.jianshu.widget.EmbeddedWebView;
import com.sybevik.jianshu.widget.MyWebChromeClient;
import com.sybevik.jianshu.widget.MyWebView;
import com.sybevik.jianshu.widget.ReportDialog;
import com.sybevik.jianshu.widget.ScrollDismissBehavior;
import com.sybevik.jianshu.widget.recyclerview.PageRecyclerView;
import com.google.gson.Gson;
import com.obrovan.haruki.R;
import com.obrovan.safewebview.JSInterface;
import com.pingplusplus.android.PaymentActivity;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * Holds the loaded article and all of the view state in mutable fields. The presenter callbacks
 * and the click handlers all read and write those fields, and all of them run on the main thread.
 * The static open methods do not start this class; they forward to the class of the same name in
 * the articledetail package.
 */
@Deprecated
public class ArticleDetailActivity extends BaseActivity
        implements View.OnLongClickListener, CommentController.CommentListener, CommentController.ActionListener,
        ArticleDetailContract.Callback {
    /**
     * Used only to start the loading indicator before the error view is shown, when no copy of the
     * article could be loaded.
     */
    private LoadingHelper loadingDialog;
    private EmbeddedScrollView scrollView;
    /**
     * The article being shown, or null until the first load succeeds. Both the local and the
     * remote load results overwrite it, and most handlers check it for null before use.
     */
    private ArticleRB article;
    /**
     * Starts as the id from the intent or the link path. loadArticleContent later replaces it with
     * the id of the loaded article, as a decimal string.
     */
    private String articleId;
    private MyWebView webView;
    /**
     * Set by loadArticle. When the remote copy turns out newer than the one on screen, true means
     * the reader is asked before reloading, and false means the page reloads silently.
     */
    private boolean showUpdateDialog;
    private View loadingFrame;
    /**
     * The scroll offset stored for this article by an earlier visit. It is read in
     * restoreReadPosition and subtracted in onScrolled, so the distance already read is not
     * counted twice.
     */
    private int lastReadPosition;
    /**
     * Becomes true after any like toggle. finish then returns the updated article to the caller.
     */
    private boolean likeChanged = false;
    /**
     * Time in milliseconds when the HTML was handed to the web view. onPause uses it to measure
     * how long the article was read.
     */
    private long readStartTime;
    /**
     * Reset whenever a remote load result or load failure arrives. The page-start and page-finish
     * logs measure their times from this moment.
     */
    private long pageStartTime;
    private Handler handler = new Handler();
    /**
     * Kept in step with the follow button. onFollowClicked reads it to choose between following
     * and unfollowing.
     */
    private FollowState followState = FollowState.NOT;
    /**
     * -1 means the reader has not jumped to the comments. Any other value is the web view offset
     * saved before the jump, which the next press of the comment-location button returns to.
     */
    private int savedScrollY = -1;
    private CommentController commentController;
    private EmbeddedRecyclerView recyclerView;
    private TextView articleRelativeView;
    /**
     * Position of the comment being replied to. It is set in onCommentReply and used, then reset
     * to 0, when the reply text comes back in onActivityResult.
     */
    private int replyPosition = 0;
    private RewardDialog payDialog = null;
    /**
     * The channel chosen in the reward dialog. It is kept so that an "invalid" payment result can
     * name the payment app that is missing.
     */
    private String payChannel;
    /**
     * Built in loadArticleContent from AvatarUrlUtil.baseUrl and the article id. It ends with "?"
     * so that query parameters can be appended.
     */
    public String commentsUrl;
    private View pictureShareRow;
    private CollectionDialog collectionPopup;

    private View titleBar;
    private DisplaySettingsPopup displayPopup;
    private CollectionPopup collectionsPopup;
    private ArticleSharePopup sharePopup;
    private FrameLayout videoFullScreenContainer;

    /**
     * Four avatar slots. Slot 0 is kept for the current user after a successful reward
     * (showRewarderAvatar). Slots 1 to 3 hold the most recent buyers (showRewardBuyers).
     */
    private static final int[] buyerImageIds = new int[]{R.id.img_first_buyer, R.id.img_second_buyer, R.id.img_third_buyer, R.id.img_fourth_buyer};

    /**
     * Where the reader came from. It is sent with the read analytics event, and it defaults to a
     * fixed unknown label when the intent gives none.
     */
    private String readFrom;

    private String searchToken;

    /**
     * True once the article is marked read, or once the presenter confirms it. While it is true,
     * scroll events stop counting distance.
     */
    private boolean readMarked;

    // 评论后滚至评论
    private boolean scrollToComment = false;

    private ListView drawerList;
    private DrawerLayout drawerLayout;
    private MenuAdapter menuAdapter;
    private UserRB currentUser;

    /**
     * Sets the layout and gives the comment list its linear layout manager. This happens before
     * init, which is where the remaining views and the presenter are set up.
     */
    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_article_detail);
        recyclerView = (EmbeddedRecyclerView) findViewById(R.id.list_content);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * Finds the shared views and connects scrolling, paging, double tap and bookmarking. It builds
     * the CommentController and then sets up the web view. Everything here has to exist before
     * presenter.start, because the load callbacks use these views.
     */
    @Override
    protected void initViews() {
        titleBar = findViewById(R.id.titlebar);
        loadingFrame = findViewById(R.id.frame_loading);
        scrollView = (EmbeddedScrollView) findViewById(R.id.note_scrollview);
        // Hides or shows the title bar as the outer scroll view moves.
        ScrollDismissBehavior behavior = new ScrollDismissBehavior(titleBar);
        scrollView.setScrollDismissBehavior(behavior);

        // When the comment list reaches its end it asks for the next page number, and the comment
        // controller loads that page.
        recyclerView.setOnLoadNextPageListener(new PageRecyclerView.OnLoadNextPageListener() {
            @Override
            public void onLoadNextPage(int page) {
                LogUtil.verbose(this, "---- toBottom ---- " + page);
                commentController.loadPage(page);
            }
        });

        // A double tap on the title bar scrolls both the article and the outer view back to the
        // top.
        final GestureDetector gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                scrollToTop();
                return super.onDoubleTap(e);
            }
        });
        findViewById(R.id.titlebar).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                // Returning false lets the title bar's normal touch handling, such as button
                // presses, continue after the gesture detector has seen the event.
                return false;
            }
        });

        bookmarkButton = (ImageButton) findViewById(R.id.ib_bookmark);
        bookmarkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (article == null) return;
                // The icon is switched to the new state before the request finishes.
                // onBookmarkResult puts it back if the request fails.
                int drawableRes = !article.is_bookmarked ? R.drawable.zw_icon_mark_selected : R.drawable.zw_icon_mark;
                bookmarkButton.setImageResource(drawableRes);
                boolean bookmarked = article.is_bookmarked;
                // The current value is passed so that the presenter knows which way to toggle. The
                // result arrives in onBookmarkResult.
                presenter.toggleBookmark(ArticleDetailActivity.this, article.is_bookmarked, article.id);
                if (bookmarked) {
                    Analytics.trackEvent(ArticleDetailActivity.this, "unbookmark_note");
                } else {
                    Analytics.trackEvent(ArticleDetailActivity.this, "bookmark_note");
                }
            }
        });

        commentController = new CommentController(this, recyclerView, scrollView);

        initWebView();
    }

    /**
     * Sets up page-finish, image-tap and long-press listeners, and two JavaScript bridges for the
     * selected text. It also installs a chrome client that plays video full screen inside
     * videoFullScreenContainer.
     */
    private void initWebView() {
        videoFullScreenContainer = (FrameLayout) findViewById(R.id.frame_video_full_screen);
        webView = (MyWebView) findViewById(R.id.web_article);
        webView.setOnPageFinishedListener(pageFinishedListener);
        webView.setOnImageListener(imageListener);
        webView.setOnLongClickListener(this);
        // The page script calls these two bridges when text is selected or the selection is
        // cleared.
        webView.addJSInterface(new HtmlSelectListener(), "onSelectedHtmlListener", 99);
        webView.addJSInterface(new HtmlDeSelectListener(), "onDeSelectHtmlListener", 99);
        // 自定义进度条
        View loadingView = getLayoutInflater().inflate(R.layout.progressbar_normal, null);
        MyWebChromeClient webChromeClient = new MyWebChromeClient(findViewById(R.id.root_view), videoFullScreenContainer, loadingView, webView);
        webChromeClient.setOnToggledFullscreen(new MyWebChromeClient.ToggledFullscreenCallback() {
            @Override
            public void toggledFullscreen(boolean fullscreen) {
                // Entering full-screen video hides the status bar, keeps the screen on, dims the
                // system bars and locks the screen to landscape. Leaving clears those flags and
                // returns to portrait.
                if (fullscreen) {
                    WindowManager.LayoutParams attrs = getWindow().getAttributes();
                    attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getWindow().setAttributes(attrs);
                    if (android.os.Build.VERSION.SDK_INT >= 14) {
                        //noinspection all
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                    }
                    // 指定屏幕方向为横向
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    WindowManager.LayoutParams attrs = getWindow().getAttributes();
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getWindow().setAttributes(attrs);
                    if (android.os.Build.VERSION.SDK_INT >= 14) {
                        //noinspection all
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                    }
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        });
        webView.setWebChromeClient(webChromeClient);
    }

    /**
     * Finishes the activity if the intent has no usable article id. Otherwise it caches the
     * signed-in user, builds the views and starts the presenter. The presenter is given a
     * repository over the article database and DAO, a local source and the loader manager.
     */
    @Override
    public void init(Bundle bundle) {
        super.init(bundle);

        if (!parseIntent()) {
            finish();
        } else {
            currentUser = JSMainApplication.getInstance().getCurrentUser();
            initViews();
            // Switches the scroll view to software drawing below API 17, as the method's own
            // comment says.
            setLayerTypeIfNeeded();

            loadingDialog = new LoadingHelper();

            presenter = new ArticleDetailPresenter(
                    articleId,
                    ArticleRepository.create(
                            ArticleDatabase.getInstance(),
                            ArticleDao.getInstance()
                    ),
                    this,
                    new ArticleLocalSource(this),
                    getSupportLoaderManager()
            );
            // Starting the presenter leads to onArticleLoaded or onArticleLoadFailed, so every
            // view the callbacks use must already exist.
            presenter.start();
        }
    }

    /**
     * Assigned in init, and also through setPresenter when the contract supplies one.
     */
    private ArticleDetailContract.Presenter presenter;

    @Override
    public void setPresenter(ArticleDetailContract.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Handles both load sources. A Local result is restyled and shown at once, then a remote fetch
     * follows with the update dialog turned on. A Remote result is shown if nothing is on screen
     * yet. If its last_compiled_at is later than the current copy, it triggers a reload. Otherwise
     * it only refreshes the header data.
     */
    @Override
    public void onArticleLoaded(ArticleLoadResult.ArticleLoadCode code, ArticleRB articleRB) {
        if (code == ArticleLoadResult.ArticleLoadCode.Local) {
            article = articleRB;
            if (article != null) {
                LogUtil.info(this, " note from cache ");
                // The cached HTML is parsed so that the theme and font classes can be written onto
                // the body tag before the page loads. This way it first draws in the right style.
                // For example, night mode with the LARGER font gives the class "reader-night-mode
                // big-size". NORMAL adds no size class.
                Document document = Jsoup.parse(article.mobile_content);
                Element bodyE = document.getElementsByTag("body").get(0);
                DayNightUtil.ThemeMode themeEnum = ThemeHelper.getThemeMode(this);

                StringBuilder sb = new StringBuilder();
                LogUtil.debug(this, "theme = " + themeEnum);
                if (themeEnum == DayNightUtil.ThemeMode.DAY) {
                    sb.append("reader-day-mode");
                } else {
                    sb.append("reader-night-mode");
                }

                ThemeHelper.FontSize font_size = ThemeHelper.getFontSize(this);
                switch (font_size) {
                    case SMALL:
                        sb.append(" small-size");
                        break;
                    case LARGER: //big
                        sb.append(" big-size");
                        break;
                    case LARGEST://large
                        sb.append(" large-size");
                        break;
                    default:
                        break;
                }


                bodyE.attr("class", sb.toString());

                article.mobile_content = document.toString();
                loadArticleContent();
            }
            // Runs even when nothing was cached, so a remote copy is always asked for after the
            // local lookup.
            loadArticle(true);
        } else if (code == ArticleLoadResult.ArticleLoadCode.Remote) {
            pageStartTime = System.currentTimeMillis();
            // The result may arrive after the activity is gone, so it is dropped then.
            if (isDestroyed()) return;
            ArticleRB note = articleRB;
            if (note == null) {
                // An empty remote result only shows the error view when no local copy is on
                // screen. An existing cached page is kept.
                if (article == null) {
                    if (!loadingDialog.isLoading()) loadingDialog.start();
                    loadingFrame.setVisibility(View.GONE);
                    showErrorView();
                }
            } else {
                if (article == null) {
                    LogUtil.info(this, " note from net ");
                    article = note;
                    loadArticleContent();
                } else if (note.last_compiled_at > article.last_compiled_at) {
                    LogUtil.info(this, " note has update ");
                    if (showUpdateDialog) {
                        new AlertDialogBuilder(this, 3)
                                .setTitle(getString(R.string.note_updated))
                                .setMessage(getString(R.string.note_is_updated))
                                .setNegativeText(getString(R.string.qu_xiao))
                                .setPositiveText(getString(R.string.que_ding))
                                .setPositiveListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View arg0) {
                                        loadingFrame.setVisibility(View.VISIBLE);
                                        loadArticleContent();
                                    }
                                }).show();
                    } else {
                        LogUtil.info(this, "after edit update data");
                        // With the update dialog off, as after returning from the editor, the
                        // newer copy reloads after 100 ms without asking.
                        delayHandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                loadingFrame.setVisibility(View.VISIBLE);
                                loadArticleContent();
                            }
                        }, 100);

                    }
                    // The field is replaced here, before the dialog button or the delayed runnable
                    // runs. Those later calls to loadArticleContent therefore render the new copy.
                    article = note;
                    bindArticleInfo();

                } else {
                    article = note;
                    bindArticleInfo();
                }
            }
        }
    }

    /**
     * Shows the error view only when no copy of the article is on screen. A failure after a cached
     * load leaves the cached page in place.
     */
    @Override
    public void onArticleLoadFailed() {
        pageStartTime = System.currentTimeMillis();

        if (article == null) {
            LogUtil.info(this, " note get failure and null ");
            if (!loadingDialog.isLoading()) loadingDialog.start();
            loadingFrame.setVisibility(View.GONE);
            showErrorView();
        }
    }

    /**
     * Stores the server's bookmark state. The icon is reset only on failure, since the click
     * handler already switched it in the success case. The side menu is refreshed if its bookmark
     * state differs.
     */
    @Override
    public void onBookmarkResult(boolean isBookmarked, boolean isSuccess) {
        article.is_bookmarked = isBookmarked;
        if (!isSuccess) {
            int iconRes = article.is_bookmarked ? R.drawable.zw_icon_mark_selected : R.drawable.zw_icon_mark;
            bookmarkButton.setImageResource(iconRes);
        }
        //更新侧栏
        if (menuAdapter != null && menuAdapter.isBookmarked() != article.is_bookmarked) {
            menuAdapter.refreshBookmark();
        }
        if (isSuccess && article.is_bookmarked)
            ToastUtil.show(this, "收藏成功", 0);
    }

    @Override
    public void onMarkReadResult(boolean isSuccess) {
        // A failed request leaves readMarked false, so scroll tracking can try to mark the article
        // read again.
        readMarked = isSuccess;
    }

    @Override
    public void onFollowStateYet() {
        // A late callback after destroy would touch views that are gone.
        if (isDestroyed()) return;
        updateFollowState(FollowState.YET);
    }

    @Override
    public void onReportSent(boolean isSuccess) {

    }

    @Override
    public void onFollowStateCleared() {
        updateFollowState(FollowState.NOT);
    }

    @Override
    public void onShareResult(boolean isSuccess) {

    }

    @Override
    public void onEmptyAction() {
    }

    /**
     * A deleted note closes the page and sets result code 300 for the caller. finish still
     * replaces that result when likes changed.
     */
    @Override
    public void onNoteDeleted(boolean isSuccess) {
        if (isSuccess) {
            setResult(300);
            finish();
        }
    }

    /**
     * Shows the message field of the JSON reply as a toast. Parse errors are only logged.
     */
    @Override
    public void onReportResponse(String response) {
        try {
            TinyResponse resp = JsonUtil.fromJson(response, null, TinyResponse.class);
            ToastUtil.show(this, resp.message, 0);
        } catch (Exception e) {
            LogUtil.info("MSG", "reportThisArticle error " + e.toString());
        }
    }

    @Override
    public void onRewardResponse(String json) {
        handleRewardResponse(json);
    }

    /**
     * Chooses the message by error type. Connect timeouts and read timeouts have their own
     * handling. For CUSTOM_DEFINE, code 500 gives a generic retry toast. Any other code has its
     * body parsed as a RewardError, and the first error's message is shown. An empty list or a
     * parse failure falls back to the reward_failed string.
     */
    @Override
    public void onRewardError(RewardRequest.ErrorHandler.ArticleRewardErrorType errorType, int code, String message) {
        if (errorType == RewardRequest.ErrorHandler.ArticleRewardErrorType.CONNECT_TIME_OUT) {
            ToastUtil.show(this, "连接超时,打赏失败", 1);
        } else if (errorType == RewardRequest.ErrorHandler.ArticleRewardErrorType.READ_TIME_OUT) {
            ReadTimeoutHelper.show(this);
        } else if (errorType == RewardRequest.ErrorHandler.ArticleRewardErrorType.CUSTOM_DEFINE) {
            try {
                if (LogUtil.isDebug())
                    LogUtil.info("Http", "message " + message);
                if (code == 500) {
                    ToastUtil.show(this, "支付出错，请重试", 1);
                } else {
                    String json = message;
                    Pay.RewardError rewardError = new Gson().fromJson(json, Pay.RewardError.class);
                    String errorMessage = rewardError.error.get(0).message;
                    ToastUtil.show(this, errorMessage, 1);
                }
            } catch (Exception e1) {
                ToastUtil.show(this, getString(R.string.reward_failed), 1);
            }
        } else {
            ToastUtil.show(this, "打赏失败", 1);
        }
    }

    @Override
    public void onRewardVolleyError(VolleyError error) {
        if (error.networkResponse != null && error.networkResponse.data != null) {
            String json = new String(error.networkResponse.data);
            if (LogUtil.isDebug())
                LogUtil.info("MSGG", "error json " + json);
            try {
                Pay.RewardError rewardError = new Gson().fromJson(json, Pay.RewardError.class);
                String message = rewardError.error.get(0).message;
                ToastUtil.show(this, message, 1);
            } catch (Exception e1) {
                ToastUtil.show(this, getString(R.string.reward_failed), 1);
            }
        } else {
            ToastUtil.show(this, getString(R.string.reward_failed), 1);
        }
    }

    @Override
    public void onPaymentCharge(String response) {
        startPayment(response);
    }

    @Override
    public void onNotePrivateRequestSent() {
    }

    @Override
    public void onSetPrivateResponse(String response) {
        try {
            JSONObject obj = new JSONObject(response);
            boolean shared = obj.getBoolean("shared");
            if (!shared) {
                ToastUtil.show(this, "设置为私密文章成功", 1);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNotePrivateSet(boolean isSuccess) {
        if (isSuccess) {
            // Broadcasts a DeleteEvent tagged "setNotePrivate" on the event bus, for subscribers
            // elsewhere in the app.
            EventBusHelper.getInstance().post(new DeleteEvent("setNotePrivate"));
        }
    }

    /**
     * API 17 以下改用软件绘制
     */
    private void setLayerTypeIfNeeded() {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            scrollView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    @Override
    public void onBackPressed() {
        // Lets the web view consume back first, for example to leave full-screen video. The
        // activity closes only when the web view declines.
        if (webView != null && webView.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public boolean onLongClick(View v) {
        LogUtil.info("MSG", "onLongClick");
        showSharePictureHint();
        if (!ThemeHelper.isNightHintShown(this))
            showPrivateTipDialog();
        return false;
    }

    /**
     * Fills the header and bottom bar from the article. This covers the title, avatar, author,
     * date, notebook, view and word counts, first collection, follow button, comment and like
     * counts, signed-author badge and reward area. It is called again each time the article is
     * replaced.
     */
    private void bindArticleInfo() {
        if (article != null) {
            TextView title = (TextView) findViewById(R.id.text_title);
            title.setText(article.title);
            RoundedImageView avatar = (RoundedImageView) findViewById(R.id.img_author_avatar);

            // Turns 32 dp into pixels for the avatar URL size. On a density-2.0 screen this gives
            // 64 px.
            int defIconWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, getResources().getDisplayMetrics());
            ImageLoader.load(this, avatar, article.notebook.user.getAvatar(avatar, defIconWidth, defIconWidth), 32, 32);

            TextView author = (TextView) findViewById(R.id.text_author_name);
            author.setText(article.notebook.user.nickname);

            TextView time = (TextView) findViewById(R.id.text_article_time);
            // last_compiled_at is in seconds, so it is multiplied by 1000 to get the milliseconds
            // DateUtil expects.
            time.setText(DateUtil.format(article.last_compiled_at * 1000L, "yyyy-MM-dd"));

            TextView notebook = (TextView) findViewById(R.id.text_notebook);
            notebook.setText(article.notebook.name);

            articleRelativeView = (TextView) findViewById(R.id.text_article_relative);

            String articleInfo = String.format(getString(R.string.article_info), article.views_count,
                    article.wordage);

            articleRelativeView.setText(articleInfo);

            // 专题
            TextView collectionName = (TextView) findViewById(R.id.text_collection_sum);
            // Only the first collection's title is shown. Tapping it opens CollectionPopup with
            // the full list.
            if (article.collections != null && article.collections.size() > 0) {
                collectionName.setText(article.collections.get(0).title);
                collectionName.setVisibility(View.VISIBLE);

            } else {
                collectionName.setVisibility(View.GONE);
            }

            TextView tv_guan_zhu = (TextView) findViewById(R.id.tv_guanzhu);
            // The follow button is hidden only when the signed-in user is the author. Visitors who
            // are not signed in still see it.
            if (currentUser == null || article.notebook.user == null || article.notebook.user.id != currentUser.id) {
                updateFollowButton(tv_guan_zhu, article);
            } else {
                tv_guan_zhu.setVisibility(View.GONE);
            }

            updateCommentCount();
            commentController.setCommentCount(article.comments_count);

            TextView tvAddComment = (TextView) findViewById(R.id.tv_add_comment);
            // When comments are closed, the hint text and icon change and the comment controller
            // is told to refuse new comments.
            if (article.commentable) {
                tvAddComment.setText(getString(R.string.add_comment));
                Drawable drawable = getResources().getDrawable(R.drawable.icon_comment_add_new);
                tvAddComment.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            } else {
                tvAddComment.setText(getString(R.string.comment_unable));
                Drawable drawable = getResources().getDrawable(R.drawable.icon_comment_closed_new);
                tvAddComment.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                commentController.closeComments();//评论是关闭的
            }

            TextView text_commnet_count = (TextView) findViewById(R.id.text_commnet_count);
            if (article.comments_count > 0) {
                text_commnet_count.setText(article.comments_count + "");
                text_commnet_count.setVisibility(View.VISIBLE);
            } else {
                text_commnet_count.setVisibility(View.GONE);
            }

            // The like count view is only updated when the count is positive, so a count of 0
            // leaves the layout's own state.
            if (article.likes_count > 0) {
                TextView text_like_count = (TextView) findViewById(R.id.text_like_count);
                text_like_count.setText(article.likes_count + "");
                text_like_count.setVisibility(View.VISIBLE);
                findViewById(R.id.img_like).setSelected(article.is_liked);
            }

            if (article.notebook != null && article.notebook.user != null && article.notebook.user.is_signed_author) {
                View signedAuthor = findViewById(R.id.tv_signed_author);
                signedAuthor.setVisibility(View.VISIBLE);
            }

            // A non-rewardable article hides the whole reward container. Otherwise it shows the
            // author's reward text and recent buyers.
            if (article.rewardable) {
                TextView tvRewardDesc = (TextView) findViewById(R.id.reward_desc);
                tvRewardDesc.setText(article.reward_description);

                showRewardBuyers(article.reward_buyers);
            } else {
                View rewardContainer = findViewById(R.id.linear_reward_container);
                rewardContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * YET means the reader follows the author. It becomes EACH_OTHER when the author also follows
     * the reader. Otherwise the state is NOT. The button text and selected state are then updated
     * to match.
     */
    private void updateFollowButton(TextView tv_guan_zhu, ArticleRB article) {
        if (isFollowingUser(article)) {
            setFollowState(FollowState.YET);
            if (isFollowedByUser(article)) {
                setFollowState(FollowState.EACH_OTHER);
            }
        } else {
            setFollowState(FollowState.NOT);
        }
        applyFollowState(followState, tv_guan_zhu);
    }

    private boolean isFollowingUser(ArticleRB article) {
        return article.is_following_user;
    }

    private boolean isFollowedByUser(ArticleRB article) {
        return article.is_followed_by_user;
    }

    private void setFollowState(FollowState state) {
        followState = state;
    }

    /**
     * YET and EACH_OTHER draw the button as selected with their own labels. NOT uses the plain
     * follow label, unselected.
     */
    private void applyFollowState(FollowState state, final TextView tv) {
        String text = null;
        boolean selected = false;
        switch (state) {
            case YET:
                text = getString(R.string.yi_guan_zhu);
                selected = true;
                break;
            case EACH_OTHER:
                text = getString(R.string.xiang_hu_guan_zhu);
                selected = true;
                break;
            case NOT:
                text = getString(R.string.guan_zhu);
                break;
            default:
                break;
        }
        tv.setText(text);
        tv.setSelected(selected);
    }

    /**
     * Opens the image viewer with the tapped image and the lists of small and original image URLs
     * that the web view collected.
     */
    MyWebView.OnImageListener imageListener = new MyWebView.OnImageListener() {
        @Override
        public void previewImage(String src, ArrayList<String> smallUrls, ArrayList<String> originUrls) {
            ArticleImagePreviewActivity.start(ArticleDetailActivity.this, smallUrls, originUrls, src);
        }
    };

    /**
     * Installed only after the page finishes. While the article is not yet marked read, each event
     * adds to the read distance. Reaching the bottom shows the scroll tip until it has been
     * dismissed once.
     */
    private EmbeddedWebView.OnScrollChangeListener scrollListener = new EmbeddedWebView.OnScrollChangeListener() {
        @Override
        public void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY, ScrollEvent.Position position) {
            if (!readMarked) onScrolled(scrollY, oldScrollY);
            if (position == ScrollEvent.Position.BOTTOM && !ThemeHelper.isScrollTipShown(ArticleDetailActivity.this)) {
                showPrivacyGuideDialog();
            }
        }
    };
    /**
     * Total distance scrolled, in pixels, counting up and down movement alike.
     */
    private int scrolledDistance = 0;

    /**
     * Marks the article read once the scroll distance, less the saved start offset, passes 80% of
     * the content height. For example, with height 2000 and lastReadPosition 500, the article is
     * marked when scrolledDistance goes above 500 + 1600 = 2100.
     */
    private void onScrolled(int t, int oldt) {
        scrolledDistance += Math.abs(t - oldt);
        if (scrolledDistance - lastReadPosition > (webView.getWebContentHeight() * 0.8f)) {
            LogUtil.verbose(this, "----- mark_read ------");
            readMarked = true;
            presenter.markRead(this, String.valueOf(article.id), article.visit_id);
        }
    }

    /**
     * Marks short articles read without any scrolling. If the content is less than 100 px taller
     * than the web view, it is marked at once.
     */
    private void checkReadComplete() {
        if ((webView.getWebContentHeight() - webView.getHeight()) < 100) {
            LogUtil.verbose(this, "----- mark_read ------");
            readMarked = true;
            presenter.markRead(this, String.valueOf(article.id), article.visit_id);
        }
    }

    private Handler postHandler = new Handler();
    /**
     * After each page load, this starts analytics and injects the share script. It sets the theme
     * and font through page functions and reopens comments according to the article. It also
     * builds the drawer, shows the first-time guide and fixes the bookmark icon. Any load with
     * loadArticleContent therefore repeats these steps.
     */
    MyWebView.OnPageFinishedListener pageFinishedListener = new MyWebView.OnPageFinishedListener() {
        @Override
        public void onPageFinished(WebView view, String url) {
            long loadTime = System.currentTimeMillis() - pageStartTime;
            LogUtil.debug(this, " onPageFinished time = " + loadTime);
            Analytics.trackEvent(ArticleDetailActivity.this, "read_note_from", readFrom);
            // Loads sharepicture.js into the page before the selection functions that sharePicture
            // calls are used.
            injectShareScript();

            // 设置主题
            DayNightUtil.ThemeMode themeEnum = ThemeHelper.getThemeMode(ArticleDetailActivity.this);
            LogUtil.debug(this, "theme = " + themeEnum);
            if (themeEnum == DayNightUtil.ThemeMode.DAY) {
                webView.loadUrl("javascript:setDayMode()");
            } else {
                webView.loadUrl("javascript:setNightMode()");
            }

            //文章字体与大小
            ThemeHelper.FontSize font_size = ThemeHelper.getFontSize(ArticleDetailActivity.this);
            switch (font_size) {
                case SMALL:
                    webView.loadUrl("javascript:setFontsizeSmall()");
                    break;
                case NORMAL:
                    webView.loadUrl("javascript:setFontsizeNormal()");
                    break;
                case LARGER:
                    webView.loadUrl("javascript:setFontsizeBig()");
                    break;
                case LARGEST:
                    webView.loadUrl("javascript:setFontsizeLarge()");
                    break;
                default:
                    break;
            }

            // The position restore, hiding of the loading cover and the short-article check wait
            // 500 ms, so they measure the page after its layout has had time to settle.
            postHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    restoreReadPosition();
                    loadingFrame.setVisibility(View.GONE);
                    checkReadComplete();
                }
            }, 500);

            if (article.commentable) {
                commentController.setCommentsClosed(false);
            } else {
                commentController.closeComments();//评论是关闭的
            }

            webView.setOnScrollChangeListener(scrollListener);

            initDrawer();

            if (!ThemeHelper.isUpdateHintShown(ArticleDetailActivity.this)) {
                showCommentGuideDialog();
            }
            // 加载页面后
            Note note = new Note();
            note.id = article.id;
            note.title = article.title;
            note.desc = article.desc;
            note.list_image = article.list_image;
            Gson gson = new Gson();
            PushNote pushNote = new PushNote();
            pushNote.type = PushNote.TYPE.note;
            pushNote.setObject(note);
            LogUtil.verbose(this, gson.toJson(pushNote));

            // Only sets the selected icon. A page that reloads after an unbookmark keeps whatever
            // icon is already shown.
            if (article.is_bookmarked) {
                bookmarkButton.setImageResource(R.drawable.zw_icon_mark_selected);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            LogUtil.debug(this, " onPageStarted time = " + (System.currentTimeMillis() - pageStartTime));
        }
    };
    /**
     * Posts the silent 100 ms reload that onArticleLoaded uses after an edit.
     */
    private Handler delayHandler = new Handler();

    private void scrollToTop() {
        webView.scrollTo(0, 0);
        scrollView.smoothScrollTo(0, 0);
        scrollView.smoothScrollTo(0, 0);
    }

    /**
     * Scrolls the web view to its end and moves the outer scroll view to the top of the comment
     * list.
     */
    private void scrollToComments() {
        webView.scrollToBottom();
        scrollView.smoothScrollTo(scrollView.getScrollX(), recyclerView.getTop());
        scrollView.smoothScrollTo(scrollView.getScrollX(), recyclerView.getTop());
    }

    /**
     * Undoes scrollToComments. An offset of 0 returns the outer view to the top. Otherwise it
     * lines the outer view up with the web view and restores the saved inner offset. It then sets
     * savedScrollY back to -1.
     */
    private void restoreLocationScroll() {
        if (savedScrollY > -1) {
            if (savedScrollY == 0) {
                scrollView.smoothScrollTo(0, 0);
                scrollView.smoothScrollTo(0, 0);
            } else {
                //将内容滚至顶部
                scrollView.scrollTo(0, webView.getTop());
            }

            webView.scrollTo(webView.getScrollX(), savedScrollY);//webView内容
            savedScrollY = -1;
        }
    }

    /**
     * Reads the offset onDestroy stored for this article. The intent's scroll-to-comment flag
     * takes priority. Otherwise a positive offset aligns the outer view with the web view and
     * scrolls the article to it.
     */
    private void restoreReadPosition() {
        lastReadPosition = ReadPositionStore.getReadPosition(article.id);
        if (scrollToComment) {
            scrollToComments();
        } else {
            if (lastReadPosition > 0) {
                LogUtil.verbose(this, "lastReadPosition = " + lastReadPosition + " mWebView.getTop = " + webView.getTop());
                scrollView.scrollTo(0, webView.getTop());
                webView.scrollTo(webView.getScrollX(), lastReadPosition);
            }
        }
    }

    @Override
    public void onMyClick(View v) {
        super.onMyClick(v);
        KeyboardUtil.setSoftInputVisible(ArticleDetailActivity.this, false);
        switch (v.getId()) {
            case R.id.linear_bg_write_comment:
                if (!JSMainApplication.getInstance().isLogin(this)) break;
                if (article != null && article.commentable) {//如评论是打开的
                    // Parent id "0" stands for a top-level comment, and the draft saved under it
                    // is restored into the dialog.
                    String parentId = "0";
                    String content = CommentDraftStore.getDraft(this, parentId);
                    CommentDialog.launch(this, content, parentId);
                }
                break;
            case R.id.linear_bg_location_comment:
                // The same button toggles. The first press saves the offset and jumps to comments.
                // The next press returns to the saved offset.
                if (savedScrollY == -1) {
                    savedScrollY = webView.getScrollY();
                    scrollToComments();
                } else {
                    restoreLocationScroll();
                }
                break;
            case R.id.linear_bg_like:
                if (!(article != null && JSMainApplication.getInstance().isLogin(this))) {
                    break;
                }
                boolean isLiked = article.is_liked;
                toggleLike(v, article, !article.is_liked);

                // After a new like on a commentable article, a quick comment dialog may appear if
                // the preference allows it. In both dialog buttons, a checked box turns the
                // preference off.
                if (!isLiked && article.commentable) {
                    if (ThemeHelper.isCommentPopoverOn(ArticleDetailActivity.this)) {
                        final ArticleCommentDialog dialog = new ArticleCommentDialog(this);
                        dialog.addPositiveListener(new ArticleCommentDialog.OnClickWithCheckedListener() {
                            @Override
                            public void onClickWithChecked(View view, boolean isChecked) {
                                String comment = dialog.getComment();
                                // An empty or blank comment leaves the dialog open with a toast,
                                // and nothing is posted.
                                if (comment == null || comment.trim().length() == 0) {
                                    ToastUtil.show(ArticleDetailActivity.this, "评论不能为空", 1);
                                } else {
                                    ThemeHelper.setCommentPopoverOn(ArticleDetailActivity.this, !isChecked);
                                    Analytics.trackEvent(ArticleDetailActivity.this, "open_comment_popover", isChecked ? "1" : "0");
                                    if (commentController != null)
                                        commentController.postComment(comment, 0);
                                    dialog.dismiss();
                                }
                            }
                        });
                        dialog.addNegativeListener(new ArticleCommentDialog.OnClickWithCheckedListener() {
                            @Override
                            public void onClickWithChecked(View view, boolean isChecked) {
                                ThemeHelper.setCommentPopoverOn(ArticleDetailActivity.this, !isChecked);
                                Analytics.trackEvent(ArticleDetailActivity.this, "open_comment_popover", isChecked ? "1" : "0");
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                }
                break;
            case R.id.linear_bg_share:
                showSharePopup(article, v);


                break;

            case R.id.row_picture_share://分享图片行
                sharePicture();
                break;

            case R.id.img_author_avatar://头像
            case R.id.text_author_name://文章作者
                if (article != null)
                    UserCenterActivity.start(this, "" + article.notebook.user.id, "文章页");
                break;

            case R.id.tv_guanzhu:// 关注
                onFollowClicked();
                break;

            case R.id.reward:
                // Signed-in state is taken from the cached currentUser. It is refreshed after
                // returning from the login screen (request 2270).
                if (isLoggedIn()) {
                    if (isOwnArticle()) {
                        ToastUtil.show(this, "不能给自己的文章打赏", 0);
                    } else
                        showRewardDialog();
                } else {
                    ToastUtil.show(this, "请先登录再打赏", 1);
                }
                break;

            case R.id.img_first_buyer://buyers
            case R.id.img_second_buyer:
            case R.id.img_third_buyer:
            case R.id.img_fourth_buyer:
            case R.id.tv_view_more_reward:
                showRewardList();
                break;

            case R.id.text_notebook:
                if (article != null)
                    NotebookActivity.start(this, "" + article.notebook.id);
                break;
            case R.id.text_collection_sum:
                if (article != null) {

                    // Built once with the collection count of the current article, then toggled
                    // between shown and dismissed. applyTheme clears it so that the next tap
                    // builds it again.
                    if (collectionsPopup == null) {
                        collectionsPopup = new CollectionPopup(this, articleId, article.collections.size());
                    }
                    if (collectionsPopup.isShowing()) {
                        collectionsPopup.dismiss();
                    } else {
                        collectionsPopup.showAtLocation(webView, Gravity.BOTTOM, 0, 0);
                    }

                }
                break;
            case R.id.btn_retry:
                // Retrying shows the loading cover and fetches again with the update dialog on,
                // just as after a local load.
                hideErrorView();
                loadingFrame.setVisibility(View.VISIBLE);
                loadArticle(true);
                break;
            case R.id.titlebar_back:
                LogUtil.verbose(this, "------ on back -----");
                onBackPressed();
                break;


            // The menu only opens once an article exists. The drawer itself is built after the
            // page finishes loading.
            case R.id.titlebar_more:
                if (article != null) {
                    openDrawer();
                }
                break;
            default:
                break;
        }
    }

    private ImageButton bookmarkButton;
    private boolean isLoggedIn() {
        return currentUser != null;
    }

    /**
     * True only when the signed-in user's id equals the author's id. Any missing part of that
     * chain gives false.
     */
    private boolean isOwnArticle() {
        boolean result = false;
        if (article != null && currentUser != null &&
                article.notebook !=null && article.notebook.user!=null && article.notebook.user.id == currentUser.id) {
            result = true;
        }
        return result;
    }

    /**
     * 关注按钮
     */
    private void onFollowClicked() {
        if (followState == FollowState.NOT) {
            if (article != null
                    && article.notebook != null
                    && article.notebook.user != null)
                presenter.followUser(String.valueOf(article.notebook.user.id));

        } else {
            if (article != null
                    && article.notebook != null
                    && article.notebook.user != null)
                presenter.unfollowUser(String.valueOf(article.notebook.user.id));
        }
    }

    /**
     * Turns a presenter result into the button state. YET is upgraded to EACH_OTHER when the
     * author follows the reader.
     */
    private void updateFollowState(FollowState newState) {
        TextView tvGuanzhu = (TextView) findViewById(R.id.tv_guanzhu);
        if (newState == FollowState.YET) {
            setFollowState(FollowState.YET);
            if (isFollowedByCurrentUser()) {
                setFollowState(FollowState.EACH_OTHER);
            }
        } else if (newState == FollowState.NOT) {
            setFollowState(FollowState.NOT);
        }
        applyFollowState(followState, tvGuanzhu);
    }

    private boolean isFollowedByCurrentUser() {
        return article.is_followed_by_user;
    }

    @Override
    public void onCommentReply(boolean isReplyToArticle, String atUserName, int position, long commentId) {
        if (isReplyToArticle) {
            if (!JSMainApplication.getInstance().isLogin(this)) return;
            if (article != null && article.commentable) {//如评论是打开的
                String parentId = "0";
                String content = CommentDraftStore.getDraft(this, parentId);
                CommentDialog.launch(this, content, parentId);
            }

        } else {
            replyPosition = position;
            String at = " @" + atUserName + " ";
            String parentId = String.valueOf(commentId);
            String content = CommentDraftStore.getDraft(this, parentId);
            if (!content.contains(at)) {
                content = at + content;
            }
            CommentDialog.launch(this, content, parentId);
        }
    }

    @Override
    public void onCommentCountChanged(boolean add, int amount) {
        if (article != null) {
            if (add) {
                article.comments_count += amount;
            } else {
                article.comments_count -= amount;
            }
        }
        updateCommentCount();
    }

    /**
     * 点赞 对文章/评论的评论
     */
    private void toggleLike(View v, ArticleRB item, boolean isLiked) {
        if (isLiked) {
            item.likes_count++;
        } else {
            item.likes_count--;
        }

        updateLikeState(isLiked, item.likes_count);
        likeChanged = true;
        LikeHelper.updateLike(this, v, item, isLiked, new LikeHelper.LikeCallback() {
            @Override
            public void onLikeResult(BaseResponData item, View animationView, boolean isLiked, int count) {
                updateLikeState(isLiked, count);
            }

        });
    }

    /**
     * A count of 0 or more is taken as the new total. A negative count means none was reported,
     * and the stored total is moved by one in the liked direction. The badge is hidden when the
     * total is not positive.
     */
    private void updateLikeState(boolean like, int count) {
        article.is_liked = like;
        if (like) {
            if (count < 0)
                article.likes_count++;
            else
                article.likes_count = count;
        } else {
            if (count < 0)
                article.likes_count--;
            else
                article.likes_count = count;
        }
        ImageView image = (ImageView) findViewById(R.id.img_like);
        image.setSelected(article.is_liked);
        TextView tvCount = (TextView) findViewById(R.id.text_like_count);
        if (article.likes_count > 0) {
            tvCount.setText(article.likes_count + "");
            tvCount.setVisibility(View.VISIBLE);
        } else {
            tvCount.setVisibility(View.GONE);
        }
    }

    private void updateCommentCount() {
        TextView text_commnet_count = (TextView) findViewById(R.id.text_commnet_count);
        if (article.comments_count > 0) {
            text_commnet_count.setText(article.comments_count + "");
            text_commnet_count.setVisibility(View.VISIBLE);
        } else {
            text_commnet_count.setVisibility(View.GONE);
        }
    }

    /**
     * The flag is stored before the fetch so that onArticleLoaded knows whether a newer copy
     * should be confirmed first.
     */
    private void loadArticle(boolean isUpdate) {
        showUpdateDialog = isUpdate;
        presenter.fetchArticle(articleId);
    }

    private void showReportDialog() {
        // Only signed-in readers get the report dialog. Its confirm button sends the alias of the
        // chosen type, the free text and the article id.
        if (JSMainApplication.getInstance().isLogin(this)) {
            final ReportDialog reportDialog = new ReportDialog(this);
            reportDialog.setmPositiveListener(new ReportDialog.ReportPositiveListener() {
                @Override
                public void onClick(View v) {
                    ReportDialog.ReportType reportType = reportDialog.getReportType();
                    String aliasOfType = getReportTypeAlias(reportType);

                    String text = reportDialog.getReportContent();
                    presenter.reportArticle(aliasOfType, text, articleId);
                    Analytics.trackEvent(ArticleDetailActivity.this, "report_note");
                }
            });
            reportDialog.show();
        }
    }

    /**
     * Maps the dialog's report types to the aliases the request sends. Any other type gives an
     * empty string.
     */
    private String getReportTypeAlias(com.sybevik.jianshu.widget.ReportDialog.ReportType type) {
        String typeAlias;
        switch (type) {
            case REPORT_TYPE_AD:
                typeAlias = "ad";
                break;
            case REPORT_TYPE_PLAGIARISM:
                typeAlias = "plagiarism";
                break;
            case REPORT_TYPE_OTHER:
                typeAlias = "other";
                break;
            default:
                typeAlias = "";
                break;
        }
        return typeAlias;
    }


    /**
     * Renders the current article. Nothing happens without HTML. The order is: bind header data,
     * start the read timer, take the id from the article, load the HTML and pass the article
     * details to the comment controller.
     */
    private void loadArticleContent() {
        if (article == null||article.mobile_content==null) {
            return;
        }

        bindArticleInfo();

        readStartTime = System.currentTimeMillis();
        articleId = article.id + "";
        // The base URL lets relative links and resources in the article HTML resolve, and it gives
        // the page an origin.
        webView.loadDataWithBaseURL("http://www.notes.example/", article.mobile_content, "text/html", "UTF-8", null);

        commentsUrl = AvatarUrlUtil.baseUrl + "/notes/" + articleId + "/comments?";
        // An id of 0 is passed when the article has no notebook author.
        long authorId = 0;
        if (article.notebook != null && article.notebook.user != null)
            authorId = article.notebook.user.id;
        String title = article.title;
        commentController.setArticleInfo(authorId, article.id + "", article.slug, title, article.comments_count);
        if (article.notebook != null && article.notebook.user != null)
            commentController.setAuthor(article.notebook.user);
        updateCommentCount();
    }


    /**
     * 长按文章时提示分享图片
     */
    private void showSharePictureHint() {
        ToastUtil.show(this, "再次点击文章可隐藏图片分享", 0);

        if (pictureShareRow == null) {
            pictureShareRow = findViewById(R.id.row_picture_share);
        }
        pictureShareRow.setVisibility(View.VISIBLE);
        pictureShareRow.bringToFront();
    }

    private void hideSharePicture() {
        if (pictureShareRow != null) {
            pictureShareRow.setVisibility(View.GONE);
        }
    }

    private boolean isSharePictureVisible() {
        return findViewById(R.id.row_picture_share).getVisibility() == View.VISIBLE;
    }

    /**
     * Narrow screens drop web focus first. The row is hidden, and then the page's getSelectionHtml
     * function is called. The selected HTML that the page reports back reaches HtmlSelectListener.
     */
    private void sharePicture() {
        LogUtil.info("MSG", "onGeneratePictureAndShareRowClicked()");
        if (DeviceUtil.ScreenUtil.isNarrow()) {
            clearWebFocus();
        }

        hideSharePicture();
        webView.loadUrl("javascript:getSelectionHtml()");
    }


    private void clearWebFocus() {
        webView.clearFocus();
    }

    /**
     * The web view is resumed before the activity's own resume.
     */
    @Override
    protected void onResume() {
        if (webView != null)
            webView.onResume();
        super.onResume();
    }

    /**
     * Pauses the web view and reports read time in whole seconds. For example, 95400 ms gives 95.
     * readStartTime is not reset, so each pause reports the time since the content was loaded.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
        // 记录阅读
        if (article != null) {
            if (readStartTime > 0) {
                int readDuration = (int) ((System.currentTimeMillis() - readStartTime) / 1000);
                Analytics.trackReadDuration(this, article, readDuration);
            }
        }
    }

    @Override
    protected void onDestroy() {
        releaseWebView();
        super.onDestroy();
        // add read position
        if (article != null)
            ReadPositionStore.saveReadPosition(article.id, webView.getScrollY());
        if (presenter != null)
            presenter.destroy();
    }

    /**
     * Detaches the web view from its parent and clears its children before destroying it.
     */
    private void releaseWebView() {
        if (webView != null) {
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.removeAllViews();
            webView.destroy();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2170) {
            switch (resultCode) {
                case 3002:
                    setResult(300);
                    // 重新加载
                    loadArticle(false);
                    break;
                case 3003:
                    setResult(300);
                    onBackPressed();
                    break;
                default:
                    break;
            }
        } else if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
            // 选择专题
            LogUtil.info("MSG", "onActivity result");
            if (collectionPopup != null)
                collectionPopup.refresh();

        } else if (requestCode == RequestCodes.resultCodes[0]
                && resultCode == RequestCodes.resultCodes[1]) {
            // 回复留言
            if (data != null) {
                String content = data.getStringExtra("key_data");
                if (content == null || content.trim().length() == 0) {
                    ToastUtil.show(getApplicationContext(), R.string.nei_rong_kong, -1);
                } else {
                    // replyPosition is consumed here and reset to 0, so the next reply starts from
                    // a clean state.
                    int position = replyPosition;
                    replyPosition = 0;
                    commentController.postComment(content, position);
                }
            }
        } else if (requestCode == 12 && resultCode == -1) {
            if (payDialog != null) {
                String payMethodName = data.getStringExtra("payMethod");
                payDialog.setPayMethod(payMethodName);
            }
        } else if (requestCode == 14) {
            // 支付
            if (resultCode == Activity.RESULT_OK) {
                //支付页面返回处理
                String result = data.getExtras().getString("pay_result");
                if (result.equals("success")) {
                    PaySuccessHelper.show(this, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showRewardList();
                        }
                    });
                    // A success adds one to the reward total and shows the reader's avatar in the
                    // first buyer slot.
                    incrementRewardCount();
                    showRewarderAvatar();
                } else if (result.equals("fail")) {
                    ToastUtil.show(this, R.string.reward_failed, 1);
                    if (LogUtil.isDebug()) {
                        String errorMsg = data.getExtras().getString("error_msg");
                        String extraMsg = data.getExtras().getString("extra_msg");
                        LogUtil.info("MSGG", "result " + result + ", errorMsg " + errorMsg + ", extraMsg " + extraMsg);
                    }
                } else if (result.equals("invalid")) {//支付包未安装时，校验失败
                    if (payChannel != null) {
                        int msgRes = 0;
                        if (payChannel.equals("alipay")) {
                            msgRes = R.string.not_installed_alipay_plugin;
                        } else if (payChannel.equals("wx")) {
                            msgRes = R.string.not_installed_wx_plugin;
                        }
                        ToastUtil.show(this, msgRes, 1);
                    }

                } else if (result.equals("cancel")) {
                    ToastUtil.show(this, R.string.canceled_pay, 1);
                } else {
                    ToastUtil.show(this, R.string.reward_failed, 1);
                }
            } else {
                //支付页面返回处理
                ToastUtil.show(this, R.string.reward_failed, 1);
            }
        } else if (requestCode == 2270) {// 去登录
            currentUser = JSMainApplication.getInstance().getCurrentUser();// 为空，即未登录
        }
    }

    /**
     * When likes changed, the updated article is sent back under "key_data" with RESULT_OK. This
     * replaces any result code set earlier.
     */
    @Override
    public void finish() {
        // 评论界面 点赞、评论通知更新
        if (article != null && likeChanged) {
            Intent data = new Intent();
            data.putExtra("key_data", article);
            setResult(Activity.RESULT_OK, data);
        }

        super.finish();
    }

    /**
     * Reads the scroll-to-comment flag ("boo"), search token, article id and source label. Without
     * an article_id extra, the id is taken from the data URI path without its leading slash, so
     * "/abc123" becomes "abc123". It returns false when neither source gives an id, or when an
     * exception is thrown, in which case an error is tracked.
     */
    private boolean parseIntent() {
        boolean result = false;
        Intent intent = getIntent();
        if (intent != null) {
            try {
                scrollToComment = intent.getBooleanExtra("boo", false);
                searchToken = intent.getStringExtra("search_token");

                articleId = intent.getStringExtra("article_id");
                readFrom = intent.getStringExtra("read_note_from");

                if (articleId == null || articleId.equals("")) {// 站外跳转来
                    Uri uri = intent.getData();
                    if (uri != null) {
                        Set<String> names = uri.getQueryParameterNames();
                        LogUtil.info(this, "getQueryParameterNames : " + names);
                        articleId = uri.getPath().substring(1, uri.getPath().length());
                        String type = uri.getQueryParameter("push_type");
                        // A push_type of "editors-pick-daily" sets a fixed source label. That
                        // label also triggers the daily_push_open event below.
                        if (type != null && type.equals("editors-pick-daily")) {
                            readFrom = "精选推送";
                        }

                        if (articleId == null) return result;

                    } else {
                        ToastUtil.show(this, "要求的参数不正确", 1);
                        return result;
                    }
                }

                if (readFrom == null || readFrom.equals("")) {
                    readFrom = "未知";
                }
                LogUtil.info(this, "readNoteFromLabel = " + readFrom);
                if (readFrom.equals("精选推送")) {
                    Analytics.trackEvent(this, "daily_push_open", articleId + "_");
                }
                LogUtil.info(this, "artilce_id = " + articleId);
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
                StringBuilder sb = new StringBuilder(getClass().getSimpleName()).append("[intent获取参数异常]:").append(e.getMessage());
                Analytics.trackError(this, sb.toString());
            }
        }
        return result;
    }


    /**
     * Forwards to the same-named method in the articledetail package. This class does not start
     * itself.
     */
    public static void openArticle(Activity act, String articleId, String sourceTag) {
        com.sybevik.jianshu.articledetail.ArticleDetailActivity.openArticle(act, articleId, sourceTag);
    }

    public static void openArticleScrollToComment(Activity act, String articleId, String sourceTag, boolean scrollToComment) {
        com.sybevik.jianshu.articledetail.ArticleDetailActivity.openArticleScrollToComment(act, articleId, sourceTag, scrollToComment);
    }

    public static void openArticleFromContext(Context context, String articleId, String sourceTag) {
        com.sybevik.jianshu.articledetail.ArticleDetailActivity.openArticleFromContext(context, articleId, sourceTag);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogUtil.info("MSG", "onKeyDown keyCode " + keyCode);
        boolean handled = false;

        if (keyCode == KeyEvent.KEYCODE_MENU) {
            openDrawer();
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    public void applyTheme(DayNightUtil.ThemeMode themeEnum) {
        super.applyTheme(themeEnum);

        // A single TypedValue is reused. Each resolveAttribute call replaces its resourceId before
        // the next views read it.
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = getTheme();

        webView.getSettings().setJavaScriptEnabled(true);
        if (themeEnum == DayNightUtil.ThemeMode.DAY) {
            webView.loadUrl("javascript:setDayMode()");
        } else {
            webView.loadUrl("javascript:setNightMode()");
        }

        commentController.applyTheme(themeEnum);


        theme.resolveAttribute(R.attr.common_bg_white_black, typedValue, true);
        findViewById(R.id.root_view).setBackgroundResource(typedValue.resourceId);
        titleBar.setBackgroundResource(typedValue.resourceId);

        theme.resolveAttribute(R.attr.press_selector, typedValue, true);
        findViewById(R.id.titlebar_back).setBackgroundResource(typedValue.resourceId);
        findViewById(R.id.titlebar_more).setBackgroundResource(typedValue.resourceId);

        theme.resolveAttribute(R.attr.common_bg_white_black, typedValue, true);
        findViewById(R.id.frame_loading).setBackgroundResource(typedValue.resourceId);


        theme.resolveAttribute(R.attr.icon_wenji_normal, typedValue, true);
        TextView tv_notebook = (TextView) findViewById(R.id.text_notebook);
        tv_notebook.setCompoundDrawablesWithIntrinsicBounds(typedValue.resourceId, 0, 0, 0);

        theme.resolveAttribute(R.attr.color_b1_71, typedValue, true);
        tv_notebook.setTextColor(getResources().getColor(typedValue.resourceId));


        theme.resolveAttribute(R.attr.text_color_1, typedValue, true);
        ((TextView) findViewById(R.id.text_title)).setTextColor(getResources().getColor(typedValue.resourceId));


        theme.resolveAttribute(R.attr.separate_line_color, typedValue, true);
        findViewById(R.id.titlebar_separate_line).setBackgroundResource(typedValue.resourceId);

        theme.resolveAttribute(R.attr.listview_divider, typedValue, true);
        findViewById(R.id.divider_up_title).setBackgroundResource(typedValue.resourceId);

        theme.resolveAttribute(R.attr.color_99_88, typedValue, true);
        ((TextView) findViewById(R.id.reward_desc)).setTextColor(getResources().getColor(typedValue.resourceId));

        theme.resolveAttribute(R.attr.color_b1_71, typedValue, true);
        ((TextView) findViewById(R.id.text_article_time)).setTextColor(getResources().getColor(typedValue.resourceId));
        ((TextView) findViewById(R.id.text_article_relative)).setTextColor(getResources().getColor(typedValue.resourceId));

        TextView tvCollectionName = (TextView) findViewById(R.id.text_collection_sum);
        tvCollectionName.setTextColor(getResources().getColor(typedValue.resourceId));
        theme.resolveAttribute(R.attr.small_icon_zhuan_ti, typedValue, true);
        Drawable drawable = getResources().getDrawable(typedValue.resourceId);
        tvCollectionName.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

        theme.resolveAttribute(R.attr.common_bg_white_black, typedValue, true);
        findViewById(R.id.row_picture_share).setBackgroundColor(getResources().getColor(typedValue.resourceId));

        theme.resolveAttribute(R.attr.listview_divider, typedValue, true);
        findViewById(R.id.line_divider).setBackgroundResource(typedValue.resourceId);
        findViewById(R.id.bottom_line_1).setBackgroundResource(typedValue.resourceId);
        findViewById(R.id.separate_line_vertical).setBackgroundResource(typedValue.resourceId);
        theme.resolveAttribute(R.attr.common_bg_white_black, typedValue, true);


        findViewById(R.id.bottom_frame).setBackgroundResource(typedValue.resourceId);
        findViewById(R.id.right_menu).setBackgroundResource(typedValue.resourceId);
        theme.resolveAttribute(R.attr.color_99_88, typedValue, true);
        ((TextView) findViewById(R.id.tv_add_comment)).setTextColor(getResources().getColor(typedValue.resourceId));

        theme.resolveAttribute(R.attr.press_selector, typedValue, true);
        findViewById(R.id.linear_bg_write_comment).setBackgroundResource(typedValue.resourceId);

        theme.resolveAttribute(R.attr.tips_bg, typedValue, true);
        findViewById(R.id.text_like_count).setBackgroundResource(typedValue.resourceId);
        findViewById(R.id.text_commnet_count).setBackgroundResource(typedValue.resourceId);

        theme.resolveAttribute(R.attr.color_ee_2f, typedValue, true);
        findViewById(R.id.line_reward_divider).setBackgroundColor(getResources().getColor(typedValue.resourceId));
        findViewById(R.id.line_extra_info_divider).setBackgroundColor(getResources().getColor(typedValue.resourceId));

        theme.resolveAttribute(R.attr.color_55_b1, typedValue, true);
        TextView rewardCountTextView = (TextView) findViewById(R.id.tv_reward_count);
        rewardCountTextView.setTextColor(getResources().getColor(typedValue.resourceId));

        theme.resolveAttribute(R.attr.color_ff_b1, typedValue, true);
        TextView viewMoreTextView = (TextView) findViewById(R.id.tv_view_more_reward);
        viewMoreTextView.setTextColor(getResources().getColor(typedValue.resourceId));

        theme.resolveAttribute(R.attr.drawable_d5_2f, typedValue, true);
        viewMoreTextView.setBackgroundResource(typedValue.resourceId);

        if (menuAdapter != null)
            menuAdapter.notifyDataSetChanged();

        // These popups were built with the old theme. Setting them to null makes the next use
        // build them again.
        collectionsPopup = null;
        sharePopup = null;
        collectionPopup = null;
        displayPopup = null;
    }

    /**
     * Reads the bundled sharepicture.js asset and runs it in the page through a javascript: URL.
     * Any failure is only logged.
     */
    private void injectShareScript() {
        try {
            // get `sharepicture.js` from assets
            InputStream is = openAsset("sharepicture.js");
            String js = readStreamToString(is);
            // inject js into webview
            if (webView != null) webView.loadUrl("javascript:" + js);
        } catch (Exception e) {
            LogUtil.info("MSG", "injectJsIntoWebView error " + e.toString());
        }
    }

    private InputStream openAsset(String fileName) throws IOException {
        return getAssets().open(fileName);
    }

    /**
     * Copies the stream in 1 KB chunks into a buffer that starts at 10 KB. A read error is logged
     * and whatever was read so far is returned. The bytes are decoded with the platform's default
     * charset, and closing the buffered wrapper also closes the given stream.
     */
    private static String readStreamToString(InputStream is) {
        byte[] buffer = null;
        BufferedInputStream bis = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream(10 * 1024);
        try {
            bis = new BufferedInputStream(is);
            buffer = new byte[1024];
            int n;
            while ((n = bis.read(buffer, 0, buffer.length)) != -1) {
                baos.write(buffer, 0, n);
            }
        } catch (Exception e) {
            LogUtil.info("MSG", "readJsFromInputStream error " + e.toString());
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (Exception e) {
                }
            }
        }

        return baos.toString();
    }


    /**
     * Fills buyer slots 1 to 3 with at most three recent buyers and leaves slot 0 for the reader.
     * A buyer without an avatar gets an empty URL. When there are more rewards, the total is shown
     * on the "view more" button.
     */
    private void showRewardBuyers(List<ArticleRB.Buyer> buyers) {
        if (buyers == null || buyers.size() == 0)
            return;

        int showBuyerImgCount = Math.min(buyers.size(), buyerImageIds.length - 1);
        for (int i = 0; i < showBuyerImgCount; i++) {
            ArticleRB.Buyer buyer = buyers.get(i);
            RoundedImageView img = (RoundedImageView) findViewById(buyerImageIds[i + 1]);
            img.setVisibility(View.VISIBLE);

            int defIconWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 26, getResources().getDisplayMetrics());
            String avatarUrl = buyer.avatar == null ? "" : AvatarUrlUtil.buildAvatarUrl(buyer.avatar, img, defIconWidth, defIconWidth);
            ImageLoader.load(this, img, avatarUrl, 32, 32);
        }

        if (hasMoreRewards(buyers.size(), article.total_rewards_count)) {
            TextView viewMoreReward = (TextView) findViewById(R.id.tv_view_more_reward);
            viewMoreReward.setVisibility(View.VISIBLE);
            viewMoreReward.setText(String.valueOf(article.total_rewards_count));
        }
    }

    /**
     * True when the total reward count is above the number of buyers received, or when more buyers
     * came back than the three slots hold. For example, 5 buyers with a total of 5 gives 5 > 3, so
     * "view more" is shown.
     */
    private boolean hasMoreRewards(int showRewardCount, int totalRewardCount) {
        //页面最多展示几个buyer不一定是所有的recentBuyers都被展示了
        return totalRewardCount > showRewardCount || showRewardCount > buyerImageIds.length - 1;
    }

    /**
     * Puts the reader's avatar into slot 0 after a successful reward. Nothing happens when the
     * reader is not signed in or has no avatar URL.
     */
    private void showRewarderAvatar() {
        if (currentUser == null) return;
        int defIconWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 26, getResources().getDisplayMetrics());
        String avatarUrl = currentUser.getAvatar(defIconWidth, defIconWidth);
        if (avatarUrl != null && avatarUrl.trim().length() > 0) {
            RoundedImageView img = (RoundedImageView) findViewById(buyerImageIds[0]);
            ImageLoader.load(this, img, avatarUrl, 32, 32);
            img.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adds one to the total. The "view more" button only appears or updates once the total goes
     * past the four avatar slots.
     */
    private void incrementRewardCount() {
        article.total_rewards_count++;
        if (article.total_rewards_count > buyerImageIds.length) {
            TextView viewMoreRewardAction = (TextView) findViewById(R.id.tv_view_more_reward);
            viewMoreRewardAction.setText(String.valueOf(article.total_rewards_count));
            viewMoreRewardAction.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the reward dialog at the article's default amount. On pay, it dismisses the dialog,
     * keeps the chosen channel and passes channel, method, amount and message to the presenter.
     * The presenter then answers with onPaymentCharge, onRewardResponse or an error callback.
     */
    private void showRewardDialog() {
        long defaultMoney = article.reward_default_amount;
        payDialog = new RewardDialog(this, defaultMoney);
        payDialog.setOnPayClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payDialog.dismiss();
                ThemeHelper.PayMethod payMethod = payDialog.getPayMethod();
                String message = payDialog.getMessage();
                long amount = payDialog.getAmount();
                String channel = payDialog.getChannel();
                payChannel = channel;

                presenter.pay(ArticleDetailActivity.this, channel, payMethod, articleId, payChannel, amount, message);
            }
        });
        payDialog.show();
    }

    /**
     * Sends the charge JSON to the payment activity under its expected extra. The result returns
     * through onActivityResult with request code 14.
     */
    private void startPayment(String response) {
        Intent intent = new Intent(this, PaymentActivity.class);
        intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", response);
        startActivityForResult(intent, 14);
    }

    /**
     * Treats the reward as paid only when the reply message equals the pay_success string. Any
     * other message does nothing, and a parse failure shows reward_failed.
     */
    private void handleRewardResponse(String json) {
        try {
            Pay.RewardResponse reward = new Gson().fromJson(json, Pay.RewardResponse.class);
            if (reward.message.equals(getString(R.string.pay_success))) {
                PaySuccessHelper.show(this, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showRewardList();
                    }
                });

                incrementRewardCount();
                showRewarderAvatar();
            }
        } catch (Exception e1) {
            ToastUtil.show(this, getString(R.string.reward_failed), 1);
        }
    }

    /**
     * Opens the list of rewarders at the bottom, anchored to the reward row. It tells the popup
     * whether the reader is the author.
     */
    private void showRewardList() {
        View anchorView = findViewById(R.id.linear_reward);
        boolean isItsOwnArticle = false;
        if (article.notebook != null && article.notebook.user != null && currentUser != null) {
            isItsOwnArticle = article.notebook.user.id == currentUser.id;
        }
        RewardListPopup popup = new RewardListPopup(this, article.id, isItsOwnArticle);
        popup.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Builds the share popup once for the first article passed in, then toggles it on each call.
     */
    private void showSharePopup(ArticleRB article, View parent) {
        if (article != null) {
            if (sharePopup == null) {
                sharePopup = new ArticleSharePopup(this, article);
            }
            if (sharePopup.isShowing()) {
                sharePopup.dismiss();
            } else {
                sharePopup.show(parent);
            }
        }
    }

    /**
     * The first-time scroll tip marks itself as shown when it is dismissed. Until then, it can
     * appear again.
     */
    private void showPrivacyGuideDialog() {
        final ScrollTipDialog dialog = new ScrollTipDialog(this, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ThemeHelper.setScrollTipShown(ArticleDetailActivity.this, true);
            }
        });
        dialog.show();
    }

    private void showPrivateTipDialog() {
        final NightModeHintDialog dialog = new NightModeHintDialog(this, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ThemeHelper.setNightHintShown(ArticleDetailActivity.this, true);
            }
        });
        dialog.show();
    }

    private void showCommentGuideDialog() {
        ReaderTipDialog dialog = new ReaderTipDialog(this, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ThemeHelper.setUpdateHintShown(ArticleDetailActivity.this, true);
            }
        });
        dialog.show();
    }


    /**
     * Builds the side menu after each page load. It gives owner-only entries to the author and
     * reflects the current bookmark state. A tap on the bookmark entry leaves the drawer open, so
     * the refreshed state can be seen. Any other entry closes the drawer first.
     */
    private void initDrawer() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerList = (ListView) findViewById(R.id.drawerList);

        boolean isOwner = currentUser != null && article != null && article.notebook != null &&
                article.notebook.user != null && currentUser.id == article.notebook.user.id;

        menuAdapter = new MenuAdapter(this, isOwner, article.is_bookmarked);

        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MenuItem menuItem = menuAdapter.getMenuItem(position);
                if (menuItem.type != MenuType.BOOKMARK)
                    drawerLayout.closeDrawers();
                handleMenuItem(menuItem);
            }
        });
        drawerList.setAdapter(menuAdapter);
    }

    private void openDrawer() {
        if (drawerLayout != null && !drawerLayout.isDrawerOpen(Gravity.END)) {
            drawerLayout.openDrawer(Gravity.END);
        }
    }

    /**
     * Carries out one drawer entry. Bookmark works like the toolbar button, and Display toggles
     * the font and theme popup over the web view. Collection needs sign-in, Edit opens the editor,
     * and Delete asks for confirmation first. Report, Private and Submission hand off to the
     * presenter or to other screens.
     */
    private void handleMenuItem(MenuItem menuItem) {
        switch (menuItem.type) {
            case BOOKMARK:
                int drawableRes = !article.is_bookmarked ? R.drawable.zw_icon_mark_selected : R.drawable.zw_icon_mark;
                bookmarkButton.setImageResource(drawableRes);
                boolean bookmarked = article.is_bookmarked;
                presenter.toggleBookmark(this, article.is_bookmarked, article.id);
                if (bookmarked) {
                    Analytics.trackEvent(this, "unbookmark_note");
                } else {
                    Analytics.trackEvent(this, "bookmark_note");
                }
                break;
            case DISPLAY:
                if (displayPopup == null) {
                    displayPopup = new DisplaySettingsPopup(this, webView);
                }
                if (displayPopup.isShowing()) {
                    displayPopup.dismiss();
                } else {
                    displayPopup.show();
                }
                break;
            case COLLECTION:
                if (article != null && JSMainApplication.getInstance().isLogin(this)) {
                    if (collectionPopup == null)
                        collectionPopup = new CollectionDialog(this, articleId);
                    collectionPopup.showAtLocation(webView, Gravity.BOTTOM, 0, 0);
                }
                break;
            case SHARE:
                if (article != null) {
                    showSharePopup(article, webView);
                }
                break;
            case EDIT:
                // startEditNote returns false when no editor is available, and a toast is shown
                // instead.
                if (EditorActivity.startEditNote(this, article.id, true)) {
                    Analytics.trackEvent(this, "edit_note");
                } else {
                    ToastUtil.show(this, R.string.editor_not_installed, -1);
                }
                break;
            case DEL:
                final ConfirmDialog dialog = new ConfirmDialog(this, 2);
                dialog.setTitle(getString(R.string.shan_chu_wen_zhang));
                dialog.setMessage(R.string.shan_chu_wen_zhang_alert_msg);
                dialog.setPositiveText(R.string.shan_chu).setNegativeText(R.string.qu_xiao);
                dialog.setPositiveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();

                        presenter.deleteNote(ArticleDetailActivity.this, article.id);
                        Analytics.trackEvent(ArticleDetailActivity.this, "delete_note");
                    }
                });
                dialog.show();
                break;
            case REPORT:
                showReportDialog();
                break;
            case PRIVATE:
                presenter.setPrivate(this, articleId);
                Analytics.trackEvent(this, "set_note_private");
                break;
            case SUBMISSION:
                SubmissionManageActivity.start(this, article.id);
                break;
            default:
                break;
        }
    }

    /**
     * The report reply is parsed into this class, and only its message field is read.
     */
    private static class TinyResponse {
        String message;
    }

    /**
     * Receives the HTML the page selected for picture sharing. The work is posted to the
     * main-thread handler because it touches views and starts an activity.
     */
    private class HtmlSelectListener {
        @JSInterface
        public void onSelectHtml(WebView mWebView, final String html) {
            LogUtil.info(this, "OnSelectedHtmlListener get selected html " + html + "\n html length  " + html.length());

            final String mHtml = html;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    clearWebFocus();
                    hideSharePicture();

                    // Selections of 2^20 characters or more are refused with a toast. Nothing is
                    // shared for them.
                    if (mHtml.length() >= 1048576) {
                        ToastUtil.show(ArticleDetailActivity.this, "要分享的文本过长", 0);
                        return;
                    }
                    String authorName = "";
                    if (article.notebook != null && article.notebook.user != null)
                        authorName = article.notebook.user.nickname;
                    String slug = article.slug;
                    // Passes the selection, title, slug, author name, whether the reader is the
                    // author, and the author's weibo nickname when one is known.
                    GenerateAndSharePictureActivity.start(ArticleDetailActivity.this, mHtml, article.title, slug, authorName, isOwnArticle(),
                            article.notebook != null && article.notebook.user != null && article.notebook.user.sns_nicknames != null
                                    ? article.notebook.user.sns_nicknames.weibo : null);

                }
            });
        }
    }

    /**
     * Called when the page clears its selection. It drops web focus and hides the share-picture
     * row if it is showing.
     */
    private class HtmlDeSelectListener {
        @JSInterface
        public void onDeSelect(WebView webView) {
            LogUtil.info(this, "OnDeSelectHtmlListener : onDeSelect");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    clearWebFocus();
                    if (isSharePictureVisible()) hideSharePicture();
                }
            });
        }
    }

    /**
     * EACH_OTHER means the reader and the author follow each other. YET means only the reader
     * follows. NOT means no follow.
     */
    private enum FollowState {
        EACH_OTHER, YET, NOT
    }
}
