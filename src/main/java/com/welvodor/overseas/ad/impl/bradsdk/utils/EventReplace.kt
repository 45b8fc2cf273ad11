package com.welvodor.overseas.ad.impl.bradsdk.utils

import com.welvodor.overseas.ad.impl.bradsdk.report.core.impl.ReportData

object Utils {
    /**
     * Fills a report URL's macros, each written as __NAME__ after the ReportData field NAME, with
     * that field's value. A field never set keeps its own macro as value, so the URL keeps it too.
     * A null URL gives "".
     */
    @JvmStatic
    fun eventReplace(url: String?, reportData: ReportData): String {
        if (url == null) {
            return ""
        }
        var result: String = url
        for (field in ReportData::class.java.declaredFields) {
            if (field.type != String::class.java) continue
            field.isAccessible = true
            val value = field.get(reportData) as String?
            result = result.replaceIfNonNull("__" + field.name + "__", value)
        }
        return result
    }
}
