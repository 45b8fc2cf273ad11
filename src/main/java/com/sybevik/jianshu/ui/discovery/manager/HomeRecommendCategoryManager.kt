/*
 * Keeps the user's selected recommendation categories in memory and as JSON in settings prefs, and
 * falls back to the server when neither has any. getRecommendCategory answers from memory first,
 * then from the stored JSON, then from the network. Reading the stored JSON also starts a
 * background server check, which overwrites the cache with the server's list and posts an update
 * event when the ids differ. saveSelectedCategoryData sends the chosen ids to the server and
 * replaces both copies only after the server accepts them. localCategories is the shared state,
 * and an empty list means nothing is loaded.
 */
package com.sybevik.jianshu.ui.discovery.manager

import com.sybevik.jianshu.common.rxjava.events.OnCategoriesUpdateEvent
import com.sybevik.jianshu.common.util.JsonUtils
import com.sybevik.jianshu.core.http.HttpClientManager
import com.sybevik.jianshu.core.http.apiservices.JianshuApiService
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver
import com.sybevik.jianshu.core.http.error.Error
import com.sybevik.jianshu.core.http.models.ResponseBean
import com.sybevik.jianshu.core.http.models.SubjectModel
import com.google.gson.reflect.TypeToken
import jianshu.foundation.event.EventBus
import jianshu.foundation.util.SettingsPrefs

object HomeRecommendCategoryManager {
    private const val KEY_SELECTED_CATEGORIES_STR = "key_selected_categories"

    /**
     * Because empty means "not loaded", a genuinely empty selection is looked up again on every
     * call.
     */
    private var localCategories: List<SubjectModel> = emptyList()

    private fun readCategoriesFromLocalDB(): List<SubjectModel> {
        if (localCategories.isNotEmpty()) {
            return localCategories
        }
        // A missing key and an empty string both give an empty list and skip JSON parsing.
        val res: List<SubjectModel> = SettingsPrefs.getString2(KEY_SELECTED_CATEGORIES_STR)?.let {
            if (it.isNotEmpty()) {
                JsonUtils.fromJson2<List<SubjectModel>>(it, object : TypeToken<List<SubjectModel>>() {}.type)
            } else {
                emptyList()
            }
        } ?: emptyList()
        localCategories = res
        // Only a non-empty stored list is checked against the server; the check runs
        // asynchronously, and on success readCategoriesFromNetwork overwrites localCategories and
        // prefs with the server's list.
        res.takeIf { it.isNotEmpty() }?.let { assertDiffToNet(it) }
        return localCategories
    }

    private fun readCategoriesFromNetwork(categoriesResultCallback: (isSuccess: Boolean, recommendCategories: List<SubjectModel>) -> Unit) {
        HttpClientManager.getDefaultRetrofit().create(JianshuApiService::class.java)
            .getDiscoverSubTypes("selected")
            .compose(HttpClientManager.wrapResponse<List<SubjectModel>>())
            .subscribe(object : BaseResponseObserver<List<SubjectModel>>() {
                override fun onSuccess(selectedCategories: List<SubjectModel>?) {
                    // A null or empty success result saves nothing and is reported as a failure,
                    // so a waiting caller still gets an answer.
                    selectedCategories?.takeIf { it.isNotEmpty() }?.let {
                        saveRecommendCategoriesToLocal(it)
                        categoriesResultCallback.invoke(true, it)
                    } ?: categoriesResultCallback.invoke(false, emptyList())
                }

                // The base handler runs first, then the caller gets a failure with an empty list.
                override fun onError(errorCode: Int, errorMessage: String?, errors: MutableList<Error>?) {
                    super.onError(errorCode, errorMessage, errors)
                    categoriesResultCallback.invoke(false, emptyList())
                }
            })
    }

    /**
     * Memory and prefs are updated together so the next read from either source agrees.
     */
    private fun saveRecommendCategoriesToLocal(categories: List<SubjectModel>) {
        localCategories = categories
        saveRecommendCategoriesToLocalDB(categories)
    }

    private fun saveRecommendCategoriesToLocalDB(categories: List<SubjectModel>) {
        SettingsPrefs.setString(KEY_SELECTED_CATEGORIES_STR, JsonUtils.toJson2(categories, object :
                TypeToken<List<SubjectModel>>() {}.type))
    }

    // Posts an update event when the server's selection differs from the cached one
    fun assertDiffToNet(localCategoriesCache: List<SubjectModel>) {
        readCategoriesFromNetwork { isSuccess: Boolean, newCategories: List<SubjectModel> ->
            if (isSuccess) {
                // A length change alone counts as a difference, e.g. 5 cached against 6 from the
                // server posts the event once.
                if (localCategoriesCache.size != newCategories.size) {
                    EventBus.getInstance().post(OnCategoriesUpdateEvent())
                } else {
                    // The label lets return@breaking leave forEachIndexed at the first mismatched
                    // id, so at most one event is posted; equal sizes keep the index in range.
                    run breaking@{
                        newCategories.forEachIndexed { index: Int, subjectModel: SubjectModel ->
                            if (subjectModel.id != localCategoriesCache[index].id) {
                                EventBus.getInstance().post(OnCategoriesUpdateEvent())
                                return@breaking
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * With the default no-op callback, a call only warms the cache, since a network success is
     * still saved locally.
     */
    fun getRecommendCategory(categoriesResultCallback: (isSuccess: Boolean, recommendCategories: List<SubjectModel>) -> Unit = { _, _ -> }) {
        when {
            localCategories.isNotEmpty() -> categoriesResultCallback.invoke(true, localCategories)
            // The first call loads and caches the stored list and starts the server check; the
            // second returns the cached list without another check.
            readCategoriesFromLocalDB().isNotEmpty() -> categoriesResultCallback.invoke(true, readCategoriesFromLocalDB())
            else -> readCategoriesFromNetwork(categoriesResultCallback)
        }
    }

    fun saveSelectedCategoryData(sortedDataList: List<SubjectModel>, saveResultCallback: (isSuccess: Boolean) -> Unit) {
        val listIds = arrayListOf<Int>().apply {
            sortedDataList.forEach {
                add(it.id)
            }
        }.takeIf { it.isNotEmpty() }
        listIds?.let {
            HttpClientManager.getDefaultRetrofit().create(JianshuApiService::class.java)
                .selectDiscoverSubTypes(it).compose(HttpClientManager.wrapResponse<ResponseBean>())
                .subscribe(object : BaseResponseObserver<ResponseBean>() {
                    override fun onSuccess(statusModel: ResponseBean?) {
                        // The list is stored in the order given, and only after the server accepts
                        // the ids.
                        saveRecommendCategoriesToLocal(sortedDataList)
                        saveResultCallback.invoke(true)
                    }

                    override fun onError(errorCode: Int, errorMessage: String?, errors: MutableList<Error>?) {
                        super.onError(errorCode, errorMessage, errors)
                        saveResultCallback.invoke(false)
                    }
                })
        }
    }


}
