/*
 * Posted by PositiveListener after a delay; when run, it shows intro step two using that
 * listener's activity and use type.
 */
package com.sybevik.jianshu.util;

class DelayedStepRunnable implements Runnable {
    final PositiveListener positiveListener;

    DelayedStepRunnable(PositiveListener positiveListener) {
        this.positiveListener = positiveListener;
    }

    @Override
    public void run() {
        OppoIntroUtil.showStep2(positiveListener.activity,
                positiveListener.useType);
    }
}
