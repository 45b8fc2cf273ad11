/*
 * Shows a paged list of the groups a user follows and lets the viewer join or leave each one from
 * its row. `loadMyFollowedGroupData` asks `GroupApiService` for pages of 10 groups for `userId`.
 * Page 1 replaces the list, or shows the empty or failed view, while later pages are appended or
 * mark the footer as failed. The adapter calls `onFlipOver` and `onReload` with the next page
 * number. Refresh events, retry, first start and pull-to-refresh all restart at page 1. Each row's
 * view holder renders one `MyGroupModel` and, on a successful join or leave call, flips that
 * model's joined flag.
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
import com.sybevik.jianshu.common.rxjava.events.DataRefreshEvent
import com.sybevik.jianshu.common.util.DeviceUiUtils
import com.sybevik.jianshu.common.util.ViewUtils
import com.sybevik.jianshu.common.view.rounded_imageview.RoundedImageView
import com.sybevik.jianshu.core.http.HttpClientManager
import com.sybevik.jianshu.core.http.apiservices.GroupApiService
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver
import com.sybevik.jianshu.core.http.models.ResponseBean
import com.sybevik.jianshu.core.http.models.group.MyGroupModel
import com.obrovan.group.R
import com.obrovan.wireless.group.main.activity.GroupMainPageActivity
import com.obrovan.wireless.group.my.BaseMyGroupFragment
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import jianshu.foundation.event.SafeConsumer
import jianshu.foundation.util.ImageUrlUtil

class MyFollowedGroupFragment : BaseMyGroupFragment(),
        AutoFlipOverRecyclerViewAdapter.ReloadListener,
        AutoFlipOverRecyclerViewAdapter.FlipOverListener {
    /**
     * Stays null until `initView`; every use goes through `?.`, so a load finishing before then
     * leaves the list untouched.
     */
    private var mAdapter: MyFollowedGroupFragmentAdapter? = null

    override fun initView(rootView: View?) {
        super.initView(rootView)
        // The cast throws a ClassCastException if the host activity is not a
        // `BaseJianShuActivity`.
        val activity = activity as BaseJianShuActivity
        mAdapter = MyFollowedGroupFragmentAdapter(activity, isCurrentLoginUser)
        mRecyclerView?.layoutManager = LinearLayoutManager(context)
        mRecyclerView?.adapter = mAdapter

        // The adapter reports scroll-to-end and footer retries through these two listeners, and
        // both reach `loadMyFollowedGroupData`.
        mAdapter?.setOnFlipOverListener(this)
        mAdapter?.setOnReloadListener(this)
        // Any `DataRefreshEvent` on the bus reloads from page 1, which replaces all pages already
        // loaded.
        registerRxBusEvent(DataRefreshEvent::class.java, object : SafeConsumer<DataRefreshEvent>() {
            public override fun consume(dataRefreshEvent: DataRefreshEvent?) {
                loadMyFollowedGroupData(1)
            }
        })
    }

    private fun loadMyFollowedGroupData(pageIndex: Int) {
        // This one flag picks every branch below: whether progress is shown, the failed view or
        // the failed footer, and `setItems` or `addItems`.
        val firstLoad = pageIndex == 1
        if (firstLoad) {
            showProgress()
        }

        // The request ends in `bindUntilDestroy`, so it is tied to this fragment's lifecycle.
        HttpClientManager.getDefaultRetrofit().create(GroupApiService::class.java)
                .requestMyGroupsDate(userId, pageIndex, 10, false)
                .compose(HttpClientManager.wrapResponse<List<MyGroupModel>>())
                .compose(bindUntilDestroy())
                .subscribe(object : BaseResponseObserver<List<MyGroupModel>>() {
                    // RxJava never calls `onComplete` after `onError`, so the progress must be
                    // hidden here for page 1.
                    override fun onError(e: Throwable) {
                        if (firstLoad) {
                            showFailedView()
                            hideProgress()
                        } else {
                            mAdapter?.showFooterViewAsLoadingFailed()
                        }
                    }

                    override fun onSuccess(listDate: List<MyGroupModel>?) {
                        // Only a null or empty first page shows the empty view. For example, an
                        // empty page 3 still goes to `addItems` with that empty list.
                        if ((listDate != null && listDate.isNotEmpty()) || !firstLoad) {
                            if (firstLoad) {
                                mAdapter?.setItems(listDate)
                            } else {
                                mAdapter?.addItems(listDate)
                            }
                        } else {
                            showEmptyView()
                        }
                    }

                    // Also runs for later pages, where no progress was shown.
                    override fun onComplete() {
                        hideProgress()
                    }
                })
    }

    override fun onFlipOver(nextPage: Int) {
        loadMyFollowedGroupData(nextPage)
    }

    /**
     * Shares the same path as `onFlipOver`, so the adapter's retry repeats the page it names.
     */
    override fun onReload(nextPage: Int) {
        loadMyFollowedGroupData(nextPage)
    }

    override fun onRetryClicked() {
        loadMyFollowedGroupData(1)
    }

    override fun onStartLoadData() {
        loadMyFollowedGroupData(1)
    }

    override fun onRefresh() {
        loadMyFollowedGroupData(1)
    }

    class MyFollowedGroupViewHolder(var context: Context, var isCurrentLoginUser: Boolean, itemView: View) : BaseRecyclerViewAdapter.ThemeViewHolder(itemView) {

        /**
         * Used both as the width limit in the image URL and as the load size, so the icon is
         * fetched at about 45dp square.
         */
        private val dp45: Int = DeviceUiUtils.dpToPx(45f)
        private var groupIcon: RoundedImageView? = null
        private var groupTitle: TextView? = null
        private var groupDesc: TextView? = null
        private var tvSubscribe: TextView? = null

        init {
            groupIcon = itemView.findViewById(R.id.group_avatar)
            groupTitle = itemView.findViewById(R.id.tv_group_name)
            groupDesc = itemView.findViewById(R.id.tv_group_desc)
            tvSubscribe = itemView.findViewById(R.id.tv_subscribe_group)
        }

        private fun subscribeOrUnsubscribeGroup(itemData: MyGroupModel?) {
            if (itemData == null) {
                return
            }
            val groupSlug = itemData.slug ?: return
            // The direction comes from the model's current flag: a joined group sends "leave", an
            // unjoined one sends "join_in".
            val isToBeSubscribed = !itemData.current_user_joined

            // This call is not bound to any lifecycle. Errors go only to the base observer, so a
            // failure leaves the flag and button as they were.
            HttpClientManager.getDefaultRetrofit().create(GroupApiService::class.java)
                    .requestJoinOrLeaveGroup(groupSlug, if (isToBeSubscribed) "join_in" else "leave")
                    .compose(HttpClientManager.wrapResponse<ResponseBean>())
                    .subscribe(object : BaseResponseObserver<ResponseBean>() {
                        override fun onError(e: Throwable) {
                            super.onError(e)
                        }

                        public override fun onSuccess(t: ResponseBean?) {
                            // Writes to the same `MyGroupModel` the adapter holds, so a later
                            // rebind of this row shows the new state.
                            itemData.current_user_joined = isToBeSubscribed
                            updateSubscribeView(isToBeSubscribed)

                        }
                    })
        }

        fun updateSubscribeView(isSubscribed: Boolean) {
            tvSubscribe?.text = if (isSubscribed) "已关注" else "关注"
            // The selected state changes with the text, so the button's look can follow the joined
            // flag.
            tvSubscribe?.isSelected = isSubscribed
        }

        /**
         * Runs on every bind. Both click listeners are replaced each time, so a recycled holder
         * acts only on its current item.
         */
        fun renderView(itemData: MyGroupModel) {
            val format = context.getString(R.string.group_members_and_post_count)
            // The format string gets the member count first and the post count second.
            val membersAndPostsNum = java.lang.String.format(format, itemData.members_count, itemData.posts_count)

            groupTitle?.text = itemData.name
            groupDesc?.text = membersAndPostsNum
            groupIcon?.setOval(false)
            groupIcon?.setCornerRadius(R.dimen.dp_4)

            ImageLoader.loadRoundedImageWithSizeAndPlaceholder(itemView.context, groupIcon, ImageUrlUtil.widthLimitedUrl(itemData.image, dp45, dp45), dp45, dp45)

            itemView.setOnClickListener(object : View.OnClickListener {
                @SensorsDataInstrumented
                override fun onClick(v: View) {
                    val groupSlug = itemData.slug
                    if (groupSlug != null) {
                        // A group with a null slug gets no navigation, but the click is still
                        // tracked.
                        GroupMainPageActivity.launch(context, groupSlug, "我的小岛")
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                }
            })

            updateSubscribeView(itemData.current_user_joined)
            tvSubscribe?.setOnClickListener(object : View.OnClickListener {
                @SensorsDataInstrumented
                override fun onClick(v: View) {
                    // A tap that `ViewUtils.isRapidClick` flags is tracked but starts no join or
                    // leave request, which keeps double taps from sending two toggles.
                    if (ViewUtils.isRapidClick()) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v)
                        return
                    }
                    subscribeOrUnsubscribeGroup(itemData)
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                }
            })
        }
    }

    class MyFollowedGroupFragmentAdapter(var context: Context, var isCurrentLoginUser: Boolean) : AutoFlipOverRecyclerViewAdapter<MyGroupModel>() {
        private val mInflater: LayoutInflater = LayoutInflater.from(context)

        /**
         * The cast holds because `onCreateItemViewHolder` only ever builds
         * `MyFollowedGroupViewHolder` for item rows.
         */
        override fun onBindItemViewHolder(holder: BaseRecyclerViewAdapter.ThemeViewHolder?, position: Int) {
            (holder as MyFollowedGroupViewHolder)

            val item = getItem(position)
            holder.renderView(item)
        }

        override fun onCreateItemViewHolder(parent: ViewGroup?, viewType: Int): BaseRecyclerViewAdapter.ThemeViewHolder {
            val itemView = mInflater.inflate(R.layout.item_my_followed_group, parent, false)
            // The holder receives the adapter's context and `isCurrentLoginUser`. The holder code
            // does not read that flag.
            return MyFollowedGroupViewHolder(context, isCurrentLoginUser, itemView)
        }
    }

    companion object {

        /**
         * Stores `userId` in the fragment arguments under "KEY_ID".
         */
        fun newInstance(userId: String): MyFollowedGroupFragment {
            val fragment = MyFollowedGroupFragment()
            val bundle = Bundle()
            bundle.putString("KEY_ID", userId)
            fragment.arguments = bundle
            return fragment
        }
    }
}
