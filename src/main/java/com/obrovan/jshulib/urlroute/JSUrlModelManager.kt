/*
 * Maps route URLs to executor class names and creates IJSUrlExecutor instances by reflection when
 * they are first needed. Building the manager scans each class in modelClassNames for static
 * fields annotated with UrlRouteField. Each such field's string value becomes a key in
 * routesUrlMap, mapped to that class name. getUrlModel then turns a class name into a cached
 * executor, building it through its public no-argument constructor on the first request. Classes
 * that fail are logged and skipped, so one bad entry does not stop the others.
 */
package com.obrovan.jshulib.urlroute

import android.text.TextUtils
import android.util.Log

/**
 * @Description : 路由model管理者
 */
class JSUrlModelManager {

    companion object {
        private var mJSUrlManager: JSUrlModelManager? = null

        /**
         * Created on first access and reused afterwards, so the scan in init runs once as long as
         * callers go through instance.
         */
        val instance: JSUrlModelManager
            get() {
                mJSUrlManager = mJSUrlManager ?: JSUrlModelManager()
                return mJSUrlManager as JSUrlModelManager
            }

        /**
         * Read only by init, so a change here affects routesUrlMap only if made before the first
         * instance is created.
         */
        public var modelClassNames: List<String> = mutableListOf(
         "com.sybevik.jianshu.api.model.UserUrlModel",
         "com.sybevik.jianshu.api.model.NoteUrlModel",
         "com.sybevik.jianshu.api.model.CollotionUrlModel",
         "com.sybevik.jianshu.api.model.NotebookUrlModel",
         "com.sybevik.jianshu.api.model.UserSubscritionUrlModel",
         "com.sybevik.jianshu.api.model.UserFollowingUrlModel",
         "com.sybevik.jianshu.api.model.UserFollowerUrlModel",
         "com.sybevik.jianshu.api.model.LoginUrlModel",
         "com.sybevik.jianshu.api.model.SubscribeFollowUrlModel",
         "com.sybevik.jianshu.api.model.NoteCommentUrlModel",
         "com.sybevik.jianshu.api.model.EditorUrlModel",
         "com.sybevik.jianshu.api.model.TrendingUrlModel",
         "com.sybevik.jianshu.api.model.RecommendUrlModel",
         "com.sybevik.jianshu.api.model.RecommendUserUrlModel",
         "com.sybevik.jianshu.api.model.RecommendCollectionUrlModel",
         "com.sybevik.jianshu.api.model.RecommendNoteUrlModel",
         "com.sybevik.jianshu.api.model.SearchUrlModel",
         "com.sybevik.jianshu.api.model.SubscribtionUrlModel",
         "com.sybevik.jianshu.api.model.UserEditInfoUrlModel",
         "com.sybevik.jianshu.api.model.MineBookShelfUrlModel",
         "com.sybevik.jianshu.api.model.UserWalletUrlModel",
        "com.sybevik.jianshu.api.model.GroupHomeUrlModel",
         "com.sybevik.jianshu.api.model.PostDetailUrlModel",
         "com.sybevik.jianshu.api.model.TopicHomeUrlModel",
         "com.sybevik.jianshu.api.model.DouTuiMallUrlModel",
         "com.sybevik.jianshu.api.model.GroupApplicationUrlModel"
        )

    }

    /**
     * Executor cache keyed by fully qualified class name, filled only by registerUrlModel.
     */
    private val routesModelMap = HashMap<String, IJSUrlExecutor>()
    /**
     * Maps a route URL to a class name; when two classes declare the same URL, the class later in
     * modelClassNames wins.
     */
    val routesUrlMap = HashMap<String, String>()

    init {
        for (className in modelClassNames) {
            registerUrlModelType(className)
        }
    }

    private fun registerUrlModel(className: String): IJSUrlExecutor? {
        var urlModel: IJSUrlExecutor? = null
        try {
            val constructor = Class.forName(className).getConstructor()
            // The cast throws if the class does not implement IJSUrlExecutor. The catch then
            // returns null with nothing cached, so a later call tries again.
            urlModel = constructor.newInstance() as IJSUrlExecutor
            routesModelMap[className] = urlModel
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("JSUrlModelManager", "JSUrlModelManager Error：$className")
        }
        return urlModel
    }

    private fun registerUrlModelType(className: String) {
        try {
            val clazz = Class.forName(className)
            val retFields = clazz.declaredFields
            val bool = retFields.isEmpty()
            val declaredFieldsUnused = clazz.declaredFields
            for (field in declaredFieldsUnused) {
                val value = field ?: continue
                if (TextUtils.isEmpty(value.name)) {
                    continue
                }
                // Only fields that carry UrlRouteField count; all others are skipped.
                val annotation = value.getAnnotation(UrlRouteField::class.java) ?: continue
                // get(null) reads a static field. A non-static or non-String field throws, and the
                // catch drops the rest of that class's fields.
                val url = value.get(null) as String
                routesUrlMap[url] = className
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("JSUrlModelManager", "JSUrlModelManager Error：$className")
        }
    }

    fun getUrlModel(className: String): IJSUrlExecutor? {
        if (TextUtils.isEmpty(className)) {
            return null
        }
        // An empty name returns null above. A cached executor is returned as is; on a miss one is
        // created and cached, or null comes back on failure.
        return routesModelMap[className] ?: registerUrlModel(className)
    }

}
