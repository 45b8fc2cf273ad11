/*
 * Shows ShareItems in a RecyclerView, each as a text view with its icon drawn above the title. The
 * click listener is set on the adapter and copied into each view holder when it is created. Each
 * holder forwards taps with its bound position and also reports the click to Sensors Data
 * tracking.
 */
package haruki.jianshu.com.jsshare.share;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import haruki.jianshu.com.lib_share.R;

import java.util.List;

public class ShareAdapter extends BaseRecyclerViewAdapter<ShareItem> {

    /**
     * This is copied into holders only in onCreateItemViewHolder, so set it before the list
     * creates holders; holders made earlier keep the old value.
     */
    private OnItemClickedListener listener;

    public ShareAdapter(List<ShareItem> items) {
        // items is the base class's field; the caller's list is stored by reference.
        this.items = items;
    }

    @Override
    public void setOnItemClickedListener(OnItemClickedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onBindItemViewHolder(ThemeViewHolder holder, int position) {
        super.onBindItemViewHolder(holder, position);
        // The cast holds because onCreateItemViewHolder only ever creates ShareViewHolder.
        ShareViewHolder shareViewHolder = (ShareViewHolder) holder;
        shareViewHolder.bind(getItem(position), position);
    }

    @Override
    protected ThemeViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        ShareViewHolder shareViewHolder = ShareViewHolder.create(parent);
        shareViewHolder.setListener(listener);
        return shareViewHolder;
    }


    public static class ShareViewHolder extends BaseRecyclerViewAdapter.ThemeViewHolder {

        private TextView titleView;
        private OnItemClickedListener listener;

        public ShareViewHolder(View itemView) {
            super(itemView);
            mViewBuilder.setUnusedAttr(R.id.tv_share_item);
            titleView = (TextView) mViewBuilder.build();
        }

        public static ShareViewHolder create(ViewGroup parent) {
            return new ShareViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_share, parent, false));
        }

        public void bind(ShareItem item, final int position) {
            // The drawable arguments go left, top, right, bottom, so the icon sits above the title
            // text.
            titleView.setCompoundDrawablesWithIntrinsicBounds(0, item.getIconRes(), 0, 0);
            titleView.setText(item.getTitle());

            // A new click listener is installed on every bind and captures this binding's
            // position, so a recycled holder reports its latest position.
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // Taps are still tracked when no listener is set.
                    if (listener != null) {
                        listener.onItemClicked(itemView, position);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }

        public void setListener(OnItemClickedListener listener) {
            this.listener = listener;
        }
    }
}
