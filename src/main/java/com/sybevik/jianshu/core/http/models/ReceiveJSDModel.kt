/*
 * Extends ResponseBean with a reward code and a Long amount that defaults to zero.
 */
package com.sybevik.jianshu.core.http.models

class ReceiveJSDModel : ResponseBean() {
    var reward_code: String? = ""
    var jsd_amount: Long = 0
}
