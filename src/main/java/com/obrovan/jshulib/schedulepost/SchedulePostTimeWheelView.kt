/*
 * Shows three wheels for picking a month-and-day, an hour and a minute, taking the year from the
 * same calendar. setSelectDate or construction fills the month, day, hour and minute fields.
 * showTimeWheel then builds the adapters and moves each wheel to those values.
 * getCurrentSettingTime reads the wheels' current items back through the adapters as a text.
 */
package com.obrovan.jshulib.schedulepost

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.sybevik.jianshu.common.util.DeviceUiUtils
import com.contrarywind.view.WheelView
import com.obrovan.jshulib.R
import java.util.Calendar
import jianshu.foundation.util.ScreenUtils
import kotlinx.android.synthetic.main.dialog_regular_setting.view.*

class SchedulePostTimeWheelView @JvmOverloads constructor(
  private val mContext: Context, var attributes: AttributeSet? = null, def: Int = 0) : FrameLayout(mContext, attributes, def) {

  // Lazy, so the inflater is created on first use inside init.
  private val mInflater: LayoutInflater by lazy {
    LayoutInflater.from(mContext)
  }

  // 月+日
  private var month: Int = 0
  private var day: Int = 0

  // 时+分
  private var hour: Int = 0
  private var min: Int = 0

  // Bounds passed to the hour and minute adapters in showTimeWheel; nothing shown changes them
  // after construction.
  private var startHour = DEFAULT_START_HOUR
  private var startMin = DEFAULT_START_MIN
  private var endHour = DEFAULT_END_HOUR
  private var endMin = DEFAULT_END_MIN

  // 原始数据
  private val mCalendar: Calendar = Calendar.getInstance()
  // Null until showTimeWheel runs, so getCurrentSettingTime falls back to defaults before then.
  private var mMonthDayAdapter: SchedulePostMonthAndDayWheelAdapter? = null
  private var mHourAdapter: SchedulePostWheelAdapter? = null
  private var mMinAdapter: SchedulePostMinWheelAdapter? = null

  // The layout must be inflated before initWheelView, because it touches the wheel views from that
  // layout.
  init {
    mInflater.inflate(R.layout.dialog_regular_setting, this, true)
    initWheelView()
  }

  private fun initWheelView() {
    // 获取当前月，日，小时，分钟
    mCalendar.timeInMillis = System.currentTimeMillis()
    // Calendar.MONTH counts from zero, so March gives 2 and is stored as 3 to match the "月"
    // labels.
    month = mCalendar.get(Calendar.MONTH) + 1
    day = mCalendar.get(Calendar.DATE)
    hour = mCalendar.get(Calendar.HOUR_OF_DAY)
    min = mCalendar.get(Calendar.MINUTE)

    // 设置每个WheelView的宽度
    var dialogLeftRightLeftSpace = rootView?.resources?.getDimensionPixelSize(R.dimen.spacing_130dp) ?: 0
    // Splits the screen width less the dialog's side spacing three ways; for example, 1080 px
    // minus 390 px gives 230 px per wheel.
    val itemWidth = (ScreenUtils.getScreenWidth() - dialogLeftRightLeftSpace) / 3
    mutableListOf<WheelView>(
        wheel_view_month_day,
        wheel_view_hour,
        wheel_view_min).forEach { wheelView ->
      wheelView.layoutParams.width = itemWidth
      wheelView.setTextSize(TIME_TEXT_SIZE)
      wheelView.setLineSpacingMultiplier(2.3f)
    }
  }

  fun getCurrentSettingTime(): String {
    // Each wheel's current index is turned back into a value by its adapter.
    val date = mMonthDayAdapter?.getRealItem(wheel_view_month_day.currentItem) ?: "1月1日"

    val hour = mHourAdapter?.getItem(wheel_view_hour.currentItem) ?: 0

    val min = mMinAdapter?.getItem(wheel_view_min.currentItem) ?: 0

    // The year comes from mCalendar, so it follows the last setSelectDate or the construction
    // time.
    return "${mCalendar.get(Calendar.YEAR)}年$date $hour:$min"
  }

  // Only stores the fields; the wheels show the new time only after showTimeWheel is called again.
  fun setSelectDate(time: Long) {
    mCalendar.timeInMillis = time
    month = mCalendar.get(Calendar.MONTH) + 1
    day = mCalendar.get(Calendar.DATE)
    hour = mCalendar.get(Calendar.HOUR_OF_DAY)
    min = mCalendar.get(Calendar.MINUTE)
  }

  fun setTextColorCenter(color: Int) {
    wheel_view_month_day.setTextColorCenter(color)
    wheel_view_hour.setTextColorCenter(color)
    wheel_view_min.setTextColorCenter(color)
  }

  fun setTextColorOut(color: Int) {
    wheel_view_month_day.setTextColorOut(color)
    wheel_view_hour.setTextColorOut(color)
    wheel_view_min.setTextColorOut(color)
  }

  fun showTimeWheel() {
    wheel_view_month_day.setGravity(Gravity.RIGHT)
    wheel_view_month_day.setItemWidth(DeviceUiUtils.dpToPx(165f))
    val wheelAdapter = SchedulePostMonthAndDayWheelAdapter(mCalendar).apply {
      // Finds the label for the stored date, for example "3月7日" when month is 3 and day is 7.
      wheel_view_month_day.setCurrentItem(indexOf("${month}月${day}日"))
      mMonthDayAdapter = this
    }
    wheel_view_month_day.a(wheelAdapter, 9)

    wheel_view_hour.apply {
      val hourAdapter = SchedulePostWheelAdapter(startHour, endHour).apply {
        mHourAdapter = this
      }
      a(hourAdapter, 9)
      // The hour list starts at startHour, so hour 14 with startHour 0 selects item 14.
      setCurrentItem(hour - startHour)
      setGravity(Gravity.CENTER)
    }
    wheel_view_min.apply {
      val minAdapter = SchedulePostMinWheelAdapter(startMin, endMin).apply {
        wheel_view_min.setCurrentItem(indexOf(min - startMin + 5))
        mMinAdapter = this
      }
      a(minAdapter, 9)

      setGravity(Gravity.CENTER)
    }
  }

  companion object {
    const val TIME_TEXT_SIZE = 19f

    const val DEFAULT_START_HOUR = 0
    const val DEFAULT_START_MIN = 0

    const val DEFAULT_END_HOUR = 23
    const val DEFAULT_END_MIN = 55
  }
}
