/*
 * Builds an anchored dropdown ListPopupWindow from parallel arrays of labels and optional icons.
 * Each row becomes a map that SimpleAdapter binds to submenu_img and submenu_text. The selector
 * and background come from the caller's theme. A click first dismisses the popup and then reaches
 * the caller's listener. The window is returned without being shown, so the caller must show it.
 */
package com.sybevik.jianshu.widget;

import android.app.ActionBar;
import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;

import com.sybevik.jianshu.jseditor.R;
import com.sybevik.jianshu.widget.window.support.ListPopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 基于simpleAdapter的地ListPopupWindow
 */
public class SimpleListPopMenu {

    /**
     * Resolves each string resource id to its text and then delegates, so the result matches the
     * String[] overload exactly.
     */
    public static ListPopupWindow getListPopupMenu(Context context, View anchor, int[] textIds, int[] imgIds, final AdapterView.OnItemClickListener onItemClickListener) {
        Resources resources = context.getResources();
        String[] texts = new String[textIds.length];
        for (int i = 0; i < textIds.length; i++) {
            texts[i] = resources.getString(textIds[i]);
        }
        return getListPopupMenu(context, anchor, texts, imgIds, onItemClickListener);
    }

    public static ListPopupWindow getListPopupMenu(Context context, View anchor, String[] texts, int[] imgIds, final AdapterView.OnItemClickListener onItemClickListener) {
        // SimpleAdapter binds key[i] to the view whose id is value[i], so both arrays must stay in
        // the same order.
        String[] key = {"img", "text"};// 与下面数组元素要一一对应
        int[] value = {R.id.submenu_img, R.id.submenu_text};
        List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>(texts.length);
        for (int i = 0; i < texts.length; i++) {
            HashMap<String, Object> map = new HashMap<String, Object>(texts.length);
            // Without icons a map has no "img" entry and the image view is left unbound; when
            // imgIds is given it needs at least texts.length entries.
            if (imgIds != null) {
                map.put(key[0], imgIds[i]);
            }
            map.put(key[1], texts[i]);
            list.add(map);
        }

        SimpleAdapter adapter = new SimpleAdapter(context, list, R.layout.item_submenu, key, value);
        // The window gets the application context, so the theme attributes below are resolved from
        // the caller's context instead.
        final ListPopupWindow listPopupWindow = new ListPopupWindow(context.getApplicationContext());
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        // With resolveRefs set to true, typedValue.resourceId holds the drawable the attribute
        // points to; the same TypedValue is reused for the second attribute.
        theme.resolveAttribute(R.attr.press_selector, typedValue, true);
        listPopupWindow.setListSelector(context.getResources().getDrawable(typedValue.resourceId));
        theme.resolveAttribute(R.attr.card_corner_frame, typedValue, true);
        listPopupWindow.setBackgroundDrawable(context.getResources().getDrawable(typedValue.resourceId));
        listPopupWindow.setAdapter(adapter);
        listPopupWindow.setAnchorView(anchor);
        listPopupWindow.setDropDownGravity(Gravity.END);
        listPopupWindow.setVerticalOffset(20);
        listPopupWindow.setHorizontalOffset(-20);
        // A fixed width of 150 dp is converted to pixels, for example 300 px on a screen with
        // density 2.0.
        listPopupWindow.setWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150, context.getResources().getDisplayMetrics()));
        listPopupWindow.setHeight(ActionBar.LayoutParams.WRAP_CONTENT);
        listPopupWindow.setModal(true);
        listPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);

        // Dismisses first, so the popup is already closed when the caller's handler runs.
        listPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listPopupWindow.dismiss();
                onItemClickListener.onItemClick(parent, view, position, id);
            }
        });
        return listPopupWindow;
    }

    /**
     * Variant for a caller-supplied row layout, which must contain views with ids submenu_text and
     * submenu_img. It uses wrap-content width and zero offsets, and otherwise behaves like the
     * overload above.
     */
    public static ListPopupWindow getListPopupMenu(Context context, View anchor, String[] texts, int[] imgIds, int layout, final AdapterView.OnItemClickListener onItemClickListener) {
        // Listed text first here; the order is free as long as key and value stay paired.
        String[] key = {"text", "img"};// 与下面数组元素要一一对应
        int[] value = {R.id.submenu_text, R.id.submenu_img};
        List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>(texts.length);
        for (int i = 0; i < texts.length; i++) {
            HashMap<String, Object> map = new HashMap<String, Object>(texts.length);
            map.put(key[0], texts[i]);
            if (imgIds != null) {
                map.put(key[1], imgIds[i]);
            }
            list.add(map);
        }

        SimpleAdapter adapter = new SimpleAdapter(context, list, layout, key, value);
        final ListPopupWindow listPopupWindow = new ListPopupWindow(context.getApplicationContext());
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        theme.resolveAttribute(R.attr.press_selector, typedValue, true);
        listPopupWindow.setListSelector(context.getResources().getDrawable(typedValue.resourceId));
        theme.resolveAttribute(R.attr.card_corner_frame, typedValue, true);
        listPopupWindow.setBackgroundDrawable(context.getResources().getDrawable(typedValue.resourceId));
        listPopupWindow.setAdapter(adapter);
        listPopupWindow.setAnchorView(anchor);
        listPopupWindow.setDropDownGravity(Gravity.END);
        listPopupWindow.setVerticalOffset(0);
        listPopupWindow.setHorizontalOffset(0);
        listPopupWindow.setWidth(ActionBar.LayoutParams.WRAP_CONTENT);
        listPopupWindow.setHeight(ActionBar.LayoutParams.WRAP_CONTENT);
        listPopupWindow.setModal(true);
        listPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);

        listPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listPopupWindow.dismiss();
                onItemClickListener.onItemClick(parent, view, position, id);
            }
        });
        return listPopupWindow;
    }
}
