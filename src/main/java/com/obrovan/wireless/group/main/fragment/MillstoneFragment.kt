/*
 * Shows a vertical list through MillstoneAdapter built from the group info, and hides or shows the
 * host activity's new-post button as the list scrolls. Group info can arrive through setData
 * either before or after the list exists. adapterGroupInfo holds it for an adapter created later,
 * and an existing adapter is updated and redrawn in place. The host activity must implement
 * StartNewPostView, because it is cast to that type on the first scroll.
 */
package com.obrovan.wireless.group.main.fragment

import android.content.Context
import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.sybevik.jianshu.common.base.fragment.BaseJianShuFragment
import com.sybevik.jianshu.core.http.models.GroupInfoResp
import com.obrovan.group.R
import com.obrovan.wireless.group.main.adapter.MillstoneAdapter
import com.obrovan.wireless.post.contract.PostListContract
import com.obrovan.wireless.topic.contract.StartNewPostView

class MillstoneFragment: BaseJianShuFragment() {
    /**
     * Stays null until onActivityCreated builds the adapter, so setData before then only records
     * the group info.
     */
    var mCurrentAdapter: MillstoneAdapter? = null
    override fun getLayoutId(): Int = R.layout.fragment_millstone_list
    var presenter: PostListContract.Presenter? = null

    /**
     * The cast is lazy, so an activity of the wrong type only throws ClassCastException on the
     * first scroll event.
     */
    private val startNewPostView by lazy {
        activity as StartNewPostView
    }

    var adapterGroupInfo: GroupInfoResp? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // view!! throws if the fragment has no view at this point.
        view!!.findViewById<RecyclerView>(R.id.millstone_recycle)?.apply {
            layoutManager = LinearLayoutManager(activity,RecyclerView.VERTICAL, false)
            adapter = MillstoneAdapter(activity as Context, adapterGroupInfo).also {
                mCurrentAdapter = it
            }
            // Hide the new-post button while scrolling down, show it again when scrolling up
            val scrollListener = object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // A positive dy, for example 12, hides the button and a negative one shows it,
                    // while a dy of 0 leaves it as it is.
                    if (dy > 0) {
                        startNewPostView.hideStartNewPostBtn()
                    } else if (dy < 0) {
                        startNewPostView.showStartNewPostBtn()
                    }
                }
            }
            addOnScrollListener(scrollListener)
        }
    }
    fun setData(groupInfo: GroupInfoResp?){
        // Stored first, so that an adapter created afterwards in onActivityCreated starts with
        // this group info.
        adapterGroupInfo = groupInfo
        mCurrentAdapter?.apply {
            mGroupInfo = groupInfo
            // Every item is redrawn, because the adapter only gets a new group info object and no
            // range of changed positions.
            notifyDataSetChanged()
        }
    }

}
