/*
 * Holds three fixed comment prompts and returns one of them picked at random.
 */
package com.obrovan.jshulib.widget

object PersonalizedHintTextFactory {
    const val CONST_COMMENT_HINT_TEXT_1 = "真的不评论一下么？"
    const val CONST_COMMENT_HINT_TEXT_2 = "没有评论不许走"
    const val CONST_COMMENT_HINT_TEXT_3 = "能不能上热门就靠你了"
    private val mCommentHintText: MutableList<String> = mutableListOf(CONST_COMMENT_HINT_TEXT_1, CONST_COMMENT_HINT_TEXT_2, CONST_COMMENT_HINT_TEXT_3)
    /**
     * Shuffles a copy each call and takes its first item.
     */
    fun getCommentHintText() = mCommentHintText.shuffled().take(1)[0]
}
