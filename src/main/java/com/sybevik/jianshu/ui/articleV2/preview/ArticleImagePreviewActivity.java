/*
 * Full-screen, swipeable viewer for an article's images. It starts from a list of original URLs, a
 * list of resized URLs and a key that picks the starting image. loadIntentData turns the two lists
 * into one ImageInfo per image and resolves the start index. The pager adapter then builds each
 * page, showing a locally cached copy when one exists and otherwise loading through Glide. Each
 * ImageInfo holds that page's loaded flag and load state, which the page listener, click handlers
 * and async callbacks all read and update. The retry label shows whether the current page has
 * failed.
 */
package com.sybevik.jianshu.ui.articleV2.preview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.sybevik.jianshu.cache.CacheFileUtils;
import com.sybevik.jianshu.common.PinchImageView.PinchImageView;
import com.sybevik.jianshu.common.PinchImageView.TileDrawable;
import com.sybevik.jianshu.common.PinchImageView.UriTileSource;
import com.sybevik.jianshu.common.base.activity.BaseActivity;
import com.sybevik.jianshu.common.base.dialog.ContextMenu2;
import com.sybevik.jianshu.common.util.FastClickUtils;
import com.sybevik.jianshu.common.util.FileUtils;
import com.sybevik.jianshu.common.util.NotificationUtils;
import com.sybevik.jianshu.common.util.RequestCodes;
import com.sybevik.jianshu.common.util.ShortcutHelper;
import com.sybevik.jianshu.common.util.ToastUtils;
import com.sybevik.jianshu.support.interfaces.ICallBack;
import com.sybevik.jianshu.ui.articleV2.util.ImageListUtils;
import com.sybevik.jianshu.widget.HackyViewPager;
import com.sybevik.jianshu.widget.dialogs.ContextMenuWithDividerDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.stream.StreamModelLoader;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.obrovan.haruki.R;
import com.obrovan.jshulib.Analytics;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jianshu.foundation.rx.MainThreadScheduler;
import jianshu.foundation.util.Logger;
import jianshu.foundation.util.PathUtils;
import jianshu.foundation.util.UrlUtils;

/**
 * Description   文章图片查看器
 */
public class ArticleImagePreviewActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Intent extra keys. KEY_DATA carries the resized URL list, KEY_DATA2 the original URL list
     * and KEY_ID the key that selects the first page, as written by start and read back by
     * loadIntentData.
     */
    private static final String KEY_DATA = "KEY_DATA";
    private static final String KEY_DATA2 = "KEY_DATA2";

    private static final String KEY_ID = "KEY_ID";
    /**
     * After loadIntentData both lists are normalized and read by the same index as imageInfos. An
     * empty resized list means every page uses its original URL as its path.
     */
    private ArrayList<String> resizeUrls;
    private ArrayList<String> originUrls;
    private SamplePagerAdapter adapter;
    /**
     * Index of the page to open first. It is set from the key in loadIntentData and may be -1 when
     * nothing matches; onCreate clamps that to 0.
     */
    private int currentIndex;
    private TextView countView;
    private ImageView downloadView;
    private TextView retryView;
    /**
     * Load states kept in ImageInfo.state. Only STATE_FAILED changes what is shown, by making the
     * retry label visible for that page.
     */
    private int STATE_IDLE = 1;
    private int STATE_LOADING = 2;
    private int STATE_LOADED = 3;
    private int STATE_FAILED = 4;
    private ViewPager viewPager;
    /**
     * One entry per original URL, in the same order. Its size is the adapter's page count, and
     * pages, listeners and callbacks share the entries by position.
     */
    private List<ImageInfo> imageInfos = new ArrayList<>();
    /**
     * Puts both URL lists and the key into the intent, then starts this screen for a result using
     * the first code in RequestCodes.CODES.
     */
    public static void start(Activity activity, ArrayList<String> originUrls, ArrayList<String> resizeUrls, String keyId) {
        Intent starter = new Intent(activity, ArticleImagePreviewActivity.class);
        starter.putExtra(KEY_DATA2, originUrls);
        starter.putExtra(KEY_DATA, resizeUrls);
        starter.putExtra(KEY_ID, keyId);
        activity.startActivityForResult(starter, RequestCodes.CODES[0]);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this call comes before
        // super.onCreate and setContentView; requesting it afterwards throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_aritcle_image_preview);
        loadIntentData();
        // A key that matched no list leaves -1 here, so the viewer falls back to the first image.
        if (currentIndex < 0) {
            currentIndex = 0;
        }
        // Probes the cache for the opening page so its loaded flag is settled before the user can
        // open its menu; the guard avoids indexing into an empty list.
        if (!imageInfos.isEmpty()) {
            checkCachedImage(imageInfos.get(currentIndex));
        }
        //图片统计
        countView = (TextView) findViewById(R.id.tv_count);
        // Integer addition runs before the string concatenation, so for index 2 of 5 images the
        // counter reads "3/5" rather than "21/5".
        countView.setText(currentIndex + 1 + "/" + originUrls.size());
        downloadView = (ImageView) findViewById(R.id.iv_download_img);
        downloadView.setOnClickListener(this);
        retryView = (TextView) findViewById(R.id.tv_retry);
        retryView.setOnClickListener(this);
        viewPager = (HackyViewPager) findViewById(R.id.view_pager);
        adapter = new SamplePagerAdapter(this);
        viewPager.setAdapter(adapter);
        // Passing false jumps straight to the start page without a smooth-scroll animation.
        viewPager.setCurrentItem(currentIndex, false);
        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    /**
     * Reads both URL lists and the key, builds imageInfos, and then resolves currentIndex. It
     * tries cache file paths when the key is a file URI and matches plain URLs otherwise.
     */
    private void loadIntentData() {
        Intent intent = getIntent();
        resizeUrls = intent.getStringArrayListExtra(KEY_DATA);
        originUrls = intent.getStringArrayListExtra(KEY_DATA2);
        String keyString = intent.getStringExtra(KEY_ID);
        resizeUrls = ImageListUtils.normalizeUrls(resizeUrls);
        originUrls = ImageListUtils.normalizeUrls(originUrls);
        for (int i = 0; i < originUrls.size(); i++) {
            ImageInfo imageInfo = new ImageInfo();
            if(resizeUrls.isEmpty()){//如果没有把originUrls给path
                imageInfo.path = originUrls.get(i);
            }else {
                imageInfo.path = resizeUrls.get(i);
            }
            imageInfo.originUrl = originUrls.get(i);
            imageInfos.add(imageInfo);
        }
        //从缓存中判断图片是否已经加载过
        if (!imageInfos.isEmpty()) {
            // Only the first image is probed here. The opening page is probed in onCreate, and
            // other pages when they become selected.
            checkCachedImage(imageInfos.get(0));
        }
        // Filled with local cache file names in the same order as the URL lists, so an index found
        // here is also an index into imageInfos.
        List<String> resizeImageFilePaths = new ArrayList<>(resizeUrls.size());
        List<String> originalImageFilePaths = new ArrayList<>(originUrls.size());
        buildCachePaths(resizeImageFilePaths, originalImageFilePaths);
        if (!TextUtils.isEmpty(keyString) && keyString.startsWith("file://")) {
            currentIndex = findIndexInPaths(keyString, resizeImageFilePaths);
            if (currentIndex < 0) {
                currentIndex = findIndexInPaths(keyString, originalImageFilePaths);
            }
        } else {
            // For a web key, an exact match in the resized list wins. Otherwise the query string
            // is dropped and the bare URL is searched in the original list, so a key ending in
            // "a.jpg?w=200" is looked up as "a.jpg".
            keyString = UrlUtils.normalizeUrl(keyString);
            currentIndex = resizeUrls.indexOf(keyString);
            if (currentIndex < 0) {
                String[] split = keyString.split("\\?");
                if(split.length>0){
                    currentIndex = originUrls.indexOf(split[0]);
                }

            }
        }
    }

    private void buildCachePaths(List<String> resizeImageFilePaths, List<String> originalImageFilePaths) {
        String cachePath = "file://" + PathUtils.getRootPath() + File.separator + "webview-img" + File.separator;
        for (String url : resizeUrls) {
            resizeImageFilePaths.add(cachePath + url.hashCode());
        }
        for (String url : originUrls) {
            originalImageFilePaths.add(cachePath + url.hashCode());
        }
    }

    //从文件paths中找到目标url的位置
    private int findIndexInPaths(String keyString, List<String> fileUrlsPaths) {
        // Tries an exact path match first and falls back to the ".0"-suffixed form. Returns -1
        // only when both lookups miss.
        int pathPos;
        pathPos = fileUrlsPaths.indexOf(keyString);
        if (pathPos < 0) {
            pathPos = findIndexWithSuffix(keyString, fileUrlsPaths);
        }
        return pathPos;
    }

    /**
     * Builds a temporary list with ".0" appended to every path and looks the key up in it. For
     * example, ".../webview-img/12345.0" matches the index of ".../webview-img/12345". A null list
     * yields -1.
     */
    private int findIndexWithSuffix(String url, List<String> paths) {
        int result = -1;
        if (paths != null) {
            ArrayList<String> cachePaths = new ArrayList<>();
            for (String path : paths) {
                cachePaths.add(path + ".0");
            }
            result = cachePaths.indexOf(url);
        }
        return result;
    }

    @Override
    protected boolean isSupportSwipeBack() {
        return false;
    }
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onPageSelected(int position) {
            // A newly selected page gets its own cache probe. The retry label follows that page's
            // own state, so a failure on one page is not shown on another.
            ImageInfo imageInfo = imageInfos.get(position);
            if (imageInfo != null) {
                checkCachedImage(imageInfo);
                retryView.setVisibility(imageInfo.state == STATE_FAILED ? View.VISIBLE : View.GONE);
            }
            // Same counter format as in onCreate: the position is zero-based, so the display adds
            // one.
            countView.setText(position+1 + "/" + originUrls.size());
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Downloads the given URL into a new timestamped "IMG_….jpg" file in the app's picture folder.
     * The user sees a toast and a notification when the save starts, and again on success or
     * failure.
     */
    private void saveImage(String src) {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = "IMG_" + timeStamp + ".jpg";
        final File imgFile = new File(FileUtils.getFolderPath("jianshu") + File.separator + imageFileName);
        Logger.log(this, "download src = " + src + " imgFile = " + imgFile.getAbsolutePath());
        final String finalSrc = src;
        ToastUtils.showToast(this, R.string.img_saving, -1);
        NotificationUtils.showNotification(getResources().getString(R.string.img_saving), "", ShortcutHelper.getDefaultIcon(), new Intent(), this);
        // The download runs inside subscribe. It emits the file on success and an error otherwise,
        // so exactly one of onNext and onError reaches the observer below.
        Observable.create(new ObservableOnSubscribe<File>() {
                  @Override
                  public void subscribe(ObservableEmitter<File> e) throws Exception {
                      boolean success = CacheFileUtils.download(finalSrc, imgFile);
                      if (success) {
                          e.onNext(imgFile);
                      } else {
                          e.onError(new Throwable("download image failed"));
                      }
                      // After onError the emitter has already terminated, so this onComplete only
                      // completes the success path.
                      e.onComplete();
                  }
              }).compose(MainThreadScheduler.<File>mainThread())
                .subscribe(new io.reactivex.e.a_2<File>() {
                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.showToast(ArticleImagePreviewActivity.this, R.string.img_save_fail, -1);
                        NotificationUtils.showNotification(getResources().getString(R.string.img_save_fail), "", ShortcutHelper.getDefaultIcon(), new Intent(), ArticleImagePreviewActivity.this);
                    }

                    @Override
                    public void onNext(File downloadFile) {
                        saveSuccess(downloadFile);
                    }

                    @Override
                    public void onComplete() {
                    }

                    public void saveSuccess(File downloadFile) {
                        ToastUtils.showToast(ArticleImagePreviewActivity.this, R.string.img_save_success, -1);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.fromFile(imgFile), "image/*");
                        String msg = "图片保存在：" + imgFile.getAbsolutePath();
                        NotificationUtils.showNotification("点击查看", msg,
                                ShortcutHelper.getDefaultIcon(),
                                intent,
                                ArticleImagePreviewActivity.this);

                        //刷新媒体库
                        FileUtils.scanFile(imgFile.getAbsolutePath(), ArticleImagePreviewActivity.this);
                    }
                });

        // The analytics event is recorded when a save starts, whatever the download's outcome.
        Analytics.trackEvent(this, "save_note_image");
    }
    @Override
    public void onClick(View view) {
        // Rapid repeat taps are dropped so one tap cannot start duplicate reloads or duplicate
        // saves.
        if (FastClickUtils.isFastClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.tv_retry:
                adapter.refreshCurrent();
                break;
            case R.id.iv_download_img:
                ImageInfo imageInfo = imageInfos.get(viewPager.getCurrentItem());
                // Once the original is loaded or cached, the original URL is saved; otherwise the
                // page's display path (resized if available) is used.
                String src = imageInfo.loaded ? imageInfo.originUrl : imageInfo.path;
                saveImage(src);
                break;
        }
    }

    /**
     * Per-page state shared by the adapter, listeners and callbacks. The views are attached when
     * the page is created and stay null for pages not yet built.
     */
    private class ImageInfo {
        String path;
        String originUrl;
        /**
         * True once the original image is known to be cached or has been shown in full. It hides
         * the "view original" menu entry and picks which URL is saved.
         */
        boolean loaded = false;
        PinchImageView photoView;
        CircularProgressBar progressBar;
        /**
         * Moves to STATE_LOADED on a successful load, to STATE_FAILED when retries run out, and
         * back to STATE_IDLE when the user retries.
         */
        int state = STATE_IDLE;

        ImageInfo() {

        }
    }

    /**
     * Skips pages already marked loaded and GIFs. Otherwise it asks Glide's cache whether the
     * original exists and stores the answer in info.loaded.
     */
    private void checkCachedImage(final ImageInfo info) {
        if (info.loaded)
            return;
        if (info.originUrl.contains(".gif"))  //GIF不判断
            return;
        // success always passes true and fail always passes false, so both callbacks simply copy
        // the probe result into the flag.
        probeImageCache(info.originUrl, new ICallBack<Boolean>() {
            @Override
            public void success(Boolean body) {
                markCached(body);
            }

            @Override
            public void fail(Boolean body) {
                markFailed(body);
            }

            public void markCached(Boolean cashedSuccess) {
                info.loaded = cashedSuccess;
            }

            public void markFailed(Boolean cashedFail) {
                info.loaded = cashedFail;
            }
        });
    }

    /**
     * Builds pages from imageInfos and owns the loading paths. Each page wires its views into the
     * matching ImageInfo so later retries and downloads can update them.
     */
    private class SamplePagerAdapter extends PagerAdapter {
        private Activity activity;

        private SamplePagerAdapter(Activity activity) {
            this.activity = activity;
        }

        @Override
        public int getCount() {
            return imageInfos.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return createPageView(container, position);
        }

        public View createPageView(ViewGroup container, int position) {
            LayoutInflater inflater = LayoutInflater.from(ArticleImagePreviewActivity.this);
            // Inflates with the pager as parent only to get correct layout params. The view is not
            // attached here, because container.addView attaches it below.
            ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.item_look_img, viewPager, false);

            //PinchImageView预览图
            final PinchImageView mScaleImageView = (PinchImageView) layout.findViewById(R.id.photoview);
            final CircularProgressBar progressBar = (CircularProgressBar) layout.findViewById(com.sybevik.jianshu.R.id.progressBar3);
            ImageInfo imageInfo = imageInfos.get(position);
            imageInfo.photoView = mScaleImageView;
            imageInfo.progressBar = progressBar;
            mScaleImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArticleImagePreviewActivity.this.finish();
                }
            });
            // The progress bar is stored as the image view's tag, so code holding only the view
            // can reach its spinner.
            mScaleImageView.setTag(progressBar);
            mScaleImageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Uses the pager's current item rather than this page's position. The menu
                    // therefore acts on whichever page is on screen.
                    SamplePagerAdapter.this.showContextMenu(mScaleImageView, progressBar, viewPager.getCurrentItem());
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });

            // If the display path already has a local cached file, that copy is shown directly.
            // Otherwise the network path runs with a single attempt.
            String path = CacheFileUtils.getCachePath(ArticleImagePreviewActivity.this, imageInfos.get(position).path);
            if (!TextUtils.isEmpty(path)) {
                loadCachedImage(mScaleImageView, path, progressBar);
            } else {
                // With isOrigin false, loadImage fetches originUrl through Glide, not the resized
                // path.
                loadImage(mScaleImageView, progressBar, position, false, 1);
            }
            layout.findViewById(R.id.image_preview_item_layout).setBackgroundColor(Color.parseColor("#000000"));
            // Pages fill the pager. The view returned here is the key object that isViewFromObject
            // and destroyItem receive.
            container.addView(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return layout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the exact view that instantiateItem added; nothing is recycled between
            // positions.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        /**
         * Builds the long-press menu. "View original" appears only while the original is not
         * loaded and the URL is not a GIF, and "save image" always appears.
         */
        private void showContextMenu(final PinchImageView photoView, final CircularProgressBar progressBar, final int position) {
            final ImageInfo imageInfo = imageInfos.get(position);
            ContextMenuWithDividerDialog dialog = new ContextMenuWithDividerDialog(activity, null);
            ArrayList<ContextMenu2.MenuItem2> dataList = new ArrayList<>();
            ContextMenu2.MenuItem2 menuItem;
            if (!imageInfo.loaded && !imageInfo.originUrl.contains(".gif")) {
                menuItem = new ContextMenu2.MenuItem2();
                menuItem.id = R.id.view_origin;
                menuItem.title = getString(R.string.view_origin_img);
                menuItem.position = position;
                dataList.add(menuItem);
            }
            menuItem = new ContextMenu2.MenuItem2();
            menuItem.id = R.id.download;
            menuItem.title = getString(R.string.save_image);
            menuItem.position = position;
            dataList.add(menuItem);
            dialog.addItems(dataList);
            // Both actions reuse shared logic: saving picks the URL the same way as the download
            // button, and "view original" starts the original download. The dialog is dismissed
            // after either choice.
            dialog.setOnContextMenuItemClickListener(new ContextMenu2.MenuItemListener() {
                @Override
                public void onContextMenuItemClick(ContextMenu2.MenuItem2 menuItem, Dialog dialog) {
                    switch (menuItem.id) {
                        case R.id.download:
                            String src = imageInfo.loaded ? imageInfo.originUrl : imageInfo.path;
                            saveImage(src);
                            break;
                        case R.id.view_origin:
                            loadImage(photoView, progressBar, position, true, 1);
                            break;
                    }
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

        /**
         * Clears the failed state of the current page and reloads it as an original with one
         * attempt. If the page has not been built yet, only the state is reset.
         */
        public void refreshCurrent() {
            retryView.setVisibility(View.GONE);
            ImageInfo imageInfo = imageInfos.get(viewPager.getCurrentItem());
            imageInfo.state = STATE_IDLE;
            if (imageInfo.photoView != null) {
                loadImage(imageInfo.photoView, imageInfo.progressBar, viewPager.getCurrentItem(), true, 1);
            }
        }

        /**
         * Shows a locally cached file. The spinner is hidden on success and on failure.
         */
        private void loadCachedImage(PinchImageView pinchImageView, String path, final CircularProgressBar progressBar) {
            Glide.with(ArticleImagePreviewActivity.this)
                .load(path)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            progressBar.setVisibility(View.GONE);
                            // Returning false lets Glide go on and apply its normal result or
                            // error handling to the target.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            progressBar.setVisibility(View.GONE);
                            return false;
                        }
                    }).into(pinchImageView);
        }

        /**
         * @param pos  位置
         * @param isOrigin 是否加载原图
         * @param retryCount 重试次数
         */
        private void loadImage(final PinchImageView photoView, final CircularProgressBar progressBar, final int pos, boolean isOrigin, int retryCount) {
            // retryCount is the number of attempts left. Each value of 1 or more shows the spinner
            // and tries once, and 0 marks the page failed.
            final ImageInfo imageItem = imageInfos.get(pos);
            // Computed before the async call so the failure callback can recurse with one fewer
            // attempt.
            final int count = retryCount - 1;
            if (retryCount > 0) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.bringToFront();
                // Originals other than GIFs are downloaded through CacheFileUtils and shown as a
                // tiled drawable by PreviewHandler. GIFs and non-original loads go through Glide
                // instead.
                if (isOrigin && !imageItem.originUrl.contains(".gif")) {
                    CacheFileUtils.downloadOrigin(ArticleImagePreviewActivity.this, imageItem.originUrl, new PreviewHandler(ArticleImagePreviewActivity.this, imageItem, photoView, progressBar, retryView), true);
                } else {
                    Glide.with(ArticleImagePreviewActivity.this).load(imageItem.originUrl)
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE).listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            progressBar.setVisibility(View.GONE);
                            // Starting from 1, a failure here calls loadImage again with 0. That
                            // call sets STATE_FAILED and shows the retry label instead of loading
                            // again.
                            loadImage(photoView, progressBar, pos, false, count);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            progressBar.setVisibility(View.GONE);
                            imageItem.state = STATE_LOADED;
                            if (retryView.getVisibility() == View.VISIBLE) {
                                retryView.setVisibility(View.GONE);
                            }
                            return false;
                        }
                    }).into(photoView);
                }
            } else {
                // Reached only once attempts are used up. It is the only place that sets
                // STATE_FAILED.
                imageItem.state = STATE_FAILED;
                retryView.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Callback
         */
        private class PreviewHandler extends Handler {
            /**
             * The activity is held weakly, so a pending message does not keep a finished activity
             * alive; handleMessage does nothing once it has been collected.
             */
            private WeakReference<Activity> activityRef;
            private ImageInfo imageInfo;
            private PinchImageView photoView;
            private CircularProgressBar progressBar;
            private TextView retryView;

            PreviewHandler(Activity activity, ImageInfo imageInfo, PinchImageView scaleImageView, CircularProgressBar circularProgressBar, TextView tvRetry) {
                activityRef = new WeakReference<Activity>(activity);
                this.imageInfo = imageInfo;
                photoView = scaleImageView;
                progressBar = circularProgressBar;
                retryView = tvRetry;
            }

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        final Activity activity = activityRef.get();
                        if (activity != null) {
                            if (progressBar != null) {
                                progressBar.setVisibility(View.GONE);
                            }
                            final String cachePath = msg.getData().getString("cachePath");
                            if (!TextUtils.isEmpty(cachePath) && photoView != null) {
                                final TileDrawable mTileDrawable = new TileDrawable();

                                // Posting to the view defers the work until after layout, so
                                // getWidth and getHeight return the measured size that the tile
                                // drawable needs.
                                photoView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                    mTileDrawable.setListener(new TileDrawable.TileDrawableListener() {
                                        @Override
                                        public void onInitFinished() {
                                            // The drawable is applied only after its source has
                                            // been initialized, so the view never shows an empty
                                            // tile drawable.
                                            photoView.setImageDrawable(mTileDrawable);
                                        }
                                    });

                                        mTileDrawable.init(new UriTileSource(
                                                activity,
                                                Uri.parse(cachePath)), new Point(photoView.getWidth(), photoView.getHeight()));
                                    }
                                });

                            }
                            // Marks the page loaded even when no path was delivered. This hides
                            // "view original" and makes later saves use the original URL.
                            if (imageInfo != null) {
                                imageInfo.loaded = true;
                                imageInfo.state = STATE_LOADED;
                            }
                            if (retryView != null && retryView.getVisibility() == View.VISIBLE) {
                                retryView.setVisibility(View.GONE);
                            }
                        }
                        break;

                }
            }
        }
    }

    /**
     * Checks whether Glide already holds the URL in memory or in its source disk cache. Its
     * loader's fetcher throws on every read, so no network fetch can succeed. A cache hit reports
     * success(true), and anything else reports fail(false).
     */
    private void probeImageCache(String url, final ICallBack<Boolean> callback) {
        Glide.with(this)
                .using(new StreamModelLoader<String>() {
                    @Override
                    public DataFetcher<InputStream> getResourceFetcher(final String model, int width, int height) {
                        return new DataFetcher<InputStream>() {
                            @Override
                            public InputStream loadData(Priority priority) throws Exception {
                                // Every read fails on purpose, so a result can only come from
                                // Glide's caches.
                                throw new IOException();
                            }

                            @Override
                            public void cleanup() {
                            }

                            @Override
                            public String getId() {
                                // Using the URL as the id makes this probe look up the same cache
                                // key that Glide loads of that URL use.
                                return model;
                            }

                            @Override
                            public void cancel() {

                            }
                        };
                    }
                })
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(new SimpleTarget<GlideDrawable>() {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        // A null resource is ignored, so the callback is not invoked at all in
                        // that case.
                        if (resource != null) {
                            callback.success(true);
                        }
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        callback.fail(false);
                    }
                });
    }
}
