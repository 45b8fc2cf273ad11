package com.obrovan.wireless.editor.widget.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONArray;
import org.json.JSONObject;

import jianshu.foundation.util.LogUtil;

/**
 * The editor page of EditorV19Activity on the system WebView: calls go to the page's Maleskine and
 * ZSSEditor objects, and the page answers through the bridge named "Android", whose replies reach
 * the EditorDelegate on the main thread.
 */
@SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
public class EditorV19WebView extends WebView {
    private static final String TAG = "EditorV19WebView";
    private static final String TITLE_ID = "zss_field_title";
    private static final String CONTENT_ID = "zss_field_content";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Activity activity;
    private EditorDelegate delegate;
    private boolean isNightMode;
    private boolean isMarkdownMode;
    private boolean isPreview;
    private String currentElementID = "";
    private String selectedText = "";
    private int imageStatus;
    private ContentStyle styles = new ContentStyle();

    public EditorV19WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(Activity activity, EditorDelegate delegate, boolean isNightMode, boolean isMarkdownMode, boolean isPreview) {
        this.activity = activity;
        this.delegate = delegate;
        this.isNightMode = isNightMode;
        this.isMarkdownMode = isMarkdownMode;
        this.isPreview = isPreview;
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, final String url) {
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        delegate.onPageLoaded(url);
                    }
                });
            }
        });
        addJavascriptInterface(new Bridge(), "Android");
        loadUrl("file:///android_asset/editor.html");
    }

    // Page calls run on the main thread; results come back through the bridge.
    private void callPage(final String script) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                try {
                    evaluateJavascript(script, null);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // A JavaScript string literal of text.
    private static String quote(String text) {
        return JSONObject.quote(text == null ? "" : text);
    }

    private void runOnMain(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public void setArticleTitle(String title) {
        callPage("Maleskine.setTitle(" + quote(title) + ");");
    }

    public void setArticleContent(String content) {
        callPage("Maleskine.setContent(" + quote(content) + ");");
    }

    public void setMarkdownMode(boolean isMarkdownMode) {
        this.isMarkdownMode = isMarkdownMode;
        callPage(isMarkdownMode ? "Maleskine.setMarkdownMode();" : "Maleskine.setRichTextMode();");
    }

    public void setNightMode(boolean isNightMode) {
        this.isNightMode = isNightMode;
        callPage("Maleskine.setNightMode(" + isNightMode + ");");
    }

    public void setPreviewState(boolean isPreview) {
        this.isPreview = isPreview;
        callPage(isPreview ? "Maleskine.enterPreviewMode();" : "Maleskine.exitPreviewMode();");
    }

    public boolean isPreviewMode() {
        return isPreview;
    }

    public boolean isMarkdownMode() {
        return isMarkdownMode;
    }

    public void turnActiveSelectionMonitorOn() {
        callPage("ZSSEditor.turnActiveSelectionMonitorOn();");
    }

    public void callGetArticleTitle() {
        callPage("Maleskine.getTitle();");
    }

    public void callGetArticleContent() {
        callPage("Maleskine.getContent();");
    }

    public void callGetCurrentImageStatus() {
        callPage("Maleskine.getImageStates();");
    }

    public void callGetImagesCount() {
        callPage("ZSSEditor.getImagesCount();");
    }

    public void callGetSelectText() {
        callPage("ZSSEditor.getSelectedText();");
    }

    // html is spliced in as a JavaScript expression, e.g. "'#'".
    public void callInsertHtml(String html) {
        callPage("ZSSEditor.insertHTML(" + html + ");");
    }

    public void callInsertLink(String url, String title, boolean forEditing) {
        callPage("ZSSEditor." + (forEditing ? "updateLink(" : "insertLink(") + quote(url) + "," + quote(title) + ");");
    }

    public void callInsertRuleLine() {
        callPage("ZSSEditor.setHorizontalRule();");
    }

    public void callInsertUploadingImagePlaceholder(String imageId, String localUrl) {
        callPage("ZSSEditor.insertUploadingImagePlaceholder(" + quote(imageId) + "," + quote(localUrl) + ");");
    }

    public void callUpdateUploadingImagePlaceholder(String imageId, String url, String thumbUrl, String caption) {
        callPage("ZSSEditor.updateUploadingImagePlaceholder(" + quote(imageId) + "," + quote(url) + "," + quote(thumbUrl) + "," + quote(caption) + ");");
    }

    public void callSetUploadingProgressOfImage(String imageId, int progress) {
        callPage("ZSSEditor.setProgressOnImage(" + quote(imageId) + "," + progress + ");");
    }

    public void callMarkImageUploadFailed(String imageId, String message) {
        callPage("ZSSEditor.markImageUploadFailed(" + quote(imageId) + "," + quote(message) + ");");
    }

    public void callUnmarkImageUploadFailed(String imageId) {
        callPage("ZSSEditor.unmarkImageUploadFailed(" + quote(imageId) + ");");
    }

    public void callRemoveImageWithID(String imageId) {
        callPage("ZSSEditor.removeImage(" + quote(imageId) + ");");
    }

    public void callUndo() {
        callPage("ZSSEditor.undo();");
    }

    public void callRedo() {
        callPage("ZSSEditor.redo();");
    }

    public void callSetFontBold() {
        callPage("ZSSEditor.setBold();");
    }

    public void callSetFontItalic() {
        callPage("ZSSEditor.setItalic();");
    }

    public void callSetFontStrikethrough() {
        callPage("ZSSEditor.setStrikeThrough();");
    }

    public void callSetBlockquote() {
        callPage("ZSSEditor.setBlockquote();");
    }

    public void callSetHeader(int level) {
        callPage("ZSSEditor.setHeading(\"h" + level + "\");");
    }

    public void callSetNormalParagraph() {
        callPage("ZSSEditor.setParagraph();");
    }

    public boolean isCurrentElementIdEqTitle() {
        return TITLE_ID.equals(currentElementID);
    }

    public boolean isCurrentElementIdEqContent() {
        return CONTENT_ID.equals(currentElementID);
    }

    public String getSelectedText() {
        return selectedText;
    }

    public int imageStatus() {
        return imageStatus;
    }

    public boolean isBold() {
        return styles.bold;
    }

    public boolean isItalic() {
        return styles.italic;
    }

    public boolean isStrikethrough() {
        return styles.strikethrough;
    }

    public boolean isBlockQuote() {
        return styles.blockquote;
    }

    public boolean isLink() {
        return styles.link;
    }

    public boolean isHead1() {
        return styles.header == 1;
    }

    public boolean isHead2() {
        return styles.header == 2;
    }

    public boolean isHead3() {
        return styles.header == 3;
    }

    public boolean isHead4() {
        return styles.header == 4;
    }

    public void focusOnContent() {
        requestFocus();
        showKeyboard();
        callPage("ZSSEditor.focusOnContent();");
    }

    public void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
    }

    public void hideKeyboard() {
        View focus = activity == null ? null : activity.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(focus != null ? focus.getWindowToken() : getWindowToken(), 0);
    }

    private static String[] toArray(String json) {
        try {
            JSONArray array = new JSONArray(json);
            String[] result = new String[array.length()];
            for (int i = 0; i < result.length; i++) {
                result[i] = array.getString(i);
            }
            return result;
        } catch (Exception e) {
            return new String[0];
        }
    }

    /**
     * The page's replies. Each one is handed to the delegate on the main thread.
     */
    public class Bridge {
        @JavascriptInterface
        public void init() {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    delegate.onInit();
                }
            });
        }

        @JavascriptInterface
        public void getTitle(final String title) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    delegate.onGetTitle(title == null ? "" : title);
                }
            });
        }

        @JavascriptInterface
        public void getContent(final String content) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    delegate.onGetContent(content == null ? "" : content);
                }
            });
        }

        @JavascriptInterface
        public void getWordage(final int count) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    delegate.onGetWordage(count);
                }
            });
        }

        @JavascriptInterface
        public void log(final String text) {
            LogUtil.logInfo(TAG, "page: " + text);
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    delegate.onLog(text);
                }
            });
        }

        // Each argument is a JSON array of image ids.
        @JavascriptInterface
        public void onGetImageStatus(String loaded, String loading, String failed) {
            final String[] done = toArray(loaded), pending = toArray(loading), bad = toArray(failed);
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    delegate.onGetImageStatus(done, pending, bad);
                }
            });
        }

        @JavascriptInterface
        public void onGetImagesCount(final int count) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    delegate.onGetImagesCount(count);
                }
            });
        }

        @JavascriptInterface
        public void onSelectionChanged(final String elementId, final String text, final int offsetY, final int lineHeight) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    currentElementID = elementId == null ? "" : elementId;
                    selectedText = text == null ? "" : text;
                    delegate.onGetSelectionInfo(selectedText, offsetY, lineHeight, true);
                }
            });
        }

        // styles is "~"-separated tags such as "bold~italic~h2~blockquote~link".
        @JavascriptInterface
        public void onSelectionStyles(final String params) {
            final ContentStyle style = new ContentStyle();
            for (String tag : (params == null ? "" : params).split("~")) {
                if ("bold".equals(tag)) {
                    style.bold = true;
                } else if ("italic".equals(tag)) {
                    style.italic = true;
                } else if ("strikeThrough".equals(tag)) {
                    style.strikethrough = true;
                } else if ("blockquote".equals(tag)) {
                    style.blockquote = true;
                } else if ("link".equals(tag)) {
                    style.link = true;
                } else if (tag.matches("h[1-6]")) {
                    style.header = tag.charAt(1) - '0';
                }
            }
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    styles = style;
                    delegate.onGetSelectionStyles(style);
                }
            });
        }

        @JavascriptInterface
        public void onSelectText(final String text) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    selectedText = text == null ? "" : text;
                    delegate.onGetSelectionText(selectedText);
                }
            });
        }

        @JavascriptInterface
        public void onInput() {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    delegate.onInput();
                }
            });
        }

        @JavascriptInterface
        public void onTap() {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    delegate.onTap();
                }
            });
        }

        // status: 1 uploading, 2 uploaded, 3 failed.
        @JavascriptInterface
        public void onTapImage(final String imageId, final String url, final int status) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    imageStatus = status;
                    delegate.onTapImage(imageId, url);
                }
            });
        }

        @JavascriptInterface
        public void onTapLink(final String url, final String title) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    delegate.onTapLink(url, title);
                }
            });
        }
    }

    public static class ContentStyle {
        public boolean bold;
        public boolean italic;
        public boolean strikethrough;
        public boolean blockquote;
        public boolean link;
        public int header;

        @Override
        public String toString() {
            return "bold=" + bold + " italic=" + italic + " strike=" + strikethrough + " quote=" + blockquote
                    + " link=" + link + " h=" + header;
        }
    }

    public interface EditorDelegate {
        void onGetTitle(String title);

        void onGetContent(String markdown);

        void onGetWordage(int count);

        void onLog(String text);

        void onGetImageStatus(String[] loaded, String[] loading, String[] failed);

        void onGetImagesCount(int count);

        void onGetSelectionInfo(String text, int offsetY, int lineHeight, boolean shouldCallGetSelectionStyles);

        void onGetSelectionStyles(ContentStyle style);

        void onGetSelectionText(String text);

        void onInit();

        void onInput();

        void onTap();

        void onTapImage(String imageId, String url);

        void onTapLink(String url, String title);

        void onPageLoaded(String url);
    }
}
