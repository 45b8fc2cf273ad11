/*
 * A data event carrying the leader count; equality compares only that count.
 */
package com.sybevik.jianshu.common.rxjava.events

data class OnGroupLeaderChangeEvent(var leaderCount: Int)
