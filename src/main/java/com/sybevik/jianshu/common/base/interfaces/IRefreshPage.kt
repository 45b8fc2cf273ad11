package com.sybevik.jianshu.common.base.interfaces

/** The pages' refresh callback, which the base fragment implements as [RefreshPageListener]. */
typealias IRefreshPage = RefreshPageListener
