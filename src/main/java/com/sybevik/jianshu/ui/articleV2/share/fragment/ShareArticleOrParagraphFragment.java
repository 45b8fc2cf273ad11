/*
 * Renders an article's share template in a WebView and turns the page into a saved image.
 * newInstance puts the article in the arguments. onCreateView sets up the WebView, JS bridge,
 * template helper and loading dialog, and onActivityCreated shows the dialog and reads the article
 * back. applyTheme builds the HTML and loads it under assetBaseUrl, so matching image requests go
 * through the inherited cache-then-download helpers; when the page finishes, the dialog is
 * dismissed. saveScreenshot runs ScreenshotSaveTask, posts a notification and reports to the
 * listener. The image picker exists only after setCoverModels, so the picker methods do nothing
 * before then.
 */
package com.sybevik.jianshu.ui.articleV2.share.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sybevik.jianshu.common.util.NotificationUtils;
import com.sybevik.jianshu.common.view.safewebview.AthenaWebView;
import com.sybevik.jianshu.common.widget.dialog.LoadingDialog;
import com.sybevik.jianshu.core.http.models.ShareArticleCoverModel;
import com.sybevik.jianshu.core.http.models.ShareTemplateRespModel;
import com.sybevik.jianshu.core.http.models.article.ShareArticleModel;
import com.sybevik.jianshu.core.jsbridge.constant.JsBridgeName;
import com.sybevik.jianshu.support.interfaces.ICallBack;
import com.sybevik.jianshu.ui.articleV2.share.ScreenshotSaveTask;
import com.sybevik.jianshu.ui.articleV2.share.ShareTheme;
import com.sybevik.jianshu.ui.articleV2.share.dialog.ImagePickerDialog;
import com.sybevik.jianshu.ui.articleV2.manager.ArticleManager;
import com.sybevik.jianshu.ui.h5.callback.ShareFragmentCallbacks;
import com.sybevik.jianshu.ui.h5.callback.ShareWebCallbacks;
import com.sybevik.jianshu.ui.h5.helper.ShareTemplateHelper;
import com.sybevik.jianshu.ui.h5.jsbridge.ShareTemplateJsNativeBridge;
import com.obrovan.haruki.R;

import java.io.File;
import java.util.ArrayList;

import jianshu.foundation.util.Logger;

public class ShareArticleOrParagraphFragment extends DrawPictureFragment implements ShareWebCallbacks.ShareWebCallbackListener, ShareFragmentCallbacks {
    private FragmentActivity hostActivity;
    private View rootView;
    private ShareTemplateHelper templateHelper;
    private AthenaWebView webView;
    private ShareArticleModel article;
    private ShareTheme theme;
    private String savedImagePath;

    /**
     * Only "KEY_DATA" is stored here; "dayTheme" is never put, so initWebView picks BLACK unless a
     * caller adds that flag.
     */
    public static ShareArticleOrParagraphFragment newInstance(ShareArticleModel article) {
        Bundle args = new Bundle();
        ShareArticleOrParagraphFragment fragment = new ShareArticleOrParagraphFragment();
        args.putSerializable("KEY_DATA", article);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This must be called before any WebView is created, so it comes before inflation; it lets
        // the whole page be drawn for the screenshot, not just the visible part.
        if (Build.VERSION.SDK_INT >= 21) {
            WebView.enableSlowWholeDocumentDraw();
        }
        rootView = inflater.inflate(R.layout.fragment_draw_picture, container, false);
        webView = (AthenaWebView) rootView.findViewById(R.id.browser);
        initWebView(webView);

        // Created here because onActivityCreated, which runs after onCreateView, shows it at once.
        loadingDialog = new LoadingDialog(getActivity(), false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadingDialog.show();

        Bundle bundle = getArguments();
        hostActivity = getActivity();
        // Stays null if the arguments lack the key; applyTheme then does nothing.
        article = (ShareArticleModel) bundle.get("KEY_DATA");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // Child views are cleared before destroy() releases the WebView.
            webView.removeAllViews();
            webView.destroy();
        }
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void initWebView(WebView webView) {
        // The bridge is exposed to page script under the default bridge name. The template helper
        // is built once and shares this same bridge instance.
        ShareTemplateJsNativeBridge shareJsNativeBridge = new ShareTemplateJsNativeBridge(getActivity(), new Handler(), this, webView);
        webView.addJavascriptInterface(shareJsNativeBridge, JsBridgeName.DEFAULT.getName());
        webView.setWebViewClient(createWebViewClient());
        if (templateHelper == null) {
            templateHelper = new ShareTemplateHelper(this, shareJsNativeBridge);
        }
        theme = getArguments().getBoolean("dayTheme") ? ShareTheme.WHITE : ShareTheme.BLACK;
    }

    private WebViewClient createWebViewClient() {
        return new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs on every page finish, including reloads from applyTheme; onPageReady is
                // empty in this class.
                onPageReady(1);
                if (loadingDialog != null) loadingDialog.dismiss();
            }

            // Serves images from the local cache first, then downloads them.
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                WebResourceResponse response;
                String relativeUrl = toRelativeUrl(url);
                // URLs outside baseUrl fall to the default handling, which returns null so the
                // WebView loads them itself.
                if (TextUtils.isEmpty(relativeUrl)) {
                    response = super.shouldInterceptRequest(view, url);
                } else {
                    Logger.debug(TAG, "url " + url + " \nrelativeUrl " + relativeUrl);
                    response = getCachedImageResponse(relativeUrl);
                    if (response != null) {
                        Logger.debug(TAG, "local file");
                    } else {
                        Logger.debug(TAG, "net file");
                        // If the download also fails, null is returned and the WebView requests
                        // the URL on its own.
                        response = downloadImageResponse(relativeUrl);
                    }
                }
                return response;
            }

        };
    }


    public void onImageUrlPicked(String url) {
        if (templateHelper != null) {
            templateHelper.updateImage(url);
        }
    }

    /**
     * Sets the theme on the article itself, then rebuilds and reloads the whole page. An
     * OutOfMemoryError while building or loading is swallowed, which leaves the current page in
     * place.
     */
    public void applyTheme(String themeName) {
        try {
            if (article != null) {
                article.setTheme(themeName);
                renderTemplate(article);
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike applyTheme, this passes only the theme name to the template helper and does not
     * rebuild the HTML here.
     */
    public void onThemeSelected(ShareTemplateRespModel.ShareArticleBottomThemeModel item) {
        if (templateHelper != null) {
            templateHelper.changeTheme(item.getName());
        }
    }

    public void setBottomBarVisible(boolean visible) {
        if (templateHelper != null) {
            templateHelper.setBottomBarVisible(visible);
        }
    }

    private void renderTemplate(ShareArticleModel article) {
        String shareRenderTemplate = ArticleManager.getInstance().buildShareTemplate(article);
        loadHtmlContent(shareRenderTemplate);
    }

    private void loadHtmlContent(String html) {
        // With no history URL, the loaded document resolves its relative links against
        // assetBaseUrl.
        webView.loadDataWithBaseURL(assetBaseUrl, html, "text/html", "utf-8", null);
    }

    public void onPageReady(int webPageType) {
    }

    /**
     * The task's result object is cast to File in both callbacks.
     */
    public void saveScreenshot(final ImageGeneratedListener imageGeneratedListener) {
        ScreenshotSaveTask screenshotSaveTask = new ScreenshotSaveTask(webView, theme);
        screenshotSaveTask.setCallback(new ICallBack() {
            @Override
            public void fail(Object o) {
                handleSaveFailure((File) o);
            }

            @Override
            public void success(Object o) {
                showSavedScreenshot((File) o);
            }

            public void showSavedScreenshot(File file) {
                if (getActivity() != null) {
                    // Set only while the fragment is attached; otherwise the listener below
                    // receives the earlier value, which starts as null.
                    savedImagePath = file.getAbsolutePath();
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(file), "image/*");
                    String path = getString(R.string.screenshot_save_location, file.getAbsolutePath());
                    NotificationUtils.showNotification(getString(R.string.look_over_screenshot), path, 1109, intent, getActivity());
                }

                if (imageGeneratedListener != null) {
                    imageGeneratedListener.onImageGenerated(true, savedImagePath);
                }
                dismissLoading();
            }

            public void handleSaveFailure(File file) {
                if (imageGeneratedListener != null) {
                    imageGeneratedListener.onImageGenerated(false, null);
                }
                dismissLoading();
            }
        });
        screenshotSaveTask.execute();
    }

    public void dismissLoading() {
        if (loadingDialog != null) loadingDialog.dismiss();
    }

    public void showLoading() {
        if (loadingDialog != null) loadingDialog.show();
    }

    @Override
    public void onImagePickerRequested() {
        toggleImagePicker();
    }

    /**
     * Shows or hides the picker anchored at the root view; it does nothing before setCoverModels
     * has created it.
     */
    private void toggleImagePicker() {
        if (imagePicker != null) {
            if (imagePicker.isShowing()) imagePicker.dismiss();
            else imagePicker.showAt(rootView);
        }
    }

    private ImagePickerDialog imagePicker;
    private ArrayList<ShareArticleCoverModel> coverModels;
    private LoadingDialog loadingDialog;

    public void setImageSelectListener(ImagePickerDialog.OnImageSelectListener imageSelectListener) {
        if (imagePicker != null) {
            imagePicker.setOnImageSelectListener(imageSelectListener);
        }
    }

    public void selectImage(String link) {
        if (imagePicker != null) {
            imagePicker.selectImage(link);
        }
    }

    /**
     * The list is stored, but the picker is built only once, so later calls don't change the
     * images it shows.
     */
    public void setCoverModels(ArrayList<ShareArticleCoverModel> coverModels) {
        this.coverModels = coverModels;
        createImagePicker(coverModels);
    }

    private void createImagePicker(ArrayList<ShareArticleCoverModel> imageUrls) {
        if (imagePicker == null) {
            // No picker is made if the activity is missing or finishing; a later setCoverModels
            // call can try again.
            if (getActivity() != null && !getActivity().isFinishing()) {
                imagePicker = new ImagePickerDialog(getActivity(), imageUrls);
            }
        }
    }
}
