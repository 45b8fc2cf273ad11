/*
 * Wires the bottom submit button of a group application screen. A tap checks four views on the
 * host activity, then builds request fields from a sibling operator registered as
 * "GroupApplicationDescOperator" in the shared manager, and posts them through GroupApiService. On
 * success it records a tracking event, opens the success screen and finishes the activity.
 * initOperator must run before any tap can reach sendSubmit, and the activity layout must contain
 * every looked-up view id.
 */
package com.obrovan.wireless.group.main.operator.application

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity
import com.sybevik.jianshu.common.util.SafeToast
import com.sybevik.jianshu.common.view.emoji.EmojiCenterAlignEditText
import com.sybevik.jianshu.common.widget.operator.BaseOperator
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver
import com.sybevik.jianshu.core.http.apiservices.GroupApiService
import com.sybevik.jianshu.core.http.HttpClientManager
import com.sybevik.jianshu.core.http.models.ResponseBean
import com.obrovan.group.R
import com.obrovan.jshulib.widget.comment.CommonUploadPicView
import com.obrovan.wireless.group.main.activity.GroupApplicationSuccessActivity
import com.obrovan.wireless.tracker.EventTracker

/**
 * When activity is null, initOperator attaches no listener and sendSubmit never sends a request.
 */
class GroupApplicationBottomOperator(var activity: BaseJianShuActivity?, var fromPage: String?) : BaseOperator<Any>(activity) {
    override fun initOperator(value: Any?) {
        activity?.let {
            it.findViewById<TextView>(R.id.tv_bottom_submit).setOnClickListener {
                sendSubmit()
            }
        }
    }

    /**
     * The checks run in a fixed order: image view, title, type, agreement. The first failure shows
     * a short toast and returns, so only the first missing item is reported per tap.
     */
    fun sendSubmit() {
        var canSubmit = false
        activity?.let {
            val uploadPicView = it.findViewById<CommonUploadPicView>(R.id.upload_img)
            // The picture view counts as filled only when it is VISIBLE; both INVISIBLE and GONE
            // block submission.
            if (uploadPicView.visibility != View.VISIBLE) {
                SafeToast.showShort(it, "小岛头像可不能忘记喔～")
                return
            }

            val edit_group_title = it.findViewById<EmojiCenterAlignEditText>(R.id.edit_group_title)
            if (TextUtils.isEmpty(edit_group_title.text)) {
                SafeToast.showShort(it, "别忘记小岛名称吖～")
                return
            }

            val tvGroupType = it.findViewById<TextView>(R.id.tv_group_type)
            if (TextUtils.isEmpty(tvGroupType.text)) {
                SafeToast.showShort(it, "怎么忍心丢下小岛类别呢～")
                return
            }

            val ckBottomCheckBox = it.findViewById<ImageView>(R.id.ck_bottom_checkbox)
            // The agreement checkbox is an ImageView whose activated state stands for checked.
            if (!ckBottomCheckBox.isActivated) {
                SafeToast.showShort(it, "请仔细参阅简书小岛创建协议喔～")
                return
            }

            //满足发送的条件了
            canSubmit = true
        }

        // canSubmit is true only when activity was non-null and all four checks passed.
        if (canSubmit) {
            var service: GroupApiService = HttpClientManager.getDefaultRetrofit().create(GroupApiService::class.java)


            var paramsMap: Map<String, String>? = null
            var descActionOperator: GroupApplicationDescActionOperator?
            if (mManager != null) {
                // The safe cast yields null if the entry is missing or has another type, which
                // leaves paramsMap null.
                descActionOperator = mManager?.mOperatorMap?.get("GroupApplicationDescOperator") as? GroupApplicationDescActionOperator
                descActionOperator?.let {
                    paramsMap = HashMap<String, String>().apply {
                        put("name", it.categoryName)
                        put("category_id", it.categoryId.toString())
                        put("intro", it.introInfo)
                        put("image_key", it.imageKey)
                    }
                }
            }

            // Without the description operator, the request still goes out, with an empty map.
            if (paramsMap == null) {
                paramsMap = emptyMap()
            }

            service.requestSubmitGroupApplication(paramsMap!!)
                .compose(HttpClientManager.wrapResponse())
                .subscribe(object : BaseResponseObserver<ResponseBean>() {
                    // The success screen is launched before finish(), so the form activity is
                    // closed once the confirmation opens.
                    override fun onSuccess(t: ResponseBean?) {
                        EventTracker.trackEvent("submit_create_island")
                        GroupApplicationSuccessActivity.launch(activity, "小岛申请页")
                        activity?.let {
                            it.finish()
                        }
                    }
                })
        }
    }

    /**
     * Both overrides are empty, so the operator has nothing to release and ignores activity
     * results.
     */
    override fun clear() {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }

}
