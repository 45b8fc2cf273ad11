/*
 * Supplies the follow page's ViewPager with one child fragment per entry in FollowTabManager's tab
 * order. A tab_dynamic entry becomes a FriendCircleV2Fragment, a serial entry becomes a
 * FollowedSerialFragment, and any other title becomes a SubscribeFragment given its index. The
 * constructor builds the fragment list, and notifyUpdateFragmentPosition rebuilds it after a
 * reorder; getItemPosition then makes the pager re-create every page. Because instantiateItem
 * writes the shown instance back into the list, refreshCurrentShowFragment acts on the page the
 * user sees.
 */
package com.sybevik.jianshu.ui.home.main.follow;

import android.content.Context;
import android.view.ViewGroup;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.sybevik.jianshu.ui.serial.fragment.FollowedSerialFragment;
import com.sybevik.jianshu.ui.subscribe.friendcircle.friendcirclev2.FriendCircleV2Fragment;
import com.sybevik.jianshu.ui.subscribe.main.fragment.SubscribeFragment;
import com.obrovan.haruki.R;
import com.obrovan.jshulib.analytics.TrackingHelper;

import java.util.ArrayList;
import java.util.List;

public class FollowPagerTabAdapter extends FragmentStatePagerAdapter {

    private List<Fragment> mFragmentList;
    private Context mContext;
    private List<String> tabViewOrder;
    private long baseId = 0;
    /**
     * Makes the subscription_tabs tracking event, carrying the first tab's title, fire once per
     * adapter instance rather than on every rebuild.
     */
    private boolean isFirstInit = true;

    FollowPagerTabAdapter(Context context, FragmentManager fm) {
        super(fm);
        mContext = context;
        tabViewOrder = FollowTabManager.getInstance().getTabOrder();
        mFragmentList = new ArrayList<>();
        addTabFragments(mFragmentList, tabViewOrder);
    }

    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Keep the list pointing at the fragment the pager actually shows, including restored ones.
        Object item = super.instantiateItem(container, position);
        if (item instanceof Fragment) {
            mFragmentList.set(position, (Fragment) item);
        }
        return item;
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as gone makes the pager destroy and re-instantiate all pages after
        // notifyDataSetChanged, which is how a new tab order takes effect.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }

    void notifyUpdateFragmentPosition() {
        // Rebuilds the list in place from the current order; with three tabs, for example, baseId
        // grows by 4.
        addTabFragments(mFragmentList, FollowTabManager.getInstance().getTabOrder());
        baseId += getCount() + 1;
        notifyDataSetChanged();
    }

    private void addTabFragments(List<Fragment> fragments, List<String> tabOrders) {
        // Clearing first keeps the list in step with tabOrders, with exactly one fresh fragment
        // per entry.
        fragments.clear();
        for (int i = 0; i < tabOrders.size(); i++) {
            String value = tabOrders.get(i);
            if (i == 0 && isFirstInit) {
                TrackingHelper.trackEventWithParams(mContext, "subscription_tabs",
                        TrackingHelper.buildKeys(new String[]{"title"}),
                        TrackingHelper.buildValues(new String[]{value}));
                isFirstInit = false;
            }
            if (mContext.getString(R.string.tab_dynamic).equals(value)) {
                fragments.add(FriendCircleV2Fragment.newInstance());
            } else if (mContext.getString(R.string.serial).equals(value)) {
                fragments.add(FollowedSerialFragment.newInstance(2));
            } else {
                // The index passed is the tab's position in the current order, so each
                // SubscribeFragment is told where it sits.
                fragments.add(SubscribeFragment.newInstance(i, false));
            }
        }
    }

    /**
     * 刷新当前正在展示的child Fragment
     * 传入position要刷新
     *
     * @param position 头部滑动到对应位置
     */
    void refreshCurrentShowFragment(int position) {
        // Out-of-range positions, null entries and fragment types other than the three handled
        // here are all ignored.
        if (mFragmentList != null && position >= 0 && position < mFragmentList.size()) {
            Fragment fragment = mFragmentList.get(position);
            if (fragment != null) {
                if (fragment instanceof FriendCircleV2Fragment) {
                    ((FriendCircleV2Fragment) fragment).onRefresh();
                } else if (fragment instanceof SubscribeFragment) {
                    ((SubscribeFragment) fragment).scrollToTopAndRefresh();
                } else if (fragment instanceof FollowedSerialFragment) {
                    ((FollowedSerialFragment) fragment).onRefresh();
                }
            }
        }
    }
}
