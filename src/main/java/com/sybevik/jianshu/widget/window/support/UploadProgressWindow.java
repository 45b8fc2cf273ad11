/*
 * Upload status popup that tracks one red failure row, added at the top, and one green progress
 * row, added at the bottom. Both row views are kept in fields so later updates can change their
 * text. Adding a second row of the same color logs an error and is ignored. Once a row has been
 * clicked away, updates either recreate it or are dropped, depending on the auto-recreate flag.
 */
package com.sybevik.jianshu.widget.window.support;

import android.content.Context;
import androidx.annotation.NonNull;
import android.util.Log;
import android.view.View;

import com.sybevik.jianshu.jseditor.R;

public class UploadProgressWindow extends BaseProgressWindow {

    private static final String TAG = "UploadProgressWindow";

    private View mGreenView;
    private View mRedView;

    private boolean mAutoRecreate = false;

    public UploadProgressWindow(Context context) {
        super(context);
    }

    @Override
    protected void removeItem(@NonNull View view, int position) {
        if (view == mRedView) {
            mRedView = null;
        }
        if (view == mGreenView) {
            mGreenView = null;
        }
        super.removeItem(view, position);
    }

    public void setAutoRecreate(boolean autoRecreate) {
        this.mAutoRecreate = autoRecreate;
    }

    public int getGreenColor() {
        return getColor(R.color.background_green);
    }

    public int getRedColor() {
        return getColor(R.color.background_red);
    }

    public void addRedItem(String message) {
        if (mRedView != null) {
            Log.e(TAG, "不要重复addRedItem ");
        } else {
            mRedView = createItemView(getRedColor(), message);
            addItemToFirst(mRedView);
        }
    }

    public void addGreenItem(String message) {
        if (mGreenView != null) {
            Log.e(TAG, "不要重复addGreenItem ");
        } else {
            mGreenView = createItemView(getGreenColor(), message);
            addItemToLast(mGreenView);
        }
    }

    public void addRedItem(int failCount) {
        // The count is formatted into the string resource, then the text version adds the row.
        String message = getContentView().getResources().getString(R.string.uploading_picture_fail, failCount);
        addRedItem(message);
    }

    public void addGreenItem(int uploadingCount, int totalCount) {
        String message = getContentView().getResources().getString(R.string.uploading_picture, uploadingCount, totalCount);
        addGreenItem(message);
    }

    public void updateRedItem(int failCount) {
        String message = getContentView().getResources().getString(R.string.uploading_picture_fail, failCount);
        updateRedItem(message);
    }

    public void updateGreenItem(int uploadingCount, int totalCount) {
        String message = getContentView().getResources().getString(R.string.uploading_picture, uploadingCount, totalCount);
        updateGreenItem(message);
    }

    public void updateRedItem(String message) {
        if (mRedView == null) {
            // With auto-recreate off the update is dropped, so a row the user closed stays closed.
            if (mAutoRecreate) {
                addRedItem(message);
            }
        } else {
            setItemText(mRedView, message);
        }
    }

    public void updateGreenItem(String message) {
        if (mGreenView == null) {
            if (mAutoRecreate) {
                addGreenItem(message);
            }
        } else {
            setItemText(mGreenView, message);
        }
    }

    @Override
    public void showAsDropDown(View anchor) {
        super.showAsDropDown(anchor);
    }
}
