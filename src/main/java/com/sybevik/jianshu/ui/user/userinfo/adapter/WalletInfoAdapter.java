/*
 * Fixed six-row wallet adapter. Position 0 is a WalletInfoHeaderItemLayout header bound with
 * walletInfo. Positions 1 to 5 are WalletInfoCommonItemLayout rows given walletSetting, their row
 * index and walletInfo. Callers push data through setWalletInfo and setWalletSetting, and the rows
 * exist whether or not either has been set.
 */
package com.sybevik.jianshu.ui.user.userinfo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.sybevik.jianshu.core.http.models.WalletInfoRb;
import com.sybevik.jianshu.core.http.models.WalletSetting;
import com.sybevik.jianshu.ui.user.userinfo.view.WalletInfoCommonItemLayout;
import com.sybevik.jianshu.ui.user.userinfo.view.WalletInfoHeaderItemLayout;
import com.obrovan.haruki.R;

public class WalletInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private WalletInfoRb walletInfo;
    private WalletSetting walletSetting;
    private final Context context;
    private final LayoutInflater inflater;

    public WalletInfoAdapter(Context ctx) {
        context = ctx;
        inflater = LayoutInflater.from(ctx);
    }

    /**
     * Refreshes every row only for non-null info; passing null clears the field without a redraw.
     */
    public void setWalletInfo(WalletInfoRb info) {
        this.walletInfo = info;
        if (info != null) {
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1001:
                return new WalletInfoHeaderViewHolder(inflater.inflate(R.layout.item_wallet_info_header, parent, false));
            case 1002:
                return new WalletInfoCommonItemViewHolder(inflater.inflate(R.layout.item_wallet_info_common_item, parent, false));
        }

        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        switch (viewType) {
            case 1001: {
                ((WalletInfoHeaderItemLayout) holder.itemView).setData(walletInfo);
                break;
            }
            case 1002:
                // The row index equals the position for positions 1 to 5, so position 3 binds item
                // 3; any other position would keep 0.
                int itemIndex = 0;
                switch (position) {
                    case 1:
                        itemIndex = 1;
                        break;
                    case 2:
                        itemIndex = 2;
                        break;
                    case 3:
                        itemIndex = 3;
                        break;
                    case 4:
                        itemIndex = 4;
                        break;
                    case 5:
                        itemIndex = 5;
                        break;
                }

                WalletInfoCommonItemLayout itemView = ((WalletInfoCommonItemLayout) holder.itemView);
                itemView.setWalletSetting(walletSetting);
                itemView.bind(itemIndex, walletInfo);
                break;
            default:
                break;
        }
    }

    /**
     * Does not notify, so a new setting shows only after the next bind, such as the refresh
     * triggered by setWalletInfo.
     */
    public void setWalletSetting(WalletSetting setting) {
        walletSetting = setting;
    }

    @Override
    public int getItemCount() {
        // The count is constant, so rows are created and bound even before wallet data arrives,
        // while walletInfo is still null.
        return 6;
    }

    @Override
    public int getItemViewType(int position) {
        // 1001 marks the header at position 0 and 1002 every other row; onCreateViewHolder and
        // onBindViewHolder both switch on these two values.
        return position == 0 ? 1001 : 1002;
    }

    public static class WalletInfoHeaderViewHolder extends RecyclerView.ViewHolder {

        /**
         * initViews runs once per created view, before any onBindViewHolder call uses it.
         */
        public WalletInfoHeaderViewHolder(View itemView) {
            super(itemView);
            ((WalletInfoHeaderItemLayout) itemView).initViews();
        }
    }

    public static class WalletInfoCommonItemViewHolder extends RecyclerView.ViewHolder {

        public WalletInfoCommonItemViewHolder(View itemView) {
            super(itemView);
            ((WalletInfoCommonItemLayout) itemView).initViews();
        }
    }
}
