/*
 * Renders an article or a paragraph into an image through a DrawPictureFragment. The user can
 * switch between black and white backgrounds and save or share the image. The intent's "type"
 * extra picks the source: 1 builds a paragraph image from HTML extras, 2 an article image from a
 * full article or, failing that, a preview. Save runs saveOrShare directly; share opens a
 * ShareWindow, and choosing a share type there sets the footer and runs saveOrShare 300 ms later.
 * Each generated image path is kept per background colour, so repeating save or share for that
 * colour reuses the file instead of capturing again.
 */
package com.sybevik.jianshu.ui.articleV2.share.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.sybevik.jianshu.base.BaseActivity2;
import com.sybevik.jianshu.common.util.NotificationUtil;
import com.sybevik.jianshu.common.util.ToastUtil;
import com.sybevik.jianshu.common.widget.dialog.LoadingDialog2;
import com.sybevik.jianshu.core.account.AccountManager;
import com.sybevik.jianshu.core.http.models.ArticlePreviewRB;
import com.sybevik.jianshu.core.http.models.article.ArticleDetailModel;
import com.sybevik.jianshu.ui.articleV2.share.ShareTheme;
import com.sybevik.jianshu.ui.articleV2.share.content.ArticleDetailShareSource;
import com.sybevik.jianshu.ui.articleV2.share.content.IntentShareSource;
import com.sybevik.jianshu.ui.articleV2.share.content.PreviewShareSource;
import com.sybevik.jianshu.ui.articleV2.share.content.ShareContentSource;
import com.sybevik.jianshu.ui.articleV2.share.content.ShareWindow;
import com.sybevik.jianshu.ui.articleV2.share.fragment.DrawArticleFragment;
import com.sybevik.jianshu.ui.articleV2.share.fragment.DrawParagraphFragment;
import com.sybevik.jianshu.ui.articleV2.share.fragment.DrawPictureFragment;
import com.obrovan.haruki.R;
import com.obrovan.jshulib.Analytics;
import com.obrovan.jshulib.AnalyticsParams;
import com.sensorsdata.analytics.android.sdk.aop.ViewOnClickListenerAspectj;

import java.io.File;

import jianshu.foundation.util.Logger;
import jianshu.foundation.util.ThemeConstants;
import jianshu.foundation.util.ThemeUtil;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class ShareArticleAsPictureActivity extends BaseActivity2 implements View.OnClickListener, ShareWindow.OnShareTypeListener {
    // Join point used by the click tracking aspect
    private static JoinPoint.StaticPart onClickJoinPoint = null;
    /**
     * Starts as white, but applyTheme replaces it before any view exists: white for the day theme,
     * black otherwise.
     */
    private ShareTheme bgColor = ShareTheme.WHITE;
    private String blackBgPath = null;
    /**
     * 1 for a paragraph image, 2 for an article image, -1 when the intent carries no type.
     */
    private int contentType = 1;
    private String htmlContent = "";
    private DrawPictureFragment fragment;
    private final Handler handler = new Handler();
    private String imagePath = null;
    private LoadingDialog2 loadingDialog;
    private ShareContentSource shareContent;
    /**
     * 2 means save and 1 means share. The capture callbacks read this when they fire, so the last
     * button pressed decides the outcome.
     */
    private int shareAction = 2;
    private ShareWindow shareWindow;
    /**
     * Taken once per activity instance and put into the image name.
     */
    private long startTime = System.currentTimeMillis();
    private String whiteBgPath = null;
    private String authorName = "";

    private static void initJoinPoints() {
        Factory factory = new Factory("ShareArticleAsPictureActivity.java", ShareArticleAsPictureActivity.class);
        onClickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.sybevik.jianshu.ui.articleV2.share.activity.ShareArticleAsPictureActivity", "android.view.View", "v", "", "void"), 260);
    }

    static {
        initJoinPoints();
    }

    /**
     * The whole intent, including weibo_name and isOwn, is handed to IntentShareSource in
     * loadContent.
     */
    public static void startFromHtml(Context ctx, String content, String name, String slug, String authorName, boolean isOwn, String weibo_name) {
        Intent intent = new Intent(ctx, ShareArticleAsPictureActivity.class);
        intent.putExtra("type", 1);
        intent.putExtra("html", content);
        intent.putExtra("title", name);
        intent.putExtra("authorName", authorName);
        intent.putExtra("isOwn", isOwn);
        intent.putExtra("slug", slug);
        intent.putExtra("weibo_name", weibo_name);
        ctx.startActivity(intent);
    }

    public static void startFromArticle(Context ctx, ArticleDetailModel article) {
        Intent intent = new Intent(ctx, ShareArticleAsPictureActivity.class);
        intent.putExtra("type", 2);
        intent.putExtra("article", article);
        ctx.startActivity(intent);
    }

    /**
     * Uses type 2 like startFromArticle; loadContent tells the two apart by which extra is
     * present.
     */
    public static void startFromPreview(Context ctx, ArticlePreviewRB preview) {
        Intent intent = new Intent(ctx, ShareArticleAsPictureActivity.class);
        intent.putExtra("type", 2);
        intent.putExtra("article_preview", preview);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate and setContentView so the chosen theme applies to the
        // inflated layout; it also fixes the starting bgColor.
        applyTheme();
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= 21) {
            // On API 21 and later this process-wide switch lets a WebView draw its whole document,
            // not just the visible part, for a full-length capture; it has to be called before any
            // WebView is created.
            WebView.enableSlowWholeDocumentDraw();
        }
        setContentView(R.layout.activity_generate_and_share_pic);
        initView();
        loadContent();
    }

    private void applyTheme() {
        ThemeConstants.ThemeEnum theme = ThemeUtil.getTheme();
        if (theme == ThemeConstants.ThemeEnum.DAY) {
            setTheme(R.style.theme_day);
            this.bgColor = ShareTheme.WHITE;
            return;
        }
        setTheme(R.style.theme_night);
        this.bgColor = ShareTheme.BLACK;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void initView() {
        findViewById(R.id.action_back).setOnClickListener(this);
        findViewById(R.id.action_setBG_black).setOnClickListener(this);
        findViewById(R.id.action_setBG_white).setOnClickListener(this);
        findViewById(R.id.action_share_picture).setOnClickListener(this);
        findViewById(R.id.action_save_picture).setOnClickListener(this);
        // Selects the button matching the theme-based starting colour.
        updateBgSelection(this.bgColor);
        this.loadingDialog = new LoadingDialog2(this, false);
    }

    private void showLoading() {
        if (!this.loadingDialog.isShowing() && !isFinishing()) {
            this.loadingDialog.show();
            // On API 23 and later in the day theme, an extra flag is OR-ed into the decor view's
            // system UI visibility, keeping the flags already set.
            if (Build.VERSION.SDK_INT >= 23 && ThemeUtil.getTheme() == ThemeConstants.ThemeEnum.DAY) {
                View decorView = getWindow().getDecorView();
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | 8192);
            }
        }
    }

    private void hideLoading() {
        if (this.loadingDialog != null && this.loadingDialog.isShowing() && !isFinishing()) {
            this.loadingDialog.dismiss();
        }
    }

    private void updateBgSelection(ShareTheme bgColor2) {
        if (bgColor2 == ShareTheme.WHITE) {
            findViewById(R.id.action_setBG_white).setSelected(true);
            findViewById(R.id.action_setBG_black).setSelected(false);
        } else if (bgColor2 == ShareTheme.BLACK) {
            findViewById(R.id.action_setBG_white).setSelected(false);
            findViewById(R.id.action_setBG_black).setSelected(true);
        }
    }

    private void loadContent() {
        // z stays true only for a white background and is passed to the fragment factory.
        boolean z = true;
        this.contentType = getContentType(getIntent());
        switch (this.contentType) {
            case 1:
                String title;
                this.htmlContent = getIntent().getStringExtra("html");
                title = getIntent().getStringExtra("title");
                this.authorName = getIntent().getStringExtra("authorName");
                String slug = getIntent().getStringExtra("slug");
                if (this.bgColor != ShareTheme.WHITE) {
                    z = false;
                }
                this.fragment = DrawParagraphFragment.newInstance(this.htmlContent, title, this.authorName, slug, z);
                this.shareContent = new IntentShareSource(getIntent());
                buildImageName(title);
                break;
            case 2:
                // The article extra wins; the preview extra is read only when no article is
                // present.
                ArticleDetailModel article = (ArticleDetailModel) getIntent().getSerializableExtra("article");
                if (this.bgColor != ShareTheme.WHITE) {
                    z = false;
                }
                if (article != null) {
                    this.fragment = DrawArticleFragment.newInstance(article, z);
                    this.shareContent = new ArticleDetailShareSource(this, article);
                    buildImageName(article.getTitle());
                    break;
                }
                ArticlePreviewRB preview = (ArticlePreviewRB) getIntent().getSerializableExtra("article_preview");
                if (preview != null) {
                    // For a preview, the signed-in user's nickname is passed as the name.
                    this.fragment = DrawArticleFragment.newInstanceFromPreview(preview, AccountManager.getInstance().getUser().getNickname(), z);
                    this.shareContent = new PreviewShareSource(preview);
                    buildImageName(preview.title);
                    break;
                }
                // With neither extra, or with an unknown type, fragment stays null and nothing is
                // added.
                break;
        }
        if (this.fragment != null) {
            // After recreation the fragment manager already holds a fragment under this class-name
            // tag. Reusing it avoids adding a second copy, and the instance built above is
            // dropped.
            DrawPictureFragment restored = (DrawPictureFragment) getSupportFragmentManager().findFragmentByTag(this.fragment.getClass().getSimpleName());
            if (restored != null) {
                this.fragment = restored;
            } else {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.add(R.id.fragment_container, this.fragment, this.fragment.getClass().getSimpleName());
                ft.commit();
            }
        }
    }

    private int getContentType(Intent intent) {
        return intent.getIntExtra("type", -1);
    }

    private void buildImageName(String title) {
        // For example, title "Night" with startTime 12345 and a white background gives
        // "Night12345WHITE.jpg".
        this.imagePath = title + this.startTime + this.bgColor.name() + ".jpg";
    }

    @Override
    protected void onDestroy() {
        if (this.shareWindow != null && this.shareWindow.isShowing()) {
            this.shareWindow.dismiss();
        }
        // Removes any saveOrShare still pending from onShareTypeSelected, so it cannot run after
        // the activity is destroyed.
        this.handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onShareTypeSelected(int shareType) {
        // Share types 1 and 2 get footer 1; any other type gets footer 0. shareAction was already
        // set to 1 by the share button.
        int footerType = 1;
        ShareWindow window = getShareWindow();
        if (window.isShowing()) {
            window.dismiss();
        }
        DrawPictureFragment drawPictureFragment = this.fragment;
        if (!(shareType == 1 || shareType == 2)) {
            footerType = 0;
        }
        drawPictureFragment.showFooter(footerType);
        // The capture waits 300 ms after the footer change is requested, then runs saveOrShare
        // through this activity's handler.
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ShareArticleAsPictureActivity.this.saveOrShare();
            }
        }, 300);
    }

    @Override
    public void onClick(View v) {
        try {
            JoinPoint joinPoint = Factory.makeJP(onClickJoinPoint, this, this, v);
            try {
                switch (v.getId()) {
                    case R.id.action_back:
                        finish();
                        break;
                    case R.id.action_save_picture:
                        // The analytics label follows the content type; an unknown type logs no
                        // save event.
                        this.shareAction = 2;
                        switch (this.contentType) {
                            case 1:
                                Analytics.onEvent(this, "保存", "段落图片");
                                break;
                            case 2:
                                Analytics.onEvent(this, "保存", "文章图片");
                                break;
                        }
                        saveOrShare();
                        break;
                    case R.id.action_setBG_black:
                        // Switching colour keeps the cached paths, because each colour has its
                        // own.
                        this.bgColor = ShareTheme.BLACK;
                        changeBackground(this.bgColor);
                        break;
                    case R.id.action_setBG_white:
                        this.bgColor = ShareTheme.WHITE;
                        changeBackground(this.bgColor);
                        break;
                    case R.id.action_share_picture:
                        this.shareAction = 1;
                        // An empty authorName, as with every type 2 launch, is logged as an
                        // article image share; otherwise it is logged as a paragraph image share.
                        if (TextUtils.isEmpty(this.authorName)) {
                            Analytics.onEvent(this, "分享", "文章图片");
                            Analytics.onEventWithParams(this, "share", AnalyticsParams.forShareType("文章图片"));
                        } else {
                            Analytics.onEvent(this, "分享", "段落图片");
                            Analytics.onEventWithParams(this, "share", AnalyticsParams.forShareType("段落图片"));
                        }
                        // This only opens the window; the capture waits until a share type is
                        // chosen in onShareTypeSelected.
                        showShareWindow(v);
                        break;
                }
            } finally {
                ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(joinPoint);
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    private void changeBackground(ShareTheme bg) {
        updateBgSelection(bg);
        this.fragment.applyTheme(bg);
    }

    private void showShareWindow(View view) {
        ShareWindow win = getShareWindow();
        if (!win.isShowing()) {
            win.show(view);
        }
    }

    private void saveOrShare() {
        // With a cached path for the current colour, save shows the existing file and share reuses
        // it, so saving twice on black captures only once. Otherwise the loading dialog is shown
        // and a new capture is requested.
        if (this.shareAction == 2) {
            if (this.bgColor == ShareTheme.BLACK && !TextUtils.isEmpty(this.blackBgPath)) {
                showSavedImage(this.blackBgPath);
                return;
            } else if (this.bgColor == ShareTheme.WHITE && !TextUtils.isEmpty(this.whiteBgPath)) {
                showSavedImage(this.whiteBgPath);
                return;
            }
        } else if (this.bgColor == ShareTheme.BLACK && !TextUtils.isEmpty(this.blackBgPath)) {
            shareImage(this.blackBgPath);
            return;
        } else if (this.bgColor == ShareTheme.WHITE && !TextUtils.isEmpty(this.whiteBgPath)) {
            shareImage(this.whiteBgPath);
            return;
        }
        showLoading();
        this.fragment.saveScreenshot(new DrawPictureFragment.OnImageGeneratedListener() {
            @Override
            public void onImageGenerated(boolean isSuccess, String path) {
                // A failure or an empty path shows a failure toast and hides the loading dialog.
                if (!isSuccess || TextUtils.isEmpty(path)) {
                    ShareArticleAsPictureActivity.this.onScreenshotFailed();
                    return;
                }
                if (Logger.isDebug()) {
                    Logger.log(this, "path:" + path);
                }
                // Routes by shareAction as it stands when the capture finishes, not when it
                // started.
                if (ShareArticleAsPictureActivity.this.shareAction == 1) {
                    ShareArticleAsPictureActivity.this.shareImage(path);
                } else {
                    ShareArticleAsPictureActivity.this.onScreenshotSaved(path);
                }
            }
        });
    }

    private void onScreenshotSaved(String path) {
        // Caches the path under whichever colour is current when the save completes.
        if (this.bgColor == ShareTheme.BLACK) {
            this.blackBgPath = path;
        } else if (this.bgColor == ShareTheme.WHITE) {
            this.whiteBgPath = path;
        }
        ToastUtil.show(this, getString(R.string.save_screenshot_success), 0);
        hideLoading();
    }

    private void onScreenshotFailed() {
        ToastUtil.show(this, getString(R.string.save_screenshot_failed), 0);
        hideLoading();
    }

    private void showSavedImage(String path) {
        hideLoading();
        final File file = new File(path);
        // If the cached file still exists, the user gets a toast and a notification whose intent
        // opens the image in a viewer. If the file is gone, the image is captured again and routed
        // the same way as in saveOrShare.
        if (file.exists()) {
            ToastUtil.show(this, getString(R.string.save_screenshot_already), 0);
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setDataAndType(Uri.fromFile(file), "image/*");
            NotificationUtil.showNotification(getString(R.string.look_over_screenshot), getString(R.string.screenshot_save_location, path), 1109, intent, this);
            return;
        }
        this.fragment.saveScreenshot(new DrawPictureFragment.OnImageGeneratedListener() {
            @Override
            public void onImageGenerated(boolean isSuccess, String path) {
                if (!isSuccess || TextUtils.isEmpty(path)) {
                    ShareArticleAsPictureActivity.this.onScreenshotFailed();
                    return;
                }
                if (Logger.isDebug()) {
                    Logger.log(this, "path:" + path);
                }
                if (ShareArticleAsPictureActivity.this.shareAction == 1) {
                    ShareArticleAsPictureActivity.this.shareImage(path);
                } else {
                    ShareArticleAsPictureActivity.this.onScreenshotSaved(path);
                }
            }
        });
    }

    private void shareImage(String path) {
        if (!TextUtils.isEmpty(path)) {
            // Caches the path just as a save does, so the next save for this colour shows this
            // file instead of capturing again.
            if (this.bgColor == ShareTheme.BLACK) {
                this.blackBgPath = path;
            } else if (this.bgColor == ShareTheme.WHITE) {
                this.whiteBgPath = path;
            }
            ShareWindow window = getShareWindow();
            window.setSharePicture(path);
            if (Logger.isDebug()) {
                // In debug builds a toast says sharing is unavailable in the test environment.
                ToastUtil.show(this, "测试环境，无法分享", 0);
            }
            hideLoading();
        }
    }

    private ShareWindow getShareWindow() {
        // Created on first use and then reused; the label passed in follows contentType.
        if (this.shareWindow == null) {
            switch (this.contentType) {
                case 1:
                    this.shareWindow = new ShareWindow(this, this.shareContent, "段落图片");
                    break;
                case 2:
                    this.shareWindow = new ShareWindow(this, this.shareContent, "文章图片");
                    break;
            }
        }
        return this.shareWindow;
    }

    /**
     * Casts to the unchecked type parameter, so any Throwable leaves onClick unwrapped; the
     * RuntimeException return type lets callers write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
