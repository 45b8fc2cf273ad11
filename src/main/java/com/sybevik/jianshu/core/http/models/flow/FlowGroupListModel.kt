/*
 * Serializable pair of an optional title and an optional group list.
 */
package com.sybevik.jianshu.core.http.models.flow

import com.sybevik.jianshu.core.http.models.GroupInfoResp

import java.io.Serializable

class FlowGroupListModel(var title: String?, var groups: List<GroupInfoResp>?) : Serializable
