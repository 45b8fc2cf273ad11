/*
 * Defines the contract between the blacklist screen and its presenters. The presenter fetches
 * pages of users and supplies header text. The view shows the first page, appends later pages and
 * stops refreshing.
 */
package com.sybevik.jianshu.ui.user.settings.blacklist

import android.content.Context
import com.sybevik.jianshu.core.http.models.BlackListRequestModel
import com.sybevik.jianshu.core.http.models.CommonUser

interface BaseBlackContact {
    interface Presenter {
        val headerText: String
        fun requestData()
        fun requestNextPage(model: BlackListRequestModel)
    }

    interface View {
        fun getContext(): Context?
        fun firstDisplayData(model: List<CommonUser>?)
        fun displayData(model: List<CommonUser>?)
        fun hideRefreshView()
        fun showLoadingMoreErrorView()
    }
}
