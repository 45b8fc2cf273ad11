/*
 * Callbacks for exposure, click and close of one native ad entity.
 */
package com.obrovan.jshulib.ad.listener

import com.sybevik.jianshu.core.http.models.ad.IADEntity

interface OnNativeItemActionListener {
    fun onAdExpose(entity: IADEntity)

    fun onClick(entity: IADEntity)

    fun onClose(entity: IADEntity)
}
