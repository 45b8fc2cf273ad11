package com.sybevik.jianshu.core.http.models.pay;

import java.io.Serializable;

/**
 * A membership event on the user's timeline.
 */
public class MemberTimelIneBean implements Serializable {
    public String name;
}
