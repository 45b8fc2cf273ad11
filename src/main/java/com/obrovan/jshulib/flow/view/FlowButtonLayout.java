/*
 * Row layout for a flow item's "more" button. bindViews looks up the child views, bind sets the
 * label and a click handler chosen by the flow's action type, and applyTheme recolours the views
 * from a theme. bindViews has to run before bind or applyTheme, because both use the views it
 * finds. A click with type 3 posts an event built from the trace event of the most recent bind.
 */
package com.obrovan.jshulib.flow.view;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.sybevik.jianshu.core.http.models.FeedTraceEvent;
import com.sybevik.jianshu.core.http.models.flow.Flow;
import com.sybevik.jianshu.core.http.models.flow.FlowButton;
import com.sybevik.jianshu.core.http.models.flow.FlowObject;
import com.obrovan.jshulib.R;
import com.obrovan.jshulib.rxbus.events.ErrorCodeHolder;
import com.obrovan.jshulib.urlroute.UrlRouter;
import com.obrovan.wireless.tracker.EventTracker;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import jianshu.foundation.bus.BusinessBus;
import jianshu.foundation.event.EventBus;

public class FlowButtonLayout  extends LinearLayout {
    
  private TextView forwardMoreView;
  private FeedTraceEvent traceEvent;
  private Context context;
  private LinearLayout rootLayout;
  public FlowButtonLayout(Context context) {
    
    super(context,null);

  }

  public FlowButtonLayout(Context context, @Nullable AttributeSet attrs) {
    
    super(context, attrs,0);

  }

  private void postDataEvent(){
    // Reads traceEvent when the click happens, not when the listener was set.
    EventBus.getInstance().post(new ErrorCodeHolder(traceEvent.getType()));
  }

  public void bindViews(){
    rootLayout = findViewById(R.id.item_flowbutton_root);
    forwardMoreView = findViewById(R.id.item_flowbutton_forwardmore);
    
  }
  
  public FlowButtonLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    this.context=context;
  }

  /**
   * traceEvent is stored before any null check, so it always reflects the latest call. The early
   * returns before the action is read leave the earlier text and click listener on the views, which
   * matters when the view is reused. Empty button text also keeps the earlier text.
   */
  public void bind(Flow flow,FeedTraceEvent traceEvent){
    this.traceEvent=traceEvent;
    if(flow==null){
      return;
    }
    FlowObject flowObject=flow.getFlowObject();
    if(flowObject == null){
      return;
    }
    FlowButton flowButton= flowObject.getFlowButton();
    if(flowButton ==null){
      return;
    }
    
    if(!TextUtils.isEmpty(flowButton.getText())){
      forwardMoreView.setText(flowButton.getText());
    }
    // Clearing the listener here means that, once a button is present, a missing action, data or
    // URL leaves the row with no click handler rather than the previous one.
    rootLayout.setOnClickListener(null);
    FlowButton.ActionModel actionModel=flowButton.getAction();
    if(actionModel == null){
      return;
    }
    // Copied into final locals so the listener captures this bind's values.
    final int actionType=actionModel.getType();
    final FlowButton.ActionData actionData=actionModel.getData();
    if(actionData == null){
      return;
    }

    // An empty URL leaves no handler at all, even for type 3, which does not use the URL.
    if(TextUtils.isEmpty(actionData.getUrl())){
      return;
    }

    rootLayout.setOnClickListener(new OnClickListener() {
      @Override
      @SensorsDataInstrumented
      public void onClick(View v) {
        // Type 1 posts the URL on the bus, type 2 opens it through UrlRouter, and type 3 posts an
        // ErrorCodeHolder. Any other type does nothing except the tracking below, which runs on
        // every click.
        switch (actionType){
          case 1:
            BusinessBus.post(getContext(), "mainApps/to_check_more", actionData.getUrl());
            break;
          case 2:
            UrlRouter.openUrl(getContext(),actionData.getUrl());
            break;
          case 3:
            postDataEvent();
            break;
          default:
            break;
        }
        EventTracker.trackEventAndLog(getContext(), "click_flow_more_link_button");
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
      }
    });
    
  }

  public void applyTheme(Resources.Theme themeNight, TypedValue typedValue) {
    // One TypedValue is reused, so each resolved resource id must be read before the next
    // resolveAttribute call overwrites it.
    themeNight.resolveAttribute(R.attr.common_bg_white_black, typedValue, true);
    rootLayout.setBackgroundResource(typedValue.resourceId);
    themeNight.resolveAttribute(R.attr.gray900, typedValue, true);
    forwardMoreView.setTextColor(getResources().getColor(typedValue.resourceId));
    themeNight.resolveAttribute(R.attr.intro_arrow, typedValue, true);
    forwardMoreView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(typedValue.resourceId), null);
  }
}
