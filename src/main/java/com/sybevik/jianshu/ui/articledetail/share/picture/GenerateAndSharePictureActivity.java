/*
 * Renders a paragraph or an article as a picture inside a hosted fragment, then either saves it on
 * the device or passes it to a share window. One of the two static starters sets a type extra, and
 * setupContent reads it to choose the drawing fragment and the share parameters. The background
 * colour starts from the app theme, and the two buttons switch it; it also reaches the fragment
 * and the picture name. Both saving and sharing go through savePicture, which reuses a cached file
 * path for the current background or asks the fragment to generate a new image. A Handler delays
 * that call after a share platform is picked, and onDestroy clears it.
 */
package com.sybevik.jianshu.ui.articledetail.share.picture;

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
import android.widget.Toast;

import com.sybevik.jianshu.base.BaseActivity2;
import com.sybevik.jianshu.common.util.NotificationUtil;
import com.sybevik.jianshu.common.util.ToastUtil;
import com.sybevik.jianshu.common.widget.dialog.LoadingDialog2;
import com.sybevik.jianshu.core.account.AccountManager;
import com.sybevik.jianshu.core.http.models.ArticlePreviewRB;
import com.sybevik.jianshu.core.http.models.ArticleRB;
import com.obrovan.haruki.R;
import com.obrovan.jshulib.Analytics;

import java.io.File;

import jianshu.foundation.util.Logger;
import jianshu.foundation.util.PayMethods;
import jianshu.foundation.util.ThemeConstants;

public class GenerateAndSharePictureActivity extends BaseActivity2 implements View.OnClickListener, ShareWindow.ShareWindowListener {

    private ShareWindow shareWindow;
    private ShareParams shareParams;
    private DrawPictureFragment fragment;
    /**
     * Captured once when the activity object is built, so every name from setPictureName in this
     * instance carries the same timestamp.
     */
    private long startTime = System.currentTimeMillis();
    private String pictureName = null;
    /**
     * applyTheme replaces this in onCreate before any view or fragment reads it: WHITE for the day
     * theme, BLACK for any other theme.
     */
    private BackgroundColor background = BackgroundColor.WHITE;
    private final Handler handler = new Handler();
    /**
     * The share and save buttons set this before savePicture runs. The generation callbacks read
     * it when the image arrives, not when it was requested.
     */
    private int saveAction = ACTION_SAVE;

    /**
     * Last generated file path for each background, null until a generation for that colour
     * succeeds. savePicture reuses these instead of drawing again.
     */
    private String savedWhitePath = null;
    private String savedBlackPath = null;


    private LoadingDialog2 loadingDialog;
    private String htmlContent = "";
    private int shareType = TYPE_PARAGRAPH_SHARE;
    private String authorName = "";


    /**
     * Values stored under EXTRA_TYPE; setupContent switches on them.
     */
    public final static int TYPE_PARAGRAPH_SHARE = 1;
    public final static int TYPE_ARTICLE_SHARE = 2;
    /**
     * Values for saveAction, choosing whether a finished image is shared or saved.
     */
    public final static int ACTION_SHARE = 1;
    public final static int ACTION_SAVE = 2;

    private static final String EXTRA_TYPE = "type";
    private static final String EXTRA_ARTICLE = "article";

    /**
     * setupContent reads html, title, authorName and slug back. isOwn and weibo_name are not read
     * in this class; the whole intent goes to ParagraphShareParams.
     */
    public static void startForParagraph(Context context, String html, String title, String slug, String authorName,
                                         boolean isOwn, String weiboname) {
        Intent intent = new Intent(context, GenerateAndSharePictureActivity.class);
        intent.putExtra(EXTRA_TYPE, TYPE_PARAGRAPH_SHARE);
        intent.putExtra("html", html);
        intent.putExtra("title", title);
        intent.putExtra("authorName", authorName);
        intent.putExtra("isOwn", isOwn);
        intent.putExtra("slug", slug);
        intent.putExtra("weibo_name", weiboname);
        context.startActivity(intent);
    }

    /**
     * setupContent reads the article back with getSerializableExtra. This starter never sets the
     * article_preview extra used by the fallback branch.
     */
    public static void startForArticle(Context context, ArticleRB article) {
        Intent intent = new Intent(context, GenerateAndSharePictureActivity.class);
        intent.putExtra(EXTRA_TYPE, TYPE_ARTICLE_SHARE);
        intent.putExtra(EXTRA_ARTICLE, article);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView so setTheme affects inflation. It also fixes background
        // before initView and setupContent use it.
        applyTheme();

        // On API 21+ this lets WebView draw the whole document, not just the visible part. It has
        // to be called before any WebView is created, so it comes before setContentView.
        if (Build.VERSION.SDK_INT >= 21) {
            WebView.enableSlowWholeDocumentDraw();
        }

        setContentView(R.layout.activity_generate_and_share_pic);
        initView();
        setupContent();
    }

    private void applyTheme() {
        ThemeConstants.ThemeEnum theme = PayMethods.getTheme();

        if (theme == ThemeConstants.ThemeEnum.DAY) {
            setTheme(R.style.theme_day);
            background = BackgroundColor.WHITE;
        } else {
            setTheme(R.style.theme_night);
            background = BackgroundColor.BLACK;
        }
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
        // loadingDialog is created here, so showLoading and hideLoading depend on initView having
        // run.
        updateBackgroundSelection(background);
        loadingDialog = new LoadingDialog2(this, false);
    }

    private void showLoading() {
        // Skips a second show and skips showing while finishing. On API 23+ with the day theme,
        // the light status bar flag is OR-ed back into the decor view's flags after the dialog
        // appears.
        if (!loadingDialog.isShowing() && !isFinishing()) {
            loadingDialog.show();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && PayMethods.getTheme() == ThemeConstants.ThemeEnum.DAY) {
                View decorView = this.getWindow().getDecorView();
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
    }

    private void hideLoading() {
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private void updateBackgroundSelection(BackgroundColor bgColor) {
        // Any other value leaves both selection states as they were.
        if (bgColor == BackgroundColor.WHITE) {
            findViewById(R.id.action_setBG_white).setSelected(true);
            findViewById(R.id.action_setBG_black).setSelected(false);
        } else if (bgColor == BackgroundColor.BLACK) {
            findViewById(R.id.action_setBG_white).setSelected(false);
            findViewById(R.id.action_setBG_black).setSelected(true);
        }
    }

    private void setupContent() {
        // A missing extra gives -1, which reaches the default case and throws.
        shareType = getShareType(getIntent());

        switch (shareType) {
            case TYPE_PARAGRAPH_SHARE:

                htmlContent = getIntent().getStringExtra("html");
                String articleName = getIntent().getStringExtra("title");
                authorName = getIntent().getStringExtra("authorName");
                String slug = getIntent().getStringExtra("slug");

                // The fragment receives the colour only as a white/not-white flag.
                fragment = DrawParagraphFragment.newInstance(htmlContent, articleName,
                        authorName, slug, background == BackgroundColor.WHITE);
                shareParams = new ParagraphShareParams(getIntent());
                setPictureName(articleName);
                break;

            case TYPE_ARTICLE_SHARE:
                ArticleRB article = (ArticleRB) getIntent().getSerializableExtra(EXTRA_ARTICLE);
                boolean isWhite = background == BackgroundColor.WHITE;
                // A null article falls through to the preview path. That path dereferences
                // articlePreviewRB.title, so the intent needs an article_preview extra.
                if (article != null) {
                    fragment = DrawArticleFragment.newInstance(article, isWhite);
                    shareParams = new ArticleShareParams(this, article);
                    setPictureName(article.title);
                    break;
                }

                ArticlePreviewRB articlePreviewRB = (ArticlePreviewRB) getIntent().getSerializableExtra("article_preview");
                // The author shown is the logged-in user's nickname, or an empty string when no
                // user is present.
                fragment = DrawArticleFragment.newInstance(articlePreviewRB,
                        AccountManager.getInstance().getUser() == null ? ""
                                : AccountManager.getInstance().getUser().getNickname(), isWhite);
                shareParams = new PreviewShareParams(articlePreviewRB);
                setPictureName(articlePreviewRB.title);
                break;

            default:
                throw new IllegalArgumentException("no matched sharing type");
        }
        // The tag is the fragment's simple class name. After the activity is recreated, the
        // fragment manager already holds the old instance, so it is reused and the new one is
        // dropped instead of being added twice.
        if (fragment != null) {
            DrawPictureFragment restored = (DrawPictureFragment) getSupportFragmentManager().findFragmentByTag(fragment.getClass().getSimpleName());
            if (restored != null) {
                fragment = restored;
            } else {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(R.id.fragment_container, fragment, fragment.getClass().getSimpleName());
                transaction.commit();
            }
        }
    }

    private int getShareType(Intent data) {
        return data.getIntExtra(EXTRA_TYPE, -1);
    }

    private void setPictureName(String articleName) {
        // For example, title "Notes", startTime 1000 and WHITE give "Notes1000WHITE.jpg". A null
        // title becomes "null" through string concatenation.
        pictureName = articleName + startTime + background.name() + ".jpg";
    }

    @Override
    protected void onDestroy() {
        // Dismisses the popup and drops any pending delayed savePicture before the activity is
        // torn down.
        if (shareWindow != null && shareWindow.isShowing()) {
            shareWindow.dismiss();
        }
        handler.removeCallbacksAndMessages(null);
        hideLoading();
        super.onDestroy();
    }

    @Override
    public void onShareSelected(int platform) {
        ShareWindow shareWindow = getShareWindow();
        if (shareWindow.isShowing()) {
            shareWindow.dismiss();
        }

        // The footer is shown only for platform values 1 and 2. A cached path for the current
        // background is still reused as is, so the footer change affects only a freshly generated
        // image.
        boolean showFooter = platform == 1
                || platform == 2;
        fragment.showFooter(showFooter ? 1 : 0);
        // savePicture runs 300 ms after the footer change is requested, through the handler that
        // onDestroy clears.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                savePicture();
            }
        }, 300);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_back:
                finish();
                break;
            case R.id.action_setBG_white:
                background = BackgroundColor.WHITE;
                switchBackground(background);
                break;
            case R.id.action_setBG_black:
                background = BackgroundColor.BLACK;
                switchBackground(background);
                break;
            case R.id.action_share_picture:
                saveAction = ACTION_SHARE;
                // The share event is labelled by whether authorName is empty, while the save event
                // below switches on shareType.
                if(!TextUtils.isEmpty(authorName))
                    Analytics.trackEvent(this,"分享","段落图片");
                else Analytics.trackEvent(this,"分享","文章图片");
                showShareWindow(v);
                break;
            case R.id.action_save_picture:
                // saveAction must be set before savePicture, because both the cache branch and the
                // generation callback read it.
                saveAction = ACTION_SAVE;
                switch (shareType) {
                    case TYPE_PARAGRAPH_SHARE:
                        Analytics.trackEvent(this,"保存","段落图片");
                        break;
                    case TYPE_ARTICLE_SHARE:
                        Analytics.trackEvent(this,"保存","文章图片");
                        break;
                }
                savePicture();
                break;
        }
    }

    private void switchBackground(BackgroundColor bgColor) {
        // The cached paths stay, since they are kept separately for each colour.
        updateBackgroundSelection(bgColor);
        fragment.setBackgroundColor(bgColor);
    }

    private void showShareWindow(View view) {
        ShareWindow shareWindow = getShareWindow();
        if (!shareWindow.isShowing()) {
            shareWindow.showAt(view);
        }
    }

    private void savePicture() {
        // reuse a picture already generated for the current background
        if (saveAction == ACTION_SAVE) {
            if (background == BackgroundColor.BLACK && !TextUtils.isEmpty(savedBlackPath)) {
                openSavedPicture(savedBlackPath);
                return;
            } else if (background == BackgroundColor.WHITE && !TextUtils.isEmpty(savedWhitePath)) {
                openSavedPicture(savedWhitePath);
                return;
            }
        } else {
            if (background == BackgroundColor.BLACK && !TextUtils.isEmpty(savedBlackPath)) {
                shareImage(savedBlackPath);
                return;
            } else if (background == BackgroundColor.WHITE && !TextUtils.isEmpty(savedWhitePath)) {
                shareImage(savedWhitePath);
                return;
            }
        }
        // With nothing cached, the loading dialog stays up until one of the result handlers calls
        // hideLoading. For example, a first save on WHITE generates a file and stores
        // savedWhitePath; a second save on WHITE opens that file without drawing again.
        showLoading();
        fragment.saveImage(new DrawPictureFragment.OnImageGeneratedListener() {
            @Override
            public void onImageGenerated(boolean isSuccess, String filename) {
                if (isSuccess && !TextUtils.isEmpty(filename)) {
                    if (Logger.isDebug()) Logger.d(this, "path:" + filename);
                    if (saveAction == ACTION_SHARE) {
                        shareImage(filename);
                    } else {
                        onSaveSuccess(filename);
                    }
                } else showSaveFailed();
            }
        });
    }

    private void onSaveSuccess(String filename) {
        // The path is filed under the background current when the callback runs.
        if (background == BackgroundColor.BLACK) {
            savedBlackPath = filename;
        } else if (background == BackgroundColor.WHITE) {
            savedWhitePath = filename;
        }
        ToastUtil.show(this, getString(R.string.save_screenshot_success), Toast.LENGTH_SHORT);
        hideLoading();
    }

    private void showSaveFailed() {
        ToastUtil.show(this, getString(R.string.save_screenshot_failed), Toast.LENGTH_SHORT);
        hideLoading();
    }

    private void openSavedPicture(String filename) {
        // If the cached file still exists, the user gets a toast and a notification (id 1109)
        // whose intent views the image. Otherwise the image is drawn again without showing the
        // loading dialog, and on success onSaveSuccess overwrites the cached path.
        hideLoading();
        File file = new File(filename);
        if (file.exists()) {
            ToastUtil.show(this, getString(R.string.save_screenshot_already), Toast.LENGTH_SHORT);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), "image/*");
            String subTitle = getString(R.string.screenshot_save_location, filename);
            NotificationUtil.showNotification(getString(R.string.look_over_screenshot),
                    subTitle, 1109, intent, this);
        } else {
            fragment.saveImage(new DrawPictureFragment.OnImageGeneratedListener() {
                @Override
                public void onImageGenerated(boolean isSuccess, String filename) {
                    if (isSuccess && !TextUtils.isEmpty(filename)) {
                        if (Logger.isDebug()) Logger.d(this, "path:" + filename);
                        if (saveAction == ACTION_SHARE) {
                            shareImage(filename);
                        } else {
                            onSaveSuccess(filename);
                        }
                    } else showSaveFailed();
                }
            });
        }
    }

    private void shareImage(String filename) {
        if (TextUtils.isEmpty(filename)) {
            return;
        }
        // Shared files are cached the same way as saved ones, so a later save on the same
        // background opens this file instead of drawing a new one.
        if (background == BackgroundColor.BLACK) {
            savedBlackPath = filename;
        } else if (background == BackgroundColor.WHITE) {
            savedWhitePath = filename;
        }
        ShareWindow shareWindow = getShareWindow();
        shareWindow.shareImage(filename);

        // In debug builds, a toast follows the share call.
        if (Logger.isDebug()) {
            ToastUtil.show(this, "测试环境，无法分享", Toast.LENGTH_SHORT);
        }

        hideLoading();
    }

    private ShareWindow getShareWindow() {

        // Created lazily on first use with the shareParams set in setupContent, so it must not be
        // called before setupContent has run.
        if (shareWindow == null) {
            shareWindow = new ShareWindow(this, shareParams);
        }

        return shareWindow;
    }
}
