/*
 * Holds a fixed type string "P", read through getType.
 */
package com.sybevik.jianshu;

public class PkType {

    private String mtype = "P";
    public String getType(){
        return mtype;
    }

}
