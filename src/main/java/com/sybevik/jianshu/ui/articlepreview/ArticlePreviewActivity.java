/*
 * Shows a read-only preview of an article, given by id, in a WebView, with bottom actions that
 * depend on an entry type passed in the intent. onCreate reads articleId and key_index (default
 * 1001), relabels the actions for types 1002 and 1003, and starts ArticlePreviewPresenter. The
 * presenter reports back through the View contract: loading dialog, loaded article, publish result
 * and cancellation. The loaded title and content are merged into an HTML template from the app's
 * assets, together with theme and font-size classes. The activity finishes on an editor dismiss
 * event from the event bus, or on result codes 3002 or 3003 under request code 2170. Lifecycle
 * callbacks pause and resume the WebView, and onDestroy releases it along with the dialog and bus
 * subscription.
 */
package com.sybevik.jianshu.ui.articlepreview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.sybevik.jianshu.base.BaseActivity;
import com.sybevik.jianshu.common.events.editor.OnEditorDismissAndJumpEvent;
import com.sybevik.jianshu.common.util.AssetUtil;
import com.sybevik.jianshu.common.util.ToastUtil;
import com.sybevik.jianshu.common.view.dialog.ConfirmDialog;
import com.sybevik.jianshu.common.widget.dialog.LoadingDialog;
import com.sybevik.jianshu.core.url.ArticleUrls;
import com.sybevik.jianshu.core.http.models.ArticlePreviewRB;
import com.sybevik.jianshu.support.rxbus.events.OnPrivateListsChangeEvent;
import com.sybevik.jianshu.ui.apph5browser.AppH5Activity;
import com.sybevik.jianshu.ui.articleV2.share.activity.ShareArticleAsPictureActivity;
import com.sybevik.jianshu.ui.editor.EditorActivity;
import com.sybevik.jianshu.ui.editor.EditorActivityV19;
import com.sybevik.jianshu.ui.editor.ReleaseNoteShareActivity;
import com.sybevik.jianshu.widget.CustomWebView;
import com.obrovan.haruki.R;
import com.obrovan.jshulib.Analytics;

import jianshu.foundation.bus.EventBus;
import jianshu.foundation.util.PayMethods;
import jianshu.foundation.util.ThemeConstants;

import rx.Subscription;
import rx.functions.Action1;

public class ArticlePreviewActivity extends BaseActivity implements View.OnClickListener, ArticlePreviewContract.View, CustomWebView.OnPageFinishedListener {
    /**
     * Puts no key_index, so fromType falls back to 1001 and the default share and edit actions
     * apply.
     */
    public static void start(Activity activity, long articleId) {
        Intent intent = new Intent(activity, ArticlePreviewActivity.class);
        intent.putExtra("articleId", articleId);
        activity.startActivityForResult(intent, 2170);
    }

    /**
     * type 1002 表示在草稿箱页面进入(有完全删除和恢复草稿), 否则有文章分享和编辑两个通用按钮
     * @param activity
     * @param articleId
     * @param fromType
     */
    public static void startWithType(Activity activity, long articleId, int fromType) {
        // Same request code 2170 as start(); onActivityResult ignores every other code.
        Intent intent = new Intent(activity, ArticlePreviewActivity.class);
        intent.putExtra("articleId", articleId);
        intent.putExtra("key_index", fromType);
        activity.startActivityForResult(intent, 2170);
    }

    /**
     * Stays 0 when the extra is missing; it is passed to the presenter and to every publish,
     * delete, restore and edit call.
     */
    private long articleId;
    private CustomWebView webView;
    private LoadingDialog loadingDialog;
    private ArticlePreviewPresenter presenter;
    private View loadingView;
    /**
     * Null until onArticleLoaded runs, so the publish paths check it before reading the id or
     * notebook.
     */
    private ArticlePreviewRB article;
    private int fromType;

    /**
     * In type 1002 these two controls act as delete-forever and restore; in other types they share
     * as a picture and open the editor.
     */
    private View sharePictureButton;
    private View savePictureButton;

    /**
     * Kept so onDestroy can unsubscribe from the event bus.
     */
    private Subscription rxSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_preview);

        Intent intent = getIntent();
        articleId = intent.getLongExtra("articleId", 0);
        fromType = intent.getIntExtra("key_index", 1001);

        loadingView = findViewById(R.id.frame_loading);
        sharePictureButton = findViewById(R.id.action_share_picture);
        savePictureButton = findViewById(R.id.action_save_picture);

        sharePictureButton.setOnClickListener(this);
        savePictureButton.setOnClickListener(this);
        findViewById(R.id.tv_action_public).setOnClickListener(this);
        // The drafts type hides publish and relabels the left and right actions with
        // delete-forever and restore text and icons.
        if (fromType == 1002) {
            findViewById(R.id.tv_action_public).setVisibility(View.GONE);
            TextView tv_action_left = (TextView) findViewById(R.id.tv_action_left);
            TextView tv_action_right = (TextView) findViewById(R.id.tv_action_right);

            tv_action_left.setText(getString(R.string.delete_complete));
            tv_action_left.setCompoundDrawablesWithIntrinsicBounds(R.drawable.button_gray_delete_forever, 0, 0, 0);
            tv_action_right.setText(getString(R.string.restore_note));
            tv_action_right.setCompoundDrawablesWithIntrinsicBounds(R.drawable.button_gray_recovery, 0, 0, 0);
        }
        else if(fromType == 1003) {
            // publishing goes through the H5 settings page for this type
            TextView tvPublish = (TextView) findViewById(R.id.tv_action_public);
            tvPublish.setText(getString(R.string.publish_note_and_update_setting));
        }

        webView = (CustomWebView) findViewById(R.id.wv_article_detail);
        // Each finished page load hides the loading overlay.
        webView.setOnPageFinishedListener(this);

        // webView is assigned before start() is called, so a load result delivered through
        // onArticleLoaded finds it set.
        presenter = new ArticlePreviewPresenter(articleId, this);
        presenter.start();

        subscribeDismissEvent();
    }

    /**
     * Any OnEditorDismissAndJumpEvent closes the preview, whichever article it concerns.
     */
    private void subscribeDismissEvent() {
        rxSubscription = EventBus.getDefault().subscribe(OnEditorDismissAndJumpEvent.class, new Action1<OnEditorDismissAndJumpEvent>() {
            @Override
            public void call(OnEditorDismissAndJumpEvent onEditorDismissAndJumpEvent) {
                finish();
            }
        });
    }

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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if (rxSubscription != null) {
            EventBus.getDefault().unsubscribe(rxSubscription);
        }
        // The WebView is removed from its parent and emptied before destroy(), so the layout no
        // longer holds a destroyed view.
        if (webView != null) {
            ViewGroup viewGroup = (ViewGroup) webView.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(webView);
            }

            webView.removeAllViews();
            webView.destroy();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode != 2170) {
            return;
        }
        // 3002 refreshes private lists, reads note_id (-1 when absent), opens the release share
        // screen and closes. 3003 only refreshes and closes. Any other result leaves the preview
        // open.
        if (resultCode == 3002) {
            EventBus.getDefault().post(new OnPrivateListsChangeEvent());

            long noteID = data.getLongExtra("note_id", -1);
            ReleaseNoteShareActivity.start(this, noteID);
            finish();
        } else if (resultCode == 3003) {
            EventBus.getDefault().post(new OnPrivateListsChangeEvent());
            finish();
        }

    }

    @Override
    public void onClick(View view) {

        int id = view.getId();
        if (id == R.id.tv_action_public) {
            // For type 1003, publishing opens the in-app web page for this article's URL; nothing
            // happens until the article has loaded.
            if(fromType == 1003){
                if (article != null) {
                    AppH5Activity.start(this, ArticleUrls.getArticleUrl(String.valueOf(article.id)));
                }
            }
            else {
                Analytics.trackEvent(this, "private_note_preview_page_publish");
                // A paid-book notebook first shows a confirmation that names the notebook, and
                // publishing runs only on confirm. A missing article or notebook publishes
                // directly.
                if (article != null && article.notebook != null) {
                    boolean is_paid_book = article.notebook.is_paid_book;
                    String bname = article.notebook.name;
                    if (is_paid_book) {
                        ConfirmDialog.show(this, "", "确认将该文章发布到付费连载《" + bname + "》中？\n付费连载内的文章一旦发布不可删除，转为私密或移出文集。",
                                "确认发布", "取消",
                                new ConfirmDialog.OnConfirmListener() {
                                    @Override
                                    public void onConfirm() {
                                        presenter.publish(articleId);
                                    }
                                }, new ConfirmDialog.OnCancelListener() {
                                    @Override
                                    public void onCancel() {

                                    }
                                });
                    } else {
                        presenter.publish(articleId);
                    }
                } else {
                    presenter.publish(articleId);
                }
            }

        } else if (id == R.id.action_share_picture) {
            // In the drafts type, delete uses the presenter's article title and does nothing until
            // the presenter has an article.
            if (fromType == 1002) {
                if (presenter.getArticle() != null) {
                    confirmDelete(presenter.getArticle().title);
                }
            } else {
                Analytics.trackEvent(this, "private_note_preview_page_share");
                if (presenter.getArticle() != null) {
                    ShareArticleAsPictureActivity.startFromPreview(this, presenter.getArticle());
                }
            }

        } else if (id == R.id.action_save_picture) {
            if (fromType == 1002) {
                presenter.restore(articleId);
            } else {
                Analytics.trackEvent(this, "private_note_preview_page_edit");
                // Chooses the V19 editor when AssetUtil says so; otherwise EditorActivity.start
                // returns false when it cannot open, which shows a toast.
                if (AssetUtil.useEditorV19()) {
                    EditorActivityV19.start(this, 3, articleId);
                } else {
                    boolean startEditorSuccess = EditorActivity.start(this, articleId, true);
                    if (!startEditorSuccess) {
                        ToastUtil.show(this, R.string.editor_not_installed, -1);
                    }
                }
            }
        }
    }

    /**
     * The presenter's delete runs only on confirm; cancel does nothing.
     */
    private void confirmDelete(String title) {
        ConfirmDialog.show(this, getString(R.string.delete_complete), getString(R.string.whether_to_delete_note, title),
                getString(R.string.que_ding), getString(R.string.qu_xiao),
                new ConfirmDialog.OnConfirmListener() {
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

    @Override
    public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
    }

    @Override
    public void onPageFinished(WebView webView, String s) {
        loadingView.setVisibility(View.GONE);
    }

    /**
     * The presenter is created directly in onCreate, so the contract setter has nothing to store.
     */
    @Override
    public void setPresenter(ArticlePreviewContract.Presenter presenter) {

    }

    @Override
    public void showLoading() {
        // Skipped while finishing so no dialog window is opened on a closing activity.
        if (isFinishing()) {
            return;
        }

        if (loadingDialog != null) {
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        } else {
            loadingDialog = new LoadingDialog(this, false, null);
            loadingDialog.show();
        }
    }

    @Override
    public void hideLoading() {
        if (isFinishing()) {
            return;
        }

        // The reference is dropped after dismissing, so the next showLoading builds a fresh
        // dialog.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }

    /**
     * Stores the model so the publish paths can read its id and notebook later.
     */
    @Override
    public void onArticleLoaded(ArticlePreviewRB model) {
        this.article = model;
        loadContent(model.title, model.mobile_content);
    }

    @Override
    public void onArticleLoadFailed() {

    }

    /**
     * Only success is handled here: private lists are refreshed, a toast is shown and the screen
     * goes back.
     */
    @Override
    public void onPublishResult(long articleId, boolean isSuccess) {
        if (isSuccess) {
            EventBus.getDefault().post(new OnPrivateListsChangeEvent());
            ToastUtil.show(this, getString(R.string.send_note_success));

            onBackPressed();
        }

    }

    /**
     * The template is reread from assets on every load. The DAY theme maps to reader-day-mode and
     * any other mode to reader-night-mode. Font sizes map SMALL, NORMAL, LARGER and LARGEST to
     * small-size, normal-size, big-size and large-size, and any other value keeps normal-size.
     */
    private void loadContent(String title, String content) {
        StringBuilder sb = AssetUtil.readAsset(this, "private_note_preview_template.html", "UTF-8");
        replacePlaceholder("{{title}}", sb, title);
        replacePlaceholder("{{{content}}}", sb, content);

        String class_theme;
        if (PayMethods.getThemeMode() == ThemeConstants.ThemeEnum.DAY) {
            class_theme = "reader-day-mode";
        } else {
            class_theme = "reader-night-mode";
        }
        replacePlaceholder("{{theme}}", sb, class_theme);

        String fontSize = "normal-size";
        PayMethods.FontSize size = PayMethods.getFontSize(this);
        if (size == PayMethods.FontSize.SMALL) {
            fontSize = "small-size";
        } else if (size == PayMethods.FontSize.NORMAL) {
            fontSize = "normal-size";
        } else if (size == PayMethods.FontSize.LARGER) {
            fontSize = "big-size";
        } else if (size == PayMethods.FontSize.LARGEST) {
            fontSize = "large-size";
        }
        replacePlaceholder("{{font_size}}", sb, fontSize);

        // A base URL is given instead of plain loadData, so relative links and resources in the
        // template resolve against that origin.
        webView.loadDataWithBaseURL("https://www.notes.example/", sb.toString(), "text/html", "UTF-8", null);
    }

    /**
     * Replaces only the first occurrence. For example, in "<h1>{{title}}</h1>" the placeholder
     * starts at 4 and is 9 chars long, so chars 4 to 13 are replaced with the title.
     */
    private void replacePlaceholder(String placeholder, StringBuilder sb, String replaced) {
        int start = sb.indexOf(placeholder);
        int end = start + placeholder.length();
        sb.replace(start, end, replaced);
    }

    /**
     * The activity itself is the context the presenter receives.
     */
    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Reports RESULT_OK to the caller and closes the preview.
     */
    @Override
    public void setCancelledResult() {
        setResult(Activity.RESULT_OK);
        finish();
    }
}
