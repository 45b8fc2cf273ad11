/*
 * Final step of a template download. If the file write succeeded, it records the new model in the
 * database, removes the outdated build file and compiles the new one. Otherwise it falls back to
 * the previous build or the bundled body template.
 */
package com.obrovan.wireless.articleV2.template;

import android.text.TextUtils;

import com.sybevik.jianshu.common.util.JsonUtils;
import com.sybevik.jianshu.core.http.models.article.BaseTemplateRespModel;

import io.reactivex.functions.Consumer;

import jianshu.foundation.util.LogUtil;

// 处理模板下载结果：保存模板信息并加载模板
class SaveTemplateConsumer implements Consumer<Boolean> {
    /**
     * Supplies the manager, both models and the type of the download being finished.
     */
    final TemplateDownloadCallback callback;

    SaveTemplateConsumer(TemplateDownloadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void accept(Boolean isSuccess) throws Exception {
        LogUtil.logInfo("TemplateDownload_", "downloadTemplateFromUrl_isSuccess : " + isSuccess);
        if (isSuccess) {
            //更新数据库中的模板信息
            TemplateCacheManager.cacheTemplateToDB(JsonUtils.toJson3(callback.newTemplate), callback.templateType);
            //模板下载成功后, 删除本地旧的template文件
            if (callback.oldTemplate != null && !TextUtils.isEmpty(callback.oldTemplate.getBuild())
                    && !callback.oldTemplate.getBuild().equals(callback.newTemplate.getBuild())) {
                // E.g. old build 12 and new build 13 delete 12.html; equal builds delete nothing,
                // since the new body was written under that same name.
                callback.manager.deleteTemplateFile(callback.manager.toHtmlFileName(callback.oldTemplate.getBuild()));
            }
            callback.manager.initRenderTemplate(callback.manager.toHtmlFileName(callback.newTemplate.getBuild()), callback.templateType);
        } else {
            //下载失败，使用旧模板；没有旧模板时加载备用的正文模板
            if (callback.oldTemplate != null) {
                callback.manager.initRenderTemplate(callback.manager.toHtmlFileName(callback.oldTemplate.getBuild()), callback.templateType);
            } else {
                // This branch loads the bundled body asset template whatever the template type is.
                callback.manager.getArticleDetailTemplate();
            }
        }
    }
}
