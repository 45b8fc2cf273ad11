/*
 * Two-level data holder for a callJSMethod message. The outer args carries the event name, and its
 * nested args carries the audio, book and note ids as long values, matching the sample's keys.
 */
package com.sybevik.jianshu.core.http.models.h5;

public class ChangeAudioIdAppCallJSH5Obj {

    /**
     * func : callJSMethod
     * args : {"event":"audio-play-id-change","args":{"id":10009723,"bookId":4256926,"noteId":6264876}}
     */

    public String func;
    public ArgsBeanX args;

    public static class ArgsBeanX {
        /**
         * args : {"id":10009723,"bookId":4256926,"noteId":6264876}
         * event : audio-play-id-change
         */

        public String event;
        public ArgsBean args;

        public static class ArgsBean {
            /**
             * id : 10009723
             * bookId : 4256926
             * noteId : 6264876
             */

            public long id;
            public long bookId;
            public long noteId;
        }
    }
}
