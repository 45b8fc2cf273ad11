/*
 * Adds one nullable reprintable flag, default false, to ResponseBean.
 */
package com.sybevik.jianshu.core.http.models.editor

import com.sybevik.jianshu.core.http.models.ResponseBean

class ReprinttableModel : ResponseBean() {
    var reprintable: Boolean? = false
}
