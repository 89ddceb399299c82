/*
 * Titles the activity with the no-connection text and shows a page whose Back button pops the
 * activity's fragment back stack.
 */
package com.talrivo.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrivo.R;

/** Shown when a list's request fails; Back returns to the screen before. */
public class NointernetFragment extends Fragment {

    /**
     * The framework re-creates fragments through this public no-argument constructor.
     */
    public NointernetFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle(R.string.no_connection);
        View rootView = inflater.inflate(R.layout.fragment_nointernet, container, false);
        rootView.findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops the most recent back stack entry, and with an empty stack nothing changes.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        return rootView;
    }
}
