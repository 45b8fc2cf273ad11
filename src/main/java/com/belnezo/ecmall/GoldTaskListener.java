/*
 * Callback for gold-coin task outcomes: spending, earning, failure with a type, and returning.
 */
package com.belnezo.ecmall;

public interface GoldTaskListener {
    /**
     * 消耗金币
     */
    void consumeSuccess();

    /**
     * 获得金币
     */
    void earnGold();

    /**
     * 任务失败
     */
    void fail(int type);

    /**
     * 回到页面
     */
    void goBack();

}
