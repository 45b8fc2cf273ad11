/*
 * Click handler for a chapter's delete icon in the edit list. It asks the bus to show a delete
 * confirmation titled with the chapter, and passes a DeleteDialogCallback so the layout deletes
 * the chapter once the dialog reports back.
 */
package com.sybevik.jianshu.novel.view;

import android.view.View;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import jianshu.foundation.bus.BusinessBus;

class DeleteClickListener implements View.OnClickListener {

    final NovelEditChapterItemLayout layout;
    final long chapterId;
    final String title;

    DeleteClickListener(NovelEditChapterItemLayout context, long chapterId, String title) {
        this.layout = context;
        this.chapterId = chapterId;
        this.title = title;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // layout.context serves as the bus context, and the title becomes the dialog's argument.
        BusinessBus.postByCallback(layout.context, "mainApps/showDeleteChapterDialog", new DeleteDialogCallback(this), title);
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

}
