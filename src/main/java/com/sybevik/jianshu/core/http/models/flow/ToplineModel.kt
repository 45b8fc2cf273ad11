/*
 * Serializable holder of a nullable type code, user and text.
 */
package com.sybevik.jianshu.core.http.models.flow

import com.sybevik.jianshu.core.http.models.UserRB

import java.io.Serializable

class ToplineModel(var type: Int?,var user:UserRB?,var text: String?): Serializable
