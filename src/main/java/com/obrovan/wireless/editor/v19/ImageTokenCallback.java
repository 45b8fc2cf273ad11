/*
 * Handles the reply to the image-token request made by DraftPublishPresenter.uploadImages, where
 * uploads maps each local path to its editor url. For each token that succeeds it starts an
 * upload: .heic paths are compressed first via CompressCallback, others go straight to uploadImage
 * or, when uploadDirect is false, to uploadImageFile. Failed tokens, or a failed request as a
 * whole, reach the view as a map from url to message.
 */
package com.obrovan.wireless.editor.v19;

import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.models.editor.ImageTokenEntity;
import com.sybevik.jianshu.core.logging.LogReporter;
import com.obrovan.jshulib.manager.ImageCompressor;
import com.obrovan.wireless.cache.StringCache;
import com.obrovan.wireless.tracker.EventTracker;

import jianshu.foundation.AppState;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

class ImageTokenCallback extends DefaultHttpCallback<Map<String, ImageTokenEntity>> {
    final DraftPublishPresenter presenter;
    final Map uploads;
    final boolean uploadDirect;

    ImageTokenCallback(DraftPublishPresenter presenter, Map uploads, boolean uploadDirect) {
        this.presenter = presenter;
        this.uploads = uploads;
        this.uploadDirect = uploadDirect;
    }

    @Override
    public void onSuccess(Map<String, ImageTokenEntity> tokens) {
        Map<String, String> errors = new HashMap<>();
        for (String imagePath : tokens.keySet()) {
            // Only paths present in the reply are walked, so a path that was sent but not answered
            // gets neither an upload nor an error entry.
            String url = (String) uploads.get(imagePath);
            ImageTokenEntity token = tokens.get(imagePath);
            if (token.isSuccess()) {

                // When isMarkdownMode() is false, the url is cached under the storage key for
                // UploadCompleteListener to read.
                if (!presenter.view.isMarkdownMode()) {
                    StringCache.getInstance().put(token.key, token.url);
                }

                // Any path containing .heic is compressed first and its upload then starts from
                // CompressCallback, which falls back to the original file if compression fails.
                if (imagePath.contains(".heic")) {
                    ImageCompressor.compressFile(imagePath, new CompressCallback(this, token, url));
                } else {
                    if (uploadDirect) {
                        presenter.uploadImage(new File(token.filename), token.key, token.token, url);
                    } else {
                        presenter.uploadImageFile(new File(token.filename), token.key, token.token, url);
                    }
                }

            } else {
                // Errors are keyed by editor url, the same key the upload listeners report
                // progress under.
                errors.put(url, token.error_message);
            }
        }
        if (errors.size() > 0) {
            presenter.view.onUploadImagesFailed(errors);
            EventTracker.trackUploadImageFail(AppState.getContext(), "请求token失败\n" + errors.toString());
        }
    }

    @Override
    public void onFailure(int status, String msg) {
        super.onFailure(status, msg);
        Map<String, String> errors = new HashMap<>();
        // Every requested image is marked failed, since no token came back for any of them.
        for (Object imagePath : uploads.keySet()) {
            String url = (String) uploads.get(imagePath);
            errors.put(url, "图片上传失败");
        }
        presenter.view.onUploadImagesFailed(errors);
        LogReporter.logEditorUploadImageError("getImageToken", "code " + status + " msg " + msg);
        EventTracker.trackUploadImageFail(AppState.getContext(), msg + "\n" + errors.toString());

    }
}
