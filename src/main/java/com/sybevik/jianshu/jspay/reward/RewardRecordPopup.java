/*
 * Shows a popup window listing reward records, fetched page by page as JSON and parsed with Gson
 * into Pay.RewardRecord items. Showing the window adds a translucent mask over the Activity
 * content and requests page 1; dismissing it removes the mask. The paging adapter asks for later
 * pages through its flip-over and reload callbacks, and the shared loader callback either replaces
 * or appends items depending on the adapter's next page. One flag, openH5OnItemClick, both enables
 * the transactions H5 page on row taps and decides whether amounts and messages appear in each
 * row.
 */
package com.sybevik.jianshu.jspay.reward;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter;
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter;
import com.sybevik.jianshu.common.glide.ImageLoader;
import com.sybevik.jianshu.common.util.SafeToast;
import com.sybevik.jianshu.core.http.models.Pay;
import com.sybevik.jianshu.core.utils.ApiUrls;
import com.sybevik.jianshu.jspay.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import jianshu.foundation.bus.BusinessBus;
import jianshu.foundation.callback.ErrorResultCallback;
import jianshu.foundation.util.ImageUrlUtil;
import jianshu.foundation.util.ScreenUtils;

/**
 * Acts as its own dismiss listener so the mask is removed on every dismissal, including outside
 * touches.
 */
public class RewardRecordPopup extends PopupWindow implements PopupWindow.OnDismissListener {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Activity content view that hosts the mask. It stays null for a non-Activity context, which
     * turns showMask and hideMask into no-ops.
     */
    private ViewGroup contentContainer;
    private View dimView;
    /**
     * Created after setupList, so recordAdapter already exists when the loader callback reads its
     * next page.
     */
    private final RewardListLoader recordLoader;
    private RecordAdapter recordAdapter;
    /**
     * Also passed to the adapter as showAmount.
     */
    private final boolean openH5OnItemClick;

    /**
     * Receives the tapped row view and its adapter position.
     */
    public interface ItemClickListener {
        void onItemClick(View target, int position);
    }

    @Override
    public void onDismiss() {
        hideMask();
    }

    public RewardRecordPopup(Context context, long targetId, boolean openH5OnItemClick) {
        this.context = context;
        this.openH5OnItemClick = openH5OnItemClick;
        inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.pop_reward_record, null);
        // Window setup runs first, so the background and mask exist before the list is wired up.
        setupWindow(contentView);
        setupList(contentView);
        recordLoader = new RewardListLoader(context, targetId);
        recordLoader.setCallback(new ErrorResultCallback<String, String>() {
            @Override
            public void success(String jsonStr) {
                try {
                    Gson gson = new Gson();
                    // A parse failure, or a null list reaching records.size(), is caught below and
                    // reported with the load-failure toast.
                    List<Pay.RewardRecord> records = gson.fromJson(jsonStr, new TypeToken<List<Pay.RewardRecord>>() {
                    }.getType());
                    // Branches on the adapter's next page: 1 replaces the list and reports an
                    // empty result as a failure, while a larger value appends.
                    int nextPage = recordAdapter.getNextPage();
                    if (nextPage == 1) {
                        if (records.size() == 0) {
                            SafeToast.showResId(RewardRecordPopup.this.context, R.string.get_reward_record_failed);
                        } else {
                            recordAdapter.setItems(records);
                        }
                    } else if (nextPage > 1) {
                        recordAdapter.addItems(records);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SafeToast.showResId(RewardRecordPopup.this.context, R.string.get_reward_record_failed);
                }
            }

            @Override
            public void fail(String msg) {
                // Request failures get the same toast as an empty first page.
                SafeToast.showResId(RewardRecordPopup.this.context, R.string.get_reward_record_failed);
            }
        });
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // The animation style is applied before every show.
        setAnimationStyle(R.style.PopupAnimation);
        super.showAtLocation(parent, gravity, x, y);
        // The mask is added once the window is up, and page 1 is requested on every show, so
        // reopening loads from the first page again.
        showMask();
        recordLoader.loadPage(1);
    }

    private void setupList(View contentView) {
        recordAdapter = new RecordAdapter(context, openH5OnItemClick);
        recordAdapter.setOnFlipOverListener(new AutoFlipOverRecyclerViewAdapter.FlipOverListener() {
            @Override
            public void onFlipOver(int page) {
                // Both paging callbacks use the same loader, so results land in the shared
                // callback set in the constructor.
                recordLoader.loadPage(page);
            }
        });
        recordAdapter.setOnReloadListener(new AutoFlipOverRecyclerViewAdapter.ReloadListener() {
            @Override
            public void onReload(int page) {
                recordLoader.loadPage(page);
            }
        });
        recordAdapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View target, int position) {
                // Row taps do nothing when the flag is false.
                if (openH5OnItemClick) {
                    BusinessBus.post(context, "mainApps/start_h5", ApiUrls.moneyTransactions);
                }
            }
        });
        RecyclerView recyclerView = contentView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(recordAdapter);

        TextView close = (TextView) contentView.findViewById(R.id.close_btn);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                RewardRecordPopup.this.dismiss();

                SensorsDataAutoTrackHelper.trackViewOnClick(v);

            }
        });
    }

    private void setupWindow(View contentView) {
        setContentView(contentView);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        // Takes 60% of the screen height; for example, 1200px on a 2000px-high screen.
        setHeight((int) (ScreenUtils.getScreenHeight() * 0.6));
        setFocusable(true);
        // Together with focus and a background, this lets a tap outside close the window, which
        // runs onDismiss.
        setOutsideTouchable(true);
        setOnDismissListener(this);

        TypedValue colorValue = new TypedValue();
        // Resolves the background from a theme attribute so it follows the active theme;
        // resourceId then names the drawable to load.
        context.getTheme().resolveAttribute(R.attr.common_bg_white_black, colorValue, true);
        //noinspection deprecation
        Drawable bgDrawable = context.getResources().getDrawable(colorValue.resourceId);

        setBackgroundDrawable(bgDrawable);

        // The mask is created only for an Activity context, because it is attached to that
        // Activity's content view.
        if (context instanceof Activity) {
            contentContainer = (ViewGroup) ((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content);
            dimView = new View(context);
            dimView.setBackgroundColor(context.getResources().getColor(R.color.half_transaction));
        }
    }

    private void showMask() {
        if (contentContainer != null && dimView != null) {
            // Added as the last child of the content view, so it draws over the page but under the
            // popup window.
            contentContainer.addView(dimView);
        }
    }

    private void hideMask() {
        if (contentContainer != null && dimView != null) {
            contentContainer.removeView(dimView);
        }
    }

    /**
     * Paging adapter whose rows show avatar, reward text, optional leave message and time. It is
     * also the click listener for the avatars.
     */
    private class RecordAdapter extends AutoFlipOverRecyclerViewAdapter<Pay.RewardRecord> implements View.OnClickListener {
        private Context context;
        /**
         * Formats created_at after it is multiplied by 1000, so the field is read as seconds.
         */
        private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm");
        private int avatarSize;
        private ItemClickListener itemClickListener;
        private boolean showAmount;

        RecordAdapter(Context context, boolean showAmount) {
            this.context = context;
            this.showAmount = showAmount;
            // 38dp converted to pixels for avatar URLs; for example, 76px at a density of 2.
            avatarSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 38,
                    context.getResources().getDisplayMetrics());
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.img_avatar) {
                try {
                    // Nothing happens for a non-Activity context.
                    if (context instanceof Activity) {
                        Activity activity = (Activity) context;
                        // The position comes from the tag that bindRecord set on this same view.
                        Integer position = (Integer) v.getTag();
                        Pay.RewardRecord record = getItem(position);
                        // A buyer with a positive id opens that user's page; a missing buyer or a
                        // non-positive id gets a toast instead. Errors such as a missing tag are
                        // caught and only printed.
                        if (record.buyer != null && record.buyer.id > 0) {
                            BusinessBus.post(activity, "mainApps/toUserCenter", record.buyer.id);
                        } else {
                            SafeToast.showResId(context, R.string.this_reward_is_from_wx);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            SensorsDataAutoTrackHelper.trackViewOnClick(v);

        }

        public void setItemClickListener(ItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }

        @Override
        protected void onBindItemViewHolder(BaseRecyclerViewAdapter.ThemeViewHolder holder, int position) {
            super.onBindItemViewHolder(holder, position);
            Pay.RewardRecord record = getItem(position);
            // The cast holds because onCreateItemViewHolder returns a RecordViewHolder.
            RecordViewHolder recordViewHolder = (RecordViewHolder) holder;
            bindRecord(record, recordViewHolder, position);
        }

        @Override
        protected BaseRecyclerViewAdapter.ThemeViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            View contentView = LayoutInflater.from(RewardRecordPopup.this.context).inflate(R.layout.item_pop_reward_record, parent, false);
            return new RecordViewHolder(contentView);
        }

        private void bindRecord(Pay.RewardRecord record, RecordViewHolder recordViewHolder, final int position) {
            // Avatar loading and the avatar click are set only when a buyer is present, and the
            // image is requested only for a non-empty avatar.
            if (record.buyer != null) {
                if (!TextUtils.isEmpty(record.buyer.avatar)) {
                    String avatarUrl = getAvatarUrl(record, recordViewHolder.avatarView);
                    ImageLoader.loadAvatar(context, recordViewHolder.avatarView, avatarUrl);
                }
                // Storing the position on the view lets the shared onClick find the record.
                recordViewHolder.avatarView.setTag(Integer.valueOf(position));
                recordViewHolder.avatarView.setOnClickListener(this);
            }
            String msgTemplate = context.getString(R.string.someone_reward_some_money);
            String formatedAmount = "";
            if (showAmount) {
                // The amount_type comparison picks the divisor: 100 when it matches and 1000
                // otherwise. Amount 2500 thus becomes 25.0 or 2.5.
                boolean isAddShell = "".equalsIgnoreCase(record.amount_type);
                double moneyAmount = record.amount * 1.0 / (isAddShell ? 100.0 : 1000.0);
                if (isAddShell) {
                    formatedAmount += "";
                    formatedAmount += String.format("", moneyAmount);
                } else {
                    formatedAmount += String.format("", moneyAmount);
                    formatedAmount += "";
                }
            }
            // The template receives the buyer's nickname, empty when there is no buyer, and the
            // formatted amount, and the result is rendered as HTML.
            String message = String.format(msgTemplate, record.buyer != null ? record.buyer.nickname : "", formatedAmount);
            recordViewHolder.rewardView.setText(Html.fromHtml(message));
            // The leave-message line shows only when amounts are shown and the message is
            // non-empty. Hiding it otherwise also resets recycled rows.
            if (showAmount) {
                String reward_message = record.reward_message;
                if (reward_message != null && !reward_message.equals("")) {
                    String rewardMessage = context.getString(R.string.leave_message_colon) + record.reward_message;
                    recordViewHolder.messageView.setText(rewardMessage);
                    recordViewHolder.messageView.setVisibility(View.VISIBLE);
                } else {
                    recordViewHolder.messageView.setVisibility(View.GONE);
                }
            } else {
                recordViewHolder.messageView.setVisibility(View.GONE);
            }
            // Converts seconds to the milliseconds that Date expects.
            Date date = new Date(record.created_at * 1000L);
            String timeStr = dateFormat.format(date);
            recordViewHolder.timeView.setText(timeStr);

            // set click listener
            recordViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        // position is captured at bind time and handed to the popup's
                        // ItemClickListener.
                        itemClickListener.onItemClick(v, position);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);

                }
            });
        }

        private String getAvatarUrl(Pay.RewardRecord record, ImageView img) {
            // Empty when there is no buyer; otherwise ImageUrlUtil builds a URL for a square view
            // of avatarSize pixels.
            String url = "";
            if (record.buyer != null) {
                url = ImageUrlUtil.viewImageUrl(record.buyer.avatar, img, avatarSize, avatarSize);
            }
            return url;
        }

        /**
         * Holds the four row views, looked up once per inflated item layout.
         */
        private class RecordViewHolder extends BaseRecyclerViewAdapter.ThemeViewHolder {
            ImageView avatarView;
            TextView messageView;
            TextView rewardView;
            TextView timeView;

            RecordViewHolder(View itemView) {
                super(itemView);
                avatarView = (ImageView) itemView.findViewById(R.id.img_avatar);
                messageView = (TextView) itemView.findViewById(R.id.tv_message);
                rewardView = (TextView) itemView.findViewById(R.id.tv_reward);
                timeView = (TextView) itemView.findViewById(R.id.tv_time);
            }
        }
    }
}
