/*
 * Data holder for a trace message: an event id plus a flat string-to-string map of properties, for
 * example act_id mapped to 319.
 */
package com.sybevik.jianshu.core.http.models.h5;

import java.util.Map;

/**
 * 用来发送H5数据报表的对象
 */
public class EventH5Obj {

    /**
     * func : trace
     * args : {"event_id":"prize_receive","props":{"act_id":"319","from":"youth"}}
     */

    public String func;
    public ArgsBean args;

    public static class ArgsBean {
        /**
         * event_id : prize_receive
         * props : {"act_id":"319","from":"youth"}
         */

        public String event_id;
        public Map<String, String> props;
    }
}
