/*
 * Receives the result of the cover credential request and starts the actual image upload with it.
 * uploadCover in NovelEditInfoLayout creates this callback with the picked image Uri. onSuccess
 * turns that Uri into a file path and uploads it with the key and token from the response. The
 * outcome goes to CoverUploadCompletion, which reads layout and context back from this object.
 */
package com.sybevik.jianshu.novel.view;

import android.content.Context;
import android.net.Uri;

import com.sybevik.jianshu.common.util.UriUtil;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.models.novel.NovelCoverModel;
import com.obrovan.jshulib.utils.UploadImageUtil;

import java.io.File;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

class CoverUploadCallback extends DefaultHttpCallback<NovelCoverModel> {
    final NovelEditInfoLayout layout;
    final Uri uri;
    final Context context;

    CoverUploadCallback(NovelEditInfoLayout layout, Uri uri, Context context) {
        this.layout = layout;
        this.uri = uri;
        this.context = context;
    }

    @Override
    public void onCompleted() {
        super.onCompleted();
    }

    @Override
    public void onSuccess(NovelCoverModel novelCoverModel) {
        // A null model carries no key or token, so no upload is started.
        if (novelCoverModel == null) return;
        UploadImageUtil.Companion.getInstance().uploadImageWithProgress(
                new File(UriUtil.Companion.getFilePathFromUri(uri)),
                novelCoverModel.getKey(), novelCoverModel.getToken(),
                new CoverUploadCompletion(this),
                new Function2<String, Double, Unit>() {
                    @Override
                    public Unit invoke(String key, Double percent) {
                        // Progress updates are ignored; null is returned where the Kotlin function
                        // type expects Unit.
                        return null;
                    }
                });
    }

    @Override
    public void onFailure(int code, String msg) {
        super.onFailure(code, msg);
    }
}
