/*
 * Shows a dialog with the details of an app offered by an ad, read from an AdsModel, and closes
 * itself when its content area is tapped. The constructor shows the dialog at once if the activity
 * is still alive. Showing runs onCreate, which inflates the layout and then calls initView to find
 * the text views, fill them and attach the click listener. Tapping outside the dialog also cancels
 * it.
 */
package com.welvodor.overseas.ad.impl.bradsdk.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.welvodor.overseas.R;
import com.welvodor.overseas.ad.impl.bradsdk.model.AdsModel;

public class BRPrivateDialog extends BRADCustomDialog implements View.OnClickListener {

    private final Activity mActivity;
    private final AdsModel mAdsModel;

    private TextView mPackageNameView;
    private TextView mAppNameView;
    private TextView mPublisherView;
    private TextView mAppVersionView;
    private TextView mPackageSizeView;
    private TextView mPermissonView;
    private TextView mPrivacyUrlView;
    private View mView;

    /**
     * show() is called from the constructor, so callers get a dialog that is already visible. If
     * the activity is finishing or destroyed, nothing is shown and onCreate never runs.
     */
    public BRPrivateDialog(Activity activity, AdsModel adsModel) {
        super(activity);
        mActivity = activity;
        mAdsModel = adsModel;
        if (!activity.isFinishing() && !mActivity.isDestroyed()) {
            show();
        }
    }

    @SuppressLint("SetTextI18n")
    private void initView() {
        mPackageNameView = findViewById(R.id.mPackageNameView);
        mAppNameView = findViewById(R.id.mAppNameView);
        mPublisherView = findViewById(R.id.mPublisherView);
        mAppVersionView = findViewById(R.id.mAppVersionView);
        mPackageSizeView = findViewById(R.id.mPackageSizeView);
        mPermissonView = findViewById(R.id.mPermissonView);
        mPrivacyUrlView = findViewById(R.id.mPrivacyUrlView);
        mView = findViewById(R.id.rl_content);
        // Each field is written only when its value is present (non-empty text, or a size above
        // zero). A missing value leaves the text the layout gives that view.
        if (!TextUtils.isEmpty(mAdsModel.getPackageName())) {
            mPackageNameView.setText("下载应用包名: " + mAdsModel.getPackageName());
        }
        if (!TextUtils.isEmpty(mAdsModel.getAppName())) {
            mAppNameView.setText("下载应用名: " + mAdsModel.getAppName());
        }
        if (!TextUtils.isEmpty(mAdsModel.getPublisher())) {
            mPublisherView.setText("App开发商名称: " + mAdsModel.getPublisher());
        }
        if (!TextUtils.isEmpty(mAdsModel.getAppVersion())) {
            mAppVersionView.setText("App版本号: " + mAdsModel.getAppVersion());
        }
        // The size is printed as a raw byte count: 2048 shows as 2048, with no conversion to a
        // larger unit.
        if (mAdsModel.getPackageSize() > 0) {
            mPackageSizeView.setText("App下载包大小，单位byte: " + mAdsModel.getPackageSize());
        }
        if (!TextUtils.isEmpty(mAdsModel.getPermisson())) {
            mPermissonView.setText("App权限列表: " + mAdsModel.getPermisson());
        }
        // Only the presence of a privacy URL is checked. The text set here is a fixed label, and
        // the URL value itself is not displayed.
        if (!TextUtils.isEmpty(mAdsModel.getPrivacyUrl())) {
            mPrivacyUrlView.setText("App隐私声明链接: 隐私声明链接");
        }
        setListener();
    }

    private void setListener() {
        mView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the content container has this listener, so its taps are what dismiss the dialog.
        if (view.getId() == R.id.rl_content) {
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.br_ad_dialog_private);
        // initView must run after setContentView, because findViewById only finds views in the
        // inflated layout.
        initView();
        setCanceledOnTouchOutside(true);
    }
}
