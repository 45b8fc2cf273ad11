/*
 * Renders a menu list in one of two layouts, chosen by the public currentPage field. On
 * "firstPage" (the default) and on any unknown value, every row is a common menu item that maps
 * one to one onto the data. On "secondPage", a header row with a back button sits at position 0
 * and the data rows shift down by one. The back button and the item clicks both go to the single
 * GroupBtnClickListener: a null argument means the back button, and a non-null one is the clicked
 * item.
 */
package com.obrovan.jshulib.flow.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter;
import com.sybevik.jianshu.core.http.models.flow.Menu;
import com.obrovan.jshulib.R;
import com.obrovan.jshulib.flow.view.FlowMenuSecondHeaderItemView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public class FlowMenuAdapter extends AutoFlipOverRecyclerViewAdapter<Menu.ItemsBean> {
    static final int MENU_SECOND_HEADER = 1001;
    static final int MENU_COMMON_VIEW = 1002;
    static final int MENU_FIRST_PAGE_VIEW = 2001;

    /**
     * Compared with a string switch, so any value other than "firstPage" or "secondPage" behaves
     * like "firstPage". getItemCount and getViewType read it on every call, so the row count and
     * the row types follow its current value.
     */
    public String currentPage = "firstPage";

    public GroupBtnClickListener groupBtnClickListener;

    public void setGroupBtnClickListener(GroupBtnClickListener groupBtnClickListener) {
        this.groupBtnClickListener = groupBtnClickListener;
    }

    @Override
    public int getItemCount() {
        switch (currentPage) {
            case "firstPage":
                return super.getItemCount();
            // Example: three data items give a count of four, with the header at position 0 and
            // the items at positions 1 to 3.
            case "secondPage":
                // the second page has an extra header row
                return super.getItemCount() + 1;
            default:
                return super.getItemCount();
        }
    }

    @Override
    public int getViewType(int position) {
        switch (currentPage) {
            case "firstPage":
                return MENU_FIRST_PAGE_VIEW;
            case "secondPage":
                return position == 0 ? MENU_SECOND_HEADER : MENU_COMMON_VIEW;
            default:
                break;
        }
        return MENU_FIRST_PAGE_VIEW;
    }

    @Override
    protected ThemeViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case MENU_FIRST_PAGE_VIEW:
            case MENU_COMMON_VIEW:
                // Both item types share one layout. The page name reaches the holder only here,
                // when it is created; binding does not pass it again.
                return new FlowMenuHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_flow_menu_common, parent, false),currentPage);

            case MENU_SECOND_HEADER:
                return new SecondHeaderViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_flow_menu_second_header, parent, false));
            default:
                break;
        }
        return null;
    }

    @Override
    protected void onBindItemViewHolder(ThemeViewHolder holder, int position) {
        super.onBindItemViewHolder(holder, position);

        switch (getViewType(position)) {
            case MENU_SECOND_HEADER:
                FlowMenuSecondHeaderItemView itemView = (FlowMenuSecondHeaderItemView) holder.itemView;
                // The back button reports null to the listener, which is how a receiver tells it
                // apart from an item click.
                itemView.setMBackButtonClickListener(new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        if (groupBtnClickListener != null) {
                            groupBtnClickListener.onGroupBtnClick(null);
                        }
                        return null;
                    }
                });
                break;

            case MENU_COMMON_VIEW:
            case MENU_FIRST_PAGE_VIEW:
                // On the second page, row positions are offset by the header, so position 2 reads
                // data item 1. On the first page, the position is the data index.
                final Menu.ItemsBean item = this.getItem(
                        getViewType(position) == MENU_FIRST_PAGE_VIEW ?
                                position :
                                position - 1);

                if (item != null) {
                    FlowMenuHolder flowHolder = (FlowMenuHolder) holder;
                    flowHolder.bindData(item);
                    // The callback's own argument is ignored and the item captured at bind time is
                    // passed on instead. The listener field is read at click time, so a listener
                    // set after binding still gets the click.
                    flowHolder.setMFlowItemClickListener(new Function1<Menu.ItemsBean, Unit>() {
                        @Override
                        public Unit invoke(Menu.ItemsBean groupData) {
                            if (groupBtnClickListener != null) {
                                groupBtnClickListener.onGroupBtnClick(item);
                            }
                            return null;
                        }
                    });
                }
                break;

            default:
                break;
        }
    }

    class SecondHeaderViewHolder extends ThemeViewHolder {

        public SecondHeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface GroupBtnClickListener {
        void onGroupBtnClick(Menu.ItemsBean item);
    }
}
