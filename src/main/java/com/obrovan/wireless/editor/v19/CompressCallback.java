/*
 * Finishes a .heic upload started by ImageTokenCallback once compression reports back: success
 * uploads the compressed outfile through the presenter, failure uploads the original
 * entity.filename instead.
 */
package com.obrovan.wireless.editor.v19;

import com.sybevik.jianshu.core.http.models.editor.ImageTokenEntity;
import com.zxy.tiny.b.g;

import java.io.File;

class CompressCallback implements g {
    final ImageTokenCallback tokenCallback;
    final ImageTokenEntity entity;
    final String destination;

    CompressCallback(ImageTokenCallback tokenCallback, ImageTokenEntity entity, String url) {
        this.tokenCallback = tokenCallback;
        this.entity = entity;
        destination = url;
    }

    @Override
    public void callback(boolean success, String outfile, Throwable throwable) {
        if (success) {
            tokenCallback.presenter.uploadImage(new File(outfile), entity.key, entity.token, destination);
        } else {
            // On failure, uploadDirect picks the route ImageTokenCallback takes for other files:
            // uploadImage directly, or uploadImageFile, which prefers a thumbnail.
            if (tokenCallback.uploadDirect) {
                tokenCallback.presenter.uploadImage(new File(entity.filename), entity.key, entity.token, destination);
            } else {
                tokenCallback.presenter.uploadImageFile(new File(entity.filename), entity.key, entity.token, destination);
            }
        }
    }
}
