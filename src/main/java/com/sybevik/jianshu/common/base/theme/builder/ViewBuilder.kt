package com.sybevik.jianshu.common.base.theme.builder

import com.sybevik.jianshu.common.base.theme.ThemeBinding

/** The theme binding builder under the name the user pages use. */
typealias ViewBuilder = ThemeBinding.Builder
