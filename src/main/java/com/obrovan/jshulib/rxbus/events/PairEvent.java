/*
 * Wraps a Pair2 of a String and an Integer as an EventMessage reporting type 6.
 */
package com.obrovan.jshulib.rxbus.events;

import com.sybevik.jianshu.common.eventbasket.EventMessage;
import com.sybevik.jianshu.common.eventbasket.Pair2;

public class PairEvent extends EventMessage<Pair2<String, Integer>> {
    public PairEvent(Pair2<String, Integer> data) {
        super(data);
    }

    @Override
    public int getType() {
        return 6;
    }
}
