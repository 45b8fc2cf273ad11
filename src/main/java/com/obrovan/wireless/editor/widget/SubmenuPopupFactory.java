/*
 * Builds dropdown list popups tied to an anchor view, each showing text entries with optional
 * icons. The resource-id variant resolves its strings and hands off to createSubmenu.
 * createSubmenu packs each entry into a map for a SimpleAdapter, styles the popup from theme
 * attributes, and sets its size and position relative to the anchor. Choosing an entry dismisses
 * the popup before the caller's listener runs. These methods do not show the popup; the caller
 * receives it ready to show.
 */
package com.obrovan.wireless.editor.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;

import com.sybevik.jianshu.common.widget.window.ListPopupWindow;
import com.sybevik.jianshu.jseditor.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SubmenuPopupFactory {
    public static ListPopupWindow createSubmenuFromResIds(Context ctx, View anchor, int[] resIds, int[] iconIds, AdapterView.OnItemClickListener listener) {
        Resources res = ctx.getResources();
        String[] texts = new String[resIds.length];
        for (int i = 0;i < resIds.length; i++) {
            texts[i] = res.getString(resIds[i]);
        }
        return createSubmenu(ctx, anchor, texts, iconIds, listener);
    }

    public static ListPopupWindow createSubmenu(Context ctx, View anchor, String[] items, int[] iconIds, AdapterView.OnItemClickListener listener) {
        // Keys in from pair by index with the view ids in to: "img" fills submenu_img and "text"
        // fills submenu_text.
        String[] from = new String[]{"img", "text"};
        int[] to = new int[]{R.id.submenu_img, R.id.submenu_text};

        List<Map<String, Object>> items_list = new ArrayList<>(items.length);
        for (int i = 0; i < items.length; i++) {
            Map<String, Object> map = new HashMap<>(items.length);
            // When iconIds is null the entries carry text only. Otherwise iconIds needs at least
            // as many entries as items, or the lookup throws an index error.
            if (iconIds != null) {
                map.put(from[0], iconIds[i]);
            }
            map.put(from[1], items[i]);
            items_list.add(map);
        }

        SimpleAdapter adapter = new SimpleAdapter(ctx, items_list, R.layout.item_submenu, from, to);
        final ListPopupWindow popup = new ListPopupWindow(ctx.getApplicationContext());

        TypedValue value = new TypedValue();
        Resources.Theme theme = ctx.getTheme();
        // The same TypedValue is reused for both attributes, so each drawable is loaded before the
        // next resolveAttribute overwrites resourceId.
        theme.resolveAttribute(R.attr.press_selector, value, true);
        Drawable dw  = ctx.getResources().getDrawable(value.resourceId);
        popup.setListSelector(dw);

        theme.resolveAttribute(R.attr.card_corner_frame, value, true);
        dw = ctx.getResources().getDrawable(value.resourceId);
        popup.setBackgroundDrawable(dw);


        popup.setAdapter(adapter);
        popup.setAnchorView(anchor);
        popup.setDropDownGravity(Gravity.END);
        // Both offsets are plain ints with no dp conversion, unlike the width below.
        popup.setVerticalOffset(20);
        popup.setHorizontalOffset(-20);
        // Converts 150dp to pixels for the current screen; for example, density 2.0 gives 300px,
        // and the cast drops any fraction.
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150, ctx.getResources().getDisplayMetrics());
        popup.setWidth(width);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setModal(true);
        popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);

        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The popup closes before the caller's listener runs. listener is called with no
                // null check, so callers must pass a non-null one.
                popup.dismiss();
                listener.onItemClick(parent, view, position, id);
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            }
        });

        return popup;

    }
}
