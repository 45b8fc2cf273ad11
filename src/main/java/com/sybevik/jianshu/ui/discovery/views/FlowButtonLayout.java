/*
 * A LinearLayout row for a feed's "more" button. bindViews must run first to find the root and
 * text views. bindData then reads the Flow's FlowButton, shows its text and attaches a click
 * action, and applyTheme recolours the same views. On click, action type 1 posts the url to the
 * mainApps/to_check_more business route, 2 opens it through UrlRouter, and 3 posts a
 * FlowButtonEvent carrying the stored trace event's type. Every click is then tracked.
 */
package com.sybevik.jianshu.ui.discovery.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sybevik.jianshu.core.http.models.FeedTraceEvent;
import com.sybevik.jianshu.core.http.models.flow.Flow;
import com.sybevik.jianshu.core.http.models.flow.FlowButton;
import com.sybevik.jianshu.core.http.models.flow.FlowObject;
import com.sybevik.jianshu.jsuser.R;
import com.obrovan.jshulib.analytics.TrackingHelper;
import com.obrovan.jshulib.rxbus.events.FlowButtonEvent;
import com.obrovan.jshulib.urlroute.UrlRouter;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import jianshu.foundation.bus.BusinessBus;
import jianshu.foundation.rxbus.EventBus;

public class FlowButtonLayout extends LinearLayout {

    private TextView forwardMoreText;
    private LinearLayout rootLayout;
    private FeedTraceEvent traceEvent;

    /**
     * Used for the tracking call; it is the same context the constructors pass to the superclass,
     * which getContext() returns for routing.
     */
    private Context context;

    public FlowButtonLayout(Context context) {
        this(context, null);
    }

    public FlowButtonLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowButtonLayout(Context context,
                            @Nullable AttributeSet attrs,
                            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public void bindViews(){
        rootLayout = findViewById(R.id.item_flowbutton_root);
        forwardMoreText = findViewById(R.id.item_flowbutton_forwardmore);
    }

    public void bindData(final Flow data, final FeedTraceEvent fromType) {
        // Stored before any null check, so it updates even when data is missing and no listener
        // gets set.
        traceEvent = fromType;

        if (data == null) {
            return;
        }

        FlowObject flowObject = data.getFlowObject();
        if (flowObject == null) {
            return;
        }
        final FlowButton flowButton = flowObject.getFlowButton();
        if (flowButton == null) {
            return;
        }

        // Empty text leaves whatever the TextView already shows.
        if (!TextUtils.isEmpty(flowButton.getText())) {
            forwardMoreText.setText(flowButton.getText());
        }
        FlowButton.ActionModel action = flowButton.getAction();
        // A missing action or data, or an empty url, returns before the listener is set, so the
        // row keeps any listener from an earlier bind; type 3 also needs a non-empty url even
        // though it does not use it.
        if (action == null) {
            return;
        }
        final int type = action.getType();
        final FlowButton.ActionData actionData = action.getData();
        if (actionData == null) {
            return;
        }

        final String url = actionData.getUrl();
        if (TextUtils.isEmpty(url)) {
            return;
        }

        rootLayout.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Types other than 1, 2 and 3 do nothing except the tracking below.
                switch (type) {
                    case 1:
                        BusinessBus.post(getContext(), "mainApps/to_check_more", actionData.getUrl());
                        break;
                    case 2:
                        UrlRouter.open(getContext(), actionData.getUrl());
                        break;
                    case 3:
                        postTraceEvent();
                        break;
                    default:
                        break;
                }
                TrackingHelper.trackEvent(context, "click_flow_more_link_button");
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    private void postTraceEvent() {
        // Uses the trace event from the latest bindData call, not necessarily the one in effect
        // when this listener was created.
        EventBus.getInstance().post(new FlowButtonEvent(traceEvent.getType()));
    }

    public void applyTheme(Resources.Theme theme, TypedValue typedValue){
        // One TypedValue is reused, and each attribute is resolved just before its resourceId is
        // read.
        theme.resolveAttribute(R.attr.common_bg_white_black, typedValue, true);
        rootLayout.setBackgroundResource(typedValue.resourceId);

        theme.resolveAttribute(R.attr.gray900, typedValue, true);
        forwardMoreText.setTextColor(this.getResources().getColor(typedValue.resourceId));

        theme.resolveAttribute(R.attr.intro_arrow, typedValue, true);
        Drawable drawable = getResources().getDrawable(typedValue.resourceId);
        // Places the themed arrow at the end of the text, sized to its intrinsic bounds.
        forwardMoreText.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
    }
}
