/*
 * Edits a group's rules (regulation) text the same way the intro editor does. It has a
 * 1000-character cap and a hint that can come from the group data itself.
 */
package com.obrovan.wireless.group.main.presenter

import com.sybevik.jianshu.common.util.SafeToast
import com.sybevik.jianshu.core.http.HttpClientManager
import com.sybevik.jianshu.core.http.apiservices.GroupApiService
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver
import com.sybevik.jianshu.core.http.error.Error
import com.sybevik.jianshu.core.http.models.GroupInfoResp
import com.obrovan.group.R
import com.obrovan.wireless.group.main.presenter.CommonEditContract.Presenter
import com.obrovan.wireless.group.main.presenter.CommonEditContract.View
import com.obrovan.wireless.tracker.EventTracker

class EditGroupRulePresenter(var view: View, var groupInfo: GroupInfoResp) : Presenter {

    override fun getContent(): String? {
        return groupInfo.regulation
    }

    /**
     * Uses the hint carried in the group data when present and falls back to the local string
     * resource when it is null.
     */
    override fun getEditTextHint(): String = groupInfo.regulation_hint
            ?: view.getContext().getString(R.string.hint_group_rule)

    override fun getTips(): String = view.getContext().getString(R.string.tips_group_rule)

    override fun getTitle(): String = view.getContext().getString(R.string.title_edit_group_rule)

    override fun getMaxTextCount(): Int = 1000

    override fun edit(content: String?) {
        // Null or empty input shows a toast and returns without a request or progress dialog.
        if (content.isNullOrEmpty()) {
            SafeToast.showShort(view.getContext(), "小岛岛规还没有填写哦")
        } else {
            // The request body carries only the regulation key, and a null slug is sent as an
            // empty string. Both callbacks dismiss the dialog, and onSuccess passes the submitted
            // text, not the response, to the view.
            view.showProgressDlg()
            //添加群规
            HttpClientManager.getDefaultRetrofit().create(GroupApiService::class.java)
                    .editGroupInfo(groupInfo.slug ?: "", mapOf(Pair("regulation", content)))
                    .compose(HttpClientManager.wrapResponse()).subscribe(object : BaseResponseObserver<GroupInfoResp>() {
                        override fun onSuccess(t: GroupInfoResp?) {
                            view.dismissProgressDlg()
                            view.onEditSuccess(content)
                            // 上报事件
                            EventTracker.newAnalysisParams("set_island_rule").track()
                        }

                        override fun onError(errorCode: Int, errorMsg: String?, errorList: MutableList<Error>?) {
                            super.onError(errorCode, errorMsg, errorList)
                            view.dismissProgressDlg()
                        }
                    })
        }
    }
}
