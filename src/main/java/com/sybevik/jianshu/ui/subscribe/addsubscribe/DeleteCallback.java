package com.sybevik.jianshu.ui.subscribe.addsubscribe;

import com.sybevik.jianshu.R;
import com.sybevik.jianshu.common.util.SafeToast;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.models.ResponseBean;

/**
 * 删除操作的回调
 *
 */
class DeleteCallback extends DefaultHttpCallback<ResponseBean> {

    final DeleteConfirmListener listener;

    DeleteCallback(DeleteConfirmListener listener) {
        this.listener = listener;
    }

    /**
     * Removes the row at the position captured when the menu opened. Rows after it are rebound so
     * their positions shift.
     */
    @Override
    public void onSuccess(ResponseBean data) {
        listener.fragment.noteAdapter.getNotes().remove(listener.position);
        listener.fragment.noteAdapter.notifyItemRemoved(listener.position);
        listener.fragment.noteAdapter.notifyItemRangeChanged(listener.position, listener.fragment.noteAdapter.getNotes().size());
        SafeToast.showShort(listener.fragment.getActivity(), listener.fragment.getString(R.string.delete_success));
    }

    /**
     * Hides the progress dialog that was shown when delete was chosen.
     */
    @Override
    public void onCompleted() {
        listener.fragment.hideProgressDialog();
    }
}
