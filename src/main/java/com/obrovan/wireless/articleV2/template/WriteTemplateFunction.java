/*
 * Writes a downloaded template body to the file named after the new build and returns success as a
 * Boolean for SaveTemplateConsumer.
 */
package com.obrovan.wireless.articleV2.template;

import io.reactivex.functions.Function;

import okhttp3.ResponseBody;

class WriteTemplateFunction implements Function<ResponseBody,Boolean> {
    final TemplateDownloadCallback callback;
    final ResponseBody responseBody;

    WriteTemplateFunction(TemplateDownloadCallback callback, ResponseBody responseBody) {
        this.callback = callback;
        this.responseBody = responseBody;
    }

    @Override
    public Boolean apply(ResponseBody responseBody) {
        // 写入文件，失败时重试一次
        boolean result = TemplateCacheManager.writeBodyToFile(this.responseBody, callback.manager.toHtmlFileName(callback.newTemplate.getBuild()));
        // At most two attempts are made, and both use the body captured in the constructor rather
        // than the apply argument.
        if (!result) {
            result = TemplateCacheManager.writeBodyToFile(this.responseBody, callback.manager.toHtmlFileName(callback.newTemplate.getBuild()));
        }
        return result;
    }
}
