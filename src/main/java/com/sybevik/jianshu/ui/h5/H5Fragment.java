/*
 * Hosts a web page in a WebView and acts as the native end of a JavaScript bridge. Pages on app H5
 * URLs, or any URL in debug builds, get an H5JsBridge, and the page calls back into the
 * AppH5JsCallAppContract methods here to log in, bind accounts, pay, share, play audio and
 * navigate. When a request is answered later by another activity or a bus event, the page's
 * callbackId is stored in mCallbackIdMap under a fixed integer key, and onActivityResult or the
 * event handler looks it up and fires the JavaScript callback. Updates from the app to the page go
 * the other way, through callJavascript("emit", ...) on mJavaScriptNativeBridge or through
 * JsBridgeCaller. Arguments are read in onCreate, the views and WebView are built in initView, and
 * onDestroy tears the WebView and the managers down.
 */
package com.sybevik.jianshu.ui.h5;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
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
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sybevik.jianshu.MainActivity;
import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity;
import com.sybevik.jianshu.common.base.fragment.BaseJianShuFragment;
import com.sybevik.jianshu.common.base.theme.ThemeManager;
import com.sybevik.jianshu.common.rxjava.events.OnCompleteUserInfo;
import com.sybevik.jianshu.common.rxjava.events.BuyAudioSuccessEvent;
import com.sybevik.jianshu.common.rxjava.events.LoginStatusEvent;
import com.sybevik.jianshu.common.rxjava.events.MainTabEvent;
import com.sybevik.jianshu.common.rxjava.events.PageJumpEvent;
import com.sybevik.jianshu.common.rxjava.events.WechatAuthEvent;
import com.sybevik.jianshu.common.util.DeviceUiUtils;
import com.sybevik.jianshu.common.util.ImageFileUtils;
import com.sybevik.jianshu.common.util.JsonUtils;
import com.sybevik.jianshu.common.util.SafeToast;
import com.sybevik.jianshu.common.util.ViewUtils;
import com.sybevik.jianshu.common.view.safewebview.HarukiWebChromeClient;
import com.sybevik.jianshu.common.widget.BrowserMenuPopupWindow;
import com.sybevik.jianshu.common.widget.refreshview.JSSwipeRefreshLayout;
import com.sybevik.jianshu.core.http.models.Accesses;
import com.sybevik.jianshu.core.http.models.AudioModel;
import com.sybevik.jianshu.core.http.models.BuyRespModel;
import com.sybevik.jianshu.core.http.models.CommonPayingModel;
import com.sybevik.jianshu.core.http.models.OrderStatusRespModel;
import com.sybevik.jianshu.core.http.models.RemainGiftRespModel;
import com.sybevik.jianshu.core.http.models.TraceEventMessage;
import com.sybevik.jianshu.core.http.models.UserRB;
import com.sybevik.jianshu.core.http.models.article.ArticleDetailModel;
import com.sybevik.jianshu.core.http.models.article.BookRespModel;
import com.sybevik.jianshu.core.http.models.h5.BeiPayH5Obj;
import com.sybevik.jianshu.core.http.models.h5.BindWechatAndPhoneH5Obj;
import com.sybevik.jianshu.core.http.models.h5.BottomMenuH5Obj;
import com.sybevik.jianshu.core.http.models.h5.ChangeAudioIdAppCallJSH5Obj;
import com.sybevik.jianshu.core.http.models.h5.ChangeAudioPlayStatusAppCallJSH5Obj;
import com.sybevik.jianshu.core.http.models.h5.ChangeAudioPlayStatusH5Obj;
import com.sybevik.jianshu.core.http.models.h5.CommonBeiPayH5Obj;
import com.sybevik.jianshu.core.http.models.h5.EventH5Obj;
import com.sybevik.jianshu.core.http.models.h5.JsBridgeMessage;
import com.sybevik.jianshu.core.http.models.h5.JsbHitPaymentH5Obj;
import com.sybevik.jianshu.core.http.models.h5.JumpAndDismissH5Object;
import com.sybevik.jianshu.core.http.models.h5.JumpToMainPageH5Obj;
import com.sybevik.jianshu.core.http.models.h5.NativeViewH5Obj;
import com.sybevik.jianshu.core.http.models.h5.NavBarTranslucentH5Obj;
import com.sybevik.jianshu.core.http.models.h5.NavMenuH5Obj;
import com.sybevik.jianshu.core.http.models.h5.OnAppActionResult;
import com.sybevik.jianshu.core.http.models.h5.OpenEditorH5Obj;
import com.sybevik.jianshu.core.http.models.h5.RewardUserH5Object;
import com.sybevik.jianshu.core.http.models.h5.RewardVideoAdH5Obj;
import com.sybevik.jianshu.core.http.models.h5.SetAudioItemH5Obj;
import com.sybevik.jianshu.core.http.models.h5.ShareH5Obj;
import com.sybevik.jianshu.core.http.models.h5.ShowDialogH5Obj;
import com.sybevik.jianshu.core.http.models.pay.BuyModel;
import com.sybevik.jianshu.core.http.callback.CallbackSubscriber;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.jsbridge.AbsJsBridge;
import com.sybevik.jianshu.core.jsbridge.util.JsBridgeUtil;
import com.sybevik.jianshu.core.jsbridge.util.JsHttpHeaderUtil;
import com.sybevik.jianshu.core.user.UserSessionManager;
import com.sybevik.jianshu.core.utils.ApiUrls;
import com.sybevik.jianshu.core.utils.ExternalUrlOpener;
import com.sybevik.jianshu.core.utils.JshuLocationManager;
import com.sybevik.jianshu.core.utils.LoginChecker;
import com.sybevik.jianshu.jspay.callback.PayResultHandler;
import com.sybevik.jianshu.jspay.manager.BuyManager;
import com.sybevik.jianshu.jspay.manager.CommonShellPayManager;
import com.sybevik.jianshu.jspay.manager.PayManager;
import com.sybevik.jianshu.jspay.manager.PayTrackEventManager;
import com.sybevik.jianshu.jspay.pay.BeiPayActivity;
import com.sybevik.jianshu.jspay.reward.RewardManagerActivity;
import com.sybevik.jianshu.jspay.reward.ShareGiftDialog;
import com.sybevik.jianshu.jspay.tools.CommonPayRelatedModelFactory;
import com.sybevik.jianshu.jspay.util.OrderStatusPoller;
import com.sybevik.jianshu.jspay.widget.CommonPayingPopupWindow;
import com.sybevik.jianshu.jspay.widget.RewardPayDialog;
import com.sybevik.jianshu.ui.h5.browser.ExternalBrowser;
import com.sybevik.jianshu.ui.h5.bridge.JsBridgeCaller;
import com.sybevik.jianshu.ui.h5.interfaces.AppH5JsCallAppContract;
import com.sybevik.jianshu.ui.h5.interfaces.H5Callback;
import com.sybevik.jianshu.ui.h5.jsbridge.H5JsBridge;
import com.sybevik.jianshu.ui.h5.manager.InnerBrowserManager;
import com.sybevik.jianshu.ui.h5.view.AppH5WebView;
import com.sybevik.jianshu.ui.h5.view.ContextMenuItem;
import com.sybevik.jianshu.ui.h5.view.H5ToolbarView;
import com.sybevik.jianshu.ui.h5.view.H5WebHelper;
import com.sybevik.jianshu.ui.sharecontent.ShareContentSimpleImp;
import com.sybevik.jianshu.ui.sharecontent.ShareH5PageContentImp;
import com.sybevik.jianshu.ui.user.account.safeconfirm.SecurityVerificationNewActivity;
import com.sybevik.jianshu.ui.user.account.wallet.activity.MineBookCaseActivity;
import com.sybevik.jianshu.ui.user.feedback.FeedbackActivity;
import com.sybevik.jianshu.ui.user.history.HistoryActivity;
import com.sybevik.jianshu.ui.user.userinfo.CompleteUserInfoActivity;
import com.sybevik.jianshu.util.AppSchemeLauncher;
import com.sybevik.jianshu.util.WebViewError;
import com.google.gson.reflect.TypeToken;
import com.obrovan.jshulib.ad.RewardVideoAdVisitor;
import com.obrovan.jshulib.ad.util.OnReWardCompleteListener;
import com.obrovan.jshulib.rxbus.events.OnRewardVideoAdPlayResultEvent;
import com.obrovan.jshulib.urlroute.RoutesUtil;
import com.obrovan.jshulib.urlroute.UrlRouter;
import com.obrovan.jshulib.utils.DownloadUtil;
import com.obrovan.wireless.login.features.bind.BindSnsAccountManager;
import com.obrovan.wireless.tracker.AnalysisParams;
import com.obrovan.wireless.tracker.EventTracker;
import com.welvodor.overseas.ad.util.AppUtils;
import com.welvodor.overseas.ad.util.Tools;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;

import haruki.jianshu.com.jsshare.share.ShareController;
import haruki.jianshu.com.jsshare.share.ShareDialog;
import haruki.jianshu.com.jsshare.share.ShareItem;
import haruki.jianshu.com.jsshare.share.ShareItemFactory;
import haruki.jianshu.com.jsshare.wechat.shareinstance.WechatAuthHelper;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import jianshu.foundation.bus.BusinessBus;
import jianshu.foundation.bus.BusinessBusObject;
import jianshu.foundation.debug.BuildTypeChecker;
import jianshu.foundation.event.EventBus;
import jianshu.foundation.event.RxObserver;
import jianshu.foundation.event.RxSchedulers;
import jianshu.foundation.event.SafeConsumer;
import jianshu.foundation.util.GsonUtil;
import jianshu.foundation.util.LogUtil;
import jianshu.foundation.util.ScreenUtils;
import jianshu.foundation.util.SettingsUtil;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * h5 的 Fragment
 */
public class H5Fragment extends BaseJianShuFragment implements H5Callback, AppH5JsCallAppContract, View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener {


    /**
     * Key in mCallbackIdMap for the callbackId saved by completeUserInfo. The OnCompleteUserInfo
     * bus event reads it back, not onActivityResult, so no request code uses this value.
     */
    private static final int KEY_COMPLETE_USER_INFO = 2360;

    /**
     * Nav action the page sets through configNavBarH5. It is handed to
     * JsBridgeCaller.onNavMenuClick when the share_config item is tapped, and stays null until the
     * page configures it.
     */
    private NavMenuH5Obj.Action mAction;
    private TextView mToolbarAction;
    protected AppH5WebView mWebView;
    /**
     * Page URL from the arguments. initView rewrites it once to carry a read_mode query parameter,
     * so reloadWebView, copy link and open-in-browser all work on the rewritten value.
     */
    protected String mLink;
    /**
     * Set when a reward video ad is opened. The next onResume clears it and forces a single hard
     * reload of the page.
     */
    private boolean mReload;
    /**
     * Not null after onCreate, because resolveParameterFromIntent replaces a missing value.
     * handleUrlLoading overwrites its source, url and name on each navigation before passing it to
     * UrlRouter, and the reward ad and order-success code read it.
     */
    private TraceEventMessage mTraceEventMessage;
    private boolean mShownToolbar = true;
    /**
     * True only when the first newInstance is called with fromMainActivity set. It turns on
     * pull-to-refresh and stops closeWebviewWindows from finishing the host activity.
     */
    private boolean mFromMainActivity = false;

    /**
     * Created lazily by buyOrPlayAudio for audio purchases. It is separate from mBuyManger, which
     * serves showPurchaseDialog, and onDestroy destroys both.
     */
    private BuyManager mBuyManager;
    // 按请求码保存 js 回调的 callbackId
    protected SparseArray<String> mCallbackIdMap;
    /**
     * Created together with mCallbackIdMap and mAppCallJsPresenter in initData, and only for app
     * H5 URLs or debug builds. All three stay null on other pages, so every use is null-checked
     * and JavaScript callbacks quietly do nothing there.
     */
    protected AbsJsBridge mJavaScriptNativeBridge;
    protected JsBridgeCaller mAppCallJsPresenter;
    /**
     * Last purchase dialog request from the page. The order-success callback in onActivityResult
     * reads its title and amount to track the payment.
     */
    private ShowDialogH5Obj mShowDialogH5Obj;
    private CommonShellPayManager mShellPayManager;
    private View mRootView;
    private boolean mCloseTypeSoftware = false;//为ture时：是否需要关闭硬件加速

    /**
     * Millisecond timestamps taken in initData and onPageFinished. Their only use is the load-time
     * log line.
     */
    protected long startTime;
    protected long endTime;

    private BindSnsAccountManager mBindSnsManager;
    private H5ToolbarView toolbarView;
    /**
     * Last accepted page title. While it is empty, onPageStarted shows the loading string in the
     * toolbar.
     */
    private String mWebPageTitle;

    /**
     * Pending file-chooser callback for the older API path. Its partner below serves API 21 and
     * up. onActivityResult for request 2370 delivers the result to whichever one is set.
     */
    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mUploadMessageAbovel;
    private boolean isHideShowDefaultNav = true;//是否显示默认actionbar的menu icon

    private RewardVideoAdVisitor rewardVideoAdVisitor;

    /**
     * Options menu kept only when menu_app_h5 was inflated. While it is null, configNavBarH5
     * stores the action but cannot show the item.
     */
    private Menu menu;
    private BuyManager mBuyManger;

    /**
     * Attaches a fresh TraceEventMessage. resolveParameterFromIntent reads the arguments back
     * under these same keys, so a key renamed here must also be renamed there.
     */
    public static H5Fragment newInstance(String link, boolean showToolBar, boolean fromMainActivity) {
        Bundle args = new Bundle();
        H5Fragment fragment = new H5Fragment();
        args.putString("KEY_URL", link);
        args.putSerializable("KEY_DATA", new TraceEventMessage());
        args.putBoolean("KEY_BOOLEAN", showToolBar);
        args.putBoolean("KEY_BOOLEAN2", fromMainActivity);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sets no KEY_BOOLEAN2, so mFromMainActivity reads as false. A null eventMessage is later
     * replaced with a new one in resolveParameterFromIntent.
     */
    public static H5Fragment newInstance(String link, TraceEventMessage eventMessage, boolean showToolBar) {
        Bundle args = new Bundle();
        H5Fragment fragment = new H5Fragment();
        args.putString("KEY_URL", link);
        args.putSerializable("KEY_DATA", eventMessage);
        args.putBoolean("KEY_BOOLEAN", showToolBar);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return com.obrovan.haruki.R.layout.fragment_member_h5;
    }

    /**
     * Needs mWebView to exist, so initView calls it after initWebView. The bridge is added before
     * loadUrl so that the page can find it under the bridge name from its first script. An empty
     * link loads nothing and leaves the bridge fields null.
     */
    @SuppressLint("AddJavascriptInterface")
    protected void initData() {
        startTime = new Date().getTime();
        if (!TextUtils.isEmpty(mLink)) {
            // In release builds only app H5 pages get the native bridge. In debug builds every URL
            // gets it.
            if (JsBridgeUtil.INSTANCE.isJianshuAppH5Url(mLink) || BuildTypeChecker.isDebug()) {
                mCallbackIdMap = new SparseArray<>();
                mJavaScriptNativeBridge = new H5JsBridge(getActivity(), new Handler(), this, mWebView);
                mWebView.addJavascriptInterface(mJavaScriptNativeBridge, JsBridgeUtil.INSTANCE.getBRIDGE_NAME());
                mAppCallJsPresenter = new JsBridgeCaller(this, mJavaScriptNativeBridge);
            }
            mWebView.loadUrl(mLink);
            // Every loadUrl in this class is followed by the same JSHookAop.loadUrl call, so the
            // analytics library's JS hook sees each load.
            JSHookAop.loadUrl(mWebView, mLink);
        }
    }

    @Override
    protected void initView(View view) {
        // Must be set before initWebView, which looks up its containers through mRootView.
        mRootView = view;

        toolbarView = new H5ToolbarView(getActivity(), view);
        toolbarView.setShownToolbar(mShownToolbar);
        view.findViewById(com.sybevik.jianshu.R.id.close).setOnClickListener(this);
        mToolbarAction = (TextView) view.findViewById(com.obrovan.haruki.R.id.tv_action);

        // Only the FAQ page shows tv_action, with text and a click listener.
        if (ApiUrls.FAQS.equalsIgnoreCase(mLink)) {//反馈页面
            mToolbarAction.setVisibility(View.VISIBLE);
            mToolbarAction.setText(com.obrovan.haruki.R.string.go_to_feedback);
            mToolbarAction.setOnClickListener(this);
        } else {
            mToolbarAction.setVisibility(View.GONE);
        }

        // Order matters. initWebView creates mWebView. urlAppendReadMode then sets the WebView
        // background as a side effect and adds read_mode. initData then loads the rewritten link.
        initWebView();
        mLink = urlAppendReadMode(mLink);
        initData();

        H5WebHelper.getInstance().configureWebView(mWebView, getActivity());

        // Registers audio player callbacks under TAG, and onDestroy unregisters them with the same
        // TAG. "PlayStatusChanged" carries an int status in params[0], "AudioChanged" carries an
        // AudioModel.
        BusinessBus.postByCallback(getActivity(), "audio/set_audiochange_listeners", new BusinessBusObject.AsyncCallResultListener() {
            @Override
            public void asyncCallResult(String action, Object... params) {
                switch (action) {
                    case "PlayStatusChanged":
                        int status = (int) params[0];
                        onPlayStatusChanged(status);
                        break;
                    case "AudioChanged":
                        AudioModel newAudio = (AudioModel) params[0];
                        onAudioChange(newAudio);
                    default:
                        break;
                }
            }
        }, TAG);

        // On an audio purchase event, tells the page what was bought. If the audio module
        // currently returns a BookRespModel, the book id is reported. Otherwise the event's
        // getTime value is passed on as the note id.
        registerRxBusEvent(BuyAudioSuccessEvent.class, new SafeConsumer<BuyAudioSuccessEvent>() {

            @Override
            public void consume(BuyAudioSuccessEvent buyAudioSuccessEvent) {
                if (buyAudioSuccessEvent == null) {
                    return;
                }
                boolean isBook = false;
                long bookId = -1;
                Object object = BusinessBus.post(getActivity(), "audio/get_book");
                if (object instanceof BookRespModel) {
                    BookRespModel bookRespModel = (BookRespModel) object;
                    bookId = bookRespModel.id;
                    isBook = true;
                }
                afterBuyAudioSuccess(isBook, buyAudioSuccessEvent.getTime(), bookId);
            }
        });

        // Fires the callback stored by completeUserInfo. If no page asked for it or the bridge is
        // absent, nothing is sent.
        registerRxBusEvent(new SafeConsumer<OnCompleteUserInfo>() {
            @Override
            public void consume(OnCompleteUserInfo onCompleteUserInfo) {
                if (mCallbackIdMap != null) {
                    final String callbackId = mCallbackIdMap.get(KEY_COMPLETE_USER_INFO);
                    executeJsCallbackByCallbackId(callbackId);
                }
            }
        });
        registerRxBusEvent(LoginStatusEvent.class, new SafeConsumer<LoginStatusEvent>() {
            @Override
            public void consume(LoginStatusEvent loginStatusEvent) {
                onLoginEvent(loginStatusEvent);
            }
        });
        registerRxBusEvent(OnRewardVideoAdPlayResultEvent.class, new SafeConsumer<OnRewardVideoAdPlayResultEvent>() {
            @Override
            public void consume(OnRewardVideoAdPlayResultEvent onRewardVideoAdPlayResultEvent) {
                onPlayRewardVideoAdResult(onRewardVideoAdPlayResultEvent);
            }
        });
    }

    /**
     * Emits an "emit" call whose inner args carry either bookId or noteId, never both. For
     * example, isBook false with noteId 42 sends event "buy-note-from-audio" with noteId 42. With
     * no bridge the event is dropped.
     */
    private void afterBuyAudioSuccess(boolean isBook, long noteId, long bookId) {
        ChangeAudioIdAppCallJSH5Obj obj = new ChangeAudioIdAppCallJSH5Obj();
        ChangeAudioIdAppCallJSH5Obj.ArgsBeanX argsX = new ChangeAudioIdAppCallJSH5Obj.ArgsBeanX();
        argsX.event = isBook ? "buy-book-from-audio" : "buy-note-from-audio";
        ChangeAudioIdAppCallJSH5Obj.ArgsBeanX.ArgsBean args = new ChangeAudioIdAppCallJSH5Obj.ArgsBeanX.ArgsBean();
        if (isBook) {
            args.bookId = bookId;
        } else {
            args.noteId = noteId;
        }
        obj.args = argsX;
        obj.args.args = args;
        if (mJavaScriptNativeBridge != null) {
            mJavaScriptNativeBridge.callJavascript("emit", obj.args, null);
        }
    }

    private void initWebView() {
        // The WebView goes in at index 0, below the container's other children. It starts
        // INVISIBLE, and onPageFinished reveals it.
        FrameLayout containerView = mRootView.findViewById(com.obrovan.haruki.R.id.webview_container);
        mWebView = createWebView();
        mWebView.setVisibility(View.INVISIBLE);

        containerView.addView(mWebView, 0);
        // Lets onCreateContextMenu offer image saving when an image in the page is long-pressed.
        registerForContextMenu(mWebView);

        JSSwipeRefreshLayout jsSwipeRefreshLayout = mRootView.findViewById(com.obrovan.haruki.R.id.h5_refresh_view);
        toolbarView.setContentViewGroup(jsSwipeRefreshLayout);
        // Pull-to-refresh works only for fragments from the main activity. Elsewhere the refresh
        // layout is disabled so swipes reach the page.
        if (mFromMainActivity) {
            jsSwipeRefreshLayout.setTargetView(mWebView);
            setRefreshLayout(jsSwipeRefreshLayout);
            jsSwipeRefreshLayout.setOnRefreshListener(this);
        } else {
            jsSwipeRefreshLayout.setEnabled(false);
        }

        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Downloads are not handled inside the WebView. The URL and content details go to
                // ExternalBrowser.
                ExternalBrowser.openUrl(getActivity(), url, contentDisposition, mimetype);
            }
        });

        mWebView.setWebViewClient(new AppH5WebView.H5WebViewClient() {

            // Shared by both shouldOverrideUrlLoading overloads. It returns true when the app
            // handled the URL. First the trace message is refreshed. URLs without ApiUrls.club
            // then go either to the alipays branch or to UrlRouter. Next, app H5 URLs are reloaded
            // here, then installed-app schemes are launched, and anything left gets the default
            // behaviour.
            private boolean handleUrlLoading(WebView webView, String url) {
                mTraceEventMessage.setSource("H5");
                mTraceEventMessage.setUrl(url);

                if (!TextUtils.isEmpty(toolbarView.getTitle())) {
                    mTraceEventMessage.setName(toolbarView.getTitle());
                }
                boolean result = false;
                if (!url.contains(ApiUrls.club)) {
                    if (url == null) {
                        return false;
                    }
                    // An alipays link opens as an external VIEW intent. If nothing can resolve it,
                    // the user sees a toast and the load is still consumed. If starting the
                    // activity throws, false lets the WebView try the URL itself.
                    if (Uri.parse(url).getScheme().equals("alipays")) {//处理支付宝支付
                        if (!checkAliPayInstalled(H5Fragment.this.getActivity())) {
                            SafeToast.showShort(H5Fragment.this.getActivity(), "请安装支付宝");
                            return true;
                        }
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            H5Fragment.this.startActivity(intent);
                            return true;
                        } catch (Exception e) {
                            return false;
                        }
                    } else {
                        //验证URL条目
                        result = UrlRouter.matchUrl(url, H5Fragment.this.getActivity(), mTraceEventMessage);
                    }
                }
                if (result) {
                    return true;
                }

                // App H5 URLs are loaded by hand so the request carries the bridge HTTP headers
                // and the current read_mode. Returning true stops the WebView's own load of the
                // bare URL.
                if (!TextUtils.isEmpty(url) && JsBridgeUtil.INSTANCE.isJianshuAppH5Url(url)) {
                    String jsUrl = urlAppendReadMode(url);
                    Map<String, String> headerMap = JsHttpHeaderUtil.INSTANCE.httpHeaders();
                    webView.loadUrl(jsUrl, headerMap);
                    JSHookAop.loadUrl(webView, jsUrl, headerMap);
                    return true;
                }
                if (AppSchemeLauncher.resolveTargetPackage(url)) {
                    AppSchemeLauncher.launchApp(H5Fragment.this.getActivity(), url);
                    return true;
                }
                return super.shouldOverrideUrlLoading(webView, url);
            }

            // On API 24 and up the WebView calls this request-based overload. The string overload
            // below serves older devices, and both end in handleUrlLoading.
            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return handleUrlLoading(view, request.getUrl().toString());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleUrlLoading(view, url);
            }

            // Runs on every finished load, including reloads and in-page navigations, but acts
            // only while the fragment is active. It tells JsBridgeCaller the page has loaded,
            // reveals the WebView, updates the title and pushes the current audio status to the
            // page.
            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                if (isActive()) {
                    if (mAppCallJsPresenter != null) {
                        mAppCallJsPresenter.webviewIsLoaded();
                    }
                    endTime = new Date().getTime();
                    if (mWebView != null) {
                        mWebView.setVisibility(View.VISIBLE);
                        setPageTitle(webView, webView.getTitle());
                    }
                    notifyJSToUpdateAudioStatusIfIsNeeded();

                    LogUtil.logVerbose("H5Fragment", "onPageFinished. Load webView cost：" + (endTime - startTime));
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Shows the loading string only until a page title has been remembered.
                // setPageTitle clears that string again later.
                if (TextUtils.isEmpty(mWebPageTitle)) {
                    toolbarView.setTitle(com.obrovan.haruki.R.string.loading);
                }
                LogUtil.logVerbose("H5Fragment", "onPageStarted");
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                if (DeviceUiUtils.isAtLeastMarshmallow()) {
                    if (request != null && request.isForMainFrame()) {
                        if (WebViewError.INSTANCE.isPageCannotOpen(error.getDescription(), view.getTitle())) {
                            showFailedView();
                        }
                    }

                    if (BuildTypeChecker.isBeta()) {
                        SafeToast.showShort(H5Fragment.this.getContext(), error.getDescription());
                        AnalysisParams.ParamsBuilder eventParams =
                                EventTracker.newAnalysisParams("h5_error");
                        eventParams.putParam("error_code", String.valueOf(error.getErrorCode()));
                        eventParams.putParam("error_msg", error.getDescription().toString());
                        eventParams.send();
                    }
                }
            }

            // Cancelling means a page whose certificate fails validation never loads. No failed
            // view is shown from here.
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书校验失败时不继续加载
                handler.cancel();
            }
        });
        // Software layers are used only when the KEY_LAYER_TYPE_SOFTWARE argument is true. Neither
        // factory in this class sets it, so it defaults to false.
        if (mCloseTypeSoftware) {
            mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);//关闭硬件加速
        }
        mWebView.setWebChromeClient(createWebChromeClient());
    }

    private HarukiWebChromeClient createWebChromeClient() {
        return new AppH5WebView.H5WebChromeClient(getActivity()) {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                toolbarView.showProgress(newProgress);

                super.onProgressChanged(view, newProgress);

                if (newProgress >= 100) {
                    onWebViewLoadFinished();
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                setPageTitle(view, title);
                // Below API 23 the onReceivedError path is not used, so a failed load is detected
                // here from the page title.
                if (!DeviceUiUtils.isAtLeastMarshmallow()) {
                    if (WebViewError.INSTANCE.isPageCannotOpen(view.getTitle())) {
                        showFailedView();
                    }
                }

            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // The shared helper gets the first chance. If it declines, on API 21 and up the
                // callback is stored and an image picker opened with request 2370. True is
                // returned on every path, so the WebView waits for onReceiveValue on the stored
                // callback.
                if (H5WebHelper.getInstance().onShowFileChooser(webView, filePathCallback, H5Fragment.this.getActivity(), fileChooserParams)) {
                    return true;
                }

                try {
                    //>=5.0 的机型兼容
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        mUploadMessageAbovel = filePathCallback;
                        openImageChooserActivity();
                    }

                } catch (Exception e) {
                    // If opening the picker throws, the stored callback is dropped and the pending
                    // chooser never gets a value.
                    mUploadMessageAbovel = null;
                }
                return true;
            }
        };
    }

    private void openImageChooserActivity() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        // Request code 2370 matches the file-chooser branch at the end of onActivityResult.
        startActivityForResult(Intent.createChooser(intent, "Image Chooser"), 2370);
    }

    /**
     * Hook for subclasses, called from onProgressChanged once progress reaches 100. It does
     * nothing here.
     */
    protected void onWebViewLoadFinished() {
    }

    /**
     * A title is accepted only if it is non-empty and not contained in the current URL. For
     * example, a title equal to the page address keeps the previous title. The paid-notes page
     * always shows an empty title, as does a toolbar still showing the loading string.
     */
    private void setPageTitle(WebView webView, String pageTitle) {
        if (!TextUtils.isEmpty(pageTitle) && !webView.getUrl().contains(pageTitle)) {
            setWebPageTitle(pageTitle);
            toolbarView.setTitle(pageTitle);
        }
        if (!TextUtils.isEmpty(mLink) && mLink.contains("mobile/author/paid_notes/notes")) {
            toolbarView.setTitle("");
        }
        if (toolbarView.getTitle().equals(getString(com.obrovan.haruki.R.string.loading))) {
            toolbarView.setTitle("");
        }
    }

    // 记住 webview 当前显示的网页标题
    private void setWebPageTitle(final String webPageTitle) {
        mWebPageTitle = webPageTitle;
    }

    /**
     * Refreshes only while the user can see the fragment. setUserVisibleHint calls it on every
     * visibility change.
     */
    public void refreshAtUserVisible() {
        if (getUserVisibleHint()) {
            onRefreshPage();
        }
    }

    @Override
    public void onRefreshPage() {
        refreshH5Page();
    }

    /**
     * Scrolls to the top and asks the page to refresh itself through JsBridgeCaller. Without a
     * bridge only the scroll happens, and the page is not reloaded.
     */
    public void refreshH5Page() {
        if (mWebView != null) {
            mWebView.scrollTo(0, 0);
        }
        if (mAppCallJsPresenter != null) {
            mAppCallJsPresenter.refresh();
        }
    }

    /**
     * Pull-to-refresh. The spinner hides after a fixed 500 ms, whether or not the page has
     * finished refreshing.
     */
    @Override
    public void onRefresh() {
        showProgress();
        refreshH5Page();
        getRefreshLayout().postDelayed(new Runnable() {
            @Override
            public void run() {
                hideProgress();
            }
        }, 500L);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        refreshAtUserVisible();
    }


    /**
     * This callback and the two below only confirm with a toast, and only when logging is enabled.
     */
    public void onSetReadModeSuccess() {
        if (LogUtil.isEnabled()) {
            SafeToast.showShort(getActivity(), "设置浏览模式成功");
        }
    }

    public void onBottomMenuClickCallback() {
        if (LogUtil.isEnabled()) {
            SafeToast.showShort(getActivity(), "点击底部菜单项 成功回调");
        }
    }

    @Override
    public void onNavBarClickCallback() {
        if (LogUtil.isEnabled()) {
            SafeToast.showShort(getActivity(), "点击 nav button 成功");
        }
    }

    /**
     * Tells the page that the playing audio changed by emitting "change-audio-play-id" with the
     * new id. A null audio or a missing bridge sends nothing.
     */
    public void onAudioChange(@Nullable AudioModel newAudio) {
        if (newAudio != null) {
            ChangeAudioIdAppCallJSH5Obj obj = new ChangeAudioIdAppCallJSH5Obj();
            ChangeAudioIdAppCallJSH5Obj.ArgsBeanX argsX = new ChangeAudioIdAppCallJSH5Obj.ArgsBeanX();
            argsX.event = "change-audio-play-id";
            ChangeAudioIdAppCallJSH5Obj.ArgsBeanX.ArgsBean argsBean = new ChangeAudioIdAppCallJSH5Obj.ArgsBeanX.ArgsBean();
            obj.args = argsX;
            obj.args.args = argsBean;
            obj.args.args.id = newAudio.id;
            if (mJavaScriptNativeBridge != null) {
                mJavaScriptNativeBridge.callJavascript("emit", obj.args, null);
            }
        }
    }

    /**
     * Called after each page load so a freshly loaded page learns the current audio's id and play
     * status. It does nothing when the audio module has no current audio.
     */
    private void notifyJSToUpdateAudioStatusIfIsNeeded() {
        Object object = BusinessBus.post(getActivity(), "audio/get_current_audiomodel");
        if (object != null) {
            AudioModel audioModel = (AudioModel) object;
            ChangeAudioPlayStatusAppCallJSH5Obj obj = new ChangeAudioPlayStatusAppCallJSH5Obj();
            ChangeAudioPlayStatusAppCallJSH5Obj.ArgsBeanX argsX = new ChangeAudioPlayStatusAppCallJSH5Obj.ArgsBeanX();
            obj.args = argsX;
            argsX.event = "change-audio-play-status";
            argsX.args = new ChangeAudioPlayStatusAppCallJSH5Obj.ArgsBeanX.ArgsBean();
            obj.args.args.id = audioModel.id;
            obj.args.args.status = (Integer) BusinessBus.post(getActivity(), "audio/get_current_play_status");
            if (mJavaScriptNativeBridge != null) {
                mJavaScriptNativeBridge.callJavascript("emit", obj.args, null);
            }
        }
    }

    /**
     * A user who is not logged in is sent to login whatever the jumpType. Unknown types do
     * nothing.
     */
    @Override
    public void getJumpAppPage(String jumpType) {
        if (!LoginChecker.isLoggedIn()) {
            BusinessBus.post(getActivity(), "login/callCommonLoginActivity");
        } else if (TextUtils.equals(jumpType, "userInfo")) { // 用户资料页面
            BusinessBus.post(getActivity(), "mainApps/edit_user_info");
        } else if (TextUtils.equals(jumpType, "browHis")) {
            HistoryActivity.start(getActivity());
        }
    }

    // 登录事件回调
    private void onLoginEvent(LoginStatusEvent loginEvent) {
        // The callbackId stored by loginH5 under key 2270 fires only when getFirst() is true. The
        // page reloads on every non-null login status event, with read_mode stripped and added
        // again so it appears once.
        if (loginEvent != null) {
            if (mCallbackIdMap != null) {
                final String loginCallBackId = mCallbackIdMap.get(2270);
                if (loginEvent.getFirst()) {
                    executeJsCallbackByCallbackId(loginCallBackId);
                }
            }
            reloadWebView();
        }

    }


    @Override
    public void loginH5(JsBridgeMessage jsBridgeMessage) {
        if (mCallbackIdMap != null) {
            mCallbackIdMap.put(2270, jsBridgeMessage.getCallbackId());
        }
        BusinessBus.post(getContext(), "login/start_login");
    }


    @Override
    public void bindPhoneH5(JsBridgeMessage jsBridgeMessage) {
        if (mCallbackIdMap != null) {
            mCallbackIdMap.put(2320, jsBridgeMessage.getCallbackId());
        }
        BusinessBus.post(getActivity(), "login/h5CallInputPhoneActivity",
                getString(com.sybevik.jianshu.R.string.bind_phone_number), jsBridgeMessage.getCallbackId());
    }

    @Override
    public void bindWechatAndPhone(@Nullable BindWechatAndPhoneH5Obj bindWechatAndPhoneH5Obj) {
        if (mCallbackIdMap != null && bindWechatAndPhoneH5Obj != null) {
            mCallbackIdMap.put(3002, bindWechatAndPhoneH5Obj.getCallbackId());
        }
        if (bindWechatAndPhoneH5Obj != null && bindWechatAndPhoneH5Obj.getArgs() != null) {
            BusinessBus.post(null, "login/callBindWeChatOrMobilActivity", bindWechatAndPhoneH5Obj.getArgs().data,
                    bindWechatAndPhoneH5Obj.getArgs().message);
        }

    }

    @Override
    public void bindWechat(@Nullable final JsBridgeMessage message) {
        if (mBindSnsManager == null) {
            mBindSnsManager = BindSnsAccountManager.Companion.getInstance((BaseJianShuActivity) getActivity());
        }
        mBindSnsManager.bindWeChat(new Function1<WechatAuthEvent, Unit>() {
            @Override
            public Unit invoke(WechatAuthEvent wechatAuthEvent) {
                final String code = wechatAuthEvent.getMessage();
                if (code.equals("wechat_cancel")) {
                    dismissLargeProgress();
                } else {
                    mBindSnsManager.requestBindSocialAccount(BindSnsAccountManager.Companion.toCheckBindAccountModel("wechat", "", "", "", code, "", ""), 1002, new Function1<Accesses, Unit>() {
                        @Override
                        public Unit invoke(Accesses accesses) {
                            try {
                                executeJsCallbackByCallbackIdWithArgs(message.getCallbackId(), accesses);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return null;
                        }
                    }, new Function2<Integer, String, Unit>() {
                        @Override
                        public Unit invoke(Integer integer, String s) {
                            return null;
                        }
                    }, new Function0<Unit>() {
                        @Override
                        public Unit invoke() {
                            return null;
                        }
                    });
                }

                return null;
            }
        }, WechatAuthHelper.h5Page);
    }

    @Override
    public void callSecureSession(JsBridgeMessage jsBridgeMessage) {
        if (mCallbackIdMap != null) {
            mCallbackIdMap.put(109, jsBridgeMessage.getCallbackId());
        }
        SecurityVerificationNewActivity.Companion.launchForResult(getActivity());
    }

    @Override
    public void completeUserInfo(JsBridgeMessage jsBridgeMessage) {
        if (mCallbackIdMap != null && jsBridgeMessage != null) {
            mCallbackIdMap.put(KEY_COMPLETE_USER_INFO, jsBridgeMessage.getCallbackId());
        }
        CompleteUserInfoActivity.Companion.startSelectAll(getContext(), true);
    }

    @Override
    public void feedback() {
        FeedbackActivity.start(getActivity());
    }

    @Override
    public void jumpToMyPaidBooks() {
        // Ignored while the fragment is not active. Users who are not logged in are sent to the
        // common login page instead.
        if (!isActive()) {
            return;
        }
        if (!LoginChecker.isLoggedIn()) {
            BusinessBus.post(getActivity(), "login/callCommonLoginActivity");
            return;
        }
        MineBookCaseActivity.Companion.launch(getActivity());
    }

    @Override
    public void jumpAndDismiss(JumpAndDismissH5Object jumpAndDismissH5Object) {
        if (!isActive()) {
            return;
        }
        if (jumpAndDismissH5Object != null && jumpAndDismissH5Object.getArgs() != null) {
            String target = jumpAndDismissH5Object.getArgs().getTarget();
            EventBus.getInstance().post(new PageJumpEvent(target));
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    /**
     * 重新加载 webview
     */
    private void reloadWebView() {
        // The share_config item is hidden because the reloaded page must configure it again
        // through configNavBarH5. read_mode is stripped and added again so the current theme wins.
        // For example, a link ending in "?a=1&read_mode=day" becomes "?a=1&read_mode=night" in
        // night theme.
        if (mWebView != null) {
            if (menu != null) {
                MenuItem item = menu.findItem(com.obrovan.haruki.R.id.share_config);
                if (item != null) {
                    item.setVisible(false);
                }
            }
            String url = urlAppendReadMode(stripReadMode(mLink));
            mWebView.loadUrl(url);
            JSHookAop.loadUrl(mWebView, url);
        }

    }

    /**
     * Rebuilds the query without read_mode and keeps every other name with all its repeated
     * values. Empty, non-hierarchical and read_mode-free URLs come back unchanged.
     */
    private String stripReadMode(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        Uri uri = Uri.parse(url);
        if (!uri.isHierarchical() || uri.getQueryParameter("read_mode") == null) {
            return url;
        }
        Uri.Builder builder = uri.buildUpon().clearQuery();
        for (String name : uri.getQueryParameterNames()) {
            if (!"read_mode".equals(name)) {
                for (String value : uri.getQueryParameters(name)) {
                    builder.appendQueryParameter(name, value);
                }
            }
        }
        return builder.build().toString();
    }

    @Override
    public String getLocation() {
        Map<String, Object> callbackMap = new HashMap<>();
        callbackMap.put("args", JshuLocationManager.Companion.getInstance().getLocationMap());

        String json = GsonUtil.toJson6(callbackMap);
        LogUtil.logInfo("H5Activity", "location:" + json);
        return json;
    }

    @Override
    public String getPersonalInfoList() {
        Map<String, Object> params = new HashMap<>();
        Map<String, Object> callbackMap = new HashMap<>();
        UserRB user = UserSessionManager.getInstance().getCurrentUser();
        if (user != null) {
            callbackMap.put("userName", user.getNickname());//昵称
            callbackMap.put("imageUrl", user.getAvatar());//头像图片
            callbackMap.put("dateOfBirth", user.birthdate);//出生日期
            callbackMap.put("phoneNum", user.mobile_number);//手机号
            callbackMap.put("wechatId", user.wechat_nickname);//微信id
        }
        callbackMap.put("imei", AppUtils.getCId());//imei
        callbackMap.put("androidId", AppUtils.getDId());//android id
        callbackMap.put("deviceModel", Tools.getPhoneModel());//手机型号
        callbackMap.put("cpuModel", Build.CPU_ABI);//CPU型号
        callbackMap.put("networkType", Tools.getNetWorkType());//网络类型
        callbackMap.put("brand", Build.BRAND);//手机品牌
        callbackMap.put("ipAddress", ScreenUtils.getPlaceholder());//IP地址
        callbackMap.put("osVersion", Tools.getSystemVersion());//系统版本
        if (getActivity() != null) {
            callbackMap.put("carrier", ScreenUtils.getCarrierName(getActivity()));//运营商名称
        }
        params.put("args", callbackMap);
        return GsonUtil.toJson6(params);
    }

    @Override
    public void goBack() {
        if (mWebView != null) {
            mWebView.goBack();
        }
    }

    /**
     * The WebView is blanked, stopped, removed from its parent, cleared and destroyed before the
     * field is nulled. WebStorage.deleteAllData clears web storage for all origins in the app. The
     * audio listeners, purchase managers, bind manager, order poller and ad visitor are released
     * afterwards, before super.
     */
    @Override
    public void onDestroy() {
        if (mWebView != null) {
            WebStorage.getInstance().deleteAllData();
            mWebView.loadUrl("about:blank");
            JSHookAop.loadUrl(mWebView, "about:blank");
            mWebView.stopLoading();
            ((ViewGroup) mWebView.getParent()).removeAllViews();
            mWebView.setTag(null);
            mWebView.clearHistory();
            mWebView.destroy();
            mWebView = null;
        }
        BusinessBus.post(getActivity(), "audio/unregister_listeners", TAG);

        if (mBuyManager != null) {
            mBuyManager.destroy();
        }
        if (mBuyManger != null) {
            mBuyManger.destroy();
        }
        if (mBindSnsManager != null) {
            mBindSnsManager.destroy();
        }
        OrderStatusPoller.cancelPolling();

        if (rewardVideoAdVisitor != null) {
            rewardVideoAdVisitor.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resolveParameterFromIntent();
    }


    // 实例化新稿 h5 编辑器
    @Override
    public void openEditorH5(@NotNull OpenEditorH5Obj openEditorH5Obj) {
        // Ignored while the fragment is not active. The editor opens only on API 19 and up, and
        // older devices get a toast.
        if (!isActive()) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            BusinessBus.post(getActivity(), "editor/launch_for_new_from_h5", openEditorH5Obj);
        } else {
            SafeToast.showShort(getActivity(), getString(com.obrovan.haruki.R.string.only_support_system_above_4_4));
        }
    }

    /**
     * Builds a "change-audio-play-status" event for the current audio. For status 2002 the status
     * field is not copied. Instead, when the audio module has a book, a play event is tracked.
     * Nothing is sent when there is no current audio.
     */
    public void onPlayStatusChanged(int status) {
        ChangeAudioPlayStatusAppCallJSH5Obj obj = new ChangeAudioPlayStatusAppCallJSH5Obj();
        ChangeAudioPlayStatusAppCallJSH5Obj.ArgsBeanX argsX = new ChangeAudioPlayStatusAppCallJSH5Obj.ArgsBeanX();
        argsX.event = "change-audio-play-status";
        ChangeAudioPlayStatusAppCallJSH5Obj.ArgsBeanX.ArgsBean argsBean = new ChangeAudioPlayStatusAppCallJSH5Obj.ArgsBeanX.ArgsBean();
        obj.args = argsX;
        obj.args.args = argsBean;
        Object object = BusinessBus.post(getActivity(), "audio/get_current_audiomodel");
        if (object != null) {
            AudioModel audioModel = (AudioModel) object;
            obj.args.args.id = audioModel.id;
            if (status == 2002) {
                Object bookObj = BusinessBus.post(getActivity(), "audio/get_book");
                if (bookObj != null) {
                    BookRespModel bookModel = (BookRespModel) bookObj;
                    addAudioPlayEvent(audioModel, bookModel);
                }
            } else {
                obj.args.args.status = status;
            }
            if (mJavaScriptNativeBridge != null) {
                mJavaScriptNativeBridge.callJavascript("emit", obj.args, null);
            }
        }
    }

    @Override
    public void nativeShowH5(NativeViewH5Obj nativeViewH5Obj) {
        if (!isActive()) {
            return;
        }
        if (nativeViewH5Obj != null && nativeViewH5Obj.args != null) {
            final String url = nativeViewH5Obj.args.url;
            if (!TextUtils.isEmpty(url)) {
                if ("/feedback".equalsIgnoreCase(url)) {
                    FeedbackActivity.start(getActivity());
                } else {
                    String repairUrl = RoutesUtil.Companion.repairUrl(url);
                    UrlRouter.openUrl(getActivity(), repairUrl);
                }
            }
        }
    }

    @Override
    public void setNavBarTransparent(@Nullable NavBarTranslucentH5Obj navBarTranslucentH5Obj) {
        // Applies the translucency settings to the toolbar. titleBarShowMode 2 also attaches a
        // scroll listener so the toolbar changes with scroll position. The listener stays attached
        // from then on.
        if (mWebView != null && navBarTranslucentH5Obj != null) {
            toolbarView.setNavBarTranslucent(navBarTranslucentH5Obj.getArgs());
            if (navBarTranslucentH5Obj.getArgs() != null) {
                Integer titleBarShowMode = navBarTranslucentH5Obj.getArgs().getTitleBarShowMode();
                if (titleBarShowMode != null && titleBarShowMode == 2) {
                    // The toolbar compares the new and old vertical offsets to decide how to
                    // change.
                    mWebView.setOnScrollChangeListener(new AppH5WebView.OnScrollChangeListener() {
                        @Override
                        public void onScrollChange(int x, int y, int oldX, int oldY) {
                            toolbarView.changeToolbar(y, oldY);
                        }
                    });
                }
            }
        }
    }

    @Override
    public void saveImage(@Nullable ShareH5Obj shareH5Obj) {
        if (shareH5Obj != null && !TextUtils.isEmpty(shareH5Obj.getDataUri())) {
            if (innerBrowsermanager == null) {
                innerBrowsermanager = InnerBrowserManager.Companion.getInstance();
            }
            innerBrowsermanager.performDownloadImage(getActivity(), shareH5Obj.getDataUri());
        }
    }

    @Override
    public void shareH5(ShareH5Obj shareH5Obj) {
        showShareWindow(shareH5Obj.args, shareH5Obj.callbackId);
    }

    /**
     * The callback runs after any channel is picked, but only when callbackId is non-empty.
     * onGetShareInfo passes null, so that route never answers the page.
     */
    private void showShareWindow(final ShareH5Obj.Args args, final String callbackId) {
        List<ShareItem> items = ShareItemFactory.getPicWithFriendItems();
        ShareH5PageContentImp content = new ShareH5PageContentImp(args);
        ShareDialog dialogFragment = ShareDialog.newInstance();
        dialogFragment.setItems(items);
        dialogFragment.setShareHandler(content);
        dialogFragment.setCallback(new ShareDialog.ShareCallback() {
            @Override
            public void onShare(int channel) {
                if (!TextUtils.isEmpty(callbackId)) {
                    executeJsCallbackByCallbackId(callbackId);
                }
            }
        });
        dialogFragment.show(getActivity());
    }

    @Override
    public void addBottomItemsH5(BottomMenuH5Obj bottomMenuH5Obj) {
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (TextUtils.isEmpty(mLink)) {
            super.onCreateOptionsMenu(menu, inflater);
        } else if (mLink.startsWith(ApiUrls.withdrawals) || mLink.startsWith(ApiUrls.moneyTransactions) || mLink.startsWith(ApiUrls.FAQS) || !isHideShowDefaultNav) {
            super.onCreateOptionsMenu(menu, inflater);
        } else {
            inflater.inflate(com.obrovan.haruki.R.menu.menu_app_h5, menu);
            this.menu = menu;
        }
    }

    @Override
    @SensorsDataInstrumented
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == com.sybevik.jianshu.R.id.action_more) {
            showMenuPopup();
            SensorsDataAutoTrackHelper.trackMenuItem(this, item);
            return true;
        }
        if (itemId == com.obrovan.haruki.R.id.share_config) {
            if (mAppCallJsPresenter != null) {
                mAppCallJsPresenter.onNavMenuClick(mAction);
            }
            SensorsDataAutoTrackHelper.trackMenuItem(this, item);
            return true;
        }
        boolean handled = super.onOptionsItemSelected(item);
        SensorsDataAutoTrackHelper.trackMenuItem(this, item);
        return handled;
    }

    @Override
    public void configNavBarH5(NavMenuH5Obj navMenuH5Obj) {
        // The action is stored even while the menu is null. An empty text shows the more icon, and
        // otherwise the text becomes the title. The item then becomes visible.
        mAction = navMenuH5Obj.args.action;
        if (menu == null) {
            return;
        }
        MenuItem menuItem = menu.findItem(com.obrovan.haruki.R.id.share_config);
        if (TextUtils.isEmpty(navMenuH5Obj.args.text)) {
            menuItem.setIcon(com.sybevik.jianshu.R.drawable.zw_icon_more);
        } else {
            menuItem.setTitle(navMenuH5Obj.args.text);
        }
        menuItem.setVisible(true);
    }

    @Override
    public void onGetShareInfo(ShareH5Obj shareH5Obj) {
        showShareWindow(shareH5Obj.args, null);
    }


    /**
     * Asks the package manager whether any activity resolves a fixed alipays URI. If the lookup
     * throws, it reports installed, and the later start attempt decides what happens.
     */
    public boolean checkAliPayInstalled(Context context) {
        boolean hasInstalled = false;
        try {
            Uri uri = Uri.parse("alipays://platformapi/startApp");
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            ComponentName comp = it.resolveActivity(context.getPackageManager());
            if (comp == null) {
                hasInstalled = false;
            } else {
                hasInstalled = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            hasInstalled = true;
        }
        return hasInstalled;
    }


    @Override
    public void configureNavBarItems(BottomMenuH5Obj impl) {
        if (getActivity() == null) {
            return;
        }
        if (impl == null || impl.args == null || impl.args.items == null || impl.args.items.isEmpty()) {
            getActivity().findViewById(com.obrovan.haruki.R.id.tv_action).setVisibility(View.GONE);
            getActivity().findViewById(com.obrovan.haruki.R.id.tv_action2).setVisibility(View.GONE);
            isHideShowDefaultNav = false;
            getActivity().invalidateOptionsMenu();
            return;
        }
        boolean custom1 = true;
        boolean custom2 = true;
        for (BottomMenuH5Obj.Menu menu : impl.args.items) {
            if (menu == null) {
                continue;
            }
            if ("default".equals(menu.type)) {
                isHideShowDefaultNav = true;
                LinearLayout layout = (LinearLayout) getActivity().findViewById(com.obrovan.haruki.R.id.ll_action);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout.getLayoutParams();
                params.rightMargin = 0;
                layout.setLayoutParams(params);
            } else if ("custom".equals(menu.type)) {
                isHideShowDefaultNav = false;
                getActivity().invalidateOptionsMenu();//触发刷新  默认menu 消失
                if (custom1) {
                    initSingleNavBarItem(mToolbarAction, menu);
                    getActivity().findViewById(com.obrovan.haruki.R.id.tv_action).setVisibility(View.VISIBLE);
                    custom1 = false;
                } else if (custom2) {
                    TextView tv_action2 = (TextView) getActivity().findViewById(com.obrovan.haruki.R.id.tv_action2);
                    tv_action2.setVisibility(View.VISIBLE);
                    initSingleNavBarItem(tv_action2, menu);
                    custom2 = false;
                }
            } else {
                isHideShowDefaultNav = false;
                getActivity().invalidateOptionsMenu();
            }
        }
    }

    /**
     * The view becomes visible only when the item has text. A click calls the item's JavaScript
     * function with its args when one is given, replacing any listener set by initView.
     */
    private void initSingleNavBarItem(TextView tvAction, final BottomMenuH5Obj.Menu menu) {
        if (menu == null) {
            return;
        }
        if (!TextUtils.isEmpty(menu.text)) {
            tvAction.setVisibility(View.VISIBLE);
            tvAction.setText(menu.text);
            tvAction.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View view) {
                    if (menu.action != null && !TextUtils.isEmpty(menu.action.func)) {
                        mJavaScriptNativeBridge.callJavascript(menu.action.func, menu.action.args, null);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });
        }
    }

    @Override
    public void openRewardVideoAd(@Nullable RewardVideoAdH5Obj rewardVideoAdH5Obj) {
        mReload = true;
        if (rewardVideoAdH5Obj != null && rewardVideoAdH5Obj.getArgs() != null) {
            showLargeProgress();
            String rewardCode = rewardVideoAdH5Obj.getArgs().getRewardCode();
            String placement = getPlacement(rewardVideoAdH5Obj);
            mTraceEventMessage.setPlacement(placement);
            getRewardVideoAdVisitor().requestRewardVideoAd(getActivity(), rewardCode, mTraceEventMessage, new OnReWardCompleteListener() {
                @Override
                public void onComplete() {
                    dismissLargeProgress();
                }

                @Override
                public void onReward(@androidx.annotation.Nullable String doneDates) {
                    dismissLargeProgress();
                }

                @Override
                public void onError(@androidx.annotation.Nullable Integer errCode, @androidx.annotation.Nullable String doneDate) {
                    dismissLargeProgress();
                }
            });
        } else {
            SafeToast.showShort(getContext(), "数据走丢啦...");
        }
    }

    // 观看激励视频广告的唯一标识
    private String getPlacement(RewardVideoAdH5Obj rewardVideoAdH5Obj) {
        // An empty placement falls back to fixed placeholder text so the trace message always
        // carries one.
        String placement = rewardVideoAdH5Obj.getArgs().getPlacement();
        if (TextUtils.isEmpty(placement)) {
            placement = "未定义的Placement";
        }
        return placement;
    }

    public void onPlayRewardVideoAdResult(OnRewardVideoAdPlayResultEvent event) {
        if (event != null && mAppCallJsPresenter != null) {
            mAppCallJsPresenter.onRewardVideoAdResult(event);
        }
    }

    /**
     * Created lazily and destroyed in onDestroy. Request 5002 in onActivityResult also uses it to
     * recheck the reward splash ad.
     */
    private RewardVideoAdVisitor getRewardVideoAdVisitor() {
        if (rewardVideoAdVisitor == null) {
            rewardVideoAdVisitor = new RewardVideoAdVisitor();
        }
        return rewardVideoAdVisitor;
    }


    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {

        if (ViewUtils.isRapidClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }

        int id = v.getId();
        if (id == com.sybevik.jianshu.R.id.close) {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        } else if (id == com.obrovan.haruki.R.id.tv_action) {
            if (!TextUtils.isEmpty(mLink) && mLink.startsWith(ApiUrls.FAQS)) {
                FeedbackActivity.start(getActivity());
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Subclass hook, called once from initWebView.
     */
    protected AppH5WebView createWebView() {
        return new AppH5WebView(getActivity());
    }


    /**
     * If reading the arguments throws, for example because there are none, the fields keep their
     * defaults. mTraceEventMessage is never null afterwards. The shell pay manager is created here
     * with the activity attached at onCreate time.
     */
    private void resolveParameterFromIntent() {
        try {
            mLink = getArguments().getString("KEY_URL");
            mTraceEventMessage = (TraceEventMessage) getArguments().getSerializable("KEY_DATA");
            mShownToolbar = getArguments().getBoolean("KEY_BOOLEAN");
            mFromMainActivity = getArguments().getBoolean("KEY_BOOLEAN2");
            mCloseTypeSoftware = getArguments().getBoolean("KEY_LAYER_TYPE_SOFTWARE");

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mShellPayManager == null) {
            mShellPayManager = new CommonShellPayManager(getActivity());
        }
        if (mTraceEventMessage == null) {
            mTraceEventMessage = new TraceEventMessage();
        }
    }

    private InnerBrowserManager innerBrowsermanager;
    private ContextMenuItem.MenuItemBuilder contextItemBuilder;

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Acts only on image hits. result is captured so the save action uses the URL of the image
        // that was long-pressed. A separate event is tracked when the page link contains
        // "mobile/fp" and the image URL contains "qrcode".
        super.onCreateContextMenu(menu, v, menuInfo);
        if (mWebView != null) {
            final WebView.HitTestResult result = mWebView.getHitTestResult();

            if (result.getType() == WebView.HitTestResult.IMAGE_TYPE || result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                if (innerBrowsermanager == null) {
                    innerBrowsermanager = InnerBrowserManager.Companion.getInstance();
                }
                if (contextItemBuilder == null) {
                    contextItemBuilder = InnerBrowserManager.Companion.getItemBuilder();
                }
                ContextMenuItem saveImageItem = contextItemBuilder.setGroupId(0)
                        .setItemId(com.obrovan.haruki.R.id.menu_download)
                        .setOrder(0)
                        .setTitle(getResources().getString(com.sybevik.jianshu.R.string.save_image))
                        .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                String url = result.getExtra();
                                if (!TextUtils.isEmpty(url)) {
                                    innerBrowsermanager.performDownloadImage(getActivity(), url);
                                }

                                if (!TextUtils.isEmpty(mLink) && !TextUtils.isEmpty(url)
                                        && mLink.contains("mobile/fp") && url.contains("qrcode")) {
                                    EventTracker.trackEventAndLog(getActivity(), "click_save_diamond_qrcode");
                                }

                                // Returning false lets the menu continue its normal item handling
                                // after the download starts.
                                return false;
                            }
                        }).build();
                innerBrowsermanager.buildContextMenu(menu, saveImageItem);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Ignored while the fragment is not active. The shared helper goes first and consumes its
        // own request codes.
        if (!isActive()) {
            return;
        }


        if (H5WebHelper.getInstance().onActivityResult(requestCode, resultCode, data)) {
            return;
        }

        // With RESULT_OK, codes 2320, 109 and 3002 fire their stored callbacks, and 5002 rechecks
        // the reward ad. For any other result, request 2170 with result 3001 posts the
        // publish-share step with the note id. The branches below run whatever the result.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 2320) {
                if (mCallbackIdMap != null) {
                    final String callbackId = mCallbackIdMap.get(2320);
                    executeJsCallbackByCallbackId(callbackId);
                }
            } else if (requestCode == 109) {
                if (mCallbackIdMap != null) {
                    final String callbackId = mCallbackIdMap.get(109);
                    executeJsCallbackByCallbackId(callbackId);
                }
            } else if (requestCode == 3002) {
                executeJsCallbackByCallbackId(mCallbackIdMap.get(3002));

            } else if (requestCode == 5002) {
                getRewardVideoAdVisitor().checkRewardSplashAdValid();
            }

        } else {
            if (requestCode == 2170 && resultCode == 3001) {
                long noteId = data.getLongExtra("editor_below_19_extra_note_id", -1);
                BusinessBus.post(getActivity(), "editor/CallPublishNoteShareActivity", noteId);
            }
        }

        // Answers the callback under key 997 with success set to resultCode == RESULT_OK. Shell
        // product purchases go through the shell pay manager first, and the other pay types answer
        // the callback directly.
        if (requestCode == 997 && data != null) {
            String payType = data.getStringExtra("pay_reward_type");
            switch (payType) {
                case "purchase_shell_product": {
                    mShellPayManager.handlePurchaseShellProductResultProcess(getActivity(), resultCode);
                    onJsbPaymentResult(resultCode);
                    break;
                }
                default: {
                    onJsbPaymentResult(resultCode);
                }
            }
        }

        // For showPurchaseDialog purchases, a successful payment starts polling the order by guid.
        // When the order succeeds, the payment is tracked, callback 1201 fires with v_from and
        // v_id from the trace message, and the activity result is set to OK.
        if (mBuyManger != null) {
            mBuyManger.getMPayManager().onActivityResult(requestCode, resultCode, data, new PayResultHandler(getActivity()) {

                @Override
                public void onCancel() {
                    super.onCancel();
                }

                @Override
                public void onSuccess(BuyRespModel buyRespModel) {
                    OrderStatusPoller.pollOrderStatus(buyRespModel.getGuid(),
                            new CallbackSubscriber<>(new DefaultHttpCallback<OrderStatusRespModel>() {
                                @Override
                                public void onSuccess(OrderStatusRespModel respModel) {
                                    if (mShowDialogH5Obj != null && mShowDialogH5Obj.getArgs() != null
                                            && mBuyManger != null) {
                                        EventTracker.trackContextListEvent(H5Fragment.this.getActivity(), "common_pay_success",
                                                EventTracker.toStringList("type", "price", "pay_channel"),
                                                EventTracker.toList(mShowDialogH5Obj.getArgs().getTitle(), String.valueOf(mShowDialogH5Obj.getArgs().getAmount()),
                                                        PayManager.choosePayValue(mBuyManger.getMPayManager().getPayMethod(), "支付宝", "微信", "简书余额")));
                                    }
                                    if (mCallbackIdMap != null) {
                                        final String callbackId = mCallbackIdMap.get(1201);
                                        //增加具体信息反馈S
                                        if (mTraceEventMessage != null) {
                                            Map<String, Object> result = new HashMap<>();
                                            result.put("v_from", mTraceEventMessage.getSource());
                                            result.put("v_id", String.valueOf(mTraceEventMessage.getId()));
                                            executeJsCallbackByCallbackIdWithArgs(callbackId, result);
                                        } else {
                                            executeJsCallbackByCallbackId(callbackId);
                                        }
                                        //增加具体信息反馈E
                                    }
                                    if (H5Fragment.this.getActivity() != null) {
                                        H5Fragment.this.getActivity().setResult(Activity.RESULT_OK);
                                    }

                                }

                                @Override
                                public void onFailure(int code, String msg) {
                                    super.onFailure(code, msg);
                                }

                            }));
                }
            });
        }

        // Lets the audio purchase manager handle its own request codes.
        if (mBuyManager != null) {
            mBuyManager.buyResult(requestCode, resultCode, data);
        }
        // File chooser. On API 21 and up the result is parsed with FileChooserParams.parseResult.
        // Cancelled or empty results pass null to the callback so the page is not left waiting,
        // and the callback field is cleared only after a real result.
        if (requestCode == 2370) {//文件选择器
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (null == mUploadMessageAbovel) return;
                if (data == null) {
                    mUploadMessageAbovel.onReceiveValue(null);
                    return;
                }

                Uri[] results;
                results = WebChromeClient.FileChooserParams.parseResult(resultCode, data);

                if (null == results) {
                    mUploadMessageAbovel.onReceiveValue(null);
                    return;
                }
                mUploadMessageAbovel.onReceiveValue(results);
                mUploadMessageAbovel = null;

            } else {
                if (null == mUploadMessage) return;
                if (data == null) {
                    mUploadMessage.onReceiveValue(null);
                    return;
                }

                // On the older path, only RESULT_OK with a data URI delivers a value. Anything
                // else delivers null.
                Uri result = (data == null || resultCode != Activity.RESULT_OK) ? null : data
                        .getData();
                if (null == result) {
                    mUploadMessage.onReceiveValue(null);
                    return;
                }
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
            }

        }
    }


    @Override
    public void onPause() {
        // Pauses the WebView together with the fragment.
        super.onPause();
        if (mWebView != null) {
            mWebView.onPause();
        }
    }

    /**
     * 设置背景色
     */
    @Override
    public void onSwitchTheme(ThemeManager.THEME theme, TypedValue typedValue) {
        // Resolves themed attributes into the shared typedValue: first the separator line colour,
        // then the WebView background. Then it refreshes the toolbar and sends the new read mode
        // to the page.
        super.onSwitchTheme(theme, typedValue);
        if (getActivity() == null) {
            return;
        }
        Resources.Theme curTheme = getActivity().getTheme();
        curTheme.resolveAttribute(com.sybevik.jianshu.R.attr.separate_line_color, typedValue, true);
        getActivity().findViewById(com.sybevik.jianshu.R.id.titlebar_separate_line)
                .setBackgroundResource(typedValue.resourceId);
        if (mWebView != null) {
            curTheme.resolveAttribute(com.sybevik.jianshu.R.attr.common_bg_white_black, typedValue, true);
            mWebView.setBackgroundResource(typedValue.resourceId);
        }
        if (toolbarView != null) {
            toolbarView.onSwitchTheme();
        }
        setReadMode();
    }

    private void setReadMode() {
        // Sends "day" or "night" to the page through JsBridgeCaller. Without a bridge nothing is
        // sent.
        if (mAppCallJsPresenter != null) {
            mAppCallJsPresenter.setReadMode(ThemeManager.isDayTheme() ? "day" : "night");
        }
    }

    @Override
    public void onResume() {
        // Tells the page it is shown, sends the read mode again and resumes the WebView. After a
        // reward ad, mReload causes one hard reload through JavaScript.
        super.onResume();
        if (mWebView != null) {
            if (mAppCallJsPresenter != null) {
                mAppCallJsPresenter.onShow();
            }
            setReadMode();
            mWebView.onResume();
            if (mReload) {
                mReload = false;
                mWebView.loadUrl("javascript:window.location.reload( true )");
                JSHookAop.loadUrl(mWebView, "javascript:window.location.reload( true )");
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwarded so the shared helper can finish permission requests made for the page.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        H5WebHelper.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onRetryClicked() {
        // The WebView stays hidden until onPageFinished reveals the reloaded page.
        if (mWebView != null) {
            mWebView.setVisibility(View.INVISIBLE);
        }
        reloadWebView();
    }

    @Override
    public void showFailedView() {
        // Shows the retry layout. Its button hides the layout again and calls onRetryClicked.
        final LinearLayout retryLayout = (LinearLayout) getViewById(com.sybevik.jianshu.R.id.ll_retry);
        retryLayout.setVisibility(View.VISIBLE);
        ((Button) getViewById(com.sybevik.jianshu.R.id.btn_retry)).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                retryLayout.setVisibility(View.GONE);
                onRetryClicked();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
    }

    /**
     * 执行具体的js回调方法
     */
    private void executeJsCallbackByCallbackId(String callbackId) {
        // Nothing is sent without a bridge or with an empty id. This covers keys never stored,
        // since SparseArray.get returns null for them.
        LogUtil.logFor(this, "callbackId : " + callbackId);
        if (mJavaScriptNativeBridge != null && !TextUtils.isEmpty(callbackId)) {
            mJavaScriptNativeBridge.executeJsCallbackByCallbackId(callbackId);
        }
    }

    private void executeJsCallbackByCallbackIdWithArgs(String callbackId, Object args) {
        // Same guard as above. Note the bridge takes args first and callbackId second.
        LogUtil.logFor(this, "callbackId : " + callbackId + "args : " + args);
        if (mJavaScriptNativeBridge != null && !TextUtils.isEmpty(callbackId)) {
            mJavaScriptNativeBridge.executeJsCallbackByCallbackId(args, callbackId);
        }
    }


    private void showMenuPopup() {
        // Popup actions: share through the page, copy mLink with its read_mode to the clipboard,
        // open mLink externally, or reload the page.
        BrowserMenuPopupWindow menuPopupWindow = new BrowserMenuPopupWindow(getActivity());
        menuPopupWindow.showAtAnchor(com.sybevik.jianshu.R.id.action_more);
        menuPopupWindow.setOnMenuItemClickListener(new BrowserMenuPopupWindow.OnMenuItemClickListener() {
            @Override
            public void onShare() {
                if (mAppCallJsPresenter != null) {
                    mAppCallJsPresenter.share();
                }
            }

            @Override
            public void onCopyLink() {
                if (getActivity() != null) {
                    DeviceUiUtils.copyToClipboard(mLink, getActivity());
                    SafeToast.showResId(getActivity(), com.sybevik.jianshu.R.string.copy_to_clipboard);
                }
            }

            @Override
            public void onOpenBrowser() {
                ExternalUrlOpener.openExternal(getActivity(), mLink);
            }

            @Override
            public void onRefresh() {
                reloadWebView();
            }
        });
    }

    private void addAudioPlayEvent(AudioModel model, BookRespModel bookModel) {
        // Tracks the play only when the audio module's sponsor equals this fragment's TAG, which
        // buyOrPlayAudio sets through audio/set_sponsor before starting playback.
        if (model == null) {
            return;
        }
        boolean hasSian = TAG.equals(BusinessBus.post(getActivity(), "audio/get_sponsor"));
        if (hasSian) {
            EventTracker.trackAudioPlay(getActivity(), model, bookModel, "H5");
        }
    }

    // 下载图片后弹出分享
    @Override
    public void shareImage(@Nullable final ShareH5Obj shareH5Obj) {
        // Downloads the image on an IO thread into a capture file named IMG_ plus a
        // yyyyMMdd_HHmmss timestamp. The share dialog then opens on the main thread with that file
        // as its image. The progress closes on both success and error.
        if (shareH5Obj != null && !TextUtils.isEmpty(shareH5Obj.getDataUri())) {
            showLargeProgress();
            Observable.create(new ObservableOnSubscribe<File>() {
                @Override
                public void subscribe(ObservableEmitter<File> emitter) {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss",
                            Locale.getDefault());
                    File file = ImageFileUtils.getCaptureFile(String.format("IMG_%s.jpg", dateFormat.format(new Date())));

                    DownloadUtil.download(shareH5Obj.getDataUri(), file);

                    emitter.onNext(file);
                    emitter.onComplete();
                }
            })
                    .compose(RxSchedulers.ioToMain())
                    .subscribe(new RxObserver<File>() {
                        @Override
                        public void onNext(final File file) {
                            super.onNext(file);
                            dismissLargeProgress();

                            List<ShareItem> items = ShareItemFactory.getItemsWithoutSave();
                            ShareContentSimpleImp content = new ShareContentSimpleImp(shareH5Obj.getTitle(), shareH5Obj.getDesc(), "share_type_pic");
                            ShareDialog dialogFragment = ShareDialog.newInstance();
                            dialogFragment.setItems(items);
                            dialogFragment.setShareHandler(content);
                            dialogFragment.setShareListener(getActivity(), new ShareController.ImageProvider() {
                                @Override
                                public File createImage() {
                                    return file;
                                }
                            });
                            dialogFragment.show(getActivity());
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            dismissLargeProgress();
                        }
                    });
        }
    }

    @Override
    public void pageReadyH5(JsBridgeMessage jsBridgeMessage) {

    }

    @Override
    public void jumpToMainPageH5Obj(@NotNull JumpToMainPageH5Obj jumpToMainPageH5Obj) {
        // Maps the type to a main-tab id. Unknown types fall back to the same id as
        // "recommendations". The tab event is posted before MainActivity is started.
        int pageId;
        switch (jumpToMainPageH5Obj.getType()) {
            case "recommendations":
                pageId = 1001;
                break;
            case "collections":
                pageId = 1003;
                break;
            case "serial":
                pageId = 1004;
                break;
            default:
                pageId = 1001;
        }
        // 发布主页 TAB 切换事件
        EventBus.getInstance().post(new MainTabEvent(pageId));
        MainActivity.start(getActivity());
    }

    @Override
    public void closeWebviewWindows() {
        // Hosts from the main activity are never finished. Other hosts are finished only while the
        // fragment is active.
        if (isActive() && !mFromMainActivity) {
            getActivity().finish();
        }
    }

    @Override
    public void RewarderUser(RewardUserH5Object.RewardUserRb rewardUserRb) {
        // Null requests and rapid repeated taps are ignored. The user id is narrowed to int for
        // the launch.
        if (rewardUserRb == null || ViewUtils.isRapidClick()) {
            return;
        }
        RewardManagerActivity.launch(getActivity(), rewardUserRb.getAmount(),
                "reward_user", (int) rewardUserRb.getUser_id());


    }

    @Override
    public void startJianShuBeiPaymentPage(@Nullable final CommonBeiPayH5Obj obj) {
        // The callbackId is stored under 997, which the 997 branch of onActivityResult answers.
        // The popup appears only when a paying model can be built. Choosing a pay method passes
        // the original request to the shell pay manager.
        if (obj == null || mShellPayManager == null || getActivity() == null) {
            return;
        }

        if (mCallbackIdMap != null) {
            mCallbackIdMap.put(997, obj.getCallbackId());
            CommonPayingPopupWindow popupWindow = new CommonPayingPopupWindow((BaseJianShuActivity) getActivity());
            popupWindow.setMProcessPayingOrderListener(new Function2<SettingsUtil.PAY_METHOD, CommonPayingModel, Unit>() {

                @Override
                public Unit invoke(SettingsUtil.PAY_METHOD pay_method, CommonPayingModel commonPayingModel) {
                    mShellPayManager.handlePurchaseShellProductProcess(obj);

                    return null;
                }
            });
            CommonPayingModel payingModel = CommonPayRelatedModelFactory.INSTANCE.buildPayingModel(null, obj.getArgs());
            if (payingModel != null) {
                popupWindow.updateViewStatus(payingModel);
                popupWindow.showWindow(mRootView);
            }

        }
    }

    @Override
    public void startJsbHitPayment(@Nullable JsbHitPaymentH5Obj obj) {
        // Uses the same key 997 as the shell payment, so a newer pending payment replaces an older
        // one's callbackId. Nothing happens without args, a callbackId or a bridge.
        if (obj != null && obj.getArgs() != null && mCallbackIdMap != null && obj.getCallbackId() != null) {
            mCallbackIdMap.put(997, obj.getCallbackId());
            RewardPayDialog dialog = new RewardPayDialog(getActivity());
            dialog.setNote(getString(com.obrovan.haruki.R.string.title_jsb_hit_dialog));
            dialog.setMessage(obj.getArgs().getDesc());
            dialog.setTargetId(obj.getArgs().getProductSlug());
            dialog.setPriceModels(obj.getArgs().getAmountList());
            dialog.show();
        }
    }

    @Override
    public void startBeiPay(@Nullable BeiPayH5Obj obj) {
        if (obj == null || obj.getArgs() == null) {
            return;
        }
        if (mCallbackIdMap != null) {
            mCallbackIdMap.put(5001, obj.getCallbackId());
        }
        BeiPayActivity.Companion.startForResult(getActivity(), obj.getArgs().getGuid());
    }

    public void onNewIntent(Intent intent) {
        // Only a realnameUrl query parameter is acted on. It is decoded as UTF-8 and loaded only
        // when canLoadRealnameUrl allows it.
        if (intent == null) {
            return;
        }
        Uri uri = intent.getData();
        if (uri == null) {
            return;
        }
        String realnameUrl = uri.getQueryParameter("realnameUrl");
        if (!TextUtils.isEmpty(realnameUrl)) {
            //有这个字段 说明是实名认证跳转的
            try {
                String url = URLDecoder.decode(realnameUrl, "utf-8");

                if (!canLoadRealnameUrl(url)) {
                    return;
                }

                mWebView.loadUrl(url);

                JSHookAop.loadUrl(mWebView, url);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    private boolean canLoadRealnameUrl(String url) {
        // App H5 URLs are always allowed. Other http or https URLs are allowed only when no bridge
        // is attached, so a page with the bridge can navigate this way only to app H5 URLs. Any
        // other scheme, an empty URL or a missing WebView is rejected.
        if (TextUtils.isEmpty(url) || mWebView == null) {
            return false;
        }
        if (JsBridgeUtil.INSTANCE.isJianshuAppH5Url(url)) {
            return true;
        }
        String scheme = Uri.parse(url).getScheme();
        boolean isWebUrl = "https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme);
        return isWebUrl && mJavaScriptNativeBridge == null;
    }

    @Override
    public void shareNoteGift(JSONObject object) {
        // Expects "gift" and "note" objects in the JSON. If either is missing, the JSONException
        // is logged and no dialog is shown.
        try {
            RemainGiftRespModel giftRespModel = RemainGiftRespModel.toRemainGiftRespModel(object.getJSONObject("gift"));
            ArticleDetailModel articleDetailModel = ArticleDetailModel.toArticleDetailModel(object.getJSONObject("note"));
            ShareGiftDialog.newInstanceWithGift(articleDetailModel, giftRespModel).show(getActivity().getSupportFragmentManager());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs mWebView, which exists only between initView and onDestroy.
     */
    public boolean canGoBack() {
        return mWebView.canGoBack();
    }

    private void onJsbPaymentResult(int resultCode) {
        // Answers the callback stored under key 997 with success true only for RESULT_OK.
        if (mCallbackIdMap != null) {
            OnAppActionResult actionResult = new OnAppActionResult();
            actionResult.setSuccess(resultCode == Activity.RESULT_OK);
            executeJsCallbackByCallbackIdWithArgs(mCallbackIdMap.get(997), actionResult);
        }
    }


    @Override
    public void changeAudioPlayStatus(ChangeAudioPlayStatusH5Obj changeAudioPlayStatus) {
        if (changeAudioPlayStatus == null || changeAudioPlayStatus.args == null) {
            return;
        }

        List<AudioModel> audios = (List<AudioModel>) JsonUtils.fromJson2(changeAudioPlayStatus.args.list, new TypeToken<List<AudioModel>>() {
        }.getType());
        BookRespModel book = changeAudioPlayStatus.args.book;
        BusinessBus.post(getActivity(), "audio/update_playlist_and_book", audios, book);

        switch (changeAudioPlayStatus.args.status) {
            case 2:
                if (audios == null) {
                    break;
                }
                for (AudioModel audio : audios) {
                    if (audio != null && changeAudioPlayStatus.args.id == audio.id) {
                        buyOrPlayAudio(book, audio);
                        break;
                    }
                }
                break;
            case 1:
            case 3:
                BusinessBus.post(getActivity(), "audio/pause");
                break;
            default:
                break;
        }
    }

    private void buyOrPlayAudio(BookRespModel book, AudioModel audio) {
        // Audio that needs buying goes through mBuyManager, and each call replaces its listener.
        // Free audio asks audio/check with the file size. On "play" it sets this fragment as
        // sponsor, plays the audio and opens the global player. "cancel" does nothing.
        if (audio == null || getActivity() == null) {
            return;
        }
        if (audio.isNeedBuy()) {
            if (mBuyManager == null) {
                mBuyManager = new BuyManager(getActivity());
            }
            mBuyManager.setOnBuyListener(new BuyManager.OnBuyListener() {
                @Override
                public void onPaySuccess(@Nullable String action, @Nullable BuyRespModel respModel) {
                }

                @Override
                public void onOrderFailed(@Nullable String action) {
                }

                @Override
                public void onCreateOrderSuccess(String action, @NotNull BuyRespModel respModel) {
                    // Fills the shared pay-tracking model before the create-order event is sent.
                    // For buy_article the title and id come from the audio, for buy_novel from the
                    // book when there is one.
                    switch (action) {
                        case "buy_article":
                            PayTrackEventManager.Companion.getMEventmodel().setTitle(audio.getTitle());
                            PayTrackEventManager.Companion.getMEventmodel().setMid(audio.getNote_id());
                            break;
                        case "buy_novel":
                            if (book != null) {
                                PayTrackEventManager.Companion.getMEventmodel().setTitle(book.getName());
                                PayTrackEventManager.Companion.getMEventmodel().setMid(book.id);
                            }
                            break;
                    }
                    PayTrackEventManager.Companion.getMEventmodel().setPayType(action);
                    PayTrackEventManager.Companion.sendCreateOrderEvent(getActivity(), respModel, mBuyManager);
                }

                @Override
                public void onOrderSuccess(@Nullable String action, @NotNull OrderStatusRespModel statusRespModel) {
                    // Empty actions are ignored. Otherwise the page is told what was bought, the
                    // purchased state is updated, and audio/check decides whether to start
                    // playback and open the global player.
                    if (TextUtils.isEmpty(action)) {
                        return;
                    }
                    long bookId = -1;
                    if (book != null) {
                        bookId = book.id;
                    }

                    if ("buy_article".equals(action)) {
                        afterBuyAudioSuccess(false, audio.getNoteId(), bookId);
                    } else if ("buy_novel".equals(action)) {
                        afterBuyAudioSuccess(true, audio.getNoteId(), bookId);
                    }


                    // 购买完成之后触发更新有声书的购买状态
                    BusinessBus.post(getActivity(), "audio/update_purchased", action, audio);

                    // 购买完成之后，触发显示全局播放窗口
                    BusinessBus.postByCallback(getActivity(), "audio/check", new BusinessBusObject.AsyncCallResultListener() {
                        @Override
                        public void asyncCallResult(String action, Object... params) {
                            if ("play".equals(action)) {
                                BusinessBus.post(getActivity(), "audio/set_sponsor", TAG);
                                BusinessBus.post(getActivity(), "audio/play_audio", (int) audio.id);

                                if (getActivity() != null) {
                                    BaseJianShuActivity baseActivity = (BaseJianShuActivity) getActivity();
                                    baseActivity.openGlobalAudioPlayWindow();
                                }
                            } else if ("cancel".equals(action)) {
                                // do nothing
                            }
                        }
                    }, audio.getFilesize());
                }
            });
            // With a book, the purchase carries the paid-book count, price and id when the book is
            // paid. Without a book, only the single note is bought. Either way the pay alert is
            // tracked and the tracking model is marked as an audio purchase.
            if (book != null) {
                BuyModel buyModel = new BuyModel(audio.getNoteId(), audio.getNotePrice());
                if (book.isPaid()) {
                    buyModel.setPaidBookNotesCount(book.getNotes_count());
                    buyModel.setPaidBookPrice(book.getRetail_price());
                    buyModel.setPaidBookId(book.id);
                }
                mBuyManager.buyArticle(buyModel);
            } else {
                mBuyManager.buyArticle(audio.getNoteId(), audio.getNotePrice());
            }
            EventTracker.trackEventAndLog(getActivity(), "open_audio_pay_alert");
            PayTrackEventManager.Companion.getMEventmodel().setAudioPay(true);
        } else {
            // 直接播放音频
            BusinessBus.postByCallback(getActivity(), "audio/check", new BusinessBusObject.AsyncCallResultListener() {
                @Override
                public void asyncCallResult(String action, Object... params) {
                    if ("play".equals(action)) {
                        BusinessBus.post(getActivity(), "audio/set_sponsor", TAG);

                        BusinessBus.post(getActivity(), "audio/play_quick", audio);

                        if (getActivity() != null) {
                            BaseJianShuActivity baseActivity = (BaseJianShuActivity) getActivity();
                            baseActivity.openGlobalAudioPlayWindow();
                        }
                    } else if ("cancel".equals(action)) {
                        // do nothing
                    }
                }
            }, audio.getFilesize());
        }
    }

    @Override
    public void setAudioItem(SetAudioItemH5Obj setAudioItemH5Obj) {
        // Updates the playlist first. A listed audio with the requested id goes to buyOrPlayAudio,
        // and the method returns. If none matches, playback by id is requested directly.
        if (setAudioItemH5Obj != null && setAudioItemH5Obj.args != null) {
            int id = setAudioItemH5Obj.args.id;
            List<AudioModel> audios = (List<AudioModel>) JsonUtils.fromJson2(setAudioItemH5Obj.args.list, new TypeToken<List<AudioModel>>() {
            }.getType());
            BookRespModel book = setAudioItemH5Obj.args.book;
            BusinessBus.post(getActivity(), "audio/update_playlist_and_book", audios, book);

            if (audios != null && !audios.isEmpty()) {
                for (AudioModel audio : audios) {
                    if (audio != null) {
                        if (id == audio.id) {
                            buyOrPlayAudio(book, audio);
                            return;
                        }
                    }
                }
            }

            BusinessBus.post(getActivity(), "audio/play_audio", setAudioItemH5Obj.args.id);
        }
    }

    @Override
    public void showPurchaseDialog(@NotNull ShowDialogH5Obj showDialogH5Obj) {
        // The manager is created once and reused. The request is kept for tracking, and its
        // callbackId is stored under 1201, which the order-success branch of onActivityResult
        // answers.
        if (mBuyManger == null) {
            mBuyManger = new BuyManager(getActivity());
        }
        if (showDialogH5Obj.getArgs() != null) {
            this.mShowDialogH5Obj = showDialogH5Obj;
            mBuyManger.buyCommonProduct(getActivity(),showDialogH5Obj.getArgs().getAmount(),showDialogH5Obj.getArgs().getGuid(),showDialogH5Obj.getArgs().getTitle());
            if (mCallbackIdMap != null) {
                mCallbackIdMap.put(1201, showDialogH5Obj.getCallbackId());
            }
        }
    }

    public String urlAppendReadMode(String url) {
        // Also sets the WebView background to match the theme. It appends read_mode without
        // checking for an existing one, which is why reloadWebView strips it first. For example, a
        // URL without a query gets "?read_mode=day" in day theme, and one with "?a=1" gets
        // "&read_mode=night" in night theme.
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        if (mWebView != null) {
            mWebView.setBackgroundColor(ThemeManager.isDayTheme() ? getResources().getColor(com.sybevik.jianshu.R.color.white) : getResources().getColor(com.sybevik.jianshu.R.color.bg_black));
        }
        String queryName;
        Uri uri = Uri.parse(url);
        Set<String> queries = uri.getQueryParameterNames();
        boolean hasParams = false;
        if (queries != null && !queries.isEmpty()) {
            hasParams = true;
        }
        if (ThemeManager.isDayTheme()) {
            queryName = hasParams ? "&read_mode=day" : "?read_mode=day";
            return url + queryName;
        } else {
            queryName = hasParams ? "&read_mode=night" : "?read_mode=night";
            return url + queryName;
        }
    }

    @Override
    public void trackEvent(EventH5Obj eventH5Obj) {
        // Requests without args or event_id are ignored. Non-empty props become parallel key and
        // value lists in entry order, and empty props send a plain event.
        if (eventH5Obj == null) {
            return;
        }
        if (eventH5Obj.args != null && eventH5Obj.args.event_id != null) {
            if (eventH5Obj.args.props != null && !eventH5Obj.args.props.isEmpty()) {

                List<String> kesList = new ArrayList<>();
                List<String> valuesList = new ArrayList<>();
                for (Map.Entry<String, String> entry : eventH5Obj.args.props.entrySet()) {
                    if (entry != null) {
                        kesList.add(entry.getKey());
                        valuesList.add(entry.getValue());
                    }
                }

                EventTracker.trackContextListEvent(getActivity(),
                        eventH5Obj.args.event_id,
                        kesList,
                        valuesList);

            } else {
                EventTracker.trackEventAndLog(getActivity(),
                        eventH5Obj.args.event_id);
            }
        }
    }
}
