package com.talrivo.utils;

import android.support.v4.app.Fragment;

/** One tab of ViewPagerFragment: its title and its page. */
public class TabPagerItem {
    private final String mTitle;
    private final Fragment mFragment;

    public TabPagerItem(String title, Fragment fragment) {
        mTitle = title;
        mFragment = fragment;
    }

    public String getTitle() {
        return mTitle;
    }

    public Fragment getFragment() {
        return mFragment;
    }
}
