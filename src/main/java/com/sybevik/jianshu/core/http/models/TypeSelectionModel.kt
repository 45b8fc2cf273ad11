/*
 * Mutable selectable item: an empty title and a flag starting false.
 */
package com.sybevik.jianshu.core.http.models

class TypeSelectionModel{
    var title = ""
    var selected = false
}
