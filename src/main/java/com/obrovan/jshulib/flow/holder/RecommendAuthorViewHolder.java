/*
 * A feed card that shows a horizontal strip of recommended authors from a FlowGroup, with a header
 * and a "more" control. bindData takes the FlowGroup out of the Flow, and bindFlowGroup passes it
 * to the author adapter, caches it in the flowGroup field and sets the header and button views.
 * Tapping the change icon or the button title runs the group's button action. Action 1 spins the
 * icon, requests users from the button url with the ids now shown, and rebinds the cached group
 * with the reply. When the author adapter reports it is empty, the card removes itself from the
 * pager adapter, if one was given through setPagerAdapter.
 */
package com.obrovan.jshulib.flow.holder;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sybevik.jianshu.common.util.ViewUtils;
import com.sybevik.jianshu.common.widget.HorizontalItemDecoration;
import com.sybevik.jianshu.common.widget.WrapContentLinearLayoutManager;
import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.models.flow.Flow;
import com.sybevik.jianshu.core.http.models.flow.FlowGroup;
import com.sybevik.jianshu.core.http.models.flow.FlowGroupObject;
import com.obrovan.jshulib.R;
import com.obrovan.jshulib.flow.HomePagerAdapter;
import com.obrovan.jshulib.flow.adapter.RecommendAuthorAdapter;
import com.obrovan.jshulib.urlroute.UrlRouter;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class RecommendAuthorViewHolder extends BaseFlowViewHolder implements View.OnClickListener {
    public RecommendAuthorAdapter authorAdapter;
    public RecyclerView recyclerView;
    /**
     * Reused buffer for the comma-separated ids sent with a refresh request.
     */
    private StringBuilder userIds = new StringBuilder();
    private Context context;
    private LinearLayout rootLayout;
    private TextView titleView;
    private ImageView changeIcon;
    /**
     * Last non-null group bound here; click handling and the network callback both read it.
     */
    private FlowGroup flowGroup;
    private TextView allAuthorView;
    private View flagLeft;
    /**
     * While this is null, an emptied author list leaves the card in the feed.
     */
    private HomePagerAdapter pagerAdapter;

    public RecommendAuthorViewHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();
        recyclerView = itemView.findViewById(R.id.recommend_author_recyclerView);
        rootLayout = itemView.findViewById(R.id.item_root);
        titleView = itemView.findViewById(R.id.tv_title_contribute);
        changeIcon = itemView.findViewById(R.id.iv_change);
        allAuthorView = itemView.findViewById(R.id.tvAllAuthor);
        flagLeft = itemView.findViewById(R.id.flag_left);

        // Horizontal strip of author cards, with a decoration that adds spacing between items.
        WrapContentLinearLayoutManager linearLayoutManager =
                new WrapContentLinearLayoutManager(recyclerView.getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        HorizontalItemDecoration horizontalItemDecoration =
                new HorizontalItemDecoration(itemView.getContext(), 3);
        horizontalItemDecoration.setSpace(5);
        recyclerView.addItemDecoration(horizontalItemDecoration);

        authorAdapter = new RecommendAuthorAdapter();
        authorAdapter.setOnEmptyListener(new RecommendAuthorAdapter.OnEmptyListener() {
            @Override
            public void onEmpty() {
                if (pagerAdapter != null) {
                    try {
                        // The holder's adapter position counts header rows, while removeItem takes
                        // a data index, so headers are subtracted; position 4 with 2 headers
                        // removes item 2. An index that raises IndexOutOfBoundsException is only
                        // logged.
                        pagerAdapter.removeItem(getAdapterPosition() - pagerAdapter.getHeadersCount());
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        recyclerView.setAdapter(authorAdapter);

        changeIcon.setOnClickListener(this);
        titleView.setOnClickListener(this);
    }

    // Action 1 loads another group of users, action 2 opens the button's url
    private void handleMoreButton(FlowGroup flowGroup) {
        if (flowGroup == null || flowGroup.getMoreButtonObject() == null) {
            return;
        }
        int action = flowGroup.getMoreButtonObject().getAction();
        switch (action) {
            case 1:
                RotateAnimation rotateAnimation = (RotateAnimation) AnimationUtils.loadAnimation(itemView.getContext(), R.anim.anim_rotate);
                changeIcon.startAnimation(rotateAnimation);
                if (flowGroup.getMoreButtonObject().getData() != null) {
                    String url = flowGroup.getMoreButtonObject().getData().getUrl();
                    if (!TextUtils.isEmpty(url)) {
                        // Cleared first so the ids from an earlier tap are not sent again. Each id
                        // is followed by a comma, so users 7 and 9 give "7,9,".
                        userIds.setLength(0);
                        for (FlowGroupObject item : flowGroup.getItems()) {
                            // Items that are not group users add nothing to the id list.
                            if (item.isGroupUser()) {
                                long groupUserId = item.getFlowGroupUser().getId();
                                userIds.append(groupUserId);
                                userIds.append(",");
                            }
                        }
                        loadGroupUsers(url, userIds.toString());
                    }
                }
                break;
            case 2:
                openMoreUrl(flowGroup);
                break;
            default:
                break;
        }
    }

    private void openMoreUrl(FlowGroup flowGroup) {
        if (flowGroup == null || flowGroup.getMoreButtonObject() == null || flowGroup.getMoreButtonObject().getData() == null) {
            return;
        }
        String url = flowGroup.getMoreButtonObject().getData().getUrl();
        UrlRouter.openUrl(context, url);
    }

    @Override
    public void bindData(@Nullable Flow flow, int position) {
        super.bindData(flow, position);
        if (flow != null && flow.getFlowObject() != null) {
            FlowGroup flowGroup = flow.getFlowObject().getFlowGroup();
            bindFlowGroup(flowGroup);
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Rapid repeat taps are ignored but still reported to tracking, so every path ends with
        // trackViewOnClick.
        if (ViewUtils.isRapidClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        int id = v.getId();
        if (id == R.id.iv_change || id == R.id.tv_title_contribute) {
            handleMoreButton(flowGroup);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void switchTheme(@NonNull TypedValue typedValue) {
        super.switchTheme(typedValue);
        // Fills typedValue with the resource behind the theme's color attribute, which then
        // becomes the root background.
        itemView.getContext().getTheme().resolveAttribute(R.attr.color_f4_3a, typedValue, true);
        if (rootLayout != null) {
            rootLayout.setBackgroundResource(typedValue.resourceId);
        }
    }

    private void updateMoreButton(FlowGroup flowGroup) {
        // With no button or button data, the title and icon keep whatever state they had before.
        if (flowGroup.getMoreButtonObject() == null || titleView == null || flowGroup.getMoreButtonObject().getData() == null) {
            return;
        }
        int action = flowGroup.getMoreButtonObject().getAction();
        String title = flowGroup.getMoreButtonObject().getData().getText();
        // Only action 1 shows the refresh icon; any other action hides it.
        switch (action) {
            case 1:
                changeIcon.setVisibility(View.VISIBLE);
                break;
            default:
                changeIcon.setVisibility(View.GONE);
                break;
        }
        if (!TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        } else {
            titleView.setVisibility(View.GONE);
            changeIcon.setVisibility(View.GONE);
        }
    }

    public void setPagerAdapter(HomePagerAdapter pagerAdapter) {
        this.pagerAdapter = pagerAdapter;
    }

    private void bindFlowGroup(FlowGroup flowGroup) {
        // The adapter receives the group even when it is null, but the early return below keeps
        // the previously cached flowGroup and header.
        if (authorAdapter != null) {
            authorAdapter.setFlowGroup(flowGroup);
        }

        if (flowGroup == null) {
            return;
        }

        this.flowGroup = flowGroup;
        if (!TextUtils.isEmpty(flowGroup.getTitle())) {
            allAuthorView.setVisibility(View.VISIBLE);
            flagLeft.setVisibility(View.VISIBLE);
            allAuthorView.setText(flowGroup.getTitle());
        } else {
            // An empty title clears the text and hides the left flag.
            allAuthorView.setText(null);
            flagLeft.setVisibility(View.GONE);
        }
        updateMoreButton(flowGroup);
    }

    private void loadGroupUsers(String url, String ids) {
        ApiManager.getInstance().getFlowGroups(url, ids, new DefaultHttpCallback<List<FlowGroupObject>>() {
            @Override
            public void onSuccess(final List<FlowGroupObject> flowGroupObjects) {
                // The reply replaces the items of the cached group in place, and the group is
                // rebound so the adapter and header show the new list. If nothing was bound yet,
                // the reply is dropped. onFailure leaves the current list unchanged.
                if (flowGroup != null) {
                    flowGroup.setItems(flowGroupObjects);
                    bindFlowGroup(flowGroup);
                }
            }

            @Override
            public void onFailure(int errorCode, String message) {
            }
        });
    }
}
