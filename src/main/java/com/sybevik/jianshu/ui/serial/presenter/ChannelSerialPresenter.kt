/*
 * Drives a serial-novel channel screen by fetching recommended categories, the book list of one
 * category, and banner entries, then handing each result to the view interface. setView stores the
 * same fragment as both the view and the lifecycle owner, and each request method returns early
 * until setView has run. The list request flattens one category's books into typed rows for a
 * multi-type list. The category and list requests end the view's refresh state. The companion
 * persists the user's category list as JSON in preferences and reads it back.
 */
package com.sybevik.jianshu.ui.serial.presenter

import com.sybevik.jianshu.core.http.ApiManager
import com.sybevik.jianshu.core.http.HttpClientManager
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback
import com.sybevik.jianshu.core.http.error.Error
import com.sybevik.jianshu.core.http.models.BannerRB
import com.sybevik.jianshu.core.http.models.BaseResponseModel
import com.sybevik.jianshu.core.http.models.BookCategoryModel
import com.sybevik.jianshu.core.http.models.BookRecommendCategory
import com.sybevik.jianshu.core.http.models.CategoryModel
import com.sybevik.jianshu.core.http.models.MultiTypeModel
import com.sybevik.jianshu.core.http.models.novel.SerialNewsModel
import com.sybevik.jianshu.ui.serial.contract.ChannelSerialContract
import com.sybevik.jianshu.ui.serial.fragment.ChannelSerialFragment
import com.google.gson.reflect.TypeToken
import com.welvodor.overseas.ad.Trace
import jianshu.foundation.util.GsonUtil
import jianshu.foundation.util.SettingsPrefs

class ChannelSerialPresenter : ChannelSerialContract.Presenter {

    private var mView: ChannelSerialContract.View? = null
    private var fragment: ChannelSerialFragment? = null


    /**
     * Must be called before any request, since each request is a no-op while fragment is null.
     */
    override fun setView(view: ChannelSerialFragment) {
        this.fragment  = view
        this.mView = view
    }

    /**
     * Produces a header row, then one row per book, then a footer row: type 0 holds the whole
     * model, type 1 holds a book, type 2 holds the whole model again. Null books are skipped, so
     * three books with one null give four rows typed 0, 1, 1, 2.
     */
    private fun convertData(bookCategoryList: BookCategoryModel): MutableList<MultiTypeModel> {
        var list = ArrayList<MultiTypeModel>()
        Trace.d("t:" + bookCategoryList)
        var m = MultiTypeModel()
        m.type = 0
        m.data = bookCategoryList
        list.add(m)
        for (book in bookCategoryList.books) {
            Trace.d("books:" + book)
            if (book != null) {
                var m2 = MultiTypeModel()
                m2.type = 1
                m2.data = book
                list.add(m2)
            }
        }

        var m3 = MultiTypeModel()
        m3.type = 2
        m3.data = bookCategoryList
        list.add(m3)
        return list
    }

    override fun requestCategory() {
        if (fragment == null) {
            return
        }
        // Asks for page 1 with CATEGORY_COUNT (6) entries. Failures are ignored here, and the
        // refresh indicator is cleared from onCompleted rather than from onSuccess.
        ApiManager.getInstance().getBookCategories(
                1,CATEGORY_COUNT,
                object : DefaultHttpCallback<List<BookRecommendCategory>>() {

                    override fun onSuccess(recommendCategories: List<BookRecommendCategory>?) {
                        mView?.showSerialCategories(recommendCategories)
                    }

                    override fun onFailure(code: Int, msg: String) {
                    }

                    override fun onCompleted() {
                        mView?.refreshComplete()
                    }

                })
    }

    override fun requestSerialList(categories: MutableList<CategoryModel>) {
        if (fragment == null) {
            return
        }
        Trace.d("t: 请求接口")
        // Only the first category's id is used, with page 1, so callers must pass a non-empty
        // list, or indexing throws before any request is made.
        var observable  = HttpClientManager.getApiService().getBookLists(categories[0].id, 1).compose(HttpClientManager.wrapResponse<BookCategoryModel?>())
        // The response-unwrapping transformer is applied first, then the fragment's
        // bindUntilDestroy transformer, before subscribing.
        observable.compose(fragment!!.bindUntilDestroy<BaseResponseModel<BookCategoryModel?>>()).subscribe(object : BaseResponseObserver<BookCategoryModel?>() {
            override fun onSuccess(t: BookCategoryModel?) {
                Trace.d("t:" + t)
                // A null body leaves the current list on screen, but refreshComplete still runs
                // below.
                if (t != null) {
                    mView?.showSerialList(convertData(t))
                }
                mView?.refreshComplete()
            }

            // The base observer's handling runs first, and then the refresh state is cleared, so a
            // failed load never leaves the view refreshing.
            override fun onError(errorCode: Int, errorMsg: String?, errorList: MutableList<Error>?) {
                super.onError(errorCode, errorMsg, errorList)
                Trace.d("errorCode:" + errorCode + "errorMsg:" + errorMsg)
                mView?.refreshComplete()
            }
        })
    }


    /**
     * 请求首页上banner.默认都是serial
     */
    override fun requestBanner() {
        if (fragment == null) {
            return
        }
        // Always requested with SERIAL, true and "0". Unlike the other requests, this one never
        // calls refreshComplete, and errors go only to the base observer.
        var observable = HttpClientManager.getApiService().getBannerObservable(SERIAL, true,"0").compose(HttpClientManager.wrapResponse<MutableList<BannerRB>>())
        observable.compose(fragment!!.bindUntilDestroy<BaseResponseModel<MutableList<BannerRB>>>()).subscribe(object : BaseResponseObserver<MutableList<BannerRB>>() {
            override fun onSuccess(t: MutableList<BannerRB>?) {
                mView?.showBanner(t)
            }
        })
    }



    companion object {

        const val SERIAL = "serial"

        const val CATEGORY_COUNT = 6

        /**
         * 连载分类总数
         */
        const val CATEGORY_MAX_COUNT = 50

        /**
         * Returns a fixed list of five categories, each with an empty third argument.
         */
        fun getLocalCategories1(): List<BookRecommendCategory>? {
            return listOf<BookRecommendCategory>(BookRecommendCategory(286,"小说",""),
                    BookRecommendCategory(216,"故事",""),
                    BookRecommendCategory(226,"生活",""),
                    BookRecommendCategory(16,"文化",""),
                    BookRecommendCategory(293,"知识",""))

        }

        fun getLocalCategories(): MutableList<CategoryModel>? {
            // Reads the same "my_serial_category" key that saveCategories writes, deserialising it
            // as a list of CategoryModel.
            var strJsonCategory = SettingsPrefs.getString2("my_serial_category")
            val type = object : TypeToken<MutableList<CategoryModel>>(){}.type
            return GsonUtil.fromJson4<MutableList<CategoryModel>>(strJsonCategory, type)
        }

        fun saveCategories1(categories: List<BookRecommendCategory>?) {
            if(categories != null){
                SettingsPrefs.setString2("my_serial_category1", GsonUtil.toJson6(categories))
            }
        }

        /**
         * A null list leaves the stored value unchanged rather than clearing it.
         */
        fun saveCategories(categories: MutableList<CategoryModel>?) {
            if(categories != null){
                SettingsPrefs.setString2("my_serial_category", GsonUtil.toJson6(categories))
            }
        }
    }
}
