package com.sybevik.jianshu.core.http.models.youzan;

import java.io.Serializable;

/**
 * Where the mall is and the client id to open it with.
 */
public class YouzanMallModel implements Serializable {
    public String client_id;
    public String h5_link;
}
