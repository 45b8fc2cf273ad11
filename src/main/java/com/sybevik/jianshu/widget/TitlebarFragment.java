/*
 * Builds a title bar with a navigation button, a title and a row of menu buttons, and passes their
 * clicks to a host listener. Sizes and colors come from resources when the fragment is attached.
 * The views are looked up when its layout is inflated, and menus can be added only after that,
 * because they go into the inflated container. Each added menu is tagged "menu" and sends its
 * clicks back through this fragment's onClick. Submenu anchors are the exception: their click
 * opens a popup list instead. onSwitchTheme re-reads theme attributes to restyle the inflated
 * views.
 */
package com.sybevik.jianshu.widget;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.drawerlayout.widget.DrawerLayout;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.sybevik.jianshu.common.R;
import com.sybevik.jianshu.common.util.ShortcutHelper;
import com.sybevik.jianshu.widget.window.support.ListPopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jianshu.foundation.util.Logger;
import jianshu.foundation.util.Theme;

public class TitlebarFragment extends Fragment implements View.OnClickListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Static, so every instance shares it, and it holds the value from the most recent attach. It
     * is the width of icon menus and the minimum width of text menus, so menus added before any
     * attach get 0.
     */
    private static int TITLE_BAR_HEIGHT;

    private int menu_text_color;

    private int menu_horizontal_padding;


    /**
     * -1 means not set. initView applies the title size and color only when a setter changed them
     * before the view existed.
     */
    private int title_text_size = -1;

    private int title_text_color = -1;

    private TextView title;

    private LinearLayout menuContainer;

    /**
     * In sp, since addTextMenu passes COMPLEX_UNIT_SP. Changing it affects only text menus added
     * afterwards.
     */
    private int menu_text_size = 14;

    ImageButton navIcon;

    /**
     * Chooses what the navigation button does when the listener does not consume its click. The
     * default is going back.
     */
    NavigationAction navigationAction = NavigationAction.BACK;

    private Activity act;

    private String mParam1;
    private String mParam2;

    private OnTitlebarClickListener onTitlebarClickListener;

    private DrawerLayout drawerLayout;

    private ImageButton menu;

    private View separateLine;
    public ViewGroup rootView;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        act = activity;
        // Runs on attach because it needs the activity's resources. This happens before
        // onCreateView, so the sizes are ready when menus are built.
        initValue();
    }

    private void initValue() {
        Resources resources = act.getResources();
        Logger.debug(this, " resources : " + resources + "  " + R.color.theme_color);
        if (resources != null) {
            menu_text_color = resources.getColor(R.color.theme_color);
        }
        if (resources != null) {
            // 8 dp in pixels, truncated by the cast: 12 at density 1.5, 16 at density 2.0. It is
            // used on all four sides of every menu.
            menu_horizontal_padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, resources.getDisplayMetrics());
        }
        if (resources != null) {
            TITLE_BAR_HEIGHT = resources.getDimensionPixelSize(R.dimen.titlebar_height);
        }
        if (Logger.isDebugEnabled()) {
            Log.d("tab", "menu_text_size = " + menu_text_size + " menu_horiztal_padding = " + menu_horizontal_padding);
        }
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment TitlebarFragment.
     */
    public static TitlebarFragment newInstance(String param1, String param2) {
        // Arguments go in a Bundle so the framework can restore them when it re-creates the
        // fragment. onCreate reads them back.
        TitlebarFragment fragment = new TitlebarFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = (ViewGroup) inflater.inflate(R.layout.layout_titlebar, container, false);
        // The title and menu methods use the fields assigned here, so they work only after the
        // view is created.
        initView();
        return rootView;
    }

    private void initView() {
        navIcon = (ImageButton) rootView.findViewById(R.id.titlebar_navigation);
        navIcon.setOnClickListener(this);
        title = (TextView) rootView.findViewById(R.id.titlebar_navigation_title);
        // Applies a color or size that was set before the view existed. Later setter calls apply
        // it directly.
        if (title_text_color != -1) {
            title.setTextColor(title_text_color);
        }
        if (title_text_size != -1) {
            title.setTextSize(title_text_size);
        }
        menuContainer = (LinearLayout) rootView.findViewById(R.id.linear_menu_container);

        separateLine = rootView.findViewById(R.id.titlebar_separate_line);


    }

    public void setToolbarTitle(String titile) {
        // A null title leaves the current text unchanged.
        if (titile != null)
            title.setText(titile);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Builds a text menu with the icon above the text, appends it to the container and returns it.
     * The "menu" tag makes onClick report it through onMenuClick with menuId as the id.
     */
    public TextView addTextMenu(Drawable icon, String titile, int menuId) {
        TextView item = new TextView(getActivity());
        item.setId(menuId);
        item.setTag("menu");
        item.setTextSize(TypedValue.COMPLEX_UNIT_SP, menu_text_size);
        item.setTextColor(menu_text_color);
        if (titile != null)
            item.setText(titile);
        item.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
        item.setBackgroundResource(getPressSelecorBGResId());
        item.setGravity(Gravity.CENTER_VERTICAL);
        item.setPadding(menu_horizontal_padding, menu_horizontal_padding, menu_horizontal_padding,
                menu_horizontal_padding);
        // Keeps a short label at least as wide as an icon menu.
        item.setMinWidth(TITLE_BAR_HEIGHT);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.MATCH_PARENT);
        item.setClickable(true);
        item.setOnClickListener(this);
        menuContainer.addView(item, params);
        return item;
    }

    public ImageButton addIconMenu(Drawable icon, int menuId) {
        // Appends after the existing children, because the child count is one past the last index.
        return addIconMenu(icon, menuId, menuContainer.getChildCount());
    }

    /**
     * 如果已经有子菜单了，如果想要添加到子菜单的后面，使用此种方法
     */
    public ImageButton addIconMenu(Drawable icon, int menuId, int index) {
        // The field keeps only the latest icon menu, which is the one onSwitchTheme restyles.
        menu = new ImageButton(getActivity());
        menu.setId(menuId);
        menu.setTag("menu");
        menu.setImageDrawable(icon);
        menu.setBackgroundResource(getPressSelecorBGResId());
        menu.setPadding(menu_horizontal_padding, menu_horizontal_padding, menu_horizontal_padding,
                menu_horizontal_padding);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(TITLE_BAR_HEIGHT, WindowManager.LayoutParams.MATCH_PARENT);
        menu.setClickable(true);
        menu.setOnClickListener(this);
        // ViewGroup inserts at index and shifts later children right. An index of -1 also appends.
        menuContainer.addView(menu, index, params);
        return menu;
    }

    public interface OnSubMenuItemClickListener extends AdapterView.OnItemClickListener {

    }

    /**
     * 添加子菜单
     */
    public ListPopupWindow addSubmenu(Drawable icon, int menuId, String[] text, int[] icons, final OnSubMenuItemClickListener onItemClickListener) {
        // The anchor starts as a normal icon menu. Its click listener and tag are replaced below.
        final View anchor = addIconMenu(icon, menuId);
        String[] from = new String[]{"img", "text"};
        int[] to = new int[]{R.id.submenu_img, R.id.submenu_text};
        final List<HashMap<String, Object>> list;
        list = new ArrayList<>(text.length);
        // Builds one map per entry. If icons is given, it must have at least as many items as
        // text, or indexing throws. For example, with text {"A","B"} and no icons the list is
        // [{text=A},{text=B}], with no "img" key.
        for (int i = 0; i < text.length; i++) {
            HashMap<String, Object> map = new HashMap<>(text.length);
            if (icons != null) {
                map.put(from[0], icons[i]);
            }
            map.put(from[1], text[i]);
            list.add(map);
        }
        // SimpleAdapter binds "img" to submenu_img and "text" to submenu_text in each item_submenu
        // row.
        SimpleAdapter adapter = new SimpleAdapter(act, list, R.layout.item_submenu, from, to);
        final ListPopupWindow listPopupWindow = new ListPopupWindow(act.getApplicationContext());
        listPopupWindow.setAdapter(adapter);
        listPopupWindow.setAnchorView(anchor);
        listPopupWindow.setListSelector(act.getResources().getDrawable(R.drawable.selector_press_bg));
        listPopupWindow.setBackgroundDrawable(act.getResources().getDrawable(R.drawable.selector_card_corner));
        listPopupWindow.setDropDownGravity(Gravity.END);
        // These offsets are raw pixels, not dp.
        listPopupWindow.setVerticalOffset(20);
        listPopupWindow.setHorizontalOffset(-20);
        // 150 dp wide, which is 300 px at density 2.0.
        listPopupWindow.setWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150, act.getResources().getDisplayMetrics()));
        listPopupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        Logger.debug(this, " list with = " + listPopupWindow.getListView());
        listPopupWindow.setModal(true);
        listPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Closes the popup before forwarding the click. onItemClickListener is called with
                // no null check, so it must be given.
                listPopupWindow.dismiss();
                onItemClickListener.onItemClick(parent, view, position, id);
            }
        });
        // Replaces the fragment listener set in addIconMenu, so a click on the anchor opens the
        // list and never reaches onMenuClick.
        anchor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listPopupWindow.show();
            }
        });
        //主菜单保存对子菜单弹窗的引用
        anchor.setTag(listPopupWindow);
        return listPopupWindow;
    }

    public ImageButton addIconMenu(int iconId, int menuId) {
        // Loads the drawable through the activity, so the fragment must be attached.
        return addIconMenu(getActivity().getResources().getDrawable(iconId), menuId);
    }

    public TextView addTextMenu(String titile, int menuId) {
        return addTextMenu(null, titile, menuId);
    }

    public TextView addTextMenu(int titileId, int menuId) {
        return addTextMenu(null, getActivity().getString(titileId), menuId);
    }

    public TextView addTextMenu(int iconId, int titileId, int menuId) {
        return addTextMenu(getActivity().getResources().getDrawable(iconId), getString(titileId), menuId);
    }

    public void setOnTitlebarClickListener(OnTitlebarClickListener onTitlebarClickListener) {
        this.onTitlebarClickListener = onTitlebarClickListener;
    }

    @Override
    public void onClick(View v) {
        //menu
        Object tag = v.getTag();
        // Only views tagged "menu" go to onMenuClick. The navigation button and the title fall
        // through to the branch below.
        if (tag != null && tag.equals("menu")) {
            if (onTitlebarClickListener != null) {
                onTitlebarClickListener.onMenuClick(v, v.getId());
            }
        } else {
            //navigation && title
            if (onTitlebarClickListener != null && onTitlebarClickListener.onClick(v)) {

            } else {
                // Reached when there is no listener or its onClick returned false. A true return
                // means the host handled the click and the default action is skipped.
                int id = v.getId();
                if (id == R.id.titlebar_navigation) {
                    // DRAWER toggles the start drawer when drawerLayout is set and otherwise does
                    // nothing. BACK hides the keyboard before handing the press to the activity.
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
                            ShortcutHelper.hideKeyboard(getActivity());
                            getActivity().onBackPressed();
                            break;
                    }
                }
            }
        }
    }

    /**
     * addTextMenu reads this, so only later text menus use it. initValue on attach sets the theme
     * color and replaces any value set before attaching.
     */
    public void setMenu_text_color(int menu_text_color) {
        this.menu_text_color = menu_text_color;
    }

    public void setMenu_text_size(int menu_text_size) {
        this.menu_text_size = menu_text_size;
    }

    public void setTitle_text_color(int color) {
        title_text_color = color;
        // title is assigned in initView; until then the stored value is applied there.
        if (title != null)
            title.setTextColor(color);
    }

    /**
     * The size is in sp, the unit that TextView.setTextSize(float) uses.
     */
    public void setTitle_text_size(int title_text_size) {
        this.title_text_size = title_text_size;
        if (title != null)
            title.setTextSize(title_text_size);
    }

    /**
     * Needs the view to exist, since title is assigned in initView.
     */
    public void setTitle(CharSequence text) {
        title.setText(text);
    }

    public void setTitle(int resId) {
        title.setText(getString(resId));
    }

    public CharSequence getTitle() {
        return title.getText();
    }

    public View findMenuView(int id) {
        // Searches the whole inflated layout, so any view id in it can be found, not only menus.
        return rootView.findViewById(id);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public enum NavigationAction {
        DRAWER,
        BACK
    }

    /**
     * onClick returns true to replace the default navigation action. onMenuClick receives the menu
     * view and the id it was added with.
     */
    public interface OnTitlebarClickListener {
        boolean onClick(View view);

        void onMenuClick(View view, int id);
    }

    /**
     * Resolves press_selector against the current activity theme, so the result follows a theme
     * switch. Needs an attached fragment.
     */
    private int getPressSelecorBGResId() {
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = getActivity().getTheme();
        theme.resolveAttribute(R.attr.press_selector, typedValue, true);
        return typedValue.resourceId;
    }


    /**
     * Restyles the title bar from the activity theme's attributes. Returns early when not
     * attached. Otherwise the view must exist, because rootView, title and navIcon are used
     * without checks.
     */
    public void onSwitchTheme(Theme.ThemeMode themeEnum) {
        if (act == null) {
            act = getActivity();
            if (act == null)
                return;
        }
        // One TypedValue is reused, and each resolveAttribute overwrites it before its resourceId
        // is read.
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = act.getTheme();
        if (Logger.isDebugEnabled()) {
            Logger.info("MSG", "titlebarfragment theme " + theme);
        }
        theme.resolveAttribute(R.attr.common_bg_white_black, typedValue, true);
        rootView.setBackgroundResource(typedValue.resourceId);

        theme.resolveAttribute(R.attr.text_color_1, typedValue, true);
        title.setTextColor(getResources().getColor(typedValue.resourceId));

        theme.resolveAttribute(R.attr.press_selector, typedValue, true);
        navIcon.setBackgroundResource(typedValue.resourceId);

        separateLine = rootView.findViewById(R.id.titlebar_separate_line);
        theme.resolveAttribute(R.attr.separate_line_color, typedValue, true);
        separateLine.setBackgroundResource(typedValue.resourceId);

        // Only the icon menu held in the menu field, the most recently added, is restyled here.
        if (menu != null) {
            menu.setBackgroundResource(getPressSelecorBGResId());
        }

    }
}
