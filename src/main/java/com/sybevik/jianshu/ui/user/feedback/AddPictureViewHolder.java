/*
 * Renders the "add picture" tile that sits after the chosen pictures in the feedback list and,
 * when tapped, asks the hosting activity to open the picker through OnAddPictureListener. The
 * holder keeps no item state; the host decides how many more images may be picked.
 */
package com.sybevik.jianshu.ui.user.feedback;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.sybevik.jianshu.common.widget.recyclerview.adapter.AbsViewHolder;
import com.sybevik.jianshu.jsuser.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class AddPictureViewHolder extends AbsViewHolder<AddPictureViewHolder.AddPictureItem> implements View.OnClickListener {

    /**
     * Empty marker type: the adapter maps items of this class to this holder, so each instance
     * stands for one add tile.
     */
    public static class AddPictureItem {}

    private ImageView mImageView;

    public AddPictureViewHolder(ViewGroup parent) {
        super(parent, R.layout.view_holder_add_picture);
    }

    @Override
    protected void bindData(AddPictureItem data, int position) {
        // The item carries no data, so the same icon is shown on every bind.
        mImageView.setImageResource(R.drawable.ic_add_picture);
    }

    @Override
    protected void initView(View view) {
        super.initView(view);

        mImageView = (ImageView) findViewById(R.id.image_view);
        view.setOnClickListener(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        try {
            // The instanceof check skips the call when the host does not implement the listener,
            // so a tap there only records the click event.
            if (getActivity() instanceof OnAddPictureListener) {
                OnAddPictureListener listener = (OnAddPictureListener) getActivity();
                listener.onAddPicture();
            }
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void switchTheme(@NonNull TypedValue value, Resources.Theme curTheme) {

    }

    public interface OnAddPictureListener {
        void onAddPicture();
    }
}
