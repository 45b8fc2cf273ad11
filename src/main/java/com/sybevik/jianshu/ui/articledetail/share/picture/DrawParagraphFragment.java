/*
 * Renders a selected passage, with its article title, author and a QR code for the article link,
 * into a WebView from the template_part.html asset so it can be saved as a picture. The factory
 * puts content, title, author, slug and dayTheme into the arguments. onCreateView sets up the
 * WebView, onActivityCreated fills the template and loads it, and onPageFinished runs the footer
 * and day or night scripts. Image requests go through the base class's cache-then-download lookup,
 * and saveImage passes the WebView and current theme to SavePictureTask, reporting the result by
 * notification and listener.
 */
package com.sybevik.jianshu.ui.articledetail.share.picture;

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
import com.sybevik.jianshu.support.interfaces.ICallBack;
import com.obrovan.haruki.R;

import java.io.File;

import jianshu.foundation.util.Logger;

public class DrawParagraphFragment extends DrawPictureFragment {

    private WebView browser;
    private String savedImagePath;


    /**
     * Updated only inside applyBackground, so it stays WHITE until the first page load finishes or
     * setBackground is called.
     */
    private BackgroundColor theme = BackgroundColor.WHITE;

    public static DrawPictureFragment newInstance(String content, String articleName, String authorName, String slug, boolean dayTheme) {
        DrawPictureFragment f = new DrawParagraphFragment();
        Bundle bundle = new Bundle();
        bundle.putString("content", content);
        bundle.putString("title", articleName);
        bundle.putString("authorName", authorName);
        bundle.putBoolean("dayTheme", dayTheme);
        bundle.putString("slug", slug);
        f.setArguments(bundle);
        return f;
    }


    @Override
    protected String initJoinPoints() {
        // The slug argument is read here when insertQrCode builds the QR code during
        // loadParagraph.
        return "http://www.writing.example/p/" + getArguments().getString("slug");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_draw_picture, container, false);
        browser = (WebView) view.findViewById(R.id.browser);
        setupWebView(browser);
        return view;
    }

    @Override
    public void onDestroyView() {
        // The WebView is destroyed together with the view, so nothing may use browser after this
        // point.
        browser.destroy();
        super.onDestroyView();
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        String content = getArguments().getString("content");
        String articleName = getArguments().getString("title");
        String authorName = getArguments().getString("authorName");

        // This runs after onCreateView, so browser is ready to load the built HTML.
        loadParagraph(content, articleName, authorName);
    }

    private void setupWebView(WebView browser) {
        WebSettings settings = browser.getSettings();
        settings.setJavaScriptEnabled(true); //open js

        browser.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Logger.debug(this, "--onPageFinished--");

                showFooter(0);
                // The mode comes from the dayTheme argument on every load, so a mode set through
                // setBackground before a load finishes is replaced by it.
                BackgroundColor bgColor = getArguments().getBoolean("dayTheme") ? BackgroundColor.WHITE: BackgroundColor.BLACK;
                applyBackground(bgColor);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                WebResourceResponse webResourceResponse;
                // An empty key leaves the request to the WebView; otherwise a cached copy is used
                // before a download, and if both give null the WebView loads it itself.
                final String relativeUrl = buildCacheKey(url);
                if (TextUtils.isEmpty(relativeUrl)) {
                    return super.shouldInterceptRequest(view, url);
                }
                webResourceResponse = loadLocalImage(relativeUrl);
                if (webResourceResponse != null) {
                    Logger.debug(simpleName, "local file");
                } else {
                    Logger.debug(simpleName, "net file");
                    webResourceResponse = downloadImage(relativeUrl);
                }
                return webResourceResponse;
            }
        });
    }

    @Override
    public void saveImage(final OnImageGeneratedListener onImageGeneratedListener) {
        SavePictureTask savePictureFromWebViewTask = new SavePictureTask(browser, theme);
        savePictureFromWebViewTask.setCallBack(new ICallBack<File>() {
            @Override
            public void success(File file) {

                onSaveSuccess(file);
            }

            @Override
            public void fail(File file) {

                onSaveFailure(file);
            }

            public void onSaveSuccess(File file) {

                savedImagePath = file.getAbsolutePath();
                // The save completes later; getString and the notification need an attached
                // activity, so they are skipped once it is gone, but the listener is still called.
                if (getActivity() != null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // ACTION_VIEW with an image type lets the notification open the saved file in
                    // an image viewer.
                    intent.setDataAndType(Uri.fromFile(file), "image/*");
                    String subTitle = getString(R.string.screenshot_save_location, file.getAbsolutePath());
                    NotificationUtil.showNotification(getString(R.string.look_over_screenshot), subTitle, 1109, intent, getActivity());

                }

                if (onImageGeneratedListener != null) {

                        onImageGeneratedListener.onImageGenerated(true, savedImagePath);
                }
            }

            public void onSaveFailure(File file) {

                if (onImageGeneratedListener != null) {
                    // A failed save reports false with no path.
                    onImageGeneratedListener.onImageGenerated(false, null);
                }
            }
        });
        savePictureFromWebViewTask.execute();
    }

    private void applyBackground(BackgroundColor bgColor) {

        // Only WHITE and BLACK run a script, but theme is stored for any value, so saveImage uses
        // it.
        switch (bgColor) {
            case WHITE:
                browser.loadUrl("javascript:setDayMode()");
                break;
            case BLACK:
                browser.loadUrl("javascript:setNightMode()");
                break;
        }
        theme = bgColor;
    }

    private void loadParagraph( String content, final String articleName, final String authorName) {

        // Each step fills placeholders in place, and insertQrCode has to run before loadHtml so
        // the QR file path is already in the HTML.
        StringBuilder template = AssetUtil.readAsset(getActivity(), "template_part.html", "UTF-8");
        replaceMode(template);
        replaceTextContent(template, content);
        // The title is wrapped in 《》 before escaping, so Notes becomes 《Notes》.
        String formatTitle = "《" + articleName + "》";
        replaceBottomTitle(template, formatTitle);
        replaceAuthorName(template, authorName);
        // If the QR image cannot be made, {{qrcode_path}} stays as it is in the HTML.
        insertQrCode(template);
        loadHtml(template);
    }

    private void replaceMode(StringBuilder template) {
        String placeHolder = "{{mode}}";
        // Always the fixed value section-article for this template.
        String value = "section-article";
        int startIndex = template.indexOf(placeHolder);
        template.replace(startIndex, startIndex + placeHolder.length(), value);
    }

    private void replaceTextContent(StringBuilder template, String content) {
        String placeHolder = "{{{text_content}}}";
        int startIndex = template.indexOf(placeHolder);
        // The passage text is inserted unescaped, as HTML.
        template.replace(startIndex, startIndex + placeHolder.length(), content);
    }

    private void replaceBottomTitle(StringBuilder template, String articleName) {
        String placeHolder = "{{bottom_title}}";
        int startIndex = template.indexOf(placeHolder);
        // Escaped so that markup characters in the title show as text.
        template.replace(startIndex, startIndex + placeHolder.length(), TextUtils.htmlEncode(articleName));
    }

    private void replaceAuthorName(StringBuilder template, String authorName) {
        String placeHolder = "{{author_name}}";
        int startIndex = template.indexOf(placeHolder);
        template.replace(startIndex, startIndex + placeHolder.length(), TextUtils.htmlEncode(authorName));
    }

    private void loadHtml(StringBuilder replacedText) {
        // The asset base URL lets the template's relative links resolve to files in the app's
        // assets.
        browser.loadDataWithBaseURL(assetBaseUrl, replacedText.toString(), "text/html", "utf-8", null);
    }

    @Override
    public void setBackground(BackgroundColor bgColor) {
        // Goes through applyBackground so that theme is updated together with the page mode.
        applyBackground(bgColor);
    }

    @Override
    public void showFooter(int type) {
        browser.loadUrl("javascript:showNormalFooter()");
    }
}
