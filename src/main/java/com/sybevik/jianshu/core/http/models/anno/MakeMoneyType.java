/*
 * Annotation type that only carries the int constant REWARD_COUNT_DOWN, equal to 6.
 */
package com.sybevik.jianshu.core.http.models.anno;

public @interface MakeMoneyType {
    int REWARD_COUNT_DOWN = 6;
}
