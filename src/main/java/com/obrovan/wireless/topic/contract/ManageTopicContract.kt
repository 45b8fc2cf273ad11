/*
 * Groups the interfaces for the topic-management screens. View switches between the list, add,
 * sort and edit fragments and handles back. Callback and EditTopicCallback are implemented by the
 * host activity, so the add and edit fragments can report success to it.
 */
package com.obrovan.wireless.topic.contract

import com.sybevik.jianshu.core.http.models.TopicModel

interface ManageTopicContract {
    interface View {
        /**
         * 展示管理话题列表UI
         */
        fun showManageTopicFragment()

        /**
         * 展示添加话题UI
         */
        fun showAddTopicFragment()

        /**
         * 展示排序话题UI
         */
        fun showSortTopicFragment()
        /**
         * 展示编辑话题UI
         */
        fun showEditTopicFragment(editPage: String, topic: TopicModel)

        /**
         * 处理 Back 返回事件
         *
         * @return 返回事件是否已由 View 处理
         */
        fun goBack(): Boolean
    }

    interface Callback {
        /**
         * 添加话题成功
         */
        fun onAddTopicSuccess(newTopic: TopicModel)
        /**
         * 排序话题成功
         */
        fun onSortTopicsSuccess()
    }

    interface EditTopicCallback {
        fun onEditSuccess(topic: TopicModel)
    }
}
