/*
 * Renders an article, or a selected HTML passage, as a picture inside a share fragment. The user
 * can switch between white and black backgrounds, save the picture or share it. The two start
 * methods put a type extra into the intent, and loadContent reads it to pick a fragment factory
 * and a share-text provider and to build a file name; it throws for any other type. Save and share
 * both go through saveAndShare. It either reuses a path already generated for the current
 * background or asks the fragment to render one, then records and announces it or hands it to the
 * lazily built share window. actionType, bgColor and the two cached paths are the shared state
 * that decides which route runs.
 */
package com.sybevik.jianshu.sharing.picture;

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

import com.sybevik.jianshu.AppBaseActivity;
import com.sybevik.jianshu.entity.ArticleRB;
import com.sybevik.jianshu.util.Analytics;
import com.sybevik.jianshu.util.EditorSettings;
import com.sybevik.jianshu.util.LogUtil;
import com.sybevik.jianshu.util.NotificationUtils;
import com.sybevik.jianshu.util.ReadModeUtils;
import com.sybevik.jianshu.util.ToastUtil;
import com.sybevik.jianshu.widget.dialogs.MyProgressDialog;
import com.obrovan.haruki.R;

import java.io.File;

/**
 * 用来生成分享图片的页面
 * <p/>
 * 这里主要承载了两种分享功能：
 * 1。截取段落，分享段落
 * 2。全文分享
 */
public class GenerateAndSharePictureActivity extends AppBaseActivity implements View.OnClickListener, ShareWindow.OnShareListener {

    /**
     * These values are stored in the type extra by the two start methods. Any other value makes
     * loadContent throw.
     */
    private static final int SHARE_TYPE_HTML = 1;
    private static final int SHARE_TYPE_ARTICLE = 2;

    private ShareFragment shareFragment;
    private MyProgressDialog progressDialog;
    /**
     * Captured once when the activity object is created, so every file name built in this instance
     * shares the same timestamp.
     */
    private long startTime = System.currentTimeMillis();
    private String fileName = null;
    private BackgroundColor bgColor = BackgroundColor.WHITE;
    /**
     * Created without a looper argument while the activity is constructed, so it posts to the main
     * thread. It is used for the delayed generation in onShareType.
     */
    private final Handler mainHandler = new Handler();
    /** 动作的类型 */
    private int actionType = ACTION_SAVE;
    /**
     * actionType starts as save. onClick sets it before either route, and the image callbacks read
     * it to choose between saving and sharing.
     */
    private static final int ACTION_SAVE = 2;
    private static final int ACTION_SHARE = 1;

    /**
     * Holds one cached path per background colour. An empty value means that background has no
     * picture yet, so saveAndShare must render one.
     */
    private String whiteImagePath = null;
    private String blackImagePath = null;
    private String htmlContent = "";
    private ShareTextGenerator shareDataProvider;
    private ShareWindow shareWindow;
    private int shareType = SHARE_TYPE_HTML;
    /**
     * Set only in the HTML route. onClick counts a share as a passage picture when this is
     * non-empty, and as an article picture otherwise.
     */
    private String authorName = "";

    public static void startWithHtml(Context context, String htmlContent,
                                     String articleName,
                                     String articleSlug, String authorName,
                                     boolean isOwn,
                                     String weiboname) {
        Intent intent = new Intent(context, GenerateAndSharePictureActivity.class);
        intent.putExtra("type", SHARE_TYPE_HTML);
        intent.putExtra("html", htmlContent);
        intent.putExtra("title", articleName);
        intent.putExtra("authorName", authorName);
        intent.putExtra("isOwn", isOwn);
        intent.putExtra("slug", articleSlug);
        intent.putExtra("weibo_name", weiboname);
        context.startActivity(intent);
    }

    /**
     * The ArticleRB goes in as a Serializable extra and is read back with getSerializableExtra in
     * loadContent.
     */
    public static void startWithArticle(Context context, ArticleRB article) {
        Intent intent = new Intent(context, GenerateAndSharePictureActivity.class);
        intent.putExtra("type", SHARE_TYPE_ARTICLE);
        intent.putExtra("article", article);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the inflated layout uses it. It also sets
        // the initial bgColor, which initViews and loadContent rely on.
        applyTheme();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets the WebView draw the whole document rather than only its visible part. The call
            // must happen before any WebView is created, so it comes before setContentView.
            WebView.enableSlowWholeDocumentDraw();
        }
        setContentView(R.layout.activity_generate_and_share_pic);
        initViews();
        loadContent();
    }

    private void applyTheme() {
        ReadModeUtils.Theme theme = EditorSettings.getReadTheme(this);
        if (theme == ReadModeUtils.Theme.DAY) {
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
        // Closes any progress dialog still showing when the screen resumes.
        dismissProgress();
    }

    @Override
    protected void initViews() {
        findViewById(R.id.action_back).setOnClickListener(this);
        findViewById(R.id.action_setBG_black).setOnClickListener(this);
        findViewById(R.id.action_setBG_white).setOnClickListener(this);
        findViewById(R.id.action_share_picture).setOnClickListener(this);
        findViewById(R.id.action_save_picture).setOnClickListener(this);
        updateBgSelection(bgColor);
        // The dialog is created here, so showProgress and dismissProgress assume initViews has
        // already run.
        progressDialog = new MyProgressDialog(this, false);
    }

    private void showProgress() {
        // Does not show the dialog a second time, nor while the activity is finishing.
        if (!progressDialog.isShowing() &&
                !isFinishing()) {
            progressDialog.show();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // On API 23 and above, the decor view's system UI visibility is set to the light
                // status bar flag alone, which replaces any other flags set there.
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
    }

    private void dismissProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Keeps exactly one of the two background buttons selected for WHITE or BLACK.
     */
    private void updateBgSelection(BackgroundColor bgc) {
        if (bgc == BackgroundColor.WHITE) {
            findViewById(R.id.action_setBG_white).setSelected(true);
            findViewById(R.id.action_setBG_black).setSelected(false);
        } else if (bgc == BackgroundColor.BLACK) {
            findViewById(R.id.action_setBG_white).setSelected(false);
            findViewById(R.id.action_setBG_black).setSelected(true);
        }
    }

    private void loadContent() {
        // A missing type extra reads as -1 and falls to the default branch, which throws.
        shareType = getSharingType(getIntent());
        String articleName;
        switch (shareType) {
            case SHARE_TYPE_ARTICLE:
                ArticleRB article = (ArticleRB) getIntent().getSerializableExtra("article");
                // The boolean passed to the factory is true when the current background is white,
                // so the fragment starts in that background.
                shareFragment = ArticleShareFragmentFactory.create(article, bgColor == BackgroundColor.WHITE);
                shareDataProvider = new ArticleShareDataProvider(this, article);
                articleName = article.title;
                buildFileName(articleName);
                break;
            case SHARE_TYPE_HTML:
                htmlContent = getIntent().getStringExtra("html");
                articleName = getIntent().getStringExtra("title");
                authorName = getIntent().getStringExtra("authorName");
                String articleSlug = getIntent().getStringExtra("slug");
                shareFragment = HtmlShareFragmentFactory.create(htmlContent, articleName, authorName, articleSlug, bgColor == BackgroundColor.WHITE);
                shareDataProvider = new HtmlShareDataProvider(getIntent());
                buildFileName(articleName);
                break;
            default:
                throw new IllegalArgumentException("no matched sharing type");
        }
        // The fragment is added only when a factory returned one, and it is tagged with its
        // class's simple name.
        if (shareFragment != null) {
            FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
            fm.add(R.id.fragment_container, shareFragment, shareFragment.getClass().getSimpleName());
            fm.commit();
        }
    }

    private int getSharingType(Intent intent){
        return intent.getIntExtra("type", -1);
    }

    private void buildFileName(String articleName){
        // Joins the title, the creation timestamp and the enum name. For example, title "Note",
        // startTime 1000 and BLACK give "Note1000BLACK.jpg", and a null title becomes the text
        // "null". bgColor is read at call time, so a later background change does not rename the
        // file.
        fileName = articleName + startTime + bgColor.name() + ".jpg";
    }

    @Override
    protected void onDestroy() {
        // The share window is dismissed before destruction so it does not outlive the activity
        // while showing.
        if (shareWindow != null && shareWindow.isShowing()) {
            shareWindow.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onShareType(int type) {
        ShareWindow shareWindow = getShareWindow();
        if (shareWindow.isShowing()) {
            shareWindow.dismiss();
        }

        // Share types 1 and 2 set picture type 1, and every other type sets 0. The picture type is
        // set before the delayed saveAndShare, so a newly rendered picture uses it.
        if (type == 1
                || 2 == type) {
            shareFragment.setPictureType(1);
        } else {
            shareFragment.setPictureType(0);
        }

        //延迟300毫秒后再生成并处理图片
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                saveAndShare();
            }
        }, 300);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_back:
                finish();
                break;
            case R.id.action_setBG_black:
                // Switching background changes only the selection and the fragment. Cached paths
                // are kept per colour, so returning to a colour reuses its earlier picture.
                bgColor = BackgroundColor.BLACK;
                applyBgColor(bgColor);
                break;
            case R.id.action_setBG_white:
                bgColor = BackgroundColor.WHITE;
                applyBgColor(bgColor);
                break;
            case R.id.action_share_picture:
                // Sets the share route before the window opens. Generation starts from onShareType
                // once a target is picked.
                actionType = ACTION_SHARE;
                if (!TextUtils.isEmpty(authorName)) {
                    //点取段落图片统计
                    Analytics.trackEvent(this, "share","段落图片");
                    Analytics.trackNamedEvent(this, "分享", "段落图片");
                } else {
                    //点文章中图片统计
                    Analytics.trackNamedEvent(this, "分享", "文章图片");
                    Analytics.trackEvent(this, "share", "文章图片");
                }
                showShareWindow(v);
                break;
            case R.id.action_save_picture:
                // Saving runs at once, with no share window and no delay.
                actionType = ACTION_SAVE;
                switch (shareType) {
                    case SHARE_TYPE_ARTICLE:
                        Analytics.trackNamedEvent(this, "保存", "文章图片");
                        break;
                    case SHARE_TYPE_HTML:
                        Analytics.trackNamedEvent(this, "保存", "段落图片");
                        break;
                }
                saveAndShare();
                break;
        }
    }

    private void applyBgColor(BackgroundColor bgColor) {
        updateBgSelection(bgColor);
        shareFragment.changeBackground(bgColor);
    }

    private void showShareWindow(View anchor) {
        ShareWindow shareWindow = getShareWindow();
        if (!shareWindow.isShowing()) {
            shareWindow.show(anchor);
        }
    }

    private void saveAndShare() {
        // Fast path: if the current background already has a cached path, save shows it again and
        // share sends it, with no progress dialog and no re-rendering.
        if (actionType == ACTION_SAVE) {
            if (bgColor == BackgroundColor.BLACK &&
                    !TextUtils.isEmpty(blackImagePath)) {
                showSavedImage(blackImagePath);
                return;
            } else if (bgColor == BackgroundColor.WHITE &&
                    !TextUtils.isEmpty(whiteImagePath)) {
                showSavedImage(whiteImagePath);
                return;
            }
        } else {
            if (bgColor == BackgroundColor.BLACK &&
                    !TextUtils.isEmpty(blackImagePath)) {
                shareImage(blackImagePath);
                return;
            } else if (bgColor == BackgroundColor.WHITE &&
                    !TextUtils.isEmpty(whiteImagePath)) {
                shareImage(whiteImagePath);
                return;
            }
        }
        // Otherwise the fragment renders a new picture. The callback routes by actionType as it
        // stands when the image is ready, and any failure or empty path ends in onSaveFailed.
        showProgress();
        shareFragment.generatePicture(new ShareFragment.OnImageReadyListener() {
            @Override
            public void onImageReady(boolean succeed, String imagePath) {
                if (succeed && !TextUtils.isEmpty(imagePath)) {
                    if (LogUtil.isDebug()) {
                        LogUtil.debug(this, "path:" + imagePath);
                    }
                    if (actionType == ACTION_SHARE) {
                        shareImage(imagePath);
                    } else {
                        onImageSaved(imagePath);
                    }
                } else {
                    onSaveFailed();
                }
            }
        });

    }

    private void onImageSaved(String imagePath) {
        // The path is cached under the background that is active when the callback runs.
        if (bgColor == BackgroundColor.BLACK) {
            blackImagePath = imagePath;
        } else if (bgColor == BackgroundColor.WHITE) {
            whiteImagePath = imagePath;
        }
        ToastUtil.show(this, getString(R.string.save_screenshot_success), 0);
        dismissProgress();
    }

    private void onSaveFailed() {
        ToastUtil.show(this, getString(R.string.save_screenshot_failed), 0);
        dismissProgress();
    }


    /**
     * A cached path is trusted only while the file still exists. In that case the user is told it
     * was already saved, and a notification with the fixed ID 1109 opens it in an image viewer. If
     * the file is gone, the picture is rendered again using the same callback logic as
     * saveAndShare.
     */
    private void showSavedImage(String imagePath) {
        dismissProgress();
        File file = new File(imagePath);
        if (file.exists()) {
            ToastUtil.show(this, getString(R.string.save_screenshot_already), 0);
            Intent intentImg = new Intent(Intent.ACTION_VIEW);
            intentImg.setDataAndType(Uri.fromFile(file), "image/*");
            String contentText = getString(R.string.screenshot_save_location, imagePath);
            NotificationUtils.showNotification(getString(R.string.look_over_screenshot),
                    contentText, 1109, intentImg, this);
        } else {
            shareFragment.generatePicture(new ShareFragment.OnImageReadyListener() {
                @Override
                public void onImageReady(boolean succeed, String imagePath) {
                    if (succeed && !TextUtils.isEmpty(imagePath)) {
                        if (LogUtil.isDebug()) {
                            LogUtil.debug(this, "path:" + imagePath);
                        }
                        if (actionType == ACTION_SHARE) {
                            shareImage(imagePath);
                        } else {
                            onImageSaved(imagePath);
                        }
                    } else {
                        onSaveFailed();
                    }
                }
            });
        }
    }

    private void shareImage(String imagePath) {
        // An empty path returns at once, so a progress dialog that is showing stays open.
        if (TextUtils.isEmpty(imagePath)) {
            return;
        }
        if (bgColor == BackgroundColor.BLACK) {
            blackImagePath = imagePath;
        } else if (bgColor == BackgroundColor.WHITE) {
            whiteImagePath = imagePath;
        }
        ShareWindow shareWindow = getShareWindow();
        // Sharing is delegated to the window. In debug builds a toast also says that sharing is
        // unavailable in the test environment.
        shareWindow.shareImage(imagePath);
        if (LogUtil.isDebug()) {
            ToastUtil.show(this, "测试环境，无法分享", 0);
        }
        dismissProgress();
    }

    private ShareWindow getShareWindow() {
        // Built once on first use with the provider chosen in loadContent, so it depends on
        // loadContent having run first.
        if (shareWindow == null) {
            shareWindow = new ShareWindow(this, shareDataProvider);
        }
        return shareWindow;
    }
}
