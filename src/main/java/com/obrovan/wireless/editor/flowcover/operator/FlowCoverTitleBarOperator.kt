/*
 * Sets up the cover-settings title bar and submits the chosen cover. initOperator wires the
 * navigation view to finish the activity, sets the fixed title and appends a text button that
 * submits the article passed at init. requestSubmit finds the FlowCoverEditOperator in the shared
 * manager's operator map and validates its state for the current view type. It then sends the flow
 * type, an optional summary and the image list to the API, showing a large progress indicator
 * until the response arrives. On success it shows a toast, records a tracking event and finishes
 * the activity; on failure it dismisses the progress and hands over to the base observer.
 */
package com.obrovan.wireless.editor.flowcover.operator

import android.content.Intent
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity
import com.sybevik.jianshu.common.util.SafeToast
import com.sybevik.jianshu.common.widget.operator.BaseOperator
import com.sybevik.jianshu.core.http.HttpClientManager
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver
import com.sybevik.jianshu.core.http.error.Error
import com.sybevik.jianshu.core.http.models.FlowTypeInofModel
import com.sybevik.jianshu.core.http.models.ResponseBean
import com.sybevik.jianshu.core.http.models.article.ArticleDetailModel
import com.sybevik.jianshu.jseditor.R
import com.obrovan.wireless.tracker.EventTracker
import org.jetbrains.anko.textColor

class FlowCoverTitleBarOperator(activity: BaseJianShuActivity?) : BaseOperator<FlowTypeInofModel>(activity) {
    var activity: BaseJianShuActivity? = activity

    override fun initOperator(any: Any?) {
        this.activity?.run {
            // The layout must contain this view, because the lookup result is used without a null
            // check.
            this.findViewById<View>(R.id.titlebar_navigation)
                    .setOnClickListener {
                        finish()
                    }
            (this.findViewById<View>(R.id.titlebar_navigation_title) as? TextView)?.run {
                text = CONST_TITLE
            }
            (this.findViewById<View>(R.id.linear_menu_container) as? LinearLayout)?.run {
                // Each call to initOperator creates and appends one new button to the menu
                // container.
                val button = TextView(this@FlowCoverTitleBarOperator.activity)
                button.text = "完成"
                button.textColor = button.resources.getColor(R.color.red_ea6f5a)
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
                button.setOnClickListener {
                    (any as? ArticleDetailModel)?.let {
                        requestSubmit(articleModel = it)
                    }
                }
                addView(button)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}

    override fun clear() {}

    fun requestSubmit(articleModel: ArticleDetailModel) {
        // Maps the edit view's type codes to API flow_type values: 1001 gives 14, 1002 gives 16,
        // and anything else gives -1.
        fun toFlowType(type: Int): Int {
            return when (type) {
                1001 -> 14
                1002 -> 16
                else -> -1
            }
        }
        // Returns true only when the edit state can be submitted; each failing branch shows a
        // toast or a red attention line and then yields false, while unknown types pass unchecked.
        fun FlowCoverEditOperator.assertionValid(): Boolean {
            return when (getMutiTypeViewFlowType()) {
                1001 -> {
                    // For 1001 the checks run in order: summary length first, then at least one
                    // image, then whether all uploads have finished.
                    if (getSingleDescStrAssertation()) {
                        SafeToast.showShort(mActivity, "摘要字数不得少于5个哦")
                    } else {
                        if (getMutiImagesRes().isEmpty()) {
                            updateAttentionInfo("* 您需要上传满1张图哦～", "red")
                        } else {
                            if (isAllImgUploaded()) {
                                return true
                            } else {
                                SafeToast.showShort(mActivity, "请等待图片上传完成哟～")
                            }
                        }
                    }
                    false
                }

                1002 -> {
                    // For 1002, fewer than three images blocks submission; for example, two images
                    // shows the three-image notice.
                    if (getMutiImagesRes().size < 3) {
                        updateAttentionInfo("* 您需要上传满3张图哦～", "red")
                    } else {
                        if (isAllImgUploaded()) {
                            return true
                        } else {
                            SafeToast.showShort(mActivity, "请等待图片上传完成哟～")
                        }
                    }
                    false
                }
                else -> true
            }
        }
        (mManager?.mOperatorMap?.get("FlowCoverEditOperator") as? FlowCoverEditOperator)?.run {
            // If the edit operator is missing from the map or has another type, this block is
            // skipped and no request is sent.
            if (assertionValid()) {
                activity?.showLargeProgress()
                // 请求接口
                val apiService = HttpClientManager.getApiService()
                val map = HashMap<String, Any>()
                map["flow_type"] = toFlowType(getMutiTypeViewFlowType())
                // The summary text is sent only for the single-image type.
                if (getMutiTypeViewFlowType() == 1001) {
                    map["abbr"] = getSingleDescText()
                }
                // The article id is passed as a string, and the images come from the edit
                // operator's current list.
                apiService.updateNoteCoverImages(articleModel.id.toString(), map, getMutiImagesRes())
                        .compose(HttpClientManager.wrapResponse())
                        .subscribe(object : BaseResponseObserver<ResponseBean>() {
                            override fun onError(errorCode: Int, errorMsg: String?, errorList: MutableList<Error>?) {
                                // Progress is dismissed before the base handler runs, so the
                                // overlay does not stay up after a failure.
                                activity?.dismissLargeProgress()
                                super.onError(errorCode, errorMsg, errorList)
                            }

                            override fun onSuccess(t: ResponseBean?) {
                                activity?.run {
                                    dismissLargeProgress()
                                    SafeToast.showShort(this@run, "设置成功")
                                    // The tracked label is derived again from the current edit
                                    // type: 14 yields the single-image label, and any other value
                                    // yields the three-image label.
                                    EventTracker.trackListEvent("set_note_cover_success", EventTracker.toStringList("type"), EventTracker.toList(if (toFlowType(getMutiTypeViewFlowType()) == 14) "单图" else "三图"))
                                    finish()
                                }
                            }
                        })
            }
        }
    }

    companion object {
        const val CONST_TITLE = "封面摘要设置"
    }
}
