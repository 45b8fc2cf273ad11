/*
 * Renders a whole article, or a preview of one, into a WebView from the template_full.html asset
 * so it can be captured as a picture to share. A factory puts either a full article or a preview
 * plus author name into the arguments. onCreateView sets up the WebView and a loading dialog, and
 * onActivityCreated fills the template placeholders and loads the HTML. When the page finishes
 * loading, the WebViewClient runs the page scripts for the footer and for day or night mode, then
 * dismisses the dialog, while image requests are served from the local cache or downloaded.
 * saveImage hands the WebView and the current theme to SavePictureTask and reports the file
 * through a notification and the listener.
 */
package com.sybevik.jianshu.ui.articledetail.share.picture;

import android.content.Intent;
import android.net.Uri;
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
import com.sybevik.jianshu.common.widget.dialog.LoadingDialog2;
import com.sybevik.jianshu.core.http.models.ArticlePreviewRB;
import com.sybevik.jianshu.core.http.models.ArticleRB;
import com.sybevik.jianshu.support.interfaces.ICallBack;
import com.obrovan.haruki.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import jianshu.foundation.util.Logger;

public class DrawArticleFragment extends DrawPictureFragment {

    private WebView browser;

    /**
     * Current day or night mode; setupWebView sets it from the dayTheme argument, setBackground
     * changes it, and saveImage passes it to SavePictureTask.
     */
    private BackgroundColor theme = BackgroundColor.WHITE;

    /**
     * Full article read from the "data" argument; it stays null when the fragment was created from
     * a preview.
     */
    private ArticleRB article;

    private LoadingDialog2 loadingDialog;
    /**
     * Absolute path of the last saved picture, set only when a save succeeds.
     */
    private String savedImagePath;

    /**
     * Stores the full article under "data", so onActivityCreated takes the article branch because
     * that key is non-null.
     */
    public static DrawPictureFragment newInstance(ArticleRB article, boolean dayTheme) {
        DrawPictureFragment f = new DrawArticleFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", article);
        bundle.putBoolean("dayTheme", dayTheme);
        f.setArguments(bundle);
        return f;
    }

    /**
     * Leaves "data" unset, so onActivityCreated falls through to the preview branch and uses the
     * given author name instead of one taken from an article.
     */
    public static DrawPictureFragment newInstance(ArticlePreviewRB articlePreviewRB, String authorName, boolean dayTheme) {
        DrawPictureFragment f = new DrawArticleFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("articlePreviewRB", articlePreviewRB);
        bundle.putString("authorName", authorName);
        bundle.putBoolean("dayTheme", dayTheme);
        f.setArguments(bundle);
        return f;
    }


    /**
     * Uses the slug of the article field, which onActivityCreated sets from the arguments.
     */
    @Override
    protected String initJoinPoints() {
        return "http://www.writing.example/p/" + article.slug;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // From API 21 the WebView otherwise draws only what is visible; this call makes it render
        // the whole document so a capture covers the full article, and it has to run before the
        // WebView below is inflated.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
           WebView.enableSlowWholeDocumentDraw();
        }

        View view = inflater.inflate(R.layout.fragment_draw_picture, container, false);
        browser = (WebView) view.findViewById(R.id.browser);
        // The arguments must already be set, since setupWebView reads dayTheme from them.
        setupWebView(browser);

        loadingDialog = new LoadingDialog2(getActivity(), false);

        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The dialog stays up until onPageFinished dismisses it, or until the catch below does.
        loadingDialog.show();

        Bundle bundle = getArguments();
        article = (ArticleRB) bundle.get("data");

        // Reading the template and building the HTML for a long article can run out of memory; the
        // error is caught so the dialog is not left showing.
        try {
            if (article != null) {
                loadArticle(article);
            } else {
                ArticlePreviewRB articlePreviewRB = (ArticlePreviewRB) bundle.get("articlePreviewRB");
                String authorName = bundle.getString("authorName");
                loadArticlePreview(articlePreviewRB, authorName);
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The dialog may still be showing if the page never finished loading.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (browser != null) {
            browser.removeAllViews();
            browser.destroy();
        }
    }

    @Override
    public void setBackground(BackgroundColor bgColor) {
        // Stored first so that later page loads and saveImage use the new mode.
        theme = bgColor;
        applyBackground(bgColor);
    }


    @Override
    public void showFooter(int type) {
        // The type argument does not change which script runs.
        browser.loadUrl("javascript:showNormalFooter()");
    }

    @Override
    public void saveImage(final OnImageGeneratedListener onImageGeneratedListener) {
        // The current theme goes to the task together with the WebView, so a mode chosen through
        // setBackground carries into the saved picture.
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
                // The task reports back later, when the fragment may be detached; getString and
                // the notification need an attached activity, so they are skipped then, but the
                // listener below is still told.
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

            // On failure the listener gets false and a null path, and nothing is shown to the user
            // here.
            public void onSaveFailure(File file) {
                if (onImageGeneratedListener != null) {
                        onImageGeneratedListener.onImageGenerated(false, null);

                }
            }
        });
        savePictureFromWebViewTask.execute();
    }

    private void setupWebView(WebView browser) {
        WebSettings settings = browser.getSettings();
        // JavaScript is needed for the javascript: calls that set the footer and the day or night
        // mode.
        settings.setJavaScriptEnabled(true); //open js
        // A dayTheme of true gives WHITE and false gives BLACK; this runs from onCreateView, so it
        // replaces the field's WHITE default before the page loads.
        theme = getArguments().getBoolean("dayTheme") ? BackgroundColor.WHITE : BackgroundColor.BLACK;

        browser.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The footer and mode scripts can only run once the page exists, so they are
                // issued here after each load.
                showFooter(1);
                applyBackground(theme);
                // The dialog is dismissed 500 ms after the load finishes rather than at once.
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                    }
                }, 500L);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                WebResourceResponse webResourceResponse;
                // A null or empty key means the address is not a URL that can be fetched, so the
                // WebView loads it normally.
                final String relativeUrl = buildCacheKey(url);
                if (TextUtils.isEmpty(relativeUrl)) {
                    return super.shouldInterceptRequest(view, url);
                } else {
                    Logger.debug(simpleName, "url " + url + " \nrelativeUrl " + relativeUrl);
                }
                // The cache is tried first, and downloadImage only when no cached file could be
                // opened; if that also returns null, the WebView loads the resource itself.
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

    private void applyBackground(BackgroundColor bgColor) {
        Logger.debug(TAG, "mBrowser == null " + (browser == null));
        // Values other than WHITE and BLACK issue no script.
        if (bgColor == BackgroundColor.WHITE) {
            browser.loadUrl("javascript:setDayMode()");
        } else if (bgColor == BackgroundColor.BLACK) {
            browser.loadUrl("javascript:setNightMode()");
        }
    }


    private void loadArticle(ArticleRB article) {
        // Placeholders are filled in place on the same builder, and each replace changes only the
        // first occurrence.
        StringBuilder template = AssetUtil.readAsset(getActivity(), "template_full.html", "UTF-8");
        replaceTitle(template, article.title);
        // The full article's mobile content is cut down to its content block, while the preview
        // path wraps its content instead.
        replaceDryContent(template, article.mobile_content);
        replaceAuthorName(template, getAuthorName(article));
        // Full articles show last_compiled_at, while previews show content_updated_at.
        replaceTime(template, article.last_compiled_at);
        loadHtml(template);
    }


    private void loadArticlePreview(final ArticlePreviewRB articlePreviewRB, final String authorName) {


        StringBuilder template = AssetUtil.readAsset(getActivity(), "template_full.html", "UTF-8");
        replaceTitle(template, articlePreviewRB.title);
        replaceContent(template, articlePreviewRB.mobile_content);
        replaceAuthorName(template, authorName);
        replaceTime(template, articlePreviewRB.content_updated_at);
        loadHtml(template);

    }

    private void replaceTitle(StringBuilder template, String title) {
        String placeHolder = "{{top_title}}";
        int startIndex = template.indexOf(placeHolder);
        // The title is HTML-escaped so characters such as < or & show as text, not markup.
        template.replace(startIndex, startIndex + placeHolder.length(), TextUtils.htmlEncode(title));
    }

    private void replaceDryContent(StringBuilder template, String mobile_content) {
        String content = extractContent(mobile_content);
        String placeHolder = "{{{content}}}";
        int startIndex = template.indexOf(placeHolder);
        // Content is inserted unescaped because it is already HTML.
        template.replace(startIndex, startIndex + placeHolder.length(), content);
    }

    private void replaceContent(StringBuilder template, String mobile_content) {
        // Preview content gets the same content div that extractContent keeps for full articles.
        String content = "<div class=\"content\">" + mobile_content + "</div>";
        String placeHolder = "{{{content}}}";
        int startIndex = template.indexOf(placeHolder);
        template.replace(startIndex, startIndex + placeHolder.length(), content);
    }

    /**
     * Returns the text from the start of the content div up to, but not including, the first
     * <script src=. For '<p>a</p><div class="content">B</div><script src=x>' the result is '<div
     * class="content">B</div>'. Both markers are expected to be present, with the div first.
     */
    private String extractContent(String mobile_content) {
        String indexKeyOfStart = "<div class=\"content\">";
        String indexKeyOfEnd = "<script src=";

        int startIndex = mobile_content.indexOf(indexKeyOfStart);
        int endIndex = mobile_content.indexOf(indexKeyOfEnd);

        return mobile_content.substring(startIndex, endIndex);
    }

    private String getAuthorName(ArticleRB article) {
        String authorName = "";
        // Falls back to an empty name when the notebook or its user is missing.
        if (article.notebook != null && article.notebook.user != null) {
            authorName = article.notebook.user.getNickname();
        }
        return authorName;
    }

    private void replaceAuthorName(StringBuilder template, String authorName) {
        String placeHolder = "{{author_name}}";
        int startIndex = template.indexOf(placeHolder);
        // An empty or null name becomes an empty string, so htmlEncode only ever sees real text.
        template.replace(startIndex, startIndex + placeHolder.length(), TextUtils.isEmpty(authorName) ? "" : TextUtils.htmlEncode(authorName));
    }

    private void replaceTime(StringBuilder template, long last_compiled_at) {
        String placeHolder = "{{time}}";
        int startIndex = template.indexOf(placeHolder);
        // The timestamp is in seconds, and multiplying by 1000 gives milliseconds, so 60 becomes
        // 60000 before formatting.
        String time = formatDate(last_compiled_at * 1000);
        template.replace(startIndex, startIndex + placeHolder.length(), time);
    }

    private String formatDate(long timeInMilliseconds) {
        // Formats as year.month.day in the default locale and time zone, using a new formatter on
        // each call.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
        Date date = new Date(timeInMilliseconds);
        return sdf.format(date);
    }

    private void loadHtml(StringBuilder replacedText) {
        // The asset base URL lets relative links in the template resolve to files in the app's
        // assets.
        browser.loadDataWithBaseURL(assetBaseUrl, replacedText.toString(), "text/html", "utf-8", null);
    }
    private final static String TAG = DrawArticleFragment.class.getSimpleName();
}
