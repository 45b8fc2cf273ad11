/*
 * Builds and runs the article's overflow menu as a PopupWindow: a 160 dp wide, focusable,
 * outside-touchable panel inflated from a layout, with twelve tappable items. The constructor
 * looks up every item, icon, label and separator and registers itself as each item's click
 * handler. It then draws the collect and reprint labels and picks which items appear from the
 * owner and snapshot flags. A tap is mapped from its view id to a MENUITEM constant, passed to the
 * registered listener, and then closes the menu. applyTheme redraws icons, text colours,
 * background and separators from the current theme, reusing the stored collected and reprintable
 * flags to pick their variants.
 */
package com.obrovan.wireless.articleV2.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obrovan.article.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class ArticlePopupMenu extends PopupWindow implements View.OnClickListener {

    /**
     * Source of the theme, resources, inflater and anchor view; every theme lookup and pixel
     * conversion goes through it.
     */
    private Activity activity;
    private View contentView;
    /**
     * This flag and snapshotEnabled are read only by updateItemVisibility, which the constructor
     * calls once, so changing them later does not change which items show.
     */
    private boolean isOwner = false;
    /**
     * Kept so applyTheme can redraw the bookmark and reprint icons in the state last set.
     */
    private boolean collected = false;
    private boolean snapshotEnabled = false;
    private boolean reprintable = false;

    private View menuContainer;
    private View bookmarkItem;
    private View displayItem;

    private View collectionItem;
    private View shareItem;
    private View editItem;
    private View deleteItem;
    private View privateItem;
    private View submissionItem;
    private View reportItem;
    private View snapshotItem;
    private View setCoverItem;
    private View reprintableItem;

    private ImageView bookmarkIcon;
    private TextView bookmarkText;
    private ImageView shareIcon;
    private TextView shareText;
    private ImageView editIcon;
    private TextView editText;
    private ImageView privateIcon;
    private TextView privateText;
    /**
     * The subject, model, update and feedback views are only looked up and themed; no click
     * handler or visibility rule touches them.
     */
    private ImageView subjectIcon;
    private TextView subjectText;
    private ImageView modelIcon;
    private TextView checkUpdateText;
    private ImageView deleteIcon;
    private TextView deleteText;
    private ImageView reportIcon;
    private TextView reportText;
    private ImageView snapshotIcon;
    private TextView snapshotText;
    private ImageView feedbackIcon;
    private TextView feedbackText;
    private ImageView setCoverIcon;
    private TextView setCoverText;
    private ImageView reprintableIcon;
    private TextView reprintableText;

    /**
     * Separators between items; the visibility rules hide some of them, and applyTheme gives all
     * of them the separator colour.
     */
    private View displayLine;
    private View collectionLine;
    private View shareLine;
    private View editLine;
    private View deleteLine;
    private View privateLine;
    private View submissionLine;
    private View reportLine;
    private View snapshotLine;
    private View setCoverLine;
    private View reprintableLine;
    /**
     * Single receiver of menu taps; while null, taps only close the menu.
     */
    private OnMenuItemClickListener listener;

    /**
     * One constant per tappable item, twelve in all; FLOWCOVER is the one sent for the set-cover
     * item.
     */
    public static enum MENUITEM {
        BOOKMARK, DISPLAY, COLLECTION, SHARE, EDIT, REPORT, DEL, PRIVATE, SUBMISSION, SNAPSHOT, FLOWCOVER, REPRINTABLE
    }

    public ArticlePopupMenu(Activity activity, boolean isOwner, boolean isCollected,
                            boolean snapshotEnabled, boolean isReprintable) {
        super(activity);
        this.activity = activity;
        this.isOwner = isOwner;
        this.collected = isCollected;
        // isReprintable is not stored here; setReprintable stores it below.
        this.snapshotEnabled = snapshotEnabled;

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with no parent, so the layout's root size attributes are ignored and the
        // popup's own width and height below apply.
        contentView = inflater.inflate(R.layout.popup_menu, null);
        this.setContentView(contentView);


        // Fixed width in pixels; e.g. at density 3.0, 160 dp becomes 480 px.
        this.setWidth(dpToPx(activity, 160));
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setTouchable(true);
        // Focusable and outside-touchable together let the back key or a tap outside the popup
        // close it.
        this.setOutsideTouchable(true);
        // A transparent drawable leaves the visible look to the layout's own container background.
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // menu_contain
        menuContainer = contentView.findViewById(R.id.menu_contain);

        bookmarkItem = contentView.findViewById(R.id.menu_bookmark);
        displayItem = contentView.findViewById(R.id.menu_display);
        collectionItem = contentView.findViewById(R.id.menu_collection);
        shareItem = contentView.findViewById(R.id.menu_share);
        editItem = contentView.findViewById(R.id.menu_edit);
        deleteItem = contentView.findViewById(R.id.menu_del);
        privateItem = contentView.findViewById(R.id.menu_private);
        submissionItem = contentView.findViewById(R.id.menu_submission);
        reportItem = contentView.findViewById(R.id.menu_report);
        snapshotItem = contentView.findViewById(R.id.menu_snapshot);
        setCoverItem = contentView.findViewById(R.id.menu_set_cover);
        reprintableItem = contentView.findViewById(R.id.menu_is_reprintable);

        bookmarkIcon = (ImageView) contentView.findViewById(R.id.iv_bookmark);
        bookmarkText = (TextView) contentView.findViewById(R.id.tv_bookmark);
        shareIcon = (ImageView) contentView.findViewById(R.id.iv_share);
        shareText = (TextView) contentView.findViewById(R.id.tv_share);
        editIcon = (ImageView) contentView.findViewById(R.id.iv_edit);
        editText = (TextView) contentView.findViewById(R.id.tv_edit);
        privateIcon = (ImageView) contentView.findViewById(R.id.iv_private);
        privateText = (TextView) contentView.findViewById(R.id.tv_private);
        subjectIcon = (ImageView) contentView.findViewById(R.id.iv_subject);
        subjectText = (TextView) contentView.findViewById(R.id.tv_subject);
        modelIcon = (ImageView) contentView.findViewById(R.id.iv_model);
        checkUpdateText = (TextView) contentView.findViewById(R.id.tv_check_update);
        deleteIcon = (ImageView) contentView.findViewById(R.id.iv_delete);
        deleteText = (TextView) contentView.findViewById(R.id.tv_delete);

        reportIcon = (ImageView) contentView.findViewById(R.id.iv_report);
        reportText = (TextView) contentView.findViewById(R.id.tv_report);
        snapshotIcon = (ImageView) contentView.findViewById(R.id.iv_snapshot);
        snapshotText = (TextView) contentView.findViewById(R.id.tv_snapshot);
        feedbackIcon = (ImageView) contentView.findViewById(R.id.iv_feedback);
        feedbackText = (TextView) contentView.findViewById(R.id.tv_feedback);

        setCoverIcon = (ImageView) contentView.findViewById(R.id.iv_set_cover);
        setCoverText = (TextView) contentView.findViewById(R.id.tv_set_cover);
        reprintableIcon = (ImageView) contentView.findViewById(R.id.iv_reprintable);
        reprintableText = (TextView) contentView.findViewById(R.id.tv_reprintable);

        displayLine = contentView.findViewById(R.id.v_line_display);
        collectionLine = contentView.findViewById(R.id.v_line_collection);
        shareLine = contentView.findViewById(R.id.v_line_share);
        editLine = contentView.findViewById(R.id.v_line_edit);
        deleteLine = contentView.findViewById(R.id.v_line_del);
        privateLine = contentView.findViewById(R.id.v_line_private);
        submissionLine = contentView.findViewById(R.id.v_line_submission);
        reportLine = contentView.findViewById(R.id.v_line_report);
        snapshotLine = contentView.findViewById(R.id.v_line_snapshot);
        setCoverLine = contentView.findViewById(R.id.v_line_set_cover);
        reprintableLine = contentView.findViewById(R.id.v_line_reprintable);

        bookmarkItem.setOnClickListener(this);
        displayItem.setOnClickListener(this);
        collectionItem.setOnClickListener(this);
        shareItem.setOnClickListener(this);
        editItem.setOnClickListener(this);
        deleteItem.setOnClickListener(this);
        privateItem.setOnClickListener(this);
        submissionItem.setOnClickListener(this);
        reportItem.setOnClickListener(this);
        snapshotItem.setOnClickListener(this);
        setCoverItem.setOnClickListener(this);
        reprintableItem.setOnClickListener(this);

        setCollected(collected);
        setReprintable(isReprintable);
        updateItemVisibility();
    }

    /**
     * Separators are only hidden here, apart from the snapshot one; all others keep the visibility
     * given in the layout.
     */
    private void updateItemVisibility() {
        // Starts from a fixed baseline so the result depends only on the flags: shared items
        // shown, owner-only items and report hidden.
        bookmarkItem.setVisibility(View.VISIBLE);
        displayItem.setVisibility(View.VISIBLE);
        collectionItem.setVisibility(View.VISIBLE);
        shareItem.setVisibility(View.VISIBLE);
        snapshotItem.setVisibility(View.VISIBLE);

        setCoverItem.setVisibility(View.GONE);
        editItem.setVisibility(View.GONE);
        deleteItem.setVisibility(View.GONE);
        privateItem.setVisibility(View.GONE);
        submissionItem.setVisibility(View.GONE);
        reprintableItem.setVisibility(View.GONE);
        reportItem.setVisibility(View.GONE);

        // Owners get the edit, delete, private, submission, cover and reprint items but not
        // report; everyone else gets report only, and the owner-only separators are hidden along
        // with their items.
        if (isOwner) {
            editItem.setVisibility(View.VISIBLE);
            deleteItem.setVisibility(View.VISIBLE);
            privateItem.setVisibility(View.VISIBLE);
            submissionItem.setVisibility(View.VISIBLE);
            setCoverItem.setVisibility(View.VISIBLE);
            reprintableItem.setVisibility(View.VISIBLE);
            reportLine.setVisibility(View.GONE);
        } else {
            reportItem.setVisibility(View.VISIBLE);
            editLine.setVisibility(View.GONE);
            deleteLine.setVisibility(View.GONE);
            privateLine.setVisibility(View.GONE);
            submissionLine.setVisibility(View.GONE);
            setCoverLine.setVisibility(View.GONE);
            reprintableLine.setVisibility(View.GONE);
        }

        // Applied last so the snapshot flag overrides the baseline for both the item and its
        // separator.
        snapshotItem.setVisibility(snapshotEnabled ? View.VISIBLE : View.GONE);
        snapshotLine.setVisibility(snapshotEnabled ? View.VISIBLE : View.GONE);
    }

    /**
     * Stores the flag and swaps the bookmark icon and label: collected shows the selected icon
     * with the cancel text, otherwise the plain icon with the collect text.
     */
    public void setCollected(boolean isCollected) {
        collected = isCollected;
        Resources.Theme theme = activity.getTheme();
        TypedValue value = new TypedValue();
        if (isCollected) {
            // resolveAttribute with resolveRefs true turns the theme attribute into a drawable
            // resource id, so each theme can supply its own icon.
            theme.resolveAttribute(R.attr.ic_collect_grey_selected, value, true);
            bookmarkIcon.setImageResource(value.resourceId);
            bookmarkText.setText(R.string.action_cancel_collect);
        } else {
            theme.resolveAttribute(R.attr.ic_collect_grey, value, true);
            bookmarkIcon.setImageResource(value.resourceId);
            bookmarkText.setText(R.string.action_collect);
        }
    }

    /**
     * The item always offers the other state: reprintable shows the forbid icon and label, and not
     * reprintable shows the allow label.
     */
    public void setReprintable(boolean isReprintable) {
        reprintable = isReprintable;
        Resources.Theme theme = activity.getTheme();
        TypedValue value = new TypedValue();
        if (reprintable) {
            theme.resolveAttribute(R.attr.ic_forbid_reprintable, value, true);
            reprintableIcon.setImageResource(value.resourceId);
            reprintableText.setText(R.string.forbid_reprintable);
        } else {
            theme.resolveAttribute(R.attr.ic_forbid_reprintable_cancle, value, true);
            reprintableIcon.setImageResource(value.resourceId);
            reprintableText.setText(R.string.reprintable);
        }
    }

    /**
     * resId must name a view in the activity's current layout; the popup opens below it, 8 dp
     * higher than the default drop-down position, with no horizontal shift.
     */
    public void showAtAnchor(int resId) {
        showAsDropDown(activity.findViewById(resId), dpToPx(activity, 0), dpToPx(activity, -8));
    }


    /**
     * Rounds dp times the screen density to the nearest pixel by adding 0.5 and truncating, e.g.
     * 160 dp at 2.75 gives 440; for negative values the cast truncates toward zero, so -8 dp at
     * 2.75 gives -21.5 and then -21.
     */
    public int dpToPx(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Stays null if the view id matches none of the twelve items, and null is then passed to
        // the listener.
        MENUITEM menuitem = null;
        int id = v.getId();
        if (id == R.id.menu_bookmark) {
            menuitem = MENUITEM.BOOKMARK;
        } else if (id == R.id.menu_display) {
            menuitem = MENUITEM.DISPLAY;
        } else if (id == R.id.menu_collection) {
            menuitem = MENUITEM.COLLECTION;
        } else if (id == R.id.menu_share) {
            menuitem = MENUITEM.SHARE;
        } else if (id == R.id.menu_edit) {
            menuitem = MENUITEM.EDIT;
        } else if (id == R.id.menu_report) {
            menuitem = MENUITEM.REPORT;
        } else if (id == R.id.menu_del) {
            menuitem = MENUITEM.DEL;
        } else if (id == R.id.menu_private) {
            menuitem = MENUITEM.PRIVATE;
        } else if (id == R.id.menu_submission) {
            menuitem = MENUITEM.SUBMISSION;
        } else if (id == R.id.menu_snapshot) {
            menuitem = MENUITEM.SNAPSHOT;
        } else if (id == R.id.menu_set_cover) {
            menuitem = MENUITEM.FLOWCOVER;
        } else if (id == R.id.menu_is_reprintable) {
            menuitem = MENUITEM.REPRINTABLE;
        }
        // The listener hears the tap before the popup closes.
        if (listener != null) {
            listener.onMenuItemClick(menuitem);
        }
        dismiss();
        // Reports the tap to the Sensors Data auto-track helper after the menu is closed.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Call after the activity's theme changes; the menu keeps its inflated views and only
     * re-resolves their resources.
     */
    public void applyTheme() {
        Resources.Theme theme = activity.getTheme();
        // One TypedValue is reused: each resolveAttribute overwrites it, so every lookup must sit
        // right before the calls that use its resource id.
        TypedValue value = new TypedValue();
        // These two re-resolve the bookmark and reprint icons from the stored flags, which is why
        // the reprint icon is not looked up below.
        setCollected(collected);
        setReprintable(reprintable);

        theme.resolveAttribute(R.attr.ic_share_grey, value, true);
        shareIcon.setImageResource(value.resourceId);
        theme.resolveAttribute(R.attr.ic_edit_grey, value, true);
        editIcon.setImageResource(value.resourceId);
        theme.resolveAttribute(R.attr.ic_private_grey, value, true);
        privateIcon.setImageResource(value.resourceId);
        theme.resolveAttribute(R.attr.ic_subject_grey, value, true);
        subjectIcon.setImageResource(value.resourceId);
        theme.resolveAttribute(R.attr.ic_model_grey, value, true);
        modelIcon.setImageResource(value.resourceId);
        theme.resolveAttribute(R.attr.ic_delete_grey, value, true);
        deleteIcon.setImageResource(value.resourceId);
        theme.resolveAttribute(R.attr.ic_report_grey, value, true);
        reportIcon.setImageResource(value.resourceId);
        theme.resolveAttribute(R.attr.ic_history_grey, value, true);
        snapshotIcon.setImageResource(value.resourceId);
        theme.resolveAttribute(R.attr.ic_contribute_grey, value, true);
        feedbackIcon.setImageResource(value.resourceId);
        theme.resolveAttribute(R.attr.ic_cover_grey, value, true);
        setCoverIcon.setImageResource(value.resourceId);

        // One colour, resolved once, is used for every label.
        theme.resolveAttribute(R.attr.gray700, value, true);
        bookmarkText.setTextColor(activity.getResources().getColor(value.resourceId));
        shareText.setTextColor(activity.getResources().getColor(value.resourceId));
        editText.setTextColor(activity.getResources().getColor(value.resourceId));
        privateText.setTextColor(activity.getResources().getColor(value.resourceId));
        subjectText.setTextColor(activity.getResources().getColor(value.resourceId));
        checkUpdateText.setTextColor(activity.getResources().getColor(value.resourceId));
        deleteText.setTextColor(activity.getResources().getColor(value.resourceId));
        reprintableText.setTextColor(activity.getResources().getColor(value.resourceId));


        reportText.setTextColor(activity.getResources().getColor(value.resourceId));
        snapshotText.setTextColor(activity.getResources().getColor(value.resourceId));
        feedbackText.setTextColor(activity.getResources().getColor(value.resourceId));
        setCoverText.setTextColor(activity.getResources().getColor(value.resourceId));

        // The container's background comes from the theme's shadow drawable.
        theme.resolveAttribute(R.attr.rectangle_shadow, value, true);
        menuContainer.setBackgroundResource(value.resourceId);

        // All eleven separators share one themed background.
        theme.resolveAttribute(R.attr.separate_line_color_1, value, true);
        displayLine.setBackgroundResource(value.resourceId);
        collectionLine.setBackgroundResource(value.resourceId);
        shareLine.setBackgroundResource(value.resourceId);
        editLine.setBackgroundResource(value.resourceId);
        deleteLine.setBackgroundResource(value.resourceId);
        reprintableLine.setBackgroundResource(value.resourceId);

        privateLine.setBackgroundResource(value.resourceId);
        submissionLine.setBackgroundResource(value.resourceId);
        reportLine.setBackgroundResource(value.resourceId);
        snapshotLine.setBackgroundResource(value.resourceId);
        setCoverLine.setBackgroundResource(value.resourceId);
    }

    /**
     * Replaces any earlier listener; null stops forwarding.
     */
    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Called on each menu tap with the matched constant, just before the popup is dismissed.
     */
    public static interface OnMenuItemClickListener {
        public abstract void onMenuItemClick(
                ArticlePopupMenu.MENUITEM menuitem);
    }
}
