/*
 * Pages a list of fragments in a ViewPager, with a second list of ids that must match the fragment
 * list position by position.
 */
package com.sybevik.jianshu.common.widget;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class CommonPageAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;

    private List<Integer> itemIds;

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
        // FragmentPagerAdapter tags cached fragments by this id, so each page needs a distinct,
        // stable value.
        return itemIds.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop a fragment that is no longer in the list on
        // notifyDataSetChanged; a kept fragment reports its current index.
        if (object instanceof Fragment){
            if (fragments.contains(object)){
                return fragments.indexOf(object);
            }
            else {
                return POSITION_NONE;
            }
        }
        return super.getItemPosition(object);
    }

    protected CommonPageAdapter() {
        super(null);
    }
}
