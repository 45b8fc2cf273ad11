/*
 * Base type for ad event models; reportEvent here has an empty body.
 */
package com.obrovan.jshulib.ad.macro.model;

public class AdEventBase {

    public void reportEvent(String event) {
    }

}
