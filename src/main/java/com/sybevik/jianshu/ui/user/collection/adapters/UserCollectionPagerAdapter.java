/*
 * Supplies a two-tab pager of a user's collections: position 0 holds the collections the user
 * created and position 1 those the user manages, both shown by UserCollectionFragment with a
 * boolean flag. The first fragment is cached in a field, while the second is built fresh on every
 * getItem call.
 */
package com.sybevik.jianshu.ui.user.collection.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.sybevik.jianshu.ui.user.collection.fragment.UserCollectionFragment;

public class UserCollectionPagerAdapter extends FragmentPagerAdapter {

    private String userId;
    private String[] pageTitles = new String[]{"Ta创建的", "Ta管理的"};
    private UserCollectionFragment createdFragment;

    public UserCollectionPagerAdapter(String userId, FragmentManager fm) {
        super(fm);
        this.userId = userId;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position){
            case 0:
                // The created-collections fragment is kept in a field, so later calls return the
                // same instance.
                if (createdFragment == null) {
                    createdFragment = UserCollectionFragment.newInstance(userId, true);
                }
                return createdFragment;
            case 1:
                return UserCollectionFragment.newInstance(userId, false);
            default:
                return null;
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are fixed literals indexed by position; any position other than 0 or 1 throws,
        // just as getItem returns null for it.
        return pageTitles[position];
    }

    @Override
    public int getCount() {
        return 2;
    }


}
