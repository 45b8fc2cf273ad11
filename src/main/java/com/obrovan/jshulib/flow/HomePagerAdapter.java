/*
 * Feeds a home-page RecyclerView with flow items of many numbered view types.
 * onCreateItemViewHolder builds a holder or inflated layout for each type it knows, and
 * onBindItemViewHolder casts the holder back by the same number and hands it the Flow item plus
 * any listener it needs; unknown types fall through to the base adapter. A footer is chosen by
 * getEndViewCreator from the login state, the feed source and the item count. Callers inject the
 * refresh, ad and end-footer settings through the setters, and holders only see those values when
 * they are next created or bound.
 */
package com.obrovan.jshulib.flow;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sybevik.jianshu.common.multistate.StateProvider;
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter;
import com.sybevik.jianshu.core.http.callback.RequestState;
import com.sybevik.jianshu.core.http.models.FeedTraceEvent;
import com.sybevik.jianshu.core.http.models.flow.Flow;
import com.sybevik.jianshu.core.utils.LoginChecker;
import com.obrovan.jshulib.R;
import com.obrovan.jshulib.flow.adapter.RecommendAuthorAdapter;
import com.obrovan.jshulib.flow.holder.AdViewHolder;
import com.obrovan.jshulib.flow.holder.BaseFlowViewHolder;
import com.obrovan.jshulib.flow.holder.FlowAd10ViewHolder;
import com.obrovan.jshulib.flow.holder.FlowAd11ViewHolder;
import com.obrovan.jshulib.flow.holder.FlowAd9ViewHolder;
import com.obrovan.jshulib.flow.holder.FlowAdLanRenViewHolder;
import com.obrovan.jshulib.flow.holder.FlowButtonViewHolder;
import com.obrovan.jshulib.flow.holder.FlowRecommendNote14ViewHolder;
import com.obrovan.jshulib.flow.holder.FlowRecommendNote21ViewHolder;
import com.obrovan.jshulib.flow.holder.FlowRecommendNote22ViewHolder;
import com.obrovan.jshulib.flow.holder.FlowRecommendNotePicture3ViewHolder;
import com.obrovan.jshulib.flow.holder.FlowRecommendViewHolder;
import com.obrovan.jshulib.flow.holder.FlowRefreshViewHolder;
import com.obrovan.jshulib.flow.holder.FlowSearchViewHolder;
import com.obrovan.jshulib.flow.holder.FlowVideoAdViewHolder;
import com.obrovan.jshulib.flow.holder.FollowAdViewHolder;
import com.obrovan.jshulib.flow.holder.FriendCircleViewHolderNew;
import com.obrovan.jshulib.flow.holder.OnAdListenerCallBack;
import com.obrovan.jshulib.flow.holder.RecommendAuthorViewHolder;
import com.obrovan.jshulib.flow.holder.RecommendViewHolder;
import com.obrovan.jshulib.flow.util.OnDislikeListener;
import com.obrovan.jshulib.flow.util.RecommendAuthorItemFactory;
import com.obrovan.jshulib.flow.view.FlowButtonLayout;
import com.obrovan.jshulib.flow.view.HomeAdapterEndCreator;
import com.obrovan.wireless.tracker.EventTracker;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

import jianshu.foundation.bus.BusinessBus;
import jianshu.foundation.util.ParseUtil;

import org.jetbrains.annotations.Nullable;

/**
 * 首页的Adapter
 */
public class HomePagerAdapter extends BaseInfoFlowAdapter implements View.OnClickListener {

    /**
     * Used for inflation, routing through BusinessBus and tracking; the user-center click route
     * only runs when this is an Activity.
     */
    private final Context context;
    /**
     * Kept so the refresh item can scroll the list back to the top before asking for a refresh.
     */
    private final RecyclerView recyclerView;
    /**
     * False by default, so getEndViewCreator returns the base footer until setShowEndCreator(true)
     * is called.
     */
    private boolean showEndCreator = false;
    /**
     * May be null; the refresh click checks for null before calling it.
     */
    private RefreshListener refreshListener;
    /**
     * Reference to the inner adapter of the most recently bound recommended-author row, so follow
     * results can be pushed into it; stays null until such a row is bound.
     */
    private RecommendAuthorAdapter authorAdapter;
    /**
     * Passed to each type-19 holder at bind time, so it must be set before those rows bind; null
     * is passed through as it is.
     */
    private OnAdListenerCallBack lanRenAdListener;
    /**
     * Passed to each type-20 holder at bind time, in the same way as lanRenAdListener.
     */
    private OnAdListenerCallBack followAdListener;

    /**
     * The trace event is stored through setFromType and read back through getFromType when holders
     * are built and bound and when the footer is chosen.
     */
    public HomePagerAdapter(Context context, @NonNull RecyclerView recyclerView, FeedTraceEvent event) {
        this.context = context;
        this.recyclerView = recyclerView;
        setFromType(event);
    }

    /**
     * Binds a type-3 row only when its item and flow object exist and the flow object reports a
     * flow group; otherwise the holder is left as it was and authorAdapter is not changed.
     */
    private void bindAuthorHolder(RecommendAuthorViewHolder holder, int position) {
        // getItem takes the position as given by the caller, the same index onBindItemViewHolder
        // uses.
        final Flow author = getItem(position);
        if (author == null || author.getFlowObject() == null) {
            return;
        }
        if (holder != null && author.getFlowObject().isFlowGroup()) {
            // The holder gets this adapter before bindData, so whatever it does during binding can
            // reach back to it.
            holder.setPagerAdapter(this);
            holder.bindData(author, position);
            // 保持一个引用记录
            authorAdapter = holder.authorAdapter;
        }
    }

    /**
     * Picks the list footer in four steps: with showEndCreator off, the base footer; when logged
     * out, a login guide; when logged in, from a friend-circle source and with fewer than 10
     * items, a find-friends banner; in every other case, the base footer. For example, a logged-in
     * friend-circle feed with 7 items gets the banner, and one with 10 items gets the base footer.
     */
    @Override
    public StateProvider getEndViewCreator() {
        if (!showEndCreator) {
            return super.getEndViewCreator();
        }
        if (LoginChecker.isLoggedIn()) {
            if (getFromType() != null && FeedTraceEvent.Companion.isFromFriendCircle(getFromType().getSource())) {
                if (getAllItems().size() < 10) { // 少于十条数据才显示发现更多好友
                    // The display event is tracked each time this branch builds the creator, not
                    // each time the banner is shown.
                    EventTracker.trackEvent("display_find_friend");
                    // The lambda wires the click when the footer view is bound, then returns null.
                    return HomeAdapterEndCreator.INSTANCE.createEndCreator(context, R.layout.view_more_friend_banner, (view, data) -> {
                        view.setOnClickListener(view1 -> {
                            BusinessBus.post(context, "mainApps/followMoreFriend");
                            EventTracker.trackEvent("click_find_friend");
                            SensorsDataAutoTrackHelper.trackViewOnClick(view1);
                        });
                        return null;
                    });
                } else {
                    return super.getEndViewCreator();
                }

            } else {
                return super.getEndViewCreator();
            }
        } else {
            // In the login guide both the login and the register views post the same
            // "login/start_login" route.
            return HomeAdapterEndCreator.INSTANCE.createEndCreator(context, R.layout.layout_guidelogin_discoverend, (view, data) -> {
                view.findViewById(R.id.discoverend_forward_login).setOnClickListener(view1 -> {
                    BusinessBus.post(context, "login/start_login");
                    SensorsDataAutoTrackHelper.trackViewOnClick(view1);
                });
                view.findViewById(R.id.discoverend_forward_rigister).setOnClickListener(view1 -> {
                    BusinessBus.post(context, "login/start_login");
                    SensorsDataAutoTrackHelper.trackViewOnClick(view1);
                });
                return null;
            });
        }
    }

    /**
     * A null type is unsupported, and the Integer is only unboxed for the comparisons after that
     * check. Types not listed here are decided by the base adapter.
     */
    @Override
    public boolean isSupportType(@Nullable Integer type) {
        if (type == null) {
            return false;
        }
        return type == 4 || type == 3
                || type == 5 || type == 1
                || type == 6 || type == 8 || type == 9
                || type == 10 || type == 11 || type == 100 || type == 18 || type == 12 || type == 13 || type == 16 || type == 14 || type == 21 || type == 22 || type == 19
                || super.isSupportType(type);
    }

    /**
     * Handles taps on an author's avatar or name. The view's tag is cast to String, so a tag of
     * any other class throws ClassCastException; the parsed value is posted as the user-center
     * argument.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        int viewId = v.getId();
        if (R.id.author_avatar == viewId || R.id.author_name == viewId) {
            if (context instanceof Activity) {
                String slug = (String) v.getTag();
                BusinessBus.post(context, "mainApps/toUserCenter", ParseUtil.parseLongOrZero(slug));
            }
        }
        // Click tracking runs for every view routed here, even when no navigation happened.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Forwards the follow result only to the last bound author row's adapter; if no group author
     * row has been bound yet, the call does nothing.
     */
    public void updateFollowStatus(RequestState state) {
        if (authorAdapter != null) {
            authorAdapter.updateFollowStatus(state);
        }
    }

    /**
     * The base adapter binds first. A null item stops binding after that step, so neither the
     * typed switch nor the type 14 and type 16 holders are bound for it.
     */
    @Override
    protected void onBindItemViewHolder(BaseRecyclerViewAdapter.ThemeViewHolder holder, int position) {
        super.onBindItemViewHolder(holder, position);

        Flow author;
        author = getItem(position);

        if (author == null) {
            return;
        }

        // The impression-tracking flag is copied on every bind, so a change to getTrackImpEnable
        // reaches holders as they are rebound.
        if (holder instanceof BaseFlowViewHolder) {
            ((BaseFlowViewHolder) holder).setTackImpEnable(getTrackImpEnable());
        }
        // Each case casts to the holder class that onCreateItemViewHolder made for that number, so
        // a case and its create branch must stay paired; a type with no case here is left to the
        // base bind and the instanceof checks below.
        switch (holder.getItemViewType()) {
            case 100:
                FlowRefreshViewHolder refreshViewHolder = (FlowRefreshViewHolder) holder;
                refreshViewHolder.bindData(author, position);
                break;
            case 3:
                RecommendAuthorViewHolder authorViewHolder = (RecommendAuthorViewHolder) holder;
                bindAuthorHolder(authorViewHolder, position);
                break;
            case 5:
                FriendCircleViewHolderNew friendCircleViewHolder = (FriendCircleViewHolderNew) holder;
                friendCircleViewHolder.setNotifyRemoveFlowItemListener(getDislikeListener(holder));
                friendCircleViewHolder.bindData(author, position, getFromType());
                break;
            case 9:
                FlowAd9ViewHolder flowAd9ViewHolder = (FlowAd9ViewHolder) holder;
                flowAd9ViewHolder.bindData(author, position);
                break;
            case 10:
                FlowAd10ViewHolder flowAd10ViewHolder = (FlowAd10ViewHolder) holder;
                flowAd10ViewHolder.bindData(author, position);
                break;
            case 11:
                FlowAd11ViewHolder flowAd11ViewHolder = (FlowAd11ViewHolder) holder;
                flowAd11ViewHolder.bindData(author, position);
                break;
            case 12:
            case 13:
                FlowRecommendViewHolder flowRecommendViewHolder = (FlowRecommendViewHolder) holder;
                // Dislike callback for types 12 and 13. A valid adapterPosition removes the whole
                // card, and an itemIndex removes one entry inside the card. removeItem takes a
                // data index, so the header count is taken off: with 1 header, adapter position 5
                // removes data item 4.
                flowRecommendViewHolder.bindData(author, position, new OnDislikeListener() {
                    @Override
                    public void onDislike(int adapterPosition, int itemIndex) {
                        if (adapterPosition != -1) {
                            removeItem(adapterPosition - getHeadersCount());
                        } else if (itemIndex != -1) {
                            // 推荐卡片内部的子条目
                            List<Object> items = author.getFlowObject().getFlowRecommend().getItems();
                            // The size check avoids removing from an already empty list. Once the
                            // last sub-item is gone, the whole card is removed, using the holder's
                            // current adapter position.
                            if (items != null) {
                                if (items.size() > 0) {
                                    // itemIndex is an int, so List.remove(int) removes by index,
                                    // not by value.
                                    items.remove(itemIndex);
                                }
                                // The position is read when the callback fires rather than
                                // captured at bind time, because earlier removals may have moved
                                // the card.
                                int currentPosition = flowRecommendViewHolder.getAdapterPosition();
                                if (items.size() == 0 && currentPosition != RecyclerView.NO_POSITION) {
                                    removeItem(currentPosition - getHeadersCount());
                                }
                            }
                        }
                    }
                });
                break;
            case 1:
                RecommendViewHolder recommendViewHolder = (RecommendViewHolder) holder;
                recommendViewHolder.setRemovedItemListener(getDislikeListener(holder));
                recommendViewHolder.bindData(author, position);
                break;
            // Type 6 binds through the item view, cast to FlowButtonLayout, rather than through
            // the holder.
            case 6:
                ((FlowButtonLayout) holder.itemView).bind(author, getFromType());
                break;
            case 4:
                AdViewHolder adViewHolder = (AdViewHolder) holder;
                adViewHolder.bindData(author, position);
                break;
            case 8:
                FlowVideoAdViewHolder videoAdViewHolder = (FlowVideoAdViewHolder) holder;
                videoAdViewHolder.bindData(author, position);
                break;
            case 18:
                FlowSearchViewHolder flowSearchViewHolder = (FlowSearchViewHolder) holder;
                flowSearchViewHolder.bindData(author, position);
                break;
            case 19:
                FlowAdLanRenViewHolder flowAdLanRenViewHolder = (FlowAdLanRenViewHolder) holder;
                // The listener is set before bindData so that binding already sees it.
                flowAdLanRenViewHolder.setListener(lanRenAdListener);
                flowAdLanRenViewHolder.bindData(author, position);
                break;
            case 20:
                FollowAdViewHolder followAdViewHolder = (FollowAdViewHolder) holder;
                followAdViewHolder.setAdListener(followAdListener);
                followAdViewHolder.bindData(author, position);
                break;
            case 21:
                FlowRecommendNote21ViewHolder flowRecommendNote21ViewHolder = (FlowRecommendNote21ViewHolder) holder;
                flowRecommendNote21ViewHolder.setListener(getDislikeListener(holder));
                flowRecommendNote21ViewHolder.bindData(author, position);
                break;
            case 22:
                FlowRecommendNote22ViewHolder flowRecommendNote22ViewHolder = (FlowRecommendNote22ViewHolder) holder;
                flowRecommendNote22ViewHolder.setListener(getDislikeListener(holder));
                flowRecommendNote22ViewHolder.bindData(author, position);
                break;
        }

        // Types 14 and 16 are matched by holder class instead of by view type, and bound with a
        // dislike listener after the switch.
        if (holder instanceof FlowRecommendNote14ViewHolder) {
            ((FlowRecommendNote14ViewHolder) holder).bindData(author, position, getDislikeListener(holder));
        } else if (holder instanceof FlowRecommendNotePicture3ViewHolder) {
            ((FlowRecommendNotePicture3ViewHolder) holder).bindData(author, position, getDislikeListener(holder));
        }

    }

    /**
     * Creates the holder for each view type; anything not listed goes to the base adapter. Ad
     * types 4, 8, 9, 10 and 11 get this adapter in their constructors.
     */
    @Override
    protected BaseRecyclerViewAdapter.ThemeViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 100:
                // Tapping the refresh row scrolls to the top, asks the listener to refresh if one
                // is set, and then records a click event.
                return new FlowRefreshViewHolder(parent, v -> {

                    recyclerView.scrollToPosition(0);
                    if (refreshListener != null) {
                        refreshListener.onRefresh();
                    }

                    EventTracker.trackContextListEvent(context, "click_flow_goto_refresh", EventTracker.toStringList(new String[]{"origin"}), EventTracker.toList(new String[]{"发现页"}));
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
                );
            // The author row view comes from the factory, not from a layout inflated here.
            case 3:
                View authorViewHolder = RecommendAuthorItemFactory.createAuthorItemView(context, parent, 1000);
                return new RecommendAuthorViewHolder(authorViewHolder);
            case 5:
                View itemView = LayoutInflater.from(context).inflate(R.layout.item_flow_friend_circle_base, parent, false);
                return new FriendCircleViewHolderNew(itemView);
            case 9:
                View ad9View = LayoutInflater.from(context).inflate(R.layout.adapter_flow_ad9, parent, false);
                return new FlowAd9ViewHolder(ad9View, this);
            case 10:
                View ad10View = LayoutInflater.from(context).inflate(R.layout.adapter_flow_ad10, parent, false);
                return new FlowAd10ViewHolder(ad10View, this);
            case 11:
                View ad11View = LayoutInflater.from(context).inflate(R.layout.adapter_flow_ad11, parent, false);
                return new FlowAd11ViewHolder(this, ad11View);
            case 1:
                return new RecommendViewHolder(parent, getFromType());
            // Types 12 and 13 share FlowRecommendViewHolder but use different factories,
            // createList and createCard, and pass the view type along.
            case 13:
                return FlowRecommendViewHolder.Companion.createCard(parent, viewType);
            case 6:
                View buttonView = LayoutInflater.from(context).inflate(R.layout.item_flow_button, parent, false);
                return new FlowButtonViewHolder(buttonView);
            case 4:
                return new AdViewHolder(this, parent);
            case 8:
                View videoAdView = LayoutInflater.from(context).inflate(R.layout.item_flow_video_ad, parent, false);
                return new FlowVideoAdViewHolder(this, videoAdView);
            case 12:
                return FlowRecommendViewHolder.Companion.createList(parent, viewType);
            case 16:
                return FlowRecommendNotePicture3ViewHolder.Companion.create(parent, getFromType());
            case 14:
                return FlowRecommendNote14ViewHolder.Companion.create(parent, getFromType());
            case 18:
                View searchView = LayoutInflater.from(context).inflate(R.layout.item_search_note, parent, false);
                return new FlowSearchViewHolder(searchView);
            case 19:
                View lanrenView = LayoutInflater.from(context).inflate(R.layout.adapter_flow_ad_lanren, parent, false);
                return new FlowAdLanRenViewHolder(lanrenView);
            case 20:
                View followAdView = LayoutInflater.from(context).inflate(R.layout.adapter_follow_ad_layout, parent, false);
                return new FollowAdViewHolder(followAdView);
            case 21:
                return FlowRecommendNote21ViewHolder.Companion.create(parent, getFromType());
            case 22:
                return FlowRecommendNote22ViewHolder.Companion.create(parent, getFromType());
            default:
                return super.onCreateItemViewHolder(parent, viewType);
        }
    }

    /**
     * Takes effect on the next getEndViewCreator call.
     */
    public void setShowEndCreator(boolean show) {
        showEndCreator = show;
    }

    /**
     * Only type-19 rows bound after this call receive the new listener.
     */
    public void setLanRenAdListener(OnAdListenerCallBack adListener) {
        lanRenAdListener = adListener;
    }

    /**
     * Read when the refresh row is tapped, so it can be set or replaced at any time.
     */
    public void setRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    /**
     * Only type-20 rows bound after this call receive the new listener.
     */
    public void setFollowAdListener(OnAdListenerCallBack followAdListener) {
        this.followAdListener = followAdListener;
    }

    /**
     * Called from the refresh row's click after the list has scrolled to position 0.
     */
    public interface RefreshListener {
        void onRefresh();
    }
}
