/*
 * Data holder for a setAudioItem message with func, callbackId and args. The args shape follows
 * ChangeAudioPlayStatusH5Obj's, carrying an int id, a BookRespModel and a list string.
 */
package com.sybevik.jianshu.core.http.models.h5;

import com.sybevik.jianshu.core.http.models.article.BookRespModel;

public class SetAudioItemH5Obj {

    /**
     * func : setAudioItem
     * callbackId : 1
     * args : {"id":176200365,"status":1,"book":{"noteslug":"4e58f7cf87c5","title":"测试标题拉拉拉拉","like_num":16,"intro_text":"测试百集专辑简介","title_from":"测试百集专辑","id":6425597,"descText_from":"简介测试信息","slug":"899c03014b99"},"list":"32a878937d3797adc9562c1deeed753d"}
     */

    public String func;
    public String callbackId;
    public ArgsBean args;

    /**
     * ArgsBean declares no status field even though the sample payload has one, so a status value
     * in the JSON has nowhere to land.
     */
    public static class ArgsBean {
        /**
         * id : 176200365
         * status : 1
         * book : {"noteslug":"4e58f7cf87c5","title":"测试标题拉拉拉拉","like_num":16,"intro_text":"测试百集专辑简介","title_from":"测试百集专辑","id":6425597,"descText_from":"简介测试信息","slug":"899c03014b99"}
         * list : 32a878937d3797adc9562c1deeed753d
         */

        public int id;
        public BookRespModel book;
        public String list;
    }
}
