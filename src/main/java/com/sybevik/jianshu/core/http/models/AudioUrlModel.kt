/*
 * Holds a single audio URL, which stays null until assigned.
 */
package com.sybevik.jianshu.core.http.models

class AudioUrlModel {
    var url: String? = null
}
