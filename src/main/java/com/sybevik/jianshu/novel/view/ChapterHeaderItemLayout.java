/*
 * Header row of the chapter list that shows the total chapter count and a tappable label for
 * switching sort order. The layout is inflated first, then initViews wires the label, and
 * updateChapterCount syncs count and order from outside. Each tap flips order between "asc" and
 * "desc", reports the new value to the listener and posts an analytics event on the bus.
 */
package com.sybevik.jianshu.novel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.sybevik.jianshu.novel.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import jianshu.foundation.bus.BusinessBus;

public class ChapterHeaderItemLayout extends RelativeLayout {

    private TextView totalChaptersView;
    private TextView switchOrderView;
    /**
     * Starts as "desc"; updateChapterCount replaces it, so the first tap toggles from whatever
     * order was last passed in.
     */
    private String order = "desc";
    private final Context context;
    private SwitchOrderListener switchOrderListener;

    public ChapterHeaderItemLayout(Context context) {
        this(context, null);
    }

    public void setSwitchOrderClickListener(SwitchOrderListener switchOrderListener) {
        this.switchOrderListener = switchOrderListener;
    }

    public ChapterHeaderItemLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChapterHeaderItemLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * Must run after the child views exist and before updateChapterCount, which writes to
     * totalChaptersView.
     */
    public void initViews() {
        totalChaptersView = (TextView) findViewById(R.id.header_totalchapters);
        switchOrderView = (TextView) findViewById(R.id.header_switch_order);
        switchOrderView.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Any value other than "asc" or "desc" is left unchanged, yet the listener is
                // still called with it.
                switch (order) {
                    case "asc":
                        order = "desc";
                        break;
                    case "desc":
                        order = "asc";
                        break;
                }
                if (switchOrderListener != null) {
                    switchOrderListener.onOrderChanged(order);
                }
                BusinessBus.post(context, "novel/toPostAnalysisEvent", 3003);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * A count of 0 keeps the previous text. The order is stored silently, so the listener is not
     * notified of this change.
     */
    public void updateChapterCount(int count, String order) {
        if (count != 0) {
            totalChaptersView.setText("共" + count+"篇");
        }
        this.order = order;
    }

    public interface SwitchOrderListener {
        void onOrderChanged(String order);
    }
}
