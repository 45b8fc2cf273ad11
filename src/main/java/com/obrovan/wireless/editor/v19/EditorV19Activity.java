/*
 * Runs the article editor screen. A web-view editor sends title, content, word count, image status
 * and selection back through editorDelegate, and the activity turns those replies into local
 * saves, server saves or publishes, toolbar state and dialogs. Reads from the web view are
 * asynchronous. pushDraftToServer, autoPushDraftToServer and requestArticleForSave each raise
 * need-flags and then ask for the values. publishDraftToServer and saveDraftToLocal go ahead only
 * after the callbacks have cleared every flag they wait on. DraftPublishPresenter holds the draft
 * and does the network work, and it answers through the EditorV19View methods. Saves are started
 * by a 30-second timer, by onStop and by word-count updates; picked images become placeholders and
 * are uploaded with per-image retry state kept in uploadingImagesMap.
 */
package com.obrovan.wireless.editor.v19;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.URLUtil;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;

import com.sybevik.jianshu.common.AppContext;
import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity;
import com.sybevik.jianshu.common.base.theme.ThemeManager;
import com.sybevik.jianshu.common.rxjava.events.DismissEditorEvent;
import com.sybevik.jianshu.common.rxjava.events.PageJumpEvent;
import com.sybevik.jianshu.common.util.AppPreferences;
import com.sybevik.jianshu.common.util.DeviceUiUtils;
import com.sybevik.jianshu.common.util.ImageFileUtils;
import com.sybevik.jianshu.common.util.PicturePicker;
import com.sybevik.jianshu.common.util.SafeToast;
import com.sybevik.jianshu.common.util.ViewUtils;
import com.sybevik.jianshu.common.widget.dialogs.BaseDialog2;
import com.sybevik.jianshu.common.widget.dialogs.ContextMenuDialog;
import com.sybevik.jianshu.common.widget.dialogs.DialogUtils;
import com.sybevik.jianshu.common.widget.dialogs.ProgressDialog;
import com.sybevik.jianshu.common.widget.popupmenu.PopupMenu;
import com.sybevik.jianshu.core.user.UserManager;
import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.callback.HttpCallback;
import com.sybevik.jianshu.core.http.models.BuyRespModel;
import com.sybevik.jianshu.core.http.models.CheckPublishNoteStateModel;
import com.sybevik.jianshu.core.http.models.CommonPayTypeUIModel;
import com.sybevik.jianshu.core.http.models.CommonPayingModel;
import com.sybevik.jianshu.core.http.models.FunctionCardInfoModel;
import com.sybevik.jianshu.core.http.models.ImageEntity;
import com.sybevik.jianshu.core.http.models.PublishNotes;
import com.sybevik.jianshu.core.http.models.editor.DraftV19Entity;
import com.sybevik.jianshu.core.http.models.editor.ReprinttableModel;
import com.sybevik.jianshu.core.logging.LogReporter;
import com.sybevik.jianshu.core.utils.ApiUrls;
import com.sybevik.jianshu.core.utils.JshuLocationManager;
import com.sybevik.jianshu.core.utils.LoginChecker;
import com.sybevik.jianshu.jseditor.R;
import com.sybevik.jianshu.jspay.manager.CouponPurchaseManager;
import com.sybevik.jianshu.jspay.manager.PayManager;
import com.sybevik.jianshu.jspay.tools.CommonPayRelatedModelFactory;
import com.sybevik.jianshu.jspay.util.PayUtils;
import com.sybevik.jianshu.jspay.widget.CommonPayTypeChosenPopupWindow;
import com.obrovan.jshulib.imagepicker.AlbumManager;
import com.obrovan.jshulib.schedulepost.SchedulePostPopupWindow;
import com.obrovan.jshulib.urlroute.UrlRouter;
import com.obrovan.wireless.editor.utils.EditKeyboardHeightCalculator;
import com.obrovan.wireless.editor.widget.EditorHorizontalScrollView;
import com.obrovan.wireless.editor.widget.dialog.AddLinkDialog;
import com.obrovan.wireless.editor.widget.dialog.EditorGuideDialog;
import com.obrovan.wireless.editor.widget.dialog.MarkdownSyntaxDialog;
import com.obrovan.wireless.editor.widget.util.EditSettingPopupMenuItemFactory;
import com.obrovan.wireless.editor.widget.webview.EditorV19WebView;
import com.obrovan.wireless.editor.widget.window.EditSettingMorePopupWindow;
import com.obrovan.wireless.tracker.EventTracker;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.observers.DefaultObserver;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import jianshu.foundation.AppState;
import jianshu.foundation.bus.BusinessBus;
import jianshu.foundation.event.EventBus;
import jianshu.foundation.event.RxObserver;
import jianshu.foundation.event.RxSchedulers;
import jianshu.foundation.event.SafeConsumer;
import jianshu.foundation.util.DateFormatUtil;
import jianshu.foundation.util.ImageUrlUtil;
import jianshu.foundation.util.LogUtil;
import jianshu.foundation.util.NetworkUtil;
import jianshu.foundation.util.ScreenUtils;
import jianshu.foundation.util.SettingsUtil;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements EditorV19View so DraftPublishPresenter can report draft loads, saves, publishes,
 * deletes and image upload progress back to the screen. Many of those callbacks check isActive()
 * before touching views, because a network answer can arrive after the activity has started
 * finishing.
 */
@TargetApi(19)
public class EditorV19Activity extends BaseJianShuActivity implements View.OnClickListener, EditorV19View {

    private static final String TAG = EditorV19Activity.class.getSimpleName();

    /**
     * All editing happens inside this web view. Every read of title, content, word count or image
     * state is a request whose answer arrives later through editorDelegate, never as a return
     * value.
     */
    private EditorV19WebView editorWebView;

    private EditorHorizontalScrollView fontMenuScroll;
    private ViewGroup fontMenuContainer;
    private ImageView fontMenuArrow;
    private View boldButton, strikeButton, italicButton;

    private TextView previewButton, publishButton, wordageView, shareSaveButton, saveTipView;
    private ImageView backButton, insertImageMarkdownButton, linkButtonMarkdown, fontButtonMarkdown, insertImageRichtextButton,
            fontButtonRichtext, addButtonRichtext;
    private View quoteButton, h1Button, h2Button, h3Button, h4Button;

    private AddLinkDialog linkInputDialog;
    private ProgressDialog progressDialog;
    private ContextMenuDialog contextMenuDialog;
    /**
     * Both menus are dismissed and their references dropped in onStop; showInsertMenu builds a
     * fresh insertMenu on every tap of the add button.
     */
    private PopupMenu insertMenu, moreDropdownMenu;
    private EditSettingMorePopupWindow morePopupWindow;
    /**
     * setupToolbar always points this at the markdown toolbar, whichever mode is active; entering
     * markdown preview hides it and handleBackPressed shows it again.
     */
    private View toolbarView;
    private LinearLayout rootLayout;
    private AppCompatCheckBox shortcutCheckBox;

    /**
     * Created together with the activity on the main thread, so the delayed focus, image-marking
     * and image-retry runnables posted here run on that thread; onDestroy removes every pending
     * one before the web view is destroyed.
     */
    private Handler mainHandler = new Handler();

    /**
     * Set together with isShareIntent when the screen was opened by a plain-text share; exposed
     * through isShareSave() and used to label the publish tracking in updateNotes.
     */
    private volatile boolean isShareSave;
    private boolean isPrivateArticle = false;
    /**
     * Set only when the user confirms a delete, so onDeleteSuccess shows the success toast and
     * closes only for a delete started from this screen.
     */
    private boolean isDeleting = false;

    /**
     * 草稿对应的文章Id
     */
    private long articleId;

    /**
     * 草稿的Id
     */
    private long articleDraftId;
    /**
     * 1. 新建文章 launchFlag = 1
     * 2. 编辑公开文章 launchFlag = 2
     * 3. 编辑私密文章 launchFlag = 3
     * 4. 编辑草稿（会用到 draftId） launchFlag = 4
     * 5. 从网页打开 launchFlag = 5
     */
    private int launchFlag;

    /**
     * Built in onCreate from launchFlag and the two ids; it owns the draft, the publish and delete
     * requests and the image uploads, and reports back through the EditorV19View methods.
     */
    private DraftPublishPresenter editorPresenter;

    /**
     * Starts from the server answer in showPublishState. Picking a notebook resets it to
     * canPublishPaidNote, or forces it false for a paid book. The PUBLISH_PAID menu item publishes
     * only while it is true.
     */
    private volatile boolean isPaidPublishAllowed = false;
    /**
     * Cleared when a paid notebook is picked, which also cancels any schedule;
     * updateEditSettingItems then offers the timing switch only while this is true and the draft
     * is not synced.
     */
    private volatile boolean canUseTiming = true;

    /**
     * Keeps the server's original answer so that a later notebook change can put
     * isPaidPublishAllowed back after a paid book had forced it false.
     */
    private volatile boolean canPublishPaidNote = false;
    /**
     * Both flags are read by the presenter through isPublishPaidNote and isPaidPublishInProgress;
     * the menu items and tryPublish set them before a publish request starts.
     */
    private volatile boolean publishPaidNote = false;
    private volatile boolean paidPublishInProgress = false;

    private volatile boolean saveEnabled = true; //判断是否可以点击发布

    private boolean isNightMode, isMarkdownMode;
    /**
     * True when the activity was recreated from saved state. onInit then reloads the draft by the
     * saved ids instead of calling start, and onLog passes the flag along with missing-image
     * reports.
     */
    private boolean isRestoredState = false;
    private boolean isShareIntent;
    private boolean previewMode = false;
    /**
     * Set by exitEditor before it asks for a save, so the presenter checks in publishDraftToServer
     * can tell that the request comes from leaving. publishDraftToServer clears it after each full
     * pass.
     */
    private boolean pendingBackAfterSave = false;

    /**
     * Kept so that onDestroy can unsubscribe the page-jump listener from the event bus.
     */
    private Disposable busSubscription;
    /**
     * Holds the 30-second auto-save stream so that a new start and onDestroy can dispose of the
     * previous one.
     */
    private Disposable autoSaveDisposable = null;
    /**
     * Set to "timing_publish" just before the timing-card query. The payment results and
     * showCardPayWindow compare against it to tell that a purchase belongs to scheduled posting.
     */
    private String publishType;

    private boolean needTitleForSave; // 标记本地保存所需的标题和正文
    private boolean needContentForSave;
    private boolean needTitleForPublish; // 标记发布所需的标题、正文和图片状态
    private boolean needContentForPublish;
    private boolean needImagesForPublish;
    /**
     * Latest publish-state answer; showPaidNoteConditionDialog reads the required level name and
     * score from it.
     */
    private CheckPublishNoteStateModel publishNoteStateModel;
    /**
     * Trimmed copies of the last title and content the web view returned. saveDraftToLocal and
     * publishDraftToServer may replace an empty title with a date-based one before sending.
     */
    private String articleTitle;
    private String articleContent;
    /**
     * onGetImageStatus puts the still-loading list into imageIds and the failed list into
     * imageUrls. publishDraftToServer refuses to publish while either array has a non-empty first
     * entry.
     */
    private String[] imageIds;
    private String[] imageUrls;

    /**
     * Set by autoPushDraftToServer. On the next publishDraftToServer pass it hides the toasts and
     * sends the content with updateContent instead of publish; it is reset on every pass.
     */
    private boolean silentPublish = false;
    /**
     * Supplies the keyboard height and shown state. The more-settings popup is sized to the
     * keyboard and is dismissed when the keyboard hides.
     */
    private EditKeyboardHeightCalculator keyboardHeightCalculator;

    //用户选图时是否选择了压缩上传
    private volatile boolean compressImages;
    //需要上传的图片集合
    private final Map<String, UploadingImage> uploadingImagesMap = new HashMap<>(1);

    /**
     * Last count the web view reported; handleBackPressed writes it back into the top bar when
     * markdown preview closes.
     */
    private int wordage = 0;
    /**
     * Set after onSaveInstanceState and cleared in onResume. onDestroy leaves the editor-exit
     * preference set while this is true.
     */
    private boolean isInstanceStateSaved = false;

    /**
     * Runs the coupon purchase once a pay type is chosen in showCardPayWindow.
     */
    private CouponPurchaseManager couponPurchaseManager = new CouponPurchaseManager(this);
    /**
     * Created lazily by getPayManager and reused by both payment-result branches of
     * onActivityResult.
     */
    private PayManager payManager;

    /**
     * 定时时间
     * 默认:-1取消定时
     */
    private long timingPublishTime = -1;

    /**
     * 是否允许转载
     * 默认允许
     */
    private boolean allowReprint = true;

    /**
     * Copied in pushDraftToServer, so it is true only when a publish was asked for, as opposed to
     * a plain save. It is passed to the presenter's publish, and updateNotes uses it to decide
     * whether a saved note is published straight away.
     */
    private boolean publishAfterSave;

    /**
     * Receives every answer and event from the web view. The title, content and image-status
     * answers each clear their need-flag and then retry the waiting publish or save. Those methods
     * return early until their last flag is cleared, so the replies may arrive in any order.
     */
    private EditorV19WebView.EditorDelegate editorDelegate = new EditorV19WebView.EditorDelegate() {

        @Override
        public void onGetTitle(String title) {
            LogUtil.logInfo(TAG, "onGetTitle " + title);
            articleTitle = title.trim();

            // Both flags are checked on the same reply, so one title read can serve a pending
            // publish and a pending save at once.
            if (needTitleForPublish) {
                needTitleForPublish = false;
                publishDraftToServer();
            }
            if (needTitleForSave) {
                needTitleForSave = false;
                saveDraftToLocal();
            }
        }

        @Override
        public void onGetContent(String markdown) {
            LogUtil.logInfo(TAG, "onGetContent " + markdown);
            articleContent = markdown.trim();

            if (needContentForPublish) {
                needContentForPublish = false;
                publishDraftToServer();
            }

            if (needContentForSave) {
                needContentForSave = false;
                saveDraftToLocal();
            }
        }

        @Override
        @SuppressLint("CheckResult")
        public void onGetWordage(int count) {
            LogUtil.logInfo(TAG, "onGetWordage " + count);
            wordage = count;
            if (!editorWebView.isPreviewMode()) {
                wordageView.setText(getString(R.string.count_article_words, String.valueOf(wordage)));
                if (saveTipView.getVisibility() == View.GONE) {
                    saveTipView.setVisibility(View.VISIBLE);
                }
                saveTipView.setText("正在保存...");
                Observable.create(new ObservableOnSubscribe<Object>() {
                    @Override
                    public void subscribe(ObservableEmitter<Object> emitter) {
                        requestArticleForSave();
                        emitter.onComplete();
                    }
                }).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread())
                        .delaySubscription(600L, TimeUnit.MILLISECONDS).subscribe(new RxObserver<Object>() {
                    @Override
                    public void onComplete() {
                        saveTipView.setText("已保存");
                    }
                });
            }
        }

        @Override
        public void onLog(String text) {
            // Only log lines mentioning image-not-found are handled. The text is split on '*' and
            // the second and third pieces are taken as image id and source, so
            // "image-not-found*id7*src" gives id7 and src. A line with fewer pieces throws inside
            // the try and leaves the missing values null.
            if (!TextUtils.isEmpty(text) && text.contains("image-not-found")) {
                String[] parts = null;
                String imageId = null, src = null;
                try {
                    parts = text.split("\\*");
                    imageId = parts[1];
                    src = parts[2];
                } catch (Exception e) {
                    e.printStackTrace();
                }
                LogUtil.logInfo("TestIt", "image-not-found imageId " + imageId + " url " + src);
                LogReporter.logInsertImageFailed(imageId, src, isRestoredState);
            }
        }

        @Override
        public void onGetImageStatus(String[] loaded, String[] loading, String[] failed) {
            LogUtil.logInfo(TAG, "mEditorDelegate onGetImageStatus");
            // Only the loading and failed lists are kept: publishing waits until both are empty.
            imageIds = loading;
            imageUrls = failed;

            // Clearing this flag lets publishDraftToServer proceed if title and content have
            // already arrived; otherwise it returns early and waits for them.
            if (needImagesForPublish) {
                needImagesForPublish = false;
                publishDraftToServer();
            }
        }

        @Override
        public void onGetImagesCount(int count) {
            LogUtil.logVerbose("imageCounts", "______" + count);
            // Read back through getImageCount for the create-note tracking.
            imageCount = count;
        }

        @Override
        public void onGetSelectionInfo(String text, int offsetY, int lineHeight, boolean shouldCallGetSelectionStyles) {
            LogUtil.logInfo(TAG, "mEditorDelegate onGetSelectionInfo " + text + " offsetY " + offsetY + " lineHeight " + lineHeight);
            boolean isTitleFocused = editorWebView.isCurrentElementIdEqTitle();
            if (isMarkdownMode) {
                boolean clickable = insertImageMarkdownButton.isClickable();
                if (isTitleFocused == clickable) {
                    boolean enabled = !clickable;
                    insertImageMarkdownButton.setClickable(enabled);
                    fontButtonMarkdown.setClickable(enabled);
                    linkButtonMarkdown.setClickable(enabled);

                    insertImageMarkdownButton.setImageResource(enabled ? R.drawable.image_xiezuo_photo : R.drawable.image_xiezuo_photo_unavailable);
                    fontButtonMarkdown.setImageResource(enabled ? R.drawable.selector_icon_font_style : R.drawable.image_xiezuo_wenzi_unavailable);
                    linkButtonMarkdown.setImageResource(enabled ? R.drawable.image_xiezuo_link : R.drawable.image_xiezuo_link_unavailable);
                }
            } else {
                boolean clickable = insertImageRichtextButton.isClickable();
                if (clickable == isTitleFocused) {
                    boolean enabled = !clickable;
                    insertImageRichtextButton.setClickable(enabled);
                    fontButtonRichtext.setClickable(enabled);
                    addButtonRichtext.setClickable(enabled);

                    insertImageRichtextButton.setImageResource(enabled ? R.drawable.image_xiezuo_photo : R.drawable.image_xiezuo_photo_unavailable);
                    fontButtonRichtext.setImageResource(enabled ? R.drawable.selector_icon_font_style : R.drawable.image_xiezuo_wenzi_unavailable);
                    addButtonRichtext.setImageResource(enabled ? R.drawable.image_editor_menu_insert : R.drawable.image_xiezuo_tianjia_unavailable);
                }
            }
        }

        @Override
        public void onGetSelectionStyles(EditorV19WebView.ContentStyle style) {
            LogUtil.logInfo(TAG, "mEditorDelegate onGetSelectionStyles " + style);
            // Rich-text only. Each style button is re-synced from the web view's state for the
            // current selection, and setSelected runs only where a button disagrees with that
            // state.
            if (!isMarkdownMode) {
                if (editorWebView.isBold() != boldButton.isSelected()) {
                    boldButton.setSelected(editorWebView.isBold());
                }

                if (editorWebView.isItalic() != italicButton.isSelected()) {
                    italicButton.setSelected(editorWebView.isItalic());
                }

                if (editorWebView.isStrikethrough() != strikeButton.isSelected()) {
                    strikeButton.setSelected(editorWebView.isStrikethrough());
                }

                if (editorWebView.isBlockQuote() != quoteButton.isSelected()) {
                    quoteButton.setSelected(editorWebView.isBlockQuote());
                }

                if (editorWebView.isHead1() != h1Button.isSelected()) {
                    h1Button.setSelected(editorWebView.isHead1());
                }

                if (editorWebView.isHead2() != h2Button.isSelected()) {
                    h2Button.setSelected(editorWebView.isHead2());
                }

                if (editorWebView.isHead3() != h3Button.isSelected()) {
                    h3Button.setSelected(editorWebView.isHead3());
                }

                if (editorWebView.isHead4() != h4Button.isSelected()) {
                    h4Button.setSelected(editorWebView.isHead4());
                }
            }
        }

        @Override
        public void onGetSelectionText(String text) {
            LogUtil.logInfo(TAG, "onGetSelectionText " + text);
            showInsertLinkDialog(R.string.tian_jia_lian_jie, editorWebView.getSelectedText(), null, false);
        }


        @Override
        public void onInit() {
            LogUtil.logInfo(TAG, "mEditorDelegate onInit");
            editorWebView.turnActiveSelectionMonitorOn();
            editorWebView.setMarkdownMode(isMarkdownMode);
            editorWebView.setNightMode(isNightMode);

            if (isRestoredState) {
                editorPresenter.loadDraft(articleId, articleDraftId);
            } else {
                editorPresenter.start();
            }
            if (isShareIntent) {
                if (!TextUtils.isEmpty(sharedTitle)) {
                    editorWebView.setArticleTitle(sharedTitle);
                }

                if (!TextUtils.isEmpty(sharedText)) {
                    LogUtil.logVerbose(TAG, "sharedTitle:" + sharedTitle + ", sharedText:" + sharedText);
                    editorWebView.setArticleContent(sharedText);
                }
            }
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    editorWebView.focusOnContent();
                }
            }, 300);
        }

        @Override
        public void onInput() {
            LogUtil.logInfo(TAG, "mEditorDelegate onInput ");
            // Read when leaving (save, prompt or discard), in tryPublish (whether to show the
            // reset dialog) and after recreation through saved state.
            contentChanged = true;
        }

        @Override
        public void onTap() {
            LogUtil.logInfo(TAG, "mEditorDelegate onTap");
        }

        @Override
        public void onTapImage(final String imageId, final String url) {
            if (editorWebView.isMarkdownMode()) {
                return;
            }
            LogUtil.logInfo(TAG, "mEditor iamge status " + editorWebView.imageStatus());
            int imageStatus = editorWebView.imageStatus();

            ArrayList<ContextMenuDialog.MenuItem2> items;
            ContextMenuDialog.MenuItem2 item;
            switch (imageStatus) {
                case 1:
                case 2:
                    items = new ArrayList<>();
                    item = new ContextMenuDialog.MenuItem2();
                    item.code = R.id.delete;
                    item.title = "删除";
                    items.add(item);
                    showContextMenu(items, new ImageMenuListener(imageId, url));
                    break;

                case 3:
                    items = new ArrayList<>();

                    if (compressImages) {
                        item = new ContextMenuDialog.MenuItem2();
                        item.code = R.id.retry;
                        item.title = "重新上传";
                        items.add(item);

                        item = new ContextMenuDialog.MenuItem2();
                        item.code = R.id.retry_upload_compressed_img;
                        item.title = "重新上传（压缩版）";
                        items.add(item);

                        item = new ContextMenuDialog.MenuItem2();
                        item.code = R.id.delete;
                        item.title = "删除";
                        items.add(item);
                    } else {
                        item = new ContextMenuDialog.MenuItem2();
                        item.code = R.id.delete;
                        item.title = "删除";
                        items.add(item);

                        item = new ContextMenuDialog.MenuItem2();
                        item.code = R.id.retry;
                        item.title = "重试";
                        items.add(item);
                    }

                    showContextMenu(items, new ImageMenuListener(imageId, url));
                    break;
            }
        }

        @Override
        public void onTapLink(String url, String title) {
            if (editorWebView.isMarkdownMode()) {
                return;
            }
            showInsertLinkDialog(R.string.bian_ji_lian_jie, title, url, true);
        }

        @Override
        public void onPageLoaded(String url) {
            LogUtil.logInfo(TAG, "mEditorDelegate onPageLoaded");
        }

    };
    private volatile boolean contentChanged;
    private int imageCount = 0;
    private String sharedTitle;
    private String sharedText;
    private volatile boolean fromShortcut;

    /**
     * Decides what leaving does. A shared-text session always asks before abandoning. While the
     * presenter reports publishing, changes prompt and an untouched session discards the draft.
     * Otherwise changes are pushed to the server as a save, and an untouched session discards only
     * a draft that was not opened for editing.
     */
    private void exitEditor() {
        editorWebView.hideKeyboard();
        pendingBackAfterSave = true;
        if (isShareIntent) {
            showAbandonConfirmDialog();
        } else if (editorPresenter.isPublishing()) {
            if (contentChanged) {
                showAbandonConfirmDialog();
            } else {
                editorPresenter.discardDraft();
                onBackPressed();
            }
        } else if (contentChanged) {
            // Leaving with changes drops any schedule first, so this save cannot turn into a timed
            // post.
            setTimingPublishTime(-1);
            pushDraftToServer(false);
        } else {
            if (!editorPresenter.isEditingDraft()) {
                editorPresenter.discardDraft();
            }
            onBackPressed();
        }
    }

    /**
     * Runs after each title, content or image-status reply and returns until all three have
     * arrived. It then checks the presenter's empty and can-save rules, the content, and the image
     * lists, in that order, and finally saves silently or publishes.
     */
    private void publishDraftToServer() {
        LogUtil.logInfo(TAG, "onStartPublishDraftToServer ");
        if (needTitleForPublish || needContentForPublish || needImagesForPublish) {
            return;
        }
        // The presenter decides from the leave mark and the content whether this is an empty draft
        // that should just close.
        if (editorPresenter.isEmptyEditedDraft(pendingBackAfterSave, articleContent)) {
            onBackPressed();
        } else if (editorPresenter.canSaveDraft(pendingBackAfterSave, articleContent)) {
            if (!silentPublish) {
                SafeToast.showResId(this, R.string.action_canceled);
            }
            editorPresenter.discardDraft();
            onBackPressed();
        } else if (TextUtils.isEmpty(articleContent)) {
            if (!silentPublish) {
                SafeToast.showResId(this, R.string.mei_you_nei_rong);
            }
            hideProgress();
        } else if (hasImageUrls(imageIds) || hasImageUrls(imageUrls)) {
            if (!silentPublish) {
                SafeToast.showResId(this, R.string.has_img_not_all_uploaded__prompt);
            }
            hideProgress();
        } else {
            // A publish never goes out without a title: an empty one is replaced by a title built
            // from the current date.
            if (TextUtils.isEmpty(articleTitle)) {
                articleTitle = DateFormatUtil.getCurrentDateTitle();
            }
            if (silentPublish) {
                silentPublish = false;
                editorPresenter.updateContent(articleTitle, articleContent);
            } else {
                String content = articleContent;
                editorPresenter.publish(timingPublishTime, allowReprint, publishAfterSave, isMarkdownMode, articleTitle, content);
            }
        }
        // Reset on every path past the early return, so the next request does not start out marked
        // as a back-press save or as a silent auto-save.
        pendingBackAfterSave = false;
        silentPublish = false;
    }

    /**
     * In markdown preview, back only leaves preview and restores the preview button, word count,
     * back icon and toolbar. In every other state it runs exitEditor. Both the back key and the
     * top-bar back frame come here.
     */
    private void handleBackPressed() {
        editorWebView.hideKeyboard();
        if (isMarkdownMode && previewMode) {
            previewMode = false;
            previewButton.setVisibility(View.VISIBLE);
            editorWebView.setPreviewState(previewMode);
            wordageView.setText(getString(R.string.count_article_words, "" + wordage));
            backButton.setImageResource(R.drawable.zw_icon_back);
            if (toolbarView != null) {
                toolbarView.setVisibility(View.VISIBLE);
            }
        } else {
            exitEditor();
        }
    }

    private void subscribeEditorEvents() {
        // Every page-jump event closes the editor, including one with a null or empty target: it
        // posts DismissEditorEvent and finishes. A known target first opens the note, the public
        // list or the private list.
        busSubscription = EventBus.getInstance().subscribeByType(PageJumpEvent.class, new SafeConsumer<PageJumpEvent>() {

            @Override
            public void consume(PageJumpEvent onEditorDismissAndJumpEvent) {
                if (onEditorDismissAndJumpEvent != null && !TextUtils.isEmpty(onEditorDismissAndJumpEvent.getTarget())) {
                    LogUtil.logVerbose("onEditorDismissAndJumpEvent.getTarget()", "______" + onEditorDismissAndJumpEvent.getTarget());
                    if ("note".equals(onEditorDismissAndJumpEvent.getTarget())) {
                        // A note id of 0 means the presenter has no note, so no result is set and
                        // the plain finish below closes the screen.
                        if (editorPresenter.getNoteId() != 0) {
                            finishWithNoteId(editorPresenter.getNoteId());
                        }
                    } else if ("my_public_note".equals(onEditorDismissAndJumpEvent.getTarget())) {
                        BusinessBus.post(EditorV19Activity.this, "mainApps/startPublicNote");
                    } else if ("my_private_note".equals(onEditorDismissAndJumpEvent.getTarget())) {
                        openPrivateNote();
                    }
                }
                EventBus.getInstance().post(new DismissEditorEvent());
                finish();
            }
        });
    }

    public void openPrivateNote() {
        BusinessBus.post(this, "mainApps/startPrivateNote");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 2002) {
            if (resultCode == RESULT_OK) {
                File picturePhotoFile = PicturePicker.getPhotoFile();
                if (picturePhotoFile != null) {
                    insertImageAndUpload(picturePhotoFile);
                } else {
                    SafeToast.showResId(this, R.string.resolve_image_failed);
                }
            }
        } else if (requestCode == 2003) {
            if (resultCode == RESULT_OK) {
                String sys_matrix_image_path = PicturePicker.getPicturePathFromIntent(data, this);
                if (TextUtils.isEmpty(sys_matrix_image_path)) {
                    // 图片地址错误
                    SafeToast.showResId(this, R.string.img_address_wrong);
                } else {
                    insertImageAndUpload(new File(sys_matrix_image_path));
                }
            }
        } else if (requestCode == 2190) {
            if (resultCode == RESULT_OK) {
                long draftId = data.getLongExtra("RESULT_NOTE_BOOK_ID", -1);
                String notebookName = data.getStringExtra("RESULT_NOTE_BOOK_NAME");
                boolean isPickNotebook = data.getBooleanExtra("result_is_book", false);
                boolean isPaidBook = data.getBooleanExtra("result_is_paid_book", false);
                // Picking a paid book disables paid publishing and scheduled posting and cancels
                // any schedule. Any other pick restores the server's paid allowance and re-enables
                // scheduling.
                isPaidPublishAllowed = canPublishPaidNote;
                if (isPickNotebook && isPaidBook) {
                    isPaidPublishAllowed = false;
                    canUseTiming = false;
                    cancelTimingPublish();
                } else {
                    canUseTiming = true;
                }
                if (!TextUtils.isEmpty(notebookName)) {
                    SafeToast.showShort(this, getString(R.string.select_note_name, notebookName));
                }
                // The picked notebook id goes to the presenter and the draft counts as changed, so
                // leaving saves the new notebook.
                editorPresenter.setDraftId(draftId);
                contentChanged = true;
            }
        } else if (requestCode == 14) {

            payManager = getPayManager();
            payManager.handlePaymentResult(requestCode, resultCode, data, new PayManager.PayResultCallback() {

                @Override
                public void onUnknown() {
                    SafeToast.showResId(EditorV19Activity.this, R.string.purchase_fail);
                }

                @Override
                public void onInvalid(SettingsUtil.PAY_METHOD payMethod) {
                    // The message is chosen from the configured pay channel; a channel that is
                    // neither of the two known ones gives resource 0.
                    String channel = PayUtils.Companion.channelOfPay(SettingsUtil.getPayMethod(EditorV19Activity.this));
                    int alertMsg = PayUtils.Companion.isAliPayChannel(channel)
                            ? R.string.not_installed_alipay_plugin
                            : PayUtils.Companion.isWxPayChannel(channel) ? R.string.not_installed_wx_plugin : 0;

                    SafeToast.showResId(EditorV19Activity.this, alertMsg);

                }

                @Override
                public void onCancel() {
                    SafeToast.showResId(EditorV19Activity.this, R.string.pay_cancle);
                }

                @Override
                public void onFial(String message, String status) {
                    SafeToast.showResId(EditorV19Activity.this, R.string.purchase_fail);

                }

                @Override
                public void onSuccess(BuyRespModel model) {
                    // Only a purchase made for scheduled posting continues into the coupon flow;
                    // other successes show nothing here.
                    if (TextUtils.equals(publishType, "timing_publish")) {
                        CouponPurchaseManager.Companion.handleCouponPurchaseResultProcess(EditorV19Activity.this, resultCode, publishType, rootLayout);
                    }
                }
            });
        } else if (requestCode == 997) {
            payManager = getPayManager();
            payManager.handleWalletResult(requestCode, resultCode, data, new PayManager.PayResultCallback() {

                @Override
                public void onUnknown() {
                }

                @Override
                public void onInvalid(SettingsUtil.PAY_METHOD method) {
                }

                @Override
                public void onSuccess(BuyRespModel model) {
                    // Only a wallet result whose extras carry pay_reward_type "purchase_coupon"
                    // continues into the coupon flow.
                    if (data != null && data.getExtras() != null) {
                        String pay_reward_type = data.getExtras().getString("pay_reward_type");
                        if (TextUtils.equals(pay_reward_type, "purchase_coupon")) {
                            CouponPurchaseManager.Companion.handleCouponPurchaseResultProcess(EditorV19Activity.this, resultCode, publishType, rootLayout);
                        }
                    }
                }

                @Override
                public void onFial(String message, String status) {
                    SafeToast.showResId(EditorV19Activity.this, R.string.purchase_fail);
                }

                @Override
                public void onCancel() {
                    SafeToast.showResId(EditorV19Activity.this, R.string.pay_cancle);
                }
            });
        }

        AlbumManager.Companion.onPickMultiImagesResult(requestCode, resultCode, data,

                new AlbumManager.OnPickMultiListener() {

                    @Override
                    public void onPickMulti(boolean isCompressImages, @Nullable ArrayList<ImageEntity> arrayList) {
                        // Without a network the whole pick is dropped with a toast, and nothing is
                        // inserted or uploaded.
                        if (!NetworkUtil.isNetworkAvailable()) {
                            SafeToast.showShort(EditorV19Activity.this, getString(R.string.network_not_connected));
                            return;
                        }
                        if (arrayList != null && arrayList.size() > 0) {
                            compressImages = isCompressImages;
                            //按选择顺序排序
                            Collections.sort(arrayList, new Comparator<ImageEntity>() {
                                @Override
                                public int compare(ImageEntity o1, ImageEntity o2) {
                                    return Integer.valueOf(o1.selectedIndex).compareTo(o2.selectedIndex);
                                }
                            });
                            // 根据compressImages上传图片
                            uploadSelectedImages(arrayList, compressImages);
                        }
                    }

                });
    }

    @Override
    public void onBackPressed() {
        try {
            super.onBackPressed();
            overridePendingTransition(com.sybevik.jianshu.common.R.anim.swipeback_slide_left_in,
                    com.sybevik.jianshu.common.R.anim.swipeback_slide_right_out);
        } catch (IllegalStateException ignored) {
            finish();
        }
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        final int viewId = v.getId();
        if (viewId == R.id.tv_preview) { //预览
            EventTracker.trackPreview(EditorV19Activity.this);
            // Preview hides the preview button and toolbar and swaps the back icon to close;
            // handleBackPressed undoes each of these steps.
            previewMode = true;
            v.setVisibility(View.GONE);
            editorWebView.setPreviewState(previewMode);
            wordageView.setText(R.string.markdown_preview);
            backButton.setImageResource(R.drawable.zw_icon_close);
            if (toolbarView != null) {
                toolbarView.setVisibility(View.GONE);
            }
        } else if (viewId == R.id.frame_back) {
            handleBackPressed();
        } else if (viewId == R.id.tv_publish) { //点击了发布按钮
            // A draft whose notebook is a paid book needs an extra confirmation before tryPublish;
            // any other draft goes straight to tryPublish.
            DraftV19Entity entity = editorPresenter.getDraft();
            if (entity != null && entity.notebook != null) {
                if (entity.notebook.is_paid_book) {
                    showPaidPublishConfirm(entity.notebook.name, new DialogUtils.PositiveCallback() {

                        @Override
                        public void onPositiveClicked() {
                            tryPublish(v);
                        }
                    }, null);
                } else {
                    tryPublish(v);
                }
            } else {
                tryPublish(v);
            }
        } else if (viewId == R.id.tv_share_save) {// 分享保存
            // The share-save button saves to the server without publishing, and repeated quick
            // taps are ignored.
            if (!ViewUtils.isRepeatClick(v)) {
                pushDraftToServer(false);
            }
        } else if (viewId == R.id.img_insert_image_on_richtext || viewId == R.id.img_insert_image_on_markdown) {
            EventTracker.trackUploadImageClick(this);
            // Image insertion is blocked only while markdown preview is showing.
            if (!isMarkdownMode || !previewMode) {
                //打开图片选择器
                AlbumManager.Companion.pickMultiImage(this, 30);
            }
        } else if (viewId == R.id.img_add_on_richtext) {
            EventTracker.trackAddClick(this);
            showInsertMenu(v);
        } else if (viewId == R.id.img_link_on_markdown) {
            EventTracker.trackLink(this);
            showInsertLinkDialog(R.string.tian_jia_lian_jie, null, null, false);
        } else if (viewId == R.id.img_header_on_markdown) {
            EventTracker.trackHash(this);
            // Markdown shortcuts insert raw syntax characters at the cursor; each argument carries
            // its own single quotes.
            editorWebView.callInsertHtml("'#'");
        } else if (viewId == R.id.img_emph_on_markdown) {
            EventTracker.trackStar(this);
            editorWebView.callInsertHtml("'*'");
        } else if (viewId == R.id.img_list_on_markdown) {
            EventTracker.trackHyphen(this);
            editorWebView.callInsertHtml("'-'");
        } else if (viewId == R.id.img_undo_on_markdown || viewId == R.id.img_undo_on_richtext) {
            //撤销上一步操作
            EventTracker.trackUndo(EditorV19Activity.this);
            editorWebView.callUndo();
        } else if (viewId == R.id.img_redo_on_markdown || viewId == R.id.img_redo_on_richtext) {
            //重做
            EventTracker.trackRedo(EditorV19Activity.this);
            editorWebView.callRedo();
        } else if (viewId == R.id.img_more_on_markdown || viewId == R.id.img_more_on_richtext) {
            //显示更多设置弹层
            showMorePopup();
        } else if (viewId == R.id.editor_style_bold) {
            EventTracker.trackChosenItem(this, "加粗");
            // The web call runs only while the content has focus. In rich-text mode the button
            // toggles either way, and onGetSelectionStyles later re-syncs it with the real style.
            if (editorWebView.isCurrentElementIdEqContent()) {
                editorWebView.callSetFontBold();
            }
            if (!isMarkdownMode) {
                v.setSelected(!v.isSelected());
            }
        } else if (viewId == R.id.editor_style_italic) {
            EventTracker.trackChosenItem(this, "斜体");
            if (editorWebView.isCurrentElementIdEqContent()) {
                editorWebView.callSetFontItalic();
            }
            if (!isMarkdownMode) {
                v.setSelected(!v.isSelected());
            }
        } else if (viewId == R.id.editor_style_strike_through) {
            EventTracker.trackChosenItem(this, "删除线");
            if (editorWebView.isCurrentElementIdEqContent()) {
                editorWebView.callSetFontStrikethrough();
            }
            if (!isMarkdownMode) {
                v.setSelected(!v.isSelected());
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        String newConfigStr = newConfig == null ? "null" : newConfig.toString();
        LogReporter.logEditorConfigChange(newConfigStr);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getDataFromIntent();
        boolean loggedIn = LoginChecker.isLoggedIn();
        // A share on a device below KitKat closes immediately, with a login hint if the user is
        // not signed in.
        if (isShareIntent && !DeviceUiUtils.isAtLeastKitKat()) {
            if (!loggedIn) {
                SafeToast.showResId(this, R.string.not_login_cannot_share);
            }
            finish();
        } else {

            if (!loggedIn) {
                SafeToast.showResId(this, isShareIntent ? R.string.not_login_cannot_share : R.string.not_login);
                onBackPressed();
            }

            DeviceUiUtils.setStatusBarForTheme(this, ThemeManager.getTheme());
            isNightMode = ThemeManager.isNightTheme();
            setTheme(isNightMode ? R.style.ThemeNightOpaque : R.style.ThemeDayOpaque);
            setContentView(R.layout.activity_editor_v19);

            // After recreation the ids come from saved state. articleDraftId there is the
            // presenter's local draft id, so the draft saved locally is reloaded in onInit.
            if (savedInstanceState != null) {
                isRestoredState = true;
                launchFlag = savedInstanceState.getInt("launchFlag");
                articleId = savedInstanceState.getLong("articleId");
                articleDraftId = savedInstanceState.getLong("articleDraftId");
                contentChanged = savedInstanceState.getBoolean("TITLE_OR_CONTENT_CHANGED");
            } else {
                // Without extras this is a new article: flag 1 and both ids 0.
                launchFlag = getIntent().getIntExtra("launchFlag", 1);
                articleId = getIntent().getLongExtra("articleId", 0);
                articleDraftId = getIntent().getLongExtra("articleDraftId", 0);
            }

            editorPresenter = new DraftPublishPresenter(this, launchFlag, articleId, articleDraftId);

            // The writing mode comes from settings here. onDraftLoaded may switch it to
            // the draft's own mode later.
            isMarkdownMode = SettingsUtil.getWrittingMode(this) == SettingsUtil.WRITTINGMODE.MARK_DOWN;
            setupTopBar(isMarkdownMode);
            setupToolbar(isMarkdownMode);
            // Only a real article id changes the screen: flag 2 relabels publish as update, and
            // flag 3 marks the article as private for the settings menu.
            if (articleId > 0) {
                if (launchFlag == 2) {
                    publishButton.setText(R.string.update);
                } else if (launchFlag == 3) {
                    isPrivateArticle = true;
                }
            }

            editorWebView = (EditorV19WebView) findViewById(R.id.editor);
            editorWebView.init(this, getEditorDelegate(), isNightMode, isMarkdownMode, false);
            boldButton = findViewById(R.id.editor_style_bold);
            rootLayout = (LinearLayout) findViewById(R.id.edit_rootView);
            italicButton = findViewById(R.id.editor_style_italic);
            strikeButton = findViewById(R.id.editor_style_strike_through);
            saveTipView = (TextView) findViewById(R.id.tv_save_draft_tip);
            boldButton.setOnClickListener(this);
            italicButton.setOnClickListener(this);
            strikeButton.setOnClickListener(this);
            quoteButton = findViewById(R.id.editor_style_quote_block);
            h1Button = findViewById(R.id.editor_style_header1);
            h2Button = findViewById(R.id.editor_style_header2);
            h3Button = findViewById(R.id.editor_style_header3);
            h4Button = findViewById(R.id.editor_style_header4);

            LinearLayout titleContainer = (LinearLayout) findViewById(R.id.title_container);
            fontMenuContainer = (ViewGroup) findViewById(R.id.container_font_menu);
            fontMenuScroll = (EditorHorizontalScrollView) findViewById(R.id.horizontal_scroll_font_menu);
            fontMenuArrow = (ImageView) findViewById(R.id.img_arrow);
            bindFontMenuArrow(fontMenuScroll, fontMenuArrow);

            keyboardHeightCalculator = new EditKeyboardHeightCalculator().calculateKeyboardHeight(this);
            // When the keyboard hides, the more-settings popup that sits in its place is dismissed
            // too.
            keyboardHeightCalculator.setMOnKeyboardShownStatusChanged(new Function1<Boolean, Unit>() {
                @Override
                public Unit invoke(Boolean aBoolean) {
                    if (morePopupWindow != null && !aBoolean) {
                        morePopupWindow.dismiss();
                    }
                    return null;
                }
            });

            // A share session swaps publish for share-save. Otherwise the guide is shown on the
            // first editor start, except on devices DeviceUiUtils flags as special.
            if (isShareIntent) {
                shareSaveButton.setVisibility(View.VISIBLE);
                publishButton.setVisibility(View.GONE);
            } else if (AppPreferences.isFirstStartEdit() && !DeviceUiUtils.isSpecialRom()) {
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                new EditorGuideDialog(this, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if(EditorV19Activity.this ==null||EditorV19Activity.this.isFinishing()||EditorV19Activity.this.isDestroyed()) return;
                        DialogUtils.showConfirmDialog(EditorV19Activity.this, null, getString(R.string.create_edit_shotcut_msg), //
                                                     getString(R.string.shi), getString(R.string.fou), //
                                                     new DialogUtils.PositiveCallback() {
                                                         @Override
                                                         public void onPositiveClicked() {
                                                             showShortcutDialog();
                                                         }
                                                     }, new DialogUtils.NegativeCallback() {

                                                         @Override
                                                         public void onNegativeCallback() {
                                                             SafeToast.showShort(EditorV19Activity.this, //
                                                                                getString(R.string.cancel_edit_shotcut_msg));
                                                         }
                                                     });
                    }
                }).show();
                // The flag is reset straight after showing, so the guide appears once even if it
                // is dismissed without a choice.
                AppPreferences.resetFirstStartEdit();
            }

            // Only a new article asks the server whether paid notes may be published; the answer
            // arrives in showPublishState.
            if (articleId == 0) {
                editorPresenter.checkPublishState();
            }
            subscribeEditorEvents();
            JshuLocationManager.Companion.getInstance().start();
        }
        // The timer started here is ended by trackCreateNoteTime from onDestroy.
        EventTracker.trackEditorMode(this, isMarkdownMode ? "markdown" : "富文本");
        EventTracker.startTimer("create_note_time");

    }

    @Override
    protected void onDestroy() {
        // Pending runnables are removed first, so no delayed focus or image call reaches the web
        // view after it is destroyed below.
        mainHandler.removeCallbacksAndMessages(null);
        if (editorWebView != null) {
            // The web view is detached from its parent and emptied before destroy() is called.
            ViewGroup vg = (ViewGroup) editorWebView.getParent();
            if (vg != null) {
                vg.removeView(editorWebView);
            }
            editorWebView.removeAllViews();
            editorWebView.destroy();
        }
        setMorePopupVisible(false);
        // onStart sets the editor-exit preference and only a destroy without a preceding state
        // save clears it. A process killed in the background leaves it set.
        if (!isInstanceStateSaved) {
            AppPreferences.setEditorExitException(this, false);
        }
        trackCreateNoteTime();
        dismissProgressDialog();
        dismissContextMenu();
        dismissLinkInputDialog();
        EventBus.getInstance().unsubscribe(busSubscription);
        busSubscription = null;

        if (keyboardHeightCalculator != null) {
            keyboardHeightCalculator.removeGlobalLayoutListener();
        }
        cancelAutoSaveTimer();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(final int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isInstanceStateSaved = false;
        startAutoSaveTimer();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        outState.putInt("launchFlag", launchFlag);
        outState.putLong("articleId", articleId);
        outState.putLong("articleDraftId", editorPresenter.getLocalDraftId());
        outState.putBoolean("TITLE_OR_CONTENT_CHANGED", contentChanged);
        super.onSaveInstanceState(outState);
        getSupportFragmentManager().beginTransaction().commitAllowingStateLoss();
        isInstanceStateSaved = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        AppPreferences.setEditorExitException(this, true);
    }

    @Override
    protected void onStop() {
        if (insertMenu != null) {
            insertMenu.dismiss();
        }
        insertMenu = null;
        if (moreDropdownMenu != null) {
            LogUtil.logInfo(TAG, "mMoreDropdownMenu is showing and dismiss it now");
            moreDropdownMenu.dismiss();
        }
        moreDropdownMenu = null;

        if (!isFinishing()) {
            requestArticleForSave();
        }
        super.onStop();
    }

    /**
     * Returns true only when a schedule existed. In that case it clears the schedule, refreshes
     * the menu and tells the user that paid articles cannot be scheduled; otherwise it does
     * nothing and returns false.
     */
    public boolean cancelTimingPublish() {
        if (timingPublishTime != -1) {
            setTimingPublishTime(-1);
            updateEditSettingItems();
            SafeToast.showShort(this, "付费文章及付费连载暂不支持定时发文，定时功能已取消");
            return true;
        }
        return false;
    }

    public void showMorePopup() {
        // The popup and its two listeners are created once. Later opens only refresh the items, so
        // changes to reprint, schedule or mode appear.
        if (morePopupWindow == null) {
            morePopupWindow = new EditSettingMorePopupWindow(this);
            updateEditSettingItems();
            morePopupWindow.setMAdapterItemClickListener(new Function1<EditSettingPopupMenuItemFactory.MENUITEM, Unit>() {
                @Override
                public Unit invoke(EditSettingPopupMenuItemFactory.MENUITEM menuitem) {
                    handleMenuItem(menuitem);
                    return null;
                }
            });
            morePopupWindow.setMAdapterItemSwitchListener(new Function3<EditSettingPopupMenuItemFactory.MENUITEM, Boolean, Function2<? super Boolean, ? super String, Unit>, Unit>() {
                @Override
                public Unit invoke(EditSettingPopupMenuItemFactory.MENUITEM menuitem, Boolean aBoolean, Function2<? super Boolean, ? super String, Unit> function2) {
                    handleMenuSwitch(menuitem, aBoolean, function2);
                    return null;
                }
            });
        } else {
            updateEditSettingItems();
        }

        // Toggles the popup: showing it when hidden and hiding it when shown.
        setMorePopupVisible(!morePopupWindow.isShowing());

    }

    @Override
    public void showProgress() {
        showProgressDialog((DialogInterface.OnCancelListener) null);
    }

    /**
     * Preview is offered only in markdown mode. onDraftLoaded may call this again after the
     * draft's own mode is known, and the listeners are then simply set again.
     */
    private void setupTopBar(boolean markdownMode) {
        View backFrame = findViewById(R.id.frame_back);
        previewButton = (TextView) findViewById(R.id.tv_preview);
        backButton = (ImageView) findViewById(R.id.img_back);
        wordageView = (TextView) findViewById(R.id.tv_top_guide);
        publishButton = (TextView) findViewById(R.id.tv_publish);
        shareSaveButton = (TextView) findViewById(R.id.tv_share_save);

        backFrame.setOnClickListener(this);
        previewButton.setOnClickListener(this);
        publishButton.setOnClickListener(this);
        shareSaveButton.setOnClickListener(this);

        previewButton.setVisibility(markdownMode ? View.VISIBLE : View.GONE);
    }

    /**
     * Hides the keyboard, marks all three values as needed and asks the web view for them;
     * publishDraftToServer does the rest once the last reply arrives. publish is stored as
     * publishAfterSave for that pass.
     */
    private void pushDraftToServer(boolean publish) {
        LogUtil.logInfo(TAG, "startPushDraftToServer ");
        editorWebView.hideKeyboard();
        // 标题、正文和图片状态通过回调异步返回
        needTitleForPublish = true;
        needContentForPublish = true;
        needImagesForPublish = true;
        publishAfterSave = publish;
        editorWebView.callGetArticleTitle();
        editorWebView.callGetArticleContent();
        editorWebView.callGetCurrentImageStatus();
    }

    private void startAutoSaveTimer() {
        // Editing a published public article (flag 2) never auto-saves.
        if (launchFlag == 2) {
            return;
        }
        if (autoSaveDisposable != null) {
            cancelAutoSaveTimer();
        }
        // Ticks every 30 seconds after a 30-second delay and stops at pause or destroy. Example:
        // resumed at t=0, it pushes at 30 s, 60 s and so on until the next pause.
        autoSaveDisposable = Observable.interval(30, 30, TimeUnit.SECONDS).compose(bindUntilDestroy()).compose(bindUntilEvent(ActivityEvent.PAUSE)) //
                .compose(RxSchedulers.applySchedulers()).subscribe(new Consumer<Long>() {

                    @Override
                    public void accept(Long aLong) throws Exception {
                        LogUtil.logWarnFor(EditorV19Activity.this, "test disposable time = " + aLong);
                        autoPushDraftToServer();
                    }

                });
    }

    /**
     * Same three requests as pushDraftToServer, but marked silent so publishDraftToServer saves
     * without toasts. The keyboard stays open and publishAfterSave keeps its earlier value.
     */
    private void autoPushDraftToServer() {
        LogUtil.logInfo(TAG, "startAutoPushDraftToServer ");

        needTitleForPublish = true;
        needContentForPublish = true;
        needImagesForPublish = true;

        silentPublish = true;
        editorWebView.callGetArticleTitle();
        editorWebView.callGetArticleContent();
        editorWebView.callGetCurrentImageStatus();
    }

    /**
     * Waits until both title and content replies have arrived, then hands the values to the
     * presenter with the final flag false, as opposed to handlePublishResult's true.
     */
    private void saveDraftToLocal() {
        if (needTitleForSave || needContentForSave) {
            return;
        }
        LogUtil.logInfo(TAG, "startSaveDraftToLocal ");

        // For a published or publishing note the saved title is wrapped in the
        // default_online_save_as_draft text, built from the title just read back from the web
        // view.
        if (editorPresenter.isPublishedNote() || editorPresenter.isPublishing()) {
            articleTitle = getString(R.string.default_online_save_as_draft, articleTitle);
        } else {
            if (TextUtils.isEmpty(articleTitle)) {
                articleTitle = DateFormatUtil.getCurrentDateTitle();  //草稿没有标题时使用默认标题
            }
        }
        editorPresenter.updateAndSave(timingPublishTime, allowReprint, articleTitle, articleContent, isMarkdownMode, false);
    }

    private void cancelAutoSaveTimer() {
        if (autoSaveDisposable != null) {
            autoSaveDisposable.dispose();
        }
    }

    private void trackCreateNoteTime() {
        JSONObject params = new JSONObject();
        String fromTag = "";
        // Only flags 1, 2 and 3 map to a source label; flags 4 and 5 end with no create-note
        // event.
        switch (launchFlag) {
            case 1:
                fromTag = "新建文章";
                break;
            case 3:
                fromTag = "私密文章";
                break;
            case 2:
                fromTag = "公开文章";
                break;
            default:
                break;
        }
        if (!TextUtils.isEmpty(fromTag)) {
            try {
                params.put("from", fromTag);
                EventTracker.endTimer("create_note_time", params);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    private void updateEditSettingItems() {
        // Rebuilds the menu from the presenter state and current settings. Scheduling is offered
        // only when the draft is not synced and canUseTiming is true, together with the current
        // scheduled time.
        if (morePopupWindow != null) {
            morePopupWindow.setSettingItems(EditSettingPopupMenuItemFactory.INSTANCE.getEditSettingMoreItems( //
                editorPresenter, allowReprint, isMarkdownMode, isPrivateArticle, new Pair<>(!editorPresenter.isSyncedDraft() && canUseTiming, timingPublishTime)));
        }
    }

    /**
     * Only an ACTION_SEND intent of type text/plain counts as a share; it keeps the shared title
     * and text for onInit. The shortcut flag is read from every intent.
     */
    private void getDataFromIntent() {
        try {
            Intent intent = getIntent();
            if (intent != null) {
                String action = intent.getAction();
                String type = intent.getType(); //text/plain
                if (Intent.ACTION_SEND.equals(action) && !TextUtils.isEmpty(type) && "text/plain".equals(type)) {
                    String sharedTitle = intent.getStringExtra(Intent.EXTRA_TITLE);
                    String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
                    this.sharedTitle = sharedTitle;
                    this.sharedText = sharedText;
                    isShareIntent = true;
                    isShareSave = true;
                }
                fromShortcut = intent.getBooleanExtra("is_from_short_cut", false);
                if (fromShortcut) {
                    EventTracker.trackEventAndLog(this, "write_from_desktop");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 重置单篇文章设置,再发布
     */
    private void resetPaidSettingThenPublish() {
        ApiManager.getInstance().getHomeData(new DefaultHttpCallback<ResponseBody>() {

            @Override
            public void onFailure(int httpCode, String errorMessage) {
                super.onFailure(httpCode, errorMessage);
            }

            @Override
            public void onSuccess(ResponseBody responseBody) {
                pushDraftToServer(true);
            }

        });
    }

    /**
     * The permission reminder appears only while its preference is on and on devices DeviceUiUtils
     * reports as full-permission. The shortcut is created in every case, even while that dialog is
     * still open.
     */
    private void showShortcutDialog() {
        // 判断是否要提醒用户开启创建桌面快捷方式的权限
        if (AppPreferences.isShowShortCutReminder(this) && DeviceUiUtils.isFullPermissionDevice()) {
            if (isFinishing() || isDestroyed()) {
                return;
            }
            DialogUtils.showCustomViewDialog(EditorV19Activity.this, getString(R.string.warm_prompt), // 提示Dialog
                                            R.layout.dialog_checkout, getString(R.string.goto_setting), getString(R.string.qu_xiao), //
                                            new DialogUtils.CustomViewCallback() {

                                                @Override
                                                public void onCustomViewListener(View root) {
                                                    TextView tvMessage = (TextView) root.findViewById(R.id.tv_msg);
                                                    tvMessage.setText(EditorV19Activity.this.getString(//
                                                            R.string.create_edit_shortcut_reminder));
                                                    shortcutCheckBox = (AppCompatCheckBox) root.findViewById(R.id.checkbox);
                                                    shortcutCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                                        @SensorsDataInstrumented
                                                        @Override
                                                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                                            // Checking the box turns the reminder off for later
                                                            // runs.
                                                            AppPreferences.setShortCutReminder(EditorV19Activity.this, !isChecked);
                                                            SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
                                                        }
                                                    });
                                                }
                                            }, //
                                            new DialogUtils.DialogShowCallback() {

                                                @Override
                                                public void onDialogShowListener(AlertDialog dialog) {
                                                    if (dialog == null) return;
                                                    // 对正向按钮设置事件监听器
                                                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                                                        @SensorsDataInstrumented
                                                        @Override
                                                        public void onClick(View v) {
                                                            // 跳转到settings
                                                            DeviceUiUtils.openPermissionSettings((Context) EditorV19Activity.this);
                                                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                                        }
                                                    });

                                                }
                                            }, //
                                            new DialogUtils.NegativeCallback() {

                                                @Override
                                                public void onNegativeCallback() {
                                                    // 取消按钮不做任何动作
                                                }
                                            });
        }
        DeviceUiUtils.createShortcut(this, EditorV19Activity.class, getString(R.string.write_article), R.drawable.write_icon);
        EventTracker.trackWriteShortcut(this, "第一次点击写文章");
    }

    /**
     * Each dismiss helper also drops its reference, so the next show builds a new dialog and a
     * second call does nothing.
     */
    private void dismissLinkInputDialog() {
        if (linkInputDialog != null) {
            linkInputDialog.dismiss();
        }
        linkInputDialog = null;
    }

    private void dismissContextMenu() {
        if (contextMenuDialog != null) {
            contextMenuDialog.dismiss();
        }
        contextMenuDialog = null;
    }

    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    /**
     * Asks only for title and content, not image status, because a local save does not depend on
     * uploads.
     */
    private void requestArticleForSave() {
        needTitleForSave = true;
        needContentForSave = true;
        editorWebView.callGetArticleTitle();
        editorWebView.callGetArticleContent();
    }

    @Nullable
    private View findUploadFailView() {
        return findViewById(R.id.upload_fail_container);
    }

    @Nullable
    private View findUploadSuccessView() {
        return findViewById(R.id.upload_success_container);
    }

    /**
     * Ignored unless the delete came from this screen; result code 3003 is set before closing.
     */
    @Override
    public void onDeleteSuccess() {
        if (!isActive()) return;
        if (isDeleting) {
            SafeToast.showShort(AppContext.getContext(), getString(R.string.delete_success));
            setResult(3003);
            onBackPressed();
        }
    }

    @Override
    public void hideProgress() {
        if (isActive()) {
            dismissProgressDialog();
        }
    }

    @Override
    public int getImageCount() {
        return imageCount;
    }

    @Override
    public boolean isMarkdownMode() {
        return isMarkdownMode;
    }

    @Override
    public void onDeleteFailed() {
        SafeToast.showShort(AppContext.getContext(), getString(R.string.delete_error));
    }

    @Override
    public boolean isShareSave() {
        return isShareSave;
    }

    /**
     * Protected so a subclass can supply its own delegate before onCreate passes it to the web
     * view.
     */
    protected EditorV19WebView.EditorDelegate getEditorDelegate() {
        return editorDelegate;
    }

    /**
     * One PayManager is created lazily and shared by later payment results.
     */
    public PayManager getPayManager() {
        if (payManager == null) {
            payManager = new PayManager(this);
        }
        return payManager;
    }

    @Deprecated
    @Override
    public void setPresenter(EditorV19Presenter presenter) {
    }

    public boolean isPaidPublishAllowedNow() {
        return isPaidPublishAllowed;
    }

    @Override
    public boolean isPublishPaidNote() {
        return publishPaidNote;
    }

    @Override
    public boolean isPaidPublishInProgress() {
        return paidPublishInProgress;
    }

    @Override
    protected boolean isSupportSwipeBack() {
        return false;
    }

    @Override
    public boolean hideUploadTips() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                EditorV19Activity.this.uploadFailTipClosed = false;
                EditorV19Activity.this.uploadSuccessTipClosed = false;
                View uploadSuccessView = findUploadSuccessView();
                if (uploadSuccessView != null) {
                    uploadSuccessView.setVisibility(View.GONE);
                }
                View uploadFailedView = findUploadFailView();
                if (uploadFailedView != null) {
                    uploadFailedView.setVisibility(View.GONE);
                }
            }
        }, 1000);
        return true;
    }
    
    public boolean isSaveEnabled() {
        return saveEnabled;
    }

    /**
     * Ignores repeated taps and does nothing while the presenter has publishing disabled. A
     * non-paid note goes straight to the reset-then-publish path. A paid note is marked in
     * progress, and if the content changed the reset dialog is shown first.
     */
    private void tryPublish(final View view) {
        if (ViewUtils.isRepeatClick(view)) {
            return;
        }
        if (!isSaveEnabled()) {
            return;
        }
        if (!editorPresenter.isPaidNote()) {
            publishPaidNote = false;
            resetPaidSettingThenPublish();
        } else {
            paidPublishInProgress = true;
            if (contentChanged) {
                showUpdateResetDialog();
            } else {
                resetPaidSettingThenPublish();
            }
        }
    }

    /**
     * On failure it shows progress and asks the presenter to save the current title and content
     * with the final flag true. In every case a toast shows the message, and an empty message is
     * replaced with a string resource.
     */
    private void handlePublishResult(boolean success, int code, String message) {
        Context appContext = AppContext.getContext();
        if (success) {
            if (TextUtils.isEmpty(message)) {
                message = appContext.getString(R.string.publish_article_failed_and_try_it_later);
            }
        } else {
            if (TextUtils.isEmpty(message)) {
                message = appContext.getString(R.string.save_private_article_failed);
            }
            showProgress();
            editorPresenter.updateAndSave(timingPublishTime, allowReprint, articleTitle, articleContent, isMarkdownMode, true);
        }
        SafeToast.showShort(appContext, message);
    }

    /**
     * Publish and save results take the same path through handlePublishResult.
     */
    @Override
    public void onPublishResult(boolean success, int code, String message) {
        handlePublishResult(success, code, message);
    }

    @Override
    public void onSaveResult(boolean success, int code, String message) {
        handlePublishResult(success, code, message);
    }

    private boolean uploadFailTipClosed = false; // 用户是否关闭过上传失败提示
    private boolean uploadSuccessTipClosed = false; // 用户是否关闭过上传进度提示

    /**
     * Shows the upload-failure tip with the failed count; total is not used. Returns true only
     * when the tip is visible and its text was set. After the user closes it, nothing shows until
     * hideUploadTips clears the mark.
     */
    @Override
    public boolean onImagesUploadFailed(int failed, int total) {
        boolean show;
        if (this.uploadFailTipClosed) {
            show = false;
        } else {
            this.showUploadFailView();
            View view = this.findUploadFailView();
            show = false;
            if (view != null) {
                if (view.getVisibility() == View.VISIBLE) {
                    TextView tv = (TextView) view.findViewById(R.id.fail_text_view);
                    if (tv != null) {
                        tv.setText(this.getString(R.string.uploading_picture_fail, new Object[]{failed}));
                        show = true;
                    }
                }
            }
        }

        return show;
    }

    @Override
    public boolean onImagesUploadProgress(int uploaded, int total) {
        boolean show;
        if (this.uploadSuccessTipClosed) {
            show = false;
        } else {
            this.showUploadSuccessView();
            View view = this.findUploadSuccessView();
            show = false;
            if (view != null) {
                if (view.getVisibility() == View.VISIBLE) {
                    TextView tv = (TextView) view.findViewById(R.id.success_text_view);
                    if (tv != null) {
                        tv.setText(this.getString(R.string.uploading_picture, new Object[]{uploaded, total}));
                        show = true;
                    }
                }
            }
        }

        return show;
    }

    /**
     * The cancel label is empty and cancelling does nothing; only the positive button continues to
     * reset-then-publish.
     */
    private void showUpdateResetDialog() {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        DialogUtils.showConfirmDialog(this, "", getString(R.string.check_note_has_update_reset_paid_setting_before_publish),
                                     getString(R.string.goto_setting), "", new DialogUtils.PositiveCallback() {

                                         @Override
                                         public void onPositiveClicked() {
                                             resetPaidSettingThenPublish();
                                         }
                                     }, new DialogUtils.NegativeCallback() {

                                         @Override
                                         public void onNegativeCallback() {

                                         }
                                     });
        return;
    }

    /**
     * Only one toolbar is visible at a time. toolbarView always holds the markdown toolbar, which
     * preview hides. This may run again from onDraftLoaded, and the listeners are
     * simply set again.
     */
    private void setupToolbar(boolean mdMode) {
        toolbarView = findViewById(R.id.toolbar_markdown);
        if (mdMode) {
            toolbarView.setVisibility(View.VISIBLE);
            findViewById(R.id.toolbar_richtext).setVisibility(View.GONE);
            insertImageMarkdownButton = (ImageView) findViewById(R.id.img_insert_image_on_markdown);
            fontButtonMarkdown = (ImageView) findViewById(R.id.img_font_on_markdown);
            linkButtonMarkdown = (ImageView) findViewById(R.id.img_link_on_markdown);

            insertImageMarkdownButton.setOnClickListener(this);
            fontButtonMarkdown.setOnClickListener(new View.OnClickListener() {
                @SensorsDataInstrumented
                @Override
                public void onClick(View v) {
                    EventTracker.trackEditorA(EditorV19Activity.this, "markdown");
                    boolean isSelected = v.isSelected();
                    v.setSelected(!isSelected);
                    // selected true 不显示fontMenuContainer
                    fontMenuContainer.setVisibility(isSelected ? View.GONE : View.VISIBLE);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            linkButtonMarkdown.setOnClickListener(this);
            findViewById(R.id.img_header_on_markdown).setOnClickListener(this);

            findViewById(R.id.img_emph_on_markdown).setOnClickListener(this);
            findViewById(R.id.img_list_on_markdown).setOnClickListener(this);
            findViewById(R.id.img_undo_on_markdown).setOnClickListener(this);
            findViewById(R.id.img_redo_on_markdown).setOnClickListener(this);
            findViewById(R.id.img_more_on_markdown).setOnClickListener(this);
        } else {
            // 富文本模式
            findViewById(R.id.toolbar_richtext).setVisibility(View.VISIBLE);
            toolbarView.setVisibility(View.GONE);
            insertImageRichtextButton = (ImageView) findViewById(R.id.img_insert_image_on_richtext);
            fontButtonRichtext = (ImageView) findViewById(R.id.img_font_on_richtext);
            addButtonRichtext = (ImageView) findViewById(R.id.img_add_on_richtext);

            insertImageRichtextButton.setOnClickListener(this);
            fontButtonRichtext.setOnClickListener(new View.OnClickListener() {
                @SensorsDataInstrumented
                @Override
                public void onClick(View v) {
                    EventTracker.trackEditorA(EditorV19Activity.this, "富文本");
                    boolean isSelected = v.isSelected();
                    v.setSelected(!isSelected);
                    fontMenuContainer.setVisibility(isSelected ? View.GONE : View.VISIBLE);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            addButtonRichtext.setOnClickListener(this);
            findViewById(R.id.img_redo_on_richtext).setOnClickListener(this);
            findViewById(R.id.img_undo_on_richtext).setOnClickListener(this);
            findViewById(R.id.img_more_on_richtext).setOnClickListener(this);
        }
    }

    @Override
    public void onSaveDraftComplete(boolean isSucceed) {
        // 保存草稿结果
        LogUtil.logInfo(TAG, "onSaveDraftComplete success " + isSucceed);
        Context appContext = AppContext.getContext();
        if (isSucceed) {
            SafeToast.showShort(appContext, appContext.getString(R.string.has_save_draft_auto));
            if (isActive()) {
                openPrivateNote();
                finish();
            }
        } else {
            SafeToast.showShort(appContext, appContext.getString(R.string.please_retry_later));
        }
    }

    @Override
    public void setPublishEnabled(boolean enabled) {
        // The presenter switches this to block or allow tryPublish, for example while a request is
        // running.
        saveEnabled = enabled;
    }

    /**
     * set pop visible
     */
    public void setMorePopupVisible(boolean enabled) {
        // Does nothing until the popup, the keyboard calculator and the web view all exist, so
        // calls before setup or after destroy are ignored.
        if (morePopupWindow != null && keyboardHeightCalculator != null && editorWebView != null) {
            if (enabled) {
                // 键盘未弹出时先弹出键盘
                if (!keyboardHeightCalculator.getMIsKeyboardShow()) {
                    editorWebView.showKeyboard();
                }
                // The popup takes the keyboard's height and is shown in its place, so the keyboard
                // is raised first if needed.
                morePopupWindow.setHeight(keyboardHeightCalculator.getMKeyBoardHeight());
                morePopupWindow.showWindow(rootLayout);
            } else {
                morePopupWindow.dismiss();
            }
        }
    }

    /**
     * Public entry points; each maps to a launch flag and goes through launchEditor, except the
     * shortcut entry.
     */
    public static void startNewEditor(Activity activity) {
        launchEditor(activity, 1, 0);
    }

    public static void startEditorWithArticle(Activity activity, long articleDraftId) {
        launchEditor(activity, 4, articleDraftId);
    }

    public static void startEditorWithFlag(Activity activity, int flag, long articleOrDraftId) {
        launchEditor(activity, flag, articleOrDraftId);
    }

    /**
     * Only a Context may be at hand here, so FLAG_ACTIVITY_NEW_TASK is added, which Android
     * requires when starting an activity from outside an Activity.
     */
    public static void startEditorFromShortcut(Context activity) {
        Intent intent = new Intent(activity, EditorV19Activity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("launchFlag", 1);
        activity.startActivity(intent);
    }

    public static void startEditorFromBrowser(Activity activity) {
        launchEditor(activity, 5, 0);
    }

    /**
     * Flags 2 and 3 pass the id as articleId and flag 4 as articleDraftId; any other flag passes
     * no id, so onCreate reads 0 for both. Request code 2170 lets the caller get the result codes
     * set by this screen.
     */
    private static void launchEditor(Activity activity, int launchFlag, long articleOrDraftId) {
        Intent intent = new Intent(activity, EditorV19Activity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("launchFlag", launchFlag);

        switch (launchFlag) {
            case 3:
            case 2:
                intent.putExtra("articleId", articleOrDraftId);
                break;
            case 4:
                intent.putExtra("articleDraftId", articleOrDraftId);
                break;
            default:
                break;
        }
        activity.startActivityForResult(intent, 2170);
        return;
    }

    /**
     * Handles the image context menu for one image id. Retry state is looked up in
     * uploadingImagesMap, so only images from a multi-pick can be uploaded again.
     */
    private class ImageMenuListener implements ContextMenuDialog.MenuClickListener {

        private String imageId = "";

        public ImageMenuListener(String imageId, String url) {
            this.imageId = imageId;
        }

        @Override
        public void onContextMenuItemClicked(ContextMenuDialog.MenuItem2 item, Dialog dialog) {
            if (item.code == R.id.delete) {
                editorWebView.callRemoveImageWithID(imageId);
                // For status 2 the running upload is cancelled too; other statuses only lose the
                // image from the document.
                if (editorWebView.imageStatus() == 2) {
                    editorPresenter.cancelUpload(imageId);
                }
            } else if (item.code == R.id.retry) {
                editorWebView.callUnmarkImageUploadFailed(imageId);
                final UploadingImage uploadingImage = uploadingImagesMap.get(imageId);
                if (uploadingImage == null) return;
                // A count starting at 0 allows three plain retries of the original. The fourth tap
                // finds 3, raises it to 4, marks the image failed again and offers original or
                // compressed. Later taps see 4 and retry the original directly again.
                if (uploadingImage.getRetryCount() != 3) {
                    uploadingImage.incrementRetryCount();
                    editorPresenter.uploadFile(new File(uploadingImage.getOriginalPath()), uploadingImage.getImageId());
                } else {
                    uploadingImage.incrementRetryCount();
                    onUploadImageFailed(imageId, "图片上传失败");
                    EventTracker.trackUploadImageFail(//
                        AppState.getContext(), "上传失败次数超过3次");
                    if (EditorV19Activity.this == null) return;
                    if (EditorV19Activity.this.isFinishing() || EditorV19Activity.this.isDestroyed())
                        return;
                    DialogUtils.showConfirmDialog(EditorV19Activity.this, //
                                                 null, getString(R.string.reupload_image_fail_tip), //
                                                 getString(R.string.reupload_image_fail_positive), //
                                                 getString(R.string.reupload_image_fail_negative), //
                                                 new DialogUtils.PositiveCallback() {

                                                     @Override
                                                     public void onPositiveClicked() {
                                                         // 上传原图
                                                         editorPresenter.uploadFile(new //
                                                                    File(uploadingImage.getOriginalPath()), //
                                                                                   uploadingImage.getImageId());
                                                     }
                                                 }, new DialogUtils.NegativeCallback() {

                                                     @Override
                                                     public void onNegativeCallback() {
                                                         // 取消按钮，上传压缩图
                                                         editorPresenter.uploadFile(new //
                                                                     File(uploadingImage.getCompressedPath()), //
                                                                                    uploadingImage.getImageId());
                                                     }
                                                 });
                }
            } else if (item.code == R.id.retry_upload_compressed_img) {
                // Uploads the compressed copy made when the image was picked; nothing happens if
                // the image is not in the map.
                editorWebView.callUnmarkImageUploadFailed(imageId);
                final UploadingImage uploadingImage = uploadingImagesMap.get(imageId);
                if (uploadingImage != null) {
                    editorPresenter.uploadFile(new File(uploadingImage.getCompressedPath()), uploadingImage.getImageId());
                }
            }
            // The context menu closes after every item, including delete and an unknown code.
            dismissContextMenu();
        }
    }

    /**
     * 弹出插入菜单
     */
    private void showInsertMenu(View parent) {
        insertMenu = new PopupMenu(this, parent);
        Menu menu = insertMenu.getMenu();
        insertMenu.getMenuInflater().inflate(R.menu.ac_editor_v19_inserting_menu, menu);
        insertMenu.setOnMenuItemClickListener(new PopupMenu.MenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                final int itemId = menuItem.getItemId();
                if (itemId == R.id.menu_insert_divider_line) {
                    EventTracker.trackDividerLine(EditorV19Activity.this);
                    editorWebView.callInsertRuleLine();
                } else if (itemId == R.id.menu_insert_link) {
                    EventTracker.trackAddInsertLink(EditorV19Activity.this);
                    editorWebView.callGetSelectText();
                } else if (itemId == R.id.menu_unlink) {
                    // Empty URL and title ask the web view to remove the link under the cursor.
                    editorWebView.callInsertLink("", "", false);
                }
                return true;
            }
        });
        // Only one of insert link and unlink is offered, depending on whether the cursor is inside
        // a link.
        if (editorWebView.isLink()) {
            menu.removeItem(R.id.menu_insert_link);
        } else {
            menu.removeItem(R.id.menu_unlink);
        }
        if (insertMenu != null) {
            insertMenu.show(40, 40);
        }
    }

    /**
     * 付费文章确认弹窗
     */
    public void showPaidPublishConfirm(String notebookName, final DialogUtils.PositiveCallback positiveCallback,
                                       final DialogUtils.NegativeCallback negativeCallback) {
        // Either callback may be null; that button then just closes the dialog without further
        // action.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        DialogUtils.showConfirmDialog(this, "", "确认将该文章发布到付费连载《" + notebookName + "》中？\n付费连载内的文章一旦发布不可删除，转为私密或移出文集。", //
                                     "确认发布", "取消", //
                                     new DialogUtils.PositiveCallback() {

                                         @Override
                                         public void onPositiveClicked() {
                                             if (positiveCallback != null) {
                                                 positiveCallback.onPositiveClicked();
                                             }
                                         }
                                     }, //
                                     new DialogUtils.NegativeCallback() {

                                         @Override
                                         public void onNegativeCallback() {
                                             if (negativeCallback != null) {
                                                 negativeCallback.onNegativeCallback();
                                             }
                                         }
                                     });
    }

    /**
     * Fills the condition text with the level name and the minimum score divided by 1000, e.g.
     * 5000 becomes 5. Without a state model it uses an empty name and -1. The two buttons open the
     * member page and the level page.
     */
    private void showPaidNoteConditionDialog() {
        String levelName = publishNoteStateModel != null ? publishNoteStateModel.getDiamondLevelModel().name : "";
        long minScore = publishNoteStateModel != null ? publishNoteStateModel.getDiamondLevelModel().min_score / 1000L : -1L;
        String message = String.format(getString(R.string.publish_paid_note_condition), levelName, Long.valueOf(minScore));
        if (isFinishing() || isDestroyed()) {
            return;
        }
        DialogUtils.showConfirmDialog(this, getString(R.string.publish_paid_note), message,
                                     getString(R.string.know_publish_paid_note_condition2), getString(R.string.know_publish_paid_note_condition1), //
                                     new DialogUtils.PositiveCallback() {

                                         @Override
                                         public void onPositiveClicked() {
                                             UrlRouter.openUrl(EditorV19Activity.this, ApiUrls.club);
                                             EventTracker.trackEvent("click_paid_note_vip");
                                         }
                                     }, //
                                     new DialogUtils.NegativeCallback() {

                                         @Override
                                         public void onNegativeCallback() {
                                             UrlRouter.openUrl(EditorV19Activity.this, ApiUrls.diamond);
                                             EventTracker.trackEvent("click_paid_note_jsz");
                                         }
                                     });
        EventTracker.trackEvent("show_paid_note_unauthorized_model");
    }

    /**
     * Confirming shows progress and asks the presenter to delete; onDeleteSuccess or
     * onDeleteFailed reports the result.
     */
    private void showDeleteConfirmDialog() {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        DialogUtils.showConfirmDialog(this, getString(R.string.shan_chu_wen_zhang), getString(R.string.shan_chu_wen_zhang_alert_msg),
                                     getString(R.string.shan_chu), getString(R.string.qu_xiao), //
                                     new DialogUtils.PositiveCallback() {

                                         @Override
                                         public void onPositiveClicked() {
                                             showProgress();
                                             // Marks the delete so onDeleteSuccess shows success and
                                             // closes.
                                             isDeleting = true;
                                             editorPresenter.removeNote();
                                         }
                                     }, //
                                     new DialogUtils.NegativeCallback() {

                                         @Override
                                         public void onNegativeCallback() {

                                         }
                                     });
        return;
    }

    /**
     * Confirming discards the draft in the presenter and leaves; cancelling keeps editing.
     */
    private void showAbandonConfirmDialog() {

        if (isFinishing() || isDestroyed()) {
            return;
        }

        DialogUtils.showConfirmDialog(this, //
                                     getString(R.string.abort_editing), getString(R.string.giveup_update_note_prompt),//
                                     getString(R.string.fang_qi), getString(R.string.qu_xiao),//
                                     new DialogUtils.PositiveCallback() {

                                         @Override
                                         public void onPositiveClicked() {
                                             editorPresenter.discardDraft();
                                             onBackPressed();
                                         }
                                     }, //
                                     new DialogUtils.NegativeCallback() {

                                         @Override
                                         public void onNegativeCallback() {

                                         }
                                     });
        return;
    }

    /**
     * Runs the chosen settings item and then closes the popup. The syntax item on a finishing
     * activity and a paid publish that first cancels a schedule return early and leave the popup
     * as it is.
     */
    private void handleMenuItem(EditSettingPopupMenuItemFactory.MENUITEM menuItem) {
        if (EditSettingPopupMenuItemFactory.MENUITEM.SYNTAX_REFER == menuItem) {
            if (isFinishing() || isDestroyed()) {
                return;
            }
            new MarkdownSyntaxDialog(this).show();
            EventTracker.trackSyntax(EditorV19Activity.this);
        } else if (EditSettingPopupMenuItemFactory.MENUITEM.ABANDON_EDITOR == menuItem) {
            if (editorWebView != null) {
                editorWebView.hideKeyboard();
            }
            showAbandonConfirmDialog();
        } else if (EditSettingPopupMenuItemFactory.MENUITEM.PUBLISH_PAID == menuItem) {

            // When a schedule existed it is cancelled with a toast, and the paid publish is not
            // started; the user has to choose the item again.
            if (cancelTimingPublish()) {
                return;
            }
            if (isPaidPublishAllowedNow()) {
                publishPaidNote = true;
                resetPaidSettingThenPublish();
            } else {
                showPaidNoteConditionDialog();
            }
            EventTracker.trackEventAndLog(EditorV19Activity.this, "editor_click_save_as_paid_note");
        } else if (EditSettingPopupMenuItemFactory.MENUITEM.SAVE_AS_PRIVATE_NOTE == menuItem || EditSettingPopupMenuItemFactory.MENUITEM.UPDATE_PRIVATE_NOTE == menuItem) {
            pushDraftToServer(false);
        } else if (EditSettingPopupMenuItemFactory.MENUITEM.DELETE == menuItem) {
            showDeleteConfirmDialog();
        } else if (EditSettingPopupMenuItemFactory.MENUITEM.UPDATE_PAID == menuItem) {
            // Updating a paid note saves and then publishes, which sets publishAfterSave through
            // pushDraftToServer(true).
            publishPaidNote = true;
            pushDraftToServer(true);
        } else if (EditSettingPopupMenuItemFactory.MENUITEM.SELECT_NOTEBOOK == menuItem) {
            // The draft's update time is passed only when it is positive; otherwise an empty
            // string goes with the draft id.
            BusinessBus.post(this, "mainApps/startSelectBook", editorPresenter.getDraftId(), //
                        editorPresenter.getDraftUpdateTime() > 0 ? String.valueOf(editorPresenter.getDraftUpdateTime()) : "");
            EventTracker.trackNotebookSetting(EditorV19Activity.this);
        }
        setMorePopupVisible(false);
    }

    /**
     * Handles the two switch items. Callbacks are invoked with false to turn the switch back off
     * when a change fails or is cancelled, and with true plus a message when scheduling succeeds.
     */
    public void handleMenuSwitch(EditSettingPopupMenuItemFactory.MENUITEM itemType, final boolean isUpdated, final Function2<? super Boolean, ? super String, Unit> callback) {
        if (EditSettingPopupMenuItemFactory.MENUITEM.FORBID_REFER == itemType)/*禁止转载*/ {
            if (isUpdated) {
                EventTracker.trackEvent("click_no_reproduction_app");
            }
            // A saved article toggles reprinting on the server; an unsaved one only changes the
            // local flag sent with the next save.
            if (articleId != 0L) {
                setRepostForbidden(isUpdated, callback);
            } else {
                allowReprint = !isUpdated;
            }
        } else if (EditSettingPopupMenuItemFactory.MENUITEM.REGULAR_POST == itemType)/*定时发文*/ {
            if (isUpdated) {
                requestTimingPublish(callback);
            } else {
                setTimingPublishTime(-1);
                callback.invoke(false, "");
            }
            EventTracker.trackListEvent("switch_time_release_button",//
                                                EventTracker.toStringList(new String[]{"result"}),//
                                                EventTracker.toList(new String[]{isUpdated ? "on" : "off"}));
        }
    }

    /**
     * -1 means no schedule. The publish button reads update for flag 2 and publish otherwise, or
     * the scheduled-post label when a time is set.
     */
    private void setTimingPublishTime(long timingPublishTime) {
        this.timingPublishTime = timingPublishTime;
        if (publishButton != null) {
            publishButton.setText(timingPublishTime == -1 ? (launchFlag == 2 ? "发布更新" : "发布") : "定时发文");
        }
    }

    private void setRepostForbidden(final Boolean forbid, final Function2<? super Boolean, ? super String, Unit> callback) {
        // The request carries only the article id. On success the local flag follows the switch
        // and result code 3006 is set; on error the switch is turned back off.
        HttpClientManager.getApiService().switchReprintable(articleId).compose(HttpClientManager.wrapResponse()).compose(bindUntilDestroy())
                .subscribe(new BaseResponseObserver<ReprinttableModel>() {

                    @Override
                    public void onSuccess(ReprinttableModel model) {
                        allowReprint = !forbid;
                        SafeToast.showShort(EditorV19Activity.this, forbid.booleanValue() ? "已开启文章禁止转载" : "已关闭文章禁止转载");
                        setResult(3006);
                    }

                    @Override
                    public void onError(int code, String message, List<com.sybevik.jianshu.core.http.error.Error> errors) {
                        super.onError(code, message, errors);
                        callback.invoke(false, "");
                    }
                });
    }

    void requestTimingPublish(final Function2<? super Boolean, ? super String, Unit> callback) {
        showLargePopupWindow();
        // Non-members editing a draft that is not shared first need a posting card, so card info
        // is fetched. Members, and shared drafts, go straight to the time picker.
        if (!UserManager.getInstance().isMember() && !editorPresenter.isSharedDraft()) {
            publishType = "timing_publish";
            HttpClientManager.getApiService().getTimingPublishInfo("timing_publish").compose(HttpClientManager.wrapResponse()).compose(bindUntilDestroy())
                    .subscribe(new TimingCardObserver(this, callback));
        } else {
            showSchedulePostWindow(callback);
        }
    }

    /**
     * 定时发文次数卡查询结果
     */
    private static class TimingCardObserver extends BaseResponseObserver<FunctionCardInfoModel> {

        private final EditorV19Activity activity;
        private final Function2<? super Boolean, ? super String, Unit> callback;

        TimingCardObserver(EditorV19Activity activity, Function2<? super Boolean, ? super String, Unit> callback) {
            this.activity = activity;
            this.callback = callback;
        }

        @Override
        public void onSuccess(FunctionCardInfoModel cardInfo) {
            if (cardInfo != null) {
                activity.showCardPayWindow(cardInfo, callback);
            } else {
                activity.showSchedulePostWindow(callback);
            }
        }

        @Override
        public void onError(int code, String message, List<com.sybevik.jianshu.core.http.error.Error> errors) {
            super.onError(code, message, errors);
            callback.invoke(false, "");
        }
    }

    void showCardPayWindow(FunctionCardInfoModel cardInfo, final Function2<? super Boolean, ? super String, Unit> callback) {

        // The window is titled for one purchase of the card. Cancelling turns the switch back off,
        // and a chosen pay type starts the coupon purchase, whose result returns in
        // onActivityResult.
        CommonPayTypeChosenPopupWindow payTypeChosenWindow = new CommonPayTypeChosenPopupWindow(this);
        CommonPayTypeUIModel uiModel = new CommonPayTypeUIModel();
        uiModel.setWindowTitle("购买" + cardInfo.getName() + " - 1次");
        uiModel.setOriginalModel(cardInfo);
        uiModel.setPayTypeModels(CommonPayRelatedModelFactory.INSTANCE.buildFunctionPayTypeModel(cardInfo));
        payTypeChosenWindow.setPayTypeUIModel(uiModel);

        payTypeChosenWindow.setMToMemberClickListener(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                UrlRouter.openUrl(EditorV19Activity.this, ApiUrls.club);
                return null;
            }
        });

        payTypeChosenWindow.setMPayTypeWindowOnCancleClickListener(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                callback.invoke(false, "");
                return null;
            }
        });
        payTypeChosenWindow.setMProcessPayTypeOrderListener(new Function2<SettingsUtil.PAY_METHOD, CommonPayingModel, Unit>() {
            @Override
            public Unit invoke(SettingsUtil.PAY_METHOD pay_method, CommonPayingModel commonPayingModel) {
                couponPurchaseManager.handleCouponPurchaseProcess(pay_method, commonPayingModel);
                return null;
            }
        });
        payTypeChosenWindow.showWindow(rootLayout);
        // publishType was set to "timing_publish" in requestTimingPublish before this query, so
        // that is the case reached on this path.
        switch (publishType) {
            case "timing_publish":
                EventTracker.trackEvent("show_note_time_release_alert");
                break;
        }
    }

    private void showUploadSuccessView() {
        // The first call inflates the stub, which then leaves the layout. Later calls find the
        // inflated tip by its container id instead. Only the first call wires the close button.
        ViewStub successStub = (ViewStub) this.findViewById(R.id.upload_success_stub);
        View successView;
        if (successStub != null) {
            successView = successStub.inflate();
            successView.findViewById(R.id.success_close).setOnClickListener(new View.OnClickListener() {
                @SensorsDataInstrumented
                @Override
                public void onClick(View v) {
                    // Closing suppresses this tip until hideUploadTips clears the mark.
                    EditorV19Activity.this.uploadSuccessTipClosed = true;
                    View uploadSuccessView = EditorV19Activity.this.findUploadSuccessView();
                    if (uploadSuccessView != null) {
                        uploadSuccessView.setVisibility(View.GONE);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        } else {
            successView = this.findUploadSuccessView();
        }

        if (successView != null) {
            if (successView.getVisibility() != View.VISIBLE) {
                successView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void showUploadFailView() {
        // Same stub pattern as the success tip: inflate and wire the close button once, then reuse
        // the inflated view.
        ViewStub failStub = (ViewStub) this.findViewById(R.id.upload_fail_stub);
        View failView;
        if (failStub != null) {
            failView = failStub.inflate();
            failView.findViewById(R.id.fail_close).setOnClickListener(new View.OnClickListener() {
                @SensorsDataInstrumented
                @Override
                public void onClick(View v) {
                    EditorV19Activity.this.uploadFailTipClosed = true;
                    View failView = EditorV19Activity.this.findUploadFailView();
                    if (failView != null) {
                        failView.setVisibility(View.GONE);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        } else {
            failView = this.findUploadFailView();
        }

        if (failView != null) {
            if (failView.getVisibility() != View.VISIBLE) {
                failView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * An existing dialog is shown again if hidden; the cancel listener applies only when the
     * dialog is first created.
     */
    private void showProgressDialog(DialogInterface.OnCancelListener listener) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        if (progressDialog != null) {
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        } else {
            progressDialog = new ProgressDialog(this, false, listener);
            progressDialog.show();
        }
    }

    /**
     * Any open context menu is replaced, so at most one is on screen.
     */
    private void showContextMenu(ArrayList<ContextMenuDialog.MenuItem2> items, ContextMenuDialog.MenuClickListener c) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        if (contextMenuDialog != null) {
            contextMenuDialog.dismiss();
            contextMenuDialog = null;
        }
        contextMenuDialog = new ContextMenuDialog(this, c);
        contextMenuDialog.addItems(items);
        contextMenuDialog.show();
    }

    /**
     * Replaces any open link dialog. The title is prefilled when given, and the URL from the
     * argument or else from an http or https clipboard entry. The confirm callback validates the
     * input before changing the document.
     */
    private void showInsertLinkDialog(int titleRes, String defaultTitle, String defaultLinkUrl, final boolean forEditing) {
        if (linkInputDialog != null) {
            linkInputDialog.dismiss();
            linkInputDialog = null;
        }
        linkInputDialog = new AddLinkDialog(this);
        linkInputDialog.setTitleText(getString(titleRes));
        if (!TextUtils.isEmpty(defaultTitle)) {
            linkInputDialog.setInputTitleText(defaultTitle);
        }
        final EditorV19Activity context = this;
        ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        if (!TextUtils.isEmpty(defaultLinkUrl)) {
            linkInputDialog.setLinkText(defaultLinkUrl);
        } else if (cm != null && cm.hasPrimaryClip()) {
            CharSequence content = cm.getPrimaryClip().getItemAt(0).getText();
            if (!TextUtils.isEmpty(content)) {
                String initialLink = content.toString();
                if (URLUtil.isHttpUrl(initialLink) || URLUtil.isHttpsUrl(initialLink)) {
                    linkInputDialog.setLinkText(initialLink);
                }
            }
        }
        linkInputDialog.setContentCallback(new BaseDialog2.ContentCallback() {

            @Override
            public void onContentClick(View root) {
                String linkText = linkInputDialog.getInputTitleText();
                if (TextUtils.isEmpty(linkText)) {
                    SafeToast.showResId(context, R.string.lian_jie_ming_cheng_not_null);
                    return;
                }
                String link = linkInputDialog.getInputLinkText();

                // An empty URL removes the link, in edit mode the one being edited.
                if (TextUtils.isEmpty(link)) {
                    editorWebView.callInsertLink("", "", forEditing);
                    dismissLinkInputDialog();
                    return;
                }
                String matchHttpLink = link.toLowerCase();
                if (!matchHttpLink.startsWith("http://") && !matchHttpLink.startsWith("https://")) {
                    link = "http://" + link;
                }
                if (URLUtil.isValidUrl(link)) {
                    editorWebView.callInsertLink(link, linkText, forEditing);
                    dismissLinkInputDialog();
                    return;
                }
                // An invalid URL only shows a toast and leaves the dialog open for correction.
                SafeToast.showResId(context, R.string.link_format_error);
            }
        });
        // The dialog is built first but shown only while the activity is still alive.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        linkInputDialog.show();
    }

    private boolean hasImageUrls(String[] urls) {
        // Looks only at the first entry. Examples: null, an empty array, or [""] give false;
        // ["id3"] gives true.
        return urls != null && urls.length > 0 && !TextUtils.isEmpty(urls[0]);
    }

    @Override
    public void onUploadImagesFailed(Map<String, String> failedImages) {
        if (isActive()) {

            int i = 0;
            for (final String imageId : failedImages.keySet()) {
                i++;
                final String url = failedImages.get(imageId);
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        editorWebView.callMarkImageUploadFailed(imageId, url);
                    }
                }, i * 50);
            }
        }
    }

    @Override
    public void onUploadImageProgress(String url, String imageId, int progress) {
        if (isActive()) {
            LogUtil.logInfo(TAG + "uplaod", "onUploadImageProgress " + progress);
            editorWebView.callSetUploadingProgressOfImage(imageId, progress);
        }
    }

    @Override
    public void onUploadImageSuccess(String imageId, String url) {
        if (isActive()) {
            EventTracker.trackUploadImageSuccess(this);
            String thumbUrl = ImageUrlUtil.widthLimitedUrl(url, ScreenUtils.getScreenWidth(), 50);
            LogUtil.logInfo(TAG + "upload", "onUploadImageSuccess imageId " + imageId + " thumbUrl " + thumbUrl);
            final String url2 = url;
            final String thumbUrl2 = thumbUrl;
            final String imageId2 = imageId;
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    editorWebView.callUpdateUploadingImagePlaceholder(imageId2, url2, thumbUrl2, null);
                }
            }, 200);
            editorWebView.callGetImagesCount();
        }
    }

    @Override
    public void onUploadImageFailed(final String imageId, String url) {
        if (isActive()) {
            editorWebView.callMarkImageUploadFailed(imageId, url);
        }
    }

    private void showSchedulePostWindow(final Function2<? super Boolean, ? super String, Unit> callback) {

        dismissLargePopupWindow();
        SchedulePostPopupWindow schedulePostPopupWindow = new SchedulePostPopupWindow(this);
        schedulePostPopupWindow.setTimeStamp(System.currentTimeMillis());
        schedulePostPopupWindow.setMOnCancleClickListener(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                callback.invoke(false, "");
                return null;
            }
        });
        schedulePostPopupWindow.setMOnSubmitClickListener(new Function1<Long, Unit>() {
            @Override
            public Unit invoke(Long time) {
                EventTracker.trackEvent("set_time_release_button_success");
                // The time is stored first, so the message formats the newly chosen
                // timingPublishTime.
                setTimingPublishTime(time);
                callback.invoke(true,
                               "此文将于" + SchedulePostPopupWindow.Companion.getRegularPostFormater(1001).format(Long.valueOf(timingPublishTime)) + "发布");
                return null;
            }
        });
        schedulePostPopupWindow.showWindow(rootLayout);
    }

    /**
     * A missing file is rejected. An existing file gets a placeholder right away; an empty one is
     * retried until it has data, e.g. while the camera is still writing it.
     */
    private void insertImageAndUpload(File picture) {
        if (!picture.exists()) {
            SafeToast.showResId(this, R.string.img_file_not_exist);
            return;
        }
        if (LogUtil.isEnabled()) {
            LogUtil.logInfo(TAG, " insertImageToEditorAndUploadItToServer image length " + picture.length());
        }
        // The id combines the file name's hash with the current time, so picking the same file
        // again gives a different id.
        String imageId = picture.getName().hashCode() + "-" + System.currentTimeMillis();
        String localUrl = "file://" + picture.getAbsolutePath();
        editorWebView.callInsertUploadingImagePlaceholder(imageId, localUrl);
        if (picture.length() > 0) {
            editorPresenter.uploadFile(picture, imageId);
        } else {
            // Starting from 15, checks run every 500 ms for counts 15 down to 0: 16 checks over
            // about eight seconds. After that the placeholder stays without any upload.
            retryInsertImage(picture, imageId, localUrl, 15);
        }

    }

    /**
     * Shows progress and builds one entry per picked image that has a path, compressing each one.
     * Each image is emitted as its own map so its placeholder appears; the presenter receives the
     * whole batch only after the last emission.
     */
    private void uploadSelectedImages(final List<ImageEntity> imageEntities, final boolean isCompressImages) {
        final Map<String, String> idMap = new HashMap<>();
        showProgress();
        Observable.create(new ObservableOnSubscribe<Map<String, UploadingImage>>() {
            @Override
            public void subscribe(ObservableEmitter<Map<String, UploadingImage>> emitter) {
                uploadingImagesMap.clear();
                for (int i = 0; i < imageEntities.size(); i++) {
                    ImageEntity imageEntity = imageEntities.get(i);
                    if (TextUtils.isEmpty(imageEntity.data)) {
                        continue;
                    }
                    String originalPath = imageEntity.data;
                    // idMap is keyed by original path, so two entries with the same path leave one
                    // mapping, the later id.
                    String imageId = originalPath.hashCode() + "-" + System.currentTimeMillis();
                    String compressedPath = ImageFileUtils.compressImageFile(originalPath, imageId);
                    idMap.put(originalPath, imageId);
                    Map<String, UploadingImage> uploadingImageMap = new HashMap<>(1);
                    uploadingImageMap.put(imageId, new UploadingImage(imageId, originalPath, compressedPath, 0));
                    // Two separate UploadingImage objects with the same values are made: one for
                    // the emitted single-entry map and one for the retry map.
                    uploadingImagesMap.put(imageId, new UploadingImage(imageId, originalPath, compressedPath, 0));
                    emitter.onNext(uploadingImageMap);
                }
                emitter.onComplete();
            }
        }).compose(RxSchedulers.<Map<String, UploadingImage>>applySchedulers()).subscribe(new DefaultObserver<Map<String, UploadingImage>>() {

            @Override
            public void onComplete() {
                // Runs after every image has been emitted, so all placeholders exist before
                // uploading starts.
                editorPresenter.uploadImages(idMap, isCompressImages);
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(Map<String, UploadingImage> imageEntitiesMap) {
                // The progress dialog closes on the first emitted image; the rest of the
                // placeholders are added while the dialog is gone.
                hideProgress();
                for (String imageId : imageEntitiesMap.keySet()) {
                    if (imageEntitiesMap.get(imageId) != null) {
                        editorWebView.callInsertUploadingImagePlaceholder(imageId, imageEntitiesMap.get(imageId).getCompressedPath());
                    }
                }
            }
        });
    }

    /**
     * Uploads once the file has data; otherwise it schedules another check with one fewer try
     * left.
     */
    private void insertImageWithRetry(File picture, String imageId, String localUrl, int retryTime) {
        if (picture.length() > 0) {
            editorPresenter.uploadFile(picture, imageId);
        } else {
            retryInsertImage(picture, imageId, localUrl, retryTime - 1);
        }
    }

    private void retryInsertImage(final File picture, final String imageId, final String localUrl, final int retryTimes) {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A negative count ends the chain without an upload; the log line is still
                // written.
                if (retryTimes >= 0) {
                    insertImageWithRetry(picture, imageId, localUrl, retryTimes);
                }
                LogUtil.logInfo(TAG, "delayInsertAndUploadImage retryTimes " + retryTimes);
            }
        }, 500);
    }

    /**
     * 绑定字体菜单的滚动箭头，以及引用和标题样式按钮
     */
    private void bindFontMenuArrow(final EditorHorizontalScrollView scrollView, final ImageView arrow) {
        arrow.setImageResource(R.drawable.image_orange_right_arrow);
        // The tag records the next direction: TRUE scrolls to the right edge and FALSE to the left
        // edge; the icon always points that way.
        arrow.setTag(R.id.key_tag, Boolean.TRUE);
        arrow.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                if ((Boolean) arrow.getTag(R.id.key_tag)) {
                    scrollView.scrollToRightEdge();
                    arrow.setImageResource(R.drawable.image_orange_left_arrow);
                    arrow.setTag(R.id.key_tag, Boolean.FALSE);
                } else {
                    scrollView.scrollToLeftEdge();
                    arrow.setImageResource(R.drawable.image_orange_right_arrow);
                    arrow.setTag(R.id.key_tag, Boolean.TRUE);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // Scrolling by hand to an edge updates icon and tag too, so the next arrow tap always goes
        // the other way.
        scrollView.setOnScrollToEdgeListener(new EditorHorizontalScrollView.OnScrollToEdgeListener() {
            @Override
            public void onReachLeftEdge() {
                arrow.setImageResource(R.drawable.image_orange_right_arrow);
                arrow.setTag(R.id.key_tag, Boolean.TRUE);
            }

            @Override
            public void onReachRightEdge() {
                arrow.setImageResource(R.drawable.image_orange_left_arrow);
                arrow.setTag(R.id.key_tag, Boolean.FALSE);
            }
        });
        // Works only while the content has focus. Markdown mode inserts the chosen syntax on every
        // tap. Rich-text mode treats the five buttons as one exclusive group.
        View.OnClickListener paragraphStyleListener = new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                if (editorWebView.isCurrentElementIdEqContent()) {
                    if (isMarkdownMode) {
                        if (v == quoteButton) {
                            EventTracker.trackChosenItem(EditorV19Activity.this, "引用");
                            editorWebView.callSetBlockquote();
                        } else if (v == h1Button) {
                            EventTracker.trackChosenItem(EditorV19Activity.this, "H1");
                            editorWebView.callSetHeader(1);
                        } else if (v == h2Button) {
                            EventTracker.trackChosenItem(EditorV19Activity.this, "H2");
                            editorWebView.callSetHeader(2);
                        } else if (v == h3Button) {
                            EventTracker.trackChosenItem(EditorV19Activity.this, "H3");
                            editorWebView.callSetHeader(3);
                        } else if (v == h4Button) {
                            EventTracker.trackChosenItem(EditorV19Activity.this, "H4");
                            editorWebView.callSetHeader(4);
                        }
                    } else {
                        // Tapping the already-selected style turns the paragraph back to normal.
                        // Tapping another style applies it and deselects the other four.
                        boolean isSelectedElement = v.isSelected();
                        v.setSelected(!isSelectedElement);
                        if (isSelectedElement) {
                            editorWebView.callSetNormalParagraph();
                        } else if (v == quoteButton) {
                            EventTracker.trackChosenItem(EditorV19Activity.this, "引用");
                            editorWebView.callSetBlockquote();
                        } else if (v == h1Button) {
                            EventTracker.trackChosenItem(EditorV19Activity.this, "H1");
                            editorWebView.callSetHeader(1);
                        } else if (v == h2Button) {
                            EventTracker.trackChosenItem(EditorV19Activity.this, "H2");
                            editorWebView.callSetHeader(2);
                        } else if (v == h3Button) {
                            EventTracker.trackChosenItem(EditorV19Activity.this, "H3");
                            editorWebView.callSetHeader(3);
                        } else if (v == h4Button) {
                            EventTracker.trackChosenItem(EditorV19Activity.this, "H4");
                            editorWebView.callSetHeader(4);
                        }
                        if (v != quoteButton) quoteButton.setSelected(false);
                        if (v != h1Button) h1Button.setSelected(false);
                        if (v != h2Button) h2Button.setSelected(false);
                        if (v != h3Button) h3Button.setSelected(false);
                        if (v != h4Button) h4Button.setSelected(false);
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };
        quoteButton.setOnClickListener(paragraphStyleListener);
        h1Button.setOnClickListener(paragraphStyleListener);
        h2Button.setOnClickListener(paragraphStyleListener);
        h3Button.setOnClickListener(paragraphStyleListener);
        h4Button.setOnClickListener(paragraphStyleListener);
    }

    @Override
    public void updateNotes(final PublishNotes model) {
        if (model == null) return;
        final Context context = AppContext.getContext();

        if (model.isPaidBook()) {
            showPaidPublishConfirm(model.getNoteName(), new DialogUtils.PositiveCallback() {

                @Override
                public void onPositiveClicked() {
                    editorPresenter.publishNote(model);
                }
            }, new DialogUtils.NegativeCallback() {

                @Override
                public void onNegativeCallback() {
                    SafeToast.showShort(context, context.getString(R.string.save_to_private_article_list));
                    openPrivateNote();
                    finish();
                }
            });
        } else {
            if (publishAfterSave && !editorPresenter.isSharedDraft()) {
                editorPresenter.publishNote(model);
            } else {
                EventTracker.trackPublishNote(AppContext.getContext(), isShareSave() ? "系统分享保存" : "普通发布", "私密文章");
                EventTracker.trackCreateNote(AppContext.getContext(), isShareSave() ? "系统分享保存" : "普通发布", "私密文章", getImageCount());
                SafeToast.showShort(context, context.getString(R.string.save_to_private_article_list));
                openPrivateNote();
                finish();
            }

        }
    }

    @Override
    public void showPublishNotes(PublishNotes notes) {
        if (notes == null) {
            finish();
            return;
        }
        String toastMessage = notes.getToastMessage();
        boolean shared = notes.isShared();
        long noteId = notes.getNoteId();
        reportH5Publish(shared, noteId);
        if (isShareIntent) {
            if (TextUtils.isEmpty(toastMessage)) {
                SafeToast.showResId(this, R.string.save_private_article_success);
            } else {
                SafeToast.showShort(this, toastMessage);
            }
            if (isActive()) {
                finish();
            }
        } else if (shared) {
            if (TextUtils.isEmpty(toastMessage)) {
                SafeToast.showResId(this, R.string.send_note_success);
            } else {
                SafeToast.showShort(this, toastMessage);
            }
            if (isActive()) {
                BusinessBus.post(this, "editor/CallPublishNoteShareActivity", noteId);
                finish();
            }
        } else {
            if (TextUtils.isEmpty(toastMessage)) {
                SafeToast.showResId(this, R.string.save_private_article_success);
            } else {
                SafeToast.showShort(this, toastMessage);
            }
            if (isActive()) {
                openPrivateNote();
                finish();
            }
        }
    }

    /**
     * Runs only for flag 5. When the presenter has a source id other than -1, it reports the new
     * note against that source before logging the event.
     */
    private void reportH5Publish(boolean shared, long noteId) {
        if (5 != launchFlag) {
            return;
        }
        if (editorPresenter.getSourceId() != -1L) {
            ApiManager.getInstance()
                    .getCollectionNote("" + editorPresenter.getSourceId(), "" + noteId, (HttpCallback) new DefaultHttpCallback());
        }
        EventTracker.trackEventAndLog(this, shared ? "h5_open_editor_publish_note" : "h5_open_editor_save_private_note");
    }

    @Override
    public void showPublishState(CheckPublishNoteStateModel model) {
        isPaidPublishAllowed = model.isCanPublishPaidNote();
        canPublishPaidNote = model.isCanPublishPaidNote();
        publishNoteStateModel = model;

    }

    @Override
    public void onArticlePublished(long noteId, String message, boolean isPublish) {
        if (isPublish) {
            paidPublishInProgress = true;
            if (isActive()) {
                if (editorPresenter.isSharedDraft()) {
                    SafeToast.showResId(EditorV19Activity.this, R.string.save_schedule_article_success);
                    openPrivateNote();
                    finish();
                } else {
                    String publishUrl = ApiUrls.paidNoteSettingUrl(String.valueOf(noteId));
                    BusinessBus.post(this, "mainApps/start_h5", publishUrl);
                }
            }
        } else {
            if (isActive()) {
                SafeToast.showResId(EditorV19Activity.this, R.string.save_private_article_success);
                openPrivateNote();
                finish();
            }
        }

    }

    @Override
    public void onArticleSaved(long noteId, String errorMsg, boolean isUpdate) {
        final Context appContext = AppContext.getContext();
        if (isUpdate) {
            if (TextUtils.isEmpty(errorMsg)) {
                SafeToast.showResId(appContext, R.string.update_article_success);
            } else {
                SafeToast.showShort(appContext, errorMsg);
            }
            finishWithNoteId(noteId);
        } else {
            if (TextUtils.isEmpty(errorMsg)) {
                SafeToast.showResId(appContext, R.string.save_private_article_success);
            } else {
                SafeToast.showShort(appContext, errorMsg);
            }
            if (isActive()) {
                openPrivateNote();
                finish();
            }
        }
    }

    /**
     * Result code 3002 carries the note id in the extra, for the caller that started the editor
     * for a result.
     */
    public void finishWithNoteId(long noteId) {
        Intent intent = new Intent();
        intent.putExtra("editor_below_19_extra_note_id", noteId);
        setResult(3002, intent);
        finish();
    }

    @Override
    public void onDraftLoaded(long timingPublishTime, boolean allowReprint, boolean isSuccess, boolean isMarkdownMode, String title, String content) {
        if (isActive()) {
            if (!isSuccess) {
                SafeToast.showResId(AppContext.getContext(), R.string.get_edit_content_fail);
                this.finish();
            } else {
                this.allowReprint = allowReprint;
                this.isMarkdownMode = isMarkdownMode;
                setTimingPublishTime(timingPublishTime);
                setupTopBar(this.isMarkdownMode);
                setupToolbar(this.isMarkdownMode);
                this.editorWebView.setMarkdownMode(isMarkdownMode);
                this.editorWebView.setArticleTitle(TextUtils.isEmpty(title) ? "" : title);

                if (!TextUtils.isEmpty(content)) {
                    // Content that opens with an image block gets an empty paragraph in front, so
                    // there is a text line ahead of the image.
                    if (content.startsWith("<div class=\"image-package\"><img")) {
                        content = "<p><br></p>" + content;
                    }
                    this.editorWebView.setArticleContent(content);
                } else {
                    this.editorWebView.setArticleContent("");
                }
                // A published or publishing note is saved locally right away, which also renames
                // its title through saveDraftToLocal.
                if (this.editorPresenter.isPublishedNote() || this.editorPresenter.isPublishing()) {
                    this.requestArticleForSave();
                }

                // A paid note's publish button is relabelled to say that publishing also updates
                // the paid settings.
                if (this.editorPresenter.isPaidNote()) {
                    this.publishButton.setText(R.string.publish_note_and_update_setting);
                }

                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        editorWebView.focusOnContent();
                    }
                }, 300);

            }
        }
        LogUtil.logInfo(TAG, "onRequestArticleComplete" + " markdownMode " + isMarkdownMode + " title " + title);
    }
}
