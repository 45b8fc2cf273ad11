/*
 * Shows share targets as a four-column grid in a bottom popup and shares the configured content to
 * whichever target is tapped. Callers chain setShareModels and setShareContent after newInstance,
 * and the models must be set before initData runs, because that is the only place the adapter is
 * built. A tap passes the tapped ShareModel to a ShareHelper and then closes the dialog.
 */
package com.obrovan.jshulib.share;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import com.sybevik.jianshu.common.base.BaseDialogFragment;
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerAdapter.ItemClickListener;
import com.obrovan.jshulib.R;
import com.obrovan.jshulib.share.model.ShareContent;

import java.util.List;

public class ShareDialog extends BaseDialogFragment implements ItemClickListener {

    private RecyclerView recyclerView;
    private ShareAdapter adapter;
    private List<ShareModel> shareModels;
    private ShareHelper shareHelper;
    private ShareContent shareContent;

    public static ShareDialog newInstance() {
        return new ShareDialog();
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_share;
    }

    @Override
    public void initView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_share);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
    }

    @Override
    public void initData() {
        // 设置 Dialog 样式
        setBottomPopupStyle();
        setWidthRatio(1.0f);
        // With no models the grid gets no adapter and stays empty.
        if (null != shareModels) {
            adapter = new ShareAdapter(shareModels);
            adapter.setOnItemClickListener(this);
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // Without share content a tap does nothing and the dialog stays open.
        if (null != shareContent) {
            // The helper is built on the first tap with the current activity and content, and is
            // reused after that.
            if (null == shareHelper) {
                shareHelper = new ShareHelper(getActivity(), shareContent);
            }
            shareHelper.share((ShareModel) adapter.getItem(position));
            dismiss();
        }
    }

    public ShareDialog setShareContent(ShareContent shareContent) {
        this.shareContent = shareContent;
        return this;
    }

    public ShareDialog setShareModels(List<ShareModel> shareModels) {
        this.shareModels = shareModels;
        return this;
    }
}
