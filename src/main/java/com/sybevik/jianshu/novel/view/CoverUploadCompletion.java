/*
 * Handles the end of a cover upload started by CoverUploadCallback, showing a success or error
 * toast through the owning layout and then hiding the large progress indicator.
 */
package com.sybevik.jianshu.novel.view;

import android.text.TextUtils;

import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity;
import com.sybevik.jianshu.core.http.models.QiniuErrorResponse;
import com.sybevik.jianshu.novel.R;

import f.j.a.c.h;

import jianshu.foundation.util.GsonUtil;

import org.json.JSONObject;

class CoverUploadCompletion implements h {
    final CoverUploadCallback callback;

    CoverUploadCompletion(CoverUploadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void complete(String key, com.qiniu.android.http.h info, JSONObject response) {
        if (info.e()) { // 上传成功，显示成功 Toast
            callback.layout.showToast(callback.context, callback.context.getString(R.string.novel_upload_background_success));
        } else {
            // 后台错误提示
            try {
                // The error text is parsed from info.e into QiniuErrorResponse; a null result or
                // an empty error shows nothing, while any exception during parsing falls back to
                // the image-size hint.
                QiniuErrorResponse qiniuErrorResponse = GsonUtil.fromJson5(info.e, QiniuErrorResponse.class);
                if (qiniuErrorResponse != null && !TextUtils.isEmpty(qiniuErrorResponse.getError())) {
                    callback.layout.showToast(callback.context, qiniuErrorResponse.getError());
                }
            } catch (Exception e) {
                callback.layout.showToast(callback.context, callback.context.getString(R.string.novel_upload_check_imgsize));
            }

        }
        // Runs on both branches, closing the progress that uploadCover showed when the layout's
        // context is a BaseJianShuActivity.
        if (callback.layout.context instanceof BaseJianShuActivity) {
            ((BaseJianShuActivity) callback.layout.context).dismissLargeProgress();
        }
    }
}
