/*
 * Maps wheel indexes to minute values spaced five apart from minValue, and back, by integer
 * division; getItem returns 0 for an index outside the range.
 */
package com.obrovan.jshulib.schedulepost

import f.d.a.a

class SchedulePostMinWheelAdapter(var minValue: Int, var maxValue: Int) : a<Int> {

    override fun indexOf(item: Int?): Int {
        return if (item == null) {
            -1
        } else {
            (item - minValue) / 5
        }
    }

    override fun getItemsCount(): Int {
        // For example, 0 to 55 gives 55/5+1 = 12 items.
        return (maxValue - minValue) / 5 + 1
    }

    override fun getItem(index: Int): Int {
        return if (index < 0 || itemsCount <= index) {
            0
        } else {
            minValue + index * 5
        }
    }
}
