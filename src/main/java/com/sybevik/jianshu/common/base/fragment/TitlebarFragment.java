/*
 * Shows a title bar with a navigation button, a title and a right-hand row of menu items, and
 * routes their clicks. Attaching the fragment loads colors and sizes into fields. onCreateView
 * then inflates the bar and caches its child views, and only after that can callers set the title,
 * add text or image items, or apply a theme. Added items share one click handler with the
 * navigation button: tagged menu items go to the registered listener, other views give the
 * listener a first chance, and the navigation button then toggles a drawer or goes back. Lifecycle
 * callbacks are also forwarded to an analytics tracking helper.
 */
package com.sybevik.jianshu.common.base.fragment;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.sybevik.jianshu.common.R;
import com.sybevik.jianshu.common.base.theme.ThemeManager;
import com.sybevik.jianshu.common.util.DeviceUiUtils;
import com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import jianshu.foundation.util.LogUtil;

public class TitlebarFragment extends Fragment implements View.OnClickListener {

    /**
     * Chooses what the navigation button does in onClick: DRAWER toggles the start drawer, and
     * BACK hides the keyboard and goes back.
     */
    public enum NavigationAction {DRAWER, BACK}

    /**
     * Static, so every instance shares it and each onAttach refreshes it. It gives image items
     * their width and text items their minimum width, in pixels.
     */
    private static int titlebarHeight;
    private int textColor;
    /**
     * Padding in pixels applied to all four sides of each menu item. loadResources computes it
     * from 8dp.
     */
    private int horizontalPadding;
    /**
     * Read in sp when a text item is created, so setMenuTextSize only affects items added
     * afterwards.
     */
    private int menuTextSize = 16;  // 菜单字体大小
    private Activity activity;
    ImageButton navigationButton;   // 左边菜单按钮
    NavigationAction navigationAction = NavigationAction.BACK;  // 点击左边的按钮执行的动作
    private DrawerLayout drawerLayout;

    public ViewGroup rootView;
    private TextView titleView;
    private LinearLayout menuContainer;
    /**
     * Holds only the most recently added image item, and that is the only menu item applyTheme
     * refreshes.
     */
    private ImageButton menuButton;
    private MenuClickListener menuListener;

    private View separatorLine;

    /**
     * -1 means keep the size and color from the layout; initView applies only other values.
     */
    private int titleTextSize = -1;
    private int titleTextColor = -1;
    private ViewGroup titleRoot;

    /**
     * Called from onCreateView right after inflation. Every method that touches titleView,
     * menuContainer or the navigation button depends on these lookups having run.
     */
    private void initView() {
        navigationButton = (ImageButton) rootView.findViewById(R.id.titlebar_navigation);
        navigationButton.setOnClickListener(this);
        titleView = (TextView) rootView.findViewById(R.id.titlebar_navigation_title);
        if (titleTextColor != -1) {
            titleView.setTextColor(titleTextColor);
        }
        if (titleTextSize != -1) {
            titleView.setTextSize(titleTextSize);
        }

        menuContainer = (LinearLayout) rootView.findViewById(R.id.linear_menu_container);
        separatorLine = rootView.findViewById(R.id.titlebar_separate_line);
        titleRoot = rootView.findViewById(R.id.title_root);
    }

    /**
     * Resolves the theme's press_selector attribute to a drawable resource id, so item backgrounds
     * follow the current activity theme.
     */
    private int getPressSelectorRes() {
        TypedValue typedValue = new TypedValue();
        getActivity().getTheme().resolveAttribute(R.attr.press_selector, typedValue, true);
        return typedValue.resourceId;
    }

    /**
     * Called from onAttach, so these values are ready before onCreateView and before any menu item
     * is built. For example, on a screen with density 2.0, 8dp becomes 16 pixels of padding.
     */
    private void loadResources() {
        Resources resources = activity.getResources();
        LogUtil.logVerboseFor(this, " resources : " + resources + "  " + R.color.theme_color);
        if (resources != null) {
            textColor = resources.getColor(R.color.theme_color);
        }
        if (resources != null) {
            horizontalPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, resources.getDisplayMetrics());
        }
        if (resources != null) {
            titlebarHeight = resources.getDimensionPixelSize(R.dimen.titlebar_height);
        }
        if (LogUtil.isEnabled()) {
            String traceInfo = "menu_text_size = " + menuTextSize
                    + " menu_horiztal_padding = " + horizontalPadding;
        }
    }

    /**
     * Builds a text item with the drawable drawn above the text and appends it at the end of the
     * container. The "menu" tag makes onClick send it to onMenuClick with menuId. A null menuText
     * leaves the text empty. Height fills the bar and width wraps the content, but never drops
     * below titlebarHeight.
     */
    public TextView addTextMenuItem(Drawable drawable, String menuText, int menuId) {
        TextView textView = new TextView(getActivity());
        textView.setId(menuId);
        textView.setTag("menu");
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, menuTextSize);
        textView.setTextColor(textColor);
        if (menuText != null) {
            textView.setText(menuText);
        }
        textView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        textView.setBackgroundResource(this.getPressSelectorRes());
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setPadding(horizontalPadding, horizontalPadding, horizontalPadding, horizontalPadding);
        textView.setMinWidth(titlebarHeight);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        textView.setClickable(true);
        textView.setOnClickListener(this);
        menuContainer.addView(textView, layoutParams);
        return textView;
    }

    /**
     * Looks the string up through the activity, so the fragment must be attached; like
     * addTextMenuItemWithText, it passes a null drawable, so the item shows text only.
     */
    public TextView addTextMenuItemFromRes(int menuTextResId, int menuId) {
        String menuText = getActivity().getString(menuTextResId);
        return addTextMenuItem(null, menuText, menuId);
    }

    public TextView addTextMenuItemWithText(String text, int menuId) {
        return addTextMenuItem(null, text, menuId);
    }

    /**
     * Uses the current child count as the insert position, which places the item after all
     * existing children.
     */
    public ImageButton addImageMenuItem(Drawable drawable, int menuId) {
        int position = menuContainer.getChildCount();
        return addImageMenuItemAt(drawable, menuId, position);
    }

    /**
     * Inserts at position and shifts later items to the right. The item is titlebarHeight wide and
     * fills the bar's height. It carries the same tag as text items, so its clicks also go to
     * onMenuClick.
     */
    public ImageButton addImageMenuItemAt(Drawable drawable, int menuId, int position) {
        menuButton = new ImageButton(getActivity());
        menuButton.setId(menuId);
        menuButton.setTag("menu");
        menuButton.setImageDrawable(drawable);
        menuButton.setBackgroundResource(this.getPressSelectorRes());
        menuButton.setPadding(horizontalPadding, horizontalPadding, horizontalPadding, horizontalPadding);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(titlebarHeight, ViewGroup.LayoutParams.MATCH_PARENT);
        menuButton.setClickable(true);
        menuButton.setOnClickListener(this);
        menuContainer.addView(menuButton, position, params);
        return menuButton;
    }

    public ImageButton addImageMenuItemFromRes(int drawableId, int menuId) {
        Drawable drawable = getActivity().getResources().getDrawable(drawableId);
        return addImageMenuItem(drawable, menuId);
    }

    /**
     * Ignores null and keeps the current title, whereas setTitleText passes any value straight
     * through.
     */
    public void setTitle(String title) {
        if (title != null) {
            titleView.setText(title);
        }
    }

    public void setMenuTextSize(int menuTextSize) {
        this.menuTextSize = menuTextSize;
    }

    public void setTitleText(CharSequence text) {
        titleView.setText(text);
    }

    public void setTitleRes(int res) {
        titleView.setText(getString(res));
    }

    /**
     * Keeps the activity for later resource and theme lookups and loads sizes before the view
     * exists.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        loadResources();
    }

    /**
     * Does nothing until onCreateView has found the title root.
     */
    public void setTitleRootVisibility(int visible) {
        if (titleRoot != null) {
            titleRoot.setVisibility(visible);
        }
    }


    /**
     * The order of checks decides who handles a click. Tagged menu items are handled first and
     * never reach the listener's onClick. Other views are offered to the listener, and only if it
     * returns false does the navigation button run its action. Every path reports the click to the
     * tracking helper before returning.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        Object tagObject = v.getTag();
        if (tagObject != null && tagObject.equals("menu")) {
            if (menuListener != null) {
                menuListener.onMenuClick(v, v.getId());
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        //menu为null的第一次点击机会
        if (menuListener != null && menuListener.onClick(v)) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        int componentId = v.getId();
        // DRAWER with no drawer layout set does nothing. BACK hides the soft keyboard first, so it
        // does not stay up after the screen goes back.
        if (componentId == R.id.titlebar_navigation) {
            switch (navigationAction) {
                case DRAWER:
                    if (drawerLayout != null) {
                        if (drawerLayout.isDrawerOpen(Gravity.START)) {
                            drawerLayout.closeDrawer(Gravity.START);
                        } else {
                            drawerLayout.openDrawer(Gravity.START);
                        }
                    }
                    break;
                case BACK:
                    DeviceUiUtils.hideKeyboard(getActivity());
                    getActivity().onBackPressed();
                    break;
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String mParam1 = getArguments().getString("param1");
            String mParam2 = getArguments().getString("param2");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.layout_titlebar, container, false);
        initView();
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public View findChildView(int childId) {
        return rootView.findViewById(childId);
    }

    public void setOnMenuClickListener(MenuClickListener menuListener) {
        this.menuListener = menuListener;
    }

    public interface MenuClickListener {
        void onMenuClick(View v, int menuId);

        boolean onClick(View v);
    }

    /**
     * Requires onCreateView to have run, since it writes to rootView and titleView. It falls back
     * to getActivity when onAttach has not stored an activity, and returns unchanged if there is
     * none. One TypedValue is reused and each resolveAttribute overwrites it, so every resourceId
     * is read right after its own lookup.
     */
    public void applyTheme(ThemeManager.THEME currentTheme) {
        if (activity == null) {
            activity = getActivity();
            if (activity == null) {
                return;
            }
        }
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = activity.getTheme();
        if (LogUtil.isEnabled()) {
            LogUtil.logInfo("MSG", "titlebarfragment theme " + theme);
        }
        theme.resolveAttribute(R.attr.common_bg_white_black, typedValue, true);
        rootView.setBackgroundResource(typedValue.resourceId);
        theme.resolveAttribute(R.attr.text_color_1, typedValue, true);
        titleView.setTextColor(getResources().getColor(typedValue.resourceId));

        theme.resolveAttribute(R.attr.press_selector, typedValue, true);
        navigationButton.setBackgroundResource(typedValue.resourceId);
        separatorLine = rootView.findViewById(R.id.titlebar_separate_line);

        theme.resolveAttribute(R.attr.separate_line_color, typedValue, true);
        separatorLine.setBackgroundResource(typedValue.resourceId);

        // Only the last image item is updated; text items and earlier image items keep their old
        // background.
        if (menuButton != null) {
            menuButton.setBackgroundResource(this.getPressSelectorRes());
        }
    }

    /**
     * This and the remaining lifecycle overrides call super first and then pass the event to the
     * tracking helper.
     */
    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    @SensorsDataInstrumented
    public void onPause() {
        super.onPause();
        FragmentTrackHelper.trackFragmentPause(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onResume() {
        super.onResume();
        FragmentTrackHelper.trackFragmentResume(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}
