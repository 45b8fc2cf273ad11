package com.sybevik.jianshu.ui.h5.interfaces

import com.sybevik.jianshu.core.http.models.h5.ShareH5Obj

/**
 * Answers of the H5 page to calls the app made through JsBridgeCaller.
 */
interface H5Callback {

    /** The page answered the tap on its nav-bar button. */
    fun onNavBarClickCallback()

    /** The page handed back what to share. */
    fun onGetShareInfo(shareH5Obj: ShareH5Obj)
}
