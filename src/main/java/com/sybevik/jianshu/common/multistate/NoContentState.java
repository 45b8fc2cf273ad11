/*
 * Provides a fixed no-content placeholder with a cover image and a message, and hides the layout's
 * editor button. create stores references to the inflated views, so switchTheme recolors them
 * without lookups. switchTheme uses its argument only for the context, so create must run before
 * switchTheme.
 */
package com.sybevik.jianshu.common.multistate;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sybevik.jianshu.common.R;
import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity;

public class NoContentState extends BaseStateProvider {
    private LinearLayout container;
    private ImageView coverImage;
    private TextView noContentText;
    private TextView editorButton;

    @Override
    public View create(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View content = inflater.inflate(R.layout.layout_no_content, parent, false);
        // The cast requires the layout's root to be a LinearLayout, otherwise create throws
        // ClassCastException.
        container = (LinearLayout) content;
        coverImage = content.findViewById(R.id.iv_cover);
        noContentText = content.findViewById(R.id.tv_no_content);
        noContentText.setText(R.string.no_content);
        editorButton = content.findViewById(R.id.btn_editor);
        // The shared layout carries an editor button that this state hides.
        editorButton.setVisibility(View.GONE);
        return content;
    }

    @Override
    public void switchTheme(View v) {
        Context mContext = v.getContext();
        TypedValue mActivityGlobalTypedValue = BaseJianShuActivity.mActivityGlobalTypedValue;
        Resources.Theme theme = mContext.getTheme();

        // Each resolve is followed at once by its read, because the TypedValue is shared and the
        // next resolve overwrites resourceId.
        theme.resolveAttribute(R.attr.common_bg_white_black, mActivityGlobalTypedValue, true);
        container.setBackgroundResource(mActivityGlobalTypedValue.resourceId);

        theme.resolveAttribute(R.attr.icon_cover_default, mActivityGlobalTypedValue, true);
        coverImage.setImageResource(mActivityGlobalTypedValue.resourceId);

        theme.resolveAttribute(R.attr.color_99_88, mActivityGlobalTypedValue, true);
        // Reads the color through the resolved id, so color_99_88 must refer to a color resource.
        noContentText.setTextColor(mContext.getResources().getColor(mActivityGlobalTypedValue.resourceId));
    }
}
