/*
 * Pairs the native-to-page calls the share canvas supports with the JavaScript function names they
 * are sent under; the presenter implements AppCallJs and passes these names to the bridge.
 */
package com.obrovan.wireless.articleV2.share.presenter

interface ShareTemplateAppCallJsContract {

    /**
     * native 调用 js 方法定义
     */
    interface AppCallJs {
        /**
         * 获取画布内容高度
         */
        fun getContentHeight(listener: (Float) -> Unit)

        /**
         * 设置画布的封面图
         */
        fun setCoverImage(url: String?)

        /**
         * 切换画布中相机图标的显示
         */
        fun switchCameraStatus(visible: Boolean)

        /**
         * 切换主题
         */
        fun switchTheme(themeType: String?, available: Boolean)
    }

    /**
     * js 方法名
     */
    interface AppCallJsFunctionName {
        companion object {
            val GET_CONTENT_HEIGHT = "getPageHeight"
            val SET_COVER_IMAGE = "setCoverImage"
            /**
             * Used by switchCameraStatus to show or hide the canvas camera icon.
             */
            val TOGGLE_SWITCH_STATE = "toggleSwitchState"
            // 切换主题
            val SWITCH_THEME = "switchTheme"
        }
    }
}
