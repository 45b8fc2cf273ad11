/*
 * Holds an action string and its name, both empty by default.
 */
package com.sybevik.jianshu.core.http.models

class MemberActionBean {
    var action: String? = ""
    var name: String? = ""
}
