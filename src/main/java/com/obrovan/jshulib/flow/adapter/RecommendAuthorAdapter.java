/*
 * Adapts the items of a FlowGroup into rows that show a user, a collection, a notebook or a
 * promotional card, all inflated from one layout and told apart only at bind time. setFlowGroup
 * keeps the whole group for updateFollowStatus but hands the adapter only the items that report a
 * supported type. onBindViewHolder first fills the description and close button, then dispatches
 * on the view type to a bind method in the view holder. Those bind methods install click listeners
 * that open detail pages, report click URLs from the item's Mon and start follow requests whose
 * callbacks flip the model's follow flag and redraw the button. The close button removes a row and
 * notifies an OnEmptyListener when none are left.
 */
package com.obrovan.jshulib.flow.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter;
import com.sybevik.jianshu.common.glide.ImageLoader;
import com.sybevik.jianshu.common.util.DeviceUiUtils;
import com.sybevik.jianshu.common.util.ViewUtils;
import com.sybevik.jianshu.common.view.rounded_imageview.RoundedImageView;
import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.callback.RequestState;
import com.sybevik.jianshu.core.http.models.ResponseBean;
import com.sybevik.jianshu.core.http.models.flow.FlowGroup;
import com.sybevik.jianshu.core.http.models.flow.FlowGroupCard;
import com.sybevik.jianshu.core.http.models.flow.FlowGroupCollection;
import com.sybevik.jianshu.core.http.models.flow.FlowGroupNotebook;
import com.sybevik.jianshu.core.http.models.flow.FlowGroupObject;
import com.sybevik.jianshu.core.http.models.flow.FlowGroupUser;
import com.sybevik.jianshu.core.http.models.flow.Mon;
import com.sybevik.jianshu.core.utils.LoginChecker;
import com.sybevik.jianshu.jspay.manager.PayTrackEventManager;
import android.graphics.Bitmap;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.obrovan.jshulib.R;
import com.obrovan.jshulib.manager.NotebookOpener;
import com.obrovan.jshulib.response.ResponseSubscriber;
import com.obrovan.jshulib.urlroute.UrlRouter;
import com.obrovan.wireless.tracker.EventTracker;
import com.obrovan.wireless.tracker.UrlReporter;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import jianshu.foundation.bus.BusinessBus;

public class RecommendAuthorAdapter extends BaseRecyclerViewAdapter<FlowGroupObject> implements View.OnClickListener {
    /**
     * Receives the clicked view and its tag from this adapter's own onClick; while it is null,
     * clicks are ignored.
     */
    private OnItemClickListener itemClickListener = null;
    /**
     * Called after the close button removes the last remaining row.
     */
    private OnEmptyListener emptyListener;
    /**
     * The full group last passed to setFlowGroup, including items the adapter filtered out;
     * updateFollowStatus walks this rather than the adapter's list.
     */
    private FlowGroup flowGroup;

    /**
     * Shortens descriptions longer than 16 characters to their first 12 characters plus "...",
     * keeping a tail. With "人关注" at index 17 of a 20-character text, the result is characters 0 to
     * 11, then "...", then characters 15 to 19 (the two characters before the marker and the
     * marker itself). When the marker sits before index 15, the second substring(0, 12) throws and
     * the catch returns the text unchanged. Returns null for null or empty input.
     */
    private String formatDesc(String desc) {
        if (TextUtils.isEmpty(desc)) return null;
        if (desc.length() > 16) {
            try {
                StringBuilder builder = new StringBuilder();
                String ret = null;
                if (desc.contains("人关注")) { // 推荐用户的描述，截断前面的名字部分
                    int index = desc.indexOf("人关注");
                    ret = builder.append(desc.substring(0, index - 3).substring(0, 12)).append("...").append(desc.substring(index - 2, desc.length())).toString();
                } else {
                    // Without the marker, the last two characters are dropped: the result is 12
                    // characters, "...", then "关注", 17 characters in all. Because the length is
                    // over 16, this branch cannot throw.
                    ret = builder.append(desc.substring(0, desc.length() - 2).substring(0, 12)).append("...").append("关注").toString();
                }
                return ret;
            } catch (Exception e) {
                return desc;
            }
        }
        return desc;
    }

    @Override
    public int getViewType(int position) {
        // Null items map to -1, a type that none of the bind cases matches.
        if (getItem(position) != null) {
            return getItem(position).getItemType();
        } else {
            return -1;
        }
    }

    @Override
    public void onClick(View view) {
        // Forwards the view together with its tag; nothing happens until setOnItemClickListener
        // has supplied a listener.
        if (this.itemClickListener != null) {
            this.itemClickListener.onItemClick(view, view.getTag());
        }
    }

    /**
     * Syncs the follow flag after a follow change made elsewhere, matching state.lastUpdated
     * against each item's id. It walks flowGroup's own item list and refreshes that item's
     * adapter row. Cards (type 4) have no follow state and are skipped.
     */
    public void updateFollowStatus(RequestState state) {
        // An unset or empty group leaves every row as it is.
        if (flowGroup == null || flowGroup.getItems() == null || flowGroup.getItems().size() <= 0) return;

        for (int i = 0; i < flowGroup.getItems().size(); i++) {
            FlowGroupObject data = flowGroup.getItems().get(i);
            if (data == null) continue;
            switch (data.getItemType()) {
                case 1:
                    FlowGroupUser user = data.getFlowGroupUser();
                    if (user == null) {
                        // A continue inside the switch moves on to the next item, with the same
                        // effect as break here.
                        continue;
                    }
                    if (state.lastUpdated == user.getId()) {
                        user.setFollowed(state.enabled);
                        // Only rows whose object is still in the adapter get a redraw. Items that
                        // setFlowGroup filtered out, and rows the close button removed, have their
                        // flag updated without any notify.
                        notifyObjectChanged(data);
                    }
                    break;
                case 2:
                    FlowGroupCollection col = data.getFlowGroupCollection();
                    if (col == null) {
                        continue;
                    }
                    if (state.lastUpdated == col.getId()) {
                        col.setFollowed(state.enabled);
                        notifyObjectChanged(data);
                    }
                    break;
                case 3:
                    FlowGroupNotebook book = data.getFlowGroupNotebook();
                    if (book == null) {
                        continue;
                    }
                    if (state.lastUpdated == book.getId()) {
                        book.setFollowed(state.enabled);
                        notifyObjectChanged(data);
                    }
                    break;
            }
        }
    }

    private void notifyObjectChanged(FlowGroupObject data) {
        // Finds the row by reference identity rather than equals, and refreshes only the first
        // match. Does nothing if the object is no longer in the adapter.
        for (int p = 0; p < getItemCount(); p++) {
            if (getItem(p) == data) {
                notifyItemChanged(p);
                return;
            }
        }
    }

    public void setOnEmptyListener(OnEmptyListener listener) {
        this.emptyListener = listener;
    }

    @Override
    public void onBindViewHolder(ThemeViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // Reapplies theme colours on every bind, using the adapter's mGlobalTypedValue as the
        // scratch value for attribute lookups.
        holder.switchTheme(mGlobalTypedValue);
        // The cast holds because onCreateViewHolder only ever creates RecommendAuthorViewHolder2.
        RecommendAuthorViewHolder2 authorViewHolder = (RecommendAuthorViewHolder2) holder;
        FlowGroupObject data = getItem(position);

        // Runs before the type-specific bind, so for notebook rows bindNotebook's later setText
        // replaces the formatted description with the raw one.
        bindRemoveButton(data, authorViewHolder);
        switch (holder.getItemViewType()) {
            case 1:
                authorViewHolder.bindUser(data, authorViewHolder);
                break;
            case 2:
                authorViewHolder.bindCollection(data, authorViewHolder);
                break;
            case 3:
                authorViewHolder.bindNotebook(data, authorViewHolder);
                break;
            case 4:
                authorViewHolder.bindCard(data, authorViewHolder);
        }
    }


    @Override
    public ThemeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Every view type shares this layout; each bind method itself switches between avatarImage
        // and otherImage.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recommend_author_layout, parent, false);
        return new RecommendAuthorViewHolder2(view);
    }

    /**
     * Holds the views of one row. context, followButton and progressBar are package-private so
     * that NotebookFollowClickListener and NotebookFollowCallback can reach them.
     */
    static class RecommendAuthorViewHolder2 extends ThemeViewHolder {
        Context context;
        private ViewGroup recommendLayout;
        private RoundedImageView avatarImage;
        private RoundedImageView otherImage;
        private TextView nameText;
        TextView followButton;
        private TextView descText;
        private ViewGroup subscribeLayout;
        private ImageView closeButton;
        CircularProgressBar progressBar;

        RecommendAuthorViewHolder2(View itemView) {
            super(itemView);
            context = itemView.getContext();
            recommendLayout = (ViewGroup) itemView.findViewById(R.id.recommendAuthorLy);
            avatarImage = (RoundedImageView) itemView.findViewById(R.id.ivUserIcon);
            otherImage = (RoundedImageView) itemView.findViewById(R.id.iv_others);
            nameText = (TextView) itemView.findViewById(R.id.tvAuthorName);
            followButton = (TextView) itemView.findViewById(R.id.tvsubscribe);
            descText = (TextView) itemView.findViewById(R.id.tvSubscribeDes);
            subscribeLayout = (ViewGroup) itemView.findViewById(R.id.subscribe_fly);
            closeButton = (ImageView) itemView.findViewById(R.id.iv_close);
            progressBar = (CircularProgressBar) itemView.findViewById(R.id.subscribe_pb);
        }

        @Override
        public void switchTheme(@NonNull TypedValue typedValue) {
            final Context context = itemView.getContext();
            Resources.Theme theme = context.getTheme();
            // The one TypedValue is overwritten by each resolveAttribute, so every resource id is
            // read before the next attribute is resolved. Both images take the same gray300
            // colour.
            theme.resolveAttribute(R.attr.shape_recommend_user, typedValue, true);
            if (recommendLayout != null) {
                recommendLayout.setBackgroundResource(typedValue.resourceId);
            }

            theme.resolveAttribute(R.attr.gray300, typedValue, true);
            if (avatarImage != null) {
                avatarImage.setBorderColor(context.getResources().getColor(typedValue.resourceId));
            }

            if (otherImage != null) {
                otherImage.setBorderColor(context.getResources().getColor(typedValue.resourceId));
            }

            theme.resolveAttribute(R.attr.gray900, typedValue, true);
            if (nameText != null) {
                nameText.setTextColor(context.getResources().getColorStateList(typedValue.resourceId));
            }

            theme.resolveAttribute(R.attr.selector_shap_guanzhu, typedValue, true);
            if (followButton != null) {
                followButton.setBackgroundResource(typedValue.resourceId);
            }
        }

        /**
         * Fills a collection row (type 2) with a 70dp rounded cover or a placeholder, the title
         * and the follow state. A null collection resets the views and removes both listeners, so
         * a recycled holder keeps no handler from its previous item. For an item whose type is not
         * 2, only the visibility switch is applied.
         */
        private void bindCollection(final FlowGroupObject data, final RecommendAuthorViewHolder2 viewHolder) {
            if (data == null) {
                return;
            }
            otherImage.setVisibility(View.VISIBLE);
            avatarImage.setVisibility(View.GONE);
            if (2 == data.getItemType()) {
                final FlowGroupCollection collection = data.getFlowGroupCollection();
                if (collection == null) {
                    otherImage.setImageResource(R.drawable.placeholder_user);
                    nameText.setText("");
                    followButton.setText(getFollowText(false));
                    followButton.setSelected(false);
                    recommendLayout.setOnClickListener(null);
                    followButton.setOnClickListener(null);
                    return;
                }

                if (!TextUtils.isEmpty(collection.getImage())) {
                    ImageLoader.loadRoundedImageWithSizeAndPlaceholder(
                            context,
                            otherImage,
                            collection.getImage(),
                            DeviceUiUtils.dpToPx(70.0F),
                            DeviceUiUtils.dpToPx(70.0F));
                } else {
                    otherImage.setImageResource(R.drawable.placeholder_user);
                }

                nameText.setText(collection.getTitle());
                followButton.setText(getFollowText(collection.isFollowed()));
                followButton.setSelected(collection.isFollowed());
                recommendLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Rapid repeated taps are dropped. The collection page opens only from an
                        // Activity context, but the click URLs are reported either way.
                        if (ViewUtils.isRapidClick()) {
                            return;
                        }
                        if (context instanceof Activity) {
                            BusinessBus.post(context, "mainApps/callCollectionActivity", String.valueOf(collection.getId()), "");
                        }
                        reportMon(data);
                    }
                });

                followButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Logged-out users are sent to login instead; from a non-Activity context
                        // the tap does nothing.
                        if (LoginChecker.isLoggedIn()) {
                            followCollection(collection, viewHolder);
                        } else {
                            if (context instanceof Activity) {
                                BusinessBus.post(context, "login/start_login");
                            }
                        }
                    }
                });
            }
        }

        /**
         * Fills a notebook row (type 3) with the raw description, the name, the follow state and a
         * fixed placeholder cover; no remote image is loaded. The follow button gets a
         * NotebookFollowClickListener that holds this holder twice, as both its viewHolder and its
         * holder, plus the notebook and its id as a string.
         */
        private void bindNotebook(final FlowGroupObject data, final RecommendAuthorViewHolder2 viewHolder) {
            if (data == null) {
                return;
            }
            progressBar.setVisibility(View.GONE);
            otherImage.setVisibility(View.VISIBLE);
            avatarImage.setVisibility(View.GONE);

            descText.setText(data.getDesc());

            if (3 == data.getItemType()) {
                final FlowGroupNotebook book = data.getFlowGroupNotebook();
                nameText.setText(book.getName());
                followButton.setText(getFollowText(book.isFollowed()));
                followButton.setSelected(book.isFollowed());
                ImageLoader.loadRoundedImageResource(context, otherImage, R.drawable.placeholder_notebook);

                final String notebookId = String.valueOf(book.getId());
                followButton.setOnClickListener(new NotebookFollowClickListener(this, book, viewHolder, notebookId));

                if (!TextUtils.isEmpty(notebookId)) {
                    recommendLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (ViewUtils.isRapidClick()) {
                                return;
                            }
                            if (context instanceof Activity) {
                                // Opening the notebook also records the buy source on the payment
                                // tracker. Both happen only from an Activity, while the click
                                // report below always runs.
                                NotebookOpener.openNotebook((Activity) context, notebookId, "");
                                PayTrackEventManager.Companion.getMEventmodel().setBuy_source("发现页信息流");
                            }
                            reportMon(data);
                        }
                    });
                }
            }
        }

        /**
         * Fills a user row (type 1). Unlike the other types, the follow tap is taken on
         * subscribeLayout rather than on followButton. The visibility switch happens before the
         * null check, so even a null item shows the avatar view. A missing user resets the avatar,
         * name and button and clears both listeners.
         */
        private void bindUser(final FlowGroupObject data, final RecommendAuthorViewHolder2 viewHolder) {
            otherImage.setVisibility(View.GONE);
            avatarImage.setVisibility(View.VISIBLE);
            if (data == null) {
                return;
            }
            if (data.getFlowGroupUser() == null) {
                avatarImage.setImageResource(R.drawable.placeholder_user);
                nameText.setText("");
                followButton.setText(getFollowText(false));
                followButton.setSelected(false);
                subscribeLayout.setOnClickListener(null);
                recommendLayout.setOnClickListener(null);
                return;
            }

            final FlowGroupUser user = data.getFlowGroupUser();

            if (!TextUtils.isEmpty(user.getAvatar())) {
                ImageLoader.loadAvatar(context, avatarImage, user.getAvatar());
            } else {
                avatarImage.setImageResource(R.drawable.placeholder_user);
            }

            nameText.setText(user.getNickname());
            followButton.setText(getFollowText(user.isFollowed()));
            followButton.setSelected(user.isFollowed());
            subscribeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (LoginChecker.isLoggedIn()) {
                        // The user is read from data again at tap time rather than captured at
                        // bind.
                        followUser(data.getFlowGroupUser(), viewHolder);
                    } else {
                        if (context instanceof Activity) {
                            BusinessBus.post(context, "login/start_login");
                        }
                    }
                }
            });

            recommendLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ViewUtils.isRapidClick()) {
                        return;
                    }
                    // Navigation, the click report and the buy-source update all happen only from
                    // an Activity context.
                    if (context instanceof Activity) {
                        BusinessBus.post(context, "mainApps/toUserCenter", data.getFlowGroupUser().getId());
                        reportMon(data);
                        PayTrackEventManager.Companion.getMEventmodel().setBuy_source("发现页信息流");
                    }
                }
            });
        }

        /**
         * Returns an empty string when no context is set. Every follow-button label comes from
         * here, including those drawn by NotebookFollowCallback.
         */
        String getFollowText(boolean isFollow) {
            if (context == null) return "";
            if (isFollow) {
                return context.getString(R.string.has_follow);
            } else {
                return context.getString(R.string.follow);
            }
        }

        /**
         * Fills a promotional card row (type 4) with its text, its image through Glide and its
         * button text, which is a plain label here. All three listeners are cleared before
         * anything is attached, so a holder recycled from a user, collection or notebook row
         * cannot start a follow request. The row becomes tappable only when the card has a URL.
         */
        private void bindCard(final FlowGroupObject data, final RecommendAuthorViewHolder2 viewHolder) {
            if (data == null) {
                return;
            }
            progressBar.setVisibility(View.GONE);
            otherImage.setVisibility(View.VISIBLE);
            avatarImage.setVisibility(View.GONE);

            if (4 == data.getItemType()) {
                final FlowGroupCard card = data.getFlowGroupCard();
                nameText.setText(card.getText());
                if (!TextUtils.isEmpty(card.getImage())) {
                    // Glide shows placeholder_card while loading and on error, and caches the
                    // decoded resource on disk. A card without an image gets placeholder_user
                    // instead.
                    RequestBuilder<Bitmap> requestBuilder = Glide.with(context).asBitmap().load(card.getImage());
                    requestBuilder.placeholder(R.drawable.placeholder_card);
                    requestBuilder.error(R.drawable.placeholder_card);
                    requestBuilder.diskCacheStrategy(DiskCacheStrategy.RESOURCE);
                    requestBuilder.into(otherImage);
                } else {
                    otherImage.setImageResource(R.drawable.placeholder_user);
                }

                followButton.setText(card.getButtonText());
                followButton.setOnClickListener(null);
                subscribeLayout.setOnClickListener(null);
                recommendLayout.setOnClickListener(null);

                if (!TextUtils.isEmpty(card.getUrl())) {
                    recommendLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (ViewUtils.isRapidClick()) {
                                return;
                            }
                            UrlRouter.openUrl(context, card.getUrl());
                            reportMon(data);
                            EventTracker.trackRecommendedActionClick(context, card.getButtonText(), "广告");
                        }
                    });
                }
            }
        }

        /**
         * Sends the item's Mon click URLs to UrlReporter; impressions are reported separately in
         * bindRemoveButton.
         */
        private void reportMon(FlowGroupObject data) {
            if (data == null) {
                return;
            }
            UrlReporter.reportClickUrls(data.getMon());
        }

        /**
         * Shows the progress bar and asks the server, through setTopNote with the id as a string,
         * for the opposite of the user's current flag. For a followed user the request carries
         * false. Only onSuccess flips the local flag, then passes it to postFollowEvent and the
         * trackers; onCompleted hides the bar and redraws the button from the flag.
         */
        private void followUser(final FlowGroupUser user, final RecommendAuthorViewHolder2 viewHolder) {
            viewHolder.progressBar.setVisibility(View.VISIBLE);
            ApiManager.getInstance().setTopNote("" + user.getId(), !user.isFollowed(), new ResponseSubscriber<ResponseBean>() {
                @Override
                public void onCompleted() {
                    viewHolder.progressBar.setVisibility(View.GONE);
                    viewHolder.followButton.setText(getFollowText(user.isFollowed()));
                    viewHolder.followButton.setSelected(user.isFollowed());
                }

                @Override
                public void onSuccess(ResponseBean responseBean) {
                    super.onSuccess(responseBean);
                    user.setFollowed(!user.isFollowed());
                    postFollowEvent(user.isFollowed(), user.getId());
                    if (user.isFollowed()) {
                        EventTracker.trackRecommendedActionClick(context, user.getNickname(), "用户");
                    }
                    EventTracker.trackFollowUser(context, "发现页推荐用户", user.isFollowed());
                }

                @Override
                public void onFailure(int status, String message) {
                    super.onFailure(status, message);
                }
            });
        }

        /**
         * Follows the same pattern as followUser, through setNoteVisibility: the request asks for
         * the opposite flag, onSuccess flips the local flag and tracks it, and onCompleted
         * redraws. Unlike the user and notebook paths, it does not call postFollowEvent.
         */
        private void followCollection(final FlowGroupCollection collection, final RecommendAuthorViewHolder2 viewHolder) {
            viewHolder.progressBar.setVisibility(View.VISIBLE);
            ApiManager.getInstance().setNoteVisibility(String.valueOf(collection.getId()), !collection.isFollowed(), new ResponseSubscriber<ResponseBean>() {
                @Override
                public void onCompleted() {
                    viewHolder.progressBar.setVisibility(View.GONE);
                    viewHolder.followButton.setText(getFollowText(collection.isFollowed()));
                    viewHolder.followButton.setSelected(collection.isFollowed());
                }


                @Override
                public void onSuccess(ResponseBean responseBean) {
                    super.onSuccess(responseBean);
                    collection.setFollowed(!collection.isFollowed());
                    if (collection.isFollowed()) {
                        EventTracker.trackRecommendedActionClick(context, collection.getTitle(), "专题");
                    }
                    EventTracker.trackCollectionSubscription(context, "信息流推荐关注", collection.isFollowed());
                }

                @Override
                public void onFailure(int status, String message) {
                    super.onFailure(status, message);
                }
            });
        }

    }

    /**
     * A null group, null list or empty list is ignored, which keeps the previous group and rows.
     * Otherwise the group is stored whole, while the adapter receives only items whose
     * isSupportType is true. For example, with 5 items of which 2 are unsupported, flowGroup keeps
     * 5 and the adapter shows 3.
     */
    public void setFlowGroup(FlowGroup flowGroup) {
        if (flowGroup == null || flowGroup.getItems() == null) {
            return;
        }

        if (flowGroup.getItems().size() == 0) {
            return;
        }
        this.flowGroup = flowGroup;
        ArrayList<FlowGroupObject> supportTypes = new ArrayList<>();
        for (FlowGroupObject object : flowGroup.getItems()) {
            if (object.isSupportType()) {
                supportTypes.add(object);
            }
        }
        setItems(supportTypes);
    }


    /**
     * Binds the parts every row type shares: the formatted description and the close button. When
     * the item has a remove-button object, its impression URLs are reported each time the row is
     * bound, not once per item.
     */
    private void bindRemoveButton(final FlowGroupObject data, final RecommendAuthorViewHolder2 viewHolder) {
        if (data == null) {
            return;
        }
        if (!TextUtils.isEmpty(data.getDesc())) {
            viewHolder.descText.setText(formatDesc(data.getDesc()));
        } else {
            viewHolder.descText.setText("");
        }
        if (data.getRemoveButtonObject() != null) {
            viewHolder.closeButton.setVisibility(View.VISIBLE);
            final Mon mon = data.getRemoveButtonObject().getMon();
            UrlReporter.reportImpressionUrls(mon);
            viewHolder.closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ViewUtils.isRapidClick()) {
                        return;
                    }
                    // The position is read at tap time because earlier removals shift the rows
                    // after bind.
                    int position = viewHolder.getAdapterPosition();
                    removeItem(position);
                    UrlReporter.reportClickUrls(mon);
                    // The empty check runs after the removal, so the listener fires only when this
                    // tap removed the last row.
                    if (getItemCount() == 0 && emptyListener != null) {
                        emptyListener.onEmpty();
                    }

                    // Tracking uses the data captured at bind, so it still works after the row is
                    // gone. The checks run in the order card, collection, notebook, user, and only
                    // the first match is logged.
                    if (data.isGroupCard()) {
                        FlowGroupCard card = data.getFlowGroupCard();
                        if (card != null) {
                            EventTracker.trackRecommendedDeleteClick(v.getContext(), card.getButtonText(), "广告");
                        }
                    } else if (data.isGroupCollection()) {
                        FlowGroupCollection collection = data.getFlowGroupCollection();
                        if (collection != null) {
                            EventTracker.trackRecommendedDeleteClick(v.getContext(), collection.getTitle(), "专题");
                        }
                    } else if (data.isGroupNotebook()) {
                        FlowGroupNotebook book = data.getFlowGroupNotebook();
                        if (book != null) {
                            EventTracker.trackRecommendedDeleteClick(v.getContext(), book.getName(), "文集");
                        }
                    } else if (data.isGroupUser()) {
                        FlowGroupUser user = data.getFlowGroupUser();
                        if (user != null) {
                            EventTracker.trackRecommendedDeleteClick(v.getContext(), user.getNickname(), "用户");
                        }
                    }
                }
            });
        } else {
            viewHolder.closeButton.setVisibility(View.GONE);
        }

    }

    /**
     * extra is the clicked view's tag, as passed by this adapter's onClick.
     */
    public interface OnItemClickListener {
        void onItemClick(View caller, Object extra);
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        this.itemClickListener = l;
    }

    public interface OnEmptyListener {
        void onEmpty();
    }

}
