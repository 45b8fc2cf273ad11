/*
 * Renders a paragraph or a whole article into an image inside a drawing fragment, lets the user
 * switch between a white and a black background, and then saves or shares that image. The static
 * starters put a "type" extra of 1 or 2 plus content extras into the intent. onCreate applies the
 * theme, builds the views, and then picks the fragment and the share content source from those
 * extras. The save and share buttons set shareAction and reach generateAndHandle, which reuses the
 * image already made for the current background or asks the fragment to render one. The render
 * callback routes to shareImage or onPictureSaved, and both record the path in the slot for the
 * current color.
 */
package com.sybevik.jianshu.ui.articleV2.share;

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

import com.sybevik.jianshu.base.BaseActivity;
import com.sybevik.jianshu.common.util.NotificationUtil;
import com.sybevik.jianshu.common.util.ToastUtil;
import com.sybevik.jianshu.common.widget.dialog.LoadingDialog;
import com.sybevik.jianshu.core.user.UserManager;
import com.sybevik.jianshu.core.http.models.ArticlePreviewRB;
import com.sybevik.jianshu.core.http.models.article.ArticleDetailModel;
import com.sybevik.jianshu.util.EventStats;
import com.obrovan.haruki.R;

import java.io.File;

import jianshu.foundation.util.Logger;
import jianshu.foundation.util.Preferences;
import jianshu.foundation.util.ThemeSettings.ThemeMode;

public class ShareArticleAsPictureActivity extends BaseActivity implements View.OnClickListener, ShareWindow.OnShareListener {

    /**
     * Paragraph entry point with type 1. The "isOwn" and "weibo_name" extras are never read by
     * name in this class; the whole intent is later passed to ParagraphContentSource.
     */
    public static void startWithHtml(Context context, String html, String title, String slug, String authorName,
                                     boolean isOwner, String weiboName) {
        Intent intent = new Intent(context, ShareArticleAsPictureActivity.class);
        intent.putExtra("type", 1);
        intent.putExtra("html", html);
        intent.putExtra("title", title);
        intent.putExtra("authorName", authorName);
        intent.putExtra("isOwn", isOwner);
        intent.putExtra("slug", slug);
        intent.putExtra("weibo_name", weiboName);
        context.startActivity(intent);
    }

    /**
     * Article entry point with type 2. setupContent checks the "article" extra before
     * "article_preview", so this extra wins if both are present.
     */
    public static void startWithArticle(Context context, ArticleDetailModel articleDetailModel) {
        Intent intent = new Intent(context, ShareArticleAsPictureActivity.class);
        intent.putExtra("type", 2);
        intent.putExtra("article", articleDetailModel);
        context.startActivity(intent);
    }

    /**
     * Also uses type 2. Its extra is consulted only when no "article" extra exists.
     */
    public static void startWithArticlePreview(Context context, ArticlePreviewRB articlePreviewRB) {
        Intent intent = new Intent(context, ShareArticleAsPictureActivity.class);
        intent.putExtra("type", 2);
        intent.putExtra("article_preview", articlePreviewRB);
        context.startActivity(intent);
    }

    /**
     * Captured once when the instance is built and used in the image file name. For example, title
     * "Foo", startTime 1234 and WHITE give "Foo1234WHITE.jpg".
     */
    private long startTime = System.currentTimeMillis();
    private String fileName = null;
    /**
     * The initial value is replaced by applyTheme before initView and setupContent read it.
     */
    private BackgroundColor bgColor = BackgroundColor.WHITE;
    /**
     * Runs the delayed render after a share channel is picked; its pending work is dropped in
     * onDestroy.
     */
    private final Handler handler = new Handler();
    // 1 = share the picture, 2 = save the picture
    private int shareAction = 2;
    private ShareWindow shareWindow;
    private LoadingDialog loadingDialog;
    /**
     * One cached image path per background color. While a slot is non-empty, generateAndHandle
     * skips rendering for that color.
     */
    private String whiteShotPath = null;
    private String blackShotPath = null;
    private String html = "";
    // 1 = paragraph, 2 = whole article
    private int shareType = 1;
    private String authorName = "";
    private ShareContentSource shareContentSource;
    private DrawPictureFragment pictureFragment;

    @Override
    protected void onCreate(Bundle bundle) {
        // Runs before super.onCreate so setTheme applies before the layout is inflated. It also
        // sets bgColor, which later steps use for the initial selection and the fragment's theme
        // flag.
        applyTheme();
        super.onCreate(bundle);

        // On API 21 and later, WebView draws only the visible part by default. This call must come
        // before any WebView is created so that the whole document can be drawn into the picture.
        if (Build.VERSION.SDK_INT >= 21) {
            WebView.enableSlowWholeDocumentDraw();
        }

        setContentView(R.layout.activity_generate_and_share_pic);
        initView();
        setupContent();
    }

    private void applyTheme() {
        ThemeMode themeMode = Preferences.getThemeMode(this);
        if (themeMode == ThemeMode.DAY) {
            setTheme(R.style.theme_day);
            bgColor = BackgroundColor.WHITE;
        } else {
            setTheme(R.style.theme_night);
            bgColor = BackgroundColor.BLACK;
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

        // Highlights the button that matches the theme-derived color.
        updateBackgroundSelection(bgColor);

        loadingDialog = new LoadingDialog(this, false);
    }

    private void showLoading() {
        if (!loadingDialog.isShowing() && !isFinishing()) {
            loadingDialog.show();
            // On API 23 and later with the day theme, ORs the light status bar flag into the
            // existing flags while the dialog is up, so dark status icons are kept.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Preferences.getThemeMode(this) == ThemeMode.DAY) {
                View decorView = getWindow().getDecorView();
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
        if (bgColor == BackgroundColor.WHITE) {
            findViewById(R.id.action_setBG_white).setSelected(true);
            findViewById(R.id.action_setBG_black).setSelected(false);
        } else if (bgColor == BackgroundColor.BLACK) {
            findViewById(R.id.action_setBG_white).setSelected(false);
            findViewById(R.id.action_setBG_black).setSelected(true);
        }
    }

    private void setupContent() {
        // A missing "type" extra yields -1, which falls to the default branch and throws.
        shareType = getShareType(getIntent());
        switch (shareType) {
            case 1: {
                html = getIntent().getStringExtra("html");
                String title = getIntent().getStringExtra("title");
                authorName = getIntent().getStringExtra("authorName");
                String slug = getIntent().getStringExtra("slug");
                boolean whiteTheme = bgColor == BackgroundColor.WHITE;
                pictureFragment = DrawParagraphFragment.newInstance(html, title, authorName, slug, whiteTheme);
                shareContentSource = new ParagraphContentSource(getIntent());
                setFileName(title);
                break;
            }
            case 2: {
                ArticleDetailModel article = (ArticleDetailModel) getIntent().getSerializableExtra("article");
                boolean whiteTheme = bgColor == BackgroundColor.WHITE;
                // If neither article extra is present, pictureFragment and shareContentSource stay
                // null and no fragment is added.
                if (article != null) {
                    pictureFragment = DrawArticleFragment.newInstance(article, whiteTheme);
                    shareContentSource = new ArticleContentSource(this, article);
                    setFileName(article.getTitle());
                } else {
                    ArticlePreviewRB articlePreviewRB = (ArticlePreviewRB) getIntent().getSerializableExtra("article_preview");
                    if (articlePreviewRB != null) {
                        // A preview carries no author here, so the signed-in user's nickname is
                        // drawn as the author.
                        pictureFragment = DrawArticleFragment.newInstanceForPreview(articlePreviewRB, UserManager.getInstance().getUser().getNickname(), whiteTheme);
                        shareContentSource = new ArticlePreviewContentSource(articlePreviewRB);
                        setFileName(articlePreviewRB.title);
                    }
                }
                break;
            }
            default:
                throw new IllegalArgumentException("no matched sharing type");
        }
        // After the activity is recreated, the fragment manager already holds a fragment under the
        // class's simple name as its tag. That instance is reused and the fresh one is dropped, so
        // no duplicate is added.
        if (pictureFragment != null) {
            DrawPictureFragment restored = (DrawPictureFragment) getSupportFragmentManager().findFragmentByTag(pictureFragment.getClass().getSimpleName());
            if (restored != null) {
                pictureFragment = restored;
            } else {
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.add(R.id.fragment_container, pictureFragment, pictureFragment.getClass().getSimpleName());
                fragmentTransaction.commit();
            }
        }
    }

    private int getShareType(Intent intent) {
        return intent.getIntExtra("type", -1);
    }

    private void setFileName(String title) {
        // Plain string concatenation, so a null title becomes the text "null" at the start of the
        // name.
        fileName = title + startTime + bgColor.name() + ".jpg";
    }

    @Override
    protected void onDestroy() {
        if (shareWindow != null && shareWindow.isShowing()) {
            shareWindow.dismiss();
        }
        // Removes a render still pending from onShareTypeSelected so it cannot run after
        // destruction.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onShareTypeSelected(int type) {
        ShareWindow shareWindow = getShareWindow();
        if (shareWindow.isShowing()) {
            shareWindow.dismiss();
        }
        switch (type) {
            // Types 1 and 2 both map to channel 1 on the fragment; any other type maps to channel
            // 0.
            case 1:
            case 2:
                pictureFragment.setShareChannel(1);
                break;
            default:
                pictureFragment.setShareChannel(0);
                break;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                generateAndHandle();
            }
        }, 300);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.action_back:
                finish();
                break;
            case R.id.action_setBG_white:
                bgColor = BackgroundColor.WHITE;
                setBackground(bgColor);
                break;
            case R.id.action_setBG_black:
                bgColor = BackgroundColor.BLACK;
                setBackground(bgColor);
                break;
            case R.id.action_share_picture:
                shareAction = 1;
                // authorName is filled only on the type 1 path, so a non-empty value marks a
                // paragraph. TextUtils.isEmpty also treats a null extra as empty.
                if (!TextUtils.isEmpty(authorName)) {
                    EventStats.onEvent(this, "分享", "段落图片");
                    EventStats.trackEvent(this, "share", "段落图片");
                } else {
                    EventStats.onEvent(this, "分享", "文章图片");
                    EventStats.trackEvent(this, "share", "文章图片");
                }
                showShareWindow(view);
                break;
            case R.id.action_save_picture:
                // Saving starts immediately, with no share window in between.
                shareAction = 2;
                switch (shareType) {
                    case 1:
                        EventStats.onEvent(this, "保存", "段落图片");
                        break;
                    case 2:
                        EventStats.onEvent(this, "保存", "文章图片");
                        break;
                    default:
                        break;
                }
                generateAndHandle();
                break;
        }
    }

    private void setBackground(BackgroundColor backgroundColor) {
        updateBackgroundSelection(backgroundColor);
        // Switching color does not clear either cache slot, because each color keeps its own
        // cached path.
        pictureFragment.setBackgroundColor(backgroundColor);
    }

    private void showShareWindow(View view) {
        ShareWindow shareWindow = getShareWindow();
        if (!shareWindow.isShowing()) {
            shareWindow.showAt(view);
        }
    }

    private void generateAndHandle() {
        // A cached path for the current color short-circuits the render. For example, after a
        // white save, pressing save again while white is selected goes to saveExistingPicture, and
        // pressing share goes to shareImage with the same file.
        if (shareAction == 2) {
            if (bgColor == BackgroundColor.BLACK && !TextUtils.isEmpty(blackShotPath)) {
                saveExistingPicture(blackShotPath);
                return;
            } else if (bgColor == BackgroundColor.WHITE && !TextUtils.isEmpty(whiteShotPath)) {
                saveExistingPicture(whiteShotPath);
                return;
            }
        } else {
            if (bgColor == BackgroundColor.BLACK && !TextUtils.isEmpty(blackShotPath)) {
                shareImage(blackShotPath);
                return;
            } else if (bgColor == BackgroundColor.WHITE && !TextUtils.isEmpty(whiteShotPath)) {
                shareImage(whiteShotPath);
                return;
            }
        }
        // Reached only when the current color has no cached path. shareAction is read when the
        // callback fires, not when the render starts.
        showLoading();
        pictureFragment.generatePicture(new DrawPictureFragment.PictureCallback() {
            @Override
            public void onPictureGenerated(boolean isSucceed, String path) {
                if (isSucceed && !TextUtils.isEmpty(path)) {
                    if (Logger.isDebug()) {
                        Logger.debug(this, "path:" + path);
                    }
                    if (shareAction == 1) {
                        shareImage(path);
                    } else {
                        onPictureSaved(path);
                    }
                } else {
                    onPictureFailed();
                }
            }
        });
    }

    private void onPictureSaved(String path) {
        // Stores the path in the slot for the color that is current when the callback runs.
        if (bgColor == BackgroundColor.BLACK) {
            blackShotPath = path;
        } else if (bgColor == BackgroundColor.WHITE) {
            whiteShotPath = path;
        }
        ToastUtil.showToast(this, getString(R.string.save_screenshot_success), Toast.LENGTH_SHORT);
        hideLoading();
    }

    private void onPictureFailed() {
        ToastUtil.showToast(this, getString(R.string.save_screenshot_failed), Toast.LENGTH_SHORT);
        hideLoading();
    }

    private void saveExistingPicture(String path) {
        // No loading dialog was opened on this path; hideLoading only dismisses a dialog that is
        // showing.
        hideLoading();
        File file = new File(path);
        // If the cached file still exists, nothing is rendered. The user gets an "already saved"
        // toast and a notification whose intent opens the file as an image.
        if (file.exists()) {
            ToastUtil.showToast(this, getString(R.string.save_screenshot_already), Toast.LENGTH_SHORT);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), "image/*");
            String text = getString(R.string.screenshot_save_location, path);
            NotificationUtil.show(getString(R.string.look_over_screenshot), text, 1109, intent, this);
        } else {
            // The cached file is gone, so the image is rendered again with the same routing as
            // generateAndHandle, without showing the loading dialog first.
            pictureFragment.generatePicture(new DrawPictureFragment.PictureCallback() {
                @Override
                public void onPictureGenerated(boolean isSucceed, String path) {
                    if (isSucceed && !TextUtils.isEmpty(path)) {
                        if (Logger.isDebug()) {
                            Logger.debug(this, "path:" + path);
                        }
                        if (shareAction == 1) {
                            shareImage(path);
                        } else {
                            onPictureSaved(path);
                        }
                    } else {
                        onPictureFailed();
                    }
                }
            });
        }
    }

    /**
     * Caches the path for the current color and hands the file to the share window. An empty path
     * does nothing.
     */
    private void shareImage(String path) {
        if (!TextUtils.isEmpty(path)) {
            if (bgColor == BackgroundColor.BLACK) {
                blackShotPath = path;
            } else if (bgColor == BackgroundColor.WHITE) {
                whiteShotPath = path;
            }
            ShareWindow shareWindow = getShareWindow();
            shareWindow.setSharePicture(path);
            if (Logger.isDebug()) {
                // In debug builds, a toast says sharing is unavailable in the test environment.
                ToastUtil.showToast(this, "测试环境，无法分享", Toast.LENGTH_SHORT);
            }
            hideLoading();
        }
    }

    /**
     * Created lazily on first use, with a label chosen by shareType. Any other shareType would
     * leave it null, but setupContent has already thrown for those values.
     */
    private ShareWindow getShareWindow() {
        if (shareWindow == null) {
            switch (shareType) {
                case 1: {
                    shareWindow = new ShareWindow(this, shareContentSource, "段落图片");
                    break;
                }
                case 2: {
                    shareWindow = new ShareWindow(this, shareContentSource, "文章");
                    break;
                }
            }
        }
        return shareWindow;
    }

}
