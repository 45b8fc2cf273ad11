/*
 * Supplies the five top-level pages of the home screen to a ViewPager. The constructor builds
 * every fragment once, in a fixed order: home, follow, serial, messages, user. The pager then
 * reads that list through getCount and getItem. The typed getters look fragments up by hard-coded
 * index, so they must stay in step with the order the constructor adds them.
 */
package com.sybevik.jianshu.ui.home.main.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.sybevik.jianshu.ui.home.HomePageMainFragment2;
import com.sybevik.jianshu.ui.home.main.follow.DynamicFollowMainFragment;
import com.sybevik.jianshu.ui.messages.MessageCenterFragment;
import com.sybevik.jianshu.ui.serial.fragment.SerialFragment;
import com.sybevik.jianshu.ui.user.usertab.UserFragmentRefactor;

import java.util.ArrayList;
import java.util.List;

public class MainPagerAdapter extends FragmentPagerAdapter {

    /**
     * Added to each position in getItemId; while it stays zero, an item's id is simply its
     * position.
     */
    private long idOffset = 0;
    private List<Fragment> fragments = new ArrayList<>();
    private HomePageMainFragment2 homeFragment = null;

    public MainPagerAdapter(FragmentManager fm) {
        super(fm);
        homeFragment = HomePageMainFragment2.newInstance();
        fragments.add(homeFragment);
        fragments.add(new DynamicFollowMainFragment());
        fragments.add(SerialFragment.newInstance());
        fragments.add(MessageCenterFragment.newInstance());
        fragments.add(new UserFragmentRefactor());
    }

    public MessageCenterFragment getMessageFragment() {
        try {
            // Index 3 must hold the messages fragment; a bad index or failed cast is printed and
            // turns into a null return.
            return (MessageCenterFragment) fragments.get(3);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public UserFragmentRefactor getUserFragment() {
        try {
            // Index 4 must hold the user fragment, with the same null fallback on failure.
            return (UserFragmentRefactor) fragments.get(4);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public boolean isHomeHeaderVisible() {
        // False when the home fragment is missing; otherwise it mirrors whether that fragment's
        // second tab is selected.
        return homeFragment != null && homeFragment.isSecondTabSelected();
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // With the offset at 0, position 2 gets id 2; a nonzero offset shifts every id by the same
        // amount.
        return idOffset + (long) position;
    }

}
