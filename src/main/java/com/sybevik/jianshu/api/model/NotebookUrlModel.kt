/*
 * Opens a notebook from any of three link forms that share one :slug placeholder. execute reads
 * the slug and the optional tagTitle query parameter, and the tag title decides which source label
 * is reported.
 */
package com.sybevik.jianshu.api.model

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.text.TextUtils
import com.sybevik.jianshu.core.http.models.TraceEventMessage
import com.obrovan.jshulib.manager.NotebookOpener
import com.obrovan.jshulib.urlroute.IJSUrlExecutor
import com.obrovan.jshulib.urlroute.UrlRouteField

class NotebookUrlModel : IJSUrlExecutor {

    /**
     * The context is cast to Activity, so a null or non-activity context throws here.
     */
    private fun startNotebookActivity(context: Context?, mainMoudleId: String, from: String, title: String) {
        NotebookOpener.openNotebookWithExtra(context as Activity, mainMoudleId, from, title)
    }

    override fun execute(context: Context, uri: Uri?, groups: ArrayList<String>, from: TraceEventMessage): Boolean {
        // groups is read without a size check, so an empty list throws here.
        val notebookId = groups[0]
        // A null uri or a missing parameter both give an empty string.
        val extra = uri?.getQueryParameter("tagTitle") ?: ""
        // With ?tagTitle=x, the source becomes a fixed tag-page label and x is passed as the
        // title; with no tag title, from.source or an empty string is used.
        startNotebookActivity(context, notebookId, if (!TextUtils.isEmpty(extra)) "标签页" else (from.source ?: ""), extra)
        return true
    }

    companion object {
        @UrlRouteField
        const val FORMAT_NOTEBOOKS = "/notebooks/:slug/"

        @UrlRouteField
        const val FORMAT_NOTEBOOKS_LATEST = "/notebooks/:slug/latest/"

        @UrlRouteField
        const val FORMAT_NOTEBOOKS_SIMPLIFIED = "/nb/:slug/"
    }

}
