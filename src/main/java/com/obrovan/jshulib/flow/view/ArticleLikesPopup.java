/*
 * Popup window that lists the users who liked an article, loading them page by page from the API.
 * Showing it adds a dim overlay over the host Activity's content, resets the paging cursor and
 * requests page 1. The adapter's flip-over and reload callbacks request later pages through the
 * same loadLikes, which moves nextCursor on from the last item received. Dismissing the popup
 * removes the overlay, and tapping a user opens that user's page through the bus and closes the
 * popup.
 */
package com.obrovan.jshulib.flow.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter;
import com.sybevik.jianshu.common.glide.ImageLoader;
import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.models.ArticleLikeUsersResp;
import com.obrovan.jshulib.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jianshu.foundation.bus.BusinessBus;
import jianshu.foundation.util.ImageUrlUtil;
import jianshu.foundation.util.ScreenUtils;

public class ArticleLikesPopup extends PopupWindow implements PopupWindow.OnDismissListener, View.OnClickListener {

    private final String articleId;
    /**
     * Count supplied by the caller. The header shows it only until the first page arrives; after
     * that it shows the number of loaded items.
     */
    private long likeCount;
    private String sinceCursor;
    /**
     * Paging cursor sent with each request. It is null for page 1, and after that it is the last
     * loaded item's liked_at minus one, as a string.
     */
    private String nextCursor;
    private Context context;
    private LayoutInflater inflater;
    private LikesAdapter likesAdapter;
    private TextView usersMsg;
    private ViewGroup contentParent;
    private View dimView;

    public ArticleLikesPopup(Context context, String articleId, int count) {
        super();
        this.context = context;
        this.articleId = articleId;
        this.likeCount = count;

        inflater = LayoutInflater.from(context);
        // Inflated with a null parent, so the layout root's own layout params are not applied. The
        // window sizes set in initWindow decide the size.
        View contentView = inflater.inflate(R.layout.pop_reward_record, null);

        initWindow(contentView);

        initViews(contentView);

    }

    private void initWindow(View contentView) {
        setContentView(contentView);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Full width and 60% of the screen height, for example 1200 px on a 2000 px screen.
        // Because the window is focusable and outside-touchable, a tap outside it dismisses it.
        setHeight((int) (ScreenUtils.getScreenHeight() * 0.6));
        setFocusable(true);
        setOutsideTouchable(true);
        setOnDismissListener(this);

        TypedValue typedValue = new TypedValue();
        // Resolves the theme attribute to a resource id, so the background follows the current
        // theme.
        context.getTheme().resolveAttribute(R.attr.common_bg_white_black, typedValue, true);
        setBackgroundDrawable(context.getResources().getDrawable(typedValue.resourceId));

        // The dim overlay needs the Activity's content view. With any other Context, both fields
        // stay null and addDimView and removeDimView do nothing.
        if (context instanceof Activity) {
            contentParent = (ViewGroup) (((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content));

            dimView = new View(context);
            dimView.setBackgroundColor(context.getResources().getColor(R.color.half_transaction));
        }
    }

    private void initViews(View contentView){
        usersMsg = (TextView) contentView.findViewById(R.id.users_msg);
        usersMsg.setText(String.format(context.getString(R.string.count_of_user_like_article), likeCount));

        contentView.findViewById(R.id.close_btn).setOnClickListener(this);

        likesAdapter = new LikesAdapter(context);
        // The flip-over and reload callbacks both call loadLikes with the page number the adapter
        // supplies.
        likesAdapter.setOnFlipOverListener(new AutoFlipOverRecyclerViewAdapter.FlipOverListener() {
            @Override
            public void onFlipOver(int page) {
                loadLikes(page);
            }
        });
        likesAdapter.setOnReloadListener(new AutoFlipOverRecyclerViewAdapter.ReloadListener() {
            @Override
            public void onReload(int page) {
                loadLikes(page);
            }
        });
        likesAdapter.setOnUserClickListener(new OnUserClickListener() {
            @Override
            public void onUserClick(View v, ArticleLikeUsersResp resp) {
                // An item without a user is ignored, and the popup stays open.
                if (resp.getUser() != null) {
                    BusinessBus.post(context, "mainApps/toUserCenter", resp.getUser().id, "简友圈");
                    dismiss();
                }
            }
        });

        RecyclerView recyclerView = (RecyclerView) contentView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(likesAdapter);
    }

    @Override
    public void onDismiss() {
        removeDimView();
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // The animation is set before the window is shown so that it applies to this showing.
        // Resetting the cursor means each show reloads from page 1 and replaces the list.
        setAnimationStyle(R.style.PopupAnimation);
        super.showAtLocation(parent, gravity, x, y);
        addDimView();
        nextCursor = null;
        loadLikes(1);
    }

    private void addDimView() {
        if (contentParent != null && dimView != null)
            contentParent.addView(dimView);
    }

    private void removeDimView() {
        if (contentParent != null && dimView != null)
            contentParent.removeView(dimView);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (R.id.close_btn == v.getId()){
            dismiss();
        }
        // The tracking call runs for every click, after the close check.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void loadLikes(final int page) {
        // Requests 15 likes per call using the current cursors. The callback uses the page
        // captured at request time to decide whether to replace or append. A failure gets only the
        // default handling and leaves the list unchanged.
        ApiManager.getInstance().getArticleLikeUsers(articleId, sinceCursor, nextCursor, 15, new DefaultHttpCallback<List<ArticleLikeUsersResp>>() {
            @Override
            public void onFailure(int code, String message) {
                super.onFailure(code, message);
            }

            @Override
            public void onSuccess(List<ArticleLikeUsersResp> like) {
                // Page 1 replaces the list, pages above 1 append, and zero or negative pages leave
                // it untouched. If the last item's liked_at is 500, nextCursor becomes "499". An
                // empty result leaves the cursor unchanged.
                switch (page) {
                    case 1:
                        likesAdapter.setItems(like);
                        if (!like.isEmpty()) {
                            nextCursor = String.valueOf(like.get(like.size() - 1).getLiked_at() - 1);
                        }
                        break;

                    default:
                        if (page > 1) {
                            likesAdapter.addItems(like);
                            if (!like.isEmpty()) {
                                nextCursor = String.valueOf(like.get(like.size() - 1).getLiked_at() - 1);
                            }
                        }
                        break;
                }

                if (usersMsg != null) {
                    // The header switches to the number of items loaded so far, not the count
                    // passed to the constructor.
                    usersMsg.setText(String.format(context.getString(R.string.count_of_user_like_article), likesAdapter.getAllItems().size()));
                }
            }
        });
    }

    private class LikesAdapter extends AutoFlipOverRecyclerViewAdapter<ArticleLikeUsersResp> {

        private final SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.getDefault());
        private int size;
        private OnUserClickListener onUserClickListener;
        private Context context;

        LikesAdapter(Context context) {
            this.context = context;
            // The avatar edge of 38 dp is converted to pixels, for example 114 px at density 3. It
            // is used as both width and height when building the avatar URL.
            size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 38,
                    context.getResources().getDisplayMetrics());
        }

        public void setOnUserClickListener(OnUserClickListener onUserClickListener) {
            this.onUserClickListener = onUserClickListener;
        }

        @Override
        protected void onBindItemViewHolder(ThemeViewHolder holder, int position) {
            // The super call runs first. The holder can be cast to LikeViewHolder because
            // onCreateItemViewHolder creates only that type for items.
            super.onBindItemViewHolder(holder, position);
            ArticleLikeUsersResp reward = getItem(position);
            LikeViewHolder likeViewHolder = (LikeViewHolder) holder;
            bindLikeItem(reward, likeViewHolder, position);
        }

        @Override
        protected ThemeViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.item_article_likes_list
                    , parent, false);
            return new LikeViewHolder(itemView);
        }

        private void bindLikeItem(final ArticleLikeUsersResp item, LikeViewHolder holder, final int position) {
            // The avatar and name are set only when the item has a user, and the avatar also needs
            // a non-empty URL.
            if (item.getUser() != null && !TextUtils.isEmpty(item.getUser().avatar)) {
                ImageLoader.loadAvatar(context, holder.avatarView, loadAvatar(item, holder.avatarView));
            }
            if (item.getUser() != null) {
                holder.nameView.setText(item.getUser().nickname);
            }
            // liked_at is in seconds. Multiplying by 1000L gives milliseconds for Date and keeps
            // the product in long arithmetic.
            Date date = new Date(item.getLiked_at() * 1000L);
            String time = format.format(date);
            holder.timeView.setText(String.format(context.getString(R.string.when_like_article), time));

            // A new listener is set on every bind, so each click passes the item now bound to that
            // row.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    if (onUserClickListener != null) {
                        onUserClickListener.onUserClick(v, item);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }

        private String loadAvatar(ArticleLikeUsersResp item, ImageView imageView) {
            // Returns an empty string when there is no user. bindLikeItem calls it only when the
            // user and a non-empty avatar are present.
            String avatar = "";
            if (item.getUser() != null) {
                avatar = item.getUser().avatar;
                avatar = ImageUrlUtil.viewImageUrl(avatar, imageView, size, size);
            }
            return avatar;
        }

        private class LikeViewHolder extends ThemeViewHolder{

            ImageView avatarView;
            TextView nameView;
            TextView timeView;

            LikeViewHolder(View itemView) {
                super(itemView);
                avatarView = (ImageView) itemView.findViewById(R.id.img_avatar);
                nameView = (TextView) itemView.findViewById(R.id.user_name);
                timeView = (TextView) itemView.findViewById(R.id.tv_time_of_like);
            }
        }
    }

    /**
     * Callback for a tap on a like row; it receives the row view and the row's item.
     */
    public interface OnUserClickListener {
        void onUserClick(View view, ArticleLikeUsersResp user);
    }

}
