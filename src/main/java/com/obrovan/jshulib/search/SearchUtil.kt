/*
 * Maps search results in a feed onto SearchNote objects. convertFlowToSearchNote unwraps a Flow
 * down to its FlowSearch and passes it to convertFlowSearchToSearchNote. That method copies the
 * counts and flags, takes the highlighted title and description, and builds a CommonUser with id,
 * slug and nickname when the entry has a user.
 */
package com.obrovan.jshulib.search

import com.sybevik.jianshu.core.http.models.CommonUser
import com.sybevik.jianshu.core.http.models.SearchNote
import com.sybevik.jianshu.core.http.models.flow.Flow
import com.sybevik.jianshu.core.http.models.flow.FlowSearch

object SearchUtil {

    fun convertFlowSearchToSearchNote(flowSearch: FlowSearch): SearchNote? {
        val searchNote = SearchNote()
        // The source id goes through toLong() before it is assigned, and the user id below is
        // handled the same way.
        searchNote.id = flowSearch.id.toLong()
        searchNote.slug = flowSearch.slug
        searchNote.title = flowSearch.highlight_title
        searchNote.desc = flowSearch.highlight_desc
        searchNote.first_shared_at = flowSearch.first_shared_at

        // When the entry has no user, searchNote.user keeps whatever value a new SearchNote starts
        // with.
        flowSearch.user?.let {
            val commonUser = CommonUser()
            commonUser.id = it.id.toLong()
            commonUser.slug = it.slug
            commonUser.nickname = it.nickname
            searchNote.user = commonUser
        }

        searchNote.commentable = flowSearch.isCommentable
        searchNote.likes_count = flowSearch.likes_count
        searchNote.comments_count = flowSearch.comments_count
        searchNote.view_count = flowSearch.views_count
        searchNote.total_rewards_count = flowSearch.total_rewards_count
        searchNote.paid = flowSearch.isPaid
        searchNote.shared = flowSearch.isShared
        searchNote.content_updated_at = flowSearch.content_updated_at

        // This method never returns null itself, despite its nullable return type.
        return searchNote
    }

    fun convertFlowToSearchNote(flow: Flow?): SearchNote? {
        flow?.let {
            if (it.flowObject != null) {
                val flowObject = it.flowObject
                // Returns null for a null flow, a missing flowObject, an object not flagged
                // isSearchNote, or a missing flowSearch.
                if (flowObject.isSearchNote && it.flowObject.flowSearch != null) {
                    return convertFlowSearchToSearchNote(it.flowObject.flowSearch)
                }
            }
        }
        return null
    }
}
