/*
 * Receives user-module actions from the business bus and turns each one into a screen launch.
 * doBusinessJob compares the action against three fixed keys and starts one activity, reading that
 * activity's arguments from the vararg parameters by position. An action matching no key is
 * ignored, and every path through doBusinessJob returns null, so a caller cannot tell a handled
 * action from an ignored one.
 */
package com.sybevik.jianshu

import android.app.Activity
import android.content.Context
import com.sybevik.jianshu.ui.subscribe.main.UserPushingDetailActivity
import com.sybevik.jianshu.ui.user.userinfo.AvatarWidgetEditorActivity
import com.sybevik.jianshu.ui.user.userinfo.UserCenterActivity
import jianshu.foundation.bus.BusinessBusObject

class UserModuleBusAcceptor : BusinessBusObject {
    constructor(unique_name: String) : super(unique_name) {
    }

    public override fun doBusinessJob(context: Context?, action: String?, vararg parameters: Any): Any? {
        if ("user/UserCenterActivity" == action) {
            // The context is cast to Activity, so a null or non-activity context throws here;
            // parameter 0 must be a String.
            UserCenterActivity.start(context as Activity, (parameters.get(0) as String))
        } else if ("user/callUserPushingDetailActivity" == action) {
            // Needs String values at positions 0 and 1; passing fewer parameters throws an index
            // error before anything opens.
            UserPushingDetailActivity.start(context, (parameters.get(0) as String), (parameters.get(1) as String), "\u5173\u6ce8", true)
        } else if ("user/startAvatarWidgetEdit/" == action) {
            AvatarWidgetEditorActivity.launch(context as Activity)
        }
        return null
    }

    public override fun doURLJob(context: Context?, url: String?): Any {
        TODO("not implemented")
    }

    public override fun doAsyncBusinessJob(context: Context?, action: String?, listener: BusinessBusObject.AsyncCallResultListener?, vararg extraParams: Any) {
        TODO("not implemented")
    }

    public override fun doAsyncURLJob(context: Context?, url: String?, listener: BusinessBusObject.AsyncCallResultListener?) {
        TODO("not implemented")
    }

}
