/*
 * Holds a carrier code and a connection type code as plain ints, with no serialization
 * annotations, both zero until set.
 */
package com.welvodor.overseas.ad.model;

public class BRAdNetworkInfo {
    private int carrier;
    private int connectionType;

    public int getCarrier() {
        return carrier;
    }

    public int getConnectionType() {
        return connectionType;
    }

    public void setCarrier(int carrier) {
        this.carrier = carrier;
    }

    public void setConnectionType(int connectionType) {
        this.connectionType = connectionType;
    }
}
