package com.obrovan.jshulib.schedulepost

import f.d.a.a

class SchedulePostWheelAdapter(var minValue: Int, var maxValue: Int) : a<Int> {

    override fun indexOf(item: Int?): Int {
        return if (item == null) -1 else item - minValue
    }

    override fun getItemsCount(): Int {
        return maxValue - minValue + 1
    }

    override fun getItem(index: Int): Int {
        return if (index < 0 || itemsCount <= index) 0 else minValue + index
    }
}
