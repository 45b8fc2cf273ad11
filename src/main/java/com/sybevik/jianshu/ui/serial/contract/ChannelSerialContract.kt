/*
 * Defines the MVP pair for the serial channel screen. The Presenter is bound to its fragment with
 * setView and then requests banners, categories and serial lists, and the View receives each
 * result along with refreshComplete.
 */
package com.sybevik.jianshu.ui.serial.contract

import com.sybevik.jianshu.core.http.models.BannerRB
import com.sybevik.jianshu.core.http.models.BookRecommendCategory
import com.sybevik.jianshu.core.http.models.CategoryModel
import com.sybevik.jianshu.core.http.models.MultiTypeModel
import com.sybevik.jianshu.ui.serial.fragment.ChannelSerialFragment

interface ChannelSerialContract {
    interface Presenter {
        fun setView(view: ChannelSerialFragment)
        fun requestBanner()
        fun requestCategory()
        fun requestSerialList(categories: MutableList<CategoryModel>)
    }

    interface View {
        fun refreshComplete()
        fun showBanner(bannerList: MutableList<BannerRB>?)
        fun showSerialCategories(recommendCategories: List<BookRecommendCategory>?)
        fun showSerialList(bookCategoryList: MutableList<MultiTypeModel>?)
    }
}
