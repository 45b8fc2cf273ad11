/*
 * Shows one private article in a WebView and offers the actions that suit where it was opened
 * from: publish, share and edit for a draft or a published article, or delete forever and restore
 * for one in the recycle bin. onCreate reads the article id and source type from the Intent,
 * relabels the bottom buttons, attaches a JS bridge to the WebView and asks the NoteListPresenter
 * to load. That presenter is given this activity as its view, and methods such as showLoading,
 * loadPreview, onNoteSent and finishWithResult are this activity's side of that contract;
 * loadPreview renders the HTML that ArticleManager builds. The page calls back through the bridge
 * into playAudio, whose audio listeners, like the event-bus subscription, are removed in
 * onDestroy.
 */
package com.sybevik.jianshu.ui.articleV2.preview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.sybevik.jianshu.audio.player.AudioPlayerManager;
import com.sybevik.jianshu.util.JsonUtil;
import com.sybevik.jianshu.common.base.activity.BaseActivity;
import com.sybevik.jianshu.common.base.dialog.ConfirmDialog;
import com.sybevik.jianshu.common.rxbus.events.EditorDismissEvent;
import com.sybevik.jianshu.common.rxbus.events.NoteRefreshEvent;
import com.sybevik.jianshu.common.util.ConnectivityUtil;
import com.sybevik.jianshu.common.util.ShortcutHelper;
import com.sybevik.jianshu.common.util.ToastUtils;
import com.sybevik.jianshu.common.widget.dialog.LargeProgressDialog;
import com.sybevik.jianshu.core.user.UserManager;
import com.sybevik.jianshu.core.url.ArticleUrls;
import com.sybevik.jianshu.core.http.config.ApiEndpoints;
import com.sybevik.jianshu.core.http.models.ArticlePreviewRB;
import com.sybevik.jianshu.core.http.models.AudioModel;
import com.sybevik.jianshu.core.http.models.article.ArticleContentParamModel;
import com.sybevik.jianshu.core.http.models.article.ArticleCoverModel;
import com.sybevik.jianshu.core.http.models.article.ShareArticleModel;
import com.sybevik.jianshu.core.jsbridge.AbsJsBridge;
import com.sybevik.jianshu.core.jsbridge.JsBridgeRegistry;
import com.sybevik.jianshu.ui.articleV2.manager.ArticleManager;
import com.sybevik.jianshu.ui.articleV2.preview.jsbridge.ArticlePreviewJsContract;
import com.sybevik.jianshu.ui.articleV2.preview.jsbridge.ArticlePreviewJsBridge;
import com.sybevik.jianshu.ui.articleV2.share.ShareArticleHelper;
import com.sybevik.jianshu.ui.editor.ReleaseNoteShareActivity;
import com.sybevik.jianshu.ui.h5.H5Activity;
import com.sybevik.jianshu.widget.CustomWebView;
import com.sybevik.jsmedia.audio.service.AudioService;
import com.obrovan.haruki.R;
import com.obrovan.jshulib.Analytics;

import java.util.HashMap;

import jianshu.foundation.router.Router;
import jianshu.foundation.bus.EventBus;
import jianshu.foundation.bus.EventSubscriber;

import org.jetbrains.annotations.Nullable;

/**
 * 文章预览
 */
public class ArticlePreviewActivity extends BaseActivity implements View.OnClickListener,
        ArticlePreviewContract.ArticlePreviewView, ArticlePreviewJsContract, CustomWebView.OnPageFinishedListener {
    /**
     * Id of the previewed article; 0 when the Intent has no "articleId" extra. It goes to the
     * presenter for load, publish, delete and restore, to the editor routes, and into the audio
     * listener tag.
     */
    private long articleId;
    /**
     * Read from the "KEY_INDEX" extra; only startWithFromType sets it, so start() always gives
     * 1001.
     */
    private int fromType;//1001文章预览；1002回收站预览；1003已发布文章预览
    private ArticlePreviewJsBridge jsBridge;
    private CustomWebView webView;
    private View loadingView;
    private View sharePictureView;
    private View savePictureView;
    private LargeProgressDialog loadingDialog;
    /**
     * Handle of the EditorDismissEvent subscription, kept so onDestroy can unsubscribe it.
     */
    private io.reactivex.a.b eventSubscription;
    private NoteListPresenter presenter;
    /**
     * Model last passed to loadPreview; null until the content arrives, so the publish path and
     * playAudio depend on the load having finished.
     */
    private ArticlePreviewRB preview;
    /**
     * Created once by registerAudioListeners and reused on later calls.
     */
    private AudioService.StatusListener audioServiceListener;
    private AudioPlayerManager.AudioChangeListener audioPlayListener;

    /**
     * Uses request code 2170, the only code onActivityResult reacts to; fromType then falls back
     * to 1001.
     */
    public static void start(Activity activity, long articleId) {
        Intent starter = new Intent(activity, ArticlePreviewActivity.class);
        starter.putExtra("articleId", articleId);
        activity.startActivityForResult(starter, 2170);
    }

    /**
     * Same as start, but also passes the source type under "KEY_INDEX".
     */
    public static void startWithFromType(Activity activity, long articleId, int fromType) {
        Intent starter = new Intent(activity, ArticlePreviewActivity.class);
        starter.putExtra("articleId", articleId);
        starter.putExtra("KEY_INDEX", fromType);
        activity.startActivityForResult(starter, 2170);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_preview);
        articleId = getIntent().getLongExtra("articleId", 0);
        fromType = getIntent().getIntExtra("KEY_INDEX", 1001);
        loadingView = findViewById(R.id.frame_loading);
        sharePictureView = findViewById(R.id.action_share_picture);
        savePictureView = findViewById(R.id.action_save_picture);
        sharePictureView.setOnClickListener(this);
        savePictureView.setOnClickListener(this);
        findViewById(R.id.tv_action_public).setOnClickListener(this);
        // Recycle-bin mode: the publish button is hidden and the two action buttons are relabelled
        // as delete forever and restore; onClick maps the share and save actions to those
        // operations when fromType is 1002.
        if (fromType == 1002) {
            findViewById(R.id.tv_action_public).setVisibility(View.GONE);
            TextView tvActionLeft = (TextView) findViewById(R.id.tv_action_left);
            TextView tvActionRight = (TextView) findViewById(R.id.tv_action_right);
            tvActionLeft.setText(getString(R.string.delete_complete));
            tvActionLeft.setCompoundDrawablesWithIntrinsicBounds(R.drawable.button_gray_delete_forever, 0, 0, 0);
            tvActionRight.setText(getString(R.string.restore_note));
            tvActionRight.setCompoundDrawablesWithIntrinsicBounds(R.drawable.button_gray_recovery, 0, 0, 0);
        } else if (fromType == 1003) {
            TextView tvPublishPaid = (TextView) findViewById(R.id.tv_action_public);
            tvPublishPaid.setText(getString(com.sybevik.jianshu.R.string.publish_note_and_update_setting));//设置已发布文章的编辑，区别于文章发布
        }

        webView = ((CustomWebView) findViewById(R.id.wv_article_detail));
        webView.setOnPageFinishedListener(this);
        // The bridge is added before any content is loaded, since a WebView exposes a JavaScript
        // interface only to pages loaded after it is added.
        jsBridge = new ArticlePreviewJsBridge(this, new Handler(), this, webView);
        webView.addJavascriptInterface(jsBridge, JsBridgeRegistry.Defaults.JsInterfaceName.getName());
        // load() starts fetching the article; the content comes back through loadPreview.
        presenter = new NoteListPresenter(articleId, this);
        presenter.load();

        subscribeEditorEvents();

        // Prepares the shared ArticleManager whose buildHtml loadPreview uses.
        ArticleManager.getInstance().init();
    }

    /**
     * Any posted EditorDismissEvent closes this preview; the event's content is not read.
     */
    private void subscribeEditorEvents() {
        eventSubscription = EventBus.getInstance().subscribe(EditorDismissEvent.class, new EventSubscriber() {
            @Override
            public void onEvent(Object object) {
                EditorDismissEvent onEditorDismissAndJumpEvent = (EditorDismissEvent) object;
                onEditorDismissAndJumpEvent(onEditorDismissAndJumpEvent);
            }

            public void onEditorDismissAndJumpEvent(EditorDismissEvent onEditorDismissAndJumpEvent) {
                finish();
            }
        });
    }

    /**
     * Forwards the activity lifecycle so the WebView resumes its page work together with the
     * screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    /**
     * The WebView is removed from its parent and cleared before destroy(), then the audio
     * listeners are removed under the same tag they were added with.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (eventSubscription != null) {
            EventBus.getInstance().unsubscribe(eventSubscription);
        }
        if (webView != null) {
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.removeAllViews();
            webView.destroy();
        }
        releaseAudioListeners();
    }

    /**
     * Results with another request code are left to super. 3003 refreshes note lists and closes;
     * 3002 also opens the release share screen for the note id in data (-1 if absent), so data
     * must be non-null for that code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 2170) return;
        switch (resultCode) {
            case 3003:
                EventBus.getInstance().post(new NoteRefreshEvent());
                finish();
                break;
            case 3002:
                EventBus.getInstance().post(new NoteRefreshEvent());
                long noteID = data.getLongExtra("editor_below_19_extra_note_id", -1);
                ReleaseNoteShareActivity.start(this, noteID);
                finish();
                break;
        }
    }

    /**
     * Dispatches by view id; the meaning of each button depends on fromType as set in onCreate.
     */
    @Override public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_action_public) {
            // Published article: opens its web page for preview.id; a tap before the preview has
            // loaded does nothing.
            if (fromType == 1003) {
                if (preview != null) {
                    H5Activity.start(this, ArticleUrls.getArticleUrl(String.valueOf(preview.id)));
                }
            } else {
                Analytics.track(this, "private_note_preview_page_publish");
                // When the notebook is a paid book, publishing waits for a confirmation dialog,
                // because its text warns that articles there cannot later be deleted, made private
                // or moved out; cancelling does nothing. With no loaded preview or notebook,
                // publishing happens at once.
                if (preview != null && preview.notebook != null) {
                    final boolean isPaidBook = preview.notebook.is_paid_book;
                    final String noteName = preview.notebook.name;
                    if (isPaidBook) {
                        ConfirmDialog.show(this, "", "确认将该文章发布到付费连载《" + noteName + "》中？\n"
                                        + "付费连载内的文章一旦发布不可删除，转为私密或移出文集。",
                                "确认发布", "取消", new ConfirmDialog.OnConfirmListener() {
                                    @Override public void onConfirm() {
                                        presenter.publish(articleId);
                                    }
                                }, new ConfirmDialog.OnCancelListener() {
                                    @Override public void onCancel() {
                                    }
                                }
                        );
                    } else {
                        presenter.publish(articleId);
                    }
                } else {
                    presenter.publish(articleId);
                }

            }
        } else if (id == R.id.action_share_picture) {
            // Recycle bin: asks before deleting for good, naming the presenter's preview title;
            // nothing happens until that preview exists.
            if (fromType == 1002) {
                if (presenter.getPreview() != null) {
                    confirmDelete(presenter.getPreview().title);
                }
            } else {
                Analytics.track(this, "private_note_preview_page_share");
                ArticlePreviewRB previewRB = presenter.getPreview();
                if (previewRB != null) {
                    shareArticle(previewRB);
                }
            }
        } else if (id == R.id.action_save_picture) {
            if (fromType == 1002) {//恢复文章
                presenter.restore(articleId);
            } else { //编辑文章
                Analytics.track(this, "private_note_preview_page_edit");
                // Editing takes one of two router routes depending on
                // ShortcutHelper.isSupported(); the fallback route returns whether an editor could
                // be opened, and false shows a toast.
                if (ShortcutHelper.isSupported()) {
                    Router.open(this, "editor/launch_for_public_private_article", 3, articleId);
                } else {
                    boolean isCanJumpToEditor = (Boolean) Router.open(this, "editor/launch_for_result_below_v19", articleId, true);
                    if (!isCanJumpToEditor)
                        ToastUtils.show(this, R.string.editor_not_installed, -1);
                }
            }
        }
    }

    /**
     * Fills the share model from the preview's metadata and the current user's name, then asks the
     * page in two chained JS calls: getContentHtml for the HTML and cover flag, then
     * getAllCoverImgs for the cover images. Sharing starts only in the second callback, so both
     * answers are already in the model; if either JSON fails to parse, those fields stay unset and
     * sharing still goes ahead.
     */
    private void shareArticle(ArticlePreviewRB previewRB) {
        final ShareArticleModel shareArticleModel = new ShareArticleModel();
        shareArticleModel.setNoteId(previewRB.id);
        shareArticleModel.setType("note");
        shareArticleModel.setNote_title(previewRB.title);
        shareArticleModel.setPublish_at(previewRB.content_updated_at);
        shareArticleModel.setNote_author(UserManager.getInstance().getUserName());
        jsBridge.callJavascript("getContentHtml", new AbsJsBridge.JsCallback() {
            @Override
            public void onResult(WebView webView, String jsonString) {
                ArticleContentParamModel contentParamModel = JsonUtil.fromJson(jsonString, ArticleContentParamModel.class);
                if (contentParamModel != null && contentParamModel.getArgs() != null) {
                    shareArticleModel.setCanUseCover(contentParamModel.getArgs().getCanUseCover());
                    shareArticleModel.setContent(contentParamModel.getArgs().getHtml());
                }
                jsBridge.callJavascript("getAllCoverImgs", new AbsJsBridge.JsCallback() {
                    @Override
                    public void onResult(WebView webView, String jsonString) {
                        ArticleCoverModel coverModel = JsonUtil.fromJson(jsonString, ArticleCoverModel.class);
                        if (coverModel != null && coverModel.getArgs() != null) {
                            if (!coverModel.getArgs().getSrcs().isEmpty()) {
                                // The first image becomes the main cover, and the whole list is
                                // kept as cover choices; for srcs [a, b] cover_image is a.
                                shareArticleModel.setCover_image(coverModel.getArgs().getSrcs().get(0));
                                shareArticleModel.setCoverimageModels(coverModel.getArgs().getSrcs());
                            }
                        }
                        ShareArticleHelper.Companion.share(ArticlePreviewActivity.this, shareArticleModel, null);
                    }
                });
            }
        });
    }

    /**
     * The title is put into the confirmation message; only confirming calls presenter.delete, and
     * cancel just closes the dialog.
     */
    private void confirmDelete(String title) {
        ConfirmDialog.show(this, getString(R.string.delete_complete),
                getString(R.string.whether_to_delete_note, title), getString(com.sybevik.jianshu.R.string.que_ding),
                getString(com.sybevik.jianshu.R.string.qu_xiao), new ConfirmDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        presenter.delete(articleId);
                    }
                }, new ConfirmDialog.OnCancelListener() {
                    @Override
                    public void onCancel() {
                    }
                });
    }

    /**
     * Hides the loading overlay as soon as the page load finishes.
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    @Override
    public void setPresenter(ArticlePreviewContract.NoteItemListener presenter) {
        //ignore
    }

    /**
     * Keeps at most one progress dialog and never shows it while the activity is finishing, since
     * the window is going away.
     */
    @Override
    public void showLoading() {
        if (!isFinishing()) {
            if (loadingDialog != null) {
                if (!loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
            } else {
                loadingDialog = new LargeProgressDialog(this, false, null);
                loadingDialog.show();
            }
        }
    }

    /**
     * The reference is dropped after dismissing, so the next showLoading builds a new dialog.
     */
    @Override
    public void hideLoading() {
        if (!isFinishing()) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            loadingDialog = null;
        }
    }

    /**
     * The model is stored before loading so clicks and audio control see it; the raw data string
     * is wrapped into a full page by ArticleManager and loaded against the API base URL, which
     * relative links in it resolve against.
     */
    @Override
    public void loadPreview(String originalDataStr, ArticlePreviewRB model) {
        preview = model;
        webView.loadDataWithBaseURL(ApiEndpoints.BASE_URL,
                ArticleManager.getInstance().buildHtml(this, originalDataStr),
                "text/html", "utf-8", null);
    }

    @Override
    public void onPublishStarted() {
    }

    /**
     * On success: refresh note lists, toast, open the release share screen for the sent article
     * and close. A failed send changes nothing here.
     */
    @Override
    public void onNoteSent(long articleId, boolean isSuccess) {
        if (isSuccess) {
            EventBus.getInstance().post(new NoteRefreshEvent());
            ToastUtils.show(this, getString(R.string.send_note_success));
            ReleaseNoteShareActivity.start(this, articleId);
            finish();
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Returns RESULT_OK to the caller, which started this screen for a result.
     */
    @Override
    public void finishWithResult() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    /**
     * The page passes a status: if this article's audio is already the current one, 2 resumes and
     * 3 pauses, and any other value is ignored. Otherwise playback goes through confirmPlay with
     * the file size and, once confirmed, starts and opens the global player window.
     */
    @Override
    public void playAudio(int status) {
        // 播放私有音频
        AudioModel audioModel = preview.getAudio();
        if (audioModel == null) {
            return;
        }
        // Marked private before the current-audio check and playback, so the manager handles it as
        // this article's private audio.
        audioModel.setAudioPrivate(true);
        // Called on every play request; the listeners are made once and re-added under the same
        // tag each time.
        registerAudioListeners(jsBridge);
        if (AudioPlayerManager.Instance.getInstance().isCurrentAudio(audioModel)) {
            if (2 == status) {
                AudioPlayerManager.Instance.getInstance().resume();
            } else if( 3 == status){
                AudioPlayerManager.Instance.getInstance().pause();
            }
        } else {
            AudioPlayerManager.Instance.confirmPlay(this, audioModel.getFilesize(), new ConfirmDialog.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    AudioPlayerManager.Instance.getInstance().playAudio(audioModel);
                    openGlobalAudioPlayWindow();
                }
            });
        }
    }

    /**
     * Bridges player events back to the page: service status changes are forwarded except 2001 and
     * 2002, and a switch to a different audio is reported to the page as status 0.
     */
    private void registerAudioListeners(final AbsJsBridge jsBridge) {
            if (audioServiceListener== null) {
                audioServiceListener = new AudioService.StatusListener() {
                    @Override
                    public void onStatusChanged(int status) {
                        if (status == 2002 || status == 2001) {
                            // do nothing
                            return;
                        }
                        notifyAudioStatus(jsBridge, status);
                    }
                };
            }
            if (audioPlayListener == null) {
                audioPlayListener = new AudioPlayerManager.AudioChangeListener() {
                    @Override
                    public void onAudioChanged(@Nullable AudioModel audioModel) {
                        if (audioModel.id != preview.getAudio().id) {
                            notifyAudioStatus(jsBridge, 0);
                        }
                    }
                };
            }
            AudioPlayerManager.Instance.getInstance().addAudioServiceListener(getAudioTag(), audioServiceListener);
            AudioPlayerManager.Instance.getInstance().addAudioChangeListener(getAudioTag(), audioPlayListener);
    }

    /**
     * Removes by tag, so only listeners this activity added under its tag are affected.
     */
    private void releaseAudioListeners() {
            if (audioServiceListener != null) {
                AudioPlayerManager.Instance.getInstance().removeAudioServiceListener(getAudioTag());
            }
            if (audioPlayListener!=null) {
                AudioPlayerManager.Instance.getInstance().removeAudioChangeListener(getAudioTag());
            }
    }

    /**
     * Status 0 is always sent; any other status only when this article's audio is the current one,
     * so events from other audio do not move the page's control. The page receives {"status": n}
     * through changeAudioPlayStatus, with no callback.
     */
    private void notifyAudioStatus(AbsJsBridge jsBridge, int status) {
        if(jsBridge != null) {
            if (status == 0 || AudioPlayerManager.Instance.getInstance()
                    .isCurrentAudio(preview.getAudio())) {
                HashMap<String, Integer> args = new HashMap<>();
                args.put("status", status);
                jsBridge.callJavascript("changeAudioPlayStatus", args, null);
            }
        }
    }

    /**
     * Tag is TAG followed by the article id, so for id 42 it ends in "42" and differs for each
     * article.
     */
    private String getAudioTag() {
        return TAG + articleId;
    }
}
