/*
 * Order details: amounts and the description as Strings, a paid flag and a guid, plus the
 * inherited message and id.
 */
package com.sybevik.jianshu.core.http.models;

public class OrderInfoModel extends ResponseBean {
    public String amount;
    public boolean paid;
    public String guid;
    public String desc;
    public String total_amount;
}
