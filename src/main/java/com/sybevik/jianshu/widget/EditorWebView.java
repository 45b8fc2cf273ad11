/*
 * Hosts a rich-text and markdown editor page inside a Crosswalk view and connects it to native
 * code in both directions. initial configures the view and loads the bundled editor.html. Once the
 * page stops loading, it injects one script that sets listener flags and wires the page's
 * AndroidDelegate functions to the Java object registered as "Android". Calls from the page store
 * their payload in fields of this view or of the static CurrentStyles, then post a Runnable to the
 * view's handler, which forwards to the WebViewDelegate. Calls toward the page go through
 * callPage, with string arguments escaped by regularizeString and wrapped in double quotes.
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
import com.sybevik.jianshu.common.util.ToastUtils;
import com.sybevik.jianshu.core.report.ChecksumLogger;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jianshu.foundation.util.Logger;

import org.xwalk.core.JavascriptInterface;
import org.xwalk.core.XWalkUIClient;
import org.xwalk.core.XWalkView;
import org.xwalk.core.internal.XWalkSettings;

@SuppressLint({"SetJavaScriptEnabled", "ClickableViewAccessibility"})
public class EditorWebView extends XWalkView {
    // Set by initial and used to reach the clipboard, the input method service and the current
    // focus. It is null until initial runs, and the keyboard methods cast it to Activity.
    private Context context;
    // Receives the forwarded editor events. Each forwarding method checks it for null, so events
    // that arrive while no delegate is set are dropped.
    private WebViewDelegate delegate = null;
    // Becomes true only in onXWEditorReady, after the page has called Android.init. Until then,
    // each page-load stop injects the bridge script again.
    private boolean isEditorReady = false;
    // Hold the last title and content sent by the page. They are written by the bridge call and
    // read later by the posted runnable, so the runnable sees the most recent reply.
    private String articleTitle = "";
    private String articleContent = "";
    private int    articleSaveStatus = 0; // 0保存 1保存中 2未保存/保存失败
    private boolean isPreview = false;
    private boolean isMarkdown = false;
    private boolean isNightMode = false;
    // These three flags track which replies of a combined title, content and image-status request
    // have arrived. callGetContentAndTitle clears all three, and a combined callback clears the
    // title and content flags.
    private boolean onGetedTitle = false;
    private boolean onGetedContent = false;
    private boolean onGetedImgStatus = false;
    // When true, the combined callback also waits for an image-status reply, and this flag is
    // cleared once that callback fires.
    private boolean detectImgAllUpload = false;
    // Element id, top offset and height from the last selection report whose id was non-empty. A
    // report with an empty id leaves all three unchanged.
    private String currentElementID = "";
    private int yOffset = 0;
    private int lineHeight = 0;
    // Null until the first image-status reply. isImagesUploaded reads the loading and failed
    // arrays, so it needs that reply first.
    private String[] loadedImages;
    private String[] loadingImages;
    private String[] failedImages;
    // Compared with each selection report so that fireOnSelectionChanged is posted only when the
    // value flips.
    private boolean hasSelection = false;
    private int uploadedImageCounts = 0;

    // Neither constructor prepares the editor. initial must be called afterwards to configure
    // settings, register the bridge and load the page.
    public EditorWebView(Context context, Activity activity) {
        super(context, activity);
    }

    public EditorWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Sets up the view and loads the editor page, or closes the hosting activity when the
    // Crosswalk core is unusable. The context passed here is kept and later cast to Activity, so
    // it has to be the hosting activity.
    public void initial(final Context context, boolean isNightMode) {
        this.context = context;
        this.isNightMode = isNightMode;

        final XWalkSettings webSettings = this.getSettings();

        // Null settings are treated as a broken native core. The library file in the app's private
        // "lib" directory is deleted and the result logged, then a toast is shown and the activity
        // finished without loading anything.
        if (webSettings == null) {
            File dir = AppContext.getContext().getDir("lib", Context.MODE_PRIVATE);
            File soFile = new File(dir,"libxwalkcore.so");
            boolean ret = soFile.delete();
            Logger.debug(this," libxwalkcore.so 文件有问题 " + soFile + "  delete : " + ret);

            ToastUtils.show(getContext(), "编辑器不支持此CPU型号", -1);
            getActivity().finish();
        } else {

            webSettings.setJavaScriptEnabled(true);
            webSettings.setAllowContentAccess(true);
            webSettings.setAllowFileAccess(true);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
            webSettings.setImagesEnabled(true);
            webSettings.setLoadsImagesAutomatically(true);

            // In night mode, " NightMode" is appended to the user agent, so the mode is visible in
            // the user agent string from the first request.
            String ua = webSettings.getUserAgentString();
            if (this.isNightMode) {
                webSettings.setUserAgentString(ua + " NightMode");
                ua = ua + " NightMode";
            }


            // The UI client handles page-load completion and keys the page did not consume.
            setUIClient(new XWalkUIClient(this) {
                @Override
                public void onPageLoadStopped(XWalkView view, String url, LoadStatus status) {
                    super.onPageLoadStopped(view, url, status);

                    // This check means the bridge script is injected on each load stop that
                    // happens before the page signals init, and never after. Once ready, later
                    // load stops are ignored.
                    if (!isEditorReady) {

                        if (delegate != null)
                            delegate.onPageLoaded(url);

                        // Every EditorSettings flag is written out explicitly as true or false, so
                        // the page state matches the current static values even when they differ
                        // from the defaults. With the defaults, the script starts
                        // "ZSSEditor.eventListeners.log=false;ZSSEditor.eventListeners.selectionChanged=true;".
                        String string = "";
                        if (EditorSettings.listenLog == true)
                            string = string + "ZSSEditor.eventListeners.log=true;";
                        else
                            string = string + "ZSSEditor.eventListeners.log=false;";
                        if (EditorSettings.listenSelectionChanged == true)
                            string = string + "ZSSEditor.eventListeners.selectionChanged=true;";
                        else
                            string = string + "ZSSEditor.eventListeners.selectionChanged=false;";
                        if (EditorSettings.listenInput == true)
                            string = string + "ZSSEditor.eventListeners.input=true;";
                        else
                            string = string + "ZSSEditor.eventListeners.input=false;";
                        if (EditorSettings.listenKeyDown == true)
                            string = string + "ZSSEditor.eventListeners.keydown=true;";
                        else
                            string = string + "ZSSEditor.eventListeners.keydown=false;";
                        if (EditorSettings.listenKeyUp == true)
                            string = string + "ZSSEditor.eventListeners.keyup=true;";
                        else
                            string = string + "ZSSEditor.eventListeners.keyup=false;";
                        if (EditorSettings.listenTap == true)
                            string = string + "ZSSEditor.eventListeners.tap=true;";
                        else
                            string = string + "ZSSEditor.eventListeners.tap=false;";
                        if (EditorSettings.listenFocus == true)
                            string = string + "ZSSEditor.eventListeners.focus=true;";
                        else
                            string = string + "ZSSEditor.eventListeners.focus=false;";
                        if (EditorSettings.listenBlur == true)
                            string = string + "ZSSEditor.eventListeners.blur=true;";
                        else
                            string = string + "ZSSEditor.eventListeners.blur=false;";

                        // Reads the field at load time, so setNightMode called before the load
                        // finishes still decides the initial mode.
                        if (EditorWebView.this.isNightMode == true)
                            string = string + "Maleskine.setEditorAsNightMode();";
                        else
                            string = string + "Maleskine.setEditorAsDayMode();";


                        // Optional AndroidDelegate hooks are installed only when their listener
                        // flag is on. init, getTitle, getContent, onSelectionStyles, onPaste, the
                        // two image hooks and the two keyboard hooks are always wired.
                        if (EditorSettings.listenLog)
                            string = string + "AndroidDelegate.log=function(msg){Android.log(msg);};";

                        string = string + "AndroidDelegate.init=function(){Android.init();};";
                        string = string + "AndroidDelegate.getTitle=function(title){Android.getTitle(title);};";
                        string = string + "AndroidDelegate.getContent=function(content){Android.getContent(content);};";

                        if (EditorSettings.listenSelectionChanged)
                            string = string + "AndroidDelegate.onSelectionChanged=function(params){Android.onSelectionChanged(params);};";

                        string = string + "AndroidDelegate.onSelectionStyles=function(params){Android.onSelectionStyles(params);};";

                        if (EditorSettings.listenInput)
                            string = string + "AndroidDelegate.onInput=function(){Android.onInput();};";

                        if (EditorSettings.listenTap)
                            string = string + "AndroidDelegate.onTap=function(){Android.onTap();};";

                        string = string + "AndroidDelegate.onPaste=function(){Android.onPaste();};";


                        string = string + "AndroidDelegate.onGetImageStatus=function(loaded,loading,failed){Android.onGetImageStatus(loaded,loading,failed);};";
                        string = string + "AndroidDelegate.onGetImagesCount=function(imagesCount){Android.onGetImagesCount(imagesCount);};";

                        string = string + "AndroidDelegate.showKeyboard=function(){Android.showKeyboard();};";
                        string = string + "AndroidDelegate.hideKeyboard=function(){Android.hideKeyboard();};";

                        // Appended last, so by the time Maleskine.loadStatus.check runs, the
                        // listener flags, the mode and all the AndroidDelegate functions above are
                        // already set.
                        string = string + "Maleskine.loadStatus.interface=true;Maleskine.loadStatus.check();";


                        // The whole script goes in one evaluate call. If it fails, callPage
                        // catches and reports the error.
                        callPage(string);
                    }
                }

                @Override
                public void onUnhandledKeyEvent(XWalkView view, KeyEvent event) {


                    Log.d("Editor", "Unhandle Key :: " + event.getKeyCode());

                    // Only Enter is forwarded to the page. Other unhandled key codes are just
                    // logged.
                    if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                        callPage("Maleskine.getAndroidEnter();");
                }


            });


            // The bridge object is exposed to the page as "Android". Most methods store what they
            // get and post a runnable to the view's handler, so delegate code runs from the view's
            // message queue instead of inside the bridge call.
            addJavascriptInterface(new JavascriptDelegate(){
                @Override
                @JavascriptInterface
                public void log(String msg) {
                    Log.e("Editor JS", "New Log From JS:\n" + msg);
                }

                @Override
                @JavascriptInterface
                public void init() {
                    Logger.debug(this, "!!!!!! On JavascriptInterface Init !!!!!!");
                    getHandler().post(fireOnEditorReady);
                }

                @Override
                @JavascriptInterface
                public void getTitle(String title) {
                    // Stored before posting. The runnable reads articleTitle when it runs, so
                    // back-to-back replies deliver the latest value.
                    articleTitle = title;
                    getHandler().post(fireOnGetArticleTitle);
                }

                @Override
                @JavascriptInterface
                public void getContent(String content) {
                    articleContent = content;
                    getHandler().post(fireOnGetArticleContent);
                }

                @Override
                @JavascriptInterface
                public void onSelectionChanged(String params) {
                    Logger.info(EditorWebView.this, "--onSelectionChanged-- param = " + params);


                    // params is a "~"-separated list of key=value pairs. For example,
                    // "id=zss_field_content~yOffset=320~height=24~hasSelection=1" gives id
                    // zss_field_content, y 320, h 24 and s 1. Unknown keys are ignored.
                    String tagID = "id".intern();
                    String tagY = "yOffset".intern();
                    String tagH = "height".intern();

                    String tagS = "hasSelection";
                    String id = "";
                    int y = 0;
                    int h = 0;
                    int s = 0;

                    // Limit -1 keeps trailing empty segments. Any segment without a value after
                    // "=" (fewer than two parts) ends the call with nothing stored and nothing
                    // posted, so "id=x~" and "id=" both return early.
                    String[] strArr = params.split("~", -1);
                    for (int ii = 0; ii < strArr.length; ++ii) {
                        String[] tagArr = strArr[ii].split("=");
                        if (tagArr.length < 2)
                            return;

                        // Keys are compared with equals, so matching depends on content, not on
                        // interning. parseInt throws on non-numeric text for yOffset, height or
                        // hasSelection.
                        String curTag = tagArr[0].intern();
                        if (curTag.equals(tagID))
                            id = tagArr[1];
                        else if (curTag.equals(tagY))
                            y = Integer.parseInt(tagArr[1]);
                        else if (curTag.equals(tagH))
                            h = Integer.parseInt(tagArr[1]);
                        else if (curTag.equals(tagS))
                            s = Integer.parseInt(tagArr[1]);
                    }

                    // The position updates only when the report names an element. A report without
                    // an id still posts fireOnGetSelectionInfo.
                    if (id.length() > 0) {
                        currentElementID = id;
                        yOffset = y;
                        lineHeight = h;

                        // Any non-zero hasSelection value counts as a selection.
                        boolean x = (s == 0) ? false : true;
                        if (x != hasSelection) {
                            hasSelection = x;
                            getHandler().post(fireOnSelectionChanged);
                        }
                    }

                    // Posted for every fully parsed report, whether or not anything changed.
                    getHandler().post(fireOnGetSelectionInfo);
                }

                @Override
                @JavascriptInterface
                public void onSelectionStyles(String params) {
                    Logger.info(EditorWebView.this, "--onSelectionStyles-- param = " + params);

                    // Styles are reset before the new ones are applied, so any flag missing from
                    // this report reads false afterwards. CurrentStyles is static, so the result
                    // is shared by all editor views.
                    String[] arr = params.split("~", -1);
                    CurrentStyles.reset();
                    CurrentStyles.setStyles(arr);

                    getHandler().post(fireOnGetSelectionStyles);
                }

                @Override
                @JavascriptInterface
                public void onGetImagesCount(int imageCount) {
                    // The count arrives as a number from the page and reaches the delegate through
                    // fireOnGetImageCounts.
                    uploadedImageCounts = imageCount;
                    getHandler().post(fireOnGetImageCounts);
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
                public void onGetImageStatus(String loadedImages,String loadingImages,String failedImages) {
                    Logger.info(EditorWebView.this," --onGetImageStatus-- loadedImages : " + loadedImages + "  \n loadingImages : " + loadingImages + "  \n failedImages : " + failedImages);

                    // Each argument is an array of quoted strings in text form. The two leading
                    // and two trailing characters are dropped and the rest is split on the ","
                    // separator between quotes. For example, ["a","b"] (length 9) gives the
                    // substring a","b and then {a, b}. [] or any string of four characters or
                    // fewer gives an empty array.
                    if (loadedImages.length() > 4) {
                        String temp = loadedImages.substring(2,loadedImages.length() - 2);
                        EditorWebView.this.loadedImages = temp.split("\",\"");
                    } else
                        EditorWebView.this.loadedImages = new String[0];
                    if (loadingImages.length() > 4) {
                        String temp = loadingImages.substring(2,loadingImages.length() - 2);
                        EditorWebView.this.loadingImages = temp.split("\",\"");
                    } else
                        EditorWebView.this.loadingImages = new String[0];
                    if (failedImages.length() > 4) {
                        String temp = failedImages.substring(2,failedImages.length() - 2);
                        EditorWebView.this.failedImages = temp.split("\",\"");
                    } else
                        EditorWebView.this.failedImages = new String[0];

                    getHandler().post(fireOnGetImageStatus);
                }

                @Override
                @JavascriptInterface
                public void showKeyboard() {
                    // Keyboard requests run directly inside the bridge call rather than through
                    // the handler.
                    EditorWebView.this.showKeyboard();
                }

                @Override
                @JavascriptInterface
                public void hideKeyboard() {
                    EditorWebView.this.hideKeyboard();
                }
            }, "Android");


            // The bundled asset is loaded with no content override. The view is set invisible
            // right after and stays so until onXWEditorReady shows it.
            load("file:///android_asset/editor.html", null);

            setVisibility(View.INVISIBLE);
        }
    }

    // Runs after the page's init. It first focuses the title and opens the keyboard, then marks
    // the editor ready and notifies the delegate.
    private Runnable fireOnEditorReady = new Runnable() {
        @Override
        public void run() {
            focusOnTitle();
            onXWEditorReady();
        }
    };

    // Each runnable is created once per view and reused for every post, and it reads the related
    // fields only when it runs.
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

    // Reads hasSelection when it runs, which may already differ from the value that triggered the
    // post.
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

    // Passes the count stored by onGetImagesCount at the time the runnable runs.
    private Runnable fireOnGetImageCounts = new Runnable() {
        @Override
        public void run() {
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

    // Pause and resume toggle visibility only once this flag is true. The view itself becomes
    // visible 250 ms after the delegate's onInit returns.
    private void onXWEditorReady() {
        isEditorReady = true;

        if (delegate != null) {
            delegate.onInit();
        }

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                EditorWebView.this.setVisibility(View.VISIBLE);
            }
        },250);

    }

    // Title leg of the combined request. It records that the title arrived, forwards the title
    // alone, and fires onGetContentAndTitle once every reply the request needs is in. For
    // callGetContentAndTitle(false): the title arrives and only its flag is set; the content
    // arrives, both flags are set, the combined callback fires and the flags clear. With true, the
    // image status must also have arrived, and true is passed, then cleared.
    private void onXWEditorGetArticleTitle() {
        if (delegate != null) {
            onGetedTitle = true;
            delegate.onGetTitle(articleTitle);
            if (detectImgAllUpload) {
                if (onGetedTitle && onGetedContent && onGetedImgStatus) {
                    delegate.onGetContentAndTitle(articleContent,articleTitle,detectImgAllUpload);
                    onGetedContent = false;onGetedTitle = false;detectImgAllUpload = false;
                }
            } else {
                if (onGetedTitle && onGetedContent) {
                    delegate.onGetContentAndTitle(articleContent,articleTitle,detectImgAllUpload);
                    onGetedContent = false;onGetedTitle = false;
                }
            }
        }
    }

    // Same handshake as the title handler, entered from the content side. Whichever needed reply
    // arrives last triggers the combined callback, so a plain callGetTitle and callGetContent pair
    // also reaches it.
    private void onXWEditorGetArticleContent() {
        if (delegate != null) {
            onGetedContent = true;
            delegate.onGetContent(articleContent);
            if (detectImgAllUpload) {
                if (onGetedTitle && onGetedContent && onGetedImgStatus) {
                    delegate.onGetContentAndTitle(articleContent,articleTitle,detectImgAllUpload);
                    onGetedContent = false;onGetedTitle = false;detectImgAllUpload = false;
                }
            } else {
                if (onGetedTitle && onGetedContent) {
                    delegate.onGetContentAndTitle(articleContent,articleTitle,detectImgAllUpload);
                    onGetedContent = false;onGetedTitle = false;
                }
            }
        }
    }

    // Each of these forwarders does nothing when no delegate is set.
    private void onXWEditorGetImagesCount(int uploadedImagesCount) {
        if (delegate != null) {
            delegate.onGetImagesCount(uploadedImagesCount);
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

    // Any input from the page sets the status to 1, so isSaving reports true until the host calls
    // setArticleSaved, setArticleUnsave or setArticleSaveFail.
    private void onXWInput() {
        articleSaveStatus = 1;
        if (delegate != null)
            delegate.onInput();
    }

    private void onXWTap() {
        if (delegate != null)
            delegate.onTap();
    }

    // Paste is handled natively: the page only signals it, and the text of the first clipboard
    // item is escaped and sent back through Maleskine.getPaste. Nothing is sent when the clip is
    // missing or empty, or when its first item has no text. Needs the context stored by initial.
    private void onXWPaste() {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = cm.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null)
            return;
        String paste = clip.getItemAt(0).getText().toString();
        String past = regularizeString(paste);
        callPage("Maleskine.getPaste(\"" + past + "\");");
    }

    // Image-status leg of the combined request. onGetedImgStatus is not cleared by the combined
    // callback, only by the next callGetContentAndTitle.
    private void onXWEditorGetImageStatus() {
        if (delegate != null) {
            onGetedImgStatus = true;
            delegate.onGetImageStatus(loadedImages,loadingImages,failedImages);

            if (detectImgAllUpload) {
                if (onGetedTitle && onGetedContent && onGetedImgStatus) {
                    delegate.onGetContentAndTitle(articleContent,articleTitle,detectImgAllUpload);
                    onGetedContent = false;onGetedTitle = false;detectImgAllUpload = false;
                }
            } else {
                if (onGetedTitle && onGetedContent) {
                    delegate.onGetContentAndTitle(articleContent,articleTitle,detectImgAllUpload);
                    onGetedContent = false;onGetedTitle = false;
                }
            }
        }
    }

    public void setDelegate(WebViewDelegate delegate) {
        this.delegate = delegate;
    }

    // Every script sent to the page goes through here. evaluateJavascript gets no result callback,
    // so return values are discarded. Any Throwable is printed and reported along with the script
    // text instead of propagating.
    private void callPage(String para) {

        try {
            evaluateJavascript(para, null);
        } catch (Throwable r) {
            r.printStackTrace();
            ChecksumLogger.report("EDITOR_CALL_JAVASCRIPT_FAILED",  "EditorView:" + r.getMessage() + "\n" + para);
        }

    }

    // paras is inserted verbatim as the argument list, so callers must quote and escape string
    // arguments themselves, as the call methods below do. For example, callScript("setHeading",
    // "\"h2\"") sends ZSSEditor.setHeading("h2");.
    private void callScript(String command, String paras) {
        String string = "ZSSEditor." + command + "(" + paras + ");";
        callPage(string);
    }

    private void callScript(String command) {
        String string = "ZSSEditor." + command + "();";
        callPage(string);
    }

    // A null title is only logged and nothing is sent. Otherwise the escaped text becomes a JS
    // string literal.
    public void setTitle(String title) {
        if (title == null)
            Logger.debug(this, "setTitle title = " + title);
        else {
            String str = regularizeString(title);
            callPage("Maleskine.setTitle(\"" + str + "\");");
        }
    }

    // Clears only the title flag, so a content reply already counted can combine with the coming
    // title reply.
    public void callGetTitle() {
        onGetedTitle = false;
        callPage("Maleskine.getTitle();");
    }

    public void setContent(String content) {
        if (content == null)
            Logger.debug(this, "setContent content = " + content);
        else {
            String str = regularizeString(content);
            callPage("Maleskine.setContent(\"" + str + "\");");
        }
    }

    public void callGetContent() {
        onGetedContent = false;
        callPage("Maleskine.getContent();");
    }

    // Clears all three reply flags before asking, so replies from earlier requests do not count.
    // Title and content are requested in that order, then image states when detectImages is true.
    // The replies may come back in any order, and the last one needed fires onGetContentAndTitle.
    public void callGetContentAndTitle(boolean detectImages) {
        detectImgAllUpload = detectImages;
        onGetedContent = false;onGetedTitle = false;onGetedImgStatus = false;
        callPage("Maleskine.getTitle();");
        callPage("Maleskine.getContent();");
        if (detectImages)
            callGetCurrentImageStatus();
    }

    // The reply comes back through Android.onGetImagesCount, which the load script always wires.
    public void callGetImagesCount() { callPage("ZSSEditor.getImagesCount();"); }

    // These setters and queries wrap the save status code. Unsave and save-fail both map to 2, so
    // isUnsaved cannot tell them apart.
    public void setArticleSaved() { articleSaveStatus = 0; }

    public void setArticleSaving() { articleSaveStatus = 1; }

    public void setArticleUnsave() { articleSaveStatus = 2; }

    public void setArticleSaveFail() { articleSaveStatus =2; }

    public boolean isSaved() { return (articleSaveStatus == 0); }

    public boolean isSaving() { return (articleSaveStatus == 1); }

    public boolean isUnsaved() { return (articleSaveStatus == 2); }

    public void callUndo() { callScript("undo"); }

    public void callRedo() { callScript("redo"); }

    public void callQuickLink() { callScript("quickLink"); }

    // url and title must not be null, because regularizeString calls replaceAll on them. Both
    // become quoted JS strings, in the order url, title.
    public void callInsertLink(String url, String title) {
        String u = regularizeString(url);
        String t = regularizeString(title);
        callScript("insertLink", "\"" + u + "\",\"" + t + "\"");
    }

    public void callUpdateLink(String url, String title) {
        String u = regularizeString(url);
        String t = regularizeString(title);
        callScript("updateLink", "\"" + u + "\",\"" + t + "\"");
    }

    public void callCancelLink() { callScript("unlink"); }

    public void callInsertImage(String path) {
        String p = regularizeString(path);
        callScript("insertImage", "\"" + p + "\"");
    }

    // The insertImage overloads differ only in how many escaped string arguments they pass.
    public void callInsertImage(String url, String sourcePath) {
        String u = regularizeString(url);
        String p = regularizeString(sourcePath);
        callScript("insertImage", "\"" + u + "\",\"" + p + "\"");
    }

    public void callInsertImage(String url, String sourcePath, String uid) {
        String u = regularizeString(url);
        String p = regularizeString(sourcePath);
        String i = regularizeString(uid);
        callScript("insertImage", "\"" + u + "\",\"" + p + "\",\"" + i+ "\"");
    }

    // width and height follow the four strings as bare numbers. For example, 640 and 480 make the
    // argument list end with ,640,480.
    public void callInsertImage(String url, String sourcePath, String imageID, String localPath, int width, int height) {
        String u = regularizeString(url);
        String s= regularizeString(sourcePath);
        String i = regularizeString(imageID);
        String p = regularizeString(localPath);
        callScript("insertImage", "\"" + u + "\",\"" + s + "\",\"" + i + "\",\"" + p +  "\"," + width + "," + height);
    }

    // Both ids and paths are escaped and quoted. The uid given here is what the replace, progress,
    // mark and remove calls below refer to.
    public void callInsertLocalImage(String uid, String localPath) {
        String i = regularizeString(uid);
        String p = regularizeString(localPath);
        callScript("insertLocalImage", "\"" + i + "\",\"" + p + "\"");
    }

    public void callReplaceLocalImageWithRemoteImage(String uid,String url) {
        String i = regularizeString(uid);
        String u = regularizeString(url);
        callScript("replaceLocalImageWithRemoteImage", "\"" + i + "\",\"" + u + "\"");
    }

    public void callReplaceLocalImageWithRemoteImage(String uid,String url,String newUid) {
        String i = regularizeString(uid);
        String u = regularizeString(url);
        String n = regularizeString(newUid);
        callScript("replaceLocalImageWithRemoteImage", "\"" + i + "\",\"" + u + "\",\"" + n + "\"");
    }

    public void callReplaceLocalImageWithRemoteImage(String uid,String url,String newUid,String newSrcPath) {
        String i = regularizeString(uid);
        String u = regularizeString(url);
        String n = regularizeString(newUid);
        String o = regularizeString(newSrcPath);
        callScript("replaceLocalImageWithRemoteImage", "\"" + i + "\",\"" + u + "\",\"" + n + "\",\"" + o + "\"");
    }

    // progress is sent inside quotes, so the page receives it as a string, as in
    // setProgressOnImage("img1","40").
    public void callSetProgressOnImage(String uid,int progress) {
        String i = regularizeString(uid);
        callScript("setProgressOnImage", "\"" + i + "\",\"" + progress + "\"");
    }

    public void callMarkImageUploadFailed(String uid,String message) {
        String i = regularizeString(uid);
        String m = regularizeString(message);
        callScript("markImageUploadFailed", "\"" + i + "\",\"" + m + "\"");
    }

    public void callUnmarkImageUploadFailed(String uid) {
        String i = regularizeString(uid);
        callScript("unmarkImageUploadFailed", "\"" + i + "\"");
    }

    public void callRemoveImageWithID(String uid) {
        String i = regularizeString(uid);
        callScript("removeImage", "\"" + i + "\"");
    }

    // Acts on the image the page currently has selected, so no id is passed.
    public void callRemoveCurrentImage() { callScript("removeCurrentImageWithURL"); }

    public void callCancelRemoveCurrentImage() { callScript("cancelRemoveCurrentImage"); }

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

    public void callRemoveParagraphFormat() { callScript("removeFormating"); }

    public void callSetNormalParagraph() {
        callScript("setParagraph");
    }

    public void callSetBlockquote() {
        callScript("setBlockquote");
    }

    // The heading level is passed as a quoted tag name, h1 through h6.
    public void callSetHead1() {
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

    public void callSetUnorderedList() { callScript("setUnorderedList"); }

    public void callInsertRuleLine() {
        callScript("setHorizontalRule");
    }

    // color must be non-null. It is escaped and passed as a string, and the page decides which
    // formats it accepts.
    public void callSetTextColor(String color) {
        String c = regularizeString(color);
        callScript("setTextColor", "\"" + c + "\"");
    }

    public void callSetBackgroundColor(String color) {
        String c = regularizeString(color);
        callScript("setBackgroundColor", "\"" + c + "\"");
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

    // The view takes focus first so that showKeyboard finds it as the activity's focused view,
    // then the page moves its caret to the title. showKeyboardInTitle and showKeyboard are called
    // as global page functions, not Maleskine members.
    public void focusOnTitle() {
        requestFocus();
        showKeyboard();
        callPage("showKeyboardInTitle();");
    }

    public void focusOnContent() {
        requestFocus();
        showKeyboard();
        callPage("showKeyboard();");
    }

    // Visibility changes only once the editor is ready, so a pause and resume before init does not
    // reveal the page early. onHide, onShow and the timer calls run either way.
    public void pause() {
        if (isEditorReady)
            setVisibility(View.INVISIBLE);

        onHide();
        pauseTimers();
    }

    public void resume() {
        if (isEditorReady)
            setVisibility(View.VISIBLE);

        onShow();
        resumeTimers();
    }

    // Uses the activity's currently focused view. If nothing has focus, no keyboard request is
    // made.
    private void showKeyboard() {
        View view = ((Activity)context).getCurrentFocus();
        if(view != null) {
            ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(view, InputMethodManager.SHOW_FORCED);
        }
    }

    // Like showKeyboard, this does nothing when the activity has no focused view.
    private void hideKeyboard() {
        View view = ((Activity)context).getCurrentFocus();
        if(view != null) {
            InputMethodManager inputManager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    // Escapes text for use inside a double-quoted JS literal, so para must not be null.
    // Backslashes are doubled first so that the backslashes added by the later steps are not
    // doubled again. For example, a"b\c becomes a\"b\\c, and a line break becomes the two
    // characters \n.
    private static String regularizeString(String para) {
        String str = para.replaceAll("\\\\", "\\\\\\\\");
        str = str.replaceAll("\"", "\\\\\"");
        str = str.replaceAll("\n", "\\\\n");
        str = str.replaceAll("\r", "\\\\r");

        // Without flags, \s matches only ASCII whitespace, and the allowed set keeps space, tab,
        // CR and LF. In practice this strips form feed and vertical tab. Newlines and carriage
        // returns were already turned into \n and \r above, so none are left to match.
        Pattern pEmptys = Pattern.compile("\\s");
        Pattern pAlowEmptys = Pattern.compile("[ 　\\n\\t\\r]");

        // Each disallowed whitespace character found is deleted everywhere in str through
        // replaceAll. The matcher keeps scanning the text it was created on, so a character met
        // again is removed again with no further effect.
        Matcher mEmptys = pEmptys.matcher(str);
        while (mEmptys.find()) {
            String empty_char = mEmptys.group();
            Matcher mAlower = pAlowEmptys.matcher(empty_char);
            if (!mAlower.find()) {
                str = str.replaceAll(empty_char, "");
            }
        }

        return str;
    }

    // Stores the mode for the next load script, and pushes it to the page at once only when the
    // editor is ready.
    public void setNightMode(boolean nightMode) {
        isNightMode = nightMode;
        if (isEditorReady) {
            if (isNightMode)
                callPage("Maleskine.setEditorAsNightMode();");
            else
                callPage("Maleskine.setEditorAsDayMode();");
        }
    }

    public boolean isNightMode() {
        return isNightMode;
    }

    // Sent to the page without a readiness check. setPreviewState depends on the flag stored here.
    public void setEditorMode(boolean isMarkdown) {
        this.isMarkdown = isMarkdown;
        if (this.isMarkdown) {
            Logger.info(this,"editor mode markdown ");
            callPage("Maleskine.setMarkdownMode();");
        } else {
            Logger.info(this,"editor mode richtext ");
            callPage("Maleskine.setRichTextMode();");
        }
    }

    public boolean isMarkdownMode() {
        return isMarkdown;
    }

    // Ignored outside markdown mode: neither the flag nor the page changes. Switching back to rich
    // text through setEditorMode does not clear isPreview.
    public void setPreviewState(boolean isPreview) {
        if (isMarkdown) {
            this.isPreview = isPreview;
            if (this.isPreview) {
                callPage("Maleskine.enterPreviewMode();");
            } else {
                callPage("Maleskine.exitPreviewMode();");
            }
        }
    }

    public boolean isPreviewing() {
        return isPreview;
    }

    // Mirrors the page's ZSSEditor.usingActiveMonitor as last set from here. It starts false
    // without telling the page.
    private boolean isUsingActiveMonitor = false;

    public boolean isUsingActiveSelectionMonitor() {
        return isUsingActiveMonitor;
    }

    public void turnActiveSelectionMonitorOn() {
        isUsingActiveMonitor = true;
        callPage("ZSSEditor.usingActiveMonitor=true;");
    }

    public void turnActiveSelectionMonitorOff() {
        isUsingActiveMonitor = false;
        callPage("ZSSEditor.usingActiveMonitor=false;");
    }

    // Asks the page to report the selection again. The answer comes back through
    // Android.onSelectionChanged only if that hook was wired, that is, if listenSelectionChanged
    // was true at load.
    public void callCurrentSelectionStatus() {
        callPage("ZSSEditor.selectionChangedCallback(true);");
    }

    // The answer comes back through onSelectionStyles, which is always wired, and replaces the
    // contents of CurrentStyles.
    public void callCurrentSelectionStyles() {
        callPage("ZSSEditor.sendEnabledStyles(true);");
    }

    public String getCurrentElementID() { return currentElementID; }

    // Only the element id "zss_field_title" counts as the title. Any other id, including the
    // initial empty one, reports CONTENT.
    public FIELD_TYPE getCurrentFieldType() { return currentElementID.equals("zss_field_title") ? FIELD_TYPE.TITLE : FIELD_TYPE.CONTENT; }

    public int getYOffset() { return yOffset; }

    public int getLineHeight() {
        return lineHeight;
    }

    public boolean didHasSelection() {
        return hasSelection;
    }

    // These style getters read the static CurrentStyles, so they show the last styles report
    // received by any editor view, not only this one.
    public boolean isBold() { return CurrentStyles.isBold; }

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

    public boolean isSupscript() { return CurrentStyles.isSupscript; }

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

    // Normal means a p or div block with no blockquote, pre, code or list flag. Headings and
    // inline styles do not affect it. For example, a report "p~bold" gives true and "p~ol" gives
    // false.
    public boolean isNormal() { return (CurrentStyles.isP || CurrentStyles.isDiv) && !CurrentStyles.isBlockquote && !CurrentStyles.isPre && !CurrentStyles.isCode && !CurrentStyles.isOrderedList && !CurrentStyles.isUnorderedList; }

    public boolean isCodeQuote() { return CurrentStyles.isPre || CurrentStyles.isCode; }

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

    // True only when both the loading and failed lists from the last image-status reply are empty;
    // the loaded list is not consulted. Needs at least one image-status reply first, because the
    // arrays start null.
    public boolean isImagesUploaded() { return (loadingImages.length > 0 || failedImages.length > 0) ? false : true; }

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

    // The reply arrives through Android.onGetImageStatus and also counts toward a pending combined
    // request.
    public void callGetCurrentImageStatus() { callPage("Maleskine.getImageStates();"); }

    // Static holder of the styles at the caret, filled from the page's "~"-separated style report.
    // onSelectionStyles always calls reset and then setStyles together.
    private static class CurrentStyles {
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
        public static String linkURL = "";
        public static String linkTitle = "";
        public static String imageURL = "";
        public static String imageCaption = "";
        public static String imageID = "";
        public static int imageStatus = 0;

        /**
         * Plain tags are matched against whole entries. The *Prefix tags end in a colon, and the
         * text after the colon is the value.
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
        public static final String tagOrderedListPrime = "ol".intern();
        public static final String tagUnorderedList = "unorderedlist".intern();
        public static final String tagUnorderedListPrime = "ul".intern();
        public static final String tagHRule = "hrule".intern();
        public static final String tagLink = "islink".intern();
        public static final String tagImage = "isimage".intern();
        public static final String tagLinkURLPrefix = "link:".intern();
        public static final String tagLinkTitlePrefix = "link-title:".intern();
        public static final String tagImageURLPrefix = "image:".intern();
        public static final String tagImageCaptionPrefix = "image-alt:".intern();
        public static final String tagImageIDPrefix = "image-id:".intern();
        public static final String tagImageStatusPrefix = "image-status:".intern();

        /**
         * Restores every field to its initial value, so tags absent from a new report read as
         * false, empty or 0.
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
         * Each entry is first matched whole against the plain tags; otherwise a known prefix at
         * position 0 stores the rest of the entry. "orderedlist" and "ol" both set isOrderedList,
         * and likewise "unorderedlist" and "ul". Unknown entries, including the empty ones that
         * split keeps, are ignored. "link-title:" never matches "link:" because they differ at the
         * fifth character. For example, {"bold","h2","image-id:7","image-status:1"} sets isBold,
         * isHead2, imageID "7" and imageStatus 1.
         */
        public static void setStyles(String[] strings) {
            for (int ii = 0; ii < strings.length; ++ii) {
                String curTag = strings[ii].intern();
                if (curTag.equals(tagBold))
                    isBold = true;
                else if (curTag.equals(tagItalic))
                    isItalic = true;
                else if (curTag.equals(tagUnderline))
                    isUnderline = true;
                else if (curTag.equals(tagStrikeThrough))
                    isStrikethrough = true;
                else if (curTag.equals(tagSubscript))
                    isSubscript = true;
                else if (curTag.equals(tagSupscript))
                    isSupscript = true;
                else if (curTag.equals(tagHead1))
                    isHead1 = true;
                else if (curTag.equals(tagHead2))
                    isHead2 = true;
                else if (curTag.equals(tagHead3))
                    isHead3 = true;
                else if (curTag.equals(tagHead4))
                    isHead4 = true;
                else if (curTag.equals(tagHead5))
                    isHead5 = true;
                else if (curTag.equals(tagHead6))
                    isHead6 = true;
                else if (curTag.equals(tagP)) {
                    isP = true;
                } else if (curTag.equals(tagDiv)) {
                    isDiv = true;
                } else if (curTag.equals(tagBlockquote))
                    isBlockquote = true;
                else if (curTag.equals(tagPre))
                    isPre = true;
                else if (curTag.equals(tagCode))
                    isCode = true;
                else if (curTag.equals(tagOrderedList))
                    isOrderedList = true;
                else if (curTag.equals(tagOrderedListPrime))
                    isOrderedList = true;
                else if (curTag.equals(tagUnorderedList))
                    isUnorderedList = true;
                else if (curTag.equals(tagUnorderedListPrime))
                    isUnorderedList = true;
                else if (curTag.equals(tagHRule))
                    isHRule = true;
                else if (curTag.equals(tagLink)) {
                    isLink = true;
                } else if (curTag.equals(tagImage)) {
                    isImage = true;
                } else if (curTag.indexOf(tagLinkURLPrefix) == 0)
                    linkURL = curTag.replaceFirst(tagLinkURLPrefix, "");
                else if (curTag.indexOf(tagLinkTitlePrefix) == 0)
                    linkTitle = curTag.replaceFirst(tagLinkTitlePrefix, "");
                else if (curTag.indexOf(tagImageURLPrefix) == 0)
                    imageURL = curTag.replaceFirst(tagImageURLPrefix, "");
                else if (curTag.indexOf(tagImageCaptionPrefix) == 0)
                    imageCaption = curTag.replaceFirst(tagImageCaptionPrefix, "");
                else if (curTag.indexOf(tagImageIDPrefix) == 0)
                    imageID = curTag.replaceFirst(tagImageIDPrefix, "");
                else if (curTag.indexOf(tagImageStatusPrefix) == 0) {
                    // The text after "image-status:" must be an integer, or parseInt throws.
                    imageStatus = Integer.parseInt(curTag.replaceFirst(tagImageStatusPrefix, ""));
                }
            }
        }
    }

    // The listen flags are static and read only when the bridge script is built in
    // onPageLoadStopped. They must be set before the page finishes loading, and they apply to
    // every editor view in the process that loads afterwards.
    public void doListenLog(boolean should) {
        EditorSettings.listenLog = should;
    }

    public void doListenSelectionChanged(boolean should) {
        EditorSettings.listenSelectionChanged = should;
    }

    public void doListenInput(boolean should) {
        EditorSettings.listenInput = should;
    }

    public void doListenKeyDown(boolean should) {
        EditorSettings.listenKeyDown = should;
    }

    public void doListenKeyUp(boolean should) {
        EditorSettings.listenKeyUp = should;
    }

    public void doListenTap(boolean should) {
        EditorSettings.listenTap = should;
    }

    public void doListenFocus(boolean should) {
        EditorSettings.listenFocus = should;
    }

    public void doListenBlur(boolean should) {
        EditorSettings.listenBlur = should;
    }

    // Defaults: selection changes, input and tap are on; log, keydown, keyup, focus and blur are
    // off.
    private static class EditorSettings {
        public static boolean listenLog = false;
        public static boolean listenSelectionChanged = true;
        public static boolean listenInput = true;
        public static boolean listenKeyDown = false;
        public static boolean listenKeyUp = false;
        public static boolean listenTap = true;
        public static boolean listenFocus = false;
        public static boolean listenBlur = false;
    }

    // Method names and parameter types must match the AndroidDelegate wiring in the injected
    // script; onGetImageStatus takes three strings and onGetImagesCount takes an int.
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
        void onGetImagesCount(int imageCount);

        @JavascriptInterface
        void onInput();

        @JavascriptInterface
        void onTap();

        @JavascriptInterface
        void onPaste();

        @JavascriptInterface
        void onGetImageStatus(String loadedImages,String loadingImages,String failedImages);

        @JavascriptInterface
        void showKeyboard();

        @JavascriptInterface
        void hideKeyboard();
    }

    // Returned by getCurrentFieldType.
    public enum FIELD_TYPE { TITLE, CONTENT }

    // onPageLoaded is called from the UI client when a load stops before the editor is ready; the
    // other methods are called from the posted runnables. onGetTitle, onGetContent and
    // onGetImageStatus fire for every reply, including the one that completes a combined request,
    // just before onGetContentAndTitle.
    public interface WebViewDelegate {
        void onPageLoaded(String url);
        void onInit();
        void onGetTitle(String title);
        void onGetContent(String content);
        /**
         * detectImgAllUpload carries the request mode in effect when the set of replies completed.
         */
        void onGetContentAndTitle(String content, String title, boolean detectImgAllUpload);
        void onGetImagesCount(int imagesCount);
        void onSelectionChanged(boolean hasSelection);
        void onGetSelectionInfo();
        void onGetSelectionStyles();
        void onInput();
        void onTap();
        void onGetImageStatus(String[] loadedImages, String[] loadingImages,String[] failedImages);
    }
}
