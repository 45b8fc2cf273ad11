/*
 * Handles the answer from the audio check. On "play" it sets this chapter's audio and book as the
 * current song and, when the context implements IChapterItemContent, shows the global player
 * window.
 */
package com.sybevik.jianshu.novel.view;

import com.obrovan.jshulib.widget.IChapterItemContent;

import jianshu.foundation.bus.BusinessBus;
import jianshu.foundation.bus.BusinessBusObject;

class PlayCallbackListener implements BusinessBusObject.AsyncCallResultListener {

    final PlayButtonClickListener listener;

    PlayCallbackListener(PlayButtonClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void asyncCallResult(String action, Object... args) {
        switch (action) {
            case "play":
                BusinessBus.post(listener.context, "audio/set_book_song", listener.audio, listener.book);
                if (listener.context instanceof IChapterItemContent) {
                    ((IChapterItemContent) listener.context).showGlobalAudioPlayWindow();
                }
                break;
            // "cancel" and any other action do nothing, so playback does not start.
            case "cancel":
            default:
        }
    }

}
