/*
 * Callback that receives a touched child view's location as named integer values.
 */
package com.sybevik.jianshu.common.base.interfaces

interface OnItemTouchListener {

    /**
     * 当前子view的选中区域位置
     * @param touchLocation
     */
    fun onItemTouch(touchLocation: Map<String, Int>)

}
