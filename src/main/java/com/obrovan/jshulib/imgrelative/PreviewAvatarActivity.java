/*
 * Shows one avatar image in a zoomable view and closes when the view or the screen behind it is
 * tapped. start() puts the image URL in the "avatar" extra and fades the screen in. onCreate sets
 * the layout, reads that extra, and then calls initView. initView picks the GIF or the bitmap
 * loader based on the URL. Both loaders share the progress dialog field, show a placeholder, keep
 * the original download in Glide's disk cache and dismiss the dialog when the load succeeds or
 * fails. finish() fades out to match the entry.
 */
package com.obrovan.jshulib.imgrelative;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity;
import com.sybevik.jianshu.common.widget.PinchImageView.PinchImageView;
import com.sybevik.jianshu.common.widget.dialogs.CancelableProgressDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.obrovan.jshulib.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class PreviewAvatarActivity extends BaseJianShuActivity {
    /**
     * Set only by getDataFromIntent; when it is null or empty, initView loads nothing and never
     * shows the dialog.
     */
    private String avatarUrl;
    /**
     * Created in initView before any load starts; the load callbacks still null-check it before
     * dismissing.
     */
    private CancelableProgressDialog loadingDialog;

    /**
     * Builds a Glide bitmap request bound to this activity's lifecycle, so the load is cleared
     * when the activity is destroyed.
     */
    private void loadBitmap(String source, PinchImageView mView) {
        RequestBuilder<Bitmap> glideRequest = Glide
                .with(this)
                .asBitmap()
                .load(source);
        glideRequest.placeholder(R.drawable.image_list);
        glideRequest.listener(new RequestListener<Bitmap>() {

            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                // Returning false leaves failure handling to Glide instead of marking it consumed
                // here.
                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                // Returning false lets Glide go on to set the decoded bitmap on the view;
                // returning true would leave the view on the placeholder.
                return false;
            }
        });
        // DATA keeps the original downloaded data on disk rather than a resized copy, so the
        // zoomable view works from full-size bytes.
        glideRequest.diskCacheStrategy(DiskCacheStrategy.DATA);
        // into() starts the request; the placeholder shows until the resource is ready or the load
        // fails.
        glideRequest.into(mView);
    }

    /**
     * Must run before initView, which reads avatarUrl to decide whether to load anything.
     */
    private void getDataFromIntent() {
        Intent data = getIntent();
        avatarUrl = data.getStringExtra("avatar");
    }

    @Override
    public void finish() {
        super.finish();
        // Applied right after super.finish() so closing uses the same fade pair that start() uses
        // when opening.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void initView() {
        // Tapping the area around the image closes the preview.
        findViewById(R.id.root_preview_avatar).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                finish();
                // finish() only schedules the close, so the tap is still recorded after it is
                // called.
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        PinchImageView photo_avatar = (PinchImageView) findViewById(R.id.photo_avatar);
        photo_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        // The dialog is shown only when a load starts. Only the load callbacks dismiss it.
        loadingDialog = new CancelableProgressDialog(this);

        // A null or empty URL leaves the placeholder-less view empty and the dialog unshown.
        if (!TextUtils.isEmpty(avatarUrl)) {
            loadingDialog.show();
            // The test matches ".gif" anywhere in the string and is case-sensitive; for example,
            // "a.gif?w=100" takes the GIF path, while "a.GIF" goes to the bitmap loader.
            if (avatarUrl.contains(".gif")) {
                loadGif(avatarUrl, photo_avatar);
            } else {
                loadBitmap(avatarUrl, photo_avatar);
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_preview_avatar);
        // The extra must be read before initView runs, because initView uses it to choose and
        // start the load.
        getDataFromIntent();
        initView();
    }

    @Override
    protected boolean isOverrideDefaultTransition() {
        return false;
    }

    public static void start(Activity activity, String avatar) {
        Intent intent = new Intent(activity, PreviewAvatarActivity.class);
        // Uses the same key that getDataFromIntent reads; passing a null avatar opens the screen
        // with nothing loaded.
        intent.putExtra("avatar", avatar);
        activity.startActivity(intent);
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Animated counterpart of loadBitmap. The dialog is dismissed on both the success and the
     * failure path.
     */
    private void loadGif(String source, PinchImageView mView) {
        // asGif decodes the source as an animated drawable; data that is not a GIF fails to
        // decode, and onLoadFailed then closes the dialog.
        RequestBuilder<GifDrawable> glideRequest = Glide
                .with(this)
                .asGif()
                .load(source);
        glideRequest.placeholder(R.drawable.image_list);
        glideRequest.listener(new RequestListener<GifDrawable>() {
            @Override
            public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {

                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                return false;
            }

            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                return false;
            }

        });
        // Uses the same disk-cache choice as the bitmap path, so the original bytes are kept on
        // disk.
        glideRequest.diskCacheStrategy(DiskCacheStrategy.DATA);
        glideRequest.into(mView);
    }

}
