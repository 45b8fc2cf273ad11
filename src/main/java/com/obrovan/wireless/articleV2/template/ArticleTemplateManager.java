/*
 * Keeps compiled Mustache templates for article body, share card and private-note preview HTML,
 * and keeps them in step with the server. A refresh starts at loadTemplate, loadTemplateForNote or
 * checkTemplateUpdate. Each fetches template metadata and compares its build with the cached
 * model. It then either compiles the cached build's HTML file or downloads a new one through
 * TemplateDownloadCallback. Compilation happens in initRenderTemplate inside an Rx Observable and
 * writes one of three shared template fields, which the render methods read, falling back to
 * bundled asset templates while a field is null.
 */
package com.obrovan.wireless.articleV2.template;

import android.content.Context;
import android.text.TextUtils;

import com.sybevik.jianshu.common.AppContext;
import com.sybevik.jianshu.common.base.theme.ThemeManager;
import com.sybevik.jianshu.common.util.JsonUtils;
import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.models.ShareTemplateRespModel;
import com.sybevik.jianshu.core.http.models.article.BaseTemplateRespModel;
import com.sybevik.jianshu.core.http.models.article.ShareArticleModel;
import com.sybevik.jianshu.core.jsbridge.util.JsHttpHeaderUtil;
import com.samskivert.mustache.Mustache;
import com.samskivert.mustache.Template;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.observers.DefaultObserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import jianshu.foundation.bus.BusinessBus;
import jianshu.foundation.event.RxSchedulers;
import jianshu.foundation.util.GsonUtil;
import jianshu.foundation.util.LogUtil;
import jianshu.foundation.util.SettingsUtil;
import com.obrovan.wireless.tracker.event.EventUploader;

public class ArticleTemplateManager {
    /**
     * Compiled body template, set from the asset fallback or from a build file for type 1001;
     * renderArticleDetail resets it to null when executing it throws.
     */
    private Template articleDetailTemplate;
    /**
     * Compiled private-note preview template, filled from the asset in renderPrivateNotePreview or
     * from a build file for type 1003.
     */
    private Template privateNoteTemplate;
    /**
     * Compiled share template; a build file for type 1002 replaces it, and the asset is used only
     * while it is null.
     */
    private Template shareArticleTemplate;
    /**
     * Share metadata chosen by updateShareTemplate and handed to the listener once the share
     * template file has compiled.
     */
    private ShareTemplateRespModel shareTemplateModel;
    /**
     * Held weakly so the static singleton does not keep the listener alive; a collected listener
     * is skipped without notice.
     */
    private WeakReference<ShareTemplateListener> listenerRef;

    /**
     * 分享文章模板，为空时从 assets 读取（备用）
     */
    private Template getShareArticleTemplate() {
        LogUtil.logVerbose("TemplateDownload_", "getRenderTemplate_mShareTemplate2IsNull : " + (shareArticleTemplate == null));
        // A template already compiled from a downloaded file takes priority, so the asset is read
        // only while the field is null.
        if (shareArticleTemplate != null) {
            return shareArticleTemplate;
        }
        try {
            // The whole asset is read with one read call into a buffer sized by available(), then
            // decoded as UTF-8 before compiling.
            InputStream is = AppContext.getContext().getAssets().open("template_share_article.mustache");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            String templateStr = new String(buffer, "UTF-8");
            shareArticleTemplate = Mustache.compiler().compile(templateStr);
        } catch (IOException e) {
            e.printStackTrace();
            BusinessBus.post(null, "mainApps/postException2Bugly", e);
        }
        return shareArticleTemplate;
    }

    /**
     * The holder class is initialized on the first call, so the one instance is created lazily
     * under the JVM's class-initialization lock.
     */
    public static ArticleTemplateManager getInstance() {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        private static final ArticleTemplateManager instance = new ArticleTemplateManager();
    }

    /**
     * Puts the JS bridge HTTP headers under the key headers, giving JSON shaped like {"headers":
     * {...}} for the template's extra variable.
     */
    private String buildHeadersJson() {
        Map<String, Object> m = new HashMap<>();
        m.put("headers", JsHttpHeaderUtil.INSTANCE.httpHeaders());
        return GsonUtil.toJson6(m);
    }

    /**
     * 正文详情模板（备用）
     */
    final Template getArticleDetailTemplate() {
        // Package-private so SaveTemplateConsumer can load this fallback; returns null when the
        // field is empty and the asset cannot be read.
        if (articleDetailTemplate != null) {
            return articleDetailTemplate;
        }
        try {
            InputStream is = AppContext.getContext().getAssets().open("temple_article_detail.mustache");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            String templateStr = new String(buffer, "UTF-8");
            articleDetailTemplate = Mustache.compiler().compile(templateStr);
        } catch (IOException e) {
            e.printStackTrace();
            BusinessBus.post(null, "mainApps/postException2Bugly", e);
        }
        return articleDetailTemplate;
    }

    /**
     * Only an existing, non-empty file counts, so a zero-byte file for a build is treated as not
     * cached.
     */
    private boolean isTemplateCached(String name) {
        File htmlFile = new File(TemplateCacheManager.getTemplateDir(), name);
        return htmlFile.exists() && htmlFile.length() > 0;
    }

    public String renderArticleDetail(Context context, String jsonStr) {
        // html 模板内引用的渲染变量。data 是正文内容的json串，read_mode 是夜间阅读模式变量，font_size 是字体大小变量，extra 是请求头参数的json串
        Map<String, String> m = new HashMap<>();
        m.put("data", jsonStr);
        ThemeManager.THEME themeMode = ThemeManager.getTheme();
        SettingsUtil.FONT_SIZE fontSize = SettingsUtil.getFontSize(context);
        m.put("read_mode", themeMode == ThemeManager.THEME.NIGHT ? "night" : "day");
        m.put("extra", buildHeadersJson());
        // Setting names differ from template values, e.g. LARGER becomes big and LARGEST becomes
        // large; a size outside these four cases leaves font_size unset.
        switch (fontSize) {
            case SMALL:
                m.put("font_size", "small");
                break;
            case NORMAL:
                m.put("font_size", "normal");
                break;
            case LARGER:
                m.put("font_size", "big");
                break;
            case LARGEST:
                m.put("font_size", "large");
                break;
        }
        Template articleDetailTemplate = getArticleDetailTemplate();
        String content;
        try {
            content = articleDetailTemplate.execute(m);
        } catch (Throwable e) {
            this.articleDetailTemplate = null;
            content = getArticleDetailTemplate().execute(m);
        }

        return content;
    }

    /**
     * When both models exist, the first model's themes are copied onto the second, and the second
     * is returned.
     */
    private ShareTemplateRespModel mergeThemes(ShareTemplateRespModel oldTemplate, ShareTemplateRespModel newTemplate) {
        if (oldTemplate != null && newTemplate != null) {
            newTemplate.setThemes(oldTemplate.getThemes());
        }
        return newTemplate;
    }

    /**
     * html模板文件名规则
     *
     * @param build templete的版本号
     * @return html文件名
     */
    final String toHtmlFileName(String build) {
        // Writing, checking, loading and deleting all use this rule, e.g. build 12 maps to
        // 12.html, so they must change together.
        return build + ".html";
    }

    /**
     * 渲染html
     *
     * @param jsonStr html模板参数
     * @return html
     */
    public String renderPrivateNotePreview(Context context, String jsonStr) {
        Map<String, String> m = new HashMap<>();
        m.put("data", jsonStr);
        ThemeManager.THEME themeMode = ThemeManager.getTheme();
        SettingsUtil.FONT_SIZE fontSize = SettingsUtil.getFontSize(context);
        m.put("read_mode", themeMode == ThemeManager.THEME.NIGHT ? "night" : "day");
        // Same font mapping as the body template, but this map has no extra headers variable.
        switch (fontSize) {
            case SMALL:
                m.put("font_size", "small");
                break;
            case NORMAL:
                m.put("font_size", "normal");
                break;
            case LARGER:
                m.put("font_size", "big");
                break;
            case LARGEST:
                m.put("font_size", "large");
                break;
        }

        // Compiled from the asset on first use and kept for later calls.
        if (privateNoteTemplate == null) {
            try {
                InputStream is = AppContext.getContext().getAssets().open("template_private_note_preview.mustache");
                int size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer);
                is.close();
                String templateStr = new String(buffer, "UTF-8");
                privateNoteTemplate = Mustache.compiler().compile(templateStr);
            } catch (IOException e) {
                e.printStackTrace();
                BusinessBus.post(null, "mainApps/postException2Bugly", e);
            }
        }

        // An empty string comes back when the asset could not be compiled.
        return privateNoteTemplate != null ? privateNoteTemplate.execute(m) : "";
    }

    /**
     * 渲染html
     *
     * @param model html模板参数
     * @return html
     */
    public String renderShareArticle(ShareArticleModel model) {
        // The model is serialized to JSON and passed as the single data variable.
        String jsonStr = JsonUtils.toJson2(model, ShareArticleModel.class);
        Map<String, String> m = new HashMap<>();
        m.put("data", jsonStr);
        Template shareArticleTemplate = getShareArticleTemplate();
        return shareArticleTemplate != null ? shareArticleTemplate.execute(m) : "";
    }

    public void setListener(ShareTemplateListener listener) {
        // Replaces any earlier listener, so only the latest one is notified.
        listenerRef = new WeakReference<>(listener);
    }

    /**
     * 按类型加载模板
     */
    public void loadTemplate(int templeType) {
        // A note id of -1 and false for the cover flag are used when only the type is given; they
        // are read only for type 1002.
        loadTemplateForNote(templeType, -1L, false);
    }

    // 模板类型：1001 正文模板，1002 分享模板，1003 私密笔记预览模板
    public void loadTemplateForNote(int templeType, long noteId, boolean canSetCover) {
        // Only 1001 and 1002 are handled here; other values do nothing, and type 1003 is refreshed
        // through checkTemplateUpdate.
        switch (templeType) {
            case 1001:
                fetchBaseTemplate(TemplateCacheManager.getCachedTemplate(1001));
                break;

            case 1002:
                // The cache lookup for 1002 is cast to the share model so its themes and build can
                // be read.
                ShareTemplateRespModel cachedShareTemplateModel = (ShareTemplateRespModel) TemplateCacheManager.getCachedTemplate(1002);
                fetchShareTemplate(cachedShareTemplateModel, noteId, canSetCover);
                break;
        }

    }

    /**
     * 获得分享文章模板
     *
     * @param noteId      笔记 id
     * @param canSetCover 是否可以设置封面
     */
    private void fetchShareTemplate(ShareTemplateRespModel cache, long noteId, boolean canSetCover) {
        HashMap<String, String> map = new HashMap<>();
        // Both values go to the request as strings, e.g. note_id -1 and can_set_cover false.
        map.put("note_id", String.valueOf(noteId));
        map.put("can_set_cover", String.valueOf(canSetCover));
        ApiManager.getInstance().getShareTemplate(map, new DefaultHttpCallback<ShareTemplateRespModel>() {
            @Override
            public void onSuccess(ShareTemplateRespModel shareTemplateModel) {
                updateShareTemplate(shareTemplateModel, cache);
            }

            @Override
            public void onFailure(int code, String response) {
                // If the request fails, the previously cached build file, if any, is compiled
                // instead.
                downloadTemplateFile(cache, 1002);
            }
        });
    }

    /**
     * 获得正文模板
     */
    private void fetchBaseTemplate(BaseTemplateRespModel cache) {
        ApiManager.getInstance().getTemplates(new DefaultHttpCallback<BaseTemplateRespModel>() {
            @Override
            public void onSuccess(BaseTemplateRespModel baseTemplateModel) {
                updateBaseTemplate(baseTemplateModel, cache);
            }

            @Override
            public void onFailure(int code, String response) {
                // If the request fails, the previously cached body build file, if any, is compiled
                // instead.
                downloadTemplateFile(cache, 1001);
            }
        });
    }

    private void updateBaseTemplate(BaseTemplateRespModel baseTemplateModel, BaseTemplateRespModel cache) {
        // A null response leaves whatever template is already compiled in place.
        if (baseTemplateModel == null) {
            return;
        }
        BaseTemplateRespModel templateRespModel = cache;
        // Example: cached build 12, server build 12 and a non-empty 12.html compile the local
        // file; server build 13 downloads 13.html instead.
        if (templateRespModel != null && templateRespModel.getBuild().equals(baseTemplateModel.getBuild())
                && isTemplateCached(toHtmlFileName(templateRespModel.getBuild()))) {
            //build版本一致，不需要下载模板文件了
            initRenderTemplate(toHtmlFileName(templateRespModel.getBuild()), 1001);
            return;
        }

        downloadTemplate(baseTemplateModel, cache, 1001);
    }

    /**
     * 更新文章分享模板
     */
    public void updateShareTemplate(ShareTemplateRespModel newModel, ShareTemplateRespModel cache) {
        // Called as (newModel, cache), so themes from the server response are copied onto the
        // cached model that the matching branch keeps.
        mergeThemes(newModel, cache);
        if (cache != null && newModel.getBuild().equals(cache.getBuild()) && isTemplateCached(toHtmlFileName(cache.getBuild()))) {
            //build版本一致，不需要下载模板文件了
            shareTemplateModel = cache;
            //更新数据库中的模板信息
            TemplateCacheManager.cacheTemplateToDB(JsonUtils.toJson3(newModel), 1002);
            initRenderTemplate(toHtmlFileName(cache.getBuild()), 1002);
            return;
        }

        // Set before downloading so the listener, notified after the new file compiles, receives
        // this model.
        shareTemplateModel = newModel;
        downloadTemplate(newModel, cache, 1002);
    }

    /**
     * Compiles the previous build's file without any network request; does nothing when there is
     * no previous model.
     */
    private void downloadTemplateFile(BaseTemplateRespModel oldModel, int type) {
        if (oldModel != null) {
            initRenderTemplate(toHtmlFileName(oldModel.getBuild()), type);
        }
    }

    private void downloadTemplate(BaseTemplateRespModel newModel, BaseTemplateRespModel oldModel, int type) {
        // A missing model or an empty file URL stops here, and the currently compiled template
        // stays in use.
        if (newModel == null) {
            return;
        }
        String file = newModel.getFile();
        if (TextUtils.isEmpty(file)) {
            return;
        }
        // The callback carries both models so the old build can be reused or its file deleted
        // after the write.
        ApiManager.getInstance().getRawPage(file, new TemplateDownloadCallback(this, newModel, type, oldModel));
    }

    /**
     * 从文件中加载模板
     */
    void initRenderTemplate(final String fileName, int templateType) {
        LogUtil.logVerbose("TemplateDownload_", "initRenderTemplate___filePath" + fileName);
        // The file read and compile run inside an Rx Observable scheduled by
        // RxSchedulers.applySchedulers.
        Observable.create((ObservableOnSubscribe<Template>) emitter -> {
            File file = new File(TemplateCacheManager.getTemplateDir() + "/" + fileName);
            // When the file does not exist, nothing is emitted, so neither the listener nor the
            // error handler runs.
            if (file.exists()) {
                //读取文件
                try {
                    FileInputStream fis = new FileInputStream(file);
                    int size = fis.available();
                    byte[] buffer = new byte[size];
                    fis.read(buffer);
                    fis.close();
                    String templateStr = new String(buffer, "UTF-8");
                    // Only the share type calls onNext, so only it reaches the listener; 1001 and
                    // 1003 just complete.
                    switch (templateType) {
                        case 1001:
                            articleDetailTemplate = Mustache.compiler().compile(templateStr);
                            break;
                        case 1002:
                            shareArticleTemplate = Mustache.compiler().compile(templateStr);
                            emitter.onNext(shareArticleTemplate);
                            break;
                        case 1003:
                            privateNoteTemplate = Mustache.compiler().compile(templateStr);
                            break;
                    }

                    emitter.onComplete();

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    emitter.onError(e);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    emitter.onError(e);
                } catch (IOException e) {
                    e.printStackTrace();
                    emitter.onError(e);
                }
            }
        }).compose(RxSchedulers.applySchedulers())
                .subscribe(new DefaultObserver<Template>() {
                    @Override
                    public void onNext(Template shareTemplate) {
                        // The listener receives the shareTemplateModel field, not the compiled
                        // template passed in.
                        if (listenerRef != null && listenerRef.get() != null) {
                            //通知分享模板加载完成
                            listenerRef.get().onShareTemplateInitFinished(shareTemplateModel);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Read and encoding failures are reported to the bus and logged as an
                        // event with the message.
                        BusinessBus.post(null, "mainApps/postException2Bugly", e);
                        if (e != null) {
                            EventUploader.getInstance().logKeyValue("INIT_TEMPLATE_FAILED", e.getMessage());
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Implemented by screens that need to know when the share template can be rendered.
     */
    public interface ShareTemplateListener {
        /**
         * 分享模板加载完成
         *
         * @param shareTemplate 当前的分享模板数据
         */
        void onShareTemplateInitFinished(ShareTemplateRespModel shareTemplate);
    }

    /**
     * A missing file is ignored, and the result of delete is not checked.
     */
    void deleteTemplateFile(String oldFileName) {
        //删除本地旧的template文件
        File oldFile = new File(TemplateCacheManager.getTemplateDir(), oldFileName);
        if (oldFile.exists()) {
            oldFile.delete();
        }
    }

    /**
     * 检测私密笔记预览模板是否有更新
     */
    public void checkTemplateUpdate() {
        // Read before the request so the callback compares against the model that was cached when
        // the check started.
        final BaseTemplateRespModel cached = TemplateCacheManager.getPrivateArticlePreviewTemplate();
        ApiManager.getInstance().getTemplateList(new DefaultHttpCallback<BaseTemplateRespModel>() {
            @Override
            public void onSuccess(BaseTemplateRespModel newTemplate) {
                // TextUtils.equals also treats two null builds as equal; here only build equality
                // decides, with no file-size check as in the other types.
                if (cached != null && TextUtils.equals(cached.getBuild(), newTemplate.getBuild())) {
                    initRenderTemplate(toHtmlFileName(cached.getBuild()), 1003);
                } else {
                    downloadTemplate(newTemplate, cached, 1003);
                }
            }

            @Override
            public void onFailure(int code, String response) {
                downloadTemplateFile(cached, 1003);
            }
        });
    }
}
