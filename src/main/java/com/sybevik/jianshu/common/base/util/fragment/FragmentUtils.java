package com.sybevik.jianshu.common.base.util.fragment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public class FragmentUtils {

    /**
     * Adds the fragment into the activity's content view under the given tag.
     */
    public static void addFragment(FragmentManager fragmentManager, Fragment fragment, String tag) {
        fragmentManager.beginTransaction().add(android.R.id.content, fragment, tag).commit();
    }
}
