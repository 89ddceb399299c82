/*
 * Shop landing screen whose options menu holds a cart button showing the item count and a search
 * box. Submitting a search replaces the container with ProductsFragment and passes it the query as
 * both category id and name, with type "search". Both the cart button and the cart menu item
 * replace the container with MyCartFragment. Every transaction is added to the back stack under
 * the activity's class name, so Back returns here. The menu is built only because
 * onActivityCreated turns on setHasOptionsMenu.
 */
package com.talrivo.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talrivo.R;
import com.talrivo.utils.Utils;

public class ShopAppsFragment extends Fragment {

    private TextView txtFragmentRoute;

    private TextView notifCount;
    private boolean searchCheck;

    /**
     * For example, submitting "shoes" gives argCategoryId "shoes", argCategoryName "shoes" and
     * argCategoryType "search". Returning false leaves the SearchView free to run its own default
     * action as well.
     */
    private SearchView.OnQueryTextListener OnQuerySearchView = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextSubmit(String query) {
            Log.d("Search Value", query);
            String fragmentTag = getActivity().getClass().getName();
            Fragment fragment = new ProductsFragment();
            String categoryName = query;
            String categoryType = "search";
            String categoryId = query;
            Bundle args = new Bundle();
            args.putString("argCategoryId", categoryId);
            args.putString("argCategoryName", categoryName);
            args.putString("argCategoryType", categoryType);
            fragment.setArguments(args);
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.container, fragment);
            // The back-stack entry lets Back return from the results to this screen.
            fragmentTransaction.addToBackStack(fragmentTag);
            fragmentTransaction.commit();
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Nothing happens while the user types; only a submitted query opens results.
            return false;
        }

    };

    @Override
    public View onCreateView(LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState) {
        // Clears any views left in the container so that only this layout shows there.
        container.removeAllViews();
        View rootView  = inflater.inflate(R.layout.shopapps_fragment, container, false);
        txtFragmentRoute = (TextView) rootView.findViewById(R.id.txtFragmentRoute);
        txtFragmentRoute.setText(R.string.fragment_shop_apps);
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.setHasOptionsMenu(true);
    }

    private void setNotifCount() {
        notifCount.setText(String.valueOf(Utils.cartlist.size()));
        getActivity().supportInvalidateOptionsMenu();
    }

    /**
     * Builds the menu each time the activity asks for it. The cart count is read from
     * Utils.cartlist.size() at that moment; for example, three items show "3", and later changes
     * to the cart appear only when the menu is built again.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu, menu);
        MenuItem item = menu.findItem(R.id.menu_add);
        // Swaps the cart item's look for the feed_update_count layout, whose notif_count button
        // gets its own click listener below.
        MenuItemCompat.setActionView(item, R.layout.feed_update_count);
        // The field's type is TextView, so the Button found here fits it.
        notifCount = (Button) MenuItemCompat.getActionView(item).findViewById(R.id.notif_count);
        notifCount.setText(String.valueOf(Utils.cartlist.size()));
        notifCount.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String fragmentTag = getActivity().getClass().getName();
                Fragment fragment = new MyCartFragment();


                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.container,
                        fragment);
                fragmentTransaction.addToBackStack(fragmentTag);
                fragmentTransaction.commit();
            }
        });

        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.menu_search));
        searchView.setQueryHint(getString(R.string.search));
        EditText searchEditText = (EditText) searchView.findViewById(R.id.search_src_text);
        searchEditText.setHintTextColor(getResources().getColor(R.color.white));
        // The listener is attached before search is made visible, so the first query submitted is
        // already handled.
        searchView.setOnQueryTextListener(OnQuerySearchView);
        menu.findItem(R.id.menu_add).setVisible(true);
        menu.findItem(R.id.menu_search).setVisible(true);
        searchCheck = false;
    }

    /**
     * menu_add opens the cart the same way the cart button does. The method returns true for every
     * item, including any it does not match, so none of them is passed on for further handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.menu_add:
                String fragmentTag = getActivity().getClass().getName();
                Fragment fragment = new MyCartFragment();
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.container,
                        fragment);
                fragmentTransaction.addToBackStack(fragmentTag);
                fragmentTransaction.commit();
                break;
            case R.id.menu_search:
                searchCheck = true;
                break;
        }
        return true;
    }

}
