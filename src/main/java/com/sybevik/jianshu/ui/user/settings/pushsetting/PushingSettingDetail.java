/*
 * Shows the followed sources of one kind (users, collections, notebooks or serials), each with its
 * own push switch, and sends every switch change to the server. The int "type" extra sets three
 * things: the title text, the enum name sent as the list query, and the row styling. onCreate
 * builds the views, resolves that name and then loads page 1. loadPushingList fills the adapter in
 * pages of 15: page 1 replaces the items, later pages append, and the list asks for further pages
 * itself. A switch flip in the adapter goes through updatePushingEnable, which undoes the flip if
 * the request fails.
 */
package com.sybevik.jianshu.ui.user.settings.pushsetting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sybevik.jianshu.base.widgets.AutoFlipOverListView;
import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity;
import com.sybevik.jianshu.common.glide.ImageLoader;
import com.sybevik.jianshu.common.util.DeviceUiUtils;
import com.sybevik.jianshu.common.util.SafeToast;
import com.sybevik.jianshu.common.view.SwitchCompatButton;
import com.sybevik.jianshu.common.view.rounded_imageview.RoundedImageView;
import com.sybevik.jianshu.common.widget.dialogs.CancelableProgressDialog;
import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.models.PushEnableEntity;
import com.sybevik.jianshu.core.http.models.PushingListEntity;
import com.sybevik.jianshu.core.http.models.PushingListEntity.PushingEntity;
import com.obrovan.haruki.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

import jianshu.foundation.util.ImageUrlUtil;
import jianshu.foundation.util.LogUtil;

public class PushingSettingDetail extends BaseJianShuActivity {

    private static final String TAG = PushingSettingDetail.class.getSimpleName();
    private AutoFlipOverListView listView;
    private PushingListAdapter adapter;
    /**
     * Enum constant name, such as "collection", sent to the server as the list kind and compared
     * in getView; set from pushingType in onCreate.
     */
    private String type;
    /**
     * Raw int from the "type" extra, where 1 to 4 match the PushingTypes codes; it is 0 when the
     * extra is absent.
     */
    private int pushingType;
    /**
     * Created on first use and shared by list loads and switch updates, so one dialog instance
     * covers both.
     */
    private CancelableProgressDialog progressDialog;

    /**
     * Does nothing when the dialog was never created or is already hidden, so callbacks can call
     * it unconditionally.
     */
    private void hideProgressDialog() {
        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * A value outside 1 to 4 leaves typeTitle null, and String.format then writes the text "null"
     * into both labels.
     */
    private void initViews() {
        pushingType = getIntent().getIntExtra("type", 0);
        String typeTitle = null;
        if (pushingType == 1) {
            typeTitle = getString(R.string.user);
        } else if (pushingType == 2) {
            typeTitle = getString(R.string.zhuan_ti);
        } else if (pushingType == 3) {
            typeTitle = getString(R.string.wen_ji);
        } else if (pushingType == 4) {
            typeTitle = getString(R.string.serial);
        }
        ((TextView) findViewById(R.id.tv_title)).setText(String.format(getString(R.string.manage_pushing_of), typeTitle));
        ((TextView) findViewById(R.id.tv_desc)).setText(String.format(getString(R.string.tips_manage_pushing_of), typeTitle));

        listView = (AutoFlipOverListView) findViewById(R.id.list);
        listView.setShowEndFlag(false);
        // 15 per page matches the count requested in loadPushingList.
        listView.setAmountPerPage(15);
        listView.setOnLoadNextPageListener(new AutoFlipOverListView.LoadNextPageListener() {
            @Override
            public void onLoadNextPage() {
                loadPushingList(listView.getNextPage());
            }
        });
        adapter = new PushingListAdapter();
        listView.setAdapter(adapter);
    }

    /**
     * Reuses one dialog instance, so a second call while it is showing does not stack another
     * dialog.
     */
    private void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new CancelableProgressDialog(this);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("label");
        int type = getIntent().getIntExtra("type", 0);
        setTitle(title);
        // Must come before initViews, which looks up views in this layout.
        setContentViewWithTitlebar(R.layout.activity_pushing_setting_detail);
        initViews();
        // Converts the int code to the enum constant's name, e.g. 3 gives "notebook"; this must
        // run before loadPushingList(1), which sends the string.
        this.type = PushingTypes.getPushingType(type).name();
        loadPushingList(1);
    }

    /**
     * page is 1-based. Page 1 shows the blocking dialog and replaces the adapter's items; later
     * pages append quietly. For example, page 2 asks for the second batch of 15 and adds it after
     * the first 15 rows.
     */
    private void loadPushingList(final int page) {
        if (page == 1) {
            showProgressDialog();
        }
        ApiManager.getInstance().getPushingEntities(page, 15, type, new DefaultHttpCallback<List<PushingListEntity.PushingEntity>>() {
            @Override
            public void onCompleted() {
                // Only page 1 showed the dialog, so only page 1 hides it.
                if (page == 1) {
                    hideProgressDialog();
                }
            }

            @Override
            public void onSuccess(List<PushingListEntity.PushingEntity> data) {
                if (page == 1) {
                    adapter.setItems(data);
                } else {
                    adapter.appendItems(data);
                }
            }
        });
    }

    /**
     * The "label" extra becomes the window title and "type" picks the kind, using the 1 to 4 codes
     * of PushingTypes.
     */
    public static void start(Context context, String title, int type) {
        Intent intent = new Intent(context, PushingSettingDetail.class);
        intent.putExtra("label", title);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    /**
     * Before this is called, the caller has already flipped item.enable_push to the new state, and
     * enable is the switch's checked state, sent as "on" or "off". On failure the flag is flipped
     * back and the switch is redrawn from it, so the model and the view both return to the old
     * value.
     */
    private void updatePushingEnable(final SwitchCompatButton compatButton, String sourceIdentity,
                                     final boolean enable, final PushingListEntity.PushingEntity item) {
        showProgressDialog();
        ApiManager.getInstance().setPushEnable(sourceIdentity, enable ? "on" : "off", new DefaultHttpCallback<PushEnableEntity>() {
            @Override
            public void onCompleted() {
                hideProgressDialog();
            }

            @Override
            public void onFailure(int code, String message) {
                super.onFailure(code, message);
                item.enable_push = !item.enable_push;
                compatButton.setIsChecked(item.enable_push);
            }

            @Override
            public void onSuccess(PushEnableEntity data) {
                SafeToast.showShort(PushingSettingDetail.this, data.message);
            }
        });

    }



    /**
     * Maps the int extra to the name sent to the server; position is the code, not the ordinal
     * (user has code 1 but ordinal 0).
     */
    private enum PushingTypes {
        user(1),
        collection(2),
        notebook(3),
        book(4);

        private final int position;

        PushingTypes(int position) {
            this.position = position;
        }

        /**
         * Linear scan over the four constants; returns null when no constant has the given code,
         * e.g. 0.
         */
        public static PushingTypes getPushingType(int position) {
            for (PushingTypes item : values()) {
                if (item.position == position) {
                    return item;
                }
            }
            return null;
        }
    }

    /**
     * Holds the loaded entities and binds each one to a recycled row. One shared listener serves
     * every switch and finds its row from the position stored in the switch's tag.
     */
    private class PushingListAdapter extends BaseAdapter {
        private List<PushingEntity> items = new ArrayList<>();
        private Context context = PushingSettingDetail.this;
        private int avatarSize = DeviceUiUtils.dpToPx(40);
        private int serialImageWidth = DeviceUiUtils.dpToPx(30);
        private LayoutInflater inflater;
        private CompoundButton.OnCheckedChangeListener checkedChangeListener;
        /**
         * Taken from a freshly inflated row's divider so that non-last rows can get their inset
         * back after a recycled view has served as the last row.
         */
        private int lineLeftMargin;
        private int lineRightMargin;

        public PushingListAdapter() {
            checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
                @Override
                @SensorsDataInstrumented
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // getView stored the row position in the tag, so the entity is looked up by
                    // that index.
                    int position = (int) buttonView.getTag();
                    PushingEntity entity = getItem(position);
                    LogUtil.logInfo(TAG, "position " + position + ", enable " + entity.enable_push);
                    // Flips the stored flag to the new state before the request is sent;
                    // updatePushingEnable reverts it on failure.
                    entity.enable_push = !entity.enable_push;
                    updatePushingEnable((SwitchCompatButton) buttonView, String.valueOf(entity.source_identity), isChecked, entity);
                    SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
                }
            };
            inflater = LayoutInflater.from(context);
        }

        /**
         * A null page adds nothing but still refreshes the list.
         */
        private void appendItems(List<PushingEntity> newData) {
            if (newData != null) {
                items.addAll(newData);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public PushingEntity getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Copies into the adapter's own list instead of keeping the caller's list; a null list
         * leaves the adapter empty.
         */
        public void setItems(List<PushingEntity> items) {
            this.items.clear();
            if (items != null) {
                this.items.addAll(items);
            }
            notifyDataSetChanged();
        }

        /**
         * A null URL clears the image so a recycled row does not keep the previous row's picture.
         * Otherwise the URL is fitted to the 40dp avatar square before loading.
         */
        private void loadImage(String url, RoundedImageView imageView) {
            if (url != null) {
                String imgUrl = ImageUrlUtil.fittedImageUrl(url, avatarSize, avatarSize);
                ImageLoader.loadRoundedImage(context, imageView, imgUrl);
            } else {
                imageView.setImageDrawable(null);
            }
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The margins are read only from newly inflated rows, before any bind has changed
            // them, so they hold the layout's default inset.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_pushing_detail, parent, false);
                ViewGroup.LayoutParams lineParams = convertView.findViewById(R.id.line).getLayoutParams();
                if (lineParams instanceof ViewGroup.MarginLayoutParams) {
                    lineLeftMargin = ((ViewGroup.MarginLayoutParams) lineParams).leftMargin;
                    lineRightMargin = ((ViewGroup.MarginLayoutParams) lineParams).rightMargin;
                }
            }
            PushingEntity item = getItem(position);
            ViewHolder holder = ViewHolder.get(convertView);
            RoundedImageView imageView = holder.findView(R.id.avatar);
            // Serial rows get a 4dp-cornered, 30dp-wide image shifted 23dp right; this is set on
            // every bind for type 4.
            if (pushingType == 4) {
                imageView.setOval(false);
                imageView.setCornerRadius(getResources().getDimensionPixelSize(R.dimen.dp_4));
                FrameLayout.LayoutParams imageParams = (FrameLayout.LayoutParams) imageView.getLayoutParams();
                imageParams.width = serialImageWidth;
                imageParams.setMargins(DeviceUiUtils.dpToPx(23), 0, 0, 0);
                imageView.setLayoutParams(imageParams);
            }
            // Notebook rows show a fixed drawable instead of a network image, and collection rows
            // get rounded corners; user rows keep the view's default shape.
            if ("notebook".equals(type)) {
                imageView.setOval(false);
                imageView.setImageResource(R.drawable.wj_image);
            } else {
                if ("collection".equals(type)) {
                    imageView.setOval(false);
                    imageView.setCornerRadius(getResources().getDimensionPixelSize(R.dimen.dp_4));
                }
                loadImage(item.image, imageView);
            }
            TextView nameView = holder.findView(R.id.tv_name);
            nameView.setText(item.name);
            SwitchCompatButton switchButton = holder.findView(R.id.switcher);
            LogUtil.logInfo(TAG, "enable " + item.enable_push);
            // The tag is refreshed on every bind because a recycled switch still carries its old
            // row's position.
            switchButton.setIsChecked(item.enable_push);
            switchButton.setTag(position);
            switchButton.setOnCheckedChangeListener(checkedChangeListener);
            // The last row's divider spans the full width with zero margins, and every other row
            // uses the captured inset. Both branches write the margins, so recycled rows are
            // always reset.
            boolean isLast = position == getCount() - 1;
            {
                View lineView = holder.findView(R.id.line);
                final ViewGroup.LayoutParams lineViewLayoutParams = lineView.getLayoutParams();
                if (lineViewLayoutParams instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) lineViewLayoutParams;
                    marginLayoutParams.leftMargin = isLast ? 0 : lineLeftMargin;
                    marginLayoutParams.rightMargin = isLast ? 0 : lineRightMargin;
                    lineView.setLayoutParams(marginLayoutParams);
                }
            }
            return convertView;
        }
    }

}
