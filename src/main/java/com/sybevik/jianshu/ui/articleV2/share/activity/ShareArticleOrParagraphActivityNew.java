/*
 * Builds a shareable poster image of an article, comment or section and lets the user pick a
 * visual theme, then save or share the rendered picture. onCreate reads the intent, collects local
 * cover images, shows the content fragment, and starts two loads: themes through an ArticleManager
 * listener and network covers through CoverPresenter. Theme clicks push the theme into the
 * fragment and switch the bottom bar between its two view types. Save and share both capture the
 * fragment as an image file. Returning OK from the member dialog reloads the themes and reselects
 * the previously chosen one.
 */
package com.sybevik.jianshu.ui.articleV2.share.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.sybevik.jianshu.common.base.activity.BaseActivity;
import com.sybevik.jianshu.common.base.callback.ContentCallback;
import com.sybevik.jianshu.common.util.ShortcutHelper;
import com.sybevik.jianshu.common.util.ToastUtils;
import com.sybevik.jianshu.core.http.CommentApi;
import com.sybevik.jianshu.core.http.models.ShareArticleCoverModel;
import com.sybevik.jianshu.core.http.models.ShareTemplateRespModel;
import com.sybevik.jianshu.core.http.models.ShareTemplateRespModel.ShareArticleBottomThemeModel;
import com.sybevik.jianshu.core.http.models.article.ArticleDetailModel;
import com.sybevik.jianshu.core.http.models.article.ShareArticleModel;
import com.sybevik.jianshu.ui.articleV2.manager.ArticleManager;
import com.sybevik.jianshu.ui.articleV2.share.adapter.ThemeAdapter;
import com.sybevik.jianshu.ui.articleV2.share.presenter.CoverCallback;
import com.sybevik.jianshu.ui.articleV2.share.presenter.CoverPresenter;
import com.sybevik.jianshu.ui.articleV2.share.dialog.ImagePickerDialog;
import com.sybevik.jianshu.ui.articleV2.share.fragment.DrawPictureFragment;
import com.sybevik.jianshu.ui.articleV2.share.fragment.ShareArticleOrParagraphFragment;
import com.sybevik.jianshu.ui.articleV2.share.view.ShareArticleAsPicBottomView;
import com.sybevik.jianshu.ui.editor.widget.imagepicker.result.ImagePickerResultListener;
import com.sybevik.jianshu.ui.editor.widget.imagepicker.result.ImagePickerResults;
import com.sybevik.jianshu.ui.share.ShareContentImpl;
import com.obrovan.haruki.R;
import com.obrovan.jshulib.Analytics;
import com.obrovan.jshulib.AnalyticsParams;
import com.obrovan.jshulib.member.MemberManager;

import haruki.jianshu.com.jsshare.share.ShareChannel;
import haruki.jianshu.com.jsshare.share.ShareChannelProvider;
import haruki.jianshu.com.jsshare.share.ShareDialog;
import haruki.jianshu.com.jsshare.share.ShareHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jianshu.foundation.util.Logger;

public class ShareArticleOrParagraphActivityNew extends BaseActivity implements View.OnClickListener,
        ContentCallback.Listener, CoverCallback<List<ShareArticleCoverModel>>, ImagePickerDialog.OnImageSelectListener,
        ShareArticleAsPicBottomView.OnShareTypeBtnClickListener, ShareArticleAsPicBottomView.OnMemberTypeClickListener {

    /**
     * Read from the "share_type" extra with a default of 1. It is used only to choose the "medium"
     * value when a share event is reported.
     */
    private int shareType = 1;
    private ShareArticleModel shareArticle;
    private ArticleDetailModel articleDetail;

    private TextView titleNavigationTitle;
    private TextView centerTitle;
    private RecyclerView themeRecycler;
    private LinearLayoutManager themeLayoutManager;
    private ThemeAdapter themeAdapter;
    private ShareArticleAsPicBottomView bottomView;
    private ShareArticleOrParagraphFragment contentFragment;

    private CoverPresenter coverPresenter;
    /**
     * Local covers built from the intent come first. Network covers are appended later by
     * onCoversLoaded, and the whole list is handed to the fragment in onCoverReady.
     */
    private ArrayList<ShareArticleCoverModel> coverImageModels;

    private String currentThemeName;
    private long noteId;
    private boolean hasBookName;
    private final Handler handler = new Handler();
    /**
     * Remembered on every theme click so the same theme can be reselected after the themes reload.
     */
    private int selectedPosition;
    /**
     * Set once the member dialog returns OK. From then on each theme load reselects
     * selectedPosition instead of defaulting to the first theme.
     */
    private boolean needRefreshCover;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntentExtras();
        // readIntentExtras has already called finish() in this case, so setup stops before any
        // view or fragment exists.
        if (shareArticle == null) {
            return;
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            // Must run before any WebView is created, so it comes before setContentView and the
            // fragment. It lets the whole document be drawn when the content is captured as an
            // image.
            WebView.enableSlowWholeDocumentDraw();
        }
        setContentView(R.layout.activity_generate_and_share_pic_new);
        initViews();
        showContentFragment();
        setupPresenter();
    }

    /**
     * Must run before initViews and setupPresenter, because both rely on shareArticle and noteId.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        shareType = intent.getIntExtra("share_type", 1);
        shareArticle = (ShareArticleModel) intent.getSerializableExtra("article");
        articleDetail = (ArticleDetailModel) intent.getSerializableExtra("KEY_DATA");
        if (shareArticle == null) {
            finish();
        } else {
            noteId = shareArticle.getNoteId();
            hasBookName = !TextUtils.isEmpty(shareArticle.getBookName());
            prepareCoverImages();
        }
    }

    /**
     * Creates the list lazily, then appends. It runs before the network covers arrive, so these
     * local entries stay at the front.
     */
    private void prepareCoverImages() {
        if (coverImageModels == null) {
            coverImageModels = new ArrayList<>();
        }
        coverImageModels.addAll(buildCoverModels(shareArticle.getCoverimageModels()));
    }

    /**
     * Skips null or empty URLs, so ["a", "", "b"] yields two models. Each kept URL is mapped to a
     * local path through ShortcutHelper.toLocalPath. A null or empty input returns an empty list,
     * never null.
     */
    private static List<ShareArticleCoverModel> buildCoverModels(List<String> imgUrls) {
        ArrayList<ShareArticleCoverModel> localArticleImages = new ArrayList<>();
        if (imgUrls == null || imgUrls.isEmpty()) {
            return localArticleImages;
        }

        for (int i = 0; i < imgUrls.size(); i++) {
            String imgUrl = imgUrls.get(i);
            if(TextUtils.isEmpty(imgUrl)){
                continue;
            }
            ShareArticleCoverModel localCoverImgModel = new ShareArticleCoverModel(3003, ShortcutHelper.toLocalPath(imgUrl));
            localArticleImages.add(localCoverImgModel);
        }

        return localArticleImages;
    }

    private void initViews() {
        findViewById(com.sybevik.jianshu.R.id.titlebar_navigation).setOnClickListener(this);

        titleNavigationTitle = findViewById(com.sybevik.jianshu.R.id.titlebar_navigation_title);
        centerTitle = findViewById(com.sybevik.jianshu.R.id.titlebar_center_title);

        themeRecycler = findViewById(R.id.generate_pic_selection);
        bottomView = findViewById(R.id.generate_pic_row_bottom);
        bottomView.setOnShareTypeBtnClickListener(this);
        bottomView.setOnMemberTypeClickListener(this);

        setupTitle();
        setupThemeList();
    }

    /**
     * The adapter is created only once and reports clicks back to onItemClick on this activity.
     */
    private void setupThemeList() {
        themeLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        themeRecycler.setLayoutManager(themeLayoutManager);
        if (themeAdapter == null) {
            themeAdapter = new ThemeAdapter(this);
            themeAdapter.setOnItemClickListener(this);
        }
        themeRecycler.setAdapter(themeAdapter);
    }

    /**
     * Themes and covers load independently. The cover request sends the note id as a decimal
     * string.
     */
    private void setupPresenter() {
        if (coverPresenter == null) {
            coverPresenter = new CoverPresenter(this);
        }
        loadThemes();

        if (shareArticle != null) {
            coverPresenter.loadCovers(shareArticle.getNoteId() + "");
        }
    }

    private void loadThemes() {
        // The themeListener field is assigned by its initializer while the activity is being
        // constructed, so it is already set when onCreate reaches this call.
        ArticleManager.getInstance().addThemeListener(themeListener);
        ArticleManager.getInstance().loadThemes(1002, noteId,shareArticle.isCanUseCover());
    }

    private void setupTitle() {
        titleNavigationTitle.setVisibility(View.GONE);
        centerTitle.setText("生成图片海报");
        centerTitle.setVisibility(View.VISIBLE);
    }

    private void showContentFragment() {
        if (contentFragment == null) {
            contentFragment = ShareArticleOrParagraphFragment.newInstance(shareArticle);
        }
        // Adds the fragment under a fixed tag into the poster container.
        addFragment(contentFragment);
    }

    private void addFragment(Fragment jianshuFragment) {
        getSupportFragmentManager().beginTransaction()
                .add(R.id.generate_pic_container, jianshuFragment, "ShareParagraphOrArticleFragment")
                .commit();
    }

    /**
     * itemView is never read, so the theme listener can call this with null to reselect a
     * position.
     */
    @Override
    public void onItemClick(View itemView, int position) {
        if (themeAdapter != null) {
            selectedPosition = position;
            themeAdapter.setSelected(position);

            ShareArticleBottomThemeModel clickedThemeItem = themeAdapter.getItem(position);
            if (contentFragment != null) {
                contentFragment.onThemeSelected(clickedThemeItem);
            }

            if (clickedThemeItem != null) {
                // The bottom view switches to its member type only for a member theme that has not
                // been purchased.
                setBottomViewMember(clickedThemeItem.isMemberSencil() && !clickedThemeItem.isPurchursed());
            }

            // currentThemeName is kept for the analytics events and for reapplying the theme after
            // a reload.
            currentThemeName = themeAdapter.getItem(position).getName();
            Analytics.logEvent(this, "click_picture_template", Analytics.params("title"), Analytics.values(currentThemeName));
        }
    }

    private ArticleManager.ThemeListener themeListener = new ArticleManager.ThemeListener() {
        @Override
        public void onThemesLoaded(final ShareTemplateRespModel model) {
            // An empty or missing theme list leaves the adapter and fragment untouched.
            if (model == null || model.getThemes() == null || model.getThemes().isEmpty()) {
                return;
            }
            final List<ShareArticleBottomThemeModel> themes = model.getThemes();
            final ShareArticleBottomThemeModel themeModel = themes.get(0);

            // The adapter and fragment are updated through runOnUiThread, which runs the block on
            // the main thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (themeAdapter != null) {
                        themeAdapter.setThemes(themes);
                    }

                    // After returning from the member center, reselect the previously chosen theme
                    if (needRefreshCover) {
                        onItemClick(null, selectedPosition);
                    } else {
                        updateBottomViewForThemes(themes);
                    }

                    if (contentFragment != null) {
                        // After a member-dialog round trip the previously chosen theme name is
                        // applied again. Otherwise the first theme of the new list is used.
                        contentFragment.applyTheme(needRefreshCover ? currentThemeName : themeModel.getName());
                    }
                }
            });
        }
    };

    /**
     * Sets the bottom view from the first theme only, matching the theme that the fragment
     * receives by default.
     */
    private void updateBottomViewForThemes(final List<ShareArticleBottomThemeModel> themes) {
        if (themes == null || themes.isEmpty()) {
            return;
        }
        final ShareArticleBottomThemeModel firstThemeModel = themes.get(0);
        setBottomViewMember(firstThemeModel.isMemberSencil() && !firstThemeModel.isPurchursed());
    }

    /**
     * A true argument gives view type 1 and false gives view type 0.
     */
    public void setBottomViewMember(boolean isMemberSencil) {
        if (isMemberSencil) {
            bottomView.setViewType(1);
        } else {
            bottomView.setViewType(0);
        }
    }

    @Override
    public void onImageSelected(String imgUrl) {
        if (contentFragment != null) {
            contentFragment.onImageUrlPicked(imgUrl);
        }
    }

    /**
     * Retry reloads the theme list only. Covers are not requested again.
     */
    @Override
    protected void onRetryClicked() {
        loadThemes();
    }

    @Override
    public void onCoversLoaded(List<ShareArticleCoverModel> netImageModels) {
        if (netImageModels != null && !netImageModels.isEmpty()) {
            // The first network cover becomes the article cover only when the article has none
            // yet.
            if (TextUtils.isEmpty(shareArticle.getCover_image())) {
                if (netImageModels.get(0) != null) {
                    shareArticle.setCover_image(netImageModels.get(0).getUrl());
                }
            }

            coverImageModels.addAll(netImageModels);
        }
    }

    @Override
    public void onCoverReady() {
        // Hands the combined local and network cover list to the fragment and registers this
        // activity as its content listener.
        contentFragment.setCoverModels(coverImageModels);
        contentFragment.setListener(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The label defaults to the note label, so an unrecognised type is shared with the same label
     * as "note".
     */
    private void showShareDialog() {
        String fromType = "文章";
        if (shareArticle != null) {
            switch (shareArticle.getType()) {
                case "note":
                    fromType = "文章";
                    break;
                case "comment":
                    fromType = "评论";
                    break;
                case "section":
                    fromType = "段落";
                    break;
            }
        }

        final List<ShareChannel> shareChannels = ShareChannelProvider.getChannels();
        ShareContentImpl shareContentImp = new ShareContentImpl(articleDetail, shareArticle, fromType);
        final ShareDialog shareDialog = ShareDialog.create();
        shareDialog
                .setChannels(shareChannels)
                .setShareContent(shareContentImp)
                .setChannelListener(new ShareDialog.ShareChannelListener() {
                    @Override
                    public void onChannelSelected(int channelId) {
                        ShareHelper shareExecutor = shareDialog.getShareHelper();
                        if (shareExecutor != null) {
                            shareExecutor.share(channelId);
                        }
                        reportShareNote(channelId);
                    }
                })
                .setBeforeShareListener(this, new ShareHelper.ShareCallback() {
                    @Override
                    public void onPrepare() {
                        // 先截图保存，保存成功后生成文件路径,用于分享
                        contentFragment.showLoading();
                        // The bottom bar is hidden, and the capture waits 150 ms so the visibility
                        // change can be laid out first. The bar is shown again whether the capture
                        // succeeds or fails.
                        contentFragment.setBottomBarVisible(false);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                contentFragment.saveScreenshot(new DrawPictureFragment.ImageGeneratedListener() {
                                    @Override
                                    public void onImageGenerated(boolean success, String path) {
                                        if (!success || TextUtils.isEmpty(path)) {
                                            ToastUtils.showToast(ShareArticleOrParagraphActivityNew.this, getString(R.string.save_screenshot_failed));
                                        } else {
                                            shareDialog.shareFile(new File(path));
                                        }
                                        contentFragment.setBottomBarVisible(true);
                                    }
                                });
                            }
                        }, 150);
                    }
                })
                .show(this);
    }

    /**
     * origin stays empty for an unrecognised type. currentThemeName is null until a theme has been
     * clicked.
     */
    private void trackGenerateShare(String action) {
        String origin = "";
        if (shareArticle != null) {
            switch (shareArticle.getType()) {
                case "note":
                    origin = "文章图片";
                    break;
                case "comment":
                    origin = "评论图片";
                    break;
                case "section":
                    origin = "段落图片";
                    break;
            }
        }
        Analytics.logEvent(this, "generate_picture_share", Analytics.params("origin", "type", "title"),
                Analytics.values(origin, action, currentThemeName));
    }

    private void reportShareNote(int channel) {
        Map<String, Object> data = new HashMap<>();
        data.put("note_id", noteId);
        data.put("channel", ShareChannelProvider.getChannelName(channel));
        // Only a shareType of 1002 reports IMAGE. The default of 1, like any other value, reports
        // SELECTION_IMAGE.
        data.put("medium", shareType == 1002 ? "IMAGE" : "SELECTION_IMAGE");
        // Sent in whole seconds, for example 12345678 ms becomes 12345.
        data.put("local_time", System.currentTimeMillis() / 1000);

        CommentApi.getInstance().sendEvent("com.obrovan.event.ShareNote", data);
    }

    /**
     * When the article can use a cover, the bottom bar is hidden and the capture is delayed by 150
     * ms. saveScreenshot restores the bar under the same condition.
     */
    private void handleSave(final int type) {
        if (shareArticle.isCanUseCover()) {
            contentFragment.setBottomBarVisible(false);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    saveScreenshot(type);
                }
            }, 150);
        } else {
            saveScreenshot(type);
        }
    }

    private void saveScreenshot(final int type) {
        contentFragment.saveScreenshot(new DrawPictureFragment.ImageGeneratedListener() {
            @Override
            public void onImageGenerated(boolean success, String path) {
                if (!success || TextUtils.isEmpty(path)) {
                    ToastUtils.showToast(ShareArticleOrParagraphActivityNew.this, getString(R.string.save_screenshot_failed));
                } else {
                    if (Logger.isDebugEnabled()) {
                        Logger.debug(this, "path:" + path);
                    }
                    // Only type 3002, the value onSaveClick passes, shows a success toast.
                    switch (type) {
                        case 3002:
                            ToastUtils.showToast(ShareArticleOrParagraphActivityNew.this, getString(R.string.save_screenshot_success));
                            break;
                    }

                }
                if(shareArticle.isCanUseCover()){
                    contentFragment.setBottomBarVisible(true);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 2002 is the request code passed by openMemberDialog. The flag it sets is read when the
        // reloaded themes arrive.
        if (requestCode == 2002 && resultCode == RESULT_OK) {
            loadThemes();
            needRefreshCover = true;
        }
        // Every result is passed here as well, whatever the member-dialog branch did.
        ImagePickerResults.handleResult(requestCode, resultCode, data, new ImagePickerResultListener() {
            @Override
            public void onImagePicked(@Nullable Uri imageUri) {
                // A null URI, an empty path or a missing fragment shows a failure toast. Otherwise
                // the URI string is both reported as picked and selected in the fragment.
                if (imageUri == null || TextUtils.isEmpty(imageUri.getPath()) || contentFragment == null) {
                    ToastUtils.showToast(ShareArticleOrParagraphActivityNew.this, "获取图片失败");
                } else {
                    String imgPickerUrl = imageUri.toString();
                    contentFragment.onImageUrlPicked(imgPickerUrl);
                    contentFragment.selectImage(imgPickerUrl);

                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.sybevik.jianshu.R.id.titlebar_navigation:
                onBackPressed();
                break;
        }
    }

    /**
     * Returns an empty label for an unrecognised type, which makes trackEvent skip logging
     * entirely.
     */
    private String getContentTypeLabel() {
        String fromType = "";
        if (shareArticle != null) {
            switch (shareArticle.getType()) {
                case "note":
                    fromType = "文章图片";
                    break;
                case "comment":
                    fromType = "评论图片";
                    break;
                case "section":
                    fromType = "段落图片";
                    break;
            }
        }
        return fromType;
    }

    private void trackEvent(String action, String label) {
        // Both values are required, so an unknown content type logs no share or save event.
        if (TextUtils.isEmpty(action) || TextUtils.isEmpty(label)) {
            return;
        }
        Analytics.trackEvent(this, action, label);
        Analytics.logEvent(this, "share", AnalyticsParams.fromOrigin(label));
    }

    @Override
    public void onShareClick() {
        trackEvent("分享", getContentTypeLabel());
        trackGenerateShare("分享");
        showShareDialog();
    }

    @Override
    public void onSaveClick() {
        trackEvent("保存", getContentTypeLabel());
        // The save runs asynchronously, so the generate event below is logged before the image is
        // written.
        handleSave(3002);
        trackGenerateShare("保存");
    }

    @Override
    public void onMemberTypeClick() {
        openMemberDialog();
    }

    private void openMemberDialog() {
        MemberManager.Companion.getInstance().openMemberDialog(this,2002,"文章图片分享");
    }
}
