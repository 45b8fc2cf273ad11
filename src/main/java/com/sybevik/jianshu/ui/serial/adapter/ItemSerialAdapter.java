/*
 * Binds selection entries into rows that show a cover, a name and up to three item titles, and
 * each row opens the selection's notebook on tap when it has a notebook id. onBindItemViewHolder
 * hands each entry to SerialItemViewHolder.bind, which clears and refills the reused views.
 * openSerial drops repeated taps, opens the notebook and records a click event with the notebook
 * id as the slug.
 */
package com.sybevik.jianshu.ui.serial.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter;
import com.sybevik.jianshu.common.glide.ImageLoader;
import com.sybevik.jianshu.common.util.DeviceUiUtils;
import com.sybevik.jianshu.common.util.ViewUtils;
import com.sybevik.jianshu.core.http.models.SerialList;
import com.obrovan.haruki.R;
import com.obrovan.jshulib.manager.NotebookOpener;
import com.obrovan.wireless.tracker.EventTracker;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jianshu.foundation.util.ImageUrlUtil;
import jianshu.foundation.util.ParseUtil;

public class ItemSerialAdapter extends BaseRecyclerViewAdapter<SerialList.Selections> {

    @Override
    protected ThemeViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_adapter_serial, parent, false);
        return new SerialItemViewHolder(view);
    }

    @Override
    protected void onBindItemViewHolder(ThemeViewHolder holder, int position) {
        super.onBindItemViewHolder(holder, position);
        // The holder cast below holds because onCreateItemViewHolder creates only
        // SerialItemViewHolder instances.
        SerialList.Selections data = getItem(position);
        ((SerialItemViewHolder) holder).bind(data, position);
    }

    public static class SerialItemViewHolder extends BaseRecyclerViewAdapter.ThemeViewHolder {

        private TextView title1View;
        private TextView title2View;
        private TextView title3View;
        private View lineView;
        private TextView bookNameView;
        private ImageView coverView;
        private Context context;
        private RelativeLayout layoutView;

        /**
         * Views are looked up once here and reused on every bind.
         */
        public SerialItemViewHolder(View view) {
            super(view);
            context = view.getContext();
            bookNameView = (TextView) getViewById(R.id.serial_book_name);
            title1View = (TextView) getViewById(R.id.serial_book_title1);
            title2View = (TextView) getViewById(R.id.serial_book_title2);
            title3View = (TextView) getViewById(R.id.serial_book_title3);
            layoutView = (RelativeLayout) getViewById(R.id.lay_serial);
            coverView = (ImageView) getViewById(R.id.img_serial);
            lineView = (View) getViewById(R.id.view_serial);
        }

        @Override
        public void switchTheme(@NonNull TypedValue typedValue) {
            super.switchTheme(typedValue);
            context.getTheme();
        }

        public void bind(final SerialList.Selections selections, int pos) {
            if (selections == null) return;
            // Only the first three items fill title views, and further items are ignored. Fewer
            // items leave the remaining title views empty.
            List<SerialList.Selections.Items> itemsList = selections.items;
            // Titles are cleared first so a row recycled from a selection with more items does not
            // keep stale titles.
            title1View.setText("");
            title2View.setText("");
            title3View.setText("");
            if (itemsList != null && itemsList.size() > 0) {
                for (int i = 0; i < selections.items.size(); i++) {
                    SerialList.Selections.Items itemNode = selections.items.get(i);
                    if (i == 0) {
                        setTitleText(title1View, itemNode);
                    } else if (i == 1) {
                        setTitleText(title2View, itemNode);
                    } else if (i == 2) {
                        setTitleText(title3View, itemNode);
                    }
                }
            }
            // The line view is shown only when an image URL is present.
            if (!TextUtils.isEmpty(selections.image_url)) {
                lineView.setVisibility(View.VISIBLE);
            } else {
                lineView.setVisibility(View.GONE);
            }
            ImageLoader.loadImageWithSizes(ImageUrlUtil.withHttpsPrefix(selections.image_url), coverView, DeviceUiUtils.dpToPx(9), 0);
            ViewUtils.setTextOrEmpty(selections.name, bookNameView);

            // A notebook_id of 0 gets no listener; it is removed explicitly so a recycled row does
            // not open an earlier selection's notebook.
            if (selections.notebook_id != 0) {
                layoutView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        openSerial(v, selections);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            } else {
                layoutView.setOnClickListener(null);
            }
        }

        private void setTitleText(TextView textView, SerialList.Selections.Items itemNode) {
            // An empty public_title leaves the view with the empty text set earlier in bind.
            if (!TextUtils.isEmpty(itemNode.public_title)) {
                textView.setText(itemNode.public_title);
            }
        }

        private void openSerial(View view, SerialList.Selections selections) {
            // Repeated taps stop here, before navigation and tracking; the caller still passes
            // every tap to the click tracker.
            if (ViewUtils.isRepeatClick(view)) {
                return;
            }
            // The id is turned into a string once for opening and again as the slug of the
            // optimization_serialize_click event; the cast requires the row to have been inflated
            // with an Activity context.
            NotebookOpener.openNotebook((Activity) context, ParseUtil.longToString(selections.notebook_id), "优选连载");
            Map<String, String> params = new HashMap<>();
            params.put("slug", ParseUtil.longToString(selections.notebook_id));
            EventTracker.trackEventMap(context, "optimization_serialize_click", params);
        }
    }
}
