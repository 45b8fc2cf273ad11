/*
 * Empty class with no fields or members.
 */
package com.sybevik.jianshu.core.http.models.pay

class CommonPurchaseModel
