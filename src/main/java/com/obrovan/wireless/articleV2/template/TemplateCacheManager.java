/*
 * Persists downloaded templates in two forms. The JSON description of each template type goes into
 * the page cache database under a per-type page id, and raw response bodies are written as files
 * under a template folder in the app's root path. Both readers first check a legacy preference
 * key. If a value is there, it is moved into the database, the preference is cleared and that
 * value is used; otherwise the database copy is read. Absent or unparseable data gives null.
 */
package com.obrovan.wireless.articleV2.template;

import android.text.TextUtils;

import com.sybevik.jianshu.common.util.JsonUtils;
import com.sybevik.jianshu.core.db.helper.PageCacheDaoHelper;
import com.sybevik.jianshu.core.http.models.ShareTemplateRespModel;
import com.sybevik.jianshu.core.http.models.article.BaseTemplateRespModel;
import com.google.gson.reflect.TypeToken;
import com.obrovan.wireless.tracker.event.EventUploader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import jianshu.foundation.bus.BusinessBus;
import jianshu.foundation.util.FileUtil;
import jianshu.foundation.util.GsonUtil;
import jianshu.foundation.util.LogUtil;
import jianshu.foundation.util.SettingsPrefs;

import okhttp3.ResponseBody;

public class TemplateCacheManager {

    /**
     * Maps 1001, 1002 and 1003 to their database page ids; any other type is ignored without
     * error.
     */
    static void cacheTemplateToDB(String json, int templateType) {
        switch (templateType) {
            case 1001:
                PageCacheDaoHelper.cache2DBByPageId(json, "article_template_download_model");
                break;
            case 1002:
                PageCacheDaoHelper.cache2DBByPageId(json, "share_template_download_model");
                break;
            case 1003:
                PageCacheDaoHelper.cache2DBByPageId(json, "private_article_preview_template_download_model");
                break;
        }
    }


    /**
     * mkdir creates only the last folder and its result is not checked, so the path is returned
     * even if the folder could not be made.
     */
    static String getTemplateDir() {
        File file = new File(FileUtil.getRootPath(), "template");
        if (!file.exists()) {
            file.mkdir();
        }

        return file.getAbsolutePath();
    }


    /**
     * Only types 1001 and 1002 are read here; any other type leaves json null and returns null.
     * The 1003 preview template is read through getPrivateArticlePreviewTemplate.
     */
    static BaseTemplateRespModel getCachedTemplate(int templateType) {
        String json = null;
        switch (templateType) {
            case 1001:
                json = SettingsPrefs.getString2("key_save_article_template_model");
                /**
                 * 以后json不再存储在preference里面，存储在数据库中
                 * 所以这里要检测一次，读取并且进行迁移，把preference里面的内容放到数据库里面去
                 */
                if (!TextUtils.isEmpty(json)) {
                    // Clearing the preference makes the migration run once, so later calls take
                    // the database branch.
                    SettingsPrefs.setString("key_save_article_template_model", null);
                    PageCacheDaoHelper.cache2DBByPageId(json, "article_template_download_model");
                } else {
                    json = PageCacheDaoHelper.getCacheFromDBByPageId("article_template_download_model");
                }
                break;
            case 1002:
                json = SettingsPrefs.getString2("key_save_share_template_model");
                if (!TextUtils.isEmpty(json)) {
                    SettingsPrefs.setString("key_save_share_template_model", null);
                    PageCacheDaoHelper.cache2DBByPageId(json, "share_template_download_model");
                } else {
                    json = PageCacheDaoHelper.getCacheFromDBByPageId("share_template_download_model");
                }
                break;
        }
        // An empty result returns before parsing. The full JSON is logged only when logging is
        // enabled.
        if (TextUtils.isEmpty(json)) {
            return null;
        } else {
            if (LogUtil.isEnabled()) {
                LogUtil.logInfo("TemplateCacheManager", "template_json : \n" + json);
            }
        }

        BaseTemplateRespModel model = null;
        try {
            if (!TextUtils.isEmpty(json)) {
                // Type 1002 parses into ShareTemplateRespModel and other types into the base
                // model. A parse failure is posted to the exception channel and null is returned.
                if (1002 == templateType) {
                    model = (BaseTemplateRespModel) JsonUtils.fromJson2(json, new TypeToken<ShareTemplateRespModel>() {
                    }.getType());
                } else {
                    model = (BaseTemplateRespModel) JsonUtils.fromJson2(json, new TypeToken<BaseTemplateRespModel>() {
                    }.getType());
                }
            }

        } catch (Exception e) {
            BusinessBus.post(null, "mainApps/postException2Bugly", e);
            e.printStackTrace();
        }

        return model;
    }

    /**
     * Writes the whole body to filename in the template folder, truncating any earlier file.
     * Returns false for a null body, a file that can't be created, a read or write error, or a
     * failure while closing.
     */
    static boolean writeBodyToFile(ResponseBody body, String filename) {
        if (body == null) {
            return false;
        }

        File file;
        try {
            file = new File(getTemplateDir(), filename);
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (IOException e) {
            return false;
        }

        InputStream is = null;
        OutputStream os = null;

        try {
            try {
                // Used only in the progress log; OkHttp reports -1 when the length is unknown.
                long totalBytes = body.contentLength();
                long currentByte = 0;

                is = body.byteStream();
                os = new FileOutputStream(file);
                byte data[] = new byte[4096];
                int count = -1;
                while ((count = is.read(data)) != -1) {
                    os.write(data, 0, count);
                    currentByte += count;
                    // Logs after each read, so a 10000-byte body read in full 4096-byte chunks
                    // logs 4096, 8192 and 10000 of 10000.
                    LogUtil.logInfo("TemplateCacheManager", "download: " + currentByte + " of " + totalBytes);
                }
                os.flush();
                return true;
            } catch (IOException e) {
                // A partial file is removed so a failed download leaves no truncated template
                // behind.
                if (file.exists()) {
                    file.delete();
                }
                EventUploader.getInstance().logKeyValue("SAVE_TEMPLATE_FAILED", e.getMessage());
                return false;
            } finally {
                // An exception thrown here replaces the pending return true, so the outer catch
                // turns a close failure into false.
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
            }
        } catch (IOException e) {
            // closing a stream failed
            return false;
        }
    }

    /**
     * Uses the same one-time preference-to-database migration as getCachedTemplate, for the
     * private preview template. The JSON is parsed as the base model without being logged.
     */
    public static BaseTemplateRespModel getPrivateArticlePreviewTemplate() {
        String json = SettingsPrefs.getString2("key_private_article_preview_template_model");
        /**
         * 以后json不再存储在preference里面，存储在数据库中
         * 所以这里要检测一次，读取并且进行迁移，把preference里面的内容放到数据库里面去
         */
        if (!TextUtils.isEmpty(json)) {
            SettingsPrefs.setString("key_private_article_preview_template_model", null);
            PageCacheDaoHelper.cache2DBByPageId(json, "private_article_preview_template_download_model");
        } else {
            json = PageCacheDaoHelper.getCacheFromDBByPageId("private_article_preview_template_download_model");
        }
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        BaseTemplateRespModel templateRespModel = null;
        try {
            templateRespModel = GsonUtil.fromJson5(json, BaseTemplateRespModel.class);
        } catch (Exception e) {
            // an unparseable cache yields null
        }
        return templateRespModel;
    }
}
