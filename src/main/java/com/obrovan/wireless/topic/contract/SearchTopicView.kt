/*
 * Declares how a topic picker is shown, how it reports the chosen topic and how it handles back.
 */
package com.obrovan.wireless.topic.contract

import com.sybevik.jianshu.core.http.models.TopicModel

interface SearchTopicView {
    /**
     * 展示选择话题UI
     */
    fun showPickTopicFragment()

    fun pickTopic(topic: TopicModel)
    fun goBack(): Boolean
}
