/*
 * Collection co-editor, carrying only the fields it inherits from CommonUser.
 */
package com.sybevik.jianshu.api.entity;

public class CoEditor extends CommonUser {
    // 目前coeditor只有一些通用信息，可以直接用CommonUser代替
}
