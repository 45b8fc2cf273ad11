package com.obrovan.wireless.articleV2.preview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity;
import com.sybevik.jianshu.common.util.ActivityUtils;
import com.sybevik.jianshu.common.util.NotificationIds;
import com.sybevik.jianshu.common.widget.HackyViewPager;
import com.sybevik.jianshu.core.http.models.ImageInfo;
import com.sybevik.jianshu.core.http.models.PreViewImgListModel;
import com.obrovan.article.R;
import com.obrovan.jshulib.utils.NoteTrackUtils;
import com.obrovan.wireless.tracker.TrackingReporter;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jianshu.foundation.util.FileUtil;
import jianshu.foundation.util.ImageUrlUtil;
import jianshu.foundation.util.SettingsPrefs;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class ArticleImagePreviewActivity extends BaseJianShuActivity {

    private ViewPager viewPager;
    private TextView pageCountView;
    private SamplePagerAdapter adapter;
    /**
     * Sets the page count, and its positions match the entries in imageInfos.
     */
    private ArrayList<String> originalUrls;
    private int currentIndex;
    /**
     * Holds one entry per original URL. It is filled in getDataFromIntent before the adapter
     * receives it.
     */
    private List<ImageInfo> imageInfos=new ArrayList<>();
    private ArrayList<String> thumbUrls;
    /**
     * Is -1 when the intent has no KEY_ID, as with startWithoutId, and then no views are reported.
     */
    private long sourceId;

    /**
     * thumbUrls and originImgs are read at the same positions as originalUrls. If thumbUrls is
     * empty, each thumbnail falls back to its original URL.
     */
    private void getDataFromIntent() {
        Intent intent = getIntent();
        String currentUrl = intent.getStringExtra("KEY_URL");
        ArrayList<PreViewImgListModel.ImageModel> array2 = (ArrayList<PreViewImgListModel.ImageModel>) intent.getSerializableExtra("KEY_DATA");
        ArrayList<PreViewImgListModel.ImageModel> originImgs = (ArrayList<PreViewImgListModel.ImageModel>) intent.getSerializableExtra("KEY_DATA2");
        thumbUrls = NoteTrackUtils.extractImageUrls(array2);
        originalUrls = NoteTrackUtils.extractImageUrls(originImgs);
        sourceId=intent.getLongExtra("KEY_ID", -1);

        for (int i = 0; i < originalUrls.size(); i++) {
            ImageInfo info = new ImageInfo();
            if(thumbUrls.isEmpty())
                info.setThumbUrl(originalUrls.get(i));
            else
                info.setThumbUrl(thumbUrls.get(i));
            info.setOriginalUrl(originalUrls.get(i));
            info.setImgSize(originImgs.get(i).getSize());
            // A zero width becomes 1 and a zero height becomes 3, so an image reported as 0x0 is
            // stored as 1x3.
            info.setWidth(originImgs.get(i).getWidth()==0?1:originImgs.get(i).getWidth());
            info.setHeight(originImgs.get(i).getHeight()==0?3:originImgs.get(i).getHeight());
            imageInfos.add(info);
        }

        List<String> thumbUrlsLocal = new ArrayList<>(thumbUrls.size());
        List<String> originalUrlsLocal = new ArrayList<>(originalUrls.size());
        buildLocalPaths(thumbUrlsLocal, originalUrlsLocal);

        if (TextUtils.isEmpty(currentUrl) || !currentUrl.startsWith("file://")) {
            String wrapUrl = ImageUrlUtil.ensureHttpsUrl(currentUrl);
            currentIndex = thumbUrls.indexOf(wrapUrl);
            if(currentIndex<0){
                String[] params=wrapUrl.split("\\?");
                if(params.length>0)
                    currentIndex=originalUrls.indexOf(params[0]);
            }
        } else {
            // Thumbnail cache paths are tried first, then original ones. Each try also accepts the
            // path with a ".0" suffix.
            currentIndex = findLocalIndex(currentUrl, thumbUrlsLocal);
            if (currentIndex < 0) {
                currentIndex = findLocalIndex(currentUrl, originalUrlsLocal);
            }
        }
    }


    /**
     * position is zero-based and the counter is one-based, so position 2 of 5 shows "3/5".
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {

        @SuppressLint("SetTextI18n")
        @Override
        public void onPageSelected(int position) {
            pageCountView.setText((position + 1) + "/" + originalUrls.size());
            if( sourceId != -1){
                TrackingReporter.reportImageViewAt(sourceId,TrackingReporter.POST_TYPE,position);
            }
        }
    };

    /**
     * The preference defaults to true, so the tip appears until it is tapped once. Tapping stores
     * false, and later openings skip the tip.
     */
    public void showLongPressTipIfNeeded() {
        if (SettingsPrefs.getBoolean("preview_long_press_function_tip_flag", true)) {
            final ViewGroup rl = (ViewGroup) findViewById(R.id.preview_tip_rl);
            rl.setVisibility(View.VISIBLE);
            rl.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    v.setVisibility(View.GONE);
                    SettingsPrefs.setBoolean("preview_long_press_function_tip_flag", false);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
    }

    @Override
    protected boolean isSupportSwipeBack() {
        return false;
    }

    @Override
    protected boolean isOverrideDefaultTransition() {
        return false;
    }

    /**
     * When interceptBackPressed returns true, the back press is consumed and the screen stays
     * open. Otherwise it finishes with a fade.
     */
    @Override
    public void onBackPressed() {
        if (!ActivityUtils.interceptBackPressed(this)) {
            super.onBackPressed();
            overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The title feature has to be requested before content is set, so this call comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setBackgroundColor(Color.BLACK);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_aritcle_image_preview);

        getDataFromIntent();
        // An unmatched start URL opens on the first image.
        if (currentIndex < 0)
            currentIndex = 0;

        pageCountView = (TextView) findViewById(R.id.tv_count);
        // A single image hides the counter. With more images, index 2 of 5 shows "3/5".
        if(imageInfos.size()==1)
            pageCountView.setVisibility(View.GONE);
        else
            pageCountView.setText((currentIndex + 1) + "/" + originalUrls.size());

        viewPager = (HackyViewPager) findViewById(R.id.view_pager);
        adapter = new SamplePagerAdapter(this);
        adapter.setItems(imageInfos);
        // A tap on an image goes through onBackPressed, so it gets the same intercept check and
        // fade. Returning null satisfies the Unit-typed callback.
        adapter.setItemClickListener(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                onBackPressed();
                return null;
            }
        });
        viewPager.setAdapter(adapter);
        // The pager jumps without animation. The listener is added after this call, so the opening
        // page triggers no report.
        viewPager.setCurrentItem(currentIndex, false);
        viewPager.addOnPageChangeListener(pageChangeListener);
        showLongPressTipIfNeeded();
    }


    /**
     * Adds KEY_ID so page views are reported for this id, starts for a result with the first
     * secondIds code, and fades in.
     */
    public static void start(Activity context, final ArrayList<PreViewImgListModel.ImageModel> originImgs, final ArrayList<PreViewImgListModel.ImageModel> urls, String currentUrl, long id) {
        Intent intent = createIntent(context, originImgs, urls, currentUrl);
        intent.putExtra("KEY_ID",id);
        context.startActivityForResult(intent, NotificationIds.secondIds[0]);
        context.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
    }

    /**
     * Leaves out KEY_ID, so sourceId reads as -1 and no views are reported.
     */
    public static void startWithoutId(Activity context, final ArrayList<PreViewImgListModel.ImageModel> originImgs, final ArrayList<PreViewImgListModel.ImageModel> urls, String currentUrl) {
        Intent intent = createIntent(context, originImgs, urls, currentUrl);
        context.startActivityForResult(intent, NotificationIds.secondIds[0]);
        context.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
    }

    /**
     * The keys must match getDataFromIntent: KEY_DATA2 carries the originals and KEY_DATA the
     * thumbnails. Note that originImgs comes before urls in the parameters.
     */
    private static Intent createIntent(Activity context,
                                       ArrayList<PreViewImgListModel.ImageModel> originImgs,
                                       final ArrayList<PreViewImgListModel.ImageModel> urls,
                                       String currentUrl) {
        Intent intent = new Intent(context, ArticleImagePreviewActivity.class);
        intent.putExtra("KEY_DATA2", originImgs);
        intent.putExtra("KEY_DATA", urls);
        intent.putExtra("KEY_URL", currentUrl);
        return intent;
    }

    // Local cache paths of web view images, named by the hash of their URL.
    private void buildLocalPaths(List<String> thumbs, List<String> originals) {
        // Each entry is this prefix plus the URL's String.hashCode, for example
        // ".../webview-img/12345". The hash can be negative, giving ".../webview-img/-12345".
        String p = "file://" + FileUtil.getCacheDir() + File.separator + "webview-img" + File.separator;

        for (String url : thumbUrls) {
            thumbs.add(p + url.hashCode());
        }

        for (String url : originalUrls) {
            originals.add(p + url.hashCode());
        }
    }

    /**
     * Works on a copy of the list with ".0" appended to each entry, so ".../12345.0" matches the
     * entry ".../12345". Returns -1 for a null list or when nothing matches.
     */
    private int findIndexWithSuffix(String url, List<String> list) {
        int ix = -1;
        if (list != null) {
            List<String> temp = new ArrayList<>();
            for (String item : list) {
                item += ".0";
                temp.add(item);
            }

            ix = temp.indexOf(url);
        }
        return ix;
    }

    /**
     * Tries an exact match first and falls back to the ".0" suffix match only on a miss.
     */
    private int findLocalIndex(String url, List<String> listLocal) {
        int ix = listLocal.indexOf(url);
        if (ix < 0) {
            ix = findIndexWithSuffix(url, listLocal);
        }
        return ix;
    }
}
