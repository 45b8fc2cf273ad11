package com.sybevik.jianshu.core.http.models.h5;

/**
 {
     "func": "setReadMode",
     "callbackId": 1,
     "args": {
         "readMode": "normal"
     }
 }
 */
public class ReadModeH5Obj {

    /**
     * func : setReadMode
     * callbackId : 1
     * args : {"readMode":"nightMode"}
     */

    public String func;
    public String callbackId;
    public Args args;

    /**
     * readMode is kept as the raw string; the samples show "normal" and "nightMode", and nothing
     * here checks the value.
     */
    public static class Args {
        /**
         * readMode : nightMode
         */

        public String readMode;
    }
}
