/*
 * Runs the article editor screen. It reads a launch flag and article or draft ids from the intent
 * or from saved state, builds a DraftPresenter for them, and binds either the Markdown or the
 * rich-text toolbar around an EditorViewV19. The editor view answers asynchronously through
 * mEditorDelegate, so saving and publishing first request the title, content and image status, set
 * waiting flags, and continue only when every awaited reply has cleared its flag. The presenter
 * reports back through the EditorContract.EditorView methods, which show toasts, open routes and
 * finish with a result code. While the activity is started, a Timer posts a local draft save every
 * five seconds.
 */
package com.sybevik.jianshu.ui.editor;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.URLUtil;
import android.webkit.WebStorage;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sybevik.jianshu.common.BaseApp;
import com.sybevik.jianshu.common.base.dialog.ConfirmDialog;
import com.sybevik.jianshu.common.base.dialog.ContextMenu2;
import com.sybevik.jianshu.common.bus.events.EditorDismissEvent;
import com.sybevik.jianshu.common.bus.events.NoteRefreshEvent;
import com.sybevik.jianshu.common.util.FastClickUtils;
import com.sybevik.jianshu.common.util.FileUtils;
import com.sybevik.jianshu.common.util.DraftUtil;
import com.sybevik.jianshu.common.util.ShortcutHelper;
import com.sybevik.jianshu.common.util.ImagePicker;
import com.sybevik.jianshu.common.util.ToastUtils;
import com.sybevik.jianshu.common.widget.dialog.LargeProgressDialog;
import com.sybevik.jianshu.common.widget.dialog.LinkDialogCallbacks;
import com.sybevik.jianshu.common.widget.popup.PopupMenuWrapper;
import com.sybevik.jianshu.core.logging.ChecksumLogger;
import com.sybevik.jianshu.core.account.ArticleUrls;
import com.sybevik.jianshu.core.account.LoginChecker;
import com.sybevik.jianshu.core.http.CommentApi;
import com.sybevik.jianshu.core.http.callback.SimpleCallback;
import com.sybevik.jianshu.core.http.models.PublishNotes;
import com.sybevik.jianshu.core.http.models.ResponseBean;
import com.sybevik.jianshu.core.http.models.editor.DraftV19Entity;
import com.sybevik.jianshu.jseditor.R;
import com.sybevik.jianshu.ui.editor.model.ImageUploadModel;
import com.sybevik.jianshu.ui.editor.widget.dialog.LinkDialog;
import com.sybevik.jianshu.ui.editor.widget.dialog.ShortcutPromptDialog;
import com.sybevik.jianshu.ui.editor.widget.dialog.SyntaxReferenceDialog;
import com.sybevik.jianshu.ui.editor.widget.imagepicker.PickedImage;
import com.sybevik.jianshu.ui.editor.widget.imagepicker.result.ImagePickCallback;
import com.sybevik.jianshu.ui.editor.widget.imagepicker.result.ImagePickResultHandler;
import com.sybevik.jianshu.widget.EditorBottomMenu;
import com.sybevik.jianshu.widget.EditorHorizontalScrollView;
import com.sybevik.jianshu.widget.editorv19.EditorViewV19;
import com.sybevik.jianshu.stats.session.SessionManager;

import com.obrovan.jshulib.Analytics;

import io.reactivex.i;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import jianshu.foundation.AppContext;
import jianshu.foundation.router.Router;
import jianshu.foundation.bus.EventBus;
import jianshu.foundation.bus.EventSubscriber;
import jianshu.foundation.bus.MainThreadScheduler;
import jianshu.foundation.util.AppPreferences;
import jianshu.foundation.util.DateUtils;
import jianshu.foundation.util.DeviceUtil;
import jianshu.foundation.util.Logger;
import jianshu.foundation.util.NetworkUtils;
import jianshu.foundation.util.Theme;
import jianshu.foundation.util.UrlUtils;

import org.jetbrains.annotations.Nullable;

/**
 * TargetApi only tells lint that the KitKat-level calls in this class are intended; it adds no
 * runtime version check of its own.
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
public class EditorActivityV19 extends AppCompatActivity implements View.OnClickListener, EditorContract.EditorView {

    private static final String TAG = EditorActivityV19.class.getSimpleName();
    /**
     * Latest image count reported by the editor's onGetImagesCount callback and exposed through
     * getImageCount, which also feeds the save-note analytics in onDraftPushed. It stays 0 until
     * the first callGetImagesCount, which runs after each successful upload.
     */
    private int imageCount = 0;

    /**
     * 标签
     */
    private int launchFlag;
    /**
     * Intent and saved-state key for launchFlag. Values used in this class: 1 from launch, 5 from
     * launchNewDraft, 4 from launchFromDraft. Flags 2 and 3 also carry an article id: 2 relabels
     * the publish button to update and 3 sets isUpdatePrivate. Flag 5 is the only one for which
     * notifyH5Publish does anything.
     */
    private static final String EXTRA_FLAG = "launchFlag";
    /**
     * 如果是更新 则需要初始化
     */
    private long articleId;
    /**
     * Key for articleId. Only flags 2 and 3 put it into the intent, so every other launch reads
     * the default 0, and onCreate then calls createNewDraft.
     */
    private static final String EXTRA_ARTICLE_ID = "articleId";
    private long articleDraftId;
    /**
     * Key for the draft id. Only flag 4 puts it into the intent; otherwise it reads as 0 on a
     * fresh launch.
     */
    private static final String EXTRA_ARTICLE_DRAFT_ID = "articleDraftId";
    /**
     * 是否处于编辑状态
     */
    private boolean editable = true;

    private EditorViewV19 editorView;

    /**
     * 编辑器目前状态 富文本或Markdown
     */
    private boolean markdownMode;

    /**
     * Set to true when a paid-article publish starts and when a publish operation saves a note;
     * the presenter reads it through isPublishedPending.
     */
    private boolean publishedPending = false;
    /**
     * 目前状态 日间 夜间
     */
    private boolean nightMode;

    /**
     * 统计文章字数
     */
    private int wordage = 0;
    /**
     * 是否是编辑私密文章
     */
    private boolean isUpdatePrivate = false;

    /**
     * 从其他应用分享文本过来
     */
    private boolean isShareIntent;
    /**
     * 是否是系统分享
     */
    private boolean isShareFromApp = false;
    /**
     * 文章标题
     */
    private String articleTitle;
    /**
     * 文章内容
     */
    private String articleContent;
    /**
     * 上传中与失败的图片
     */
    private String[] loadingImages;
    /**
     * Filled together with loadingImages from onGetImageStatus; publishDraftToServer refuses to
     * publish while either array still names an image.
     */
    private String[] failedImages;

    /**
     * 分享的标题和内容
     */
    private String sharedTitle;
    private String sharedText;
    /**
     * 是否从桌面快捷方式进来的
     */
    private boolean isFromShortcut = false;
    /**
     * 是否请求发布
     */
    private boolean publishRequested;

    /**
     * 是否预览模式
     */
    private boolean previewMode = false;
    /**
     * 从保存的状态恢复
     */
    private boolean restoredFromState = false;
    private LinearLayout titleContainer;
    /**
     * 菜单
     */
    private ContextMenu2 menuDialog;
    /**
     * Assigned in bindToolbar whichever mode is active. Entering Markdown preview hides it, and
     * leaving preview through handleBackPress shows it again.
     */
    private View markdownToolbar = null;

    /**
     * 判断是否删除
     */
    private boolean deleteRequested = false;
    /**
     * True from a back press in handleBack until the next publishDraftToServer run gets past its
     * waiting check. The presenter's trySaveBeforeExit and shouldCancelSave both receive it.
     */
    private boolean exitPending = false;

    /**
     * 加载进度条
     */
    private LargeProgressDialog loadingDialog;
    /**
     * 链接弹窗
     */
    private LinkDialog linkDialog;

    /**
     * 插入与更多菜单
     */
    private PopupMenuWrapper insertMenu;
    private PopupMenuWrapper overflowMenu;

    /**
     * 控制器
     */
    private EditorContract.EditorPresenter draftPresenter;
    /**
     * 5秒保存一次草稿
     */
    private Timer saveDraftTimer;
    private TimerTask saveDraftTask;
    /**
     * Created during construction on the main thread, so it posts to the main Looper. The Timer
     * thread, the delayed upload checks and the delayed editor calls all go through it before they
     * touch views.
     */
    private Handler handler = new Handler();

    private AppCompatCheckBox shortcutCheckBox;

    /**
     * Handle returned by EventBus.subscribe for EditorDismissEvent; onDestroy passes it to
     * unsubscribe and then drops it.
     */
    private io.reactivex.a.b_2 eventSubscription;

    /**
     * Set when the user taps the close button on the failure or the success upload banner. While a
     * flag is set, showUploadFail or showUploadSuccess leave that banner hidden and return false.
     * hideUploadTips clears both flags one second after it is called.
     */
    private boolean isUploadFailClosed = false;
    private boolean isUploadSuccessClosed = false;


    /**
     * Upload records for the latest gallery batch, keyed by the generated image id.
     * insertSelectedImages clears it for each new batch, and ImageMenuCallback reads it to retry
     * with the original or the compressed file. Camera and single-file inserts add no entries, so
     * their retry item finds no record and stops after unmarking the image.
     */
    private final Map<String, ImageUploadModel> imageModels = new HashMap<>(1);

    // region UI binding start

    private ImageView backButton;
    private TextView previewButton;
    private TextView wordageView;
    private TextView publishButton;
    private TextView shareSaveButton;

    // Markdown
    private ImageView insertImageMarkdown;
    private ImageView fontMarkdown;
    private ImageView linkMarkdown;
    // Richtext
    private ImageView insertImageRichtext;
    private ImageView fontRichtext;
    private ImageView addRichtext;

    // Font style menu.
    private ViewGroup fontMenuContainer;
    private EditorHorizontalScrollView fontMenuScroll;
    private ImageView fontMenuArrow;

    // Font style buttons.
    private View boldIcon;
    private View italicIcon;
    private View strikeIcon;
    private View quoteIcon;
    private View header1Icon;
    private View header2Icon;
    private View header3Icon;
    private View header4Icon;

    // endregion UI binding end

    /**
     * Wait for async operation data.
     */
    private boolean waitingTitle;
    /**
     * waitingTitle, waitingContent and waitingImages are set together by pushDraftToServer and
     * cleared one at a time in onGetTitle, onGetContent and onGetImageStatus; publishDraftToServer
     * returns early until all three are false.
     */
    private boolean waitingContent;
    private boolean waitingImages;
    /**
     * The save pair is set by saveDraftToLocal, and onStartSaveDraftToLocal proceeds only after
     * both are cleared. Both flows call callGetArticleTitle and callGetArticleContent, so a single
     * reply clears the matching flag of every pair that is waiting.
     */
    private boolean waitingSaveTitle;
    private boolean waitingSaveContent;

    // Flag to indicate that if title & content changed.
    private boolean contentChanged;

    // 付费内容变更提醒
    private boolean isPaidNote = false;
    /**
     * Copy of the last value given to setPaidNote. A notebook choice in onActivityResult restores
     * isPaidNote from it before applying the paid-book check, so picking a normal notebook after a
     * paid one brings the earlier value back.
     */
    private boolean paidNoteSnapshot = false;
    /**
     * Set by the paid publish and paid update items of the overflow menu and cleared by an
     * ordinary publish in publishFromView; the presenter reads it through isPublishPaidPending.
     */
    private boolean publishPaidPending = false;
    /**
     * Remembers whether the last picked batch asked for original images; onTapImage uses it to
     * decide which retry items the failed-image menu offers.
     */
    private boolean useOriginalImage = false;


    public static void launch(Activity activity) {
        startEditor(activity, 1, 0);
    }

    public static void launchNewDraft(Activity activity) {
        startEditor(activity, 5, 0);
    }

    public static void launchFromDraft(Activity activity, long draftId) {
        startEditor(activity, 4, draftId);
    }

    public static void launchWithFlag(Activity activity, int flag, long articleId) {
        startEditor(activity, flag, articleId);
    }

    /**
     * Every entry point goes through here. FLAG_ACTIVITY_CLEAR_TOP clears activities above an
     * editor already in the task. The flag is always stored, and the id goes under the article key
     * for flags 2 and 3, under the draft key for flag 4, and nowhere for other flags. The caller
     * gets its result under request code 2170, with the codes 3001, 3002 or 3003 set by
     * onPublishSuccess, finishWithNoteId and onDeleteSuccess.
     */
    private static void startEditor(Activity activity, int flag, long articleId) {
        Intent intent = new Intent(activity, EditorActivityV19.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(EXTRA_FLAG, flag);
        switch (flag) {
            case 2:
            case 3:
                intent.putExtra(EXTRA_ARTICLE_ID, articleId);
                break;
            case 4:
                intent.putExtra(EXTRA_ARTICLE_DRAFT_ID, articleId);
                break;
        }
        activity.startActivityForResult(intent, 2170);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run first, because the isShareIntent and shared text it fills decide the early exit
        // just below.
        handleShareIntent();
        boolean isLogin = LoginChecker.isLoggedIn();
        // For shared text when ShortcutHelper reports the editor unsupported, the text is
        // forwarded to EditorActivity if logged in, or a login toast is shown. Either way this
        // activity finishes before any theme or layout is set up.
        if (isShareIntent && !ShortcutHelper.isEditorSupported()) {
            if (!isLogin) {
                ToastUtils.show(this, R.string.not_login_cannot_share, Toast.LENGTH_LONG);
            } else if (!EditorActivity.startWithSharedContent(this, sharedTitle, sharedText)) {
                ToastUtils.show(this, R.string.editor_not_installed, -1);
            }
            finish();
            return;
        }
        // The theme is resolved here and applied with setTheme before setContentView, because the
        // layout reads theme attributes when it is inflated.
        Theme.ThemeMode mode = AppPreferences.getTheme();
        ShortcutHelper.applyTheme(this, mode);

        nightMode = mode == Theme.ThemeMode.NIGHT;

        // Initial mode from preferences; onRequestArticleComplete can replace it later with the
        // mode stored in a loaded article.
        markdownMode = AppPreferences.getWritingMode(this) == AppPreferences.WritingMode.MARK_DOWN;
        if (markdownMode) {
            com.obrovan.jshulib.Analytics.trackEditorMode(this, "markdown");
        } else {
            com.obrovan.jshulib.Analytics.trackEditorMode(this, "富文本");
        }

        if (nightMode) {
            setTheme(R.style.ThemeNightOpaque);
        } else {
            setTheme(R.style.ThemeDayOpaque);
        }

        this.setContentView(R.layout.activity_editor_v19);

        // A logged-out user gets a toast that depends on whether text was shared, and is then sent
        // back through onBackPressed.
        if (!isLogin) {
            if (isShareIntent) {
                ToastUtils.show(this, R.string.not_login_cannot_share, Toast.LENGTH_LONG);
            } else {
                ToastUtils.show(this, R.string.not_login, Toast.LENGTH_LONG);
            }
            onBackPressed();
        }

        // A fresh launch reads the ids from the intent with defaults of flag 1 and ids 0. A
        // recreation reads the saved bundle instead, sets restoredFromState so that onInit reloads
        // the saved article or draft, and restores contentChanged so that edits made before
        // recreation still count on exit.
        if (savedInstanceState == null) {
            launchFlag = this.getIntent().getIntExtra(EXTRA_FLAG, 1);
            articleId = this.getIntent().getLongExtra(EXTRA_ARTICLE_ID, 0);
            articleDraftId = this.getIntent().getLongExtra(EXTRA_ARTICLE_DRAFT_ID, 0);
        } else {
            restoredFromState = true;
            launchFlag = savedInstanceState.getInt(EXTRA_FLAG);
            articleId = savedInstanceState.getLong(EXTRA_ARTICLE_ID);
            articleDraftId = savedInstanceState.getLong(EXTRA_ARTICLE_DRAFT_ID);
            contentChanged = savedInstanceState.getBoolean("TITLE_OR_CONTENT_CHANGED");
        }

        // Built before the editor is initialized, because the editor's onInit callback calls
        // loadArticle or loadEmptyDraft on it.
        draftPresenter = new DraftPresenter(this, launchFlag, articleId, articleDraftId);

        bindTopBar(markdownMode);
        bindToolbar(markdownMode);

        // Only flags 2 and 3 carry an article id. Flag 2 relabels the publish button to update;
        // flag 3 sets isUpdatePrivate, which swaps the private-note items in the overflow menu.
        if (articleId > 0) {
            if (launchFlag == 2) {
                publishButton.setText(R.string.update);
            } else if (launchFlag == 3) {
                isUpdatePrivate = true;
            }
        }
        // Editor initializing.
        editorView = (EditorViewV19) findViewById(R.id.editor);
        // Editor events, including the onInit that loads the draft, reach this activity through
        // the delegate returned by getEditorDelegate.
        editorView.init(this, getEditorDelegate(), nightMode, markdownMode, false);

        // Font styling.
        boldIcon = findViewById(R.id.editor_style_bold);
        italicIcon = findViewById(R.id.editor_style_italic);
        strikeIcon = findViewById(R.id.editor_style_strike_through);

        // Bold, italic and strikethrough are routed through onClick; the quote and header icons
        // get the shared listener built in bindFontMenu.
        boldIcon.setOnClickListener(this);
        italicIcon.setOnClickListener(this);
        strikeIcon.setOnClickListener(this);

        quoteIcon = findViewById(R.id.editor_style_quote_block);
        header1Icon = findViewById(R.id.editor_style_header1);
        header2Icon = findViewById(R.id.editor_style_header2);
        header3Icon = findViewById(R.id.editor_style_header3);
        header4Icon = findViewById(R.id.editor_style_header4);
        titleContainer = (LinearLayout) findViewById(R.id.title_container);


        // Markdown & richtext menu
        fontMenuContainer = (ViewGroup) findViewById(R.id.container_font_menu);
        fontMenuScroll = (EditorHorizontalScrollView) findViewById(R.id.horizontal_scroll_font_menu);
        fontMenuArrow = (ImageView) findViewById(R.id.img_arrow);
        bindFontMenu(fontMenuScroll, fontMenuArrow);


        // 创建桌面快捷操作
        if (isShareIntent) {
            shareSaveButton.setVisibility(View.VISIBLE);
            publishButton.setVisibility(View.GONE);
        } else if (DraftUtil.shouldShowShortcutPrompt() && !ShortcutHelper.isShortcutCreated()) {
            if (isFinishing()) {
                return;
            }

            // Dismissing the prompt chains into a yes/no ConfirmDialog: yes runs createShortcut,
            // no only shows a toast.
            new ShortcutPromptDialog(this, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    ConfirmDialog.show(EditorActivityV19.this, null,
                            getString(R.string.create_edit_shotcut_msg),
                            getString(R.string.shi), getString(R.string.fou),
                            new ConfirmDialog.OnConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    createShortcut();
                                }
                            },
                            new ConfirmDialog.OnCancelListener() {
                                @Override
                                public void onCancel() {
                                    ToastUtils.show(EditorActivityV19.this, getString(R.string.cancel_edit_shotcut_msg));
                                }
                            });
                }
            }).show();
            DraftUtil.markShortcutPromptShown();
        }

        // A launch without an article id starts a new draft at once; update launches with an id
        // skip this.
        if (articleId == 0) {
            draftPresenter.createNewDraft();
        }

        subscribeEditorDismissEvent();
        SessionManager.getInstance().recordEditorOpened();
    }

    /**
     * For the note target, the presenter's note id is returned with result 3002 when it is not 0.
     * The public and private targets open the matching note list through Router. In every case,
     * including a null event or an unknown target, NoteRefreshEvent is posted and the activity
     * finishes.
     */
    private void subscribeEditorDismissEvent() {
        eventSubscription = EventBus.getInstance().subscribe(EditorDismissEvent.class, new EventSubscriber<EditorDismissEvent>() {
            /**
             * Called to process an event.
             *
             * @param onEditorDismissAndJumpEvent the event.
             */
            @Override
            public void onEvent(EditorDismissEvent onEditorDismissAndJumpEvent) {

                if (onEditorDismissAndJumpEvent != null && !TextUtils.isEmpty(onEditorDismissAndJumpEvent.getTarget())) {
                    Logger.error("onEditorDismissAndJumpEvent.getTarget()" , "______" + onEditorDismissAndJumpEvent.getTarget());
                    if ("note".equals(onEditorDismissAndJumpEvent.getTarget())) {
                        if (draftPresenter.getNoteId() != 0) {
                            finishWithNoteId(draftPresenter.getNoteId());
                        }
                    } else if ("my_public_note".equals(onEditorDismissAndJumpEvent.getTarget())) {
                        Router.open(EditorActivityV19.this, "mainApps/startPublicNote");
                    } else if ("my_private_note".equals(onEditorDismissAndJumpEvent.getTarget())) {
                        openPrivateNotes();
                    }
                }
                EventBus.getInstance().post(new NoteRefreshEvent());
                finish();
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Only logs the new configuration; nothing is rebuilt here. A null configuration is logged
        // as the text null.
        ChecksumLogger.logConfiguration(newConfig == null ? "null" : newConfig.toString());
    }

    private void createShortcut() {
        // When the reminder is enabled and ShortcutHelper needs a permission, a dialog offers the
        // settings screen, and checking its box turns the reminder off for later calls. The
        // shortcut is created after this block whether or not the dialog appeared.
        if (DraftUtil.isShortcutReminderEnabled(this)) {
            if (ShortcutHelper.needsShortcutPermission()) {
                if (isFinishing()) {
                    return;
                }

                ConfirmDialog.show(this,
                    getString(R.string.warm_prompt),
                    R.layout.dialog_checkout,
                    getString(R.string.goto_setting), getString(R.string.qu_xiao),
                    new ConfirmDialog.ViewCallback() {
                        @Override
                        public void onViewCreated(View view) {
                            TextView tvMsg = (TextView) view.findViewById(R.id.tv_msg);
                            tvMsg.setText(getString(R.string.create_edit_shortcut_reminder));
                            shortcutCheckBox = (AppCompatCheckBox) view.findViewById(R.id.checkbox);
                            shortcutCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    DraftUtil.setShortcutReminderEnabled(EditorActivityV19.this, !isChecked);
                                }
                            });
                        }
                    }, new ConfirmDialog.DialogButtonCallback() {
                        @Override
                        public void onDialogShown(AlertDialog dialog) {
                            // Replacing the positive button's listener after the dialog is shown
                            // takes AlertDialog's own dismissing handler off the button, so the
                            // dialog stays open while the settings screen is opened.
                            dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                                    .setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            ShortcutHelper.openPermissionSettings(EditorActivityV19.this);
                                        }
                                    });
                        }
                    }, new ConfirmDialog.OnCancelListener() {
                        @Override
                        public void onCancel() {

                        }
                    });
            }
        }

        ShortcutHelper.createShortcut(this, EditorActivityV19.class, getString(R.string.write_article), R.drawable.write_icon);
        Analytics.trackWriteShortcut(this, "第一次点击写文章");
    }

    /**
     * Only ACTION_SEND with type text/plain counts as a share; it fills sharedTitle and sharedText
     * and sets both share flags. The shortcut extra is read for every intent. Any exception from a
     * malformed intent is printed and swallowed so that onCreate can continue.
     */
    private void handleShareIntent() {
        Intent intent = getIntent();

        if (intent != null) {
            try {
                String action = intent.getAction();
                String type = intent.getType();
                if (Intent.ACTION_SEND.equals(action) && !TextUtils.isEmpty(type)) {
                    if ("text/plain".equals(type)) {
                        sharedTitle = intent.getStringExtra(Intent.EXTRA_TITLE);
                        sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
                        isShareIntent = true;
                        isShareFromApp = true;
                    }
                }
                isFromShortcut = intent.getBooleanExtra("is_from_short_cut", false);

                if (isFromShortcut) {
                    Analytics.trackEvent(this, "write_from_desktop");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The running flag is cleared again only in onDestroy when no state was saved. The
        // autosave timer starts here and stops in onStop, so it ticks only while the activity is
        // started.
        DraftUtil.setEditorRunning(this, true);
        startSaveDraftTimer();
        if (Logger.isDebug()) Log.d(TAG, "onStart() ");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reset on every resume because onSaveInstanceState sets it; onDestroy reads it to decide
        // whether the editor-running flag stays on.
        isStateSaved = false;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putInt(EXTRA_FLAG, launchFlag);
        savedInstanceState.putLong(EXTRA_ARTICLE_ID, articleId);
        // Stores the presenter's current draft id instead of the launch value, so the recreated
        // activity reopens the draft made in this session rather than starting another.
        savedInstanceState.putLong(EXTRA_ARTICLE_DRAFT_ID, draftPresenter.getDraftId());
        savedInstanceState.putBoolean("TITLE_OR_CONTENT_CHANGED", contentChanged);
        super.onSaveInstanceState(savedInstanceState);
        getSupportFragmentManager().beginTransaction().commitAllowingStateLoss();
        isStateSaved = true;
    }


    @Override
    protected void onStop() {
        // Each popup is dismissed and dropped; showInsertMenu and showOverflowMenu build a fresh
        // one on every open.
        if (insertMenu != null) {
            insertMenu.dismiss();
        }
        insertMenu = null;

        if (overflowMenu != null) {
            if (Logger.isDebug()) Log.d(TAG, "mMoreDropdownMenu is showing and dismiss it now");
            overflowMenu.dismiss();
        }
        overflowMenu = null;

        stopSaveDraftTimer();

        // Save a draft whenever the activity stops without finishing.
        if (!isFinishing()) saveDraftToLocal();

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Clears all data held by the web storage APIs for the app process, not only data written
        // by this editor.
        WebStorage.getInstance().deleteAllData();

        // Detaching the editor from its parent before removeAllViews and destroy also makes
        // isActivityActive return false, so presenter callbacks that arrive late skip their UI
        // work.
        if (editorView != null) {
            ViewGroup parent = (ViewGroup) editorView.getParent();
            if (parent != null) {
                parent.removeView(editorView);
            }
            editorView.removeAllViews();
            editorView.destroy();
        }

        // The running flag stays set when the system saved state, as for a recreation; an exit
        // without saved state clears it.
        if (!isStateSaved) {
            DraftUtil.setEditorRunning(this, false);
        }

        dismissLoadingDialog();
        dismissMenuDialog();
        dismissLinkDialog();
        /** Remember to unsubscribe EventBus */
        EventBus.getInstance().unsubscribe(eventSubscription);
        eventSubscription = null;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here with a true return and routed to handleBackPress; the
        // framework's back handling runs only when that path reaches onBackPressed.
        boolean handled = true;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackPress();
        } else {
            // Let the system handle other keys.
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * In Markdown preview, back only leaves preview: it restores the word count from the wordage
     * field, the back icon, the preview button and the Markdown toolbar. Otherwise it goes through
     * the save-or-discard checks in handleBack.
     */
    private void handleBackPress() {
        editorView.hideKeyboard();
        if (markdownMode && previewMode) {
            previewMode = false;
            previewButton.setVisibility(View.VISIBLE);
            editorView.setPreviewState(previewMode);
            wordageView.setText(getString(R.string.count_article_words, "" + wordage));
            backButton.setImageResource(R.drawable.zw_icon_back);
            if (markdownToolbar != null) {
                markdownToolbar.setVisibility(View.VISIBLE);
            }
        } else {
            handleBack();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The camera and gallery results each insert one local file, and the notebook result
        // updates the presenter. Every result, whichever code matched, is also handed to
        // ImagePickResultHandler for multi-image picking.
        if (requestCode == 2002) {
            // 拍照.
            if (resultCode == Activity.RESULT_OK) {
                // The camera writes to the file ImagePicker prepared earlier, so the result intent
                // is not read for the photo.
                File cameraFile = ImagePicker.getCameraFile();

                if (Logger.isDebug() && cameraFile != null) {
                    Logger.debug(TAG, "camera " + cameraFile.getAbsolutePath() + " " + cameraFile.exists());
                }

                if (cameraFile != null)
                    insertLocalImage(cameraFile);
                else
                    ToastUtils.show(this, R.string.resolve_image_failed, Toast.LENGTH_LONG);
            }

        } else if (requestCode == 2003) {
            // 图片库选图.
            if (resultCode == Activity.RESULT_OK) {
                String imagePath = ImagePicker.getImagePath(data, this);

                if (TextUtils.isEmpty(imagePath)) {
                    ToastUtils.show(this, R.string.img_address_wrong, Toast.LENGTH_LONG);
                } else {
                    File f = new File(imagePath);
                    insertLocalImage(f);
                }
            }

        } else if (requestCode == 2190) {
            // 选择notebook
            if (resultCode == Activity.RESULT_OK) {
                // A missing notebook id arrives as -1 and is still passed to setNotebookId.
                long notebookId = data.getLongExtra("RESULT_NOTE_BOOK_ID", -1);
                String notebookTitle = data.getStringExtra("RESULT_NOTE_BOOK_NAME");
                boolean isBook = data.getBooleanExtra("result_is_book", false);
                boolean isPaidBook = data.getBooleanExtra("result_is_paid_book", false);
                // isPaidNote is reset from the snapshot and then forced false for a paid book. For
                // example, snapshot true with a paid book gives false, while snapshot true with a
                // normal notebook gives true. Any notebook choice marks the content as changed.
                isPaidNote = paidNoteSnapshot;
                if (isBook && isPaidBook) {
                    isPaidNote = false;
                }
                if (!TextUtils.isEmpty(notebookTitle)) {
                    ToastUtils.show(this, getString(R.string.select_note_name, notebookTitle), Toast.LENGTH_LONG);
                }
                draftPresenter.setNotebookId(notebookId);
                contentChanged = true;
                if (Logger.isDebug()) Logger.debug(TAG, "getNotebookId " + notebookId);
            }
        }
        // Delegate.
        ImagePickResultHandler.handleResult(requestCode, resultCode, data, new ImagePickCallback() {
            @Override
            public void onImagesPicked(boolean original, @Nullable ArrayList<PickedImage> selectedImages) {
                // A network type of -1 is treated as offline; no images are inserted then and the
                // toast explains why.
                if (NetworkUtils.getNetworkType() == -1) {
                    ToastUtils.show(EditorActivityV19.this, getString(R.string.no_network_connection));
                } else if (selectedImages.size() > 0){
                    useOriginalImage = original;
                    // Sorted ascending by the position field before insertion; for example
                    // positions 3, 1, 2 are inserted as 1, 2, 3.
                    Collections.sort(selectedImages, new Comparator<PickedImage>() {
                        @Override
                        public int compare(PickedImage pickedImage, PickedImage t1) {
                            return Integer.valueOf(pickedImage.position).compareTo(t1.position);
                        }
                    });
                    insertSelectedImages(selectedImages, useOriginalImage);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Entering preview hides the preview button and the Markdown toolbar, shows the preview
        // label in place of the word count and turns the back icon into a close icon;
        // handleBackPress undoes each of these steps.
        if (id == R.id.tv_preview) {
            Analytics.trackPreview(this);

            previewMode = true;
            v.setVisibility(View.GONE);
            editorView.setPreviewState(previewMode);
            wordageView.setText(R.string.markdown_preview);
            backButton.setImageResource(R.drawable.zw_icon_close);
            if (markdownToolbar != null) {
                markdownToolbar.setVisibility(View.GONE);
            }
        } else if (id == R.id.frame_back) {
            handleBackPress();
        } else if (id == R.id.tv_publish) {
            // When the draft's notebook is a paid book, publishing waits for the confirmation
            // dialog. Without notebook data, or for any other notebook, it proceeds at once.
            DraftV19Entity draftModel = draftPresenter.getDraftModel();
            if (draftModel != null && draftModel.notebook != null) {
                boolean isPaidBook = draftModel.notebook.is_paid_book;
                String noteName = draftModel.notebook.name;

                if (isPaidBook) {
                    confirmPaidPublish(noteName, new ConfirmDialog.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            publishFromView(v);
                        }
                    }, null);
                    return;
                }
            }
            publishFromView(v);
        } else if (id == R.id.tv_share_save) {
            // The save button shown for shared text pushes the draft without publishing;
            // FastClickUtils drops repeated taps.
            if (!FastClickUtils.isFastClick(v)) {
                pushDraftToServer(false);
            }
        } else if (id == R.id.img_insert_image_on_richtext || id == R.id.img_insert_image_on_markdown) {
            Analytics.trackInsertImage(this);
            // Image insertion works only with the cursor in the content element and is ignored
            // during Markdown preview; the picker is opened with 30 as its argument.
            if (editorView.isCurrentElementIdEqContent()) {
                if (markdownMode && previewMode) {
                    // 阻止markdown文章预览时加图.
                } else {
                    ImagePickResultHandler.openPicker(this, 30);
                }
            }
        } else if (id == R.id.img_add_on_richtext) {
            Analytics.trackInsertMenu(this);
            showInsertMenu(v);
        } else if (id == R.id.img_link_on_markdown) {
            Analytics.trackInsertLinkMarkdown(this);
            showLinkDialog(R.string.tian_jia_lian_jie, null, null, false);
        } else if (id == R.id.img_header_on_markdown) {
            Analytics.trackInsertHeader(this);
            // The Markdown shortcut buttons insert literal syntax characters; each argument
            // carries its own single quotes.
            editorView.callInsertHtml("'#'");
        } else if (id == R.id.img_emph_on_markdown) {
            Analytics.trackInsertEmphasis(this);
            editorView.callInsertHtml("'*'");
        } else if (id == R.id.img_list_on_markdown) {
            Analytics.trackInsertList(this);
            editorView.callInsertHtml("'-'");
        } else if (id == R.id.img_undo_on_markdown || id == R.id.img_undo_on_richtext) {
            Analytics.trackUndo(this);
            editorView.callUndo();
        } else if (id == R.id.img_redo_on_markdown || id == R.id.img_redo_on_richtext) {
            Analytics.trackRedo(this);
            editorView.callRedo();
        } else if (id == R.id.img_more_on_markdown || id == R.id.img_more_on_richtext) {
            showOverflowMenu(v);
        } else if (id == R.id.editor_style_bold) {
            Analytics.trackFontStyle(this, "加粗");
            // The style command runs only with the cursor in content, but in rich text the icon
            // toggles regardless; onGetSelectionStyles later sets each icon to the style state the
            // editor reports.
            if (editorView.isCurrentElementIdEqContent()) {
                editorView.callSetFontBold();
            }
            if (!markdownMode) {
                v.setSelected(!v.isSelected());
            }
        } else if (id == R.id.editor_style_italic) {
            Analytics.trackFontStyle(this, "斜体");
            if (editorView.isCurrentElementIdEqContent()) {
                editorView.callSetFontItalic();
            }
            if (!markdownMode) {
                v.setSelected(!v.isSelected());
            }
        } else if (id == R.id.editor_style_strike_through) {
            Analytics.trackFontStyle(this, "删除线");
            if (editorView.isCurrentElementIdEqContent()) {
                editorView.callSetFontStrikethrough();
            }
            if (!markdownMode) {
                v.setSelected(!v.isSelected());
            }
        }
    }

    /**
     * Shows a fixed confirmation naming the paid series; either callback may be null and is then
     * skipped when its button is pressed.
     */
    public void confirmPaidPublish(String noteName,
                                   final ConfirmDialog.OnConfirmListener positiveCallback,
                                   final ConfirmDialog.OnCancelListener negativeCallback) {
        String message = "确认将该文章发布到付费连载《" + noteName + "》中？\n" +
                "付费连载内的文章一旦发布不可删除，转为私密或移出文集。";
        ConfirmDialog.show(this, "", message,
                "确认发布",
                "取消",
                new ConfirmDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        if (positiveCallback != null) {
                            positiveCallback.onConfirm();
                        }
                    }
                }, new ConfirmDialog.OnCancelListener() {
                    @Override
                    public void onCancel() {
                        if (negativeCallback != null) {
                            negativeCallback.onCancel();
                        }
                    }
                });
    }

    private void publishFromView(View v) {
        // Publishing needs a tap that is not a fast repeat and an editable editor. A non-paid
        // article clears publishPaidPending and goes to requestPublish. A paid article sets
        // publishedPending and, if the title or content changed, first shows the paid-settings
        // dialog.
        if (!FastClickUtils.isFastClick(v) && isEditable()) {
            if (!draftPresenter.isPaidArticle()) {
                publishPaidPending = false;
                requestPublish();
            } else {
                this.publishedPending = true;
                if (contentChanged) {
                    confirmPublishWithUpdate();
                } else {
                    requestPublish();
                }
            }
        }
    }

    /**
     * 付费文章发布.
     */
    private void confirmPublishWithUpdate() {
        // Confirming leads to requestPublish; the cancel button has empty text and its listener
        // does nothing.
        ConfirmDialog.show(this, "",
                getString(R.string.check_note_has_update_reset_paid_setting_before_publish),
                getString(R.string.goto_setting),
                "",
                new ConfirmDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        requestPublish();
                    }
                },
                new ConfirmDialog.OnCancelListener() {
                    @Override
                    public void onCancel() {
                    }
                });
    }

    /**
     * The server's publish check gates the push: only on success does pushDraftToServer run with
     * publishing turned on; on failure only SimpleCallback's own handling runs.
     */
    private void requestPublish() {
        CommentApi.getInstance().checkPublish(new SimpleCallback<ResponseBean>() {
            @Override
            public void onSuccess(ResponseBean model) {
                super.onSuccess(model);
                pushDraftToServer(true);
            }

            @Override
            public void onFailure(int code, String message) {
                super.onFailure(code, message);
            }
        });
    }

    /**
     * Compresses the picked images, inserts placeholders and starts uploading them.
     */
    private void insertSelectedImages(List<PickedImage> selectedImages, final boolean useOriginalImage) {
        // Maps each original path to its generated image id; it is handed to
        // draftPresenter.uploadImages, together with the original-image choice, in the y_ callback
        // below.
        final Map<String, String> originalImageMap = new HashMap<>();
        // Shows the loading dialog while the images are compressed; hideUploadingState in the b
        // and a callbacks closes it.
        dismissLoading();
        i.a(new io.reactivex.k<Map<String, ImageUploadModel>>() {
            @Override
            public void a(io.reactivex.j<Map<String, ImageUploadModel>> emitter) throws Exception {
                // For each picked image with a non-empty path: build an id, compress the file to a
                // copy named after that id, record the model in imageModels, and hand a one-entry
                // map to emitter.a. Two valid paths therefore give two one-entry maps and two
                // imageModels records; empty paths are skipped.
                imageModels.clear();
                for (int i = 0; i < selectedImages.size(); i++) {
                    PickedImage item = selectedImages.get(i);
                    if (!TextUtils.isEmpty(item.path)) {
                        String originalImagePath = item.path;
                        // The id is the path's hashCode, a dash and the current millis; a hash of
                        // 812 at 1700 ms gives 812-1700. The millis part separates picks of the
                        // same file made at different times.
                        String imageId = originalImagePath.hashCode() + "-" + System.currentTimeMillis();
                        String compressedImagePath = FileUtils.compressImage(originalImagePath, imageId);
                        originalImageMap.put(originalImagePath, imageId);
                        Map<String, ImageUploadModel> temImageMap = new HashMap<>(1);
                        temImageMap.put(imageId, new ImageUploadModel(imageId, originalImagePath, compressedImagePath, 0));
                        imageModels.put(imageId, new ImageUploadModel(imageId, originalImagePath, compressedImagePath, 0));
                        emitter.a(temImageMap);
                    }
                }
                emitter.z_();
            }
        }).a(MainThreadScheduler.applySchedulers()).a(new io.reactivex.e.a_2<Map<String, ImageUploadModel>>() {
            @Override
            public void b(Map<String, ImageUploadModel> hashmap) {
                // Each one-entry map inserts one uploading placeholder that shows the compressed
                // file, and closes the loading dialog if it is still open.
                hideUploadingState();
                for (String imageId : hashmap.keySet()) {
                    if (hashmap.get(imageId) != null) {
                        editorView.callInsertUploadingImagePlaceholder(imageId, hashmap.get(imageId).getCompressedPath());
                    }
                }
            }

            @Override
            public void a(Throwable e) {
                hideUploadingState();
            }

            @Override
            public void y_() {
                draftPresenter.uploadImages(originalImageMap, useOriginalImage);
            }

        });
    }

    private void insertLocalImage(File localFile) {
        if (localFile.exists()) {
            if (Logger.isDebug()) Logger.debug(TAG, " insertImageToEditorAndUploadItToServer image length " + localFile.length());
            String imageId = localFile.getName().hashCode() + "-" + System.currentTimeMillis();
            String localPath = "file://" + localFile.getAbsolutePath();
            editorView.callInsertUploadingImagePlaceholder(imageId, localPath);

            // A zero-length file gets up to 15 further checks 500 ms apart (retryTimes 14 down to
            // 0 in the delayed runs), about 7.5 seconds, before the retries stop.
            if (localFile.length() > 0) {
                draftPresenter.uploadImage(localFile, imageId);
            } else {
                uploadImageWithRetry(localFile, imageId, localPath, 15);
            }
        } else {
            ToastUtils.show(this, R.string.img_file_not_exist, Toast.LENGTH_LONG);
        }
    }

    /**
     * Uploads as soon as the file has data, otherwise schedules another check with one retry
     * fewer. For example, called with 1 on an empty file it schedules 0; that run checks again
     * and, if still empty, schedules -1, and the run with -1 stops.
     */
    private void uploadImageWithRetry(File localFile, String imageId, String localPath, int retryTimes) {
        if (localFile.length() > 0) {
            draftPresenter.uploadImage(localFile, imageId);
        } else {
            delayInsertAndUploadImage(localFile, imageId, localPath, retryTimes - 1);
        }
    }

    private void delayInsertAndUploadImage(final File localFile, final String imageId, final String localPath, final int retryTimes) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (retryTimes >= 0) {
                    uploadImageWithRetry(localFile, imageId, localPath, retryTimes);
                }

                if (Logger.isDebug()) Logger.debug(TAG, "delayInsertAndUploadImage retryTimes "
                        + retryTimes);
            }
        }, 500);
    }

    /**
     * Receives the editor callbacks, overridable.
     */
    protected EditorViewV19.EditorDelegate getEditorDelegate() {
        // mEditorDelegate is set by a field initializer, so it already exists when onCreate calls
        // this.
        return mEditorDelegate;
    }

    /**
     * Bound again when a loaded article sets the mode.
     */
    private void bindTopBar(boolean markdownMode) {
        // setOnClickListener replaces earlier listeners, so binding again after an article loads
        // does not stack them; the preview button is offered only in Markdown.
        View cancelButton = findViewById(R.id.frame_back);
        previewButton = (TextView) findViewById(R.id.tv_preview);
        backButton = (ImageView) findViewById(R.id.img_back);
        wordageView = (TextView) findViewById(R.id.tv_top_guide);
        publishButton = (TextView) findViewById(R.id.tv_publish);
        shareSaveButton = (TextView) findViewById(R.id.tv_share_save);
        cancelButton.setOnClickListener(this);
        previewButton.setOnClickListener(this);
        publishButton.setOnClickListener(this);
        shareSaveButton.setOnClickListener(this);
        previewButton.setVisibility(markdownMode ? View.VISIBLE : View.GONE);
    }

    /**
     * Bound again when a loaded article sets the mode.
     */
    private void bindToolbar(boolean isMarkdownMode) {
        // Shows one of the two toolbars and wires only its buttons. The other mode's image fields
        // keep an earlier value or stay null, so onGetSelectionInfo touches only the fields of the
        // current mode.
        markdownToolbar = findViewById(R.id.toolbar_markdown);
        if (isMarkdownMode) {
            markdownToolbar.setVisibility(View.VISIBLE);
            findViewById(R.id.toolbar_richtext).setVisibility(View.GONE);

            insertImageMarkdown = (ImageView) findViewById(R.id.img_insert_image_on_markdown);
            fontMarkdown = (ImageView) findViewById(R.id.img_font_on_markdown);
            linkMarkdown = (ImageView) findViewById(R.id.img_link_on_markdown);
            insertImageMarkdown.setOnClickListener(this);
            // The font button toggles its own selected state and the font menu together: selected
            // means the menu is visible.
            fontMarkdown.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Analytics.trackFontMenu(EditorActivityV19.this, "markdown");
                    final boolean isShown = v.isSelected();
                    v.setSelected(!isShown);
                    fontMenuContainer.setVisibility(isShown ? View.GONE : View.VISIBLE);
                }
            });
            linkMarkdown.setOnClickListener(this);
            findViewById(R.id.img_header_on_markdown).setOnClickListener(this);
            findViewById(R.id.img_emph_on_markdown).setOnClickListener(this);
            findViewById(R.id.img_list_on_markdown).setOnClickListener(this);
            findViewById(R.id.img_undo_on_markdown).setOnClickListener(this);
            findViewById(R.id.img_redo_on_markdown).setOnClickListener(this);
            findViewById(R.id.img_more_on_markdown).setOnClickListener(this);

        } else {
            findViewById(R.id.toolbar_richtext).setVisibility(View.VISIBLE);
            markdownToolbar.setVisibility(View.GONE);

            insertImageRichtext = (ImageView) findViewById(R.id.img_insert_image_on_richtext);
            fontRichtext = (ImageView) findViewById(R.id.img_font_on_richtext);
            addRichtext = (ImageView) findViewById(R.id.img_add_on_richtext);
            insertImageRichtext.setOnClickListener(this);
            fontRichtext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Analytics.trackFontMenu(EditorActivityV19.this, "富文本");
                    final boolean isShown = v.isSelected();
                    v.setSelected(!isShown);
                    fontMenuContainer.setVisibility(isShown ? View.GONE : View.VISIBLE);
                }
            });
            addRichtext.setOnClickListener(this);
            findViewById(R.id.img_redo_on_richtext).setOnClickListener(this);
            findViewById(R.id.img_undo_on_richtext).setOnClickListener(this);
            findViewById(R.id.img_more_on_richtext).setOnClickListener(this);
        }
    }

    /**
     * Font style menu. Support for both markdown and richtext.
     */
    private void bindFontMenu(final EditorHorizontalScrollView scrollView, final ImageView arrow) {
        // The arrow's key_tag holds true while it points right. Tapping scrolls to the edge it
        // points at and flips it, and the scroll listener keeps it in step when the user scrolls
        // to an edge by hand.
        arrow.setImageResource(R.drawable.image_orange_right_arrow);
        arrow.setTag(R.id.key_tag, true);
        arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final boolean isArrowRight = (Boolean) arrow.getTag(R.id.key_tag);
                if (isArrowRight) {
                    scrollView.scrollToRightEdge();
                    arrow.setImageResource(R.drawable.image_orange_left_arrow);
                    arrow.setTag(R.id.key_tag, false);
                } else {
                    scrollView.scrollToLeftEdge();
                    arrow.setImageResource(R.drawable.image_orange_right_arrow);
                    arrow.setTag(R.id.key_tag, true);
                }
            }
        });
        scrollView.setOnScrollToEdgeListener(new EditorHorizontalScrollView.OnScrollToEdgeListener() {
            @Override
            public void onScrollToLeftEdge() {
                arrow.setImageResource(R.drawable.image_orange_right_arrow);
                arrow.setTag(R.id.key_tag, true);
            }

            @Override
            public void onScrollToRightEdge() {
                arrow.setImageResource(R.drawable.image_orange_left_arrow);
                arrow.setTag(R.id.key_tag, false);
            }
        });


        final View.OnClickListener mHeadersClickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Block styles apply only with the cursor in the content element; taps in the
                // title do nothing.
                if (editorView.isCurrentElementIdEqContent()) {
                    // In Markdown each tap issues the style command again, with no selected state
                    // to track.
                    if (markdownMode) {
                        if (v == quoteIcon) {
                            Analytics.trackFontStyle(EditorActivityV19.this, "引用");
                            editorView.callSetBlockquote();
                        } else if (v == header1Icon) {
                            Analytics.trackFontStyle(EditorActivityV19.this, "H1");
                            editorView.callSetHeader(1);
                        } else if (v == header2Icon) {
                            Analytics.trackFontStyle(EditorActivityV19.this, "H2");
                            editorView.callSetHeader(2);
                        } else if (v == header3Icon) {
                            Analytics.trackFontStyle(EditorActivityV19.this, "H3");
                            editorView.callSetHeader(3);
                        } else if (v == header4Icon) {
                            Analytics.trackFontStyle(EditorActivityV19.this, "H4");
                            editorView.callSetHeader(4);
                        }
                    } else {
                        //点击一下选中，再点击一下取消选择变成普通段落
                        final boolean selected = v.isSelected();
                        v.setSelected(!selected);
                        if (selected) {
                            editorView.callSetNormalParagraph();
                        } else if ((v == quoteIcon)) {
                            Analytics.trackFontStyle(EditorActivityV19.this, "引用");
                            editorView.callSetBlockquote();
                        } else if (v == header1Icon) {
                            Analytics.trackFontStyle(EditorActivityV19.this, "H1");
                            editorView.callSetHeader(1);
                        } else if (v == header2Icon) {
                            Analytics.trackFontStyle(EditorActivityV19.this, "H2");
                            editorView.callSetHeader(2);
                        } else if (v == header3Icon) {
                            Analytics.trackFontStyle(EditorActivityV19.this, "H3");
                            editorView.callSetHeader(3);
                        } else if (v == header4Icon) {
                            Analytics.trackFontStyle(EditorActivityV19.this, "H4");
                            editorView.callSetHeader(4);
                        }
                        // Only one block style stays lit: every other quote or header icon is
                        // cleared. For example, with H2 lit, tapping H1 lights H1, clears H2 and
                        // applies header 1; tapping H1 again clears it and sets a normal
                        // paragraph.
                        if (v != quoteIcon) {
                            quoteIcon.setSelected(false);
                        }
                        if (v != header1Icon) {
                            header1Icon.setSelected(false);
                        }
                        if (v != header2Icon) {
                            header2Icon.setSelected(false);
                        }
                        if (v != header3Icon) {
                            header3Icon.setSelected(false);
                        }
                        if (v != header4Icon) {
                            header4Icon.setSelected(false);
                        }
                    }
                }
            }
        };
        quoteIcon.setOnClickListener(mHeadersClickListener);
        header1Icon.setOnClickListener(mHeadersClickListener);
        header2Icon.setOnClickListener(mHeadersClickListener);
        header3Icon.setOnClickListener(mHeadersClickListener);
        header4Icon.setOnClickListener(mHeadersClickListener);
    }

    /**
     * 显示图片上传失败或成功
     */
    @Override
    public boolean onImagesUploadFailed(int failCount, int total) {
        // Returns true only when the failure banner is visible and its text was set, and false
        // once the user has closed it.
        return showUploadFail(failCount, total);
    }

    @Override
    public boolean hideUploadTips() {
        // Posted to the main Looper after one second, so callers may use it from any thread. It
        // clears both closed flags, so later progress reopens the banners, and hides both; it
        // returns true at once.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                isUploadFailClosed = false;
                isUploadSuccessClosed = false;
                View uploadSuccessContainer  = getUploadSuccessContainer();
                if (uploadSuccessContainer  != null) {
                    uploadSuccessContainer.setVisibility(View.GONE);
                }
                View uploadFailContainer = getUploadFailContainer();
                if (uploadFailContainer != null) {
                    uploadFailContainer.setVisibility(View.GONE);
                }
            }
        }, 1000);

        return true;
    }

    @Override
    public boolean onImagesUploadProgress(int completeCount, int totalCount) {
        return showUploadSuccess(completeCount, totalCount);
    }

    /**
     * The failure text shows only failCount; the total is passed in but not shown.
     */
    private boolean showUploadFail(int failCount, int totalFailCount) {
        boolean isShow = false;
        if (!isUploadFailClosed) {

            showUploadFailView();

            View uploadFailContainer = getUploadFailContainer();
            if (uploadFailContainer != null && uploadFailContainer.getVisibility() == View.VISIBLE) {
                TextView failTextView = (TextView) uploadFailContainer.findViewById(R.id.fail_text_view);
                if (failTextView != null) {
                    failTextView.setText(getString(R.string.uploading_picture_fail, failCount));
                    isShow = true;
                }
            }
        }
        return isShow;
    }

    private boolean showUploadSuccess(int completeCount, int totalCount) {
        boolean isShow = false;
        if (!isUploadSuccessClosed) {

            showUploadSuccessView();

            View uploadSuccessContainer  = getUploadSuccessContainer();
            if (uploadSuccessContainer  != null && uploadSuccessContainer.getVisibility() == View.VISIBLE) {
                TextView successTextView = (TextView) uploadSuccessContainer.findViewById(R.id.success_text_view);
                if (successTextView != null) {
                    successTextView.setText(getString(R.string.uploading_picture, completeCount, totalCount));
                    isShow = true;
                }
            }
        }
        return isShow;
    }

    /**
     * The first call inflates the ViewStub and attaches the close listener. Inflating takes the
     * stub out of the hierarchy, so later calls find no stub and fall back to the container id.
     */
    private void showUploadFailView() {
        View failContainerView = null;
        ViewStub uploadFailStub = (ViewStub) findViewById(R.id.upload_fail_stub);
        if (uploadFailStub != null) {
             failContainerView = uploadFailStub.inflate();
            failContainerView.findViewById(R.id.fail_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isUploadFailClosed = true;
                    View uploadFailContainer = getUploadFailContainer();
                    if (uploadFailContainer != null) {
                        uploadFailContainer.setVisibility(View.GONE);
                    }
                }
            });
        } else {
             failContainerView = getUploadFailContainer();
        }
        if (failContainerView != null && failContainerView.getVisibility() != View.VISIBLE) {
            failContainerView.setVisibility(View.VISIBLE);
        }
    }

    @android.support.annotation.Nullable
    private View getUploadFailContainer() {
        return findViewById(R.id.upload_fail_container);
    }


    @android.support.annotation.Nullable
    private View getUploadSuccessContainer() {
        return findViewById(R.id.upload_success_container);
    }

    /**
     * Same lazy inflation as showUploadFailView, for the success banner and its close button.
     */
    private void showUploadSuccessView() {
        View successContainerView = null;
        ViewStub uploadSuccessStub = (ViewStub) findViewById(R.id.upload_success_stub);
        if (uploadSuccessStub != null) {
             successContainerView = uploadSuccessStub.inflate();
            successContainerView.findViewById(R.id.success_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isUploadSuccessClosed = true;
                    View uploadSuccessContainer = getUploadSuccessContainer();
                    if (uploadSuccessContainer != null) {
                        uploadSuccessContainer.setVisibility(View.GONE);
                    }
                }
            });
        } else {
            successContainerView = getUploadSuccessContainer();
        }
        if (successContainerView != null && successContainerView.getVisibility() != View.VISIBLE) {
            successContainerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Insert toolbar menu popup.
     */
    private void showInsertMenu(View invoker) {
        // A new popup is built on every open. Insert link asks the editor for the selection, and
        // the link dialog opens later from onGetSelectionText.
        insertMenu = new PopupMenuWrapper(this, invoker);
        Menu menu = insertMenu.getMenu();
        insertMenu.getMenuInflater().inflate(R.menu.ac_editor_v19_inserting_menu, menu);
        insertMenu.setOnMenuItemClickListener(new PopupMenuWrapper.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();
                if (id == R.id.menu_insert_divider_line) {
                    Analytics.trackInsertDivider(EditorActivityV19.this);
                    editorView.callInsertRuleLine();
                } else if (id == R.id.menu_insert_link) {
                    Analytics.trackInsertLink(EditorActivityV19.this);
                    editorView.callGetSelectText();
                } else if (id == R.id.menu_unlink) {
                    // Unlink is sent as an insert with empty url and name, the same call the link
                    // dialog makes when its url field is empty.
                    editorView.callInsertLink("", "", false);
                }
                return true;
            }
        });

        // With the cursor on a link the insert item is removed, otherwise the unlink item, so
        // exactly one of the two is offered.
        if (editorView.isLink()) {
            menu.removeItem(R.id.menu_insert_link);
        } else {
            menu.removeItem(R.id.menu_unlink);
        }

        insertMenu.show();
    }

    /**
     * Overflow menu popup.
     */
    private void showOverflowMenu(View invoker) {
        overflowMenu = new PopupMenuWrapper(this, invoker, Gravity.END);
        Menu menu = overflowMenu.getMenu();
        overflowMenu.getMenuInflater().inflate(R.menu.ac_editor_v19_overflow_menu, menu);
        overflowMenu.setOnMenuItemClickListener(new PopupMenuWrapper.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Activity activity = EditorActivityV19.this;
                int id = item.getItemId();
                if (id == R.id.menu_syntax_refer) {
                    Analytics.trackSyntaxReference(EditorActivityV19.this);

                    SyntaxReferenceDialog dialog = new SyntaxReferenceDialog(activity);
                    dialog.show();

                } else if (id == R.id.menu_publish_paid) {
                    Analytics.trackEvent(EditorActivityV19.this, "editor_click_save_as_paid_note");
                    publishPaidPending = true;
                    // Paid publish goes through the server check like an ordinary publish; paid
                    // update pushes at once with publishing turned on.
                    requestPublish();
                } else if (id == R.id.menu_update_paid) {
                    publishPaidPending = true;
                    pushDraftToServer(true);
                } else if (id == R.id.menu_save_as_private_note
                        || id == R.id.menu_update_private_note) {
                    pushDraftToServer(false);
                } else if (id == R.id.menu_select_notebook) {
                    Analytics.trackSelectNotebook(EditorActivityV19.this);
                    //Goto: 选择文集
                    long currentNotebookId = draftPresenter.getNotebookId();
                    // The notebook picker receives the current notebook id and the article id as
                    // text, or an empty string when the article id is not positive.
                    Router.open(activity, "mainApps/startSelectBook",
                            currentNotebookId,
                            draftPresenter.getArticleId() > 0 ? String.valueOf(draftPresenter.getArticleId()) : ""
                    );

                } else if (id == R.id.menu_abandon_editor) {
                    showGiveUpMenu();
                } else if (id == R.id.menu_delete) {
                    ConfirmDialog.show(EditorActivityV19.this,
                            getString(R.string.shan_chu_wen_zhang),
                            getString(R.string.shan_chu_wen_zhang_alert_msg),
                            getString(R.string.shan_chu),
                            getString(R.string.qu_xiao),
                            new ConfirmDialog.OnConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    // Shows the loading dialog and sets deleteRequested, which
                                    // onDeleteSuccess checks before it reports success and closes
                                    // the screen.
                                    dismissLoading();
                                    deleteRequested = true;
                                    draftPresenter.deleteArticle();
                                }
                            },
                            new ConfirmDialog.OnCancelListener() {
                                @Override
                                public void onCancel() {
                                }
                            });
                }

                // Every item closes and drops the popup after it runs.
                if (overflowMenu != null) {
                    overflowMenu.dismiss();
                    overflowMenu = null;
                }
                return true;
            }
        });

        // Syntax reference is offered only in Markdown, and delete only for articles that are not
        // new.
        if (!markdownMode) {
            menu.removeItem(R.id.menu_syntax_refer);
        }

        if (draftPresenter.isNewArticle()) {
            menu.removeItem(R.id.menu_delete);
        }

        // Paid items: a paid article keeps only update-paid, an article marked paid through
        // isPaidNote keeps only publish-paid, and anything else loses both.
        if (draftPresenter.isPaidArticle()) {
            menu.removeItem(R.id.menu_publish_paid);
        } else if (isPaidNote()) {
            menu.removeItem(R.id.menu_update_paid);
        } else {
            menu.removeItem(R.id.menu_publish_paid);
            menu.removeItem(R.id.menu_update_paid);
        }

        // An update of a private article shows the update-private item; every other launch shows
        // save-as-private instead.
        if (isUpdatePrivate) {
            menu.removeItem(R.id.menu_save_as_private_note);
        } else {
            menu.removeItem(R.id.menu_update_private_note);
        }


        overflowMenu.show();
    }

    /**
     * Show loading dialog.
     */
    private void showLoadingDialog(DialogInterface.OnCancelListener listener) {
        // Nothing is shown while finishing. One dialog is reused; its cancel listener is applied
        // only when the dialog is first created, and dismissLoadingDialog drops it so that the
        // next call builds a fresh one.
        if (isFinishing()) {
            return;
        }

        if (loadingDialog == null) {
            loadingDialog = new LargeProgressDialog(EditorActivityV19.this, false, listener);
            loadingDialog.show();
        } else if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }

    /**
     * Show context menu.
     */
    private void showContextMenu(ArrayList<ContextMenu2.MenuItem2> menus, ContextMenu2.MenuItemListener callback) {

        // Only one context menu is shown at a time: an open one is dismissed before the new one is
        // built.
        if (menuDialog != null) {
            menuDialog.dismiss();
            menuDialog = null;
        }

        menuDialog = new ContextMenu2(this, callback);
        menuDialog.addItems(menus);
        menuDialog.show();
    }

    private void dismissMenuDialog() {
        if (menuDialog != null) {
            menuDialog.dismiss();
        }
        menuDialog = null;
    }

    // Draft
    private void startSaveDraftTimer() {
        // The Timer runs its task on its own thread, first 5 seconds after start and then every 5
        // seconds, so each tick only posts saveDraftRunnable to the main handler, where the editor
        // may be called.
        saveDraftTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(saveDraftRunnable);
                if (Logger.isDebug()) Logger.debug("Timer", "mSaveDraftTimerTask start");
            }
        };
        saveDraftTimer = new Timer();
        saveDraftTimer.scheduleAtFixedRate(saveDraftTask, 5000, 5000);
    }

    private void stopSaveDraftTimer() {
        // A cancelled Timer cannot be scheduled again, so both objects are dropped and
        // startSaveDraftTimer builds new ones on the next onStart.
        if (saveDraftTask != null) {
            saveDraftTask.cancel();
        }
        if (saveDraftTimer != null) {
            saveDraftTimer.cancel();
        }
        saveDraftTimer = null;
        saveDraftTask = null;
    }

    // 链接弹窗
    private void showLinkDialog(int titleResId, String title, String url, boolean update) {

        // Only one link dialog is shown at a time; an open one is dismissed and replaced.
        if (linkDialog != null) {
            linkDialog.dismiss();
            linkDialog = null;
        }
        linkDialog = new LinkDialog(this);
        linkDialog.setDialogTitle(getString(titleResId));
        if (!TextUtils.isEmpty(title)) {
            linkDialog.setLinkName(title);
        }
        // Try to paste link address when dialog shown up.
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // A url passed in wins. Otherwise the clipboard's first item is used only when URLUtil
        // reads it as an http or https address, so copied plain text stays out of the url field.
        if (!TextUtils.isEmpty(url)) {
            linkDialog.setLinkUrl(url);
        } else if (clipboard.hasPrimaryClip()) {
            CharSequence text = clipboard.getPrimaryClip().getItemAt(0).getText();
            if (!TextUtils.isEmpty(text)) {
                String address = text.toString();
                if (URLUtil.isHttpUrl(address) || URLUtil.isHttpsUrl(address)) {
                    linkDialog.setLinkUrl(address);
                }
            }
        }
        final EditorActivityV19 activity = this;
        linkDialog.setOnConfirmListener(new LinkDialogCallbacks.OnConfirmListener() {
            @Override
            public void onConfirm(View view) {
                String title = linkDialog.getLinkName();
                if (TextUtils.isEmpty(title)) {
                    ToastUtils.show(activity, R.string.lian_jie_ming_cheng_not_null, Toast.LENGTH_LONG);
                } else {
                    String url = linkDialog.getLinkUrl();
                    if (TextUtils.isEmpty(url)) {
                        editorView.callInsertLink("", "", update);
                        dismissLinkDialog();
                    } else {
                        String lowerUrl = url.toLowerCase();
                        if (!lowerUrl.startsWith("http://") && !lowerUrl.startsWith("https://")) {
                            // Default to http when no scheme is given.
                            url = "http://" + url;
                        }
                        boolean valid = URLUtil.isValidUrl(url);

                        if (!valid) {
                            ToastUtils.show(activity, R.string.link_format_error, Toast.LENGTH_LONG);
                        } else {
                            editorView.callInsertLink(url, title, update);
                            dismissLinkDialog();
                        }
                    }
                }
            }
        });
        linkDialog.show();
    }

    private void dismissLinkDialog() {
        if (linkDialog != null) {
            linkDialog.dismiss();
        }
        linkDialog = null;
    }

    /**
     * 请求编辑器JS的与文章相关数据，包括文章标题、内容和图片加载状态，
     * 标题和内容和图片数据是异步的，受到等待状态的标记，编辑器调用完api后，
     * 会移除下相应的标记
     */

    private void pushDraftToServer(boolean publishRequested) {
        if (Logger.isDebug()) Logger.debug(TAG, "startPushDraftToServer ");

        editorView.hideKeyboard();
        waitingTitle = true;
        waitingContent = true;
        waitingImages = true;
        // Kept for publishDraftToServer and onDraftPushed, which use it to choose between
        // publishing and saving as a private note.
        this.publishRequested = publishRequested;

        editorView.callGetArticleTitle();
        editorView.callGetArticleContent();
        editorView.callGetCurrentImageStatus();
    }

    /**
     * 保存草稿调用的内部发布
     */
    private void publishDraftToServer() {
        if (Logger.isDebug()) Logger.debug(TAG, "onStartPublishDraftToServer ");
        // Each of the three replies calls this; only the last one, when no flag is left, gets past
        // this check.
        if (waitingTitle || waitingContent || waitingImages) {
            return;
        }
        // Order matters. The presenter's exit-save and exit-cancel cases come first and both leave
        // the screen; empty content and images still loading or failed then stop with a toast;
        // only after that is the draft published.
        if (draftPresenter.trySaveBeforeExit(exitPending, articleContent)) {
            // 保存草稿逻辑.
            onBackPressed();
        } else if (draftPresenter.shouldCancelSave(exitPending, articleContent)) {
            ToastUtils.show(this, R.string.action_canceled, Toast.LENGTH_SHORT);
            draftPresenter.discardDraft();
            onBackPressed();
        } else if (TextUtils.isEmpty(articleContent)) {
            ToastUtils.show(this, R.string.mei_you_nei_rong, Toast.LENGTH_SHORT);
            hideUploadingState();
        } else if (hasPendingImages(loadingImages)
                || hasPendingImages(failedImages)) {
            ToastUtils.show(this, R.string.has_img_not_all_uploaded__prompt, Toast.LENGTH_SHORT);
            hideUploadingState();
        } else {
            if (TextUtils.isEmpty(articleTitle)) {
                // 自动取时间为标题.
                articleTitle = DateUtils.formatNow();
            }
            draftPresenter.publishDraft(publishRequested, markdownMode, articleTitle, articleContent);
        }

        // Cleared after whichever branch ran, so a later save is not treated as an exit.
        exitPending = false;
    }

    @Override
    public int getImageCount() {
        return imageCount;
    }

    /**
     * Posted to the main handler by each timer tick, so each tick starts one local save.
     */
    private Runnable saveDraftRunnable = new Runnable() {
        @Override
        public void run() {
            saveDraftToLocal();
        }
    };

    /**
     * 内部保存草稿.
     * 必须请求标题
     */
    private void saveDraftToLocal() {
        if (Logger.isDebug()) Logger.debug(TAG, "startSaveDraftToLocal ");

        // Both flags must be cleared by the title and content replies before
        // onStartSaveDraftToLocal does any work.
        waitingSaveTitle = true;
        waitingSaveContent = true;
        editorView.callGetArticleTitle();
        editorView.callGetArticleContent();
    }

    /**
     * 保存需要检查在线草稿的状态
     */
    private void onStartSaveDraftToLocal() {
        // Runs only after both replies arrived. For a remote article or an online draft the title
        // is wrapped in the default_online_save_as_draft string, otherwise an empty title becomes
        // the current time. The final false differs from the true that showPublishError passes
        // after a failed private save.
        if (!waitingSaveTitle && !waitingSaveContent) {
            if (Logger.isDebug()) Logger.debug(TAG, "onStartSaveDraftToLocal ");

            String draftTitle = articleTitle;
            if (draftPresenter.hasRemoteArticle() || draftPresenter.isOnlineDraft()) {
                draftTitle = getString(R.string.default_online_save_as_draft, articleTitle);
            } else if (TextUtils.isEmpty(articleTitle)) {
                draftTitle = DateUtils.formatNow();
            }
            draftPresenter.saveDraftLocal(draftTitle, articleContent, markdownMode, false);
        }
    }

    private void handleBack() {
        editorView.hideKeyboard();
        // Set before any branch, so that a push started here is treated as an exit by
        // publishDraftToServer.
        exitPending = true;
        // Shared text always asks whether to give up. An online draft asks only when changed, and
        // otherwise is discarded and left. Any other draft is pushed as a private save when
        // changed; when unchanged it is discarded unless saved locally, and the screen closes.
        if (isShareIntent) {
            showGiveUpMenu();
        } else if (draftPresenter.isOnlineDraft()) {
            if (contentChanged) {
                showGiveUpMenu();
            } else {
                draftPresenter.discardDraft();
                onBackPressed();
            }
        } else {
            if (contentChanged) {
                pushDraftToServer(false);
            } else {
                if (!draftPresenter.isSavedLocally()) {
                    draftPresenter.discardDraft();
                }
                onBackPressed();
            }
        }
    }

    /**
     * Only the give-up item reacts, and its confirmation discards the draft and goes back. The
     * save-private item is hidden, so this menu never saves.
     */
    private void showGiveUpMenu() {
        EditorBottomMenu menu = new EditorBottomMenu(this, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int viewId = view.getId();
                if (viewId == R.id.item_give_up_editor) {
                    ConfirmDialog.show(EditorActivityV19.this,
                            getString(R.string.abort_editing),
                            getString(R.string.giveup_update_note_prompt),
                            getString(R.string.fang_qi),
                            getString(R.string.qu_xiao),
                            new ConfirmDialog.OnConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    draftPresenter.discardDraft();
                                    onBackPressed();
                                }
                            }, new ConfirmDialog.OnCancelListener() {
                                @Override
                                public void onCancel() {
                                }
                            });
                }
            }
        });
        menu.hideSavePrivateNoteItem();
        menu.showAtLocation(editorView, Gravity.BOTTOM, 0, 0);
    }

    private boolean hasPendingImages(String[] images) {
        // True only for a non-null, non-empty array whose first entry is non-empty; for example
        // {"id1"} is true, while {""} and {} are false.
        return images != null && images.length > 0 && !TextUtils.isEmpty(images[0]);
    }

    /**
     * True from onSaveInstanceState until the next onResume; onDestroy reads it.
     */
    private boolean isStateSaved = false;
    /**
     * Editor callbacks. The title, content and image replies drive both the publish flow and the
     * local-save flow through the waiting flags.
     */
    private EditorViewV19.EditorDelegate mEditorDelegate = new EditorViewV19.EditorDelegate() {

        @Override
        public void onPageLoaded(String url) {
            if (Logger.isDebug()) {
                Log.d(TAG, "mEditorDelegate onPageLoaded");
            }
        }

        @Override
        public void onInit() {

            if (Logger.isDebug()) {
                Log.d(TAG, "mEditorDelegate onInit");
            }

            // The editor is ready, so mode and theme are applied before anything loads. A
            // recreated activity reloads its saved article or draft, a fresh one calls
            // loadEmptyDraft; shared text is written after that, and content focus is delayed 300
            // ms.
            editorView.turnActiveSelectionMonitorOn();
            editorView.setMarkdownMode(markdownMode);
            editorView.setNightMode(nightMode);

            if (restoredFromState) {
                draftPresenter.loadArticle(articleId, articleDraftId);
            } else {
                draftPresenter.loadEmptyDraft();
            }

            if (isShareIntent) {
                if (!TextUtils.isEmpty(sharedTitle)) {
                    editorView.setArticleTitle(sharedTitle);
                }
                if (!TextUtils.isEmpty(sharedText)) {
                    Logger.error(TAG,"sharedTitle:" + sharedTitle + ", sharedText:" + sharedText);
                    editorView.setArticleContent(sharedText);
                }
            }

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    editorView.focusOnContent();
                }
            }, 300);

        }

        @Override
        public void onGetSelectionInfo(String elementId, int offsetY, int lineHeight, boolean hasSelection) {

            if (Logger.isDebug()) {
                Log.d(TAG, "mEditorDelegate onGetSelectionInfo " + elementId + " offsetY " + offsetY + " lineHeight " + lineHeight);
            }

            // Buttons are switched only when their clickability matches eqTitle. For example,
            // cursor in the title (true) with the button clickable (true) turns the buttons off,
            // and cursor back in content (false) with the button off (false) turns them on; in
            // every other case nothing changes.
            boolean eqTitle = editorView.isCurrentElementIdEqTitle();

            if (markdownMode) {
                boolean imageMarkdownEnable = insertImageMarkdown.isClickable();
                if (eqTitle == imageMarkdownEnable) {
                    // 光标在标题中的时候，将编辑器中相关按钮设置为不可点
                    imageMarkdownEnable = !imageMarkdownEnable;
                    insertImageMarkdown.setClickable(imageMarkdownEnable);
                    fontMarkdown.setClickable(imageMarkdownEnable);
                    linkMarkdown.setClickable(imageMarkdownEnable);
                    insertImageMarkdown.setImageResource(imageMarkdownEnable ? R.drawable.image_xiezuo_photo : R.drawable.image_xiezuo_photo_unavailable);
                    fontMarkdown.setImageResource(imageMarkdownEnable ? R.drawable.selector_icon_font_style : R.drawable.image_xiezuo_wenzi_unavailable);
                    linkMarkdown.setImageResource(imageMarkdownEnable ? R.drawable.image_xiezuo_link : R.drawable.image_xiezuo_link_unavailable);
                }
            } else {
                boolean imageRichTextEnable = insertImageRichtext.isClickable();
                if (imageRichTextEnable == eqTitle) {
                    // 光标在标题中的时候，将编辑器中相关按钮设置为不可点
                    imageRichTextEnable = !imageRichTextEnable;
                    insertImageRichtext.setClickable(imageRichTextEnable);
                    fontRichtext.setClickable(imageRichTextEnable);
                    addRichtext.setClickable(imageRichTextEnable);
                    insertImageRichtext.setImageResource(imageRichTextEnable ? R.drawable.image_xiezuo_photo : R.drawable.image_xiezuo_photo_unavailable);
                    fontRichtext.setImageResource(imageRichTextEnable ? R.drawable.selector_icon_font_style : R.drawable.image_xiezuo_wenzi_unavailable);
                    addRichtext.setImageResource(imageRichTextEnable ? R.drawable.image_editor_menu_insert : R.drawable.image_xiezuo_tianjia_unavailable);
                }
            }
        }

        @Override
        public void onGetSelectionStyles(EditorViewV19.ContentStyle contentStyle) {

            if (Logger.isDebug()) {
                Log.d(TAG, "mEditorDelegate onGetSelectionStyles " + contentStyle);
            }

            // Only rich text has style state to mirror; each icon is updated only when it differs
            // from what the editor reports.
            if (!markdownMode) { // Richtext.
                if (editorView.isBold() != boldIcon.isSelected()) {
                    boldIcon.setSelected(editorView.isBold());
                }
                if (editorView.isItalic() != italicIcon.isSelected()) {
                    italicIcon.setSelected(editorView.isItalic());
                }
                if (editorView.isStrikethrough() != strikeIcon.isSelected()) {
                    strikeIcon.setSelected(editorView.isStrikethrough());
                }
                if (editorView.isBlockQuote() != quoteIcon.isSelected()) {
                    quoteIcon.setSelected(editorView.isBlockQuote());
                }
                if (editorView.isHead1() != header1Icon.isSelected()) {
                    header1Icon.setSelected(editorView.isHead1());
                }
                if (editorView.isHead2() != header2Icon.isSelected()) {
                    header2Icon.setSelected(editorView.isHead2());
                }
                if (editorView.isHead3() != header3Icon.isSelected()) {
                    header3Icon.setSelected(editorView.isHead3());
                }
                if (editorView.isHead4() != header4Icon.isSelected()) {
                    header4Icon.setSelected(editorView.isHead4());
                }
            }
        }

        @Override
        public void onInput() {
            if (Logger.isDebug()) {
                Log.d(TAG, "mEditorDelegate onInput ");
            }
            // Read by handleBack and publishFromView; nothing in this class sets it back to false,
            // and it survives recreation through the saved state.
            contentChanged = true;
        }

        @Override
        public void onTap() {
            if (Logger.isDebug()) {
                Log.d(TAG, "mEditorDelegate onTap");
            }
        }

        @Override
        public void onTapImage(final String imageId, final String url) {
            // The image menu is only for rich text mode.
            if (!editorView.isMarkdownMode()) {
                if (Logger.isDebug()) Logger.debug(TAG, "mEditor iamge status " + editorView.imageStatus());

                // Status 1 or 2 offers delete only, status 3 offers retry choices, and any other
                // status shows no menu.
                switch (editorView.imageStatus()) {
                    case 1:
                    case 2:
                        ArrayList<ContextMenu2.MenuItem2> deleteItems = new ArrayList<>();
                        ContextMenu2.MenuItem2 deleteOnly = new ContextMenu2.MenuItem2();
                        deleteOnly.id = R.id.delete;
                        deleteOnly.title = "删除";
                        deleteItems.add(deleteOnly);
                        showContextMenu(deleteItems, new ImageMenuCallback(imageId, url));
                        break;
                    case 3:
                        ArrayList<ContextMenu2.MenuItem2> items = new ArrayList<>();
                        ContextMenu2.MenuItem2 retry, delete, reuploadCompressedImg;
                        // When originals were requested, a failed image offers retry with the
                        // original, retry with the compressed copy, and delete; otherwise it
                        // offers delete and retry.
                        if (useOriginalImage) {
                            retry = new ContextMenu2.MenuItem2();
                            retry.id = R.id.retry;
                            retry.title = "重新上传";
                            items.add(retry);
                            reuploadCompressedImg = new ContextMenu2.MenuItem2();
                            reuploadCompressedImg.id = R.id.retry_upload_compressed_img;
                            reuploadCompressedImg.title = "重新上传（压缩版）";
                            items.add(reuploadCompressedImg);
                            delete = new ContextMenu2.MenuItem2();
                            delete.id = R.id.delete;
                            delete.title = "删除";
                            items.add(delete);
                        } else {
                            delete = new ContextMenu2.MenuItem2();
                            delete.id = R.id.delete;
                            delete.title = "删除";
                            items.add(delete);
                            retry = new ContextMenu2.MenuItem2();
                            retry.id = R.id.retry;
                            retry.title = "重试";
                            items.add(retry);
                        }
                        showContextMenu(items, new ImageMenuCallback(imageId, url));
                        break;
                }
            }
        }

        @Override
        public void onTapLink(final String link, final String title) {
            if (!editorView.isMarkdownMode()) {
                // Tapping a link in rich text opens the dialog in update mode, filled with the
                // link's title and address.
                showLinkDialog(R.string.bian_ji_lian_jie, title, link, true);
            }
        }

        @Override
        public void onGetSelectionText(String text) {
            if (Logger.isDebug()) Logger.debug(TAG, "onGetSelectionText " + text);
            // The text argument is not used; the dialog's name comes from
            // editorView.getSelectedText.
            showLinkDialog(R.string.tian_jia_lian_jie, editorView.getSelectedText(), null, false);
        }

        @Override
        public void onGetImageStatus(String[] saved, String[] loading, String[] error) {
            if (Logger.isDebug()) {
                Log.d(TAG, "mEditorDelegate onGetImageStatus");
            }
            // Stored for the pending-image check in publishDraftToServer; only a reply awaited by
            // pushDraftToServer continues the publish flow.
            loadingImages = loading;
            failedImages = error;

            if (waitingImages) {
                waitingImages = false;
                publishDraftToServer();
            }
        }

        @Override
        public void onGetWordage(int wordage) {
            if (Logger.isDebug()) {
                Log.d(TAG, "onGetWordage " + wordage);
            }
            // Always stored, so that leaving preview can restore the count; the label changes only
            // outside preview, where it shows the count.
            EditorActivityV19.this.wordage = wordage;

            if (!editorView.isPreviewMode()) {
                wordageView.setText(getString(R.string.count_article_words, "" + EditorActivityV19.this.wordage));
            }
        }


        @Override
        public void onGetTitle(String title) {
            if (Logger.isDebug()) {
                Log.d(TAG, "onGetTitle " + title);
            }

            // Trimmed first, so "  Hi " is stored as "Hi" and a blank title counts as empty in the
            // later checks. One reply may continue both flows.
            articleTitle = title.trim();
            if (waitingTitle) {
                waitingTitle = false;
                publishDraftToServer();
            }

            if (waitingSaveTitle) {
                waitingSaveTitle = false;
                onStartSaveDraftToLocal();
            }
        }

        @Override
        public void onGetContent(String content) {
            if (Logger.isDebug()) {
                Log.d(TAG, "onGetContent " + content);
            }

            // Trimmed, so whitespace-only content is empty for the no-content toast in
            // publishDraftToServer.
            articleContent = content.trim();
            if (waitingContent) {
                waitingContent = false;
                publishDraftToServer();
            }

            if (waitingSaveContent) {
                waitingSaveContent = false;
                onStartSaveDraftToLocal();
            }
        }

        @Override
        public void onLog(String message) {
            // image not found collect log.
            if (!TextUtils.isEmpty(message) && message.contains("image-not-found")) {
                String url = null;
                String imageId = null;
                try {
                    String[] strMessages = message.split("\\*");
                    imageId = strMessages[1];
                    url = strMessages[2];
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (Logger.isDebug()) Logger.debug("TestIt", "image-not-found imageId " + imageId + " url " + url);
                ChecksumLogger.logImageNotFound(imageId, url, restoredFromState);
            }
        }

        //统计图片数量
        @Override
        public void onGetImagesCount(int count) {
            Logger.error("imageCounts", "______"+count);
            // Stored for getImageCount and the save-note analytics.
            imageCount = count;
        }
    };

    /**
     * The presenter is built in onCreate, so this contract setter ignores its argument.
     */
    @Deprecated
    @Override
    public void setPresenter(EditorContract.EditorPresenter presenter) {
    }

    @Override
    public void onUploadImageSuccess(String oldId, final String newUrl) {
        // Skipped once the activity is finishing or the editor is detached. The placeholder gets
        // the full url and a thumbnail sized to the screen width 200 ms later, while the image
        // count is requested at once.
        if (isActivityActive()) {
            com.obrovan.jshulib.Analytics.trackImageUploaded(this);
            final int width = DeviceUtil.getScreenWidth();
            final String smallUrl = UrlUtils.getThumbnailUrl(newUrl, width, 50);
            if (Logger.isDebug())
                Logger.debug(TAG + "upload", "onUploadImageSuccess imageId " + oldId + " thumbUrl " + smallUrl);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    editorView.callUpdateUploadingImagePlaceholder(oldId, newUrl, smallUrl, null);
                }
            }, 200);
            editorView.callGetImagesCount();
        }
    }

    @Override
    public void onUploadImageFailed(String oldId, String error) {
        if (isActivityActive()) {
            editorView.callMarkImageUploadFailed(oldId, error);
        }
    }

    @Override
    public void onUploadImagesFailed(Map<String, String> errorImageMap) {
        if (isActivityActive()) {
            // Failures are marked one after another, 50 ms apart: the first after 50 ms, the
            // second after 100 ms, and so on.
            int index = 0;
            for (final String imageId: errorImageMap.keySet()) {
                final String errorMessage = errorImageMap.get(imageId);
                index++;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        editorView.callMarkImageUploadFailed(imageId, errorMessage);
                    }
                }, index * 50);
            }
        }
    }

    @Override
    public void onUploadImageProgress(String key, String imageId, int percent) {
        // Progress goes straight to the placeholder of that image id; the key argument is used
        // only for logging.
        if (isActivityActive()) {
            Logger.debug(TAG + "uplaod", "onUploadImageProgress " + percent);
            editorView.callSetUploadingProgressOfImage(imageId, percent);
        }
    }

    @Override
    public void dismissLoading() {
        // Shows the loading dialog, without a cancel listener, for the work that follows its
        // callers.
        showLoadingDialog(null);
    }

    @Override
    public void hideUploadingState() {
        // Closes the loading dialog only while the activity is active.
        if (isActivityActive()) {
            dismissLoadingDialog();
        }
    }

    @Override
    public void onSaveDraftComplete(boolean success) {
        // Toasts use the application context, so they can still be shown while the activity is
        // finishing. Success opens the private notes and finishes only while active; failure only
        // asks the user to retry later.
        if (Logger.isDebug()) Logger.debug(TAG, "onSaveDraftComplete success " + success);
        Context context = BaseApp.getContext();
        if (success) {
            ToastUtils.show(context , context.getString(R.string.has_save_draft_auto), Toast.LENGTH_SHORT);
            if (isActivityActive()) {
                openPrivateNotes();
                finish();
            }
        } else {
            ToastUtils.show(context, context.getString(R.string.please_retry_later), Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onDraftPushed(final PublishNotes model) {
        // A null model is ignored. A paid book always asks first: confirm publishes, cancel leaves
        // the note private. Otherwise publishRequested chooses between publishing and closing
        // after a private save.
        if (model != null) {
            final Context context = BaseApp.getContext();
            boolean showConfirmDialog = model.isPaidBook();
            String noteName = model.getNoteName();

            if (showConfirmDialog) {
                confirmPaidPublish(noteName, new ConfirmDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        draftPresenter.publishModel(model);
                    }
                }, new ConfirmDialog.OnCancelListener() {
                    @Override
                    public void onCancel() {
                        ToastUtils.show(context, "已为您保存在私密文章", Toast.LENGTH_LONG);
                        openPrivateNotes();
                        finish();
                    }
                });
            } else {
                if (publishRequested) {
                    draftPresenter.publishModel(model);
                } else {
                    com.obrovan.jshulib.Analytics.trackSaveNote(BaseApp.getContext(), isShareFromApp() ? "系统分享保存" : "普通发布", "私密文章");
                    com.obrovan.jshulib.Analytics.trackSaveNoteImages(BaseApp.getContext(), isShareFromApp() ? "系统分享保存" : "普通发布", "私密文章", getImageCount());

                    ToastUtils.show(context, "已为您保存在私密文章", Toast.LENGTH_LONG);
                    openPrivateNotes();
                    finish();
                }
            }
        }
    }

    @Override
    public void onNoteSaved(long noteId, String url, boolean isPublishOperation) {

        // A publish opens the web page for the saved note and keeps the editor open; a private
        // save shows a toast, opens the private notes and finishes.
        if (isPublishOperation) {
            this.publishedPending = true;
            if (isActivityActive()) {
                Router.open(this, "mainApps/start_h5", ArticleUrls.getNoteUrl(String.valueOf(noteId)));
            }
        } else if (isActivityActive()) {
            ToastUtils.show(EditorActivityV19.this, R.string.save_private_article_success, Toast.LENGTH_LONG);
            openPrivateNotes();
            finish();
        }
    }

    @Override
    public boolean isPublishedPending() {
        return publishedPending;
    }

    public void openPrivateNotes() {
        Router.open(this, "mainApps/startPrivateNote");
    }


    @Override
    public void onPublishFailed(boolean isPublishOperation, int code, String message) {
        showPublishError(isPublishOperation, code, message);
    }

    @Override
    public void onPublishSuccess(final PublishNotes model) {
        // The success toast is shown first in every case, and a null model only finishes.
        ToastUtils.show(EditorActivityV19.this, "发布成功", Toast.LENGTH_LONG);

        if (model == null) {
            finish();
            return;
        }

        // The model's message replaces the default toasts when present. isShared selects the
        // publish branch over the private-save branch, and a shared-text launch always takes its
        // own branch.
        String msg = model.getToastMessage();
        boolean isPublishOperation = model.isShared();
        long noteId = model.getNoteId();
        notifyH5Publish(isPublishOperation, noteId);

        if (isShareIntent) {
            if (TextUtils.isEmpty(msg)) {
                ToastUtils.show(this, R.string.save_private_article_success, Toast.LENGTH_LONG);
            } else {
                ToastUtils.show(this, msg, Toast.LENGTH_LONG);
            }

            if (isActivityActive()) {
                finish();
            }
        } else if (isPublishOperation) {
            if (TextUtils.isEmpty(msg)) {
                ToastUtils.show(EditorActivityV19.this, R.string.post_article_success, Toast.LENGTH_LONG);
            } else {
                ToastUtils.show(EditorActivityV19.this, msg, Toast.LENGTH_LONG);
            }
            if (isActivityActive()) {
                // Publishing returns the note id with result 3001 to the caller, or, for a
                // shortcut launch, opens the released note instead of setting a result.
                Intent intent = new Intent();
                intent.putExtra("editor_below_19_extra_note_id", noteId);
                if (isFromShortcut) {
                    Router.open(this, "mainApps/startReleaseNote", noteId);
                } else {
                    setResult(3001, intent);
                }
                finish();
            }
        } else {
            if (TextUtils.isEmpty(msg)) {
                ToastUtils.show(EditorActivityV19.this, R.string.save_private_article_success, Toast.LENGTH_LONG);
            } else {
                ToastUtils.show(EditorActivityV19.this, msg, Toast.LENGTH_LONG);
            }

            if (isActivityActive()) {
                openPrivateNotes();
                finish();
            }
        }

        if (isActivityActive()) {
            Intent intent = new Intent();
            intent.putExtra("editor_below_19_extra_note_id", model.getNoteId());
            if (isFromShortcut) {
                Router.open(this, "mainApps/startReleaseNote", model.getNoteId());
            } else {
                setResult(3001, intent);
            }
            finish();
        }
    }

    private void notifyH5Publish(boolean isPublishOperation, long noteId) {
        // Only launches with flag 5 report here. When the presenter's source note id is not -1,
        // the server is told the new note id; the analytics event distinguishes publish from
        // private save.
        if (5 == launchFlag) {

            if (draftPresenter.getSourceNoteId() != -1) {
                CommentApi.getInstance().notifySharedNote(draftPresenter.getSourceNoteId(),
                        noteId + "", new SimpleCallback<ResponseBean>());
            }
            com.obrovan.jshulib.Analytics.trackEvent(this, isPublishOperation ? "h5_open_editor_publish_note" : "h5_open_editor_save_private_note");
        }
    }

    @Override
    public void onUpdateSuccess(final long noteId, String msg, boolean isPublishOperation) {
        Context context = BaseApp.getContext();
        // A published update returns through finishWithNoteId without the active check; a private
        // save opens the private notes only while active.
        if (isPublishOperation) {
            if (TextUtils.isEmpty(msg)) {
                ToastUtils.show(context, R.string.update_article_success, Toast.LENGTH_LONG);
            } else {
                ToastUtils.show(context, msg, Toast.LENGTH_LONG);
            }
            finishWithNoteId(noteId);
        } else {
            if (TextUtils.isEmpty(msg)) {
                ToastUtils.show(context, R.string.save_private_article_success, Toast.LENGTH_LONG);
            } else {
                ToastUtils.show(context, msg, Toast.LENGTH_LONG);
            }
            if (isActivityActive()) {
                openPrivateNotes();
                finish();
            }
        }
    }

    /**
     * Puts the note id under the extra also used by onPublishSuccess, sets result 3002 and
     * finishes.
     */
    public void finishWithNoteId(long noteId) {
        Intent intent = new Intent();
        intent.putExtra("editor_below_19_extra_note_id", noteId);
        setResult(3002, intent);
        finish();
    }


    @Override
    public void onUpdateFailed(boolean isPublishOperation, int code, String message) {
        showPublishError(isPublishOperation, code, message);
    }

    private void showPublishError(boolean isPublish, int code, String message) {
        Context context = BaseApp.getContext();
        // A failed publish only shows the message. A failed private save shows the loading dialog
        // and saves the last title and content read from the editor locally, with the final flag
        // true.
        if (isPublish) {
            if (TextUtils.isEmpty(message)) {
                message = context.getString(R.string.publish_article_failed_and_try_it_later);
            }
        } else {
            if (TextUtils.isEmpty(message)) {
                message = context.getString(R.string.save_private_article_failed);
            }
            dismissLoading();
            draftPresenter.saveDraftLocal(articleTitle, articleContent, markdownMode, true);
        }
        ToastUtils.show(context, message, Toast.LENGTH_LONG);
    }

    @Override
    public void onRequestArticleComplete(boolean success, boolean markdownMode, String title, String content) {
        // Results are ignored once the activity is finishing or detached. A failed load shows a
        // toast and finishes; a success rebinds both bars for the article's own mode before
        // filling the editor.
        if (isActivityActive()) {
            if (!success) {
                ToastUtils.show(BaseApp.getContext(), R.string.get_edit_content_fail, Toast.LENGTH_LONG);
                finish();
            } else {
                this.markdownMode = markdownMode;
                bindTopBar(this.markdownMode);
                bindToolbar(this.markdownMode);

                editorView.setMarkdownMode(markdownMode);

                editorView.setArticleTitle(TextUtils.isEmpty(title) ? "" : title);
                if (!TextUtils.isEmpty(content)) {
                    // Content that opens with an image package gets an empty paragraph in front,
                    // so the first block of the content is a paragraph.
                    if (content.startsWith("<div class=\"image-package\"><img")) {
                        content = "<p><br></p>" + content;
                    }
                    editorView.setArticleContent(content);
                } else {
                    editorView.setArticleContent("");
                }

                // A remote article or online draft is copied into a local draft as soon as it is
                // shown.
                if (draftPresenter.hasRemoteArticle() || draftPresenter.isOnlineDraft()) {
                    saveDraftToLocal();
                }

                // A paid article relabels the publish button; publishFromView then runs the paid
                // flow.
                if (draftPresenter.isPaidArticle()) {
                    publishButton.setText(R.string.publish_note_and_update_setting);
                }

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        editorView.focusOnContent();
                    }
                }, 300);

            }
        }
        if (Logger.isDebug()) Logger.debug(TAG, "onRequestArticleComplete markdownMode " + markdownMode + " title " + title);
    }

    @Override
    public void onDeleteSuccess() {
        if (isActivityActive()) {
            // Success is reported only for a delete started from the overflow menu, which sets
            // deleteRequested; the caller receives result 3003.
            if (deleteRequested) {
                ToastUtils.show(BaseApp.getContext(), getString(R.string.delete_success), Toast.LENGTH_LONG);
                setResult(3003);
                onBackPressed();
            }
        }
    }

    @Override
    public boolean isMarkdownMode() {
        return markdownMode;
    }

    @Override
    public void onDeleteFailed() {
        ToastUtils.show(BaseApp.getContext(), getString(R.string.delete_error), Toast.LENGTH_LONG);
    }

    @Override
    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean isEditable() {
        return editable;
    }

    @Override
    public boolean isShareFromApp() {
        return isShareFromApp;
    }

    public boolean isPaidNote() {
        return isPaidNote;
    }

    @Override
    public boolean isPublishPaidPending() {
        return publishPaidPending;
    }

    @Override
    public void setPaidNote(boolean isPaidNote) {
        // The snapshot keeps this value so a later notebook choice in onActivityResult can restore
        // it.
        this.isPaidNote = isPaidNote;
        this.paidNoteSnapshot = isPaidNote;
    }

    /**
     * Menu actions for one tapped image, bound to that image's id; the menu is dismissed after any
     * item.
     */
    private class ImageMenuCallback implements ContextMenu2.MenuItemListener {
        private String imageId = "";
        private String url = "";

        public ImageMenuCallback(String id, String url) {
            this.imageId = id;
            this.url = url;
        }

        @Override
        public void onItemClick(ContextMenu2.MenuItem2 menu, Dialog dialog) {
            if (menu.id == R.id.delete) {
                editorView.callRemoveImageWithID(imageId);
                // Server-side deletion runs only when the editor reports status 2 after the image
                // was removed.
                if (editorView.imageStatus() == 2) {
                    draftPresenter.deleteImage(imageId);
                }
            } else if (menu.id == R.id.retry) {
                editorView.callUnmarkImageUploadFailed(imageId);
                final ImageUploadModel model = imageModels.get(imageId);
                if (model == null) {
                    return;
                }
                // The original file is uploaded on each retry until the count reaches 3. That
                // retry raises the count to 4, marks the image failed and lets the user upload the
                // original or the compressed copy. For example, counts 0, 1 and 2 upload directly,
                // 3 shows the dialog, and 4 or more upload directly again.
                if (model.getRetryCount() != 3) {
                    model.increaseRetry();
                    draftPresenter.uploadImage(new File(model.getOriginalPath()), model.getImageId());
                } else {
                    // After repeated failures let the user choose the original or the compressed file.
                    model.increaseRetry();
                    onUploadImageFailed(imageId, "图片上传失败");
                    Analytics.trackImageUploadFailure(AppContext.getContext(), "上传失败次数超过3次");
                    ConfirmDialog.show(EditorActivityV19.this, null,
                            getString(R.string.reupload_image_fail_tip),
                            getString(R.string.reupload_image_fail_positive),
                            getString(R.string.reupload_image_fail_negative),
                            new ConfirmDialog.OnConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    draftPresenter.uploadImage(new File(model.getOriginalPath()), model.getImageId());
                                }
                            },
                            new ConfirmDialog.OnCancelListener() {
                                @Override
                                public void onCancel() {
                                    draftPresenter.uploadImage(new File(model.getCompressedPath()), model.getImageId());
                                }
                            });
                }
            } else if (menu.id == R.id.retry_upload_compressed_img) {
                // Uploads the compressed copy kept in imageModels; without a record only the
                // failed mark is removed.
                editorView.callUnmarkImageUploadFailed(imageId);
                final ImageUploadModel reUploadImageModel = imageModels.get(imageId);
                if (reUploadImageModel != null) {
                    draftPresenter.uploadImage(new File(reUploadImageModel.getCompressedPath()), reUploadImageModel.getImageId());
                }
            }
            dismissMenuDialog();
        }
    }

    private boolean isActivityActive() {
        // Finishing, or the editor having been detached in onDestroy, makes presenter callbacks
        // skip their UI work.
        return !isFinishing() && ViewCompat.isAttachedToWindow(editorView);
    }

    @Override
    public void onBackPressed() {
        // The swipe-back slide animation is set after the default back handling.
        try {
            super.onBackPressed();
            overridePendingTransition(com.sybevik.jianshu.common.R.anim.swipeback_slide_left_in,
                    com.sybevik.jianshu.common.R.anim.swipeback_slide_right_out);
        } catch (IllegalStateException e) {
            // This Activity has already saved its state
            finish();
        }
    }
}
