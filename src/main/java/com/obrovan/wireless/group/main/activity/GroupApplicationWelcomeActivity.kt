/*
 * Shows the entry page for applying to create a group. It fetches the user's application status
 * and, from the reply, fills in the condition list, numbered procedure steps and duty text. It
 * also sets the bottom button's text and selected state from the status. The button acts only when
 * selected, which happens only for CONST_STATUS_ACTIVE. A tap then tracks an event, opens
 * GroupApplicationActivity with the same from-page value and finishes this page. A night-theme
 * overlay is shown or hidden once, when the views are set up.
 */
package com.obrovan.wireless.group.main.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.widget.Toolbar

import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity
import com.sybevik.jianshu.common.base.theme.ThemeManager
import com.sybevik.jianshu.core.http.HttpClientManager
import com.sybevik.jianshu.core.http.apiservices.GroupApiService
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver
import com.sybevik.jianshu.core.http.error.Error
import com.sybevik.jianshu.core.http.models.ApplicationStatusModel
import com.sybevik.jianshu.core.http.models.ProcedureModel
import com.obrovan.group.R
import com.obrovan.wireless.group.main.widget.GroupApplicationConditionItem
import com.obrovan.wireless.group.main.widget.GroupApplicationProcedureItem
import com.obrovan.wireless.tracker.EventTracker
import kotlinx.android.synthetic.main.activity_group_application_welcome.*

class GroupApplicationWelcomeActivity : BaseJianShuActivity() {

    // Status codes from the application status reply, each paired with the button text
    // switchSubmitStatus shows for it.
    companion object {
        /**
         * 开始创建
         */
        const val CONST_STATUS_ACTIVE = 1
        const val CONST_STATUS_ACTIVE_STR = "开始创建"

        /**
         * 申请中
         */
        const val CONST_STATUS_IN_PROCESSING = 2
        const val CONST_STATUS_IN_PROCESSING_STR = "已提交申请，请留意消息通知"

        /**
         * 不能申请
         */
        const val CONST_STATUS_UNABLE = 0
        const val CONST_STATUS_UNABLE_STR = "暂不符合申请条件"

        /**
         * A null context makes this a no-op. The page name travels in "POST_FROM_PAGE", which
         * initExtra reads back.
         */
        fun launch(context: Context?, fromPage: String = "其他") {
            context?.let {
                val intent = Intent(it, GroupApplicationWelcomeActivity::class.java).apply {
                    putExtra("POST_FROM_PAGE", fromPage)
                }
                it.startActivity(intent)
            }
        }
    }

    // Entry page name, passed on to the form screen when the button is tapped.
    var mFromPage = "其他"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_group_application_welcome)
        initExtra()
        requestData()
        initViews()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}

    private fun setToolbar() {
        val toolbar = findViewById<View>(R.id.group_application_welcome_page_toolbar) as? Toolbar
        setSupportActionBar(toolbar)
    }

    private fun initExtra() {
        intent.apply {
            mFromPage = getStringExtra("POST_FROM_PAGE") ?: "其他"
        }
    }

    private fun initViews() {
        setToolbar()
        // The overlay view is visible only under the night theme.
        if (ThemeManager.isNightTheme()) {
            v_theme_night_bg.visibility = View.VISIBLE
        } else {
            v_theme_night_bg.visibility = View.GONE
        }

        tv_bottom_submit.setOnClickListener {
            // Only switchSubmitStatus with status 1 selects the button, so taps do nothing until a
            // reply allows creation.
            if (it.isSelected) {
                EventTracker.trackEvent("click_create_island")
                GroupApplicationActivity.launch(this, mFromPage)
                finish()
            }
        }
    }

    private fun requestData() {
        showLargeProgress()
        // Maps a status to the label sent with the tracking event. Codes 1 and 2 get their own
        // labels; any other code, including a null state read as 0, gets the else label.
        val statsText = {status: Int ->
            when(status) {
                CONST_STATUS_ACTIVE -> "可以创建"
                CONST_STATUS_IN_PROCESSING -> "审核中"
                else -> "不能创建"
            }
        }
        HttpClientManager.getDefaultRetrofit().create(GroupApiService::class.java)
                .requestApplicationStatus()
                .compose(HttpClientManager.wrapResponse())
                .subscribe(object : BaseResponseObserver<ApplicationStatusModel>() {
                    override fun onSuccess(t: ApplicationStatusModel?) {
                        dismissLargeProgress()
                        t?.run {
                            // A null state is treated as 0, both here and in switchSubmitStatus,
                            // so it counts as unable to apply.
                            EventTracker.trackListEvent("view_create_island_description", mutableListOf("status"), mutableListOf(statsText(state ?: 0)))
                            createCondition(conditions)
                            createProcedure(steps)
                            setDuty(responsibilities ?: "")
                            switchSubmitStatus(state ?: 0)
                        }
                    }

                    override fun onError(errorCode: Int, errorMsg: String?, errorList: MutableList<Error>?) {
                        dismissLargeProgress()
                        super.onError(errorCode, errorMsg, errorList)
                    }
                })
    }

    private fun setDuty(content: String) {
        tv_duty.text = content
    }

    // Appends one procedure view per step, in list order; a null or empty list adds nothing. The
    // title is a two-digit step number followed by the step title: index 0 gives "01 …", index 8
    // gives "09 …", and index 9 gives "10 …" with no padding.
    private fun createProcedure(procedures: List<ProcedureModel>?) {
        if (procedures.isNullOrEmpty()) {
            return
        }

        procedures.mapIndexed {index, item ->
            ll_create_procedure.addView(GroupApplicationProcedureItem(this).apply {
                setTitle("${if (index < 9) "0${index+1}" else index+1} ${item.title ?: ""}")
                setProcedureContent(item.content ?: "")
            })
        }
    }

    // Appends one condition view per entry, numbered from 1 in list order; a null or empty list
    // adds nothing.
    private fun createCondition(conditions: List<String>?) {
        if (conditions.isNullOrEmpty()) {
            return
        }

        conditions.mapIndexed {i, condition ->
            ll_create_condition.addView(GroupApplicationConditionItem(this).apply {
                setIndex(i + 1)
                setTitle(condition)
            })
        }
    }

    // Any status other than these three leaves the button's text and selected state as they
    // already were.
    private fun switchSubmitStatus(status: Int) {
        when(status) {
            CONST_STATUS_ACTIVE -> {
                tv_bottom_submit.text = CONST_STATUS_ACTIVE_STR
                tv_bottom_submit.isSelected = true
            }

            CONST_STATUS_IN_PROCESSING -> {
                tv_bottom_submit.text = CONST_STATUS_IN_PROCESSING_STR
                tv_bottom_submit.isSelected = false
            }

            CONST_STATUS_UNABLE -> {
                tv_bottom_submit.text = CONST_STATUS_UNABLE_STR
                tv_bottom_submit.isSelected = false
            }
        }
    }
}
