/*
 * Lets the user hand out a gift tied to an article in three ways: through PresentGiftActivity,
 * through ShareHelper, or through the general ShareDialog. The article, and optionally the gift,
 * arrive in the fragment arguments. Without a gift, the dialog fetches the remaining gift from
 * CommentApi before the buttons work. showGiftAmount sets the title and builds the ShareHelper
 * from the gift's uuid, so the gift field must be set before it runs, and the share actions depend
 * on it having run.
 */
package com.sybevik.jianshu.ui.articleV2.pay;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sybevik.jianshu.common.base.dialog.BaseDialogFragment;
import com.sybevik.jianshu.core.http.CommentApi;
import com.sybevik.jianshu.core.http.callback.SimpleCallback;
import com.sybevik.jianshu.core.http.models.RemainGiftRespModel;
import com.sybevik.jianshu.core.http.models.article.ArticleDetailModel;
import com.sybevik.jianshu.ui.share.ShareGiftContent;
import com.sybevik.jianshu.ui.articleV2.PresentGiftActivity;
import com.obrovan.haruki.R;

import haruki.jianshu.com.jsshare.share.ShareChannel;
import haruki.jianshu.com.jsshare.share.ShareChannelProvider;
import haruki.jianshu.com.jsshare.share.ShareDialog;
import haruki.jianshu.com.jsshare.share.ShareHelper;

import java.util.List;

public class ShareGiftDialog extends BaseDialogFragment implements View.OnClickListener {

    private RemainGiftRespModel gift;
    private ArticleDetailModel article;
    private TextView titleView;
    private TextView jshuFriendView;
    private TextView wechatView;
    private TextView wechatMomentsView;
    private TextView moreView;
    private LinearLayout progressLayout;
    private ShareHelper shareHelper;

    /**
     * Without a gift argument, initData loads the gift over the network.
     */
    public static ShareGiftDialog newInstance(ArticleDetailModel article) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("article", article);
        ShareGiftDialog dialog = new ShareGiftDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * When the gift is already known, the dialog shows its remaining count at once and makes no
     * request.
     */
    public static ShareGiftDialog newInstance(ArticleDetailModel article, RemainGiftRespModel gift) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("article", article);
        bundle.putSerializable("gift", gift);
        ShareGiftDialog dialog = new ShareGiftDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_share_gift;
    }

    @Override
    public void initView(View rootView) {
        ImageView ivClose = (ImageView) rootView.findViewById(com.sybevik.jianshu.novel.R.id.iv_close);
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        jshuFriendView = (TextView) rootView.findViewById(R.id.tv_jshu_friend);
        wechatView = (TextView) rootView.findViewById(R.id.tv_wechat);
        wechatMomentsView = (TextView) rootView.findViewById(R.id.tv_wechat_moments);
        moreView = (TextView) rootView.findViewById(R.id.tv_more);
        progressLayout = (LinearLayout) rootView.findViewById(R.id.ll_progress);
        jshuFriendView.setOnClickListener(this);
        wechatView.setOnClickListener(this);
        wechatMomentsView.setOnClickListener(this);
        moreView.setOnClickListener(this);
        ivClose.setOnClickListener(this);
    }

    @Override
    public void initData() {
        article = (ArticleDetailModel) getArguments().getSerializable("article");
        gift = (RemainGiftRespModel) getArguments().getSerializable("gift");
        if (gift != null) {
            // The two paths show different fields: a passed-in gift shows getRemaining_count(),
            // while a loaded one shows getQuantity().
            showGiftAmount(gift.getRemaining_count());
        } else {
            loadGift();
        }

    }

    private void showGiftAmount(int amount) {
        titleView.setText(getString(R.string.text_share_gift, amount));

        // Reads the gift field, not a parameter, so callers must assign gift first. loadGift does
        // so before calling here.
        ShareGiftContent shareContent = new ShareGiftContent(article, gift.getUuid());
        shareHelper = new ShareHelper(getActivity(), shareContent);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case com.sybevik.jianshu.novel.R.id.iv_close:
                dismiss();
                break;
            case R.id.tv_wechat:
                // shareHelper exists only after showGiftAmount has run. In the loading path, the
                // buttons stay disabled until then.
                shareHelper.share(1);
                break;
            case R.id.tv_wechat_moments:
                shareHelper.share(2);
                break;
            case R.id.tv_more:
                shareGift();
                break;
            case R.id.tv_jshu_friend:
                presentGift();
                break;
            default:
                break;
        }
    }

    /**
     * Passes the article id and gift uuid to PresentGiftActivity, then closes this dialog so only
     * the new screen remains.
     */
    private void presentGift() {
        PresentGiftActivity.start(getActivity(), article.getId(), gift.getUuid());
        dismiss();
    }

    private void shareGift() {
        // Builds its own share content instead of reusing shareHelper's. It hands that content to
        // a separate ShareDialog, shown on the activity's fragment manager, before this dialog
        // closes.
        List<ShareChannel> shareChannelList = ShareChannelProvider.getGiftShareChannels();
        ShareGiftContent shareContent = new ShareGiftContent(article, gift.getUuid());
        ShareDialog
                .newInstance()
                .setShareChannels(shareChannelList)
                .setShareContent(shareContent)
                .show(getActivity().getSupportFragmentManager());
        dismiss();
    }

    private void loadGift() {
        // The progress view shows and the share buttons are disabled while the request runs. The
        // close icon is not part of setButtonsEnabled, so the user can still dismiss the dialog.
        progressLayout.setVisibility(View.VISIBLE);
        setButtonsEnabled(false);
        CommentApi.getInstance().getRemainGift(article.getId(), new SimpleCallback<RemainGiftRespModel>() {
            @Override
            public void onSuccess(RemainGiftRespModel gift) {
                super.onSuccess(gift);
                // Closed while loading: the dialog is detached and has nothing left to show.
                if (getActivity() == null) {
                    return;
                }
                ShareGiftDialog.this.gift = gift;
                setButtonsEnabled(true);
                showGiftAmount(gift.getQuantity());
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                // Runs whether or not data arrived, so a failed request hides the progress view
                // and leaves the share buttons disabled.
                progressLayout.setVisibility(View.GONE);
            }
        });
    }

    private void setButtonsEnabled(boolean enabled) {
        jshuFriendView.setEnabled(enabled);
        wechatView.setEnabled(enabled);
        wechatMomentsView.setEnabled(enabled);
        moreView.setEnabled(enabled);
    }

}
