/*
 * Runs a listener's work on the IO dispatcher as soon as an instance is constructed, then passes
 * the result to the listener on the main dispatcher. The coroutine is launched in GlobalScope, so
 * this class offers no lifecycle binding or way to cancel it.
 */
package com.welvodor.overseas.ad.thread

import android.text.TextUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 轻量级异步任务工具类
 *
 *
 * 在线程中执行耗时操作，在主线程更新UI。
 */
class LightAsyncTaskThread(listener:OnThreadListener){
    init {
        GlobalScope.launch (Dispatchers.IO){
            val result=listener.doInThread()//在子线程中获取数据
            withContext(Dispatchers.Main){//在主线程中更新UI
                // The literal string "null" is delivered as a real null, so a doInThread returning
                // "null" leads to onUiThread(null).
                if(result is String&& TextUtils.equals(result,"null")){
                    listener.onUiThread(null)
                }else{
                    listener.onUiThread(result)
                }
            }
        }
    }
    interface OnThreadListener {
        /**
         * 在主线程中执行
         *
         * @param `object`
         */
        fun onUiThread(`object`: Any?)

        /**
         * 在线程中子执行
         */
        fun doInThread(): Any?
    }
}
