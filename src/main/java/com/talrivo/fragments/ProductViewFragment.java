/*
 * Shows a product list as pages of a ViewPager, starting at the page given by prodPosition, with
 * an options menu that holds a cart badge and a search box. The adapter comes from createAdapter,
 * which subclasses override to supply another list and pager. The activity is kept in a static
 * field so the static setNotifCount can rebuild the menu, and with it the badge count, from code
 * that holds no fragment reference. The badge opens MyCartFragment and a submitted search opens
 * ProductsFragment, each replacing R.id.container on the back stack.
 */
package com.talrivo.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.talrivo.R;
import com.talrivo.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A pager over a product list (ViewProductPagerAdapter pages), opened at "prodPosition".
 * Arguments: "argName" (the title), "ProductsList", "prodPosition".
 */
public class ProductViewFragment extends Fragment {
    /**
     * Static, and set by the latest onCreateView of this class or a subclass. setNotifCount
     * therefore needs one onCreateView to have run, and it reaches only that activity.
     */
    private static Activity baseContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        baseContext = getActivity();
        Bundle args = getArguments();
        View rootView = inflater.inflate(R.layout.fragment_productview, container, false);
        ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
        viewPager.setAdapter(createAdapter(args));
        // Set after the adapter, so the pager has the page count when it applies the position.
        viewPager.setCurrentItem(args.getInt("prodPosition"));
        // Without this call, onCreateOptionsMenu is never invoked for this fragment.
        setHasOptionsMenu(true);
        return rootView;
    }

    @SuppressWarnings("unchecked")
    protected PagerAdapter createAdapter(Bundle args) {
        getActivity().setTitle(args.getString("argName"));
        return new ViewProductPagerAdapter(getActivity(),
                (ArrayList<HashMap<String, String>>) args.getSerializable("ProductsList"));
    }

    /** Rebuilds the options menu, so the cart badge shows the cart's new size. */
    public static void setNotifCount() {
        baseContext.invalidateOptionsMenu();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu, menu);
        MenuItem item = menu.findItem(R.id.menu_add);
        MenuItemCompat.setActionView(item, R.layout.feed_update_count);
        Button notifCount = (Button) MenuItemCompat.getActionView(item).findViewById(R.id.notif_count);
        // The count is read only while the menu is built, so setNotifCount forces a rebuild after
        // the cart changes.
        notifCount.setText(String.valueOf(Utils.cartlist.size()));
        notifCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(new MyCartFragment());
            }
        });
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.menu_search));
        searchView.setQueryHint(getString(R.string.search));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                Bundle bundle = new Bundle();
                // The query serves as both the id and the title, with type "search".
                bundle.putString("argCategoryId", query);
                bundle.putString("argCategoryName", query);
                bundle.putString("argCategoryType", "search");
                ProductsFragment fragment = new ProductsFragment();
                fragment.setArguments(bundle);
                open(fragment);
                // Returning false lets the SearchView also run its default submit handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
    }

    private void open(Fragment fragment) {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.container, fragment);
        ft.addToBackStack(getActivity().getClass().getName());
        ft.commit();
    }
}
