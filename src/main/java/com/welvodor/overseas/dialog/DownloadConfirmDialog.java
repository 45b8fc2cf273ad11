/*
 * Dialog that shows a URL in a WebView, anchored to the bottom in portrait and to the right in
 * landscape. The constructor captures the orientation and builds the views, onStart sizes the
 * window, and show starts the load. loadUrl and the inner WebViewClient share the loadFailed flag
 * to switch between a progress bar, the loaded content, or a reload button with an error message.
 * Links whose scheme is not http or https go to the system as ACTION_VIEW intents, while web links
 * stay in the same WebView.
 */
package com.welvodor.overseas.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvodor.overseas.R;
import com.welvodor.overseas.ad.util.Tools;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;

public class DownloadConfirmDialog extends Dialog implements View.OnClickListener {

    private ImageView closeButton;
    private Button reloadButton;
    private WebView webView;
    private ProgressBar progressBar;
    private ViewGroup contentContainer;

    private Context context;
    private String url;
    private String title;
    /**
     * Set on a main-frame error and cleared by each loadUrl, so onPageFinished does not reveal
     * content after a failure.
     */
    private boolean loadFailed = false;
    /**
     * Read once in the constructor and never updated, so layout, background and animation follow
     * the orientation at creation time.
     */
    private int orientation; // 设备方向

    /**
     * requestWindowFeature must run before setContentView, which initViews calls, so the order of
     * the last three lines matters.
     */
    public DownloadConfirmDialog(Context context, String url, String title) {
        super(context, R.style.DownloadConfirmDialogFullScreen);
        this.context = context;
        this.url = url;
        this.title = title;
        this.orientation = context.getResources().getConfiguration().orientation;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(true);
        initViews();
    }

    @Override
    public void cancel() {
        super.cancel();
    }

    /**
     * Only the close and reload buttons register this listener; reload retries the URL given to
     * the constructor, and the analytics tracking call runs after either action.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        if (view == closeButton) {
            dismiss();
        } else if (view == reloadButton) {
            loadUrl(url);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    protected void onStart() {
        int h = Tools.getScreenHeight();
        int w = Tools.getScreenWidth();
        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        // 根据屏幕方向设置不同的布局
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 竖屏设置
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            // 70% of screen height; for example, a 2000 px high screen gives a 1400 px dialog.
            lp.height = (int) (h * 0.7);
            lp.gravity = Gravity.BOTTOM;
            // 设置动画
            lp.windowAnimations = R.style.DownloadConfirmDialogAnimationUp;
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 横屏设置
            lp.width = (int) (w * 0.5);
            // Landscape uses half the screen width at full height; for example, 2400 px wide gives
            // 1200 px.
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            lp.gravity = Gravity.RIGHT;
            // 设置动画
            lp.windowAnimations = R.style.DownloadConfirmDialogAnimationRight;
        }
        // For an orientation that is neither portrait nor landscape, size, gravity and animation
        // keep the window defaults, and only padding and dim are applied.
        lp.dimAmount = 0.5f;
        window.setAttributes(lp);
        // Once the dialog has been shown, its window animation is set to 0; any exception there is
        // swallowed.
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                try {
                    getWindow().setWindowAnimations(0);
                } catch (Throwable e) {
                    //这里忽略掉
                }
            }
        });
    }

    /**
     * The load starts only after super.show(), so every show reloads the page; an exception is
     * logged instead of propagated.
     */
    @Override
    public void show() {
        super.show();
        try {
            loadUrl(url);
        } catch (Exception e) {
            Log.e("ConfirmDialogWebView", "load error url:" + url, e);
        }
    }

    /**
     * The title text is replaced only for a non-empty title, and an orientation other than
     * portrait or landscape keeps the layout's own background.
     */
    private void initViews() {
        setContentView(R.layout.apk_privacy_dialog_layout);
        View root = findViewById(R.id.download_confirm_root);
        // 根据方向设置不同的背景
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            root.setBackgroundResource(R.drawable.download_confirm_background_portrait);
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            root.setBackgroundResource(R.drawable.download_confirm_background_landscape);
        }

        closeButton = findViewById(R.id.download_confirm_close);
        TextView textView = findViewById(R.id.mTitleView);
        closeButton.setOnClickListener(this);
        reloadButton = findViewById(R.id.download_confirm_reload_button);
        reloadButton.setOnClickListener(this);
        progressBar = findViewById(R.id.download_confirm_progress_bar);

        contentContainer = findViewById(R.id.download_confirm_content);
        if(!TextUtils.isEmpty(title)){
            textView.setText(title);
        }
        setupWebView();
    }

    private void setupWebView() {
        FrameLayout holder = findViewById(R.id.download_confirm_holder);
        webView = new WebView(context);

        // 设置 WebView，用于最后的确认页
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);

        webView.setWebViewClient(new DownloadConfirmWebViewClient());

        holder.addView(webView);
    }

    /**
     * A null or empty URL becomes a permanent failure: the button shows a message and is disabled,
     * so it cannot retry.
     */
    private void loadUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            progressBar.setVisibility(View.GONE);
            contentContainer.setVisibility(View.GONE);
            // 显示重新加载按钮
            reloadButton.setVisibility(View.VISIBLE);
            reloadButton.setText("抱歉，应用信息获取失败");
            reloadButton.setEnabled(false);
            return;
        }
        // Reset before loading, so an earlier failure does not keep this page hidden when it
        // finishes.
        loadFailed = false;
        WebView wv = webView;
        webView.loadUrl(url);
        // The same WebView and URL are passed to the analytics SDK's JSHookAop after the real
        // load.
        JSHookAop.loadUrl(wv, url);
    }

    class DownloadConfirmWebViewClient extends WebViewClient {
        /**
         * The loadFailed check keeps the error state in place when a failed load still reports
         * that it finished.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (!loadFailed) {
                progressBar.setVisibility(View.GONE);
                reloadButton.setVisibility(View.GONE);
                contentContainer.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Errors from subresources are ignored; only a main-frame error hides content and shows
         * the enabled reload button.
         */
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            if (!request.isForMainFrame()) {
                return;
            }
            loadFailed = true;
            progressBar.setVisibility(View.GONE);
            contentContainer.setVisibility(View.GONE);
            // 显示重新加载按钮
            reloadButton.setVisibility(View.VISIBLE);
            reloadButton.setText("重新加载");
            reloadButton.setEnabled(true);
        }

        /**
         * A null URL returns false and leaves loading to the WebView. Every other case returns
         * true: web links are loaded here explicitly with the same hook call, and other schemes
         * start an ACTION_VIEW intent. If starting it throws, for example when no app handles the
         * scheme, the link is dropped.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url == null) {
                return false;
            }
            try {
                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    // 如果是非网页链接（如自定义协议），尝试启动应用
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    context.startActivity(intent);
                    return true;
                }
            } catch (Exception e) {
                return true;
            }
            view.loadUrl(url);
            JSHookAop.loadUrl(view, url);
            return true;
        }
    }
}
