/*
 * Reads, saves and prunes cached FlowEvent rows through the shared greenDAO session;
 * deleteExpiredCache removes rows whose CreateAt is older than CACHE_DURATION.
 */
package com.sybevik.jianshu.core.db.helper

import com.sybevik.jianshu.core.db.entity.FlowEvent
import com.sybevik.jianshu.core.db.gen.FlowEventDao
import com.sybevik.jianshu.core.db.manager.GreenDaoManager

object FlowImpEventDaoHelper {

    /**
     * One day in milliseconds (86,400,000); it widens to Long in the subtraction below.
     */
    private val CACHE_DURATION = 24 * 60 * 60 * 1000

    /**
     * 获取所有缓存
     */
    fun getFlowEvents(): List<FlowEvent>? {
        val flowEventDao = GreenDaoManager.getInstance().daoSession.flowEventDao
        val builder = flowEventDao.queryBuilder()
        // Oldest events first, by creation time.
        builder.orderAsc(FlowEventDao.Properties.CreateAt)
        return builder.list()
    }

    /**
     * 更新或插入事件
     */
    fun insertOrReplace(flowEvents: List<FlowEvent>?) {
        // A null list is a no-op; otherwise all rows are written in one transaction.
        flowEvents?: return
        val flowEventDao = GreenDaoManager.getInstance().daoSession.flowEventDao
        flowEventDao.insertOrReplaceInTx(flowEvents)
    }

    /**
     * 删除过期(一天)的缓存
     */
    fun deleteExpiredCache() {
        val daoSession = GreenDaoManager.getInstance().daoSession
        val flowEventDao = daoSession.flowEventDao
        val builder = flowEventDao.queryBuilder()
        // Only rows strictly older than the cutoff match: with now at 100,000,000 the cutoff is
        // 13,600,000, and a row created at exactly that time stays.
        builder.where(FlowEventDao.Properties.CreateAt.lt(System.currentTimeMillis() - CACHE_DURATION))
        val eventsList = builder.list()
        if (eventsList.isNullOrEmpty()) {
            return
        }
        GreenDaoManager.getInstance().daoSession.flowEventDao.deleteInTx(eventsList)
    }
}
