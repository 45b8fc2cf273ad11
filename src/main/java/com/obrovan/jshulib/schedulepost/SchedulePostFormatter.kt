package com.obrovan.jshulib.schedulepost

import java.text.SimpleDateFormat

/**
 * Date formats of scheduled posts (see SchedulePostPopupWindow.getRegularPostFormater).
 */
class SchedulePostFormatter {
    companion object {
        fun getDateFormat(type: Int): SimpleDateFormat = SchedulePostPopupWindow.getRegularPostFormater(type)
    }
}
