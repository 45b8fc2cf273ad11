/*
 * Routes string-named editor requests to editor screens, a home-screen shortcut and the default
 * editor entry fragment. doBusinessJob switches on bizName, reads positional arguments from param
 * by index with unchecked casts, and casts context to a non-null Activity for every launch. Query
 * cases return their value, while launch and shortcut cases fall through to the final null, as do
 * unknown names. The async and URL entry points do no work.
 */
package com.sybevik.jianshu

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import com.sybevik.jianshu.common.util.ShortcutHelper
import com.sybevik.jianshu.jseditor.R
import com.sybevik.jianshu.ui.editor.EditorActivity
import com.sybevik.jianshu.ui.editor.EditorActivityV19
import com.sybevik.jianshu.ui.editor.fragment.DefaultEditorEnterFragment
import com.sybevik.jianshu.ui.user.minenotelist.NoteListLauncher
import jianshu.foundation.bus.BusAcceptor

class EditorBusAcceptor(host: String) : BusAcceptor(host) {

    override fun doBusinessJob(context: Context?, bizName: String?, vararg param: Any?): Any? {
        // A null or empty bizName returns an empty string rather than null, so callers can tell it
        // apart from an unmatched name.
        if (TextUtils.isEmpty(bizName)) {
            return ""
        }

        when (bizName) {
            "editor/launch_for_local_draft" -> {
                val localDraftDbId = param[0] as Long
                // The context must be a non-null Activity: null throws NullPointerException, and
                // any other Context throws ClassCastException.
                EditorActivityV19.launchFromDraft((context as Activity?)!!, localDraftDbId)
            }
            "editor/launch_for_public_private_article" -> { val articleIsPublic = param[0] as Int
                val articleId = param[1] as Long
                EditorActivityV19.launchWithFlag((context as Activity?)!!, articleIsPublic, articleId)
            }
            "editor/is_editor_activity" -> {
                val activity = param[0]
                // This is true only when param[0] is an instance of either editor activity; a null
                // argument yields false.
                return (activity != null) and ((activity is EditorActivity) or (activity is EditorActivityV19))
            }
            "editor/create_editor_short_cut" -> if (ShortcutHelper.isV19OrLater()) {
                ShortcutHelper.addShortcut(context, EditorActivityV19::class.java, context?.getString(R.string.write_article), R.drawable.write_icon)
            } else {
                ShortcutHelper.addShortcut(context, EditorActivity::class.java, context?.getString(R.string.write_article), R.drawable.write_icon)
            }
            "editor/get_default_editor_enter_fragment_is_auto_launch" -> {
                val defaultFragment = param[0] as DefaultEditorEnterFragment
                return defaultFragment.isAutoLaunch
            }
            "editor/default_editor_enter_fragment" -> return DefaultEditorEnterFragment.newInstance()
            "editor/launch_for_new_article" -> if (ShortcutHelper.isV19OrLater()) {
                EditorActivityV19.launch((context as Activity?)!!)
            } else {
                // If startNew reports false, the note list opens instead, so the user still lands
                // on a screen.
                if (!EditorActivity.startNew((context as Activity?)!!)) {
                    NoteListLauncher.launch((context as Activity?)!!)
                }
            }
            "editor/launch_for_new_from_h5" -> EditorActivityV19.launchNewDraft((context as Activity?)!!)
            "editor/launch_for_result_below_v19" -> {
                val activity = (context as Activity?)!!
                // The argument count picks the call: none starts a new article, one Long opens
                // that draft, and a Long plus a Boolean opens an edit; three or more arguments
                // fall through to null.
                if (param.isEmpty()) {
                    return EditorActivity.startNew(activity)
                } else if (param.size == 1) {
                    return EditorActivity.startDraft(activity, param[0] as Long)
                } else if (param.size == 2) {
                    return EditorActivity.startEdit(activity, param[0] as Long, param[1] as Boolean)
                }
            }
            "editor/launch_for_new_article_v19" -> EditorActivityV19.launch((context as Activity?)!!)
        }

        // Reached by launch cases, shortcut creation and unknown names alike, so a null result
        // does not show whether anything happened.
        return null
    }

    override fun doAsyncBusinessJob(context: Context?, bizName: String?, resultListener: BusAcceptor.ResultListener?, vararg param: Any?) {

    }

    override fun doURLJob(context: Context?, url: String?): Any? {
        return null
    }

    override fun doAsyncURLJob(context: Context?, url: String?, resultListener: BusAcceptor.ResultListener?) {

    }
}
