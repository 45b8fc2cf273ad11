/*
 * Serializable ad placement settings: an initial position, a position id, an interval between
 * positions and a list of source code entries, all behind plain getters and setters.
 */
package com.sybevik.jianshu.core.http.models;

import java.io.Serializable;
import java.util.List;

public class LanRenAdsModel implements Serializable {
    private int initPos;
    private int posId;
    private int posInterval;
    /**
     * Stays null until setSourceCode is called. The getter returns the stored list itself, not a
     * copy.
     */
    private List<SourceCodeModel> sourceCode;

    public int getInitPos() {
        return initPos;
    }

    public int getPosId() {
        return posId;
    }

    public int getPosInterval() {
        return posInterval;
    }

    public List<SourceCodeModel> getSourceCode() {
        return sourceCode;
    }


    public void setInitPos(int initPos) {
        this.initPos = initPos;
    }

    public void setPosId(int posId) {
        this.posId = posId;
    }

    public void setPosInterval(int posInterval) {
        this.posInterval = posInterval;
    }

    public void setSourceCode(List<SourceCodeModel> sourceCode) {
        this.sourceCode = sourceCode;
    }
}
