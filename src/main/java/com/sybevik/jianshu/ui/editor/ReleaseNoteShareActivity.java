/*
 * Screen shown for one note, whose id comes from the "note_id" intent extra, offering share
 * targets and collection submission. onCreate reads the id, binds the refresh layout and fetches
 * the article with the reader's theme and font size. Once the article arrives, the share buttons
 * hand off to an ArticleShareHelper built from it. The submit button posts the note to a
 * collection and reports the result with a toast. Back opens the article instead of returning to
 * the previous screen, and destroying the screen posts a main-tab update event on RxBus.
 */
package com.sybevik.jianshu.ui.editor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sybevik.jianshu.common.base.activity.BaseActivity;
import com.sybevik.jianshu.common.util.ToastUtils;
import com.sybevik.jianshu.common.view.ViewUtil;
import com.sybevik.jianshu.common.widget.dialog.LoadingDialog;
import com.sybevik.jianshu.common.widget.refreshview.JSSwipeRefreshLayout;
import com.sybevik.jianshu.core.http.CommentApi;
import com.sybevik.jianshu.core.http.callback.SimpleCallback;
import com.sybevik.jianshu.core.http.models.CollectionSubmissionRB;
import com.sybevik.jianshu.core.http.models.article.ArticleDetailModel;
import com.sybevik.jianshu.support.rxbus.events.OnUpdateMainTabEvent;
import com.obrovan.wireless.articleV2.util.ArticleNavigator;
import com.sybevik.jianshu.ui.articleV2.share.helper.ArticleShareHelper;
import com.sybevik.jianshu.ui.submission.SubmissionRecommendActivity;
import com.obrovan.haruki.R;

import java.util.HashMap;
import java.util.Map;

import jianshu.foundation.bus.RxBus;
import jianshu.foundation.util.AppPreferences;
import jianshu.foundation.util.Theme;

public class ReleaseNoteShareActivity extends BaseActivity {
    /**
     * Set once from the intent in readNoteId; -1 when the extra is absent.
     */
    private long noteId;

    private ArticleShareHelper shareHelper;
    /**
     * Set only in handleArticle; when it is non-null, shareHelper has been built too, so
     * onClick_Share may use the helper without a null check.
     */
    private ArticleDetailModel articleDetail;
    private JSSwipeRefreshLayout refreshLayout;

    private LoadingDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithTitlebar(R.layout.act_release_note_share);
        // Must run before loadArticle and before any click handler, since they all send this id.
        readNoteId();
        initView();
        loadArticle();
    }

    @Override
    public void onBackPressed() {
        // Back does not call super: it opens the note's article page with the "release" source
        // context and then closes this screen.
        ArticleNavigator.openArticleWithSourceContext(this, noteId + "", "release");

        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the loading dialog if one was created, so it does not outlive the paused screen.
        dismissProgress();
    }

    @Override
    protected void onDestroy() {
        // Posted before super.onDestroy so listeners hear of it while the activity still exists.
        RxBus.getInstance().post(new OnUpdateMainTabEvent());
        super.onDestroy();
    }

    @Override
    protected void initView() {
        super.initView();
        refreshLayout = (JSSwipeRefreshLayout) findViewById(R.id.refresh_release_share);
    }

    public void onClick_To_Collection_Submit(View view) {
        SubmissionRecommendActivity.start((Context) this, noteId);
    }

    public void onClick_Submit(View view) {
        submitCollection(view);
    }

    public void onClick_Share(View view) {
        // Ignores taps until the article has loaded, because shareHelper is built only then.
        if (articleDetail == null) return;

        showProgress();
        // Routes on the clicked view's id; an id outside these five cases only shows and hides the
        // dialog.
        switch (view.getId()) {
            case R.id.text_share_picture:
                shareHelper.sharePicture();
                break;
            case R.id.text_sina_weibo:
                shareHelper.shareWeibo();
                break;
            case R.id.text_wechat:
                shareHelper.shareWechat();
                break;
            case R.id.text_wechat_moments:
                shareHelper.shareMoments();
                break;
            case R.id.text_qq:
                shareHelper.shareQq();
                break;
        }
        // Called right after the helper call returns, so the dialog covers only the synchronous
        // part of the share.
        dismissProgress();
    }

    private void showProgress() {
        // Created lazily and reused, so repeated taps show the same dialog.
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(this, false);
        }
        progressDialog.show();
    }

    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Sends read_mode and font_size with the fetch so the article is requested in the reader's
     * current style.
     */
    private void loadArticle() {
        Theme.ThemeMode theme = AppPreferences.getThemeMode();
        AppPreferences.FontSize fontSize = AppPreferences.getFontSize(this);

        Map<String, String> params = new HashMap<>();
        // Any theme other than NIGHT is sent as "day".
        if (theme == Theme.ThemeMode.NIGHT) {
            params.put("read_mode", "night");
        } else {
            params.put("read_mode", "day");
        }

        // The request values do not follow the enum names one to one: LARGER is sent as "big" and
        // LARGEST as "large". Any other font size adds no font_size parameter.
        switch (fontSize) {
            case SMALL:
                params.put("font_size", "small");
                break;
            case NORMAL:
                params.put("font_size", "normal");
                break;
            case LARGER:
                params.put("font_size", "big");
                break;
            case LARGEST:
                params.put("font_size", "large");
                break;
        }

        CommentApi.getInstance().fetchArticle(noteId + "", params, new SimpleCallback() {
            @Override
            public void onSuccess(Object o) {
                handleArticle((ArticleDetailModel) o);
            }

            @Override
            public void onFailure(int code, String msg) {
                super.onFailure(code, msg);
            }

            public void handleArticle(ArticleDetailModel model) {
                // The response may arrive after the user has left, so a finishing activity drops
                // it.
                if (isFinishing()) return;
                articleDetail = model;
                if (articleDetail == null) {
                    // A null model leaves articleDetail null, which keeps the share buttons inert.
                    ToastUtils.show(ReleaseNoteShareActivity.this, "获取文章失败", 0);
                } else {
                    shareHelper = new ArticleShareHelper(articleDetail, ReleaseNoteShareActivity.this, "文章");
                }
            }

            @Override
            public void onCompleted() {
                // The refresh layout is switched off after the request ends, whatever its outcome.
                refreshLayout.setEnabled(false);
            }
        });
    }

    private void submitCollection(final View actionView) {
        // Disabled before the request so repeated taps cannot submit twice. A null response leaves
        // it disabled.
        ViewUtil.setEnabledState(actionView, false);
        CommentApi.getInstance().submitToCollection(47L, String.valueOf(noteId), new SimpleCallback() {
            @Override
            public void onSuccess(Object o) {
                handleSubmission((CollectionSubmissionRB) o);
            }

            public void handleSubmission(CollectionSubmissionRB data) {
                if (data != null) {
                    String promptStr;
                    // The prompt includes the count already submitted, plus the remaining
                    // allowance when further submission is possible.
                    if (data.can_submission) {
                        promptStr = String.format(getString(R.string.prompt_can_submission), data.submitted_count, data.submissions_left);
                    } else {
                        promptStr = String.format(getString(R.string.prompt_can_not_submission), data.submitted_count);
                    }
                    switch (data.state) {
                        case approved:
                            // 通过
                            ToastUtils.show(ReleaseNoteShareActivity.this, promptStr, -1);
                            break;
                        case pending:
                            // 待审核
                            ToastUtils.show(ReleaseNoteShareActivity.this, promptStr, -1);
                            break;
                        // Any state other than approved or pending is reported with the decline
                        // message, not the count prompt.
                        default:
                            //拒绝
                            ToastUtils.show(ReleaseNoteShareActivity.this, R.string.collection_submit_decline, -1);
                            break;
                    }

                    // Runs for every non-null response, declined ones included. It assumes the
                    // clicked view is a TextView.
                    showPendingState((TextView) actionView);
                }
            }
        });
    }

    private void showPendingState(TextView stateView) {
        stateView.setText(R.string.dai_shen_he);
        stateView.setTextColor(getResources().getColor(com.sybevik.jianshu.R.color.gray));
        stateView.setBackgroundResource(com.sybevik.jianshu.R.drawable.selector_btn_gray_frame);
        stateView.setEnabled(false);
    }

    /**
     * The intent must carry "note_id" as a long; start() is the method that puts it there.
     */
    private void readNoteId() {
        Intent intent = getIntent();
        noteId = intent.getLongExtra("note_id", -1);
    }

    public static void start(Context context, long noteId) {
        Intent intent = new Intent(context, ReleaseNoteShareActivity.class);
        intent.putExtra("note_id", noteId);
        context.startActivity(intent);
    }
}
