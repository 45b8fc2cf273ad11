package com.sybevik.jianshu.api.entity.safe;

import com.sybevik.jianshu.api.entity.BaseResponData;

public class Amount extends BaseResponData {

    /**
     * amount is an int, paired with a guid string.
     */
    public int amount;
    public String guid;
}
