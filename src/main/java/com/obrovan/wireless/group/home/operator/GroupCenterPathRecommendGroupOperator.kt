/*
 * Loads the group-centre path data for a fragment, shows it in the fragment's recycler adapter,
 * then starts the joined-group operator's request. initOperator must run first, because it finds
 * the adapter that requestRecommendGroup later fills. A request shows progress and turns the
 * response into at most two list entries. On success and on error alike it then triggers the
 * joined-group load, so the two loads run one after the other.
 */
package com.obrovan.wireless.group.home.operator

import android.content.Intent

import androidx.recyclerview.widget.RecyclerView

import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity
import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter
import com.sybevik.jianshu.common.widget.operator.BaseFragmentOperator
import com.sybevik.jianshu.core.http.HttpClientManager
import com.sybevik.jianshu.core.http.apiservices.GroupApiService
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver
import com.sybevik.jianshu.core.http.error.Error
import com.sybevik.jianshu.core.http.models.GroupCenterPathHistoryModel
import com.sybevik.jianshu.core.http.models.group.GroupCenterPathModel
import com.obrovan.group.R
import com.obrovan.wireless.group.home.fragment.GroupCenterPathFragment

class GroupCenterPathRecommendGroupOperator(activity: BaseJianShuActivity?) : BaseFragmentOperator<Any, GroupCenterPathFragment>(activity) {
    /**
     * Stays null until initOperator finds an adapter of this type on recycler_group; while it is
     * null, loaded items are dropped without any error.
     */
    var mAdapter: AutoFlipOverRecyclerViewAdapter<GroupCenterPathModel>? = null

    override fun initOperator(`object`: Any?) {
        val recyclerView = mFragment?.view?.findViewById<RecyclerView>(R.id.recycler_group)
        mAdapter = recyclerView?.adapter as? AutoFlipOverRecyclerViewAdapter<GroupCenterPathModel>
    }

    override fun clear() {}

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}

    fun requestRecommendGroup() {
        // Looks the operator up by name in the manager's map each time it runs; if no operator is
        // registered under that key, or it has another type, nothing happens.
        val furtherJoinedData = {
            (mManager?.mOperatorMap?.get("GroupCenterPathJoinedGroup") as? GroupCenterPathJoinedGroupOperator)?.startRequestJoinedGroup()
        }

        mFragment?.showProgress()
        HttpClientManager.getDefaultRetrofit()
                .create(GroupApiService::class.java)
                .requestGroupSquareHistories()
                .compose(HttpClientManager.wrapResponse<GroupCenterPathHistoryModel>())
                .subscribe(object : BaseResponseObserver<GroupCenterPathHistoryModel>() {
                    override fun onSuccess(pathRecommendedData: GroupCenterPathHistoryModel?) {
                        mFragment?.hideProgress()
                        groupCenterPathList(pathRecommendedData)?.let { mAdapter?.setItems(it) }
                        // Progress is hidden first on both paths, so a failed history request
                        // still starts the joined-group load.
                        furtherJoinedData()
                    }

                    override fun onError(errorCode: Int, errorMsg: String?, errorList: List<Error>?) {
                        super.onError(errorCode, errorMsg, errorList)
                        mFragment?.hideProgress()
                        furtherJoinedData()
                    }
                })
    }

    /**
     * Builds a visited entry that wraps every viewed group, followed by a recommended entry that
     * wraps every suggested group. A null model returns null, so setItems is skipped. A null or
     * empty sublist adds no entry, so a model with both empty still passes an empty list to
     * setItems. Example: 3 viewed groups and 0 suggested groups give a one-entry list.
     */
    private fun groupCenterPathList(model: GroupCenterPathHistoryModel?): List<GroupCenterPathModel>? {
        if (model == null) {
            return null
        }

        val groups = arrayListOf<GroupCenterPathModel>()
        model.viewed_groups?.takeIf {
            it.isNotEmpty()
        }?.let {
            groups.add(GroupCenterPathModel.toVisitedModel(it))
        }

        model.suggest_groups?.takeIf {
            it.isNotEmpty()
        }?.let {
            groups.add(GroupCenterPathModel.toRecommendedGroup(it))
        }
        return groups
    }
}
