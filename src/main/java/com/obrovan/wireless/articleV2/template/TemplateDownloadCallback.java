/*
 * Receives the raw body of a downloaded template file and runs it through WriteTemplateFunction
 * and then SaveTemplateConsumer in an Rx chain.
 */
package com.obrovan.wireless.articleV2.template;

import android.annotation.SuppressLint;

import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.models.article.BaseTemplateRespModel;

import io.reactivex.Observable;

import jianshu.foundation.event.RxSchedulers;
import com.obrovan.wireless.tracker.event.EventUploader;

import okhttp3.ResponseBody;

class TemplateDownloadCallback extends DefaultHttpCallback<ResponseBody> {
    /**
     * These fields are read by the write and save steps, which hold a reference to this callback.
     */
    final ArticleTemplateManager manager;
    final BaseTemplateRespModel newTemplate;
    final int templateType;
    final BaseTemplateRespModel oldTemplate;

    TemplateDownloadCallback(ArticleTemplateManager manager, BaseTemplateRespModel newTemplate, int templeType, BaseTemplateRespModel oldTemplate) {
        this.manager = manager;
        this.newTemplate = newTemplate;
        this.templateType = templeType;
        this.oldTemplate = oldTemplate;
    }

    @Override
    public void onFailure(int code, String response) {
        // A failed download is only logged, so the template compiled earlier stays in use.
        EventUploader.getInstance().logKeyValue("DOWNLOAD_TEMPLATE_FAILED", response);
    }

    /**
     * CheckResult is suppressed because the Disposable returned by subscribe is dropped.
     */
    @SuppressLint("CheckResult")
    @Override
    public void onSuccess(ResponseBody responseBody) {
        // A null body does nothing: no write, no save, no fallback.
        if (responseBody != null) {
            //处理响应文本
            Observable.just(responseBody)
                    .map(new WriteTemplateFunction(this, responseBody))
                    .compose(RxSchedulers.applySchedulers())
                    .subscribe(new SaveTemplateConsumer(this));
        }
    }
}
