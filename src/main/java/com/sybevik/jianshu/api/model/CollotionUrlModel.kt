/*
 * Opens a collection page from a matched link. Each of the three route formats in the companion
 * object has a single :slug placeholder, and execute passes the first captured group to
 * CollectionActivity as the collection id.
 */
package com.sybevik.jianshu.api.model

import android.app.Activity
import android.content.Context
import android.net.Uri
import com.sybevik.jianshu.core.http.models.TraceEventMessage
import com.sybevik.jianshu.ui.user.collection.CollectionActivity
import com.obrovan.jshulib.urlroute.IJSUrlExecutor
import com.obrovan.jshulib.urlroute.UrlRouteField

class CollotionUrlModel : IJSUrlExecutor {
    override fun execute(context: Context, uri: Uri?, groups: ArrayList<String>, from: TraceEventMessage): Boolean {
        // With no captured group nothing opens, but the method still returns true, so the link
        // counts as handled.
        if (groups.isNotEmpty()) {
            val slug = groups[0]
            CollectionActivity.startWithId(context as Activity, slug)
        }

        return true
    }

    /**
     * For /collections/abc/, /collection/abc/ and /c/abc/ alike, the captured group is abc.
     */
    companion object {
        @UrlRouteField
        const val FORMAT_COLLECTIONS_ORGINAL = "/collections/:slug/"

        @UrlRouteField
        const val FORMAT_COLLECTIONS_SIMPLYFIED = "/collection/:slug/"

        @UrlRouteField
        const val FORMAT_COLLECTIONS_EXTREMELY_SIMPLIFIED = "/c/:slug/"
    }
}
