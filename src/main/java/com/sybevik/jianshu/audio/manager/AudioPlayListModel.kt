package com.sybevik.jianshu.audio.manager

import com.sybevik.jianshu.core.http.models.AudioModel
import com.sybevik.jianshu.core.http.models.article.BookRespModel

class AudioPlayListModel {
    var list = mutableListOf<AudioModel>()
    var book: BookRespModel? = null

    var status = STATUS_IDLE

    fun clear() {
        book = null
        list.clear()
        status = STATUS_IDLE
    }

    fun isNeedLoadBookAudios(book: BookRespModel): Boolean {
        return this.book != book || status == STATUS_IDLE
    }

    fun isPaidBook(): Boolean = book?.isPaid() == true

    fun update(audioModel: AudioModel) {
        clear()
        this.list.add(audioModel)
    }

    fun update(book: BookRespModel, audioModel: AudioModel) {
        if (isNeedLoadBookAudios(book)) {
            clear()
            this.book = book
            this.list.add(audioModel)
        }
    }

    fun update(book: BookRespModel?, audioModels: MutableList<AudioModel>) {
        clear()
        this.book = book
        this.list.addAll(audioModels)
    }

    fun update(audioModels: MutableList<AudioModel>) {
        update(null, audioModels)
    }

    companion object {
        const val STATUS_IDLE = 0
        const val STATUS_LOADING = 1
        const val STATUS_COMPLETE = 2
    }
}
