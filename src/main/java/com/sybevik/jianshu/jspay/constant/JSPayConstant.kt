/*
 * Groups string constants used as event keys, named for reward, purchase and shell-related
 * actions; they hold no logic.
 */
package com.sybevik.jianshu.jspay.constant

class JSPayConstant {
    companion object {
        const val ANALYSIS_CLICK_REWARD_USER = "analysis_click_reward_user"
        const val ANALYSIS_REWARD_WRITER_SHELL = "analysis_reward_writer_shell"
        const val ANALYSIS_REWARD_WRITER_SHELL_SUCCESS = "analysis_reward_writer_shell_success"
        const val ANALYSIS_REWARD_WRITER_SUGER_SUCCESS = "analysis_reward_writer_sugar_success"
        const val ANALYSIS_EVENT_REWARD_NOTE = "analysis_event_reward_note"
        const val ANALYSIS_EVENT_CLICK_BUY_BOOK = "analysis_event_click_buy_book"
        const val ANALYSIS_EVENT_SEND_BUYCONTENTORNOVEL_EVENT = "analysis_event_send_buycontentornovel_event"
        /**
         * From here the values drop the "analysis_" prefix that the keys above carry, so a key's
         * text cannot be inferred from its constant name alone.
         */
        const val ANALYSIS_CLICK_REWARD_NOTE_SHELL = "click_reward_note_shell"
        const val ANALYSIS_CLICK_REWARD_NOTE_SUGAR = "click_reward_note_sugar"
        const val ANALYSIS_REWARD_NOTE_SHELL_SUCCESS = "reward_note_shell_success"
        const val ANALYSIS_REWARD_NOTE_SUGAR_SUCCESS = "reward_note_sugar_success"
        const val ANALYSIS_REWARD_NOTE_GET_MORE_SHELL = "reward_note_get_more_shell"
    }
}
