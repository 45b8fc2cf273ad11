/*
 * Shows a swipeable full-screen gallery of article images and lets the user save the image on
 * screen. start puts two parallel URL lists and the clicked URL into an intent. onCreate reads
 * them, works out the starting index and hands the lists to a pager adapter whose page count is
 * the size of originUrls. Each page loads its entry from originUrls, falling back to the entry in
 * urls at a clamped index when that one is missing. The title shows "(n/total)" and is refreshed
 * on every page selection. The download menu item saves the current image to a timestamped file
 * and reports progress through toasts and a notification.
 */
package com.sybevik.jianshu.article_detail;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.a.a.h.b.j;
import com.sybevik.jianshu.BaseActivity2;
import com.sybevik.jianshu.util.Analytics;
import com.sybevik.jianshu.util.FileDownloader;
import com.sybevik.jianshu.util.FileUtils;
import com.sybevik.jianshu.util.ImageLoader;
import com.sybevik.jianshu.util.ImageUrlUtils;
import com.sybevik.jianshu.util.KeyboardUtils;
import com.sybevik.jianshu.util.LogUtil;
import com.sybevik.jianshu.util.RequestCodes;
import com.sybevik.jianshu.util.ToastUtil;
import com.sybevik.jianshu.widget.HackyViewPager;
import com.sybevik.jianshu.widget.TitlebarFragment;
import com.c.a.a.d;
import com.obrovan.haruki.R;

import cz.msebera.android.httpclient.e_2;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

/**
 * 图片预览点大图
 */
public class ArticleImagePreviewActivity extends BaseActivity2 {
    /**
     * Starting page, set by readIntentData before the pager exists. It is the position of the
     * clicked URL in urls or in the cache paths built from urls, and indexOf gives -1 when nothing
     * matches.
     */
    private int currentIndex;


    private ViewPager pager;
    /**
     * Read from key_data. Used as the fallback image source and as the input for the cache paths
     * in readIntentData.
     */
    private ArrayList<String> urls;
    /**
     * Read from key_data2. Its size sets the page count and the total in the title, and its
     * entries are the preferred image source for each page.
     */
    private ArrayList<String> originUrls;
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {
        }

        @Override
        public void onPageSelected(int pos) {
            // For example, selecting pos 2 of 5 pages gives the look_img text followed by "( 3/5
            // )".
            titlebar.setTitle(getResources().getString(R.string.look_img) + "( "
                    + (pos + 1) + "/" + originUrls.size() + " )");
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_aritcle_image_preview);
        // Must run before the adapter is created, because getCount reads originUrls and
        // setCurrentItem reads currentIndex.
        readIntentData();
        pager = (HackyViewPager) findViewById(R.id.view_pager);
        ImagePagerAdapter adapter = new ImagePagerAdapter();
        pager.setAdapter(adapter);
        // Passing false jumps straight to the clicked image without a scroll animation.
        pager.setCurrentItem(currentIndex, false);
        pager.setOnPageChangeListener(pageChangeListener);
        // Runs after setCurrentItem, because the title it sets reads pager.getCurrentItem().
        setupTitlebar();
    }

    TitlebarFragment.OnTitlebarClickListener titlebarClickListener = new TitlebarFragment.OnTitlebarClickListener() {

        @Override
        public boolean onClick(View v) {
            // Returning false leaves plain title bar clicks unhandled here; only the download menu
            // item has behaviour.
            return false;
        }

        @Override
        public void onMenuClick(View v, int menuID) {
            switch (menuID) {
                case R.id.menu_download:
                    /**
                     * 判断获取图片失败
                     */
                    String src = originUrls.get(pager.getCurrentItem());
                    // A null, blank or literal "null" origin URL falls back to the entry at the
                    // same index in urls, clamped into its range.
                    if (src == null || src.trim().equals("null") || src.trim().equals("")) {
                        // For example, current item 4 with three entries in urls gives min(4, 2) =
                        // 2.
                        int currPosition = Math.min(pager.getCurrentItem(), urls.size() - 1);
                        src = urls.get(Math.max(currPosition, 0));
                    }

                    // 将 | 转义为 %7C
                    if (src != null) {
                        // replaceAll takes a regular expression, so the pipe has to be escaped as
                        // \\| to match a literal "|".
                        src = src.replaceAll("\\|", "%7C");
                    }

                    // The file name uses the current time to the second, for example
                    // IMG_yyyyMMdd_HHmmss.jpg, inside the "jianshu" directory returned by
                    // FileUtils.getDirectory.
                    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
                            .format(new Date());
                    String imgName = "IMG_" + timeStamp + ".jpg";
                    final File imgFile = new File(FileUtils.getDirectory("jianshu")
                            + File.separator + imgName);
                    LogUtil.d(this, "download src = " + src);
                    // imgFile is final so the callbacks below can reach it. The no-argument
                    // override reports img_downing, the one taking a Throwable reports
                    // img_down_fail, and the one taking only a File reports success.
                    FileDownloader.getInstance().download(src, new d(
                            imgFile) {
                        @Override
                        public void a() {
                            super.a();
                            ToastUtil.show(ArticleImagePreviewActivity.this, R.string.img_downing, -1);
                            showNotification(getResources().getString(R.string.img_downing), "",
                                    KeyboardUtils.getNotificationIcon(), new Intent(), ArticleImagePreviewActivity.this);
                        }

                        @Override
                        public void a(int paramInt,
                                      e_2[] paramArrayOfHeader,
                                      Throwable paramThrowable, File paramFile) {
                            ToastUtil.show(ArticleImagePreviewActivity.this, R.string.img_down_fail, -1);
                            showNotification(getResources().getString(R.string.img_down_fail), "",
                                    KeyboardUtils.getNotificationIcon(), new Intent(), ArticleImagePreviewActivity.this);

                        }

                        @Override
                        public void a(int paramInt,
                                      e_2[] paramArrayOfHeader, File paramFile) {
                            ToastUtil.show(ArticleImagePreviewActivity.this, R.string.img_down_success, -1);
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.fromFile(imgFile), "image/*");
                            String subTitle = "图片保存在：" + imgFile.getAbsolutePath();
                            showNotification("点击查看", subTitle, KeyboardUtils.getNotificationIcon(), intent, ArticleImagePreviewActivity.this);
                            FileUtils.scanFile(imgFile.getAbsolutePath(), ArticleImagePreviewActivity.this);
                        }

                    });
                    // Logged on each press of the menu item, whatever the download's outcome.
                    Analytics.onEvent(ArticleImagePreviewActivity.this, "save_note_image");
                    break;
            }
        }

    };
    private void setupTitlebar() {
        // Registers the download text menu under R.id.menu_download, the id that onMenuClick
        // switches on.
        titlebar.addTextMenu(getString(cn.sharesdk.R.string.download), R.id.menu_download);
        titlebar.setOnTitlebarClickListener(titlebarClickListener);
        titlebar.setTitle(getResources().getString(R.string.look_img) + "( "
                + (pager.getCurrentItem() + 1) + "/" + originUrls.size() + " )");
    }

    /**
     * Cancels any notification with the same id before posting a new one. Every caller passes
     * KeyboardUtils.getNotificationIcon() as the id, so the newest post replaces the previous one.
     */
    private static void showNotification(String title, String subTitle, int notity_id, Intent intent, Context context) {
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        manager.cancel(notity_id);
        Notification notification;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.a(KeyboardUtils.getNotificationIcon());
        builder.a(System.currentTimeMillis());
        builder.a(title);
        builder.b(subTitle);
        builder.a(true);
        // Request code 0 and flags 0 are passed unchanged; the intent is whatever the caller
        // supplied.
        PendingIntent pi = PendingIntent.getActivity(context, 0, intent, 0);
        builder.a(pi);
        notification = builder.a();
        manager.notify(notity_id, notification);
    }

    private void readIntentData() {
        Intent intent = getIntent();
        urls = intent.getStringArrayListExtra("key_data");
        originUrls = intent.getStringArrayListExtra("key_data2");
        List<String> paths = new ArrayList<String>(urls.size());
        String parent = "file://" + FileUtils.getCachePath(this) + File.separator
                + "webview-img" + File.separator;

        for (String item : urls) {
            paths.add(parent + item.hashCode());
        }
        String clickUrl = intent.getStringExtra("_id");
        if (clickUrl.startsWith("file://")) {
            currentIndex = paths.indexOf(clickUrl);
            if (currentIndex < 0) {
                // An exact match failed, so locatePosition retries with a ".0" suffix.
                locatePosition(clickUrl, paths);
            }
        } else {
            currentIndex = urls.indexOf(clickUrl);

        }
        LogUtil.d(this, "position " + currentIndex + "\nclickUrl " + clickUrl + " path " + paths);
    }

    /**
     * Appends ".0" to each path, so .../webview-img/12345.0 matches the position of the url
     * hashing to 12345. With no match, currentIndex becomes -1.
     */
    private void locatePosition(String clickUrl, List<String> paths) {
       if(paths!=null){
           ArrayList<String> copy = new ArrayList<String>();
           for(String s:paths){
              copy.add(s+".0");
           }
           currentIndex = copy.indexOf(clickUrl);
       }

    }


    /**
     * Each page's view is also its key object, so isViewFromObject compares identity and
     * destroyItem removes that same view.
     */
    class ImagePagerAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup viewGroup, int i) {
            return createPageView(viewGroup, i);
        }

        @Override
        public int getCount() {
            return originUrls.size();
        }
        public View createPageView(ViewGroup container,final int position) {
            // Inflated against pager for layout params but not attached; it is added to container
            // at full size just before being returned.
            final ViewGroup pageContainer = (ViewGroup) LayoutInflater.from(
                    ArticleImagePreviewActivity.this).inflate(
                    R.layout.item_look_img, pager, false);
            final PhotoView photoView = (PhotoView) pageContainer.findViewById(R.id.photoview);
            final ProgressBar progressBar = (ProgressBar) pageContainer.findViewById(R.id.progressBar3);
            photoView.setTag(progressBar);
            String src = originUrls.get(position);
            int currPosition = position;
            //获取图片失败
            if (src == null || src.trim().equals("null") || src.trim().equals("")) {
                if (currPosition >= urls.size()) {
                    currPosition = urls.size() - 1;
                }
                if (currPosition < 0) {
                    currPosition = 0;
                }
                src = urls.get(currPosition);
            }
            src = ImageUrlUtils.fixImageUrl(src);
            ImageLoader.load(ArticleImagePreviewActivity.this, photoView, src, R.drawable.image_list, R.drawable.image_list, new ImageLoader.ImageLoadListener() {
                @Override
                public boolean onException(Exception e, com.a.a.d.c.d model, j<com.a.a.d.d.b.b_2> target, boolean isFirstResource) {
                    // Both callbacks hide the progress bar, so it disappears on failure as well as
                    // success. INVISIBLE keeps the space it occupies in the layout.
                    progressBar.setVisibility(View.INVISIBLE);
                    return false;
                }

                @Override
                public boolean onResourceReady(com.a.a.d.d.b.b_2 resource, com.a.a.d.c.d model, j<com.a.a.d.d.b.b_2> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    progressBar.setVisibility(View.INVISIBLE);
                    return false;
                }
            });
            container.addView(pageContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return pageContainer;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }


    public static void start(Activity activity, ArrayList<String> urls,
                                   ArrayList<String> originUrls, String clickUrl) {
        Intent intent = new Intent(activity, ArticleImagePreviewActivity.class);
        intent.putExtra("key_data", urls);
        intent.putExtra("key_data2", originUrls);
        intent.putExtra("_id", clickUrl);
        activity.startActivityForResult(intent, RequestCodes.codes[0]);
    }
}
