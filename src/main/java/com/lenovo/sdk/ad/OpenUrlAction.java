/*
 * Opens an ad's click URL with an ACTION_VIEW intent in a new task, after running the base click
 * handling. On success it reports the opening and posts a DelayedReportTask on the container one
 * second later, flagging whether the URL contains "market". If startActivity throws, macros in the
 * fallback URL are replaced, the click is tracked and the info's open-failure handling runs.
 */
package com.lenovo.sdk.ad;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class OpenUrlAction extends AdItem {

    public OpenUrlAction(AdInfo adInfo,AdRequest adRequest) {
        super(adInfo,adRequest);
    }

    @Override
    public void handleClick(Context context) {
        super.handleClick(context);
        if (info == null) {
            return;
        }
        info.clickUrl = info.replaceMacros(info.clickUrl);
        boolean market = info.clickUrl.contains("market");
        Uri localUri = Uri.parse(info.clickUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW, localUri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Macros are already replaced and saved into info before this check, so a null context
        // still changes clickUrl but opens nothing.
        if (context == null) {
            return;
        }
        try {

            context.startActivity(intent);
            reportOpened(context,market);
        } catch (Exception e) {
            info.fallbackUrl = info.replaceMacros(info.fallbackUrl);
            AdTracker.track(context, info,request);
            if (info != null) {
                info.onOpenFailed(context);
            }
        }
    }

    public final void reportOpened(Context context,boolean isMarket){
        if (info != null && context != null) {
            info.report(context);
        }
        if(container != null && info != null){
            // The delayed report needs both a container to post on and ad info.
            container.postDelayed(new DelayedReportTask(this,context,isMarket),1000L);
        }
    }
}
