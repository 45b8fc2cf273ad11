/*
 * Plain data holder whose public fields mirror the JSON keys of a setAudioList message: func,
 * callbackId and args, whose list holds AudioModel entries.
 */
package com.sybevik.jianshu.core.http.models.h5;

import com.sybevik.jianshu.core.http.models.AudioModel;

import java.util.List;

public class AudioListH5Obj {

    /**
     * func : setAudioList
     * callbackId : 1
     * args : {"list":[{"id":10017465,"title":"故事其实讲完了","ctime":"31:50","url":"..."}]}
     */

    public String func;
    public String callbackId;
    public ArgsBean args;

    public static class ArgsBean {
        /**
         * id : 10017465
         * title : 故事其实讲完了
         * ctime : 31:50
         * url : ...
         */

        public List<AudioModel> list;

    }
}
