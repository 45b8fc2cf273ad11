/*
 * Renders a whole article into a WebView so it can be captured as one shareable image. One of two
 * factories picks the source: a full article model or a preview body with a separate author name.
 * That source fills an HTML template read from assets by replacing placeholders, and the result is
 * loaded against the asset base URL. When the page finishes, the footer and day or night mode are
 * set through JavaScript, the WebView is shown, and the loading dialog is dismissed shortly after.
 * saveScreenshot passes the WebView and current theme to ScreenshotSaveTask, which leads to a
 * notification and a listener callback.
 */
package com.sybevik.jianshu.ui.articleV2.share.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sybevik.jianshu.common.util.AssetUtil;
import com.sybevik.jianshu.common.util.NotificationUtil;
import com.sybevik.jianshu.common.view.safewebview.SafeWebView;
import com.sybevik.jianshu.common.widget.dialog.LoadingDialog2;
import com.sybevik.jianshu.core.http.models.ArticlePreviewRB;
import com.sybevik.jianshu.core.http.models.article.ArticleDetailModel;
import com.sybevik.jianshu.support.interfaces.ICallBack;
import com.sybevik.jianshu.ui.articleV2.share.ScreenshotSaveTask;
import com.sybevik.jianshu.ui.articleV2.share.ShareTheme;
import com.obrovan.haruki.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jianshu.foundation.util.Logger;

public class DrawArticleFragment extends DrawPictureFragment {
    private static final String TAG = DrawArticleFragment.class.getSimpleName();
    private SafeWebView browser;
    /**
     * Current theme. It drives the page's day or night script and is passed to ScreenshotSaveTask
     * as the image background. setupWebView resets it from the "dayTheme" argument, and setTheme
     * overwrites it.
     */
    private ShareTheme bgColor = ShareTheme.WHITE;
    private ArticleDetailModel articleDetail;
    private String savedImagePath;
    private LoadingDialog2 loadingDialog;

    /**
     * The article goes under "data". onActivityCreated checks that key first, so this path wins
     * over any preview arguments.
     */
    public static DrawPictureFragment newInstance(ArticleDetailModel article, boolean dayTheme) {
        DrawPictureFragment fragment = new DrawArticleFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", article);
        bundle.putBoolean("dayTheme", dayTheme);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Leaves "data" unset, so onActivityCreated takes the preview branch. The author name is
     * passed separately and inserted as given.
     */
    public static DrawPictureFragment newInstanceFromPreview(ArticlePreviewRB articlePreviewRB,
                                                             String authorName, boolean dayTheme) {
        DrawPictureFragment fragment = new DrawArticleFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("articlePreviewRB", articlePreviewRB);
        bundle.putString("authorName", authorName);
        bundle.putBoolean("dayTheme", dayTheme);
        fragment.setArguments(bundle);
        return fragment;
    }

    public DrawArticleFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Draw the whole page, not only the visible part, so the full article can be captured
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Called before the layout inflates the WebView, because whole-document drawing must
            // be enabled before any WebView is created.
            WebView.enableSlowWholeDocumentDraw();
        }
        View view = inflater.inflate(R.layout.fragment_draw_picture, container, false);
        browser = (SafeWebView) view.findViewById(R.id.browser);
        // setupWebView reads getArguments(), so the arguments must be set by one of the factories
        // before the view is created.
        setupWebView(browser);
        // Shown in onActivityCreated and dismissed 500 ms after the page finishes, or in
        // onDestroy.
        loadingDialog = new LoadingDialog2(getActivity(), false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadingDialog.show();
        Bundle bundle = getArguments();
        // If building or loading the HTML runs out of memory, the error is caught and only the
        // dialog is dismissed. The WebView is left without content.
        try {
            articleDetail = (ArticleDetailModel) bundle.get("data");
            if (articleDetail != null) {
                loadArticleTemplate(articleDetail);
            } else {
                ArticlePreviewRB articlePreviewRB = (ArticlePreviewRB) bundle.get("articlePreviewRB");
                String authorName = bundle.getString("authorName");
                loadPreviewTemplate(articlePreviewRB, authorName);
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        // Child views are removed before destroy() so the WebView is released when the fragment
        // goes away.
        if (browser != null) {
            browser.removeAllViews();
            browser.destroy();
        }
    }

    @Override
    public void setTheme(ShareTheme theme) {
        // Stored first so a later saveScreenshot uses the chosen theme as its background.
        bgColor = theme;
        applyTheme(theme);
    }

    @Override
    public void showFooter(int type) {
        // Calls a function defined by the loaded template, so it has an effect only once the page
        // has loaded.
        browser.loadUrl("javascript:showNormalFooter()");
    }

    @Override
    public void saveScreenshot(final OnImageGeneratedListener onImageGeneratedListener) {
        // Takes the theme as it stands at call time. Changing the theme afterwards does not affect
        // this capture.
        ScreenshotSaveTask saveTask = new ScreenshotSaveTask(browser, bgColor);
        saveTask.setCallBack(new ICallBack() {
            @Override
            public void success(Object data) {
                saveSucceeded((File) data);
            }

            @Override
            public void fail(Object data) {
                saveFailed((File) data);
            }

            public void saveSucceeded(File result) {
                savedImagePath = result.getAbsolutePath();
                // The fragment may be detached by the time the task finishes. The notification is
                // then skipped, but the listener is still told of success.
                if (getActivity() != null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);//Intent.ACTION_VIEW是显示图片的意思
                    // A file URI with an image MIME type lets tapping the notification open the
                    // saved picture in a viewer.
                    intent.setDataAndType(Uri.fromFile(result),"image/*");
                    String subTitle = getString(R.string.screenshot_save_location, result.getAbsolutePath());
                    NotificationUtil.showNotification(getString(R.string.look_over_screenshot), subTitle,
                            1109, intent, getActivity());
                }
                if (onImageGeneratedListener != null) {
                    onImageGeneratedListener.onImageGenerated(true, savedImagePath);
                }
            }

            // The file argument is ignored. The listener gets false and a null path.
            public void saveFailed(File result) {
                if (onImageGeneratedListener != null) {
                    onImageGeneratedListener.onImageGenerated(false, null);
                }
            }
        });
        saveTask.execute();
    }

    @Override
    protected String getShareUrl() {
        // Appends the slug of the article loaded from the "data" argument to a fixed article path.
        return "http://www.obrovan.com/p/" + articleDetail.getSlug();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView(SafeWebView browser) {
        WebSettings settings = browser.getSettings();
        settings.setJavaScriptEnabled(true);
        boolean dayTheme = getArguments().getBoolean("dayTheme");
        // Sets the initial theme from the factory flag: true gives WHITE, false gives BLACK.
        bgColor = dayTheme ? ShareTheme.WHITE : ShareTheme.BLACK;

        browser.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                showFooter(1);
                applyTheme(bgColor);
                // The dialog is dismissed 500 ms after the scripts are queued, not at the moment
                // loading finishes.
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                    }
                }, 500);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

                // An empty relative URL means the request is left to the WebView's default
                // loading.
                String relativeUrl = getRelativeUrl(url);
                if (TextUtils.isEmpty(relativeUrl)) {
                    return super.shouldInterceptRequest(view, url);
                }
                Logger.debug(tag, "url " + url + " \nrelativeUrl " + relativeUrl);
                // A local copy of the resource is preferred. getNetFileResponse is used only when
                // none is found.
                WebResourceResponse localFileResponse = getLocalFileResponse(relativeUrl);
                if (localFileResponse != null) {

                    Logger.debug(tag, "local file");
                    return localFileResponse;
                } else {

                    Logger.debug(tag, "net file");
                    return getNetFileResponse(relativeUrl);
                }
            }

        });
    }

    private void applyTheme(ShareTheme articleTheme) {
        Logger.debug(TAG, "mBrowser == null " + (browser == null));
        // Only WHITE and BLACK send a script. Any other theme leaves the page mode unchanged but
        // still shows the WebView.
        if (articleTheme == ShareTheme.WHITE) {
            browser.loadUrl("javascript:setDayMode()");
        } else if (articleTheme == ShareTheme.BLACK) {
            browser.loadUrl("javascript:setNightMode()");
        }
        browser.setVisibility(View.VISIBLE);
    }

    private void loadArticleTemplate(ArticleDetailModel articleDetailModel) {
        // The full template is used, and only this path runs fillTemplate afterwards.
        StringBuilder html = AssetUtil.readAsset(getActivity(), "template_full.html", "UTF-8");
        fillTitle(html, articleDetailModel.getTitle());
        // The body is inserted unescaped as markup, unlike the title and author name, which are
        // HTML-encoded.
        fillContent(html, articleDetailModel.getFree_content());
        fillAuthorName(html, getAuthorName(articleDetailModel));
        fillTime(html, articleDetailModel.getLastCompiledAt());
        fillTemplate(html);
        loadContent(html);
    }

    private void loadPreviewTemplate(ArticlePreviewRB articlePreviewRB, String authorName) {
        // Previews use the template variant without a QR code and skip fillTemplate.
        StringBuilder html = AssetUtil.readAsset(getActivity(), "template_full_no_qrcode.html", "UTF-8");
        fillTitle(html, articlePreviewRB.title);
        fillPreviewContent(html, articlePreviewRB.mobile_content);
        fillAuthorName(html, authorName);
        fillTime(html, articlePreviewRB.content_updated_at);
        loadContent(html);
    }

    private void fillTitle(StringBuilder html, String title) {
        String keyword = "{{top_title}}";
        // The template must contain the placeholder. If it does not, indexOf gives -1 and replace
        // throws. Only the first occurrence is replaced; for example, a match at 100 replaces
        // characters 100 to 113, since "{{top_title}}" is 13 characters long.
        int start = html.indexOf(keyword);
        html.replace(start, start + keyword.length(), TextUtils.htmlEncode(title));
    }

    private void fillContent(StringBuilder html, String content) {
        String keyword = "{{{content}}}";
        int start = html.indexOf(keyword);
        html.replace(start, start + keyword.length(), content);
    }

    /**
     * Uses the same placeholder as fillContent and inserts the preview's mobile body unescaped.
     */
    private void fillPreviewContent(StringBuilder html, String mobileContent) {
        String keyword = "{{{content}}}";
        int start = html.indexOf(keyword);
        html.replace(start, start + keyword.length(), mobileContent);
    }

    /**
     * Returns an empty string when the article has no user, and fillAuthorName then inserts
     * nothing.
     */
    private String getAuthorName(ArticleDetailModel articleDetailModel) {
        String authorName = "";
        if (articleDetailModel.getUser() != null) {
            authorName = articleDetailModel.getUser().getNickname();
        }
        return authorName;
    }

    private void fillAuthorName(StringBuilder html, String authorName) {
        String keyword = "{{author_name}}";
        int start = html.indexOf(keyword);
        // A null or empty name becomes "", so htmlEncode is never given null here.
        html.replace(start, start + keyword.length(),
                TextUtils.isEmpty(authorName) ? "" : TextUtils.htmlEncode(authorName));
    }

    private void fillTime(StringBuilder html, long time) {
        String keyword = "{{time}}";
        int start = html.indexOf(keyword);
        // The stored time is in seconds, so it is scaled to milliseconds for Date. For example,
        // 1,000 s becomes 1,000,000 ms.
        String timeStr = formatDate(time * 1000);
        html.replace(start, start + keyword.length(), timeStr);
    }

    private String formatDate(long time) {
        // The date prints as year.month.day in the device's default locale and time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
        Date date = new Date(time);
        String format = simpleDateFormat.format(date);
        return format;
    }

    private void loadContent(StringBuilder html) {
        // The asset base URL makes relative references in the template resolve under the app's
        // assets, and those requests reach shouldInterceptRequest.
        browser.loadDataWithBaseURL("file:///android_asset/", html.toString(), "text/html", "utf-8", null);
    }

}
