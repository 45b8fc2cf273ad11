/*
 * Binds recommended-group models to GroupRecommendItemViewHolder rows and sends join or leave
 * requests when a row's callback fires. boundModels records which model each holder last showed,
 * and holderFor uses it so a network result only updates a holder still showing the same model
 * after recycling. On success the model's isSubscribed flag is set and a DataRefreshEvent is
 * posted; on failure the holder is told the opposite state.
 */
package com.obrovan.wireless.group.recommend

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter
import com.sybevik.jianshu.core.http.HttpClientManager
import com.sybevik.jianshu.core.http.apiservices.GroupApiService
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver
import com.sybevik.jianshu.core.http.error.Error
import com.sybevik.jianshu.core.http.models.ResponseBean
import com.sybevik.jianshu.core.http.models.group.GroupRecommendModel
import com.sybevik.jianshu.common.rxjava.events.DataRefreshEvent
import com.obrovan.group.R
import com.obrovan.wireless.group.recommend.viewholder.GroupRecommendItemViewHolder
import jianshu.foundation.callback.SingleCallback
import jianshu.foundation.event.EventBus
import java.util.WeakHashMap

class GroupRecommendAdapter(context: Context) :
    AutoFlipOverRecyclerViewAdapter<GroupRecommendModel>() {

    var context: Context = context

    /**
     * Weak keys let recycled holders be collected without explicit removal.
     */
    private val boundModels = WeakHashMap<GroupRecommendItemViewHolder, GroupRecommendModel>()

    /**
     * Returns the holder only if it is still bound to this exact model object. Example: a holder
     * bound to A sends a join, is rebound to B by scrolling, then A's response arrives;
     * boundModels[holder] is B, so null is returned and the row is left alone.
     */
    private fun holderFor(
        holder: GroupRecommendItemViewHolder?,
        model: GroupRecommendModel
    ): GroupRecommendItemViewHolder? = holder?.takeIf { boundModels[it] === model }

    internal fun requestJoinOrLeaveGroup(
        recommendModel: GroupRecommendModel,
        isJoinIn: Boolean,
        holder: GroupRecommendItemViewHolder?
    ) {
        HttpClientManager
            .getDefaultRetrofit()
            .create(GroupApiService::class.java)
            .requestJoinOrLeaveGroup(recommendModel.slug, if (isJoinIn) "join_in" else "leave")
            .compose(HttpClientManager.wrapResponse())
            .subscribe(object : BaseResponseObserver<ResponseBean>() {
                override fun onError(
                    errorCode: Int,
                    errorMsg: String?,
                    errorList: MutableList<Error>?
                ) {
                    super.onError(errorCode, errorMsg, errorList)

                    // On failure the holder receives !isJoinIn, its state before the tap; the
                    // model itself is not changed.
                    holderFor(holder, recommendModel)?.joinGroupSuccessful(!isJoinIn)
                }

                override fun onSuccess(responseBean: ResponseBean?) {
                    // The model is updated even when its holder was rebound, so the next bind of
                    // this item shows the new state.
                    recommendModel.isSubscribed = isJoinIn
                    holderFor(holder, recommendModel)?.joinGroupSuccessful(isJoinIn)

                    // Other listeners learn the slug and its new joined state through this event.
                    EventBus.getInstance()
                        .post(DataRefreshEvent(recommendModel.slug, isJoinIn))

                }
            })
    }

    override fun onBindItemViewHolder(holder: BaseRecyclerViewAdapter.ThemeViewHolder?, position: Int) {
        val item = getItem(position)
        if (item != null) {
            // The binding is recorded before renderView, so a callback from this render finds it
            // in holderFor. When getItem returns null, the holder keeps its earlier entry.
            boundModels[holder as GroupRecommendItemViewHolder] = item
            holder.renderView(item,
                object : SingleCallback<Boolean> {
                    override fun onCallback(it: Boolean) {
                        // it is the join flag chosen in the holder: true to join, false to leave.
                        requestJoinOrLeaveGroup(item, it, holder)
                    }
                })
        }
    }

    override fun onCreateItemViewHolder(parent: ViewGroup?, viewType: Int): BaseRecyclerViewAdapter.ThemeViewHolder {
        // attachToRoot is false; the RecyclerView attaches the row itself while parent supplies
        // layout params.
        val inflate = LayoutInflater.from(context)
            .inflate(R.layout.item_group_recommend, parent, false)
        return GroupRecommendItemViewHolder(inflate)
    }
}
