package com.obrovan.jshulib.utils;

import android.app.Activity;
import android.view.View;

import com.sybevik.jianshu.common.util.SafeToast;
import com.sybevik.jianshu.common.widget.dialogs.ReportDialog;
import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.models.ResponseBean;

/**
 * Lets the user report an object: a report dialog whose choice is sent as an abuse report.
 */
public class ReportUserUtil {

    public enum ReportObjectType {
        user
    }

    public static void report(final Activity activity, final ReportObjectType type, final long id) {
        final ReportDialog dialog = new ReportDialog(activity, true);
        dialog.setReportListener(new ReportDialog.OnSubmitListener() {
            @Override
            public void onClick(View v) {
                String alias = NoteTrackUtils.reportTypeToString(dialog.getReportType());
                ApiManager.getInstance().submitAbuseReport(id, alias, type.name(), dialog.getContent(), 0,
                        new DefaultHttpCallback<ResponseBean>() {
                            @Override
                            public void onSuccess(ResponseBean model) {
                                if (model != null) {
                                    SafeToast.showShort(activity, model.message);
                                }
                            }
                        });
            }
        });
        dialog.show();
    }
}
