/*
 * A single text row that shows an app's name, version and author from an ApkInfo, joined by " | ".
 * Each constructor inflates the same layout into this view and sets the text to gray. setTextSize
 * and setNameColor restyle the text afterwards.
 */
package com.welvodor.overseas.adView;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvodor.overseas.R;
import com.welvodor.overseas.ad.download.ApkInfoHelper;

public class AdDeveloperInfoView extends LinearLayout {
    private TextView authorNameView;

    public AdDeveloperInfoView(Context context) {
        super(context);

        initView(context);
    }

    public AdDeveloperInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context);
    }

    public AdDeveloperInfoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.float_ad_view_author_layout, this, true);
        authorNameView = findViewById(R.id.ad_author_name);
        authorNameView.setTextColor(getResources().getColor(R.color.gray));
    }

    /**
     * Empty parts are skipped, and a separator is added only when text is already present. For
     * example, name "Foo", no version and author "Bar" give "Foo | Bar". A null apkInfo leaves the
     * previous text; if every part is empty the text becomes empty.
     */
    public void setData(ApkInfoHelper.ApkInfo apkInfo) {
        if (apkInfo != null) {
            StringBuilder builder = new StringBuilder();
            if (!TextUtils.isEmpty(apkInfo.getAppName())) {
                builder.append(apkInfo.getAppName());
            }
            if (!TextUtils.isEmpty(apkInfo.getVersionName())) {
                if (!builder.toString().isEmpty()) {
                    builder.append(" | ");
                }
                builder.append(apkInfo.getVersionName());
            }
            if (!TextUtils.isEmpty(apkInfo.getAuthorName())) {
                if (!builder.toString().isEmpty()) {
                    builder.append(" | ");
                }
                builder.append(apkInfo.getAuthorName());
            }
            authorNameView.setText(builder);
        }
    }
    /**
     * The size is in the TextView default unit, scaled pixels.
     */
    public void setTextSize(int size){
        authorNameView.setTextSize(size);
    }
    /**
     * color is a color resource id, resolved here against this view's resources.
     */
    public void setNameColor(int color){
        authorNameView.setTextColor(getResources().getColor(color));
    }
}
