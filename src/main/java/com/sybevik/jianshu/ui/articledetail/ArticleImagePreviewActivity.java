/*
 * Shows a full-screen, swipeable preview of an article's images, opened through start with
 * original URLs, resized URLs and the URL that was tapped. initData pairs each original with its
 * resized URL in an ImageInfo record and picks the starting page. The pager adapter then builds
 * one page per record, showing a cached resized copy, a Glide load, or a tiled decode of the
 * original. Each record's loaded flag says whether the original is known to be available, set
 * either by a disk-cache-only Glide probe or by the tiled load. That flag decides whether saving
 * uses the original or the resized URL, and whether the "view original" menu item appears. One
 * retry label and one counter are shared by all pages and are brought back in step on each page
 * change.
 */
package com.sybevik.jianshu.ui.articledetail;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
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

import com.sybevik.jianshu.base.BaseActivity;
import com.sybevik.jianshu.common.PinchImageView.PinchImageView;
import com.sybevik.jianshu.common.PinchImageView.TileDrawable;
import com.sybevik.jianshu.common.PinchImageView.UriImageSource;
import com.sybevik.jianshu.common.util.AssetUtil;
import com.sybevik.jianshu.common.util.ClickUtil;
import com.sybevik.jianshu.common.util.NotificationUtil;
import com.sybevik.jianshu.common.util.RequestCodes;
import com.sybevik.jianshu.common.util.ToastUtil;
import com.sybevik.jianshu.support.interfaces.ICallBack;
import com.sybevik.jianshu.ui.articleV2.util.HtmlTextFormatter;
import com.sybevik.jianshu.util.ImageCacheUtil;
import com.sybevik.jianshu.util.StorageUtil;
import com.sybevik.jianshu.widget.HackyViewPager;
import com.sybevik.jianshu.widget.dialogs.ContextMenuDialog;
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

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jianshu.foundation.util.FileUtil;
import jianshu.foundation.util.Logger;
import jianshu.foundation.util.UrlUtil;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ArticleImagePreviewActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Page load states kept in ImageInfo.state. They are instance fields, so the ImageInfo
     * initializer reads stateIdle from the enclosing activity.
     */
    private int stateIdle = 1;
    private int stateLoading = 2;
    private int stateLoaded = 3;
    private int stateFailed = 4;
    private ViewPager viewPager;
    private TextView retryText;
    private TextView countText;
    private ImageView downloadButton;
    /**
     * Parallel lists read from the intent. After initData, when resizeUrls is non-empty, entry i
     * of each list describes the same image.
     */
    private ArrayList<String> resizeUrls;
    private ArrayList<String> originUrls;
    private int clickIndex;
    private SamplePagerAdapter adapter;
    /**
     * One record per original URL, in pager position order. getCount and every lookup by page
     * index go through this list.
     */
    private List<ImageInfo> imageInfos = new ArrayList<>();
    /**
     * Per-image load record. Being an inner class, each instance belongs to this activity and
     * takes its default state from the activity's stateIdle.
     */
    private class ImageInfo {
        String resizeUrl;
        String originUrl;
        /**
         * Filled in when the page is created and not cleared by destroyItem, so retryCurrent can
         * reuse these views for the current page.
         */
        PinchImageView photoView;
        CircularProgressBar progressBar;
        /**
         * True once the original is known to be available, either from the disk-cache probe in
         * preloadImage or from the tiled load. While true, saving uses originUrl and the context
         * menu leaves out the original-image item.
         */
        boolean loaded = false;
        /**
         * Only stateFailed is read back, in onPageSelected, to decide whether the shared retry
         * label shows for the selected page.
         */
        int state = stateIdle;
    }
    /**
     * Launches the preview for a result. The original list goes under "key_data2", the resized
     * list under "key_data" and the tapped URL under "_id"; initData reads the same keys back.
     */
    public static void start(Activity activity, ArrayList<String> originUrls, ArrayList<String> resizeUrls, String clickUrl) {
        Intent intent = new Intent(activity, ArticleImagePreviewActivity.class);
        intent.putExtra("key_data2", originUrls);
        intent.putExtra("key_data", resizeUrls);
        intent.putExtra("_id", clickUrl);
        activity.startActivityForResult(intent, RequestCodes.VALUES[0]);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Title removal must be requested before any content view is set, so it comes before
        // setContentView. The fullscreen flag hides the status bar for the preview.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_aritcle_image_preview);
        // initData must run before the counter and the adapter, because both read originUrls,
        // imageInfos and clickIndex, which it fills.
        initData();
        countText = (TextView) findViewById(R.id.tv_count);
        // The counter is 1-based: clickIndex 2 with 5 images shows "3/5".
        countText.setText((clickIndex + 1) + "/" + originUrls.size());
        downloadButton = (ImageView) findViewById(R.id.iv_download_img);
        downloadButton.setOnClickListener(this);
        retryText = (TextView) findViewById(R.id.tv_retry);
        retryText.setOnClickListener(this);
        viewPager = (HackyViewPager) findViewById(R.id.view_pager);
        adapter = new SamplePagerAdapter(this);
        viewPager.setAdapter(adapter);
        // Jumps to the tapped image without a scroll animation. The listener is added afterwards,
        // so this jump does not fire onPageSelected and the counter set above stays as shown.
        viewPager.setCurrentItem(clickIndex, false);
        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    /**
     * When resizeUrls is empty, each record uses its original URL for both fields. Otherwise
     * resizeUrls is indexed with the same i as originUrls, so it needs at least as many entries.
     */
    private void initData() {
        Intent intent = getIntent();
        resizeUrls = intent.getStringArrayListExtra("key_data");
        originUrls = intent.getStringArrayListExtra("key_data2");
        String clickUrl = intent.getStringExtra("_id");
        // Both lists pass through HtmlTextFormatter.formatUrls before use, so all later matching
        // is against the formatted forms.
        resizeUrls = HtmlTextFormatter.formatUrls(resizeUrls);
        originUrls = HtmlTextFormatter.formatUrls(originUrls);
        for (int i = 0; i < originUrls.size(); i++) {
            ImageInfo item = new ImageInfo();
            if (resizeUrls.isEmpty()) {
                item.resizeUrl = originUrls.get(i);
            } else {
                item.resizeUrl = resizeUrls.get(i);
            }
            item.originUrl = originUrls.get(i);
            imageInfos.add(item);
        }
        // Only the first image's original is probed up front; other pages are probed when they are
        // selected.
        if (!imageInfos.isEmpty()) {
            preloadImage(imageInfos.get(0));
        }
        List<String> resizeImageFilePaths = new ArrayList<>(resizeUrls.size());
        List<String> originalImageFilePaths = new ArrayList<>(originUrls.size());
        fillImagePaths(resizeImageFilePaths, originalImageFilePaths);
        if (!TextUtils.isEmpty(clickUrl) && clickUrl.startsWith("file://")) {
            clickIndex = findClickIndex(clickUrl, resizeImageFilePaths);
            if (clickIndex < 0) {
                clickIndex = findClickIndex(clickUrl, originalImageFilePaths);
            }
        } else {
            clickUrl = UrlUtil.normalizeUrl(clickUrl);
            clickIndex = resizeUrls.indexOf(clickUrl);
            if (clickIndex < 0) {
                // Example: "a.jpg?w=100" splits into "a.jpg" and "w=100", and "a.jpg" is looked up
                // among the originals.
                String[] urls = clickUrl.split("\\?");
                if (urls.length > 0) {
                    clickIndex = originUrls.indexOf(urls[0]);
                }
            }
        }

    }

    /**
     * Returning false turns off the BaseActivity swipe-back behavior for this screen.
     */
    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    /**
     * Saves src to a new timestamped .jpg in the storage directory returned for "jianshu". A toast
     * and a notification announce the save before it starts. The analytics event is logged at
     * once, before the download finishes.
     */
    private void saveImage(final String src) {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imgName = "IMG_" + timeStamp + ".jpg";
        final File imgFile = new File(StorageUtil.getDirectory("jianshu") + File.separator + imgName);
        Logger.debug(this, "download src = " + src + " imgFile = " + imgFile.getAbsolutePath());
        final String finalSrc = src;
        ToastUtil.show(this, R.string.img_saving, -1);
        NotificationUtil.showNotification(getResources().getString(R.string.img_saving), "", AssetUtil.getNotificationIcon(), new Intent(), this);
        // The download runs on the Schedulers.c() scheduler and its results are observed on the
        // main thread, so the toasts and notifications below run on the UI thread.
        Observable.create(new Observable.OnSubscribe<File>() {
            @Override
            public void call(Subscriber<? super File> subscriber) {
                // downloadToFile reports success as a boolean; false is turned into onError so the
                // failure toast and notification run.
                boolean result = ImageCacheUtil.downloadToFile(finalSrc, imgFile);
                if (result) {
                    subscriber.onNext(imgFile);
                } else {
                    subscriber.onError(new Throwable("download image failed"));
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.c())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<File>() {
                    @Override
                    public void onNext(File imgFile) {
                        onSaved(imgFile);
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.show(ArticleImagePreviewActivity.this, R.string.img_save_fail, -1);
                        NotificationUtil.showNotification(getResources().getString(R.string.img_save_fail), "", AssetUtil.getNotificationIcon(), new Intent(), ArticleImagePreviewActivity.this);
                    }


                    // Not part of the Subscriber contract; only onNext calls it. It uses the
                    // imgFile captured from saveImage, which is the same file onNext receives.
                    public void onSaved(File file) {
                        ToastUtil.show(ArticleImagePreviewActivity.this, R.string.img_save_success, -1);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // The view intent points at the saved file with an image MIME wildcard, so
                        // tapping the notification opens it in an image viewer. The media scanner
                        // call then asks for the file to be indexed.
                        intent.setDataAndType(Uri.fromFile(imgFile), "image/*");
                        String subTitle = "图片保存在：" + imgFile.getAbsolutePath();
                        NotificationUtil.showNotification("点击查看", subTitle, AssetUtil.getNotificationIcon(), intent, ArticleImagePreviewActivity.this);
                        StorageUtil.notifyMediaScanner(imgFile.getAbsolutePath(), ArticleImagePreviewActivity.this);
                    }
                });
        Analytics.trackEvent(this, "save_note_image");
    }

    private void fillImagePaths(List<String> resizeImageFilePaths, List<String> originalImageFilePaths) {
        String parent = "file://" + FileUtil.getRootDirPath()
                + File.separator + "webview-img" + File.separator;
        for (String item : resizeUrls) {
            resizeImageFilePaths.add(parent + item.hashCode());
        }
        for (String item : originUrls) {
            originalImageFilePaths.add(parent + item.hashCode());
        }
    }

    /**
     * Tries an exact match of the tapped path first, then the suffixed form; -1 means neither
     * matched.
     */
    private int findClickIndex(String clickUrl, List<String> fileUrlsPaths) {
        int position = fileUrlsPaths.indexOf(clickUrl);
        if (position < 0) {
            position = findClickIndexWithSuffix(clickUrl, fileUrlsPaths);
        }
        return position;
    }

    /**
     * 将图片路径加上.0后缀后再次匹配
     */
    private int findClickIndexWithSuffix(String clickUrl, List<String> paths) {
        // A null list gives -1. Otherwise a suffixed copy is built, so the caller's list is left
        // unchanged.
        int pos = -1;
        if (paths != null) {
            ArrayList<String> tmp = new ArrayList<>();
            for (String s : paths) {
                tmp.add(s + ".0");
            }
            pos = tmp.indexOf(clickUrl);
        }
        return pos;
    }

    @Override
    public void onClick(View view) {
        // Taps that ClickUtil reports as too fast are dropped, which keeps a double tap from
        // starting two saves or two retries.
        if (ClickUtil.isFastClick()) return;
        switch (view.getId()) {
            case R.id.iv_download_img: {
                ImageInfo imageInfo = imageInfos.get(viewPager.getCurrentItem());
                // Saves the original of the current page when it is known to be available,
                // otherwise its resized image.
                saveImage(imageInfo.loaded ? imageInfo.originUrl : imageInfo.resizeUrl);
                break;
            }
            case R.id.tv_retry: {
                // The retry label is one view shared by all pages, so it always acts on the
                // current page.
                adapter.retryCurrent();
                break;
            }
        }
    }

    /**
     * Creates one page per ImageInfo and wires each page's image view and progress bar into its
     * record. Pages are plain views, so isViewFromObject compares identity and destroyItem just
     * removes the view.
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
            return createPage(container, position);
        }

        /**
         * Inflates using the pager for layout params but without attaching, then adds the page to
         * the container itself. If a cached copy of the resized image exists it is shown directly;
         * otherwise loadImage fetches the resized URL with one attempt.
         */
        public View createPage(ViewGroup container, final int position) {
            ViewGroup page = (ViewGroup) LayoutInflater.from(ArticleImagePreviewActivity.this).inflate(R.layout.item_look_img, viewPager, false);
            final PinchImageView photoView = (PinchImageView) page.findViewById(R.id.photoview);
            final CircularProgressBar progressBar = (CircularProgressBar) page.findViewById(R.id.progressBar3);
            final ImageInfo imageInfo = imageInfos.get(position);
            imageInfo.photoView = photoView;
            imageInfo.progressBar = progressBar;
            // A single tap on the image closes the preview.
            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            photoView.setTag(progressBar);
            photoView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Uses the pager's current item, which is the page being long-pressed.
                    // Returning false leaves the long click unconsumed.
                    showContextMenu(photoView, progressBar, viewPager.getCurrentItem());
                    return false;
                }
            });
            String cachePath = ImageCacheUtil.getCachePath(ArticleImagePreviewActivity.this, imageInfos.get(position).resizeUrl);
            if (!TextUtils.isEmpty(cachePath)) {
                loadCachedImage(photoView, cachePath, progressBar);
            } else {
                loadImage(photoView, progressBar, position, false, 1);
            }
            container.addView(page, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * The "view original" item is offered only when the original is not yet available and its
         * URL does not contain ".gif"; the save item is always offered. Choosing "view original"
         * loads the original through loadImage. The dialog is dismissed after either choice.
         */
        private void showContextMenu(final PinchImageView photoView, final CircularProgressBar progressBar, final int position) {
            final ImageInfo imageInfo = imageInfos.get(position);
            ContextMenuWithDividerDialog contextMenuDialog = new ContextMenuWithDividerDialog(activity, null);
            ArrayList<ContextMenuDialog.ContextMenuItem> dataList = new ArrayList<>();
            ContextMenuDialog.ContextMenuItem contextMenuItem = new ContextMenuDialog.ContextMenuItem();
            if (!imageInfo.loaded && !imageInfo.originUrl.contains(".gif")) {
                contextMenuItem.menuId = R.id.view_origin;
                contextMenuItem.text = getString(R.string.view_origin_img);
                // extraData carries the page position with each item.
                contextMenuItem.extraData = position;
                dataList.add(contextMenuItem);
            }
            ContextMenuDialog.ContextMenuItem contextMenuItem2 = new ContextMenuDialog.ContextMenuItem();
            contextMenuItem2.menuId = R.id.download;
            contextMenuItem2.text = getString(R.string.save_image);
            contextMenuItem2.extraData = position;
            dataList.add(contextMenuItem2);
            contextMenuDialog.addItems(dataList);
            contextMenuDialog.setOnContextMenuItemClickListener(new ContextMenuDialog.OnContextMenuItemClickListener() {
                @Override
                public void onContextMenuItemClicked(ContextMenuDialog.ContextMenuItem ctxMenu, Dialog dialog) {
                    switch (ctxMenu.menuId) {
                        case R.id.view_origin: {
                            loadImage(photoView, progressBar, position, true, 1);
                            break;
                        }
                        case R.id.download: {
                            // loaded is read when the item is clicked, not when the menu opens, so
                            // a load that finishes in between changes which URL is saved.
                            String saveUrl = imageInfo.loaded ? imageInfo.originUrl : imageInfo.resizeUrl;
                            saveImage(saveUrl);
                            break;
                        }
                    }
                    dialog.dismiss();
                }
            });
            contextMenuDialog.show();
        }

        /**
         * Clears the shared retry label, resets the current page to idle and reloads it with
         * loadOrigin set and one attempt, so a non-GIF image goes through the tiled download of
         * its original. Nothing is loaded if the page's views have not been created yet.
         */
        public void retryCurrent() {
            retryText.setVisibility(View.GONE);
            ImageInfo imageInfo = imageInfos.get(viewPager.getCurrentItem());
            imageInfo.state = stateIdle;
            if (imageInfo.photoView != null) {
                loadImage(imageInfo.photoView, imageInfo.progressBar, viewPager.getCurrentItem(), true, 1);
            }
        }

        /**
         * Shows a previously cached resized file. Either outcome just hides the spinner; state and
         * the retry label are left alone. Returning false lets Glide deliver the image or the
         * failure to the view as usual.
         */
        private void loadCachedImage(PinchImageView photoView, String cachePath, final CircularProgressBar progressBar) {

            Glide.with(ArticleImagePreviewActivity.this)
                    .load(cachePath)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            progressBar.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            progressBar.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .into(photoView);

        }

        /**
         * count is the attempt budget, and callers pass 1. For example, count 1 starts one Glide
         * load. On failure that load calls back with count 0, which marks the page failed and
         * shows the retry text. The Glide branch fetches originUrl when loadOrigin is set and
         * resizeUrl otherwise. loadOrigin also routes non-GIF images through the tiled download.
         */
        private void loadImage(final PinchImageView photoView, final CircularProgressBar progressBar, final int position, boolean loadOrigin, int count) {
            final ImageInfo imageInfo = imageInfos.get(position);
            if (count > 0) {
                final int tmpCount = count - 1;
                progressBar.setVisibility(View.VISIBLE);
                progressBar.bringToFront();
                // GIF originals skip the tiled path and go through Glide. The test is a plain
                // substring match on ".gif" anywhere in the URL.
                if (loadOrigin && !imageInfo.originUrl.contains(".gif")) {
                    // The download result arrives as a message to ImageLoadHandler, which shows
                    // the file as a tiled drawable.
                    ImageCacheUtil.downloadToCache(
                            ArticleImagePreviewActivity.this, imageInfo.originUrl,
                            new ImageLoadHandler(ArticleImagePreviewActivity.this, imageInfo, photoView, progressBar, retryText),
                            true
                    );
                } else {
                    Glide.with(ArticleImagePreviewActivity.this)
                            .load(loadOrigin ? imageInfo.originUrl : imageInfo.resizeUrl)
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .listener(new RequestListener<String, GlideDrawable>() {
                                @Override
                                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                    progressBar.setVisibility(View.GONE);
                                    // The follow-up call always uses the resized URL, even when
                                    // the failed load was of the original.
                                    loadImage(photoView, progressBar, position, false, tmpCount);
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                    progressBar.setVisibility(View.GONE);
                                    // Also hides the shared retry label if this load succeeds
                                    // while it is showing.
                                    imageInfo.state = stateLoaded;
                                    if (retryText.getVisibility() == View.VISIBLE) {
                                        retryText.setVisibility(View.GONE);
                                    }
                                    return false;
                                }
                            })
                            .into(photoView);
                }
            } else {
                // Budget used up: the page is marked failed and the shared label appears, even
                // when this is a neighbouring page the pager created offscreen. onPageSelected
                // resyncs the label on the next page change.
                imageInfo.state = stateFailed;
                retryText.setVisibility(View.VISIBLE);
            }

        }

        /**
         * Receives the downloadToCache result for one page. Only message code 0 is acted on: it
         * hides the spinner, shows the cached file as a tiled drawable, marks the original as
         * loaded and hides the retry label.
         */
        private class ImageLoadHandler extends Handler {
            /**
             * The activity is held weakly, and a message that arrives after it has been collected
             * is ignored by the null check below.
             */
            private WeakReference<Activity> activityRef;
            private ImageInfo imageInfo;
            private PinchImageView photoView;
            private CircularProgressBar progressBar;
            private TextView retryText;

            /**
             * The no-argument Handler super constructor binds to the creating thread's looper.
             * This handler is created only from the menu and retry paths, which run on the main
             * thread.
             */
            ImageLoadHandler(Activity activity, ImageInfo imageInfo, PinchImageView photoView,
                             CircularProgressBar progressBar, TextView retryText) {
                activityRef = new WeakReference<>(activity);
                this.imageInfo = imageInfo;
                this.photoView = photoView;
                this.progressBar = progressBar;
                this.retryText = retryText;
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
                            // The cached file location is read from the message bundle under
                            // "cachePath" and parsed as a URI.
                            final String cachePath = msg.getData().getString("cachePath");
                            if (!TextUtils.isEmpty(cachePath) && photoView != null) {
                                final TileDrawable mTileDrawable = new TileDrawable();
                                // Posting defers the setup to the view's message queue, so the
                                // width and height passed as the viewport are read after layout
                                // has had a chance to run.
                                photoView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The ready callback is registered before setSource, so a
                                        // ready signal raised while the source is being set is not
                                        // missed.
                                        mTileDrawable.setCallback(new TileDrawable.TileDrawableCallback() {
                                            @Override
                                            public void onReady() {
                                                photoView.setImageDrawable(mTileDrawable);
                                            }
                                        });
                                        mTileDrawable.setSource(new UriImageSource(activity, Uri.parse(cachePath)),
                                                new Point(photoView.getWidth(), photoView.getHeight()));
                                    }
                                });
                            }
                            // Setting loaded here hides the "view original" menu item and makes
                            // saving use the original URL.
                            if (imageInfo != null) {
                                imageInfo.loaded = true;
                                imageInfo.state = stateLoaded;
                            }
                            if (retryText != null && retryText.getVisibility() == View.VISIBLE) {
                                retryText.setVisibility(View.GONE);
                            }
                        }
                        break;
                }
            }
        }
    }

    /**
     * Keeps the shared counter and retry label in step with the selected page, and probes the disk
     * cache for that page's original.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onPageSelected(int pos) {
            ImageInfo info = imageInfos.get(pos);
            if (info != null) {
                preloadImage(info);
                // The retry label is one view for all pages, so it shows only when the newly
                // selected page has failed.
                retryText.setVisibility(info.state == stateFailed ? View.VISIBLE : View.GONE);
            }
            // Example: selecting position 0 of 4 images shows "1/4".
            countText.setText((pos + 1) + "/" + originUrls.size());
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Probes only when the original is not yet known to be available and is not a GIF. The result
     * overwrites loaded: true on a cache hit, false on a miss.
     */
    private void preloadImage(final ImageInfo info) {
        if (!info.loaded && !info.originUrl.contains(".gif")) {
            cacheImage(info.originUrl, new ICallBack<Boolean>() {
                @Override
                public void success(Boolean isImage) {
                    onCashed(isImage);
                }

                @Override
                public void fail(Boolean isImage) {
                    onCashFailed(isImage);
                }

                // cacheImage calls success only with true and fail only with false, so these
                // handlers set loaded to true on a hit and false on a miss.
                public void onCashed(Boolean cashedSuccess) {
                    info.loaded = cashedSuccess;
                }

                public void onCashFailed(Boolean cashedFail) {
                    info.loaded = cashedFail;
                }
            });
        }
    }

    /**
     * Reports through callBack whether originUrl is already in Glide's source disk cache: a hit
     * calls success(true), a failure calls fail(false).
     */
    private void cacheImage(final String originUrl, final ICallBack<Boolean> callBack) {
        // 数据获取总是失败，因此只有磁盘缓存能满足该请求
        Glide.with(this).using(new StreamModelLoader<String>() {
            @Override
            public DataFetcher<InputStream> getResourceFetcher(final String model, int width, int height) {
                return new DataFetcher<InputStream>() {
                    @Override
                    public InputStream loadData(Priority priority) throws Exception {
                        // Throwing here turns a cache miss into onLoadFailed instead of a network
                        // fetch.
                        throw new IOException();
                    }

                    @Override
                    public void cleanup() {

                    }

                    @Override
                    public String getId() {
                        // The URL string is the fetcher's id, so the cache lookup is keyed by the
                        // URL itself.
                        return model;
                    }

                    @Override
                    public void cancel() {

                    }
                };
            }
        }).load(originUrl).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(new SimpleTarget<GlideDrawable>() {
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                // A null resource triggers neither callback, leaving loaded unchanged.
                if (resource != null) {
                    callBack.success(true);
                }
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                // Any failure, including the forced fetch error above, is reported as false.
                callBack.fail(false);
            }
        });
    }
}
