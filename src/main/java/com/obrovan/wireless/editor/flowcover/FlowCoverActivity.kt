/*
 * Hosts the flow cover editor screen. launch starts it with the article model and source page as
 * extras. onCreate reads them back and builds a FlowCoverOperatorManager whose operators are
 * registered against the article. It then fetches the article's flow type info and hands the
 * response to the manager's setData. Activity results are forwarded to the manager, and onDestroy
 * unregisters its operators.
 */
package com.obrovan.wireless.editor.flowcover

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity
import com.sybevik.jianshu.core.http.HttpClientManager
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver
import com.sybevik.jianshu.core.http.error.Error
import com.sybevik.jianshu.core.http.models.FlowTypeInofModel
import com.sybevik.jianshu.core.http.models.article.ArticleDetailModel
import com.sybevik.jianshu.jseditor.R
import com.obrovan.wireless.tracker.EventTracker

/**
 * @description 流式封面 activity
 **/
class FlowCoverActivity : BaseJianShuActivity() {

    // 相关文章model
    var mArticleData: ArticleDetailModel? = null

    // 封面 operator manager
    var mFlowCoverEditOperatorManager: FlowCoverOperatorManager? = null

    // 来自哪个页面
    var mFromPage: String = ""

    companion object {

        // 三图 id
        const val CONST_VAL_FLOW_TYPE_TRIPLE = 16

        // 单图 id
        const val CONST_VAL_FLOW_TYPE_SINGLE = 14

        fun launch(
            context: Context?, data: ArticleDetailModel?, fromPage: String = "其他"
        ) {
            // The event is tracked even when context is null and no activity is started.
            EventTracker.trackListEvent(
                "click_note_cover",
                EventTracker.keysOf("origin"),
                EventTracker.valuesOf(fromPage)
            )
            val intent = Intent(context, FlowCoverActivity::class.java).apply {
                putExtra("KEY_DATA", data)
                putExtra("READ_NOTE_FROM", fromPage)
            }
            context?.startActivity(intent)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        mFlowCoverEditOperatorManager?.dispatchActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_flow_cover_edit)
        intent?.let {
            val data = it.getSerializableExtra("KEY_DATA")
            // An extra that is not an ArticleDetailModel, including a missing one, leaves the
            // article null. The manager is still built, but requestFlowCoverInfo then sends no
            // request.
            mArticleData = when (data) {
                is ArticleDetailModel -> data
                else -> null
            }
            mFromPage = it.getStringExtra("READ_NOTE_FROM") ?: ""
        }

        // Created before requestFlowCoverInfo, so the success callback has a manager to pass the
        // data to.
        mFlowCoverEditOperatorManager = FlowCoverOperatorManager(this).apply {
            registerOperators(mArticleData)
        }


        requestFlowCoverInfo()

    }

    private fun requestFlowCoverInfo() {
        // Inside apply, id refers to the article's id. The whole block is skipped when the article
        // is null.
        mArticleData?.apply {
            showLargeProgress()
            HttpClientManager.getApiService().getFlowTypeInfo(id.toString())
                .compose(HttpClientManager.wrapResponse())
                .subscribe(object : BaseResponseObserver<FlowTypeInofModel>() {
                    override fun onError(
                        errorCode: Int, errorMsg: String?, errors: MutableList<Error>?
                    ) {
                        // The progress dialog is dismissed on error and on success alike, so it
                        // does not outlive the response.
                        dismissLargeProgress()
                        super.onError(errorCode, errorMsg, errors)
                    }

                    override fun onSuccess(data: FlowTypeInofModel?) {
                        dismissLargeProgress()
                        mFlowCoverEditOperatorManager?.setData(data)
                    }
                })
        }

    }

    override fun onDestroy() {
        // Operators are unregistered before the activity's own teardown runs.
        mFlowCoverEditOperatorManager?.unregisterOperators()
        super.onDestroy()
    }
}
