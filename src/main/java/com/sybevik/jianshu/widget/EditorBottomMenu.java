/*
 * Shows a full-width bottom popup menu with three items over an activity and dims the activity
 * content while it is open. Each item click dismisses the popup and then forwards the clicked view
 * to the caller's listener, which can tell the items apart by view id. Showing through
 * showAtLocation adds a half-transparent overlay view to the activity's content container, and the
 * dismiss listener removes it again.
 */
package com.sybevik.jianshu.widget;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.sybevik.jianshu.jseditor.R;

public class EditorBottomMenu extends PopupWindow {

    private View mContentView;
    private ViewGroup mViewRoot;
    private View bg;
    private View.OnClickListener onClickListener;
    private View.OnClickListener menuItemClickLis = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dismissing first removes the dim overlay before the caller reacts to the choice.
            dismiss();
            if (onClickListener != null) {
                onClickListener.onClick(v);
            }
        }
    };

    /**
     * 构造函数
     *
     * @param act
     */
    public EditorBottomMenu(Activity act, View.OnClickListener onClickListener) {
        super();
        this.onClickListener = onClickListener;

        final LayoutInflater inflater = LayoutInflater.from(act);
        mContentView = inflater.inflate(R.layout.layout_editor_bottom_menu, null);
        View itemGiveUpEditor = mContentView.findViewById(R.id.item_give_up_editor);
        View itemSavePrivateNote = mContentView.findViewById(R.id.item_save_to_private_note);
        View itemCancel = mContentView.findViewById(R.id.item_cancel);

        itemGiveUpEditor.setOnClickListener(menuItemClickLis);
        itemSavePrivateNote.setOnClickListener(menuItemClickLis);
        itemCancel.setOnClickListener(menuItemClickLis);

        setContentView(mContentView);

        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);

        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = act.getTheme();
        // The popup background comes from a theme attribute, so it follows the activity's theme;
        // resolving with resolveRefs true yields the drawable's resource id.
        theme.resolveAttribute(R.attr.common_bg_height, typedValue, true);
        Drawable drawable = act.getResources().getDrawable(typedValue.resourceId);
        setBackgroundDrawable(drawable);

        // onDismissListener is a field initializer, so it is already set when this constructor
        // body runs, even though it is declared below.
        setOnDismissListener(onDismissListener);

        mViewRoot = (ViewGroup) act.getWindow().getDecorView().findViewById(android.R.id.content);
        // The overlay view is created once here and reused for every show.
        bg = new View(act);
        bg.setBackgroundColor(act.getResources().getColor(R.color.half_transaction));
    }

    PopupWindow.OnDismissListener onDismissListener = new PopupWindow.OnDismissListener() {

        @Override
        public void onDismiss() {
            if (mViewRoot != null) {
                mViewRoot.removeView(bg);
            }
        }
    };

    /**
     * 隐藏保存到私密笔记的菜单项及其分隔线
     */
    public void hideSavePrivateNoteItem() {
        mContentView.findViewById(R.id.item_save_to_private_note).setVisibility(View.GONE);
        mContentView.findViewById(R.id.line_save_to_private_note).setVisibility(View.GONE);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        setAnimationStyle(R.style.PopupAnimation);
        super.showAtLocation(parent, gravity, x, y);
        if (mViewRoot != null)
            mViewRoot.addView(bg);
    }
}
