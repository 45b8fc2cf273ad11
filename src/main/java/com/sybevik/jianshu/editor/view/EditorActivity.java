/*
 * Runs the article editor, built around a web-view editor. The title and HTML content come back
 * through a delegate callback. From there they are saved as a local draft, published, saved as
 * private, or sent as an update to an existing note. The edit mode is fixed at launch from intent
 * extras or from saved state: a new article, a local draft row, or a shared or private note whose
 * content is fetched from the server. Each action that needs the text first sets pendingAction and
 * asks the web view for content and title. onGetContentAndTitle then dispatches on pendingAction
 * and editMode, and showSaveResult reads the same pendingAction to choose its toast before request
 * callbacks reset it to NULL. Inserted images upload in two steps, a token request and then a file
 * upload, and progress, failure and cancellation are reported back to the web view by image id.
 */
package com.sybevik.jianshu.editor.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.sybevik.jianshu.BaseActivity;
import com.sybevik.jianshu.JSMainApplication;
import com.sybevik.jianshu.api.ApiHelper;
import com.sybevik.jianshu.api.callback.ApiCallback;
import com.sybevik.jianshu.api.client.ApiClient;
import com.sybevik.jianshu.base.dialog.AbortDialog;
import com.sybevik.jianshu.base.dialog.DialogCallbacks;
import com.sybevik.jianshu.common.event.DeleteEvent;
import com.sybevik.jianshu.common.utils.eventbus.EventBusHelper;
import com.sybevik.jianshu.db.dao.EditorBodyDao;
import com.sybevik.jianshu.entity.EditorBody;
import com.sybevik.jianshu.entity.EditorBody.NOTE_TYPE;
import com.sybevik.jianshu.entity.PublishNoteRB;
import com.sybevik.jianshu.entity.UserRB;
import com.sybevik.jianshu.network.ApiRequest;
import com.sybevik.jianshu.network.ErrorHandler;
import com.sybevik.jianshu.util.AvatarUrlUtil;
import com.sybevik.jianshu.util.Analytics;
import com.sybevik.jianshu.util.CommentDraftStore;
import com.sybevik.jianshu.util.ConfirmDialog;
import com.sybevik.jianshu.util.ImagePicker;
import com.sybevik.jianshu.util.JsonUtil;
import com.sybevik.jianshu.util.KeyboardUtil;
import com.sybevik.jianshu.util.LogUtil;
import com.sybevik.jianshu.util.RequestQueueFactory;
import com.sybevik.jianshu.util.Theme.ThemeMode;
import com.sybevik.jianshu.util.ThemeHelper;
import com.sybevik.jianshu.util.ThemeHelper.WritingMode;
import com.sybevik.jianshu.util.ToastUtil;
import com.sybevik.jianshu.view.LoadingHelper;
import com.sybevik.jianshu.widget.EditorBottomMenu;
import com.sybevik.jianshu.widget.EditorHorizontalScrollView;
import com.sybevik.jianshu.widget.EditorWebView;
import com.sybevik.jianshu.widget.EditorWebView.FIELD_TYPE;
import com.sybevik.jianshu.widget.ListDialog;
import com.sybevik.jianshu.widget.ListPopupWindow;
import com.sybevik.jianshu.widget.MyProgressDialog;
import com.sybevik.jianshu.widget.SimpleListPopMenu;
import com.d.a.d.f;
import com.d.a.d.g;
import com.d.a.d.h;
import com.d.a.d.k;
import com.obrovan.haruki.R;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Editor Activity
 */
public class EditorActivity extends BaseActivity {

    /**
     * Set once per launch by parseLaunchIntent or restoreSavedState, before initViews runs. It
     * decides the publish label, what onInit loads, which request a publish or private save sends,
     * and whether onDestroy keeps the local row.
     */
    private EditMode editMode; // 编辑模式，发送/修改/草稿

    /**
     * NEW and Draft publish through the notebook check and postPublishRequest. UPDATE and PRIVATE
     * both fetch server content on init and save through updateNote.
     */
    public enum EditMode {
        NEW,  // 新记录, 发送文章
        Draft, // 草稿
        UPDATE, // 更新记录，已经共享
        PRIVATE // 更新记录，未公开
    }

    /**
     * Tells the next onGetContentAndTitle callback what to do with the text it receives. Each
     * caller must assign it before calling callGetContentAndTitle. Request finish handlers reset
     * it to NULL, and showSaveResult reads it to pick messages.
     */
    public enum PendingAction {
        PUBLISH,  //  公开发布, 新发文, 更新文章
        SAVE_TO_PRIVATE, // 保存到私密（非公开）, 新建文章, 更新文章
        SAVE_TO_DRAFT,  // 保存到草稿 , 编辑中文章
        NULL;           //  无待处理动作
    }

    /**
     * 进度对话框.
     */
    MyProgressDialog progressDialog;

    /**
     * Both publish labels get the same text in initViews: geng_xin in UPDATE mode, fa_bu
     * otherwise. Either view's click starts a publish.
     */
    private TextView publishTextView;
    private TextView publishAltTextView;
    private ImageView undoButton;
    private ImageView redoButton;

    /**
     * Its selected state is the user's own toggle for the style bar. onSelectionChanged falls back
     * to it when the selection is cleared.
     */
    private ImageView optMenuButton;

    /**
     * The view tag stores the drawable id currently shown. The click handler compares that tag
     * with image_zhankai to decide which way to scroll, so the tag must change together with the
     * image every time.
     */
    private ImageView styleMenuScrollButton;
    private ViewGroup styleBarContainer;

    private ImageView boldButton;
    private ImageView italicButton;
    private ImageView strikethroughButton;
    private ImageView quoteBlockButton;
    private ImageView header1Button;
    private ImageView header2Button;
    private ImageView header3Button;
    private ImageView header4Button;

    private EditorHorizontalScrollView styleScrollView;
    private EditorWebView editorWebView;

    /**
     * Starts as NULL, so input callbacks that arrive before any user action do nothing.
     */
    private PendingAction pendingAction = PendingAction.NULL;

    /**
     * Shared by the web-view callbacks, the request listeners and the draft-saving thread. It can
     * be replaced wholesale, by a loaded draft row or by a server response, and it can end up null
     * when a draft row fails to load.
     */
    private EditorBody editorBody = new EditorBody();

    /**
     * Created lazily when a status-2 image is deleted. It is read only by the upload cancel check,
     * which stops the upload for any id listed here.
     */
    private List<String> cancelledImageIds;

    /**
     * Read once in onCreate. A null user shows the not_login toast and triggers onBackPressed.
     */
    private UserRB currentUser;

    /**
     * Keeps the scroll button in step with the strip's position. At the left edge it shows
     * image_shouqi, so the next click scrolls right. At the right edge it shows image_zhankai, so
     * the next click scrolls left.
     */
    private EditorHorizontalScrollView.OnScrollToEdge scrollToEdgeListener = new EditorHorizontalScrollView.OnScrollToEdge() {

        @Override
        public void toLeft() {
            styleMenuScrollButton.setImageResource(R.drawable.image_shouqi);
            styleMenuScrollButton.setTag(R.drawable.image_shouqi);
        }

        @Override
        public void toRight() {
            styleMenuScrollButton.setImageResource(R.drawable.image_zhankai);
            styleMenuScrollButton.setTag(R.drawable.image_zhankai);
        }
    };

    /**
     * Order matters here. The layout must be set before initViews looks up views, and editMode
     * must come from the intent or the saved bundle before initViews, because initViews reads
     * editMode for the button labels.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        initWindowBackground();
        // Marks editing as active. onDestroy clears the same flag, so every created editor is
        // paired with one reset.
        CommentDraftStore.setEditing(this, true);

        if (LogUtil.isDebug()) {
            LogUtil.warn(this, "native lib dir = " + getApplicationInfo().nativeLibraryDir);
        }
        setContentView(R.layout.activity_editor);

        // 判断是否已登录
        currentUser = JSMainApplication.getInstance().getCurrentUser();
        if (currentUser == null) {
            ToastUtil.show(this, R.string.not_login, -1);
            onBackPressed();
        }

        // A null bundle means a fresh launch, so the mode comes from intent extras. Otherwise the
        // mode and the local row id come from onSaveInstanceState.
        if (savedInstanceState == null) {
            parseLaunchIntent();
        } else {
            restoreSavedState(savedInstanceState);
        }

        initViews();
    }

    /**
     * Resolves the theme attribute common_bg to a resource id and paints the window with that
     * colour. The attribute must therefore reference a colour resource, not an inline value.
     */
    private void initWindowBackground() {

        TypedValue wrapper = new TypedValue();
        getTheme().resolveAttribute(R.attr.common_bg, wrapper, true);
        ColorDrawable background = new ColorDrawable(getResources().getColor(wrapper.resourceId));
        getWindow().setBackgroundDrawable(background);
    }

    /**
     * Binds every toolbar view, then initialises the web view, sets the publish label according to
     * editMode, and schedules the style-menu width check.
     */
    @Override
    protected void initViews() {

        super.initViews();

        styleBarContainer = (ViewGroup) findViewById(R.id.editor_style_bar);
        styleScrollView = (EditorHorizontalScrollView) findViewById(R.id.hscroll_style_menu);
        styleScrollView.setOnScrollToEdge(scrollToEdgeListener);
        styleMenuScrollButton = (ImageView) findViewById(R.id.img_style_menu_scroll);
        // Starts in the left-edge state, matching what toLeft sets, so the first click takes the
        // else branch and scrolls right.
        styleMenuScrollButton.setImageResource(R.drawable.image_shouqi);
        styleMenuScrollButton.setTag(R.drawable.image_shouqi);

        // Text views
        publishTextView = (TextView) findViewById(R.id.text_edit_opration);
        publishAltTextView = (TextView) findViewById(R.id.text_edit_opration1);

        // 操作 button
        optMenuButton = (ImageView) findViewById(R.id.img_opt_menu);
        undoButton = (ImageView) findViewById(R.id.img_opt_undo);
        redoButton = (ImageView) findViewById(R.id.img_opt_redo);

        // Style buttons
        boldButton = (ImageView) findViewById(R.id.editor_style_bold);
        italicButton = (ImageView) findViewById(R.id.editor_style_italic);
        strikethroughButton = (ImageView) findViewById(R.id.editor_style_strikethrough);
        quoteBlockButton = (ImageView) findViewById(R.id.editor_style_quote_block);
        header1Button = (ImageView) findViewById(R.id.editor_style_header1);
        header2Button = (ImageView) findViewById(R.id.editor_style_header2);
        header3Button = (ImageView) findViewById(R.id.editor_style_header3);
        header4Button = (ImageView) findViewById(R.id.editor_style_header4);

        initWebView();

        // Only UPDATE shows geng_xin. NEW, Draft and PRIVATE all show fa_bu.
        if (editMode == EditMode.UPDATE) {
            publishTextView.setText(R.string.geng_xin);
            publishAltTextView.setText(R.string.geng_xin);
        } else {
            publishTextView.setText(R.string.fa_bu);
            publishAltTextView.setText(R.string.fa_bu);
        }

        scheduleStyleMenuVisibility();
    }

    /**
     * Waits 500 ms on the main looper so the style menu has had time to lay out before its width
     * is read.
     */
    private void scheduleStyleMenuVisibility() {

        Handler handle = new Handler(Looper.getMainLooper());
        handle.postDelayed(new Runnable() {
            @Override
            public void run() {
                View styleMenu = findViewById(R.id.linear_style_menu);
                int width = styleMenu.getWidth();
                // A width of 0 means layout had not finished, and the button is shown just in
                // case. Example: with a screen 1080 wide, a width of 1400 shows the button and a
                // width of 900 hides it.
                if (width == 0 || width > JSMainApplication.screenWidth) {
                    styleMenuScrollButton.setVisibility(View.VISIBLE);
                } else {
                    styleMenuScrollButton.setVisibility(View.GONE);
                }
            }
        }, 500);
    }

    /**
     * Night theme is passed to the editor at creation. The delegate set here receives every editor
     * event, including onInit, which starts content loading.
     */
    private void initWebView() {

        editorWebView = (EditorWebView) findViewById(R.id.webview_editor_content);

        ThemeMode theme = ThemeHelper.getThemeMode(this);
        editorWebView.initial(this, theme == ThemeMode.NIGHT);

        // 回调事件监听器
        editorWebView.setDelegate(webViewDelegate);
    }

    /**
     * Markdown mode is switched on only when note_type is markdown; any other type uses rich-text
     * mode. This must run before content is loaded so the text is shown in the right mode.
     */
    private void applyEditorMode() {

        editorWebView.setEditorMode(editorBody.note_type == NOTE_TYPE.markdown);
        LogUtil.warn(this, " write mode : " + editorBody.note_type);
    }

    /**
     * Shows or hides the whole style-button row. The row appears either for an active selection or
     * when the menu toggle is selected.
     */
    private void setStyleBarVisible(boolean show) {

        if (show) {
            styleBarContainer.setVisibility(View.VISIBLE);
        } else {
            styleBarContainer.setVisibility(View.GONE);
        }
    }

    /**
     * 发布文章.
     */
    private void publishNote() {

        // Validates the title and content that onGetContentAndTitle just copied into editorBody.
        // It shows a toast and stops on failure. On success it hides the keyboard and shows a
        // non-cancellable progress dialog that the later callbacks dismiss.
        if (validateTitleAndContent(editorBody.title, editorBody.content, true)) {

            KeyboardUtil.updateKeyboard(this, editorWebView, false);

            progressDialog = new MyProgressDialog(this);
            progressDialog.show();
            progressDialog.setCancelable(false);

            checkNotebookAndPublish();
        }
    }

    /**
     * 检查笔记本后发布
     */
    private void checkNotebookAndPublish() {

        // Asks for notebooks with arguments 1 and 3 and uses only the first one returned. A
        // missing or null first entry ends in the create_notebook_first prompt instead of a
        // publish.
        ApiClient.getInstance().getNotebooks(1, 3, new ApiCallback<List<EditorBody.Notebook>>() {
            @Override
            public void onSuccess(List<EditorBody.Notebook> model) {
                if (model != null && model.size() >= 1) {
                    EditorBody.Notebook notebook = model.get(0);
                    if (notebook != null) {
                        // An id below 1 means no notebook has been chosen yet. A notebook already
                        // picked through the selection screen, with id 1 or more, is kept, and the
                        // first server notebook is only the fallback.
                        if (editorBody.notebook.id < 1) {
                            editorBody.notebook.id = notebook.id;
                            editorBody.notebook.name = notebook.name;
                        }
                        postPublishRequest();
                        return;
                    }
                }
                // The publish request is never sent on this path, so the dialog must be closed
                // here.
                progressDialog.dismiss();
                ConfirmDialog dialog = new ConfirmDialog(EditorActivity.this, 2);
                dialog.setTitleRes(R.string.ti_shi).setMessage(R.string.create_notebook_first);
                dialog.show();
            }

            @Override
            public void onError(int errorCode, String msg) {
                // Resets the action so a later input callback is not taken for a publish.
                pendingAction = PendingAction.NULL;
                progressDialog.dismiss();
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Posts editorBody's publish parameters. On success it reports the result, returns the new
     * note id with result code 3001 when shared or 3004 when not, and finishes the activity.
     */
    private void postPublishRequest() {

        ApiClient.getInstance().postPublish(editorBody.getPublishPostParams(), new ApiCallback<PublishNoteRB>() {
            @Override
            public void onSuccess(PublishNoteRB model) {
                // A late response after the activity is destroyed is ignored. That skips the
                // toast, setResult and the event.
                if (!isDestroyed()) {
                    if (model != null) {
                        showSaveResult(true);
                        Intent intent = new Intent();
                        intent.putExtra("note_id", model.id);
                        // The shared flag was set from pendingAction in onGetContentAndTitle, and
                        // showSaveResult sets it again, so this branch follows the action the user
                        // chose.
                        if (editorBody.shared) {
                            setResult(3001, intent);
                        } else {
                            setResult(3004, intent);
                        }
                        finish();
                    } else {
                        showSaveResult(false);
                    }
                    // Posted after both a non-null and a null model, as long as the activity is
                    // alive.
                    EventBusHelper.getInstance().post(new DeleteEvent("setNotePublic"));
                }
            }

            @Override
            public void onError(int errorCode, String msg) {
                showSaveResult(false);
            }

            @Override
            public void onFinish() {
                // This reset has to come after showSaveResult, which picks its messages from
                // pendingAction. Once NULL, showSaveResult shows nothing.
                pendingAction = PendingAction.NULL;
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Shows a success or failure toast based on the pending action and the edit mode, and sets
     * editorBody.shared from the action. Combinations not listed, such as SAVE_TO_PRIVATE in
     * UPDATE mode, or any call after pendingAction is back to NULL, show nothing.
     */
    private void showSaveResult(boolean success) {

        // PUBLISH in NEW, Draft or PRIVATE mode uses the send_note messages, and in UPDATE mode
        // the update_edit_content ones.
        switch (pendingAction) {
            case PUBLISH:
                editorBody.shared = true;
                switch (editMode) {
                    case NEW:
                    case Draft:
                        if (success) {
                            ToastUtil.show(this, R.string.send_note_success, -1);
                        } else {
                            ToastUtil.show(this, R.string.send_note_failure, -1);
                        }
                        break;
                    case UPDATE:
                        if (success) {
                            ToastUtil.show(this, R.string.update_edit_content_success, -1);
                        } else {
                            ToastUtil.show(this, R.string.update_edit_content_fail, -1);
                        }
                        break;
                    case PRIVATE:
                        if (success) {
                            ToastUtil.show(this, R.string.send_note_success, -1);
                        } else {
                            ToastUtil.show(this, R.string.send_note_failure, -1);
                        }
                        break;
                    default:
                        break;
                }
                break;
            // The private-save branch uses the save_note messages for NEW, Draft and PRIVATE only.
            case SAVE_TO_PRIVATE:
                editorBody.shared = false;
                switch (editMode) {
                    case NEW:
                    case Draft:
                        if (success) {
                            ToastUtil.show(this, R.string.save_note_success, -1);
                        } else {
                            ToastUtil.show(this, R.string.save_note_fail, -1);
                        }
                        break;
                    case PRIVATE:
                        if (success) {
                            ToastUtil.show(this, R.string.save_note_success, -1);
                        } else {
                            ToastUtil.show(this, R.string.save_note_fail, -1);
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * 获取待保存或发布的标题与内容，验证是否符合规范
     */
    private boolean validateTitleAndContent(String title, String content, boolean isToast) {

        // The title is checked before the content, so at most one toast appears. Example: title "
        // " trims to empty and gives the mei_you_biao_ti toast without the content being checked.
        // Null counts as empty for both.
        boolean flag = false;

        if (title == null || title.trim().equals("")) {
            if (isToast) {
                ToastUtil.show(this, R.string.mei_you_biao_ti, -1);
            }
        } else {
            if (content == null || content.trim().equals("")) {
                if (isToast) {
                    ToastUtil.show(this, R.string.mei_you_nei_rong, -1);
                }
            } else {
                flag = true;
            }
        }

        return flag;
    }

    /**
     * Text-saving actions here only set pendingAction and ask the web view for content. The real
     * work happens later in onGetContentAndTitle.
     */
    @Override
    public void onMyClick(View view) {

        super.onMyClick(view);

        switch (view.getId()) {
            case R.id.text_edit_opration1:
            case R.id.text_edit_opration:
                // 发布
                pendingAction = PendingAction.PUBLISH;
                // Passing true marks the request as a user send, so onGetContentAndTitle first
                // checks that every image has finished uploading.
                editorWebView.callGetContentAndTitle(true);
                break;
            case R.id.text_exit_preview:
                // 退出预览
                togglePreview();
                break;
            case R.id.img_opt_undo:
                // 撤消
                editorWebView.callUndo();
                break;
            case R.id.img_opt_redo:
                // 重做
                editorWebView.callRedo();
                break;
            case R.id.img_opt_menu:
                // 显示样式工具条
                view.setSelected(view.isSelected() ? false : true);
                setStyleBarVisible(view.isSelected());
                break;
            case R.id.img_opt_insert:
                // 弹出插入内容菜单
                if (editorWebView.getCurrentFieldType() != FIELD_TYPE.TITLE) {
                    ListPopupWindow popup = SimpleListPopMenu.getListPopupMenu(this, view,
                        new int[]{R.string.insert_divider_line, R.string.insert_link,
                            R.string.insert_img}, new int[]{R.drawable.image_xiezuo_fengexian,
                            R.drawable.image_xiezuo_url, R.drawable.image_xiezuo_img}, popupItemClickListener);
                    popup.show();
                }
                break;
            case R.id.img_more:
                // 弹出菜单: 保存到私密，选择文集，(预览)， (删除)
                int[] strRes;
                // Preview is offered only for non-plain notes, and delete only for notes that
                // already exist on the server (UPDATE or PRIVATE). Example: a plain note in UPDATE
                // mode gets save_to_prviate_note, xuan_ze_wen_ji, shan_chu.
                if (editorBody.note_type == NOTE_TYPE.plain) {
                    strRes = new int[]{R.string.save_to_prviate_note, R.string.xuan_ze_wen_ji};
                } else {
                    strRes = new int[]{R.string.save_to_prviate_note, R.string.xuan_ze_wen_ji, R.string.yu_lan};
                }
                if (editMode == EditMode.UPDATE || editMode == EditMode.PRIVATE) {
                    strRes = Arrays.copyOf(strRes, strRes.length + 1);
                    strRes[strRes.length - 1] = R.string.shan_chu;
                }
                // The click handler maps the row position back to a string resource through this
                // array, so the handler always matches whatever items were built. Example: in the
                // three-item plain UPDATE menu, position 2 is shan_chu.
                final int[] finalStrRes = strRes;
                ListPopupWindow menu = SimpleListPopMenu.getListPopupMenu(this, view, strRes, null,
                    new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                            int resID = finalStrRes[position];
                            switch (resID) {
                                case R.string.save_to_prviate_note:
                                    pendingAction = PendingAction.SAVE_TO_PRIVATE;
                                    editorWebView.callGetContentAndTitle(true);
                                    break;
                                case R.string.yu_lan:
                                    togglePreview();
                                    break;
                                case R.string.xuan_ze_wen_ji:
                                    SelectNoteBookActivity.start(EditorActivity.this, editorBody.notebook.id);
                                    break;
                                case R.string.shan_chu:
                                    final ConfirmDialog confirmDialog =
                                        new ConfirmDialog(EditorActivity.this, 2);
                                    confirmDialog.setTitleText(getString(R.string.shan_chu_wen_zhang));
                                    confirmDialog.setMessage(R.string.shan_chu_wen_zhang_alert_msg);
                                    confirmDialog.setPositiveText(R.string.shan_chu).setCancelText(R.string.qu_xiao);
                                    confirmDialog.setPositiveListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            confirmDialog.dismiss();
                                            deleteNote();
                                        }
                                    });
                                    confirmDialog.show();
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                menu.show();
                break;
            case R.id.img_style_menu_scroll:
                // 展开或收起样式菜单
                if (((int) styleMenuScrollButton.getTag()) == R.drawable.image_zhankai) {
                    styleMenuScrollButton.setImageResource(R.drawable.image_shouqi);
                    styleMenuScrollButton.setTag(R.drawable.image_shouqi);
                    styleScrollView.scrollToLeft();
                } else {
                    styleMenuScrollButton.setImageResource(R.drawable.image_zhankai);
                    styleMenuScrollButton.setTag(R.drawable.image_zhankai);
                    styleScrollView.scrollToRight();
                }
                break;
            case R.id.editor_style_bold:
                // Each style button below does nothing while the title field has focus. The
                // buttons' selected states are refreshed separately in onGetSelectionStyles.
                if (editorWebView.getCurrentFieldType() != FIELD_TYPE.TITLE) {
                    editorWebView.callSetFontBold();
                    LogUtil.warn(this, " bold : " + editorWebView.isBold());
                }
                break;
            case R.id.editor_style_italic:
                if (editorWebView.getCurrentFieldType() != FIELD_TYPE.TITLE) {
                    editorWebView.callSetFontItalic();
                }
                break;
            case R.id.editor_style_strikethrough:
                if (editorWebView.getCurrentFieldType() != FIELD_TYPE.TITLE) {
                    editorWebView.callSetFontStrikethrough();
                }
                break;
            case R.id.editor_style_quote_block:
                if (editorWebView.getCurrentFieldType() != FIELD_TYPE.TITLE) {
                    editorWebView.callSetBlockquote();
                }
                break;
            case R.id.editor_style_header1:
                if (editorWebView.getCurrentFieldType() != FIELD_TYPE.TITLE) {
                    editorWebView.callSetHead1();
                }
                break;
            case R.id.editor_style_header2:
                if (editorWebView.getCurrentFieldType() != FIELD_TYPE.TITLE) {
                    editorWebView.callSetHead2();
                }
                break;
            case R.id.editor_style_header3:
                if (editorWebView.getCurrentFieldType() != FIELD_TYPE.TITLE) {
                    editorWebView.callSetHead3();
                }
                break;
            case R.id.editor_style_header4:
                if (editorWebView.getCurrentFieldType() != FIELD_TYPE.TITLE) {
                    editorWebView.callSetHead4();
                }
                break;
        }
    }

    /**
     * Sends a DELETE for editorBody.id. Any response containing "id" posts the same event that
     * publishing posts. On a successful finish it sets result 3003 and closes the editor; on
     * failure it only dismisses the dialog.
     */
    private void deleteNote() {

        String url = AvatarUrlUtil.getDeleteNoteUrl(editorBody.id);

        final MyProgressDialog progressDialog = new MyProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.show();
        final ApiRequest request = new ApiRequest(Request.Method.DELETE, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response.contains("id")) {
                    EventBusHelper.getInstance().post(new DeleteEvent("setNotePublic"));
                }
            }
        }, new ErrorHandler(false));
        // The finish listener runs for both outcomes, so the local progress dialog is always
        // dismissed here.
        request.setOnFinishListener(new ApiRequest.OnFinishListener() {
            @Override
            public void onFinish(boolean isSuccess) {

                progressDialog.dismiss();
                if (isSuccess) {
                    setResult(3003);
                    finish();
                }
            }
        });

        // Each request gets its own queue from the factory and is tagged with this activity's hash
        // code, the same tag every request in this class uses.
        RequestQueue mQueue = RequestQueueFactory.create(this);
        request.setTag(hashCode());
        mQueue.add(request);
        mQueue.start();
    }

    /**
     * Reads the preview state before flipping it. Leaving preview hides the exit button and shows
     * the top bar again; entering preview does the reverse.
     */
    private void togglePreview() {

        boolean previewing = editorWebView.isPreviewing();
        editorWebView.setPreviewState(!previewing);
        if (previewing) {
            findViewById(R.id.text_exit_preview).setVisibility(View.GONE);
            findViewById(R.id.linear_top_bar).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.text_exit_preview).setVisibility(View.VISIBLE);
            findViewById(R.id.linear_top_bar).setVisibility(View.GONE);
        }
    }

    /**
     * 显示添加连接编辑对话框
     *
     * @param insert      生成插入链接操作,否则为编辑操作
     */
    private void showLinkDialog(int dialogTitle, String title, String linkUrl, final boolean insert) {

        // The insert flag decides whether confirming inserts a new link or updates the one under
        // the cursor. The title and URL arguments prefill the dialog only when non-null.
        KeyboardUtil.updateKeyboard(this, editorWebView, true);

        final AddLinkDialog addLinkDialog = new AddLinkDialog(this);
        String strDialogTitle = getString(dialogTitle);
        addLinkDialog.setDialogTitle(strDialogTitle);
        if (title != null) {
            addLinkDialog.setLinkName(title);
        }
        if (linkUrl != null) {
            addLinkDialog.setLinkUrl(linkUrl);
        }

        addLinkDialog.setOnConfirmListener(new DialogCallbacks.OnConfirmListener() {
            @Override
            public void onConfirm(View v) {

                String linkName = addLinkDialog.getLinkName();
                // An empty link name keeps the dialog open with a toast.
                if (TextUtils.isEmpty(linkName)) {
                    ToastUtil.show(EditorActivity.this, R.string.lian_jie_ming_cheng_not_null, 1);
                } else {
                    String linkAddress = addLinkDialog.getLinkUrl();
                    // An empty address removes the link instead of saving it, then closes the
                    // dialog.
                    if (TextUtils.isEmpty(linkAddress)) {
                        editorWebView.callCancelLink();
                        addLinkDialog.dismiss();
                    } else {
                        String lowerCaseAddress = linkAddress.toLowerCase();
                        if (!lowerCaseAddress.startsWith("http://") && !lowerCaseAddress.startsWith("https://")) {
                            linkAddress = "http://" + linkAddress;
                        }
                        // An address that still fails URLUtil validation keeps the dialog open so
                        // the user can correct it.
                        if (!URLUtil.isValidUrl(linkAddress)) {
                            ToastUtil.show(EditorActivity.this, R.string.link_format_error, 1);
                        } else {
                            if (insert) {
                                editorWebView.callInsertLink(linkAddress, linkName);
                            } else {
                                editorWebView.callUpdateLink(linkAddress, linkName);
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
     * 根据选取范围样式更新样式菜单状态
     */
    private void updateStyleButtons() {

        // Mirrors the selection's current inline and block styles onto the buttons' selected
        // states. It runs after each selection-style report from the web view.
        boldButton.setSelected(editorWebView.isBold());
        italicButton.setSelected(editorWebView.isItalic());
        strikethroughButton.setSelected(editorWebView.isStrikethrough());

        quoteBlockButton.setSelected(editorWebView.isBlockQuote());

        header1Button.setSelected(editorWebView.isHead1());
        header2Button.setSelected(editorWebView.isHead2());
        header3Button.setSelected(editorWebView.isHead3());
        header4Button.setSelected(editorWebView.isHead4());
    }

    /**
     * 根据光标位置更新编辑菜单状态
     */
    private void updateInsertButtons() {

        // Only the CONTENT field enables the menu toggle and the insert button; TITLE and any
        // other field type disable both.
        boolean isContentField = false;
        FIELD_TYPE fieldType = editorWebView.getCurrentFieldType();
        if (fieldType == FIELD_TYPE.CONTENT) {
            isContentField = true;
        }

        View vInsert = findViewById(R.id.img_opt_insert);
        LoadingHelper.setViewEnabled(optMenuButton, isContentField);
        LoadingHelper.setViewEnabled(vInsert, isContentField);
    }

    /**
     * Null title or content is loaded as an empty string. A null body, such as a draft row that
     * did not load, leaves the editor as it is.
     */
    private void loadBodyIntoWebView(EditorBody body) {
        LogUtil.printObject(body);
        if (body != null) {
            editorWebView.setTitle(body.title == null ? "" : body.title);
            editorWebView.setContent(body.content == null ? "" : body.content);
        }
    }

    private void updateNote() {

        // This is the update path for UPDATE and PRIVATE modes, with the same validation as
        // publishing. The PUT is signed and takes its form parameters from getUpdatePutParams.
        if (validateTitleAndContent(editorBody.title, editorBody.content, true)) {

            String url = AvatarUrlUtil.baseUrl + "/write/notes/" + editorBody.id + "?";
            url = AvatarUrlUtil.signUrl(url);

            KeyboardUtil.updateKeyboard(this, editorWebView, false);

            final MyProgressDialog progressDialog = new MyProgressDialog(this);
            progressDialog.setCancelable(false);
            progressDialog.show();

            final ApiRequest request =
                new ApiRequest(Request.Method.PUT, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The server response replaces editorBody, so the local row id is kept
                        // first and copied back. onDestroy and onSaveInstanceState both rely on
                        // _id.
                        long _id = editorBody._id;
                        EditorBody body = JsonUtil.fromJson(response, null, EditorBody.class);
                        if (body == null) {
                            showSaveResult(false);
                        } else {
                            editorBody = body;
                            editorBody._id = _id;
                            showSaveResult(true);
                            Intent intent = new Intent();
                            intent.putExtra("note_id", editorBody.id);
                            if (editorBody.shared) {
                                setResult(3002, intent);
                            } else {
                                setResult(3005, intent);
                            }
                            if (!isDestroyed()) {
                                finish();
                            }
                        }
                    }
                }, new ErrorHandler()) {
                    // Parameters are read when the request is built for sending, so they reflect
                    // editorBody at that moment.
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        return editorBody.getUpdatePutParams();
                    }
                };
            // On failure showSaveResult runs here, before pendingAction is reset, so the failure
            // toast matches the action. On success it posts the same event that publish posts.
            request.setOnFinishListener(new ApiRequest.OnFinishListener() {
                @Override
                public void onFinish(boolean isSuccess) {

                    progressDialog.cancel();
                    if (isSuccess) {
                        EventBusHelper.getInstance().post(new DeleteEvent("setNotePublic"));
                    } else {
                        showSaveResult(false);
                    }
                    pendingAction = PendingAction.NULL;
                }
            });

            RequestQueue queue = RequestQueueFactory.create(this);
            request.setTag(hashCode());
            queue.add(request);
        }
    }

    /**
     * 获取在更新模式下的内容
     */
    private void loadNoteContent(long note_id) {

        // Fetches the full note for UPDATE and PRIVATE modes. A body that does not parse, or a
        // failed request, closes the editor with a toast, but only while isActive is true.
        String url = AvatarUrlUtil.baseUrl + "/write/notes/" + note_id + "/content?";
        url = AvatarUrlUtil.signUrl(url);

        // 显示加载进度对话框
        final MyProgressDialog progressDialog = new MyProgressDialog(this);
        progressDialog.setCancelActivity(this);
        progressDialog.show();

        ApiRequest request = new ApiRequest(Request.Method.GET, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                EditorBody body = JsonUtil.fromJson(response, null, EditorBody.class);
                if (body == null) {
                    if (isActive) {
                        ToastUtil.show(EditorActivity.this, R.string.get_edit_content_fail, -1);
                        finish();
                    }
                } else {
                    // The mode must be applied before the content is set, so markdown or rich text
                    // is chosen before loading.
                    editorBody = body;
                    applyEditorMode();
                    loadBodyIntoWebView(editorBody);
                }
            }
        }, new ErrorHandler());
        // The progress dialog is cancelled whatever the outcome.
        request.setOnFinishListener(new ApiRequest.OnFinishListener() {
            @Override
            public void onFinish(boolean isSuccess) {
                progressDialog.cancel();
                if (!isSuccess && isActive) {
                    ToastUtil.show(EditorActivity.this, R.string.get_edit_content_fail, -1);
                    finish();
                }
            }
        });
        RequestQueue queue = RequestQueueFactory.create(this);
        request.setTag(hashCode());
        queue.add(request);
        queue.start();
    }

    /**
     * Step one of an image upload. It requests an upload token for the URL-encoded file name, then
     * passes the returned key, token and slug to uploadImageToQiniu. Each failure marks the image
     * id as failed in the editor.
     */
    private void uploadImage(final File imgFile, final String imgId) {

        String fileName = imgFile.getName();
        // If encoding fails, the raw file name is used unchanged.
        try {
            fileName = URLEncoder.encode(fileName, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = AvatarUrlUtil.baseUrl + "/upload_images/token?filename=" + fileName;
        url = AvatarUrlUtil.signUrl(url);

        final ApiRequest request =
            new ApiRequest(Request.Method.GET, url, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    LogUtil.debug(this, " token received");
                    try {
                        // All three fields are required. A missing one throws JSONException, and
                        // the image is marked with the parse_error text.
                        JSONObject jObj = new JSONObject(response);
                        String key = jObj.getString("key");
                        String token = jObj.getString("token");
                        String slug = jObj.getString("slug");

                        uploadImageToQiniu(imgFile, imgId, key, token, slug);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        editorWebView.callMarkImageUploadFailed(imgId, getString(R.string.parse_error));
                    }
                }
            }, new ErrorHandler());
        // A failed token request marks the image failed. A successful one hands over to the next
        // step, which reports its own outcome.
        request.setOnFinishListener(new ApiRequest.OnFinishListener() {
            @Override
            public void onFinish(boolean isSuccess) {
                if (!isSuccess) {
                    editorWebView.callMarkImageUploadFailed(imgId, getString(R.string.upload_img_fail));
                }
            }
        });
        request.setTag(hashCode());
        RequestQueue requestQueue = RequestQueueFactory.create(this);
        requestQueue.add(request);
        requestQueue.start();
    }

    /**
     * 上传图片
     *
     * @param file    图片文件对象
     * @param imgId   图片自定义编号
     * @param key     服务端指定的图片名称
     * @param token   上传凭证
     */
    private void uploadImageToQiniu(final File file, final String imgId, String key, String token, String slug) {

        // Step two uploads the file with the key and token from step one. The completion handler
        // swaps the local image for the returned URL, plus a copy resized to screen width. The
        // progress handler reports percentages, and the cancel check stops the upload.
        com.d.a.d.j uploadManager = new com.d.a.d.j();
        uploadManager.a(file, key, token, new g() {
            @Override
            public void complete(String key, com.d.a.c.m info, JSONObject response) {
                LogUtil.debug(EditorActivity.this, "upload img key = " + key);
                LogUtil.debug(EditorActivity.this, "upload img info = " + info);
                LogUtil.debug(EditorActivity.this, "upload img response = " + response);

                // When info.d() returns true, the response's url field replaces the local image. A
                // missing url marks the image with parse_url_error, and any other completion marks
                // it upload_img_fail.
                if (info.d()) {
                    ToastUtil.show(EditorActivity.this, "上传成功", -1);
                    try {
                        String url = response.getString("url");
                        editorWebView.callReplaceLocalImageWithRemoteImage(imgId, url,
                            AvatarUrlUtil.getResizedUrl(url, JSMainApplication.screenWidth));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtil.show(EditorActivity.this, R.string.parse_url_error, -1);
                        editorWebView.callMarkImageUploadFailed(imgId, getString(R.string.parse_url_error));
                    }
                } else {
                    editorWebView.callMarkImageUploadFailed(imgId, getString(R.string.upload_img_fail));
                }
            }
        }, new k(null, null, false, new h() {
            // Holds the previous fraction, so only a rise posts progress to the page.
            double lastPercent;
            // Bound to the main looper, so the web-view call in handleMessage runs on the main
            // thread whatever thread delivers progress.
            Handler progressHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    editorWebView.callSetProgressOnImage(imgId, msg.arg1);
                }
            };

            @Override
            public void a(String s, double percent) {
                LogUtil.verbose(this, "key : " + s + " progress : " + percent);
                // A drop does not post, but it still lowers lastPercent. Example: 0.5 then 0.3
                // then 0.35 posts 50, skips 0.3, then posts 35.
                if (percent > lastPercent) {
                    Message msg = progressHandler.obtainMessage();
                    // Converts the fraction to a whole percent, dropping the remainder. For
                    // example, 0.427 becomes 42.
                    msg.arg1 = (int) (percent * 100);
                    progressHandler.sendMessage(msg);
                }
                lastPercent = percent;
            }
        }, new f() {
            // The upload stops once the activity has been destroyed, or when this image's id is in
            // cancelledImageIds.
            @Override
            public boolean a() {
                boolean isCancel = false;
                if (!activityDestroyed && cancelledImageIds != null && cancelledImageIds.contains(imgId)) {
                    isCancel = true;
                }
                LogUtil.verbose(this, "--isCancelled-- " + activityDestroyed + " " + isCancel + " imgKey : " + imgId);
                return activityDestroyed || isCancel;
            }
        }));
    }

    /**
     * Set in onDestroy and polled by each upload's cancel check, so in-flight uploads stop once
     * the editor is gone.
     */
    private boolean activityDestroyed = false;

    @Override
    protected void onDestroy() {

        // Only Draft mode keeps its local row. For NEW, UPDATE and PRIVATE the autosaved copy is
        // deleted when the activity goes away. The null check covers a draft row that failed to
        // load, which leaves editorBody null.
        if (editorBody != null) {
            // Must run before the executor is shut down and the web view destroyed. editorBody._id
            // is the key of the local row.
            if (editMode != EditMode.Draft) {
                EditorBodyDao.delete(this, editorBody._id);
            }
        }
        // Cleanup order: clear the editing flag, flag uploads to stop, stop the draft executor,
        // then release the web view.
        CommentDraftStore.setEditing(this, false);
        activityDestroyed = true;
        // After shutdown, onGetContentAndTitle's isShutdown check skips any late draft save
        // instead of submitting to a stopped executor.
        executor.shutdown();
        editorWebView.onDestroy();
        super.onDestroy();
    }

    /**
     * Set when a notebook is picked or state is restored. It makes the back key open the save menu
     * even when the editor reports its text as saved.
     */
    private boolean notebookChanged = false;

    /**
     * Request 2002 reads the image file from ImagePicker's camera file, and request 2003 reads a
     * path from the returned data. Both feed insertLocalImage. Request 2190 takes a new notebook
     * id, and request 2320 passes RESULT_OK on as this activity's result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        LogUtil.debug(this, "--onActivityResult-- " + requestCode + " " + resultCode);

        if (requestCode == 2002) {
            if (resultCode == RESULT_OK) {
                File file = ImagePicker.getCameraImageFile();
                LogUtil.debug(this, "img camera path : " + file.getAbsolutePath());
                insertLocalImage(file);
            }
        } else if (requestCode == 2003) {
            if (resultCode == RESULT_OK) {
                String imgPath = ImagePicker.getPhotoPath(data, this);
                LogUtil.debug(this, "img photo path : " + imgPath);
                // A null or blank path gives the img_address_wrong toast and inserts nothing.
                if (imgPath != null && !imgPath.trim().equals("")) {
                    File file = new File(imgPath);
                    insertLocalImage(file);
                } else {
                    ToastUtil.show(this, R.string.img_address_wrong, 1500);
                }
            }
        } else if (requestCode == 2190) {
            if (resultCode == RESULT_OK) {
                notebookChanged = true;
                // If the extra is missing, the id becomes -1. That counts as no notebook, so the
                // publish check falls back to the first server notebook.
                editorBody.notebook.id = data.getLongExtra("RESULT_NOTE_BOOK_ID", -1);
                LogUtil.debug(this, " notebook id = " + editorBody.notebook.id);
            }
        } else if (requestCode == 2320) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
            }
        }
    }

    /**
     * 插入本地图片到编辑框并上传到服务器
     */
    private void insertLocalImage(File file) {

        // A missing file shows a toast and starts no upload.
        if (file.exists()) {
            // 插入图片到编辑框
            String imgId = file.getName().hashCode() + "-" + System.currentTimeMillis();
            // The id combines the file name's hash with the current time. Example: "a.jpg" picked
            // twice gives two ids that share the hash but differ in the millisecond part, so
            // repeated inserts of one file stay separate for progress, failure and cancel
            // tracking.
            String uri = "file://" + file.getAbsolutePath();
            LogUtil.warn(this, "insertLocalImg : " + uri.toString());
            editorWebView.callInsertLocalImage(imgId, uri);
            // 上传图片
            uploadImage(file, imgId);
        } else {
            ToastUtil.show(this, R.string.img_file_not_exist, 1500);
        }
    }

    /**
     * Receives every event from the web editor. onInit starts content loading, onInput drives
     * autosave, onTap opens link and image menus, and onGetContentAndTitle carries out the pending
     * action.
     */
    private EditorWebView.WebViewDelegate webViewDelegate = new EditorWebView.WebViewDelegate() {

        @Override
        public void onPageLoaded(String url) {
            LogUtil.debug(this, "--onPageLoaded-- " + url);
        }

        // Runs once the page's editor is ready, which is the earliest point content can be set.
        // Selection monitoring is turned on first so the style and insert buttons follow the
        // cursor.
        @Override
        public void onInit() {

            LogUtil.debug(this, " --onInit-- ");

            editorWebView.turnActiveSelectionMonitorOn();

            // NEW sets the note type from the writing-mode preference, then loads the empty body.
            // UPDATE and PRIVATE fetch from the server. Draft loads the stored body, and a null
            // body is handled by loadBodyIntoWebView.
            switch (editMode) {
                case NEW:
                    // 新建文章, 根据模式(markdown 或富文本) 创建模板加载
                    WritingMode writtingmode = ThemeHelper.getWritingMode(EditorActivity.this);
                    if (editorBody != null) {
                        // Only RICH_TEXT maps to plain; any other writing mode gives markdown.
                        if (writtingmode == WritingMode.RICH_TEXT) {
                            editorBody.note_type = NOTE_TYPE.plain;
                        } else {
                            editorBody.note_type = NOTE_TYPE.markdown;
                        }
                        applyEditorMode();
                        loadBodyIntoWebView(editorBody);
                    }
                    break;
                case UPDATE:
                case PRIVATE:
                    // 编辑已创建的, 发送 http 请求获取内容并加载
                    loadNoteContent(editorBody.id);
                    break;
                case Draft:
                    // 草稿, 如果 editorBody 非空, 加载 editorBody
                    loadBodyIntoWebView(editorBody);
                    break;
            }

        }

        // Each edit asks for the current text with the flag false, so the image check is skipped
        // and the result goes to the draft executor. Any action set before this one is replaced.
        @Override
        public void onInput() {
            LogUtil.debug(this, " --onInput-- ");
            // Overwrites any earlier pending action. Typing after pressing publish, before the
            // content callback arrives, turns that callback into a draft save.
            pendingAction = PendingAction.SAVE_TO_DRAFT;
            editorWebView.callGetContentAndTitle(false);
        }

        // Taps open dialogs only in rich-text mode. A link opens the edit dialog prefilled with
        // its title and URL. An image opens a menu chosen by its status.
        @Override
        public void onTap() {
            LogUtil.debug(this, " --onTap-- ");
            if (editorWebView.isLink() && !editorWebView.isMarkdownMode()) {
                showLinkDialog(R.string.bian_ji_lian_jie, editorWebView.linkTitle(), editorWebView.linkURL(), false);
            } else if (editorWebView.isImage() && !editorWebView.isMarkdownMode()) {
                String[] menuNames = null;
                // Status 1 or 2 offers only delete. Status 3 offers delete and retry, so position
                // 1 can only be chosen for status-3 images. Any other status shows no menu.
                switch (editorWebView.imageStatus()) {
                    case 1:
                    case 2:
                        menuNames =
                            new String[]{getString(R.string.shan_chu)};
                        break;
                    case 3:
                        menuNames =
                            new String[]{getString(R.string.shan_chu), getString(R.string.retry)};
                        break;
                }
                if (menuNames != null) {
                    ListDialog listDialog = new ListDialog(EditorActivity.this, menuNames,
                        new ListDialog.OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                LogUtil.debug(this, "--onItemClick-- " + position);
                                // Positions follow the menuNames order: 0 is delete and 1 is
                                // retry.
                                switch (position) {
                                    case 0: // 删除
                                        editorWebView.callRemoveImageWithID(editorWebView.imageID());
                                        LogUtil.debug(EditorActivity.this, " imageID = " + editorWebView.imageID());
                                        // The status is read after the removal call. An image at
                                        // status 2 has its id added to the cancel list, so its
                                        // upload's cancel check stops it.
                                        if (editorWebView.imageStatus() == 2) {
                                            if (cancelledImageIds == null) {
                                                cancelledImageIds = new ArrayList<>();
                                            }
                                            cancelledImageIds.add(editorWebView.imageID());
                                            LogUtil.info(EditorActivity.this,
                                                "cancelImgIds = " + String.valueOf(cancelledImageIds));
                                        }
                                        break;
                                    case 1: // 重试
                                        editorWebView.callUnmarkImageUploadFailed(editorWebView.imageID());
                                        String path = editorWebView.imageURL();
                                        LogUtil.debug(EditorActivity.this, "img url = " + path);
                                        path = path.replaceFirst("file://", "");
                                        uploadImage(new File(path), editorWebView.imageID());
                                        break;
                                }
                            }
                        });
                    listDialog.show();
                }
            }
        }

        @Override
        public void onGetImageStatus(String[] loadedImgIds, String[] loadingImgIds, String[] failedImgIds) {
            LogUtil.debug(this, " --onGetImageStatus-- ");
        }

        @Override
        public void onGetTitle(String title) {
            LogUtil.debug(this, " --onGetTitle-- " + title);
        }

        @Override
        public void onGetContent(String html) {
            LogUtil.debug(this, " --onGetContent-- " + html);
        }

        /**
         * 获取到内容和标题的回调.
         */
        @Override
        public void onGetContentAndTitle(String html, String title, boolean isSendMessage) {

            // The text is always copied into editorBody first, even when no action is pending, so
            // later saves and publishes use the latest title and content.
            if (LogUtil.isDebug()) {
                LogUtil.verbose(this, " --onGetContentAndTitle-- request_for " + pendingAction + " title = " + title +
                    "   " + isSendMessage + "   \n content = " + html);
            }
            editorBody.title = title;
            editorBody.content = html;
            // NULL means the text was requested with nothing to do, so only the copy above takes
            // effect.
            if (pendingAction != null && pendingAction != PendingAction.NULL) {
                // 检查当前未完成上传的图片
                if (isSendMessage && !editorWebView.isImagesUploaded()) {
                    // For a user send, any image still not uploaded blocks the action with a
                    // prompt. pendingAction is left as it was.
                    ConfirmDialog simpleDialog = new ConfirmDialog(EditorActivity.this, 1);
                    simpleDialog.setTitleRes(R.string.ti_shi).setMessage(R.string.has_img_not_all_uploaded__prompt);
                    simpleDialog.show();
                } else {
                    switch (pendingAction) {
                        case SAVE_TO_DRAFT:
                            // Draft saves run one at a time on the single worker thread, keeping
                            // database work off the main thread. After onDestroy shuts the
                            // executor down, they are skipped.
                            if (!executor.isShutdown()) {
                                executor.execute(saveDraftTask);
                            }
                            break;
                        case PUBLISH:
                            // Set before dispatching so the publish or update parameters carry
                            // shared = true.
                            editorBody.shared = true;
                            switch (editMode) {
                                case NEW:
                                    Analytics.onEvent(EditorActivity.this, "公开文章");
                                    publishNote();
                                    break;
                                case UPDATE:
                                case PRIVATE:
                                    updateNote();
                                    break;
                                case Draft:
                                    // A draft whose id is not -1 prompts before publishing, while
                                    // the store allows the prompt. Confirming publishes; the
                                    // negative button turns the prompt off but does not publish.
                                    if (editorBody.id != -1L &&
                                        CommentDraftStore.shouldPromptPublishDraft(EditorActivity.this)) {
                                        final ConfirmDialog dialog =
                                            new ConfirmDialog(EditorActivity.this, 2);
                                        dialog.setTitle(R.string.ti_shi);
                                        dialog.setMessage(R.string.prompt_publish_draft);
                                        dialog.setPositiveText(R.string.fa_bu).setPositiveListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dialog.dismiss();
                                                publishNote();
                                            }
                                        });
                                        dialog.setNegativeText(R.string.bu_zai_ti_xing).setNegativeListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                CommentDraftStore.setPromptEnabled(EditorActivity.this, false);
                                            }
                                        });
                                        dialog.show();
                                    } else {
                                        publishNote();
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case SAVE_TO_PRIVATE:
                            // Private saves set shared = false. NEW and Draft go through
                            // publishNote and PRIVATE through updateNote. UPDATE mode has no case
                            // here, and its menu hides this item.
                            editorBody.shared = false;
                            switch (editMode) {
                                case NEW:
                                    Analytics.onEvent(EditorActivity.this, "私密文章");
                                    publishNote();
                                    break;
                                case PRIVATE:
                                    updateNote();
                                    break;
                                case Draft:
                                    publishNote();
                                    break;
                            }
                            break;
                    }
                }
            }
        }

        @Override
        public void onGetSelectionInfo() {

            LogUtil.debug(this, " --onGetSelectionInfo-- ");
        }

        // Each style report refreshes both the style buttons' selected states and whether
        // inserting is allowed.
        @Override
        public void onGetSelectionStyles() {

            LogUtil.debug(this, " --onGetSelectionStyles-- ");
            updateStyleButtons();
            updateInsertButtons();
        }

        @Override
        public void onSelectionChanged(boolean hasSelection) {

            LogUtil.debug(this, " --onSelectionChanged-- " + hasSelection);
            // With an active selection the style bar is always shown. Without one, the bar follows
            // the menu toggle, so a bar the user opened stays open.
            if (hasSelection) {
                setStyleBarVisible(hasSelection);
            } else {
                setStyleBarVisible(optMenuButton.isSelected());
            }
        }
    };

    /**
     * Handles the bottom menu opened by the back key. A private save goes through the same content
     * request as the overflow menu. Giving up asks for confirmation, then leaves through
     * onBackPressed.
     */
    private View.OnClickListener bottomMenuListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.item_save_to_private_note:
                    pendingAction = PendingAction.SAVE_TO_PRIVATE;
                    editorWebView.callGetContentAndTitle(true);
                    break;
                case R.id.item_give_up_editor:

                    // Confirming calls onBackPressed directly, not onKeyDown, so the
                    // unsaved-changes check does not reopen this menu.
                    final AbortDialog abortEditorDialog = new AbortDialog(EditorActivity.this);
                    abortEditorDialog.setTitle(getString(R.string.abort_editing));
                    abortEditorDialog.setMessage(getString(R.string.giveup_update_note_prompt));
                    abortEditorDialog.setConfirmText(getString(R.string.fang_qi));
                    abortEditorDialog.setOnConfirmListener(new DialogCallbacks.OnConfirmListener() {
                        @Override
                        public void onConfirm(View v) {
                            abortEditorDialog.dismiss();
                            onBackPressed();
                        }
                    });
                    abortEditorDialog.show();

                    break;
            }
        }
    };

    /**
     * Positions match the order of the insert menu built in onMyClick: 0 divider, 1 link, 2 image
     * chooser.
     */
    private AdapterView.OnItemClickListener popupItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Focus moves to the content field first so the insertion lands in the body, never in
            // the title.
            editorWebView.focusOnContent();
            switch (position) {
                case 0:
                    editorWebView.callInsertRuleLine();
                    break;
                case 1:
                    showLinkDialog(R.string.tian_jia_lian_jie, null, null, true);
                    break;
                case 2:
                    ImagePicker.openImageChooser(EditorActivity.this);
                    break;
            }
        }
    };

    /**
     * Runs on the executor thread and writes the editorBody reference current at run time, not the
     * one present when the task was queued.
     */
    private Runnable saveDraftTask = new Runnable() {

        @Override
        public void run() {
            LogUtil.verbose(this, "save draft async thread = " + Thread.currentThread().getName());
            EditorBodyDao.save(EditorActivity.this, editorBody);
        }
    };

    /**
     * A single thread keeps draft writes in the order they were submitted, so the last edit's save
     * runs last.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * The back key is intercepted only when a notebook was changed or the editor reports unsaved
     * text. It then shows the bottom menu and consumes the key; otherwise default handling runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        LogUtil.debug(this, "onKeyDown : " + keyCode);
        boolean result;
        if (keyCode == KeyEvent.KEYCODE_BACK && (notebookChanged || !editorWebView.isSaved())) {
            EditorBottomMenu menu = new EditorBottomMenu(this, bottomMenuListener);
            // UPDATE mode hides the save-to-private item, which matches the missing UPDATE case
            // for private saves in onGetContentAndTitle.
            if (editMode == EditMode.UPDATE) {
                menu.hideSavePrivateNoteItem();
            }
            menu.showAtLocation(editorWebView, Gravity.BOTTOM, 0, 0);
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    /**
     * Maps launch extras to a mode. A valid article_id means an existing note, and the boo flag,
     * defaulting to true, chooses UPDATE or PRIVATE. Otherwise a valid db_id means a local draft.
     * With neither, or with no intent, the mode is NEW.
     */
    private void parseLaunchIntent() {

        Intent intent = getIntent();
        if (intent != null) {

            long noteId = intent.getLongExtra("article_id", -1L);
            LogUtil.debug(this, " noteId = " + noteId);
            // 开始编辑新文章，或草稿
            if (noteId == -1L) {
                long _id = intent.getLongExtra("db_id", -1L);
                LogUtil.debug(this, " database _id = " + _id);

                // -1 is the default used when the extra is absent, so a launch from startEditor
                // lands here as NEW.
                if (_id == -1L) {
                    // 新文章
                    editMode = EditMode.NEW;
                } else {
                    // 编辑草稿
                    editMode = EditMode.Draft;
                    // Replaces the default body with the stored row, which is null if loading
                    // fails. onDestroy's null check covers that case.
                    editorBody = EditorBodyDao.load(this, _id);
                }
            } else {
                // 编辑已经发布的文章
                boolean shared = intent.getBooleanExtra("boo", true);
                // Only the note id is set here; the title and content arrive through
                // loadNoteContent after onInit.
                if (shared) {
                    editMode = EditMode.UPDATE;
                } else {
                    editMode = EditMode.PRIVATE;
                }
                editorBody.id = noteId;
            }
        } else {
            editMode = EditMode.NEW;
        }

        LogUtil.debug(this, " from = " + editMode);
    }

    /**
     * Saves only the mode name and the local row id. The body itself is rebuilt from the database
     * on restore, so it relies on the autosaved row.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

        outState.putString("from", editMode.name());
        outState.putLong("editor_body_id", editorBody._id);
        super.onSaveInstanceState(outState);
    }

    /**
     * Restores the mode from its saved name and reloads the body when a row id was saved.
     */
    private void restoreSavedState(Bundle saveState) {

        editMode = EditMode.valueOf(saveState.getString("from"));
        long _id = saveState.getLong("editor_body_id");
        if (_id != -1L) {
            editorBody = EditorBodyDao.load(this, _id);
            // Marks the note as changed so back-key handling offers the save menu after a restore.
            notebookChanged = true;
        }
        LogUtil.info(this, "reestoreInstanceState from = " + editMode + " editor_body_id = " + _id);
    }

    /**
     * 开始编辑文章, 创建新文章或草稿
     */
    public static boolean startEditor(Activity act) {

        // Each launcher checks that the editor's native library file is present. The returned
        // value reports only that check: when ApiHelper reports a call in progress, nothing starts
        // but true can still be returned.
        boolean ret = isEditorLibraryReady();
        if (!ApiHelper.isInProgress() && ret) {
            Intent intent = new Intent(act, EditorActivity.class);
            act.startActivityForResult(intent, 2170);
        }
        return ret;
    }

    /**
     * 编辑已发布或未发布的文章.
     *
     * @param shared, 是否已发布
     */
    public static boolean startEditNote(Activity act, long note_id, boolean shared) {

        // The extra keys must match parseLaunchIntent: article_id carries the note id and boo the
        // shared flag. All three launchers use request code 2170.
        boolean ret = isEditorLibraryReady();
        if (!ApiHelper.isInProgress() && ret) {
            Intent intent = new Intent(act, EditorActivity.class);
            intent.putExtra("article_id", note_id);
            intent.putExtra("boo", shared);
            act.startActivityForResult(intent, 2170);
        }
        return ret;
    }

    /**
     * 编辑草稿.
     */
    public static boolean startEditDraft(Activity act, long db_id) {

        // db_id is the local row key, so the editor opens in Draft mode and loads that row.
        boolean ret = isEditorLibraryReady();
        if (!ApiHelper.isInProgress() && ret) {
            Intent intent = new Intent(act, EditorActivity.class);
            intent.putExtra("db_id", db_id);
            act.startActivityForResult(intent, 2170);
        }

        return ret;
    }

    /**
     * Looks for libxwalkcore.so in the app's private lib directory. It counts as ready only if the
     * file exists and is longer than 100 bytes, so an empty or truncated file fails.
     */
    private static boolean isEditorLibraryReady() {

        Class<?> cls = EditorActivity.class;
        File dir = JSMainApplication.getApplication().getDir("lib", MODE_PRIVATE);
        File soFile = new File(dir, "libxwalkcore.so");
        LogUtil.debug(cls, "soFile = " + soFile.exists() + " " + soFile.length());
        return soFile.exists() && soFile.length() > 100;
    }

    /**
     * Pauses the web view along with the activity, and onResume resumes it.
     */
    @Override
    protected void onPause() {

        super.onPause();
        editorWebView.pause();
    }

    @Override
    protected void onResume() {

        super.onResume();
        editorWebView.resume();
        // After resuming, runs the page's showKeyboard script so editing can go on straight away.
        editorWebView.evaluateJavascript("showKeyboard();", null);
    }
}
