/*
 * Serializable bean holding a code string and three integers (impressionInterval, misRate,
 * misCount), each with a getter and setter. The fields are declared after the accessors but are
 * ordinary instance fields.
 */
package com.sybevik.jianshu.core.http.models;

import java.io.Serializable;

public class SourceCodeModel implements Serializable {

    private String code;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getImpressionInterval() {
        return impressionInterval;
    }

    public void setImpressionInterval(int impressionInterval) {
        this.impressionInterval = impressionInterval;
    }

    public int getMisRate() {
        return misRate;
    }

    public void setMisRate(int misRate) {
        this.misRate = misRate;
    }

    public int getMisCount() {
        return misCount;
    }

    public void setMisCount(int misCount) {
        this.misCount = misCount;
    }

    private int impressionInterval;
    private int misRate;
    private int misCount;


    @Override
    public String toString() {
        // Prints every field for logging, e.g. SourceCodeModel{code='x', impressionInterval=3,
        // misRate=0, misCount=0}.
        return "SourceCodeModel{" +
                "code='" + code + '\'' +
                ", impressionInterval=" + impressionInterval +
                ", misRate=" + misRate +
                ", misCount=" + misCount +
                '}';
    }
}
