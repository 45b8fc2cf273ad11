/*
 * Row view for one paid novel. bindViews caches the cover, the name, the info line and the root
 * view. applyTheme colors them from theme attributes. setData fills them from a
 * MinePaidNovelModel, loads a sized cover image and makes the whole row open the novel's notebook.
 * The constructor casts its context to Activity, and that activity is used for resources, image
 * loading and opening the notebook.
 */
package com.sybevik.jianshu.ui.user.account.wallet.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.sybevik.jianshu.R;
import com.sybevik.jianshu.common.glide.ImageLoader;
import com.sybevik.jianshu.common.util.DeviceUiUtils;
import com.sybevik.jianshu.common.util.ViewUtils;
import com.sybevik.jianshu.common.view.rounded_imageview.RoundedImageView;
import com.sybevik.jianshu.core.http.models.UserRB;
import com.sybevik.jianshu.core.http.models.paid.MinePaidNovelModel;
import com.obrovan.jshulib.manager.NotebookOpener;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import jianshu.foundation.util.ImageUrlUtil;

public class PaidNovelItemLayout extends RelativeLayout {

    /**
     * Taken from the constructor's context by a cast; it serves resources, image loading and the
     * notebook opener.
     */
    private final Activity activity;
    private RoundedImageView coverImage;
    private TextView nameView;
    private TextView notebookInfoView;
    private View rootView;

    public PaidNovelItemLayout(Context context) {
        this(context, null);
    }

    public PaidNovelItemLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PaidNovelItemLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating this view with a context that is not an Activity fails here with a
        // ClassCastException.
        this.activity = (Activity) context;
    }

    /**
     * Must run before applyTheme and setData, which use these cached views directly.
     */
    public void bindViews() {
        coverImage = findViewById(com.obrovan.haruki.R.id.item_paid_novel_avatar);
        nameView = findViewById(com.obrovan.haruki.R.id.item_paid_novel_name);
        notebookInfoView = findViewById(com.obrovan.haruki.R.id.item_paid_novel_notebookinfo);
        rootView = findViewById(R.id.root);
    }

    public void applyTheme() {
        Resources.Theme theme = getContext().getTheme();
        TypedValue typedValue = new TypedValue();

        // avatar view
        theme.resolveAttribute(R.attr.bg_notebook_list_novel, typedValue, true);
        coverImage.setBackgroundResource(typedValue.resourceId);

        // novel name
        theme.resolveAttribute(R.attr.color_2f_b1, typedValue, true);
        nameView.setTextColor(activity.getResources().getColor(typedValue.resourceId));

        // latest note title
        theme.resolveAttribute(R.attr.color_99_88, typedValue, true);
        notebookInfoView.setTextColor(activity.getResources().getColor(typedValue.resourceId));

        //view line
        theme.resolveAttribute(R.attr.listview_divider, typedValue, true);
        View view_line = findViewById(R.id.view_line);
        if (view_line != null) {
            view_line.setBackgroundResource(typedValue.resourceId);
        }
    }

    public void setData(MinePaidNovelModel data) {
        if (data != null) {
            String name = data.getName();
            // An empty name leaves the previous text in place. The info line, by contrast, is
            // always overwritten, even with null.
            if (!TextUtils.isEmpty(name)) {
                nameView.setText(name);
            }
            UserRB user = data.user;
            notebookInfoView.setText(data.getLatest_note_title());

            String avatarUrl = data.getImage();
            // A non-empty image URL is forced to https and sized to 40dp by 55dp in pixels. The
            // same pixel size is passed to the loader, with both trailing arguments set to 0.
            if (!TextUtils.isEmpty(avatarUrl)) {
                avatarUrl = ImageUrlUtil.ensureHttpsUrl(avatarUrl);
                int width = DeviceUiUtils.dpToPx(40.0F);
                int height = DeviceUiUtils.dpToPx(55.0F);
                avatarUrl = ImageUrlUtil.sizedImageUrl(avatarUrl, width, height);
                ImageLoader.loadImage((Context) activity, (ImageView) coverImage, avatarUrl,
                        width, height, 0, 0);
            } else {
                // With no image the cover drawable is cleared, so no earlier cover remains.
                coverImage.setImageDrawable(null);
            }
            // Captured as final for the listener. Rapid repeat taps are skipped; otherwise the
            // notebook is opened for result, with an empty last argument.
            final String notebookId = data.getNotebook_id();
            rootView.setOnClickListener(new OnClickListener() {
                @SensorsDataInstrumented
                @Override
                public void onClick(View v) {
                    if (!ViewUtils.isRapidClick()) {
                        NotebookOpener.openNotebookForResult(activity, String.valueOf(notebookId), "");
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
    }
}
