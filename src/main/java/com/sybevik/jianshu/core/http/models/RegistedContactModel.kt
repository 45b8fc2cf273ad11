/*
 * Row model pairing a mobile number with contact names and an optional user; viewType picks one of
 * the three companion constants and defaults to the registered type.
 */
package com.sybevik.jianshu.core.http.models

data class RegistedContactModel(
        var mobile_number: String? = "",
        var contact_names: Array<String>?,
        var user: UserRB? = null,
        var viewType: Int? = CONST_TYPE_USER_REGISTED,
        var dividerText: String? = ""
) {
    companion object {
        const val CONST_TYPE_USER_REGISTED = 1001
        const val CONST_TYPE_USER_UNREGISTER = 1002
        const val CONST_TYPE_TEXT_DIVIDER = 1003
    }
}
