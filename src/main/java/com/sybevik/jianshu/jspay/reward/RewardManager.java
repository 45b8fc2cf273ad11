/*
 * Holds at most one pay-success listener for the whole process. Setting a listener replaces the
 * previous one, and RewardBalanceActivity triggers it after every successful payment.
 */
package com.sybevik.jianshu.jspay.reward;

public enum RewardManager {
    INSTANCE;

    private PaySuccessListener mIPaySuccessListener;

    public void notifyPaySuccessListener() {
        if (null != mIPaySuccessListener) {
            mIPaySuccessListener.onPaySuccess();
        }
    }

    public void setPaySuccessListener(PaySuccessListener listener) {
        this.mIPaySuccessListener = listener;
    }

    public interface PaySuccessListener {
        void onPaySuccess();
    }
}
