/*
 * Three text links (app description, privacy policy and permission list), each opening
 * DownloadConfirmDialog with its URL and a fixed title. bindData must be called to supply the
 * activity and the ApkInfo. Until then, or once the activity is collected, clicks only record
 * tracking. A URL is opened only when it is non-empty and starts with "http". setTextSize and
 * setThemeColor style the three links, and setThemeColor also colors the two divider lines.
 */
package com.welvodor.overseas.adView;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvodor.overseas.R;
import com.welvodor.overseas.ad.Trace;
import com.welvodor.overseas.ad.download.ApkInfoHelper;
import com.welvodor.overseas.dialog.DownloadConfirmDialog;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.lang.ref.WeakReference;

public class AdDeveloperPrivacyView extends LinearLayout {
    /**
     * Held weakly so this view does not keep the activity alive; get() returns null once the
     * activity is collected.
     */
    private WeakReference<Activity> activityRef;
    private View line1View;
    private View line2View;
    private TextView introduceView;
    private TextView limitsTextView;
    private TextView privacyTextView;
    /**
     * Read at click time rather than at bind time, so the latest bindData wins.
     */
    private ApkInfoHelper.ApkInfo apkInfo;

    public AdDeveloperPrivacyView(Context context) {
        super(context);

        initView(context);
    }

    public AdDeveloperPrivacyView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context);
    }

    public AdDeveloperPrivacyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.float_ad_view_author_privacy_layout, this, true);
        introduceView = findViewById(R.id.ad_author_introduce);
        line1View = findViewById(R.id.line1);
        line2View = findViewById(R.id.line2);
        privacyTextView = findViewById(R.id.ad_author_privacy);
        limitsTextView = findViewById(R.id.ad_author_limits);

        // Listeners are attached once at inflation and read activityRef and apkInfo when clicked,
        // so rebinding new data needs no new listeners.
        setClickListeners();
    }

    private void setClickListeners() {

        introduceView.setOnClickListener(v -> {
            if (activityRef != null && activityRef.get() != null ) {
                if (apkInfo != null && !TextUtils.isEmpty(apkInfo.getApkDescriptionUrl())) {
                    // The "http" prefix also matches "https"; a URL with any other scheme is
                    // ignored without feedback.
                    if (apkInfo.getApkDescriptionUrl().startsWith("http")) {
                        openWebPage(activityRef.get(),apkInfo.getApkDescriptionUrl(), "应用信息");
                    }
                }
            }
            // Tracking runs on every click, including clicks that open nothing.
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        privacyTextView.setOnClickListener(v -> {
            if (activityRef != null && activityRef.get() != null ) {
                if (apkInfo != null && !TextUtils.isEmpty(apkInfo.getPrivacyUrl())) {
                    if (apkInfo.getPrivacyUrl().startsWith("http")) {
                        openWebPage(activityRef.get(), apkInfo.getPrivacyUrl(), "隐私政策");
                    }
                }
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        // Same checks as the other two links, applied to the permission list URL.
        limitsTextView.setOnClickListener(v -> {
            if (activityRef != null && activityRef.get() != null ) {
                if (apkInfo != null) {
                    if (apkInfo != null && !TextUtils.isEmpty(apkInfo.getPermissionUrl())) {
                        if (apkInfo.getPermissionUrl().startsWith("http")) {
                            openWebPage(activityRef.get(), apkInfo.getPermissionUrl(), "权限列表");
                        }
                    }
                }
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    /**
     * Passes the activity, URL and title to DownloadConfirmDialog and shows it at once.
     */
    private void openWebPage(Activity activity, String v, String title) {
        Trace.d("infoUrl:"+v);
        DownloadConfirmDialog downloadDialog = new DownloadConfirmDialog(activity, v, title);
        downloadDialog.show();
    }

    /**
     * Either argument may be null; the click handlers check both before use.
     */
    public void bindData(WeakReference<Activity> weakReference,ApkInfoHelper.ApkInfo apkInfo) {
        this.apkInfo = apkInfo;
        this.activityRef = weakReference;
    }
    /**
     * The size is in the TextView default unit, scaled pixels, and applies to all three links.
     */
    public void setTextSize(int size){
        privacyTextView.setTextSize(size);
        limitsTextView.setTextSize(size);
        introduceView.setTextSize(size);
    }
    /**
     * color is a resource id; the three links and both divider lines all get the same color.
     */
    public void setThemeColor(int color){
        privacyTextView.setTextColor(getResources().getColor(color));
        limitsTextView.setTextColor(getResources().getColor(color));
        introduceView.setTextColor(getResources().getColor(color));
        line1View.setBackgroundColor(getResources().getColor(color));
        line2View.setBackgroundColor(getResources().getColor(color));
    }
}
