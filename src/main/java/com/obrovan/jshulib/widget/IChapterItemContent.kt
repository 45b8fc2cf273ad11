/*
 * Implementers show a chapter purchase dialog for a NoteExtraInfoModel and show the global audio
 * play window.
 */
package com.obrovan.jshulib.widget

import com.sybevik.jianshu.core.http.models.pay.NoteExtraInfoModel

interface IChapterItemContent {
    fun showChapterItemPurchaseDialog(mPayNovelModel : NoteExtraInfoModel)

    fun showGlobalAudioPlayWindow()
}
