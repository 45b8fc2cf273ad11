/*
 * Always reports the type "P"; nothing here changes it.
 */
package com.sybevik.jianshu.core.widget;

/**
 * 当前PK的类型
 */

public class PkType {

    private String mtype = "P";
    public PkType(){}

    public String getType(){
        return mtype;
    }
}
