/*
 * Dialog fragment that shows how many gifts remain for an article and lets the user send one to a
 * friend or share the article with the gift's uuid attached. The gift comes either from a
 * RemainGiftRespModel passed in the arguments or, when none is given, from the server. While it
 * loads, the action buttons are disabled and a progress layout is shown. showGiftCount sets the
 * title and builds the ShareController, and it reads remainGift's uuid, so remainGift must be set
 * before it runs. Sending to a friend or opening the full share dialog closes this one.
 */
package com.sybevik.jianshu.jspay.reward;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sybevik.jianshu.common.widget.dialogs.BaseDialogFragment;
import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.models.RemainGiftRespModel;
import com.sybevik.jianshu.core.http.models.article.ArticleDetailModel;
import com.sybevik.jianshu.jspay.R;

import haruki.jianshu.com.jsshare.share.ShareController;
import haruki.jianshu.com.jsshare.share.ShareDialog;
import haruki.jianshu.com.jsshare.share.ShareItem;
import haruki.jianshu.com.jsshare.share.ShareItemFactory;

import java.util.List;

import jianshu.foundation.bus.BusinessBus;

public class ShareGiftDialog extends BaseDialogFragment implements View.OnClickListener {

    private TextView titleView;
    private TextView jshuFriendView;
    private TextView wechatView;
    private TextView wechatMomentsView;
    private TextView moreView;
    private LinearLayout progressLayout;

    private ArticleDetailModel article;
    /**
     * Built in showGiftCount and null until then, so the share buttons must not be usable before a
     * gift is known.
     */
    private ShareController shareController;
    /**
     * Gift whose uuid is attached to every send and share. It is set from the arguments or from
     * the load result.
     */
    private RemainGiftRespModel remainGift;

    /**
     * With no gift in the arguments, onActivityCreated loads one from the server.
     */
    public static ShareGiftDialog newInstance(ArticleDetailModel article) {
        Bundle args = new Bundle();
        args.putSerializable("article", article);

        ShareGiftDialog fragment = new ShareGiftDialog();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The passed gift is used as given and no request is made.
     */
    public static ShareGiftDialog newInstanceWithGift(ArticleDetailModel article, RemainGiftRespModel remainGift) {
        Bundle args = new Bundle();
        args.putSerializable("article", article);
        args.putSerializable("gift", remainGift);

        ShareGiftDialog fragment = new ShareGiftDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_share_gift;
    }

    @Override
    public void initViews(View rootView) {
        ImageView closeView = (ImageView) rootView.findViewById(R.id.iv_close);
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
        closeView.setOnClickListener(this);
    }

    /**
     * Relies on initViews having bound the views already, since both branches write to them.
     */
    @Override
    public void onActivityCreated() {
        article = (ArticleDetailModel) getArguments().getSerializable("article");
        remainGift = (RemainGiftRespModel) getArguments().getSerializable("gift");
        if (remainGift != null) {
            showGiftCount(remainGift.getRemaining_count());
        } else {
            loadRemainGift();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_close) {
            dismiss();
        } else if (id == R.id.tv_jshu_friend) {
            sendGiftToFriend();
        } else if (id == R.id.tv_wechat) {
            shareController.shareToChannel(1);
        } else if (id == R.id.tv_wechat_moments) {
            shareController.shareToChannel(2);
        } else if (id == R.id.tv_more) {
            showShareDialog();
        }
    }

    private void showGiftCount(int count) {
        String countString = getString(R.string.text_share_gift, count);
        titleView.setText(countString);

        // Reads remainGift's uuid, so remainGift must be assigned before this call, as
        // loadRemainGift does.
        ArticleShareContent content = new ArticleShareContent(article, remainGift.getUuid());
        shareController = new ShareController(getActivity(), content);
    }

    private void loadRemainGift() {
        progressLayout.setVisibility(View.VISIBLE);
        // Buttons stay disabled until a gift arrives, because the handlers need shareController
        // and remainGift. If onSuccess never runs, they stay disabled.
        setButtonsEnabled(false);
        ApiManager.getInstance().getRemainGift(article.getId(), new DefaultHttpCallback<RemainGiftRespModel>() {
            @Override
            public void onSuccess(RemainGiftRespModel remainGiftRespModel) {
                super.onSuccess(remainGiftRespModel);
                // Closed while loading: the dialog is detached and has nothing left to show.
                if (getActivity() == null) {
                    return;
                }
                // Assigned before showGiftCount, which reads its uuid. A loaded gift shows
                // getQuantity, while a passed gift shows getRemaining_count.
                remainGift = remainGiftRespModel;
                setButtonsEnabled(true);
                showGiftCount(remainGiftRespModel.getQuantity());
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                progressLayout.setVisibility(View.GONE);
            }
        });
    }

    private void sendGiftToFriend() {
        // Hands the article id and gift uuid to the present-gift screen through the bus route,
        // then closes this dialog.
        BusinessBus.post(getActivity(), "mainApps/to_present_gift_activity",
                article.getId(), remainGift.getUuid());
        dismiss();
    }

    private void showShareDialog() {
        // The share dialog needs the activity's fragment manager, so nothing happens once this
        // fragment is detached.
        if (getActivity() == null) {
            return;
        }
        List<ShareItem> shareItems = ShareItemFactory.getArticleSaveItems();
        ArticleShareContent shareContent = new ArticleShareContent(article, remainGift.getUuid());
        ShareDialog shareDialog = ShareDialog.newInstance();
        shareDialog.setItems(shareItems);
        shareDialog.setShareContent(shareContent);
        shareDialog.show(getActivity().getSupportFragmentManager());

        // This dialog closes only after the share dialog is shown, leaving that one on screen.
        dismiss();
    }

    /**
     * Covers the four action buttons. The close button is never disabled.
     */
    private void setButtonsEnabled(boolean enabled) {
        jshuFriendView.setEnabled(enabled);
        wechatView.setEnabled(enabled);
        wechatMomentsView.setEnabled(enabled);
        moreView.setEnabled(enabled);
    }
}
