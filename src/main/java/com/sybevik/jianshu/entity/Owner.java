package com.sybevik.jianshu.entity;

/**
 * Declares no members of its own; every field comes from CommonUser.
 */
public class Owner extends CommonUser {
}
