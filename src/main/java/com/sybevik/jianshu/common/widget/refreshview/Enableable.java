/*
 * Declares the isEnabled and setEnabled pair that Android views already provide.
 */
package com.sybevik.jianshu.common.widget.refreshview;

public interface Enableable {
    boolean isEnabled();

    void setEnabled(boolean b);
}
