/*
 * Shows an editable share screen and posts its text, with an optional image, through
 * WeiboShareHelper. launch puts the content, image URL and platform name into intent extras.
 * onCreate reads them, builds the views, then builds the title bar, whose send item calls share().
 * share hides the title bar while the request runs; a cancel or error shows it again, and success
 * shows a toast and closes the screen.
 */
package com.sybevik.jianshu.support.share;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.sybevik.jianshu.R;
import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity;
import com.sybevik.jianshu.common.base.fragment.TitlebarFragment;
import com.sybevik.jianshu.common.glide.ImageLoader;
import com.sybevik.jianshu.common.util.DeviceUiUtils;
import com.sybevik.jianshu.common.util.SafeToast;
import com.sina.weibo.sdk.exception.WeiboException;

import haruki.jianshu.com.jsshare.weibo.WeiboShareHelper;

public class ShareEditActivity extends BaseJianShuActivity {

    private EditText editContent;
    private ImageView mShareImage;
    private CheckBox attachImg;

    private String content;
    private String imgUrl;
    private String platName;
    /**
     * The only platform name that mapPlatToShowName maps to a display name.
     */
    private static final String Douban = "Douban";
    boolean isSend;
    private Handler handler;

    TitlebarFragment.MenuClickListener titlebarClickListener = new TitlebarFragment.MenuClickListener() {
        @Override
        public boolean onClick(View view) {
            return false;
        }

        @Override
        public void onMenuClick(View view, int id) {
            if (handler == null) {
                handler = new Handler();
            }
            // Only the share menu id starts a send; any other id does nothing.
            if (id == R.id.menu_share) {
                isSend = true;
                share();
            }
        }
    };

    private void getDataFromIntent() {
        Intent intent = getIntent();
        content = intent.getStringExtra("KEY_DATA");
        imgUrl = intent.getStringExtra("KEY_URL");
        platName = intent.getStringExtra("KEY_DATA2");
        // finish() only schedules the close, so onCreate still runs initView and initTitlebar;
        // initView treats the null content as empty because TextUtils.isEmpty(null) is true.
        if (content == null) {
            finish();
        }
    }

    private void initTitlebar() {
        titlebarFragment.addTextMenuItemWithText("发送", R.id.menu_share);
        titlebarFragment.setOnMenuClickListener(titlebarClickListener);
        // platName must be non-null here, because mapPlatToShowName calls equals on it.
        titlebarFragment.setTitleText("分享到" + mapPlatToShowName(platName));
    }

    /**
     * The extra keys must match the ones getDataFromIntent reads: KEY_DATA for content, KEY_URL
     * for the image, KEY_DATA2 for the platform.
     */
    public static void launch(Context context, String content, String imgUrl, String platName) {
        Intent intent = new Intent(context, ShareEditActivity.class);
        intent.putExtra("KEY_DATA", content);
        intent.putExtra("KEY_URL", imgUrl);
        intent.putExtra("KEY_DATA2", platName);
        context.startActivity(intent);
    }

    /**
     * Only an exact "Douban" gives "豆瓣"; any other name gives "", so the title is just the prefix.
     * A null name throws NullPointerException.
     */
    public static String mapPlatToShowName(String name) {
        String showName = "";
        if (name.equals(Douban)) {
            showName = "豆瓣";
        }
        return showName;
    }

    private void share() {
        // Hiding the title bar also hides the send item until a callback shows it again; on
        // success the activity finishes instead.
        titlebarFragment.setTitleRootVisibility(View.GONE);
        // Cases: imgUrl empty passes that empty value on unchanged; imgUrl set and box ticked
        // passes imgUrl; imgUrl set and box unticked passes null, so no image is sent.
        String shareImgUrl = TextUtils.isEmpty(imgUrl) || attachImg.isChecked() ? imgUrl : null;
        // Sends the text as edited by the user, not the original content extra.
        WeiboShareHelper.share(this, editContent.getText().toString(), shareImgUrl, new WeiboShareHelper.ShareCallback() {
            @Override
            public void onSuccess() {
                SafeToast.showResId(ShareEditActivity.this, R.string.share_success);
                ShareEditActivity.this.finish();
            }

            @Override
            public void onAuthCancel() {
                if (titlebarFragment != null) {
                    titlebarFragment.setTitleRootVisibility(View.VISIBLE);
                }
                SafeToast.showResId(ShareEditActivity.this, R.string.auth_cancle);
            }

            @Override
            public void onError(WeiboException e) {
                if (titlebarFragment != null) {
                    titlebarFragment.setTitleRootVisibility(View.VISIBLE);
                }
                // Every WeiboException shows this same message, whatever its cause.
                SafeToast.showLong(ShareEditActivity.this, "分享失败,请安装微博App客户端！");
            }
        });
    }

    @Override
    protected void initView() {
        super.initView();
        editContent = (EditText) findViewById(com.obrovan.haruki.R.id.edit_share_content);
        mShareImage = (ImageView) findViewById(com.obrovan.haruki.R.id.share_image);
        attachImg = (CheckBox) findViewById(com.obrovan.haruki.R.id.check_attach_long_weibo);

        // The image and its checkbox, ticked, appear only when an image URL was passed. The text
        // box is hidden when content is empty.
        mShareImage.setVisibility(TextUtils.isEmpty(imgUrl) ? View.GONE : View.VISIBLE);
        attachImg.setVisibility(TextUtils.isEmpty(imgUrl) ? View.GONE : View.VISIBLE);
        // Ticked by default, so the image is attached unless the user unticks it.
        attachImg.setChecked(true);
        editContent.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);

        if (!TextUtils.isEmpty(content)) {
            editContent.setText(content);
            // Puts the cursor after the prefilled text.
            editContent.setSelection(content.length());
        }
        if (!TextUtils.isEmpty(imgUrl)) {
            ImageLoader.loadImageDefaultPlaceholder(imgUrl, mShareImage);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView looks up views. getDataFromIntent must run before
        // initView, which reads content and imgUrl, and before initTitlebar, which reads platName.
        setContentViewWithTitlebar(com.obrovan.haruki.R.layout.activity_share_edit);
        getDataFromIntent();
        initView();
        initTitlebar();
    }

    @Override
    protected void onDestroy() {
        // Hides the soft keyboard before the base teardown runs.
        DeviceUiUtils.hideKeyboard(this);
        super.onDestroy();
    }
}
