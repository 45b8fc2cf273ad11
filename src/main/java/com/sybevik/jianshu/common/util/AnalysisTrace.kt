/*
 * Keeps one shared, ordered list of page trace entries. addRootTrace starts a fresh list, addTrace
 * appends, and setPageData writes data and origin onto each entry whose activity name matches.
 */
package com.sybevik.jianshu.common.util

class AnalysisTrace {

    var dataList: MutableList<AnalysisModel> = mutableListOf()

    companion object {
        // Built lazily from Holder, so every caller shares the same dataList.
        val instance: AnalysisTrace by lazy {
            Holder.INSTANCE
        }
    }

    private object Holder {
        val INSTANCE = AnalysisTrace()
    }


    fun addRootTrace(activityName: String) {
        // Clearing first makes this entry the only one in the list.
        clear()
        val model = AnalysisModel(activityName)
        dataList.add(model)
    }

    fun addTrace(activityName: String) {
        val model = AnalysisModel(activityName)
        dataList.add(model)
    }

    fun clear() {
        dataList.clear()
    }

    fun setPageData(activityName: String, data: Any) {
        setPageData(activityName, null, data)
    }

    fun setPageData(activityName: String, origin: String?) {
        setPageData(activityName, origin, null)
    }

    /**
     * Updates every matching entry, duplicates included. Each two-argument overload sets the other
     * field to null, so setPageData(name, data) also clears origin.
     */
    fun setPageData(activityName: String, origin: String?, data: Any?) {
        dataList.forEach {
            if (it.activityName == activityName) {
                it.data = data
                it.origin = origin
            }
        }
    }
}
