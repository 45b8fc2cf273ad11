/*
 * Holder of three mutable strings, each starting empty rather than null.
 */
package com.sybevik.jianshu.core.http.models.article

class CommentToken {
    var token = ""
    var key = ""
    var url = ""
}
