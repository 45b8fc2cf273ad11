/*
 * Runs a web-view article editor that opens a blank, shared, locally drafted or server-side note,
 * applies formatting, inserts links and images, and then saves a local draft or publishes or
 * updates the note through the HTTP API. Most control passes through EditorWebView callbacks.
 * Button and menu handlers write the shared request_for field and ask the page for its title and
 * content. onGetContentAndTitle then dispatches on request_for and from to a draft save,
 * startPublish or updateNoteStatus. Images go in as local file URLs, are uploaded once a token is
 * fetched, and are swapped for remote URLs, while the isDestroyed flag and cancelImageIds can stop
 * an upload.
 */
package com.obrovan.wireless.editor.v19below;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;

import com.sybevik.jianshu.common.AppContext;
import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity;
import com.sybevik.jianshu.common.base.theme.ThemeManager;
import com.sybevik.jianshu.common.rxjava.events.OnEditorNoteChangedEvent;
import com.sybevik.jianshu.common.util.ActivityUtils;
import com.sybevik.jianshu.common.util.DraftUtil;
import com.sybevik.jianshu.common.util.DeviceUiUtils;
import com.sybevik.jianshu.common.util.JsonUtils;
import com.sybevik.jianshu.common.util.PicturePicker;
import com.sybevik.jianshu.common.util.SafeClickListener;
import com.sybevik.jianshu.common.util.SafeToast;
import com.sybevik.jianshu.common.util.ViewUtils;
import com.sybevik.jianshu.common.view.ProgressHelper;
import com.sybevik.jianshu.common.widget.dialogs.BaseDialog2;
import com.sybevik.jianshu.common.widget.dialogs.CancelableProgressDialog;
import com.sybevik.jianshu.common.widget.dialogs.DialogUtils;
import com.sybevik.jianshu.common.widget.dialogs.ListMenuDialog;
import com.sybevik.jianshu.common.widget.dialogs.SimpleDialog;
import com.sybevik.jianshu.core.db.helper.ArticleDraftDaoHelper;
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.endpoint.ApiHost;
import com.sybevik.jianshu.core.http.error.Error;
import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.models.EditorBody;
import com.sybevik.jianshu.core.http.models.PublishNotes;
import com.sybevik.jianshu.core.http.models.ResponseBean;
import com.sybevik.jianshu.core.http.models.editor.ImageTokenEntity;
import com.sybevik.jianshu.core.http.models.editor.ReprinttableModel;
import com.sybevik.jianshu.core.utils.LoginChecker;
import com.sybevik.jianshu.jseditor.R;
import com.obrovan.jshulib.utils.UploadImageUtil;
import com.obrovan.wireless.editor.utils.EditKeyboardHeightCalculator;
import com.obrovan.wireless.editor.widget.BottomMenuPopup;
import com.obrovan.wireless.editor.widget.EditorHorizontalScrollView;
import com.obrovan.wireless.editor.widget.SubmenuPopupFactory;
import com.obrovan.wireless.editor.widget.dialog.AddLinkDialog;
import com.obrovan.wireless.editor.widget.util.EditSettingPopupMenuItemFactory;
import com.obrovan.wireless.editor.widget.webview.EditorWebView;
import com.obrovan.wireless.editor.widget.window.EditSettingMorePopupWindow;
import com.obrovan.wireless.tracker.EventTracker;
import com.qiniu.android.http.h;
import f.j.a.c.g;
import f.j.a.c.i;
import f.j.a.c.l;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import io.reactivex.observers.DefaultObserver;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jianshu.foundation.bus.BusinessBus;
import jianshu.foundation.event.EventBus;
import jianshu.foundation.util.ImageUrlUtil;
import jianshu.foundation.util.LogUtil;
import jianshu.foundation.util.ScreenUtils;
import jianshu.foundation.util.SettingsUtil;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Outcomes go back to the caller through setResult codes 3001 to 3005. Publish and update
 * successes also carry the server note id under "editor_below_19_extra_note_id".
 */
public class EditorActivity extends BaseJianShuActivity {
    /**
     * getDataFromIntent sets NEW for a blank or shared note and Draft when a local draft row id
     * arrives. A server note id gives UPDATE or PRIVATE, split on the "KEY_BOOLEAN" extra.
     */
    public enum FROM {
        NEW,
        Draft,
        UPDATE,
        PRIVATE
    }

    /**
     * Set by getDataFromIntent or restoreState, which onCreate calls after initView. onInit reads
     * it to choose how content is loaded, onDestroy reads it to decide whether the draft row is
     * deleted, and the publish, toast and menu code branch on it.
     */
    private FROM from;

    /**
     * Single slot for the pending action: whichever handler wrote it last decides what the next
     * onGetContentAndTitle does. The publish and update callbacks reset it to NULL in onCompleted,
     * and onInput overwrites it with SAVE_TO_DRAFT on every input event.
     */
    private REQUEST_FOR request_for = REQUEST_FOR.NULL;

    /**
     * Working copy of the note. title and content are refreshed from the page on every content
     * callback. id is the server note id, compared with -1 elsewhere to mean none. _id is the
     * local draft row id that saveDraftTask writes back.
     */
    private EditorBody noteBody = new EditorBody();

    /**
     * Read once in onCreate from ThemeManager; it picks the activity theme and is handed to
     * webView.initial.
     */
    private boolean isNightTheme = false;

    private boolean fromShortcut = false;

    /**
     * hasShareIntent and isShareFlow are set only when the launch intent carries a shared title or
     * text. hasShareIntent makes Back ask to give up and makes the main button save privately.
     * onInit pushes sharedTitle and sharedText into the page.
     */
    private boolean hasShareIntent;
    private String sharedTitle;
    private String sharedText;
    private boolean isShareFlow = false;
    private EditorWebView webView;

    private TextView operationText, operationText1;

    private ImageView header1Button;
    private ImageView header2Button;
    private ImageView header3Button;
    private ImageView header4Button;
    private ImageView italicButton;
    private ImageView styleMenuScrollArrow;
    private ImageView blockQuoteButton;
    private ImageView strikethroughButton;
    private ImageView boldButton;
    private ImageView optMenuButton;
    private LinearLayout rootView;
    /**
     * Supplies the keyboard height and shown state used to size and dismiss morePopupWindow.
     */
    private EditKeyboardHeightCalculator keyboardHeightCalculator;

    /**
     * Created lazily by showMoreMenu. It is sized to the keyboard height and dismissed whenever
     * the keyboard hides.
     */
    private EditSettingMorePopupWindow morePopupWindow;

    private AppCompatCheckBox shortcutCheckBox;

    private CancelableProgressDialog loadingDialog;

    /**
     * Last count the page reported through onGetImagesCount. It is refreshed after each successful
     * upload and sent with the submit tracking events.
     */
    private int imagesCount = 0;

    private ViewGroup styleBar;

    /**
     * Ids of images the user removed while their status was 2. The upload cancel check in
     * uploadImageToQiniu looks its image id up here. The list is created on first use, so null
     * means nothing has been cancelled.
     */
    private List<String> cancelImageIds;

    /**
     * One worker thread, so draft saves run off the main thread and never overlap each other. It
     * is shut down in onDestroy, after which new saves are skipped.
     */
    private ExecutorService saveExecutor = Executors.newSingleThreadExecutor();

    private EditorHorizontalScrollView styleMenuScrollView;

    /**
     * The arrow points away from the edge just reached: right at the left edge, left at the right
     * edge. The tag mirrors the drawable id so onMyClick can read the current direction back.
     */
    private EditorHorizontalScrollView.OnScrollToEdgeListener scrollEdgeListener = new EditorHorizontalScrollView.OnScrollToEdgeListener() {
        @Override
        public void onReachLeftEdge() {
            styleMenuScrollArrow.setImageResource(R.drawable.image_orange_right_arrow);
            styleMenuScrollArrow.setTag(R.drawable.image_orange_right_arrow);
        }

        @Override
        public void onReachRightEdge() {
            styleMenuScrollArrow.setImageResource(R.drawable.image_orange_left_arrow);
            styleMenuScrollArrow.setTag(R.drawable.image_orange_left_arrow);
        }
    };

    /**
     * Looks up the toolbar views, starts the keyboard calculator and sets up the web view with its
     * delegate. getDataFromIntent runs after this and may relabel operationText and operationText1
     * for shared content, so both views must already be found here.
     */
    @Override
    protected void initView() {
        styleBar = findViewById(R.id.editor_style_bar);
        rootView = (LinearLayout) findViewById(R.id.ll_rootView);
        styleMenuScrollView = findViewById(R.id.hscroll_style_menu);
        styleMenuScrollView.setOnScrollToEdgeListener(scrollEdgeListener);
        styleMenuScrollArrow = findViewById(R.id.img_style_menu_scroll);
        styleMenuScrollArrow.setImageResource(R.drawable.image_orange_right_arrow);
        styleMenuScrollArrow.setTag(R.drawable.image_orange_right_arrow);
        operationText = findViewById(R.id.text_edit_opration);
        operationText1 = findViewById(R.id.text_edit_opration1);
        optMenuButton = findViewById(R.id.img_opt_menu);
        ImageView undoButton = findViewById(R.id.img_opt_undo);
        ImageView redoButton = findViewById(R.id.img_opt_redo);

        boldButton = findViewById(R.id.editor_style_bold);
        italicButton = findViewById(R.id.editor_style_italic);
        strikethroughButton = findViewById(R.id.editor_style_strikethrough);
        blockQuoteButton = findViewById(R.id.editor_style_quote_block);
        header1Button = findViewById(R.id.editor_style_header1);
        header2Button = findViewById(R.id.editor_style_header2);
        header3Button = findViewById(R.id.editor_style_header3);
        header4Button = findViewById(R.id.editor_style_header4);

        // toggleMorePopup does nothing while keyboardHeightCalculator is null, so it is built
        // before anything can open the popup.
        setupKeyboardHeightCalculator();
        initWebView();

        if (from == FROM.UPDATE) {
            operationText.setText(R.string.update);
            operationText1.setText(R.string.update);
        } else {
            operationText.setText(R.string.fa_bu);
            operationText1.setText(R.string.fa_bu);
        }

        updateScrollArrowVisibility();
    }

    /**
     * Posts the check 500 ms later on the main looper so the style menu has a chance to be laid
     * out first. A width of 0, meaning not yet measured, keeps the arrow visible. The arrow hides
     * only when the menu fits the screen, for example a 900 px menu on a 1080 px screen.
     */
    private void updateScrollArrowVisibility() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                int viewGroupWidth = findViewById(R.id.linear_style_menu).getWidth();
                if (viewGroupWidth != 0 && viewGroupWidth <= ScreenUtils.getScreenWidth()) {
                    styleMenuScrollArrow.setVisibility(View.GONE);
                } else {
                    styleMenuScrollArrow.setVisibility(View.VISIBLE);
                }
            }
        }, 500);
    }

    /**
     * Every branch except 2320 does nothing unless the result is RESULT_OK; 2320 only passes an OK
     * result on to this activity's caller. For 2002 the file comes from PicturePicker's stored
     * photo file, and for 2003 from the returned intent; both go through insertLocalImage.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.logFor(this, "--onActivityResult-- " + requestCode + " " + resultCode);
        if (requestCode == 2002) {
            if (resultCode != RESULT_OK) return;
            File photoFile = PicturePicker.getPhotoFile();
            LogUtil.logFor(this, "img camera path : " + photoFile.getAbsolutePath());
            insertLocalImage(photoFile);

        } else if (requestCode == 2003) {
            if (resultCode != RESULT_OK) return;
            String photoPath = PicturePicker.getPicturePathFromIntent(data, this);
            LogUtil.logFor(this, "img photo path : " + photoPath);

            // A null or blank path creates no file and only shows the wrong-address toast.
            if (photoPath == null || photoPath.trim().equals("")) {
                SafeToast.showResId(this, R.string.img_address_wrong);
                return;
            }

            File imgFile = new File(photoPath);
            insertLocalImage(imgFile);

        } else if (requestCode == 2190) {
            if (resultCode != RESULT_OK) return;

            // Marks the note changed, so Back offers the save menu even if the page text is
            // unchanged. A missing id extra stores -1.
            isDirty = true;
            noteBody.notebook.id = data.getLongExtra("RESULT_NOTE_BOOK_ID", -1);

            String notebookName = data.getStringExtra("RESULT_NOTE_BOOK_NAME");
            if (!TextUtils.isEmpty(notebookName)) {
                SafeToast.showShort(this, getString(R.string.select_note_name, notebookName));
            }

            LogUtil.logFor(this, " notebook id = " + noteBody.notebook.id);
        } else if (requestCode == 2320) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
            }
        }
    }

    private boolean isDestroyed = false;
    private boolean isDirty = false;
    private boolean isInstanceStateSaved = false;


    /**
     * Chooses from and the starting body from the launch intent, in priority order: a shared title
     * or text first, then a server note id under "article_id", then a local draft row id. Any
     * exception is only printed, leaving from as it was.
     */
    private void getDataFromIntent() {
        try {
            Intent intent = getIntent();
            if (intent != null) {
                sharedTitle = intent.getStringExtra(Intent.EXTRA_TITLE);
                sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
                // Either shared field being non-empty is enough; for example, text with no title
                // still counts. The buttons read save because onMyClick sends a share down the
                // SAVE_TO_PRIVATE path.
                if (!TextUtils.isEmpty(sharedText) || !TextUtils.isEmpty(sharedTitle)) {
                    hasShareIntent = true;
                    from = FROM.NEW;
                    operationText.setText(R.string.save);
                    operationText1.setText(R.string.save);
                    isShareFlow = true;
                } else {
                    long noteId = intent.getLongExtra("article_id", -1);
                    LogUtil.logFor(this, " noteId = " + noteId);
                    if (noteId != -1) {
                        // A missing "KEY_BOOLEAN" defaults to true, so a caller that passes only
                        // the note id opens it as UPDATE. startEditorForNote always passes the
                        // extra.
                        if (intent.getBooleanExtra("KEY_BOOLEAN", true)) {
                            from = FROM.UPDATE;
                        } else {
                            from = FROM.PRIVATE;
                        }
                        this.noteBody.id = noteId;
                    } else {
                        // Reads the draft row id under the same key startEditorForDraft writes. -1
                        // means no draft was passed, so a bare intent from startEditor ends up as
                        // NEW.
                        long _id = intent.getLongExtra("", -1);
                        LogUtil.logFor(this, " database _id = " + _id);
                        if (_id == -1) {
                            from = FROM.NEW;
                        } else {
                            from = FROM.Draft;
                            // The stored draft replaces the fresh EditorBody, including its _id,
                            // so later draft saves and deletes address that row.
                            this.noteBody = ArticleDraftDaoHelper.queryOld(_id);
                        }
                    }
                }

                // Checked for every intent, whichever branch above was taken.
                fromShortcut = intent.getBooleanExtra("is_from_short_cut", false);
                if (fromShortcut) {
                    EventTracker.trackWriteEntry(this, "write_from_desktop");
                }
            } else {
                from = FROM.NEW;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        LogUtil.logFor(this, " from = " + from);
    }

    /**
     * When both the reminder setting and the device check ask for it, shows a dialog one second
     * later that leads to the app permission settings. The shortcut is created right away whether
     * or not that dialog appears.
     */
    private void showShortcutPrompt() {
        if (DraftUtil.shouldShowShortcutReminder(this) && DeviceUiUtils.needsShortcutPermissionGuide()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                DialogUtils.showCustomViewDialog(EditorActivity.this, EditorActivity.this.getString(R.string.warm_prompt),
                        R.layout.dialog_checkout, EditorActivity.this.getString(R.string.goto_setting), EditorActivity.this.getString(R.string.qu_xiao),

                        new DialogUtils.CustomViewCallback() {
                            @Override
                            public void onCustomViewListener(View customView) {
                                TextView msg_textView = (TextView) customView.findViewById(R.id.tv_msg);
                                msg_textView.setText(EditorActivity.this.getString(R.string.create_edit_shortcut_reminder));
                                shortcutCheckBox = (AppCompatCheckBox) customView.findViewById(R.id.checkbox);
                                shortcutCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                    @SensorsDataInstrumented
                                    @Override
                                    public void onCheckedChanged(CompoundButton button, boolean b) {
                                        // The setting stores the inverse of the checkbox: checking
                                        // it turns the reminder off, and unchecking turns it back
                                        // on.
                                        DraftUtil.setShowShortcutReminder(EditorActivity.this, !b);
                                        SensorsDataAutoTrackHelper.trackViewOnClick(button);
                                    }
                                });
                            }
                        },

                        new DialogUtils.DialogShowCallback() {

                            @Override
                            public void onDialogShowListener(AlertDialog dialog) {
                                // AlertDialog.getButton only returns the button once the dialog
                                // exists, which is why the listener is attached in the show
                                // callback.
                                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                                    @SensorsDataInstrumented
                                    @Override
                                    public void onClick(View view) {
                                        DeviceUiUtils.openAppPermissionSettings((Context) EditorActivity.this);
                                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                                    }
                                });
                            }
                        },
                        new DialogUtils.NegativeCallback() {

                            @Override
                            public void onNegativeCallback() {

                            }
                        });
                }
            }, 1000);
        }

        DeviceUiUtils.createShortcut(this, EditorActivity.class, getString(R.string.write_article), R.drawable.write_icon);
        EventTracker.trackClickEvent(this, "第一次点击写文章");
    }

    /**
     * Confirming calls onBackPressed directly, which does not pass through this class's onKeyDown,
     * so the activity leaves without this prompt appearing again.
     */
    private void showGiveUpDialog() {
        DialogUtils.showConfirmDialog(this, getString(R.string.abort_editing), getString(R.string.giveup_update_note_prompt),
                getString(R.string.fang_qi), getString(R.string.qu_xiao), new DialogUtils.PositiveCallback() {
                    @Override
                    public void onPositiveClicked() {
                        EditorActivity.this.onBackPressed();
                    }

                }, new DialogUtils.NegativeCallback() {

                    @Override
                    public void onNegativeCallback() {
                    }

                });
    }

    /**
     * Reports whether "libxwalkcore.so" exists in the app's private "lib" directory and is longer
     * than 100 bytes; a missing file has length 0 and fails. The logged values are read separately
     * from the returned check.
     */
    public static boolean isXWalkLibReady() {
        File appDir = AppContext.getContext().getDir("lib", Context.MODE_PRIVATE);
        File soFile = new File(appDir, "libxwalkcore.so");
        boolean exists = soFile.exists();
        long length = soFile.length();
        LogUtil.logFor(EditorActivity.class, "soFile = " + exists + " " + length);

        return soFile.exists() && soFile.length() > 100;
    }

    /**
     * When the keyboard hides, the more popup is dismissed, because toggleMorePopup sizes it to
     * the keyboard height.
     */
    private void setupKeyboardHeightCalculator() {
        keyboardHeightCalculator = new EditKeyboardHeightCalculator().calculateKeyboardHeight(this);
        keyboardHeightCalculator.setMOnKeyboardShownStatusChanged(new Function1<Boolean, Unit>() {
            @Override
            public Unit invoke(Boolean isShown) {
                if (morePopupWindow != null && !isShown) {
                    morePopupWindow.dismiss();
                }

                return null;
            }
        });
    }

    /**
     * The delegate receives every page callback that drives loading, saving and publishing.
     * initial receives the night flag chosen in onCreate.
     */
    private void initWebView() {
        webView = (EditorWebView) findViewById(R.id.webview_editor_content);
        webView.initial(this, isNightTheme);
        webView.setDelegate(webViewDelegate);
    }

    /**
     * Stops with a toast on a blank title or content. The progress dialog is kept in loadingDialog
     * because postPublishNote's onCompleted dismisses it. It is non-cancelable, so Back does not
     * close it while the request runs.
     */
    private void startPublish() {
        if (!checkContentValid(noteBody.title, noteBody.content, true)) {
            return;
        }

        DeviceUiUtils.toggleKeyboardForContext(this, webView, false);
        loadingDialog = new CancelableProgressDialog(this);
        loadingDialog.show();
        loadingDialog.setCancelable(false);
        postPublishNote();
    }

    /**
     * Sends the server note id to ApiManager.getResponseBean. On success it announces the change
     * on the EventBus, returns 3003 and finishes. Its own dialog closes in onCompleted whatever
     * the outcome.
     */
    private void deleteNote() {
        final CancelableProgressDialog tempLoadingDialog = new CancelableProgressDialog(this);
        tempLoadingDialog.setCancelable(false);
        tempLoadingDialog.show();

        ApiManager.getResponseBean(String.valueOf(noteBody.id), new DefaultHttpCallback<ResponseBean>() {

            @Override
            public void onCompleted() {
                tempLoadingDialog.dismiss();
            }

            @Override
            public void onSuccess(ResponseBean bean) {
                EventBus.getInstance().post(new OnEditorNoteChangedEvent(OnEditorNoteChangedEvent.TYPE_SET_NOTE_PUBLIC));

                setResult(3003);
                finish();
            }


        });
    }

    /**
     * Posts noteBody's publish params. A response with a positive note id toasts, returns 3001 for
     * a shared note or 3004 otherwise with the id extra, and finishes. A null response or a
     * non-positive id only shows the failure toast. The change event is posted in both cases.
     */
    private void postPublishNote() {
        ApiManager.getInstance().publishNote(noteBody.getPublishPostParams(), new DefaultHttpCallback<PublishNotes>() {

            @Override
            public void onSuccess(PublishNotes notes) {
                EventTracker.trackEvent("article_no_reproduction");
                // Returns early once the activity has finished, so no result, finish or toast is
                // applied to it.
                if (ActivityUtils.isActivityFinished(EditorActivity.this)) {
                    return;
                }

                if (notes != null && notes.getNoteId() > 0) {
                    showSaveResultToast(true, "");
                    Intent i = new Intent();
                    i.putExtra("editor_below_19_extra_note_id", notes.getNoteId());
                    if (noteBody.shared) {
                        setResult(3001, i);
                    } else {
                        setResult(3004, i);
                    }

                    // For a private save, the draft row is deleted asynchronously. When that
                    // completes, the private note screen is opened and the activity finishes,
                    // which is why the plain finish below is skipped for this request.
                    if (request_for == REQUEST_FOR.SAVE_TO_PRIVATE) {
                        ArticleDraftDaoHelper.asyncDelete(noteBody._id, new DefaultObserver<Boolean>() {
                            @Override
                            public void onNext(Boolean aBoolean) {
                            }

                            @Override
                            public void onError(Throwable e) {
                            }

                            @Override
                            public void onComplete() {
                                BusinessBus.post(com.obrovan.wireless.editor.v19below.EditorActivity.this, "mainApps/startPrivateNote");
                                EditorActivity.this.finish();
                            }
                        });
                    }


                    if (noteBody.shared) {
                        if (isShareFlow) {
                            EventTracker.trackNoteSubmit(EditorActivity.this, "", "");
                            EventTracker.trackNoteImages(EditorActivity.this, "", "", imagesCount);
                        } else {
                            EventTracker.trackNoteSubmit(EditorActivity.this, "", "");
                            EventTracker.trackNoteImages(EditorActivity.this, "", "", imagesCount);
                        }
                    } else {
                        if (isShareFlow) {
                            EventTracker.trackNoteSubmit(EditorActivity.this, "", "");
                            EventTracker.trackNoteImages(EditorActivity.this, "", "", imagesCount);
                        } else {
                            EventTracker.trackNoteSubmit(EditorActivity.this, "", "");
                            EventTracker.trackNoteImages(EditorActivity.this, "", "", imagesCount);
                        }

                    }

                    if (request_for != REQUEST_FOR.SAVE_TO_PRIVATE) {
                        finish();
                    }

                } else {
                    showSaveResultToast(false, "");
                }

                EventBus.getInstance().post(new OnEditorNoteChangedEvent(OnEditorNoteChangedEvent.TYPE_SET_NOTE_PUBLIC));
            }

            // Resets request_for and closes the dialog that startPublish stored.
            // showSaveResultToast reads request_for, so the toasts only pick the right message if
            // they run before this reset.
            @Override
            public void onCompleted() {
                request_for = REQUEST_FOR.NULL;
                loadingDialog.dismiss();
            }

            // A non-empty server error text is shown as is; otherwise the generic failure string
            // for the request is used.
            @Override
            public void onFailure(int httpCode, String error) {
                showSaveResultToast(false, error);
            }
        });
    }


    /**
     * Does nothing until the popup, the keyboard calculator and the web view all exist. Showing
     * the popup sets its height to the measured keyboard height, and if the keyboard is down it
     * first asks the page to raise it through the showKeyboard() script.
     */
    public void toggleMorePopup(boolean show) {
        if (morePopupWindow != null && keyboardHeightCalculator != null && webView != null) {
            if (show) {
                if (!keyboardHeightCalculator.getMIsKeyboardShow()) {
                    webView.evaluateJavascript("showKeyboard();", null);
                }

                morePopupWindow.setHeight(keyboardHeightCalculator.getMKeyBoardHeight());
                morePopupWindow.showWindow(rootView);
            } else {
                morePopupWindow.dismiss();
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so the inflated layout picks it up.
        isNightTheme = ThemeManager.isNightTheme();
        if (isNightTheme) {
            setTheme(R.style.ThemeNightOpaque);
        } else {
            setTheme(R.style.ThemeDayOpaque);
        }
        // Marks the editor as running; onDestroy clears the flag only when the activity is not
        // being recreated.
        DraftUtil.setEditorRunning(this, true);

        if (LogUtil.isEnabled()) {
            LogUtil.logVerboseFor(this, "native lib dir = " + getApplicationInfo().nativeLibraryDir);
        }

        setContentView(R.layout.activity_editor);

        // A logged-out user gets a toast and a back press.
        if (!LoginChecker.isLoggedIn()) {
            SafeToast.showResId(this, R.string.not_login);
            onBackPressed();
        }

        // initView must come first because getDataFromIntent writes to the operation text views.
        initView();

        // A fresh start reads the intent; a recreation restores from and the draft body from the
        // saved bundle instead.
        if (savedInstanceState == null) {
            getDataFromIntent();
        } else {
            restoreState(savedInstanceState);
        }

        // The prompt is marked as shown straight away rather than when the delayed dialog appears.
        // Answering yes leads into showShortcutPrompt.
        if (DraftUtil.shouldShowShortcutPrompt()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    DialogUtils.showConfirmDialog(EditorActivity.this, null, EditorActivity.this.getString(R.string.create_edit_shotcut_msg),
                            EditorActivity.this.getString(R.string.shi), EditorActivity.this.getString(R.string.fou), new DialogUtils.PositiveCallback() {

                                @Override
                                public void onPositiveClicked() {
                                    showShortcutPrompt();
                                }
                            }, new DialogUtils.NegativeCallback() {

                                @Override
                                public void onNegativeCallback() {
                                    SafeToast.showShort(EditorActivity.this, EditorActivity.this.getString(R.string.cancel_edit_shotcut_msg));
                                }
                            });
                }
            }, 1000);

            DraftUtil.markShortcutPromptShown();
        }

        EventTracker.startEventTimer("create_note_time");
    }

    /**
     * Deletes the local draft row unless the editor was opened on a draft, so an opened draft
     * keeps its row. Setting isDestroyed makes running uploads report cancelled. Shutting the
     * executor makes later content callbacks skip draft saves, and the popup and layout listener
     * are released before super.onDestroy.
     */
    @Override
    protected void onDestroy() {
        if (noteBody != null && from != FROM.Draft) {
            ArticleDraftDaoHelper.delete(noteBody._id);
        }
        // Recreation sets isInstanceStateSaved in onSaveInstanceState, so the running flag stays
        // set for the new instance.
        if (!isInstanceStateSaved) {
            DraftUtil.setEditorRunning(this, false);
        }

        trackEntrySource();

        isDestroyed = true;
        saveExecutor.shutdown();
        webView.onDestroy();

        toggleMorePopup(false);

        if (keyboardHeightCalculator != null) {
            keyboardHeightCalculator.removeGlobalLayoutListener();
        }

        super.onDestroy();
    }

    /**
     * For Back: a share flow always asks whether to give up. Otherwise, unsaved state (isDirty, or
     * the page reporting it is not saved) opens the bottom menu without the save-private item for
     * UPDATE and consumes the key. A clean note falls through to normal back handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogUtil.logFor(this, "onKeyDown : " + keyCode);

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (hasShareIntent) {
                showGiveUpDialog();
                return true;
            } else {
                if (isDirty || !webView.isSaved()) {
                    BottomMenuPopup popupBottomMenu = new BottomMenuPopup(EditorActivity.this, editMenuClickListener);
                    if (from == FROM.UPDATE) {
                        popupBottomMenu.hideSavePrivateNote();
                    }
                    popupBottomMenu.showAtLocation(webView, Gravity.BOTTOM, 0, 0);
                    return true;
                }
            }

        }

        return super.onKeyDown(keyCode, event);
    }


    /**
     * Ignores rapid repeat clicks. Each style command returns early while the cursor is in the
     * title field, so formatting only applies to content. The save or publish button only records
     * request_for and asks the page for its content; the real work happens in
     * onGetContentAndTitle.
     */
    @Override
    public void onMyClick(View v) {
        // Protect multi click
        if (ViewUtils.isRapidClick()) {
            return;
        }

        int id = v.getId();
        if (id == R.id.img_opt_menu) {
            // The toggled selected state also decides whether the style bar stays visible when
            // onSelectionChanged reports no selection.
            v.setSelected(!v.isSelected());
            setStyleBarVisible(v.isSelected());
        } else if (id == R.id.img_opt_undo) {
            webView.callUndo();
        } else if (id == R.id.img_opt_redo) {
            webView.callRedo();
        } else if (id == R.id.img_opt_insert) {
            if (webView.getCurrentFieldType() == EditorWebView.FIELD_TYPE.TITLE) return;
            SubmenuPopupFactory.createSubmenuFromResIds(
                    this,
                    v,
                    new int[]{},
                    new int[]{},
                    insertMenuItemClickListener).show();
        } else if (id == R.id.text_edit_opration || id == R.id.text_edit_opration1) {
            // A share saves privately; anything else publishes. The true flag passed to
            // callGetContentAndTitle matches the other explicit save paths, while onInput passes
            // false.
            if (hasShareIntent) {
                request_for = REQUEST_FOR.SAVE_TO_PRIVATE;
            } else {
                request_for = REQUEST_FOR.PUBLISH;
            }
            webView.callGetContentAndTitle(true);
        } else if (id == R.id.img_more) {
            showMoreMenu();
        } else if (id == R.id.editor_style_bold) {
            if (webView.getCurrentFieldType() == EditorWebView.FIELD_TYPE.TITLE) return;
            webView.callSetFontBold();
            LogUtil.logVerboseFor(this, " bold : " + webView.isBold());
        } else if (id == R.id.editor_style_italic) {
            if (webView.getCurrentFieldType() == EditorWebView.FIELD_TYPE.TITLE) return;
            webView.callSetFontItalic();
        } else if (id == R.id.editor_style_strikethrough) {
            if (webView.getCurrentFieldType() == EditorWebView.FIELD_TYPE.TITLE) return;
            webView.callSetFontStrikethrough();
        } else if (id == R.id.editor_style_quote_block) {
            if (webView.getCurrentFieldType() == EditorWebView.FIELD_TYPE.TITLE) return;
            webView.callSetBlockquote();
        } else if (id == R.id.editor_style_header1) {
            if (webView.getCurrentFieldType() == EditorWebView.FIELD_TYPE.TITLE) return;
            webView.callSetHead1();
        } else if (id == R.id.editor_style_header2) {
            if (webView.getCurrentFieldType() == EditorWebView.FIELD_TYPE.TITLE) return;
            webView.callSetHead2();
        } else if (id == R.id.editor_style_header3) {
            if (webView.getCurrentFieldType() == EditorWebView.FIELD_TYPE.TITLE) return;
            webView.callSetHead3();
        } else if (id == R.id.editor_style_header4) {
            if (webView.getCurrentFieldType() == EditorWebView.FIELD_TYPE.TITLE) return;
            webView.callSetHead4();
        } else if (id == R.id.img_style_menu_scroll) {
            // The tag records the arrow's current drawable. A left arrow scrolls back to the left
            // edge and switches to the right arrow, and any other tag does the reverse.
            if ((int) styleMenuScrollArrow.getTag() == R.drawable.image_orange_left_arrow) {
                styleMenuScrollArrow.setImageResource(R.drawable.image_orange_right_arrow);
                styleMenuScrollArrow.setTag(R.drawable.image_orange_right_arrow);
                styleMenuScrollView.scrollToLeftEdge();
            } else {
                styleMenuScrollArrow.setImageResource(R.drawable.image_orange_left_arrow);
                styleMenuScrollArrow.setTag(R.drawable.image_orange_left_arrow);
                styleMenuScrollView.scrollToRightEdge();
            }
        } else if (id == R.id.text_exit_preview) {
            togglePreview();
        }
    }

    /**
     * The popup is built once, on first use. Its items depend on whether the note is plain type
     * and whether it exists on the server (UPDATE or PRIVATE). Later calls only toggle it, so
     * those choices reflect the state at first open.
     */
    private void showMoreMenu() {
        if (morePopupWindow == null) {
            morePopupWindow = new EditSettingMorePopupWindow(this);
            morePopupWindow.setSettingItems(EditSettingPopupMenuItemFactory.INSTANCE
                    .getOldEditSettingMoreItems(
                            false,
                            noteBody != null && noteBody.note_type == EditorBody.NOTE_TYPE.plain,
                            from == FROM.UPDATE || from == FROM.PRIVATE));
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
                    // Only turning a switch on is tracked; every change, on or off, is forwarded
                    // to handleMenuSwitch.
                    if (aBoolean) {
                        EventTracker.trackEvent("click_no_reproduction_app");
                    }
                    handleMenuSwitch(menuitem, aBoolean, function2);
                    return null;
                }
            });
        }
        toggleMorePopup(!morePopupWindow.isShowing());
    }

    /**
     * Called from onDestroy; sends one tracking event and adds a "from" property only when
     * from_str is non-empty.
     */
    private void trackEntrySource() {
        JSONObject metaJsonObj = new JSONObject();
        String from_str;
        if (FROM.NEW == from) {
            from_str = "";
        } else if (FROM.UPDATE == from) {
            from_str = "";
        } else if (FROM.PRIVATE == from) {
            from_str = "";
        } else {
            from_str = "";
        }

        try {
            if (!TextUtils.isEmpty(from_str)) {
                metaJsonObj.put("from", from_str);
            }

            EventTracker.trackEventWithProps("", metaJsonObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 切换预览状态
     */
    private void togglePreview() {
        // The state is read before it is flipped, so isPreviewing holds the old value. Leaving
        // preview hides the exit button and restores the top bar, and entering preview does the
        // opposite.
        boolean isPreviewing = webView.isPreviewing();
        webView.setPreviewState(!isPreviewing); // 先切换状态

        if (isPreviewing) {
            findViewById(R.id.text_exit_preview).setVisibility(View.GONE);
            findViewById(R.id.linear_top_bar).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.text_exit_preview).setVisibility(View.VISIBLE);
            findViewById(R.id.linear_top_bar).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.pause();
    }

    /**
     * Each resume asks the page to raise the keyboard and clears isInstanceStateSaved, since a
     * resumed activity is no longer being torn down for recreation.
     */
    @Override
    protected void onResume() {
        super.onResume();
        webView.resume();
        webView.evaluateJavascript("showKeyboard();", null);
        isInstanceStateSaved = false;
    }

    /**
     * Only from and the draft row id are saved; restoreState rebuilds the body from the draft
     * table, not from the page. from.name() needs from to be set by then.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("from", from.name());
        if (noteBody != null) {
            outState.putLong("editor_body_id", noteBody._id);
        }
        super.onSaveInstanceState(outState);
        isInstanceStateSaved = true;
    }

    /**
     * Bridges the page's callbacks into activity state; several callbacks only log.
     */
    private EditorWebView.WebViewDelegate webViewDelegate = new EditorWebView.WebViewDelegate() {
        @Override
        public void onGetContent(String data) {
            LogUtil.logFor(this, " --onGetContent-- " + data);
        }

        @Override
        public void onGetContentAndTitle(String content, String title, boolean hasImage) {
            if (LogUtil.isEnabled()) {
                LogUtil.logDebugFor(this, " --onGetContentAndTitle-- request_for " + request_for + " title = " + title + "   " + hasImage + "   \n content = " + content);
            }

            // noteBody takes the page text on every call, even when no request is pending.
            noteBody.title = title;
            noteBody.content = content;

            if (request_for != null && request_for != REQUEST_FOR.NULL) {
                // When the page reports images and webView.isImagesUploaded() is false, nothing is
                // saved or published and only a notice appears. request_for keeps its value.
                if (hasImage && !webView.isImagesUploaded()) {
                    SimpleDialog dialog = new SimpleDialog(EditorActivity.this, 1);
                    dialog.setTitleRes(R.string.ti_shi);
                    dialog.setMessageRes(R.string.has_img_not_all_uploaded__prompt);
                    dialog.show();

                } else {
                    switch (request_for) {
                        case SAVE_TO_DRAFT:
                            // The executor refuses work after shutdown, so a save that arrives
                            // after onDestroy is skipped instead of throwing
                            // RejectedExecutionException.
                            if (!saveExecutor.isShutdown()) {
                                saveExecutor.execute(saveDraftTask);
                            }
                            break;
                        case PUBLISH:
                            noteBody.shared = true;

                            switch (from) {
                                case NEW:
                                    startPublish();
                                    break;
                                case Draft:
                                    // For a draft that already has a server id and the prompt
                                    // enabled, publishing waits for confirmation. The
                                    // bu_zai_ti_xing button turns the prompt off for next time
                                    // without publishing now.
                                    if (noteBody.id != -1 && DraftUtil.shouldPromptPublish(EditorActivity.this)) {
                                        final SimpleDialog dialog = new SimpleDialog(EditorActivity.this, 2);
                                        dialog.setTitle(R.string.ti_shi);
                                        dialog.setMessageRes(R.string.prompt_publish_draft);
                                        dialog.setPositiveTextRes(R.string.fa_bu);
                                        dialog.setPositiveListener(new View.OnClickListener() {
                                            @SensorsDataInstrumented
                                            @Override
                                            public void onClick(View view) {
                                                dialog.dismiss();
                                                startPublish();
                                                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                                            }
                                        });
                                        dialog.setNegativeTextRes(R.string.bu_zai_ti_xing);
                                        dialog.setNegativeListener(new View.OnClickListener() {
                                            @SensorsDataInstrumented
                                            @Override
                                            public void onClick(View v) {
                                                DraftUtil.setPublishPromptEnabled(EditorActivity.this, false);

                                                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                            }
                                        });
                                        dialog.show();
                                    } else {
                                        startPublish();
                                    }
                                    break;
                                case UPDATE:
                                case PRIVATE:
                                    // Under the PUBLISH case this branch always reaches
                                    // updateNoteStatus(2), and under SAVE_TO_PRIVATE it always
                                    // reaches updateNoteStatus(3).
                                    if (request_for == REQUEST_FOR.SAVE_TO_PRIVATE) {
                                        updateNoteStatus(3);
                                    } else if (request_for == REQUEST_FOR.PUBLISH) {
                                        updateNoteStatus(2);
                                    }
                                    break;
                            }
                            break;
                        case SAVE_TO_PRIVATE:
                            // Every origin reaches the same publish call with shared false; UPDATE
                            // and PRIVATE take the status route instead.
                            noteBody.shared = false;

                            switch (from) {
                                case NEW:
                                    startPublish();
                                    break;
                                case Draft:
                                    startPublish();
                                    break;
                                case UPDATE:
                                case PRIVATE:
                                    if (request_for == REQUEST_FOR.SAVE_TO_PRIVATE) {
                                        updateNoteStatus(3);
                                    } else if (request_for == REQUEST_FOR.PUBLISH) {
                                        updateNoteStatus(2);
                                    }
                                    break;
                            }
                            break;
                    } // end switch (request_for)
                }
            }
        }

        @Override
        public void onGetImageStatus(String[] sourceIds, String[] names, String[] status) {
            LogUtil.logFor(this, " --onGetImageStatus-- ");
        }

        @Override
        public void onGetTitle(String title) {
            LogUtil.logFor(this, " --onGetTitle-- " + title);
        }

        // Runs once the page is ready. NEW takes its note type from the writing mode setting:
        // RICH_TEXT gives plain and anything else gives markdown. It then loads the empty body.
        // UPDATE and PRIVATE fetch the content from the server, and Draft loads the stored draft
        // body.
        @Override
        public void onInit() {
            LogUtil.logFor(this, " --onInit-- ");

            webView.turnActiveSelectionMonitorOn();

            switch (from) {
                case NEW:
                    if (noteBody != null) {
                        // 新建文章，按用户设置的编辑模式来新建
                        if (SettingsUtil.getWrittingMode(EditorActivity.this) == SettingsUtil.WRITTINGMODE.RICH_TEXT) {
                            noteBody.note_type = EditorBody.NOTE_TYPE.plain;
                        } else {
                            noteBody.note_type = EditorBody.NOTE_TYPE.markdown;
                        }

                        loadBody(noteBody);
                    }
                    break;
                case UPDATE:
                case PRIVATE:
                    if (noteBody != null) {
                        fetchNoteContent(noteBody.id);
                    }

                    break;
                case Draft:
                    if (noteBody != null) {
                        loadBody(noteBody);
                    }

                    break;
            }

            // Shared title and text are applied after the load above, so they replace whatever
            // that load put into the page.
            if (hasShareIntent) {
                if (!TextUtils.isEmpty(sharedTitle)) {
                    webView.setTitle(sharedTitle);
                }

                if (!TextUtils.isEmpty(sharedText)) {
                    if (LogUtil.isEnabled()) {
                        LogUtil.logVerboseFor(this, "sharedTitle:" + sharedTitle + ", sharedText:" + sharedText);
                    }
                    webView.setContent(sharedText);
                }
            }
        }

        // Every input event queues a draft save: it sets SAVE_TO_DRAFT and asks the page for its
        // content, and the resulting onGetContentAndTitle runs saveDraftTask on the executor.
        @Override
        public void onInput() {
            request_for = REQUEST_FOR.SAVE_TO_DRAFT;
            webView.callGetContentAndTitle(false);
        }

        @Override
        public void onPageLoaded(String url) {
            LogUtil.logFor(this, "--onPageLoaded-- " + url);
        }

        @Override
        public void onSelectionChanged(boolean selected) {
            LogUtil.logFor(this, " --onSelectionChanged-- " + selected);

            // With text selected the style bar always shows; without a selection it follows the
            // menu button's toggled state.
            if (selected) {
                setStyleBarVisible(selected);
            } else {
                setStyleBarVisible(optMenuButton.isSelected());
            }
        }

        @Override
        public void onGetImagesCount(int count) {
            imagesCount = count;
        }

        @Override
        public void onGetSelectionInfo() {
            LogUtil.logFor(this, " --onGetSelectionInfo-- ");
        }

        // Refreshes the style buttons and shows the menu and insert buttons only when the cursor
        // is in the content field.
        @Override
        public void onGetSelectionStyles() {
            LogUtil.logFor(this, " --onGetSelectionStyles-- ");

            updateStyleButtons();
            updateInsertButtonVisibility();
        }

        @Override
        public void onTap() {
            // Links and images get dialogs only outside markdown mode. Image status 1 or 2 offers
            // delete only, status 3 adds retry, and any other status shows no menu.
            if (webView.isLink() && !webView.isMarkdownMode()) {
                showLinkDialog(R.string.bian_ji_lian_jie, webView.linkTitle(), webView.linkURL(), false);
            } else if (webView.isImage() && !webView.isMarkdownMode()) {
                String[] items = null;

                switch (webView.imageStatus()) {
                    case 1:
                    case 2:
                        items = new String[] { getString(R.string.shan_chu) };
                        break;
                    case 3:
                        items = new String[] { getString(R.string.shan_chu), getString(R.string.retry) };
                        break;
                }

                if (items == null) return;

                new ListMenuDialog(EditorActivity.this, items, new ListMenuDialog.ItemClickListener() {
                    @Override
                    public void onItemClick(View v, int position) {
                        LogUtil.logFor(this, "--onItemClick-- " + position);
                        switch (position) {
                            case 0:
                                webView.callRemoveImageWithID(webView.imageID());

                                LogUtil.logFor(EditorActivity.this, " imageID = " + webView.imageID());

                                // Removing an image whose status is 2 also records its id, so that
                                // upload's isCancelled check returns true and the transfer stops.
                                if (webView.imageStatus() == 2) {
                                    if (cancelImageIds == null) {
                                        cancelImageIds = new ArrayList<String>();
                                    }

                                    // add to cancel list
                                    cancelImageIds.add(webView.imageID());
                                    LogUtil.logWarnFor(EditorActivity.this, "cancelImgIds = " + cancelImageIds);
                                }

                                break;
                            case 1:
                                webView.callUnmarkImageUploadFailed(webView.imageID());

                                String url = webView.imageURL();
                                LogUtil.logFor(EditorActivity.this, "img url = " + url);
                                url = url.replaceFirst("file://", "");
                                File imgFile = new File(url);
                                uploadImage(imgFile, webView.imageID());
                                break;
                        }
                    }
                }).show();
            }
        }
    };

    /**
     * Handles the bottom menu that onKeyDown opens. Give up asks for confirmation and then leaves
     * through onBackPressed. Save to private follows the same request path as the more-menu item.
     */
    private View.OnClickListener editMenuClickListener = new View.OnClickListener() {
        @SensorsDataInstrumented
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.item_give_up_editor) {
                DialogUtils.showConfirmDialog(EditorActivity.this,
                        getString(R.string.abort_editing),
                        getString(R.string.giveup_update_note_prompt),
                        getString(R.string.fang_qi),
                        getString(R.string.qu_xiao),
                        new DialogUtils.PositiveCallback() {
                            @Override
                            public void onPositiveClicked() {
                                EditorActivity.this.onBackPressed();
                            }

                        },
                        new DialogUtils.NegativeCallback() {
                            @Override
                            public void onNegativeCallback() {
                            }
                        });
            } else if (id == R.id.item_save_to_private_note) {
                request_for = REQUEST_FOR.SAVE_TO_PRIVATE;
                webView.callGetContentAndTitle(true);
            }

            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * Used for notes that already exist on the server, with status 2 under PUBLISH and 3 under
     * SAVE_TO_PRIVATE. It validates, hides the keyboard and sends getUpdatePutParams for
     * noteBody.id. A response that cannot be turned into an EditorBody shows the failure toast.
     */
    private void updateNoteStatus(final int status) {
        if (!checkContentValid(noteBody.title, noteBody.content, true)) {
            return;
        }
        DeviceUiUtils.toggleKeyboardForContext(this, webView, false);
        final CancelableProgressDialog tempLoadingDialog = new CancelableProgressDialog(this);
        tempLoadingDialog.setCancelable(false);
        tempLoadingDialog.show();

        ApiManager.getInstance().publishNoteByType(noteBody.id, status, noteBody.getUpdatePutParams(), new DefaultHttpCallback<PublishNotes>() {

            @Override
            public void onSuccess(PublishNotes notes) {
                // The new body replaces noteBody, so the local draft row id is carried across and
                // then used to delete that row.
                long _id = noteBody._id;
                EditorBody body;

                try {
                    body = EditorBody.toEditorBody(notes);
                } catch (Exception e) {
                    e.printStackTrace();
                    body = null;
                }

                if (body == null) {
                    showSaveResultToast(false, null);
                } else {
                    noteBody = body;
                    noteBody._id = _id;
                    showSaveResultToast(true, null);

                    Intent i = new Intent();
                    i.putExtra("editor_below_19_extra_note_id", noteBody.id);
                    // A shared note returns 3002 and a private one returns 3005, both with the
                    // server id extra.
                    int result = noteBody.shared ? 3002 : 3005;
                    setResult(result, i);

                    ArticleDraftDaoHelper.delete(noteBody._id);

                    if (!ActivityUtils.isActivityFinished(EditorActivity.this)) {
                        finish();
                    }
                    EventBus.getInstance().post(new OnEditorNoteChangedEvent(OnEditorNoteChangedEvent.TYPE_SET_NOTE_PUBLIC));

                    EventTracker.trackNoteSubmit(EditorActivity.this, isShareFlow ? "" : "", "");
                }
            }

            @Override
            public void failedErrors(List<Error> errors) {
                super.failedErrors(errors);
            }

            @Override
            public void onCompleted() {
                // Clears the pending request after success or failure and closes this call's own
                // progress dialog.
                request_for = REQUEST_FOR.NULL;
                tempLoadingDialog.cancel();
            }

            @Override
            public void onFailure(int httpCode, String error) {
                super.onFailure(httpCode, error);

                showSaveResultToast(false, null);
            }
        });
    }

    private void setStyleBarVisible(boolean visible) {
        if (visible) {
            styleBar.setVisibility(View.VISIBLE);
        } else {
            styleBar.setVisibility(View.GONE);
        }
    }

    /**
     * Focuses the content first so an insert lands in the body, not the title. Position 0 inserts
     * a rule line, 1 opens an empty link dialog in insert mode, and 2 opens the picture source
     * dialog, whose result returns through onActivityResult.
     */
    private AdapterView.OnItemClickListener insertMenuItemClickListener = new AdapterView.OnItemClickListener() {
        @SensorsDataInstrumented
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
                    PicturePicker.showPhotoSourceDialog(EditorActivity.this);
                    break;
            }

            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
        }
    };

    /**
     * Copies the page's style state for the current selection onto the buttons' selected state, so
     * a highlighted button reflects the text under the cursor.
     */
    private void updateStyleButtons() {
        boldButton.setSelected(webView.isBold());
        italicButton.setSelected(webView.isItalic());
        strikethroughButton.setSelected(webView.isStrikethrough());
        blockQuoteButton.setSelected(webView.isBlockQuote());

        header1Button.setSelected(webView.isHead1());
        header2Button.setSelected(webView.isHead2());
        header3Button.setSelected(webView.isHead3());
        header4Button.setSelected(webView.isHead4());
    }

    private void updateInsertButtonVisibility() {
        boolean visible = webView.getCurrentFieldType() == EditorWebView.FIELD_TYPE.CONTENT;
        View insertButton = findViewById(R.id.img_opt_insert);

        ProgressHelper.setVisible(optMenuButton, visible);
        ProgressHelper.setVisible(insertButton, visible);
    }


    /**
     * Chooses the message by request_for and then by from. On failure it prefers a non-empty
     * server error text over the generic string. It also sets noteBody.shared to match the
     * request. SAVE_TO_DRAFT, NULL, and SAVE_TO_PRIVATE with from UPDATE show nothing.
     */
    private void showSaveResultToast(boolean success, String error) {
        switch (request_for) {
            case PUBLISH:
                noteBody.shared = true;

                switch (from) {
                    case NEW:
                    case Draft:
                        if (success)
                            SafeToast.showResId(EditorActivity.this, R.string.send_note_success);
                        else if (TextUtils.isEmpty(error))
                            SafeToast.showResId(EditorActivity.this, R.string.send_note_failure);
                        else
                            SafeToast.showShort(EditorActivity.this, error);
                        break;
                    case UPDATE:
                        if (success)
                            SafeToast.showResId(EditorActivity.this, R.string.update_edit_content_success);
                        else if (TextUtils.isEmpty(error))
                            SafeToast.showResId(EditorActivity.this, R.string.update_edit_content_fail);
                        else
                            SafeToast.showShort(EditorActivity.this, error);
                        break;
                    case PRIVATE:
                        if (success)
                            SafeToast.showResId(EditorActivity.this, R.string.send_note_success);
                        else if (TextUtils.isEmpty(error))
                            SafeToast.showResId(EditorActivity.this, R.string.send_note_failure);
                        else
                            SafeToast.showShort(EditorActivity.this, error);
                        break;
                }

                break;


            case SAVE_TO_PRIVATE:
                noteBody.shared = false;

                switch (from) {
                    case NEW:
                    case Draft:
                        if (success)
                            SafeToast.showResId(EditorActivity.this, R.string.save_note_success);
                        else if (TextUtils.isEmpty(error))
                            SafeToast.showResId(EditorActivity.this, R.string.save_note_fail);
                        else
                            SafeToast.showShort(EditorActivity.this, error);
                        break;
                    case PRIVATE:
                        if (success)
                            SafeToast.showResId(EditorActivity.this, R.string.save_note_success);
                        else if (TextUtils.isEmpty(error))
                            SafeToast.showResId(EditorActivity.this, R.string.save_note_fail);
                        else
                            SafeToast.showShort(EditorActivity.this, error);
                        break;
                }

                break;
        }
    }

    /**
     * The title is checked before the content, and whitespace-only counts as empty. For example,
     * title "  " with content "x" gives the mei_you_biao_ti toast and false without looking at the
     * content. Title "A" with null content gives mei_you_nei_rong. showMsg false only returns the
     * result.
     */
    private boolean checkContentValid(String title, String content, boolean showMsg) {
        boolean isValid;

        if (title == null || title.trim().equals("")) {
            if (showMsg) {
                SafeToast.showResId(EditorActivity.this, R.string.mei_you_biao_ti);
            }
            isValid = false;
        } else if (content == null || content.trim().equals("")) {
            if (showMsg) {
                SafeToast.showResId(EditorActivity.this, R.string.mei_you_nei_rong);
            }
            isValid = false;
        } else {
            isValid = true;
        }

        return isValid;
    }

    /**
     * Whatever item was chosen, the popup is closed at the end. DELETE asks for confirmation, then
     * hides the keyboard and calls deleteNote.
     */
    private void handleMenuItem(EditSettingPopupMenuItemFactory.MENUITEM item) {
        if (EditSettingPopupMenuItemFactory.MENUITEM.SAVE_AS_PRIVATE_NOTE == item) {
            request_for = REQUEST_FOR.SAVE_TO_PRIVATE;
            webView.callGetContentAndTitle(true);
        } else if (EditSettingPopupMenuItemFactory.MENUITEM.SELECT_NOTEBOOK == item) {
            // Passes the current notebook id and, when the note has a server id other than -1,
            // that id as text.
            BusinessBus.post(this, "mainApps/startSelectBook", noteBody.notebook.id, noteBody.id == -1 ? "" : String.valueOf(noteBody.id));
        } else if (EditSettingPopupMenuItemFactory.MENUITEM.PREVIEW == item) {
            togglePreview();
        } else if (EditSettingPopupMenuItemFactory.MENUITEM.DELETE == item) {
            DialogUtils.showConfirmDialog(this, getString(R.string.shan_chu_wen_zhang), getString
                    (R.string.shan_chu_wen_zhang_alert_msg), getString(R.string.delete), getString(R.string.qu_xiao), new DialogUtils.PositiveCallback() {
                @Override
                public void onPositiveClicked() {
                    DeviceUiUtils.hideKeyboard(EditorActivity.this);
                    deleteNote();
                }
            }, new DialogUtils.NegativeCallback() {
                @Override
                public void onNegativeCallback() {

                }
            });
        }
        toggleMorePopup(false);
    }

    private void handleMenuSwitch(EditSettingPopupMenuItemFactory.MENUITEM item,
                                  Boolean isChecked,
                                  final Function2<? super Boolean, ? super String, Unit> fnCallback) {
        // Only FORBID_REFER is handled. With a non-zero note id the change goes to the server;
        // otherwise it is only stored on noteBody.
        if (EditSettingPopupMenuItemFactory.MENUITEM.FORBID_REFER == item) {
            if (noteBody.id != 0) {
                setForbidReprint(isChecked, fnCallback);
            } else {
                noteBody.forbid_reprintable = isChecked;
            }
        }
    }

    // 文章保存后，在文章保存成功的情况下，可以调用这个方法设置成「禁止转载」。
    private void setForbidReprint(final Boolean forbid, final Function2<? super Boolean, ? super String, Unit> fnCallback) {
        // The request carries only the note id; the wanted state is written to noteBody only after
        // success. bindUntilDestroy ties the subscription to this activity's lifetime. On error
        // the flag is left alone and fnCallback receives false.
        HttpClientManager.getApiService().switchReprintable(noteBody.id)
                .compose(HttpClientManager.wrapResponse())
                .compose(bindUntilDestroy())
                .subscribe(new BaseResponseObserver<ReprinttableModel>() {

                    @Override
                    public void onSuccess(ReprinttableModel model) {
                        noteBody.forbid_reprintable = forbid;
                        SafeToast.showShort(EditorActivity.this, forbid ? "已开启文章禁止转载" : "已关闭文章禁止转载");
                        setResult(3002);
                    }

                    @Override
                    public void onError(int errorCode, String msg, List<Error> errors) {
                        super.onError(errorCode, msg, errors);
                        fnCallback.invoke(false, "");
                    }
                });
    }

    /**
     * Raises the keyboard and pre-fills any non-null title or URL. On confirm, an empty title or
     * an invalid URL shows a toast and keeps the dialog open. An empty URL removes the current
     * link and closes the dialog, and a valid URL inserts or updates according to isInsert.
     */
    private void showLinkDialog(final int titleStringId, String linkTitle, String linkURL, final boolean isInsert) {
        DeviceUiUtils.toggleKeyboardForContext(this, webView, true);

        final AddLinkDialog addLinkDialog = new AddLinkDialog(this);
        addLinkDialog.setTitleText(getString(titleStringId));

        if (linkTitle != null) {
            addLinkDialog.setInputTitleText(linkTitle);
        }

        if (linkURL != null) {
            addLinkDialog.setLinkText(linkURL);
        }

        addLinkDialog.setContentCallback(new BaseDialog2.ContentCallback() {
            @Override
            public void onContentClick(View v) {
                String linkTitle = addLinkDialog.getInputTitleText();

                if (TextUtils.isEmpty(linkTitle)) {
                    SafeToast.showResId(EditorActivity.this, R.string.lian_jie_ming_cheng_not_null);
                } else {
                    String linkURL = addLinkDialog.getInputLinkText();

                    if (TextUtils.isEmpty(linkURL)) {
                        webView.callCancelLink();
                        addLinkDialog.dismiss();
                    } else {
                        int protocolStart = -1;

                        String linkURL_lowercase = linkURL.toLowerCase();
                        if (linkURL_lowercase.startsWith("http://")) {
                            protocolStart = 7;
                        } else if (linkURL_lowercase.startsWith("https://")) {
                            protocolStart = 8;
                        }

                        if (protocolStart == -1) {
                            linkURL = ("" + linkURL);
                        }

                        if (!URLUtil.isValidUrl(linkURL)) {
                            SafeToast.showResId(EditorActivity.this, R.string.link_format_error);
                        } else {
                            if (isInsert) {
                                webView.callInsertLink(linkURL, linkTitle);
                            } else {
                                webView.callUpdateLink(linkURL, linkTitle);
                            }
                            addLinkDialog.dismiss();
                        }
                    }
                }
            }
        });

        addLinkDialog.show();
    }

    /**
     * All three starters drop fast repeated taps and start the editor for result with request code
     * 2170.
     */
    public static void startEditor(Activity activity) {
        if (SafeClickListener.isFastMultiClick()) return;
        Intent intent = new Intent(activity, EditorActivity.class);
        activity.startActivityForResult(intent, 2170);
    }

    /**
     * edit true opens the note as UPDATE and false as PRIVATE, through the "KEY_BOOLEAN" extra.
     */
    public static void startEditorForNote(Activity activity, long noteId, boolean edit) {
        if (SafeClickListener.isFastMultiClick()) return;
        Intent intent = new Intent(activity, EditorActivity.class);
        intent.putExtra("article_id", noteId);
        intent.putExtra("KEY_BOOLEAN", edit);
        activity.startActivityForResult(intent, 2170);
    }

    /**
     * The draft row id goes under the key getDataFromIntent reads for drafts.
     */
    public static void startEditorForDraft(Activity activity, long _id) {
        if (SafeClickListener.isFastMultiClick()) return;
        Intent intent = new Intent(activity, EditorActivity.class);
        intent.putExtra("", _id);
        activity.startActivityForResult(intent, 2170);
    }

    /**
     * NULL means no request is pending, so a content callback only updates noteBody.
     */
    public enum REQUEST_FOR {
        PUBLISH,
        SAVE_TO_PRIVATE,
        SAVE_TO_DRAFT,
        NULL
    }

    /**
     * The markdown mode is set before the text is loaded. A null title or content loads as empty
     * text, so setTitle and setContent never receive null.
     */
    private void loadBody(EditorBody body) {
        if (body == null) return;
        LogUtil.dumpObject(body);

        webView.setEditorMode(body.note_type == EditorBody.NOTE_TYPE.markdown);
        webView.setTitle(body.title != null ? body.title : "");
        webView.setContent(body.content != null ? body.content : "");
    }

    /**
     * Runs on saveExecutor. It stores the row id that save returns in noteBody._id, so the next
     * save and onDestroy's delete address the same row.
     */
    private Runnable saveDraftTask = new Runnable() {
        @Override
        public void run() {
            LogUtil.logDebugFor(this, "save draft async thread = " + Thread.currentThread().getName());
            noteBody._id = ArticleDraftDaoHelper.save(noteBody);
        }
    };

    /**
     * Cancelling the dialog backs out of the editor, since there is nothing to edit without the
     * content. For note id 42 the request goes to apiBaseUrl + "/v1/write/notes/42/content?". On
     * failure the editor finishes only while still active.
     */
    private void fetchNoteContent(long noteId) {
        final CancelableProgressDialog dialog = new CancelableProgressDialog(this);
        dialog.setCancelCallback(new CancelableProgressDialog.CancelCallback() {
            @Override
            public void onCancel() {
                EditorActivity.this.onBackPressed();
            }
        });
        dialog.show();

        String url = ApiHost.apiBaseUrl + "/v1/write/notes/" + noteId + "/content?";

        ApiManager.getInstance().getResponseByStr(url, new DefaultHttpCallback<ResponseBody>() {
            @Override
            public void onCompleted() {
                dialog.cancel();
            }

            @Override
            public void onFailure(int httpCode, String errMsg) {
                if (isActive()) {
                    SafeToast.showResId(EditorActivity.this, R.string.get_edit_content_fail);
                    finish();
                }
            }

            @Override
            public void onSuccess(ResponseBody body) {
                try {
                    // Reading the body can throw IOException, which leaves noteBody null and leads
                    // to the failure branch below.
                    noteBody = JsonUtils.fromJsonWithUrl(body.string().trim(), null, EditorBody.class);
                } catch (IOException e) {
                    e.printStackTrace();
                    noteBody = null;
                }

                if (noteBody == null) {
                    if (isActive()) {
                        SafeToast.showResId(EditorActivity.this, R.string.get_edit_content_fail);
                        finish();
                    }
                } else {
                    loadBody(noteBody);
                }
            }
        });
    }

    /**
     * Requests an upload token for this single file, with the type argument chosen by the note
     * type. Each returned entry either starts the upload with its key and token or marks the image
     * failed. A failed token request also marks it failed.
     */
    private void uploadImage(final File img, final String imgID) {
        List<String> filePath = new ArrayList<>();
        filePath.add(img.getAbsolutePath());

        ApiManager.getImageTokens(filePath, noteBody.note_type == EditorBody.NOTE_TYPE.markdown ? "" : "", new DefaultHttpCallback<Map<String, ImageTokenEntity>>() {
            @Override
            public void onSuccess(Map<String, ImageTokenEntity> stringImageTokenEntityMap) {
                for (String filPath : stringImageTokenEntityMap.keySet()) {
                    ImageTokenEntity imageTokenEntity = stringImageTokenEntityMap.get(filPath);
                    if (imageTokenEntity.isSuccess()) {
                        uploadImageToQiniu(img, imgID, imageTokenEntity.key, imageTokenEntity.token);
                    } else {
                        webView.callMarkImageUploadFailed(imgID, getString(R.string.upload_img_fail));
                    }
                }
            }

            @Override
            public void onFailure(int httpCode, String error) {
                super.onFailure(httpCode, error);
                webView.callMarkImageUploadFailed(imgID, getString(R.string.upload_img_fail));
            }
        });
    }

    /**
     * Uploads with the key and token from uploadImage. On completion, the page's local image is
     * swapped for the remote one or marked failed. Progress is forwarded to the page, and the
     * transfer stops once the activity is destroyed or the image id is in cancelImageIds.
     */
    private void uploadImageToQiniu(final File img, final String imgID, String imgKey, String token) {
        UploadImageUtil.Companion.getInstance().uploadImageWithDefinition(img, imgKey, token, new f.j.a.c.h() {
            @Override
            public void complete(String key, h info, JSONObject response) {
                LogUtil.logFor(EditorActivity.this, "upload img key = " + key);
                LogUtil.logFor(EditorActivity.this, "upload img info = " + info);
                LogUtil.logFor(EditorActivity.this, "upload img response = " + response);

                // When info.e() returns true, the "url" field of the response is used, together
                // with a copy scaled to the screen width. Asking the page for the image count then
                // refreshes imagesCount.
                if (info.e()) {
                    SafeToast.showShort(EditorActivity.this, getString(R.string.upload_success));
                    try {
                        String remoteImgURL = response.getString("url");
                        String remoteImgURL_scale = ImageUrlUtil.imageUrlWithWidth(remoteImgURL, ScreenUtils.getScreenWidth());
                        webView.callReplaceLocalImageWithRemoteImage(imgID, remoteImgURL, remoteImgURL_scale);
                        webView.callGetImagesCount();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        SafeToast.showResId(EditorActivity.this, R.string.parse_url_error);
                        webView.callMarkImageUploadFailed(imgID, getString(R.string.parse_url_error));
                    }
                } else {
                    webView.callMarkImageUploadFailed(imgID, getString(R.string.upload_img_fail));
                }
            }
        }, new l(null, null, false,
                new i() {
                    // lastProgress starts at 0.0, so only increases are forwarded. For example,
                    // 0.4567 becomes 45, because the cast truncates.
                    double lastProgress;
                    // The handler runs on the main looper, so webView is always called on the main
                    // thread, whatever thread reports progress.
                    Handler progressHandler = new Handler(Looper.getMainLooper()) {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);

                            webView.callSetProgressOnImage(imgID, msg.arg1);
                        }
                    };

                    @Override
                    public void progress(String key, double progress) {
                        LogUtil.logDebugFor(this, "key : " + key + " progress : " + progress);
                        if (progress > lastProgress) {
                            Message message = progressHandler.obtainMessage();
                            message.arg1 = (int) (progress * 100);
                            progressHandler.sendMessage(message);
                        }
                        lastProgress = progress;
                    }
                }, new g() {
            @Override
            public boolean isCancelled() {
                // The upload is treated as cancelled once the activity is destroyed, or when this
                // image id was added to cancelImageIds in onTap.
                boolean isCancelImgID = !isDestroyed && cancelImageIds != null && cancelImageIds.contains(imgID);
                LogUtil.logDebugFor(this, "--isCancelled-- " + isDestroyed + " " + isCancelImgID + " imgKey : " + imgID);
                return isDestroyed || isCancelImgID;
            }
        })

        );
    }

    /**
     * The page shows the local file at once, and the upload later replaces it. The id joins the
     * file name's hash and the current millis; for example, hash 12345 at millis 1000 gives
     * "12345-1000", so the same file inserted twice gets distinct ids. A missing file shows only a
     * toast.
     */
    private void insertLocalImage(File imgFile) {
        if (imgFile.exists()) {
            String imgID = imgFile.getName().hashCode() + "-" + System.currentTimeMillis();
            String imgURL = "file://" + imgFile.getAbsolutePath();

            webView.callInsertLocalImage(imgID, imgURL);

            uploadImage(imgFile, imgID);
        } else {
            SafeToast.showResId(this, R.string.img_file_not_exist);
        }
    }

    /**
     * from comes back through valueOf on its saved name. A draft row id other than -1 reloads that
     * draft and marks the note dirty, so Back offers the save menu.
     */
    private void restoreState(Bundle saveInstance) {
        from = FROM.valueOf(saveInstance.getString("from"));

        long _id = saveInstance.getLong("editor_body_id");
        if (_id != -1) {
            noteBody = ArticleDraftDaoHelper.queryOld(_id);
            isDirty = true;
        }
    }
}
