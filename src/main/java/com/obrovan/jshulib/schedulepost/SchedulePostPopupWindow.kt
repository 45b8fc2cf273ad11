/*
 * Shows a full-screen popup holding a SchedulePostTimeWheelView, which starts at the construction
 * time and can be moved with setTimeStamp. Submit parses the wheel's text with the type-1 pattern.
 * It passes the timestamp to mOnSubmitClickListener only when that time is more than 15 minutes
 * ahead; otherwise it shows a toast and the popup stays open. Cancel calls mOnCancleClickListener
 * and then dismisses. Both listeners are read at click time, so they can be assigned after
 * construction.
 */
package com.obrovan.jshulib.schedulepost

import android.app.Activity
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.PopupWindow
import android.widget.TextView

import com.sybevik.jianshu.common.util.SafeToast
import com.obrovan.jshulib.R

import java.text.SimpleDateFormat

class SchedulePostPopupWindow(var mActivity: Activity) : PopupWindow() {

    var mTimeStamp = System.currentTimeMillis()

    companion object {
        const val FROMATER_TYPE_1 = 1001
        const val FROMATER_TYPE_2 = 1002
        private val formater = SimpleDateFormat("yyyy年MM月dd日 HH:mm")
        private val formater2 = SimpleDateFormat("yyyy-MM-dd HH:mm")
        /**
         * @param type
         * 日期格式化样式
         */
        fun getRegularPostFormater(type: Int): SimpleDateFormat {
            // Any type other than the two constants falls back to the yyyy年MM月dd日 HH:mm pattern.
            var formater = when (type) {
                FROMATER_TYPE_1 -> {
                    SchedulePostPopupWindow.formater
                }
                FROMATER_TYPE_2 -> {
                    SchedulePostPopupWindow.formater2
                }
                else -> {
                    SchedulePostPopupWindow.formater
                }
            }
            return formater
        }

        // 定时发布时间不应小于当前时间15分钟
        const val CONST_15MIN_LIMIE = "设定时间距离当前时间不应小于15分钟"
        // 15 minutes in milliseconds, which is 900000.
        const val CONST_15MIN_MILL = 1000 * 60 * 15
    }
    var mOnSubmitClickListener: (Long) -> Unit = {}
    var mOnCancleClickListener: () -> Unit = {}

    init {
        val popupView =
            LayoutInflater.from(mActivity).inflate(R.layout.dialog_regular_post, null)
        contentView = popupView

        softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE

        width = WindowManager.LayoutParams.FILL_PARENT
        height = WindowManager.LayoutParams.FILL_PARENT
        animationStyle = R.style.PopupAnimationFadeInFast
        popupView.findViewById<TextView>(R.id.tv_cancle).setOnClickListener {
            mOnCancleClickListener()
            dismiss()
        }
        popupView.findViewById<TextView>(R.id.tv_submit).setOnClickListener {
            val setTimestamp =
                getRegularPostFormater(FROMATER_TYPE_1).parse(popupView.findViewById<SchedulePostTimeWheelView>(R.id.regular_post_wheelview).getCurrentSettingTime()).time
                ?.takeIf {
                    it > (System.currentTimeMillis()+ CONST_15MIN_MILL)
                }
            if (setTimestamp != null) {
                mOnSubmitClickListener(setTimestamp)
                dismiss()
            } else {
                SafeToast.showShort(mActivity, CONST_15MIN_LIMIE)
            }
        }
        with(popupView.findViewById<SchedulePostTimeWheelView>(R.id.regular_post_wheelview)) {
            var resId = TypedValue();
            // The same TypedValue is reused, and each resolveAttribute overwrites it before its
            // resourceId is read.
            mActivity?.theme?.resolveAttribute(R.attr.gray700, resId, true)
            this.setTextColorCenter(this.resources.getColor(resId.resourceId))
            mActivity?.theme?.resolveAttribute(R.attr.gray500, resId, true)
            this.setTextColorOut(this.resources.getColor(resId.resourceId));
            // mTimeStamp is still the construction time here, because its initializer runs before
            // init.
            this.setSelectDate(mTimeStamp)
            this.showTimeWheel()
        }
    }

    fun showWindow(view: View) {
        // Anchors the popup to the bottom of the window that holds view, with no offset.
        showAtLocation(view, Gravity.BOTTOM, 0, 0)
    }

    fun setTimeStamp(timestamp:Long) {
        mTimeStamp = timestamp
        with(contentView.findViewById<SchedulePostTimeWheelView>(R.id.regular_post_wheelview)) {
            this.setSelectDate(mTimeStamp)
            this.showTimeWheel()
        }
    }
}
