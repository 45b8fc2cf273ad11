package com.sybevik.jianshu.common.rxbus.events;

/**
 * 音频已购买，带文章 id
 */
public class UpdateH5AudioPayEvent {

    private final long noteId;

    public UpdateH5AudioPayEvent(long noteId) {
        this.noteId = noteId;
    }

    public long getNoteId() {
        return noteId;
    }
}
