/*
 * Builds a profile card for the signed-in user and lets them share it as an image. The card holds
 * a QR code of the user's profile URL, their nickname, avatar, and word and like counts. onCreate
 * fills the card from the session user and then refreshes the counts from a profile request; the
 * share button is wired only when a session user exists. Sharing draws the card container into a
 * bitmap, writes it as a JPEG to a capture file chosen at creation, copies it to the gallery and
 * hands the file to a share dialog. start opens the screen only when logged in and otherwise posts
 * the common login route.
 */
package com.sybevik.jianshu.ui.user.userinfo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.sybevik.jianshu.common.AppContext;
import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity;
import com.sybevik.jianshu.common.util.DeviceUiUtils;
import com.sybevik.jianshu.common.util.ImageFileUtils;
import com.sybevik.jianshu.common.util.ViewUtils;
import com.sybevik.jianshu.common.util.QrCodeUtils;
import com.sybevik.jianshu.common.view.rounded_imageview.RoundedImageView;
import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.models.CommonUser;
import com.sybevik.jianshu.core.http.models.UserRB;
import com.sybevik.jianshu.core.user.UserSessionManager;
import com.sybevik.jianshu.core.utils.LoginChecker;
import com.sybevik.jianshu.jsuser.R;
import com.sybevik.jianshu.ui.sharecontent.ShareMyQRCodeContentImp;
import com.bumptech.glide.Glide;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import haruki.jianshu.com.jsshare.share.ShareController;
import haruki.jianshu.com.jsshare.share.ShareDialog;
import haruki.jianshu.com.jsshare.share.ShareItem;
import haruki.jianshu.com.jsshare.share.ShareItemFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import jianshu.foundation.bus.BusinessBus;
import jianshu.foundation.util.ImageUrlUtil;

public class MyQRCardActivity extends BaseJianShuActivity implements View.OnClickListener {

  /**
   * The view whose drawn pixels become the shared image.
   */
  private ViewGroup cardContainer;
  /**
   * Named "<current millis>.jpg" once per activity, so repeated shares from the same screen
   * overwrite one file; it stays null when there is no session user, but then sharing is never
   * wired.
   */
  private File imageFile;
  /**
   * Converted from dp to pixels once, when the class is loaded.
   */
  private static final int QR_SIZE = DeviceUiUtils.dpToPx(100);
  private static final int AVATAR_SIZE = DeviceUiUtils.dpToPx(85);

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_my_qr_code);
    DeviceUiUtils.setTranslucentStatusBar(this);
    cardContainer = findViewById(R.id.my_card_container);
    ImageView qrCodeView = findViewById(R.id.iv_qrcode);
    CommonUser currentUser = UserSessionManager.getInstance().getCurrentUser();
    if (currentUser != null) {
      findViewById(R.id.tv_share).setOnClickListener(this);
      imageFile = ImageFileUtils.getCaptureFile(System.currentTimeMillis() + ".jpg");
      String personUrl = String.format("https://www.notes.example/u/%s", currentUser.slug);
      qrCodeView.setImageBitmap(QrCodeUtils.encodeQrCode(personUrl, QR_SIZE, QR_SIZE));
      ((TextView) findViewById(R.id.tv_name)).setText(currentUser.getNickname());
      // The session's counts are shown at once and then replaced by loadUserStats when the profile
      // request succeeds.
      String words =
          AppContext.getContext().getString(R.string.word_like_count, currentUser.total_wordage,
              currentUser.total_likes_received);
      TextView statsView = findViewById(R.id.tv_write_count);
      statsView.setText(words);
      RoundedImageView avatar = findViewById(R.id.iv_avatar);
      // The fitted URL asks for an image near the avatar's pixel size; centerCrop fills the round
      // view and dontAnimate skips the fade-in.
      com.bumptech.glide.RequestBuilder<android.graphics.drawable.Drawable> request = Glide.with(this)
          .load(ImageUrlUtil.fittedImageUrl(currentUser.getAvatar(), AVATAR_SIZE, AVATAR_SIZE));

      request.centerCrop();
      request.dontAnimate();
      request.into(avatar);
      loadUserStats(currentUser.slug, statsView);
    }
    findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
      @Override @SensorsDataInstrumented public void onClick(View v) {
        finish();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
      }
    });
  }

  @Override @SensorsDataInstrumented public void onClick(View v) {
    // A rapid repeat click is still reported to the tracker but opens no dialog.
    if (ViewUtils.isRapidClick()) {
      SensorsDataAutoTrackHelper.trackViewOnClick(v);
      return;
    }
    if (v.getId() == R.id.tv_share) {
      showShareDialog();
    }
    SensorsDataAutoTrackHelper.trackViewOnClick(v);
  }

  @Override protected void onDestroy() {
    super.onDestroy();
  }

  /**
   * Failures only go to the default handler, so the session counts stay on screen; a success is
   * applied only while the activity is still active.
   */
  private void loadUserStats(String slug, final TextView statsView) {
    ApiManager.getInstance().getUserProfile(slug, new DefaultHttpCallback<UserRB>() {

      @Override public void onFailure(int code, String message) {
        super.onFailure(code, message);
      }

      @Override public void onSuccess(UserRB userRB) {
        if (MyQRCardActivity.this.isActive()) {
          String words =
              AppContext.getContext().getString(R.string.word_like_count, userRB.total_wordage,
                  userRB.total_likes_received);
          statsView.setText(words);
        }
      }
    });
  }

  /**
   * Draws the view at its current laid-out size with 4 bytes per pixel, so a 1000 by 1500 card
   * needs 6,000,000 bytes. A zero width or height makes createBitmap throw.
   */
  public Bitmap captureView(ViewGroup view) {
    Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
    Canvas c = new Canvas(bitmap);
    view.draw(c);
    return bitmap;
  }

  /**
   * Returns the written file, or null when anything throws, including the bitmap failure above.
   * Try-with-resources closes the stream before the gallery copy, so the full JPEG (quality 95) is
   * on disk when it is copied.
   */
  private File saveCardImage(){
    try {
      final Bitmap bmp = captureView(cardContainer);
      if (null != bmp) {
        try (FileOutputStream out = new FileOutputStream(imageFile)) {
          bmp.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        ImageFileUtils.saveImageToGallery(imageFile.getAbsolutePath(), this);
        return imageFile;
      }
    } catch (Throwable e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * The card is saved on the calling thread before the dialog opens. When saving fails, the share
   * content gets an empty path and the image provider returns null.
   */
  private void showShareDialog() {
    List<ShareItem> items = ShareItemFactory.getItemsWithoutSave();
    ShareMyQRCodeContentImp shareContentImp = new ShareMyQRCodeContentImp();
    File file = saveCardImage();
    shareContentImp.setImage(file != null ? file.getPath():"");
    final ShareDialog shareDialog = ShareDialog.newInstance();
    shareDialog.setItems(items);
    shareDialog.setShareContent(shareContentImp);

    shareDialog.setShareListener(this, new ShareController.ImageProvider() {
      @Override public File createImage() {
        return file;
      }
    });
    shareDialog.show(this);
  }

  /**
   * Callers that are not logged in get the login route instead of this screen.
   */
  public static void start(Context context) {
    if (LoginChecker.isLoggedIn()) {
      Intent starter = new Intent(context, MyQRCardActivity.class);
      context.startActivity(starter);
    } else {
      BusinessBus.post(context, "login/callCommonLoginActivity");
    }
  }
}
