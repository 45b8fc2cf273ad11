/*
 * Shows a paged, auto-loading list whose data source, loading and refreshing all come from a
 * FriendCirclePresenter built in onAttach. createAdapter and createDataSource both dereference
 * that presenter, so they only work once the fragment is attached. While attached, follow-change
 * events from RxBus are routed to the presenter's recommend-author adapter. Results from launched
 * activities are dispatched by request code to post a comment, report a reward payment, or select
 * a pay method.
 */
package com.sybevik.jianshu.ui.subscribe.friendcircle.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sybevik.jianshu.base.AutoFlipOverFragment;
import com.sybevik.jianshu.base.adapter.ListAdapter;
import com.sybevik.jianshu.base.adapter.ListDataSource;
import com.sybevik.jianshu.base.refresh.RefreshController;
import com.sybevik.jianshu.base.widgets.BlankPageProvider;
import com.sybevik.jianshu.common.util.ClickUtil;
import com.sybevik.jianshu.common.util.ToastUtil;
import com.sybevik.jianshu.core.http.models.ArticleComment;
import com.sybevik.jianshu.core.rxbus.RxBus;
import com.sybevik.jianshu.core.rxbus.events.FollowChangedEvent;
import com.sybevik.jianshu.ui.articleV2.dialog.RewardDialog;
import com.sybevik.jianshu.ui.discovery.adapter.recommend.RecommendAuthorAdapter;
import com.sybevik.jianshu.ui.subscribe.addsubscribe.RecommendActivity;
import com.sybevik.jianshu.ui.subscribe.friendcircle.presenter.FriendCirclePresenter;
import com.sybevik.jianshu.widget.ClickableSpanNoUnderLine;
import com.obrovan.haruki.R;

import jianshu.foundation.util.Logger;

import rx.Subscription;
import rx.functions.Action1;

@Deprecated
public class FriendCircleFragment extends AutoFlipOverFragment {
    /**
     * Rebuilt on each attach; it owns the data source that backs the list.
     */
    private FriendCirclePresenter presenter;
    /**
     * Kept so onDetach can stop the RxBus delivery started in onAttach.
     */
    private Subscription followSubscription;

    @Override
    protected ListAdapter createAdapter() {
        // The presenter's data source doubles as the list adapter, so both factory methods hand
        // back the same object.
        return createDataSource();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        presenter = new FriendCirclePresenter(context, this);
        // Every FollowChangedEvent is passed on only when the data source currently has a
        // recommend-author adapter; while it is null the event is dropped.
        followSubscription = RxBus.getInstance().subscribe(FollowChangedEvent.class, new Action1<FollowChangedEvent>() {
            @Override
            public void call(FollowChangedEvent onFollowChangedEvent) {
                RecommendAuthorAdapter recommendAuthorAdapter = presenter.getDataSource().getRecommendAuthorAdapter();
                if (recommendAuthorAdapter != null) {
                    recommendAuthorAdapter.onFollowChanged(onFollowChangedEvent);
                }
            }
        });
    }

    @Override
    public void onDetach() {
        // Unsubscribing before the superclass detaches stops events from reaching this fragment's
        // presenter once it is gone.
        RxBus.getInstance().unsubscribe(followSubscription);
        super.onDetach();
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();
        setRefreshListener(new RefreshController.RefreshListener() {
            @Override
            public void onRefresh() {
                presenter.refresh();
            }
        });
    }

    @Override
    protected View createEmptyView(BlankPageProvider provider) {
        View emptyView = LayoutInflater.from(getContext()).inflate(R.layout.layout_blank_page, null);

        ImageView imgBlankPage = (ImageView) emptyView.findViewById(R.id.img_blank_icon);
        imgBlankPage.setImageResource(R.drawable.no_content);

        TextView txtEnd = (TextView) emptyView.findViewById(R.id.text_blank_prompt);
        // Without LinkMovementMethod the clickable span below would never receive taps.
        txtEnd.setMovementMethod(LinkMovementMethod.getInstance());
        String txt = getString(R.string.no_content_and_discover_more_author);
        SpannableStringBuilder ssb = new SpannableStringBuilder(txt);

        // The link runs from the first "去" character to the end of the text: if it sits at index 5
        // of a 10-character string, the span covers 5 to 10. If the character is absent, setText
        // is skipped and the view keeps its layout text.
        final int startIndex = txt.indexOf("去");
        int endIndex = txt.length();
        if (startIndex > -1) {
            ssb.setSpan(new ClickableSpanNoUnderLine() {
                @Override
                public void onClick(View widget) {
                    // Rapid repeat taps are ignored so the recommend screen is not opened twice.
                    if (!ClickUtil.isFastClick(widget)) {
                        RecommendActivity.start(getContext(), 1);
                    }
                }
            }, startIndex, endIndex, 0);

            txtEnd.setText(ssb, TextView.BufferType.SPANNABLE);
        }

        //去掉点击时的阴影
        txtEnd.setHighlightColor(Color.TRANSPARENT);
        return emptyView;
    }

    @Override
    protected ListDataSource createDataSource() {
        return presenter.getDataSource();
    }

    @Override
    protected void loadData() {
        presenter.loadData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A resultCode of -1 equals Activity.RESULT_OK; the returned intent carries the serialized
        // comment under "comment".
        if (requestCode == 2 && resultCode == -1) {
            ArticleComment comment = (ArticleComment) data.getSerializableExtra("comment");
            presenter.sendComment(getRecyclerView(), comment);
        } else if (requestCode == 14) {
            if (resultCode == -1) {
                // Each "pay_result" value gets its own message, and any other value, including a
                // missing one, falls through to the generic reward-failed toast.
                String result = data.getExtras().getString("pay_result");
                if ("success".equals(result)) {
                    RewardDialog dialog = new RewardDialog(getContext(), true);
                    dialog.show();
                } else if ("fail".equals(result)) {
                    ToastUtil.show(getContext(), R.string.reward_failed, 1);
                    if (Logger.isEnabled()) {
                        // The error details are read only when logging is enabled, because they
                        // are used only for the debug line.
                        String errorMsg = data.getExtras().getString("error_msg");           //错误信息
                        String extraMsg = data.getExtras().getString("extra_msg");           //错误信息

                        Logger.debug("MSGG", "result " + result + ", errorMsg " + errorMsg + ", extraMsg " + extraMsg);
                    }
                } else if ("invalid".equals(result)) {
                    ToastUtil.show(getContext(), "您选择的支付工具尚未安装或版本过旧", 1);
                } else if ("cancel".equals(result)) {
                    ToastUtil.show(getContext(), R.string.canceled_pay, 1);
                } else {
                    ToastUtil.show(getContext(), R.string.reward_failed, 1);
                }
            } else {
                // A result other than OK is reported the same way as a failed payment.
                ToastUtil.show(getContext(), R.string.reward_failed, 1);
            }
        } else if (requestCode == 12 && resultCode == Activity.RESULT_OK) {
            // The chosen pay method name is handed to the data source as-is.
            String payMethodName = data.getStringExtra("payMethod");
            presenter.getDataSource().selectPayMethod(payMethodName);
        }
    }
}
