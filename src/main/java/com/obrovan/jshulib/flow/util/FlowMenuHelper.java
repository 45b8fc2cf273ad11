/*
 * Shows a popup menu built from a flow's menu and runs the action of the item the user picks. The
 * labels are copied in item order, so a clicked position indexes straight back into the item list.
 * The popup is then passed to disableUntilDismissed, which keeps the anchor disabled while the
 * menu is open.
 */
package com.obrovan.jshulib.flow.util;

import android.text.TextUtils;
import android.view.View;
import android.widget.PopupWindow;

import com.sybevik.jianshu.common.widget.window.menu.MenuPopupWindow;
import com.sybevik.jianshu.core.http.models.flow.Menu;
import com.sybevik.jianshu.ui.discovery.pluginview.flowrecommenddetail.FlowRecommendDetailActivity;
import com.obrovan.jshulib.urlroute.UrlRouter;
import com.obrovan.wireless.tracker.EventTracker;
import com.obrovan.wireless.tracker.UrlReporter;

import java.util.List;

import jianshu.foundation.bus.BusinessBus;

public class FlowMenuHelper {
    public static MenuPopupWindow showFlowMenu(
            final Menu menu, final int flowId, final View anchor, final IRemovedItemListener removedListener) {
        // A null menu, or a null or empty item list, shows nothing and returns null, so callers
        // must handle a null result.
        if (menu == null) {
            return null;
        }

        final List<Menu.ItemsBean> items = menu.getItems();
        if (items == null || items.size() < 1) {
            return null;
        }

        String[] menuitems = new String[items.size()];
        for (int i = 0; i < items.size(); i++) {
            menuitems[i] = items.get(i).getText();
        }

        MenuPopupWindow popup = new MenuPopupWindow(anchor.getContext());
        popup.showMenu(anchor, menuitems, new MenuPopupWindow.OnMenuItemClickListener() {
            @Override
            public boolean onClick(int position, String text) {
                Menu.ItemsBean it = items.get(position);

                // Each click first reports the item's getMon URLs. Action types other than 1 and 2
                // do nothing beyond that.
                UrlReporter.reportClickUrls(it.getMon());
                int type = it.getActionType();
                switch (type) {
                    case 1:
                        // Type 1 notifies the listener, if one was given, and tracks the click
                        // under a fixed label instead of the item text.
                        if (removedListener != null) {
                            removedListener.onItemRemoved();
                        }
                        EventTracker.trackRightTopMenuItem(anchor.getContext(), menu.getTitle(), "不再提示");
                        break;

                    case 2:
                        String url = it.getActionUrl();
                        // Type 2 with no URL opens the detail screen for flowId. A URL that
                        // UrlRouter does not accept is posted to the bus to open in a browser, and
                        // a routable URL gets no further handling here.
                        if (TextUtils.isEmpty(url)) {
                            FlowRecommendDetailActivity.Companion.launch(anchor.getContext(), flowId);
                        } else if (!UrlRouter.isRoutableUrl(url, anchor.getContext())) {
                            BusinessBus.post(anchor.getContext(), "mainApps/startBrowser", url);
                        }
                        EventTracker.trackRightTopMenuItem(anchor.getContext(), menu.getTitle(), it.getText());
                        break;
                }
                return false;
            }
        });

        disableUntilDismissed(popup, anchor);

        return popup;
    }

    /**
     * Disables the anchor at once and enables it again 100 ms after the popup is dismissed. This
     * replaces any dismiss listener set earlier on the popup.
     */
    public static void disableUntilDismissed(MenuPopupWindow popup, final View anchor) {
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                anchor.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        anchor.setEnabled(true);
                    }
                }, 100);
            }
        });
        anchor.setEnabled(false);
    }
}
