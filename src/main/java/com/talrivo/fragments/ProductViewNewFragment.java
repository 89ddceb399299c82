/*
 * Reuses ProductViewFragment's pager, menu and search. It replaces only the adapter and takes the
 * title from the starting product's productName.
 */
package com.talrivo.fragments;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The stored-products pager (ViewProductNewPagerAdapter pages), opened at "prodPosition".
 * Arguments: "productarraylist", "prodPosition". setNotifCount is ProductViewFragment's.
 */
public class ProductViewNewFragment extends ProductViewFragment {

    @SuppressWarnings("unchecked")
    @Override
    protected PagerAdapter createAdapter(Bundle args) {
        ArrayList<HashMap<String, String>> products =
                (ArrayList<HashMap<String, String>>) args.getSerializable("productarraylist");
        // prodPosition must be a valid index into the list, or get throws before the pager is
        // built.
        getActivity().setTitle(products.get(args.getInt("prodPosition")).get("productName"));
        return new ViewProductNewPagerAdapter(getActivity(), products);
    }
}
