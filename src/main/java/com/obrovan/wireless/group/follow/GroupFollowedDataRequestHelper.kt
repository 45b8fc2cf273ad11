/*
 * Builds URLs that request pages of the user's subscribed groups, filtered by last-update time.
 */
package com.obrovan.wireless.group.follow

import com.sybevik.jianshu.core.http.endpoint.ApiHost

object GroupFollowedDataRequestHelper {
    private const val PAGE_COUNT = 15

    /**
     * Fixed on first use of the object, so a later change to ApiHost.apiBaseUrl is not picked up.
     */
    private val baseRequestUrl: String

    init {
        baseRequestUrl = ApiHost.apiBaseUrl + "/v5/my/subscription_groups?"
    }

    fun addRequestParameter(isRefresh: Boolean, updateAt: Long): String {
        return if (isRefresh) {
            // A refresh sends since_last_updated_at; e.g. false with 1000 instead yields
            // count=15&max_last_updated_at=1000.
            baseRequestUrl + "count=" + PAGE_COUNT + "&since_last_updated_at=" + updateAt
        } else {
            baseRequestUrl + "count=" + PAGE_COUNT + "&max_last_updated_at=" + updateAt
        }
    }

    fun addRequestParameter(isRefresh: Boolean, count: Int, updateAt: Long): String {
        return if (isRefresh) {
            baseRequestUrl + "count=" + count + "&since_last_updated_at=" + updateAt
        } else {
            baseRequestUrl + "count=" + count + "&max_last_updated_at=" + updateAt
        }
    }
}
