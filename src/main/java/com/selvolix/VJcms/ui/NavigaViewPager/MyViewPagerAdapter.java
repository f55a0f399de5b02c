/*
 * Pages through a list of prebuilt GridViews. Each page adds the grid at its position to the pager
 * container and removes it when the page is destroyed.
 */
package com.selvolix.VJcms.ui.NavigaViewPager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import java.util.ArrayList;

/**
 * One menu grid per page.
 */
public class MyViewPagerAdapter extends PagerAdapter {

    private ArrayList<GridView> mList;

    /**
     * The context is not kept, and the list is held by reference.
     */
    public MyViewPagerAdapter(Context context, ArrayList<GridView> list) {
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This works because instantiateItem returns the grid view itself as the page key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        GridView grid = mList.get(position);
        // A view can have only one parent, so destroyItem must remove the grid before the pager
        // shows that position again.
        container.addView(grid);
        return grid;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
