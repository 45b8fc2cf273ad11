/*
 * Wraps an XWalkView that hosts a local HTML editor page and connects it to native code in both
 * directions. initial() configures the view, registers a Java object under the name "Android" and
 * loads the page. Once the page finishes loading, an injected script sets listener flags, the day
 * or night theme and AndroidDelegate wrappers, and the page then answers through Android.init.
 * Native-to-page calls are JavaScript strings passed to evaluateJavascript, with string arguments
 * escaped by regularizeString. Page-to-native calls store their data in fields and post a Runnable
 * to the view's handler, which forwards to the single WebViewDelegate. Selection styles and
 * listener settings live in static nested classes, so every instance in the process shares them.
 */
package com.sybevik.jianshu.widget;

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
import com.sybevik.jianshu.util.LogUtils;
import com.sybevik.jianshu.util.ToastUtils;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xwalk.core.JavascriptInterface;
import org.xwalk.core.XWalkUIClient;
import org.xwalk.core.XWalkView;
import org.xwalk.core.internal.XWalkSettings;

/**
 * Xwalkview 的 webview，封装对它的调用，提供简单的调用接口
 */
@SuppressLint({"SetJavaScriptEnabled", "ClickableViewAccessibility"})
public class JSWebView3 extends XWalkView {

    // Set only by initial(). The paste and keyboard helpers cast it to Activity, so initial() must
    // run first and must be given an Activity.
    private Context context;
    // The single receiver of page events. Each forwarding method checks it for null and drops the
    // event when no delegate is set.
    private WebViewDelegate delegate = null;

    // Becomes true once the page calls Android.init and the posted ready handler runs. It stops
    // re-injection on later page-load events and gates the visibility toggles in pause(), resume()
    // and setNightMode().
    private boolean isEditorReady = false;
    // Written by the JavaScript bridge callbacks and read later by the posted runnables. A
    // runnable reports whatever value is stored when it runs, not the value at the time it was
    // posted.
    private String articleTitle = "";
    // Same hand-off as articleTitle, for the body text delivered through getContent.
    private String articleContent = "";

    //状态 0 已保存，1保存中 2 未保存/已修改
    private int articleSaveStatus = 0;


    // Neither constructor stores the context or configures the view. initial() must be called
    // before the editor is usable.
    public JSWebView3(Context context, Activity activity) {
        super(context, activity);
    }

    public JSWebView3(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * xwalkview 和 editor.html 初始化
     */
    @SuppressLint("AddJavascriptInterface")
    public void initial(final Context context, boolean isNightMode) {
        // Registering the UI client and the bridge before load() ensures that onPageLoadStopped
        // and the "Android" object are in place when the first load completes.
        this.context = context;

        // Read again inside onPageLoadStopped to choose the day or night script. If setNightMode
        // runs before the page is ready, the value it stores is the one applied.
        this.isNightMode = isNightMode;

        XWalkSettings webSettings = getSettings();

        // A null settings object is treated as a failed native library load. The method returns
        // here, so no client, bridge or page is set up, and the setVisibility(INVISIBLE) at the
        // end is skipped too.
        if (webSettings == null) {
            // libxwalkcore.so 加载失败时删除它，并提示重新安装编辑器
            File dir = AppContext.getContext().getDir("lib", Context.MODE_PRIVATE);
            File soFile = new File(dir, "libxwalkcore.so");
            // delete() returns false when the file is absent or cannot be removed; that result is
            // only logged.
            boolean ret = soFile.delete();
            LogUtils.error(this, " libxwalkcore.so 文件有问题 " + soFile + "  delete : " + ret);
            ToastUtils.show(getContext(), "so 文件有问题,请重新安装编辑器", -1);
            return;
        }


        // 开启JavaScript支持。JavaScript默认情况下是禁止
        webSettings.setJavaScriptEnabled(true);
        // 允许ContentProvider访问
        webSettings.setAllowContentAccess(true);
        // 允许或者禁止文件系统上WebView
        webSettings.setAllowFileAccess(true);
        // 禁止 file URL 中的 JavaScript 访问来自任何原点内容
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        // 加载图像的资源。
        webSettings.setImagesEnabled(true);
        // 自动加载图片
        webSettings.setLoadsImagesAutomatically(true);


        String ua = webSettings.getUserAgentString();
        // Appending " NightMode" to the user agent exposes the theme through the page's user-agent
        // string from the first request, before the script injected in onPageLoadStopped runs.
        if (isNightMode) {
            //设置 NightMode
            webSettings.setUserAgentString(ua + " NightMode");
            ua = ua + " NightMode";
        }

        setUIClient(new XWalkUIClient(this) {

            // Fires on every finished page load. Because of the isEditorReady check, the bridge
            // script is injected again on each load until the page has called Android.init, and
            // never after that.
            @Override
            public void onPageLoadStopped(XWalkView view, String url, LoadStatus status) {
                super.onPageLoadStopped(view, url, status);

                if (!isEditorReady) {

                    if (delegate != null) {
                        delegate.onPageLoaded(url);
                    }

                    // Builds one script of semicolon-separated statements, so the whole setup
                    // reaches the page in a single evaluateJavascript call. EditorSettings is read
                    // only here, so doListen* calls take effect only if they are made before the
                    // page becomes ready.
                    String jsInterfaces = "";

                    // Each listener flag is written explicitly as true or false. With the
                    // EditorSettings defaults, the script sets log, keydown, keyup, focus and blur
                    // to false, and selectionChanged, input and tap to true.
                    if (EditorSettings.listenLog) {
                        jsInterfaces += "ZSSEditor.eventListeners.log=true;";
                    } else {
                        jsInterfaces += "ZSSEditor.eventListeners.log=false;";
                    }

                    if (EditorSettings.listenSelectionChanged) {
                        jsInterfaces += "ZSSEditor.eventListeners.selectionChanged=true;";
                    } else {
                        jsInterfaces += "ZSSEditor.eventListeners.selectionChanged=false;";
                    }

                    if (EditorSettings.listenInput) {
                        jsInterfaces += "ZSSEditor.eventListeners.input=true;";
                    } else {
                        jsInterfaces += "ZSSEditor.eventListeners.input=false;";
                    }

                    if (EditorSettings.listenKeyDown) {
                        jsInterfaces += "ZSSEditor.eventListeners.keydown=true;";
                    } else {
                        jsInterfaces += "ZSSEditor.eventListeners.keydown=false;";
                    }

                    if (EditorSettings.listenKeyUp) {
                        jsInterfaces += "ZSSEditor.eventListeners.keyup=true;";
                    } else {
                        jsInterfaces += "ZSSEditor.eventListeners.keyup=false;";
                    }

                    if (EditorSettings.listenTap) {
                        jsInterfaces += "ZSSEditor.eventListeners.tap=true;";
                    } else {
                        jsInterfaces += "ZSSEditor.eventListeners.tap=false;";
                    }

                    if (EditorSettings.listenFocus) {
                        jsInterfaces += "ZSSEditor.eventListeners.focus=true;";
                    } else {
                        jsInterfaces += "ZSSEditor.eventListeners.focus=false;";
                    }

                    if (EditorSettings.listenBlur) {
                        jsInterfaces += "ZSSEditor.eventListeners.blur=true;";
                    } else {
                        jsInterfaces += "ZSSEditor.eventListeners.blur=false;";
                    }

                    if (JSWebView3.this.isNightMode) {
                        jsInterfaces += "Maleskine.setEditorAsNightMode();";
                    } else {
                        jsInterfaces += "Maleskine.setEditorAsDayMode();";
                    }

                    // The optional wrappers (log, onSelectionChanged, onInput, onTap) are defined
                    // only when the matching listener is on. init, getTitle, getContent,
                    // onSelectionStyles, onPaste, onGetImageStatus, showKeyboard and hideKeyboard
                    // are wired on every injection.
                    if (EditorSettings.listenLog) {
                        jsInterfaces += "AndroidDelegate.log=function(msg){Android.log(msg);};";
                    }

                    // Each wrapper forwards to the Java object registered below under the name
                    // "Android", so page code that calls AndroidDelegate.* reaches the matching
                    // JavascriptDelegate method.
                    jsInterfaces += "AndroidDelegate.init=function(){Android.init();};";
                    jsInterfaces += "AndroidDelegate.getTitle=function(title){Android.getTitle(title);};";
                    jsInterfaces += "AndroidDelegate.getContent=function(content){Android.getContent(content);};";

                    if (EditorSettings.listenSelectionChanged) {
                        jsInterfaces += "AndroidDelegate.onSelectionChanged=function(params){Android.onSelectionChanged(params);};";
                    }

                    jsInterfaces += "AndroidDelegate.onSelectionStyles=function(params){Android.onSelectionStyles(params);};";

                    if (EditorSettings.listenInput) {
                        jsInterfaces += "AndroidDelegate.onInput=function(){Android.onInput();};";
                    }

                    if (EditorSettings.listenTap) {
                        jsInterfaces += "AndroidDelegate.onTap=function(){Android.onTap();};";
                    }

                    jsInterfaces += "AndroidDelegate.onPaste=function(){Android.onPaste();};";

                    jsInterfaces += "AndroidDelegate.onGetImageStatus=function(loaded,loading,failed){Android.onGetImageStatus(loaded,loading,failed);};";

                    jsInterfaces += "AndroidDelegate.showKeyboard=function(){Android.showKeyboard();};";
                    jsInterfaces += "AndroidDelegate.hideKeyboard=function(){Android.hideKeyboard();};";

                    // Placed last so that the load flag and check() run only after every wrapper
                    // above has been defined.
                    jsInterfaces += "Maleskine.loadStatus.interface=true;Maleskine.loadStatus.check();";

                    callPage(jsInterfaces);
                }

            }

            @Override
            public void onUnhandledKeyEvent(XWalkView view, KeyEvent event) {
                Log.d("Editor", "Unhandle Key :: " + event.getKeyCode());
                // Enter keys the view did not consume are forwarded to the page as
                // Maleskine.getAndroidEnter(). All other unhandled keys are only logged.
                if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    evaluateJavascript("Maleskine.getAndroidEnter();", null);
                }
            }
        });

        // Each bridge method below that notifies the delegate first stores its data in fields,
        // then posts a Runnable to the view's handler rather than calling the delegate directly.
        // The delegate callbacks therefore run on that handler's thread, not on whatever thread
        // the bridge call arrives on.
        addJavascriptInterface(new JavascriptDelegate() {

            @Override
            @JavascriptInterface
            public void log(String msg) {
                Log.e("Editor JS", "New Log From JS:\n" + msg);
            }

            // Posts fireOnEditorReady, which focuses the title and then marks the editor ready.
            @Override
            @JavascriptInterface
            public void init() {
                LogUtils.error(this, "!!!!!! On JavascriptInterface Init !!!!!!");
                getHandler().post(fireOnEditorReady);
            }

            @Override
            @JavascriptInterface
            public void getTitle(String title) {
                // Stored before the post so the runnable finds the new title. Nothing else travels
                // with the posted Runnable.
                articleTitle = title;
                getHandler().post(fireOnGetArticleTitle);
            }

            @Override
            @JavascriptInterface
            public void getContent(String content) {
                articleContent = content;
                getHandler().post(fireOnGetArticleContent);
            }

            // Parses key=value pairs joined by "~". For example,
            // "id=zss_field_title~yOffset=40~height=18~hasSelection=1" gives element id
            // zss_field_title, offset 40, line height 18 and a selection. Keys other than the four
            // known ones are ignored. yOffset, height and hasSelection must be decimal integers,
            // because Integer.parseInt throws on anything else.
            @Override
            @JavascriptInterface
            public void onSelectionChanged(String param) {
                LogUtils.debug(JSWebView3.this, "--onSelectionChanged-- param = " + param);
                String tagID = "id".intern();
                String tagY = "yOffset".intern();
                String tagH = "height".intern();
                String tagS = "hasSelection";

                String paramID = "";
                int paramY = 0;
                int paramH = 0;
                int paramS = 0;

                // The -1 limit keeps empty segments, so a trailing "~" produces an empty last
                // item, and that item ends the call at the length check below.
                String[] params = param.split("~", -1);

                for (int i = 0; i < params.length; i += 1) {
                    // split("=") keeps every part. For "id=a=b" the value taken is just "a", and
                    // the text after the second "=" is dropped.
                    String[] line = params[i].split("=");
                    // Any segment without "=" returns at once, skipping both the state update and
                    // the fireOnGetSelectionInfo post, even if earlier segments parsed fine.
                    if (line.length < 2) {
                        return;
                    }

                    String tag = line[0].intern();

                    if (tag.equals(tagID)) {
                        paramID = line[1];
                    } else if (tag.equals(tagY)) {
                        paramY = Integer.parseInt(line[1]);
                    } else if (tag.equals(tagH)) {
                        paramH = Integer.parseInt(line[1]);
                    } else if (tag.equals(tagS)) {
                        paramS = Integer.parseInt(line[1]);
                    }
                }

                // The fields are updated only when an id was supplied. Without one, the previous
                // element id, offset and height remain, yet fireOnGetSelectionInfo is still
                // posted.
                if (paramID.length() > 0) {
                    //更新"状态"变量
                    currentElementID = paramID;
                    yOffset = paramY;
                    lineHeight = paramH;
                    //判断是否有选择的变化。
                    boolean hasSele;
                    // Any nonzero hasSelection value counts as a selection; for example, 2 and -1
                    // both map to true.
                    if (paramS == 0) {
                        hasSele = false;
                    } else {
                        hasSele = true;
                    }

                    // fireOnSelectionChanged is posted only when the value flips. Two reports in a
                    // row with hasSelection=1 notify the delegate once, and the runnable reads the
                    // field when it runs.
                    if (hasSele != hasSelection) {
                        hasSelection = hasSele;
                        getHandler().post(fireOnSelectionChanged);
                    }

                }
                getHandler().post(fireOnGetSelectionInfo);
            }

            @Override
            @JavascriptInterface
            public void onSelectionStyles(String param) {
                LogUtils.debug(JSWebView3.this, "--onSelectionStyles-- param = " + param);
                // Tokens are either bare style names or prefix:value pairs, for example
                // "bold~h2~image-id:img7~image-status:2".
                String[] params = param.split("~", -1);
                // Rebuilds the shared CurrentStyles from scratch on every report. reset() runs
                // first, so a style absent from this report reads false afterwards instead of
                // keeping its old value.
                CurrentStyles.reset();
                CurrentStyles.setStyles(params);
                getHandler().post(fireOnGetSelectionStyles);
            }

            @Override
            @JavascriptInterface
            public void onInput() {
                getHandler().post(fireOnInput);
            }

            @Override
            @JavascriptInterface
            public void onTap() {
                getHandler().post(fireOnTap);
            }

            @Override
            @JavascriptInterface
            public void onPaste() {
                getHandler().post(fireOnPaste);
            }

            @Override
            @JavascriptInterface
            public void onGetImageStatus(String loadedImages, String loadingImages, String failedImages) {
                LogUtils.debug(JSWebView3.this, " --onGetImageStatus-- loadedImages : " + loadedImages
                        + "  \n loadingImages : " + loadingImages
                        + "  \n failedImages : " + failedImages);

                // Each argument is expected as an array of quoted strings. The first two and last
                // two characters are cut, and the rest is split on the quote-comma-quote sequence,
                // so ["a.png","b.png"] gives a.png and b.png. Strings of four characters or fewer,
                // such as [] or [""], give an empty array.
                if (loadedImages.length() > 4) {
                    String s = loadedImages.substring(2, loadedImages.length() - 2);
                    JSWebView3.this.loadedImages = s.split("\",\"");
                } else {
                    JSWebView3.this.loadedImages = new String[0];
                }

                if (loadingImages.length() > 4) {
                    String s = loadingImages.substring(2, loadingImages.length() - 2);
                    JSWebView3.this.loadingImages = s.split("\",\"");
                } else {
                    JSWebView3.this.loadingImages = new String[0];
                }

                if (failedImages.length() > 4) {
                    String s = failedImages.substring(2, failedImages.length() - 2);
                    JSWebView3.this.failedImages = s.split("\",\"");
                } else {
                    JSWebView3.this.failedImages = new String[0];
                }

                // Posted only after all three arrays are replaced, so the delegate sees lists that
                // all come from the same report.
                getHandler().post(fireOnGetImageStatus);
            }

            @Override
            @JavascriptInterface
            public void showKeyboard() {
                // Unlike the other bridge methods, this does not post to the handler; the keyboard
                // request runs on the thread the bridge call arrives on.
                JSWebView3.this.showKeyboard();
            }

            @Override
            @JavascriptInterface
            public void hideKeyboard() {
                JSWebView3.this.hideKeyboard();
            }
        }, "Android");

        load("file:///android_asset/editor.html", null);

        // Stays hidden until onXWEditorReady makes it visible, so the page is not shown before it
        // has reported ready.
        setVisibility(View.INVISIBLE);
    }

    // focusOnTitle runs before onXWEditorReady, so the title focus request and the keyboard
    // request are issued before the delegate's onInit.
    private Runnable fireOnEditorReady = new Runnable() {

        @Override
        public void run() {

            focusOnTitle();

            onXWEditorReady();
        }
    };

    // These runnables are created once per instance and reposted on every event. Each reads the
    // fields at run time, so several posts queued before the first one runs all report the latest
    // stored value.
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

    // Passes the hasSelection field as it is when the runnable runs, which may differ from the
    // value at the time it was posted.
    private Runnable fireOnSelectionChanged = new Runnable() {

        @Override
        public void run() {
            onXWEditorSelectionChanged(hasSelection);
        }
    };

    private Runnable fireOnGetSelectionStyles = new Runnable() {

        @Override
        public void run() {
            onXWEditorGetSelectionStyles();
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

    // Completion flags for the combined title-and-content callback. The title, content and
    // image-status handlers set them, and callGetTitle, callGetContent and callGetContentAndTitle
    // clear their own flags before sending a request.
    private boolean onGetedTitle = false;
    private boolean onGetedContent = false;
    private boolean onGetedImgStatus = false;
    // When true, onGetContentAndTitle also waits for an image-status reply. It is set by
    // callGetContentAndTitle and cleared when that combined callback fires.
    private boolean detectImgAllUpload = false;


    // The 250 ms delay uses a new main-looper Handler, separate from the view's handler, so the
    // view becomes visible at least a quarter second after onInit returns.
    private void onXWEditorReady() {
        isEditorReady = true;
        if (delegate != null) {
            delegate.onInit();
        }

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                setVisibility(View.VISIBLE);

            }
        }, 250);


    }

    // Flags are set only when a delegate exists, so replies that arrive with no delegate never
    // count toward the combined callback. Example without image detection:
    // callGetContentAndTitle(false) clears both flags; the title reply sets onGetedTitle; the
    // content reply sets onGetedContent, fires onGetContentAndTitle(content, title, false) and
    // clears both flags.
    private void onXWEditorGetArticleTitle() {
        if (delegate != null) {
            onGetedTitle = true;
            delegate.onGetTitle(articleTitle);

            // With detection on, all three replies are needed, and detectImgAllUpload is cleared
            // as well. onGetedImgStatus stays set and is cleared only by the next
            // callGetContentAndTitle.
            if (detectImgAllUpload) {
                if (onGetedTitle && onGetedContent && onGetedImgStatus) {
                    delegate.onGetContentAndTitle(articleContent, articleTitle, detectImgAllUpload);
                    onGetedContent = false;
                    onGetedTitle = false;
                    detectImgAllUpload = false;
                }
            } else {
                // Flags are cleared only at this point, so a standalone callGetContent followed
                // later by callGetTitle also completes the pair and fires the combined callback.
                if (onGetedTitle && onGetedContent) {
                    delegate.onGetContentAndTitle(articleContent, articleTitle, detectImgAllUpload);
                    onGetedContent = false;
                    onGetedTitle = false;
                }
            }

        }
    }

    // Mirrors onXWEditorGetArticleTitle for the content reply. Whichever of the two handlers runs
    // last fires the combined callback.
    private void onXWEditorGetArticleContent() {
        if (delegate != null) {
            onGetedContent = true;
            delegate.onGetContent(articleContent);

            if (detectImgAllUpload) {
                if (onGetedTitle && onGetedContent && onGetedImgStatus) {
                    delegate.onGetContentAndTitle(articleContent, articleTitle, detectImgAllUpload);
                    onGetedContent = false;
                    onGetedTitle = false;
                    detectImgAllUpload = false;
                }
            } else {
                if (onGetedTitle && onGetedContent) {
                    delegate.onGetContentAndTitle(articleContent, articleTitle, detectImgAllUpload);
                    onGetedContent = false;
                    onGetedTitle = false;
                }
            }

        }
    }

    private void onXWEditorGetSelectionInfo() {

        if (delegate != null) {
            delegate.onGetSelectionInfo();
        }

    }

    private void onXWEditorSelectionChanged(boolean hasSelection) {
        if (delegate != null) {
            delegate.onSelectionChanged(hasSelection);
        }
    }

    private void onXWEditorGetSelectionStyles() {
        if (delegate != null) {
            delegate.onGetSelectionStyles();
        }
    }

    // Stores status 1, the value setArticleSaving uses, so isSaving() returns true after any
    // typing until the controller calls another status setter.
    private void onXWInput() {
        articleSaveStatus = 1;
        if (delegate != null) {
            delegate.onInput();
        }
    }

    private void onXWTap() {
        if (delegate != null) {
            delegate.onTap();
        }
    }

    // Reads the first clipboard item as text and hands it back to the page through
    // Maleskine.getPaste. A missing clip, a clip with no items or a first item without text ends
    // here without calling the page.
    private void onXWPaste() {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null) {
            return;
        }
        String content = clip.getItemAt(0).getText().toString();
        // regularizeString makes the text fit inside the double-quoted JavaScript literal; a
        // pasted line break, for example, arrives as the two characters backslash and n.
        evaluateJavascript("Maleskine.getPaste(\"" + regularizeString(content) + "\");", null);
    }

    // Uses the same completion check as the title and content handlers; with detection off, an
    // image-status reply can still complete a pending title-and-content pair.
    private void onXWEditorGetImageStatus() {
        if (delegate != null) {
            onGetedImgStatus = true;
            delegate.onGetImageStatus(loadedImages, loadingImages, failedImages);

            if (detectImgAllUpload) {
                if (onGetedTitle && onGetedContent && onGetedImgStatus) {
                    delegate.onGetContentAndTitle(articleContent, articleTitle, detectImgAllUpload);
                    onGetedContent = false;
                    onGetedTitle = false;
                    detectImgAllUpload = false;
                }
            } else {
                if (onGetedTitle && onGetedContent) {
                    delegate.onGetContentAndTitle(articleContent, articleTitle, detectImgAllUpload);
                    onGetedContent = false;
                    onGetedTitle = false;
                }
            }

        }
    }


    /**
     * 包装成 js 的 接口 调用
     */

    private interface JavascriptDelegate {
        /**
         * The method names must match the Android.* calls in the injected wrapper script. Renaming
         * one here without changing that script leaves the page calling a method the object does
         * not have.
         */
        @JavascriptInterface
        void log(String msg);

        @JavascriptInterface
        void init();

        @JavascriptInterface
        void getTitle(String title);

        @JavascriptInterface
        void getContent(String content);

        @JavascriptInterface
        void onSelectionChanged(String param);

        @JavascriptInterface
        void onSelectionStyles(String param);

        @JavascriptInterface
        void onInput();

        @JavascriptInterface
        void onTap();

        @JavascriptInterface
        void onPaste();

        @JavascriptInterface
        void onGetImageStatus(String loadedImages, String loadingImages, String failedImages);

        @JavascriptInterface
        void showKeyboard();


        @JavascriptInterface
        void hideKeyboard();

    }


    /**
     * 对编辑状态的 变量 起名叫  Styles
     */
    private static class CurrentStyles {

        /**
         * Static, so one set of style flags is shared by every JSWebView3 in the process, and the
         * latest onSelectionStyles report from any instance wins.
         */
        public static boolean isBold = false;
        public static boolean isItalic = false;
        public static boolean isUnderline = false;
        public static boolean isStrikethrough = false;
        public static boolean isSubscript = false;
        public static boolean isSupscript = false;
        public static boolean isHead1 = false;
        public static boolean isHead2 = false;
        public static boolean isHead3 = false;
        public static boolean isHead4 = false;
        public static boolean isHead5 = false;
        public static boolean isHead6 = false;
        public static boolean isDiv = false;
        public static boolean isP = false;
        public static boolean isPre = false;
        public static boolean isCode = false;
        public static boolean isBlockquote = false;
        public static boolean isOrderedList = false;
        public static boolean isUnorderedList = false;
        public static boolean isHRule = false;
        public static boolean isLink = false;
        public static boolean isImage = false;

        /**
         * Values taken from prefix:value tokens; reset() returns them to empty strings and 0.
         */
        public static String linkURL = "";
        public static String linkTitle = "";
        public static String imageURL = "";
        public static String imageCaption = "";
        public static String imageID = "";
        public static int imageStatus = 0;

        /**
         * Interning would allow comparison by identity, but setStyles compares with equals, so
         * matching works either way.
         */
        public static final String tagBold = "bold".intern();
        public static final String tagItalic = "italic".intern();
        public static final String tagUnderline = "underline".intern();
        public static final String tagStrikeThrough = "strikethrough".intern();
        public static final String tagSubscript = "subscript".intern();
        public static final String tagSupscript = "superscript".intern();
        public static final String tagHead1 = "h1".intern();
        public static final String tagHead2 = "h2".intern();
        public static final String tagHead3 = "h3".intern();
        public static final String tagHead4 = "h4".intern();
        public static final String tagHead5 = "h5".intern();
        public static final String tagHead6 = "h6".intern();
        public static final String tagP = "p".intern();
        public static final String tagDiv = "div".intern();
        public static final String tagBlockquote = "blockquote".intern();
        public static final String tagPre = "pre".intern();
        public static final String tagCode = "code".intern();
        public static final String tagOrderedList = "orderedlist".intern();
        /**
         * The long names and the short list tag names set the same list flag.
         */
        public static final String tagOrderedListPrime = "ol".intern();
        public static final String tagUnorderedList = "unorderedlist".intern();
        public static final String tagUnorderedListPrime = "ul".intern();
        public static final String tagHRule = "hrule".intern();
        public static final String tagLink = "islink".intern();
        public static final String tagImage = "isimage".intern();
        /**
         * Prefix tokens match when indexOf returns 0. "image:" and "image-alt:" cannot both match
         * one token, because they differ right after the shared word; the same holds for "link:"
         * and "link-title:".
         */
        public static final String tagLinkURLPrefix = "link:".intern();
        public static final String tagLinkTitlePrefix = "link-title:".intern();
        public static final String tagImageURLPrefix = "image:".intern();
        public static final String tagImageCaptionPrefix = "image-alt:".intern();
        public static final String tagImageIDPrefix = "image-id:".intern();
        public static final String tagImageStatusPrefix = "image-status:".intern();

        /**
         * Must run before setStyles, because setStyles only ever sets flags to true and never
         * clears them.
         */
        public static void reset() {
            isBold = false;
            isItalic = false;
            isUnderline = false;
            isStrikethrough = false;
            isSubscript = false;
            isSupscript = false;

            isHead1 = false;
            isHead2 = false;
            isHead3 = false;
            isHead4 = false;
            isHead5 = false;
            isHead6 = false;

            isDiv = false;
            isP = false;
            isPre = false;
            isCode = false;
            isBlockquote = false;

            isOrderedList = false;
            isUnorderedList = false;

            isHRule = false;

            isLink = false;
            isImage = false;

            linkURL = "";
            linkTitle = "";
            imageURL = "";
            imageCaption = "";
            imageID = "";
            imageStatus = 0;
        }

        /**
         * Unknown tokens, including the empty one produced by a trailing "~", are skipped.
         * Example: "italic~ol~link:abc" sets isItalic and isOrderedList, and sets linkURL to
         * "abc".
         */
        public static void setStyles(String[] params) {
            for (int i = 0; i < params.length; i += 1) {
                String tag = params[i].intern();
                if (tag.equals(tagBold)) {
                    isBold = true;
                } else if (tag.equals(tagItalic)) {
                    isItalic = true;
                } else if (tag.equals(tagUnderline)) {
                    isUnderline = true;
                } else if (tag.equals(tagStrikeThrough)) {
                    isStrikethrough = true;
                } else if (tag.equals(tagSubscript)) {
                    isSubscript = true;
                } else if (tag.equals(tagSupscript)) {
                    isSupscript = true;
                } else if (tag.equals(tagHead1)) {
                    isHead1 = true;
                } else if (tag.equals(tagHead2)) {
                    isHead2 = true;
                } else if (tag.equals(tagHead3)) {
                    isHead3 = true;
                } else if (tag.equals(tagHead4)) {
                    isHead4 = true;
                } else if (tag.equals(tagHead5)) {
                    isHead5 = true;
                } else if (tag.equals(tagHead6)) {
                    isHead6 = true;
                } else if (tag.equals(tagP)) {
                    isP = true;
                } else if (tag.equals(tagDiv)) {
                    isDiv = true;
                } else if (tag.equals(tagBlockquote)) {
                    isBlockquote = true;
                } else if (tag.equals(tagPre)) {
                    isPre = true;
                } else if (tag.equals(tagCode)) {
                    isCode = true;
                } else if (tag.equals(tagOrderedList)) {
                    isOrderedList = true;
                } else if (tag.equals(tagOrderedListPrime)) {
                    isOrderedList = true;
                } else if (tag.equals(tagUnorderedList)) {
                    isUnorderedList = true;
                } else if (tag.equals(tagUnorderedListPrime)) {
                    isUnorderedList = true;
                } else if (tag.equals(tagHRule)) {
                    isHRule = true;
                } else if (tag.equals(tagLink)) {
                    isLink = true;
                } else if (tag.equals(tagImage)) {
                    isImage = true;
                } else if (tag.indexOf(tagLinkURLPrefix) == 0) {
                    // replaceFirst treats the prefix as a regular expression. These prefixes
                    // contain only letters, "-" and ":", which match themselves, so the result is
                    // the text after the prefix.
                    linkURL = tag.replaceFirst(tagLinkURLPrefix, "");
                } else if (tag.indexOf(tagLinkTitlePrefix) == 0) {
                    linkTitle = tag.replaceFirst(tagLinkTitlePrefix, "");
                } else if (tag.indexOf(tagImageURLPrefix) == 0) {
                    imageURL = tag.replaceFirst(tagImageURLPrefix, "");
                } else if (tag.indexOf(tagImageCaptionPrefix) == 0) {
                    imageCaption = tag.replaceFirst(tagImageCaptionPrefix, "");
                } else if (tag.indexOf(tagImageIDPrefix) == 0) {
                    imageID = tag.replaceFirst(tagImageIDPrefix, "");
                } else if (tag.indexOf(tagImageStatusPrefix) == 0) {
                    // image-status must be a decimal integer; Integer.parseInt throws for anything
                    // else, such as "image-status:" with no digits.
                    imageStatus = Integer.parseInt(tag.replaceFirst(tagImageStatusPrefix, ""));
                }
            }
        }
    }

    /**
     * EditorSettings 对哪种事件进行监听处理。
     * <p>
     * 默认监听 SelectionChanged、Input、Tap
     */
    private static class EditorSettings {
        /**
         * Static and read only when the bridge script is injected, so a doListen* change affects
         * every instance, but only pages that have not yet become ready.
         */
        public static boolean listenLog = false;

        public static boolean listenSelectionChanged = true;
        public static boolean listenInput = true;
        public static boolean listenKeyDown = false;
        public static boolean listenKeyUp = false;
        public static boolean listenTap = true;
        public static boolean listenFocus = false;
        public static boolean listenBlur = false;
    }

    // operations to communicate with JavaScript //

    private void callPage(String cmd) {
        // Every native-to-page call ends here. The null callback means no result value comes back
        // to Java.
        evaluateJavascript(cmd, null);
    }

    // Wraps cmd as a ZSSEditor method call with paras pasted in verbatim, so string arguments must
    // already carry their quotes and escaping. For example, ("setHeading", "\"h2\"") sends
    // ZSSEditor.setHeading("h2");.
    private void callScript(String cmd, String paras) {
        callPage("ZSSEditor." + cmd + "(" + paras + ");");
    }

    private void callScript(String cmd) {
        callPage("ZSSEditor." + cmd + "();");
    }

    //delegate for initializing //

    /**
     * 暴露给others的接口
     */
    public interface WebViewDelegate {
        /**
         * on page is loaded before js init
         *
         * @param url
         */
        void onPageLoaded(String url);

        /**
         * after js init
         */
        void onInit();

        /**
         * after callGetTitle
         *
         * @param title
         */
        void onGetTitle(String title);

        /**
         * after callGetContent
         *
         * @param content
         */
        void onGetContent(String content);

        /**
         * after both title & content update
         *
         * @param content
         * @param title
         */
        void onGetContentAndTitle(String content, String title, boolean detectImgAllUpload);

        /**
         * after getSelectionInfo
         */
        void onGetSelectionInfo();

        /**
         * @param hasSelection
         */
        void onSelectionChanged(boolean hasSelection);

        /**
         * after the selection styles are received
         */
        void onGetSelectionStyles();

        /**
         * Called after the save status has been set to 1.
         */
        void onInput();

        void onTap();

        /**
         * The arrays come from the latest image-status report; a list the page sent as four
         * characters or fewer arrives as an empty array.
         */
        void onGetImageStatus(String[] loadedImages, String[] loadingImages, String[] failedImages);
    }

    // Replacing the delegate does not reset the pending completion flags, so a pair started under
    // the old delegate can finish under the new one.
    public void setDelegate(WebViewDelegate delegate) {
        this.delegate = delegate;
    }

    // operation to update content and title //

    /**
     * js 设置文章标题
     */
    public void setTitle(String title) {
        // Null is rejected here because regularizeString calls replaceAll on its argument.
        if (title == null) {
            LogUtils.error(this, "setTitle title = " + null);
            return;
        }
        // The title is sent as a double-quoted literal; a title containing "hi" in quotes arrives
        // with each quote preceded by a backslash.
        callPage("Maleskine.setTitle(\"" + regularizeString(title) + "\");");
    }

    /**
     * js getTitle 然后调用onGetTitle（String）
     */
    public void callGetTitle() {
        // Clears only the title flag. A content flag left over from an earlier callGetContent
        // still counts, so this reply can fire onGetContentAndTitle.
        onGetedTitle = false;
        callPage("Maleskine.getTitle();");
    }

    /**
     * js 设置文章内容
     *
     * @param content
     */
    public void setContent(String content) {
        if (content == null) {
            LogUtils.error(this, "setContent content = " + content);
            return;
        }
        callPage("Maleskine.setContent(\"" + regularizeString(content) + "\");");
    }

    /**
     * callGetContent 后  调用onGetContent(String)
     * <p>
     * js 后获取 本文
     */
    public void callGetContent() {
        // Clears only the content flag, the counterpart of callGetTitle.
        onGetedContent = false;
        callPage("Maleskine.getContent();");
    }

    // Requests the title and content, plus image states when asked. The replies come back through
    // the bridge, and the handlers fire onGetContentAndTitle once the needed replies are in,
    // whatever order they arrive in.
    public void callGetContentAndTitle(boolean detectImgAllUpload) {
        this.detectImgAllUpload = detectImgAllUpload;
        onGetedContent = false;
        onGetedTitle = false;
        onGetedImgStatus = false;
        callPage("Maleskine.getTitle();");
        callPage("Maleskine.getContent();");

        if (detectImgAllUpload) {
            callGetCurrentImageStatus();
        }
    }

    // article saving operation for controller //

    public void setArticleSaved(){
        // setArticleUnsave and setArticleSaveFail both store 2, so the is* queries cannot tell a
        // failed save from an unsaved edit; onXWInput also stores 1.
        articleSaveStatus = 0;//Article_Save_Status_Saved
    }
    public void setArticleSaving(){
        articleSaveStatus = 1;//Article_Save_Status_Saving
    }
    public void setArticleUnsave(){
        articleSaveStatus = 2;//Article_Save_Status_Unsave
    }
    public void setArticleSaveFail(){
        articleSaveStatus = 2;//Article_Save_Status_Unsave
    }

    public boolean isSaved(){
        return articleSaveStatus == 0;
    }
    public boolean isSaving(){
        return articleSaveStatus == 1;
    }
    public boolean isUnsaved() { return articleSaveStatus == 2; }

    // callback operations for controller //

    public void callUndo() {
        callScript("undo");
    }

    public void callRedo() {
        callScript("redo");
    }

    public void callQuickLink() {
        callScript("quickLink");
    }

    // Each string argument is escaped and wrapped in double quotes, producing a call of the form
    // ZSSEditor.insertLink("u","t");.
    public void callInsertLink(String url, String title) {
        callScript("insertLink", "\"" + regularizeString(url) + "\",\"" + regularizeString(title) + "\"");
    }

    public void callUpdateLink(String url, String title) {
        callScript("updateLink", "\"" + regularizeString(url) + "\",\"" + regularizeString(title) + "\"");
    }

    public void callCancelLink() {
        callScript("unlink");
    }

    /**
     * 插入图片 只传图片 url
     *
     * @param url
     */
    public void callInsertImage(String url) {
        // The insertImage overloads differ only in how many arguments they send; any argument not
        // passed is simply absent from the JavaScript call.
        callScript("insertImage", "\"" + regularizeString(url) + "\"");
    }

    /**
     * 插入图片 的时候传url 和 alt的配置
     *
     * @param url
     * @param caption
     */
    public void callInsertImage(String url, String caption) {
        callScript("insertImage", "\"" + regularizeString(url) + "\",\"" + regularizeString(caption) + "\"");
    }

    /**
     * 多一个显示用的 url
     *
     * @param url
     * @param caption
     * @param display_url
     */
    public void callInsertImage(String url, String caption, String display_url) {
        callScript("insertImage", "\"" + regularizeString(url) + "\",\"" + regularizeString(caption) + "\",\"" + regularizeString(display_url) + "\"");
    }

    // width and height go in as bare numbers, unlike the quoted string arguments before them.
    public void callInsertImage(String url, String caption, String display_url, String slug, int width, int height) {
        callScript("insertImage", "\"" + regularizeString(url) + "\",\"" + regularizeString(caption) + "\",\"" + regularizeString(display_url) + "\",\"" + regularizeString(slug) + "\"," + width + "," + height);
    }

    public void callInsertLocalImage(String imageID, String localPath) {
        callScript("insertLocalImage", "\"" + regularizeString(imageID) + "\",\"" + regularizeString(localPath) + "\"");
    }

    // The overloads append the display URL and then the slug, each one quoted and escaped.
    public void callReplaceLocalImageWithRemoteImage(String imageID, String url) {
        callScript("replaceLocalImageWithRemoteImage", "\"" + regularizeString(imageID) + "\",\"" + regularizeString(url) + "\"");
    }

    public void callReplaceLocalImageWithRemoteImage(String imageID, String url, String display_url) {
        callScript("replaceLocalImageWithRemoteImage", "\"" + regularizeString(imageID) + "\",\"" + regularizeString(url) + "\",\"" + regularizeString(display_url) + "\"");
    }

    public void callReplaceLocalImageWithRemoteImage(String imageID, String url, String display_url, String slug) {
        callScript("replaceLocalImageWithRemoteImage", "\"" + regularizeString(imageID) + "\",\"" + regularizeString(url) + "\",\"" + regularizeString(display_url) + "\",\"" + regularizeString(slug) + "\"");
    }

    // progress is sent inside quotes, so the page receives it as a string, "40" rather than 40.
    public void callSetProgressOnImage(String imageID, int progress) {
        callScript("setProgressOnImage", "\"" + regularizeString(imageID) + "\",\"" + progress + "\"");
    }

    public void callMarkImageUploadFailed(String imageID, String message) {
        callScript("markImageUploadFailed", "\"" + regularizeString(imageID) + "\",\"" + regularizeString(message) + "\"");
    }

    public void callUnmarkImageUploadFailed(String imageID) {
        callScript("unmarkImageUploadFailed", "\"" + regularizeString(imageID) + "\"");
    }

    public void callRemoveImageWithID(String imageID) {
        callScript("removeImage", "\"" + regularizeString(imageID) + "\"");
    }

    public void callRemoveCurrentImage() {
        callScript("removeCurrentImageWithURL");
    }

    public void callCancelRemoveCurrentImage() {
        callScript("cancelRemoveCurrentImage");
    }

    public void callSetFontBold() {
        callScript("setBold");
    }

    public void callSetFontItalic() {
        callScript("setItalic");
    }

    public void callSetFontUnderline() {
        callScript("setUnderline");
    }

    public void callSetFontStrikethrough() {
        callScript("setStrikeThrough");
    }

    public void callSetFontSubscript() {
        callScript("setSubscript");
    }

    public void callSetFontSuperscript() {
        callScript("setSuperscript");
    }

    public void callRemoveParagraphFormat() {
        callScript("removeFormating");
    }

    public void callSetNormalParagraph() {
        callScript("setParagraph");
    }

    public void callSetBlockquote() {
        callScript("setBlockquote");
    }

    public void callSetHead1() {
        // The heading level is a fixed quoted literal, so no escaping is needed.
        callScript("setHeading", "\"h1\"");
    }

    public void callSetHead2() {
        callScript("setHeading", "\"h2\"");
    }

    public void callSetHead3() {
        callScript("setHeading", "\"h3\"");
    }

    public void callSetHead4() {
        callScript("setHeading", "\"h4\"");
    }

    public void callSetHead5() {
        callScript("setHeading", "\"h5\"");
    }

    public void callSetHead6() {
        callScript("setHeading", "\"h6\"");
    }

    public void callSetOrderedList() {
        callScript("setOrderedList");
    }

    public void callSetUnorderedList() {
        callScript("setUnorderedList");
    }

    public void callInsertRuleLine() {
        callScript("setHorizontalRule");
    }

    // The color string is sent quoted and escaped exactly as given; Java does not check its
    // format.
    public void callSetTextColor(String color) {
        callScript("setTextColor", "\"" + regularizeString(color) + "\"");
    }

    public void callSetBackgroundColor(String color) {
        callScript("setBackgroundColor", "\"" + regularizeString(color) + "\"");
    }

    public void callSetJustifyCenter() {
        callScript("setJustifyCenter");
    }

    public void callSetJustifyFull() {
        callScript("setJustifyFull");
    }

    public void callSetJustifyLeft() {
        callScript("setJustifyLeft");
    }

    public void callSetJustifyRight() {
        callScript("setJustifyRight");
    }

    public void callSetIndent() {
        callScript("setIndent");
    }

    public void callSetOutdent() {
        callScript("setOutdent");
    }

    // Result of getCurrentFieldType, decided by the element id from the last selection report that
    // carried one.
    public enum FIELD_TYPE {TITLE, CONTENT}

    // Native focus and the soft keyboard come first, then the page moves its own caret into the
    // title. showKeyboard() does nothing if the Activity has no focused view.
    public void focusOnTitle() {
        requestFocus();
        showKeyboard();
        evaluateJavascript("showKeyboardInTitle();", null);
    }

    public void focusOnContent() {
        requestFocus();
        showKeyboard();
        evaluateJavascript("showKeyboard();", null);
    }

    // life cycle //

    public void pause() {
        // Visibility is toggled only after the editor is ready, so pause and resume before that
        // point cannot reveal the view ahead of onXWEditorReady.
        if (isEditorReady) {
            setVisibility(INVISIBLE);
        }
        onHide();
        pauseTimers();
    }

    // Mirrors pause(); onShow and resumeTimers run whether or not the editor is ready.
    public void resume() {
        if (isEditorReady) {
            setVisibility(VISIBLE);
        }
        onShow();
        resumeTimers();
    }

    // The cast means context must be the hosting Activity. The keyboard is requested for whichever
    // view currently has focus, which may not be this editor.
    private void showKeyboard() {
        View view = ((Activity) context).getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
        }
    }

    // Uses the focused view's window token; nothing happens when no view has focus.
    private void hideKeyboard() {
        View view = ((Activity) context).getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 将js中带有含义的字符进行转义
     *
     * @param content
     * @return
     */
    private static String regularizeString(String content) {
        // Escapes text for a double-quoted JavaScript literal. Backslashes are doubled first; if
        // quotes were escaped first, the backslashes added for them would be doubled too, and each
        // quote would end the literal. Example: C:\dir, a quote and a line break come out as
        // C:\\dir, backslash-quote and backslash-n.
        String s = content;

        s = s.replaceAll("\\\\", "\\\\\\\\");

        s = s.replaceAll("\"", "\\\\\"");

        s = s.replaceAll("\n", "\\\\n");
        s = s.replaceAll("\r", "\\\\r");

        // remove some empty string
        Pattern pEmptys = Pattern.compile("\\s");
        // By default, Java's \s matches only space, tab, newline, vertical tab, form feed and
        // carriage return, so only vertical tab and form feed are removed. Space, tab and the
        // already-escaped line breaks pass through.
        Pattern pAlowEmptys = Pattern.compile("[ \u3000\\n\\t\\r]");

        // The matcher scans the string as it was before any removal. Each removal uses the found
        // character as the pattern, which for these two control characters matches just that
        // character, and removes every occurrence at once.
        Matcher mEmptys = pEmptys.matcher(s);
        while (mEmptys.find()) {
            String empty_char = mEmptys.group();

            if (!pAlowEmptys.matcher(empty_char).find()) {
                s = s.replaceAll(empty_char, "");
            }
        }
        return s;
    }

    // other operation //

    private boolean isNightMode = false;

    // Before the page is ready, only the field changes; the injection in onPageLoadStopped then
    // reads it and sends the matching theme call.
    public void setNightMode(boolean isNightMode) {

        this.isNightMode = isNightMode;

        if (isEditorReady) {
            if (this.isNightMode) {
                evaluateJavascript("Maleskine.setEditorAsNightMode();", null);
            } else {
                evaluateJavascript("Maleskine.setEditorAsDayMode();", null);
            }
        }
    }

    public boolean isNightMode() {
        return isNightMode;
    }

    private boolean isMarkdown = false;

    // Not gated on readiness like setNightMode; the mode call is sent immediately.
    public void setEditorMode(boolean isMarkdown) {
        this.isMarkdown = isMarkdown;
        if (this.isMarkdown) {
            LogUtils.debug(this, "editor mode markdown ");
            evaluateJavascript("Maleskine.setMarkdownMode();", null);
        } else {
            LogUtils.debug(this, "editor mode richtext ");
            evaluateJavascript("Maleskine.setRichTextMode();", null);
        }
    }

    public boolean isMarkdownMode() {
        return isMarkdown;
    }


    private boolean isPreview = false;

    // Ignored entirely outside markdown mode, where isPreview keeps its previous value;
    // setEditorMode does not reset it when switching back to rich text.
    public void setPreviewState(boolean isPreview) {
        if (isMarkdown) {
            this.isPreview = isPreview;
            if (this.isPreview) {
                evaluateJavascript("Maleskine.enterPreviewMode();", null);
            } else {
                evaluateJavascript("Maleskine.exitPreviewMode();", null);
            }
        }
    }

    public boolean isPreviewing() {
        return isPreview;
    }

    private boolean isUsingActiveMonitor = false;

    public boolean isUsingActiveSelectionMonitor() {
        return isUsingActiveMonitor;
    }

    // The Java flag only mirrors what was last sent; it is not read back from the page.
    public void turnActiveSelectionMonitorOn() {
        isUsingActiveMonitor = true;
        evaluateJavascript("ZSSEditor.usingActiveMonitor=true;", null);
    }

    public void turnActiveSelectionMonitorOff() {
        isUsingActiveMonitor = false;
        evaluateJavascript("ZSSEditor.usingActiveMonitor=false;", null);
    }

    public void callCurrentSelectionStatus() {
        evaluateJavascript("ZSSEditor.selectionChangedCallback(true);", null);
    }

    public void callCurrentSelectionStyles() {
        evaluateJavascript("ZSSEditor.sendEnabledStyles(true);", null);
    }

    // Set from the id key of selection reports and replaced only when a report carries a non-empty
    // id.
    private String currentElementID = "";

    public String getCurrentElementID() {
        return currentElementID;
    }

    // Only the exact id zss_field_title maps to TITLE. Any other id, including the initial empty
    // string, counts as CONTENT.
    public FIELD_TYPE getCurrentFieldType() {
        if (currentElementID.equals("zss_field_title")) {
            return FIELD_TYPE.TITLE;
        } else {
            return FIELD_TYPE.CONTENT;
        }
    }

    // Vertical offset and line height from the last selection report that carried an id; both are
    // 0 until such a report arrives.
    private int yOffset = 0;

    public int getYOffset() {
        return yOffset;
    }

    private int lineHeight = 0;

    public int getLineHeight() {
        return lineHeight;
    }

    // Changed only by the bridge's onSelectionChanged, which posts a delegate callback each time
    // the value flips.
    private boolean hasSelection = false;

    public boolean didHasSelection() {
        return hasSelection;
    }

    public boolean isBold() {
        return CurrentStyles.isBold;
    }

    public boolean isItalic() {
        return CurrentStyles.isItalic;
    }

    public boolean isUnderline() {
        return CurrentStyles.isUnderline;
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

    // True for a plain paragraph or div with none of blockquote, pre, code or list set. For
    // example, tokens "p~blockquote" give false and "div~bold" give true.
    public boolean isNormal() {
        return (CurrentStyles.isP || CurrentStyles.isDiv) && !CurrentStyles.isBlockquote && !CurrentStyles.isPre && !CurrentStyles.isCode && !CurrentStyles.isOrderedList && !CurrentStyles.isUnorderedList;
    }

    public boolean isCodeQuote() {
        return CurrentStyles.isPre || CurrentStyles.isCode;
    }

    public boolean isBlockQuote() {
        return CurrentStyles.isBlockquote;
    }

    public boolean isOrderedList() {
        return CurrentStyles.isOrderedList;
    }

    public boolean isUnorderedList() {
        return CurrentStyles.isUnorderedList;
    }

    public boolean isHRule() {
        return CurrentStyles.isHRule;
    }

    public boolean isLink() {
        return CurrentStyles.isLink;
    }

    public boolean isImage() {
        return CurrentStyles.isImage;
    }

    // Filled by onGetImageStatus; null until the first image-status report arrives.
    private String[] loadedImages;
    private String[] loadingImages;
    private String[] failedImages;

    // Requires an earlier image-status report, since both arrays start null. A failed image counts
    // as not uploaded, just like one still loading.
    public boolean isImagesUploaded() {
        return loadingImages.length <= 0 && failedImages.length <= 0;
    }

    public String linkURL() {
        return CurrentStyles.linkURL;
    }

    public String linkTitle() {
        return CurrentStyles.linkTitle;
    }

    public String imageURL() {
        return CurrentStyles.imageURL;
    }

    public String imageCaption() {
        return CurrentStyles.imageCaption;
    }

    public String imageID() {
        return CurrentStyles.imageID;
    }

    public int imageStatus() {
        return CurrentStyles.imageStatus;
    }

    // The reply arrives later through onGetImageStatus, which refreshes the arrays and may
    // complete a pending onGetContentAndTitle.
    public void callGetCurrentImageStatus() {
        callPage("Maleskine.getImageStates();");
    }

    // Writes the shared static EditorSettings; the value reaches the page only if it is set before
    // the bridge script is injected.
    public void doListenLog(boolean isOn) {
        EditorSettings.listenLog = isOn;
    }

    public void doListenSelectionChanged(boolean isOn) {
        EditorSettings.listenSelectionChanged = isOn;
    }

    public void doListenInput(boolean isOn) {
        EditorSettings.listenInput = isOn;
    }

    public void doListenKeyDown(boolean isOn) {
        EditorSettings.listenKeyDown = isOn;
    }

    public void doListenKeyUp(boolean isOn) {
        EditorSettings.listenKeyUp = isOn;
    }

    public void doListenTap(boolean isOn) {
        EditorSettings.listenTap = isOn;
    }

    public void doListenFocus(boolean isOn) {
        EditorSettings.listenFocus = isOn;
    }

    public void doListenBlur(boolean isOn) {
        EditorSettings.listenBlur = isOn;
    }

}
