/*
 * Shows the fixed "add picture" tile in a picture list and forwards taps on it to the hosting
 * activity. Its item type AddPictureItem carries no data, so bindData sets the same drawable
 * whatever item or position it gets. A tap reaches the activity only through the
 * OnAddPictureClickListener interface, which FeedbackActivity implements to open the image picker.
 */
package com.sybevik.jianshu.ui.user;

import android.content.res.Resources;
import androidx.annotation.NonNull;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sybevik.jianshu.widget.recyclerview.adapter.AbsViewHolder;
import com.obrovan.haruki.R;

public class AddPictureViewHolder extends AbsViewHolder<AddPictureViewHolder.AddPictureItem> implements View.OnClickListener {
    private ImageView mImageView;

    public AddPictureViewHolder(ViewGroup parentView) {
        super(parentView, R.layout.view_holder_add_picture);
    }

    @Override
    protected void initView(View itemView) {
        super.initView(itemView);

        mImageView = (ImageView) findViewById(R.id.image_view);

        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        try {
            // An activity that does not implement the listener gets nothing, so on such a screen a
            // tap on the tile has no effect.
            if (getActivity() instanceof OnAddPictureClickListener) {
                ((OnAddPictureClickListener) getActivity()).onAddPictureClick();
            }
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void switchTheme(@NonNull TypedValue typedValue, Resources.Theme theme) {
    }

    @Override
    protected void bindData(AddPictureItem data, int position) {
        mImageView.setImageResource(R.drawable.ic_add_picture);
    }

    public interface OnAddPictureClickListener {
        void onAddPictureClick();
    }

    public static class AddPictureItem {

    }
}
