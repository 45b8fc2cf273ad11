/*
 * Shows a four-item drop-down menu (copy link, open in browser, share, refresh) under a view of
 * the hosting activity, and passes each tap to one listener. The constructor inflates the layout,
 * sizes the window to 200 dp wide and sets onClick as the handler for every item. onClick maps the
 * tapped view's id to a listener method, closes the popup and reports the click to the analytics
 * helper. Callers set the listener first and then call showAtAnchor with the id of a view in the
 * activity's layout.
 */
package com.sybevik.jianshu.common.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.sybevik.jianshu.common.R;
import com.sybevik.jianshu.common.util.DeviceUiUtils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class BrowserMenuPopupWindow extends PopupWindow implements View.OnClickListener {

    private LinearLayout shareItem, copyLinkItem, openBrowserItem, refreshItem;

    private Activity activity;

    private OnMenuItemClickListener menuListener;

    public BrowserMenuPopupWindow(Activity activity){
        super(activity);
        this.activity = activity;
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View mView = inflater.inflate(R.layout.pop_browser, null);
        setContentView(mView);
        setWidth(DeviceUiUtils.dpToPx(200.0F));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);

        // Colour 0 is fully transparent, so the window gets a background drawable with no visible
        // fill.
        setBackgroundDrawable(new ColorDrawable(0));

        copyLinkItem = (LinearLayout) mView.findViewById(R.id.ll_copy_link);
        openBrowserItem = (LinearLayout) mView.findViewById(R.id.ll_open_browser);
        shareItem = (LinearLayout) mView.findViewById(R.id.ll_share);
        refreshItem = (LinearLayout) mView.findViewById(R.id.ll_refresh);
        copyLinkItem.setOnClickListener(this);
        openBrowserItem.setOnClickListener(this);
        shareItem.setOnClickListener(this);
        refreshItem.setOnClickListener(this);

    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener){
        this.menuListener = listener;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // With no listener the tap is only tracked and the popup stays open; dismiss runs only
        // after a listener method has been called.
        if (menuListener == null) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        if (v.getId() == R.id.ll_copy_link) {
            menuListener.onCopyLink();
        } else if (v.getId() == R.id.ll_open_browser) {
            menuListener.onOpenBrowser();
        } else if (v.getId() == R.id.ll_share) {
            menuListener.onShare();
        } else if (v.getId() == R.id.ll_refresh) {
            menuListener.onRefresh();
        }
        dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Does nothing when the id is not found in the activity's view tree. The offsets are 0 dp
     * across and -8 dp down, so the menu sits 8 dp higher than its default spot just below the
     * anchor.
     */
    public void showAtAnchor(int anchorId){
        View anchorView = activity.findViewById(anchorId);
        if (anchorView != null){
            showAsDropDown(anchorView, DeviceUiUtils.dpToPx(0.0F), DeviceUiUtils.dpToPx(-8.0F));
        }
    }

    public interface OnMenuItemClickListener{
        void onCopyLink();
        void onOpenBrowser();
        void onShare();
        void onRefresh();
    }
}
