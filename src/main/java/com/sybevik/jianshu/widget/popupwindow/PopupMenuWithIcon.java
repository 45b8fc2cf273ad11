package com.sybevik.jianshu.widget.popupwindow;

import android.content.Context;
import androidx.annotation.AttrRes;
import androidx.annotation.MenuRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.appcompat.view.SupportMenuInflater;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.view.menu.ShowableListMenu;
import androidx.appcompat.widget.ForwardingListener;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupWindow;

import com.sybevik.jianshu.core.R;

/**
 * Popup menu pinned to an anchor view that always shows item icons. Item clicks and dismissal are
 * forwarded to the listeners registered here.
 */
public class PopupMenuWithIcon {
    final MenuPopupHelper mPopup;
    OnMenuItemClickListener mMenuItemClickListener;
    OnDismissListener mOnDismissListener;
    private final Context mContext;
    private final MenuBuilder mMenu;
    private final View mAnchor;
    private View.OnTouchListener mDragListener;

    /**
     * Constructor to create a new popup menu which will be anchored
     * to the given <code>anchor</code> view.
     *
     * @param context Context: the relevant context for the popup.
     * @param anchor  Anchor: the view which the popup should be
     *                pinned to.
     */
    public PopupMenuWithIcon(@NonNull Context context, @NonNull View anchor) {
        // Gravity 0 is used when none is given.
        this(context, anchor, 0);
    }

    /**
     * Constructor to create a new popup menu which will be anchored
     * to the given <code>anchor</code> view.
     *
     * @param context Context: the relevant context for the popup.
     * @param anchor  Anchor: the view which the popup should be
     *                pinned to.
     * @param gravity The {@link Gravity} value for aligning the popup with its anchor
     */
    public PopupMenuWithIcon(@NonNull Context context, @NonNull View anchor, int gravity) {
        // Defaults to the PopupMenuWithoutAnimStyle theme attribute with no fallback style
        // resource.
        this(context, anchor, gravity, R.attr.PopupMenuWithoutAnimStyle, 0);
    }

    /**
     * Constructor to create a new popup menu which will be anchored
     * to the given <code>anchor</code> view.
     *
     * @param context          Context: the relevant context for the popup.
     * @param anchor           Anchor: the view which the popup should be
     *                         pinned to.
     * @param gravity          The {@link Gravity} value for aligning the popup with its anchor
     * @param popupStyleAttr   An attribute in the current theme that contains a
     *                         reference to a style resource that supplies default values for
     *                         the popup. Can be 0 to not look for defaults.
     * @param popupStyleDefRes A resource identifier of a style resource that
     *                         supplies default values for the popup, used only if
     *                         popupStyleAttr is 0 or can not be found in the theme. Can be 0
     *                         to not look for defaults.
     * @see Gravity
     */
    public PopupMenuWithIcon(@NonNull Context context, @NonNull View anchor, int gravity,
                             @AttrRes int popupStyleAttr,
                             @StyleRes int popupStyleDefRes) {
        mContext = context;
        // Store the anchor view
        mAnchor = anchor;
        // Create the view menu and add a listener to it so we can forward
        // any item selected events to our nested listener
        mMenu = new MenuBuilder(context);
        mMenu.setCallback(new MenuBuilder.Callback() {
            @Override
            public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
                // The listener is read when an item is selected, so it may be set or replaced
                // after construction. With no listener, false reports the item as not handled.
                return mMenuItemClickListener != null && mMenuItemClickListener.onMenuItemClick(item);
            }

            @Override
            public void onMenuModeChange(MenuBuilder menu) {
            }
        });
        // Create the popup that will anchor onto the given anchor view
        // and display the actual menu.
        mPopup = new MenuPopupHelper(context, mMenu, anchor,
                false, popupStyleAttr, popupStyleDefRes);
        // Set the gravity
        mPopup.setGravity(gravity);
        // Listen for dismiss events and forward to the registered listener
        mPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // The listener is read at dismiss time, so one registered after construction is
                // still notified.
                if (mOnDismissListener != null)
                    mOnDismissListener.onDismiss(PopupMenuWithIcon.this);
            }
        });
        // Show the item icons in the popup
        mPopup.setForceShowIcon(true);
    }

    /**
     * Change the gravity value for this popup
     *
     * @param gravity Gravity constant defined in {@link Gravity}
     * @see Gravity
     */
    public void setGravity(int gravity) {
        mPopup.setGravity(gravity);
    }

    /**
     * @return The current Gravity value for this popup
     */
    public int getGravity() {
        return mPopup.getGravity();
    }

    /**
     * Get a listener that can be attached to this popup and
     * the View it is anchored to. The listener intercepts
     * touch events in the anchor view (e.g. to implement 'drag to open')
     * and pass them to the popup internally, allowing a continuous
     * gesture between views
     *
     * @return A touch listener that can be attached to the
     * anchor view to implement a continuous gesture between the
     * anchor and the popup
     */
    @NonNull
    public View.OnTouchListener getDragToOpenListener() {
        // Built once on the first call and bound to the anchor given at construction. Later calls
        // return the same instance.
        if (mDragListener == null) {
            mDragListener = new ForwardingListener(mAnchor) {

                @Override
                protected boolean onForwardingStarted() {
                    // Forwarding starts by showing the popup. Returning true lets the touch
                    // gesture carry on into it.
                    PopupMenuWithIcon.this.show();
                    return true;
                }

                @Override
                protected boolean onForwardingStopped() {
                    // When the gesture stops forwarding, the popup is dismissed. True reports the
                    // stop as handled.
                    PopupMenuWithIcon.this.dismiss();
                    return true;
                }

                @Override
                public ShowableListMenu getPopup() {
                    return mPopup.getPopup();
                }
            };
        }

        return mDragListener;
    }

    /**
     * @return A {@link Menu} object listing the menu items for this popup. The
     * returned object is the current internal representation used for
     * this popup so any changes made to it will be reflected. Equally,
     * any changes to the popup's menu should be made to the returned Menu.
     */
    @NonNull
    public Menu getMenu() {
        return mMenu;
    }

    /**
     * @return A {@link MenuInflater} for inflating menu resources into
     * the {@link Menu} instance returned by {@link #getMenu()}
     */
    @NonNull
    public MenuInflater getMenuInflater() {
        // A new inflater is created on every call; none is kept.
        return new SupportMenuInflater(mContext);
    }

    /**
     * Inflate a menu resource into this popup. New items will be added,
     * so it is common to first clear out any existing menu items using
     * {@code getMenu().clear()}.
     *
     * @param menuRes Menu resource to inflate
     */
    public void inflate(@MenuRes int menuRes) {
        getMenuInflater().inflate(menuRes, mMenu);
    }

    /**
     * Show this popup
     */
    public void show() {
        mPopup.show();
    }

    /**
     * Dismiss the popup. Has no effect if it is not showing
     */
    public void dismiss() {
        mPopup.dismiss();
    }

    /**
     * Register a listener to receive a callback when a menu
     * item has been selected. The listener will receive any
     * click events for items in this popup.
     *
     * @param listener Listener to register
     */
    public void setOnMenuItemClickListener(@Nullable OnMenuItemClickListener listener) {
        mMenuItemClickListener = listener;
    }

    /**
     * Register a listener to receive a callback when this popup
     * is dismissed.
     *
     * @param listener Listener to register
     */
    public void setOnDismissListener(@Nullable OnDismissListener listener) {
        mOnDismissListener = listener;
    }

    /**
     * Callback interface used to notify the application that a menu item
     * has been selected.
     */
    public interface OnMenuItemClickListener {
        /**
         * Called when a menu item has been invoked.
         *
         * @param item The menu item that was invoked.
         * @return Return true to consume this click.
         */
        boolean onMenuItemClick(MenuItem item);
    }

    /**
     * Callback interface used to notify the creator that this menu
     * has been dismissed.
     */
    public interface OnDismissListener {
        /**
         * Called when this menu is dismissed.
         *
         * @param menu The menu that was dismissed.
         */
        void onDismiss(PopupMenuWithIcon menu);
    }
}
