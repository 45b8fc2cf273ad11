/*
 * Lets the user edit share text before posting it to Weibo, with an option to attach an image.
 * start packs the default text, image URL, platform name and initial checkbox state into the
 * intent. onCreate adds the title bar share button, binds the views and then prefills them from
 * those extras. Pressing share with empty text shows a toast. Otherwise the text, plus the image
 * URL only when the box is checked, goes to the Weibo share helper and the screen closes at once,
 * leaving the listener's toasts to report the result.
 */
package com.sybevik.jianshu.sharing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.sybevik.jianshu.BaseActivity2;
import com.sybevik.jianshu.util.ToastUtil;
import com.sybevik.jianshu.widget.TitlebarFragment;
import com.obrovan.haruki.R;
import com.sina.weibo.sdk.exception.WeiboException;

import haruki.jianshu.com.lib_share.weibo.WeiboShareHelper2;

/**
 * 提供第三方分享编辑的页面
 */
public class SharingEditorActivity extends BaseActivity2 {

    private EditText contentEdit;
    private CheckBox attachPictureCheck;

    /**
     * 启动页面
     *
     * @param context
     * @param sharingTxt    分享的默认内容
     * @param imgUrl        分享的图片URL
     * @param platName      分享的第三方平台名称
     * @param alsoSharePic  “带图片”选项的初始勾选状态
     */
    public static void start(Context context, String sharingTxt, String imgUrl, String platName, boolean alsoSharePic){
        Intent intent = new Intent(context, SharingEditorActivity.class);
        intent.putExtra("txt", sharingTxt);
        intent.putExtra("imgUrl", imgUrl);
        intent.putExtra("platName", platName);
        intent.putExtra("alsoSharePicture", alsoSharePic);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_share_edit);
        initTitlebar();
        initViews();
        fillFromIntent();
    }

    private void initTitlebar() {
        // When the base class provides no title bar fragment, no share menu is added and the
        // screen offers no way to share.
        if(titlebarFragment != null){
            titlebarFragment.addIconMenu(R.drawable.selector_icon_collect_share, R.id.menu_share);
            titlebarFragment.setOnTitlebarClickListener(new TitlebarFragment.OnTitlebarClickListener() {
                @Override
                public void onMenuClick(View v, int menuID) {
                    switch (menuID){
                        case R.id.menu_share:
                            // The text is checked exactly as typed, so text made only of spaces
                            // passes this check.
                            if(getShareText().length() == 0){
                                ToastUtil.show(SharingEditorActivity.this, "分享描述不能为空", 1);
                            }else {
                                shareToWeibo();
                            }
                            break;
                    }
                }

                @Override
                public boolean onClick(View v) {
                    return false;
                }
            });
        }
    }

    private void initViews() {
        contentEdit = (EditText) findViewById(R.id.edit_share_content);
        attachPictureCheck = (CheckBox) findViewById(R.id.check_attach_long_weibo);

        attachPictureCheck.setText("带图片");
    }

    private void fillFromIntent(){
        String txt = getIntent().getStringExtra("txt");
        // A missing extra becomes empty text, so setSelection below gets a valid length.
        if(txt == null){
            txt = "";
        }
        contentEdit.setText(txt);
        // Puts the cursor after the last character; for example, 12 characters put it at index 12.
        contentEdit.setSelection(txt.length());

        boolean alsoSharePicture = getIntent().getBooleanExtra("alsoSharePicture", false);
        attachPictureCheck.setChecked(alsoSharePicture);
    }

    private void shareToWeibo(){
        // An unchecked box sends an empty URL. A checked box sends the intent's imgUrl extra
        // unchanged, which is null if start was given null or the extra is absent.
        String imgUrl = "";
        if(attachPictureCheck.isChecked()){
            imgUrl = getImageUrl();
        }

        WeiboShareHelper2.getInstance().share(this, getShareText(), imgUrl, new WeiboShareHelper2.WeiboShareListener() {
            @Override
            public void onSuccess() {
                ToastUtil.show(SharingEditorActivity.this, R.string.share_success, 0);
            }

            @Override
            public void onError(WeiboException e) {
                ToastUtil.show(SharingEditorActivity.this, R.string.share_error, 0);
            }

            @Override
            public void onCancel() {
                ToastUtil.show(SharingEditorActivity.this, R.string.share_cancel, 0);
            }
        });

        // finish is called without waiting for the listener, so success, error or cancel are
        // reported only through its toasts.
        ToastUtil.show(this, "开始分享", 1);
        finish();
    }

    private String getImageUrl(){
        return getIntent().getStringExtra("imgUrl");
    }

    private String getShareText(){
        return contentEdit.getText().toString();
    }
}
