/*
 * Builds a shareable poster image of an article, paragraph, comment, post or topic and lets the
 * user save it or send it through a share dialog. onCreate reads the ShareArticleModel from the
 * intent, inflates the layout and installs ShareArticleOrParagraphFragment, which renders and
 * draws the picture. Each onResume reloads cover images into coverModels and registers
 * shareTemplateListener with the ArticleTemplateManager singleton; onPause unregisters it. The
 * bottom stencil view drives theme changes, saving and sharing. Saving and sharing both hide the
 * fragment's camera control when covers are allowed, wait 150 ms on the shared handler, then ask
 * the fragment for the image path.
 */
package com.obrovan.wireless.articleV2.share.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity;
import com.sybevik.jianshu.common.util.DeviceUiUtils;
import com.sybevik.jianshu.common.util.SafeToast;
import com.sybevik.jianshu.core.http.models.PostDetailResp;
import com.sybevik.jianshu.core.http.models.ShareArticleCoverModel;
import com.sybevik.jianshu.core.http.models.ShareTemplateRespModel;
import com.sybevik.jianshu.core.http.models.TopicModel;
import com.sybevik.jianshu.core.http.models.article.ArticleDetailModel;
import com.sybevik.jianshu.core.http.models.article.ShareArticleModel;
import com.obrovan.article.R;
import com.obrovan.jshulib.imagepicker.AlbumManager;
import com.obrovan.share.SharePostAsPicImp;
import com.obrovan.share.ShareTopicAsPicImp;
import com.obrovan.wireless.articleV2.share.fragment.DrawPictureFragment;
import com.obrovan.wireless.articleV2.share.fragment.ShareArticleOrParagraphFragment;
import com.obrovan.wireless.articleV2.share.sharecontent.ShareAsPicContentImp;
import com.obrovan.wireless.articleV2.share.view.ShareArticleSencilBottomView;
import com.obrovan.wireless.articleV2.share.widget.ShareArticleCoverDialog;
import com.obrovan.wireless.articleV2.template.ArticleTemplateManager;
import com.obrovan.wireless.tracker.AnalysisParams;
import com.obrovan.wireless.tracker.EventTracker;
import com.obrovan.wireless.tracker.HandpickPushTracker;
import com.obrovan.wireless.tracker.QianEventReporter;
import com.obrovan.wireless.tracker.TrackingReporter;

import haruki.jianshu.com.jsshare.share.ShareController;
import haruki.jianshu.com.jsshare.share.ShareDialog;
import haruki.jianshu.com.jsshare.share.ShareItem;
import haruki.jianshu.com.jsshare.share.ShareItemFactory;
import haruki.jianshu.com.jsshare.share.model.ShareData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jianshu.foundation.util.LogUtil;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.Nullable;

/**
 * 生成并分享图片
 */

public class ShareArticleOrParagraphActivityNew extends BaseJianShuActivity
        implements View.OnClickListener, ShareArticleCoverDialog.CoverImageListener {

    private TextView titleNavigationTitle;
    private TextView centerTitle;
    private ShareArticleSencilBottomView sencilBottomView;
    /**
     * Read from the "share_type" extra and used only by trackShare; the default 1 is reported as
     * "SELECTION_IMAGE".
     */
    private int shareType = 1;
    /**
     * Created once in initFragment and reused; every capture, theme and cover update goes through
     * it.
     */
    private ShareArticleOrParagraphFragment contentFragment;
    private ShareArticleModel article;
    private long noteId;
    /**
     * Cast in showShareDialog to the model matching the article's pic_type, so its runtime type
     * must agree with that pic_type.
     */
    private Object extraData; //分享文章时可能会用到这个作为参数
    /**
     * Cover choices: URLs from the intent model first, then covers fetched in onResume. Rebuilt on
     * each resume so entries do not pile up.
     */
    private ArrayList<ShareArticleCoverModel> coverModels;
    /**
     * Bound to the looper of the thread that constructs the activity; carries the delayed capture
     * runnables that onDestroy cancels.
     */
    private final Handler handler = new Handler();

    private void getDataFromIntent() {
        Intent intent = getIntent();
        shareType = intent.getIntExtra("share_type", 1);
        article = (ShareArticleModel) intent.getSerializableExtra("article");
        extraData = intent.getSerializableExtra("KEY_DATA");
        // Without an article the activity finishes and returns early, so noteId and coverModels
        // are not filled here.
        if (article == null) {
            finish();
            return;
        }
        noteId = article.getNoteId();
        addCoverImages();
    }

    private void initViews() {
        findViewById(R.id.titlebar_navigation).setOnClickListener(this);
        titleNavigationTitle = findViewById(R.id.titlebar_navigation_title);
        sencilBottomView = findViewById(R.id.share_sencil_bottom);
        centerTitle = findViewById(R.id.titlebar_center_title);
        showTitle();
        setupBottomView();
    }

    /**
     * Uses the same pic_type mapping as getPicTypeLabel, but unlike trackEvent it still sends the
     * event when the title is empty, for example for "topic".
     */
    private void trackGeneratePictureShare(String type) {
        String pageTitle = "";
        if (article != null) {
            switch (article.getPic_type()) {
                case "note":
                    pageTitle = "文章图片";
                    break;
                case "comment":
                    pageTitle = "评论图片";
                    break;
                case "section":
                    pageTitle = "段落图片";
                    break;
                case "post":
                    pageTitle = "帖子图片";
                    break;
            }
        }
        EventTracker.trackContextListEvent(this, "generate_picture_share",
                EventTracker.toStringList("origin", "type", "title"),
                EventTracker.toList(pageTitle, type,
                        sencilBottomView.getMCurrentTemplateName()));
    }


    /**
     * Registered in loadShareTemplate and cleared in onPause. On a non-empty theme list it fills
     * the bottom view and applies the theme at the currently selected position to the fragment;
     * that position must be a valid index into the themes, or get throws
     * IndexOutOfBoundsException.
     */
    private ArticleTemplateManager.ShareTemplateListener shareTemplateListener = new ArticleTemplateManager.ShareTemplateListener() {
        @Override
        public void onShareTemplateInitFinished(ShareTemplateRespModel model) {
            List<ShareTemplateRespModel.ShareArticleBottomThemeModel> shareTemplateRespModelList;
            if (model != null && model.getThemes() != null && !model.getThemes().isEmpty()
                    && sencilBottomView != null) {
                shareTemplateRespModelList = model.getThemes();
                ShareTemplateRespModel.ShareArticleBottomThemeModel shareArticleBottomThemeModel = shareTemplateRespModelList.get(sencilBottomView.getMCurrentSelectSencilPosition());
                sencilBottomView.setItemsData(shareTemplateRespModelList);

                if (contentFragment != null)
                    contentFragment.applyTheme(shareArticleBottomThemeModel.getName(), shareArticleBottomThemeModel.isAvailable());
            }
        }
    };

    private void setupBottomView() {
        // The bottom view's click callbacks are Kotlin lambdas, so each Java implementation
        // returns null for Unit.
        sencilBottomView.setMViewType(1001);
        sencilBottomView.setMBottomSaveClick(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                trackEvent("保存", getPicTypeLabel());
                // 3002 is the type for which savePicture shows the success toast; other types only
                // report failures.
                captureThenSave(3002);
                trackGeneratePictureShare("保存");
                return null;
            }
        });
        sencilBottomView.setMBottomShareClick(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                trackEvent("分享", getPicTypeLabel());
                trackGeneratePictureShare("分享");
                showShareDialog();
                return null;
            }
        });
        // A theme picked in the bottom view goes straight to the fragment, which redraws the
        // poster with it.
        sencilBottomView.setMOnThemeClickListener(new Function1<ShareTemplateRespModel.ShareArticleBottomThemeModel, Unit>() {
            @Override
            public Unit invoke(ShareTemplateRespModel.ShareArticleBottomThemeModel shareArticleBottomThemeModel) {
                contentFragment.switchBottomTheme(shareArticleBottomThemeModel);
                return null;
            }
        });
    }

    private void loadShareTemplate() {
        // The listener is set before the request so the template result can reach this activity.
        ArticleTemplateManager.getInstance().setListener(shareTemplateListener);
        if (article != null)
            ArticleTemplateManager.getInstance().loadTemplateForNote(1002, noteId, article.isCanUseCover());
    }

    private void initFragment() {
        if (contentFragment == null) {
            contentFragment = ShareArticleOrParagraphFragment.newInstance(article, 1001);
            // When the fragment's WebView finishes loading, re-clicking the selected stencil item
            // reapplies the chosen theme to the freshly loaded content.
            contentFragment.setWebViewLoadListener(new ShareArticleOrParagraphFragment.WebViewLoadListener() {
                @Override
                public void onWebViewLoadFinished() {
                    //触发底部item的点击事件
                    sencilBottomView.onItemClicked(sencilBottomView.getMCurrentSelectSencilPosition());
                    if (contentFragment != null) {
                        contentFragment.getHttpClient();
                    }
                }
            });
        }
        // Runs even when the fragment already exists, replacing whatever is in the container.
        addFragment2(contentFragment);
    }

    /**
     * Maps pic_type to the analytics label; any other value, such as "topic", yields "", which
     * makes trackEvent send nothing.
     */
    private String getPicTypeLabel() {
        if (article != null) {
            switch (article.getPic_type()) {
                case "note":
                    return "文章图片";
                case "comment":
                    return "评论图片";
                case "section":
                    return "段落图片";
                case "post":
                    return "帖子图片";
            }
        }
        return "";
    }

    /**
     * Appends the intent model's cover URLs, filtered and normalized by toCoverModels. onResume
     * clears the list before calling this again.
     */
    private void addCoverImages() {
        if (coverModels == null) {
            coverModels = new ArrayList<>();
        }
        coverModels.addAll(toCoverModels(article.getCoverimageModels()));
    }

    private void showTitle() {
        titleNavigationTitle.setVisibility(View.GONE);
        centerTitle.setText("生成图片海报");
        centerTitle.setVisibility(View.VISIBLE);
    }

    private void showShareDialog() {
        // Dialog wording: note, section and comment get their own label; every other pic_type,
        // including "post" and "topic", keeps "文章".
        String type = "文章";
        if (article != null) {
            switch (article.getPic_type()) {
                case "note":
                    type = "文章";
                    break;
                case "section":
                    type = "段落";
                    break;
                case "comment":
                    type = "评论";
                    break;
            }
        }
        List<ShareItem> shareItems = ShareItemFactory.getAllItemsA();
        ShareData shareData;
        // Only "topic" and "post" get dedicated share content; "note" and every unknown type use
        // ShareAsPicContentImp with the article and the label above.
        switch (article.getPic_type()) {
            case "note":
                shareData = new ShareAsPicContentImp((ArticleDetailModel) extraData, article, type);
                break;
            case "topic":
                shareData = new ShareTopicAsPicImp((TopicModel) extraData);
                break;
            case "post":
                shareData = new SharePostAsPicImp((PostDetailResp) extraData);
                break;
            default:
                shareData = new ShareAsPicContentImp((ArticleDetailModel) extraData, article, type);
                break;
        }

        final ShareDialog dialog = ShareDialog.newInstance();
        dialog.setItems(shareItems);
        dialog.setShareContent(shareData);
        // A tapped channel is shared through the dialog's controller when one exists, and is
        // reported to analytics in either case.
        dialog.setItemClickListener(new ShareDialog.ItemClickListener() {
            @Override
            public void onShareItemClick(int shareType) {
                ShareController shareController = dialog.getShareHandler();
                if (shareController != null) {
                    shareController.shareToChannel(shareType);
                }
                trackShare(shareType);
            }
        });
        dialog.setShareCompleteListener(this, new ShareController.AsyncImageCreator() {
            @Override
            public void createImage() {
                // Same sequence as captureThenSave: hide the camera control, wait 150 ms, then
                // draw. The control is hidden and shown again only when covers can be used.
                contentFragment.showLoadingDialog();
                if (article.isCanUseCover()) {
                    contentFragment.updateCameraStatus(false);
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        contentFragment.generateImage(new DrawPictureFragment.ImagePathListener() {
                            @Override
                            public void onGetImagePath(boolean succeed, String imagePath) {
                                // On success the dialog receives the drawn file; on failure a
                                // toast is shown. The camera control is restored both ways,
                                // matching the earlier hide.
                                if (succeed && !TextUtils.isEmpty(imagePath)) {
                                    dialog.setFile(new File(imagePath));
                                } else {
                                    SafeToast.showShort(ShareArticleOrParagraphActivityNew.this,
                                            getString(R.string.save_screenshot_failed));
                                }
                                if (article.isCanUseCover()) {
                                    contentFragment.updateCameraStatus(true);
                                }
                            }
                        });
                    }
                }, 150);

            }
        });
        dialog.show(this);
    }

    /**
     * Turns raw URLs into type-3003 cover models, skipping null or empty entries; for example
     * ["a", ""] gives one model. A null or empty list gives an empty list.
     */
    private static List<ShareArticleCoverModel> toCoverModels(List<String> l) {
        ArrayList<ShareArticleCoverModel> models = new ArrayList<>();
        if (l != null && !l.isEmpty()) {
            for (int i = 0; i < l.size(); i++) {
                String url = l.get(i);
                if (!TextUtils.isEmpty(url)) {
                    models.add(new ShareArticleCoverModel(3003, DeviceUiUtils.normalizeUrl(url)));
                }
            }
        }

        return models;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every activity result goes first to the album helper for a single picked image; a picked
        // path becomes both the cover image and the popup theme.
        AlbumManager.Companion.onPickSingleResult(requestCode, resultCode, data, new AlbumManager.OnPickOneImageListener() {
            @Override
            public void onPickOneImage(@Nullable String imagePath) {
                // Covers both a missing path and a fragment that has not been created yet.
                if (TextUtils.isEmpty(imagePath) || contentFragment == null) {
                    SafeToast.showShort(ShareArticleOrParagraphActivityNew.this, "获取图片失败");
                    return;
                }
                contentFragment.setCoverImage(imagePath);
                contentFragment.setPopupTheme(imagePath);
            }
        });

        // The same result is then offered to the bottom view for purchase handling.
        if (sencilBottomView != null)
            sencilBottomView.handlePurchaseCallBackResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.titlebar_navigation) {
            onBackPressed();
        }
    }

    /**
     * Callback from ShareArticleCoverDialog when the user chooses another cover.
     */
    @Override
    public void onCoverImageChanged(String coverImage) {
        if (contentFragment != null) {
            contentFragment.setCoverImage(coverImage);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getDataFromIntent();
        // enableSlowWholeDocumentDraw exists from API 21 and must run before any WebView is
        // created, which is why it comes before setContentView, so the whole WebView document can
        // be drawn rather than just its visible part.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            WebView.enableSlowWholeDocumentDraw();
        }
        setContentView(R.layout.activity_generate_and_share_pic_new);
        initViews();
        initFragment();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A loading dialog is shown on each resume while covers and templates are fetched again.
        if (contentFragment != null) {
            contentFragment.showLoadingDialog();
        }
        if (sencilBottomView != null) {
            // Runs on every resume, so covers are re-fetched each time the activity returns to the
            // foreground.
            sencilBottomView.requestSencilCoverImage(article.getNoteId(), new Function1<List<ShareArticleCoverModel>, Unit>() {

                @Override
                public Unit invoke(List<ShareArticleCoverModel> shareArticleCoverModels) {
                    // Rebuilds the list as intent covers plus fetched covers, so repeated resumes
                    // do not duplicate entries.
                    coverModels.clear();
                    addCoverImages();
                    if (shareArticleCoverModels != null && !shareArticleCoverModels.isEmpty()) {
                        // If the article has no cover yet, the first fetched cover becomes its
                        // cover image.
                        if (TextUtils.isEmpty(article.getCover_image())
                                && shareArticleCoverModels.get(0) != null) {
                            article.setCover_image(shareArticleCoverModels.get(0).getUrl());
                        }

                        coverModels.addAll(shareArticleCoverModels);
                    }

                    return null;
                }
            }, new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    // The second callback hands the assembled list to the fragment and makes this
                    // activity the popup's cover listener.
                    contentFragment.setCoverList(coverModels);
                    contentFragment.setPopupCallback(ShareArticleOrParagraphActivityNew.this);
                    return null;
                }
            });
        }
        loadShareTemplate();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Results that arrive while paused are not delivered; onResume registers the listener
        // again through loadShareTemplate.
        ArticleTemplateManager.getInstance().setListener(null);
    }

    @Override
    protected void onDestroy() {
        // Drops pending 150 ms capture runnables so they do not touch the fragment after
        // destruction.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Retry only reloads the templates; covers are fetched again on the next resume.
     */
    @Override
    protected void onRetryClicked() {
        loadShareTemplate();
    }

    /**
     * Asks the fragment to draw the poster and reports the outcome. The camera control hidden by
     * captureThenSave is shown again whether or not drawing succeeded.
     */
    private void savePicture(final int shareImgType) {
        contentFragment.generateImage(new DrawPictureFragment.ImagePathListener() {
            @Override
            public void onGetImagePath(boolean succeed, String path) {

                if (succeed && !TextUtils.isEmpty(path)) {
                    if (LogUtil.isEnabled())
                        LogUtil.logFor(this, "path:" + path);
                    // Only type 3002 announces success; a failure toast is shown for any type.
                    if (shareImgType == 3002) {
                        SafeToast.showShort(ShareArticleOrParagraphActivityNew.this, getString(R.string.save_screenshot_success));
                    }
                } else {
                    SafeToast.showShort(ShareArticleOrParagraphActivityNew.this, getString(R.string.save_screenshot_failed));
                }
                if (article.isCanUseCover()) {
                    contentFragment.updateCameraStatus(true);
                }
            }
        });
    }

    /**
     * When covers are allowed, the camera control is hidden and drawing is delayed 150 ms on the
     * handler so the view can update before capture; otherwise the image is drawn at once.
     */
    private void captureThenSave(final int shareImgType) {
        if (article.isCanUseCover()) {
            contentFragment.updateCameraStatus(false);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    savePicture(shareImgType);
                }
            }, 150);
        } else {
            savePicture(shareImgType);
        }
    }

    private void trackShare(int shareType) {
        // Example: a share_type extra of 1002 is reported as "IMAGE"; the default 1 or any other
        // value as "SELECTION_IMAGE".
        String from = this.shareType == 1002 ? "IMAGE" : "SELECTION_IMAGE";
        QianEventReporter.upload(QianEventReporter.QianEventBuilder.shareNote(noteId, ShareItemFactory.getShareTypeName(shareType), from).build());
        // The same channel is reported twice for noteId, once under NOTE_TYPE and once under
        // POST_TYPE.
        TrackingReporter.reportShareChannel(noteId, ShareItemFactory.getShareTypeName(shareType), TrackingReporter.NOTE_TYPE);
        TrackingReporter.reportShareChannel(noteId, ShareItemFactory.getShareTypeName(shareType), TrackingReporter.POST_TYPE);

        // Unlike the reports above, this one needs the article for its slug.
        if (article != null)
            HandpickPushTracker.reportShare(noteId, article.getSlug(), ShareItemFactory.getShareTypeName(shareType));
    }

    private void trackEvent(String action, String label) {
        // An empty label, for example for a "topic" picture, suppresses both events.
        if (TextUtils.isEmpty(action) || TextUtils.isEmpty(label))
            return;
        EventTracker.trackPictureShare(this, action, label);
        EventTracker.trackEventMap(this, "share", AnalysisParams.buildObjParams(label));
    }

    /**
     * replace clears the container first, so repeated calls swap the fragment instead of stacking
     * copies under the same tag.
     */
    private void addFragment2(Fragment newFragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.generate_pic_container, newFragment, "ShareParagraphOrArticleFragment")
                .commit();
    }
}
