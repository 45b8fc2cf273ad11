/*
 * Shows a paged, pull-to-refresh list of users similar to the user whose id arrives in the launch
 * intent. onCreate wires the adapter's flip-over and reload callbacks and the refresh gesture to
 * requestData, then loads page 1. Each request sends the user id and the ids already shown
 * (seedIds), not the page number. Page 1 replaces the list and stops the refresh spinner, later
 * pages append, and every returned id is added to seedIds for the next call.
 */
package com.sybevik.jianshu.ui.user.userinfo.recommendsimilaruser

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity
import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter
import com.sybevik.jianshu.common.widget.refreshview.JSSwipeRefreshLayout
import com.sybevik.jianshu.core.http.ApiManager
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback
import com.sybevik.jianshu.core.http.models.SimilarRecommendUserModel
import com.sybevik.jianshu.jsuser.R

class RecommendSimilarIUserActivity : BaseJianShuActivity() {

    private val adapter = RecommendSimilarUserAdapter(this, 2)
    /**
     * Stays -1 only when the intent has no extras; extras without KEY_ID give 0.
     */
    private var userId = -1L
    /**
     * Comma-joined ids of every user shown so far, with a trailing comma; after ids 5 and 9 it
     * reads "5,9,".
     */
    private val seedIds :StringBuilder = StringBuilder()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_my_recycle_notes)

        if(intent.extras != null){
            userId = intent.extras?.getLong("KEY_ID") ?: 0
        }
        adapter.setOnFlipOverListener(object : AutoFlipOverRecyclerViewAdapter.FlipOverListener{
            override fun onFlipOver(page: Int) {
                requestData(page)
            }
        })
        adapter.setOnReloadListener(object : AutoFlipOverRecyclerViewAdapter.ReloadListener{
            override fun onReload(curPage: Int) {
                requestData(curPage)
            }
        })
        findViewById<JSSwipeRefreshLayout>(R.id.refresh_view).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener{
            override fun onRefresh() {
                // Emptied first so the page-1 reload is sent with no seed ids and starts the
                // accumulation again.
                seedIds.setLength(0)
                requestData(1)
            }
        })

        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        (findViewById<View>(R.id.toolbar) as Toolbar).title = getString(R.string.recommend_author)
        requestData(1)
    }

    fun requestData(page: Int) {
        ApiManager.getInstance().getSimilarUsers(userId, seedIds.toString(), object :DefaultHttpCallback<List<SimilarRecommendUserModel>>(){
            override fun onSuccess(list: List<SimilarRecommendUserModel>?) {
                // Only page 1 stops the refresh spinner, since only page 1 is requested from a
                // refresh.
                if (page == 1) {
                    findViewById<JSSwipeRefreshLayout>(R.id.refresh_view).setRefreshing(false)
                    adapter.setItems(list)
                } else {
                    adapter.addItems(list)
                }
                // Runs after the adapter update, so the next request carries these ids.
                list?.forEach { seedIds.append(it.item.id).append(",") }
            }
        })
    }

    companion object {
        /**
         * Puts userId under the same "KEY_ID" key that onCreate reads.
         */
        fun launch(context: Context, userId: Long) {
            context.startActivity(Intent(context, RecommendSimilarIUserActivity::class.java).putExtra("KEY_ID", userId))
        }
    }

}
