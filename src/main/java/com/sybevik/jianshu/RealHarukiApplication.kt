package com.sybevik.jianshu

import com.tencent.tinker.loader.app.TinkerApplication

// 7: tinker flags
class RealHarukiApplication : TinkerApplication(7,
        "com.sybevik.jianshu.HarukiApplication",
        "com.tencent.tinker.loader.TinkerLoader", false)
