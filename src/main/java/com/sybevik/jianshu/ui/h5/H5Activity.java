/*
 * Hosts a web page in a WebView created in code and acts as the native side of a JavaScript bridge
 * for that page. The launch helpers put a URL and a TraceEventMessage into the intent. onCreate
 * reads them, builds the views, appends a read_mode query parameter and loads the page; a bridge
 * object and presenter are created only when the URL passes the bridge check. Page requests arrive
 * through the handler methods (login, phone binding, payment, sharing, menus, audio). A request
 * that opens another screen stores the page's callback id in callbackIds under a request code, and
 * onActivityResult looks that code up to run the JavaScript callback. Audio player callbacks and
 * bus events are turned into "emit" calls pushed back into the page, and onDestroy tears down the
 * WebView and unregisters the listeners.
 */
package com.sybevik.jianshu.ui.h5;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sybevik.jianshu.api.NetworkChecker;
import com.sybevik.jianshu.api.UrlRouter;
import com.sybevik.jianshu.audio.manager.AudioPlayerManager;
import com.sybevik.jianshu.common.base.activity.BaseActivity;
import com.sybevik.jianshu.common.base.dialog.ConfirmDialog;
import com.sybevik.jianshu.common.rxbus.events.EditorDismissEvent;
import com.sybevik.jianshu.common.rxbus.events.JoinPointEvent;
import com.sybevik.jianshu.common.rxbus.events.UpdateH5AudioPayEvent;
import com.sybevik.jianshu.common.util.FastClickUtils;
import com.sybevik.jianshu.common.util.ShortcutHelper;
import com.sybevik.jianshu.common.util.ToastUtils;
import com.sybevik.jianshu.core.user.UserManager;
import com.sybevik.jianshu.core.utils.ArticleUrls;
import com.sybevik.jianshu.core.utils.BrowserUtil;
import com.sybevik.jianshu.core.utils.LoginChecker;
import com.sybevik.jianshu.core.http.callback.ObjectCallback;
import com.sybevik.jianshu.core.http.callback.SimpleCallback;
import com.sybevik.jianshu.core.http.models.AudioModel;
import com.sybevik.jianshu.core.http.models.BuyRespModel;
import com.sybevik.jianshu.core.http.models.OrderStatusRespModel;
import com.sybevik.jianshu.core.http.models.RemainGiftRespModel;
import com.sybevik.jianshu.core.http.models.TraceEventMessage;
import com.sybevik.jianshu.core.http.models.article.ArticleDetailModel;
import com.sybevik.jianshu.core.http.models.article.BookRespModel;
import com.sybevik.jianshu.core.http.models.h5.BottomMenuH5Obj;
import com.sybevik.jianshu.core.http.models.h5.ChangeAudioIdAppCallJSH5Obj;
import com.sybevik.jianshu.core.http.models.h5.ChangeAudioPlayStatusAppCallJSH5Obj;
import com.sybevik.jianshu.core.http.models.h5.ChangeAudioPlayStatusH5Obj;
import com.sybevik.jianshu.core.http.models.h5.EventH5Obj;
import com.sybevik.jianshu.core.http.models.h5.JsBridgeMessage;
import com.sybevik.jianshu.core.http.models.h5.JumpAndDismissH5Object;
import com.sybevik.jianshu.core.http.models.h5.NativeViewH5Obj;
import com.sybevik.jianshu.core.http.models.h5.NavMenuH5Obj;
import com.sybevik.jianshu.core.http.models.h5.OpenEditorH5Obj;
import com.sybevik.jianshu.core.http.models.h5.RewardUserH5Object;
import com.sybevik.jianshu.core.http.models.h5.SetAudioItemH5Obj;
import com.sybevik.jianshu.core.http.models.h5.ShareH5Obj;
import com.sybevik.jianshu.core.http.models.h5.ShowDialogH5Obj;
import com.sybevik.jianshu.core.http.models.pay.BuyModel;
import com.sybevik.jianshu.core.jsbridge.AbsJsBridge;
import com.sybevik.jianshu.core.jsbridge.config.JsBridgeOptions;
import com.sybevik.jianshu.core.jsbridge.config.JsBridgeUrls;
import com.sybevik.jianshu.jspay.callback.PayResultCallback;
import com.sybevik.jianshu.jspay.helper.PayChannelHelper;
import com.sybevik.jianshu.jspay.helper.PayManager;
import com.sybevik.jianshu.jspay.order.OrderPoller;
import com.sybevik.jianshu.ui.share.ShareContentImp;
import com.sybevik.jianshu.ui.articleV2.pay.ShareGiftDialog;
import com.sybevik.jianshu.ui.articleV2.widgets.BrowserPopupMenu;
import com.sybevik.jianshu.ui.editor.ReleaseNoteShareActivity;
import com.sybevik.jianshu.ui.editor.data.EditorSession;
import com.sybevik.jianshu.ui.h5.action.H5ActionHandler;
import com.sybevik.jianshu.ui.h5.action.H5Navigator;
import com.sybevik.jianshu.ui.h5.menu.ContextMenuBuilder;
import com.sybevik.jianshu.ui.h5.presenter.H5Presenter;
import com.sybevik.jianshu.ui.h5.jsbridge.H5JsBridge;
import com.sybevik.jianshu.ui.h5.jsbridge.ReadMetaInfoBridge;
import com.sybevik.jianshu.ui.h5.view.AppH5WebView;
import com.sybevik.jianshu.ui.h5.view.ContextMenuItem;
import com.sybevik.jianshu.ui.login.LoginActivity;
import com.sybevik.jianshu.ui.user.feedback.FeedbackActivity;
import com.sybevik.jianshu.ui.user.account.InputPhoneActivity;
import com.sybevik.jianshu.ui.user.account.manager.RewardManagerActivity;
import com.sybevik.jianshu.ui.user.account.safeconfirm.SecurityVerificationNewActivity;
import com.sybevik.jianshu.ui.user.account.wallet.activity.MinePaidNovelActivity;
import com.sybevik.jianshu.ui.user.userinfo.UnloginCommonActivity;
import com.sybevik.jianshu.ui.user.usertab.CheckInReminderActivity;
import com.sybevik.jianshu.util.JsonUtil;
import com.sybevik.jianshu.util.LinkHelper;
import com.sybevik.jianshu.util.LocationProvider;
import com.sybevik.jianshu.util.UrlNormalizer;
import com.sybevik.jsmedia.audio.service.AudioService;
import com.google.gson.reflect.TypeToken;
import com.obrovan.haruki.R;
import com.obrovan.jshulib.Analytics;

import haruki.jianshu.com.jsshare.share.ShareChannel;
import haruki.jianshu.com.jsshare.share.ShareChannelProvider;
import haruki.jianshu.com.jsshare.share.ShareDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jianshu.foundation.router.Router;
import jianshu.foundation.bus.EventBus;
import jianshu.foundation.bus.EventSubscriber;
import jianshu.foundation.util.AppPreferences;
import jianshu.foundation.util.JsonSerializer;
import jianshu.foundation.util.Logger;
import jianshu.foundation.util.Theme;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One activity instance serves as the click listener, the audio playback and service listener, the
 * bridge action handler and the meta-info listener, so every callback lands on the same fields
 * below.
 */
public class H5Activity extends BaseActivity implements View.OnClickListener, AudioPlayerManager.PlaybackListener, H5Navigator.Callback, H5ActionHandler, ReadMetaInfoBridge.Listener, AudioService.PlayStatusCallback {
    /**
     * Starts as the intent URL; onCreate then reassigns it with the read_mode parameter appended,
     * and the menu, copy-link and open-in-browser code all read that final value.
     */
    private String url;
    /**
     * Never null after parseIntent. It is shared and mutable: each intercepted navigation
     * overwrites its source, URL and name before the router reads it.
     */
    private TraceEventMessage traceEvent;

    /**
     * Once any title has been stored, onPageStarted stops showing the loading text, so later
     * navigations keep the previous title until a new one arrives.
     */
    private String webPageTitle;
    private String webPageDesc;
    /**
     * Last action sent by the page through updateNavMenu; it is handed to the presenter when the
     * share_config item is tapped.
     */
    private NavMenuH5Obj.Action navAction;
    /**
     * Created only in loadPage for bridge URLs; on other pages it stays null and the emit and
     * callback helpers skip sending.
     */
    private AbsJsBridge jsBridge;
    /**
     * Set only when onCreateOptionsMenu inflates the menu; it stays null when the menu is
     * suppressed.
     */
    private Menu optionsMenu;
    /**
     * Read by onCreateOptionsMenu; updateBottomMenu changes it and usually calls
     * invalidateOptionsMenu so the menu is rebuilt.
     */
    private boolean menuEnabled = true;
    /**
     * Theme seen at creation or at the last sync; onResume compares it with the stored preference
     * to detect a change made on another screen.
     */
    private Theme.ThemeMode currentTheme;
    /**
     * The start and finish timestamps only feed the debug log of load duration in onPageFinished.
     */
    private long pageStartTime;
    private long pageFinishTime;

    private ProgressBar progressBar;
    private AppH5WebView webView;
    private H5Presenter h5Presenter;
    private TextView toolbarTitle;
    private ViewGroup appBar;
    private TextView actionTextView;
    private View closeButton;
    /**
     * Created lazily by showPayDialog; onActivityResult passes every result to it once it exists.
     */
    private PayChannelHelper payHelper;
    /**
     * Last pay request from the page; after a successful order it supplies the title and amount
     * for analytics.
     */
    private ShowDialogH5Obj showDialogObj;
    /**
     * Created lazily for audio purchases; its callback is replaced on each purchase attempt, and
     * it is released in onDestroy.
     */
    private PayManager payManager;

    /**
     * Both builders are created together on the first image long-press and reused afterwards; the
     * item builder is reconfigured each time.
     */
    private ContextMenuBuilder contextMenuBuilder;
    private ContextMenuItem.Builder contextMenuItemBuilder;

    /**
     * 请求码与JavaScript回调Id的对应表：
     * key 是请求码，对应不同的请求界面
     * value 是JS传来的 callbackId
     */
    private SparseArray<String> callbackIds;

    /**
     * Does nothing at all when NetworkChecker reports a network error, so the caller gets no
     * result for that request code. The trace event is always a fresh empty one.
     */
    public static void launchForResult(Activity act, String url, int requestCode) {
        if (!NetworkChecker.isNetworkError()) {
            Intent intent = new Intent();
            intent.setClass(act, H5Activity.class);
            intent.putExtra("KEY_URL", url);
            intent.putExtra("KEY_DATA", new TraceEventMessage());
            act.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Same as startWithEvent with an empty trace event.
     */
    public static void start(Context context, String url) {
        startWithEvent(context, url, new TraceEventMessage());
    }

    /**
     * Unlike launchForResult there is no network check here. The extra keys must match the ones
     * parseIntent reads.
     */
    public static void startWithEvent(Context context, String url, TraceEventMessage traceEvent) {
        Intent intent = new Intent();
        intent.setClass(context, H5Activity.class);
        intent.putExtra("KEY_URL", url);
        intent.putExtra("KEY_DATA", traceEvent);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The call order below matters: parseIntent must run before initView, which compares url
        // with the feedback URL. initWebView must run before appendReadModeParam, which sets the
        // WebView background, and loadPage must come last so it loads the URL with the parameter
        // added.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_h5);
        parseIntent();
        initView();
        initWebView();
        // 增加附加参数，告诉浏览器页面使用的主题
        url = appendReadModeParam(url);
        loadPage();
        currentTheme = AppPreferences.getThemeMode();
        // Both listeners are keyed by TAG, and onDestroy removes them with the same key.
        AudioPlayerManager.Instance.get().addServiceCallback(TAG, this);
        AudioPlayerManager.Instance.get().addPlayerListener(TAG, this);
        // When another screen reports an audio purchase, the page is told which note or book was
        // bought.
        registerRxBusEvent(UpdateH5AudioPayEvent.class, new EventSubscriber<UpdateH5AudioPayEvent>() {
            @Override
            public void onEvent(UpdateH5AudioPayEvent onUpdateH5AudioPayEvent) {
                handleUpdateH5AudioPay(onUpdateH5AudioPayEvent);
            }

            public void handleUpdateH5AudioPay(final UpdateH5AudioPayEvent onUpdateH5AudioPayEvent) {
                if (onUpdateH5AudioPayEvent != null) {
                    // If the player has a current book, the book variant of the event is sent with
                    // that book's id; otherwise the note variant is sent and bookID stays -1.
                    boolean fromBook = false;
                    long bookID = -1;
                    BookRespModel bookRespModel = AudioPlayerManager.Instance.get().getCurrentBook();
                    if (bookRespModel != null) {
                        fromBook = true;
                        bookID = bookRespModel.id;
                    }
                    sendAudioBuyEvent(fromBook, onUpdateH5AudioPayEvent.getNoteId(), bookID);
                }
            }
        });
    }

    /**
     * An empty URL loads nothing but still records the start time. For bridge URLs this is the
     * only place callbackIds, jsBridge and h5Presenter are created; on other pages the callback-id
     * maps stay null, so native screens opened for the page cannot call back into it.
     */
    @SuppressLint("AddJavascriptInterface")
    private void loadPage() {
        pageStartTime = new Date().getTime();
        if (!TextUtils.isEmpty(url)) {
            // Registered for every non-empty URL with this activity as its listener;
            // onPageFinished later runs readMetaInfo() inside the page.
            this.webView.addJavascriptInterface(new ReadMetaInfoBridge(this.webView, this), "readMetaInfoListener");
            //检测JS调用原生的地址
            if (JsBridgeUrls.Checker.isBridgeUrl(url)) {
                this.callbackIds = new SparseArray<>();
                this.jsBridge = new H5JsBridge(this, new Handler(), this, this.webView);
                this.webView.addJavascriptInterface(this.jsBridge, JsBridgeUrls.Checker.getBridgeName());
                // Bridge pages are loaded with the default bridge headers, and the same headers
                // are reused when shouldOverrideUrl reloads a bridge URL.
                this.webView.loadUrl(url, JsBridgeOptions.Default.getHeaders());
                // The presenter is built after the bridge exists because it sends messages through
                // it.
                this.h5Presenter = new H5Presenter(this, this.jsBridge);
            } else {
                this.webView.loadUrl(url);
            }
        }
    }

    @Override
    protected void initView() {
        closeButton = findViewById(com.sybevik.jianshu.R.id.close);
        closeButton.setOnClickListener(this);

        appBar = (ViewGroup) findViewById(com.sybevik.jianshu.R.id.app_bar);

        toolbarTitle = (TextView) findViewById(com.sybevik.jianshu.R.id.toolbar_tv);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        actionTextView = (TextView) this.findViewById(R.id.tv_action);
        // This is an exact, case-insensitive match on the raw intent URL, because read_mode has
        // not been appended yet. onClick instead checks with startsWith.
        if (ArticleUrls.FEEDBACK_URL.equalsIgnoreCase(url)) {
            actionTextView.setVisibility(View.VISIBLE);
            actionTextView.setText(R.string.go_to_feedback);
            actionTextView.setOnClickListener(this);
        } else {
            actionTextView.setVisibility(View.GONE);
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
    }

    private void initWebView() {
        FrameLayout webViewContainer = (FrameLayout) findViewById(R.id.webview_container);
        // The WebView is added to the container in code, which lets onDestroy detach it from its
        // parent before destroying it.
        webView = new AppH5WebView(this.getApplicationContext());
        webViewContainer.addView(webView);
        // Long-presses on the WebView are routed to onCreateContextMenu.
        registerForContextMenu(webView);
        // No download happens inside the app; every download link is handed to an external browser
        // after a toast.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                ToastUtils.show(H5Activity.this, R.string.jump_to_browser_download);
                BrowserUtil.openUrl(H5Activity.this, url);
            }
        });

        webView.setWebViewClient(new AppH5WebView.WebClient() {
            @Override
            @TargetApi(Build.VERSION_CODES.N)
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Both overloads send their URL into the same decision method; this one covers API
                // level N and later, where the URL comes from the request.
                return shouldOverrideUrl(view, request.getUrl().toString());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return shouldOverrideUrl(view, url);
            }

            // The decision order is as follows. URLs containing NO_OVERRIDE_URL skip the native
            // router; otherwise UrlRouter may open a native screen and claim the URL. Unclaimed
            // bridge URLs are reloaded in this WebView with the theme parameter and headers, and
            // dial links open the dialer. Anything else goes to the base client's decision.
            protected boolean shouldOverrideUrl(WebView view, String url) {

                //埋点来源设成H5
                traceEvent.setSource("H5");
                traceEvent.setUrl(url);
                // The name is only overwritten when the toolbar shows text, so an empty title
                // keeps the name from an earlier navigation.
                if (!TextUtils.isEmpty(toolbarTitle.getText())) {
                    traceEvent.setName(toolbarTitle.getText().toString());
                }
                boolean overrideUrl;
                if (url.contains(ArticleUrls.NO_OVERRIDE_URL)) {
                    overrideUrl = false;
                } else {
                    //调用跳转原生框架的映射
                    overrideUrl = UrlRouter.route(url, H5Activity.this,traceEvent);
                }
                if (!overrideUrl) {
                    if (!TextUtils.isEmpty(url) && JsBridgeUrls.Checker.isBridgeUrl(url)) {
                        // Loading the URL here is what attaches the bridge headers and read_mode,
                        // which a default navigation would not carry. Returning true keeps the
                        // WebView from loading the same URL a second time without them.
                        view.loadUrl(appendReadModeParam(url), JsBridgeOptions.Default.getHeaders());
                        overrideUrl = true;
                    } else if (LinkHelper.isDialLink(url)) {
                        LinkHelper.dial(H5Activity.this, url);
                        overrideUrl = true;
                    } else {
                        overrideUrl = super.shouldOverrideUrlLoading(view, url);
                    }
                }
                return overrideUrl;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The rest is skipped once the activity is finishing or the WebView is gone.
                // sendAudioStatusToJs runs in every case, but it needs a bridge.
                super.onPageFinished(view, url);
                pageFinishTime = new Date().getTime();
                Logger.debug("onPageFinished", "___" + (pageFinishTime - pageStartTime));

                if (!isFinishing() && webView != null) {
                    webView.setVisibility(View.VISIBLE);
                    String title = view.getTitle();
                    // Evaluates readMetaInfo() in the page; the page reports back through the
                    // readMetaInfoListener object added in loadPage.
                    view.loadUrl("javascript:readMetaInfo()");
                    if (!TextUtils.isEmpty(title)) {
                        setWebPageTitle(title);
                        toolbarTitle.setText(title);
                    }
                    // This tests the activity's launch URL, not the URL that just finished, so for
                    // a paid-notes launch the toolbar stays blank on every page it visits.
                    if (!TextUtils.isEmpty(H5Activity.this.url) && H5Activity.this.url.contains("mobile/author/paid_notes/notes")) {
                        toolbarTitle.setText("");
                    }
                }

                // Lets a freshly loaded page show the state of audio that is already playing.
                sendAudioStatusToJs();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                // Shows the loading text only until the first title is known (see webPageTitle).
                if (TextUtils.isEmpty(webPageTitle)) {
                    toolbarTitle.setText(R.string.loading);
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling stops any page with a certificate error from loading, and the user
                // gets no prompt.
                handler.cancel();
            }
        });

        webView.setWebChromeClient(new AppH5WebView.ChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (!TextUtils.isEmpty(title)) {
                    setWebPageTitle(title);
                    toolbarTitle.setText(title);
                }
                // Here url is the activity field, because onReceivedTitle has no URL parameter;
                // the paid-notes blanking matches the one in onPageFinished.
                if (!TextUtils.isEmpty(url) && url.contains("mobile/author/paid_notes/notes")) {
                    toolbarTitle.setText("");
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden; any lower value shows it with that progress, so a new
                // load brings it back.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
    }

    /**
     * This is the only writer of webPageTitle, and nothing clears it.
     */
    private void setWebPageTitle(String title) {
        this.webPageTitle = title;
    }

    @Override
    public void setWebPageDesc(String desc) {
        this.webPageDesc = desc;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Only image hits (IMAGE_TYPE or SRC_IMAGE_ANCHOR_TYPE) get the save-image item; other
        // long-presses show only what the base class adds.
        super.onCreateContextMenu(menu, v, menuInfo);
        if (webView != null) {
            // The hit-test result is captured when the menu is built, so the click listener saves
            // the image the user long-pressed even if the WebView changes later.
            final WebView.HitTestResult webViewHitTestResult = webView.getHitTestResult();

            if (webViewHitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE ||
                    webViewHitTestResult.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                if (contextMenuBuilder == null) {
                    contextMenuBuilder = ContextMenuBuilder.Factory.create();
                    contextMenuItemBuilder = ContextMenuBuilder.Factory.createItemBuilder();
                }
                contextMenuItemBuilder.setGroupId(0)
                        .setId(R.id.menu_download)
                        .setOrder(0)
                        .setTitle(getResources().getString(R.string.save_image))
                        .setListener(new MenuItem.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem menuItem) {
                                String downloadImageUrl = webViewHitTestResult.getExtra();
                                if (!TextUtils.isEmpty(downloadImageUrl)) {
                                    contextMenuBuilder.saveImage(H5Activity.this, downloadImageUrl);
                                }
                                // Returning false leaves the click unconsumed so the menu's normal
                                // handling still runs.
                                return false;
                            }
                        });
                ContextMenuItem saveImageItem = contextMenuItemBuilder.build();
                contextMenuBuilder.attach(menu, saveImageItem);
            }
        }
    }

    private void parseIntent() {
        this.url = getIntent().getStringExtra("KEY_URL");
        // A failed cast or read is logged and leaves traceEvent null, and the next check replaces
        // it with an empty object.
        try {
            this.traceEvent = (TraceEventMessage) getIntent().getSerializableExtra("KEY_DATA");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (this.traceEvent == null) {
            this.traceEvent = new TraceEventMessage();
        }

        // A launch URL containing JOIN_POINT_URL posts a JoinPointEvent once, before any view
        // exists.
        if (!TextUtils.isEmpty(url) && url.contains(ArticleUrls.JOIN_POINT_URL)) {
            EventBus.getInstance().post(new JoinPointEvent());
        }
    }

    /**
     * 追加告诉HTML页面是日间还是夜间模式
     */
    private String appendReadModeParam(String url) {
        // Needs webView to exist, because the background colour is set here as a side effect. For
        // example, "/p/abc" with the day theme becomes "/p/abc?read_mode=day", and "/p/abc?x=1"
        // with the night theme becomes "/p/abc?x=1&read_mode=night". For any other theme value the
        // URL is returned unchanged.
        if (!TextUtils.isEmpty(url)) {
            Theme.ThemeMode nowTheme = AppPreferences.getThemeMode();

            webView.setBackgroundColor(nowTheme == Theme.ThemeMode.DAY ? getResources().getColor(com.sybevik.jianshu.R.color.white) :
                    getResources().getColor(com.sybevik.jianshu.R.color.bg_black));

            Uri uri = Uri.parse(url);
            Set<String> params = uri.getQueryParameterNames();
            // getQueryParameterNames decides between '?' and '&'; a URL with no parsed query names
            // gets '?'.
            boolean hasParams = params != null && !params.isEmpty();
            switch (nowTheme) {
                case DAY:
                    url = url + (hasParams ? "&read_mode=day" : "?read_mode=day");
                    break;
                case NIGHT:
                    url = url + (hasParams ? "&read_mode=night" : "?read_mode=night");
                    break;
            }
        }


        return url;
    }

    /**
     * Sends nothing without a current audio or without a bridge. Player status values 1 to 5 are
     * copied one for one; any other value leaves the status field untouched.
     */
    private void sendAudioStatusToJs() {
        AudioModel audioModel = AudioPlayerManager.Instance.get().getCurrentAudio();
        if (audioModel != null) {
            ChangeAudioPlayStatusAppCallJSH5Obj changeAudioPlayStatusH5Obj = new ChangeAudioPlayStatusAppCallJSH5Obj();
            changeAudioPlayStatusH5Obj.args = new ChangeAudioPlayStatusAppCallJSH5Obj.ArgsBeanX();
            changeAudioPlayStatusH5Obj.args.event = "change-audio-play-status";
            changeAudioPlayStatusH5Obj.args.args = new ChangeAudioPlayStatusAppCallJSH5Obj.ArgsBeanX.ArgsBean();
            changeAudioPlayStatusH5Obj.args.args.id = audioModel.id;
            switch (AudioPlayerManager.Instance.get().getPlayStatus()) {
                case 1:
                    changeAudioPlayStatusH5Obj.args.args.status = 1;
                    break;
                case 2:
                    changeAudioPlayStatusH5Obj.args.args.status = 2;
                    break;
                case 3:
                    changeAudioPlayStatusH5Obj.args.args.status = 3;
                    break;

                case 4:
                    changeAudioPlayStatusH5Obj.args.args.status = 4;
                    break;

                case 5:
                    changeAudioPlayStatusH5Obj.args.args.status = 5;
                    break;
            }

            if (jsBridge != null) {
                jsBridge.callJavascript("emit", changeAudioPlayStatusH5Obj.args, null);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Theme.ThemeMode nowTheme = AppPreferences.getThemeMode();
        // A theme change made while this screen was in the background is pushed to the page.
        // currentTheme is updated even when there is no presenter to push it to.
        if (currentTheme != nowTheme) {
            applyThemeToH5();
            currentTheme = nowTheme;
        }

        if (webView != null) {
            // Forwards the lifecycle so the WebView resumes its timers and media together with the
            // activity.
            webView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        // Clears Web Storage for all origins, not just this page's, each time this screen is
        // destroyed.
        WebStorage.getInstance().deleteAllData();
        if (webView != null) {
            // Loads a blank page and stops loading, then detaches the WebView from its container
            // before destroy(). The field is set to null last, which the null checks in callbacks
            // arriving after destruction rely on.
            webView.loadUrl("about:blank");
            webView.stopLoading();
            ((ViewGroup) webView.getParent()).removeAllViews();
            webView.setTag(null);
            webView.clearHistory();
            webView.destroy();
            webView = null;
        }
        // Uses the same TAG keys as onCreate. OrderPoller.stop is called whether or not a payment
        // was started.
        AudioPlayerManager.Instance.get().removeServiceCallback(TAG);
        AudioPlayerManager.Instance.get().removePlayerListener(TAG);
        if (payManager != null) payManager.release();
        OrderPoller.stop();
        super.onDestroy();
    }

    /**
     * 主题变化后，把当前主题同步给H5页面
     */
    private void applyThemeToH5() {
        Theme.ThemeMode nowTheme = AppPreferences.getThemeMode();
        // Pages without a bridge have no presenter, so they only receive the theme through
        // read_mode when a page is loaded.
        if (h5Presenter != null) {
            switch (nowTheme) {
                case DAY:
                    h5Presenter.applyTheme("day");
                    break;
                case NIGHT:
                    h5Presenter.applyTheme("night");
                    break;
            }
        }
    }

    @Override
    public void onSwitchTheme(Theme.ThemeMode themeEnum, TypedValue outValue) {
        // The same TypedValue is refilled for each attribute, so each resourceId must be used
        // before the next resolveAttribute call.
        super.onSwitchTheme(themeEnum, outValue);
        Resources.Theme theme = this.getTheme();

        theme.resolveAttribute(com.sybevik.jianshu.R.attr.common_bg_white_black, outValue, true);
        findViewById(com.sybevik.jianshu.R.id.root_view).setBackgroundResource(outValue.resourceId);

        theme.resolveAttribute(com.sybevik.jianshu.R.attr.common_bg_white_black, outValue, true);
        appBar.setBackgroundResource(outValue.resourceId);

        theme.resolveAttribute(com.sybevik.jianshu.R.attr.separate_line_color, outValue, true);
        findViewById(com.sybevik.jianshu.R.id.titlebar_separate_line).setBackgroundResource(outValue.resourceId);

        theme.resolveAttribute(com.sybevik.jianshu.R.attr.color_2f_b1, outValue, true);
        toolbarTitle.setTextColor(getResources().getColorStateList(outValue.resourceId));

        if (webView != null) {
            theme.resolveAttribute(com.sybevik.jianshu.R.attr.common_bg_white_black, outValue, true);
            webView.setBackgroundResource(outValue.resourceId);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is not inflated when the URL is empty, when it starts with the note, book or
        // feedback prefix, or while menuEnabled is false. In those cases optionsMenu keeps its
        // earlier value (null if never inflated).
        if (TextUtils.isEmpty(url)) {
            return super.onCreateOptionsMenu(menu);
        }

        // These are prefix checks on the URL with read_mode appended; appending at the end does
        // not change the prefix.
        if (url.startsWith(ArticleUrls.PREFIX_NOTE)
                || url.startsWith(ArticleUrls.PREFIX_BOOK)
                || url.startsWith(ArticleUrls.FEEDBACK_URL)) {
            return super.onCreateOptionsMenu(menu);
        }

        if (!menuEnabled) {
            return super.onCreateOptionsMenu(menu);
        }

        getMenuInflater().inflate(R.menu.menu_app_h5, menu);
        optionsMenu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        boolean result = true;
        int itemId = item.getItemId();
        if (itemId == com.sybevik.jianshu.R.id.action_more) {
            showMorePopupMenu();
        } else if (itemId == R.id.share_config) {
            // Passes the action stored by the last updateNavMenu call; it is null if the page
            // never sent one.
            h5Presenter.handleNavAction(navAction);
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onClick(final View v) {
        // Rapid repeated taps are dropped before any button logic runs.
        if (FastClickUtils.isFastClick()) {
            return;
        }

        switch (v.getId()) {
            case com.sybevik.jianshu.R.id.close:
                finish();
                break;
            case R.id.tv_action:

                // Opens feedback only when the URL starts with the feedback URL. bindMenuButton
                // may replace this view's listener, and then this branch is no longer reached for
                // that view.
                if (!TextUtils.isEmpty(url) && url.startsWith(ArticleUrls.FEEDBACK_URL)) {
                    FeedbackActivity.start(this);
                }
        }
    }

    private void reloadPage() {
        if (webView != null) {
            // Hides the page-driven nav item; the reloaded page must call updateNavMenu again to
            // show it. This assumes the options menu was inflated.
            MenuItem item = optionsMenu.findItem(R.id.share_config);
            if (item != null) {
                item.setVisible(false);
            }
            webView.reload();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request codes pair with the handlers that store callback ids: requestBindPhone uses
        // 2320, requestLogin uses 2270 and requestRealNameVerification uses 109. The login
        // callback runs only if the user is now logged in. A code with no stored id passes null to
        // invokeJsCallback.
        if (resultCode == RESULT_OK) {
            if (requestCode == 2320) {  //来自绑定手机页面的回调
                if (callbackIds != null) {
                    String callbackId = callbackIds.get(2320);
                    invokeJsCallback(callbackId);
                }
            } else if (requestCode == 2270 && LoginChecker.isLoggedIn()) {  //来自登录页面的回调
                if (callbackIds != null) {
                    String callbackId = callbackIds.get(2270);
                    invokeJsCallback(callbackId);
                }
            } else if (requestCode == 109) {
                if (callbackIds != null) {
                    String callbackId = callbackIds.get(109);
                    invokeJsCallback(callbackId);
                }
            }
        } else {
            // This is reached only for a result code other than RESULT_OK. The note id defaults to
            // -1 when the extra is missing.
            if (requestCode == 2170 && resultCode == 3001) {
                long noteID = data.getLongExtra("editor_below_19_extra_note_id", -1L);
                ReleaseNoteShareActivity.start(this, noteID);
            }
        }

        // Every result, not just a known request code, is offered to both payment helpers after
        // the checks above.
        if (payHelper != null) {
            payHelper.handleResult(requestCode, resultCode, data, new PayResultCallback(this) {
                @Override
                public void onPaid(BuyRespModel data) {
                    // A reported payment is confirmed by polling the order with its guid before
                    // anything is sent to the page.
                    OrderPoller.query(data.getGuid(), new ObjectCallback<OrderStatusRespModel>(new SimpleCallback() {
                        @Override
                        public void onSuccess(Object model) {
                            onOrderStatus((OrderStatusRespModel) model);
                        }

                        public void onOrderStatus(OrderStatusRespModel data) {
                            // Analytics are sent only when the pay request that started this
                            // payment is still stored; the channel label comes from formatChannels
                            // with the three display names given here.
                            if (showDialogObj != null && showDialogObj.getArgs() != null && payHelper != null) {
                                Analytics.trackWithProps(H5Activity.this, "common_pay_success",
                                        Analytics.props("type", "price", "pay_channel"),
                                        Analytics.values(showDialogObj.getArgs().getTitle(),
                                                String.valueOf(showDialogObj.getArgs().getAmount()),
                                                PayChannelHelper.formatChannels(payHelper.getPayType(), "支付宝", "微信", "简书余额")));
                            }
                            if (callbackIds != null) {
                                // Runs the callback that showPayDialog stored under 1201, then
                                // sets RESULT_OK so a caller that used launchForResult sees the
                                // purchase.
                                String callbackId = callbackIds.get(1201);
                                invokeJsCallback(callbackId);
                            }
                            setResult(RESULT_OK);
                        }

                        @Override
                        public void onFailure(int status, String msg) {
                            super.onFailure(status, msg);
                        }
                    }));
                }

                @Override
                public void onCancel() {
                    super.onCancel();
                }
            });
        }

        if (payManager != null) {
            payManager.handleActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 回调js方法
     *
     * @param callbackId js方法的callbackId
     */
    private void invokeJsCallback(String callbackId) {
        // The id is logged and passed on as given, including null when no id was stored for a
        // code.
        Logger.info(this, "callbackId : " + callbackId);
        if (jsBridge != null) {
            jsBridge.executeJsCallbackByCallbackId(callbackId);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView history; only when there is none does it fall through to
        // the activity's back handling. The key is consumed in both cases.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ShortcutHelper.hideKeyboard(H5Activity.this);
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                onBackPressed();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // The keyboard is hidden before the activity closes.
        ShortcutHelper.hideKeyboard(H5Activity.this);
        super.onBackPressed();
    }

    private void showMorePopupMenu() {
        BrowserPopupMenu morePopupMenu = new BrowserPopupMenu(this);
        morePopupMenu.setAnchorId(com.sybevik.jianshu.R.id.action_more);
        morePopupMenu.setListener(new BrowserPopupMenu.Listener() {
            @Override
            public void onCopyLink() {
                // The copied and opened link is the stored URL with read_mode, not the page
                // currently shown.
                ShortcutHelper.copyText(url, H5Activity.this);
                ToastUtils.show(H5Activity.this, com.sybevik.jianshu.R.string.copy_to_clipboard);
            }

            @Override
            public void onOpenInBrowser() {
                BrowserUtil.openUrl(H5Activity.this, url);
            }

            @Override
            public void onRefresh() {
                // Refresh goes through the presenter, so it works only on bridge pages; reload
                // always reloads the WebView itself.
                if (h5Presenter != null) h5Presenter.refresh();
            }

            @Override
            public void onReload() {
                reloadPage();
            }
        });
        morePopupMenu.show(com.sybevik.jianshu.R.id.action_more);
    }

    @Override
    public void requestLogin(JsBridgeMessage baseH5Obj) {
        if (callbackIds != null) {
            // The id is stored under 2270, the code onActivityResult checks for login, and is also
            // passed to the login screen.
            callbackIds.put(2270, baseH5Obj.getCallbackId());
        }
        LoginActivity.startForResult(this, baseH5Obj.getCallbackId());
    }

    @Override
    public void requestBindPhone(JsBridgeMessage baseH5Obj) {
        if (callbackIds != null) {
            // The id is stored under 2320 so that onActivityResult can answer the page after phone
            // binding.
            callbackIds.put(2320, baseH5Obj.getCallbackId());
        }
        InputPhoneActivity.startForResult(this, getString(R.string.bind_phone_number), baseH5Obj.getCallbackId());
    }

    @Override
    public void openNativeView(NativeViewH5Obj h5Obj) {
        if (h5Obj != null) {
            // "/feedback" in any case opens the native feedback screen; any other path is
            // normalized and routed. args and its url must be non-null here.
            if (h5Obj.args.url.equalsIgnoreCase("/feedback")) {
                FeedbackActivity.start(this);
            } else {
                final String url = UrlNormalizer.INSTANCE.normalize(h5Obj.args.url);
                UrlRouter.open(this, url);
            }
        }
    }

    @Override
    public void share(ShareH5Obj h5Obj) {
        // The page's callback runs once the user picks any share channel.
        shareContent(h5Obj.args, h5Obj.callbackId, null);
    }

    @Override
    public void openEditor(@NotNull OpenEditorH5Obj h5Obj) {
        // The arguments are stored in the editor session before routing, so the editor screen
        // reads them from there. Nothing happens while the activity is inactive, and below KITKAT
        // the user only sees a toast.
        EditorSession.getInstance().setOpenEditorArgs(h5Obj);
        if (isActive()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Router.open(this, "editor/launch_for_new_from_h5");
                finish();
            } else {
                ToastUtils.show(this, getString(R.string.only_support_system_above_4_4));
            }
        }
    }

    @Override
    public void ignoreJsMessage(JsBridgeMessage baseH5Obj) {

    }

    @Override
    public void updateNavMenu(NavMenuH5Obj h5Obj) {
        // The action is stored even when the menu is not inflated, so a later tap or refresh still
        // has it. Empty text shows the icon; otherwise the text becomes the title.
        navAction = h5Obj.args.action;

        MenuItem item = optionsMenu == null ? null : optionsMenu.findItem(R.id.share_config);
        if (item == null) return;
        if (TextUtils.isEmpty(h5Obj.args.text)) {
            item.setIcon(com.sybevik.jianshu.R.drawable.zw_icon_more);
        } else {
            item.setTitle(h5Obj.args.text);
        }
        item.setVisible(true);
    }

    @Override
    public void ignoreBottomMenu(BottomMenuH5Obj h5Obj) {

    }

    @Override
    public void requestRealNameVerification(JsBridgeMessage baseH5Obj) {
        if (callbackIds != null) {
            // Stored under 109 to match the request code onActivityResult checks after
            // verification.
            callbackIds.put(109, baseH5Obj.getCallbackId());
        }
        SecurityVerificationNewActivity.Companion.launchForResult(this);
    }

    @Override
    public void openFeedback() {
        FeedbackActivity.start(this);
    }

    @Override
    public void closeActivity() {
        // The finish is skipped while the activity is not active.
        if (isActive()) {
            finish();
        }
    }

    /**
     * 通知目标页面后关闭当前页
     */
    @Override
    public void jumpAndDismiss(JumpAndDismissH5Object h5Object) {
        // The target is broadcast with EditorDismissEvent before this screen closes; without args
        // nothing happens and the screen stays open.
        if (h5Object != null && h5Object.getArgs() != null) {
            String target = h5Object.getArgs().getTarget();
            EventBus.getInstance().post(new EditorDismissEvent(target));
            finish();
        }
    }

    /***
     * 发送打赏
     */
    @Override
    public void rewardUser(RewardUserH5Object.RewardUserRb rewardUserH5Object) {
        // Rapid repeated requests are dropped.
        if (rewardUserH5Object != null && !FastClickUtils.isFastClick()) {
            RewardManagerActivity.start(this, rewardUserH5Object.getAmount(), "reward_user", rewardUserH5Object.getUser_id());
        }
    }

    @Override
    public void showShareGiftDialog(JSONObject args) {
        // args must contain both "gift" and "note" objects; a missing one throws JSONException,
        // which is logged, and no dialog is shown.
        try {
            RemainGiftRespModel giftRespModel =
                    RemainGiftRespModel.toRemainGiftRespModel(args.getJSONObject("gift"));
            ArticleDetailModel articleDetailModel =
                    ArticleDetailModel.toArticleDetailModel(args.getJSONObject("note"));
            ShareGiftDialog.newInstance(articleDetailModel, giftRespModel).show(
                    getSupportFragmentManager()
            );
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Whichever channel is chosen, the callback id, when present, is run once through
     * invokeJsCallback.
     */
    private void shareContent(final ShareH5Obj.Args args, final String callbackId, List<BottomMenuH5Obj.Menu> menus) {
        List<ShareChannel> channels = ShareChannelProvider.getChannels();
        ShareContentImp content = new ShareContentImp(args);

        ShareDialog.builder()
                .setChannels(channels)
                .setContent(content)
                .setCallback(new ShareDialog.OnShareListener() {
                    @Override
                    public void onShare(int which) {
                        if (!TextUtils.isEmpty(callbackId)) {
                            invokeJsCallback(callbackId);
                        }
                    }
                }).show(this);

    }

    @Override
    public void updateBottomMenu(BottomMenuH5Obj h5Obj) {
        // A null object, null args or an empty list hides both action buttons and suppresses the
        // options menu.
        if (h5Obj != null && h5Obj.args != null) {
            if (h5Obj.args.items != null && !h5Obj.args.items.isEmpty()) {
                boolean flag1 = true;
                boolean flag2 = true;
                // For each non-null item in order: "default" enables the options menu and resets
                // the right margin of ll_action; "custom" suppresses the menu and fills tv_action
                // first, then tv_action2, ignoring any later custom items; any other type
                // suppresses the menu. The last item decides menuEnabled. For example, custom A,
                // default, custom B, custom C ends with A and B shown and the menu off.
                for (BottomMenuH5Obj.Menu menu : h5Obj.args.items) {
                    if (menu != null) {
                        if ("default".equals(menu.type)) {
                            // This branch does not call invalidateOptionsMenu, so the flag takes
                            // effect only at the next menu rebuild.
                            menuEnabled = true;
                            LinearLayout llMenu = (LinearLayout) findViewById(R.id.ll_action);
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) llMenu.getLayoutParams();
                            layoutParams.rightMargin = 0;
                            llMenu.setLayoutParams(layoutParams);
                        } else if ("custom".equals(menu.type)) {
                            menuEnabled = false;
                            invalidateOptionsMenu();
                            if (flag1) {
                                bindMenuButton(actionTextView, menu);
                                findViewById(R.id.tv_action).setVisibility(View.VISIBLE);
                                flag1 = false;
                            } else if (flag2) {
                                TextView tvAction2 = (TextView) findViewById(R.id.tv_action2);
                                tvAction2.setVisibility(View.VISIBLE);
                                bindMenuButton(tvAction2, menu);
                                flag2 = false;
                            }
                        } else {
                            menuEnabled = false;
                            invalidateOptionsMenu();
                        }

                    }
                }
            } else {
                findViewById(R.id.tv_action).setVisibility(View.GONE);
                findViewById(R.id.tv_action2).setVisibility(View.GONE);
                menuEnabled = false;
                invalidateOptionsMenu();
            }
        } else {
            findViewById(R.id.tv_action).setVisibility(View.GONE);
            findViewById(R.id.tv_action2).setVisibility(View.GONE);
            menuEnabled = false;
            invalidateOptionsMenu();
        }
    }

    /**
     * Binds only items with non-empty text. The new listener replaces the one set in initView, and
     * a click calls the item's function name in the page with its args.
     */
    private void bindMenuButton(TextView tv, final BottomMenuH5Obj.Menu menu) {
        if (menu != null && !TextUtils.isEmpty(menu.text)) {
            tv.setVisibility(View.VISIBLE);
            tv.setText(menu.text);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (menu.action != null && !TextUtils.isEmpty(menu.action.func)) {
                        jsBridge.callJavascript(menu.action.func, menu.action.args, null);
                    }
                }
            });
        }
    }

    @Override
    public void trackEvent(EventH5Obj eventH5Obj) {
        // Nothing is tracked without an event id. Non-null prop entries become two parallel lists
        // in map iteration order, so keys and values stay paired by index.
        if (eventH5Obj != null && eventH5Obj.args != null && eventH5Obj.args.event_id != null) {
            if (eventH5Obj.args.props != null && !eventH5Obj.args.props.isEmpty()) {
                List<String> keys = new ArrayList<>();
                List<String> values = new ArrayList<>();
                for (Map.Entry<String, String> entry : eventH5Obj.args.props.entrySet()) {
                    if (entry != null) {
                        keys.add(entry.getKey());
                        values.add(entry.getValue());
                    }
                }
                Analytics.trackWithProps(this, eventH5Obj.args.event_id, keys, values);
            } else {
                Analytics.track(this, eventH5Obj.args.event_id);
            }
        }
    }

    @Override
    public void shareWithoutCallback(ShareH5Obj h5Obj) {
        shareContent(h5Obj.args, null, null);
    }

    @Override
    public void onNavButtonClick() {

        // Only debug builds show a toast; nothing else happens.
        if (Logger.isDebug()) {
            ToastUtils.show(this, "点击 nav button 成功");
        }
    }

    @Override
    public void showPayDialog(@NotNull final ShowDialogH5Obj baseH5Obj) {
        // The helper is created before the argument check, so it exists for onActivityResult even
        // if this request is ignored.
        if (payHelper == null) {
            payHelper = new PayChannelHelper(this);
        }
        if (baseH5Obj != null && baseH5Obj.getArgs() != null) {
            showDialogObj = baseH5Obj;

            // The payment result comes back through onActivityResult. The callback id stored below
            // under 1201 is read only after the order is confirmed.
            payHelper.startPay(this, baseH5Obj.getArgs().getAmount(), baseH5Obj.getArgs().getGuid(), baseH5Obj.getArgs().getTitle());

            if (callbackIds != null) {
                callbackIds.put(1201, baseH5Obj.getCallbackId());
            }
        }
    }

    @NotNull
    @Override
    public String getLocationJson() {
        // The location is wrapped under an "args" key and serialized to a JSON string for the
        // page.
        Map<String, Object> args = new HashMap<>();
        args.put("args", LocationProvider.INSTANCE.getLocation());

        String location = JsonSerializer.toJson(args);
        Logger.info("H5Activity", "location:" + location);
        return location;
    }

    @Override
    public void setAudioList(SetAudioItemH5Obj audioItemH5Obj) {
        if (audioItemH5Obj != null && audioItemH5Obj.args != null) {
            // The list is a JSON string parsed into AudioModel objects and given to the player
            // together with the book. The entry whose id matches goes through playOrBuyAudio. If
            // none matches, or the list is empty or could not be parsed, the player is asked to
            // play the id directly; with id 7 and no entry 7, playAudioById(7) is called.
            int targetID = audioItemH5Obj.args.id;
            String audioList = audioItemH5Obj.args.list;
            Type integerlist = new TypeToken<List<AudioModel>>() {
            }.getType();

            List<AudioModel> audioModelList = (List<AudioModel>) JsonUtil.fromJson(audioList, integerlist);

            BookRespModel bookRespModel = audioItemH5Obj.args.book;
            AudioPlayerManager.Instance.get().setAudioList(audioModelList, bookRespModel);

            boolean needPlayOrBuy = false;
            if (audioModelList != null && !audioModelList.isEmpty()) {
                for (AudioModel audioModel : audioModelList) {
                    if (audioModel != null && targetID == audioModel.id) {
                        needPlayOrBuy = true;
                        playOrBuyAudio(bookRespModel, audioModel);
                        break;
                    }
                }
            }

            if (!needPlayOrBuy) {
                AudioPlayerManager.Instance.get().playAudioById((long) audioItemH5Obj.args.id);
            }
        }
    }

    private void playOrBuyAudio(final BookRespModel bookRespModel, final AudioModel audioModel) {
        if (audioModel != null) {
            // Audio that must be bought opens a purchase through payManager; otherwise a size
            // check runs and, once confirmed, the audio is added to the playlist and the global
            // player window opens.
            if (audioModel.isNeedBuy()) {
                if (payManager == null) {
                    payManager = new PayManager(H5Activity.this);
                }
                // Setting the callback replaces the one from any earlier purchase, so only the
                // latest audio and book are handled on success.
                payManager.setCallback(new PayManager.Callback() {

                    @Override
                    public void onPayStart(String payType, @NotNull BuyRespModel data) {
                        // The shared pay info gets the note title and id for "buy_article", or the
                        // book name and id for "buy_novel" when a book exists. For any other type
                        // only payType is recorded.
                        switch (payType) {
                            case "buy_article":
                                PayChannelHelper.getInfo().setTitle(audioModel.getTitle());
                                PayChannelHelper.getInfo().setMid(audioModel.getNote_id());
                                break;
                            case "buy_novel":
                                if (bookRespModel != null) {
                                    PayChannelHelper.getInfo().setTitle(bookRespModel.getName());
                                    PayChannelHelper.getInfo().setMid(bookRespModel.id);
                                }
                                break;
                        }
                        PayChannelHelper.getInfo().setPayType(payType);
                        Analytics.trackPayment(H5Activity.this, data, payManager);
                    }

                    @Override
                    public void onPayCancel(@Nullable String payType, @Nullable BuyRespModel data) {

                    }

                    @Override
                    public void onPaySuccess(@Nullable String payType, @NotNull OrderStatusRespModel status) {
                        // Nothing happens for an empty pay type. "buy_article" sends the note
                        // event and "buy_novel" the book event; other types send no event but
                        // still record the purchase and play.
                        if (!TextUtils.isEmpty(payType)) {
                            long bookID = -1;
                            if (bookRespModel != null) {
                                bookID = bookRespModel.id;
                            }
                            if ("buy_article".equals(payType)) {
                                sendAudioBuyEvent(false, audioModel.getNoteId(), bookID);
                            } else if ("buy_novel".equals(payType)) {
                                sendAudioBuyEvent(true, audioModel.getNoteId(), bookID);
                            }
                            AudioPlayerManager.Instance.get().recordPurchase(payType, audioModel);
                            AudioPlayerManager.Instance.checkSizeAndPlay(H5Activity.this, audioModel.getFilesize(), new ConfirmDialog.OnConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    // The playing source is set to TAG before playback, which is
                                    // what lets trackAudioPlay count this play.
                                    AudioPlayerManager.Instance.get().setPlayingSource(TAG);
                                    AudioPlayerManager.Instance.get().playAudioById(audioModel.id);
                                    openGlobalAudioPlayWindow();
                                }
                            });
                        }
                    }

                    @Override
                    public void onPayDismiss(@Nullable String payType) {

                    }
                });
                // With a book, the note price is always sent; when the book is paid, its note
                // count, retail price and id are attached as well. Without a book only the note id
                // and price are used.
                if (bookRespModel != null) {
                    BuyModel buyModel = new BuyModel(audioModel.getNoteId(), audioModel.getNotePrice());
                    if (bookRespModel.isPaid()) {
                        buyModel.setPaidBookNotesCount(bookRespModel.getNotes_count());
                        buyModel.setPaidBookPrice(bookRespModel.getRetail_price());
                        buyModel.setPaidBookId(bookRespModel.id);
                    }
                    payManager.startBuy(buyModel);
                } else {
                    payManager.startBuy(audioModel.getNoteId(), audioModel.getNotePrice());
                }
                Analytics.track(this, "open_audio_pay_alert");
                // Marks the shared pay info as an audio purchase after the buy has been started.
                PayChannelHelper.getInfo().setAudioPay(true);
            } else {
                AudioPlayerManager.Instance.checkSizeAndPlay(H5Activity.this, audioModel.getFilesize(), new ConfirmDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        AudioPlayerManager.Instance.get().setPlayingSource(TAG);
                        AudioPlayerManager.Instance.get().addToPlayList(audioModel);
                        openGlobalAudioPlayWindow();
                    }
                });
            }
        }
    }

    /**
     * fromBook chooses both the event name and which id field is filled; the other id field is
     * left as created.
     */
    private void sendAudioBuyEvent(boolean fromBook, long noteId, long bookId) {
        ChangeAudioIdAppCallJSH5Obj changeAudioIdAppCallJSH5Obj = new ChangeAudioIdAppCallJSH5Obj();
        changeAudioIdAppCallJSH5Obj.args = new ChangeAudioIdAppCallJSH5Obj.ArgsBeanX();
        if (fromBook) {
            changeAudioIdAppCallJSH5Obj.args.event = "buy-book-from-audio";
        } else {
            changeAudioIdAppCallJSH5Obj.args.event = "buy-note-from-audio";
        }

        changeAudioIdAppCallJSH5Obj.args.args = new ChangeAudioIdAppCallJSH5Obj.ArgsBeanX.ArgsBean();
        if (fromBook) {
            changeAudioIdAppCallJSH5Obj.args.args.bookId = bookId;
        } else {
            changeAudioIdAppCallJSH5Obj.args.args.noteId = noteId;
        }
        if (jsBridge != null) {
            jsBridge.callJavascript("emit", changeAudioIdAppCallJSH5Obj.args, null);
        }
    }

    @Override
    public void changeAudioPlayStatus(ChangeAudioPlayStatusH5Obj changeAudioPlayStatusH5Obj) {
        // The player's list and book are replaced on every call. Status 1 and 3 pause; status 2
        // plays or buys the matching entry and does nothing when none matches, unlike
        // setAudioList. Any other status only updates the list.
        if (changeAudioPlayStatusH5Obj != null && changeAudioPlayStatusH5Obj.args != null) {
            String audioList = changeAudioPlayStatusH5Obj.args.list;
            Type integerlist = new TypeToken<List<AudioModel>>() {
            }.getType();

            List<AudioModel> audioModelList = (List<AudioModel>) JsonUtil.fromJson(audioList, integerlist);

            BookRespModel bookRespModel = changeAudioPlayStatusH5Obj.args.book;
            AudioPlayerManager.Instance.get().setAudioList(audioModelList, bookRespModel);
            switch (changeAudioPlayStatusH5Obj.args.status) {
                case 1:
                    AudioPlayerManager.Instance.get().pause();
                    break;
                case 2:
                    if (audioModelList == null) break;
                    for (AudioModel audioModel : audioModelList) {
                        if (audioModel != null && audioModel.id == changeAudioPlayStatusH5Obj.args.id) {
                            playOrBuyAudio(bookRespModel, audioModel);
                            break;
                        }
                    }
                    break;
                case 3:
                    AudioPlayerManager.Instance.get().pause();
                    break;
            }
        }
    }

    @Override
    public void notifyAudioStatus(int reason) {

        // An event is always emitted, with the id only when a current audio exists. Reasons 1 to 5
        // are copied as the status; 2002 triggers play tracking and, like any other value, leaves
        // the status untouched.
        ChangeAudioPlayStatusAppCallJSH5Obj changeAudioPlayStatusH5Obj = new ChangeAudioPlayStatusAppCallJSH5Obj();
        changeAudioPlayStatusH5Obj.args = new ChangeAudioPlayStatusAppCallJSH5Obj.ArgsBeanX();
        changeAudioPlayStatusH5Obj.args.event = "change-audio-play-status";

        changeAudioPlayStatusH5Obj.args.args = new ChangeAudioPlayStatusAppCallJSH5Obj.ArgsBeanX.ArgsBean();
        AudioModel audioModel = AudioPlayerManager.Instance.get().getCurrentAudio();
        if (audioModel != null) {
            changeAudioPlayStatusH5Obj.args.args.id = audioModel.id;
        }
        switch (reason) {
            case 1:
                changeAudioPlayStatusH5Obj.args.args.status = 1;
                break;
            case 2:
                changeAudioPlayStatusH5Obj.args.args.status = 2;
                break;
            case 3:
                changeAudioPlayStatusH5Obj.args.args.status = 3;
                break;

            case 4:
                changeAudioPlayStatusH5Obj.args.args.status = 4;
                break;

            case 5:
                changeAudioPlayStatusH5Obj.args.args.status = 5;
                break;
            case 2002:
                BookRespModel bookRespModel = AudioPlayerManager.Instance.get().getCurrentBook();
                //开始播放之后，记录音频播放事件
                trackAudioPlay(audioModel, bookRespModel);
                break;
        }

        if (jsBridge != null) {
            jsBridge.callJavascript("emit", changeAudioPlayStatusH5Obj.args, null);
        }
    }

    private void trackAudioPlay(AudioModel audioModel, BookRespModel bookRespModel) {
        // Only plays whose source was set to this activity's TAG are tracked, so audio started
        // from another screen is not counted here.
        if (audioModel != null && TAG.equals(AudioPlayerManager.Instance.get().getCurrentSource())) {
            Analytics.trackAudio(this, audioModel, bookRespModel, "H5");
        }
    }

    @Override
    public void notifyAudioChanged(@Nullable AudioModel audioModel) {
        // Tells the page the current audio id whenever the player switches track; a null model
        // sends nothing.
        if (audioModel != null) {
            ChangeAudioIdAppCallJSH5Obj changeAudioIdAppCallJSH5Obj = new ChangeAudioIdAppCallJSH5Obj();
            changeAudioIdAppCallJSH5Obj.args = new ChangeAudioIdAppCallJSH5Obj.ArgsBeanX();
            changeAudioIdAppCallJSH5Obj.args.event = "change-audio-play-id";

            changeAudioIdAppCallJSH5Obj.args.args = new ChangeAudioIdAppCallJSH5Obj.ArgsBeanX.ArgsBean();
            changeAudioIdAppCallJSH5Obj.args.args.id = audioModel.id;

            if (jsBridge != null) {
                jsBridge.callJavascript("emit", changeAudioIdAppCallJSH5Obj.args, null);
            }
        }
    }

    @Override
    public void openCheckInReminder() {
        CheckInReminderActivity.LAUNCHER.start(this);
    }

    @Override
    public void openPaidNovel() {
        // A user who is not logged in is sent to the logged-out screen with an empty argument;
        // otherwise the current user id opens the paid novel list.
        if (!LoginChecker.isLoggedIn()) {
            UnloginCommonActivity.start(this, "");
            return;
        }
        long userId = UserManager.getInstance().getUserId();
        MinePaidNovelActivity.LAUNCHER.start(this, userId);
    }
}
