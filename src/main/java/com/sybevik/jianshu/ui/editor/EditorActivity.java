/*
 * Runs a note editor screen whose text lives in an EditorWebView, for new notes, text shared from
 * other apps, local drafts and notes already on the server. The static start helpers open it only
 * when the device is online and the editor's native library file is present, and readIntentExtras
 * or restoreState then picks the EditMode and the starting EditorBody. Each save starts by setting
 * pendingAction and asking the web view for its title and content, and onGetContentAndTitle then
 * sends the note to the server or queues a local draft save on a single-thread executor. Inserted
 * images appear at once from local files and are then uploaded in two steps, with progress,
 * failure marks and cancellation. The body, its local row id and the localCopyDeleted flag are
 * shared between the UI thread, network callbacks and the draft thread, so changes to the row id
 * and the final row delete in onDestroy take a lock on the activity.
 */
package com.sybevik.jianshu.ui.editor;

import a.ae;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sybevik.jianshu.api.NetworkChecker;
import com.sybevik.jianshu.common.AppContext;
import com.sybevik.jianshu.common.base.activity.BaseActivity;
import com.sybevik.jianshu.common.base.dialog.ConfirmDialog;
import com.sybevik.jianshu.common.base.dialog.ConfirmDialog2;
import com.sybevik.jianshu.common.base.dialog.ListDialog;
import com.sybevik.jianshu.common.event.model.RefreshEvent;
import com.sybevik.jianshu.common.util.ConnectivityUtil;
import com.sybevik.jianshu.common.util.DraftUtil;
import com.sybevik.jianshu.common.util.FastClickUtils;
import com.sybevik.jianshu.common.util.ImagePicker;
import com.sybevik.jianshu.common.util.ShortcutHelper;
import com.sybevik.jianshu.common.util.ToastUtils;
import com.sybevik.jianshu.common.view.ViewUtil;
import com.sybevik.jianshu.common.widget.dialog.LinkDialogCallbacks;
import com.sybevik.jianshu.common.widget.dialog.LoadingDialog;
import com.sybevik.jianshu.core.account.LoginChecker;
import com.sybevik.jianshu.core.db.dao.NoteDao;
import com.sybevik.jianshu.core.http.CommentApi;
import com.sybevik.jianshu.core.http.callback.SimpleCallback;
import com.sybevik.jianshu.core.http.config.ApiEndpoints;
import com.sybevik.jianshu.core.http.models.EditorBody;
import com.sybevik.jianshu.core.http.models.PublishNotes;
import com.sybevik.jianshu.core.http.models.ResponseBean;
import com.sybevik.jianshu.core.http.models.editor.ImageTokenEntity;
import com.sybevik.jianshu.jseditor.R;
import com.sybevik.jianshu.json.JsonUtil;
import com.sybevik.jianshu.ui.editor.widget.dialog.LinkDialog;
import com.sybevik.jianshu.widget.EditorBottomMenu;
import com.sybevik.jianshu.widget.EditorHorizontalScrollView;
import com.sybevik.jianshu.widget.EditorWebView;
import com.sybevik.jianshu.widget.SimpleListPopMenu;
import com.sybevik.jianshu.widget.window.support.ListPopupWindow;
import com.obrovan.jshulib.Analytics;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jianshu.foundation.bus.EventBus;
import jianshu.foundation.router.Router;
import jianshu.foundation.util.AppPreferences;
import jianshu.foundation.util.DeviceUtil;
import jianshu.foundation.util.Logger;
import jianshu.foundation.util.Theme;
import jianshu.foundation.util.UrlUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writing notes here
 */
public class EditorActivity extends BaseActivity {

    /**
     * Request code for the notebook picker; onActivityResult reads the chosen notebook id and name
     * from the returned extras and sets notebookChanged.
     */
    public static final int REQUEST_CODE_EDIT_NOTEBOOK = 2190;
    /**
     * When the screen started with this request code returns RESULT_OK, onActivityResult passes
     * RESULT_OK on as this activity's own result.
     */
    private static final int REQ_CODE_PUBLISHING_SETTING = 2320;

    /**
     * onActivityResult does not read a path from the returned intent for this code; it gets the
     * file from ImagePicker.createCameraFile.
     */
    public static final int REQ_CODE_CAMERA = 2002;
    /**
     * For this code the image path is taken from the returned intent through
     * ImagePicker.getPathFromIntent.
     */
    private static final int REQ_CODE_GALLERY = 2003;

    /**
     * Saved-state key for the local row id (body._id), read back in restoreState.
     */
    private static final String EDITOR_BODY_ID = "editor_body_id";
    /**
     * Despite its name this key is only used in the saved-state bundle, where it holds
     * EditMode.name().
     */
    private static final String INTENT_EXTRA_EDITOR_MODE = "from";
    /**
     * Result extra carrying the server note id after a successful publish or update.
     */
    public static final String EDITOR_NOTE_ID_RESULT = "editor_below_19_extra_note_id";

    /**
     * Returns whether the editor library is installed, not whether the screen opened: offline with
     * the library present it returns true and starts nothing. The title and text extras make
     * readIntentExtras treat the launch as shared content, and startActivity is used so no result
     * comes back.
     */
    public static boolean startWithSharedContent(Activity act, String sharedTitle, String sharedText) {
        boolean isEditorInstalled = isEditorLibraryInstalled();
        if (!NetworkChecker.isOffline() && isEditorInstalled) {
            Intent intent = new Intent(act, EditorActivity.class);
            intent.putExtra(Intent.EXTRA_TITLE, sharedTitle);
            intent.putExtra(Intent.EXTRA_TEXT, sharedText);
            act.startActivity(intent);
        }
        return isEditorInstalled;
    }

    /**
     * Starts an empty editor for result with request code 2170; with no id extras readIntentExtras
     * picks EditMode.NEW.
     */
    public static boolean startNew(Activity act) {
        boolean isEditorInstalled = isEditorLibraryInstalled();
        if (!NetworkChecker.isOffline() && isEditorInstalled) {
            Intent intent = new Intent(act, EditorActivity.class);
            act.startActivityForResult(intent, 2170);
        }
        return isEditorInstalled;
    }

    /**
     * @param shared whether the note is public
     */
    public static boolean startEdit(Activity act, long note_id, boolean shared) {
        // Opens a server note for editing; the return value follows the same rule as startNew.
        boolean isEditorInstalled = isEditorLibraryInstalled();
        if (!NetworkChecker.isOffline() && isEditorInstalled) {
            Intent intent = new Intent(act, EditorActivity.class);
            // readIntentExtras reads these two keys: a note id other than -1 selects UPDATE or
            // PRIVATE, depending on this flag.
            intent.putExtra("article_id", note_id);
            intent.putExtra("KEY_BOOLEAN", shared);
            act.startActivityForResult(intent, 2170);
        }
        return isEditorInstalled;
    }

    /**
     * db_id is a local row id; readIntentExtras loads that row from NoteDao and uses Draft mode.
     */
    public static boolean startDraft(Activity act, long db_id) {
        boolean isEditorInstalled = isEditorLibraryInstalled();
        if (!NetworkChecker.isOffline() && isEditorInstalled) {
            Intent intent = new Intent(act, EditorActivity.class);
            intent.putExtra("db_id", db_id);
            act.startActivityForResult(intent, 2170);
        }
        return isEditorInstalled;
    }

    /**
     * Null until readIntentExtras or restoreState runs, both of which happen after initView in
     * onCreate.
     */
    private EditMode editMode;
    private String sharedTitle;
    private String sharedText;
    /**
     * True when the launch intent carried a non-empty shared title or text; the main button then
     * saves privately and the back key shows showExitMenu.
     */
    private boolean isSharedIntent;
    /**
     * Set just before each callGetContentAndTitle call so onGetContentAndTitle knows what to do
     * with the content it receives; the network callbacks set it back to NULL when their requests
     * complete.
     */
    private SaveAction pendingAction = SaveAction.NULL;
    private EditorWebView webView;
    /**
     * Working copy of the note, replaced wholesale by restoreState, the Draft branch of
     * readIntentExtras, loadNoteContent and submitNote. The draft thread reads it inside
     * synchronized(EditorActivity.this), so submitNote swaps it under that lock.
     */
    private EditorBody body = new EditorBody();
    private LoadingDialog loadingDialog;
    private AppCompatCheckBox shortcutCheckBox;
    private boolean isNightMode = false;
    private boolean isFromShortcut = false;
    /**
     * Only chooses which analytics event name is sent after a save.
     */
    private boolean isSharedFromSystem = false;
    /**
     * Last image count reported by the web view through onGetImagesCount; sent as the value of the
     * publish analytics events.
     */
    private int imageCount = 0;

    /**
     * One worker thread, so queued draft saves run one after another in queue order; onDestroy
     * shuts it down and onGetContentAndTitle stops queuing after that.
     */
    private ExecutorService saveExecutor = Executors.newSingleThreadExecutor();


    /**
     * NEW has no ids, Draft comes from a local row, UPDATE and PRIVATE come from a server note id
     * with the shared flag true or false.
     */
    public enum EditMode {
        NEW, Draft, UPDATE, PRIVATE
    }

    /**
     * NULL means no save is pending, and onGetContentAndTitle then only stores the title and
     * content.
     */
    public enum SaveAction {
        PUBLISH, SAVE_TO_PRIVATE, SAVE_TO_DRAFT, NULL
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme must be set before setContentView so the inflated layout picks up the night or
        // day styles.
        isNightMode = AppPreferences.getThemeMode()== Theme.ThemeMode.NIGHT;
        //switch the theme
        if(isNightMode){
            setTheme(R.style.ThemeNightOpaque);
        }else{
            setTheme(R.style.ThemeDayOpaque);
        }
        // Cleared in onDestroy unless the activity is only being recreated after
        // onSaveInstanceState.
        DraftUtil.setEditing(this, true);// mark the activity as being edited
        if (Logger.isEnabled()) {
            Logger.debug(this, "native lib dir = " + getApplicationInfo().nativeLibraryDir);
        }

        setContentView(R.layout.activity_editor);

        // Without a login the activity backs out before initView, so webView stays null; onDestroy
        // checks for that.
        boolean isLogin = LoginChecker.isLoggedIn();
        if (!isLogin) {
            ToastUtils.show(this, R.string.not_login, Toast.LENGTH_SHORT);
            onBackPressed();
            return;
        }

        // initView runs before the mode is known, so it cannot rely on editMode; readIntentExtras
        // later relabels the buttons for shared content.
        initView();

        // A fresh start reads the launch intent; a recreated activity reloads its mode and local
        // row from the bundle instead.
        if (savedInstanceState == null) {
            readIntentExtras();
        } else {
            restoreState(savedInstanceState);
        }

        // The prompt is marked as shown as soon as it is scheduled, so it does not come back on
        // later launches even if the activity closes within the one-second delay; confirming leads
        // on to showShortcutPrompt.
        if(DraftUtil.shouldShowShortcutPrompt()){
            (new Handler()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    ConfirmDialog.show(EditorActivity.this, null,
                        getString(R.string.create_edit_shotcut_msg),
                        getString(R.string.shi), getString(R.string.fou),
                        new ConfirmDialog.OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                showShortcutPrompt();
                            }
                        }, new ConfirmDialog.OnCancelListener() {
                            @Override
                            public void onCancel() {
                                ToastUtils.show(EditorActivity.this,
                                    getString(R.string.cancel_edit_shotcut_msg));
                            }
                        });
                }
            }, 1000);
            DraftUtil.markShortcutPromptShown();
        }

    }

    /**
     * Binds the toolbar and style views and sets up the web view. At this point editMode is still
     * null, so the else branch sets the publish label.
     */
    @Override
    protected void initView() {
        styleBar = (ViewGroup)findViewById(R.id.editor_style_bar);
        styleMenuScroll = (EditorHorizontalScrollView)findViewById(R.id.hscroll_style_menu);
        styleMenuScroll.setOnScrollToEdgeListener(scrollEdgeListener);
        styleMenuArrow = (ImageView)findViewById(R.id.img_style_menu_scroll);
        // The tag mirrors the drawable now shown, because onMyClick reads it back to decide which
        // way to scroll the style menu.
        styleMenuArrow.setImageResource(R.drawable.image_orange_right_arrow);
        styleMenuArrow.setTag(R.drawable.image_orange_right_arrow);
        editOperationText = (TextView)findViewById(R.id.text_edit_opration);
        editOperationTextBottom = (TextView)findViewById(R.id.text_edit_opration1);
        optionMenuIcon = (ImageView)findViewById(R.id.img_opt_menu);
        undoIcon = (ImageView)findViewById(R.id.img_opt_undo);
        redoIcon = (ImageView)findViewById(R.id.img_opt_redo);
        boldIcon = (ImageView)findViewById(R.id.editor_style_bold);
        italicIcon = (ImageView)findViewById(R.id.editor_style_italic);
        strikethroughIcon = (ImageView)findViewById(R.id.editor_style_strikethrough);
        quoteIcon = (ImageView)findViewById(R.id.editor_style_quote_block);
        header1Icon = (ImageView)findViewById(R.id.editor_style_header1);
        header2Icon = (ImageView)findViewById(R.id.editor_style_header2);
        header3Icon = (ImageView)findViewById(R.id.editor_style_header3);
        header4Icon = (ImageView)findViewById(R.id.editor_style_header4);

        initWebView();

        if (editMode == EditMode.UPDATE) {
            editOperationText.setText(R.string.update);
            editOperationTextBottom.setText(R.string.update);
        } else {
            editOperationText.setText(R.string.fa_bu);
            editOperationTextBottom.setText(R.string.fa_bu);
        }

        // The arrow check is delayed so the style menu has been measured.
        updateScrollArrowVisibility();
    }

    /**
     * After 500 ms on the main looper, compares the style menu's measured width with the screen
     * width. A width of 0 (not yet laid out) or a width wider than the screen keeps the arrow
     * visible; for example a 700 px menu on a 1080 px screen hides it.
     */
    private void updateScrollArrowVisibility() {
        Handler arrowHandler = new Handler(Looper.getMainLooper());
        arrowHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                View styleMenuContainer = findViewById(R.id.linear_style_menu);
                final int width = styleMenuContainer.getWidth();
                if (width != 0 && width <= DeviceUtil.getScreenWidth()) {
                    styleMenuArrow.setVisibility(View.GONE);
                } else {
                    styleMenuArrow.setVisibility(View.VISIBLE);
                }
            }
        }, 500);
    }

    /**
     * Keeps the arrow pointing away from the edge just reached, and updates the tag so the click
     * handler in onMyClick scrolls the opposite way next time.
     */
    private EditorHorizontalScrollView.OnScrollToEdgeListener scrollEdgeListener = new EditorHorizontalScrollView.OnScrollToEdgeListener() {
        @Override
        public void onScrollToLeftEdge() {
            styleMenuArrow.setImageResource(R.drawable.image_orange_right_arrow);
            styleMenuArrow.setTag(R.drawable.image_orange_right_arrow);
        }

        @Override
        public void onScrollToRightEdge() {
            styleMenuArrow.setImageResource(R.drawable.image_orange_left_arrow);
            styleMenuArrow.setTag(R.drawable.image_orange_left_arrow);
        }
    };

    /**
     * Registering the delegate routes every web-view callback, including onInit which loads the
     * note, to webViewDelegate.
     */
    private void initWebView() {
        webView = (EditorWebView)findViewById(R.id.webview_editor_content);
        webView.initial(this, isNightMode);
        webView.setDelegate(webViewDelegate);
    }

    /**
     * Shows or hides the whole formatting bar; callers pass the selection state or the option menu
     * icon's selected state.
     */
    private void setStyleBarVisible(boolean visible) {
        if (visible) {
            styleBar.setVisibility(View.VISIBLE);
        } else {
            styleBar.setVisibility(View.GONE);
        }
    }

    /**
     * Used for new notes and drafts under both PUBLISH and SAVE_TO_PRIVATE; body.shared, set by
     * the caller, decides whether the note is public. Nothing is sent when the title or content is
     * blank, and the loading dialog cannot be cancelled while the request runs.
     */
    private void publishNote() {

        if (validateTitleAndContent(body.title, body.content, true)) {

            ShortcutHelper.prepareView(this, webView, false);

            loadingDialog = new LoadingDialog(this);
            loadingDialog.show();
            loadingDialog.setCancelable(false);
            sendPublishRequest();
        }
    }

    /**
     * Posts the publish parameters built from body and handles the reply in the callback below.
     */
    private void sendPublishRequest() {

        CommentApi.getInstance().publishNote(body.getPublishPostParams(), new SimpleCallback<PublishNotes>() {

            @Override
            public void onSuccess(PublishNotes model) {
                handlePublishResult(model);
            }

            public void handlePublishResult(PublishNotes model) {

                    // Success needs a returned note and a positive note id; anything else is
                    // reported as a failed save with the default message.
                    if (model != null && model.getNoteId() > 0) {
                        showSaveResult(true, "");

                        Intent intent = new Intent();
                        intent.putExtra(EDITOR_NOTE_ID_RESULT, model.getNoteId());
                        //shared == true means public
                        if (body.shared) {
                            // The result code tells the caller the visibility: 3001 for a public
                            // note, 3004 for a private one, both with the new note id.
                            setResult(3001, intent);
                        } else {
                            setResult(3004, intent);
                        }

                        // When saving to private, the local copy is deleted first. The activity
                        // opens the private note list when that delete completes and finishes
                        // when it ends, which is why finish() below skips this case.
                        if (pendingAction == SaveAction.SAVE_TO_PRIVATE) {
                            NoteDao.deleteAsync(body._id, new io.reactivex.e.a_2() {
                                @Override
                                public void b(Object value) {
                                }

                                @Override
                                public void a(Throwable e) {
                                    finish();
                                }

                                @Override
                                public void y_() {
                                    Router.open(EditorActivity.this, "mainApps/startPrivateNote");
                                    finish();
                                }
                            });
                        }

                        //send success statistics
                        if(body.shared) {//公开文章
                            if(isSharedFromSystem){
                                Analytics.trackEvent(EditorActivity.this, "系统分享保存", "公开文章");
                                Analytics.trackEventWithValue(EditorActivity.this, "系统分享保存", "公开文章", imageCount);
                            }else {
                                Analytics.trackEvent(EditorActivity.this, "普通发布", "公开文章");
                                Analytics.trackEventWithValue(EditorActivity.this, "普通发布", "公开文章", imageCount);
                            }
                        }else {//私密文章
                            if(isSharedFromSystem){
                                Analytics.trackEvent(EditorActivity.this, "系统分享保存", "私密文章");
                                Analytics.trackEventWithValue(EditorActivity.this, "系统分享保存", "私密文章", imageCount);
                            }else {
                                Analytics.trackEvent(EditorActivity.this, "普通发布", "私密文章");
                                Analytics.trackEventWithValue(EditorActivity.this, "普通发布", "私密文章", imageCount);
                            }
                        }


                        // keep the activity temporarily
                        if (pendingAction != SaveAction.SAVE_TO_PRIVATE) {
                            finish();
                        }
                    } else {
                        showSaveResult(false, "");
                    }

                    // Posted after failures too, so listeners refresh either way.
                    EventBus.getDefault().post(new RefreshEvent(1));

            }

            @Override
            public void onFailure(int code, String msg) {
                showSaveResult(false, msg);
            }

            @Override
            public void onCompleted() {
                // Back to idle, so later content callbacks only store the title and content until
                // another action is set.
                pendingAction = SaveAction.NULL;
                loadingDialog.dismiss();
            }
        });

    }

    /**
     * Chooses the toast from pendingAction and editMode, so it must run while pendingAction still
     * holds the action being saved. It also sets body.shared as a side effect. A null or empty
     * errorMsg falls back to a string resource; for example PUBLISH in UPDATE mode with an empty
     * message shows update_edit_content_fail. SAVE_TO_DRAFT is silent, as are mode pairs with no
     * case, such as SAVE_TO_PRIVATE in UPDATE mode.
     */
    private void showSaveResult(boolean success, String errorMsg) {
        switch (pendingAction) {
            case PUBLISH:
                body.shared = true;
                switch (editMode) {

                    case Draft:
                    case NEW:
                        if (success) {
                            ToastUtils.show(this, R.string.send_note_success, -1);
                        } else {
                            if (TextUtils.isEmpty(errorMsg)) {
                                ToastUtils.show(this, R.string.send_note_failure, -1);
                            } else {
                                ToastUtils.show(this, errorMsg);
                            }
                        }
                        break;

                    case UPDATE:
                        if (success) {
                            ToastUtils.show(this, R.string.update_edit_content_success, -1);
                        } else {
                            if (TextUtils.isEmpty(errorMsg)) {
                                ToastUtils.show(this, R.string.update_edit_content_fail, -1);
                            } else {
                                ToastUtils.show(this, errorMsg);
                            }
                        }
                        break;

                    case PRIVATE:
                        if (success) {
                            ToastUtils.show(this, R.string.send_note_success, -1);
                        } else {
                            if (TextUtils.isEmpty(errorMsg)) {
                                ToastUtils.show(this, R.string.send_note_failure, -1);
                            } else {
                                ToastUtils.show(this, errorMsg);
                            }
                        }
                        break;
                }

                break;
            case SAVE_TO_DRAFT:
                break;
            case SAVE_TO_PRIVATE:
                body.shared = false;
                switch (editMode) {

                    case Draft:
                    case NEW:
                        if (success) {
                            ToastUtils.show(this, R.string.save_note_success, -1);
                        } else {
                            if (TextUtils.isEmpty(errorMsg)) {
                                ToastUtils.show(this, R.string.save_note_fail, -1);
                            } else {
                                ToastUtils.show(this, errorMsg);
                            }
                        }
                        break;

                    case PRIVATE:
                        if (success) {
                            ToastUtils.show(this, R.string.save_note_success, -1);
                        } else {
                            if (TextUtils.isEmpty(errorMsg)) {
                                ToastUtils.show(this, R.string.save_note_fail, -1);
                            } else {
                                ToastUtils.show(this, errorMsg);
                            }
                        }
                        break;
                }

                break;
        }
    }

    /**
     * 验证标题和内容
     *
     * @param isToast 是否自动提示
     * @return true表示验证成功，false表示验证失败
     */
    private boolean validateTitleAndContent(String title, String content, boolean isToast) {
        // Whitespace-only text counts as empty. The title is checked first, so with both fields
        // empty only the missing-title toast appears.
        if (title == null || title.trim().equals("")) {
            if (isToast) ToastUtils.show(this, R.string.mei_you_biao_ti, -1);
            return false;
        }

        if (content == null || content.trim().equals("")) {
            if (isToast) ToastUtils.show(this, R.string.mei_you_nei_rong, -1);
            return false;
        }

        return true;
    }

    /**
     * Handles the bottom menu opened by the back key. Giving up calls onBackPressed directly,
     * which does not go through onKeyDown, so the menu is not shown again.
     */
    private View.OnClickListener bottomMenuListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            if (viewId == R.id.item_give_up_editor) {
                ConfirmDialog.show(EditorActivity.this, getString(R.string.abort_editing), getString(R.string.giveup_update_note_prompt),
                        getString(R.string.fang_qi), getString(R.string.qu_xiao),
                        new ConfirmDialog.OnConfirmListener() {

                            @Override
                            public void onConfirm() {
                                onBackPressed();
                            }

                        }, new ConfirmDialog.OnCancelListener() {
                            @Override
                            public void onCancel() {

                            }
                        });
            } else if (viewId == R.id.item_save_to_private_note) {
                // The private save itself happens later in onGetContentAndTitle, once the web view
                // has returned the current text.
                pendingAction = SaveAction.SAVE_TO_PRIVATE;
                webView.callGetContentAndTitle(true);
            }
        }
    };

    /**
     * Positions match the order of the three items in the insert menu built in onMyClick: 0
     * inserts a divider, 1 opens the add-link dialog, 2 opens the image picker. Focusing the
     * content first makes the insert land in the body rather than the title.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            webView.focusOnContent();
            switch (position) {
                case 0:
                    webView.callInsertRuleLine();
                    break;
                case 1:
                    showLinkDialog(R.string.tian_jia_lian_jie, null, null, true);
                    break;
                case 2:
                    ImagePicker.pickImage(EditorActivity.this);
                    break;
            }
        }
    };

    private EditorWebView.WebViewDelegate webViewDelegate = new EditorWebView.WebViewDelegate() {
        @Override
        public void onPageLoaded(String result) {
            Logger.info(this, "--onPageLoaded-- " + result);
        }

        @Override
        public void onInit() {

            Logger.info(this, " --onInit-- ");

            // Runs once the web page's editor has reported itself ready, which is the earliest
            // point at which content can be pushed into it.
            webView.turnActiveSelectionMonitorOn();

            // NEW sets the note type from the writing-mode preference (RICH_TEXT gives plain,
            // anything else markdown) before loading, UPDATE and PRIVATE fetch the note from the
            // server, and Draft shows the row read from the database.
            switch (editMode) {

                case NEW:
                    if (body != null) {
                        AppPreferences.WritingMode writingMode = AppPreferences.getWritingMode(EditorActivity.this);
                        if (writingMode == AppPreferences.WritingMode.RICH_TEXT) {
                            body.note_type = EditorBody.NOTE_TYPE.plain;
                        } else {
                            body.note_type = EditorBody.NOTE_TYPE.markdown;
                        }
                        loadEditorBody(body);
                    }
                    break;

                case UPDATE:
                case PRIVATE:
                    if (body != null)
                        loadNoteContent(body.id);
                    break;

                case Draft:
                    if (body != null)
                        loadEditorBody(body);
                    break;
            }


            // Applied after the mode-specific load, so the shared title and text take the place of
            // the empty new note.
            if (isSharedIntent) {
                if (!TextUtils.isEmpty(sharedTitle))
                    webView.setTitle(sharedTitle);
                if (!TextUtils.isEmpty(sharedText)) {
                    if (Logger.isEnabled()) {
                        Logger.debug(this, "sharedTitle:" + sharedTitle + ", sharedText:" + sharedText);
                    }
                    webView.setContent(sharedText);
                }
            }

        }

        @Override
        public void onInput() {
            // Every edit queues a draft save: the returned content flows through
            // onGetContentAndTitle to saveDraftTask on the executor.
            pendingAction = SaveAction.SAVE_TO_DRAFT;
            webView.callGetContentAndTitle(false);
        }

        @Override
        public void onTap() {

            // Links and images are only edited through dialogs in rich text mode; in markdown mode
            // a tap does nothing here.
            if (webView.isLink() && !webView.isMarkdownMode()) {
                showLinkDialog(R.string.bian_ji_lian_jie, webView.linkTitle(), webView.linkURL(), false);
            } else if (webView.isImage() && !webView.isMarkdownMode()) {
                String[] menuNames = null;
                // Statuses 1 and 2 offer only delete, status 3 also offers retry, and any other
                // status shows no menu. Deleting a status 2 image also records its id in
                // cancelledImageIds, which the running upload's cancel check in uploadToQiniu
                // reads.
                switch (webView.imageStatus()) {
                    case 1:
                    case 2:
                        menuNames = new String[]{getString(R.string.shan_chu)};
                        break;
                    case 3:
                        menuNames = new String[]{getString(R.string.shan_chu), getString(R.string.retry)};
                        break;
                    default:
                        menuNames = null;
                        break;
                }

                if (menuNames != null) {
                    final ListDialog listDialog = new ListDialog(EditorActivity.this, menuNames, new ListDialog.ItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            Logger.info(this, "--onItemClick-- " + position);
                            switch (position) {
                                case 0:
                                    webView.callRemoveImageWithID(webView.imageID());
                                    Logger.info(EditorActivity.this, " imageID = " + webView.imageID());
                                    if (webView.imageStatus() == 2) {
                                        if (cancelledImageIds == null) {
                                            cancelledImageIds = new ArrayList<String>();
                                        }
                                        cancelledImageIds.add(webView.imageID());
                                        Logger.warn(EditorActivity.this, "cancelImgIds = " + String.valueOf(cancelledImageIds));
                                    }
                                    break;

                                case 1:
                                    webView.callUnmarkImageUploadFailed(webView.imageID());
                                    String imgUrl = webView.imageURL();
                                    Logger.info(EditorActivity.this, "img url = " + imgUrl);
                                    imgUrl = imgUrl.replaceFirst("file://", "");
                                    File file = new File(imgUrl);
                                    // Retry reuses the same image id, so the new upload updates
                                    // the same element in the page.
                                    uploadImage(file, webView.imageID());
                                    break;
                            }
                        }
                    });
                    listDialog.show();
                }
            }
        }

        @Override
        public void onGetImageStatus(String[] uploadedImageList, String[] uploadingImageList, String[] failedImageList) {
            Logger.info(this, " --onGetImageStatus-- ");
        }

        @Override
        public void onGetTitle(String title) {

            Logger.info(this, " --onGetTitle-- " + title);

        }

        @Override
        public void onGetContent(String content) {
            Logger.info(this, " --onGetContent-- " + content);
        }

        @Override
        public void onGetContentAndTitle(String content, String title, boolean hasUploadingImages) {
            // Central dispatch for saves: every save path asks the web view for its text and ends
            // here, with pendingAction telling which save to run.
            if (Logger.isEnabled()) {
                Logger.verbose(this, " --onGetContentAndTitle-- request_for " + pendingAction + " title = " + title + "   " + hasUploadingImages + "   \n content = " + content);
            }

            // Stored before the action check so body always holds the latest text, even when no
            // save is pending.
            body.title = title;
            body.content = content;

            if (pendingAction != null && pendingAction != SaveAction.NULL) {

                // While images are still uploading the save is held back and a notice is shown;
                // pendingAction is left as it was.
                if (hasUploadingImages && !webView.isImagesUploaded()) {
                    ConfirmDialog2 dialog = new ConfirmDialog2(EditorActivity.this, 1);
                    dialog.setTitleRes(R.string.ti_shi).setMessageRes(R.string.has_img_not_all_uploaded__prompt);
                    dialog.show();
                } else {
                    switch (pendingAction) {
                        case PUBLISH:
                            // Inside this branch pendingAction is PUBLISH, so server notes go to
                            // submitNote(2); the SAVE_TO_PRIVATE branch below sends submitNote(3).
                            body.shared = true;
                            switch (editMode) {
                                case NEW:
                                    publishNote();
                                    break;

                                case UPDATE:
                                case PRIVATE:
                                    if (pendingAction == SaveAction.SAVE_TO_PRIVATE) {
                                        submitNote(3);
                                    } else if (pendingAction == SaveAction.PUBLISH) {
                                        submitNote(2);
                                    }
                                    break;

                                case Draft:
                                    // A draft that already has a server id (not -1) asks before
                                    // publishing while the prompt preference allows it; the
                                    // negative button only turns the prompt off and does not
                                    // publish.
                                    if (body.id != -1 && DraftUtil.shouldPromptPublish(EditorActivity.this)) {
                                        final ConfirmDialog2 dialog = new ConfirmDialog2(EditorActivity.this, 2);
                                        dialog.setTitle(R.string.ti_shi);
                                        dialog.setMessageRes(R.string.prompt_publish_draft);
                                        dialog.setPositiveButton(R.string.fa_bu).setPositiveListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dialog.dismiss();
                                                publishNote();
                                            }
                                        });
                                        dialog.setNegativeButton(R.string.bu_zai_ti_xing).setNegativeListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                DraftUtil.setPublishPromptEnabled(EditorActivity.this, false);
                                            }
                                        });
                                        dialog.show();
                                    } else {
                                        publishNote();
                                    }
                                    break;
                            }
                            break;

                        case SAVE_TO_PRIVATE:
                            body.shared = false;
                            switch (editMode) {

                                // New notes and drafts are created through the same publish
                                // request as PUBLISH, but with body.shared now false.
                                case NEW:
                                    publishNote();
                                    break;
                                case UPDATE:
                                case PRIVATE:
                                    if (pendingAction == SaveAction.SAVE_TO_PRIVATE) {
                                        submitNote(3);
                                    } else if (pendingAction == SaveAction.PUBLISH) {
                                        submitNote(2);
                                    }
                                    break;

                                case Draft:
                                    publishNote();
                                    break;
                            }
                            break;

                        case SAVE_TO_DRAFT:
                            // After onDestroy has shut the executor down, execute would throw, so
                            // the check skips saves that arrive late.
                            if (!saveExecutor.isShutdown()) {
                                saveExecutor.execute(saveDraftTask);
                            }
                            break;
                    }
                }
            }

        }

        @Override
        public void onGetSelectionInfo() {
            Logger.info(this, " --onGetSelectionInfo-- ");
        }

        @Override
        public void onGetSelectionStyles() {
            Logger.info(this, " --onGetSelectionStyles-- ");

            // Each selection update refreshes the style icons and the insert and option icons from
            // the web view's current state.
            updateStyleButtons();
            updateInsertButtonVisibility();

        }

        @Override
        public void onSelectionChanged(boolean rangeSelected) {
            Logger.info(this, " --onSelectionChanged-- " + rangeSelected);
            // A range selection always shows the style bar; otherwise the bar follows the option
            // menu icon's toggled state.
            if (rangeSelected) {
                setStyleBarVisible(rangeSelected);
            } else {
                setStyleBarVisible(optionMenuIcon.isSelected());
            }
        }

        @Override
        public void onGetImagesCount(int count) {
            // Kept for the analytics value sent after a publish; uploadToQiniu asks for a fresh
            // count after each image is uploaded.
            imageCount = count;
        }
    };

    /**
     * FastClickUtils drops rapid repeat taps, so a double tap on publish cannot start two
     * requests.
     */
    @Override
    public void onMyClick(View v) {
        if (!FastClickUtils.isFastClick()) {
            int vid = v.getId();
            if (vid == R.id.img_opt_menu) {
                // The selected state is the stored toggle for the style bar; onSelectionChanged
                // reads it back when a selection collapses.
                v.setSelected(!v.isSelected());
                setStyleBarVisible(v.isSelected());
            } else if (vid == R.id.img_opt_undo) {
                webView.callUndo();
            } else if (vid == R.id.img_opt_redo) {
                webView.callRedo();
            } else if (vid == R.id.img_opt_insert) {
                final ListPopupWindow menu;
                // The insert menu only opens when the cursor is not in the title field.
                if (webView.getCurrentFieldType() != EditorWebView.FIELD_TYPE.TITLE) {
                    menu = SimpleListPopMenu.getListPopupMenu(this, v,
                            new int[]{R.string.insert_divider_line, R.string.insert_link, R.string.insert_img},
                            new int[]{R.drawable.image_xiezuo_fengexian, R.drawable.image_xiezuo_url, R.drawable.image_xiezuo_img},
                            itemClickListener);
                    menu.show();
                }
            } else if (vid == R.id.img_more) {
                // The menu is built from string ids. Plain notes get save-private and
                // choose-notebook, markdown adds preview, and UPDATE or PRIVATE appends delete.
                // For example a markdown note in UPDATE mode gets four items with delete at index
                // 3, and the click handler maps each position back through finalStrRes.
                int[] strRes = null;
                if (body.note_type == EditorBody.NOTE_TYPE.plain) {
                    strRes = new int[]{R.string.save_to_prviate_note, R.string.xuan_ze_wen_ji};
                } else {
                    strRes = new int[]{R.string.save_to_prviate_note, R.string.xuan_ze_wen_ji, R.string.preview};
                }

                if (editMode == EditMode.UPDATE || editMode == EditMode.PRIVATE) {
                    strRes = Arrays.copyOf(strRes, strRes.length + 1);
                    strRes[strRes.length - 1] = R.string.shan_chu;
                }

                final int finalStrRes[] = strRes;
                final ListPopupWindow menu = SimpleListPopMenu.getListPopupMenu(this, v,
                        strRes,
                        null,
                        new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                int resID = finalStrRes[position];
                                if (resID == R.string.save_to_prviate_note) {
                                    pendingAction = SaveAction.SAVE_TO_PRIVATE;
                                    webView.callGetContentAndTitle(true);
                                } else if (resID == R.string.xuan_ze_wen_ji) {
                                    // Passes the notebook id and the note id, or an empty string
                                    // while the note has no server id (-1).
                                    Router.open(EditorActivity.this, "mainApps/startSelectBook", body.notebook.id, (body.id == -1 ? "" : String.valueOf(body.id)));
                                } else if (resID == R.string.preview) {
                                    togglePreview();
                                } else if (resID == R.string.shan_chu) {
                                    ConfirmDialog.show(EditorActivity.this, getString(R.string.shan_chu_wen_zhang),
                                            getString(R.string.shan_chu_wen_zhang_alert_msg),
                                            getString(R.string.delete),
                                            getString(R.string.qu_xiao),
                                            new ConfirmDialog.OnConfirmListener() {
                                                @Override
                                                public void onConfirm() {
                                                    // The shortcut is removed before the delete request
                                                    // is sent.
                                                    ShortcutHelper.removeShortcut(EditorActivity.this);
                                                    deleteNote();
                                                }
                                            },
                                            new ConfirmDialog.OnCancelListener() {
                                                @Override
                                                public void onCancel() {
                                                }
                                            });
                                }
                            }
                        });
                menu.show();
            } else if (vid == R.id.text_exit_preview) {
                togglePreview();
            } else if (vid == R.id.text_edit_opration || vid == R.id.text_edit_opration1) {
                // Shared content is saved as a private note; everything else is published.
                if(isSharedIntent){
                    pendingAction = SaveAction.SAVE_TO_PRIVATE;
                }else {
                    pendingAction = SaveAction.PUBLISH;
                }
                webView.callGetContentAndTitle(true);
            } else if (vid == R.id.editor_style_bold) {
                // Each style button ignores taps while the cursor is in the title.
                if (webView.getCurrentFieldType() != EditorWebView.FIELD_TYPE.TITLE) {
                    webView.callSetFontBold();
                    Logger.debug(this, " bold : " + webView.isBold());
                }
            } else if (vid == R.id.editor_style_italic) {
                if (webView.getCurrentFieldType() != EditorWebView.FIELD_TYPE.TITLE) {
                    webView.callSetFontItalic();
                }
            } else if (vid == R.id.editor_style_strikethrough) {
                if (webView.getCurrentFieldType() != EditorWebView.FIELD_TYPE.TITLE) {
                    webView.callSetFontStrikethrough();
                }
            } else if (vid == R.id.editor_style_quote_block) {
                if (webView.getCurrentFieldType() != EditorWebView.FIELD_TYPE.TITLE) {
                    webView.callSetBlockquote();
                }
            } else if (vid == R.id.editor_style_header1) {
                if (webView.getCurrentFieldType() != EditorWebView.FIELD_TYPE.TITLE) {
                    webView.callSetHead1();
                }
            } else if (vid == R.id.editor_style_header2) {
                if (webView.getCurrentFieldType() != EditorWebView.FIELD_TYPE.TITLE) {
                    webView.callSetHead2();
                }
            } else if (vid == R.id.editor_style_header3) {
                if (webView.getCurrentFieldType() != EditorWebView.FIELD_TYPE.TITLE) {
                    webView.callSetHead3();
                }
            } else if (vid == R.id.editor_style_header4) {
                if (webView.getCurrentFieldType() != EditorWebView.FIELD_TYPE.TITLE) {
                    webView.callSetHead4();
                }
            } else if (vid == R.id.img_style_menu_scroll) {
                // The tag always holds an Integer drawable id because initView and the scroll
                // listener set it together with the image, so the unboxing cast has a value to
                // work with.
                if ((Integer) styleMenuArrow.getTag() == R.drawable.image_orange_left_arrow) {
                    styleMenuArrow.setImageResource(R.drawable.image_orange_right_arrow);
                    styleMenuArrow.setTag(R.drawable.image_orange_right_arrow);
                    styleMenuScroll.scrollToLeftEdge();
                } else {
                    styleMenuArrow.setImageResource(R.drawable.image_orange_left_arrow);
                    styleMenuArrow.setTag(R.drawable.image_orange_left_arrow);
                    styleMenuScroll.scrollToRightEdge();
                }
            }
        }
    }

    /**
     * Deletes the server note by its id. On success it posts a refresh event, sets result code
     * 3003 and finishes; the dialog is dismissed in onCompleted.
     */
    private void deleteNote() {
        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.setCancelable(false);
        dialog.show();

        CommentApi.deleteNote(String.valueOf(body.id), new SimpleCallback<ResponseBean>() {
            @Override
            public void onSuccess(ResponseBean model) {
                handleDeleteResponse(model);
            }

            public void handleDeleteResponse(ResponseBean model) {
                EventBus.getDefault().post(new RefreshEvent(1));
                setResult(3003);
                finish();
            }

            @Override
            public void onCompleted() {
                dialog.dismiss();
            }
        });
    }

    /**
     * Reads the current state before flipping it, so preview true here means the user is leaving
     * preview: the exit button is hidden and the top bar comes back.
     */
    private void togglePreview() {

        boolean preview = webView.isPreviewing();
        webView.setPreviewState(!preview);

        if (preview) {//现在将要退出预览
            findViewById(R.id.text_exit_preview).setVisibility(View.GONE);
            findViewById(R.id.linear_top_bar).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.text_exit_preview).setVisibility(View.VISIBLE);
            findViewById(R.id.linear_top_bar).setVisibility(View.GONE);
        }
    }
    private void showLinkDialog(int dialogTitleResID, final String title, final String linkUrl, final boolean insert) {
        ShortcutHelper.prepareView(this, webView, true);

        final LinkDialog addLinkDialog = new LinkDialog(this);
        String strDialogTitle = getString(dialogTitleResID);
        addLinkDialog.setDialogTitle(strDialogTitle);

        if (title != null) addLinkDialog.setLinkName(title);
        if (linkUrl != null) addLinkDialog.setLinkUrl(linkUrl);

        addLinkDialog.setCallbacks(new LinkDialogCallbacks.ConfirmListener() {
            @Override
            public void onConfirm(View v) {
                String linkName = addLinkDialog.getLinkName();
                if (TextUtils.isEmpty(linkName)) {
                    ToastUtils.show(EditorActivity.this, R.string.lian_jie_ming_cheng_not_null, Toast.LENGTH_LONG);
                } else {
                    String linkAddress = addLinkDialog.getLinkAddress();
                    if (TextUtils.isEmpty(linkAddress)) {
                        webView.callCancelLink();
                        addLinkDialog.dismiss();
                    } else {
                        String temp = linkAddress.toLowerCase();
                        if (!temp.startsWith("http://") && !temp.startsWith("https://")) {
                            linkAddress = "http://" + linkAddress;
                        }
                        if (!URLUtil.isValidUrl(linkAddress)) {
                            ToastUtils.show(EditorActivity.this, R.string.link_format_error, Toast.LENGTH_LONG);
                        } else {
                            if (insert)
                                webView.callInsertLink(linkAddress, linkName);
                            else
                                webView.callUpdateLink(linkAddress, linkName);
                            addLinkDialog.dismiss();
                        }
                    }
                }
            }
        });
        addLinkDialog.show();
    }

    /**
     * Mirrors the web view's style state at the selection onto the icons' selected state.
     */
    private void updateStyleButtons() {
        boldIcon.setSelected(webView.isBold());
        italicIcon.setSelected(webView.isItalic());
        strikethroughIcon.setSelected(webView.isStrikethrough());
        quoteIcon.setSelected(webView.isBlockQuote());
        header1Icon.setSelected(webView.isHead1());
        header2Icon.setSelected(webView.isHead2());
        header3Icon.setSelected(webView.isHead3());
        header4Icon.setSelected(webView.isHead4());
    }

    /**
     * The option menu and insert icons are only visible while the cursor is in the content field.
     */
    private void updateInsertButtonVisibility() {
        boolean isContent;
        if (webView.getCurrentFieldType() == EditorWebView.FIELD_TYPE.CONTENT) {
            isContent = true;
        } else {
            isContent = false;
        }

        View vInsert = findViewById(R.id.img_opt_insert);
        ViewUtil.setVisible(optionMenuIcon, isContent);
        ViewUtil.setVisible(vInsert, isContent);
    }

    /**
     * A null body is ignored. The markdown or rich mode is set before the text so the content is
     * read in the right mode, and null fields are shown as empty strings.
     */
    private void loadEditorBody(EditorBody body) {

        if (body != null) {
            Logger.dump(body);

            webView.setEditorMode(body.note_type == EditorBody.NOTE_TYPE.markdown);

            webView.setTitle(body.title == null ? "" : body.title);
            webView.setContent(body.content == null ? "" : body.content);
        }
    }

    /**
     * Callers pass 2 for publish and 3 for a private save. After validation it sends the update
     * for body.id, and on success replaces body with the note parsed from the reply.
     */
    private void submitNote(final int status) {

        if (validateTitleAndContent(body.title, body.content, true)) {
            ShortcutHelper.prepareView(this, webView, false);

            final LoadingDialog progressDialog = new LoadingDialog(this);
            progressDialog.setCancelable(false);
            progressDialog.show();

            CommentApi.getInstance().updateNote(body.id, status, body.getUpdatePutParams(), new SimpleCallback<PublishNotes>() {
                @Override
                public void onSuccess(PublishNotes model) {
                    handleSubmitResult(model);
                }

                public void handleSubmitResult(PublishNotes publishNotes) {
                    EditorBody parsed;
                    try {
                        // A parse failure keeps body as it was and is reported as a failed save.
                        parsed = EditorBody.toEditorBody(publishNotes);
                    } catch (Exception e) {
                        e.printStackTrace();
                        parsed = null;
                    }

                    if (parsed != null) {
                        // The lock keeps saveDraftTask and onDestroy from seeing the new body
                        // before its local _id has been copied over; the old row id is kept so the
                        // local copy can be deleted.
                        synchronized (EditorActivity.this) {
                            long _id = body._id;//keep the db id
                            body = parsed;
                            body._id = _id; //preserve the _id
                        }
                        showSaveResult(true, null);

                        Intent intent = new Intent();
                        intent.putExtra(EDITOR_NOTE_ID_RESULT, body.id);
                        // 3002 marks a public note and 3005 a private one, both with the server
                        // note id.
                        setResult(body.shared ? 3002 : 3005, intent);

                        //discard the draft material
                        NoteDao.delete(body._id);

                        // finish() does not end the method at once, so the refresh event and
                        // analytics below still run.
                        finish();

                        EventBus.getDefault().post(new RefreshEvent(1));

                        Analytics.trackEvent(EditorActivity.this,isSharedFromSystem?"系统分享保存":"普通发布", "公开文章");
                    } else {
                        showSaveResult(false, null);
                    }
                }

                @Override
                public void onFailure(int code, String msg) {
                    super.onFailure(code, msg);
                    showSaveResult(false, null);
                }

                @Override
                public void failedErrors(List errors) {
                    super.failedErrors(errors);
                }

                @Override
                public void onCompleted() {
                    pendingAction = SaveAction.NULL;
                    // Runs for both outcomes; clearing pendingAction returns the screen to idle.
                    progressDialog.cancel();
                }
            });
        }
    }

    /**
     * Fetches the note's stored content by its server id and loads it into the editor. Cancelling
     * the loading dialog leaves the editor through onBackPressed.
     */
    private void loadNoteContent(long note_id) {
        final LoadingDialog progressDialog = new LoadingDialog(this);
        progressDialog.setListener(new LoadingDialog.LoadingDialogListener() {
            @Override
            public void onCancelled() {
                onBackPressed();
            }
        });
        progressDialog.show();

        String url = ApiEndpoints.BASE_URL + "/v1/write/notes/" + note_id + "/content?";
        CommentApi.getInstance().getNoteContent(url, new SimpleCallback<ae>() {
            @Override
            public void onSuccess(ae model) {
                handleContentBody(model);
            }

            public void handleContentBody(ae body1) {
                try {
                    // The reply text is trimmed and parsed into a new EditorBody that replaces the
                    // current one; a parse error leaves body null.
                    body = JsonUtil.fromJson(body1.g().trim(), null, EditorBody.class);
                } catch (IOException e) {
                    e.printStackTrace();
                    body = null;
                }

                // A null body on an active screen shows a toast and closes it; when inactive,
                // loadEditorBody receives null and ignores it.
                if(body==null&&isActive()){
                    ToastUtils.show(EditorActivity.this, R.string.get_edit_content_fail, -1);
                    finish();
                }else {
                    loadEditorBody(body);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if (isActive()) {
                    ToastUtils.show(EditorActivity.this, R.string.get_edit_content_fail, -1);
                    finish();
                }
            }

            @Override
            public void onCompleted() {
                progressDialog.cancel();
            }
        });
    }

    /**
     * First step of an image upload: sends the local path to get an upload key and token, asking
     * for "http" URLs in markdown notes and "relative" ones otherwise. Each successful entry goes
     * on to uploadToQiniu; a failed entry or a failed request marks the image as failed in the
     * page.
     */
    private void uploadImage(final File imgFile, final String imgId) {
        List<String> fileNames = new ArrayList<>();
        fileNames.add(imgFile.getAbsolutePath());

        CommentApi.uploadImages(fileNames,
                body.note_type == EditorBody.NOTE_TYPE.markdown ? "http" : "relative",
                new SimpleCallback<Map<String, ImageTokenEntity>>() {
                    @Override
                    public void onSuccess(Map<String, ImageTokenEntity> model) {
                        handleImageTokens(model);
                    }

                    public void handleImageTokens(Map<String, ImageTokenEntity> model) {
                        for (String path : model.keySet()) {
                            ImageTokenEntity image = model.get(path);
                            if (image.isSuccess()) {
                                uploadToQiniu(imgFile, imgId, image.key, image.token);
                            } else {
                                webView.callMarkImageUploadFailed(imgId, getString(R.string.upload_img_fail));
                            }
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        super.onFailure(code, msg);
                        webView.callMarkImageUploadFailed(imgId, getString(R.string.upload_img_fail));
                    }
                });
    }

    /**
     * Second step: sends the file with the key and token from uploadImage. Three callbacks come
     * with it: completion swaps in the remote image, progress updates the image's overlay, and the
     * cancel check stops uploads for deleted images or a destroyed screen.
     */
    private void uploadToQiniu(final File file, final String imgId, final String key, String token) {
        com.d.a.e.k uploadManager = new com.d.a.e.k();
        uploadManager.a(file, key, token,
                new com.d.a.e.h() {
                    @Override
                    public void complete(String key, com.d.a.d.i info, JSONObject response) {
                        Logger.info(EditorActivity.this, "upload img key = " + key);
                        Logger.info(EditorActivity.this, "upload img info = " + info);
                        Logger.info(EditorActivity.this, "upload img response = " + response);

                        // On success the "url" field of the JSON reply replaces the local image,
                        // together with a copy resized to the screen width, and a new image count
                        // is requested, which onGetImagesCount stores in imageCount.
                        if (info.b()) {
                            ToastUtils.show(EditorActivity.this, "上传成功", -1);
                            try {
                                String imgUrl = response.getString("url");
                                webView.callReplaceLocalImageWithRemoteImage(imgId, imgUrl, UrlUtils.resizeUrl(imgUrl, DeviceUtil.getScreenWidth()));
                                webView.callGetImagesCount();
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                                ToastUtils.show(EditorActivity.this, R.string.parse_url_error, -1);
                                webView.callMarkImageUploadFailed(imgId, getString(R.string.parse_url_error));
                            }
                        } else {
                            webView.callMarkImageUploadFailed(imgId, getString(R.string.upload_img_fail));
                        }
                    }
                },
                new com.d.a.e.l(null, null, false,
                        new com.d.a.e.i() {

                            // Starts at 0.0, so a first report of 0 is not sent; only rising
                            // percentages reach the page.
                            double lastPercent;
                            // Progress may arrive off the main thread, so it is posted through a
                            // main-looper Handler before calling into the web view.
                            Handler progressHandler = new Handler(Looper.getMainLooper()) {
                                @Override
                                public void handleMessage(Message msg) {
                                    super.handleMessage(msg);

                                    webView.callSetProgressOnImage(imgId, msg.arg1);
                                }
                            };

                            @Override
                            public void a(String key, double percent) {
                                Logger.verbose(this, "key : " + key + " progress : " + percent);
                                if (percent > lastPercent) {
                                    Message msg = progressHandler.obtainMessage();
                                    // The fraction is scaled to a whole percent; 0.537 becomes 53.
                                    int progress = (int) (percent * 100);
                                    msg.arg1 = progress;
                                    progressHandler.sendMessage(msg);
                                }
                                lastPercent = percent;
                            }
                        },
                        new com.d.a.e.g() {
                            @Override
                            public boolean a() {
                                // True once the activity is destroyed, or when this image's id is
                                // in cancelledImageIds because the user deleted it while it was
                                // uploading.
                                boolean isCancel = false;
                                if (!isDestroyed && cancelledImageIds != null && cancelledImageIds.contains(imgId)) {
                                    isCancel = true;
                                }
                                Logger.verbose(this, "--isCancelled-- " + isDestroyed + " " + isCancel + " imgKey : " + imgId);
                                return isDestroyed || isCancel;
                            }
                        })
        );
    }

    /**
     * View references bound in initView and used by the click handlers and the selection
     * callbacks.
     */
    private ImageView header3Icon;
    private ImageView header4Icon;
    private ImageView header1Icon;
    private ImageView header2Icon;
    private ImageView optionMenuIcon;
    private ImageView undoIcon;
    private ImageView redoIcon;
    private TextView editOperationText;
    private TextView editOperationTextBottom;
    private ImageView boldIcon;
    private ImageView italicIcon;
    private ImageView strikethroughIcon;
    private ImageView quoteIcon;
    private ViewGroup styleBar;
    private EditorHorizontalScrollView styleMenuScroll;
    private ImageView styleMenuArrow;

    /**
     * Set in onDestroy; the upload cancel check reads it so uploads stop once the screen is gone.
     */
    private boolean isDestroyed = false;
    /**
     * Set under the activity lock once onDestroy has deleted the local row; saveDraftTask checks
     * it under the same lock, so a save still queued cannot create the row again.
     */
    private boolean localCopyDeleted = false;

    /**
     * Read by onKeyDown: when true, the back key asks before leaving even if the web view reports
     * its text as saved.
     */
    private boolean notebookChanged = false;// set when a notebook was picked or the state was restored
    private boolean isStateSaved = false;// set in onSaveInstanceState, cleared in onResume
    /**
     * Cleans up the local working copy and the editing flag unless onSaveInstanceState ran first,
     * which means the activity will be recreated with the same row.
     */
    @Override
    protected void onDestroy() {

        // The local row is only a working copy unless the editor was opened on a draft, so it is
        // removed here unless the state was saved for recreation. A Draft row is kept so the draft
        // survives leaving the editor.
        synchronized (this) {
            if (body != null && editMode != EditMode.Draft && !isStateSaved) {
                NoteDao.delete(body._id);// delete the temp data
                localCopyDeleted = true;
            }
        }

        if (!isStateSaved) {
            DraftUtil.setEditing(this, false);//mark the activity finished
        }

        // Set before shutdown so the upload cancel checks see it. shutdown still lets a queued
        // draft save run, and that save then checks localCopyDeleted.
        isDestroyed = true;
        saveExecutor.shutdown();

        // webView is null when onCreate stopped at the login check.
        if (webView != null)
            webView.onDestroy();
        super.onDestroy();
    }

    /**
     * Created on the first deletion of a status 2 image; the upload cancel checks look up ids in
     * it.
     */
    private List<String> cancelledImageIds;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.info(this, "--onActivityResult-- " + requestCode + " " + resultCode);

        if (requestCode == REQ_CODE_CAMERA) {
            if (resultCode == RESULT_OK) {
                // The returned intent is not read for camera results; the file comes from
                // ImagePicker.createCameraFile.
                File targetFile = ImagePicker.createCameraFile();
                Logger.info(this, "img camera path : " + targetFile.getAbsolutePath());
                insertLocalImage(targetFile);
            }
        } else if (requestCode == REQ_CODE_GALLERY) {
            if (resultCode == RESULT_OK) {
                String imgPath = ImagePicker.getPathFromIntent(data, this);
                Logger.info(this, "img photo path : " + imgPath);

                // A null or blank path shows a toast and nothing is inserted.
                if (imgPath == null || imgPath.trim().equals("")) {
                    ToastUtils.show(this, R.string.img_address_wrong, 1500);
                    return;
                }

                File targetFile = new File(imgPath);
                insertLocalImage(targetFile);
            }
        } else if (requestCode == REQUEST_CODE_EDIT_NOTEBOOK) {
            if (resultCode == Activity.RESULT_OK) {
                notebookChanged = true;
                // A missing extra gives notebook id -1.
                body.notebook.id = data.getLongExtra("RESULT_NOTE_BOOK_ID", -1);
                String notebookName = data.getStringExtra("RESULT_NOTE_BOOK_NAME");
                if (!TextUtils.isEmpty(notebookName))
                    ToastUtils.show(this, getString(R.string.select_note_name, notebookName), Toast.LENGTH_LONG);
                Logger.info(this, " notebook id = " + body.notebook.id);
            }
        }
        else if(requestCode == REQ_CODE_PUBLISHING_SETTING) {
            if(resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK);
            }
        }


    }

    private void insertLocalImage(File targetFile) {
        if (targetFile.exists()) {
            String imgId = targetFile.getName().hashCode() + "-" + System.currentTimeMillis();
            String imgUrl = "file://" + targetFile.getAbsolutePath();
            webView.callInsertLocalImage(imgId, imgUrl);
            uploadImage(targetFile, imgId);
        } else {
            ToastUtils.show(this, R.string.img_file_not_exist, 1500);
        }
    }

    /**
     * Back on shared content always opens showExitMenu. Otherwise it opens the give-up or
     * save-private menu when the notebook changed or the web view reports unsaved text, and only
     * then falls through to the default back handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Logger.info(this, "onKeyDown : " + keyCode);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isSharedIntent) {
                showExitMenu();
                return true;
            } else if (notebookChanged || !webView.isSaved()) {
                EditorBottomMenu bottomMenu = new EditorBottomMenu(this, bottomMenuListener);
                // Notes opened in UPDATE mode do not get the save-private item.
                if (editMode == EditMode.UPDATE) {
                    bottomMenu.hideSavePrivateNoteItem();
                }
                bottomMenu.showAtLocation(webView, Gravity.BOTTOM, 0, 0);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Exit menu for shared content: the save-private item is hidden and only give-up is handled.
     */
    private void showExitMenu(){
        EditorBottomMenu bottomMenu = new EditorBottomMenu(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int viewId = v.getId();
                if (viewId == R.id.item_give_up_editor) {
                    ConfirmDialog.show(EditorActivity.this, getString(R.string.abort_editing), getString(R.string.giveup_update_note_prompt),
                            getString(R.string.fang_qi), getString(R.string.qu_xiao),
                            new ConfirmDialog.OnConfirmListener() {

                                @Override
                                public void onConfirm() {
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
        bottomMenu.hideSavePrivateNoteItem();
        bottomMenu.showAtLocation(webView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Checks in order: a shared title or text makes it a NEW shared note, then article_id selects
     * UPDATE or PRIVATE, then db_id selects Draft, else NEW. For example article_id 42 with
     * KEY_BOOLEAN false gives PRIVATE with body.id 42; KEY_BOOLEAN defaults to true. Exceptions
     * are only printed, leaving whatever fields were already set.
     */
    private void readIntentExtras() {
        try {
            Intent intent = getIntent();
            if (intent != null) {
                sharedTitle = intent.getStringExtra(Intent.EXTRA_TITLE);
                sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
                if (!TextUtils.isEmpty(sharedText) || !TextUtils.isEmpty(sharedTitle)) {
                    isSharedIntent = true;
                    editMode = EditMode.NEW;
                    // The buttons already exist because initView ran first in onCreate, so they
                    // can be relabelled here.
                    editOperationText.setText(R.string.save);
                    editOperationTextBottom.setText(R.string.save);
                    isSharedFromSystem = true;
                } else {
                    long noteId = intent.getLongExtra("article_id", -1);
                    Logger.info(this, " noteId = " + noteId);
                    if (noteId == -1) { // draft note
                        long _id = intent.getLongExtra("db_id", -1);
                        Logger.info(this, " database _id = " + _id);
                        if (_id == -1) {
                            editMode = EditMode.NEW;
                        } else {
                            editMode = EditMode.Draft;
                            body = NoteDao.getById(_id);
                        }
                    } else {
                        boolean shared = intent.getBooleanExtra("KEY_BOOLEAN", true);
                        if (shared) {
                            editMode = EditMode.UPDATE;
                        } else {
                            editMode = EditMode.PRIVATE;
                        }
                        body.id = noteId;
                    }
                }
                // Launches from the home-screen shortcut are recorded as an analytics action.
                isFromShortcut = intent.getBooleanExtra("is_from_short_cut",false);
                if(isFromShortcut){
                    Analytics.trackAction(this,"write_from_desktop");
                }
            } else {
                editMode = EditMode.NEW;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.info(this, " from = " + editMode);
    }

    /**
     * Saves only the mode and the local row id; setting isStateSaved after the base class call
     * tells onDestroy to keep the row and the editing flag for the recreated activity.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString(INTENT_EXTRA_EDITOR_MODE, editMode.name());
        outState.putLong(EDITOR_BODY_ID, body._id);
        super.onSaveInstanceState(outState);
        isStateSaved = true;
    }

    /**
     * A row id of -1 leaves the fresh empty body. Otherwise the row is reloaded and
     * notebookChanged is set, so the back key asks before leaving.
     */
    private void restoreState(Bundle saveState) {
        editMode = EditMode.valueOf(saveState.getString(INTENT_EXTRA_EDITOR_MODE));
        long _id = saveState.getLong(EDITOR_BODY_ID);
        if (_id != -1) {
            body = NoteDao.getById(_id);
            notebookChanged = true;
        }
    }

    /**
     * Treats the library as installed only when the file libxwalkcore.so exists in the app's
     * private lib folder and is longer than 100 bytes, so a missing or near-empty file counts as
     * not installed.
     */
    private static boolean isEditorLibraryInstalled() {
        File folder = AppContext.getInstance().getDir("lib", Context.MODE_PRIVATE);
        File soFile = new File(folder, "libxwalkcore.so");
        Logger.info(EditorActivity.class, "soFile = " + soFile.exists() + " " + soFile.length());
        return soFile.exists() && soFile.length() > 100;
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.pause();

    }

    /**
     * Runs the page's showKeyboard() script each time the screen returns, and clears isStateSaved
     * so a later destroy that is not a recreation cleans up the local row.
     */
    @Override
    protected void onResume() {
        super.onResume();
        webView.resume();
        webView.evaluateJavascript("showKeyboard();",null);
        isStateSaved = false;
    }

    /**
     * Runs on saveExecutor. The lock and the localCopyDeleted check keep it from writing after
     * onDestroy has removed the row. The id returned by NoteDao.save is stored in body._id, which
     * onDestroy, submitNote and onSaveInstanceState use.
     */
    private Runnable saveDraftTask = new Runnable() {

        @Override
        public void run() {
            // background thread
            Logger.verbose(this, "save draft async thread = " + Thread.currentThread().getName());
            synchronized (EditorActivity.this) {
                if (!localCopyDeleted)
                    body._id = NoteDao.save(body);
            }
        }
    };

    /**
     * When the reminder is wanted and shortcuts can be created, shows a dialog after one second
     * whose checkbox turns future reminders off (checked stores false). The shortcut is created
     * and the first-tap event is sent either way, without waiting for the dialog.
     */
    private void showShortcutPrompt(){
        if(DraftUtil.isShortcutReminderNeeded(this)&&ShortcutHelper.canCreateShortcut()) {
            (new Handler()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    ConfirmDialog.show(EditorActivity.this, getString(R.string.warm_prompt),
                        R.layout.dialog_checkout,
                            getString(R.string.goto_setting),
                            getString(R.string.qu_xiao),
                            new ConfirmDialog.ViewCallback() {
                                @Override
                                public void onViewCreated(View view) {
                                    TextView tvMsg = (TextView) view.findViewById(R.id.tv_msg);
                                    tvMsg.setText(getString(R.string.create_edit_shortcut_reminder));
                                    shortcutCheckBox = (AppCompatCheckBox) view.findViewById(R.id.checkbox);
                                    shortcutCheckBox
                                        .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                            @Override
                                            public void onCheckedChanged(CompoundButton buttonView,
                                                                         boolean isChecked) {
                                                DraftUtil.setShortcutReminder(EditorActivity.this,
                                                    !isChecked);
                                            }
                                        });
                                }
                            },
                            new ConfirmDialog.DialogButtonCallback() {
                                @Override
                                public void onButtonReady(AlertDialog dialog) {
                                    // Setting the button's own click listener replaces the
                                    // dialog's default handler, so tapping it opens the shortcut
                                    // settings and leaves the dialog open.
                                    dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                                        .setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                ShortcutHelper.openShortcutSettings((Context) EditorActivity.this);
                                            }
                                        });
                                }
                            },
                            new ConfirmDialog.OnCancelListener() {
                                @Override
                                public void onCancel() {

                                }
                            });
                }
            }, 1000);
        }
        ShortcutHelper.createShortcut(this,EditorActivity.class,getString(R.string.write_article),R.drawable.write_icon);
        //第一次点击统计
        Analytics.trackFirstTap(this, "第一次点击写文章");
    }
}
