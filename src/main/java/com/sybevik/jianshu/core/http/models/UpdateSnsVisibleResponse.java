/*
 * Response holding an id and the name, nickname and homepage strings.
 */
package com.sybevik.jianshu.core.http.models;

public class UpdateSnsVisibleResponse {

    public int id;

    public String name;

    public String nickname;

    public String homepage;
}
