package com.obrovan.jshulib.utils;

import com.sybevik.jianshu.common.widget.dialogs.ReportDialog;

/**
 * The server's name of a report type (see NoteTrackUtils.reportTypeToString).
 */
public class ReportUtil {

    public static String getReportTypeAlias(ReportDialog.ReportType type) {
        return NoteTrackUtils.reportTypeToString(type);
    }
}
