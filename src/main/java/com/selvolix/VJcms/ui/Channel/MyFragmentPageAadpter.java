/*
 * Serves a fixed list of fragments to a ViewPager by position, and the page count is the list
 * size.
 */
package com.selvolix.VJcms.ui.Channel;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class MyFragmentPageAadpter extends FragmentPagerAdapter {

    /**
     * The caller's list is kept by reference, not copied, so changing that list changes what the
     * adapter returns.
     */
    private ArrayList<Fragment> fragmentList;

    public MyFragmentPageAadpter(FragmentManager fm, ArrayList<Fragment> list) {
        super(fm);
        fragmentList = list;
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }
}
