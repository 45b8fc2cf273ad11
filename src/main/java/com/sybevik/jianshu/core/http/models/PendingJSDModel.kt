/*
 * Plain mutable model whose fields default to zero, false or "0".
 */
package com.sybevik.jianshu.core.http.models

class PendingJSDModel {
    var jsd_amount:Long = 0
    var double_bound:Boolean = false
    var ab_type:Int? = 0
    var cny:String? = "0"
    var cny_displayable:Boolean = false
}
