/*
 * Renders a shared article or paragraph as HTML in a WebView and turns the rendered page into an
 * image file. onCreateView builds the WebView, JavaScript bridge and presenter, and
 * onActivityCreated reads the article and type from the arguments. applyTheme renders through
 * ArticleTemplateManager, and the page's image requests are served by the base-class loaders.
 * generateImage starts a chain: the presenter measures the height, ContentHeightCallback posts to
 * the main thread, ScreenshotRunnable requests permission, and PermissionResultCallback calls
 * generateScreenshot, which reports the file through ImagePathListener.
 */
package com.obrovan.wireless.articleV2.share.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sybevik.jianshu.common.util.NotificationHelper;
import com.sybevik.jianshu.common.util.SafeToast;
import com.sybevik.jianshu.common.util.UriUtil;
import com.sybevik.jianshu.common.view.safewebview.AthenaWebView;
import com.sybevik.jianshu.common.view.safewebview.HarukiWebViewClient;
import com.sybevik.jianshu.common.widget.dialogs.CancelableProgressDialog;
import com.sybevik.jianshu.core.http.models.ShareArticleCoverModel;
import com.sybevik.jianshu.core.http.models.ShareTemplateRespModel;
import com.sybevik.jianshu.core.http.models.article.ShareArticleModel;
import com.sybevik.jianshu.core.jsbridge.util.JsBridgeUtil;
import com.obrovan.article.R;
import com.obrovan.wireless.articleV2.share.BgColorEnum;
import com.obrovan.wireless.articleV2.share.WebViewImageTask;
import com.obrovan.wireless.articleV2.share.presenter.ShareTemplateAppCallJsPresenter;
import com.obrovan.wireless.articleV2.share.presenter.ShareTemplateCallback;
import com.obrovan.wireless.articleV2.share.presenter.ShareTemplateJsCallAppContract;
import com.obrovan.wireless.articleV2.share.presenter.ShareTemplateJsNativeBridge;
import com.obrovan.wireless.articleV2.share.widget.ShareArticleCoverDialog;
import com.obrovan.wireless.articleV2.template.ArticleTemplateManager;
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;

import java.io.File;
import java.util.List;

import jianshu.foundation.callback.ResultCallback;
import jianshu.foundation.util.LogUtil;

/**
 * Use WebView to render shared article or selected paragraph.
 */
public class ShareArticleOrParagraphFragment extends DrawPictureFragment implements
    ShareTemplateJsCallAppContract, ShareTemplateCallback {

  /**
   * Created in onCreateView. Show and hide calls before that do nothing.
   */
  private CancelableProgressDialog loadingDialog;
  /**
   * Built once by initPopup after setCoverList. Popup-related calls do nothing until then.
   */
  private ShareArticleCoverDialog coverPopup;
  private View rootView;
  private AthenaWebView webView;
  private List<ShareArticleCoverModel> coverList;
  private BgColorEnum bgColor;
  /**
   * Chooses how togglePopup presents the cover dialog. It is overwritten from the KEY_TYPE
   * argument in onActivityCreated.
   */
  private int type = 1001;
  private ShareArticleModel article;
  /**
   * Set only when the activity is still attached at the moment the screenshot succeeds.
   */
  private String savedImagePath;
  private ShareTemplateAppCallJsPresenter presenter;
  private WebViewLoadListener webViewLoadListener;

  /**
   * No dayTheme flag is stored here, so setupWebView reads false and picks BLACK unless a caller
   * adds the flag to the arguments.
   */
  public static ShareArticleOrParagraphFragment newInstance(ShareArticleModel article, int type) {
    Bundle args = new Bundle();
    ShareArticleOrParagraphFragment fragment = new ShareArticleOrParagraphFragment();
    args.putSerializable("KEY_DATA", article);
    args.putInt("KEY_TYPE", type);
    fragment.setArguments(args);
    return fragment;
  }

  @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
  private void setupWebView(WebView webView) {
    // The bridge, which also receives this fragment, is exposed to page JavaScript under
    // JsBridgeUtil's bridge name. The presenter uses the same bridge.
    ShareTemplateJsNativeBridge jsBridge = new ShareTemplateJsNativeBridge(getActivity(), new Handler(), this, webView);
    webView.addJavascriptInterface(jsBridge, JsBridgeUtil.INSTANCE.getBRIDGE_NAME());
    webView.setWebViewClient(createWebViewClient());
    // Created only once, so a later setupWebView call keeps the first presenter and its first
    // bridge.
    if (presenter == null) {
      presenter = new ShareTemplateAppCallJsPresenter(this, jsBridge);
    }
    boolean dayTheme = getArguments().getBoolean("dayTheme");
    bgColor = dayTheme ? BgColorEnum.WHITE : BgColorEnum.BLACK;
  }

  public void setPopupTheme(String themeName) {
    if (coverPopup != null) {
      coverPopup.selectPendingCover(themeName);
    }
  }

  /**
   * Sets the theme and the invalid flag (the inverse of available), then re-renders. Nothing
   * happens before onActivityCreated has loaded the article. An OutOfMemoryError during rendering
   * is caught and printed.
   */
  public void applyTheme(String name, boolean available) {
    try {
      if (article != null) {
        article.setTheme(name);
        article.setInvalid(!available);
        renderArticle(article);
      }
    } catch (OutOfMemoryError e) {
      e.printStackTrace();
    }
  }

  public void hideLoadingDialog() {
    if (loadingDialog != null) {
      loadingDialog.dismiss();
    }
  }

  public void setCoverImage(String path) {
    if (presenter != null) {
      presenter.setCoverImage(path);
    }
  }

  public void showLoadingDialog() {
    if (loadingDialog != null) {
      loadingDialog.show();
    }
  }

  public void switchBottomTheme(ShareTemplateRespModel.ShareArticleBottomThemeModel model) {
    if (presenter != null) {
      presenter.switchTheme(model.getName(), model.isAvailable());
    }
  }

  public void updateCameraStatus(boolean enabled) {
    if (presenter != null) {
      presenter.switchCameraStatus(enabled);
    }
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // The dialog exists because onCreateView runs before this callback. It stays up until
    // hideLoadingDialog is called.
    this.showLoadingDialog();
    Bundle bundle = this.getArguments();
    this.getActivity();
    article = (ShareArticleModel) bundle.get("KEY_DATA");
    type = bundle.getInt("KEY_TYPE");
  }

  public void setCoverList(List<ShareArticleCoverModel> coverList) {
    // initPopup builds the dialog only the first time, so later lists are stored but never reach
    // the existing popup.
    this.coverList = coverList;
    initPopup(coverList);
  }

  private void initPopup(List<ShareArticleCoverModel> coverList) {
    if (coverPopup == null && getActivity() != null && !getActivity().isFinishing()) {
      coverPopup = new ShareArticleCoverDialog(getActivity(), coverList);
    }
  }

  public void setPopupCallback(ShareArticleCoverDialog.CoverImageListener callback) {
    if (coverPopup != null) {
      coverPopup.setCoverListener(callback);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Whole-document drawing must be enabled before any WebView is created so the full page can be
    // captured, not just the visible part. That is why this comes before inflation.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      WebView.enableSlowWholeDocumentDraw();
    }
    rootView = inflater.inflate(R.layout.fragment_draw_picture, container, false);
    webView = (AthenaWebView) rootView.findViewById(R.id.browser);
    setupWebView(webView);
    loadingDialog = new CancelableProgressDialog(getActivity(), false);
    return rootView;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (webView != null) {
      webView.removeAllViews();
      webView.destroy();
    }
  }

  @Override
  public void selectImage() {
    this.togglePopup();
  }

  private WebViewClient createWebViewClient() {
    return new HarukiWebViewClient() {
      // Left empty, so the base client's onPageStarted does not run.
      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon) {
      }

      @Override
      public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Reports full progress, but onLoadProgress has an empty body here.
        onLoadProgress(1);
        if (webViewLoadListener != null) {
          webViewLoadListener.onWebViewLoadFinished();
        }
      }

      @Override
      public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // URLs that toRelativeUrl rejects get default handling. Accepted image URLs are served
        // from a downloaded file first, and from the network only when no local copy exists.
        String relativeUrl = toRelativeUrl(url);
        if (TextUtils.isEmpty(relativeUrl)) {
          return super.shouldInterceptRequest(view, url);
        }
        LogUtil.logInfo(ShareArticleOrParagraphFragment.this.TAG, "url " + url + " \nrelativeUrl " + relativeUrl);
        WebResourceResponse response = loadLocalImage(relativeUrl);
        if (response != null) {
          LogUtil.logInfo(ShareArticleOrParagraphFragment.this.TAG, "local file");
        } else {
          LogUtil.logInfo(ShareArticleOrParagraphFragment.this.TAG, "net file");
          response = fetchRemoteImage(relativeUrl);
        }
        return response;
      }
    };
  }

  private void renderArticle(ShareArticleModel article) {
    ArticleTemplateManager instance = ArticleTemplateManager.getInstance();
    String html = instance.renderShareArticle(article);
    loadHtml(html);
  }

  @SuppressLint("CheckResult")
  public void generateImage(final ImagePathListener listener) {
    if (presenter != null) {
      // This only starts the chain. With no presenter nothing happens and the listener is never
      // called.
      presenter.getContentHeight(new ContentHeightCallback(this, listener));
    }
  }

  void generateScreenshot(final ImagePathListener listener, Float contentHeight) {
    //overflow screenshot
    if (contentHeight > 10000) {
      SafeToast.showShort(getActivity(), "内容过长，无法生成图片。建议您返回文章页面直接分享");
      return;
    }
    showLoadingDialog();
    // The height is truncated to an int, so 2480.7 becomes 2480.
    WebViewImageTask task = new WebViewImageTask(webView, bgColor, contentHeight.intValue());
    task.setCallback(new ResultCallback<File>() {
      @Override
      public void success(File file) {
        // The notification and savedImagePath only update while attached. The listener still
        // receives savedImagePath, which otherwise holds its earlier value.
        if (getActivity() != null) {
          savedImagePath = file.getAbsolutePath();
          Intent intent = new Intent(Intent.ACTION_VIEW);
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // On Android N and later, the read grant lets the viewing app open the URI built by
            // parseFile.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
          }
          intent.setDataAndType(UriUtil.Companion.parseFile(file), "image/*");

          String title = getString(R.string.look_over_screenshot);
          String content = getString(R.string.screenshot_save_location, file.getAbsolutePath());
          NotificationHelper.showNotification(title, content, 1109, intent, getActivity());
        }

        if (listener != null) {
          listener.onGetImagePath(true, savedImagePath);
        }
        // The dialog is hidden on both success and failure.
        hideLoadingDialog();
      }

      @Override
      public void fail(File file) {
        if (listener != null) {
          listener.onGetImagePath(false, null);
        }
        hideLoadingDialog();
      }
    });
    task.execute();
  }

  /**
   * When opening, type 1001 shows the dialog at the bottom of rootView and 1002 calls
   * setupContent. Any other type leaves it closed.
   */
  private void togglePopup() {
    if (coverPopup == null) {
      return;
    }
    if (coverPopup.isShowing()) {
      coverPopup.dismiss();
    } else {
      switch (type) {
        case 1001:
          coverPopup.showAtBottom(rootView);
          break;
        case 1002:
          coverPopup.setupContent(rootView);
          break;
      }
    }
  }

  private void loadHtml(String html) {
    WebView mWebView = webView;
    // Relative references in the HTML resolve against this base, whose host prefix toRelativeUrl
    // later strips. The hook call receives the same arguments.
    mWebView.loadDataWithBaseURL("https://www.articles.example" + "///android_asset/", html, "text/html", "utf-8", null);
    JSHookAop.loadDataWithBaseURL(mWebView, "https://www.articles.example" + "///android_asset/", html, "text/html", "utf-8", null);
  }

  public void onLoadProgress(int progress) {
  }

  /**
   * Called from onPageFinished each time a page finishes loading.
   */
  public interface WebViewLoadListener {

    void onWebViewLoadFinished();
  }

  public void setWebViewLoadListener(WebViewLoadListener listener) {
    webViewLoadListener = listener;
  }
}
