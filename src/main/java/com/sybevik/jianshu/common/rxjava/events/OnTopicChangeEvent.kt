/*
 * A data event with an open flag, an add flag defaulting to false, and an optional topic.
 */
package com.sybevik.jianshu.common.rxjava.events

import com.sybevik.jianshu.core.http.models.TopicModel

data class OnTopicChangeEvent(var isOpen: Boolean, var isAddTopic: Boolean = false, var topic: TopicModel?=null)
