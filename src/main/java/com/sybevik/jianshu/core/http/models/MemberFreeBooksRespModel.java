package com.sybevik.jianshu.core.http.models;

import java.io.Serializable;

/**
 * A serial that members read free; original_price is in fen.
 */
public class MemberFreeBooksRespModel implements Serializable {
    public String name;
    public String image;
    public Long original_price;
}
