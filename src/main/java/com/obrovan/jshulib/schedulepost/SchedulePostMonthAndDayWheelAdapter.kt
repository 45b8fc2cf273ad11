/*
 * Builds, once at construction, a list that pairs every month-day label of mCalendar's year with
 * its weekday from WeekUtil, then serves those entries to a wheel by index. getItem shows today's
 * entry as 今天 and records its label in mCurrentDay. getRealItem always returns the plain label, so
 * callers should read the selection through it.
 */
package com.obrovan.jshulib.schedulepost

import android.text.TextUtils

import f.d.a.a

import jianshu.foundation.util.DateFormatUtil
import jianshu.foundation.util.WeekUtil

import java.util.Calendar

class SchedulePostMonthAndDayWheelAdapter(var mCalendar: Calendar) : a<String> {
    /**
     * Months are matched as strings without leading zeros, and getDays treats any month in neither
     * list as February.
     */
    private val bigMonthList = mutableListOf("1", "3", "5", "7", "8", "10", "12")
    private val littleMonthList = mutableListOf("4", "6", "9", "11")

    /**
     * key 月日
     * value 周几
     */
    private val mMonthAndDayList = mutableListOf<Pair<String, String>>()

    private var startMonth = DEFAULT_START_MONTH
    private var endMonth = DEFAULT_END_MONTH
    private var startDay = DEFAULT_START_DAY
    private var endDay = DEFAULT_END_DAY

    var mCurrentDay: String = DEFAULT_MONTH_DAY

    var initCompleteListener: () -> Unit = {}

    init {
        buildMonthAndDayList()
        initCompleteListener()
    }

    /**
     * Appends without clearing mMonthAndDayList, so each further call adds another full run of
     * entries. The year is read from mCalendar at call time.
     */
    fun buildMonthAndDayList() {
        for (month in startMonth..endMonth){
            getDays(mCalendar.get(Calendar.YEAR),month.toString()).forEach { day ->
                "${month}月${day}日".let {
                    mMonthAndDayList.add(Pair(it, WeekUtil.getWeekDay(mCalendar.get(Calendar.YEAR), Pair("M月d日", it))))
                }
            }
        }
    }

    companion object {
        const val DEFAULT_START_MONTH =1
        const val DEFAULT_END_MONTH =12
        const val DEFAULT_START_DAY =1
        const val DEFAULT_END_DAY =31
        const val DEFAULT_MONTH_DAY = "${DEFAULT_START_MONTH}月${DEFAULT_START_DAY}日"
    }

    private fun getDays(year: Int, month: String): List<Int> {
        val days = mutableListOf<Int>()

        // 大月31天
        if (bigMonthList.contains(month)) {
            // endDay is clamped to the month's length, so the default 1..31 yields 31 days here,
            // 30 for small months and 29 or 28 for February.
            val end = if (endDay > 31) 31 else endDay
            for (day in startDay..end) {
                days.add(day)
            }

            // 小月30天
        } else if (littleMonthList.contains(month)) {
            val end = if (endDay > 30) 30 else endDay
            for (day in startDay..end) {
                days.add(day)
            }
        } else {
            val isLeapYear = isLeapYear(year)
            // 是闰年
            if (isLeapYear) {
                // 2月29号
                val end = if (endDay > 29) 29 else endDay
                for (day in startDay..end) {
                    days.add(day)
                }

                // 28天
            } else {
                val end = if (endDay > 28) 28 else endDay
                for (day in startDay..end) {
                    days.add(day)
                }
            }
        }

        return days
    }

    private fun isLeapYear(year: Int): Boolean {
        // Gregorian rule: 2024 and 2000 are leap years, but 1900 is not, because it divides by 100
        // and not by 400.
        return year % 4 == 0 && year % 100 != 0 || year % 400 == 0
    }


    override fun indexOf(item: String): Int {
        // Returns -1 when no label matches exactly.
        return mMonthAndDayList.indexOfFirst {
            TextUtils.equals(item, it.first)
        }
    }

    override fun getItemsCount(): Int {
        return mMonthAndDayList.size
    }

    override fun getItem(index: Int): String {
        // An index outside the range falls back to the first entry, with both label and weekday.
        return if (index < 0 || itemsCount <= index) {
            "${mMonthAndDayList[0].first} ${mMonthAndDayList[0].second}"
        } else {
            val item = mMonthAndDayList[index]
            // An entry matches when its label equals the current date formatted as M月d日.
            // mCurrentDay changes only here, so it keeps its old value until today's row is
            // requested.
            if (TextUtils.equals(
                    DateFormatUtil.formatDate(
                        System.currentTimeMillis(),
                        "M月d日"
                    ), item.first
                )
            ) {
                this.mCurrentDay = item.first
                "今天"
            } else {
                "${mMonthAndDayList[index].first} ${mMonthAndDayList[index].second}"
            }
        }
    }

    fun getRealItem(index: Int): String {
        val item = if (index < 0 || itemsCount <= index) {
            mMonthAndDayList[0].first
        } else {
            val item = mMonthAndDayList[index]
            mMonthAndDayList[index].first
        }
        return item
    }
}
