/*
 * Two-level data holder for a callJSMethod message whose outer args names the event,
 * audio-play-status-changed in the sample, and whose nested args pairs a long audio id with an int
 * status.
 */
package com.sybevik.jianshu.core.http.models.h5;

public class ChangeAudioPlayStatusAppCallJSH5Obj {

    /**
     * func : callJSMethod
     * args : {"event":"audio-play-status-changed","args":{"id":10009723,"status":0}}
     */

    public String func;
    public ArgsBeanX args;

    public static class ArgsBeanX {
        /**
         * event : audio-play-status-changed
         * args : {"id":10009723,"status":0}
         */

        public String event;
        public ArgsBean args;

        public static class ArgsBean {
            /**
             * id : 10009723
             * status : 0
             */

            public long id;
            public int status;
        }
    }
}
