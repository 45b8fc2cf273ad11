/*
 * Maps route URL strings to executor class names and builds those executors on demand by
 * reflection. The constructor calls registerUrlModelType for each class-name constant. That method
 * reads the class's static fields whose names start with MODEL_ROUTES_STARTER and stores each
 * value as a key in routesUrlMap. A caller looks up a class name there and passes it to
 * getUrlModel. getUrlModel returns a cached instance, or builds one through the public no-argument
 * constructor and caches it. One shared manager is reached through instance.
 */
package com.sybevik.jianshu.api.modelmanager

import android.text.TextUtils
import android.util.Log
import com.sybevik.jianshu.api.excutor.IJSUrlExecutor

class JSUrlModelManager {

    // 实现类名对应的实例缓存
    private val routesModelMap = HashMap<String, IJSUrlExecutor>()

    // 路由URL与实现类名之间的映射列表
    val routesUrlMap = HashMap<String, String>()

    fun getUrlModel(className: String): IJSUrlExecutor? {
        // An empty name yields null. A failed build also yields null and is not cached, so each
        // later call with that name retries the reflection.
        return if (TextUtils.isEmpty(className)) null else routesModelMap[className] ?: registerUrlModel(className)
    }

    /**
     * These run in this order. When two classes declare the same route string, the later
     * registration overwrites the earlier one in routesUrlMap.
     */
    init {
        registerUrlModelType(MODEL_CLASS_COLLECTION)
        registerUrlModelType(MODEL_CLASS_USER_RELATED)
        registerUrlModelType(MODEL_CLASS_NOTES)
        registerUrlModelType(MODEL_CLASS_NOTESBOOK)
        registerUrlModelType(MODEL_CLASS_SUBSCRIPTIONS)
        registerUrlModelType(MODEL_CLASS_FOLLOWING)
        registerUrlModelType(MODEL_CLASS_FOLLOWERS)
        registerUrlModelType(MODEL_CLASS_LOGIN)
        registerUrlModelType(MODEL_CLASS_SUBSCRIPTION_USERS)
        registerUrlModelType(MODEL_CLASS_COMMENTS)
        registerUrlModelType(MODEL_CLASS_PTS_MALL)
        registerUrlModelType(MODEL_CLASS_PTS)
        registerUrlModelType(MODEL_CLASS_EDITOR)
        registerUrlModelType(MODEL_CLASS_TRENDING)
        registerUrlModelType(MODEL_CLASS_RECOMMENDATIONS)
        registerUrlModelType(MODEL_CLASS_RECOMMENDATION_USERS)
        registerUrlModelType(MODEL_CLASS_RECOMMENDATIONS_COLLECTIONS)
        registerUrlModelType(MODEL_CLASS_RECOMMENDATIONS_NOTES)
        registerUrlModelType(MODEL_CLASS_SEARCH)
        registerUrlModelType(MODEL_CLASS_SUBSCRITIONS)
    }


    /* 初始化URL的类型  */

    private fun registerUrlModelType(className: String) {
        try {
            val modelClazz = Class.forName(className)
            val nameList = modelClazz.declaredFields
            if (nameList != null && nameList.isNotEmpty()) {
            }
            // Kotlin compiles a companion const val to a static field on the outer class, so
            // get(null) can read it. The Companion field itself lacks the prefix and is skipped.
            val fields = modelClazz.declaredFields
            var index = 0
            while (index < fields.size) {
                val name = fields[index]?.name
                // For example, FORMAT_PTS_MALL holds "/pts/mall", giving routesUrlMap["/pts/mall"]
                // = the PtsMallUrlModel class name. Fields with an empty value are skipped.
                if (name?.startsWith(IJSUrlExecutor.MODEL_ROUTES_STARTER) == true && !TextUtils.isEmpty(fields[index]?.get(null) as CharSequence?)) {
                    routesUrlMap[fields[index]?.get(null) as String] = className
                }
                index++
            }
        } catch (e: Exception) {
            // Any exception ends the scan for this class only and keeps the entries already added.
            // The constructor then goes on to the next class.
            e.printStackTrace()
            Log.e("JSUrlModelManager", "JSUrlModelManager Error：$className")
        }

    }


    /**
     * 通过反射构建model 对应的IJSUrlExecutor
     */

    private fun registerUrlModel(className: String): IJSUrlExecutor? {

        var jsExcutor: IJSUrlExecutor? = null
        try {
            val modelClazz = Class.forName(className)
            val methodInit = modelClazz.getConstructor()
            // The cast throws when the class does not implement IJSUrlExecutor. That exception is
            // caught, and null is returned.
            jsExcutor = methodInit.newInstance() as IJSUrlExecutor
            routesModelMap[className] = jsExcutor
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("JSUrlModelManager", "JSUrlModelManager Error：$className")
        }

        return jsExcutor
    }

    companion object {

        private var mJSUrlManager: JSUrlModelManager? = null


        /**URL对应的实现类包名 */
        const val MODEL_CLASS_COLLECTION = "com.sybevik.jianshu.api.model.CollotionUrlModel"
        /**
         * Each string must exactly match a fully qualified class name for Class.forName to resolve
         * it. The same string serves as the routesUrlMap value and as the getUrlModel key.
         */
        const val MODEL_CLASS_USER_RELATED = "com.sybevik.jianshu.api.model.UserUrlModel"
        const val MODEL_CLASS_NOTES = "com.sybevik.jianshu.api.model.NoteUrlModel"
        const val MODEL_CLASS_NOTESBOOK = "com.sybevik.jianshu.api.model.NotebookUrlModel"
        const val MODEL_CLASS_SUBSCRIPTIONS = "com.sybevik.jianshu.api.model.UserSubscritionUrlModel"
        const val MODEL_CLASS_SUBSCRIPTION_USERS = "com.sybevik.jianshu.api.model.SubscribeFollowUrlModel"
        const val MODEL_CLASS_FOLLOWING = "com.sybevik.jianshu.api.model.UserFollowingUrlModel"
        const val MODEL_CLASS_FOLLOWERS = "com.sybevik.jianshu.api.model.UserFollowerUrlModel"
        const val MODEL_CLASS_LOGIN = "com.sybevik.jianshu.api.model.LoginUrlModel"
        //comments
        const val MODEL_CLASS_COMMENTS = "com.sybevik.jianshu.api.model.NoteCommentUrlModel"
        const val MODEL_CLASS_PTS_MALL = "com.sybevik.jianshu.api.model.PtsMallUrlModel"
        //我的积分
        const val MODEL_CLASS_PTS = "com.sybevik.jianshu.api.model.PtsUrlModel"
        //公共编辑器
        const val MODEL_CLASS_EDITOR = "com.sybevik.jianshu.api.model.EditorUrlModel"
        //热门
        const val MODEL_CLASS_TRENDING = "com.sybevik.jianshu.api.model.TrendingUrlModel"
        //推荐
        const val MODEL_CLASS_RECOMMENDATIONS = "com.sybevik.jianshu.api.model.RecommendUrlModel"
        //推荐用户
        const val MODEL_CLASS_RECOMMENDATION_USERS = "com.sybevik.jianshu.api.model.RecommendUserUrlModel"
        const val MODEL_CLASS_RECOMMENDATIONS_COLLECTIONS = "com.sybevik.jianshu.api.model.RecommendCollectionUrlModel"
        //推荐文章
        const val MODEL_CLASS_RECOMMENDATIONS_NOTES = "com.sybevik.jianshu.api.model.RecommendNoteUrlModel"
        //搜索
        const val MODEL_CLASS_SEARCH = "com.sybevik.jianshu.api.model.SearchUrlModel"
        //订阅
        const val MODEL_CLASS_SUBSCRITIONS = "com.sybevik.jianshu.api.model.SubscribtionUrlModel"

        val instance: JSUrlModelManager
            get() {
                // The first read constructs the manager, which runs every registration. Later
                // reads return that same object.
                mJSUrlManager = if (mJSUrlManager == null) JSUrlModelManager() else mJSUrlManager
                return mJSUrlManager!!
            }
    }

}
