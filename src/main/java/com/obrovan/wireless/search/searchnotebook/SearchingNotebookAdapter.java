/*
 * Fills the shared avatar, name and description slots of SimpleCommonAdapter for notebook search
 * rows. Every row gets the same fixed image with non-oval corners. The description combines the
 * owner's nickname with the note and subscriber counts.
 */
package com.obrovan.wireless.search.searchnotebook;

import android.content.Context;
import android.widget.TextView;

import com.sybevik.jianshu.common.view.rounded_imageview.RoundedImageView;
import com.sybevik.jianshu.core.http.models.CommonUser;
import com.sybevik.jianshu.core.http.models.Notebook;
import com.obrovan.search.R;
import com.obrovan.wireless.search.SimpleCommonAdapter;

public class SearchingNotebookAdapter extends SimpleCommonAdapter<Notebook> {
    public SearchingNotebookAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bindAvatar(RoundedImageView avatar, int position) {
        // The image is fixed rather than taken from the notebook, so every row shows the same
        // picture.
        setAvatarResource(avatar, R.drawable.wj_image);
        avatar.setOval(false);
        avatar.setCornerRadius(R.dimen.dp_4);
    }

    @Override
    protected void bindName(TextView textView, int position) {
        Notebook notebook = getItem(position);
        textView.setText(notebook.name);
    }

    @Override
    protected void bindDescription(TextView description, int position) {
        Notebook notebook = getItem(position);
        // The nickname stays empty when the notebook has no user, so the description still
        // formats.
        String nickname = "";
        CommonUser user = notebook.user;
        if (null != user) {
            nickname = user.getNickname();
        }
        // Arguments are passed to the common_info format in this order: nickname, notes count,
        // subscribers count.
        description.setText(String.format(context.getString(R.string.common_info), nickname, notebook.notes_count, notebook.subscribers_count));

    }
}
