/*
 * Hosts an HTML editor page loaded from editor.html inside a Crosswalk XWalkView and connects Java
 * and JavaScript in both directions. Java drives the page by building script strings that call
 * ZSSEditor or Maleskine functions, escaping any string arguments with __regularizeString__, and
 * evaluating them. The page answers through a bridge object registered as "Android". Each bridge
 * method stores its payload in a field or in the static CurrentStyles and posts a prebuilt
 * Runnable to the view's handler, which then calls the WebViewDelegate. initial must run before
 * anything else: it configures settings, installs the UI client that binds AndroidDelegate to the
 * bridge once loading stops, registers the bridge and loads the page. The view stays invisible
 * until the page calls Android.init, and title, content and image-status replies are joined
 * through three flags before onGetContentAndTitle fires.
 */
package com.obrovan.wireless.editor.widget.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.sybevik.jianshu.common.AppContext;
import com.sybevik.jianshu.common.util.SafeToast;
import com.sybevik.jianshu.jseditor.R;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jianshu.foundation.bus.BusinessBus;
import jianshu.foundation.util.LogUtil;

import org.xwalk.core.JavascriptInterface;
import org.xwalk.core.XWalkUIClient;
import org.xwalk.core.XWalkView;
import org.xwalk.core.internal.XWalkSettings;

/**
 * Each instance has its own fields, but EditorSettings and CurrentStyles are static. Listener
 * flags and the last reported selection styles are therefore shared by every instance in the
 * process.
 */
@SuppressLint({"SetJavaScriptEnabled", "ClickableViewAccessibility"})
public class EditorWebView extends XWalkView {
    private static final String TAG = "Editor JS";
    // Stays null until setDelegate. Every onXW* handler checks it, so replies that arrive earlier
    // are dropped and their join flags are not set.
    private WebViewDelegate delegate = null;
    // Assigned only in initial. showKeyboard and hideKeyboard cast it to Activity, and onXWPaste
    // reads the clipboard through it, so these need initial to have run with an Activity context.
    private Context context;
    // Becomes true only in onXWEditorReady, after the page calls Android.init. Until then every
    // page-load-stopped event re-runs the binding script, setNightMode only stores its value, and
    // pause and resume leave visibility alone.
    private boolean isEditorReady = false;
    // Last title and content pushed by the page; the posted runnables read these fields when they
    // run, not when they were posted.
    private String articleTitle = "";
    private String articleContent = "";

    // Only onXWInput and the setArticle* methods write this; isSaved, isSaving and isUnsaved each
    // compare it against one code.
    private int articleSaveStatus = 0;//0:保存成功 1:正在保存 2:未保存
    // Changed only through setPreviewState, which ignores requests unless markdown mode is on.
    private boolean isPreview = false;
    private boolean isMarkdown = false;
    private boolean isNightMode = false;
    // Join flags for onGetContentAndTitle. Each is set when its reply reaches the delegate, and
    // cleared by the matching request method or after the joined callback fires.
    private boolean onGetedTitle = false;
    private boolean onGetedContent = false;
    private boolean onGetedImgStatus = false;
    // When true, the joined callback also waits for an image-status reply; it is cleared only
    // after a three-way join completes.
    private boolean detectImgAllUpload = false;
    // Element id from the last onSelectionChanged message with a non-empty id; getCurrentFieldType
    // maps it to TITLE or CONTENT.
    private String currentElementID = "";
    // yOffset and lineHeight hold the integers the page reported with the same selection message,
    // 0 until the first one.
    private int yOffset = 0;
    private int lineHeight = 0;
    // Cached selection state; a selection-changed event is posted only when a new message flips
    // it.
    private boolean hasSelection = false;
    private int uploadedImageCounts = 0;
    // Each array stays null until the first onGetImageStatus reply, so callGetCurrentImageStatus
    // must have been answered before isImagesUploaded is used.
    private String[] loadedImages, loadingImages, failedImages;
    // The bridge methods hand work to the view's handler through these runnables, so delegate
    // calls do not run inside the bridge call itself. Focusing the title comes before marking the
    // editor ready, so the caret is in the title by the time onInit runs.
    private Runnable fireOnEditorReady = new Runnable() {
        @Override
        public void run() {
            focusOnTitle();
            onXWEditorReady();
        }
    };
    private Runnable fireOnGetArticleTitle = new Runnable() {
        @Override
        public void run() {
            onXWEditorGetArticleTitle();
        }
    };
    private Runnable fireOnGetArticleContent = new Runnable() {
        @Override
        public void run() {
            onXWEditorGetArticleContent();
        }
    };
    private Runnable fireOnGetSelectionInfo = new Runnable() {
        @Override
        public void run() {
            onXWEditorGetSelectionInfo();
        }
    };
    private Runnable fireOnSelectionChanged = new Runnable() {
        @Override
        public void run() {
            // Reads the field when it runs, not when it was posted, so if two changes land before
            // it runs both posts report the latest value.
            onXWEditorSelectionChanged(hasSelection);
        }
    };
    private Runnable fireOnGetSelectionStyles = new Runnable() {
        @Override
        public void run() {
            onXWEditorGetSelectionStyles();
        }
    };
    private Runnable fireOnGetImageCounts = new Runnable() {
        @Override
        public void run() {
            // Like fireOnSelectionChanged, this reports whatever count is stored at run time.
            onXWEditorGetImagesCount(uploadedImageCounts);
        }
    };
    private Runnable fireOnInput = new Runnable() {
        @Override
        public void run() {
            onXWInput();
        }
    };
    private Runnable fireOnTap = new Runnable() {
        @Override
        public void run() {
            onXWTap();
        }
    };
    private Runnable fireOnPaste = new Runnable() {
        @Override
        public void run() {
            onXWPaste();
        }
    };
    private Runnable fireOnGetImageStatus = new Runnable() {
        @Override
        public void run() {
            onXWEditorGetImageStatus();
        }
    };
    // Mirrors ZSSEditor.usingActiveMonitor as last set by turnActiveSelectionMonitorOn or
    // turnActiveSelectionMonitorOff.
    private boolean isUsingActiveMonitor = false;

    // Neither constructor configures anything; initial must be called before the editor can be
    // used.
    public EditorWebView(Context context, Activity activity) {
        super(context, activity);
    }

    public EditorWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Every Java-to-page call goes through here. The script runs with no result callback, and any
    // Throwable is printed and posted on BusinessBus with the exception as payload instead of
    // being thrown to the caller.
    private void __callPage__(String script) {
        try {
            evaluateJavascript(script, null);
        } catch (Throwable e) {
            e.printStackTrace();
            BusinessBus.post(null, "mainApps/postException2Bugly", e);
        }
    }

    // Builds a no-argument call; for example, "undo" becomes ZSSEditor.undo();.
    private void __callScript__(String fun) {
        __callPage__("ZSSEditor." + fun + "();");
    }

    // args is inserted as raw JavaScript. Callers must quote and escape string arguments
    // themselves, as the call* methods do with __regularizeString__.
    private void __callScript__(String fun, String args) {
        __callPage__("ZSSEditor." + fun + "(" + args + ");");
    }

    /**
     * Escapes backslashes, quotes and newlines for use inside a JS string literal and drops
     * whitespace other than spaces, ideographic spaces, tabs and line breaks.
     */
    private static String __regularizeString__(String text) {
        // backslash is the regex for one backslash, and escapedBackslash is a replacement that
        // writes two.
        String backslash = ("\\\\"), escapedBackslash = ("\\\\\\\\"), empty = ("");
        // Backslashes are doubled first, so the backslashes added for quotes and line breaks are
        // not doubled again. Example: a"b, a newline, then c becomes a\"b\nc. Tabs pass through
        // unchanged.
        String result = text.replaceAll(backslash, escapedBackslash).replaceAll("\"", "\\\\\"").replaceAll("\n", "\\\\n")
                .replaceAll("\r", "\\\\r");
        // p matches any whitespace Java's default \s knows, and p2 lists the characters to keep.
        // Line breaks are already escaped above, so with the default \s the characters this loop
        // removes are vertical tab and form feed.
        Pattern p = Pattern.compile("\\s");
        Pattern p2 = Pattern.compile("[\u3000\n\t\r ]");
        Matcher m = p.matcher(result);
        String groupText;
        // m keeps scanning the string as it was before the loop; reassigning result does not reset
        // it. A repeated match of the same character only repeats a replaceAll that has nothing
        // left to remove.
        while (m.find()) {
            groupText = m.group();
            if (!p2.matcher(groupText).find()) {
                result = result.replaceAll(groupText, empty);
            }
        }

        return result;
    }

    // Each call* method below sends exactly one script to the page and returns without waiting;
    // any result comes back later through the bridge.
    public void callCancelLink() {
        __callScript__("unlink");
    }

    public void callCancelRemoveCurrentImage() {
        this.__callScript__("cancelRemoveCurrentImage");
    }

    // Asks the page to re-send the current selection; the reply is handled by the bridge's
    // onSelectionChanged.
    public void callCurrentSelectionStatus() {
        this.__callPage__("ZSSEditor.selectionChangedCallback(true);");
    }

    // The answer comes back as a ~-separated token list to the bridge's onSelectionStyles, which
    // rebuilds CurrentStyles.
    public void callCurrentSelectionStyles() {
        this.__callPage__("ZSSEditor.sendEnabledStyles(true);");
    }

    // Clearing the flag makes a pending onGetContentAndTitle wait for this fresh content rather
    // than use an earlier reply.
    public void callGetContent() {
        onGetedContent = false;
        this.__callPage__("Maleskine.getContent();");
    }

    // Replies can arrive in any order, and each of the three handlers checks the flags. Example
    // with detectImgAllUpload true: the title arrives and only onGetedTitle is set; the content
    // arrives, but the image flag is still false; the image status arrives, all three are true, so
    // onGetContentAndTitle fires once and the flags reset.
    public void callGetContentAndTitle(boolean detectImgAllUpload) {
        this.detectImgAllUpload = detectImgAllUpload;
        this.onGetedContent = false;
        this.onGetedTitle = false;
        this.onGetedImgStatus = false;

        this.__callPage__("Maleskine.getTitle();");
        this.__callPage__("Maleskine.getContent();");
        // The image state is requested only in detect mode, matching the three-flag check in the
        // handlers.
        if (detectImgAllUpload == true) {
            this.callGetCurrentImageStatus();
        }
    }

    // Answered through the bridge's onGetImageStatus, which fills the three image arrays.
    public void callGetCurrentImageStatus() {
        this.__callPage__("Maleskine.getImageStates();");
    }

    // The count comes back through the bridge's onGetImagesCount and is delivered to
    // delegate.onGetImagesCount.
    public void callGetImagesCount() {
        this.__callPage__("ZSSEditor.getImagesCount();");
    }

    public void callGetTitle() {
        this.onGetedTitle = false;
        this.__callPage__("Maleskine.getTitle();");
    }

    // Example: the url a"b is sent as the argument "a\"b".
    public void callInsertImage(String url) {
        String quotedUrl = "\"" + this.__regularizeString__(url) + "\"";
        this.__callScript__("insertImage", quotedUrl);
    }

    // width and height are appended unquoted, as JavaScript numbers; for example 640 and 480 give
    // ... ,"local",640,480.
    public void callInsertImage(String url, String caption, String imageId, String localUrl, int width, int height) {
        this.__callScript__("insertImage", "\"" + this.__regularizeString__(url) + "\",\"" + this.__regularizeString__
                (caption) + "\",\"" + this.__regularizeString__(imageId) + "\",\"" + this.__regularizeString__(localUrl)
                + "\"," + width + "," + height);
    }

    public void callInsertImage(String url, String caption, String imageId) {
        this.__callScript__("insertImage", "\"" + this.__regularizeString__(url) + "\",\"" + this.__regularizeString__
                (caption) + "\",\"" + this.__regularizeString__(imageId) + "\"");
    }

    public void callInsertImage(String url, String caption) {
        this.__callScript__("insertImage", "\"" + this.__regularizeString__(url) + "\",\"" + this.__regularizeString__
                (caption) + "\"");
    }

    public void callInsertLink(String url, String title) {
        String quotedUrl = "\"" + this.__regularizeString__(url) + "\"";
        String quotedTitle = "\"" + this.__regularizeString__(title) + "\"";
        this.__callScript__("insertLink", quotedUrl + "," + quotedTitle);
    }

    // quote supplies only the first opening quote; the other quotes are written literally in the
    // concatenation.
    public void callInsertLocalImage(String imageId, String localUrl) {
        String quote = "\"";
        this.__callScript__("insertLocalImage", quote + this.__regularizeString__(imageId) + "\",\"" + this
                .__regularizeString__(localUrl) + "\"");
    }

    public void callInsertRuleLine() {
        this.__callScript__("setHorizontalRule");
    }

    public void callMarkImageUploadFailed(String imageId, String message) {
        this.__callScript__("markImageUploadFailed", "\"" + this.__regularizeString__(imageId) + "\",\"" + this
                .__regularizeString__(message) + "\"");
    }

    public void callQuickLink() {
        __callScript__("quickLink");
    }

    public void callRedo() {
        this.__callScript__("redo");
    }

    public void callRemoveCurrentImage() {
        this.__callScript__("removeCurrentImageWithURL");
    }

    // The id is escaped and quoted like every string argument, so an id containing a quote still
    // forms one JavaScript string.
    public void callRemoveImageWithID(String imageId) {
        this.__callScript__("removeImage", "\"" + this.__regularizeString__(imageId) + "\"");
    }

    public void callRemoveParagraphFormat() {
        this.__callScript__("removeFormating");
    }

    public void callReplaceLocalImageWithRemoteImage(String localUrl, String remoteUrl, String imageId, String caption) {
        this.__callScript__("replaceLocalImageWithRemoteImage", "\"" + this.__regularizeString__(localUrl) + "\",\"" +
                this.__regularizeString__(remoteUrl) + "\",\"" + this.__regularizeString__(imageId) + "\",\"" + this
                .__regularizeString__(caption) + "\"");
    }

    public void callReplaceLocalImageWithRemoteImage(String localUrl, String remoteUrl, String imageId) {
        this.__callScript__("replaceLocalImageWithRemoteImage", "\"" + this.__regularizeString__(localUrl) + "\",\"" +
                this.__regularizeString__(remoteUrl) + "\",\"" + this.__regularizeString__(imageId) + "\"");
    }

    public void callReplaceLocalImageWithRemoteImage(String localUrl, String remoteUrl) {
        this.__callScript__("replaceLocalImageWithRemoteImage", "\"" + this.__regularizeString__(localUrl) + "\",\"" +
                this.__regularizeString__(remoteUrl) + "\"");
    }

    public void callSetBackgroundColor(String color) {
        this.__callScript__("setBackgroundColor", "\"" + this.__regularizeString__(color) + "\"");
    }

    public void callSetBlockquote() {
        this.__callScript__("setBlockquote");
    }

    public void callSetFontBold() {
        this.__callScript__("setBold");
    }

    public void callSetFontItalic() {
        this.__callScript__("setItalic");
    }

    public void callSetFontStrikethrough() {
        this.__callScript__("setStrikeThrough");
    }

    public void callSetFontSubscript() {
        this.__callScript__("setSubscript");
    }

    public void callSetFontSuperscript() {
        this.__callScript__("setSuperscript");
    }

    public void callSetFontUnderline() {
        this.__callScript__("setUnderline");
    }

    // Heading levels are passed as quoted tag names, h1 through h6, to the same setHeading
    // function.
    public void callSetHead1() {
        this.__callScript__("setHeading", "\"h1\"");
    }

    public void callSetHead2() {
        this.__callScript__("setHeading", "\"h2\"");
    }

    public void callSetHead3() {
        this.__callScript__("setHeading", "\"h3\"");
    }

    public void callSetHead4() {
        this.__callScript__("setHeading", "\"h4\"");
    }

    public void callSetHead5() {
        this.__callScript__("setHeading", "\"h5\"");
    }

    public void callSetHead6() {
        this.__callScript__("setHeading", "\"h6\"");
    }

    public void callSetIndent() {
        this.__callScript__("setIndent");
    }

    public void callSetJustifyCenter() {
        this.__callScript__("setJustifyCenter");
    }

    public void callSetJustifyFull() {
        this.__callScript__("setJustifyFull");
    }

    public void callSetJustifyLeft() {
        this.__callScript__("setJustifyLeft");
    }

    public void callSetJustifyRight() {
        this.__callScript__("setJustifyRight");
    }

    public void callSetNormalParagraph() {
        this.__callScript__("setParagraph");
    }

    public void callSetOrderedList() {
        this.__callScript__("setOrderedList");
    }

    public void callSetOutdent() {
        this.__callScript__("setOutdent");
    }

    // progress is sent inside quotes, as a string; for example id img1 and 50 give
    // setProgressOnImage("img1","50").
    public void callSetProgressOnImage(String imageId, int progress) {
        this.__callScript__("setProgressOnImage", "\"" + this.__regularizeString__(imageId) + "\",\"" + progress + "\"");
    }

    public void callSetTextColor(String color) {
        this.__callScript__("setTextColor", "\"" + this.__regularizeString__(color) + "\"");
    }

    public void callSetUnorderedList() {
        this.__callScript__("setUnorderedList");
    }

    public void callUndo() {
        this.__callScript__("undo");
    }

    public void callUnmarkImageUploadFailed(String imageId) {
        this.__callScript__("unmarkImageUploadFailed", "\"" + this.__regularizeString__(imageId) + "\"");
    }

    public void callUpdateLink(String url, String title) {
        String quotedUrl = "\"" + this.__regularizeString__(url) + "\"";
        String quotedTitle = "\"" + this.__regularizeString__(title) + "\"";
        this.__callScript__("updateLink", quotedUrl + "," + quotedTitle);
    }

    // Returns the cached flag from the last selection message that carried a non-empty id, not a
    // fresh query.
    public boolean didHasSelection() {
        return this.hasSelection;
    }

    // The doListen* setters write static flags that are read only when onPageLoadStopped builds
    // its script. They must therefore be set before the page finishes loading, and they apply to
    // every instance.
    public void doListenBlur(boolean isListen) {
        EditorSettings.listenBlur = isListen;
    }

    public void doListenFocus(boolean isListen) {
        EditorSettings.listenFocus = isListen;
    }

    public void doListenInput(boolean isListen) {
        EditorSettings.listenInput = isListen;
    }

    public void doListenKeyDown(boolean isListen) {
        EditorSettings.listenKeyDown = isListen;
    }

    public void doListenKeyUp(boolean isListen) {
        EditorSettings.listenKeyUp = isListen;
    }

    public void doListenLog(boolean isListen) {
        EditorSettings.listenLog = isListen;
    }

    public void doListenSelectionChanged(boolean isListen) {
        EditorSettings.listenSelectionChanged = isListen;
    }

    public void doListenTap(boolean isListen) {
        EditorSettings.listenTap = isListen;
    }

    // Native focus and the soft keyboard come first, then the page is asked to place the caret in
    // the body.
    public void focusOnContent() {
        this.requestFocus();
        this.showKeyboard();
        this.__callPage__("showKeyboard();");
    }

    // Same sequence as focusOnContent, but the caret goes into the title; this is also the first
    // step when the editor becomes ready.
    public void focusOnTitle() {
        this.requestFocus();
        this.showKeyboard();
        this.__callPage__("showKeyboardInTitle();");
    }

    public String getCurrentElementID() {
        return this.currentElementID;
    }

    public FIELD_TYPE getCurrentFieldType() {
        // Any id other than zss_field_title counts as CONTENT, including the initial empty string.
        return !this.currentElementID.equals("zss_field_title") ? FIELD_TYPE.CONTENT : FIELD_TYPE.TITLE;
    }

    public int getLineHeight() {
        return this.lineHeight;
    }

    public int getYOffset() {
        return this.yOffset;
    }

    private void hideKeyboard() {
        // Uses the window token of the Activity's focused view; when no view has focus, nothing
        // happens.
        View currentFocus = ((Activity) this.context).getCurrentFocus();
        if (currentFocus != null) {
            ((InputMethodManager) this.context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow
                    (currentFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void showKeyboard() {
        View currentFocus = ((Activity) this.context).getCurrentFocus();
        if (currentFocus != null) {
            ((InputMethodManager) this.context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput
                    (currentFocus, InputMethodManager.SHOW_FORCED);
        }
    }

    // The image and link getters read the static CurrentStyles snapshot from the last
    // onSelectionStyles message.
    public String imageCaption() {
        return CurrentStyles.imageCaption;
    }

    public String imageID() {
        return CurrentStyles.imageID;
    }

    public int imageStatus() {
        return CurrentStyles.imageStatus;
    }

    public String imageURL() {
        return CurrentStyles.imageURL;
    }

    // Must be called once before use. Settings are applied before the UI client and bridge are
    // installed, and the page is loaded last so the callbacks exist when loading stops.
    public void initial(Context context, boolean isNightMode) {
        this.context = context;
        this.isNightMode = isNightMode;
        XWalkSettings settings = this.getSettings();
        // A null settings object is treated as a broken native library. The library file is
        // deleted from the app's private lib directory, a toast is shown, the activity is
        // finished, and the method returns before loading anything.
        if (settings == null) {
            File mLibrary = AppContext.getContext().getDir("lib", Context.MODE_PRIVATE);
            File mXwalkLibrary = new File(mLibrary, "libxwalkcore.so");
            boolean isDelete = mXwalkLibrary.delete();
            LogUtil.logVerboseFor(this, " libxwalkcore.so 文件有问题 " + mXwalkLibrary + "  delete : " + isDelete);
            SafeToast.showShort(this.getContext(), context.getString(R.string.editor_not_approperate));
            getActivity().finish();
            return;
        }
        settings.setJavaScriptEnabled(true);
        settings.setAllowContentAccess(true);
        settings.setAllowFileAccess(true);
        // File access is enabled while universal access from file URLs stays off.
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setImagesEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        String UA = settings.getUserAgentString();
        // In night mode at setup, " NightMode" is appended to the user agent; setNightMode later
        // changes only the page theme, not this string.
        if (isNightMode) {
            settings.setUserAgentString(UA + " NightMode");
            UA += " NightMode";
        }
        this.setUIClient(new XWalkUIClient(this) {
            @Override
            public void onPageLoadStopped(XWalkView view, String url, LoadStatus status) {
                super.onPageLoadStopped(view, url, status);
                // Once the editor is ready, later load-stopped events do nothing, so the bindings
                // are built once per successful start.
                if (isEditorReady) {
                    return;
                }
                if (EditorWebView.this.delegate != null) {
                    EditorWebView.this.delegate.onPageLoaded(url);
                }

                // Builds one script, in order: listener flags, the theme, AndroidDelegate
                // functions forwarding to the Android bridge, then the load check. With default
                // settings it sets log=false, selectionChanged=true, input=true, keydown=false,
                // keyup=false, tap=true, focus=false and blur=false.
                String script = "";
                if (EditorSettings.listenLog == true) {
                    script = script + "ZSSEditor.eventListeners.log=true;";
                } else {
                    script = script + "ZSSEditor.eventListeners.log=false;";
                }

                if (EditorSettings.listenSelectionChanged == true) {
                    script = script + "ZSSEditor.eventListeners.selectionChanged=true;";
                } else {
                    script = script + "ZSSEditor.eventListeners.selectionChanged=false;";
                }

                if (EditorSettings.listenInput == true) {
                    script = script + "ZSSEditor.eventListeners.input=true;";
                } else {
                    script = script + "ZSSEditor.eventListeners.input=false;";
                }

                if (EditorSettings.listenKeyDown == true) {
                    script = script + "ZSSEditor.eventListeners.keydown=true;";
                } else {
                    script = script + "ZSSEditor.eventListeners.keydown=false;";
                }

                if (EditorSettings.listenKeyUp == true) {
                    script = script + "ZSSEditor.eventListeners.keyup=true;";
                } else {
                    script = script + "ZSSEditor.eventListeners.keyup=false;";
                }

                if (EditorSettings.listenTap == true) {
                    script = script + "ZSSEditor.eventListeners.tap=true;";
                } else {
                    script = script + "ZSSEditor.eventListeners.tap=false;";
                }

                if (EditorSettings.listenFocus == true) {
                    script = script + "ZSSEditor.eventListeners.focus=true;";
                } else {
                    script = script + "ZSSEditor.eventListeners.focus=false;";
                }

                if (EditorSettings.listenBlur == true) {
                    script = script + "ZSSEditor.eventListeners.blur=true;";
                } else {
                    script = script + "ZSSEditor.eventListeners.blur=false;";
                }

                // Reads the field rather than the initial argument, so a setNightMode call made
                // before the editor was ready takes effect here.
                if (EditorWebView.this.isNightMode) {
                    script = script + "Maleskine.setEditorAsNightMode();";
                } else {
                    script = script + "Maleskine.setEditorAsDayMode();";
                }

                // The log, selectionChanged, input and tap bindings are added only when their
                // listener flag is on; the other bindings are always installed.
                if (EditorSettings.listenLog == true) {
                    script = script + "AndroidDelegate.log=function(msg){Android.log(msg);};";
                }

                script = script + "AndroidDelegate.init=function(){Android.init();};";
                script = script + "AndroidDelegate.getTitle=function(title){Android.getTitle(title);};";
                script = script + "AndroidDelegate.getContent=function(content){Android.getContent(content);};";

                if (EditorSettings.listenSelectionChanged == true) {
                    script = script + "AndroidDelegate.onSelectionChanged=function(params){Android.onSelectionChanged(params);};";
                }

                script = script + "AndroidDelegate.onSelectionStyles=function(params){Android.onSelectionStyles(params);};";
                if (EditorSettings.listenInput == true) {
                    script = script + "AndroidDelegate.onInput=function(){Android.onInput();};";
                }

                if (EditorSettings.listenTap == true) {
                    script = script + "AndroidDelegate.onTap=function(){Android.onTap();};";
                }

                script = script + "AndroidDelegate.onPaste=function(){Android.onPaste();};";
                script = script + "AndroidDelegate.onGetImageStatus=function(loaded,loading,failed){Android" +
                        ".onGetImageStatus(loaded,loading,failed);};";
                script = script + "AndroidDelegate.onGetImagesCount=function(imagesCount){Android.onGetImagesCount" +
                        "(imagesCount);};";
                script = script + "AndroidDelegate.showKeyboard=function(){Android.showKeyboard();};";
                script = script + "AndroidDelegate.hideKeyboard=function(){Android.hideKeyboard();};";
                // Kept last so every AndroidDelegate binding above exists before the page runs its
                // load check.
                script = script + "Maleskine.loadStatus.interface=true;Maleskine.loadStatus.check();";
                __callPage__(script);
            }

            @Override
            public void onUnhandledKeyEvent(XWalkView view, KeyEvent event) {
                String loglstr = "Unhandle Key :: " + event.getKeyCode();

                if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    __callPage__("Maleskine.getAndroidEnter();");
                }
            }
        });
        // The bridge name "Android" must match the Android.* calls in the binding script above.
        addJavascriptInterface(new JavascriptDelegate() {
            @Override
            @JavascriptInterface
            public void log(String msg) {
                Log.e(EditorWebView.TAG, "New Log From JS:\n" + msg);
            }

            @Override
            @JavascriptInterface
            public void init() {
                LogUtil.logVerboseFor(this, "!!!!!! On JavascriptInterface Init !!!!!!");
                // Posting fireOnEditorReady focuses the title, marks the editor ready, calls
                // onInit and shows the view after a delay.
                EditorWebView.this.getHandler().post(EditorWebView.this.fireOnEditorReady);
            }

            @Override
            @JavascriptInterface
            public void getTitle(String title) {
                // The value is stored before the post because the runnable reads the field when it
                // runs.
                EditorWebView.this.articleTitle = title;
                EditorWebView.this.getHandler().post(EditorWebView.this.fireOnGetArticleTitle);
            }

            @Override
            @JavascriptInterface
            public void getContent(String content) {
                EditorWebView.this.articleContent = content;
                EditorWebView.this.getHandler().post(EditorWebView.this.fireOnGetArticleContent);
            }

            @Override
            @JavascriptInterface
            public void onSelectionChanged(String params) {
                LogUtil.logFor(EditorWebView.this, "--onSelectionChanged-- param = " + params);
                // Parses messages such as
                // id=zss_field_content~yOffset=120~height=24~hasSelection=1, which give elementId
                // zss_field_content, 120, 24 and selectionFlag 1.
                String itemSeparator = "~";
                String keyValueSeparator = "=";
                String keyId = "id";
                String keyYOffset = "yOffset";
                String keyHeight = "height";
                String elementId = "";
                boolean selected = false;
                int newYOffset = 0;
                int newLineHeight = 0;
                int selectionFlag = 0;
                // The -1 limit keeps trailing empty items, so a message ending in ~ yields an
                // empty item, which fails the pair check below.
                String[] items = params.split(itemSeparator, -1);
                int index = 0;
                while (index < items.length) {
                    String[] pair = items[index].split(keyValueSeparator);
                    // Any item without a value, such as "id=" or an empty item, ends the method
                    // with no field updated and nothing posted.
                    if (pair.length < 2) {
                        return;
                    }

                    String key = pair[0];
                    if (key.equals(keyId)) {
                        elementId = pair[1];
                    } else if (key.equals(keyYOffset)) {
                        // A non-integer value makes Integer.parseInt throw, which also ends the
                        // method before any field is updated.
                        newYOffset = Integer.parseInt(pair[1]);
                    } else if (key.equals(keyHeight)) {
                        newLineHeight = Integer.parseInt(pair[1]);
                    } else if (key.equals("hasSelection")) {
                        selectionFlag = Integer.parseInt(pair[1]);
                    }

                    ++index;
                }

                // Position and element are updated only when an id was sent, and the selection
                // event is posted only when the flag differs from the cached value. The
                // selection-info event below is posted in every case that reaches it.
                if (elementId.length() > 0) {
                    currentElementID = elementId;
                    yOffset = newYOffset;
                    lineHeight = newLineHeight;
                    selected = selectionFlag != 0;
                    if (selected != hasSelection) {
                        hasSelection = selected;
                        getHandler().post(fireOnSelectionChanged);
                    }
                }

                getHandler().post(fireOnGetSelectionInfo);
            }

            @Override
            @JavascriptInterface
            public void onSelectionStyles(String params) {
                LogUtil.logFor(EditorWebView.this, "--onSelectionStyles-- param = " + params);
                // Resetting first means any style missing from this message reads as false or
                // empty, and imageStatus as 0.
                CurrentStyles.reset();
                CurrentStyles.setStyles(params.split("~", -1));
                getHandler().post(fireOnGetSelectionStyles);
            }

            @Override
            @JavascriptInterface
            public void onInput() {
                getHandler().post(fireOnInput);
            }

            @Override
            @JavascriptInterface
            public void onPaste() {
                getHandler().post(fireOnPaste);
            }

            @Override
            @JavascriptInterface
            public void showKeyboard() {
                // The keyboard requests call the private helpers directly instead of going through
                // the handler.
                EditorWebView.this.showKeyboard();
            }

            @Override
            @JavascriptInterface
            public void hideKeyboard() {
                EditorWebView.this.hideKeyboard();
            }

            @Override
            @JavascriptInterface
            public void onTap() {
                getHandler().post(fireOnTap);
            }

            @Override
            @JavascriptInterface
            public void onGetImagesCount(int imagesCount) {
                // Stored before posting; fireOnGetImageCounts reports whatever count is stored
                // when it runs.
                uploadedImageCounts = imagesCount;
                getHandler().post(fireOnGetImageCounts);
            }

            @Override
            @JavascriptInterface
            public void onGetImageStatus(String loaded, String loading, String failed) {
                LogUtil.logFor(EditorWebView.this, " --onGetImageStatus-- loadedImages : " + loaded + "  \n " +
                        "loadingImages : " + loading + "  \n failedImages : " + failed + "");
                String tmp = null;
                // Each argument is expected to look like a JSON string array. ["a","b"] is cut to
                // a","b and split into a and b, and ["x"] (length 5) gives x. Anything of length 4
                // or less, such as [], gives an empty array.
                if (loaded.length() > 4) {
                    tmp = loaded.substring(2, loaded.length() - 2);
                    loadedImages = tmp.split("\",\"");
                } else {
                    loadedImages = new String[0];
                }

                if (loading.length() > 4) {
                    tmp = loading.substring(2, loading.length() - 2);
                    loadingImages = tmp.split("\",\"");
                } else {
                    loadingImages = new String[0];
                }

                if (failed.length() > 4) {
                    tmp = failed.substring(2, failed.length() - 2);
                    failedImages = tmp.split("\",\"");
                } else {
                    failedImages = new String[0];
                }

                getHandler().post(fireOnGetImageStatus);
            }
        }, "Android");
        // The view stays invisible from here until onXWEditorReady shows it.
        load("file:///android_asset/editor.html", null);
        setVisibility(View.INVISIBLE);
    }

    public boolean isBlockQuote() {
        return CurrentStyles.isBlockquote;
    }

    public boolean isBold() {
        return CurrentStyles.isBold;
    }

    public boolean isCodeQuote() {
        // Preformatted and code blocks both count as code quote.
        return CurrentStyles.isPre || CurrentStyles.isCode;
    }

    public boolean isHRule() {
        return CurrentStyles.isHRule;
    }

    public boolean isHead1() {
        return CurrentStyles.isHead1;
    }

    public boolean isHead2() {
        return CurrentStyles.isHead2;
    }

    public boolean isHead3() {
        return CurrentStyles.isHead3;
    }

    public boolean isHead4() {
        return CurrentStyles.isHead4;
    }

    public boolean isHead5() {
        return CurrentStyles.isHead5;
    }

    public boolean isHead6() {
        return CurrentStyles.isHead6;
    }

    public boolean isImage() {
        return CurrentStyles.isImage;
    }

    public boolean isImagesUploaded() {
        // True only when no image is loading and none failed; the loaded list is not checked.
        return loadingImages.length <= 0 && failedImages.length <= 0;
    }

    public boolean isItalic() {
        return CurrentStyles.isItalic;
    }

    public boolean isLink() {
        return CurrentStyles.isLink;
    }

    public boolean isMarkdownMode() {
        return this.isMarkdown;
    }

    public boolean isNightMode() {
        return this.isNightMode;
    }

    public boolean isNormal() {
        // Normal means a p or div block that is not a blockquote, pre or code block, or list.
        return (CurrentStyles.isP || CurrentStyles.isDiv) && CurrentStyles.isBlockquote != true
                && CurrentStyles.isPre == false && CurrentStyles.isCode == false
                && CurrentStyles.isOrderedList != true && CurrentStyles.isUnorderedList != true;
    }

    public boolean isOrderedList() {
        return CurrentStyles.isOrderedList;
    }

    public boolean isPreviewing() {
        return isPreview;
    }

    public boolean isSaved() {
        // The three save-state checks compare against codes 0, 1 and 2; the two setters for code 2
        // have the same effect.
        return articleSaveStatus == 0;
    }

    public boolean isSaving() {
        return articleSaveStatus == 1;
    }

    public boolean isStrikethrough() {
        return CurrentStyles.isStrikethrough;
    }

    public boolean isSubscript() {
        return CurrentStyles.isSubscript;
    }

    public boolean isSupscript() {
        return CurrentStyles.isSupscript;
    }

    public boolean isUnderline() {
        return CurrentStyles.isUnderline;
    }

    public boolean isUnorderedList() {
        return CurrentStyles.isUnorderedList;
    }

    public boolean isUnsaved() {
        return articleSaveStatus == 2;
    }

    public boolean isUsingActiveSelectionMonitor() {
        return this.isUsingActiveMonitor;
    }

    public String linkTitle() {
        return CurrentStyles.linkTitle;
    }

    public String linkURL() {
        return CurrentStyles.linkURL;
    }

    // Sets the content flag, delivers the content, then tries the join. In detect mode all three
    // flags are needed and detectImgAllUpload is cleared. Otherwise title and content suffice.
    // onGetedImgStatus is not cleared here; only callGetContentAndTitle clears it.
    private void onXWEditorGetArticleContent() {
        if (this.delegate != null) {
            onGetedContent = true;
            this.delegate.onGetContent(articleContent);
            if (detectImgAllUpload) {
                if (onGetedTitle && onGetedContent && onGetedImgStatus) {
                    this.delegate.onGetContentAndTitle(articleContent, articleTitle, detectImgAllUpload);
                    onGetedContent = false;
                    onGetedTitle = false;
                    detectImgAllUpload = false;
                }
            } else if (onGetedTitle && onGetedContent) {
                this.delegate.onGetContentAndTitle(articleContent, articleTitle, detectImgAllUpload);
                onGetedContent = false;
                onGetedTitle = false;
            }
        }
    }

    // Mirrors onXWEditorGetArticleContent for the title, so whichever of the joined replies
    // arrives last fires onGetContentAndTitle.
    private void onXWEditorGetArticleTitle() {
        if (this.delegate != null) {
            onGetedTitle = true;
            this.delegate.onGetTitle(articleTitle);
            if (detectImgAllUpload) {
                if (onGetedTitle && onGetedContent && onGetedImgStatus) {
                    this.delegate.onGetContentAndTitle(articleContent, articleTitle, detectImgAllUpload);
                    onGetedContent = false;
                    onGetedTitle = false;
                    detectImgAllUpload = false;
                }
            } else if (onGetedTitle && onGetedContent) {
                this.delegate.onGetContentAndTitle(articleContent, articleTitle, detectImgAllUpload);
                onGetedContent = false;
                onGetedTitle = false;
            }
        }
    }

    // Delivers the three arrays as they stand. Outside detect mode this handler can also complete
    // a title-and-content join left waiting.
    private void onXWEditorGetImageStatus() {
        if (this.delegate != null) {
            onGetedImgStatus = true;
            this.delegate.onGetImageStatus(loadedImages, loadingImages, failedImages);
            if (detectImgAllUpload) {
                if (onGetedTitle && onGetedContent && onGetedImgStatus) {
                    this.delegate.onGetContentAndTitle(articleContent, articleTitle, detectImgAllUpload);
                    onGetedContent = false;
                    onGetedTitle = false;
                    detectImgAllUpload = false;
                }
            } else if (onGetedTitle && onGetedContent) {
                this.delegate.onGetContentAndTitle(articleContent, articleTitle, detectImgAllUpload);
                onGetedContent = false;
                onGetedTitle = false;
            }
        }
    }

    private void onXWEditorGetImagesCount(int count) {
        if (this.delegate != null) {
            this.delegate.onGetImagesCount(count);
        }
    }

    private void onXWEditorGetSelectionInfo() {
        if (this.delegate != null) {
            this.delegate.onGetSelectionInfo();
        }
    }

    private void onXWEditorGetSelectionStyles() {
        if (this.delegate != null) {
            this.delegate.onGetSelectionStyles();
        }
    }

    // The ready flag is set before onInit so delegate code can use ready-guarded methods. The view
    // is shown 250 ms later on the main looper.
    private void onXWEditorReady() {
        this.isEditorReady = true;
        if (this.delegate != null) {
            this.delegate.onInit();
        }
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                EditorWebView.this.setVisibility(View.VISIBLE);
            }
        }, 250L);
    }

    private void onXWEditorSelectionChanged(boolean hasSelection) {
        if (this.delegate != null) {
            this.delegate.onSelectionChanged(hasSelection);
        }
    }

    private void onXWInput() {
        // Any input marks the article as saving (code 1) before the delegate hears of it.
        articleSaveStatus = 1;
        if (this.delegate != null) {
            this.delegate.onInput();
        }
    }

    // Reads the first clipboard item's text, escapes it and hands it to the page. For example, a"b
    // becomes Maleskine.getPaste("a\"b");. It returns silently when the clipboard is empty or the
    // first item has no text.
    private void onXWPaste() {
        String prefix = "Maleskine.getPaste(\"";
        ClipData clip = ((ClipboardManager) this.context.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null) {
            return;
        }
        String s = clip.getItemAt(0).getText().toString();
        s = prefix + __regularizeString__(s) + "\");";
        __callPage__(s);
    }

    private void onXWTap() {
        if (this.delegate != null) {
            this.delegate.onTap();
        }
    }

    // Visibility changes only after the editor is ready, so an editor still loading stays hidden
    // through pause and resume. onHide and pauseTimers are XWalkView's pause calls.
    public void pause() {
        if (isEditorReady) {
            setVisibility(View.INVISIBLE);
        }
        onHide();
        pauseTimers();
    }

    // Resuming shows the view only once the editor is ready, then restarts the XWalkView timers
    // paused by pause.
    public void resume() {
        if (isEditorReady) {
            setVisibility(View.VISIBLE);
        }
        onShow();
        resumeTimers();
    }

    public void setArticleSaveFail() {
        this.articleSaveStatus = 2;
    }

    public void setArticleSaved() {
        this.articleSaveStatus = 0;
    }

    public void setArticleSaving() {
        this.articleSaveStatus = 1;
    }

    public void setArticleUnsave() {
        this.articleSaveStatus = 2;
    }

    // A null content is only logged and nothing is sent; an empty string sends
    // Maleskine.setContent("").
    public void setContent(String content) {
        if (content == null) {
            LogUtil.logVerboseFor(this, "setContent content = " + content);
        } else {
            __callPage__("Maleskine.setContent(\"" + this.__regularizeString__(content) + "\");");
        }
    }

    public void setDelegate(WebViewDelegate delegate) {
        this.delegate = delegate;
    }

    // Unlike setNightMode, this sends the mode switch at once without checking isEditorReady.
    public void setEditorMode(boolean isMardown) {
        this.isMarkdown = isMardown;
        if (isMardown) {
            LogUtil.logFor(this, "editor mode markdown ");
            __callPage__("Maleskine.setMarkdownMode();");
        } else {
            LogUtil.logFor(this, "editor mode richtext ");
            __callPage__("Maleskine.setRichTextMode();");
        }
    }

    // Before the editor is ready, only the field changes; onPageLoadStopped applies it when it
    // builds the binding script.
    public void setNightMode(boolean isNightMode) {
        this.isNightMode = isNightMode;
        if (!this.isEditorReady) {
            return;
        }

        if (isNightMode) {
            __callPage__("Maleskine.setEditorAsNightMode();");
        } else {
            __callPage__("Maleskine.setEditorAsDayMode();");
        }
    }

    // Outside markdown mode the call is ignored and isPreview keeps its value.
    public void setPreviewState(boolean isPreview) {
        if (!this.isMarkdown) {
            return;
        }

        this.isPreview = isPreview;
        if (isPreview) {
            this.__callPage__("Maleskine.enterPreviewMode();");
        } else {
            this.__callPage__("Maleskine.exitPreviewMode();");
        }
    }

    // Same rule as setContent: a null title is only logged, any other value is escaped and sent.
    public void setTitle(String title) {
        if (title == null) {
            LogUtil.logVerboseFor(this, "setTitle title = " + title);
        } else {
            __callPage__("Maleskine.setTitle(\"" + this.__regularizeString__(title) + "\");");
        }
    }

    // The field and the page flag are set together, so isUsingActiveSelectionMonitor matches what
    // was last sent.
    public void turnActiveSelectionMonitorOff() {
        this.isUsingActiveMonitor = false;
        this.__callPage__("ZSSEditor.usingActiveMonitor=false;");
    }

    public void turnActiveSelectionMonitorOn() {
        this.isUsingActiveMonitor = true;
        this.__callPage__("ZSSEditor.usingActiveMonitor=true;");
    }

    // Derived from currentElementID by getCurrentFieldType.
    public enum FIELD_TYPE {
        TITLE, CONTENT;
    }

    // Callbacks run from the handler runnables, except onPageLoaded, which is called from
    // onPageLoadStopped. onGetContentAndTitle fires only after the join described at
    // callGetContentAndTitle.
    public interface WebViewDelegate {
        void onGetContent(String content);

        void onGetContentAndTitle(String content, String title, boolean detectImgAllUpload);

        void onGetImageStatus(String[] loadedImages, String[] loadingImages, String[] failedImages);

        void onGetImagesCount(int count);

        void onGetSelectionInfo();

        void onGetSelectionStyles();

        void onGetTitle(String title);

        void onInit();

        void onInput();

        void onPageLoaded(String url);

        void onSelectionChanged(boolean hasSelection);

        void onTap();
    }

    // Methods the page may call on the object registered as "Android"; each needs
    // @JavascriptInterface to be reachable from JavaScript.
    private interface JavascriptDelegate {
        @JavascriptInterface
        void log(String msg);

        @JavascriptInterface
        void init();

        @JavascriptInterface
        void getTitle(String title);

        @JavascriptInterface
        void getContent(String content);

        @JavascriptInterface
        void onSelectionChanged(String params);

        @JavascriptInterface
        void onSelectionStyles(String params);

        @JavascriptInterface
        void onInput();

        @JavascriptInterface
        void onPaste();

        @JavascriptInterface
        void showKeyboard();

        @JavascriptInterface
        void hideKeyboard();

        @JavascriptInterface
        void onTap();

        @JavascriptInterface
        void onGetImagesCount(int imagesCount);

        @JavascriptInterface
        void onGetImageStatus(String loadedImages, String loadingImages, String failedImages);
    }

    // Static snapshot of the styles at the selection, rebuilt from each onSelectionStyles message
    // by reset followed by setStyles.
    private static class CurrentStyles {
        public static boolean isBold;
        public static boolean isItalic;
        public static boolean isUnderline;
        public static boolean isStrikethrough;
        public static boolean isSubscript;
        public static boolean isSupscript;
        public static boolean isHead1;
        public static boolean isHead2;
        public static boolean isHead3;
        public static boolean isHead4;
        public static boolean isHead5;
        public static boolean isHead6;
        public static boolean isDiv;
        public static boolean isP;
        public static boolean isPre;
        public static boolean isCode;
        public static boolean isBlockquote;
        public static boolean isOrderedList;
        public static boolean isUnorderedList;
        public static boolean isHRule;
        public static boolean isLink;
        public static boolean isImage;
        public static String linkURL;
        public static String linkTitle;
        public static String imageURL;
        public static String imageCaption;
        public static String imageID;
        public static int imageStatus;
        /**
         * Tokens the page sends in onSelectionStyles. Exact tokens set flags, and tokens with the
         * trailing colon prefixes carry a value after the prefix.
         */
        public static final String tagBold;
        public static final String tagItalic;
        public static final String tagUnderline;
        public static final String tagStrikeThrough;
        public static final String tagSubscript;
        public static final String tagSupscript;
        public static final String tagHead1;
        public static final String tagHead2;
        public static final String tagHead3;
        public static final String tagHead4;
        public static final String tagHead5;
        public static final String tagHead6;
        public static final String tagP;
        public static final String tagDiv;
        public static final String tagBlockquote;
        public static final String tagPre;
        public static final String tagCode;
        public static final String tagOrderedList;
        public static final String tagOrderedListPrime;
        public static final String tagUnorderedList;
        public static final String tagUnorderedListPrime;
        public static final String tagHRule;
        public static final String tagLink;
        public static final String tagImage;
        public static final String tagLinkURLPrefix;
        public static final String tagLinkTitlePrefix;
        public static final String tagImageURLPrefix;
        public static final String tagImageCaptionPrefix;
        public static final String tagImageIDPrefix;
        public static final String tagImageStatusPrefix;

        static {
            // Initial values are the same defaults reset restores.
            CurrentStyles.isBold = false;
            CurrentStyles.isItalic = false;
            CurrentStyles.isUnderline = false;
            CurrentStyles.isStrikethrough = false;
            CurrentStyles.isSubscript = false;
            CurrentStyles.isSupscript = false;
            CurrentStyles.isHead1 = false;
            CurrentStyles.isHead2 = false;
            CurrentStyles.isHead3 = false;
            CurrentStyles.isHead4 = false;
            CurrentStyles.isHead5 = false;
            CurrentStyles.isHead6 = false;
            CurrentStyles.isDiv = false;
            CurrentStyles.isP = false;
            CurrentStyles.isPre = false;
            CurrentStyles.isCode = false;
            CurrentStyles.isBlockquote = false;
            CurrentStyles.isOrderedList = false;
            CurrentStyles.isUnorderedList = false;
            CurrentStyles.isHRule = false;
            CurrentStyles.isLink = false;
            CurrentStyles.isImage = false;
            CurrentStyles.linkURL = "";
            CurrentStyles.linkTitle = "";
            CurrentStyles.imageURL = "";
            CurrentStyles.imageCaption = "";
            CurrentStyles.imageID = "";
            CurrentStyles.imageStatus = 0;
            tagBold = "bold".intern();
            tagItalic = "italic".intern();
            tagUnderline = "underline".intern();
            tagStrikeThrough = "strikethrough".intern();
            tagSubscript = "subscript".intern();
            tagSupscript = "superscript".intern();
            tagHead1 = "h1".intern();
            tagHead2 = "h2".intern();
            tagHead3 = "h3".intern();
            tagHead4 = "h4".intern();
            tagHead5 = "h5".intern();
            tagHead6 = "h6".intern();
            tagP = "p".intern();
            tagDiv = "div".intern();
            tagBlockquote = "blockquote".intern();
            tagPre = "pre".intern();
            tagCode = "code".intern();
            tagOrderedList = "orderedlist".intern();
            tagOrderedListPrime = "ol".intern();
            tagUnorderedList = "unorderedlist".intern();
            tagUnorderedListPrime = "ul".intern();
            tagHRule = "hrule".intern();
            tagLink = "islink".intern();
            tagImage = "isimage".intern();
            tagLinkURLPrefix = "link:".intern();
            tagLinkTitlePrefix = "link-title:".intern();
            tagImageURLPrefix = "image:".intern();
            tagImageCaptionPrefix = "image-alt:".intern();
            tagImageIDPrefix = "image-id:".intern();
            tagImageStatusPrefix = "image-status:".intern();
        }

        /**
         * Restores all 28 values to the defaults the static block sets, so setStyles only has to
         * switch on what a message names.
         */
        public static void reset() {
            CurrentStyles.isPre = false;
            CurrentStyles.imageCaption = "";
            CurrentStyles.isOrderedList = false;
            CurrentStyles.isSupscript = false;
            CurrentStyles.isBlockquote = false;
            CurrentStyles.isStrikethrough = false;
            CurrentStyles.isItalic = false;
            CurrentStyles.isHead5 = false;
            CurrentStyles.isHRule = false;
            CurrentStyles.isHead6 = false;
            CurrentStyles.isBold = false;
            CurrentStyles.linkTitle = "";
            CurrentStyles.isCode = false;
            CurrentStyles.imageStatus = 0;
            CurrentStyles.imageID = "";
            CurrentStyles.isHead1 = false;
            CurrentStyles.isHead4 = false;
            CurrentStyles.isHead3 = false;
            CurrentStyles.isHead2 = false;
            CurrentStyles.isUnorderedList = false;
            CurrentStyles.imageURL = "";
            CurrentStyles.isP = false;
            CurrentStyles.isDiv = false;
            CurrentStyles.isImage = false;
            CurrentStyles.isUnderline = false;
            CurrentStyles.linkURL = "";
            CurrentStyles.isLink = false;
            CurrentStyles.isSubscript = false;
        }

        /**
         * Tokens are tested in order, and unknown tokens are ignored. For example, bold, h2 and
         * link:abc set isBold and isHead2 and make linkURL abc. Both ol and orderedlist set
         * isOrderedList, and both ul and unorderedlist set isUnorderedList.
         */
        public static void setStyles(String[] styles) {
            int i = 0;
            for (; i < styles.length; ++i) {
                String style = styles[i].intern();
                if (style.equals(CurrentStyles.tagBold)) {
                    CurrentStyles.isBold = true;
                } else if (style.equals(CurrentStyles.tagItalic)) {
                    CurrentStyles.isItalic = true;
                } else if (style.equals(CurrentStyles.tagUnderline)) {
                    CurrentStyles.isUnderline = true;
                } else if (style.equals(CurrentStyles.tagStrikeThrough)) {
                    CurrentStyles.isStrikethrough = true;
                } else if (style.equals(CurrentStyles.tagSubscript)) {
                    CurrentStyles.isSubscript = true;
                } else if (style.equals(CurrentStyles.tagSupscript)) {
                    CurrentStyles.isSupscript = true;
                } else if (style.equals(CurrentStyles.tagHead1)) {
                    CurrentStyles.isHead1 = true;
                } else if (style.equals(CurrentStyles.tagHead2)) {
                    CurrentStyles.isHead2 = true;
                } else if (style.equals(CurrentStyles.tagHead3)) {
                    CurrentStyles.isHead3 = true;
                } else if (style.equals(CurrentStyles.tagHead4)) {
                    CurrentStyles.isHead4 = true;
                } else if (style.equals(CurrentStyles.tagHead5)) {
                    CurrentStyles.isHead5 = true;
                } else if (style.equals(CurrentStyles.tagHead6)) {
                    CurrentStyles.isHead6 = true;
                } else if (style.equals(CurrentStyles.tagP)) {
                    CurrentStyles.isP = true;
                } else if (style.equals(CurrentStyles.tagDiv)) {
                    CurrentStyles.isDiv = true;
                } else if (style.equals(CurrentStyles.tagBlockquote)) {
                    CurrentStyles.isBlockquote = true;
                } else if (style.equals(CurrentStyles.tagPre)) {
                    CurrentStyles.isPre = true;
                } else if (style.equals(CurrentStyles.tagCode)) {
                    CurrentStyles.isCode = true;
                } else if (style.equals(CurrentStyles.tagOrderedList)) {
                    CurrentStyles.isOrderedList = true;
                } else if (style.equals(CurrentStyles.tagOrderedListPrime)) {
                    CurrentStyles.isOrderedList = true;
                } else if (style.equals(CurrentStyles.tagUnorderedList)) {
                    CurrentStyles.isUnorderedList = true;
                } else if (style.equals(CurrentStyles.tagUnorderedListPrime)) {
                    CurrentStyles.isUnorderedList = true;
                } else if (style.equals(CurrentStyles.tagHRule)) {
                    CurrentStyles.isHRule = true;
                } else if (style.equals(CurrentStyles.tagLink)) {
                    CurrentStyles.isLink = true;
                } else if (style.equals(CurrentStyles.tagImage)) {
                    CurrentStyles.isImage = true;
                } else if (style.indexOf(CurrentStyles.tagLinkURLPrefix) == 0) {
                    CurrentStyles.linkURL = style.replaceFirst(CurrentStyles.tagLinkURLPrefix, "");
                } else if (style.indexOf(CurrentStyles.tagLinkTitlePrefix) == 0) {
                    CurrentStyles.linkTitle = style.replaceFirst(CurrentStyles.tagLinkTitlePrefix, "");
                } else if (style.indexOf(CurrentStyles.tagImageURLPrefix) == 0) {
                    CurrentStyles.imageURL = style.replaceFirst(CurrentStyles.tagImageURLPrefix, "");
                } else if (style.indexOf(CurrentStyles.tagImageCaptionPrefix) == 0) {
                    CurrentStyles.imageCaption = style.replaceFirst(CurrentStyles.tagImageCaptionPrefix, "");
                } else if (style.indexOf(CurrentStyles.tagImageIDPrefix) == 0) {
                    CurrentStyles.imageID = style.replaceFirst(CurrentStyles.tagImageIDPrefix, "");
                } else if (style.indexOf(CurrentStyles.tagImageStatusPrefix) == 0) {
                    // A non-integer status makes Integer.parseInt throw, ending the loop with
                    // later tokens unapplied.
                    CurrentStyles.imageStatus = Integer.parseInt(style.replaceFirst(CurrentStyles.tagImageStatusPrefix,
                            ""));
                }
            }
        }
    }

    // Listener switches read when the binding script is built. Input, selectionChanged and tap
    // default to on, and the rest to off.
    private static class EditorSettings {
        public static boolean listenBlur;
        public static boolean listenFocus;
        public static boolean listenInput = true;
        public static boolean listenKeyDown;
        public static boolean listenKeyUp;
        public static boolean listenLog;
        public static boolean listenSelectionChanged = true;
        public static boolean listenTap = true;

        static {
            // These assignments repeat the false defaults of the field declarations.
            EditorSettings.listenLog = false;
            EditorSettings.listenKeyDown = false;
            EditorSettings.listenKeyUp = false;
            EditorSettings.listenFocus = false;
            EditorSettings.listenBlur = false;
        }
    }
}
