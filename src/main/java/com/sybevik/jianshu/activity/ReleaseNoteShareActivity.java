/*
 * Shows the share screen that follows publishing a note. It reads the note id from the launching
 * intent and fetches the article using the reader's theme and font size. Once the article arrives
 * it builds a ShareHelper, whose listener reports each platform's outcome in a toast. The share
 * buttons do nothing until that fetch has set the article. Back, a failed fetch and an empty
 * article all go through onBackPressed, which opens the article detail screen for the same note
 * and closes this one. A separate button posts the note as a collection submission and, when the
 * reply parses, greys that button out.
 */
package com.sybevik.jianshu.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.sybevik.jianshu.BaseActivity2;
import com.sybevik.jianshu.api.callback.ApiCallback;
import com.sybevik.jianshu.api.client.ApiClient;
import com.sybevik.jianshu.auth.AuthUtils;
import com.sybevik.jianshu.entity.ArticleRB;
import com.sybevik.jianshu.entity.CollectionSubmissionRB;
import com.sybevik.jianshu.event.EventCenter;
import com.sybevik.jianshu.event.model.NoteEvent;
import com.sybevik.jianshu.network.ApiErrorListener;
import com.sybevik.jianshu.network.ApiRequest;
import com.sybevik.jianshu.sharing.helper.ShareHelper;
import com.sybevik.jianshu.ui.articledetail.ArticleDetailActivity;
import com.sybevik.jianshu.util.Analytics;
import com.sybevik.jianshu.util.ApiUrls;
import com.sybevik.jianshu.util.EditorSettings;
import com.sybevik.jianshu.util.JsonUtil;
import com.sybevik.jianshu.util.ReadModeUtils;
import com.sybevik.jianshu.util.ToastUtil;
import com.sybevik.jianshu.util.VolleyHelper;
import com.sybevik.jianshu.view.ViewHelper;
import com.sybevik.jianshu.widget.JSSwipeRefreshLayout;
import com.sybevik.jianshu.widget.dialogs.MyProgressDialog;
import com.obrovan.haruki.R;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class ReleaseNoteShareActivity extends BaseActivity2 {

    /**
     * Read from the "note_id" extra, -1 when the extra is absent. It is sent as a decimal string
     * to the article fetch, the detail screen and the submission request.
     */
    private long noteId;

    /**
     * Created only in startSharing after the article loads, so it is null until then.
     * onClick_Share guards on article for that reason.
     */
    private ShareHelper shareHelper;

    /**
     * Set from the fetch result. It stays null before the reply and is also null when the reply
     * carries no model.
     */
    private ArticleRB article;
    private JSSwipeRefreshLayout refreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitlebarContentView(R.layout.act_release_note_share);
        // Must run before loadArticle, because the article request builds its id from noteId.
        readNoteId();
        initView();
        loadArticle();
    }

    @Override
    public void onBackPressed() {
        // Back does not return to the caller. It logs an analytics event, opens the article detail
        // screen with source "release", and then finishes.
        Analytics.onEvent(this, "read_note", "发布成功");
        ArticleDetailActivity.start(this, noteId + "", "release");
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismisses any share progress dialog so it is not left showing while the activity is
        // paused, for example when a share target comes to the front.
        hideProgressDialog();
    }

    @Override
    protected void onDestroy() {
        // Posted on every destroy, so subscribers hear of the note however the screen was closed.
        EventCenter.getInstance().post(new NoteEvent());
        super.onDestroy();
    }

    @Override
    protected void initView() {
        super.initView();
        refreshLayout = (JSSwipeRefreshLayout) findViewById(R.id.refresh_release_share);
    }

    public void onClick_To_Collection_Submit(View view) {
        SubmissionRecommendActivity.start(this, noteId);
    }

    public void onClick_Submit(View view) {
        submitCollection(view);
    }

    public void onClick_Share(View view) {

        // Ignores taps until the article has loaded, since shareHelper exists only after
        // startSharing.
        if (article == null) return;

        showProgressDialog();
        // Each button id maps to exactly one ShareHelper method. An id not listed here only shows
        // and hides the dialog.
        switch (view.getId()) {
            case R.id.text_share_picture:// 图片分享
                shareHelper.sharePicture();
                break;
            case R.id.text_sina_weibo: // 新浪微博
                shareHelper.shareSinaWeibo();
                break;
            case R.id.text_wechat:// 微信好友
                shareHelper.shareWechat();
                break;
            case R.id.text_wechat_moments: // 微信朋友圈
                shareHelper.shareWechatMoments();
                break;
            case R.id.text_qq: // QQ好友
                shareHelper.shareQq();
                break;
        }
        hideProgressDialog();
    }

    /**
     * Created lazily on the first show and reused afterwards. Hiding is a no-op while it is still
     * null.
     */
    private MyProgressDialog progressDialog;

    private void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new MyProgressDialog(this,false);
        }
        progressDialog.show();
    }

    private void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private void loadArticle() {
        ReadModeUtils.Theme theme = EditorSettings.getTheme(this);
        EditorSettings.FontSize fontSize = EditorSettings.getFontSize(this);

        // Theme and font size come from the editor settings so the article matches the reader's
        // preferences. The id is passed as text, e.g. 123 becomes "123".
        ApiClient.getInstance().getArticle(noteId + "", theme, fontSize, new ApiCallback<ArticleRB>() {

            @Override
            public void onSuccess(ArticleRB model) {

                // Skips the reply if the activity is already finishing, so no toast or navigation
                // starts from a closing screen.
                if (!isFinishing()) {
                    article = model;
                    if (article == null) {
                        ToastUtil.show(ReleaseNoteShareActivity.this, "获取文章失败", Toast.LENGTH_SHORT);
                        // A null model shows a toast and then leaves through onBackPressed, which
                        // means going to the detail screen.
                        onBackPressed();
                    }
                    else {
                        startSharing();
                    }
                }
            }

            @Override
            public void onError(int code, String msg) {
                // The default error handling runs first. Then, unless the activity is finishing,
                // it leaves the same way as for a null article.
                super.onError(code, msg);
                if (!isFinishing()) {
                    onBackPressed();
                }
            }

            @Override
            public void onFinish() {
                // Runs after both success and error. It disables the refresh layout so the single
                // load cannot be re-triggered by pulling.
                refreshLayout.setEnabled(false);
            }
        });
    }

    private void submitCollection(final View actionView) {
        String url = ApiUrls.getCollectionSubmitUrl(47l);
        // Marks the tapped view as loading before the request. The same view is also handed to
        // ApiRequest.
        ViewHelper.setLoading(actionView, false);

        ApiRequest request = new ApiRequest(Request.Method.POST, url, actionView,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Parses the body into CollectionSubmissionRB. A null result skips all
                        // feedback and leaves the button unchanged.
                        CollectionSubmissionRB data = (CollectionSubmissionRB) JsonUtil.fromJson(response, (Type) null, CollectionSubmissionRB.class);
                        if (data != null) {
                            String promptStr = "";
                            // While submissions are still allowed, the prompt carries both the
                            // submitted and remaining counts; otherwise it carries only the
                            // submitted count.
                            if (data.can_submission) {
                                promptStr = String.format(getString(R.string.prompt_can_submission),
                                        data.submitted_count, data.submissions_left);
                            } else {
                                promptStr = String.format(getString(R.string.prompt_can_not_submission), data.submitted_count);
                            }

                            CollectionSubmissionRB.State state = data.state;
                            // Approved and pending show the count prompt; any other state shows
                            // the decline string instead.
                            switch (state) {
                                case approved:
                                    ToastUtil.show(ReleaseNoteShareActivity.this, promptStr, -1);
                                    break;
                                case pending:
                                    ToastUtil.show(ReleaseNoteShareActivity.this, promptStr, -1);
                                    break;
                                default:
                                    ToastUtil.show(ReleaseNoteShareActivity.this, R.string.collection_submit_decline, -1);
                                    break;
                            }

                            // The button is greyed after every parsed reply, whatever the state.
                            // actionView must therefore be a TextView.
                            showPendingState((TextView) actionView);
                        }
                    }
                }, new ApiErrorListener()
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The POST form carries a single field, note_id, holding the note id as text.
                Map<String, String> params = new HashMap<>(1);
                params.put("note_id", noteId + "");

                return params;
            }
        };
        request.setCallback(new ApiRequest.RequestCallback() {
            @Override
            public void onComplete(boolean isSuccess) {
            }
        });
        request.setContext(this);
        VolleyHelper.getRequestQueue(this).add(request);
    }

    /**
     * 将提交稿件按钮置为不可用状态
     *
     * @param item 要设置的按钮
     */
    private void showPendingState(TextView item) {
        item.setText(R.string.dai_shen_he);
        item.setTextColor(getResources().getColor(R.color.gray));
        item.setBackgroundResource(R.drawable.selector_btn_gray_frame);
        item.setEnabled(false);
    }

    private void startSharing() {

        // Built only once article is non-null. Each listener callback below dismisses the progress
        // dialog and toasts the platform's display name followed by a success, failure or cancel
        // suffix.
        shareHelper = new ShareHelper(article, this);
        shareHelper.setActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                hideProgressDialog();
                String message = AuthUtils.getDisplayName(platform.getName()) + "分享成功";
                ToastUtil.show(ReleaseNoteShareActivity.this, message, -1);
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                throwable.printStackTrace();
                hideProgressDialog();
                String message = AuthUtils.getDisplayName(platform.getName()) + "分享失败";
                ToastUtil.show(ReleaseNoteShareActivity.this, message, -1);
            }

            @Override
            public void onCancel(Platform platform, int i) {
                hideProgressDialog();
                String message = AuthUtils.getDisplayName(platform.getName()) + "分享取消";
                ToastUtil.show(ReleaseNoteShareActivity.this, message, -1);
            }
        });
    }

    private void readNoteId() {
        Intent intent = getIntent();
        // Falls back to -1 when the extra is missing.
        noteId = intent.getLongExtra("note_id", -1);
    }

    /**
     * The id is stored under the same "note_id" key that readNoteId reads back.
     */
    public static void start(Context context, long noteId) {
        Intent intent = new Intent(context, ReleaseNoteShareActivity.class);
        intent.putExtra("note_id", noteId);
        context.startActivity(intent);
    }
}
