/*
 * Error content with a title, description, URL and button text, all non-null.
 */
package com.sybevik.jianshu.core.http.models

class MemberErrorModel {
    var title: String = ""
    var description: String = ""
    var url: String = ""
    var btn_text: String = ""
}
