/*
 * Edits a group's intro text. The screen reads the current text, hint, tips, title and limit from
 * this presenter, then calls edit. After a successful save the view gets back the string it
 * submitted through onEditSuccess, not the server response.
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

class EditGroupIntroPresenter(var view: View, var groupInfo: GroupInfoResp) : Presenter {

    override fun getContent(): String? {
        return groupInfo.intro
    }

    override fun getEditTextHint(): String = view.getContext().getString(R.string.hint_group_intro)

    override fun getTips(): String = view.getContext().getString(R.string.tips_group_intro)

    override fun getTitle(): String = view.getContext().getString(R.string.title_edit_group_intro)

    /**
     * A 500-character cap for the screen to apply; edit itself does not check length.
     */
    override fun getMaxTextCount(): Int = 500

    override fun edit(content: String?) {
        // Null or empty input only shows a toast, sends nothing and never opens the progress
        // dialog.
        if (content.isNullOrEmpty()) {
            SafeToast.showShort(view.getContext(), "小岛简介还没有填写哦")
        } else {
            // The dialog opened here is dismissed in both onSuccess and onError, so every finished
            // request closes it. The body carries only the intro key, and a null slug is sent as
            // an empty string.
            view.showProgressDlg()
            //修改群信息
            HttpClientManager.getDefaultRetrofit().create(GroupApiService::class.java)
                    .editGroupInfo(groupInfo.slug ?: "", mapOf(Pair("intro", content)))
                    .compose(HttpClientManager.wrapResponse()).subscribe(object : BaseResponseObserver<GroupInfoResp>() {
                        override fun onSuccess(t: GroupInfoResp?) {
                            view.dismissProgressDlg()
                            view.onEditSuccess(content)
                            // 上报事件
                            EventTracker.newAnalysisParams("set_island_profile").track()
                        }

                        override fun onError(errorCode: Int, errorMsg: String?, errorList: MutableList<Error>?) {
                            super.onError(errorCode, errorMsg, errorList)
                            view.dismissProgressDlg()
                        }
                    })
        }
    }
}
