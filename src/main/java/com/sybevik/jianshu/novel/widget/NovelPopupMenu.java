/*
 * A popup menu 160dp wide that drops down from an anchor view and shows either an edit item or a
 * push item, as chosen by setEditVisible. A click maps the view id to a MENUITEM, passes it to the
 * listener if one is set, and dismisses the menu. Clicks only ever produce EDIT or PUSH.
 */
package com.sybevik.jianshu.novel.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sybevik.jianshu.novel.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class NovelPopupMenu extends PopupWindow implements View.OnClickListener {
    private Activity activity;
    private View contentView;
    private View editItem;
    private View pushItem;
    private TextView pushText;

    private OnMenuItemClickListener menuItemListener;

    private boolean isEditMode = false;

    public enum MENUITEM {

        BOOKMARK,
        DISPLAY,
        COLLECTION,
        SHARE,
        EDIT,
        REPORT,
        DEL,
        PRIVATE,
        SUBMISSION,
        PUSH
    }

    public NovelPopupMenu(Activity activity) {
        super(activity);
        this.activity = activity;
        LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.novel_popup_menu, null);
        setContentView(contentView);
        // The width is fixed in dp, so it comes out the same physical size at every screen
        // density.
        setWidth(dp2px(activity, 160));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        // A non-null, fully transparent background, so only the inflated layout is visible.
        setBackgroundDrawable(new ColorDrawable(0));

        editItem = contentView.findViewById(R.id.menu_edit);
        pushItem = contentView.findViewById(R.id.menu_push);

        pushText = (TextView) contentView.findViewById(R.id.menu_push_text);

        editItem.setOnClickListener(this);
        pushItem.setOnClickListener(this);
    }

    public void showAtAnchor(int anchorId) {
        View anchor = activity.findViewById(anchorId);
        // The y offset of -8dp pulls the menu up so that it overlaps the bottom of the anchor.
        showAsDropDown(anchor, dp2px(activity, 0), dp2px(activity, -8));
    }

    public void setPushText(boolean isPush){
        // The label offers the opposite of the current state: when push is on, the text offers to
        // turn it off.
        if (isPush) {
            pushText.setText("关闭TA的推送更新");
        } else {
            pushText.setText("打开TA的推送更新");
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        int i = view.getId();
        // Only the edit and push views have this listener attached, so one of the two branches
        // sets the type.
        MENUITEM type = null;
        if (i == R.id.menu_edit) {
            type = MENUITEM.EDIT;

        } else if (i == R.id.menu_push) {
            type = MENUITEM.PUSH;
        }

        if (menuItemListener != null) {
            menuItemListener.onMenuItemClick(type);
        }
        // The menu closes after every click, whether or not a listener is set.
        dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    public int dp2px(Context ctx, float dpValue) {
        float scale = ctx.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values. For example, 160dp at density
        // 2.75 gives 440. A negative value truncates toward zero, so -8dp at density 3 gives -23.
        return (int) (dpValue * scale + 0.5f);
    }

    public interface OnMenuItemClickListener {
        void onMenuItemClick(MENUITEM type);
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.menuItemListener = listener;
    }

    /**
     * The two items are exclusive: the user's own novel shows edit and hides push, and any other
     * novel shows push and hides edit.
     */
    public void setEditVisible(boolean isMyNovel) {
        this.isEditMode = isMyNovel;
        if (isEditMode) {
            editItem.setVisibility(View.VISIBLE);
            pushItem.setVisibility(View.GONE);
        } else {
            editItem.setVisibility(View.GONE);
            pushItem.setVisibility(View.VISIBLE);
        }


    }
}
