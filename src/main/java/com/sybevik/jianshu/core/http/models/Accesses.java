package com.sybevik.jianshu.core.http.models;

import java.io.Serializable;
import java.util.List;

/**
 * A third-party account bound to the user, with the social accounts it shows publicly.
 */
public class Accesses implements Serializable {
    public long id;
    public String provider;
    public String username;                              //绑定账号显示的名字
    public List<Snses> snses;
}
