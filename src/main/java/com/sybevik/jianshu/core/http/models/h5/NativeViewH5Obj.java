package com.sybevik.jianshu.core.http.models.h5;

//通过setActOverlay func跳转到原生打开的网页显示
public class NativeViewH5Obj {


    /**
     * "func" : "setActOverlay",
     * "callbackId": 3,
     "args" : {
     "url": "https:// baidu.com"
     }
     */

    public String func;
    public String callbackId;
    public Args args;


    /**
     * Only url is read; any other args keys are ignored.
     */
    public class Args {

        public String url;
    }
}
