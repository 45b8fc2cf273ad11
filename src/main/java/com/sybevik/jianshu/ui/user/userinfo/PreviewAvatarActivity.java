/*
 * Shows one avatar image full screen from a URL passed in the launching intent, and closes when
 * tapped. start puts the URL in the "avatar" extra and fades the screen in. onCreate copies that
 * extra into avatarUrl before initView, which picks a GIF or bitmap Glide request from the URL and
 * shows a loading dialog that either request listener dismisses. finish applies the same fade
 * pair, so closing matches opening.
 */
package com.sybevik.jianshu.ui.user.userinfo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity;
import com.sybevik.jianshu.common.widget.PinchImageView.PinchImageView;
import com.sybevik.jianshu.common.widget.dialogs.LoadingDialog;
import com.sybevik.jianshu.jsuser.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class PreviewAvatarActivity extends BaseJianShuActivity {
    private String avatarUrl;
    private LoadingDialog loadingDialog;

    /**
     * The URL goes under the "avatar" key, the same key readAvatarExtra reads, so the two must
     * change together. A null or empty URL still opens the screen but loads nothing.
     */
    public static void start(Activity activity, String avatar) {
        Intent intent = new Intent(activity, PreviewAvatarActivity.class);
        intent.putExtra("avatar", avatar);
        activity.startActivity(intent);
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_preview_avatar);
        // The extra must be read before initView, because initView decides from avatarUrl whether
        // to load at all and which decoder to use.
        readAvatarExtra();
        initView();
    }

    @Override
    protected void initView() {
        View rootView = findViewById(R.id.root_preview_avatar);
        // A tap on the backdrop or on the image itself closes the preview; in each handler the
        // analytics call comes after finish.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        final PinchImageView photoView = (PinchImageView) findViewById(R.id.photo_avatar);
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // The dialog is always created here, so the listener null checks pass once a load starts,
        // but it is only shown when a load is actually issued.
        loadingDialog = new LoadingDialog(this);
        if (!TextUtils.isEmpty(avatarUrl)) {
            loadingDialog.show();
            // Any URL containing ".gif" anywhere, for example "a.gif?w=200", takes the GIF path;
            // every other URL is decoded as a still bitmap.
            if (avatarUrl.contains(".gif")) {
                loadGif(avatarUrl, photoView);
            } else {
                loadImage(avatarUrl, photoView);
            }
        }

    }

    /**
     * Both callbacks only dismiss the loading dialog and return false, so Glide still applies the
     * result or the failure to the target itself. DiskCacheStrategy.DATA keeps the downloaded
     * source bytes on disk rather than decoded variants.
     */
    private void loadGif(String gifUrl, PinchImageView photoView) {
        Glide.with(this)
                 .asGif()
         .load(gifUrl)
         .placeholder(R.drawable.image_list)//加载中显示的图片,不设置的话会是一片空白
         .listener(new RequestListener<GifDrawable>() {
             @Override
             public boolean onLoadFailed(GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                 if (loadingDialog != null) {
                     loadingDialog.dismiss();
                 }
                 return false;
             }//异常处理

             @Override
             public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target,
                                            DataSource dataSource, boolean
                                                    isFirstResource) {
                 if (loadingDialog != null) {
                     loadingDialog.dismiss();
                 }
                 return false;
             }
         })
         .diskCacheStrategy(DiskCacheStrategy.DATA)
         .into(photoView);
    }

    /**
     * Same request shape as loadGif but decoded as a Bitmap, so an animated image whose URL lacks
     * ".gif" shows only one frame.
     */
    private void loadImage(String imgUrl, PinchImageView photoView) {
        Glide.with(this)
                 .asBitmap()
         .load(imgUrl)
         .placeholder(R.drawable.image_list)//加载中显示的图片,不设置的话会是一片空白
         .listener(new RequestListener<Bitmap>() {
             @Override
             public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                 if (loadingDialog != null) {
                     loadingDialog.dismiss();
                 }
                 return false;
             }//异常处理

             @Override
             public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target,
                                            DataSource dataSource, boolean
                                                    isFirstResource) {
                 if (loadingDialog != null) {
                     loadingDialog.dismiss();
                 }
                 return false;
             }
         })
         .diskCacheStrategy(DiskCacheStrategy.DATA)
         .into(photoView);
    }

    private void readAvatarExtra() {
        avatarUrl = getIntent().getStringExtra("avatar");
    }

    @Override
    protected boolean isOverrideDefaultTransition() {
        return false;
    }

    /**
     * The fade pair is set after super.finish so that it replaces the default exit animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
