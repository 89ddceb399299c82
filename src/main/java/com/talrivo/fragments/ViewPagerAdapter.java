/*
 * Supplies each tab's fragment and title from the TabPagerItem list, in list order.
 * FragmentStatePagerAdapter calls getItem only when a page's fragment has to be created.
 */
package com.talrivo.fragments;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.talrivo.utils.TabPagerItem;

import java.util.List;

/** The pages and titles of ViewPagerFragment's tabs. */
public class ViewPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * The list is held as given, and its size is the page count.
     */
    private final List<TabPagerItem> mTabs;

    public ViewPagerAdapter(FragmentManager fm, List<TabPagerItem> tabs) {
        super(fm);
        mTabs = tabs;
    }

    @Override
    public Fragment getItem(int position) {
        return mTabs.get(position).getFragment();
    }

    @Override
    public int getCount() {
        return mTabs.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Used as the tab label at position.
        return mTabs.get(position).getTitle();
    }
}
