/*
 * Entry row in the chapter-edit screen that opens the modify activity for the current notebook
 * when tapped. The notebook comes in through the static setData and is shared by every instance,
 * so it must be set before a tap.
 */
package com.sybevik.jianshu.novel.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.sybevik.jianshu.core.http.models.Notebook;
import com.sybevik.jianshu.novel.R;
import com.sybevik.jianshu.novel.activity.NovelEditChapterModifyActivity;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class NovelEditChapterEditItemLayout extends LinearLayout implements View.OnClickListener {

    private View rootView;
    /**
     * Static, so the value set by setData is shared by every instance and outlives any single one.
     */
    private static Notebook notebook;
    private final Context context;

    public NovelEditChapterEditItemLayout(Context context) {
        this(context, null);
    }

    public static void setData(Notebook data) {
        notebook = data;
    }

    /**
     * Call this after the child views exist; until then a tap on the row does nothing.
     */
    public void initViews() {
        rootView = findViewById(R.id.rootview_modify);
        rootView.setOnClickListener(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (v.getId() == R.id.rootview_modify) {
            // The context must be an Activity, because the layout's context is cast to one to
            // start the screen.
            NovelEditChapterModifyActivity.start((Activity) this.context, notebook);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public NovelEditChapterEditItemLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NovelEditChapterEditItemLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }
}
