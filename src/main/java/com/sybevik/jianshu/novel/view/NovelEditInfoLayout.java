/*
 * Shows a notebook's cover, name and intro as clickable rows and saves the user's changes to the
 * server. initViews binds the rows and must run before setData, which fills them from a Notebook
 * and keeps it for later requests. A row click opens the image picker or the text editor.
 * handleEditResult takes the chosen value, updates the row, and then either uploads the cover
 * through uploadCover and the two callback classes or saves the text through updateNotebookInfo.
 */
package com.sybevik.jianshu.novel.view;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity;
import com.sybevik.jianshu.common.glide.ImageLoader;
import com.sybevik.jianshu.common.util.DeviceUiUtils;
import com.sybevik.jianshu.common.util.SafeToast;
import com.sybevik.jianshu.common.view.rounded_imageview.RoundedImageView;
import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.models.Notebook;
import com.sybevik.jianshu.core.http.models.ResponseBean;
import com.sybevik.jianshu.novel.R;
import com.sybevik.jianshu.novel.activity.NovelAuthorTextEditActivity;
import com.sybevik.jianshu.novel.adapter.NovelChapterEditAdapter;
import com.bumptech.glide.Glide;
import com.obrovan.jshulib.imagepicker.AlbumManager;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.HashMap;

import jianshu.foundation.util.ImageUrlUtil;

import jianshu.foundation.util.ThreadUtil;

public class NovelEditInfoLayout extends LinearLayout implements View.OnClickListener {
    /**
     * Cast to Activity to launch the picker and editor, and checked for BaseJianShuActivity to
     * show or hide progress; CoverUploadCompletion reads it too.
     */
    final Context context;
    private RelativeLayout frontCoverLayout;
    private RoundedImageView coverImage;
    private RelativeLayout novelNameLayout;
    private TextView novelNameText;
    private RelativeLayout destLayout;
    private TextView destText;
    /**
     * Stays null until setData gets a non-null notebook; both server paths skip their request
     * while it is null.
     */
    private Notebook notebook;

    public NovelEditInfoLayout(Context context) {
        this(context, null);
    }

    public NovelEditInfoLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NovelEditInfoLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * The child views must already exist, for example after inflation; setData and
     * handleEditResult use these fields and would throw on null if this hasn't run.
     */
    public void initViews() {
        frontCoverLayout = findViewById(R.id.novel_setting_frontcover_rl);
        coverImage = findViewById(R.id.novel_setting_coverimg);
        novelNameLayout = findViewById(R.id.novel_setting_novelname_rl);
        novelNameText = findViewById(R.id.novel_setting_novelname);
        destLayout = findViewById(R.id.novel_setting_dest_rl);
        destText = findViewById(R.id.novel_setting_dest);
        frontCoverLayout.setOnClickListener(this);
        novelNameLayout.setOnClickListener(this);
        destLayout.setOnClickListener(this);
    }

    public void setData(Notebook notebook) {
        // A null notebook leaves both the views and the previously held notebook untouched.
        if (notebook == null) {
            return;
        }
        this.notebook = notebook;
        String imageUrl = notebook.getImage();
        // With no image URL the cover view keeps whatever it showed before.
        if (!TextUtils.isEmpty(imageUrl)) {
            // 按 30x40dp 的封面尺寸请求裁剪后的图片
            int width = DeviceUiUtils.dpToPx(30.0F);
            int height = DeviceUiUtils.dpToPx(40.0F);
            String imageUrlCropCenter = ImageUrlUtil.sizedImageUrl(imageUrl, width, height);
            ImageLoader.loadImage(context, coverImage, imageUrlCropCenter,
                    width, height, 0, 0);
        }
        String name = notebook.getName();
        if (!TextUtils.isEmpty(name)) {
            novelNameText.setText(name);
        } else {
            // An empty name shows a fixed placeholder text; the intro below does the same with its
            // own placeholder.
            novelNameText.setText("\u6682\u65e0\u540d\u79f0");
        }
        String intro = notebook.getIntro();
        if (!TextUtils.isEmpty(intro)) {
            destText.setText(intro);
        } else {
            destText.setText("\u6682\u65e0\u7b80\u4ecb");
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        int id = v.getId();
        // Each branch casts context to Activity, so the layout has to be created with an Activity
        // context.
        if (id == R.id.novel_setting_frontcover_rl) {// 修改封面
            AlbumManager.Companion.pickSingleImage((Activity) this.context, 2);
        } else if (id == R.id.novel_setting_novelname_rl) { // 更改名称
            // 单独编辑
            NovelAuthorTextEditActivity.start((Activity) context, notebook, 1, 2206);
        } else if (id == R.id.novel_setting_dest_rl) { // 编辑简介
            // 单独编辑
            NovelAuthorTextEditActivity.start((Activity) context, notebook, 2, 2207);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * 结束编辑，通过 resultCode 处理结果
     */
    public void handleEditResult(Uri coverImageUrl, String name,
                                 String intro, int resultCode,
                                 NovelChapterEditAdapter chapterEditAdapter) {
        // The result code picks the field: for example 202 with name "A" sets the name row to "A"
        // and saves only name=A; an empty value or an unknown code changes no row.
        switch (resultCode) {
            case 201:
                // The picked image is shown at once from the local Uri, whether or not the later
                // upload succeeds.
                Glide.with(context).load(coverImageUrl).into(coverImage);
                if (notebook != null) {
                    uploadCover(coverImageUrl, notebook.id, context);
                }
                break;
            case 202:
                // 更新名称
                if (!TextUtils.isEmpty(name)) {
                    novelNameText.setText(name);
                    // 更新名称到云端
                    updateNotebookInfo(name, null);
                }
                break;
            case 203:
                if (!TextUtils.isEmpty(intro)) {
                    destText.setText(intro);
                    // 更新简介到云端
                    updateNotebookInfo(null, intro);
                }
                break;
        }
        // Runs for every result code, so the chapter list's selection is always cleared;
        // chapterEditAdapter must not be null.
        chapterEditAdapter.setSelectedPosition(-1);
    }

    /**
     * 上传封面
     */
    private void uploadCover(Uri imageBackground, long notebookId, Context context) {
        // A null Uri returns before any toast or progress, so nothing needs dismissing.
        if (imageBackground == null) return;
        showToast(context, context.getString(R.string.novel_upload_background_start));
        if (NovelEditInfoLayout.this.context instanceof BaseJianShuActivity) {
            ((BaseJianShuActivity) NovelEditInfoLayout.this.context).showLargeProgress();
        }
        // The parameter context goes to CoverUploadCallback while the progress check uses the
        // field; the image itself is uploaded only after this request returns a key and token.
        ApiManager.getInstance().getNovelCover(notebookId, new CoverUploadCallback(this, imageBackground, context));
    }

    void showToast(final Context context, final String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        // Posting through ThreadUtil.runOnUiThread lets callers such as CoverUploadCompletion use
        // this from any thread.
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SafeToast.showShort(context, message);
            }
        });
    }

    private void updateNotebookInfo(String name, String intro) {
        if (notebook == null) return;
        // Only non-empty values go into the request, so each call from handleEditResult carries
        // exactly one field.
        HashMap<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(name)) {
            params.put("name", name);
        }
        if (!TextUtils.isEmpty(intro)) {
            params.put("intro", intro);
        }
        ApiManager.getInstance().saveNoteDetail(notebook.id, params, new DefaultHttpCallback<ResponseBean>() {

            @Override
            public void onCompleted() {
                super.onCompleted();
            }

            @Override
            public void onFailure(int code, String message) {
                SafeToast.showShort(context, context.getString(R.string.novel_upload_info_fail));
            }

            @Override
            public void onSuccess(ResponseBean responseBean) {
                // A response whose message isn't "success" in any letter case shows no toast at
                // all, neither success nor failure.
                if (responseBean != null && "success".equalsIgnoreCase(responseBean.message)) {
                    SafeToast.showShort(context, context.getString(R.string.novel_upload_info_success));
                }
            }
        });
    }
}
