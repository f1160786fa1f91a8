/*
 * Pager adapter in which page i is the i-th fragment of the supplied list and the page count is
 * the list size. The list is kept by reference, so its order must stay fixed while the pager uses
 * it.
 */
package com.fenrania.cfg_lot.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 标签页的 ViewPager 适配器：第 i 页即列表第 i 个 Fragment
 */
public class ViewPagerFragment extends FragmentPagerAdapter {

    private final List<Fragment> fragments;

    public ViewPagerFragment(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
