/*
 * Lets the user edit a share text and optionally attach an image before sending it. Douban posts
 * go through ShareSDK and everything else through WeiboShareHelper2, chosen by the platform name
 * in the intent. start packs the content, an image path or URL, the platform name and an attach
 * flag; readIntent unpacks them. initViews then hides the attach checkbox, shows it, or starts
 * downloading the image. Pressing the send menu sets shareRequested and calls share, unless a
 * flagged download is still pending; in that case the download callback calls share when it
 * completes.
 */
package com.sybevik.jianshu.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import cn.sharesdk.douban.Douban;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.sybevik.jianshu.BaseActivity2;
import com.sybevik.jianshu.auth.AuthUtils;
import com.sybevik.jianshu.util.ToastUtil;
import com.sybevik.jianshu.util.KeyboardUtils;
import com.sybevik.jianshu.util.FileUtils;
import com.sybevik.jianshu.util.LogUtil;
import com.sybevik.jianshu.widget.TitlebarFragment;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.obrovan.haruki.R;
import com.sina.weibo.sdk.exception.WeiboException;

import cz.msebera.android.httpclient.Header;

import haruki.jianshu.com.lib_share.weibo.WeiboShareHelper2;

import java.io.File;
import java.util.HashMap;

public class ShareEditActivity extends BaseActivity2 {
    private EditText contentEdit;
    private CheckBox attachCheck;
    private String content;
    private String imageUrl;
    private boolean imageDownloaded;
    private File imageFile;
    private String platformName;
    /**
     * Set by the send menu so the download completion callback knows the user already pressed send
     * while the image was still loading.
     */
    boolean shareRequested;
    /**
     * From the "boo" extra. When true, imageUrl is downloaded to imageFile and that local file is
     * attached; otherwise imageUrl itself is passed to the platform.
     */
    private boolean attachLongWeibo;
    /**
     * Created on the first menu click. share() runs only after such a click, either directly or
     * through shareRequested, so the ShareSDK listener can always post to it.
     */
    private Handler handler;
    TitlebarFragment.OnTitlebarClickListener titlebarClickListener =
            new TitlebarFragment.OnTitlebarClickListener() {
                @Override
                public boolean onClick(View v) {
                    return false;
                }

                @Override
                public void onMenuClick(View v, int menuId) {
                    if (handler == null) {
                        handler = new Handler();
                    }
                    switch (menuId) {
                        case R.id.menu_share:
                            shareRequested = true;
                            // Holds back the send while the required image is still downloading;
                            // shareRequested stays true, so the download callback sends later.
                            if (attachLongWeibo && attachCheck.isChecked() && !imageDownloaded) {
                                return;
                            } else {
                                share();
                            }
                            break;
                    }
                }
    };

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentLayout(R.layout.activity_share_edit);
        readIntent();
        // readIntent has already called finish; returning here skips the view setup, which would
        // dereference the null content.
        if (content == null) {
            return;
        }
        initViews();
        setupTitlebar();
    }

    @Override
    protected void onDestroy() {
        // Hides the keyboard before the base class tears down the activity.
        KeyboardUtils.hideSoftInput(this);
        super.onDestroy();
    }

    @Override
    protected void initViews() {
        super.initViews();
        contentEdit = (EditText) findViewById(R.id.edit_share_content);
        attachCheck = (CheckBox) findViewById(R.id.check_attach_long_weibo);
        contentEdit.setText(content);
        // Places the cursor at the end of the prefilled text.
        contentEdit.setSelection(content.length());
        // There are three cases: with no image, the box is hidden and unchecked; with the attach
        // flag, a download starts; otherwise the box only gets its label.
        if (imageUrl == null || imageUrl.equals("")) {
            attachCheck.setChecked(false);
            attachCheck.setVisibility(View.GONE);
        } else if (attachLongWeibo) {
            downloadImage();
        } else {
            attachCheck.setText(R.string.attach_image);
        }
        titlebar.setTitle("分享到" + AuthUtils.getPlatformName(platformName));
    }

    private void setupTitlebar() {
        titlebar.addTextMenu("发送",R.id.menu_share);
        titlebar.setOnTitlebarClickListener(titlebarClickListener);
    }

    private void downloadImage() {
        // The file is named after the decimal hashCode of imageUrl, which may be negative, for
        // example "-12345.jpg". An existing file with that name is reused without downloading.
        imageFile = new File(FileUtils.getDirPath("article_capture") + File.separator
                + imageUrl.hashCode() + ".jpg");
        if (!imageFile.exists()) {
            AsyncHttpClient client = new AsyncHttpClient();
            LogUtil.d(this, "image_url = " + imageUrl);
            client.a(imageUrl, new FileAsyncHttpResponseHandler(imageFile) {
                @Override
                public void a() {
                    super.a();
                }

                @Override
                public void onSuccess(int i, Header[] headers,
                                      File file) {
                    LogUtil.d(ShareEditActivity.this, "download onSuccess");
                }

                @Override
                public void onFailure(int i, Header[] headers,
                                      Throwable throwable, File file) {
                    LogUtil.d(ShareEditActivity.this, "download onFailure");
                    // Deleting the partial file and nulling imageFile makes share() skip the
                    // attachment, because each use checks imageFile for null first.
                    imageFile.delete();
                    imageFile = null;
                }

                @Override
                public void b() {
                    super.b();
                    LogUtil.d(ShareEditActivity.this, "download onCancel");
                    // Clears the file in the same way as onFailure, so share() sends without an
                    // attachment.
                    imageFile.delete();
                    imageFile = null;
                }

                @Override
                public void c() {
                    super.c();
                    LogUtil.d(ShareEditActivity.this, "download onFinish");
                    // Unblocks the send menu. If send was pressed while waiting and the box is
                    // still checked, it shares now.
                    imageDownloaded = true;
                    if (shareRequested && attachCheck.isChecked() && attachLongWeibo) {
                        share();
                    }
                }
            });
        } else {
            imageDownloaded = true;
            LogUtil.d(this, "path : " + imageFile);
        }
    }

    private void share() {
        // A checked box with an existing file of 3,000,000 bytes or more blocks the send on any
        // platform; only a toast is shown and the screen stays open.
        if (attachCheck.isChecked()&&imageFile!=null&&imageFile.exists()&&imageFile.length() >= 3000000) {
            ToastUtil.show(this, R.string.img_over_size, Toast.LENGTH_SHORT);
        } else if (platformName.equalsIgnoreCase(Douban.NAME)) {
            cn.sharesdk.framework.Platform plat = ShareSDK.getPlatform(Douban.NAME);
            Douban.ShareParams sp = new Douban.ShareParams();
            sp.setText(contentEdit.getText().toString());
            if (attachCheck.isChecked()) {
                if (attachLongWeibo) {
                    if (imageFile!=null&&imageFile.exists()) {
                        if (platformName.equals(cn.sharesdk.douban.Douban.NAME)) {
                            if (imageFile.length() >= 3000000) {
                                ToastUtil.show(this, "图片过大", -1);
                            } else {
                                LogUtil.d(this, "=========attach img=========");
                                sp.setImagePath(imageFile.getAbsolutePath());
                            }
                        } else {
                            LogUtil.d(this, "=========attach img=========");
                            sp.setImagePath(imageFile.getAbsolutePath());
                        }
                    }
                } else {
                    // The "http" prefix check also matches https. Anything else, such as the local
                    // JPEG path ShareCommnetActivity passes, is sent as a file path.
                    if (imageUrl.startsWith("http") || imageUrl.startsWith("https")) {
                        sp.setImageUrl(imageUrl);
                    } else {
                        LogUtil.d("MSG", "setImagePath " + imageUrl);
                        sp.setImagePath(imageUrl);
                    }
                }
            }
            // 当前分享是非运行在主线程，所以需要切回主线程弹出Toast
            plat.setPlatformActionListener(new PlatformActionListener() {
                @Override
                public void onComplete(final cn.sharesdk.framework.Platform plat, int action, HashMap<String, Object> res) {
                    //分享成功的回调
                    LogUtil.d(ShareEditActivity.this, "onComplete:" + res.toString());
                    final String msg = AuthUtils.getPlatformName(plat.getName()) + "分享成功";
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.show(ShareEditActivity.this, msg, Toast.LENGTH_SHORT);
                        }
                    });
                }

                @Override
                public void onError(final cn.sharesdk.framework.Platform plat, int action, Throwable t) {
                    //分享失败的回调
                    LogUtil.e(ShareEditActivity.this, "onError:" + action);
                    t.printStackTrace();
                    final String msg = AuthUtils.getPlatformName(plat.getName()) + "分享失败";
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.show(ShareEditActivity.this, msg, Toast.LENGTH_SHORT);
                        }
                    });
                }

                @Override
                public void onCancel(cn.sharesdk.framework.Platform plat, int action) {
                    //分享取消的回调
                    LogUtil.d(ShareEditActivity.this, "onCancel:" + action);
                }
            });
            // The screen finishes as soon as the params are handed over, without waiting for the
            // listener; the result only shows as a toast.
            plat.share(sp);
            finish();
        } else {
            if (!attachCheck.isChecked()) {
                // Clearing the field sends text only. Because the field is cleared, a later send
                // from this screen also goes without an image.
                imageUrl = null;
            }
            // The screen closes only on success; after an error or a cancel it stays open so the
            // user can edit and send again.
            WeiboShareHelper2.getInstance().share(this, contentEdit.getText().toString(), imageUrl, new WeiboShareHelper2.WeiboShareListener(){

                @Override
                public void onSuccess() {
                    ToastUtil.show(ShareEditActivity.this, R.string.share_success, Toast.LENGTH_SHORT);
                    finish();
                }

                @Override
                public void onError(WeiboException e) {
                    ToastUtil.show(ShareEditActivity.this, R.string.share_error, Toast.LENGTH_LONG);
                }

                @Override
                public void onCancel() {
                    ToastUtil.show(ShareEditActivity.this, R.string.auth_cancle, Toast.LENGTH_SHORT);
                }
            });
        }
    }

    private void readIntent() {
        Intent intent = getIntent();
        content = intent.getStringExtra("key_data");
        imageUrl = intent.getStringExtra("key_url");
        platformName = intent.getStringExtra("key_data2");
        // The flag defaults to false, so callers that omit it get the direct imageUrl behavior.
        attachLongWeibo = intent.getBooleanExtra("boo", false);
        if (content == null) {
            finish();
        }
    }

    /**
     * Writes the same keys that readIntent reads. The flag is stored under "boo", and the platform
     * name under "key_data2" is compared against Douban.NAME in share.
     */
    public static void start(Context context, String content, String imageUrl, String platform, boolean attach_longWeibo) {
        Intent intent = new Intent(context, ShareEditActivity.class);
        intent.putExtra("key_data", content);
        intent.putExtra("key_url", imageUrl);
        intent.putExtra("key_data2", platform);
        intent.putExtra("boo", attach_longWeibo);
        context.startActivity(intent);
    }

}
