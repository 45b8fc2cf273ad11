/*
 * Renders a selected passage with its article title and author into a WebView for sharing as an
 * image. The factory stores the text, title, author, slug and a day flag as arguments.
 * onActivityCreated fills a partial template from assets and loads it. When loading finishes, the
 * QR-code footer is shown and the theme from the day flag is applied. bgColor changes only inside
 * applyTheme, and saveScreenshot passes it to ScreenshotSaveTask, which ends in a notification and
 * a listener callback.
 */
package com.sybevik.jianshu.ui.articleV2.share.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.annotation.Nullable;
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
import com.sybevik.jianshu.support.interfaces.ICallBack;
import com.sybevik.jianshu.ui.articleV2.share.ScreenshotSaveTask;
import com.sybevik.jianshu.ui.articleV2.share.ShareTheme;
import com.obrovan.haruki.R;

import java.io.File;

import jianshu.foundation.util.Logger;

public class DrawParagraphFragment extends DrawPictureFragment {
    private SafeWebView browser;
    private ShareTheme bgColor = ShareTheme.WHITE;
    private String savedImagePath;

    /**
     * The slug is read only by getShareUrl. The text, title and author are read in
     * onActivityCreated, and dayTheme each time the page finishes.
     */
    public static DrawPictureFragment newInstance(String content, String title, String authorName, String articleSlug, boolean dayTheme) {
        DrawParagraphFragment fragment = new DrawParagraphFragment();
        Bundle bundle = new Bundle();
        bundle.putString("content", content);
        bundle.putString("title", title);
        bundle.putString("authorName", authorName);
        bundle.putBoolean("dayTheme", dayTheme);
        bundle.putString("slug", articleSlug);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_draw_picture, container, false);
        browser = (SafeWebView) view.findViewById(R.id.browser);
        setupWebView(browser);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        String content = getArguments().getString("content");
        String title = getArguments().getString("title");
        String authorName = getArguments().getString("authorName");
        loadTemplate(content, title, authorName);
    }

    private void setupWebView(SafeWebView browser) {
        WebSettings settings = browser.getSettings();
        // JavaScript is required because the footer and theme are switched by calling script
        // functions on the page.
        settings.setJavaScriptEnabled(true);
        browser.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Logger.debug(this, "--onPageFinished--");
                // Type 1 selects the QR-code footer.
                showFooter(1);
                // Recomputed from the argument each time a page finishes. A setTheme call made
                // before loading completes is therefore overwritten here.
                ShareTheme theme = getArguments().getBoolean("dayTheme") ? ShareTheme.WHITE : ShareTheme.BLACK;
                applyTheme(theme);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // An empty relative URL falls back to default loading. Otherwise a local file is
                // preferred over getNetFileResponse.
                String relativeUrl = getRelativeUrl(url);
                if (TextUtils.isEmpty(relativeUrl)) {
                    return super.shouldInterceptRequest(view, url);
                }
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

    @Override
    public void saveScreenshot(final OnImageGeneratedListener onImageGeneratedListener) {
        // Uses bgColor as it stands at call time. It remains WHITE until applyTheme first runs.
        ScreenshotSaveTask savePictureFromWebViewTask = new ScreenshotSaveTask(browser, bgColor);
        savePictureFromWebViewTask.setCallBack(new ICallBack() {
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
                // Skips the notification if the fragment is detached, but still reports success
                // and the path to the listener.
                if (getActivity() != null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);//Intent.ACTION_VIEW是显示图片的意思
                    intent.setDataAndType(Uri.fromFile(result),"image/*");
                    String subTitle = getString(R.string.screenshot_save_location, result.getAbsolutePath());
                    NotificationUtil.showNotification(getString(R.string.look_over_screenshot), subTitle,
                            1109, intent, getActivity());
                }
                if (onImageGeneratedListener != null) {
                    onImageGeneratedListener.onImageGenerated(true, savedImagePath);
                }
            }

            // The file argument is ignored. Failure is reported as false with a null path.
            public void saveFailed(File result) {
                if (onImageGeneratedListener != null) {
                    onImageGeneratedListener.onImageGenerated(false, null);
                }
            }
        });
        savePictureFromWebViewTask.execute();
    }

    private void applyTheme(ShareTheme articleTheme) {
        // Only WHITE and BLACK send a script. Other values leave the page mode unchanged but still
        // update bgColor.
        switch (articleTheme) {
            case WHITE:
                browser.loadUrl("javascript:setDayMode()");
                break;
            case BLACK:
                browser.loadUrl("javascript:setNightMode()");
                break;
        }
        browser.setVisibility(View.VISIBLE);
        // Recorded last, so the next screenshot background matches the most recently applied
        // theme.
        this.bgColor = articleTheme;
    }

    private void loadTemplate(String content, String articleTitle, String authorName) {
        StringBuilder html = AssetUtil.readAsset(getActivity(), "template_part.html", "UTF-8");
        // Each fill targets its own placeholder, so their order does not change the result.
        setModeClass(html);
        fillTextContent(html, content);
        // The title is wrapped in corner brackets before encoding, so "Spring" becomes "《Spring》".
        String formatTitle = "《" + articleTitle + "》";
        fillBottomTitle(html, formatTitle);
        fillAuthorName(html, authorName);
        fillTemplate(html);
        loadContent(html);
    }

    private void setModeClass(StringBuilder html) {
        String keyword = "{{mode}}";
        // Always inserts the same CSS class, which the template uses for this layout.
        String cssClassName = "section-article";
        int start = html.indexOf(keyword);
        // The template must contain the placeholder. If it does not, indexOf gives -1 and replace
        // throws.
        html.replace(start, start + keyword.length(), cssClassName);
    }

    private void fillTextContent(StringBuilder html, String content) {
        String keyword = "{{{text_content}}}";
        int start = html.indexOf(keyword);
        // The passage text is inserted unescaped as markup.
        html.replace(start, start + keyword.length(), content);
    }

    private void fillBottomTitle(StringBuilder html, String articleTitle) {
        String keyword = "{{bottom_title}}";
        int start = html.indexOf(keyword);
        // The bracketed title is HTML-encoded, so markup characters in it show as plain text.
        html.replace(start, start + keyword.length(), TextUtils.htmlEncode(articleTitle));
    }

    private void fillAuthorName(StringBuilder html, String authorName) {
        String keyword = "{{author_name}}";
        int start = html.indexOf(keyword);
        html.replace(start, start + keyword.length(), TextUtils.htmlEncode(authorName));
    }

    private void loadContent(StringBuilder html) {
        // Relative references in the template resolve under the app's asset folder.
        browser.loadDataWithBaseURL("file:///android_asset/", html.toString(), "text/html", "utf-8", null);
    }

    @Override
    public void setTheme(ShareTheme theme) {
        // bgColor is updated inside applyTheme, which keeps later screenshots in step with the
        // page.
        applyTheme(theme);
    }

    @Override
    public void showFooter(int type) {
        // 0 selects the normal footer and 1 the QR-code footer. Any other value does nothing.
        switch (type) {
            case 0:
                browser.loadUrl("javascript:showNormalFooter()");
                break;
            case 1:
                browser.loadUrl("javascript:showQRCodeFooter()");
                break;
        }
    }

    @Override
    protected String getShareUrl() {
        // The slug comes from the factory arguments, not from loaded content.
        return "http://www.obrovan.com/p/" + getArguments().getString("slug");
    }

}
