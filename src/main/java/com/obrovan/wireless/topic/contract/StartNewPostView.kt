/*
 * Lets a screen hide or show its entry for starting a new post.
 */
package com.obrovan.wireless.topic.contract

interface StartNewPostView {
    /**
     * 隐藏开始要写文章的入口
     */
    fun hideStartNewPostBtn()

    /**
     * 显示开始要写文章的入口
     */
    fun showStartNewPostBtn()
}
