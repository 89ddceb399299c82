/*
 * Shows product categories as tabs, one page per category. The arguments supply a title and a
 * serialized list of maps with categoryName and categoryId, and each map becomes a tab backed by
 * Products2Fragment.newInstance(categoryId). The inflated view is kept in rootView, so a later
 * onCreateView returns the same view with its tabs instead of rebuilding them.
 */
package com.talrivo.fragments;

import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.talrivo.HomeActivity;
import com.talrivo.R;
import com.talrivo.utils.TabPagerItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ViewPagerFragment extends Fragment {
    private View rootView;
    private String pcatid;
    private String TAG = HomeActivity.class.getSimpleName();
    private String argCategoryName;
    private ViewPager mViewPager;
    private TabLayout mSlidingTabLayout;
    private List<TabPagerItem> mTabs = new ArrayList<>();
    HashMap<String, String> map;
    private ProgressBar progbar;
    ArrayList<HashMap<String, String>> MyArrList = new ArrayList<HashMap<String, String>>();

    public ViewPagerFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void getCategoriesParent() {
        // Clearing first keeps a repeated call from adding duplicate tabs.
        mTabs.clear();
        try {
            for (int i = 0; i < MyArrList.size(); i++) {
                // For example, a map with categoryName "Fruit" and categoryId "4" becomes a tab
                // titled Fruit whose page is built from "4".
                mTabs.add(new TabPagerItem( MyArrList.get(i).get("categoryName") , Products2Fragment.newInstance(MyArrList.get(i).get("categoryId"))));
            }
        } catch (Exception e) {
            Log.e(TAG, "JSON Parsing error: " + e.getMessage());
        }
        setTabs();
    }

    private void setTabs() {
        // Keeps every page alive. With zero tabs the limit is 0, which ViewPager raises to its
        // minimum of 1.
        mViewPager.setOffscreenPageLimit(mTabs.size());
        mViewPager.setAdapter(new ViewPagerAdapter(getChildFragmentManager(), mTabs));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {mSlidingTabLayout.setElevation(15);}
        mSlidingTabLayout.setupWithViewPager(mViewPager);
        progbar.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is built only once. When the fragment comes back from the back stack, the
        // cached view is returned with its tabs already in place.
        if (rootView == null) {
            container.removeAllViews();
            rootView = inflater.inflate(R.layout.fragment_viewpager, container, false);
            rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            progbar = (ProgressBar) rootView.findViewById(R.id.progressBar2);
            progbar.setVisibility(View.GONE);
            mViewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
            mSlidingTabLayout = (TabLayout) rootView.findViewById(R.id.tabLayout);
            try {
                Bundle bundle = this.getArguments();
                pcatid = bundle.getString("pcatid");
                argCategoryName = bundle.getString("argCategoryName");
                getActivity().setTitle(argCategoryName);
                // A missing CategoryList key gives null, so getCategoriesParent's size() call
                // throws inside its own try, and the pager ends up empty.
                MyArrList = (ArrayList<HashMap<String, String>>) bundle.getSerializable("CategoryList");
                getCategoriesParent();
            } catch (Exception ex) {
                Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
                pcatid = "0";
                getActivity().setTitle("Corner Market");
            }
        }
        return rootView;
    }
}
