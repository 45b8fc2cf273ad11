/*
 * Shows a paged list of groups fetched for a user id, and opens a group's main page when a row is
 * tapped. The fragment gives its adapter to the inherited RecyclerView and registers as that
 * adapter's flip-over and reload listener. Adapter page requests and the base class's start,
 * refresh and retry hooks therefore all end in loadMyManagerGroupData. Page 1 replaces the adapter
 * items and drives the progress, empty and failed views, while a later page is appended or
 * reported in the adapter footer. The nested view holder fills each row from a MyGroupModel.
 */
package com.obrovan.wireless.group.my.group

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity
import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter
import com.sybevik.jianshu.common.glide.ImageLoader
import com.sybevik.jianshu.common.util.DeviceUiUtils
import com.sybevik.jianshu.common.view.rounded_imageview.RoundedImageView
import com.sybevik.jianshu.core.http.HttpClientManager
import com.sybevik.jianshu.core.http.apiservices.GroupApiService
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver
import com.sybevik.jianshu.core.http.models.GroupStuffInfo
import com.sybevik.jianshu.core.http.models.group.MyGroupModel
import com.obrovan.group.R
import com.obrovan.wireless.group.main.activity.GroupMainPageActivity
import com.obrovan.wireless.group.my.BaseMyGroupFragment

import jianshu.foundation.util.ImageUrlUtil

class MyManagerGroupFragment : BaseMyGroupFragment(),
    AutoFlipOverRecyclerViewAdapter.ReloadListener,
    AutoFlipOverRecyclerViewAdapter.FlipOverListener {
    
    /**
     * Created in initView and null before that, so the load callbacks reach it through safe calls.
     */
    private var mAdapter: MyManagerGroupFragmentAdapter? = null
    
    override fun initView(rootView: View?) {
        super.initView(rootView)
        // The host activity is cast to BaseJianShuActivity, so this fragment expects to be
        // attached to one.
        mAdapter = MyManagerGroupFragmentAdapter(
            activity as BaseJianShuActivity
        )
        mRecyclerView?.layoutManager = LinearLayoutManager(context)
        mRecyclerView?.adapter = mAdapter
        mAdapter?.setOnFlipOverListener(this)
        mAdapter?.setOnReloadListener(this)
    }
    
    override fun onFlipOver(nextPage: Int) {
        loadMyManagerGroupData(nextPage)
    }
    
    override fun onRefresh() {
        loadMyManagerGroupData(1)
    }
    
    override fun onReload(nextPage: Int) {
        loadMyManagerGroupData(nextPage)
    }
    
    override fun onRetryClicked() {
        loadMyManagerGroupData(1)
    }
    
    override fun onStartLoadData() {
        loadMyManagerGroupData(1)
    }
    
    private fun loadMyManagerGroupData(pageIndex: Int) {
        // Page 1 counts as a fresh load: only then does the fragment show the progress indicator,
        // the empty view and the failed view, and replace the items instead of appending them.
        val isFirstLoad = pageIndex == 1
        if (isFirstLoad) showProgress()
        
        // Requests pages of 10 items for userId, and composes the request with bindUntilDestroy to
        // tie it to the fragment's lifecycle.
        HttpClientManager.getDefaultRetrofit()
            .create(GroupApiService::class.java)
            .requestMyGroupsDate(userId, pageIndex, 10, true)
            .compose(HttpClientManager.wrapResponse())
            .compose(bindUntilDestroy())
            .subscribe(object : BaseResponseObserver<List<MyGroupModel>>() {
                // A failed first page shows the failed view and clears the progress itself. A
                // failed later page only marks the footer as failed and leaves the loaded rows in
                // place.
                override fun onError(e: Throwable) {
                    if (isFirstLoad) {
                        showFailedView()
                        hideProgress()
                    } else {
                        mAdapter?.showFooterViewAsLoadingFailed()
                    }
                }
                
                override fun onComplete() {
                    hideProgress()
                }
                
                override fun onSuccess(listDate: List<MyGroupModel>?) {
                    // only an empty first page shows the empty view; later pages are appended
                    if ((listDate == null || listDate.isEmpty()) && isFirstLoad) {
                        showEmptyView()
                        return
                    }
                    // An empty later page, for example page 3 with no rows, still goes to addItems
                    // and does not show the empty view.
                    if (isFirstLoad) {
                        mAdapter?.setItems(listDate)
                    } else {
                        mAdapter?.addItems(listDate)
                    }
                }
            })
    }
    
    /**
     * Inflates item_my_manager_group rows and passes binding to MyManagerGroupViewHolder; paging
     * and footer behaviour come from AutoFlipOverRecyclerViewAdapter.
     */
    class MyManagerGroupFragmentAdapter(var context: Context) : AutoFlipOverRecyclerViewAdapter<MyGroupModel>() {
        private var mInflater = LayoutInflater.from(context)
        
        override fun onCreateItemViewHolder(parent: ViewGroup?, viewType: Int): BaseRecyclerViewAdapter.ThemeViewHolder {
            val view = mInflater.inflate(R.layout.item_my_manager_group, parent, false)
            return MyManagerGroupViewHolder(context, view)
        }
        
        override fun onBindItemViewHolder(holder: BaseRecyclerViewAdapter.ThemeViewHolder?, position: Int) {
            // The cast holds because onCreateItemViewHolder only creates MyManagerGroupViewHolder.
            val viewHolder = holder as MyManagerGroupViewHolder
            val dataItem = getItem(position)
            viewHolder.renderView(dataItem)
        }
        
    }
    
    class MyManagerGroupViewHolder(var context: Context, itemView: View): BaseRecyclerViewAdapter.ThemeViewHolder(itemView) {
        
        private val groupIcon: RoundedImageView? = itemView?.findViewById(R.id.group_avatar)
        private val groupTitle: TextView? = itemView?.findViewById(R.id.tv_group_name)
        private val groupDesc: TextView? = itemView?.findViewById(R.id.tv_group_desc)
        private val groupRole: TextView? = itemView?.findViewById(R.id.tv_group_role)
        
        /**
         * 45dp in pixels, used both to size the requested image URL and to size the loaded avatar.
         */
        private val dp45 = DeviceUiUtils.dpToPx(45f)
        
        fun renderView(itemData: MyGroupModel) {
            
            groupTitle?.text = itemData.name
            // The format string takes the member count first, then the post count.
            groupDesc?.text = String.format(context.getString(R.string.group_members_and_post_count),
                itemData.members_count, itemData.posts_count)
            groupRole?.visibility = View.VISIBLE
            // A missing group_role is passed as 0.
            groupRole?.text = GroupStuffInfo.getLabelText(itemData.group_role ?: 0)
            
            groupIcon?.setOval(false)
            groupIcon?.setCornerRadius(R.dimen.dp_4)
    
            val iconUrl = ImageUrlUtil.widthLimitedUrl(itemData.image, dp45, dp45)
            ImageLoader.loadRoundedImageWithSizeAndPlaceholder(
                itemView?.context,
                groupIcon,
                iconUrl, dp45, dp45)
            // The listener is replaced on every bind, so a recycled row opens its current group; a
            // row without a slug does nothing when tapped.
            itemView.setOnClickListener {
                itemData.slug?.let {
                    GroupMainPageActivity.launch(context, it)
                }
            }
            
        }
        
    }
    
    
    
    companion object {
        /**
         * Stores userId under KEY_ID in the fragment arguments, the same key that launch uses for
         * its intent extra.
         */
        fun newInstance(userId: String): MyManagerGroupFragment {
            val fragment = MyManagerGroupFragment()
            val args = Bundle()
            args.putString("KEY_ID", userId)
            fragment.arguments = args
            return fragment
        }
    }
}
