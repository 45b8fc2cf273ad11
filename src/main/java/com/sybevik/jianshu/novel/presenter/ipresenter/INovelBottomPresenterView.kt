/*
 * Callback contract for a presenter to report success, with a nullable model, or failure of
 * subscribing and unsubscribing a novel or notebook.
 */
package com.sybevik.jianshu.novel.presenter.ipresenter

import com.sybevik.jianshu.core.http.models.NovelOrNoteBookSubscribeRB

interface INovelBottomPresenterView {
    fun onSubScribeSuccessed(model: NovelOrNoteBookSubscribeRB?)

    fun onUnSubScribeSuccessed(model: NovelOrNoteBookSubscribeRB?)

    fun onSubScribeFailed()

    fun onUnSubScribeFailed()
}
